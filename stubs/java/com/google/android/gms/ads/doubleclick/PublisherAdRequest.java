// Plain stand-in for Google Mobile Ads' PublisherAdRequest (com.google.android.gms.ads.doubleclick, legacy DFP API):
// Google DFP is an ad service that can't be had here, so extras and targeting go nowhere.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest{

	// The ad server answered but had no ad to give.
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder{

		public Builder addNetworkExtras(AdMobExtras extras){
			return this;
		}

		public Builder addCustomTargeting(String key, String value){
			return this;
		}

		public PublisherAdRequest build(){
			return new PublisherAdRequest();
		}
	}
}
