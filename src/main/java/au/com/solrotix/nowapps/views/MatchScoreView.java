/*
 * Shows one match as a single horizontal strip. Before the match it shows the kick-off time and
 * date on the left and the stadium name on the right. Otherwise it shows both teams' images, short
 * names and scores around a central progress label. setMatch stores the match, its stats and both
 * teams, then calls bind. bind creates each child view the first time it is needed and refreshes
 * scores, colours and progress on every call. While the view is attached to a window, a
 * "MatchStatsUpdatedBroadcast" carrying new stats for the same match triggers another bind.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MatchScoreView extends LinearLayout {
	private Match _match;
	private MatchStats _matchStats;
	private Team _homeTeam;
	private Team _awayTeam;
	private TextView _dateLabel;
	private TextView _venueLabel;
	private ImageView _homeTeamImage;
	private TextView _homeTeamName;
	private TextView _homeTeamScore;
	private TextView _progress;
	private TextView _awayTeamScore;
	private TextView _awayTeamName;
	private ImageView _awayTeamImage;
	/**
	 * Shared by every instance and created once, on the first pre-match bind. Its pattern and the
	 * default time zone read at that moment apply to all later views.
	 */
	private static SimpleDateFormat _dateFormatter;
	
	/**
	 * When true, bind takes the date-and-venue branch whatever the match status is.
	 */
	private boolean _forcePreStatus = false;
	
	/**
	 * Height of every text child, and of the strip as other views size it: 25 passed through
	 * App.toPixels.
	 */
	public static int getViewHeight() {
		return App.toPixels(25);
	}
	
	public MatchScoreView(Context context, boolean forcePreStatus) {
		super(context);
		setBackgroundColor(Color.parseColor("#e9e9e9"));
		_forcePreStatus = forcePreStatus;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is keyed by this view and removed in onDetachedFromWindow, so stats updates
		// only reach a view that is on screen. Each attach registers again.
		BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
			@Override
			public void onReceive(Broadcast broadcast) {
				matchStatsUpdated(broadcast);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		BroadcastCenter.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * match must be non-null because getStats is called on it. On a repeat call the existing
	 * children are reused, so the date, venue, team names and images keep the text and images they
	 * were given when first created; only scores, colours and progress are refreshed.
	 */
	public void setMatch(Match match) {
		_match = match;
		_matchStats = match.getStats();
		_homeTeam = Teams.getInstance().getTeam(_match.getHomeTeamID());
		_awayTeam = Teams.getInstance().getTeam(_match.getAwayTeamID());
		bind();
	}
	
	/**
	 * Three filters apply before rebinding. Null stats are dropped. Stats for another match are
	 * dropped, for example matchID 5 while showing match 7. Stats whose entity tag equals the held
	 * one are dropped as unchanged. If no match is set yet the stats are still stored, but bind
	 * returns at once.
	 */
	void matchStatsUpdated(Broadcast broadcast) {
		// Assumes the broadcast carries a MatchStats; any other object type throws
		// ClassCastException here.
		MatchStats stats = (MatchStats)broadcast.getObject();
		if (stats == null) return;
		if (_match != null) {
			if (stats.getMatchID() != _match.getMatchID()) return;
		}
		if (_matchStats != null) {
			// equals is called on the incoming tag, so a stats object reaching this point must
			// have a non-null entity tag.
			if (stats.getEntityTag().equals(_matchStats.getEntityTag())) return;
		}
		_matchStats = stats;
		bind();
	}
	
	private void bind() {
		if (_match == null) return;
		
		// PRE status, or the forced flag, chooses the date/venue layout; every other status gets
		// the score layout.
		if (_match.getStatus() == Match.Status.PRE || _forcePreStatus == true) {
			// Date
			if (_dateLabel == null) {
				if (_dateFormatter == null) {
					_dateFormatter = new SimpleDateFormat("EEE d MMM, yyyy");
					_dateFormatter.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
				}
				
				_dateLabel = new TextView(getContext());
				_dateLabel.setTextColor(Color.parseColor("#888888"));
				_dateLabel.setTextSize(12);
				_dateLabel.setGravity(Gravity.CENTER_VERTICAL);
				_dateLabel.setLines(1);
				_dateLabel.setEllipsize(TextUtils.TruncateAt.END);
				// Reads as the lowercased time text from Utils.time, a comma, then weekday, day,
				// month and year from the shared formatter. It is set only here, when the label is
				// created.
				_dateLabel.setText(String.format("%s, %s", Utils.time(_match.getDateTime()).toLowerCase(), _dateFormatter.format(_match.getDateTime())));
				
				// Both the date and venue labels carry weight 1, so spare width is split equally
				// between them and the venue ends up against the right edge.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 1);
				lp.setMargins(App.toPixels(9), 0, 0, 0);
				addView(_dateLabel, lp);
			}

			// Venue
			if (_venueLabel == null) {
				_venueLabel = new TextView(getContext());
				_venueLabel.setTextColor(Color.parseColor("#888888"));
				_venueLabel.setTextSize(12);
				_venueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				_venueLabel.setLines(1);
				_venueLabel.setEllipsize(TextUtils.TruncateAt.END);
				_venueLabel.setText(_match.getStadium().getName());
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 1);
				lp.setMargins(0, 0, App.toPixels(9), 0);
				addView(_venueLabel, lp);
			}
		}
		else {
			// Remove date and venue if present
			if (_dateLabel != null) {
				((ViewGroup)_dateLabel.getParent()).removeView(_dateLabel);
				_dateLabel = null;
			}
			if (_venueLabel != null) {
				((ViewGroup)_venueLabel.getParent()).removeView(_venueLabel);
				_venueLabel = null;
			}
			
			// Home Team Image
			if (_homeTeamImage == null) {
				// The blocks below add children in order: home image, home name, home score,
				// progress, away score, away name, away image. That order is the left-to-right
				// order on screen. Only progress has weight 1, so it takes the leftover width and
				// stays centred between the two sides.
				_homeTeamImage = new ImageView(getContext());
				// _homeTeam comes from the Teams lookup in setMatch and must be non-null here, as
				// must _awayTeam further down.
				_homeTeamImage.setImageDrawable(_homeTeam.getImage());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(App.toPixels(18), App.toPixels(14), 0);
				lp.setMargins(App.toPixels(9), App.toPixels(6), App.toPixels(5), 0);
				addView(_homeTeamImage, lp);
			}
			
			// Home Team Name
			if (_homeTeamName == null) {
				_homeTeamName = new TextView(getContext());
				_homeTeamName.setTextColor(Color.parseColor("#888888"));
				_homeTeamName.setTextSize(12);
				_homeTeamName.setGravity(Gravity.CENTER_VERTICAL);
				_homeTeamName.setText(_homeTeam.getShortName());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 0);
				addView(_homeTeamName, lp);
			}
			
			// Home Team Score
			if (_homeTeamScore == null) {
				_homeTeamScore = new TextView(getContext());
				_homeTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
				_homeTeamScore.setTextSize(12);
				_homeTeamScore.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 0);
				lp.setMargins(App.toPixels(5), 0, 0, 0);
				addView(_homeTeamScore, lp);
			}
			
			// Progress
			if (_progress == null) {
				_progress = new TextView(getContext());
				_progress.setTextSize(12);
				_progress.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 1);
				addView(_progress, lp);
			}
			
			// Away Team Score
			if (_awayTeamScore == null) {
				_awayTeamScore = new TextView(getContext());
				_awayTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
				_awayTeamScore.setTextSize(12);
				_awayTeamScore.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 0);
				lp.setMargins(0, 0, App.toPixels(5), 0);
				addView(_awayTeamScore, lp);
			}
			
			// Away Team Name
			if (_awayTeamName == null) {
				_awayTeamName = new TextView(getContext());
				_awayTeamName.setTextColor(Color.parseColor("#888888"));
				_awayTeamName.setTextSize(12);
				_awayTeamName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				_awayTeamName.setText(_awayTeam.getShortName());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(), 0);
				addView(_awayTeamName, lp);
			}
			
			// Away Team Image
			if (_awayTeamImage == null) {
				_awayTeamImage = new ImageView(getContext());
				_awayTeamImage.setImageDrawable(_awayTeam.getImage());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(App.toPixels(18), App.toPixels(14), 0);
				lp.setMargins(App.toPixels(5), App.toPixels(6), App.toPixels(9), 0);
				addView(_awayTeamImage, lp);
			}
			
			// Aussie rules scores print as goals.points.score. For example, goals 12, points 10
			// and score 82 give "12.10.82". Other brands show only the score.
			if (App.brand.isAussieRules()) {
				_homeTeamScore.setText(String.format("%d.%d.%d", _match.getHomeTeamGoals(), _match.getHomeTeamPoints(), _match.getHomeTeamScore()));
				_awayTeamScore.setText(String.format("%d.%d.%d", _match.getAwayTeamGoals(), _match.getAwayTeamPoints(), _match.getAwayTeamScore()));
			}
			else {
				_homeTeamScore.setText(String.format("%d", _match.getHomeTeamScore()));
				_awayTeamScore.setText(String.format("%d", _match.getAwayTeamScore()));
			}
			
			// Winning/losing/live colors
			if (_match.getStatus() == Match.Status.LIVE) {
				_homeTeamScore.setTextColor(Utils.liveTextColor());
				_awayTeamScore.setTextColor(Utils.liveTextColor());
			}
			else if (_match.getHomeTeamScore() > _match.getAwayTeamScore()) {
				_homeTeamScore.setTextColor(Utils.winTextColour());
				_awayTeamScore.setTextColor(Utils.lossDrawTextColour());
			}
			else if (_match.getHomeTeamScore() < _match.getAwayTeamScore()) {
				_homeTeamScore.setTextColor(Utils.lossDrawTextColour());
				_awayTeamScore.setTextColor(Utils.winTextColour());
			}
			else {
				_homeTeamScore.setTextColor(Utils.winTextColour());
				_awayTeamScore.setTextColor(Utils.winTextColour());
			}
			
			// Progress
			_progress.setTypeface(Typeface.DEFAULT);
			// The typeface has just been reset to regular, so each branch below chooses bold
			// afresh rather than inheriting the previous bind's choice.
			if (_match.getStatus() == Match.Status.LIVE) {
				_progress.setTextColor(Utils.liveTextColor());
				if (_matchStats != null) {
					// Inside a period the text is a running time. Between periods, the current
					// phase alone is shown in bold.
					if (_matchStats.isWithinPeriod()) {
						SpannableString s;
						if (App.brand.isFootball()) {
							s = new SpannableString(_matchStats.getElapsedTime());
						}
						else {
							String currentPhase = _matchStats.getCurrentPhase();
							s = new SpannableString(String.format("%s - %s", currentPhase, _matchStats.getCurrentPeriod().getElapsedTime()));
							// Only the phase part is bolded. For example, phase "Q2" in "Q2 -
							// 12:34" bolds characters 0 to 1. The phase must be non-null for
							// length().
							s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentPhase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						}
						_progress.setText(s);
					}
					else {
						_progress.setTypeface(Typeface.DEFAULT_BOLD);
						_progress.setText(_matchStats.getCurrentPhase());
					}
				}
				else {
					_progress.setTypeface(Typeface.DEFAULT_BOLD);
					// Live with no stats yet falls back to the text "PRE".
					_progress.setText("PRE");
				}
			}
			else {
				// Any status reaching here that is not LIVE is shown as "FINAL" in dark grey.
				_progress.setTextColor(Color.parseColor("#666666"));
				_progress.setTypeface(Typeface.DEFAULT_BOLD);
				_progress.setText("FINAL");
			}
		}
	}
}
