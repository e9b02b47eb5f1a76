/*
 * Lays out a horizontal row with a bell icon, a stretching caption and a toggle. Toggle changes go
 * to a delegate, which also supplies the starting state. The delegate is read through a weak
 * reference at construction and on every toggle change.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

import java.lang.ref.WeakReference;

public class MatchNotificationView extends LinearLayout {

    public interface Delegate {

        boolean getMatchNotificationStatus();
        public void enableMatchNotification();
        public void disableMatchNotification();

    }

    /**
     * Held weakly, so this view does not keep the delegate alive. The owner must hold a strong
     * reference while the view is in use, because each use calls get() and then a method on the
     * result.
     */
    private WeakReference<Delegate> _delegate;

    public void setDelegate(Delegate delegate) {
        _delegate = new WeakReference<Delegate>(delegate);
    }

    public MatchNotificationView(Context context, Delegate delegate) {
        super(context);

        this.setOrientation(HORIZONTAL);
        this.setDelegate(delegate);

        this.setPadding(
            App.toPixels(0),
            App.toPixels(9),
            App.toPixels(8),
            App.toPixels(9)
        );

        LinearLayout.LayoutParams bellImageLayout = new LinearLayout.LayoutParams(App.toPixels(44), App.toPixels(44));
        bellImageLayout.gravity = Gravity.RIGHT;

        ImageView bellImage = new ImageView(context);
        bellImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_bell));
        bellImage.setPadding(0, App.toPixels(2), 0, 0);
        this.addView(bellImage, bellImageLayout);

        TextView captionLabel = new TextView(context);
        captionLabel.setTextSize(16);
        captionLabel.setTextColor(Color.BLACK);
        captionLabel.setText("Follow this match");
        captionLabel.setPadding(App.toPixels(10), 0, 0, 0);
        // Weight 1 with zero width lets the caption take all space left over by the fixed-size
        // bell and the wrap-content toggle.
        this.addView(captionLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ToggleButton notificationSwitch = new ToggleButton(context);
        // The initial state is set before the listener is attached, so showing the stored status
        // does not call enable or disable.
        notificationSwitch.setChecked(_delegate.get().getMatchNotificationStatus());
        notificationSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    _delegate.get().enableMatchNotification();
                else
                    _delegate.get().disableMatchNotification();
            }
        });
        this.addView(notificationSwitch, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0
        ));

    }

}
