/*
 * Shows a centred grey message, optionally below an ad banner. The ad takes its natural height at
 * weight 0, and the text view, at zero height and weight 1, fills all the remaining space.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoDataView extends LinearLayout {

	private TextView _textView;
	private AdView _adView;

	public NoDataView(Context context, boolean showAd) {
		super(context);
		setOrientation(VERTICAL);

		if (showAd)
		{
			_adView = new AdView(context);
			addView(_adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 0));
		}
		
		_textView = new TextView(context);
		_textView.setTypeface(Typeface.DEFAULT_BOLD);
		_textView.setTextSize(10);
		_textView.setTextColor(Color.parseColor("#888888"));
		_textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		addView(_textView, paramsTextView);
	}

	public void setText(String text) {
		_textView.setText(text);
	}	
	
	/**
	 * Returns null when the view was built with showAd false.
	 */
	public AdView getAdView()
	{
		return _adView;
	}	

}
