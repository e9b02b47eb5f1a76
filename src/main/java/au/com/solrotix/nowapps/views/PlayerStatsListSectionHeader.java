/*
 * Header above the player stats list: a MatchScoreView on top, two team filter buttons beneath it,
 * and one column selector button for each data column. It is its own DynamicListItemView.Delegate,
 * reporting true from willDrawColumn for every column, and its drawColumn does not paint but
 * positions and reveals the selector button matching that column; selectors start invisible.
 * setData builds or relabels the selectors and syncs the selection from the TabularData's sort
 * column and team filter. Taps go to a separate header Delegate held weakly, as a full header
 * index or as a list of teams.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerStatsListSectionHeader extends DynamicListItemView implements DynamicListItemView.Delegate
{

    private MatchScoreView _scoreView;
    
    private Team _homeTeam;
    private Team _awayTeam;

    private Button _homeTeamButton;
    private Button _awayTeamButton;
    
    private TabularData _data;
    /**
     * Selector i stands for header index i plus the data's first data column offset.
     */
    private ArrayList<Button> _columnSelector;
    
    /**
     * Vertical gap between the bottom of the score view and the button strip.
     */
    private final int _buttonOffset = App.toPixels(4);
    
    /**
     * columnSelected receives a full header index, not a selector index; teamSelectionChanged
     * receives the home team, the away team, or both, in that order.
     */
    public interface Delegate {
        public void columnSelected(int columnIndex);
        public void teamSelectionChanged(List<Team> selectedTeams);
    }
    
    /**
     * Held weakly, so the owner must keep its own reference for as long as taps can arrive.
     */
    private WeakReference<Delegate> _headerDelegate;
    
    public PlayerStatsListSectionHeader(Context context, Match match, Delegate delegate)
    {
        super(context);
        
        super.setDelegate(this);
        
        _homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
        _awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());
        
        _headerDelegate = new WeakReference<Delegate>(delegate);

        setBackgroundColor(Color.parseColor("#e9e9e9"));

        _scoreView = new MatchScoreView(context, false);
        addView(_scoreView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // Each filter button gets half of the width of columns 0 and 1, less 20 units: 10.3 + 33.4
        // = 43.7 percent, so on a 1080-pixel screen 0.437 × 1080 / 2 = 235.98, which the cast
        // makes 235 before toPixels(20) is subtracted.
        int maxFilterButtonWidth = (int) (((widthPercentageForColumnIndex(0) + widthPercentageForColumnIndex(1)) / 100) * App.screenWidth / 2) - App.toPixels(20);
        
        _homeTeamButton = createButton();
        // Both buttons start selected, so both teams count as chosen until setData or a tap
        // changes that.
        _homeTeamButton.setSelected(true);
        _homeTeamButton.setTextSize(11);
        _homeTeamButton.setText(_homeTeam.getShortName());
        _homeTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamButtonTapped((Button)v);
            }
        });
        FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(maxFilterButtonWidth, LayoutParams.WRAP_CONTENT);
        // Home button sits 9 units from the left, just below the score view plus the offset.
        homeParams.setMargins(App.toPixels(9), MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
        addView(_homeTeamButton, homeParams);

        _awayTeamButton = createButton();
        _awayTeamButton.setSelected(true);
        _awayTeamButton.setTextSize(11);
        _awayTeamButton.setText(_awayTeam.getShortName());
        _awayTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamButtonTapped((Button)v);
            }
        });
        FrameLayout.LayoutParams awayParams = new FrameLayout.LayoutParams(maxFilterButtonWidth, LayoutParams.WRAP_CONTENT);
        // The away button starts at the button width plus 10 units, while the home button ends at
        // 9 units plus that width, leaving a one-unit gap.
        awayParams.setMargins(maxFilterButtonWidth + App.toPixels(10), MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
        addView(_awayTeamButton, awayParams);

        _columnSelector = new ArrayList<Button>();
    }
    
    /**
     * The strip below the score view is 32 units tall; drawColumn sizes selectors to that strip
     * less _buttonOffset, about 28 units.
     */
    public static int getViewHeight() {
        return MatchScoreView.getViewHeight() + App.toPixels(32);
    }
    
    /**
     * All buttons share one look: brand colour when pressed or selected, dark grey otherwise.
     */
    private Button createButton() {
        final Button button = new Button(getContext());

        button.setPadding(0, 0, 0, 0);
        button.setTextSize(10);

        StateListDrawable states = new StateListDrawable();
        
        ShapeDrawable buttonBackgroundSelected = new ShapeDrawable(new RectShape());
        buttonBackgroundSelected.getPaint().setColor(App.brand.getColor());
        buttonBackgroundSelected.getPaint().setStyle(Paint.Style.FILL);
        
        
        states.addState(new int[]{android.R.attr.state_pressed}, buttonBackgroundSelected);
        states.addState(new int[]{android.R.attr.state_selected}, buttonBackgroundSelected);
        
        ShapeDrawable buttonBackgroundUnselected = new ShapeDrawable(new RectShape());
        buttonBackgroundUnselected.getPaint().setColor(Color.DKGRAY);
        buttonBackgroundUnselected.getPaint().setStyle(Paint.Style.FILL);
        
        // A StateListDrawable uses the first state that matches, so the wildcard must be added
        // last or it would hide the pressed and selected states.
        states.addState(StateSet.WILD_CARD, buttonBackgroundUnselected);
        
        
        button.setBackgroundDrawable(states);
        
        return button;
    }
    
    public MatchScoreView getScoreView() {
        return _scoreView;
    }
    
    /**
     * A null argument is ignored; passing the same TabularData object again skips the label work
     * but still syncs the sort and team selection.
     */
    public void setData(TabularData data) {

        if (data == null)
            return;
        
        boolean buildHeaders = false;
        
        if (data != _data) // comparing by reference
        {
            _data = data;
            
            // Only headers from the first data column offset onward get selectors: with an offset
            // of 2 and 8 headers, 6 buttons.
            List<TabularData.Header> headers = data.getHeaders().subList(data.getFirstDataColumnOffset(), data.getHeaders().size());

            // When the count matches, the existing buttons are kept and only relabelled.
            if (headers.size() != _columnSelector.size())
            {
                // different number of columns - clear and rebuild
                for (Button sel : _columnSelector) {
                    removeView(sel);
                }
                _columnSelector.clear();
                buildHeaders = true;
            }
            
            for (int i = 0; i < headers.size(); i++) {
                TabularData.Header hdr = headers.get(i);

                if (buildHeaders) {
                    Button button = createButton();
                    button.setText(hdr.getBriefLabel());
                    // Hidden until drawColumn gives the button its position.
                    button.setVisibility(View.INVISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tapped button becomes the only selected one before the choice is
                            // reported.
                            for (Button button : _columnSelector) {
                                button.setSelected(button == v);
                            }
                            selectorTapped();
                        }
                    });
                    addView(button);
                    // The list was just cleared and i counts up from 0, so inserting at i appends.
                    _columnSelector.add(i, button);
                } else {
                    // update the existing buttons
                    _columnSelector.get(i).setText(hdr.getBriefLabel());
                }

                if (i >= data.getHeaders().size()) {
                    break;
                }
            }

            // A rebuild selects index 0, so it requires at least one data column.
            if (buildHeaders) {
                // select the first column
                _columnSelector.get(0).setSelected(true);
            }
        }
        
        // With sort index 5 and offset 2, selector 3 is selected; an unsorted rebuild skips this
        // step so the first selector stays selected.
        if (!buildHeaders || data.getCurrentColumnSortIndex() >= data.getFirstDataColumnOffset())
        {
            // Converts the full header index into a selector index. Any value outside the range
            // leaves no button selected; new buttons keep the first selected while unsorted.
            setSelectedColumn(data.getCurrentColumnSortIndex() - data.getFirstDataColumnOffset());
        }
        
        // A null filter leaves the team buttons as they were.
        if (data.getCurrentFilterTeams() != null) {
            setTeamSelection(Arrays.asList(data.getCurrentFilterTeams()));
        }
    }

    /**
     * Clears both buttons, then selects each one whose team id appears in the list; an empty list
     * leaves both unselected. The header delegate is not notified.
     */
    public void setTeamSelection(List<Team> selectedTeams) {

        _homeTeamButton.setSelected(false);
        _awayTeamButton.setSelected(false);
        
        for (Team team : selectedTeams) {
            if (team.getTeamID() == _homeTeam.getTeamID()) {
                _homeTeamButton.setSelected(true);
            }
            if (team.getTeamID() == _awayTeam.getTeamID()) {
                _awayTeamButton.setSelected(true);
            }
        }
    }
    
    /**
     * Any index outside 0 to size − 1, such as −1, deselects every selector; the header delegate
     * is not notified.
     */
    public void setSelectedColumn(int columnIndex) {
        for (int i = 0; i < _columnSelector.size(); i++) {
            _columnSelector.get(i).setSelected(columnIndex == i);
        }
    }
    
    /**
     * Reports the first selected selector as a full header index: selector 3 with offset 2 is
     * reported as 5. _data is set by then, because selectors exist only after setData.
     */
    private void selectorTapped () {
        for (int i = 0; i < _columnSelector.size(); i++) {
            if (_columnSelector.get(i).isSelected()) {
                _headerDelegate.get().columnSelected(i + _data.getFirstDataColumnOffset());
                break;
            }
        }
    }
    
    /**
     * A tap that would deselect the only selected team is ignored, so at least one team stays
     * selected after any tap.
     */
    private void teamButtonTapped (Button button) {
        if (button == _homeTeamButton && button.isSelected() && !_awayTeamButton.isSelected()) {
            return;
        }
        if (button == _awayTeamButton && button.isSelected() && !_homeTeamButton.isSelected()) {
            return;
        }
        
        button.setSelected(!button.isSelected());
        
        // The list is built in home, away order from the button states after the toggle.
        List<Team> teams = new ArrayList<Team>(2);
        
        if (_homeTeamButton.isSelected()) {
            teams.add(_homeTeam);
        }
        if (_awayTeamButton.isSelected()) {
            teams.add(_awayTeam);
        }
        
        _headerDelegate.get().teamSelectionChanged(teams);
    }

    //
    // Delegate implementation
    //
    
    @Override
    public int numberOfColumns()
    {
        // Counts every header, including the leading columns that have no selector, which
        // drawColumn skips.
        return (_data != null) ? _data.getHeaders().size() : 0;
    }

    @Override
    public float widthPercentageForColumn(int columnIndex)
    {
        return widthPercentageForColumnIndex(columnIndex);
    }

    /**
     * Static width table shared with PlayerStatsListItem so that rows and header use identical
     * column widths; column 0 is 10.3, column 1 is 33.4, column 2 is −1, and any other column is
     * 0.
     */
    public static float widthPercentageForColumnIndex(int columnIndex) {
        switch (columnIndex)
        {
            case 0:
                return 10.3f;

            case 1:
                return 33.4f;

            case 2:
                return -1;

            default:
                return 0.0f;
        }
    }

    @Override
    public String stringForColumn(int columnIndex)
    {
        // The text callbacks return placeholder values; the header's visible labels come from the
        // selector buttons.
        return null;
    }

    @Override
    public Typeface typefaceForColumn(int columnIndex)
    {
        return null;
    }

    @Override
    public float textSizeForColumn(int columnIndex)
    {
        return 0;
    }

    @Override
    public int textColorForColumn(int columnIndex)
    {
        return 0;
    }

    @Override
    public Paint.Align textAlignmentForColumn(int columnIndex)
    {
        return Paint.Align.CENTER;
    }

    @Override
    public boolean willDrawColumn(int columnIndex)
    {
        return true;
    }

    @Override
    public void drawColumn(int columnIndex, Rect bounds, Canvas canvas)
    {
        if (columnIndex < _data.getFirstDataColumnOffset()) {
            return;
        }
        // Maps the column to its selector: column 5 with offset 2 uses selector 3.
        Button col = _columnSelector.get(columnIndex - _data.getFirstDataColumnOffset());
        // The button is one unit narrower than its column and shifted right by one unit, so
        // neighbours are separated by a one-unit gap; its height fills the strip below the score
        // view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width() - App.toPixels(1), PlayerStatsListSectionHeader.getViewHeight() - (MatchScoreView.getViewHeight() + _buttonOffset));
        params.setMargins(bounds.left + App.toPixels(1), MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
        col.setLayoutParams(params);
        // Reveals the button that setData created invisible.
        col.setVisibility(View.VISIBLE);
    }
}
