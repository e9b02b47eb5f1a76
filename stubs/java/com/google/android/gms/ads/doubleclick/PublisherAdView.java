// Plain stand-in for Google Mobile Ads' PublisherAdView (com.google.android.gms.ads.doubleclick, legacy DFP API):
// Google DFP is an ad service that can't be had here. An empty view; every loadAd
// is answered as by an ad server with nothing to give (no fill, on the main thread), so no ad, size or app event
// ever arrives.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout{

	private AdListener _adListener;

	public PublisherAdView(Context context){
		super(context);
	}

	public void setAdUnitId(String adUnitId){
	}

	public void setAdSizes(AdSize... adSizes){
	}

	public void setAdListener(AdListener adListener){
		_adListener = adListener;
	}

	public void setAppEventListener(AppEventListener appEventListener){
	}

	// The size of the loaded ad: none ever loads.
	public AdSize getAdSize(){
		return null;
	}

	public String getMediationAdapterClassName(){
		return null;
	}

	public void loadAd(PublisherAdRequest request){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run(){
				_adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause(){
	}

	public void resume(){
	}

	public void destroy(){
	}
}
