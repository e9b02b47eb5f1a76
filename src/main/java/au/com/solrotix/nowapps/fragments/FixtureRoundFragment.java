/*
 * Shows one fixture round as a list of matches grouped into day sections, inside a pull-to-refresh
 * layout with an ad row as the list header and an online-users message as the footer. Pulling down
 * and every onResume ask SyncManager to sync the round's match stats, and the result comes back as
 * the "RoundMatchStatsUpdatedBroadcast" registered in onCreate. That broadcast ends the refresh
 * spinner and, when the stats are new, rebuilds the rows through bindItems. bindItems turns the
 * round's matches into a flat list of SectionOrMatchView wrappers (pinned favourite section, day
 * sections, then byes) that MatchListAdapter hands out as fixed row views. The top ad is loaded,
 * resumed, paused and destroyed along with the fragment's visibility and lifecycle.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.EntityTaggableList;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FixtureByesListItem;
import au.com.solrotix.nowapps.views.FixtureListItem;
import au.com.solrotix.nowapps.views.FixtureListSectionHeader;
import au.com.solrotix.nowapps.views.FooterInfoMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureRoundFragment extends ViewFragment {
	
	/**
	 * Round shown by this fragment; bindItems reads its matches and byes, and refresh syncs stats
	 * for it.
	 */
	private FixtureRound _round;
	private int _roundIndex;
	/**
	 * Day sections keyed by midnight of each day; bindItems clears and refills it, and may replace
	 * it with a TreeMap that orders today's key first.
	 */
	private TreeMap<Date, List<FixtureListItem>> _matchSections;
	private ListView _listView;
	/**
	 * Flat row model backing the adapter, in display order; its views are also the keys whose
	 * BroadcastCenter observers are removed on rebind and on destroy.
	 */
	private List<SectionOrMatchView> _sectionOrMatchViews;
	PullToRefreshAttacher _pullToRefreshAttacher;
	/**
	 * Last accepted stats list; only its entity tag is read, to skip broadcasts that carry
	 * unchanged data.
	 */
	private EntityTaggableList<MatchStats> _roundStats;
	private AdView _topAdView;
	
	
	public FixtureRoundFragment(FixtureRound round, int roundIndex) {
		super();
		_round = round;
		_roundIndex = roundIndex;
		_matchSections = new TreeMap<Date, List<FixtureListItem>>();
		_sectionOrMatchViews = new ArrayList<FixtureRoundFragment.SectionOrMatchView>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout=new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#e8e8e8"));
		
		PullToRefreshLayout  pullToRefreshLayout = new PullToRefreshLayout(getActivity());
		pullToRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(pullToRefreshLayout);
		
		
		_topAdView=new AdView(getActivity(), this, AdView.Position.TOP);
		
		_listView=new ListView(getActivity());
		_listView.setDivider(null);
		
		_listView.addHeaderView(_topAdView);
		
		_listView.setVerticalFadingEdgeEnabled(false);
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the top ad header added with addHeaderView, so only later rows
				// that are match items open the detail screen; section headers, byes and the
				// footer are ignored.
				if (position>0 && view instanceof FixtureListItem) {
					FixtureListItem item = (FixtureListItem)view;
					showDetail(item.getMatch());
				}
				
			}
		});
		_listView.setOnScrollListener(footerAdVisibilityScrollListener);
		
		pullToRefreshLayout.addView(_listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		
		
		FooterInfoMessage footerInfo = new FooterInfoMessage(getActivity());
		footerInfo.setBackgroundColor(Color.parseColor("#e8e8e8"));
		// Example: 1 gives "1 person online now" and 250 gives "250 people online now"; zero or a
		// negative count blanks the label instead.
		final int currentUsersOnline = SyncManager.getInstance().getCurrentUsersOnline();
		footerInfo.getLabel().setText(String.format("%d %s online now", currentUsersOnline, currentUsersOnline == 1 ? "person":"people"));
		if(currentUsersOnline <= 0){
			footerInfo.getLabel().setText("");
		}
		LinearLayout.LayoutParams footerInfoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(23));
		// The 23 dp label gets a negative top margin that shifts it up by 6 dp.
		footerInfoLayoutParams.setMargins(0, App.toPixels(-6),0,0);
		
		footerInfo.getLabel().setLayoutParams(footerInfoLayoutParams);
		
		_listView.addFooterView(footerInfo);
		
		// The attacher is fetched from the activity, so this cast requires the fragment to be
		// hosted by LaunchActivity.
		_pullToRefreshAttacher=((LaunchActivity)getActivity()).getPullToRefreshAttacher();
		
		LinearLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(48));
		
		// Adds the round picker's height, the dp value FixtureFragment exposes, below the 48 dp
		// refresh header content.
		contentParams.bottomMargin =  App.toPixels(FixtureFragment.roundPickerHeight);
		
		(_pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content)).setLayoutParams(contentParams);
		
		
		
		pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
			
			@Override
			public void onRefreshStarted(View view) {
				refresh();
				
			}
			
			
		});
		
		// Rows are built now from whatever fixture data is already loaded; a later stats broadcast
		// rebuilds them.
		bindItems();
		
		configureFooterAdvertInView(_listView, true);
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The ad is requested and resumed only while this page is visible to the user; the stats
		// sync below runs either way.
		if(getUserVisibleHint()) {
			if(_topAdView != null) {
				if(!_topAdView.isAdRequested()){
					_topAdView.loadAd();
					_topAdView.resumeAd();
				}else{
					_topAdView.resumeAd();
				}
			}
		}
		refresh();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Can run before onCreateView, when the ad view does not exist yet, hence the null check;
		// becoming visible loads the ad once and then resumes it.
		if (_topAdView != null && isVisibleToUser) {
			if(!_topAdView.isAdRequested()){
				_topAdView.loadAd();
			}
			_topAdView.resumeAd();
		}
	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		if (_topAdView != null) {
			_topAdView.pauseAd();
		}
	}

	@Override
	public void viewDidAppear() {
		
		super.viewDidAppear();
		App.log("viewDidAppear");

		if (_topAdView != null && isVisible()) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This fragment is the observer key, which lets onDestroy remove the registration.
		BroadcastCenter.getInstance().addObserver(this, "RoundMatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
			
			@Override
			public void onReceive(Broadcast b) {
				matchStatsUpdated(b);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		BroadcastCenter.getInstance().removeObserver(this);
		// Also drops registrations keyed by each row view, the same cleanup bindItems does before
		// rebuilding.
		for (SectionOrMatchView view : _sectionOrMatchViews) {
			BroadcastCenter.getInstance().removeObserver(view.getView());
		}
		if (_topAdView != null) {
			_topAdView.destroyAd();
		}
		
		super.onDestroy();
	}
	
	public void refresh() {
		// Only starts the sync; the result comes back through the broadcast handled by
		// matchStatsUpdated.
		SyncManager.getInstance().syncMatchStats(_round);
	}
	
	private void matchStatsUpdated(Broadcast broadcast) {
		// The spinner is stopped first so it ends even when the broadcast is ignored below.
		_pullToRefreshAttacher.setRefreshComplete();
		EntityTaggableList<MatchStats> roundStats = (EntityTaggableList<MatchStats>)broadcast.getObject();
		if (roundStats == null) { return; }
		// The first non-null list is always accepted; after that a list is dropped if its first
		// entry belongs to another round (every round page listens to the same broadcast name) or
		// if its entity tag equals the held one, meaning no change.
		if (_roundStats != null) {
			if (roundStats.size() > 0 && _round.getNumber() != roundStats.get(0).getRoundNumber()) { return; }
			if (roundStats.getEntityTag().equals(_roundStats.getEntityTag()) ) { return; }
		}
		
		_roundStats=roundStats;
		bindItems();
	}
	
	private void bindItems() {
		// Nothing is built until both fixture and team data are loaded; the existing rows stay as
		// they are.
		if (!Fixture.getInstance().hasData() || !Teams.getInstance().hasData()) { return; }
		
		//remove old observers, the pinned favourite's row included
		for (SectionOrMatchView view : _sectionOrMatchViews) {
			BroadcastCenter.getInstance().removeObserver(view.getView());
		}
		
		_matchSections.clear();
		// Needed before the first and last match are read below, which would throw on an empty
		// list.
		if (_round.getMatches().size() == 0) { return; }
		
		
		// A copy, so the sorts below reorder this list and not the round's own list.
		List<Match> matches=new ArrayList<Match>(_round.getMatches());
		boolean liveAndRecentResults=false;
		
		//check first and last match to determine if today-ish
		Date now=new Date();
		Match firstMatch=matches.get(0);
		Match lastMatch=matches.get(matches.size()-1);
		// The round counts as live when its first match has started and now is at most 6 hours
		// (1000*60*60*6 = 21,600,000 ms) past the start of its last match; e.g. a last match at
		// 19:00 keeps it live until 01:00.
		if ( firstMatch.getDateTime().getTime() <= now.getTime() && lastMatch.getDateTime().getTime()+1000*60*60*6 >= now.getTime()) {
			liveAndRecentResults=true;
			Collections.sort(matches, new Comparator<Match>() {

				@Override
				public int compare(Match lhs, Match rhs) {
					//check dates are same
					if (!Utils.isSameDay(lhs.getDateTime(), now) || !Utils.isSameDay(rhs.getDateTime(), now)) { return 0; }
					
					if (lhs.getStatus()==Match.Status.LIVE && rhs.getStatus()!=Match.Status.LIVE) { return -1; }
					if (lhs.getStatus()!=Match.Status.LIVE && rhs.getStatus()==Match.Status.LIVE) { return 1; }
					
					return lhs.getDateTime().compareTo(rhs.getDateTime());
				}
			});
		}
		
		// A positive ID means a favourite is set for the current competition; the favourite sort
		// then moves that team's matches to the front.
		int favTeamID=SettingsManager.getInstance().getFavoriteTeamIDForCompetition(SettingsManager.getInstance().getCurrentCompetition());
		if (favTeamID > 0) {
			matches = sortMatchesForFavorite(matches, favTeamID);
		}
		
		//place matches in their respective day groups 
		Date currentDate=null;
		List<FixtureListItem> sectionItems = null;
		ArrayList<FixtureListItem> topSectionItems = new ArrayList<FixtureListItem>();
		Date topMatchesSectionDate = null;
		for (int i=0; i<matches.size(); i++) {
			Match match=matches.get(i);
			FixtureListItem item = new FixtureListItem(getActivity(),match);
			
			// With a favourite team set, its match (the first after the favourite sort) goes into
			// the pinned top section. All other matches go into their day sections.
			if (i == 0 && (match.getHomeTeamID() == favTeamID || match.getAwayTeamID() == favTeamID)) {
				topSectionItems.add(item);
				topMatchesSectionDate = match.getDateTime();
				continue;
			}
			// A new section starts when this match's day differs from the previous match's day or
			// no list is stored for it; the key is that day at midnight local time, built with the
			// year/month/date Date constructor, so matches of one day share one key.
			if (!(Utils.isSameDay(match.getDateTime(),currentDate) && _matchSections.get(currentDate)!=null)) {
				sectionItems=new ArrayList<FixtureListItem>();
				
				Date date=match.getDateTime();
				currentDate=new Date(date.getYear(), date.getMonth(), date.getDate());
				_matchSections.put(currentDate, sectionItems);
			}
			
			sectionItems.add(item);
		}
		
		//bring the live and recent results set to the top
		if (liveAndRecentResults) {
			// Today's section is moved ahead of all other days by rebuilding the map with a
			// comparator that ranks a date on today's day first and orders the rest
			// chronologically; e.g. Friday, Saturday (today), Sunday display as Saturday, Friday,
			// Sunday.
			TreeMap<Date,List<FixtureListItem>> oldMatchSections = _matchSections;
			_matchSections=new TreeMap<Date, List<FixtureListItem>>(new Comparator<Date>() {
				@Override
				public int compare(Date lhs, Date rhs) {
					if (Utils.isSameDay(lhs,now)  && !Utils.isSameDay(rhs, now)){
						return -1;
					} else if (!Utils.isSameDay(lhs,now)  && Utils.isSameDay(rhs, now)) {
						return 1;
					}
					return lhs.compareTo(rhs);
				}
			});
			_matchSections.putAll(oldMatchSections);
		}
		
		
		//create views from all the sections
		_sectionOrMatchViews.clear();
		
		//add favs to top
		if (!topSectionItems.isEmpty()) {
			// The header is told whether any row in its section shows odds.
			boolean topOddsShowing = false;
			for (FixtureListItem item : topSectionItems) {
				if (item.isShowingOdds()) {
					topOddsShowing=true;
					break;
				}
			}
			// The pinned header carries the favourite match's start time rather than a midnight
			// key.
			FixtureListSectionHeader sectionHeader=new FixtureListSectionHeader(getActivity(), topMatchesSectionDate == null ? new Date() : topMatchesSectionDate, topOddsShowing);
			SectionOrMatchView sectionView=new SectionOrMatchView(sectionHeader);
			_sectionOrMatchViews.add(sectionView);
			for (FixtureListItem favTeamItem : topSectionItems) {
				SectionOrMatchView view=new SectionOrMatchView(favTeamItem);
				_sectionOrMatchViews.add(view);
			}
		}
		//end add fav to top

		for (Map.Entry<Date, List<FixtureListItem>> entry : _matchSections.entrySet()) {
			
			boolean oddsShowing = false;
			for (FixtureListItem item : entry.getValue()) {
				if (item.isShowingOdds()) {
					oddsShowing=true;
					break;
				}
			}
			Date sectionDate = entry.getKey();
			FixtureListSectionHeader sectionHeader=new FixtureListSectionHeader(getActivity(), sectionDate == null ? new Date() : sectionDate, oddsShowing);
			SectionOrMatchView sectionView=new SectionOrMatchView(sectionHeader);
			_sectionOrMatchViews.add(sectionView);
			for (FixtureListItem item : entry.getValue()) {
				SectionOrMatchView view=new SectionOrMatchView(item);
				_sectionOrMatchViews.add(view);
				
			}
		}
		
		//add any byes to last
		if (_round.hasByeTeams()) {
			FixtureListSectionHeader sectionHeader=new FixtureListSectionHeader(getActivity());
			SectionOrMatchView sectionView=new SectionOrMatchView(sectionHeader);
			_sectionOrMatchViews.add(sectionView);
			
			FixtureByesListItem byesItem = new FixtureByesListItem(getActivity(), _round.getByeTeams());
			SectionOrMatchView view=new SectionOrMatchView(byesItem);
			_sectionOrMatchViews.add(view);
		}
		
		// A new adapter is set on each rebuild, backed by _sectionOrMatchViews itself.
		_listView.setAdapter(new MatchListAdapter());
	}
	
	/**
	 * Moves matches involving teamID ahead of the rest; Collections.sort is stable, so the other
	 * matches keep their earlier order. The given list is sorted in place and returned.
	 */
	private List<Match> sortMatchesForFavorite(List<Match> matches, final int teamID) {
		Comparator<Match> comparator = new Comparator<Match>() {
			
			@Override
			public int compare(Match lhs, Match rhs) {
				boolean lhsFav = lhs.getHomeTeamID() == teamID || lhs.getAwayTeamID() == teamID;
				boolean rhsFav = rhs.getHomeTeamID() == teamID || rhs.getAwayTeamID() == teamID;
				
				if (lhsFav) {
					return -1;
				}
				if (rhsFav && !lhsFav) {
					return 1;
				}
				
				return 0;
			}
		};
		
		Collections.sort(matches, comparator);
		
		return matches;
	}
	
	
	
	private void showDetail(Match match) {
		FixtureDetailFragment frg=new FixtureDetailFragment(match);
		// Both pushes cast the grandparent fragment to NavigationFragment, so the fragment must
		// sit two levels below one.
		NavigationFragment nav = (NavigationFragment)getParentFragment().getParentFragment();
		nav.pushFragment(frg);
	}
	
	private void showMatchVideo(Video video) {
		VideoPlayerFragment frg = VideoPlayerFragment.newInstance(video, "Scores");
		NavigationFragment nav = (NavigationFragment)getParentFragment().getParentFragment();
		nav.pushFragment(frg);
	}
	
	@Override
	public String getDFPAdUnitSuffix() {
		return "scores";
	}

	@Override
	public String getOmnitureSectionName() {
		return "Scores";
	}

	private class MatchListAdapter extends ArrayAdapter<FixtureRoundFragment.SectionOrMatchView> {

		public MatchListAdapter() {
			super(FixtureRoundFragment.this.getActivity(), 0, _sectionOrMatchViews);
		}
		
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			SectionOrMatchView v=_sectionOrMatchViews.get(position);
			// convertView is ignored: each position returns the one view built in bindItems, so
			// rows are never recycled and each keeps its own state.
			convertView=v.getView();
			return convertView;
		}
	}
	
	/**
	 * Wraps one of a section header, a match row or a byes row; getView checks them in that order.
	 */
	private class SectionOrMatchView {
		private FixtureListSectionHeader _sectionHeader;
		private FixtureListItem _matchItem;
		private FixtureByesListItem _byesItem;

		
		protected SectionOrMatchView(FixtureListSectionHeader sectionHeader) {
			_sectionHeader=sectionHeader;
		}
		
		protected SectionOrMatchView(FixtureListItem matchItem) {
			_matchItem=matchItem;
			// Plays the clicked row's own match video; the video passed to the callback is not
			// used.
			matchItem.setOnVideoClickListener(new FixtureListItem.OnVideoClickListener() {
				
				@Override
				public void videoWasClicked(View view, Video video) {
					FixtureListItem item = (FixtureListItem)view;
					Video matchVideo = item.getMatchVideo();
					showMatchVideo(matchVideo);
				}
			});
		}
		
		protected SectionOrMatchView(FixtureByesListItem byesItem) {
			_byesItem=byesItem;
		}
		
		protected View getView() {
			if (_sectionHeader != null) {
				return _sectionHeader;
			}
			else if (_byesItem != null) {
				return _byesItem;
			}
			else {
				return _matchItem;
			}
		}
	}
}
