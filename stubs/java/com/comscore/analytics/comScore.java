// Plain stand-in for the comScore Analytics SDK's comScore class (com.comscore.analytics), an analytics service
// that can't be had here: nothing is measured or sent.
package com.comscore.analytics;

import android.content.Context;

public class comScore{

	public static void setAppContext(Context context){
	}

	public static void onEnterForeground(){
	}

	public static void onExitForeground(){
	}
}
