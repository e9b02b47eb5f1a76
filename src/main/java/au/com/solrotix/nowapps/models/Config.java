/*
 * Holds the league configuration from the server as one shared instance. refresh asks for the
 * configuration of the competition chosen in settings, replaces the stored data with the response
 * and hands this instance to the handler. The getters read the league id, the long and short names
 * and the season from that data. Ladder.refresh reads the season from here, so the ladder asks for
 * whatever season was last loaded.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SettingsManager;

public class Config extends Model {

    private Config() {
    }

    private static class SingletonHolder {
        public static final Config INSTANCE = new Config();
    }

    public static Config getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps the given data in a separate object, apart from the shared instance.
     */
    public Config(JsonObject data) {
        super(data);
    }

    public void refresh(final CompletionHandler<Config> completionHandler) {
        Competition requested = SettingsManager.getInstance().getCurrentCompetition();
        HTTPClient.getInstance().getConfig(requested, new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                 JsonObject result, Exception ex) {
                // The data is replaced with whatever the response holds; the handler gets only
                // this instance, never the exception.
                setData(result);
                if (completionHandler != null) {
                    completionHandler.onComplete(Config.this);
                }
            }
        });
    }

    public int getLeagueID() {
        return getData().getInt("id");
    }

    public String getName() {
        // The names sit in a nested "name" object under the keys "long" and "short".
        return getStringCleanedWithNullCheck((getData().getObject("name")).getString("long"));
    }

    public String getShortName() {
        return getStringCleanedWithNullCheck((getData().getObject("name")).getString("short"));
    }

    public int getSeason() {
        return getData().getInt("season");
    }
}
