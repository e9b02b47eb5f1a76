/*
 * Drives three of LaunchActivity's drawer screens under Robolectric, using the activity that
 * ScreenHost.launch has already set to AFL with its fixture, teams, ladder, news and video loaded.
 * Each test opens a screen with ScreenHost.open and uses TestServer.await until the asynchronously
 * filled list is ready. It then reads rows built through the adapter or taps items and checks the
 * front NavigationFragment's stack.
 */
package au.com.solrotix.nowapps.fragments;

import static au.com.solrotix.nowapps.fragments.ScreenHost.all;
import static au.com.solrotix.nowapps.fragments.ScreenHost.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.NotificationDetailView;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest{
	private final LaunchActivity _activity = ScreenHost.launch();

	@After
	public void tearDown(){
		BroadcastCenter.getInstance().removeAllObservers(); // this activity's screens hear no later test
	}

	/**
	 * Looks the list up again on every call, because a wait must see the list of whichever screen
	 * is now in front.
	 */
	private ListView list(){
		return all(ScreenHost.front(_activity).getRootFragment().getView(), StickyListHeadersListView.class).get(0).getWrappedList();
	}

	@Test
	public void myFootyNowShowsTheDetailsThenEveryTeam(){
		ScreenHost.open(_activity, NotificationsFragment.class);
		// The adapter is only set once the server's answer has been bound.
		TestServer.await(() -> list().getAdapter() != null);
		// Builds every row through the adapter, not only the ones laid out on screen, so
		// off-screen teams are counted too.
		List<View> rows = rows(list());
		assertEquals(1, all(rows.get(0), NotificationDetailView.class).size());
		// AFL's six teams, then AFLW's four, the last being North Melbourne
		assertEquals(11, rows.size());
		assertEquals("North Melbourne", all(rows.get(10), TextView.class).get(0).getText().toString());
	}

	@Test
	public void aTapOnTheNewsAdHeaderOpensNothingAndAnArticleOpensIt(){
		ScreenHost.open(_activity, NewsFragment.class);
		// More than two items means articles have arrived after the header row.
		TestServer.await(() -> list().getAdapter() != null && list().getAdapter().getCount() > 2);
		NavigationFragment news = ScreenHost.front(_activity);
		list().performItemClick(list().getChildAt(0), 0, 0);
		// Runs anything the tap posted, so a pushed fragment would already show in the stack size
		// checked next.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, news.getFragmentStack().size());
		// Row 1 is the first article, so the pushed page must carry that article's URL.
		list().performItemClick(list().getChildAt(1), 1, 1);
		TestServer.await(() -> news.getFragmentStack().size() == 2 && news.getFragmentStack().get(1).isResumed());
		assertEquals(NewsFeed.getInstance().getArticles().get(0).getURL(), news.getFragmentStack().get(1).getArguments().getString("url"));
	}

	@Test
	public void theLadderShowsWhenTheTeamsAnswerArrivesLast(){
		Teams.getInstance().clearData(); // as a competition change leaves it
		ScreenHost.open(_activity, LadderFragment.class);
		// A one-slot array lets the lambda set a flag that the wait reads.
		boolean[] ladder = {false};
		BroadcastCenter.getInstance().addObserver(this, SyncManager.LADDER_UPDATED_BROADCAST, b -> ladder[0] = true);
		SyncManager.getInstance().syncLadder();
		TestServer.await(() -> ladder[0]);
		// The teams sync starts only after the ladder broadcast, so the teams answer is the later
		// of the two.
		SyncManager.getInstance().syncTeams();
		TestServer.await(() -> Teams.getInstance().hasData());
		// Lets the screen handle the teams update before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list();
		// Header and footer views are subtracted so that only ladder rows are compared with the
		// model.
		assertEquals(Ladder.getInstance().getTableData().getRows().size(), list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(0, all(_activity.getWindow().getDecorView(), ProgressIndicator.class).size());
	}
}
