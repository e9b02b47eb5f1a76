/*
 * Sets up a list without a vertical fading edge, using toPixels(1) dividers in a separator color
 * that ladder rows also paint.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import au.com.solrotix.nowapps.App;

public class ListView extends android.widget.ListView {

    public static final int SEPARATOR_COLOR = Color.parseColor("#ececec");

    public ListView(Context context) {
        super(context);
        this.setVerticalFadingEdgeEnabled(false);
        this.setDivider(new ColorDrawable(SEPARATOR_COLOR));
        this.setDividerHeight(App.toPixels(1));
    }

}
