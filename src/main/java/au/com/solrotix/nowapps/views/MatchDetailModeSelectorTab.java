/*
 * Shows one tab label that turns white when selected, with a brand-colored underline of
 * toPixels(4) along the bottom edge. setSelected swaps the text color and invalidates.
 * onSizeChanged records the width and height that onDraw uses for the underline.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MatchDetailModeSelectorTab extends LinearLayout {

    TextView _labelView;

    private Paint _paint;
    private int _viewWidth;
    private int _viewHeight;

    public MatchDetailModeSelectorTab(Context context, String label) {
        super(context);

        // LinearLayout skips onDraw unless this flag is cleared, and the underline is painted
        // there.
        setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);

        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(App.brand.getColor());

        _labelView = new TextView(context);
        _labelView.setGravity(Gravity.CENTER);
        _labelView.setTypeface(Typeface.DEFAULT_BOLD);
        _labelView.setTextColor(Color.GRAY);
        _labelView.setTextSize(14);
        _labelView.setText(label.toUpperCase());
        addView(_labelView, new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Until the first size change both values are zero, so the underline rectangle is empty.
        _viewWidth = w;
        _viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        _labelView.setTextColor(selected ?  Color.WHITE : Color.GRAY);
        // Makes onDraw run again so the underline appears or disappears with the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected()) {
            int underlineHeight = App.toPixels(4);
            canvas.drawRect(0, _viewHeight - underlineHeight, _viewWidth, _viewHeight, _paint);
        }

    }

}
