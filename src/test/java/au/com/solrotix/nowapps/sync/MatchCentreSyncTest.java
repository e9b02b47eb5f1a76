/*
 * Checks that SyncManager's match-centre syncs (lineups, injuries, player and team stats, and the
 * video feed) each post a broadcast whose payload has the expected shape and values. Each test
 * passes the sync call to broadcasts(), which listens on the channel, runs the call and waits for
 * the given number of payloads, then casts the first payload to its model type. The base class
 * loads the competition, config, teams and fixture before every test, so match(id) and Fixture
 * round lookups work, and it restores any edited server response afterwards.
 */
package au.com.solrotix.nowapps.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.models.VideoFeed;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Expectations from stubs/data/afl (see FixtureSyncTest) and stubs/data/assets.json.
@RunWith(RobolectricTestRunner.class)
public class MatchCentreSyncTest extends SyncTestBase{

	@Test
	public void lineupsOfBothTeams(){
		// The lineup payload holds one entry per team, in the order team 2 then team 3 for match
		// 202, and each entry holds that team's "player" array.
		JsonArray<JsonObject> list = (JsonArray<JsonObject>)broadcasts(SyncManager.ROUND_PLAYERS_UPDATED_BROADCAST, 1, () -> sync.syncPlayers(match(202))).get(0);
		assertEquals(2, list.size());
		assertEquals(2, list.getObject(0).getObject("team").getInt("id"));
		assertEquals(3, list.getObject(1).getObject("team").getInt("id"));
		JsonObject player = list.getObject(0).getArrayOfObjects("player").getObject(0);
		assertEquals("10", player.getString("number"));
		assertEquals("Ben Keane", player.getObject("name").getString("long"));
		assertEquals("FB", player.getString("position"));
	}

	@Test
	public void injuriesOfARound(){
		JsonObject injuries = (JsonObject)broadcasts(SyncManager.ROUND_PLAYER_INJURIES_UPDATED_BROADCAST, 1, () -> sync.syncPlayerInjuries(Fixture.getInstance().getRound(2))).get(0);
		// Players are summed over every team in the round, so the total of 4 spans all the injury
		// lists.
		int players = 0;
		for(JsonObject team : injuries.getArrayOfObjects("list")){
			players += team.getArrayOfObjects("player").size();
			// Only team 5's first injured player is checked for its injury text.
			if(team.getObject("team").getInt("id") == 5){
				assertEquals("Concussion", team.getArrayOfObjects("player").getObject(0).getString("injury"));
			}
		}
		assertEquals(4, players);
	}

	@Test
	public void playerAndTeamStatsOfAMatch(){
		// The match is kept in a variable because both the player and team stat syncs use it, and
		// its home team id is compared below.
		Match match = match(101);
		TabularData players = (TabularData)broadcasts(SyncManager.ROUND_PLAYER_STATS_UPDATED_BROADCAST, 1, () -> sync.syncPlayerStats(match)).get(0);
		// team, player, number, then the first six stat columns (kicks .. goals)
		assertEquals(9, players.getHeaders().size());
		assertEquals("Goals", players.getHeaders().get(8).getLongLabel());
		assertEquals(12, players.getRows().size());
		TabularData teams = (TabularData)broadcasts(SyncManager.ROUND_TEAM_STATS_UPDATED_BROADCAST, 1, () -> sync.syncTeamStats(match)).get(0);
		assertEquals(2, teams.getRows().size());
		// The first team-stats row belongs to the home team, and its cell 0 holds the team object.
		assertEquals(match.getHomeTeamID(), teams.getRows().get(0).getObject(0).getObject("team").getInt("id"));
		// a match not yet played has no stats
		assertNull(broadcasts(SyncManager.ROUND_TEAM_STATS_UPDATED_BROADCAST, 1, () -> sync.syncTeamStats(match(202))).get(0));
	}

	@Test
	public void playerStatsWithoutADataArrayGiveAnEmptyTable(){
		// The server's body for this match is replaced by an empty object, so the response has no
		// data array; the base class undoes the edit after the test.
		TestServer.edit("/stats/player/match-101.json", body -> "{}");
		TabularData players = (TabularData)broadcasts(SyncManager.ROUND_PLAYER_STATS_UPDATED_BROADCAST, 1, () -> sync.syncPlayerStats(match(101))).get(0);
		// The result is still a TabularData with no headers and no rows, not null as for an
		// unplayed match's team stats.
		assertEquals(0, players.getHeaders().size());
		assertEquals(0, players.getRows().size());
	}

	@Test
	public void videosOfAMatchByBothTeamNames(){
		// The feed is a singleton, so it is cleared first to keep videos from earlier tests out of
		// the count.
		VideoFeed.getInstance().clearData();
		// The broadcast payload is not read; the videos are read back from VideoFeed once the
		// broadcast has arrived.
		broadcasts(SyncManager.VIDEO_UPDATED_BROADCAST, 1, sync::syncVideoFeed);
		Match m = match(102);
		List<Video> videos = VideoFeed.getInstance().getVideosMatchingTags(new String[]{
			Teams.getInstance().getTeam(m.getHomeTeamID()).getName(), Teams.getInstance().getTeam(m.getAwayTeamID()).getName()});
		// 102's expired video is left out
		assertEquals(1, videos.size());
		assertEquals("vid-afl-102", videos.get(0).getEmbedCode());
	}
}
