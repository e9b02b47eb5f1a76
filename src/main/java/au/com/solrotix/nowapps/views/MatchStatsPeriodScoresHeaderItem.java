/*
 * Draws a grey header row, 25 units tall, that labels period-score columns, with one label per
 * period between blank spacer labels. Labels are built only when the match has stats. layoutViews
 * then sizes them: blanks share the spare width and period labels get a fixed width.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;

import java.util.ArrayList;
import java.util.List;

public class MatchStatsPeriodScoresHeaderItem extends LinearLayout {
	private int _totalPeriods;
	private boolean _hasLastSpacer;
	private List<TextView> _periodLabels;
	
	public MatchStatsPeriodScoresHeaderItem(Context context, Match match) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(25)));
		setBackgroundColor(Color.parseColor("#e9e9e9"));
		
		// Without stats the row stays empty and grey; _periodLabels stays null and layoutViews is
		// never called.
		if (match.getStats() != null) {
			_totalPeriods = match.getStats().getTotalPeriods();
			int numLabels = 0;
			// Two periods get a blank at each end: " ", "H1", "H2", " ". Any other count gets a
			// leading blank only; four periods give " ", "Q1" through "Q4". The letter depends on
			// the brand, not the count.
			if (_totalPeriods == 2) {
				numLabels = _totalPeriods + 2;
				_hasLastSpacer = true;
			}
			else {
				numLabels = _totalPeriods + 1;
			}
			_periodLabels = new ArrayList<TextView>(numLabels);

		    for (int i = 0; i < numLabels; i++) {
		    	TextView periodLabel = new TextView(context);
		    	periodLabel.setGravity(Gravity.CENTER);
		    	periodLabel.setTextSize(12);
		    	periodLabel.setTextColor(Color.parseColor("#888888"));
		    	if (i == 0 || (i == numLabels - 1 && _hasLastSpacer)) {
		    		periodLabel.setText(" ");
		    	}
		    	else {
		    		periodLabel.setText(String.format("%s%d", App.brand.isAussieRules() ? "Q" : "H", i));
		    	}
		        addView(periodLabel);
				_periodLabels.add(periodLabel);
		    }
			
			layoutViews();
		}
	}
	
	private void layoutViews() {
		for (int i = 0; i < _periodLabels.size(); i++) {
			TextView periodLabel = _periodLabels.get(i);
	    	// Blanks are recognised by their exact " " text, so the labels' text must be set
	    	// before this runs.
	    	if (periodLabel.getText().equals(" ")) {
	    		periodLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	    	}
	    	else {
	    		periodLabel.setLayoutParams(new LinearLayout.LayoutParams(App.toPixels(80), LayoutParams.MATCH_PARENT, 0));
	    	}
		}
	}
}
