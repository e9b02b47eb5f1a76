/*
 * Builds the 28dp grey heading rows of the fixture list. One constructor labels a date as a bold
 * day with ordinal followed by month and year, prefixed "TODAY - " for today, and can add a
 * right-aligned "Powered by" label and odds logo. The other labels the bye section. Both call
 * initViews first, which sets the row's size, background and padding and creates the label they
 * then fill.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FixtureListSectionHeader extends RelativeLayout {
  private TextView _dateLabel;
  private ImageView _oddsLogo;
  private TextView _oddsLabel;

  /**
   * Shared by all headers and bound to the device's default time zone when the class loads; "EEEE
   * d" gives weekday and day number, with the ordinal suffix appended afterwards.
   */
  private static SimpleDateFormat DAY_FORMATTER;
  private static SimpleDateFormat MONTH_FORMATTER;

  static {
    DAY_FORMATTER = new SimpleDateFormat("EEEE d");
    DAY_FORMATTER.setCalendar(Calendar.getInstance(TimeZone.getDefault()));

    MONTH_FORMATTER = new SimpleDateFormat("MMMM yyyy");
    MONTH_FORMATTER.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
  }

  public FixtureListSectionHeader(Context context, Date date, boolean showOdds) {
    super(context);

    initViews(context);

    String dayString = DAY_FORMATTER.format(date);
    // The suffix is appended directly to the day number, using the date's day of month.
    dayString += Utils.getOrdinalStringFromInteger(date.getDate());

    if (Utils.isSameDay(date, new Date())) {
      dayString = "TODAY - " + dayString;
    }

    String monthString = MONTH_FORMATTER.format(date);

    SpannableString spannableString = new SpannableString(String.format("%s %s", dayString, monthString));
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, dayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, dayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The month span starts at dayString.length() + 1 to skip the single space the format string
    // puts between the two parts.
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#595959")), dayString.length() + 1, dayString.length() + 1 + monthString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    _dateLabel.setText(spannableString);

    if (!showOdds) {
      return;
    }

    _oddsLogo = new ImageView(context);
    _oddsLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.odds_fixture_logo));
    // A fixed ID lets the label's LEFT_OF rule find the logo; the logo must be added before that
    // rule is resolved at layout.
    _oddsLogo.setId(55646);

    LayoutParams oddsLogoLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    oddsLogoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    oddsLogoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    oddsLogoLayout.rightMargin = App.toPixels(8);
    oddsLogoLayout.bottomMargin = App.toPixels(4);
    addView(_oddsLogo, oddsLogoLayout);

    _oddsLabel = new TextView(context);
    _oddsLabel.setTextSize(11);
    _oddsLabel.setGravity(Gravity.CENTER_VERTICAL);
    _oddsLabel.setTextColor(Color.parseColor("#595959"));
    _oddsLabel.setText("Powered by");

    LayoutParams oddsLabelLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    oddsLabelLayout.addRule(RelativeLayout.LEFT_OF, _oddsLogo.getId());
    oddsLabelLayout.rightMargin = App.toPixels(5);
    addView(_oddsLabel, oddsLabelLayout);
  }

  /**
   * Heading for the bye section, whose wording is longer for rugby union brands.
   */
  public FixtureListSectionHeader(Context context) {
    super(context);

    initViews(context);

    SpannableString spannableString = new SpannableString(App.brand.isRugbyUnion() ? "Teams with byes or no match" : "Teams with byes");
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    _dateLabel.setText(spannableString);
  }

  /**
   * Must run before either constructor sets text, since it creates _dateLabel; padding is 9dp left
   * and 6dp top.
   */
  void initViews(Context context)
  {
    setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, App.toPixels(28)));
    setBackgroundColor(Color.parseColor("#e8e8e8"));
    setPadding(App.toPixels(9), App.toPixels(6), 0, 0);

    _dateLabel = new TextView(context);
    _dateLabel.setTextSize(11);
    _dateLabel.setGravity(Gravity.CENTER_VERTICAL);
    addView(_dateLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }
}
