/*
 * Shows the details of one match as a sticky-header list: scores or worm, video, play-by-play,
 * preview stats, squads, injuries and a notification toggle, chosen by the match status.
 * onCreateView builds the layout, starts a sync through refresh and draws cached stats at once
 * with reloadListView. Broadcast observers registered in onCreate pass fresh stats, players and
 * injuries to the update methods. Those methods skip data whose entity tag is unchanged; otherwise
 * they replace fragment state and call reloadListView. reloadListView rebuilds the section headers
 * and preview types before it creates a new adapter, because the adapter reads those fields while
 * it builds its rows.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.PushManager;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.models.VideoFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FooterInfoMessage;
import au.com.solrotix.nowapps.views.MatchNotificationView;
import au.com.solrotix.nowapps.views.MatchScoreView;
import au.com.solrotix.nowapps.views.MatchStatsEventView;
import au.com.solrotix.nowapps.views.MatchStatsInjuriesItem;
import au.com.solrotix.nowapps.views.MatchStatsPeriodScoresHeaderItem;
import au.com.solrotix.nowapps.views.MatchStatsPeriodScoresItem;
import au.com.solrotix.nowapps.views.MatchStatsPlayerMatchupItem;
import au.com.solrotix.nowapps.views.MatchStatsPreviewItem;
import au.com.solrotix.nowapps.views.MatchStatsScoresHeader;
import au.com.solrotix.nowapps.views.MatchStatsSectionHeader;
import au.com.solrotix.nowapps.views.MatchStatsWormView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.StickyHeaderListView;
import au.com.solrotix.nowapps.views.VideoListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureDetailMatchFragment extends FixtureDetailChildFragment implements MatchNotificationView.Delegate
{
	/**
	 * One list row: a section plus a value whose meaning depends on the section. It is a row index
	 * for SCORES_WORM and PLAYERS, an event index for PLAY_BY_PLAY, a preview Type for PREVIEW and
	 * the injuries object for INJURIES. A null value marks a placeholder row: the hidden worm row,
	 * the More Plays button or a no-data message.
	 */
	private class AdapterItem
	{
		public AdapterSection section;
		public Object object;

		public AdapterItem(AdapterSection section, Object object)
		{
			this.section = section;
			this.object = object;
		}
	}

	/**
	 * Each constant's ordinal serves as both the row view type and the sticky header id, so
	 * reordering the constants changes both.
	 */
	private enum AdapterSection
	{
		SCORES_WORM, PREVIEW, PLAYERS, INJURIES, PLAY_BY_PLAY, VIDEO, MATCH_NOTIFICATION
	}

	/**
	 * Builds its flat row list once, in the constructor, from the fragment's current fields. Any
	 * change to stats, players, injuries or event expansion therefore needs a new adapter, which
	 * reloadListView creates.
	 */
	private class MatchStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter
	{
		private ArrayList<AdapterItem> _items;

		public MatchStatsAdapter()
		{
			_items = new ArrayList<>();

			buildItems();
		}

		private void buildItems()
		{
			// With no stats yet the list stays empty, even if players or injuries have arrived, so
			// nothing shows until a stats broadcast or cached stats exist.
			if(_matchStats == null)
			{
				return;
			}

			switch(getMatch().getStatus())
			{
				case PRE:
					// A null worm row renders as a GONE view; it is still needed so the
					// SCORES_WORM sticky header (the score header) appears above a match that has
					// not started.
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, null));
					_items.add(new AdapterItem(AdapterSection.MATCH_NOTIFICATION, null));

					for(MatchStatsPreviewItem.Type type : _previewTypes)
					{
						_items.add(new AdapterItem(AdapterSection.PREVIEW, type));
					}

					// With no players for either team, a single null row shows the "lineup
					// unavailable" message; otherwise there is one row per player of the larger
					// squad.
					if(_homeTeamPlayers.size() == 0 && _awayTeamPlayers.size() == 0)
					{
						_items.add(new AdapterItem(AdapterSection.PLAYERS, null));
					}
					else
					{
						for(int i = 0; i < Math.max(_homeTeamPlayers.size(), _awayTeamPlayers.size()); i++)
						{
							_items.add(new AdapterItem(AdapterSection.PLAYERS, i));
						}
					}

					if(App.brand.hasInjury())
					{
						// The value may be null before injuries arrive, and getView then shows a
						// no-data row.
						_items.add(new AdapterItem(AdapterSection.INJURIES, _roundInjuries));
					}

					break;
				case LIVE:
					// Rows 0, 1 and 2 become the worm or period header, the home team's period
					// scores and the away team's period scores.
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 0));
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 1));
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 2));

					_items.add(new AdapterItem(AdapterSection.MATCH_NOTIFICATION, null));

					if(_matchVideo != null)
					{
						_items.add(new AdapterItem(AdapterSection.VIDEO, null));
					}

					int eventCount = _matchStats.getEvents().size();

					if(eventCount > 0)
					{
						int max = eventCount;

						if(!_showingAllEvents && eventCount > MAX_INITIAL_EVENTS)
						{
							max = MAX_INITIAL_EVENTS;
						}

						for(int i = 0; i < max; i++)
						{
							// Events are listed newest first. With 12 events and the list not
							// expanded, max is 8, so the rows hold indexes 11 down to 4 and a null
							// More Plays row follows.
							_items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, eventCount - (i + 1)));
						}

						if(!_showingAllEvents && eventCount > MAX_INITIAL_EVENTS)
						{
							_items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, null));
						}
					}

					for(MatchStatsPreviewItem.Type type : _previewTypes)
					{
						_items.add(new AdapterItem(AdapterSection.PREVIEW, type));
					}

					int rows = numberOfPlayerRows();

					if(rows == 0)
					{
						_items.add(new AdapterItem(AdapterSection.PLAYERS, null));
					}
					else
					{
						for(int i = 0; i < rows; i++)
						{
							_items.add(new AdapterItem(AdapterSection.PLAYERS, i));
						}
					}
					break;
				case POST:
					// After the match there is no notification row; apart from that the rows match
					// the LIVE case.
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 0));
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 1));
					_items.add(new AdapterItem(AdapterSection.SCORES_WORM, 2));

					if(_matchVideo != null)
					{
						_items.add(new AdapterItem(AdapterSection.VIDEO, null));
					}

					eventCount = _matchStats.getEvents().size();

					if(eventCount > 0)
					{
						int max = eventCount;

						if(!_showingAllEvents && eventCount > MAX_INITIAL_EVENTS)
						{
							max = MAX_INITIAL_EVENTS;
						}

						for(int i = 0; i < max; i++)
						{
							_items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, eventCount - (i + 1)));
						}

						if(!_showingAllEvents && eventCount > MAX_INITIAL_EVENTS)
						{
							_items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, null));
						}
					}

					for(MatchStatsPreviewItem.Type type : _previewTypes)
					{
						_items.add(new AdapterItem(AdapterSection.PREVIEW, type));
					}

					rows = numberOfPlayerRows();

					if(rows == 0)
					{
						_items.add(new AdapterItem(AdapterSection.PLAYERS, null));
					}
					else
					{
						for(int i = 0; i < rows; i++)
						{
							_items.add(new AdapterItem(AdapterSection.PLAYERS, i));
						}
					}
					break;
			}
		}

		/**
		 * Returns 0 when both squads are empty, else the larger squad size; home 22 and away 20
		 * gives 22 rows.
		 */
		private int numberOfPlayerRows()
		{
			return _homeTeamPlayers.isEmpty() && _awayTeamPlayers.isEmpty() ? 0 : Math.max(_homeTeamPlayers.size(), _awayTeamPlayers.size());
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// No row is selectable through the list; taps reach only the listeners set on the
			// video item and the More Plays button.
			return false;
		}

		@Override
		public boolean isEnabled(int i)
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return _items.isEmpty();
		}

		@Override
		public int getCount()
		{
			return _items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return _items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public int getViewTypeCount()
		{
			// Gives one view type per section, so a recycled view passed to getView always comes
			// from a row of the same section.
			return AdapterSection.values().length;
		}

		@Override
		public int getItemViewType(int position)
		{
			return _items.get(position).section.ordinal();
		}

		/**
		 * Builds a view for the row's section. Only event and player matchup rows reuse the
		 * recycled view; every other row builds a new view each time.
		 */
		@Override
		public View getView(int i, View view, ViewGroup group)
		{
			AdapterItem item = _items.get(i);

			switch(item.section)
			{
				case SCORES_WORM:
					if(item.object == null)
					{
						View v = new View(getActivity());
						v.setVisibility(View.GONE);

						return v;
					}

					// Row 0 shows the period-scores header instead of the worm for football brands
					// and for brands without stats.
					int row = (Integer) item.object;

					if(row == 0)
					{
						if(App.brand.isFootball() || !App.brand.hasStats())
						{
							return getPeriodScoresHeaderView();
						}

						return getWormView();
					}

					if(row == 1)
					{
						return getPeriodScoresView(getHomeTeam());
					}

					if(row == 2)
					{
						return getPeriodScoresView(getAwayTeam());
					}
					// Any other row falls through to the video view.
				case VIDEO:
					return getVideoView(_matchVideo);
				case PLAY_BY_PLAY:
					if(item.object != null)
					{
						// PLAY_BY_PLAY rows can also be NoDataView or More Plays rows, so the
						// recycled view is reused only when it is an event view.
						return getEventView((Integer) item.object, view instanceof MatchStatsEventView ? view : null);
					}

					return getShowAllEventsView();
				case PREVIEW:
					return getPreviewView((MatchStatsPreviewItem.Type) item.object);
				case PLAYERS:
					if(item.object == null)
					{
						return getNoDataView("Team lineup currently unavailable.");
					}

					// A recycled PLAYERS view may be the "lineup unavailable" NoDataView, so only
					// matchup items are passed on for reuse.
					return getPlayerMatchupView((Integer) item.object, view instanceof MatchStatsPlayerMatchupItem ? view : null);
				case INJURIES:
					if(item.object == null)
					{
						return getNoDataView("Injury information currently unavailable.");
					}

					return getInjuriesView();
				case MATCH_NOTIFICATION:
					return getMatchNotificationView();
			}

			return null;
		}

		private View getPeriodScoresHeaderView()
		{
			return new MatchStatsPeriodScoresHeaderItem(getActivity(), getMatch());
		}

		private View getPeriodScoresView(Team team)
		{
			return new MatchStatsPeriodScoresItem(getActivity(), team, getMatch());
		}

		private View getWormView()
		{
			return new MatchStatsWormView(getActivity(), _matchStats);
		}

		private View getVideoView(final Video matchVideo)
		{
			VideoListItem item = new VideoListItem(getActivity(), VideoListItem.VideoContext.MATCH);
			item.populate(matchVideo);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					VideoPlayerFragment playerFragment = VideoPlayerFragment.newInstance(matchVideo, "Scores");

					((NavigationFragment) getParentFragment().getParentFragment()).pushFragment(playerFragment);
				}
			});

			return item;
		}

		/**
		 * row indexes the stats' event list. PlayingEvents bind to an event view; any other event
		 * shows its type as text in a 24dp no-data row.
		 */
		private View getEventView(int row, View reuseView)
		{
			MatchStats.Event event = _matchStats.getEvents().get(row);

			if(event instanceof MatchStats.PlayingEvent)
			{
				MatchStatsEventView eventView;

				if(reuseView != null)
				{
					eventView = (MatchStatsEventView) reuseView;
				}
				else
				{
					eventView = new MatchStatsEventView(getActivity(), getMatch());
				}

				eventView.bindEvent((MatchStats.PlayingEvent) event);

				return eventView;
			}

			NoDataView noDataView = (NoDataView) getNoDataView(event.getType());
			noDataView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(24)));

			return noDataView;
		}

		private View getShowAllEventsView()
		{
			return getShowMoreRowsView("More Plays", new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showMoreEvents();
				}
			});
		}

		private View getPreviewView(MatchStatsPreviewItem.Type type)
		{
			// The odds preview view is kept in a fragment field. Once created, the same instance
			// is returned for every later ODDS row, including rows of adapters built by later
			// reloads, until changed stats drop it.
			if(type == MatchStatsPreviewItem.Type.ODDS && _oddsPreviewItem != null)
			{
				return _oddsPreviewItem;
			}

			MatchStatsPreviewItem previewItem = new MatchStatsPreviewItem(getActivity(), FixtureDetailMatchFragment.this);
			previewItem.bindStats(_matchStats, type);

			if(type == MatchStatsPreviewItem.Type.ODDS)
			{
				_oddsPreviewItem = previewItem;
				// The cached odds row gets a fixed 48dp height.
				_oddsPreviewItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.toPixels(48)));
			}

			return previewItem;
		}

		/**
		 * reuseView is null or a matchup item already checked by getView.
		 */
		private View getPlayerMatchupView(int row, View reuseView)
		{
			MatchStatsPlayerMatchupItem matchupItem = (MatchStatsPlayerMatchupItem) reuseView;

			if(matchupItem == null)
			{
				matchupItem = new MatchStatsPlayerMatchupItem(getActivity());
			}

			// Either team may have fewer players than the number of rows.
			matchupItem.bind(_homeTeamPlayers.size() > row ? _homeTeamPlayers.getObject(row) : null, _awayTeamPlayers.size() > row ? _awayTeamPlayers.getObject(row) : null);

			return matchupItem;
		}

		private View getInjuriesView()
		{
			return new MatchStatsInjuriesItem(getActivity(), getHomeTeam(), getAwayTeam(), _roundInjuries);
		}

		private View getShowMoreRowsView(String label, View.OnClickListener clickListener)
		{
			FrameLayout showMoreLayout = new FrameLayout(getActivity());
			showMoreLayout.setPadding(App.toPixels(9), App.toPixels(8), App.toPixels(9), App.toPixels(8));
			showMoreLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(51)));

			Button showMoreButton = new Button(getActivity());
			showMoreButton.setText(label);
			showMoreButton.setTypeface(Typeface.DEFAULT_BOLD);
			showMoreButton.setTextSize(14.0f);
			showMoreButton.setTextColor(Color.parseColor("#888888"));

			int r = App.toPixels(5);
			// Eight radii, one x and y pair for each of the four corners, give every corner the
			// same 5dp rounding.
			RoundRectShape roundRectShape = new RoundRectShape(new float[]{ r, r, r, r, r, r, r, r }, null, null);
			ShapeDrawable background = new ShapeDrawable(roundRectShape);
			background.getPaint().setColor(Color.parseColor("#e9e9e9"));

			//noinspection deprecation
			showMoreButton.setBackgroundDrawable(background);
			showMoreButton.setOnClickListener(clickListener);
			showMoreLayout.addView(showMoreButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			return showMoreLayout;
		}

		private View getNoDataView(String text)
		{
			// Gives every no-data message a full-width, 40dp-high row.
			NoDataView noDataView = new NoDataView(getActivity(), false);
			noDataView.setText(text);
			noDataView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(40)));

			return noDataView;
		}

		private View getMatchNotificationView()
		{
			return new MatchNotificationView(getContext(), FixtureDetailMatchFragment.this);
		}

		/**
		 * The score header is rebuilt on every call and stored in _headerView and _scoreView, so
		 * matchStatsUpdated updates the time label of the most recently built header. Other
		 * sections read their header texts from _sectionHeaders and pass the middle element first,
		 * then the home and away texts.
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			AdapterItem item = _items.get(position);
			String[] h;

			switch(item.section)
			{
				case SCORES_WORM:
					_headerView = new MatchStatsScoresHeader(getActivity());
					_scoreView = _headerView.getScoreView();
					_headerView.setMatch(getMatch());

					return _headerView;
				default:
					h = _sectionHeaders.get(item.section);

					return new MatchStatsSectionHeader(getActivity(), h[1], h[0], h[2]);
			}
		}

		@Override
		public long getHeaderId(int position)
		{
			AdapterItem item = _items.get(position);

			return item.section.ordinal();
		}
	}

	/**
	 * Number of newest events shown before the More Plays button appears.
	 */
	private static final int MAX_INITIAL_EVENTS = 8;

	/**
	 * Set in onCreateView only for matches that are not live: the first feed video tagged with
	 * either team's name, or null.
	 */
	private Video _matchVideo;
	private JsonArray<JsonObject> _roundPlayers;
	private JsonObject _roundInjuries;
	private MatchStats _matchStats;
	/**
	 * Section to { home short name, title, away short name }; empty strings stand for sections
	 * without team labels.
	 */
	private HashMap<AdapterSection, String[]> _sectionHeaders;
	private StickyHeaderListView _listView;
	private MatchStatsScoresHeader _headerView;
	private MatchScoreView _scoreView;
	private FooterInfoMessage _footerMessage;
	private ArrayList<MatchStatsPreviewItem.Type> _previewTypes;
	/**
	 * Start empty so the adapter can read their sizes before any players arrive. playersUpdated
	 * refills these same objects in place rather than replacing them.
	 */
	private JsonArray _homeTeamPlayers = new JsonArray(), _awayTeamPlayers = new JsonArray();
	/**
	 * Once set by More Plays, it stays true for the life of the fragment, so later reloads keep
	 * showing every event.
	 */
	private boolean _showingAllEvents;
	private ProgressIndicator _progressIndicator;
	/**
	 * Cached odds preview view that getPreviewView returns for each later ODDS row;
	 * matchStatsUpdated clears it when new stats arrive so the next row is rebound.
	 */
	private MatchStatsPreviewItem _oddsPreviewItem;
	private AdView _topAdView;

	PullToRefreshLayout _refreshLayout;

	PullToRefreshAttacher _pullToRefreshAttacher;

	public FixtureDetailMatchFragment(Match match, Team homeTeam, Team awayTeam)
	{
		super(match, homeTeam, awayTeam);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		// Nesting: a vertical LinearLayout holds the pull-to-refresh layout, which holds the list.
		// The top ad is the list's header view and the viewer count is its footer.
		_refreshLayout = new PullToRefreshLayout(getActivity());
		_refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(_refreshLayout);

		_topAdView = new AdView(getActivity(), this, AdView.Position.TOP);

		_listView = new StickyHeaderListView(getActivity());
		_listView.setSelector(android.R.color.transparent);
		_listView.addHeaderView(_topAdView);

		_refreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_footerMessage = new FooterInfoMessage(getActivity());
		_listView.addFooterView(_footerMessage);

		bindFooterMessage();

		_listView.setOnScrollListener(footerAdVisibilityScrollListener);

		_progressIndicator = new ProgressIndicator(getActivity());

		// The attacher is shared through the activity, which must be a LaunchActivity; its header
		// content is then fixed at 48dp with no bottom margin.
		_pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
		params.bottomMargin = 0;
		_pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

		// The team-name video lookup runs only when video is enabled for the brand; a match with
		// no matching video leaves _matchVideo null.
		if(getMatch().getStatus() != Match.Status.LIVE)
		{
			if(App.brand.hasVideo())
			{
				Team home = Teams.getInstance().getTeam(getMatch().getHomeTeamID()),
					 away = Teams.getInstance().getTeam(getMatch().getAwayTeamID());

				List<Video> videos = VideoFeed.getInstance().getVideosMatchingTags(new String[] {
					home.getName(), away.getName()
				});

				_matchVideo = videos.size() > 0 ? videos.get(0) : null;
			}
			else
			{
				_matchVideo = null;
			}
		}

		_matchStats = getMatch().getStats();
		// Shows the progress indicator only when there are no cached stats to draw meanwhile.
		// reloadListView then draws the cached data before any sync result arrives.
		refresh(_matchStats == null);

		reloadListView();

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The ad is loaded on the first visible resume and only resumed after that.
		// Pull-to-refresh is reattached on every resume because the attacher is shared with other
		// screens.
		if(getUserVisibleHint() && _topAdView != null)
		{
			if(!_topAdView.isAdRequested())
			{
				_topAdView.loadAd();
				_topAdView.resumeAd();
			}
			else
			{
				_topAdView.resumeAd();
			}
		}

		setPullToRefresh();
	}

	@Override
	public void onPause()
	{
		// Hides the spinner so it does not stay up while the fragment is paused.
		_progressIndicator.hide();

		if(_topAdView != null)
		{
			_topAdView.pauseAd();
		}

		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Observers are registered against this fragment, which lets onDestroy remove all three
		// with one call.
		BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
		{
			@Override
			public void onReceive(Broadcast broadcast)
			{
				matchStatsUpdated(broadcast);
			}
		});

		BroadcastCenter.getInstance().addObserver(this, "RoundPlayersUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
		{
			@Override
			public void onReceive(Broadcast broadcast)
			{
				playersUpdated(broadcast);
			}
		});

		BroadcastCenter.getInstance().addObserver(this, "RoundPlayerInjuriesUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
		{
			@Override
			public void onReceive(Broadcast broadcast)
			{
				playerInjuriesUpdated(broadcast);
			}
		});
	}

	@Override
	public void onDestroy()
	{
		BroadcastCenter.getInstance().removeObserver(this);

		if(_topAdView != null)
		{
			_topAdView.destroyAd();
		}

		super.onDestroy();
	}

	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();

		// Builds a screen name such as "Round 5 / HOM v AWY / Match (<status text>)" for tracking
		// under Scores / Match.
		String subtitle = String.format("Round %d / %s v %s / Match (%s)", getMatch().getRoundNumber(), getHomeTeam().getShortName(), getAwayTeam().getShortName(), Match.getStringForStatus(getMatch().getStatus()));
		AnalyticsManager.getInstance().trackScreen(subtitle, "Scores", "Match");

		setPullToRefresh();
	}

	/**
	 * Clears the shared attacher's views before attaching this fragment's layout, so a pull
	 * refreshes only this screen; a pull calls refresh(false) because the attacher shows its own
	 * indicator.
	 */
	void setPullToRefresh()
	{
		if(_pullToRefreshAttacher != null)
		{
			_pullToRefreshAttacher.clearRefreshableViews();

			_refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener()
			{
				@Override
				public void onRefreshStarted(View view)
				{
					refresh(false);
				}
			});
		}
	}

	/**
	 * Only starts three syncs; the results come back as the broadcasts handled below. This method
	 * never hides the indicator; matchStatsUpdated does.
	 */
	@Override
	public void refresh(boolean showProgress)
	{
		if(showProgress && _progressIndicator != null)
		{
			_progressIndicator.show();
		}

		FixtureRound round = Fixture.getInstance().getRound(getMatch().getRoundNumber());

		SyncManager.getInstance().syncMatchStats(round);

		SyncManager.getInstance().syncPlayers(getMatch());

		SyncManager.getInstance().syncPlayerInjuries(round);
	}

	private void matchStatsUpdated(Broadcast broadcast)
	{
		// Runs before the match check, so any stats broadcast, even one for another match, ends
		// the spinner and the pull-to-refresh.
		_progressIndicator.hide();
		_pullToRefreshAttacher.setRefreshComplete();

		final MatchStats object = (MatchStats) broadcast.getObject();

		if(object == null)
		{
			return;
		}

		if(object.getMatchID() != getMatch().getMatchID())
		{
			return;
		}

		// Same entity tag means the data is unchanged, so only the header's time label is
		// refreshed and the list is left alone.
		if(_matchStats != null && object.getEntityTag().equals(_matchStats.getEntityTag()))
		{
			if(_headerView != null)
			{
				_headerView.updateTimeLabel(getMatch());
			}

			return;
		}

		_matchStats = object;
		// Drops the cached odds view so the rebuilt list binds the new stats.
		_oddsPreviewItem = null;

		reloadListView();
	}

	private void playersUpdated(Broadcast broadcast)
	{
		JsonArray<JsonObject> players = (JsonArray<JsonObject>) broadcast.getObject();

		// A null object or an unchanged entity tag leaves the current squads in place.
		if(players == null || (_roundPlayers != null && players.getEntityTag().equals(_roundPlayers.getEntityTag())))
		{
			return;
		}

		_roundPlayers = players;

		JsonArray<JsonObject> homePlayers = null, awayPlayers = null;

		// Puts players who are not substitutes before substitutes; within each group players are
		// ordered by their "number" value. If the numbers cannot be compared, for example when one
		// is missing, the pair counts as equal.
		Comparator<JsonObject> numberSorter = new Comparator<JsonObject>()
		{
			@Override
			public int compare(JsonObject a, JsonObject b)
			{
				if(isSubstitute(a) && !isSubstitute(b))
				{
					return 1;
				}

				if(!isSubstitute(a) && isSubstitute(b))
				{
					return -1;
				}

				//noinspection unchecked
				try
				{
					return ((Comparable) a.get("number")).compareTo(b.get("number"));
				}
				catch(Exception e)
				{
					return 0;
				}
			}
		};

		for(JsonObject player : _roundPlayers)
		{
			if(player.getObject("team").getInt("id") == getHomeTeam().getTeamID())
			{
				// Sorts a clone, not the array held by the broadcast object.
				homePlayers = (JsonArray) player.getArray("player").clone();

				Collections.sort(homePlayers, numberSorter);
			}

			if(player.getObject("team").getInt("id") == getAwayTeam().getTeamID())
			{
				awayPlayers = (JsonArray) player.getArray("player").clone();

				Collections.sort(awayPlayers, numberSorter);
			}

			// Stops scanning once both teams' squads are found.
			if(homePlayers != null && awayPlayers != null)
			{
				break;
			}
		}

		// Only update once both teams' lineups are present.
		if(homePlayers == null || awayPlayers == null)
		{
			return;
		}

		_homeTeamPlayers.clear();
		_homeTeamPlayers.addAll(homePlayers);

		_awayTeamPlayers.clear();
		_awayTeamPlayers.addAll(awayPlayers);

		reloadListView();
	}

	/**
	 * For Aussie Rules brands, INTERCHANGE and EMERGENCY players count as substitutes; for any
	 * other brand only SUBSTITUTE does, in any letter case.
	 */
	private boolean isSubstitute(JsonObject m)
	{
		String pos = m.getString("position");

		if(App.brand.isAussieRules())
		{
			return pos.equalsIgnoreCase("INTERCHANGE") || pos.equalsIgnoreCase("EMERGENCY");
		}

		return pos.equalsIgnoreCase("SUBSTITUTE");
	}

	private void playerInjuriesUpdated(Broadcast broadcast)
	{
		final JsonObject object = (JsonObject) broadcast.getObject();

		if(object == null)
		{
			return;
		}

		// An unchanged entity tag skips the list rebuild.
		if(_roundInjuries != null && object.getEntityTag().equals(_roundInjuries.getEntityTag()))
		{
			return;
		}

		_roundInjuries = object;

		reloadListView();
	}

	/**
	 * Called only from onCreateView, so the count is not updated later. One user reads "1 person
	 * watching this match now", three read "3 people", and a count of zero or less leaves the
	 * label empty.
	 */
	private void bindFooterMessage()
	{
		int usersNow = SyncManager.getInstance().getCurrentUsersOnline(getMatch().getMatchID());

		_footerMessage.getLabel().setText(String.format("%d %s watching this match now", usersNow, usersNow == 1 ? "person" : "people"));

		if(usersNow <= 0)
		{
			_footerMessage.getLabel().setText("");
		}
	}

	private void reloadListView()
	{
		// The section headers per status match the sections buildItems adds: no video or
		// play-by-play before the match, and no injuries during or after it.
		_sectionHeaders = new HashMap<>();

		switch(getMatch().getStatus())
		{
			case PRE:
				_sectionHeaders.put(AdapterSection.MATCH_NOTIFICATION, new String[] { "", "Match Notifications", "" });
				_sectionHeaders.put(AdapterSection.PREVIEW, new String[] { getHomeTeam().getShortName(), "Preview", getAwayTeam().getShortName() });
				_sectionHeaders.put(AdapterSection.PLAYERS, new String[] { getHomeTeam().getShortName(), "Squads", getAwayTeam().getShortName() });
				_sectionHeaders.put(AdapterSection.INJURIES, new String[] { getHomeTeam().getShortName(), "Injuries", getAwayTeam().getShortName() });
				break;
			case LIVE:
				_sectionHeaders.put(AdapterSection.VIDEO, new String[] { "", "Video", "" });
				_sectionHeaders.put(AdapterSection.MATCH_NOTIFICATION, new String[] { "", "Match Notifications", "" });
				_sectionHeaders.put(AdapterSection.PLAY_BY_PLAY, new String[] { "", "Play-by-Play", "" });
				_sectionHeaders.put(AdapterSection.PREVIEW, new String[] { getHomeTeam().getShortName(), "Preview", getAwayTeam().getShortName() });
				_sectionHeaders.put(AdapterSection.PLAYERS, new String[] { getHomeTeam().getShortName(), "Squads", getAwayTeam().getShortName() });
				break;
			case POST:
				// After the match the Video header exists only when a video row will be built.
				if(_matchVideo != null)
				{
					_sectionHeaders.put(AdapterSection.VIDEO, new String[] { "", "Video", "" });
				}

				_sectionHeaders.put(AdapterSection.PLAY_BY_PLAY, new String[] { "", "Play-by-Play", "" });
				_sectionHeaders.put(AdapterSection.PREVIEW, new String[] { getHomeTeam().getShortName(), "Preview", getAwayTeam().getShortName() });
				_sectionHeaders.put(AdapterSection.PLAYERS, new String[] { getHomeTeam().getShortName(), "Squads", getAwayTeam().getShortName() });
				break;
		}

		_previewTypes = new ArrayList<>();

		// A preview type is listed only when both teams have a value, nonzero for numbers and
		// non-null for streak and head to head. The order set here is the order of the preview
		// rows.
		if(_matchStats != null)
		{
			if(_matchStats.getHomeTeamOdds() != 0.0f && _matchStats.getAwayTeamOdds() != 0.0f)
			{
				_previewTypes.add(MatchStatsPreviewItem.Type.ODDS);
			}

			if(_matchStats.getHomeTeamLadderPosition() != 0 && _matchStats.getAwayTeamLadderPosition() != 0)
			{
				_previewTypes.add(MatchStatsPreviewItem.Type.LADDER);
			}

			if(_matchStats.getHomeTeamTipping() != 0.0f && _matchStats.getAwayTeamTipping() != 0.0f)
			{
				_previewTypes.add(MatchStatsPreviewItem.Type.TIPS);
			}

			if(_matchStats.getHomeTeamStreak() != null && _matchStats.getAwayTeamStreak() != null)
			{
				_previewTypes.add(MatchStatsPreviewItem.Type.STREAK);
			}

			if(_matchStats.getHomeTeamHeadToHead() != null && _matchStats.getAwayTeamHeadToHead() != null)
			{
				_previewTypes.add(MatchStatsPreviewItem.Type.HEAD_TO_HEAD);
			}
		}

		// A new adapter is needed because MatchStatsAdapter builds its rows only once, in its
		// constructor.
		_listView.setAdapter(new MatchStatsAdapter());
		configureFooterAdvertInView(_listView);
	}

	/**
	 * Expands play-by-play to every event by rebuilding the list with the flag set.
	 */
	private void showMoreEvents()
	{
		_showingAllEvents = true;

		reloadListView();
	}

	/**
	 * Match push tags are changed only below Android 11 (API 30); on newer versions this does
	 * nothing. The notification row exists only when stats are present, so _matchStats is set when
	 * the view calls this.
	 */
	@Override
	public void enableMatchNotification()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
		{
			PushManager.getInstance().addTagForMatch(SettingsManager.getInstance().getCurrentCompetition().getCode(), _matchStats.getMatchID());
			PushManager.getInstance().commit();
		}
	}

	@Override
	public void disableMatchNotification()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
		{
			PushManager.getInstance().removeTagForMatch(SettingsManager.getInstance().getCurrentCompetition().getCode(), _matchStats.getMatchID());
			PushManager.getInstance().commit();
		}
	}

	@Override
	public boolean getMatchNotificationStatus()
	{
		// Reports the current push tag below Android 11 and always false on newer versions, which
		// matches the no-op enable and disable there.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
		{
			return PushManager.getInstance().hasMatchTag(SettingsManager.getInstance().getCurrentCompetition().getCode(), _matchStats.getMatchID());
		}
		else
		{
			return false;
		}
	}

	@Override
	public String getDFPAdUnitSuffix()
	{
		return "formguide/match";
	}

	@Override
	public String getOmnitureSectionName()
	{
		return "Scores";
	}
}
