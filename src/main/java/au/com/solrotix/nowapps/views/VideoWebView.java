/*
 * Swallows ACTION_CANCEL by reporting it handled without passing it to WebView. Every other touch
 * event goes through WebView's normal handling.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;

public class VideoWebView extends WebView
{
	public VideoWebView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL)
		{
			return true;
		}
		else
		{
			return super.onTouchEvent(event);
		}
	}
}
