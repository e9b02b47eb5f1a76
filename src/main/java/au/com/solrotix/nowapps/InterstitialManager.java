package au.com.solrotix.nowapps;

import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Properties;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Asks DFP for a full screen ad on every SCREENS_PER_INTERSTITIAL-th screen shown (not on the
 * first ones), under the one "interstitial" unit, and shows it as soon as it has loaded.
 */
public class InterstitialManager{

	private static final int SCREENS_PER_INTERSTITIAL = 5;

	private int _screensShown;

	private static class SingletonHolder{
		public static final InterstitialManager INSTANCE = new InterstitialManager();
	}

	public static InterstitialManager getInstance(){
		return SingletonHolder.INSTANCE;
	}

	public void showInterstitialForFragment(ViewFragment fragment){
		if(++_screensShown % SCREENS_PER_INTERSTITIAL != 0){
			return;
		}
		// Unit names follow AdView's: the DFP prefix, a dot, then the suffix.
		final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(App.context);
		interstitial.setAdUnitId(Properties.getInstance().getGoogleDFPPrefix() + ".interstitial");
		interstitial.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
				interstitial.show();
			}
		});
		interstitial.loadAd(new PublisherAdRequest.Builder().build());
	}
}
