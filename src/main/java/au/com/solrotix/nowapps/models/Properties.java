/*
 * Holds app-wide settings fetched from the server as one shared JSON object, and reads typed
 * values from its sections: period names and lengths, a Twitter list slug, an advertising prefix,
 * the last home-and-away round and menu additions. refresh asks HTTPClient for the properties,
 * stores whatever result the callback passes through setData, then hands the shared instance to
 * the optional handler. Every reader goes through getData, so each reflects the most recently
 * stored result. Menu augment records also read and write a per-ID alerted flag in SettingsManager
 * and parse their creation time with the shared static date formatter.
 */
package au.com.solrotix.nowapps.models;

import android.util.Base64;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SettingsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Properties extends Model {
    /**
     * Shared by every MenuAugment's getCreateDateTime; it expects a full month name in US English,
     * a comma, a two-digit day, the year, and 24-hour time with seconds.
     */
    private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.US);

    static {
        // Gives the formatter a calendar in the device's default time zone, so parsed times are
        // read as local wall-clock time.
        _dateFormatter.setCalendar(
                Calendar.getInstance(
                        TimeZone.getDefault()
                )
        );
    }

    private Properties() {
    }

    /**
     * Initialization-on-demand holder: the single instance is created on the first call, and class
     * loading keeps that creation thread-safe.
     */
    public static Properties getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler<Properties> completionHandler) {
        HTTPClient.getInstance().getProperties(new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception error) {
                // The error argument is not consulted, and the handler receives the instance
                // rather than the error, so callers see the outcome only through the stored data.
                Properties.this.setData(result);
                if (completionHandler != null) {
                    completionHandler.onComplete(Properties.this);
                }
            }
        });
    }

    /**
     * One PeriodInfo per "period" entry, in array order; a missing array gives an empty list. The
     * capacity of 4 is only the initial size, and the list grows past it.
     */
    public List<PeriodInfo> getPeriodInfo() {
        List<PeriodInfo> periodInfos = new ArrayList<PeriodInfo>(4);
        JsonArray<JsonObject> periods = this.getData().getArrayOfObjects("period");
        if (periods != null) {
            for (JsonObject period : periods) {
                periodInfos.add(new PeriodInfo(period));
            }
        }
        return periodInfos;
    }

    /**
     * These readers check nothing on the way down, so they assume every nested object they step
     * through is present.
     */
    public String getTwitterListSlug() {
        return this.getData().getObject("twitter").getString("listSlug");
    }

    public String getGoogleDFPPrefix() {
        return this.getData().getObject("advertising").getObject("googleDFP").getString("prefix");
    }

    /**
     * Takes only the first element of the "lastHomeAwayRound" array.
     */
    public int getLastHomeAwayRound() {
        return this.getData().getArray("lastHomeAwayRound").getInt(0);
    }

    /**
     * Same pattern as getPeriodInfo: entries keep their array order, and a missing "menuAugment"
     * array gives an empty list.
     */
    public List<MenuAugment> getMenuAugments() {
        List<MenuAugment> menuAugments = new ArrayList<MenuAugment>();
        JsonArray<JsonObject> augments = this.getData().getArrayOfObjects("menuAugment");

        if (augments != null) {
            for (JsonObject menuAugment : augments) {
                menuAugments.add(new MenuAugment(menuAugment));
            }
        }

        return menuAugments;
    }

    private static class SingletonHolder {
        public static final Properties INSTANCE = new Properties();
    }

    /**
     * An inner, non-static class, so each one holds a reference to its Properties instance. Names
     * come from "name" and "completeName", each with brief, short and long variants.
     */
    public class PeriodInfo extends Model {
        public PeriodInfo(JsonObject data) {
            super(data);
        }

        public String getBriefName() {
            return this.getData().getObject("name").getString("brief");
        }

        public String getShortName() {
            return this.getData().getObject("name").getString("short");
        }

        public String getLongName() {
            return this.getData().getObject("name").getString("long");
        }

        public String getCompletionBriefName() {
            return this.getData().getObject("completeName").getString("brief");
        }

        public String getCompletionShortName() {
            return this.getData().getObject("completeName").getString("short");
        }

        public String getCompletionLongName() {
            return this.getData().getObject("completeName").getString("long");
        }

        public int getDefaultSeconds() {
            return this.getData().getInt("defaultSeconds");
        }
    }

    public class MenuAugment extends Model {
        public MenuAugment(JsonObject data) {
            super(data);
        }

        public boolean isDefaultView() {
            return getData().getBoolean("defaultView");
        }

        public String getAlertMessage() {
            return getStringCleanedWithNullCheck(getData().getString("alertMessage"));
        }

        public boolean hasBeenAlerted() {
            // The key is built from the augment's ID, so ID 7 gives "Augment_7_alerted". It reads
            // false until setHasBeenAlerted writes the same key.
            return SettingsManager.getInstance().getBoolean(String.format("Augment_%d_alerted",getID()),false);
        }

        public void setHasBeenAlerted(boolean beenAlerted) {
            SettingsManager.getInstance().setBoolean(String.format("Augment_%d_alerted", getID()),beenAlerted);
        }

        public String getLink() {
            return getStringCleanedWithNullCheck(getData().getString("link"));
        }

        public String getLabel() {
            return getStringCleanedWithNullCheck(getData().getString("label"));
        }

        public int getID() {
            return getData().getInt("id");
        }

        /**
         * Any failure while reading or parsing the value gives null rather than an exception.
         */
        public Date getCreateDateTime() {
            try {
                return _dateFormatter.parse(this.getStringCleanedWithNullCheck(this.getData().getString("createDateTime")));
            }
            catch (Exception exc) {
                return null;
            }
        }

        public int getPosition() {
            return getData().getInt("position");
        }

        /**
         * Gives a type only when both "icon" and its "type" key exist; otherwise it returns null.
         */
        public String getIconType() {
            return getData().containsKey("icon") && getData().getObject("icon").containsKey("type") ?
                getData().getObject("icon").getString("type") :
                null;
        }

        public byte[] getIconData() {
            // Returns null without "icon" or "base64". Malformed input
            // throws IllegalArgumentException from decode.
            return getData().containsKey("icon") && getData().getObject("icon").containsKey("base64") ?
                    Base64.decode(getData().getObject("icon").getString("base64"), Base64.DEFAULT) :
                    null;
        }
    }
}
