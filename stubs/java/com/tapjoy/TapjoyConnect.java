// Plain stand-in for the Tapjoy SDK's TapjoyConnect (com.tapjoy), an install-tracking ad service that can't be had
// here: the connect request goes nowhere.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect{

	public static void requestTapjoyConnect(Context context, String appID, String secretKey){
	}
}
