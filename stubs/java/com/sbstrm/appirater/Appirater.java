// Stands in for Appirater for Android (com.sbstrm.appirater), which is not served: a small replacement that counts
// launches and days since the first launch and, from 10 launches and 10 days on, asks once per launch to rate the app,
// until the user rates it or says never.
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater{

	private static final int LAUNCHES_UNTIL_PROMPT = 10;
	private static final int DAYS_UNTIL_PROMPT = 10;

	public static void appLaunched(final Context context){
		final SharedPreferences prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
		if(prefs.getBoolean("dontshowagain", false)) return;

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", System.currentTimeMillis());
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();
		if(launchCount < LAUNCHES_UNTIL_PROMPT || System.currentTimeMillis() - firstLaunch < DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) return;

		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		new AlertDialog.Builder(context)
			.setTitle("Rate " + appName)
			.setMessage("If you enjoy using " + appName + ", would you mind taking a moment to rate it? Thanks for your support!")
			.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which){
					prefs.edit().putBoolean("dontshowagain", true).apply();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener(){

				// counting starts again
				@Override
				public void onClick(DialogInterface dialog, int which){
					prefs.edit().remove("launch_count").remove("date_firstlaunch").apply();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which){
					prefs.edit().putBoolean("dontshowagain", true).apply();
				}
			})
			.show();
	}
}
