/*
 * Builds a white match header: a MatchScoreView on top, then a row with the home team's flag, name
 * and score on the left, the away team's mirrored on the right, and a centred label for the time
 * or status. The constructor only lays out empty views. setMatch fills the score view, flags and
 * short names from the Teams registry, then calls updateTimeLabel. updateTimeLabel can be called
 * again on its own to refresh the scores, their colours and the centre label as the match status
 * changes.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsScoresHeader extends LinearLayout {
	private MatchScoreView _scoreView;
	
	private ImageView _homeTeamFlag;
	private TextView _homeTeamName;
	private TextView _homeTeamScore;
	private ImageView _awayTeamFlag;
	private TextView _awayTeamName;
	private TextView _awayTeamScore;
	private TextView _periodTimeLabel;
	
	public MatchStatsScoresHeader(Context context) {
		super(context);
		
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);

		_scoreView = new MatchScoreView(context, true);
		this.addView(_scoreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout scoreContainer = new RelativeLayout(context);
		this.addView(scoreContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout homeLayout = new RelativeLayout(context);
		// The ids let RelativeLayout rules refer to siblings: the flag ids are used by RIGHT_OF
		// and LEFT_OF, and the name ids by BELOW. The score views get no id because no rule points
		// at them.
		homeLayout.setId(2);
		homeLayout.setPadding(App.toPixels(9), App.toPixels(9), App.toPixels(9), App.toPixels(9));
		scoreContainer.addView(homeLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		_homeTeamFlag = new ImageView(context);
		_homeTeamFlag.setId(3);
		homeLayout.addView(_homeTeamFlag, new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(App.toPixels(52), App.toPixels(39))));
		
		_homeTeamName = new TextView(context);
		_homeTeamName.setId(4);
		_homeTeamName.setTypeface(Typeface.DEFAULT_BOLD);
		_homeTeamName.setTextSize(14);
		_homeTeamName.setTextColor(Color.parseColor("#888888"));
		_homeTeamName.setPadding(App.toPixels(8), 0, 0, 0);
		RelativeLayout.LayoutParams homeNameLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		homeNameLayout.addRule(RelativeLayout.RIGHT_OF, _homeTeamFlag.getId());
		// A negative top margin lifts the name towards the top edge of the flag beside it.
		homeNameLayout.setMargins(0, App.toPixels(-4), 0, 0);
		homeLayout.addView(_homeTeamName, homeNameLayout);
		
		_homeTeamScore = new TextView(context);
		_homeTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
		_homeTeamScore.setTextSize(30);
		_homeTeamScore.setTextColor(Color.parseColor("#888888"));
		_homeTeamScore.setPadding(App.toPixels(8), 0, 0, 0);
		RelativeLayout.LayoutParams homeScoreLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		homeScoreLayout.addRule(RelativeLayout.RIGHT_OF, _homeTeamFlag.getId());
		homeScoreLayout.addRule(RelativeLayout.BELOW, _homeTeamName.getId());
		// The score sits right of the flag and under the name, and its negative margin draws it up
		// against the name.
		homeScoreLayout.setMargins(0, App.toPixels(-9), 0, 0);
		homeLayout.addView(_homeTeamScore, homeScoreLayout);

		RelativeLayout awayLayout = new RelativeLayout(context);
		awayLayout.setId(10);
		awayLayout.setPadding(App.toPixels(9), App.toPixels(9), App.toPixels(9), 0);
		RelativeLayout.LayoutParams awayLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The away block is pinned to the container's right edge. Inside it, the flag is pinned
		// right and the name and score sit LEFT_OF it with right gravity, so the text lines up
		// against the flag as a mirror of the home side.
		awayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scoreContainer.addView(awayLayout, awayLayoutParams);
		
		_awayTeamFlag = new ImageView(context);
		_awayTeamFlag.setId(11);
		RelativeLayout.LayoutParams awayFlagLayout = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(App.toPixels(52), App.toPixels(39)));
		awayFlagLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		awayLayout.addView(_awayTeamFlag, awayFlagLayout);
		
		_awayTeamName = new TextView(context);
		_awayTeamName.setId(12);
		_awayTeamName.setTypeface(Typeface.DEFAULT_BOLD);
		_awayTeamName.setTextSize(14);
		_awayTeamName.setTextColor(Color.parseColor("#888888"));
		_awayTeamName.setGravity(Gravity.RIGHT);
		_awayTeamName.setPadding(0, 0, App.toPixels(8), 0);
		RelativeLayout.LayoutParams awayNameLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		awayNameLayout.addRule(RelativeLayout.LEFT_OF, _awayTeamFlag.getId());
		awayNameLayout.setMargins(0, App.toPixels(-4), 0, 0);
		awayLayout.addView(_awayTeamName, awayNameLayout);
		
		_awayTeamScore = new TextView(context);
		_awayTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
		_awayTeamScore.setTextSize(30);
		_awayTeamScore.setTextColor(Color.parseColor("#888888"));
		_awayTeamScore.setGravity(Gravity.RIGHT);
		_awayTeamScore.setPadding(0, 0, App.toPixels(8), 0);
		RelativeLayout.LayoutParams awayScoreLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		awayScoreLayout.addRule(RelativeLayout.LEFT_OF, _awayTeamFlag.getId());
		awayScoreLayout.addRule(RelativeLayout.BELOW, _awayTeamName.getId());
		awayScoreLayout.setMargins(0, App.toPixels(-9), 0, 0);
		awayLayout.addView(_awayTeamScore, awayScoreLayout);

		_periodTimeLabel = new TextView(context);
		_periodTimeLabel.setTypeface(Typeface.DEFAULT_BOLD);
		_periodTimeLabel.setTextSize(17);
		_periodTimeLabel.setTextColor(Color.parseColor("#444444"));
		_periodTimeLabel.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams periodLabelLayout = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Centring in the container keeps the label in the middle of the row whatever widths the
		// two team blocks take.
		periodLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		scoreContainer.addView(_periodTimeLabel, periodLabelLayout);
	}
	
	public MatchScoreView getScoreView() {
		return _scoreView;
	}

	/**
	 * Flags and names are set only here, while updateTimeLabel leaves them alone, so a refresh of
	 * scores and time alone does not need another team lookup.
	 */
	public void setMatch(Match match) {
		_scoreView.setMatch(match);
		
		Team homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
		Team awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());

		_homeTeamFlag.setImageDrawable(homeTeam.getImage());
		_awayTeamFlag.setImageDrawable(awayTeam.getImage());
		_homeTeamName.setText(homeTeam.getShortName());
		_awayTeamName.setText(awayTeam.getShortName());
		
		updateTimeLabel(match);
	}

	public void updateTimeLabel(Match match) {
		SpannableStringBuilder time = new SpannableStringBuilder();
		
		// The scores and the names' padding as built, for a header first shown before the start.
		_homeTeamScore.setVisibility(View.VISIBLE);
		_awayTeamScore.setVisibility(View.VISIBLE);
		_homeTeamName.setPadding(App.toPixels(8), 0, 0, 0);
		_awayTeamName.setPadding(0, 0, App.toPixels(8), 0);
		
		// Before the start, the scores are hidden and 13 extra units of top padding move the names
		// down into the space the missing score line leaves. This branch sets no score text or
		// colour.
		if ((match.getStatus() == Match.Status.PRE)) {
			_homeTeamScore.setVisibility(View.GONE);
			_awayTeamScore.setVisibility(View.GONE);
			_homeTeamName.setPadding(App.toPixels(8), App.toPixels(13), 0, 0);
			_awayTeamName.setPadding(0, App.toPixels(13), App.toPixels(8), 0);
			String remainingTime = Utils.upcomingTime(match.getDateTime());
			
			// When upcomingTime gives a string, the label reads that string, then a second line
			// "until kick-off" (or "bounce" for an Aussie rules brand) in smaller grey text. A
			// null result shows "Awaiting" over the same word instead.
			if (remainingTime != null) {
				time.append(new SpannableString(remainingTime));	
				SpannableString startString = new SpannableString(String.format("\nuntil %s", App.brand.isAussieRules() ? "bounce" : "kick-off"));
				startString.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startString.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startString.setSpan(new StyleSpan(Typeface.NORMAL), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				time.append(startString);
			} else {
				SpannableString startString = new SpannableString(String.format("Awaiting\n%s", App.brand.isAussieRules() ? "bounce" : "kick-off"));
				startString.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startString.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startString.setSpan(new StyleSpan(Typeface.NORMAL), 0, startString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				time.append(startString);
			}
		} else if(match.getStatus() == Match.Status.LIVE) { 
			_homeTeamScore.setTextColor(Utils.liveTextColor());
			_awayTeamScore.setTextColor(Utils.liveTextColor());
			_homeTeamScore.setText(String.format("%d", match.getStats().getHomeTeamScore()));
			_awayTeamScore.setText(String.format("%d", match.getStats().getAwayTeamScore()));
			
			// For football the label is a single line: the elapsed time while within a period,
			// otherwise the current phase name.
			if(App.brand.isFootball()) { 
				SpannableString timeString;
				
				if(match.getStats().isWithinPeriod()) {
					timeString = new SpannableString(match.getStats().getElapsedTime());
				} else {
					timeString = new SpannableString(match.getStats().getCurrentPhase());
				}
				
				timeString.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				time.append(timeString);
			} else {
				// Other sports always show the phase, and add a smaller second line with the
				// current period's elapsed time only while within a period.
				SpannableString timeString = new SpannableString(match.getStats().getCurrentPhase());
				timeString.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				time.append(timeString);

				if(match.getStats().isWithinPeriod()) {
					time.append("\n");
					SpannableString elapsedString = new SpannableString(match.getStats().getCurrentPeriod().getElapsedTime());
					elapsedString.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, elapsedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					elapsedString.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, elapsedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					elapsedString.setSpan(new StyleSpan(Typeface.NORMAL), 0, elapsedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					time.append(elapsedString);
				}
			}
		} else {
			// Both scores start in the loss/draw colour, and the two inclusive checks then mark
			// the winners. At 12–9 only home turns to the win colour, while at 10–10 both checks
			// hold and both scores show the win colour.
			_homeTeamScore.setTextColor(Utils.lossDrawTextColour());
			_awayTeamScore.setTextColor(Utils.lossDrawTextColour());
			if(match.getHomeTeamScore() >= match.getAwayTeamScore()) {
				_homeTeamScore.setTextColor(Utils.winTextColour());
			}
			if(match.getHomeTeamScore() <= match.getAwayTeamScore()) { 
				_awayTeamScore.setTextColor(Utils.winTextColour());
			}
			_homeTeamScore.setText(String.format("%d", match.getHomeTeamScore()));
			_awayTeamScore.setText(String.format("%d", match.getAwayTeamScore()));
			time.append(new SpannableString("FINAL"));
		}
		
		// The label text is rebuilt from an empty builder on every call, so nothing from an
		// earlier status stays behind.
		_periodTimeLabel.setText(time);
	}
	
}
