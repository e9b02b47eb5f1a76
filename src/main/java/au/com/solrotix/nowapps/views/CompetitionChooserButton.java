/*
 * A bar in the brand's dark colour with a bold white competition name at the left and a chevron at
 * the right edge. A tick is shown only while the button is selected. setCompetitionText supplies
 * the name, and setSelected shows or hides the tick.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

public class CompetitionChooserButton extends RelativeLayout {
	private TextView _label;
	private ImageView _chevron;
	private ImageView _tick;

	public CompetitionChooserButton(Context context) {
		super(context);
		setBackgroundColor(App.brand.getColorDark());
		// The 15 dp top and bottom padding around the wrap-content children sets the bar's height.
		setPadding(0, App.toPixels(15), 0, App.toPixels(15));
		
		_label = new TextView(context);
		_label.setTextColor(Color.WHITE);
		_label.setTypeface(Typeface.DEFAULT_BOLD);
		_label.setTextSize(19);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelParams.leftMargin = App.toPixels(18);
		_label.setLayoutParams(labelParams);
		addView(_label);
		
		_chevron = new ImageView(context);
		_chevron.setImageDrawable(context.getResources().getDrawable(R.drawable.chevron_right_white));
		RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		chevronParams.addRule(RelativeLayout.CENTER_VERTICAL);
		chevronParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chevronParams.rightMargin = App.toPixels(18);
		_chevron.setLayoutParams(chevronParams);
		addView(_chevron);
		
		_tick = new ImageView(context);
		_tick.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_white));
		RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tickParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The tick sits 48 dp from the right and the chevron 18 dp, so the tick appears to the
		// left of the chevron and both can show at once.
		tickParams.rightMargin = App.toPixels(48);
		_tick.setLayoutParams(tickParams);
		// Stays hidden until setSelected(true).
		_tick.setVisibility(View.GONE);
		addView(_tick);
	}

	public void setCompetitionText(String competitionText) {
		_label.setText(competitionText);
	}
	
	@Override
	public void setSelected(boolean value) {
		// The superclass call keeps the view's selected state up to date; the tick then follows
		// the same value.
		super.setSelected(value);
		if (value) {
			_tick.setVisibility(View.VISIBLE);
		} else {
			_tick.setVisibility(View.GONE);
		}
	}

}
