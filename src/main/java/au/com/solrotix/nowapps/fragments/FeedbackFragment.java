/*
 * Builds a short screen in code with a prompt and a full-width button. The button starts an email
 * to the feedback address whose subject carries the app name, version, revision, Android release
 * and device model; when no app can take the email a toast asks the user to set one up.
 */
package au.com.solrotix.nowapps.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

/**
 * Starts an email to send feedback, with the app version and device in the subject.
 */
public class FeedbackFragment extends ViewFragment {

	/**
	 * Recipient placed in the mailto URI.
	 */
	private static final String FEEDBACK_EMAIL = "feedback@appvendor.example";

	public static FeedbackFragment newInstance() {
		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setTitle("Feedback");
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 15dp of padding on every side, converted through App.toPixels.
		layout.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));

		TextView label = new TextView(getActivity());
		label.setTextSize(16);
		label.setTextColor(Color.BLACK);
		label.setText("Tell us what you think of " + getString(R.string.app_name) + ".");
		layout.addView(label);

		Button sendButton = new Button(getActivity());
		sendButton.setText("Send Feedback");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		// The button fills the width and sits 15dp below the label.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = App.toPixels(15);
		layout.addView(sendButton, buttonParams);

		return layout;
	}

	private void sendFeedback() {
		// ACTION_SENDTO with a mailto URI is offered only to apps that handle mailto links, so the
		// address is already filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
		// With version "2.1" and revision "57" the parenthesis begins "(2.1.57, Android " and ends
		// with the device model.
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s feedback (%s.%s, Android %s, %s)",
				getString(R.string.app_name), App.version, App.revision, Build.VERSION.RELEASE, Build.MODEL));
		// Without a matching app startActivity throws ActivityNotFoundException; catching it shows
		// a toast instead of ending the app.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Please set up an email app", Toast.LENGTH_LONG).show();
		}
	}
}
