// Plain stand-in for Google Mobile Ads' AdMobExtras (com.google.android.gms.ads.mediation.admob, legacy DFP API):
// Google DFP is an ad service that can't be had here, so the extras go nowhere.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras{

	public AdMobExtras(Bundle extras){
	}
}
