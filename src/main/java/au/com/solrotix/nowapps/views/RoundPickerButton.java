/*
 * Draws one option of a picker: a label with a background image behind it, both centred
 * horizontally. setState switches between two looks: selected shows the image and colours the
 * label with the brand colour, and unselected hides the image and uses the brand's light colour.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

public class RoundPickerButton extends RelativeLayout
{
	private ImageView _bg;
	private TextView _label;

	public RoundPickerButton(Context context)
	{
		super(context);

		_bg = new ImageView(context);
		_bg.setImageDrawable(context.getResources().getDrawable(R.drawable.roundpicker_bg));
		LayoutParams bgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_bg.setLayoutParams(bgParams);
		// Hidden from the start, so a new button looks unselected, which matches the light label
		// colour set below.
		_bg.setVisibility(View.GONE);
		addView(_bg);

		_label = new TextView(context);
		_label.setTextColor(App.brand.getLightColor());
		_label.setGravity(Gravity.CENTER_HORIZONTAL);
		_label.setTypeface(Typeface.DEFAULT);
		_label.setTextSize(14);
		LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Pushes the label App.toPixels(3) below the top edge, where the background image also
		// starts.
		labelParams.topMargin = App.toPixels(3);
		_label.setLayoutParams(labelParams);
		addView(_label);
	}

	public void setLabelText(String text)
	{
		_label.setText(text);
	}

	public void setState(boolean selected)
	{
		if (selected)
		{
			_bg.setVisibility(View.VISIBLE);
			_label.setTextColor(App.brand.getColor());
		}
		else
		{
			_bg.setVisibility(View.GONE);
			_label.setTextColor(App.brand.getLightColor());
		}
	}
}
