/*
 * Builds a fixed-height grey row that heads a stats section, with the home text on the left, a
 * bold section title in the middle and the away text on the right, sized for use as a list item.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MatchStatsSectionHeader extends LinearLayout {
	/**
	 * Static, so the row height is known without an instance. All three children and the row's own
	 * layout params use it, so a change here resizes all of them together.
	 */
	public static int getViewHeight() { return App.toPixels(30); }
	
	public MatchStatsSectionHeader(Context context, String text, String homeText, String awayText) {
		super(context);

		setBackgroundColor(Color.parseColor("#e9e9e9"));

		TextView homeTeamName = new TextView(context);
		homeTeamName.setTextSize(12);
		homeTeamName.setTextColor(Color.parseColor("#888888"));
		homeTeamName.setGravity(Gravity.CENTER_VERTICAL);
		homeTeamName.setText(homeText);
		// Zero width with weight 1 on both side texts splits the width left over after the title's
		// wrapped width equally, which keeps the title centred.
		LinearLayout.LayoutParams teamNameParams = new LinearLayout.LayoutParams(0, getViewHeight(), 1);
		teamNameParams.setMargins(App.toPixels(9), 0, 0, 0);
		this.addView(homeTeamName, teamNameParams);
		
		TextView label = new TextView(context);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setTextSize(12);
		label.setTextColor(Color.parseColor("#444444"));
		label.setGravity(Gravity.CENTER);
		label.setText(text);
		this.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 0));
		
		TextView awayTeamName = new TextView(context);
		awayTeamName.setTextSize(12);
		awayTeamName.setTextColor(Color.parseColor("#888888"));
		awayTeamName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		awayTeamName.setText(awayText);
		LinearLayout.LayoutParams awayTeamNameParams = new LinearLayout.LayoutParams(0, getViewHeight(), 1);
		awayTeamNameParams.setMargins(0, 0, App.toPixels(9), 0);
		this.addView(awayTeamName, awayTeamNameParams);

		// These are the params an AbsListView parent uses for its children, giving the row full
		// width and the shared fixed height.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getViewHeight()));
	}
}
