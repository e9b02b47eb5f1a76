// Plain stand-in for Google Mobile Ads' PublisherInterstitialAd (com.google.android.gms.ads.doubleclick, legacy DFP
// API): Google DFP is an ad service that can't be had here. Every loadAd is answered as by an ad
// server with nothing to give (no fill, on the main thread), so there is never anything to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd{

	private AdListener _adListener;

	public PublisherInterstitialAd(Context context){
	}

	public void setAdUnitId(String adUnitId){
	}

	public void setAdListener(AdListener adListener){
		_adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run(){
				_adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void show(){
	}
}
