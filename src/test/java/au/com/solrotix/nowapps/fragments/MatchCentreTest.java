/*
 * Checks the match centre screen's tabs (Match, Players, Teams) against TestServer's data, pushing
 * a FixtureDetailFragment onto the front tab as a tap on a Scores row would. Tests change what the
 * screen shows by posting SyncManager broadcasts with edited answers fetched through HTTPClient or
 * Match, or by editing served JSON through TestServer. They then inspect rows built from the list
 * adapters. tearDown clears the stats cache and all broadcast observers, so one test's data and
 * screens cannot reach the next.
 */
package au.com.solrotix.nowapps.fragments;

import static au.com.solrotix.nowapps.fragments.ScreenHost.all;
import static au.com.solrotix.nowapps.fragments.ScreenHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.MatchDetailModeSelectorTab;
import au.com.solrotix.nowapps.views.MatchNotificationView;
import au.com.solrotix.nowapps.views.MatchStatsPlayerMatchupItem;
import au.com.solrotix.nowapps.views.MatchStatsScoresHeader;
import au.com.solrotix.nowapps.views.MatchStatsSectionHeader;
import au.com.solrotix.nowapps.views.PlayerStatsListItem;
import au.com.solrotix.nowapps.views.PlayerStatsListSectionHeader;
import au.com.solrotix.nowapps.views.StickyHeaderListView;
import au.com.solrotix.nowapps.views.TeamStatsListItem;
import au.com.solrotix.nowapps.views.VideoListItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchCentreTest{
	/**
	 * JUnit creates one instance for each test, so every test gets a fresh activity from
	 * ScreenHost.launch().
	 */
	private final LaunchActivity _activity = ScreenHost.launch();

	@After
	public void tearDown(){
		Match.killMatchStatsCache(); // a test may have put a match forward; the next sync fills it again
		BroadcastCenter.getInstance().removeAllObservers(); // this activity's screens hear no later test
	}

	/** Pushes the match centre of the match through the Scores tab, as a tap on its row does. */
	private FixtureDetailFragment open(int id){
		// Finds the match inside its round; get() throws if the fixture has no match with that id.
		Match match = Fixture.getInstance().getRoundForMatch(id).getMatches().stream().filter(m -> m.getMatchID() == id).findFirst().get();
		FixtureDetailFragment detail = new FixtureDetailFragment(match);
		ScreenHost.front(_activity).pushFragment(detail);
		// Returns only once the screen is resumed and the match has stats, so callers can read its
		// rows at once.
		TestServer.await(() -> detail.isResumed() && match.getStats() != null);
		return detail;
	}

	private static <T> T child(FixtureDetailFragment detail, Class<T> type){
		// The first child fragment of the given type; it throws if the screen has none.
		return type.cast(detail.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
	}

	private static ListView matchList(FixtureDetailFragment detail){
		// The Match tab's list is the ListView wrapped by the sticky-header view.
		return all(detail.getView(), StickyHeaderListView.class).get(0).getWrappedList();
	}

	@Test
	public void aSecondLineupsAnswerKeepsTheSquads(){
		// A counter in an array so the lambda can increment it. The observer is registered with
		// the test as owner, and tearDown removes it.
		int[] answers = {0};
		BroadcastCenter.getInstance().addObserver(this, SyncManager.ROUND_PLAYERS_UPDATED_BROADCAST, b -> answers[0]++);
		FixtureDetailFragment detail = open(202);
		// The first answer comes from opening the screen. refresh(false) must bring a second, and
		// the squads must still show six matchup rows afterwards.
		TestServer.await(() -> answers[0] == 1);
		shadowOf(Looper.getMainLooper()).idle();
		child(detail, FixtureDetailMatchFragment.class).refresh(false); // what a pull does
		TestServer.await(() -> answers[0] == 2);
		assertEquals(6, rows(matchList(detail)).stream().filter(row -> !all(row, MatchStatsPlayerMatchupItem.class).isEmpty()).count());
	}

	/** Caches the match's stats as live, as the stats timer does when the match starts, and returns them. */
	private static MatchStats goLive(int id){
		// The answer arrives on another thread, so it is stored in an array slot and awaited.
		Object[] answer = new Object[1];
		HTTPClient.getInstance().getMatchStatsForMatch(id, (request, response, result, e) -> answer[0] = result);
		TestServer.await(() -> answer[0] != null);
		// The stats answer is a JSON array, and its first object is the match.
		JsonObject json = ((JsonArray<JsonObject>) answer[0]).getObject(0);
		json.put("status", "live");
		// The status is set to "live" and the entity tag to "live". The stats are then cached for
		// the match before they are returned.
		json.setEntityTag("live");
		MatchStats live = new MatchStats(json);
		Match.cacheStats(live, id);
		return live;
	}

	@Test
	public void aMatchWithItsVideoGoingLiveShowsTheVideoRow() throws Exception{
		// Opening 202 shows it before its start. The live stats are then posted as the timer would
		// post them.
		FixtureDetailFragment detail = open(202); // before its start, with its preview video in the feed
		BroadcastCenter.getInstance().postBroadcast(SyncManager.MATCH_STATS_UPDATED_BROADCAST, goLive(202));
		shadowOf(Looper.getMainLooper()).idle();
		View video = rows(matchList(detail)).stream().filter(row -> !all(row, VideoListItem.class).isEmpty()).findFirst().get();
		// The video row must carry exactly one section header.
		assertEquals(1, all(video, MatchStatsSectionHeader.class).size());
	}

	@Test
	public void aHeaderShownBeforeTheStartShowsTheScoresOnceLive(){
		MatchStatsScoresHeader header = all(open(202).getView(), MatchStatsScoresHeader.class).get(0);
		// The pre-start stats are captured before goLive replaces them in the cache.
		MatchStats pre = Match.getCachedStats(202);
		goLive(202);
		BroadcastCenter.getInstance().postBroadcast(SyncManager.MATCH_STATS_UPDATED_BROADCAST, pre); // an unchanged answer: only the label is updated
		shadowOf(Looper.getMainLooper()).idle();
		// Two visible labels at the 30 dp size means both teams' scores are shown.
		assertEquals(2, all(header, TextView.class).stream().filter(label -> label.getTextSize() == App.toPixels(30) && label.isShown()).count()); // both scores
	}

	@Test
	public void theTeamTabDrawsAnAnswerWithOneTeamsRow() throws Exception{
		FixtureDetailFragment detail = open(101);
		// Tab index 2 is Teams, index 1 is Players and index 0 is Match, as the child fragments
		// checked in these tests show.
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(2).performClick();
		View teams = child(detail, FixtureDetailTeamsFragment.class).getView();
		TestServer.await(() -> !all(teams, TeamStatsListItem.class).isEmpty());
		TabularData[] answer = new TabularData[1];
		Match.refreshTeamStats(101, data -> answer[0] = data);
		TestServer.await(() -> answer[0] != null);
		// Drops row 1 so only one team's row remains. A new entity tag is set before the table is
		// posted.
		answer[0].getRows().remove(1); // only the home team's figures are in
		ScreenHost.data(answer[0]).setEntityTag("changed");
		BroadcastCenter.getInstance().postBroadcast(SyncManager.ROUND_TEAM_STATS_UPDATED_BROADCAST, answer[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// Draws the rebuilt tab into a bitmap of its size. The test passes if drawing throws
		// nothing, and createBitmap requires the view to have a non-zero size.
		teams.draw(new Canvas(Bitmap.createBitmap(teams.getWidth(), teams.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aLiveMatchsNotificationRowSitsUnderMatchNotifications(){
		// Match 201 is live, so its list has a notification row. That row's header must read
		// "Match Notifications".
		View row = rows(matchList(open(201))).stream().filter(r -> !all(r, MatchNotificationView.class).isEmpty()).findFirst().get();
		assertEquals("Match Notifications", all(all(row, MatchStatsSectionHeader.class).get(0), TextView.class).get(1).getText().toString());
	}

	/** Taps the match's video row on the Match tab, then Back once its player shows. */
	private void videoAndBack(FixtureDetailFragment detail){
		// Takes the first row that contains a VideoListItem and taps that item.
		View video = rows(matchList(detail)).stream().filter(row -> !all(row, VideoListItem.class).isEmpty()).findFirst().get();
		all(video, VideoListItem.class).get(0).performClick();
		// Stack index 2 is the third screen: Scores, the match, then the player.
		TestServer.await(() -> ScreenHost.front(_activity).getFragmentStack().get(2) instanceof VideoPlayerFragment && !detail.isResumed());
		_activity.onBackPressed();
		TestServer.await(() -> detail.isResumed() && detail.getView() != null);
	}

	/** The tabs whose views show. */
	private static List<Class<?>> shown(FixtureDetailFragment detail){
		// Lists the classes of the child fragments whose views are visible. After a correct
		// switch, only one is visible.
		return detail.getChildFragmentManager().getFragments().stream().filter(f -> f.getView() != null && f.getView().getVisibility() == View.VISIBLE).map(f -> (Class<?>) f.getClass()).collect(Collectors.toList());
	}

	@Test
	public void afterBackFromAVideoOneTabShowsAtATime(){
		FixtureDetailFragment detail = open(101);
		videoAndBack(detail);
		assertEquals(List.of(FixtureDetailMatchFragment.class), shown(detail));
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(2).performClick();
		assertEquals(List.of(FixtureDetailTeamsFragment.class), shown(detail));
	}

	@Test
	public void afterBackFromAVideoTheTeamTabShowsItsTable(){
		FixtureDetailFragment detail = open(101);
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(2).performClick();
		TestServer.await(() -> !all(detail.getView(), TeamStatsListItem.class).isEmpty());
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(0).performClick();
		videoAndBack(detail);
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(2).performClick();
		TestServer.await(() -> !all(detail.getView(), TeamStatsListItem.class).isEmpty()); // the same table again
	}

	private static List<List<String>> headToHead(ListView list) throws Exception{
		List<List<String>> shown = new ArrayList<List<String>>();
		for(View row : rows(list)){
			// Only rows with a label reading "H2H" are scanned.
			if(all(row, TextView.class).stream().anyMatch(label -> "H2H".contentEquals(label.getText()))){
				for(View view : all(row, View.class)){
					if(view.getClass().getSimpleName().equals("StreakView")){ // home, then away
						// StreakView is found by simple name, and its public field "streak" is
						// read through reflection.
						Field streak = view.getClass().getField("streak");
						streak.setAccessible(true);
						shown.add(Arrays.asList((String[]) streak.get(view)));
					}
				}
			}
		}
		return shown;
	}

	@Test
	public void theHeadToHeadRowKeepsItsOrderOnEveryRebuild() throws Exception{
		ListView list = matchList(open(102));
		List<List<String>> first = headToHead(list);
		// The expected home streak, then the away streak.
		assertEquals(List.of(List.of("W", "L", "W", "W"), List.of("L", "W", "L", "L")), first);
		// rows() builds the views again, so the second read checks a rebuild.
		assertEquals(first, headToHead(list));
	}

	@Test
	public void aPlayerWithoutKicksGoesLastInThePlayersTable(){
		// Changes one player's kicks in the served JSON from 9.0 to null. restore() in finally
		// removes the edit.
		TestServer.edit("/stats/player/match-101.json", body -> body.replace("Jack Harlow\"}}}, \"11\", 9.0", "Jack Harlow\"}}}, \"11\", null"));
		try{
			ListView list = all(playersTab(open(101)), ListView.class).get(0);
			// sorted by kicks, the first stat column
			PlayerStatsListItem last = (PlayerStatsListItem) list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, list);
			// Takes the last data row, which sits before the footers, and expects that player
			// there.
			assertEquals("J. Harlow", last.stringForColumn(1));
		} finally{
			TestServer.restore();
		}
	}

	/** Taps the Players tab and waits for the table: its view. */
	private static View playersTab(FixtureDetailFragment detail){
		// Index 1 is the Players tab. The wait ends once its table has a row.
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(1).performClick();
		TestServer.await(() -> !all(detail.getView(), PlayerStatsListItem.class).isEmpty());
		return child(detail, FixtureDetailPlayersFragment.class).getView();
	}

	@Test
	public void thePlayersHeaderFollowsTheListAndTheFooterBannerStillRuns(){
		View players = playersTab(open(101));
		PlayerStatsListSectionHeader header = all(players, PlayerStatsListSectionHeader.class).get(0);
		ListView list = all(players, ListView.class).get(0);
		int top = header.getTop();
		list.scrollListBy(30);
		shadowOf(Looper.getMainLooper()).idle();
		// The header must move up by exactly the 30 pixels the list scrolled.
		assertEquals(top - 30, header.getTop());
		while(list.getLastVisiblePosition() < list.getCount() - 1) list.scrollListBy(list.getHeight() / 2); // to the end
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling to the end, the last banner in the list must have requested its ad.
		List<AdView> ads = all(list, AdView.class);
		assertTrue(ads.get(ads.size() - 1).isAdRequested());
	}

	@Test
	public void afterBackFromAVideoThePlayersTableShowsWithOneLegend(){
		FixtureDetailFragment detail = open(101);
		playersTab(detail);
		all(detail.getView(), MatchDetailModeSelectorTab.class).get(0).performClick();
		// Players, then Match, then a video and Back: when the tab returns it must not have added
		// a second legend.
		videoAndBack(detail);
		View players = playersTab(detail);
		assertEquals(2, all(players, ListView.class).get(0).getFooterViewsCount()); // one legend and the banner
	}

	@Test
	public void aPlayersRefreshShowsTheNewFiguresOnce() throws Exception{
		View players = playersTab(open(101));
		TabularData[] answer = new TabularData[1];
		Match.refreshPlayerStats(101, data -> answer[0] = data);
		TestServer.await(() -> answer[0] != null);
		List<JsonArray> rows = answer[0].getRows();
		// Index 3 holds the kicks figure, so the last player now leads with 99.
		rows.get(rows.size() - 1).set(3, 99.0); // new figures: a player gets 99 kicks
		ScreenHost.data(answer[0]).setEntityTag("changed");
		BroadcastCenter.getInstance().postBroadcast(SyncManager.ROUND_PLAYER_STATS_UPDATED_BROADCAST, answer[0]);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = all(players, ListView.class).get(0);
		// sorted by kicks: the row at the top (after the ad and the room for the header) shows 99
		assertEquals("99", ((PlayerStatsListItem) list.getAdapter().getView(2, null, list)).stringForColumn(3));
		assertEquals(2, list.getFooterViewsCount()); // one legend and the banner
		List<Button> buttons = all(all(players, PlayerStatsListSectionHeader.class).get(0), Button.class);
		// The first two buttons pick the team. Of the rest, exactly one must be selected.
		assertEquals(1, buttons.subList(2, buttons.size()).stream().filter(View::isSelected).count()); // after the team buttons
	}
}
