/*
 * Shows the push channel id and GCM token in one selectable text block inside a scroll view, so
 * they can be read and copied. On API level 30 and above it asks Urban Airship for nothing, and
 * both values show as "(none)".
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

import com.urbanairship.UAirship;

/**
 * The push channel id and token, selectable so they can be copied. Like SettingsFragment, it asks
 * Urban Airship for them only below API level 30.
 */
public class DebugFragment extends ViewFragment {

	public static DebugFragment newInstance() {
		DebugFragment fragment = new DebugFragment();
		fragment.setTitle("Debug");
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String channelID = null;
		String token = null;
		// Below API level 30 only; otherwise both stay null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			channelID = UAirship.shared().getPushManager().getChannelId();
			token = UAirship.shared().getPushManager().getGcmToken();
		}

		TextView label = new TextView(getActivity());
		label.setTextSize(14);
		label.setTextColor(Color.BLACK);
		// Selectable text lets the long ids be copied.
		label.setTextIsSelectable(true);
		label.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));
		// Each missing value is shown as "(none)" instead of null.
		label.setText("Channel ID :\n" + (channelID != null ? channelID : "(none)") + "\n\nGCM token :\n" + (token != null ? token : "(none)"));

		// The scroll view keeps a long token reachable on short screens.
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(label);
		return scrollView;
	}
}
