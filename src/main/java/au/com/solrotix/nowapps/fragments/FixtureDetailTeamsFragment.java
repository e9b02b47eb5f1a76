/*
 * Shows the team statistics table for one match under a sticky match score header, inside a
 * pull-to-refresh list with a top advert. onCreate subscribes to the round team stats broadcast.
 * viewDidAppear and a pull both call refresh, which starts the team and match stat syncs; the team
 * stats come back through teamStatsUpdated. That handler rebinds the list only when the table's
 * entity tag differs from the one held; otherwise it shows a no-data view if nothing has been
 * bound yet. The handler works on the list, layout and progress views that onCreateView builds.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FooterInfoMessage;
import au.com.solrotix.nowapps.views.MatchScoreView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.StickyHeaderListView;
import au.com.solrotix.nowapps.views.TeamStatsListItem;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureDetailTeamsFragment extends FixtureDetailChildFragment {
    /**
     * Number of headers left out of the rows: the adapter lists all headers but the last this
     * many, and row n passes index n plus this number to its list item, so ten headers give eight
     * rows with indexes 2 to 9.
     */
    static public int SKIP_HEADERS = 2;
    private StickyHeaderListView _listView;
    private NoDataView _noDataView;
    private MatchScoreView _scoreView;
    /**
     * The table last bound; its entity tag decides whether a new broadcast rebinds, and null means
     * nothing is bound yet.
     */
    private TabularData _teamStats;
    private ProgressIndicator _progressIndicator;
    private PullToRefreshLayout _refreshLayout;
    private AdView _topAdView;
    /**
     * Comes from the host activity rather than this fragment; setPullToRefresh points it at this
     * fragment's layout.
     */
    private PullToRefreshAttacher _pullToRefreshAttacher;

    public FixtureDetailTeamsFragment(Match match, Team homeTeam, Team awayTeam) {
        super(match, homeTeam, awayTeam);
    }

    @Override
    public String getDFPAdUnitSuffix() {
        return "formguide/teams";
    }

    @Override
    public String getOmnitureSectionName() {
        return "Scores";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view has no table yet: the next answer binds it, even with unchanged figures.
        _teamStats = null;

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        _refreshLayout = new PullToRefreshLayout(getActivity());
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _refreshLayout.setLayoutParams(refreshParams);
        layout.addView(_refreshLayout);

        _topAdView = new AdView(getActivity(), this, AdView.Position.TOP);
        _listView = new StickyHeaderListView(getActivity());
        _listView.setDividerHeight(0);
        // Added as a list header so it scrolls with the rows; header and footer go in here, before
        // bindItems sets any adapter.
        _listView.addHeaderView(_topAdView);       
        // Stays hidden until the first changed table is bound in teamStatsUpdated.
        _listView.setVisibility(View.GONE);
        _refreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _listView.setOnScrollListener(footerAdVisibilityScrollListener);

        FooterInfoMessage infoMessage = new FooterInfoMessage(getActivity());
        infoMessage.getLabel().setText(String.format("%s stats are updated live.", Config.getInstance().getName()));
        infoMessage.setPadding(0, App.toPixels(15), 0, 0);
        _listView.addFooterView(infoMessage);

        _progressIndicator = new ProgressIndicator(getActivity());

        // The host must be a LaunchActivity, or this cast fails.
        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        params.bottomMargin = 0;
        // Sets the pull header's content to full width and 48 units high, through App.toPixels.
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The top ad loads only on the first resume while the fragment is shown to the user; later
        // resumes only resume it.
        if (getUserVisibleHint() && _topAdView != null) {
            if (!_topAdView.isAdRequested()) {
                _topAdView.loadAd();
                _topAdView.resumeAd();
            } else {
                _topAdView.resumeAd();
            }
        }

        // Reattached on each resume because setPullToRefresh clears every other refreshable view
        // from the attacher, so the last caller owns it.
        setPullToRefresh();
    }

    @Override
    public void onPause() {
        // A refresh may still be pending; hiding here leaves no spinner on screen once paused.
        _progressIndicator.hide();

        if (_topAdView != null) _topAdView.pauseAd();

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed, with every other observer of this fragment, in
        // onDestroy.
        BroadcastCenter.getInstance().addObserver(this, "RoundTeamStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                teamStatsUpdated(broadcast);
            }
        });
    }

    @Override
    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);

        if (_topAdView != null) _topAdView.destroyAd();

        super.onDestroy();
    }

    // =============================================================================================
    // Process

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        String screenName = String.format("Round %d / %s v %s / Teams (%s)", getMatch().getRoundNumber(), getHomeTeam().getShortName(), getAwayTeam().getShortName(), Match.getStringForStatus(getMatch().getStatus()));
        AnalyticsManager.getInstance().trackScreen(screenName, "Scores", "Team");

        // The progress indicator shows only when no table is bound yet; later appearances refresh
        // quietly over the rows already shown.
        refresh(_teamStats == null);
        setPullToRefresh();
    }

    void setPullToRefresh() {
        if (_pullToRefreshAttacher != null) {
            // Clears every view the attacher knew, so only a pull on this layout is answered; a
            // pull refreshes without the progress indicator, since the pull header shows its own.
            _pullToRefreshAttacher.clearRefreshableViews();
            _refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
                @Override
                public void onRefreshStarted(View view) {
                    refresh(false);
                }
            });
        }
    }

    @Override
    public void refresh(boolean showProgress) {
        if (showProgress) _progressIndicator.show();

        FixtureRound fixtureRound = Fixture.getInstance().getRound(getMatch().getRoundNumber());

        // Both syncs are only started here; the team stats arrive later through the broadcast
        // handled in teamStatsUpdated.
        SyncManager.getInstance().syncTeamStats(getMatch());
        SyncManager.getInstance().syncMatchStats(fixtureRound);
    }

    private void teamStatsUpdated(Broadcast broadcast) {
        TabularData teamStats = (TabularData) broadcast.getObject();

        // A null table never counts as a change, and equal tags go to the else branch; there, once
        // a table is bound, nothing is redrawn.
        boolean changed = teamStats != null && (_teamStats == null || !teamStats.getEntityTag().equals(_teamStats.getEntityTag()));
        if (changed) {
            if (_noDataView != null) {
                // The no-data view is cleared only after being taken off its parent, so a rebind
                // removes the placeholder before the list is made visible.
                if (_noDataView.getParent() != null) {
                    ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
                    _noDataView = null;
                }
            }
            _teamStats = teamStats;

            bindItems();

            _listView.setVisibility(View.VISIBLE);
        } else {
            // The placeholder is added once, and only while nothing has been bound, so an
            // unchanged or empty reply never covers a table already shown.
            if (_teamStats == null && _noDataView == null) {
                _noDataView = new NoDataView(getActivity(), true);
                _noDataView.getAdView().setViewFragment(this);
                _noDataView.setText("Team stats are currently unavailable.");
                _refreshLayout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Both the progress and the pull indicators end on every broadcast, changed or not.
        _progressIndicator.hide();
        _pullToRefreshAttacher.setRefreshComplete();
    }

    private void bindItems() {
        // Skips binding when the fragment is detached or has no list; the new table is still kept
        // in _teamStats.
        if (getActivity() != null && _listView != null) {
            // A new adapter each time, so the rows are rebuilt from the table just stored.
            _listView.setAdapter(new TeamStatsAdapter(_teamStats));

            configureFooterAdvertInView(_listView);
        }
    }

    private class TeamStatsAdapter extends ArrayAdapter<TabularData.Header> implements StickyListHeadersAdapter {
        private TabularData _teamStats;

        public TeamStatsAdapter(TabularData teamStats) {
            // A table with fewer headers than SKIP_HEADERS gets an empty list rather than a
            // negative sublist end.
            super(getActivity(), 0, teamStats.getHeaders().size() >= SKIP_HEADERS ? teamStats.getHeaders().subList(0, teamStats.getHeaders().size() - SKIP_HEADERS) : new ArrayList<TabularData.Header>());
            _teamStats = teamStats;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view on each call, ignoring convertView, built from the table, both team
            // ids and the index offset by SKIP_HEADERS.
            TeamStatsListItem view = new TeamStatsListItem(getActivity(), _teamStats, getHomeTeam().getTeamID(), getAwayTeam().getTeamID(), position + SKIP_HEADERS);
            // Rows are 22 units high through App.toPixels; the first row is 26.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(22 + (position == 0 ? 4 : 0))));
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled score view when one is given and sizes it only when new; either
            // way it is rebound to the current match.
            final MatchScoreView view = convertView != null ? (MatchScoreView) convertView : new MatchScoreView(getActivity(), false);
            if (convertView == null)
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MatchScoreView.getViewHeight()));

            view.setMatch(getMatch());

            _scoreView = view;

            return _scoreView;
        }

        @Override
        public long getHeaderId(int position) {
            // Every row shares header id 0, so one score header sticks above the whole table.
            return 0;
        }
    }
}
