/*
 * Builds the About screen in code, without a layout file: a vertical column centred horizontally,
 * with the app name in large black text above a smaller grey line holding the version and revision
 * from App.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

/**
 * App name, version and revision.
 */
public class AboutFragment extends ViewFragment {

	/**
	 * The title is kept by ViewFragment for the action bar.
	 */
	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		fragment.setTitle("About");
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Sizes are in dp and converted through App.toPixels: 15dp at the sides and bottom, 30dp
		// at the top.
		layout.setPadding(App.toPixels(15), App.toPixels(30), App.toPixels(15), App.toPixels(15));

		TextView nameLabel = new TextView(getActivity());
		// A plain number here is taken as scaled pixels (sp).
		nameLabel.setTextSize(24);
		nameLabel.setTextColor(Color.BLACK);
		nameLabel.setText(getString(R.string.app_name));
		layout.addView(nameLabel);

		TextView versionLabel = new TextView(getActivity());
		versionLabel.setTextSize(16);
		versionLabel.setTextColor(Color.parseColor("#888888"));
		// App sets version and revision in onCreate; if its package lookup failed they are null
		// and this line reads "null".
		versionLabel.setText("Version " + App.version + " (revision " + App.revision + ")");
		layout.addView(versionLabel);

		return layout;
	}
}
