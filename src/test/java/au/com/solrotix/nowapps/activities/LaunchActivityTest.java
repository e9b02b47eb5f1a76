/*
 * Drives LaunchActivity through Robolectric against TestServer's data. Each test launches the
 * activity, picks a competition in the chooser dialog, then taps drawer rows and list items and
 * checks what the front tab's top screen shows. The helpers find views by walking the view tree
 * and matching the '|'-joined text of its TextViews. until() polls a condition while advancing the
 * main looper, because the app's answers arrive on other threads. Tests that make TestServer fail
 * or set a favourite undo that in finally blocks, since TestServer's rules are static and outlive
 * the test.
 */
package au.com.solrotix.nowapps.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.fragments.FixtureDetailFragment;
import au.com.solrotix.nowapps.fragments.FixtureFragment;
import au.com.solrotix.nowapps.fragments.LadderFragment;
import au.com.solrotix.nowapps.fragments.NavigationFragment;
import au.com.solrotix.nowapps.fragments.NewsFragment;
import au.com.solrotix.nowapps.fragments.NotificationsFragment;
import au.com.solrotix.nowapps.fragments.SettingsFragment;
import au.com.solrotix.nowapps.fragments.TippingFragment;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.fragments.WebViewFragment;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.CompetitionChooserButton;
import au.com.solrotix.nowapps.views.FixtureByesListItem;
import au.com.solrotix.nowapps.views.FixtureListItem;
import au.com.solrotix.nowapps.views.FixtureListSectionHeader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * LaunchActivity launched against the replacement server and driven as a user would. SettingsManager keeps
 * the SharedPreferences of the first test's context for the whole JVM, so each test sets the flags it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest{
	/**
	 * Set by launch(). It stays null in a test that never launches, and tearDown checks for that.
	 */
	private ActivityController<LaunchActivity> _controller;
	private LaunchActivity _activity;

	/**
	 * Takes the activity down through the lifecycle in order, so its fragments and observers are
	 * released before the next test.
	 */
	@After
	public void tearDown(){
		if(_controller != null) _controller.pause().stop().destroy();
	}

	/**
	 * setup() runs create, start, resume and visible, so the activity's views exist when this
	 * returns.
	 */
	private void launch(Intent intent){
		_controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		_activity = _controller.get();
	}

	/**
	 * Unlike TestServer.await, idleFor moves the looper's clock forward 50 ms on each pass, so
	 * delayed posts also run. Fails the test after 15 seconds.
	 */
	private static void until(BooleanSupplier condition){
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean()){
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			try{ Thread.sleep(10); } catch(InterruptedException e){ throw new RuntimeException(e); }
		}
	}

	/**
	 * Depth-first, parent before children, and the root itself is included. For example, all(row,
	 * TextView.class) on a TextView returns just that view.
	 */
	private static <T> List<T> all(View view, Class<T> type){
		List<T> found = new ArrayList<>();
		if(type.isInstance(view)) found.add(type.cast(view));
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/**
	 * Each TextView's text is followed by '|', so a row showing "AFL" and "More Competitions"
	 * yields "AFL|More Competitions|".
	 */
	private static String texts(View view){
		StringBuilder builder = new StringBuilder();
		for(TextView text : all(view, TextView.class)) builder.append(text.getText()).append('|');
		return builder.toString();
	}

	/** The content of the FullScreenFragment shown with the tag, or null. */
	private View fullScreen(String tag){
		// Null while the fragment is not added, has no dialog yet, or its dialog is not showing.
		// Callers can therefore poll on it.
		DialogFragment fragment = (DialogFragment) _activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment.getView() : null;
	}

	/**
	 * Clicks the first view whose whole text is exactly the given text, and returns whether a
	 * click listener ran. A null root gives false, so until() keeps retrying while the dialog is
	 * not up.
	 */
	private static boolean tap(View root, Class<? extends View> type, String text){
		for(View view : root == null ? new ArrayList<View>() : all(root, type)){
			if(texts(view).equals(text + "|")) return view.performClick();
		}
		return false;
	}

	private void choose(String competition){
		// Waits until the chooser dialog is showing and the button for the competition has
		// accepted the tap.
		until(() -> tap(fullScreen("CompetitionChooser"), CompetitionChooserButton.class, competition));
	}

	private NavigationFragment front(){
		// Looks the tab fragment up by view id 2345 and returns null before it is added.
		return (NavigationFragment) _activity.getSupportFragmentManager().findFragmentById(2345);
	}

	private ViewFragment top(){
		// The last entry of the front tab's stack is the screen on show. An empty stack or a
		// missing tab gives null.
		List<ViewFragment> stack = front() == null ? new ArrayList<>() : front().getFragmentStack();
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private <T extends View> T inTop(Class<T> type){
		// Returns the first view of the type, in preorder, in the top screen's view, or null while
		// that view does not exist.
		List<T> views = top() == null || top().getView() == null ? new ArrayList<>() : all(top().getView(), type);
		return views.isEmpty() ? null : views.get(0);
	}

	/** The number of rounds in the Scores pager once it shows them, else -1. */
	private int rounds(){
		// Also -1 while the pager is hidden. For example, AFL's data makes this 2 once loaded and
		// AFLW's makes it 3.
		ViewPager pager = top() instanceof FixtureFragment ? inTop(ViewPager.class) : null;
		return pager == null || pager.getAdapter() == null || pager.getVisibility() != View.VISIBLE ? -1 : pager.getAdapter().getCount();
	}

	private AlertDialog alert(){
		// Only the most recently created dialog is considered, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private ListView drawer(){
		// The drawer's list is identified as the one whose item click listener is the activity
		// itself. get() throws if there is no such list.
		return all(_activity.getWindow().getDecorView(), ListView.class).stream().filter(list -> list.getOnItemClickListener() == _activity).findFirst().get();
	}

	private List<String> rows(){
		List<String> rows = new ArrayList<>();
		// Each row view is built fresh, with no view to recycle, so its text reflects the
		// adapter's current data.
		for(int i = 0; i < drawer().getAdapter().getCount(); i++) rows.add(texts(drawer().getAdapter().getView(i, null, drawer())));
		return rows;
	}

	private void open(String row){
		// texts() ends with '|', so a two-label row is named with one inner '|', as in "AFL|More
		// Competitions". The row must exist, or the assertion fails.
		int position = rows().indexOf(row + "|");
		assertTrue(row, position >= 0);
		// A null view is passed because the activity's handler only needs the position. idle()
		// then runs the transaction it posts.
		drawer().performItemClick(null, position, position);
		shadowOf(getMainLooper()).idle();
	}

	private String title(){
		// String.valueOf turns a missing title into "null", so comparisons fail instead of
		// throwing.
		return String.valueOf(_activity.getSupportActionBar().getTitle());
	}

	private void launchAfl(){
		// Marks onboarding as seen so no onboarding dialog covers the chooser. It then waits for
		// AFL's two rounds.
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		launch(new Intent());
		choose("AFL");
		until(() -> rounds() == 2);
	}

	/** The list of the round page in view, once it has its rows. */
	private ListView page(){
		// A one-slot array, because the lambda cannot assign to a local. The list of the page
		// whose fragment has the user-visible hint is stored inside anyMatch once its adapter is
		// set.
		ListView[] list = {null};
		until(() -> top().getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getUserVisibleHint() && f.getView() != null
				&& (list[0] = all(f.getView(), ListView.class).get(0)).getAdapter() != null));
		return list[0];
	}

	/** Taps the first match of the round in view, as a user does, and waits for its match centre. */
	private void openFirstMatch(){
		ListView list = page();
		FixtureListItem item = all(list, FixtureListItem.class).get(0);
		// Clicks with the item's own list position, as a touch on that row would.
		list.performItemClick(item, list.getPositionForView(item), 0);
		until(() -> top() instanceof FixtureDetailFragment && top().getView() != null);
	}

	@Test
	public void firstLaunchChoosesACompetitionShowsItsRoundsAndBackPopsAMatch(){
		// Set to false so the onboarding dialog shows after the competition is chosen; the test
		// then dismisses it with "No thanks".
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", false);
		launch(new Intent());
		choose("AFLW");
		assertEquals("AFLW", SettingsManager.getInstance().getCurrentCompetition().getCode());
		until(() -> tap(fullScreen("NotificationOnboarding"), Button.class, "No thanks"));
		until(() -> rounds() == 3);
		assertEquals("AFL Women's", Config.getInstance().getName());
		assertEquals(2025, Config.getInstance().getSeason());
		assertEquals("Scores", title());
		assertEquals(null, fullScreen("NotificationOnboarding"));
		// a tap on the first match of the round in view (the live one) pushes its match centre; Back pops it
		openFirstMatch();
		assertEquals("BRI vs MEL", title());
		// With a match pushed, the toggle shows the back arrow instead of the drawer icon. Popping
		// it brings the icon back.
		assertFalse(_activity.getDrawerToggle().isDrawerIndicatorEnabled());
		_activity.onBackPressed();
		assertTrue(top() instanceof FixtureFragment);
		assertEquals(1, front().getFragmentStack().size());
		assertEquals("Scores", title());
		assertTrue(_activity.getDrawerToggle().isDrawerIndicatorEnabled());
	}

	@Test
	public void missingPropertiesGiveNetworkErrorAndRetryLoads(){
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		// Only properties.json fails, so the chooser still loads and the failure appears after AFL
		// is picked. restore() runs in finally so a failed assertion cannot leave the 404 on for
		// later tests.
		TestServer.fail("/properties.json");
		try{
			launch(new Intent());
			choose("AFL");
			until(() -> alert() != null);
			assertEquals("Network Error", shadowOf(alert()).getTitle());
		} finally{
			TestServer.restore();
		}
		// Retry runs only after the rule is removed, so the second load succeeds.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rounds() == 2);
	}

	@Test
	public void failedCompetitionsOnAColdStartGiveNetworkErrorAndRetryLoads(){
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		// The app config fails before the chooser appears. After Retry, the chooser shows and AFL
		// loads normally.
		TestServer.fail("/v1/app-config/afl");
		try{
			launch(new Intent());
			until(() -> alert() != null);
			assertEquals("Network Error", shadowOf(alert()).getTitle());
		} finally{
			TestServer.restore();
		}
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose("AFL");
		until(() -> rounds() == 2);
	}

	@Test
	public void backFromAMatchLeavesOnlyTheRoundPages(){
		launchAfl();
		// Two rounds of open and Back. A round page left over from each match would make the count
		// below exceed 2.
		for(int i = 0; i < 2; i++){
			openFirstMatch();
			_activity.onBackPressed();
			until(() -> rounds() == 2);
		}
		page();
		// Two child fragments: one for each of AFL's two round pages.
		assertEquals(2, top().getChildFragmentManager().getFragments().size());
	}

	@Test
	public void aMatchLeavesNoMatchRowOfScoresListening() throws Exception{
		launchAfl();
		openFirstMatch(); // Scores' view goes, and its round pages with it
		// Reads BroadcastCenter's private observer list and each entry's owner field. No owner may
		// be a FixtureListItem once Scores' rows have gone.
		Field observers = BroadcastCenter.class.getDeclaredField("_observers");
		observers.setAccessible(true);
		for(Object observer : (List<?>) observers.get(BroadcastCenter.getInstance())){
			Field owner = observer.getClass().getDeclaredField("owner");
			owner.setAccessible(true);
			assertFalse(owner.get(observer) instanceof FixtureListItem);
		}
	}

	/** The rows of the round in view: "day" for a date heading, a match's id, "byes". */
	private String pageRows(){
		// For example, "day 201 day 202 day byes " is a date heading, match 201, another heading,
		// match 202, a heading, then the byes row.
		StringBuilder rows = new StringBuilder();
		ListView list = page();
		for(int i = 0; i < list.getAdapter().getCount(); i++){
			View row = list.getAdapter().getView(i, null, list);
			if(row instanceof FixtureListSectionHeader) rows.append("day ");
			if(row instanceof FixtureListItem) rows.append(((FixtureListItem) row).getMatch().getMatchID()).append(' ');
			if(row instanceof FixtureByesListItem) rows.append("byes ");
		}
		return rows.toString();
	}

	@Test
	public void onlyTheFavouritesMatchIsPinnedAndEveryDayHasItsMatches(){
		launchAfl();
		SettingsManager settings = SettingsManager.getInstance();
		try{
			// round 2: 201 today, 202 (Carlton v Collingwood) tomorrow, Essendon's bye
			for(int team : new int[]{3, 4}){
				// Team 3 as favourite puts match 202 under the first heading; with team 4 the days
				// keep their order. Opening Ladder and then Scores rebuilds Scores, so it reads
				// the new favourite.
				settings.setFavoriteTeamForCompetition(Teams.getInstance().getTeam(team), settings.getCurrentCompetition());
				open("Ladder");
				open("Scores");
				assertEquals(team == 3 ? "day 202 day 201 day byes " : "day 201 day 202 day byes ", pageRows());
			}
		} finally{
			// The favourite is stored in settings that outlive this test, so it is removed even
			// when an assertion fails.
			settings.removeFavoriteTeamForCompetition(settings.getCurrentCompetition());
		}
	}

	@Test
	public void theDrawerIndicatorFollowsTheFrontTabsStack(){
		launchAfl();
		openFirstMatch();
		// Opening the tab already in front keeps its stack, so the match stays on top and the back
		// arrow stays.
		open("Scores"); // the tab in front: the match stays
		assertTrue(top() instanceof FixtureDetailFragment);
		assertFalse(_activity.getDrawerToggle().isDrawerIndicatorEnabled());
		// Another tab's stack holds only its root screen, so the drawer icon returns.
		open("Ladder");
		assertTrue(_activity.getDrawerToggle().isDrawerIndicatorEnabled());
	}

	/** Detaches the front tab and attaches it again: its view is rebuilt, its fragments stay. */
	private void detachAndAttachFront(){
		// commitNow runs each transaction at once, so the tab's view is torn down and rebuilt
		// before idle() runs what they posted.
		NavigationFragment tab = front();
		_activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		_activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void aTabRebuiltAfterADetachKeepsItsStackAndOneTippingPage(){
		launchAfl();
		openFirstMatch();
		detachAndAttachFront();
		// The stack still holds Scores and the match. Of its child fragments, only the match is
		// attached, and it is resumed.
		assertEquals(2, front().getFragmentStack().size());
		assertTrue(top().isResumed() && front().getChildFragmentManager().getFragments().equals(List.of(top())));
		open("Tipping");
		until(() -> top() instanceof TippingFragment && inTop(WebView.class) != null);
		detachAndAttachFront();
		// A rebuild must not add a second WebView to the Tipping page.
		assertEquals(1, all(top().getView(), WebView.class).size());
	}

	@Test
	public void leavingMyFootyNowBeforeItsAnswersDropsThem(){
		launchAfl();
		open("My Footy Now");
		open("Scores");
		// Waits 1.5 seconds of wall time so that My Footy Now's answers arrive after the tab has
		// been left.
		long end = System.currentTimeMillis() + 1500;
		until(() -> System.currentTimeMillis() > end); // its answers come, and nothing crashes
		assertTrue(top() instanceof FixtureFragment);
	}

	@Test
	public void drawerRowsOpenTheirScreensAndTheAugmentAlertShowsOnce(){
		String message = "New: the Match Day Guide is in the menu.";
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		// Set to false so the alert about the new menu row shows on this launch. Its neutral
		// button dismisses it.
		SettingsManager.getInstance().setBoolean("Augment_12_alerted", false);
		launch(new Intent());
		choose("AFL");
		until(() -> rounds() == 2 && alert() != null);
		assertEquals(message, shadowOf(alert()).getMessage());
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The first row shows two labels: the competition and "More Competitions".
		List<String> rows = Arrays.asList("AFL|More Competitions|", "Scores|", "Ladder|", "News|", "Match Day Guide|", "Tipping|", "My Footy Now|", "Settings|");
		assertEquals(rows, rows());
		open("Ladder");
		until(() -> top() instanceof LadderFragment && inTop(StickyListHeadersListView.class).getAdapter() != null);
		// The Ladder list's adapter holds five rows with the served data.
		assertEquals(5, inTop(StickyListHeadersListView.class).getAdapter().getCount());
		open("News");
		until(() -> top() instanceof NewsFragment && texts(top().getView()).contains("|Cats lead at quarter time|"));
		open("Tipping");
		until(() -> top() instanceof TippingFragment && inTop(WebView.class) != null);
		assertEquals("https://footytips.com.au/app", shadowOf(inTop(WebView.class)).getLastLoadedUrl());
		// Opening Tipping both loads the page in a WebView and starts a store intent. The test
		// checks both.
		assertEquals("https://play.google.com/store/apps/details?id=com.espnau.footytips", shadowOf(_activity).getNextStartedActivity().getDataString());
		open("My Footy Now");
		until(() -> top() instanceof NotificationsFragment && inTop(StickyListHeadersListView.class).getAdapter() != null);
		StickyListHeadersListView teams = inTop(StickyListHeadersListView.class);
		// Row 0 lists each competition with no favourite set. Row 1 is the first team, with
		// notifications OFF.
		assertTrue(texts(teams.getAdapter().getView(0, null, teams)).contains("|AFL|No favorite|AFLW|No favorite|"));
		assertEquals("Adelaide Crows|OFF|", texts(teams.getAdapter().getView(1, null, teams)));
		open("Settings");
		until(() -> top() instanceof SettingsFragment && top().getView() != null);
		assertTrue(texts(top().getView()).startsWith("Feedback|About|Version"));
		open("Match Day Guide");
		until(() -> top() instanceof WebViewFragment && inTop(WebView.class) != null);
		assertEquals("https://www.appvendor.example/afl/match-day-guide", shadowOf(inTop(WebView.class)).getLastLoadedUrl());
		assertEquals("Match Day Guide", title());
		// choosing the competition again reloads it: Scores again, no row added twice, no second alert
		open("AFL|More Competitions");
		choose("AFL");
		until(() -> rounds() == 2);
		long end = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > end);
		assertEquals(rows, rows());
		// Counts every dialog shown in this test that carries the alert's message. There must be
		// exactly one.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage())).count());
	}

	@Test
	public void matchStartedIntentOpensThatMatch(){
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		// a cold start: no fixture or teams of another test's competition
		Fixture.getInstance().clearData();
		Teams.getInstance().clearData();
		// Opens match 1101 straight from the intent extras; leagueCode switches the competition to
		// AFLW.
		launch(new Intent().putExtra("matchid", "1101").putExtra("leagueCode", "AFLW"));
		until(() -> top() instanceof FixtureDetailFragment && top().getView() != null);
		assertEquals("ADE vs BRI", title());
		assertEquals("AFLW", SettingsManager.getInstance().getCurrentCompetition().getCode());
		// A new intent to the running activity opens match 102 and switches the competition back
		// to AFL.
		_controller.newIntent(new Intent().putExtra("matchid", "102").putExtra("leagueCode", "AFL"));
		until(() -> top() instanceof FixtureDetailFragment && top().getView() != null && title().equals("COL vs ESS"));
		assertEquals("AFL", SettingsManager.getInstance().getCurrentCompetition().getCode());
	}
}
