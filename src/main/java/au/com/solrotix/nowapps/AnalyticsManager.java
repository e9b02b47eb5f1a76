package au.com.solrotix.nowapps;

import com.adobe.mobile.Analytics;
import com.comscore.analytics.comScore;

import java.util.HashMap;

/**
 * Hands screens and events to the analytics SDKs: Adobe (Omniture) when the brand has it on, and
 * AppCenter Analytics when the build has it on. LaunchActivity itself gives Adobe its context and
 * starts AppCenter.
 */
public class AnalyticsManager{

	private static class SingletonHolder{
		public static final AnalyticsManager INSTANCE = new AnalyticsManager();
	}

	public static AnalyticsManager getInstance(){
		return SingletonHolder.INSTANCE;
	}

	public void configure(){
		comScore.setAppContext(App.context);
	}

	public void trackScreen(String screenName, String section, String subSection){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("section", section);
		data.put("subsection", subSection);
		track(screenName, data, false);
	}

	public void trackOmnitureEvent(String event, String type, String section){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", type);
		data.put("section", section);
		track(event, data, true);
	}

	private void track(String name, HashMap<String, String> data, boolean action){
		if(App.brand.isOmnitureTrackingEnabled()){
			if(action){
				Analytics.trackAction(name, new HashMap<String, Object>(data));
			} else{
				Analytics.trackState(name, new HashMap<String, Object>(data));
			}
		}
		if(BuildConfig.APP_CENTER_ANALYTICS_ENABLED){
			com.microsoft.appcenter.analytics.Analytics.trackEvent(name, data);
		}
	}
}
