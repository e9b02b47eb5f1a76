/*
 * Builds a menu row with a 50dp square icon and a bold white label to its right. The background
 * turns dark grey when the row is pressed or, on Honeycomb and later, activated. setText and
 * setIcon fill the two views after construction.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MenuListItem extends RelativeLayout {

	private ImageView _imageView;
	private TextView _textLabel;

	public MenuListItem(Context context) {
		super(context);

		// A StateListDrawable uses the first entry whose states match, so the transparent wildcard
		// entry must stay last.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor("#222222")));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			stateListDrawable.addState(new int[] { android.R.attr.state_activated },
					new ColorDrawable(Color.parseColor("#222222")));
		}
		stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
		setBackgroundDrawable(stateListDrawable);

		_imageView = new ImageView(context);
		// This id exists so that the label's RIGHT_OF rule can refer to the icon.
		_imageView.setId(124);
		_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(_imageView, new RelativeLayout.LayoutParams(App.toPixels(50), App.toPixels(50)));

		_textLabel = new TextView(context);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		// The size is in scaled pixels, the TextView default unit.
		_textLabel.setTextSize(20);
		_textLabel.setTextColor(Color.WHITE);
		_textLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsTextLabel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, App.toPixels(50));
		paramsTextLabel.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		addView(_textLabel, paramsTextLabel);
	}

	public void setText(String text) {
		_textLabel.setText(text);
	}

	public void setIcon(Bitmap image) {
		_imageView.setImageBitmap(image);
	}

}
