/*
 * Shows a division name as centred grey text on a pale background, with all styling fixed in the
 * constructor.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

public class LadderListDivisionHeader extends TextView {
  public LadderListDivisionHeader(Context context, String divisionName) {
    super(context);

    setBackgroundColor(Color.parseColor("#f4f4f4"));
    setTextColor(Color.parseColor("#888888"));
    setGravity(Gravity.CENTER);
    setTypeface(Typeface.DEFAULT);
    setTextSize(14);
    setText(divisionName);
  }
}
