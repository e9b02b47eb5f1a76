/*
 * Builds one list row, 49 units tall, describing a single match event. A team jersey icon sits on
 * the left. The player name is stacked above the event type and its timing. A "home - away" score
 * sits on the right. The constructor builds the layout once for a fixed match; bindEvent refills
 * the same views and can be called again for each event a recycled row shows. Goals and red cards
 * are emphasised, and on a goal the scoring side's number in the score is coloured and bolded.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsEventView extends LinearLayout {
	private Match _match;
	private TextView _textLabel;
	private TextView _detailTextLabel;
	private TextView _periodInfo;
	private TextView _score;
	private ImageView _imageView;
	
	public MatchStatsEventView(Context context, Match match) {
		super(context);
		// AbsListView.LayoutParams lets this view be returned directly as an adapter row.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(49)));
		setPadding(App.toPixels(9), 0, App.toPixels(9), 0);
		
		_match = match;
		
		_imageView = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(App.toPixels(22), App.toPixels(26), 0);
		iconParams.setMargins(0, App.toPixels(11), App.toPixels(9), 0);
		addView(_imageView, iconParams);
		
		RelativeLayout labelContainer = new RelativeLayout(context);
		// Zero width with weight 1 gives the label column all the width left between the icon and
		// the score.
		addView(labelContainer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		_textLabel = new TextView(context);
		// Ids 10 and 20 serve only the RelativeLayout rules inside labelContainer, so they only
		// need to differ from each other there.
		_textLabel.setId(10);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		_textLabel.setTextSize(16);
		_textLabel.setTextColor(Color.parseColor("#444444"));
		RelativeLayout.LayoutParams playerNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The negative bottom margin pulls the detail line up closer to the player name.
		playerNameParams.setMargins(0, App.toPixels(4), 0, App.toPixels(-3));
		labelContainer.addView(_textLabel, playerNameParams);
		
		_detailTextLabel = new TextView(context);
		_detailTextLabel.setId(20);
		_detailTextLabel.setTextSize(16);
		RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		detailParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
		labelContainer.addView(_detailTextLabel, detailParams);	
		
		_periodInfo = new TextView(context);
		_periodInfo.setTextSize(12);
		_periodInfo.setTextColor(Color.parseColor("#888888"));
		RelativeLayout.LayoutParams periodInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		periodInfoParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
		// Placed below the name and right of the type, so the type and its " - time" suffix read
		// as one line.
		periodInfoParams.addRule(RelativeLayout.RIGHT_OF, _detailTextLabel.getId());
		periodInfoParams.setMargins(0, App.toPixels(2), 0, 0);
		labelContainer.addView(_periodInfo, periodInfoParams);
		
		_score = new TextView(context);
		_score.setTextSize(16);
		_score.setTextColor(Color.parseColor("#888888"));
		_score.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		addView(_score, scoreParams);
	}
	
	/**
	 * Types are matched ignoring case; "Goal" and "Penalty Goal" gain an exclamation mark and
	 * count as goals. Goals show in the brand colour, red cards in red, and both in bold; any
	 * other type is grey and regular. The event type must be non-null.
	 */
	public void bindEvent(MatchStats.PlayingEvent event) {
		boolean isGoal = false;
		boolean isRedCard = false;
		String type = event.getType();
		
		if (type.equalsIgnoreCase("Goal")) {
			type = "Goal!";
			isGoal = true;
		}
		if (type.equalsIgnoreCase("Penalty Goal")) {
			type = "Penalty Goal!";
			isGoal = true;
		}
		if (type.equalsIgnoreCase("Red Card")) {
			isRedCard = true;
		}
		// The event's team id must resolve in Teams, or getJerseyImage is called on null.
		_imageView.setImageDrawable(Teams.getInstance().getTeam(event.getTeamID()).getJerseyImage());
		_textLabel.setText(event.getLongPlayerName());
		_detailTextLabel.setTypeface(isGoal || isRedCard ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		_detailTextLabel.setTextColor(isGoal ? App.brand.getColor() : Color.parseColor(isRedCard ? "#d80a0a" : "#888888"));
		_detailTextLabel.setText(type);
		
		// Football shows the elapsed match time; other brands show the period and the time elapsed
		// within it.
		if (App.brand.isFootball()) {
			_periodInfo.setText(String.format(" - %s", event.getElapsedMatchTime()));
		}
		else {
			_periodInfo.setText(String.format(" - %s - %s", event.getPeriod(), event.getElapsedPeriodTime()));
		}
		
		String homeScore = String.format("%d", event.getHomeTeamScore());
		String awayScore = String.format("%d", event.getAwayTeamScore()); 
		// The separator " - " is 3 characters, which sets the away offsets. For example, home 2
		// and away 10 give "2 - 10": the home span covers 0 to 1 and the away span covers 4 to 6.
		SpannableString s = new SpannableString(String.format("%s - %s", homeScore, awayScore));
		if (isGoal) {
			// Any team id other than the home id is treated as the away side.
			if (event.getTeamID() == _match.getHomeTeamID()) {
				s.setSpan(new ForegroundColorSpan(App.brand.getColor()), 0, homeScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(new StyleSpan(Typeface.BOLD), 0, homeScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				s.setSpan(new ForegroundColorSpan(App.brand.getColor()), homeScore.length() + 3, homeScore.length() + 3 + awayScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(new StyleSpan(Typeface.BOLD), homeScore.length() + 3, homeScore.length() + 3 + awayScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		_score.setText(s);
	}
}
