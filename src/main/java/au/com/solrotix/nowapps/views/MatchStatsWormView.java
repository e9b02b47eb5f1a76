/*
 * Draws a score "worm" for one match: the home-minus-away margin over elapsed match time, drawn
 * over shaded period bands, gridlines, score labels on the right and rotated team names on the
 * left. onSizeChanged caches the plot geometry. onDraw reads that geometry, turns each playing
 * event into a MatchStatsWormViewPoint, and joins the points into one path for each stretch where
 * the same side leads. The inner point class reads the same cached fields, so its coordinates only
 * make sense after a size has been set. Home leads rise above the midline and away leads fall
 * below it.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.AbsListView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.ArrayList;
import java.util.List;

public class MatchStatsWormView extends View {

	/**
	 * These paints are shared by every instance, and their text sizes are converted from dp once,
	 * when the class loads.
	 */
	private static final Paint PERIOD_BG_PAINT = new Paint();
	private static final TextPaint PERIOD_LABEL_PAINT;
	private static final Paint HARD_LINE_PAINT;
	private static final Paint SOFT_LINE_PAINT;
	private static final TextPaint SCORE_LABEL_PAINT;
	private static final TextPaint TEAM_LABEL_PAINT;

	static {
		PERIOD_BG_PAINT.setColor(Color.parseColor("#f7f7f7"));

		PERIOD_LABEL_PAINT = new TextPaint();
		PERIOD_LABEL_PAINT.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		PERIOD_LABEL_PAINT.setTextSize(App.toPixels(16));
		PERIOD_LABEL_PAINT.setTextAlign(Paint.Align.CENTER);
		PERIOD_LABEL_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
		PERIOD_LABEL_PAINT.setColor(Color.parseColor("#dddddd"));

		HARD_LINE_PAINT = new Paint();
		HARD_LINE_PAINT.setColor(Color.parseColor("#cccccc"));
		HARD_LINE_PAINT.setStrokeWidth(2);

		SOFT_LINE_PAINT = new Paint();
		SOFT_LINE_PAINT.setColor(Color.parseColor("#33cccccc"));
		SOFT_LINE_PAINT.setStrokeWidth(2);

		// Copying the period paint keeps its anti-aliasing, centre alignment and bold face; only
		// the size and colour change.
		SCORE_LABEL_PAINT = new TextPaint(PERIOD_LABEL_PAINT);
		SCORE_LABEL_PAINT.setTextSize(App.toPixels(10));
		SCORE_LABEL_PAINT.setColor(Color.parseColor("#aaaaaa"));

		TEAM_LABEL_PAINT = new TextPaint(PERIOD_LABEL_PAINT);
		TEAM_LABEL_PAINT.setTextSize(App.toPixels(14));
		TEAM_LABEL_PAINT.setColor(Color.parseColor("#aaaaaa"));
	}

	private MatchStats _matchStats;
	private Paint wormHomeLinePaint;
	private Paint wormAwayLinePaint;
	private Paint wormHomeFillPaint;
	private Paint wormAwayFillPaint;

	private int _fullWidth;
	private int _wormRegionWidth;
	private int _wormRegionHeight;
	private int _wormXstart;

	public MatchStatsWormView(Context context, MatchStats matchStats) {
		super(context);
		_matchStats = matchStats;
		// The height is fixed at 101dp, and onDraw places the period labels and team names at
		// absolute dp offsets inside it.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(101)));
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		_fullWidth = w;
		// Leaves a 30dp margin on each side, the left for team names and the right for score
		// labels. At 1dp=1px, a 360px view gives a 300px region running from x=30 to x=330.
		_wormRegionWidth = w - App.toPixels(60);
		_wormRegionHeight = h;
		_wormXstart = App.toPixels(30);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Team homeTeam = Teams.getInstance().getTeam(_matchStats.getHomeTeamID());
		Team awayTeam = Teams.getInstance().getTeam(_matchStats.getAwayTeamID());
		// Falls back to fixed colours when a team has no primary colour.
		String homeTeamColour = homeTeam.getPrimaryColour() != null ? homeTeam
				.getPrimaryColour() : "#aa0000";
		String awayTeamColour = awayTeam.getPrimaryColour() != null ? awayTeam
				.getPrimaryColour() : "#0000aa";
		// Paints are rebuilt on every draw from the current team colours; each fill uses the same
		// colour passed through Utils.colorWithAlpha with 30.
		wormHomeLinePaint = new Paint();
		wormHomeLinePaint.setStrokeWidth(App.toPixels(2));
		wormHomeLinePaint.setStyle(Paint.Style.STROKE);
		wormHomeLinePaint.setColor(Color.parseColor(homeTeamColour));
		wormHomeFillPaint = new Paint();
		wormHomeFillPaint.setStyle(Paint.Style.FILL);
		wormHomeFillPaint.setColor(Utils.colorWithAlpha(Color.parseColor(homeTeamColour), 30));
		wormAwayLinePaint = new Paint();
		wormAwayLinePaint.setStrokeWidth(App.toPixels(2));
		wormAwayLinePaint.setStyle(Paint.Style.STROKE);
		wormAwayLinePaint.setColor(Color.parseColor(awayTeamColour));
		wormAwayFillPaint = new Paint();
		wormAwayFillPaint.setStyle(Paint.Style.FILL);
		wormAwayFillPaint.setColor(Utils.colorWithAlpha(Color.parseColor(awayTeamColour), 30));

		int totalSeconds = _matchStats.getTotalSeconds();

		List<MatchStatsWormViewPoint> points = new ArrayList<MatchStatsWormView.MatchStatsWormViewPoint>();
		// This is the largest absolute margin seen, and it sets the vertical scale. maxScore below
		// takes the next multiple of 15 strictly above it: 0 gives 15, 14 gives 15, 15 gives 30
		// and 20 gives 30.
		int maxMagnitude = 0;
		for (MatchStats.Event event : _matchStats.getEvents()) {
			// Only playing events become points. Each x is the fraction of total seconds elapsed
			// and each y is the home-minus-away margin. Points are joined in list order.
			if (event instanceof MatchStats.PlayingEvent) {
				MatchStats.PlayingEvent scoreEvent = (MatchStats.PlayingEvent) event;
				MatchStatsWormViewPoint point = new MatchStatsWormViewPoint((float) scoreEvent
						.getElapsedMatchSeconds() / (float) totalSeconds, scoreEvent
						.getHomeTeamScore() - scoreEvent.getAwayTeamScore());
				points.add(point);
				maxMagnitude = Math.max(maxMagnitude,
						Math.abs(scoreEvent.getHomeTeamScore() - scoreEvent.getAwayTeamScore()));
			}
		}

		// Round up to nearest multiple of 15
		int maxScore = (int) (Math.ceil((double) (maxMagnitude + 1) / 15.0) * 15.0);

		// Integer division, so any leftover pixels at the right stay unshaded; 300px over 4
		// periods gives 75px each.
		int periodWidth = _wormRegionWidth / _matchStats.getTotalPeriods();

		for (int i = 0; i < _matchStats.getTotalPeriods(); i++) {
			int periodXstart = _wormXstart + periodWidth * i;

			// Shades every other period, starting with the first.
			if (i % 2 == 0) {
				canvas.drawRect(new Rect(periodXstart, 0, periodXstart + periodWidth,
						_wormRegionHeight), PERIOD_BG_PAINT);
			}
			// Period i takes its label from entry i of the shared period info, so that list needs
			// at least getTotalPeriods() entries.
			canvas.drawText(
					Properties.getInstance().getPeriodInfo().get(i).getShortName(),
					periodXstart + periodWidth / 2, App.toPixels(90), PERIOD_LABEL_PAINT);
		}

		// Draws the top border across the full width, then the two side borders of the worm region
		// and its zero line.
		canvas.drawLine(0, 0, _fullWidth, 0, HARD_LINE_PAINT);
		canvas.drawLine(_wormXstart, 0, _wormXstart, _wormRegionHeight, HARD_LINE_PAINT);
		canvas.drawLine(_wormXstart + _wormRegionWidth, 0, _wormXstart + _wormRegionWidth,
				_wormRegionHeight, HARD_LINE_PAINT);

		canvas.drawLine(_wormXstart, _wormRegionHeight / 2.0F, _wormXstart + _wormRegionWidth,
				_wormRegionHeight / 2.0F, HARD_LINE_PAINT);

		if (points.size() > 0) {
			MatchStatsWormViewPoint point = points.get(0);

			Path currentPath;

			float lastXCoord = 0;

			List<Path> paths = new ArrayList<Path>();

			// The first point's leader decides which colour the even-indexed paths get; a tied
			// score counts as the home side.
			boolean startWithHomeTeam = point.isEvenOrHomeTeamWinning();
			boolean runningTeam = point.isEvenOrHomeTeamWinning();
			// Drawing starts at the left edge on the midline, which is a margin of zero.
			float[] xy = new float[] { _wormXstart, (float) _wormRegionHeight / 2 };
			currentPath = new Path();

			currentPath.moveTo(xy[0], xy[1]);
			for (int i = 0; i < points.size(); i++) {
				point = points.get(i);
				float[] pointXy = point.getCoordsForMaxScore(maxScore);
				// Hold the previous score until this point's time, then step to the new score
				currentPath.lineTo(pointXy[0], xy[1]);
				// If the leader is unchanged, the path steps straight to the new margin.
				if (runningTeam == point.isEvenOrHomeTeamWinning()) {
					currentPath.lineTo(pointXy[0], pointXy[1]);
				} else {
					// If the leader changed, this path drops to zero and ends there. A new path
					// starts on the midline and moves to the new margin, so consecutive paths
					// alternate between home and away.
					currentPath.lineTo(pointXy[0], (float) _wormRegionHeight / 2);
					paths.add(currentPath);
					Path newPath = new Path();
					newPath.moveTo(pointXy[0], (float) _wormRegionHeight / 2);
					newPath.lineTo(pointXy[0], pointXy[1]);
					currentPath = newPath;
					runningTeam = point.isEvenOrHomeTeamWinning();
				}
				lastXCoord = pointXy[0];
				xy = pointXy;
			}
			// Once the match is over, the final margin is held out to the right edge; otherwise
			// the worm stops at the last event.
			if (_matchStats.getStatus() == Match.Status.POST) {
				currentPath.lineTo(_wormXstart + _wormRegionWidth, xy[1]);
				lastXCoord = _wormXstart + _wormRegionWidth;
			}
			paths.add(currentPath);

			// The fill is painted only when a last x position has been recorded.
			if (lastXCoord > 0) {
				for (int i = 0; i < paths.size(); i++) {
					Path p = paths.get(i);
					Path filledPath = new Path(p);
					// Earlier paths already end on the midline, so close() seals them back to
					// their midline start. The last path may end away from zero and needs the
					// extra drop first.
					if (i == paths.size() - 1) { // This is the last path. The
													// fill needs closing off
						filledPath.lineTo(lastXCoord, _wormRegionHeight / 2.0F);
					}
					filledPath.close();
					// Even indexes take the starting leader's colour, matching the alternation set
					// up while splitting paths.
					if (i % 2 == (startWithHomeTeam ? 0 : 1)) {
						canvas.drawPath(filledPath, wormHomeFillPaint);
					} else {
						canvas.drawPath(filledPath, wormAwayFillPaint);
					}
				}
			}

			// Outlines are drawn after all fills, so the translucent fills never cover a line.
			for (int i = 0; i < paths.size(); i++) {
				Path p = paths.get(i);
				if (i % 2 == (startWithHomeTeam ? 0 : 1)) {
					canvas.drawPath(p, wormHomeLinePaint);
				} else {
					canvas.drawPath(p, wormAwayLinePaint);
				}
			}
		}

		// Soft gridlines run across the region at one, two and four sixths of the height. The
		// midline gets soft stubs only in the margins, because the hard zero line covers it inside
		// the region.
		canvas.drawLine(_wormXstart, _wormRegionHeight / 6.0F, _wormXstart + _wormRegionWidth,
				_wormRegionHeight / 6.0F, SOFT_LINE_PAINT);
		canvas.drawLine(_wormXstart, _wormRegionHeight / 6.0F * 2, _wormXstart + _wormRegionWidth,
				_wormRegionHeight / 6.0F * 2, SOFT_LINE_PAINT);
		canvas.drawLine(0, _wormRegionHeight / 6.0F * 3, _wormXstart, _wormRegionHeight / 6.0F * 3,
				SOFT_LINE_PAINT);
		canvas.drawLine(_wormXstart, _wormRegionHeight / 6.0F * 4, _wormXstart + _wormRegionWidth,
				_wormRegionHeight / 6.0F * 4, SOFT_LINE_PAINT);

		// Dashes at five sixths of the height leave a 30dp gap centred in each period, where its
		// label sits. At 1dp=1px, a 75px period gives two 22px dashes.
		float periodSeparatorLineWidth = (periodWidth - App.toPixels(30)) / 2;
		for (int i = 0; i < _matchStats.getPeriods().size() * 2; i++) {
			int period = i / 2;

			if (i % 2 == 0) {
				// First segment of line
				canvas.drawLine(_wormXstart + period * periodWidth, _wormRegionHeight / 6.0F * 5,
						_wormXstart + period * periodWidth + periodSeparatorLineWidth,
						_wormRegionHeight / 6.0F * 5, SOFT_LINE_PAINT);
			} else {
				// Second segment of line
				canvas.drawLine(_wormXstart + (period + 1) * periodWidth - periodSeparatorLineWidth,
						_wormRegionHeight / 6.0F * 5, _wormXstart + (period + 1) * periodWidth,
						_wormRegionHeight / 6.0F * 5, SOFT_LINE_PAINT);
			}

		}

		// Draws short soft ticks at the zero line in the right margin, one just past the region
		// border and one against the view's right edge.
		float lineStart = _wormXstart + _wormRegionWidth + 1;
		int lineLength = App.toPixels(8);
		canvas.drawLine(lineStart, _wormRegionHeight / 6.0F * 3, lineStart + lineLength,
				_wormRegionHeight / 6.0F * 3, SOFT_LINE_PAINT);
		canvas.drawLine(_fullWidth - lineLength, _wormRegionHeight / 6.0F * 3, _fullWidth,
				_wormRegionHeight / 6.0F * 3, SOFT_LINE_PAINT);

		// The labels at one to five sixths of the height read 2, 1, 0, 1, 2 times maxDivider. With
		// maxScore 30 that gives 20, 10, 0, 10, 20, which is the margin each gridline stands for.
		int maxDivider = maxScore / 3;

		for (int i = 1; i <= 5; i++) {
			canvas.drawText(Integer.toString(Math.abs(i - 3) * maxDivider), _wormXstart
					+ _wormRegionWidth + App.toPixels(15), _wormRegionHeight / 6.0F * i
					+ App.toPixels(4), SCORE_LABEL_PAINT);
		}

		// Rotates -90 degrees about (15dp, 26dp), so the home name reads upwards beside the upper
		// half. The away name does the same about 76dp, beside the lower half.
		canvas.save();
		canvas.translate(App.toPixels(15), App.toPixels(26));
		canvas.rotate(-90);
		canvas.translate(App.toPixels(-15), App.toPixels(-26));
		canvas.drawText(homeTeam.getShortName(), App.toPixels(15), App.toPixels(31), TEAM_LABEL_PAINT);
		canvas.restore();

		canvas.save();
		canvas.translate(App.toPixels(15), App.toPixels(76));
		canvas.rotate(-90);
		canvas.translate(App.toPixels(-15), App.toPixels(-76));
		canvas.drawText(awayTeam.getShortName(), App.toPixels(15), App.toPixels(81), TEAM_LABEL_PAINT);
		canvas.restore();
	}

	/**
	 * One plotted event: _time is the fraction of the match elapsed, from 0 to 1, and _score is
	 * the home-minus-away margin.
	 */
	class MatchStatsWormViewPoint {
		private float _time;
		private int _score;

		public MatchStatsWormViewPoint(float time, int score) {
			_time = time;
			_score = score;
		}

		public boolean isEvenOrHomeTeamWinning() {
			return _score >= 0;
		}

		/**
		 * Maps time linearly across the region. The margin maps so that +max reaches the top, 0
		 * the midline and -max the bottom. With height 100, max 30 and score 15, y = 50 - 0.5*50 =
		 * 25.
		 */
		public float[] getCoordsForMaxScore(int max) {
			return new float[] { _time * _wormRegionWidth + _wormXstart,
					0 - ((((float) _score) / (float) max) * ((float) _wormRegionHeight / 2))
							+ ((float) _wormRegionHeight / 2) };
		}

	}
}
