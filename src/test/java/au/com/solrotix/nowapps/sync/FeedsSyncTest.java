/*
 * Checks what the ladder, news, Twitter and presence syncs leave in the model singletons. Each
 * test starts a SyncManager sync through the base class's broadcasts helper, naming the update
 * broadcast it expects, and then asserts on the data the stub server returned. Some tests first
 * clear a model, or change the server's answer with TestServer.fail or edit, so the sync must
 * fetch and parse afresh.
 */
package au.com.solrotix.nowapps.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.LadderDivision;
import au.com.solrotix.nowapps.models.Model;
import au.com.solrotix.nowapps.models.NewsArticle;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.models.TwitterFeed;
import au.com.solrotix.nowapps.models.VideoFeed;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitter4j.Status;

// Expectations from stubs/data/afl (ladder.json: 4 finalists, divisions A = teams 1, 2, 5 and
// B = 3, 4; news.json) and stubs/data/twitter.json (list afl-news).
@RunWith(RobolectricTestRunner.class)
public class FeedsSyncTest extends SyncTestBase{

	@Test
	public void ladderWithDivisionsAndFinalists(){
		Ladder ladder = Ladder.getInstance();
		// Clearing first means the asserted rows come from this sync and not from data another
		// test left in the singleton.
		ladder.clearData();
		broadcasts(SyncManager.LADDER_UPDATED_BROADCAST, 1, sync::syncLadder);
		assertEquals(4, ladder.getFinalists());
		assertEquals(5, ladder.getTableData().getRows().size());
		List<LadderDivision> divisions = ladder.getDivisions();
		assertEquals(2, divisions.size());
		assertEquals("Conference A", divisions.get(0).getDivisionName());
		assertEquals(3, divisions.get(0).getRows().size());
		assertEquals(2, divisions.get(1).getRows().size());
		// Division A holds three rows, positions 0 to 2, so the fourth row (position 3) falls in
		// division index 1.
		assertEquals(1, ladder.getDivisionIndexForLadderPosition(3));
	}

	@Test
	public void ladderFallsBackToThePreviousSeason() throws Exception{
		// a season one past the data's: the server has no ladder for it
		JsonObject config = new JsonObject();
		config.put("season", Config.getInstance().getSeason() + 1);
		// Config's data is replaced through Model's non-public setData with an object holding only
		// the season.
		Method setData = Model.class.getDeclaredMethod("setData", JsonObject.class);
		setData.setAccessible(true);
		setData.invoke(Config.getInstance(), config);
		Ladder.getInstance().clearData();
		broadcasts(SyncManager.LADDER_UPDATED_BROADCAST, 1, sync::syncLadder);
		// The same five rows and four finalists as the current-season test show that the earlier
		// season's ladder was used.
		assertEquals(5, Ladder.getInstance().getTableData().getRows().size());
		assertEquals(4, Ladder.getInstance().getFinalists());
		// Refreshing Config puts the server's full config back in place of the one-field object.
		done(Config.getInstance()::refresh);
	}

	@Test
	public void newsNewestFirst(){
		NewsFeed.getInstance().clearData();
		broadcasts(SyncManager.NEWS_FEED_UPDATED_BROADCAST, 1, sync::syncNewsFeed);
		List<NewsArticle> articles = NewsFeed.getInstance().getArticles();
		assertEquals(3, articles.size());
		assertEquals("Cats lead at quarter time", articles.get(0).getTitle());
		// Each date is strictly later than the next, so the list is newest first.
		assertTrue(articles.get(0).getPublishDate().after(articles.get(1).getPublishDate()));
		assertTrue(articles.get(1).getPublishDate().after(articles.get(2).getPublishDate()));
		assertEquals("https://news.appvendor.example/afl/crows-blues", articles.get(2).getURL());
	}

	@Test
	public void aFailedNewsRequestReachesTheCallerAndAnArticleWithoutADateGoesLast(){
		TestServer.fail("/news.json"); // the first news request: no stored copy answers it
		// done hands back what the refresh passed to its handler; a non-null value is the failure
		// reaching the caller.
		assertNotNull(done(NewsFeed.getInstance()::refresh));
		TestServer.restore();
		TestServer.edit("/news.json", body -> body.replaceFirst(", \"publishDateTime\": \"[^\"]*\"", "")); // the newest one's
		broadcasts(SyncManager.NEWS_FEED_UPDATED_BROADCAST, 1, sync::syncNewsFeed);
		// Index 2 is the last of the three articles; the newest, once its date is removed, sorts
		// after the dated ones.
		NewsArticle last = NewsFeed.getInstance().getArticles().get(2);
		assertEquals("Cats lead at quarter time", last.getTitle());
		assertNull(last.getPublishDate());
	}

	/**
	 * An Arabic locale, as on such a device: its own sandbox (instrumentedPackages) makes the models'
	 * shared date formatters first built under it.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "ar", instrumentedPackages = "au.com.solrotix.nowapps.models")
	public void onAnArabicDeviceTheDataLoadsAndItsDatesParse(){
		// The fixture and properties asserted here were loaded and parsed under the Arabic locale.
		assertEquals(2, Fixture.getInstance().getRounds().size());
		assertNotNull(match(101).getDateTime());
		assertNotNull(Properties.getInstance().getMenuAugments().get(0).getCreateDateTime());
		broadcasts(SyncManager.NEWS_FEED_UPDATED_BROADCAST, 1, sync::syncNewsFeed);
		assertNotNull(NewsFeed.getInstance().getArticles().get(0).getPublishDate());
		// The video sync is also run under this locale and must yield videos.
		broadcasts(SyncManager.VIDEO_UPDATED_BROADCAST, 1, sync::syncVideoFeed);
		assertFalse(VideoFeed.getInstance().getVideos().isEmpty());
	}

	@Test
	public void twitterFeedWithoutRetweetsNewestFirst(){
		broadcasts(SyncManager.TWITTER_FEED_UPDATED_BROADCAST, 1, sync::syncTwitterFeed);
		List<Status> tweets = TwitterFeed.getInstance().getTweets();
		// Three tweets remain once retweets are dropped.
		assertEquals(3, tweets.size());
		assertEquals(1860000000000000101L, tweets.get(0).getId());
		assertEquals("AFL", tweets.get(0).getUser().getScreenName());
		assertEquals("AFLCatsCrows", tweets.get(0).getHashtagEntities()[0].getText());
		assertEquals(1860000000000000104L, tweets.get(2).getId());
	}

	@Test
	public void usersOnlineCountThePresenceSubmissions(){
		// a resume sync fetches the counts and posts presence; repeated until the counts show it
		sync.setCurrentlyViewedMatchID(201);
		// Up to 20 rounds of about 300 ms each; the loop stops as soon as match 201 shows one
		// user.
		for(int i = 0; i < 20 && sync.getCurrentUsersOnline(201) != 1; i++){
			sync.syncFromResume();
			long end = System.currentTimeMillis() + 300;
			// The condition only becomes true once the deadline passes, so await serves as a pause
			// between syncs.
			TestServer.await(() -> System.currentTimeMillis() > end);
		}
		assertEquals(1, sync.getCurrentUsersOnline(201));
		// Clearing the viewed match stops later resume syncs from posting presence for 201.
		sync.setCurrentlyViewedMatchID(0);
	}
}
