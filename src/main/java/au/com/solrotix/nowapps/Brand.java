package au.com.solrotix.nowapps;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import au.com.solrotix.nowapps.models.AFLCompetition;
import au.com.solrotix.nowapps.models.AFLWCompetition;

/**
 * The app's one brand, Footy Now (Aussie rules). Keys and ids of outside services are
 * placeholders.
 */
public class Brand{

	// MARK: - Sport

	public boolean isAussieRules(){
		return true;
	}

	public boolean isFootball(){
		return false;
	}

	public boolean isRugbyLeague(){
		return false;
	}

	public boolean isRugbyUnion(){
		return false;
	}

	public boolean hasStats(){
		return true;
	}

	public boolean hasInjury(){
		return true;
	}

	public boolean hasVideo(){
		return true;
	}

	public String getLeagueCode(){
		return "AFL";
	}

	public String getSportConfigUrl(){
		return "afl";
	}

	/**
	 * Each class is built through its no-arg constructor and kept when the server lists its code.
	 */
	public Class[] getCompetitionClasses(){
		return new Class[]{AFLCompetition.class, AFLWCompetition.class};
	}

	// MARK: - Look

	public int getColor(){
		return Color.parseColor("#003a70");
	}

	public int getColorDark(){
		return Color.parseColor("#002447");
	}

	public int getLightColor(){
		return Color.parseColor("#9cc3ea");
	}

	public Drawable getSplashDrawable(){
		return App.context.getResources().getDrawable(R.drawable.splash, null);
	}

	// MARK: - Odds

	public boolean isOddsCellTappable(){
		return true;
	}

	public String getOddsCellTargetUrl(){
		return "http://www.footynow.example/odds";
	}

	// MARK: - Outside services

	public String getTwitterConsumerKey(){
		return "placeholder-twitter-key";
	}

	public String getTwitterConsumerSecret(){
		return "placeholder-twitter-secret";
	}

	// Screen name of the Twitter account that owns the news list.
	public String getTwitterID(){
		return "placeholder-twitter-account";
	}

	public String getOoyalaAPIKey(){
		return "placeholder-ooyala-api-key";
	}

	public String getOoyalaSecretKey(){
		return "placeholder-ooyala-secret";
	}

	public String getOoyalaPCode(){
		return "placeholder-ooyala-pcode";
	}

	public String getOoyalaPlayerDomain(){
		return "http://www.footynow.example";
	}

	// Label of the video assets to list.
	public String getOoyalaTag(){
		return "footynow";
	}

	public String getTapjoyAppID(){
		return "placeholder-tapjoy-app-id";
	}

	public String getTapjoySecretKey(){
		return "placeholder-tapjoy-secret";
	}

	public String getFacebookAppID(){
		return "placeholder-facebook-app-id";
	}

	public String getAppCenterID(){
		return "placeholder-appcenter-id";
	}

	public boolean isOmnitureTrackingEnabled(){
		return true;
	}
}
