/*
 * Shows the match's per-player stats table. Each view build resets the filter to both teams,
 * clears the sort column, table and legend, and lays out a list inside a pull-to-refresh layout,
 * with a top ad and a blank row as list headers and a floating section header laid over them.
 * viewDidAppear tracks the screen and asks SyncManager for player and match stats; the table
 * arrives by RoundPlayerStatsUpdatedBroadcast, and playerStatsUpdated binds it when its entity tag
 * is new or shows a no-data view when there is nothing. The section header's delegate calls change
 * the team filter or sort column, and applyFilterAndSort reapplies both and rebinds the list. A
 * scroll listener keeps the floating header aligned with the list's top rows.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SortOrder;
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
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.PlayerStatsListItem;
import au.com.solrotix.nowapps.views.PlayerStatsListSectionHeader;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureDetailPlayersFragment extends FixtureDetailChildFragment implements PlayerStatsListSectionHeader.Delegate, AdView.Delegate {

	private TabularData _playerStats;
	private PlayerStatsListSectionHeader _headerView;
	private AdView _topAdView;
	private int _topAdViewHeight;
	private ListView _listView;
	private NoDataView _noDataView;
	private FooterInfoMessage _legendFooter;
	private ProgressIndicator _progressIndicator;
	private RelativeLayout.LayoutParams _headerLayoutParams;
	private List<Team> _currentFilterTeams;
	private int _currentSortColumnIndex;
	PullToRefreshLayout _refreshLayout;
    PullToRefreshAttacher _pullToRefreshAttacher;
	
	public FixtureDetailPlayersFragment(Match match, Team homeTeam, Team awayTeam) {
		super(match, homeTeam, awayTeam);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Default filter shows both the home and the away team.
		_currentFilterTeams = Arrays.asList(new Team[] { getHomeTeam(), getAwayTeam() });
		// -1 marks no sort column; the first bound table sets it to its first data column.
		_currentSortColumnIndex = -1;
		// A new view has no table yet: the next answer binds it, even with unchanged figures.
		_playerStats = null;
		_legendFooter = null;
		
	    RelativeLayout rootView = new RelativeLayout(getActivity());
	
	    _refreshLayout = new PullToRefreshLayout(getActivity());
		LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_refreshLayout.setLayoutParams(refreshLayoutParams);
		rootView.addView(_refreshLayout);
		
	    // empty header row leaving room for the floating section header
	    View emptyHeader = new View(getActivity());
	    // The blank row is as tall as the floating section header, so the first player row starts
	    // below the header that covers it.
	    emptyHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlayerStatsListSectionHeader.getViewHeight()));
	    
	    _topAdView = new AdView(getActivity(), this, AdView.Position.TOP);
	    _topAdView.setDelegate(this);
	    
	    _listView = new ListView(getActivity());
	    // Headers go in this order, ad then blank row; with headers present the list wraps its
	    // adapter in a HeaderViewListAdapter, which bindItems relies on.
	    _listView.addHeaderView(_topAdView);
	    _listView.addHeaderView(emptyHeader);
	    // List stays hidden until the first table is bound.
	    _listView.setVisibility(View.GONE);
	    _listView.setOnScrollListener(new PlayerStatsScrollListener());
	    _listView.setVerticalFadingEdgeEnabled(false);
	    _refreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
	    // section header sits above the list, offset below the top ad
	    RelativeLayout.LayoutParams adMarginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlayerStatsListSectionHeader.getViewHeight());
	    // Starting offset is the ad height at build time; the scroll listener updates it later.
	    adMarginParams.topMargin = _topAdView.getCurrentAdHeight();
	    // Kept so the scroll listener can move the floating header by changing its top margin.
	    _headerLayoutParams = adMarginParams;
	    
	    _headerView = new PlayerStatsListSectionHeader(getActivity(), getMatch(), this);
	    _headerView.setLayoutParams(adMarginParams);
	    _headerView.setVisibility(View.GONE);
		
		rootView.addView(_headerView);
		
		_progressIndicator = new ProgressIndicator(getActivity());
		
		// The activity's attacher is shared; setPullToRefresh clears its views and registers this
		// layout, here and again each time this child appears.
		_pullToRefreshAttacher = ((LaunchActivity)getActivity()).getPullToRefreshAttacher(); // use the activity's attacher
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        headerLayoutParams.bottomMargin = 0;
        // Pull header content is set to 48 units high, converted by App.toPixels, with no bottom
        // margin.
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(headerLayoutParams);
        setPullToRefresh();
        
		return rootView;
	}
	
	public void onResume() {
		super.onResume();
		
		// Ads are handled only while visible: the first resume loads then resumes the ad, later
		// resumes only resume it.
		if (getUserVisibleHint() && _topAdView != null) {
			if (!_topAdView.isAdRequested()) {
				_topAdView.loadAd();
				_topAdView.resumeAd();
			}
			else {
				_topAdView.resumeAd();
			}
		}
	}
	
	public void onPause() {
		// Hides any spinner left from a request that has not answered yet.
		_progressIndicator.hide();
		if (_topAdView != null) {
			_topAdView.pauseAd();
		}
		super.onPause();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BroadcastCenter.getInstance().addObserver(this, "RoundPlayerStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
			public void onReceive(Broadcast broadcast) {
				playerStatsUpdated(broadcast);
			}
		});
	}

	public void onDestroy() {
		BroadcastCenter.getInstance().removeObserver(this);
		if (_topAdView != null) {
			_topAdView.destroyAd();
		}
		super.onDestroy();
	}
	
	public void viewDidAppear() {
		super.viewDidAppear();
		
		// Round 3, for example, yields a name starting "Round 3 / " followed by both short names
		// and the match status label.
		String screenName = String.format("Round %d / %s v %s / Players (%s)",
				getMatch().getRoundNumber(),
				getHomeTeam().getShortName(),
				getAwayTeam().getShortName(),
				Match.getStringForStatus(getMatch().getStatus()));
		
		AnalyticsManager.getInstance().trackScreen(screenName, "Scores", "Players");

		// The spinner shows only when no table is bound yet; a sync is requested on every
		// appearance.
		refresh(_playerStats == null);
		setPullToRefresh();
	}
    
    void setPullToRefresh() {
        if ( _pullToRefreshAttacher != null ) {
        		_pullToRefreshAttacher.clearRefreshableViews();
            _refreshLayout.setPullToRefreshAttacher( _pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
                @Override
                public void onRefreshStarted( View view ) {
                    // A pull refresh skips the spinner since the pull header shows progress;
                    // playerStatsUpdated ends it.
                    refresh(false);
                }
            });
        }
    }
	
	public void refresh( boolean indicateProgress ) {
		if ( indicateProgress ) {
			_progressIndicator.show();
		}
		// The match's round is looked up so match stats sync for the whole round alongside this
		// match's player stats.
		FixtureRound round = Fixture.getInstance().getRound(getMatch().getRoundNumber());
		SyncManager.getInstance().syncPlayerStats(getMatch());
		SyncManager.getInstance().syncMatchStats(round);
	}
	
	private void playerStatsUpdated(Broadcast broadcast) {
		
		TabularData ps = (TabularData)broadcast.getObject();
		// Binds only a non-null table that is the first or has a different entity tag; an equal
		// tag means unchanged figures, so nothing is rebound.
		if (ps != null && (_playerStats == null || !ps.getEntityTag().equals(_playerStats.getEntityTag())))
		{
			//data has changed
			if (_noDataView != null) {
				// The no-data view is dropped only while attached; clearing the reference lets a
				// later empty answer add a fresh one.
				if (_noDataView.getParent() != null) {
					((ViewGroup)_noDataView.getParent()).removeView(_noDataView);
					_noDataView = null;
				}
			}
	
			// save references 
			_playerStats = ps;
			// set the default sort column if one isn't already set
			if ( _currentSortColumnIndex < 0 ) {
				_currentSortColumnIndex = ps.getFirstDataColumnOffset();
			}
			
			bindTableFooter();
			applyFilterAndSort(true);
			bindHeader();
			_listView.setVisibility(View.VISIBLE);
		}
		else if (_playerStats == null) {
			//no live player stats and no previous player stats
			if (_noDataView == null) {
				_noDataView = new NoDataView(getActivity(), true);
				_noDataView.getAdView().setViewFragment(this);
				_noDataView.setText("Player stats are currently unavailable.");
				((ViewGroup)getView()).addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		
		// Both kinds of progress end on every answer, whichever branch ran.
		_progressIndicator.hide();
		_pullToRefreshAttacher.setRefreshComplete();
	}
	
	private void bindHeader() {

		_headerView.setVisibility(View.VISIBLE);
		_headerView.setData(_playerStats);
		_headerView.getScoreView().setMatch(getMatch());
	}
	
	private void bindTableFooter() {
		// The legend lists the table's columns, which later answers keep, so it is added once.
		if (_legendFooter != null) return;
		TextView legend = new TextView(getActivity());
		legend.setPadding(App.toPixels(9), App.toPixels(6), App.toPixels(9), 0);
		legend.setSingleLine(false);
		legend.setBackgroundColor(Color.WHITE);
		legend.setTextColor(Color.parseColor("#888888"));
		legend.setTextSize(11);
		legend.setTypeface(Typeface.DEFAULT);
		
		StringBuilder s = new StringBuilder();
		// Covers data columns from the first offset up to but not including the last, skipping any
		// past the header count; first 2, last 5 and 4 headers gives columns 2 and 3 as "brief =
		// long" pairs joined by commas.
		for ( int columnIndex = _playerStats.getFirstDataColumnOffset(); columnIndex < _playerStats.getLastDataColumnOffset(); columnIndex++ ) {
			if ( columnIndex < _playerStats.getHeaders().size() ) {
				TabularData.Header h = _playerStats.getHeaders().get( columnIndex );
				if (s.length() > 0)
					s.append(", ");
				s.append(String.format("%s = %s", h.getBriefLabel(), h.getLongLabel()));
			}
		}
		legend.setText(s);
		
		FooterInfoMessage footerInfoMessage = _legendFooter = new FooterInfoMessage(getActivity());
		// The legend goes at child index 1 inside the footer message.
		footerInfoMessage.addView(legend, 1);
		footerInfoMessage.getLabel().setText(String.format("%s stats are updated live.", Config.getInstance().getName()));
		_listView.addFooterView(footerInfoMessage);
	}
	
	private void applyFilterAndSort(boolean replaceAdapter) {	
		// Reverts the table, then filters by the stored teams and sorts by the stored column,
		// always descending.
		_playerStats.revert();
		_playerStats.filterByTeams(_currentFilterTeams.toArray(new Team[_currentFilterTeams.size()]));
		_playerStats.sortUsingColumn(_currentSortColumnIndex, SortOrder.DESCENDING);
		bindItems(replaceAdapter);
	}
	
	private void filterByTeams( List<Team> teamsToShow ) {
		_currentFilterTeams = teamsToShow;
		// A filter change builds a new adapter.
		applyFilterAndSort(true);
	}
	
	private void sortStatsUsingColumnIndex( int columnIndex ) {
		_currentSortColumnIndex = columnIndex;
		// A sort change only notifies the existing adapter.
		applyFilterAndSort(false);
	}
	
	private void bindItems( boolean replaceAdapter ) {
		
		// Skips binding when the fragment is detached or has no list yet.
		if ( getActivity() == null || _listView == null )
			return;
		
		if ( _listView.getAdapter() != null && !replaceAdapter ) {
			((BaseAdapter) ((HeaderViewListAdapter)_listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		else {
			_listView.setAdapter(new PlayerStatsAdapter( _playerStats ));
		}
		
		configureFooterAdvertInView(_listView);
	}
	
	/* PlayerStatsListSectionHeader.Delegate */
	public void teamSelectionChanged( List<Team> teamsToShow ) {
		filterByTeams( teamsToShow );
	}
	
	public void columnSelected( int columnIndex ) {
		sortStatsUsingColumnIndex( columnIndex );
	}

	private class PlayerStatsAdapter extends ArrayAdapter<JsonArray> {
		
		private TabularData _playerStats;
		
		public PlayerStatsAdapter( TabularData playerStats ) {
			// Resource id 0 because getView builds its own row views; the adapter's items are the
			// table's rows.
			super(getActivity(), 0, playerStats.getRows());
			_playerStats = playerStats;
		} 
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row view is built for each position rather than reusing convertView, bound
			// with the current sort column, at a fixed 32-unit height.
			PlayerStatsListItem item = new PlayerStatsListItem(getActivity());
			item.bindData( _playerStats, position, _currentSortColumnIndex );
			AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(32));
			item.setLayoutParams(itemLayoutParams);
			
			return item;
		}

	}
	
	public void adViewDidFinishLoadingAd(AdView adView) {
		// Redraws the floating header once the top ad has loaded.
		_headerView.invalidate();
	}

	public String getDFPAdUnitSuffix() {
		return "formguide/players";
	}
	
	public String getOmnitureSectionName() {
		return "Scores";
	}
	
	private class PlayerStatsScrollListener implements AbsListView.OnScrollListener {		
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Footer ad visibility is updated before the header is repositioned.
			footerAdVisibilityScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	        if (view.getChildAt(0) != null && _headerLayoutParams != null) {
				// While the ad row is first on screen, the header follows its bottom: ad height 50
				// scrolled up by 20 gives top -20, margin 30; once scrolled past, margin 0 pins it
				// to the top.
				int top = view.getChildAt(0) != null && view.getFirstVisiblePosition() == 0
						? view.getChildAt(0).getTop() + _topAdView.getCurrentAdHeight()
						: 0;
				_headerLayoutParams.topMargin = top;
				_headerView.requestLayout();
	        }
		}
	}
}
