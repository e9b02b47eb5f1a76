/*
 * Fills the process-wide statics in onCreate, which the rest of the app reads directly: the
 * context, the brand, screen size and density, bar heights and the version pair. toPixels turns dp
 * into pixels with that density, and the two log methods write under one tag.
 */
package au.com.solrotix.nowapps;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

/**
 * The application. onCreate sets these fields before any activity or singleton runs.
 */
public class App extends Application{

	private static final String TAG = "NowApps";

	public static Context context;
	public static Brand brand;
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	public static int statusBarHeight;
	public static int actionBarHeight;
	public static String version;
	public static String revision;

	@Override
	public void onCreate(){
		super.onCreate();
		context = this;
		brand = new Brand();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, so the height then
		// stays 0.
		statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
		TypedValue actionBarSize = new TypedValue();
		// When the theme does not resolve an action bar size the height is 0; otherwise the stored
		// value is converted to pixels with these display metrics.
		actionBarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true) ? TypedValue.complexToDimensionPixelSize(actionBarSize.data, metrics) : 0;

		try{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
			revision = String.valueOf(info.versionCode);
		} catch(PackageManager.NameNotFoundException e){
			// On failure version and revision stay null.
			log(e);
		}
	}

	/**
	 * dp to px, rounded to the nearest pixel (half away from zero, so -4dp gives minus the pixels of
	 * 4dp).
	 */
	public static int toPixels(int dp){
		// With density 2.625, 4dp gives 10.5 + 0.5 = 11 pixels and -4dp gives -10.5 - 0.5 = -11.
		return (int) (dp * screenDensity + (dp < 0 ? -0.5f : 0.5f));
	}

	public static void log(String message){
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(message));
	}

	public static void log(Exception e){
		// Passing the exception as the throwable also logs its stack trace.
		Log.e(TAG, String.valueOf(e), e);
	}
}
