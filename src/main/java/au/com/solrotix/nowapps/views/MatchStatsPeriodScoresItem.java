/*
 * Builds one fixed-height list row that shows a team's score for each period of a match, with the
 * team's logo laid over the top-left corner. When the match has stats, the constructor builds a
 * horizontal strip of text labels in this order: a blank spacer, one label per period and, for a
 * two-period match only, a second blank spacer. It then calls layoutViews, which lets the spacers
 * share the free width while each score column keeps a fixed width. Without stats, the row shows
 * only the logo.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.ScoreType;
import au.com.solrotix.nowapps.models.Team;

import java.util.ArrayList;
import java.util.List;

public class MatchStatsPeriodScoresItem extends FrameLayout {

	/**
	 * Holds the labels in strip order. It stays null when the match has no stats, so layoutViews
	 * may only run after the strip has been built.
	 */
	private List<TextView> _periodLabels;
	private boolean _cumulativeScores;
	private int _totalPeriods;
	/**
	 * True only for two-period matches, where a trailing blank label is added.
	 */
	private boolean _hasLastSpacer;
	
	public MatchStatsPeriodScoresItem(Context context, Team team, Match match) {
		super(context);
		
		// We need to create some layout logic for this cell, so
		// we'll do that by adding a linear layout as a subview
		// to the cell, and adding the period labels to that.
				
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, App.toPixels(34)));
		
		if (match.getStats() != null) {
			LinearLayout layout = new LinearLayout(context);
			addView(layout, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			_totalPeriods = match.getStats().getTotalPeriods();
			
			// One label per period plus the leading spacer. For example, four periods give five
			// labels, while two periods give four: spacer, two scores and a trailing spacer.
			int scores = _totalPeriods + 1;
			if (_totalPeriods == 2) {
				// special case!
				scores += 1;
				_hasLastSpacer = true;
			}
			_periodLabels = new ArrayList<TextView>(scores);
			
			List<MatchStats.Period> periods = match.getStats().getPeriods();
			boolean home = (match.getHomeTeamID() == team.getTeamID());
			int cumulativeScore = 0;
			
			for (int i = 0; i < scores; i++) {
				TextView scoreLabel = new TextView(context);
				scoreLabel.setGravity(Gravity.CENTER);
				scoreLabel.setTextSize(16);
				scoreLabel.setTextColor(Color.parseColor("#444444"));
				// The spacers hold a single space, which is how layoutViews later recognises them.
				if (i == 0 || (i == scores-1 && _hasLastSpacer)) {
					scoreLabel.setText(" ");
				} else if (periods.size() > i-1) {
					int goalScore = home ? match.getStats().getHomeTeamScore(i-1, ScoreType.GOAL) : match.getStats().getAwayTeamScore(i-1, ScoreType.GOAL);
					int pointScore = home ? match.getStats().getHomeTeamScore(i-1, ScoreType.POINT) : match.getStats().getAwayTeamScore(i-1, ScoreType.POINT);
					int totalScore = home ? match.getStats().getHomeTeamScore(i-1, ScoreType.TOTAL) : match.getStats().getAwayTeamScore(i-1, ScoreType.TOTAL);
					cumulativeScore += goalScore;
					// With _cumulativeScores false, Aussie rules shows goals.points, so 3 goals
					// and 4 points read "3.4". Other sports show the total alone.
					if (App.brand.isAussieRules()) {
						scoreLabel.setText(String.format("%d.%d", _cumulativeScores ? cumulativeScore : goalScore, _cumulativeScores ? 0 : pointScore));
					} else {
						scoreLabel.setText(String.format("%d", _cumulativeScores ? 0 : totalScore));
					}
					// A period still in progress is drawn bold in the live text colour.
					if (!periods.get(i-1).isComplete()) {
						scoreLabel.setTypeface(Typeface.DEFAULT_BOLD);
						scoreLabel.setTextColor(Utils.liveTextColor());
					}
				} else {
					scoreLabel.setText("-");
				}
				layout.addView(scoreLabel);
				_periodLabels.add(scoreLabel);
			}
			
			layoutViews();
		}
		
		// Team logo image
				
		ImageView teamImageView = new ImageView(context);
		teamImageView.setImageDrawable(team.getImage());
		
		FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(App.toPixels(19), App.toPixels(14), Gravity.NO_GRAVITY);
		ivLayoutParams.setMargins(App.toPixels(9), App.toPixels(9), 0, 0);
		// The logo is added after the score strip, so the FrameLayout draws it on top of the
		// strip. It is added whether or not stats exist.
		addView(teamImageView, ivLayoutParams);
		
		
	}
			
    private void layoutViews() {
    	
    	for (int i = 0; i < _periodLabels.size(); i++) {
			TextView label = _periodLabels.get(i);
			// Spacers are found by their exact text of one space. Zero width with weight 1 splits
			// the leftover width between the spacers, so with two spacers the two score columns
			// sit centred, while every score gets a fixed 80dp.
			if (label.getText().equals(" ")) {
				label.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
			} else {
				label.setLayoutParams(new LinearLayout.LayoutParams(App.toPixels(80), LayoutParams.FILL_PARENT, 0));
			}
		}
    	
    }
	
}
