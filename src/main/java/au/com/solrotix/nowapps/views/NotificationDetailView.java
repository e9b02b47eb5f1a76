/*
 * Builds a vertical settings panel in code: an intro line, one tappable row per competition
 * showing its favourite team, then toggle rows for push notification types, split into sections by
 * grey separator bands. All data comes from, and every change goes to, a Delegate held through a
 * WeakReference. The constructor queries the delegate straight away, so it must be able to return
 * competitions and states before the view exists. Toggles forward changes as addTag or removeTag,
 * and team rows ask the delegate to show a picker; the view keeps no copy of either state.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.PushManager;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.models.Competition;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationDetailView extends LinearLayout
{
    
    /**
     * Supplies notification states, competitions and favourite teams, and receives tag changes and
     * picker requests; every call reaches it through _delegate.get().
     */
    public interface Delegate {
        public boolean getStateForType(PushManager.PushNotificationType type);
        public void addTag(PushManager.PushNotificationType type);
        public void removeTag(PushManager.PushNotificationType type);
        public List<Competition> getCompetitions();
        public String getFavoriteTeamForCompetition(Competition comp);
        public void displayTeamPickerForCompetition(Competition comp);
    }
    
    /**
     * Held weakly, so the caller must keep its own strong reference to the delegate for as long as
     * this view's listeners can fire.
     */
    private WeakReference<Delegate> _delegate;
    /**
     * Pixel sizes from App.toPixels, computed when the instance is created and before the
     * constructor body runs; shared by the text, header, toggle and team rows.
     */
    private int _paddingX = App.toPixels(15);
    private int _paddingY = App.toPixels(5);
    private int _spacerHeight = App.toPixels(18);
    
    public void setDelegate(Delegate delegate) {
        _delegate = new WeakReference<NotificationDetailView.Delegate>(delegate);
    }
    
    public NotificationDetailView(Context context, Delegate delegate)
    {
        super(context);
        
        setOrientation(LinearLayout.VERTICAL);
        
        setDelegate(delegate);
        
        // Competitions are read only once, so later changes to the delegate's list do not add or
        // remove team rows.
        List<Competition> competitions = _delegate.get().getCompetitions();
        
        // One params object is reused for most children; with WRAP_CONTENT height and weight 1.0,
        // any spare height in this vertical layout is shared among those children.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        
        addView(getTextView("Choose your favourite team to see fixtures and videos about your team first"), params);

        // Starts at 1 and is stored as the tag on each team label, so the first competition's
        // label is tagged 1 and the second 2.
        int teamIndex = 1;
        for (Competition comp : competitions) {
            // Section headers appear only with two or more competitions; a single competition
            // shows just its team row.
            if (competitions.size() > 1) {
                addView(getHeaderView(comp.getName()), params);
            }
            // No params are passed, so the team row gets the layout's defaults and no weight,
            // unlike the rows around it.
            addView(getTeamView(comp, teamIndex));
            teamIndex += 1;
        }
        
        // Border, spacer, border together form one grey band separating the sections.
        addView(getBorderView(), params);
        addView(getSpacerView(), params);
        addView(getBorderView(), params);

        addView(getTextView("Choose to receive notifications for"), params);
        addView(getToggleView("New videos", PushManager.PushNotificationType.TopVideos), params);
        addView(getToggleView("Breaking news", PushManager.PushNotificationType.BreakingNews), params);
        addView(getToggleView("Any tight matches", PushManager.PushNotificationType.MatchesWithCloseScores), params);
        
        addView(getBorderView(), params);
        addView(getSpacerView(), params);
        addView(getBorderView(), params);

        addView(getTextView("Match notifications let you know when matches start and finish. Detailed notifications add scores at each break, when a match is getting tight, and highlight videos."));

        addView(getToggleView("Detailed match notifications", PushManager.PushNotificationType.DetailedAllTeams), params);
        
        addView(getTextView("Select notifications for any of the teams below:"));

    }
    
    private View getBorderView() {
        View view = new View(getContext());
        view.setMinimumHeight(App.toPixels(1));
        view.setBackgroundColor(Color.parseColor("#bcbcbc"));
        return view;
    }
    
    private View getSpacerView() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#ebebec"));
        view.setMinimumHeight(_spacerHeight);
        return view;
    }
    
    private View getHeaderView(String title) {
        TextView view = new TextView(getContext());
        view.setPadding(_paddingX, _paddingY, _paddingX, _paddingY);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextSize(20);
        view.setTextColor(Color.parseColor("#000000"));
        view.setBackgroundColor(Color.parseColor("#ebebec"));
        view.setText(title);
        return view;
    }
    
    private View getTextView(String text) {
        TextView view = new TextView(getContext());
        view.setPadding(_paddingX, _paddingY, _paddingX, _paddingY);
        view.setTypeface(Typeface.DEFAULT);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#888888"));
        view.setText(text);
        return view;
    }
    
    /**
     * Builds a horizontal row in which the label has zero width and weight 1, so it fills whatever
     * the toggle, at its natural width, leaves over.
     */
    private View getToggleView(String title, final PushManager.PushNotificationType toggleOption) {
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(_paddingX, _paddingY, _paddingX, _paddingY);
        
        TextView label = new TextView(getContext());
        label.setTextSize(20);
        label.setTextColor(Color.BLACK);
        label.setText(title);
        label.setPadding(0, 10, 0, 10);
        layout.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        
        ToggleButton toggle = new ToggleButton(getContext());
        // The checked state is set before the listener is attached, so loading the initial state
        // does not echo back as an addTag or removeTag call.
        toggle.setChecked(_delegate.get().getStateForType(toggleOption));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user change is forwarded at once; the next getStateForType call is the only
                // source for this toggle's state.
                if (isChecked) {
                    _delegate.get().addTag(toggleOption);
                } else {
                    _delegate.get().removeTag(toggleOption);
                }
            }
        });
        
        layout.addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
        
        return layout;
    }
    
    /**
     * Builds a clickable row showing the delegate's favourite team, or "No favorite" when it
     * returns null, followed by a chevron. The label text is set once here, and nothing in this
     * class updates it after a pick.
     */
    private View getTeamView(final Competition comp, int teamIndex) {
        
        String favoriteTeam = _delegate.get().getFavoriteTeamForCompetition(comp);
        String teamTitle = favoriteTeam != null ? favoriteTeam : "No favorite";
        
        LinearLayout teamLayout = new LinearLayout(getContext());
        // The right padding is half the horizontal padding, truncated by the int cast: 45 pixels
        // gives 22.
        teamLayout.setPadding(_paddingX, _paddingY, (int)(_paddingX * 0.5), _paddingY);
        teamLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView label = new TextView(getContext());
        label.setTextSize(20);
        label.setTextColor(Color.BLACK);
        label.setText(teamTitle);
        label.setGravity(Gravity.BOTTOM);
        label.setTag(teamIndex);
        // Zero width with weight 1 lets the label take the space the chevron does not use.
        teamLayout.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        ImageView chevron = new ImageView(getContext());
        chevron.setImageDrawable(getContext().getResources().getDrawable(R.drawable.chevron_right));
        teamLayout.addView(chevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
        
        teamLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The row itself handles the click, so a tap on the label or the chevron opens the
                // picker for this row's competition.
                _delegate.get().displayTeamPickerForCompetition(comp);
            }
        });
        
        return teamLayout;
    }
    
    
}
