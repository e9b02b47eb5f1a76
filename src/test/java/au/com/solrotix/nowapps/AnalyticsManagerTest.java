package au.com.solrotix.nowapps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest{

	// Adobe's SDK logs each hit it queues when its debug logging is on.
	private static boolean queued(String... parts){
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")){
			boolean all = item.msg.contains("Request Queued");
			for(String part : parts) all &= item.msg.contains(part);
			if(all) return true;
		}
		return false;
	}

	@Test
	public void screensAndEventsReachAdobe(){
		// as LaunchActivity does
		com.adobe.mobile.Config.setContext(App.context);
		com.adobe.mobile.Config.setDebugLogging(true);
		AnalyticsManager.getInstance().trackScreen("Ladder Screen", "Standings", "Table");
		AnalyticsManager.getInstance().trackOmnitureEvent("Advertisement Clicked", "banner", "News");
		TestServer.await(() -> queued("pageName=Ladder%20Screen", "section=Standings", "subsection=Table")
				&& queued("pev2=AMACTION%3AAdvertisement%20Clicked", "type=banner", "section=News"));
	}
}
