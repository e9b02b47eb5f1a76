/*
 * Shows a standings table in a sticky-header list below a top banner, with pull-to-refresh and an
 * empty-state panel. onCreate subscribes to the ladder and teams update broadcasts. Each of those
 * broadcasts, and each view build, calls bindItems, which fills the list only once the Ladder and
 * Teams singletons both report data. A pull starts both syncs and shows the progress indicator,
 * and bindItems later hides it and ends the pull animation. The adapter reads _finalists and
 * _data, which bindItems sets just before it creates the adapter.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.InterstitialManager;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.LadderDivision;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.LadderListDivisionHeader;
import au.com.solrotix.nowapps.views.LadderListItem;
import au.com.solrotix.nowapps.views.LadderListSectionHeader;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class LadderFragment extends RootViewFragment implements PullToRefreshAttacher.OnRefreshListener {

    /**
     * Last table taken from Ladder; the adapter's column headings come from its getHeaders.
     */
    private TabularData _data;
    /**
     * Finalist count from Ladder. Row index _finalists - 1 is drawn as the last finals row when
     * the ladder has no divisions.
     */
    private int _finalists;
    private RelativeLayout _layout;
    private StickyListHeadersListView _listView;
    private ProgressIndicator _progressIndicator;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    private AdView _topAdView;
    private NoDataView _noDataView;

    public LadderFragment() {
        super();
        setTitle("Ladder");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        App.log("LadderFragment.onCreateView");
        setHasOptionsMenu(true);

        // Root view. The pull layout is added first, so a NoDataView added later to this
        // RelativeLayout with MATCH_PARENT lies over the list.
        _layout = new RelativeLayout(getActivity());

        PullToRefreshLayout layout = new PullToRefreshLayout(getActivity());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _layout.addView(layout);

        // A rebuilt view gets a new banner, so the old view's banner is destroyed first.
        if (_topAdView != null)
            _topAdView.destroyAd();
        _topAdView = new AdView(getActivity(), this, AdView.Position.TOP);

        _listView = new StickyListHeadersListView(getActivity());
        _listView.setDividerHeight(0);
        // The banner is a list header, so it scrolls away with the rows.
        _listView.addHeaderView(_topAdView);
        layout.addView(_listView);
        _listView.setOnScrollListener(footerAdVisibilityScrollListener);

        // The indicator is created once per fragment instance and reused when the view is rebuilt.
        if (_progressIndicator == null)
            _progressIndicator = new ProgressIndicator(getActivity());
        _progressIndicator.show();

        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();
        // The attacher belongs to the activity and is shared, so views registered before are
        // cleared and pulls go only to this layout.
        _pullToRefreshAttacher.clearRefreshableViews();

        // The pull header content is set to 48dp high with no bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        params.bottomMargin = 0;
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

        layout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        });

        // A panel left from an earlier view is detached and dropped, so bindItems can add a new
        // one to the new _layout if the data is still empty.
        if (_noDataView != null && _noDataView.getParent() != null) {
            ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
            _noDataView = null;
        }

        // Binds at once in case the data is already loaded; otherwise a later broadcast does it.
        bindItems();

        return _layout;
    }

    public void onResume() {
        App.log("LadderFragment.onResume");
        super.onResume();

        // The banner is only touched while the fragment is visible to the user. The first visible
        // resume requests an ad, and later resumes only resume it.
        if (getUserVisibleHint() && _topAdView != null) {
            if (!_topAdView.isAdRequested()) {
                _topAdView.loadAd();
                _topAdView.resumeAd();
            }
            else {
                _topAdView.resumeAd();
            }
        }

        AnalyticsManager.getInstance().trackScreen("Standings", "Standings", "Standings");
        InterstitialManager.getInstance().showInterstitialForFragment(this);
    }

    public void onPause() {
        // Assumes onCreateView has run, since that is where _progressIndicator is first set.
        _progressIndicator.hide();
        if (_topAdView != null)
            _topAdView.pauseAd();
        super.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so updates are received across view
        // recreations. bindItems needs both answers, so either one may be the last.
        BroadcastCenter.OnReceiveListener bind = new BroadcastCenter.OnReceiveListener() {
            public void onReceive(Broadcast broadcast) {
                bindItems();
            }
        };
        BroadcastCenter.getInstance().addObserver(this, "LadderUpdatedBroadcast", bind);
        BroadcastCenter.getInstance().addObserver(this, "TeamsUpdatedBroadcast", bind);
    }

    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);
        if (_topAdView != null)
            _topAdView.destroyAd();
        super.onDestroy();
    }

    private void bindItems() {
        App.log("LadderFragment.bindItems");
        // Rows need both ladder and team data. If either one is missing, nothing changes and the
        // spinner keeps running until the other broadcast arrives.
        if (Ladder.getInstance().hasData() && Teams.getInstance().hasData()) {
            _data = Ladder.getInstance().getTableData();
            // Before the view exists, only _data is refreshed and no views are touched.
            if (_listView != null) {
                if (_data.getRows().size() > 0) {
                    App.log("LadderFragment.bindItems - ladder data, about to set adapter...");
                    _finalists = Ladder.getInstance().getFinalists();

                    // Data has arrived, so any empty-state panel is removed before the list is
                    // shown.
                    if (_noDataView != null && _noDataView.getParent() != null) {
                        ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
                        _noDataView = null;
                    }

                    // Each bind builds a new adapter over the current rows.
                    _listView.setAdapter(new LadderListAdapter(_data.getRows()));
                    configureFooterAdvertInView(_listView);
                }
                else {
                    App.log("LadderFragment.bindItems - ladder data empty, about to show no data view...");
                    // The panel is made only once, so repeated empty results do not stack panels.
                    if (_noDataView == null) {
                        _noDataView = new NoDataView(getActivity(), true);
                        _noDataView.getAdView().setViewFragment(this);
                        _noDataView.setText("Standings data is currently unavailable.");
                        _layout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }

                // Ends the pull and hides the spinner for both empty and non-empty results, but
                // only once the view exists and both data sets are present.
                _pullToRefreshAttacher.setRefreshComplete();
                _progressIndicator.hide();
            }
        }
        else {
            App.log("LadderFragment.bindItems - no ladder data...");
        }
    }

    /**
     * Syncs both teams and ladder, because bindItems needs both. Results arrive through
     * TeamsUpdatedBroadcast and LadderUpdatedBroadcast.
     */
    private void refresh() {
        _progressIndicator.show();
        SyncManager.getInstance().syncTeams();
        SyncManager.getInstance().syncLadder();
    }

    @Override
    public void onRefreshStarted(View view) {
        refresh();
    }

    private class LadderListAdapter extends ArrayAdapter<JsonArray> implements StickyListHeadersAdapter {

        public LadderListAdapter(List data) {
            super(getActivity(), 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built fresh each time and convertView is ignored. With no divisions and
            // _finalists 8, position 7 is flagged as the last finalist and gets 29dp instead of
            // 24dp.
            LadderListItem item = new LadderListItem(getActivity(), getItem(position), Ladder.getInstance().hasDivisions() ? false : position == _finalists - 1);
            int height = 24;
            if (!Ladder.getInstance().hasDivisions() && position == _finalists - 1)
                height = 29;

            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(height)));
            return item;
        }

        @Override
        public long getHeaderId(int i) {
            // With divisions, each division index is its own sticky section. Otherwise every row
            // shares id 0, so a single header is used.
            if (Ladder.getInstance().hasDivisions())
                return Ladder.getInstance().getDivisionIndexForLadderPosition(i);
            else
                return 0;
        }

        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            if (Ladder.getInstance().hasDivisions()) {
                int headerId = Ladder.getInstance().getDivisionIndexForLadderPosition(position);
                LadderDivision division = Ladder.getInstance().getDivisions().get(headerId);
                LadderListDivisionHeader view2 = new LadderListDivisionHeader(getActivity(), division.getDivisionName());
                // The first division's header also carries the column headings, stacked above the
                // division name as two 30dp rows. Later divisions show only their name.
                if (position == 0) {
                    LadderListSectionHeader view = new LadderListSectionHeader(getActivity(), _data.getHeaders());

                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(30)));
                    layout.addView(view2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(30)));

                    return layout;
                }
                else {
                    view2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(30)));
                    return view2;
                }
            }
            else {
                // Without divisions, the one header is just the row of column headings.
                LadderListSectionHeader view = new LadderListSectionHeader(getActivity(), _data.getHeaders());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(30)));
                return view;
            }
        }
    }

    public String getDFPAdUnitSuffix() {
        return "standings";
    }

    public String getOmnitureSectionName() {
        return "Standings";
    }
}
