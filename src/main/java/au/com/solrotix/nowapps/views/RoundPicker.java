/*
 * Horizontal strip of round buttons on the brand colour. setRounds rebuilds every button from a
 * list of FixtureRound, spacing them so each button starts _offset units after the previous one,
 * with outer margins that let the first and last buttons sit at the screen's centre. A tap reports
 * the button's index to a weakly held Delegate, and setSelectedRound marks one button; it does
 * nothing until setRounds has run.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.fragments.FixtureFragment;
import au.com.solrotix.nowapps.models.FixtureRound;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoundPicker extends LinearLayout
{

    public interface Delegate {
        public void changedToRound(int modelIndex);
    }
    
    private Context _context;
    private WeakReference<Delegate> _delegate;
    
    private List<FixtureRound> _rounds;
    private List<RoundPickerButton> _buttons;
    
    /**
     * Distance in units between the left edges of neighbouring buttons.
     */
    private int _offset;
    private int _offsetPixels;
    /**
     * Width of each button in units.
     */
    private int _width;
    /**
     * Margin that centres a button on the screen when it is first or last in the strip.
     */
    private int _initOffsetPixels;
    private float _offAlpha;
    
    public int getOffsetPixels() {
        return _offsetPixels;
    }
    
    public RoundPicker(Context context, Delegate delegate)
    {
        super(context);
        
        _context = context;
        _delegate = new WeakReference<RoundPicker.Delegate>(delegate);
        
        _offset = 50;
        _offsetPixels = App.toPixels(_offset);
        _width = 50;
        // If App.toPixels(50) gave 150 pixels on a 1080-pixel screen, this would be (1080 − 150) /
        // 2 = 465.
        _initOffsetPixels = (App.screenWidth - App.toPixels(_width)) / 2;
        setBackgroundColor(App.brand.getColor());
        
        setOrientation(LinearLayout.HORIZONTAL);
    }
    
    /**
     * Replaces all buttons, so earlier listeners and selection states are discarded.
     */
    public void setRounds(List<FixtureRound> rounds) {
        _rounds = rounds;
        if (_buttons == null) {
            _buttons = new ArrayList<RoundPickerButton>();
        } else {
            _buttons.clear();
        }
        
        removeAllViews();
        
        for (int i = 0; i < _rounds.size(); i++) {

            FixtureRound round = _rounds.get(i);

            RoundPickerButton button = new RoundPickerButton(_context);
            
            LayoutParams params = new LayoutParams(App.toPixels(_width), App.toPixels(FixtureFragment.roundPickerHeight));
            // The inner margin is _offset − _width units, which is 0 with both at 50, so buttons
            // touch and each starts 50 units after the last.
            params.leftMargin = (i == 0) ? _initOffsetPixels : App.toPixels(_offset - _width);
            if (i == _rounds.size() - 1) {
                params.rightMargin = _initOffsetPixels;
            }
            button.setLayoutParams(params);
            
            // build the label - strip a leading "r" from the short title
            boolean shouldStripPrefix = round.getShortTitle().startsWith("r");
            // The check is case-sensitive: "r5" shows as "5", while "R5" is kept as it is.
            String str = round.getShortTitle();
            if (shouldStripPrefix) {
                str = str.substring(1);
            }
            button.setLabelText(str);

            // A final copy of i is captured so each listener reports its own index.
            final int idx = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roundTapped(idx);
                }
            });

            addView(button);
            _buttons.add(button);
        }
    }
    
    /**
     * Forwards the index unchanged; it matches positions in the list given to setRounds.
     */
    void roundTapped(int index) {
        _delegate.get().changedToRound(index);
    }
    
    /**
     * Only the button at index is marked; an index out of range leaves every button unmarked.
     * setRounds keeps _buttons the same size as _rounds, which this loop relies on.
     */
    public void setSelectedRound(int index) {
        if (_rounds != null) {
            for (int i = 0; i < _rounds.size(); i++) {

                RoundPickerButton button = _buttons.get(i);
                button.setState(i == index);
            }
        }
    }
    
}
