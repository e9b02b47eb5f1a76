/*
 * Builds a white footer block: a 6dp light-grey strip on top, then a centred small grey label
 * whose text callers set through getLabel. The strip has weight 0 and the label weight 1, so any
 * extra height given to the footer goes to the label.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class FooterInfoMessage extends LinearLayout
{
  private TextView _label;

  public FooterInfoMessage(Context context)
  {
    super(context);

    setOrientation(LinearLayout.VERTICAL);
    setBackgroundColor(Color.WHITE);
    setPadding(0, 0, 0, App.toPixels(6));

    View topBorder = new View(context);
    topBorder.setBackgroundColor(Color.parseColor("#e9e9e9"));
    addView(topBorder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(6), 0));

    _label = new TextView(context);
    _label.setGravity(Gravity.CENTER);
    _label.setTextColor(Color.parseColor("#888888"));
    _label.setTextSize(10);
    _label.setTypeface(Typeface.DEFAULT);
    addView(_label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(23), 1));
  }

  public TextView getLabel()
  {
    return _label;
  }
}
