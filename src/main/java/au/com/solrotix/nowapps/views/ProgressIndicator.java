/*
 * Blocking overlay showing a spinner on a rounded, translucent dark box centred on the screen.
 * show adds it to the activity's content area at full size, and hide removes it from whatever
 * parent holds it; both check getParent, so repeated calls change nothing. While attached, its
 * touch listener consumes every touch, so views beneath it receive none.
 */
package au.com.solrotix.nowapps.views;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class ProgressIndicator extends RelativeLayout {
    private TextView _refreshingLabel;
    
    private Activity _activity;
    
    public ProgressIndicator(Activity activity) {
        super(activity);
        
        _activity = activity;
        
        // prevent any underlying views getting touch events
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        LinearLayout layout = new LinearLayout(_activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Eight radii, an x and y pair for each of the four corners, all 8 units, round every
        // corner equally.
        float c = App.toPixels(8);
        RoundRectShape rect = new RoundRectShape(new float[] { c, c, c, c, c, c, c, c }, null, null);

        ShapeDrawable roundDrawable = new ShapeDrawable(rect);
        
        // ARGB black with alpha 0xcc, which is 204 of 255, about 80 percent opaque.
        roundDrawable.getPaint().setColor(0xcc000000);
        layout.setBackgroundDrawable(roundDrawable);
        layout.setPadding(App.toPixels(10), App.toPixels(10), App.toPixels(10), App.toPixels(10));
        
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(layout, params);
        
        RelativeLayout progressLayout = new RelativeLayout(_activity);
        
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressLayoutParams.setMargins(0, 0, 0, 0);
        layout.addView(progressLayout, progressLayoutParams);
        
        ProgressBar bar = new ProgressBar(_activity);
        
        // The spinner is fixed at 35 units square and centred inside the box.
        LayoutParams barParams = new RelativeLayout.LayoutParams(App.toPixels(35), App.toPixels(35));
        barParams.addRule(CENTER_IN_PARENT);
        progressLayout.addView(bar, barParams);
    }
    
    public void show() {
        // Adding only when unattached keeps a second show from adding the view twice.
        if (this.getParent() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _activity.addContentView(ProgressIndicator.this, params);
        }
    }
    
    public void hide() {
        if (this.getParent() != null) {
            ((ViewGroup)this.getParent()).removeView(this);
        }
    }
}
