/*
 * Sets up the sticky-header list once at construction: no selection highlight, no vertical fading
 * edge, and dividers App.toPixels(1) high in ListView.SEPARATOR_COLOR.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import au.com.solrotix.nowapps.App;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyHeaderListView extends StickyListHeadersListView
{
	public StickyHeaderListView(Context context)
	{
		super(context);

		setSelector(android.R.color.transparent);
		setVerticalFadingEdgeEnabled(false);
		setDivider(new ColorDrawable(ListView.SEPARATOR_COLOR));
		setDividerHeight(App.toPixels(1));
	}
}
