/*
 * Wraps a Google Publisher banner in a grey frame, with a placeholder image shown underneath.
 * Either the three-argument constructor or setViewFragment takes the fragment's ad unit suffix and
 * calls configure, which builds the banner and attaches its listeners. loadAd then sends a request
 * with the position extras. Once the banner has reported a load and an app event with key pmpbk
 * and value 1 has arrived, in either order, firePubmaticPassback clears both flags and requests
 * the ad again with that targeting. A weakly held delegate hears of each successful load.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Properties;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.lang.ref.WeakReference;

public class AdView extends FrameLayout {
	public enum Position {
		NONE,
		TOP,
		BOTTOM
	}
	
	public static interface Delegate {
		public void adViewDidFinishLoadingAd(AdView adView);
	}
	
	private PublisherAdView _banner;
	/**
	 * Held weakly so this view does not keep its delegate alive; a collected delegate is skipped
	 * in onAdLoaded.
	 */
	private WeakReference<Delegate> _delegate;
	private boolean _isAdRequested = false;
	/**
	 * This flag and _isPubmatic gate firePubmaticPassback, which re-requests only when both are
	 * true; resetPubmaticFlags clears them together.
	 */
	private boolean _isAdLoaded = false;
	private boolean _isPubmatic = false;
	private Position _position;
	private String _adUnitSuffix;
	private String _omnitureSectionName;
	private Context _context;
	
	/**
	 * When false, configure builds no banner and loadAd sends nothing.
	 */
	private static boolean GOOGLE_DFP_ENABLED = true;
	private static boolean INMOBI_TEST = false;
	/**
	 * Each test switch puts a fixed adtar value into the extras; PubMatic's is put second, so it
	 * overwrites InMobi's if both are on.
	 */
	private static boolean PUBMATIC_TEST = false;

	/**
	 * This constructor builds no banner; setViewFragment must run before loadAd does anything.
	 * Until then pauseAd, resumeAd and destroyAd do nothing.
	 */
	public AdView(Context context) {
		super(context);
		_position = Position.NONE;
		_context = context;
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
	
	public AdView(Context context, ViewFragment fragment, Position position) {
		super(context);
		_adUnitSuffix = fragment.getDFPAdUnitSuffix();
		_position = position;
		_context = context;
		_omnitureSectionName = fragment.getOmnitureSectionName();
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		configure(context);
	}
	
	public static int getDefaultViewHeight() {
		return App.toPixels(50);
	}
	
	public void setDelegate(Delegate delegate) {
		_delegate = new WeakReference<Delegate>(delegate);
	}
	
	public void setViewFragment(ViewFragment fragment) {
		_adUnitSuffix = fragment.getDFPAdUnitSuffix();
		// Each call runs configure again, which adds a further placeholder and, when the suffix is
		// non-null, a further banner as children of this frame.
		configure(_context);
	}
	
	public boolean isAdRequested() {
		return _isAdRequested;
	}
	
	private void configure(Context context) {
		setBackgroundColor(Color.parseColor("#dadada"));
		// The placeholder is added before the banner, so the full-size banner draws over it.
		addView(getPlaceholderView(context));
		// With no suffix, only the grey background and placeholder show, and _banner stays null.
		if (GOOGLE_DFP_ENABLED && this._adUnitSuffix != null) {
			_isAdRequested = false;
			resetPubmaticFlags();
			String adUnitId = Properties.getInstance().getGoogleDFPPrefix() + "." + this._adUnitSuffix;
			_banner = new PublisherAdView(context);
			// A subclass's custom size replaces the four sizes listed here, so the server can fill
			// only that one size.
			if (getCustomAdSize() == null) {
				_banner.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, new AdSize(320, 120), new AdSize(320, 180));
			} else {
				App.log("Ad has a custom size, setting to " + getCustomAdSize());
				_banner.setAdSizes(getCustomAdSize());
			}
			_banner.setAdUnitId(adUnitId);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			_banner.setLayoutParams(params);
			addView(_banner);
			_banner.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					App.log("AdView.onAdLoaded - mediation adapter class name : " + _banner.getMediationAdapterClassName());
					_isAdLoaded = true;
					// If the pmpbk event came first, this load completes the pair and triggers the
					// passback at once.
					firePubmaticPassback();
					if (_delegate != null && _delegate.get() != null) {
						_delegate.get().adViewDidFinishLoadingAd(AdView.this);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					App.log("AdView.onAdFailedToLoad - Failed to receive ad, error code " + errorCode);
					// Clearing both flags on failure stops an earlier app event from pairing with
					// a later load.
					AdView.this.resetPubmaticFlags();
				}
				
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					App.log("AdView.onAdOpened");
					AnalyticsManager.getInstance().trackOmnitureEvent("Advertisement Clicked", "banner", _omnitureSectionName);
				}
			});
			_banner.setAppEventListener(new AppEventListener() {
				
				@Override
				public void onAppEvent(String key, String value) {
					App.log("AdView.onAppEvent - key : " + key + ", value : " + value);
					if (TextUtils.equals(key, "pmpbk") && TextUtils.equals(value, "1")) {
						_isPubmatic = true;
						firePubmaticPassback();
					}
				}
			});
		}
	}
	
	private void resetPubmaticFlags() {
		_isAdLoaded = false;
		_isPubmatic = false;
	}
	
	protected View getPlaceholderView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_placeholder));
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
		return iv;
	}
	
	/**
	 * The banner's height is in dp and is converted to pixels. Before a size is known, or with no
	 * banner, the 50 dp default is used.
	 */
	public int getCurrentAdHeight() {
		if (_banner != null && _banner.getAdSize() != null) {
			return App.toPixels(_banner.getAdSize().getHeight());
		} else {
			return getDefaultViewHeight();
		}
	}

	protected AdMobExtras getExtras() {
		Bundle extras = new Bundle();
		switch (_position) {
		case TOP:
			extras.putString("pos", "top");
			break;
		case BOTTOM:
			extras.putString("pos", "bottom");
			break;
		default:
			break;
		}
		if (INMOBI_TEST) {
			extras.putString("adtar", "testinmobiandroid");
		}
		if (PUBMATIC_TEST) {
			extras.putString("adtar", "testpubmaticandroid");
		}
		// Returns null when no key was added, for example with position NONE and both test
		// switches off; loadAd then adds no extras.
		return extras.size() > 0 ? new AdMobExtras(extras) : null;
	}
	
	public void pauseAd() {
		if (_banner != null) _banner.pause();
	}
	
	public void resumeAd() {
		if (_banner != null) _banner.resume();
	}
	
	public void destroyAd() {
		if (_banner != null) _banner.destroy();
	}
	
	public void loadAd() {
		// Uses the same guard as configure, since _banner exists only when both conditions held
		// there.
		if (GOOGLE_DFP_ENABLED && this._adUnitSuffix != null) {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			if (getExtras() != null) {
				builder.addNetworkExtras(getExtras());
			}
			_banner.loadAd(builder.build());
			_isAdRequested = true;
		}
	}
	
	/**
	 * Synchronized so that checking and clearing both flags happen under one lock on this view.
	 */
	private synchronized void firePubmaticPassback() {
		App.log("AdView.firePubmaticPassback - _isAdLoaded : " + _isAdLoaded + ", _isPubmatic : " + _isPubmatic);
		// once both the ad and the pubmatic app event have arrived, request the ad again with the passback targeting
		if (_isAdLoaded && _isPubmatic) {
			resetPubmaticFlags();
			// The passback request carries only the pmpbk targeting, not the position extras that
			// loadAd adds.
			PublisherAdRequest request = new PublisherAdRequest.Builder().addCustomTargeting("pmpbk", "1").build();
			_banner.loadAd(request);
		}
	}
	
	protected AdSize getCustomAdSize() {
		return null;
	}
}
