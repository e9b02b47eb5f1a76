/*
 * Draws one match as a list row, painting most of it straight onto the canvas rather than using
 * child views. The row shows a rotated status label, home and away rows with badge, name and (once
 * started) score, and a venue or live-action line. Finished matches with a matched video also get
 * a thumbnail and title strip. The constructor resolves teams and stats, adds real Buttons only
 * for pre-match odds, a tap target for the video, and starts the thumbnail download. Stats
 * broadcasts replace _stats and trigger a redraw, and dispatchDraw reads all state fresh on each
 * pass.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.models.VideoFeed;

import java.text.DecimalFormat;
import java.util.List;

public class FixtureListItem extends FrameLayout {
  private Match _match;
  private Team _homeTeam;
  private Team _awayTeam;
  /**
   * Starts as the match's own stats and is replaced by matchStatsUpdated; may be null, in which
   * case no odds buttons are built and the live line falls back to the stadium name.
   */
  private MatchStats _stats;
  /**
   * Non-null only for POST matches whose team names matched a feed video; it decides the taller
   * row height, the tap overlay and the video strip drawing.
   */
  private Video _matchVideo;

  /**
   * Decoded once when the class loads, through App.context, so that context must be set before the
   * first row is created; drawn until a thumbnail arrives.
   */
  private static final Bitmap placeholderImage = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.empty);

  /**
   * Stays null until the download callback decodes the bytes; dispatchDraw checks it to choose
   * between thumbnail plus play icon and the placeholder.
   */
  private Bitmap _downloadedImage;

  /**
   * Cached by onSizeChanged; both are zero until the first layout, and dispatchDraw positions
   * everything from them.
   */
  private int _viewWidth;
  private int _viewHeight;

  /**
   * Static paints are shared by every row, and the status, team and venue paints get their colours
   * set during each draw to match the row being painted.
   */
  private static final Paint BACKGROUND_PAINT = new Paint();
  private static final TextPaint STATUS_PAINT;
  private static final TextPaint TEAM_NAME_PAINT;
  private static final TextPaint TEAM_SCORE_PAINT;
  private static final TextPaint VENUE_ACTION_PAINT;
  private static final TextPaint VIDEO_TITLE_PAINT;

  private Button _homeTeamOddsButton;
  private Button _awayTeamOddsButton;

  static {
    BACKGROUND_PAINT.setColor(Color.WHITE);

    STATUS_PAINT = new TextPaint();
    STATUS_PAINT.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
    STATUS_PAINT.setTextSize(App.toPixels(15));
    STATUS_PAINT.setTextAlign(Paint.Align.CENTER);
    STATUS_PAINT.setTypeface(Typeface.DEFAULT_BOLD);

    TEAM_NAME_PAINT = new TextPaint();
    TEAM_NAME_PAINT.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
    TEAM_NAME_PAINT.setTextSize(App.toPixels(15));

    // Copies the name paint's flags and size, then right-aligns, so a score's x coordinate is its
    // right edge, 18dp in from the view's right.
    TEAM_SCORE_PAINT = new TextPaint(TEAM_NAME_PAINT);
    TEAM_SCORE_PAINT.setTextAlign(Paint.Align.RIGHT);

    VENUE_ACTION_PAINT = new TextPaint();
    VENUE_ACTION_PAINT.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
    VENUE_ACTION_PAINT.setTextSize(App.toPixels(11));

    VIDEO_TITLE_PAINT = new TextPaint();
    VIDEO_TITLE_PAINT.setColor(Color.parseColor("#333333"));
    VIDEO_TITLE_PAINT.setTextSize(App.toPixels(13));
  }

  /**
   * Reads _stats at call time, so the answer follows the latest stats broadcast, while the buttons
   * themselves are created only in the constructor.
   */
  public boolean isShowingOdds() {
    // Same condition as the odds-button block in the constructor, and the buttons were built.
    return _homeTeamOddsButton != null && _match.getStatus() == Match.Status.PRE && _stats != null && _stats.getHomeTeamOdds() > 0 && _stats.getAwayTeamOdds() > 0;
  }

  /**
   * Both odds buttons share this handler; it launches whatever activity handles a VIEW intent for
   * the brand's odds URL.
   */
  private void oddsButtonTapped() {
    Uri uri = Uri.parse(App.brand.getOddsCellTargetUrl());
    Intent i = new Intent(Intent.ACTION_VIEW, uri);
    getContext().startActivity(i);
  }

  /**
   * Fired from the video tap overlay with this row as the view and the matched video.
   */
  public static interface OnVideoClickListener {
    public void videoWasClicked(View view, Video video);
  }

  private OnVideoClickListener onVideoClickListener;

  public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
    this.onVideoClickListener = onVideoClickListener;
  }

  public FixtureListItem(Context context, Match match) {
    super(context);
    _match = match;
    _stats = match.getStats();
    // Either team can be missing; dispatchDraw skips a null team's row and getMatchVideo returns
    // null without searching.
    _homeTeam = Teams.getInstance().getTeam(_match.getHomeTeamID());
    _awayTeam = Teams.getInstance().getTeam(_match.getAwayTeamID());

    // Odds show only before kickoff and only when both prices are positive, so a zero on either
    // side shows no buttons at all.
    if (_match.getStatus() == Match.Status.PRE && _stats != null && _stats.getHomeTeamOdds() > 0 && _stats.getAwayTeamOdds() > 0) {
      // One gradient is used as the background of both buttons.
      GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor("#37bd56"), Color.parseColor("#10772e")});
      gd.setCornerRadius(App.toPixels(4));

      _homeTeamOddsButton = new Button(getContext());
      _homeTeamOddsButton.setTextColor(Color.WHITE);
      _homeTeamOddsButton.setBackgroundDrawable(gd);
      _homeTeamOddsButton.setGravity(Gravity.CENTER);
      _homeTeamOddsButton.setTypeface(Typeface.DEFAULT_BOLD);
      _homeTeamOddsButton.setPadding(0, 0, 0, 0);
      _homeTeamOddsButton.setTextSize(12);
      _homeTeamOddsButton.setFocusable(false);

      // Buttons are 56 by 21dp, 18dp from the right, at tops of 10dp and 35dp, the same tops as
      // the home and away rows drawn in dispatchDraw (10, then 10 + 19 + 6).
      LayoutParams homeOddsLayout = new LayoutParams(App.toPixels(56), App.toPixels(21), Gravity.RIGHT);
      homeOddsLayout.topMargin = App.toPixels(10);
      homeOddsLayout.rightMargin = App.toPixels(18);
      addView(_homeTeamOddsButton, homeOddsLayout);

      _awayTeamOddsButton = new Button(getContext());
      _awayTeamOddsButton.setTextColor(Color.WHITE);
      _awayTeamOddsButton.setBackgroundDrawable(gd);
      _awayTeamOddsButton.setGravity(Gravity.CENTER);
      _awayTeamOddsButton.setTypeface(Typeface.DEFAULT_BOLD);
      _awayTeamOddsButton.setPadding(0, 0, 0, 0);
      _awayTeamOddsButton.setTextSize(12);
      _awayTeamOddsButton.setFocusable(false);

      LayoutParams awayOddsLayout = new LayoutParams(App.toPixels(56), App.toPixels(21), Gravity.RIGHT);
      awayOddsLayout.topMargin = App.toPixels(35);
      awayOddsLayout.rightMargin = App.toPixels(18);
      addView(_awayTeamOddsButton, awayOddsLayout);

      // Formats with two fixed decimals, so 1.8 shows as "$1.80" and 12.5 as "$12.50".
      DecimalFormat df = new DecimalFormat("$0.00");
      _homeTeamOddsButton.setText(df.format(_stats.getHomeTeamOdds()));
      _awayTeamOddsButton.setText(df.format(_stats.getAwayTeamOdds()));

      _homeTeamOddsButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          oddsButtonTapped();
        }
      });

      _awayTeamOddsButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          oddsButtonTapped();
        }
      });
    }

    // getMatchVideo also stores its result in _matchVideo, so this assignment repeats that.
    if (getMatch().getStatus() == Match.Status.POST) {
      _matchVideo = getMatchVideo();
    }

    // Height in dp: 88 for a plain row, plus 50 for the video strip gives 138; converted to pixels
    // when the layout params are set.
    int height = _matchVideo != null ? 138 : 88;

    if (_matchVideo != null) {
      // An empty frame over the bottom 50dp only catches taps; the thumbnail and title under it
      // are painted by dispatchDraw.
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          if (onVideoClickListener != null) {
            onVideoClickListener.videoWasClicked(FixtureListItem.this, _matchVideo);
          }
        }
      });

      LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, App.toPixels(50));
      layout.gravity = Gravity.BOTTOM;

      addView(frameLayout, layout);

      // On failure the exception is non-null and nothing changes, so the placeholder stays; on
      // success the decoded bitmap replaces it at the next draw.
      HTTPClient.getInstance().getBitmapImage(_matchVideo.getImageURL(), new HTTPClient.ResultHandler<byte[]>() {
        @Override
        public void onResult(HTTPClient.Request request, HTTPClient.Response response, byte[] byteValue, Exception exception) {
          if (exception == null) {
            _downloadedImage = BitmapFactory.decodeByteArray(byteValue, 0, byteValue.length);
            invalidate();
          }
        }
      });
    }

    setWillNotDraw(false);
    // AbsListView params because the row is placed directly in a list; height comes from the 88 or
    // 138dp choice above.
    setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, App.toPixels(height)));

    setBackgroundColor(Color.parseColor("#e8e8e8"));

    // Every row hears every stats broadcast; matchStatsUpdated filters out those for other
    // matches.
    BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
      @Override
      public void onReceive(Broadcast broadcast) {
        matchStatsUpdated(broadcast);
      }
    });
  }

  /**
   * Ignores empty broadcasts, other matches, and stats whose entity tag equals the current one
   * ignoring case; the first stats after a null _stats are always taken.
   */
  private void matchStatsUpdated(Broadcast broadcast) {
    MatchStats updatedStats = (MatchStats) broadcast.getObject();

    if (updatedStats == null) {
      return;
    }

    if (updatedStats.getMatchID() != _match.getMatchID()) {
      return;
    }

    if (_stats != null && updatedStats.getEntityTag().equalsIgnoreCase(_stats.getEntityTag())) {
      return;
    }

    _stats = updatedStats;

    bindData();
  }

  /**
   * Only requests a redraw, since dispatchDraw reads _stats and _match directly.
   */
  private void bindData() {
    invalidate();
  }

  public Match getMatch() {
    return _match;
  }

  /**
   * Searches the feed with both team names as tags and takes the first result. Returns null if the
   * brand has no video, a team is unknown or nothing matches; in the first two cases _matchVideo
   * is left as it was.
   */
  public Video getMatchVideo() {
    Video video = null;
    if (App.brand.hasVideo() && _homeTeam != null && _awayTeam != null) {
      String[] tags = new String[] { _homeTeam.getName(), _awayTeam.getName()};
      List<Video> videos = VideoFeed.getInstance().getVideosMatchingTags(tags);
      video = videos.size() > 0 ? videos.get(0) : null;
      _matchVideo = video;
    }

    return video;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    _viewWidth = w;
    _viewHeight = h;
    super.onSizeChanged(w,h,oldw,oldh);
  }

  /**
   * Paints the card first and calls super last, so the odds buttons and tap overlay sit above the
   * painted content.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    int homeTeamScore = _match.getHomeTeamScore();
    int awayTeamScore = _match.getAwayTeamScore();

    Match.Status status = _match.getStatus();

    int radius = App.toPixels(4);
    // The card stops 8dp short of the bottom, leaving a strip of the grey row background between
    // rows.
    int statusHeight = _viewHeight - App.toPixels(8);

    String statusText = null;
    switch (status) {
      case PRE:
        statusText = Utils.time(_match.getDateTime()).toUpperCase();
        STATUS_PAINT.setColor(Color.parseColor("#666666"));
        break;
      case LIVE:
        statusText = "LIVE";
        STATUS_PAINT.setColor(Color.parseColor("#cc6000"));
        break;
      case POST:
        statusText = "FINAL";
        STATUS_PAINT.setColor(Color.parseColor("#0a9b07"));
        break;
    }

    Rect textBounds = new Rect();

    // White card inset 8dp on both sides, from the top down to statusHeight, with 4dp corners.
    RectF box = new RectF(App.toPixels(8), 0, _viewWidth - App.toPixels(8), statusHeight);
    canvas.drawRoundRect(box, radius, radius, BACKGROUND_PAINT);

    // Status text runs vertically along the right edge
    canvas.save();
    // After these two calls a local point (x, y) lands on screen at (viewWidth + y, statusHeight −
    // x), so text runs bottom to top.
    canvas.translate(_viewWidth, statusHeight);
    canvas.rotate(-90);

    STATUS_PAINT.getTextBounds(statusText, 0, statusText.length(), textBounds);
    // x = statusHeight / 2 with centre alignment centres the label vertically on the card; the y
    // value maps to screen x = text height + 17dp, so the glyphs lie about 17dp to 17dp plus text
    // height from the left edge, left of the badges at 37dp.
    canvas.drawText(statusText, statusHeight / 2, 0 - _viewWidth + textBounds.height() + App.toPixels(17), STATUS_PAINT);
    canvas.restore();

    // All in dp: home row top at 10, badge 26 by 19, and rows 6 apart, so the away row starts at
    // 10 + 19 + 6 = 35.
    int teamX = App.toPixels(37);
    int teamY = App.toPixels(10);
    int teamRowGap = App.toPixels(6);
    int teamW = App.toPixels(26);
    int teamH = App.toPixels(19);

    if (_homeTeam != null) {
      // The paints are shared, so they are restyled for each team before that team's text is
      // drawn.
      setTeamTextPaint(homeTeamScore, awayTeamScore, status, true);

      BitmapDrawable imageDrawable = _homeTeam.getImage();
      if (imageDrawable != null) {
        canvas.drawBitmap(imageDrawable.getBitmap(), null, new Rect(teamX, App.toPixels(10), teamX + teamW, teamY + teamH), null);
      }

      // Name starts 8dp right of the badge with its baseline 16dp below the row top.
      canvas.drawText(_homeTeam.getName(), teamX + teamW + App.toPixels(8), App.toPixels(16) + teamY, TEAM_NAME_PAINT);

      if (status != Match.Status.PRE) {
        canvas.drawText(Integer.toString(homeTeamScore), _viewWidth - App.toPixels(18), App.toPixels(15) + teamY, TEAM_SCORE_PAINT);
      }
    }

    teamY += teamRowGap + teamH;

    if (_awayTeam != null) {
      setTeamTextPaint(homeTeamScore, awayTeamScore, status, false);

      BitmapDrawable imageDrawable = _awayTeam.getImage();
      if (imageDrawable != null) {
        canvas.drawBitmap(imageDrawable.getBitmap(), null, new Rect(teamX, teamY, teamX + teamW, teamY + teamH), null);
      }

      canvas.drawText(_awayTeam.getName(), teamX + teamW + App.toPixels(8), App.toPixels(16) + teamY, TEAM_NAME_PAINT);

      if (status != Match.Status.PRE) {
        canvas.drawText(Integer.toString(awayTeamScore), _viewWidth - App.toPixels(18), App.toPixels(15) + teamY, TEAM_SCORE_PAINT);
      }
    }

    // The venue baseline becomes 35 + 19 + 15 = 69dp.
    teamY += teamH + App.toPixels(15);

    String venueText;

    // Live text: inside a period, football shows the elapsed time and other sports show phase then
    // period time, e.g. phase P and time T give "P T"; between periods only the phase shows.
    // Inside a period the last event is appended after " - ".
    if (status == Match.Status.LIVE && _stats != null) {
      boolean matchInPeriod = _stats.isWithinPeriod();

      if (matchInPeriod) {
        if (App.brand.isFootball()) {
          venueText = _stats.getElapsedTime();
        } else {
          venueText = String.format("%s %s", _stats.getCurrentPhase(), _stats.getCurrentPeriod().getElapsedTime());
        }
      } else {
        venueText = _stats.getCurrentPhase();
      }

      if (matchInPeriod) {
        MatchStats.PlayingEvent lastEvent = _stats.getLastPlayingEvent();

        if (lastEvent != null) {
          venueText += String.format(" - %s", lastEvent.getDescription(!App.brand.isFootball()));
        }
      }

      VENUE_ACTION_PAINT.setColor(Utils.liveTextColor());
    } else {
      // Any status other than LIVE, or LIVE with no stats yet, shows the stadium name in grey.
      venueText = _match.getStadium().getName();
      VENUE_ACTION_PAINT.setColor(Color.parseColor("#aaaaaa"));
    }

    canvas.drawText(venueText, teamX, teamY, VENUE_ACTION_PAINT);

    // Thumbnail 75 by 36dp starts 12dp below the venue baseline, spanning 81 to 117dp in the 138dp
    // row.
    if (_matchVideo != null) {
      int scaledImageWidth = App.toPixels(75);
      int scaledImageHeight = App.toPixels(36);

      int videoY = teamY + App.toPixels(12);

      if (_downloadedImage != null) {
        canvas.drawBitmap(_downloadedImage, null, new Rect(teamX, videoY, teamX + scaledImageWidth, videoY + scaledImageHeight), null);

        int offsetX = App.toPixels(20);
        // The play icon is decoded and faded to alpha 90 on every draw, then stretched into the
        // thumbnail inset 20dp at each side, i.e. 35dp wide by 36dp tall.
        canvas.drawBitmap(makeTransparent(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_media_play, new BitmapFactory.Options()), 90), null, new Rect(teamX + offsetX, videoY, teamX + scaledImageWidth - offsetX, videoY + scaledImageHeight), null);
      } else {
        canvas.drawBitmap(placeholderImage, null, new Rect(teamX, videoY, teamX + scaledImageWidth, videoY + scaledImageHeight), null);
      }

      int titleX = teamX + scaledImageWidth + App.toPixels(8);

      // Wrap width is viewWidth − 151dp; starting at 37 + 75 + 8 = 120dp, the title ends 31dp from
      // the right edge.
      StaticLayout titleLayout = new StaticLayout(_matchVideo.getTitle(), VIDEO_TITLE_PAINT, _viewWidth - teamX - App.toPixels(114), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);

      // Moves the origin to the title's top-left, level with the thumbnail, for the title only.
      canvas.save();
      canvas.translate(titleX, teamY + App.toPixels(12));
      titleLayout.draw(canvas);
      canvas.restore();
    }

    super.dispatchDraw(canvas);
  }

  /**
   * Pre-match names are plain dark grey, live names bold orange, and finished names bold grey
   * except the side with the higher score in blue; a draw leaves both grey. The score paint then
   * copies the final typeface and colour.
   */
  private void setTeamTextPaint(int homeTeamScore, int awayTeamScore, Match.Status matchState, boolean home) {
    switch (matchState) {
      case PRE:
        TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT);
        TEAM_NAME_PAINT.setColor(Color.parseColor("#444444"));
        break;
      case LIVE:
        TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
        TEAM_NAME_PAINT.setColor(Color.parseColor("#cc6000"));
        break;
      case POST:
        TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
        TEAM_NAME_PAINT.setColor(Color.parseColor("#666666"));
        if (home && homeTeamScore > awayTeamScore) {
          TEAM_NAME_PAINT.setColor(Color.parseColor("#034b92"));
        } else if (!home && awayTeamScore > homeTeamScore) {
          TEAM_NAME_PAINT.setColor(Color.parseColor("#034b92"));
        } else {
          TEAM_NAME_PAINT.setColor(Color.parseColor("#666666"));
        }
        break;
    }

    TEAM_SCORE_PAINT.setTypeface(TEAM_NAME_PAINT.getTypeface());
    TEAM_SCORE_PAINT.setColor(TEAM_NAME_PAINT.getColor());
  }

  /**
   * Returns a new ARGB_8888 bitmap of the same size, cleared to transparent, with the source drawn
   * at the given alpha; 90 gives about 35% opacity.
   */
  public Bitmap makeTransparent(Bitmap bit, int alpha) {
    Bitmap result = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawARGB(0, 0, 0, 0);
    Paint paint = new Paint();
    paint.setAlpha(alpha);
    canvas.drawBitmap(bit, 0, 0, paint);
    return result;
  }
}
