package au.com.solrotix.nowapps.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.solrotix.nowapps.EntityTaggableList;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.ScoreType;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Expectations from stubs/data/afl: teams 1-5 and the special "TBA" (99); round 1 = 101 (1 v 2,
// post) and 102 (3 v 4, post), round 2 = 201 (5 v 1, live, started 30 min ago) and 202 (2 v 3, pre,
// in a day); 101's events give Adelaide 5.4 (34) and Carlton 3.5 (23).
@RunWith(RobolectricTestRunner.class)
public class FixtureSyncTest extends SyncTestBase{

	@Test
	public void teams(){
		Teams.getInstance().clearData();
		broadcasts(SyncManager.TEAMS_UPDATED_BROADCAST, 1, sync::syncTeams);
		assertEquals(6, Teams.getInstance().allTeams().size());
		Team geelong = Teams.getInstance().getTeam(5);
		assertEquals("Geelong Cats", geelong.getName());
		assertEquals("GEE", geelong.getShortName());
		assertTrue(Teams.getInstance().getTeam(99).isSpecial());
	}

	@Test
	public void fixtureRoundsCurrentRoundAndByes(){
		Fixture.getInstance().clearData();
		broadcasts(SyncManager.FIXTURE_UPDATED_BROADCAST, 1, sync::syncFixture);
		List<FixtureRound> rounds = Fixture.getInstance().getRounds();
		assertEquals(2, rounds.size());
		assertEquals("Round 1", rounds.get(0).getTitle());
		assertEquals(2, rounds.get(1).getMatches().size());
		// round 2's last match is still to come, round 1's ended days ago
		assertEquals(2, Fixture.getInstance().getCurrentRound().getNumber());
		Match live = rounds.get(1).getMatches().get(0);
		assertEquals(201, live.getMatchID());
		assertEquals(Match.Status.LIVE, live.getStatus());
		assertTrue(live.getDateTime().before(rounds.get(1).getMatches().get(1).getDateTime()));
		// the special team never has a bye
		assertEquals(5, rounds.get(0).getByeTeams().get(0).getTeamID());
		assertEquals(1, rounds.get(0).getByeTeams().size());
		assertEquals(4, rounds.get(1).getByeTeams().get(0).getTeamID());
	}

	@Test
	public void roundMatchStatsArePostedPerMatchAndPerRound(){
		Match.killMatchStatsCache();
		FixtureRound round = Fixture.getInstance().getRound(1);
		List<Object> perMatch = listen(SyncManager.MATCH_STATS_UPDATED_BROADCAST);
		List<Object> perRound = broadcasts(SyncManager.ROUND_MATCH_STATS_UPDATED_BROADCAST, 1, () -> sync.syncMatchStats(round));
		TestServer.await(() -> perMatch.size() == 2);
		EntityTaggableList<MatchStats> list = (EntityTaggableList<MatchStats>)perRound.get(0);
		assertEquals(2, list.size());
		assertTrue(list.containsAll(perMatch));
		MatchStats stats = Match.getCachedStats(101);
		assertTrue(list.contains(stats));
		assertEquals(Match.Status.POST, stats.getStatus());
		assertEquals(5, stats.getHomeTeamScore(ScoreType.GOAL));
		assertEquals(4, stats.getHomeTeamScore(ScoreType.POINT));
		assertEquals(34, stats.getHomeTeamScore());
		assertEquals(3, stats.getAwayTeamScore(ScoreType.GOAL));
		assertEquals(5, stats.getAwayTeamScore(ScoreType.POINT));
		assertEquals(23, stats.getAwayTeamScore());
		// the play-by-play's running score ends where the period scores do
		assertEquals(34, stats.getLastPlayingEvent().getHomeTeamScore());
		assertEquals(23, stats.getLastPlayingEvent().getAwayTeamScore());
		assertEquals("Full Time", stats.getCurrentPhase());
		// the fixture's matches read the cached stats
		assertEquals(34, match(101).getHomeTeamScore());
		assertEquals(3, match(101).getAwayTeamGoals());
	}

	@Test
	public void pollOfTheLiveMatchUpdatesItAndItsRound() throws Exception{
		Match.killMatchStatsCache();
		JsonArray<JsonObject> round2 = done(Fixture.getInstance().getRound(2)::refreshMatchStats);
		// cache a stale copy of the live match, as if it had not started yet
		JsonObject stale = round2.getObject(0);
		stale.put("status", "pre");
		stale.setEntityTag("stale");
		Match.cacheStats(new MatchStats(stale), 201);
		List<Object> roundPosts = listen(SyncManager.ROUND_MATCH_STATS_UPDATED_BROADCAST);
		List<Object> posts = broadcasts(SyncManager.MATCH_STATS_UPDATED_BROADCAST, 1, this::matchStatsTimerFires);
		MatchStats polled = (MatchStats)posts.get(0);
		assertEquals(201, polled.getMatchID());
		assertEquals(Match.Status.LIVE, polled.getStatus());
		assertEquals(polled, Match.getCachedStats(201));
		// the status change refetches the whole round
		TestServer.await(() -> roundPosts.size() == 1);
		assertEquals(2, ((List<?>)roundPosts.get(0)).size());
	}

	@Test
	public void anUndatedMatchGoesLastAndStopsNeitherTheCurrentRoundNorThePoll(){
		// 202, the last match of round 2, not yet dated: in the fixture and in its round's stats
		UnaryOperator<String> undated = body -> body.replaceFirst("(\"id\": 202, .*?\"gameDateTime\": )\"[^\"]*\"", "$1null");
		TestServer.edit("/match.json", undated);
		TestServer.edit("/round-2.json", undated);
		done(Fixture.getInstance()::refresh);
		FixtureRound round = Fixture.getInstance().getCurrentRound();
		assertEquals(2, round.getNumber()); // 201 started 30 minutes ago
		assertNull(round.getMatches().get(1).getDateTime());
		Match.killMatchStatsCache();
		broadcasts(SyncManager.ROUND_MATCH_STATS_UPDATED_BROADCAST, 1, () -> sync.syncMatchStats(round));
		assertNull(Match.getCachedStats(202).getDateTime());
		// the poll passes over it and polls the live match
		assertEquals(201, ((MatchStats)broadcasts(SyncManager.MATCH_STATS_UPDATED_BROADCAST, 1, this::matchStatsTimerFires).get(0)).getMatchID());
		Match.killMatchStatsCache();
	}

	@Test
	public void statsOfAMatchOverAfterTwoQuartersGiveItsLengthAndSerialize() throws Exception{
		TestServer.edit("/match-201.json", body -> body.replace("\"live\"", "\"post\""));
		MatchStats stats = fetch(201);
		// the two quarters played, then two of the configured 1200 seconds
		assertEquals(1874 + 610 + 2 * 1200, stats.getTotalSeconds());
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(stats); // with its periods and events
	}

	@Test
	public void failedRequestIsAnsweredFromTheStoredCopyElseReachesTheCaller(){
		assertEquals(101, fetch(101).getMatchID());
		// the same URL failing now: HTTPClient's stored copy answers
		TestServer.fail("/match/match-101.json");
		assertEquals(101, fetch(101).getMatchID());
		// a match the data lacks (404), never stored: the error reaches the caller
		Exception e = done(h -> HTTPClient.getInstance().getMatchStatsForMatch(998, (rq, rs, data, ex) -> h.onComplete(data == null ? ex : null)));
		assertTrue(e.getMessage().startsWith("404"));
	}

	private void matchStatsTimerFires(){
		try{
			Method timer = SyncManager.class.getDeclaredMethod("matchStatsTimerFired");
			timer.setAccessible(true);
			timer.invoke(sync);
		} catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	private static MatchStats fetch(int match){
		return done(h -> Match.refreshMatchStats(match, h));
	}
}
