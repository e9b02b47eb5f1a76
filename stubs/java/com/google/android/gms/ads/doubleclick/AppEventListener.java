// Plain stand-in for Google Mobile Ads' AppEventListener (com.google.android.gms.ads.doubleclick, legacy DFP API):
// Google DFP is an ad service that can't be had here.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener{

	void onAppEvent(String name, String data);
}
