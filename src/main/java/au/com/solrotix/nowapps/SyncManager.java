/*
 * Coordinates data refreshes. Each sync method asks a model singleton or HTTPClient for fresh data
 * and, on completion, posts a named broadcast through BroadcastCenter. Constructing the singleton
 * starts two repeating timers whose tasks hand off to Handlers. One polls cached stats of upcoming
 * and live matches every 45 seconds, and the other refreshes online-user data and re-announces
 * this user every 60 seconds. The match ID set by setCurrentlyViewedMatchID goes out with each
 * online ping, and the last fetched online-users list serves per-match count lookups.
 */
package au.com.solrotix.nowapps;

import android.os.Handler;
import android.os.Message;

import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.TwitterFeed;
import au.com.solrotix.nowapps.models.VideoFeed;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SyncManager {
    private static final boolean LOG_MESSAGES = false;
    /**
     * Seconds between cached match-stats polls, multiplied by 1000 for Timer's millisecond delay
     * and period.
     */
    private static final int MATCH_STATS_TIMER_INTERVAL = 45;
    /**
     * Seconds between online-user refreshes and pings.
     */
    private static final int USER_ONLINE_TIMER_INTERVAL = 60;

    /**
     * The six feed channels (teams, fixture, ladder, video, news, Twitter) are posted with a null
     * payload; the round, player, team and match channels carry the fetched data.
     */
    public static final String TEAMS_UPDATED_BROADCAST = "TeamsUpdatedBroadcast";
    public static final String FIXTURE_UPDATED_BROADCAST = "FixtureUpdatedBroadcast";
    public static final String LADDER_UPDATED_BROADCAST = "LadderUpdatedBroadcast";
    public static final String VIDEO_UPDATED_BROADCAST = "VideoUpdatedBroadcast";
    public static final String NEWS_FEED_UPDATED_BROADCAST = "NewsFeedUpdatedBroadcast";
    public static final String TWITTER_FEED_UPDATED_BROADCAST = "TwitterFeedUpdatedBroadcast";
    public static final String ROUND_PLAYERS_UPDATED_BROADCAST = "RoundPlayersUpdatedBroadcast";
    public static final String ROUND_PLAYER_STATS_UPDATED_BROADCAST = "RoundPlayerStatsUpdatedBroadcast";
    public static final String ROUND_TEAM_STATS_UPDATED_BROADCAST = "RoundTeamStatsUpdatedBroadcast";
    public static final String ROUND_MATCH_STATS_UPDATED_BROADCAST = "RoundMatchStatsUpdatedBroadcast";
    public static final String ROUND_PLAYER_INJURIES_UPDATED_BROADCAST = "RoundPlayerInjuriesUpdatedBroadcast";
    public static final String MATCH_STATS_UPDATED_BROADCAST = "MatchStatsUpdatedBroadcast";

    /**
     * 0 means no match is being viewed; setUserOnline then pings without a match ID.
     */
    private int _currentlyViewedMatchID;
    private Handler _matchStatsTimerHandler;
    /**
     * Starts empty, so every count reads 0 until the first successful fetch. Each fetch replaces
     * the whole list rather than merging into it.
     */
    private JsonArray<JsonObject> _currentUsersOnline = new JsonArray<JsonObject>();

    private Timer _matchStatsTimer;
    private Handler _userOnlineTimerHandler;
    private Timer _userOnlineTimer;

    private static class SingletonHolder {
        public static final SyncManager INSTANCE = new SyncManager();
    }

    public static SyncManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * Handler() with no Looper argument binds to the constructing thread's Looper, so the first
	 * getInstance call must come from a thread that has one. The TimerTasks run on Timer threads
	 * and only send a message, so the timer work itself runs on that Looper thread.
	 */
	private SyncManager() {
		_matchStatsTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				matchStatsTimerFired();
			}
		};
        _matchStatsTimer = new Timer();
		// The first run comes after one full interval, and then every interval after that.
		_matchStatsTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				_matchStatsTimerHandler.obtainMessage().sendToTarget();
			}
		}, MATCH_STATS_TIMER_INTERVAL * 1000, MATCH_STATS_TIMER_INTERVAL * 1000);

        _userOnlineTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                userOnlineTimerFired();
            }
        };
        _userOnlineTimer = new Timer();
        _userOnlineTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                _userOnlineTimerHandler.obtainMessage().sendToTarget();
            }
        }, USER_ONLINE_TIMER_INTERVAL * 1000, USER_ONLINE_TIMER_INTERVAL * 1000);
	}

    private void postBroadcast(String channel, Serializable data) {
        BroadcastCenter.getInstance().postBroadcast(channel, data);
    }

    private void matchStatsTimerFired() {
        updateCachedStats();
    }

    /**
     * Refreshes the stored online-users list, then re-announces this user.
     */
    private void userOnlineTimerFired() {
        syncCurrentUsersOnline();
        setUserOnline();
    }

    // SYNC METHODS

    public void syncFromLaunch() {
        // Starts every feed refresh at once. Each one completes on its own and posts its own
        // broadcast, so the order of broadcasts is not fixed.
        syncTeams();
        syncFixture();
        syncLadder();
        syncVideoFeed();
        syncNewsFeed();
        syncTwitterFeed();
        syncCurrentUsersOnline();
        setUserOnline();
    }

    /**
     * On resume only the online-user data is refreshed; feeds keep their cached content.
     */
    public void syncFromResume() {
        syncCurrentUsersOnline();
        setUserOnline();
    }

    public void syncTeams() {
        Teams.getInstance().refresh(new CompletionHandler() {
            @Override
            public void onComplete(Object teams) {
                // The broadcast carries no data, so listeners must read the refreshed Teams
                // singleton; the other feed syncs below work the same way.
                postBroadcast(TEAMS_UPDATED_BROADCAST, null);
            }
        });
    }

    public void syncFixture() {
        Fixture.getInstance().refresh(new CompletionHandler(){
            @Override
            public void onComplete(Object fixture) {
                postBroadcast(FIXTURE_UPDATED_BROADCAST, null);
            }
        });
    }


    public void syncLadder() {
        Ladder.getInstance().refresh(new CompletionHandler(){
            @Override
            public void onComplete(Object ladder) {
                postBroadcast(LADDER_UPDATED_BROADCAST, null);
            }
        });
    }

    public void syncVideoFeed() {
        VideoFeed.getInstance().refresh(new CompletionHandler(){
            @Override
            public void onComplete(Object videos) {
                postBroadcast(VIDEO_UPDATED_BROADCAST, null);
            }
        });
    }

    public void syncNewsFeed() {
        NewsFeed.getInstance().refresh(new CompletionHandler(){
            @Override
            public void onComplete(Object newsFeed) {
                postBroadcast(NEWS_FEED_UPDATED_BROADCAST, null);
            }
        });
    }

    public void syncTwitterFeed() {
        TwitterFeed.getInstance().refresh(new CompletionHandler(){
            @Override
            public void onComplete(Object news) {
                postBroadcast(TWITTER_FEED_UPDATED_BROADCAST, null);
            }
        });
    }

    public void syncPlayers(Match match) {
        Match.refreshPlayers(match.getMatchID(), new CompletionHandler<JsonArray<JsonObject>>() {
            @Override
            public void onComplete(JsonArray<JsonObject> players) {
                postBroadcast(ROUND_PLAYERS_UPDATED_BROADCAST, players);
            }
        });
    }

    public void syncPlayerInjuries(FixtureRound round) {
        HTTPClient.getInstance().getPlayerInjuriesForRound(round.getNumber(), new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception exception) {
                // Posts whatever result arrives without checking the exception, so listeners may
                // receive null when the request failed.
                postBroadcast(ROUND_PLAYER_INJURIES_UPDATED_BROADCAST, result);
            }
        });
    }

    public void syncMatchStats(FixtureRound round) {
        round.refreshMatchStats(new CompletionHandler<JsonArray<JsonObject>>() {
            @Override
            public void onComplete(JsonArray<JsonObject> data) {
                // A null response posts nothing.
                if (data != null) {
                    EntityTaggableList<MatchStats> result = new EntityTaggableList<MatchStats>();
                    for (JsonObject obj : data) {
                        // Each entry takes the list's entity tag before MatchStats is built from
                        // it. The stats are cached only when no cached copy exists or the tags
                        // differ. If caching fails, the earlier cached stats (or null) are
                        // broadcast instead.
                        obj.setEntityTag(data.getEntityTag());
                        int matchID = obj.getInt("id");
                        MatchStats oldStats = Match.getCachedStats(matchID);
                        MatchStats newStats = new MatchStats(obj);
                        if (oldStats == null || !oldStats.getEntityTag().equals(newStats.getEntityTag())) {
                            boolean cached = Match.cacheStats(newStats, matchID);
                            if (cached)
                                oldStats = newStats;
                        }
                        postBroadcast(MATCH_STATS_UPDATED_BROADCAST, oldStats);
                        result.add(oldStats);
                    }
                    // After one MATCH_STATS broadcast per entry, the whole list goes out tagged
                    // with the list's entity tag.
                    result.setEntityTag(data.getEntityTag());
                    postBroadcast(ROUND_MATCH_STATS_UPDATED_BROADCAST, result);
                }
            }
        });
    }

    public void syncPlayerStats(Match match) {
        Match.refreshPlayerStats(match.getMatchID(), new CompletionHandler<TabularData>(){
            @Override
            public void onComplete(TabularData data) {
                postBroadcast(ROUND_PLAYER_STATS_UPDATED_BROADCAST, data);
            }
        });
    }

    public void syncTeamStats(Match match) {
        Match.refreshTeamStats(match.getMatchID(), new CompletionHandler<TabularData>(){
            @Override
            public void onComplete(TabularData data) {
                postBroadcast(ROUND_TEAM_STATS_UPDATED_BROADCAST, data);
            }
        });
    }

    // updates any cached match stats
    private void updateCachedStats() {
        // Polls LIVE matches, and PRE matches whose start is less than an hour away or already
        // past. For example, a PRE match starting in 50 minutes is polled, one two hours out is
        // skipped, and POST matches are never polled.
        for (final MatchStats oldStats : Match.getAllCachedMatchStats()) {
            // A match not yet dated is not polled before it goes live.
            if ((oldStats.getStatus() == Match.Status.PRE && oldStats.getDateTime() != null &&
                    oldStats.getDateTime().getTime() < (new Date().getTime() + (60 * 60 * 1000))) ||
                    (oldStats.getStatus() == Match.Status.LIVE)) {
                Match.refreshMatchStats(oldStats.getMatchID(), new CompletionHandler<MatchStats>(){
                    @Override
                    public void onComplete(MatchStats newStats) {
                        boolean updatedCache = false;
                        // A null or unchanged response keeps the old stats, which are still
                        // broadcast, so listeners get an update on every poll.
                        if (newStats != null && !newStats.getEntityTag().equals(oldStats.getEntityTag())) {
                            updatedCache = Match.cacheStats(newStats, oldStats.getMatchID());
                        }
                        postBroadcast(MATCH_STATS_UPDATED_BROADCAST, (updatedCache ? newStats : oldStats));
                        // A status change such as PRE to LIVE re-fetches the whole round through
                        // syncMatchStats, which rebroadcasts each match and the round list.
                        if (updatedCache && newStats.getStatus() != oldStats.getStatus()) {
                            FixtureRound round = Fixture.getInstance().getRound(newStats.getRoundNumber());
                            SyncManager.getInstance().syncMatchStats(round);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the viewed match ID when one is set, and otherwise sends a ping without a match.
     */
    public void setUserOnline() {
        if (_currentlyViewedMatchID != 0)
            HTTPClient.getInstance().postUserOnline(_currentlyViewedMatchID, null);
        else
            HTTPClient.getInstance().postUserOnline(null);
    }

    /**
     * Only a non-null result replaces the list, so a failed request keeps the previous counts.
     */
    private void syncCurrentUsersOnline() {
        HTTPClient.getInstance().getUsersOnline(new HTTPClient.ResultHandler<JsonArray<JsonObject>>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray<JsonObject> result, Exception exception) {
                if (result != null) {
                    _currentUsersOnline = result;
                }
            }
        });
    }

    public int getCurrentUsersOnline() {
        return getCurrentUsersOnline(0);
    }

    /**
     * Returns onlineUsers from the first entry whose matchId equals matchID, or 0 if none match. The
     * no-argument overload looks up matchId 0.
     */
    public int getCurrentUsersOnline(int matchID) {
        for (JsonObject object : _currentUsersOnline) {
            if (object.getInt("matchId") == matchID) {
                return object.getInt("onlineUsers");
            }
        }
        return 0;
    }

    public int getCurrentlyViewedMatchID() {
        return _currentlyViewedMatchID;
    }

    /**
     * Takes effect on the next setUserOnline call, from syncFromResume or the 60-second timer; 0
     * clears it.
     */
    public void setCurrentlyViewedMatchID(int currentlyViewedMatchID) {
        _currentlyViewedMatchID = currentlyViewedMatchID;
    }
}
