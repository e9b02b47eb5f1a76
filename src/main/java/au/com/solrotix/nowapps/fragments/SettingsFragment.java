/*
 * Builds the settings screen: a list of Feedback and About, plus Debug once debug mode is
 * unlocked, above a version label, with each row pushing its screen onto the parent
 * NavigationFragment. An invisible touch cover fills the space between the list and the label and
 * counts the fingers in each gesture; gestureFinished advances a countdown that starts at four,
 * and unlockDebugMode runs when it reaches zero. The unlock flag is read from and written to
 * LaunchActivity, so it outlasts this fragment's view. Below Android 11 onCreateView also logs
 * push channel details.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.views.ListView;

import com.urbanairship.UAirship;

import java.util.ArrayList;

public class SettingsFragment extends RootViewFragment {

    private ArrayList<String> _settingsOptions;
    private ListView _listView;
    private int _currentGestureFingerCount;
    private int _requiredGestureFingerCount;
    private boolean _debugUnlocked;

    @SuppressWarnings("unused")
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setTitle("Settings");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            App.log("GCM token :\n" + (UAirship.shared().getPushManager().getChannelId() == null ? "(none)" : UAirship.shared().getPushManager().getGcmToken()));
            App.log("Channel ID :\n" + (UAirship.shared().getPushManager().getChannelId() != null ? UAirship.shared().getPushManager().getChannelId() : "(none)"));
        }

        final RelativeLayout layout = new RelativeLayout(getActivity());

        // Gesture state resets whenever the view is built, so a partly entered sequence is lost on
        // rebuild.
        _currentGestureFingerCount = 0;
        _requiredGestureFingerCount = 4;
        _debugUnlocked = ((LaunchActivity) getActivity()).getDebugUnlocked();

        _settingsOptions = new ArrayList<String>();
        _settingsOptions.add("Feedback");
        _settingsOptions.add("About");
        // Debug is appended last, so its row index is 2, matching the click switch below.
        if (_debugUnlocked) _settingsOptions.add("Debug");

        _listView = new ListView(getActivity());
        // Explicit IDs let the cover's BELOW and ABOVE rules refer to the list and the label.
        _listView.setId(98797);
        _listView.setDivider(new ColorDrawable(ListView.SEPARATOR_COLOR));
        _listView.setDividerHeight(App.toPixels(1));
        _listView.setAdapter(new SettingsListAdapter());
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _listView.setLayoutParams(listViewParams);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow _settingsOptions order; position 2 exists only when Debug has
                // been appended.
                switch (position) {
                    case 0:
                        presentFeedback();
                        break;
                    case 1:
                        presentAbout();
                        break;
                    case 2:
                        presentDebug();
                        break;
                }
            }
        });
        layout.addView(_listView);

        final TextView versionLabel = new TextView(getActivity());
        versionLabel.setId(98798);
        RelativeLayout.LayoutParams versionLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the layout whatever the list's height.
        versionLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        versionLabel.setLayoutParams(versionLabelParams);
        versionLabel.setPadding(App.toPixels(10), App.toPixels(10), App.toPixels(10), App.toPixels(10));
        versionLabel.setTextColor(Color.parseColor("#888888"));
        versionLabel.setTextSize(12);
        versionLabel.setText("Version : " + App.version + "." + App.revision);
        layout.addView(versionLabel);

        final View debugGestureCover = new View(getActivity());
        debugGestureCover.setId(98799);
        RelativeLayout.LayoutParams debugGestureCoverParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed between the list's bottom and the label's top, so taps on the list rows still
        // reach the list.
        debugGestureCoverParams.addRule(RelativeLayout.BELOW, _listView.getId());
        debugGestureCoverParams.addRule(RelativeLayout.ABOVE, versionLabel.getId());
        debugGestureCover.setLayoutParams(debugGestureCoverParams);
        debugGestureCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // A lifting pointer is still counted in getPointerCount, so the largest count
                    // seen over a gesture equals the fingers used. Example: four fingers lifted
                    // one by one report 4, 3, 2, and the final ACTION_UP reports 1; the stored
                    // maximum is 4.
                    case MotionEvent.ACTION_POINTER_UP: {
                        int count = event.getPointerCount();
                        _currentGestureFingerCount = count > _currentGestureFingerCount ? count : _currentGestureFingerCount;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int count = event.getPointerCount();
                        _currentGestureFingerCount = count > _currentGestureFingerCount ? count : _currentGestureFingerCount;
                        // The last finger up ends the gesture and scores it.
                        gestureFinished();
                        break;
                    }
                }
                // Consuming every event, including ACTION_DOWN, is what keeps the rest of the
                // gesture's events coming to this view.
                return true;
            }
        });
        layout.addView(debugGestureCover);

        return layout;
    }

    /**
     * Countdown: a gesture with exactly the required number of fingers lowers the requirement by
     * one; anything else resets it to 4. Unlocking takes gestures of 4, 3, 2 and 1 fingers in that
     * order; e.g. 4, 3, 3 resets at the second 3 and must start again from 4.
     */
    void gestureFinished() {
        if (_currentGestureFingerCount == _requiredGestureFingerCount) {
            _requiredGestureFingerCount -= 1;
        } else {
            _requiredGestureFingerCount = 4;
        }
        _currentGestureFingerCount = 0;

        if (_requiredGestureFingerCount == 0) {
            unlockDebugMode();
        }
    }

    void unlockDebugMode() {
        // Guarded so a later completed countdown does not append a second Debug row.
        if (!_debugUnlocked) {
            _debugUnlocked = true;
            ((LaunchActivity)getActivity()).setDebugUnlocked(true);
            _settingsOptions.add("Debug");
            // A new adapter is set so the list shows the appended row.
            _listView.setAdapter(new SettingsListAdapter());

            Toast.makeText(getActivity(), "Debug mode unlocked", Toast.LENGTH_SHORT).show();
        }

    }

    private class SettingsListAdapter extends ArrayAdapter<String> {

        public SettingsListAdapter() {
            super(getActivity(), 0, _settingsOptions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds a new label for every row; convertView is not reused.
            TextView labelView = new TextView(getContext());
            labelView.setTextSize(20);
            labelView.setTextColor(Color.BLACK);
            labelView.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));
            labelView.setText(_settingsOptions.get(position));

            return labelView;
        }
    }

    private void presentFeedback() {
        ((NavigationFragment) getParentFragment()).pushFragment(FeedbackFragment.newInstance());
        // Analytics is recorded after the push, once per tap on the row.
        AnalyticsManager.getInstance().trackScreen("Settings / Feedback", "Settings", "Feedback");
    }

    private void presentAbout() {
        ((NavigationFragment) getParentFragment()).pushFragment(AboutFragment.newInstance());
        AnalyticsManager.getInstance().trackScreen("Settings / About", "Settings", "About");
    }

    private void presentDebug() {
        ((NavigationFragment) getParentFragment()).pushFragment(DebugFragment.newInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().trackScreen("Settings", "Settings", "Settings");
    }
}
