/*
 * Wraps one article's JSON object and reads each field on demand rather than storing it. The text
 * getters pass values through Model's cleaning helper, so blank or missing fields come back null.
 * The publish date is parsed with a single formatter shared by all articles.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsArticle extends Model {

    /**
     * The pattern expects a day name, day, month abbreviation, year, 24-hour time and zone; the US
     * locale lets English day and month names parse whatever the device locale is.
     */
    private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        // Gives the shared formatter a calendar in the device's default time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        _dateFormatter.setCalendar(calendar);
    }

    public NewsArticle(JsonObject data) {
        super(data);
    }

    public String getTitle() {
        return getStringCleanedWithNullCheck(getData().getString("title"));
    }

    public String getSummary() {
        // The summary comes from the "description" key.
        return getStringCleanedWithNullCheck(getData().getString("description"));
    }

    public String getSource() {
        return getStringCleanedWithNullCheck(getData().getString("source"));
    }

    /**
     * Returns null when the text is missing or does not match the pattern. The feed sort places
     * such articles last.
     */
    public Date getPublishDate() {
        String publishDateTime = getData().getString("publishDateTime");
        try {
            return publishDateTime != null ? _dateFormatter.parse(publishDateTime) : null;
        }
        catch (ParseException e) {

        }
        return null;
    }

    public String getURL() {
        // The URL comes from the "link" key.
        return getStringCleanedWithNullCheck(getData().getString("link"));
    }

    public String getImageURL() {
        return getStringCleanedWithNullCheck(getData().getString("image"));
    }
}
