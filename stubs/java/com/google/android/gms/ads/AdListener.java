// Plain stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, legacy DFP API): Google DFP is an ad
// service that can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener{

	public void onAdLoaded(){
	}

	public void onAdFailedToLoad(int errorCode){
	}

	public void onAdOpened(){
	}
}
