/*
 * Stores app settings in a private SharedPreferences file whose name includes the brand's league
 * code, so each brand keeps separate values. It resolves the current competition by matching a
 * stored code against the supported-competitions list. It also saves a favourite team's name and
 * ID under keys built from the competition code. Writes use commit, and the public setters post a
 * change broadcast through BroadcastCenter so listeners can reload.
 */
package au.com.solrotix.nowapps;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Team;

import java.util.List;

public class SettingsManager {
    public static final String FAVORITE_TEAM_CHANGED_BROADCAST = "TeamChangedBroadcast";
    public static final String COMPETITION_CHANGED_BROADCAST = "CompetitionChangedBroadcast";


    private SharedPreferences _preferences;
    /**
     * setCurrentCompetition clears this to null, so the next getCurrentCompetition call resolves
     * again from preferences.
     */
    Competition _currentCompetition;

    private SettingsManager() {
        _preferences = App.context.getSharedPreferences("ESPNNowAppsPrefs" + App.brand.getLeagueCode(), Context.MODE_PRIVATE);

    }

    private static class SingletonHolder {
        public static final SettingsManager INSTANCE = new SettingsManager();
    }

    public static SettingsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void setBoolean(String key, boolean value) {
        _preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Matches the stored CompetitionCode case-insensitively against the supported list. If no code
     * is stored or none matches, it picks the first supported competition and stores its code
     * without a broadcast. It returns null while the supported list is not loaded, and an empty
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    public synchronized Competition getCurrentCompetition() {
        if (_currentCompetition == null) {
            List<Competition> supportedCompetitions = Competitions.getInstance().getSupportedCompetitions();
            if (supportedCompetitions == null)
                return _currentCompetition;

            // Get competition code from local storage, return competition if there is a match
            String currCompCode = _preferences.getString("CompetitionCode", null);
            if (currCompCode != null) {
                    for (Competition currComp : supportedCompetitions) {
                    if (currComp.getCode().equalsIgnoreCase(currCompCode)) {
                        return currComp;
                    }
                }
            }
            // Set and return first competition
            Competition comp = supportedCompetitions.get(0);
            setCurrentCompetition(comp, false);
            return comp;
        }

        return _currentCompetition;
    }

    public void setCurrentCompetition(Competition currentCompetition) {
        setCurrentCompetition(currentCompetition, true);
    }

    /**
     * The package-private form with the flag lets getCurrentCompetition store its fallback without
     * posting a change broadcast.
     */
    synchronized void setCurrentCompetition(Competition currentCompetition, boolean andPostBroadcast) {
        _preferences.edit().putString("CompetitionCode", currentCompetition.getCode()).commit();
        _currentCompetition = null;
        if (andPostBroadcast)
            BroadcastCenter.getInstance().postBroadcast(COMPETITION_CHANGED_BROADCAST, null);
    }

    public void setFavoriteTeamForCompetition(Team team, Competition competition) {
        setFavoriteTeamForCompetition(team, competition, true);
    }

    /**
     * Writes two keys per competition code: code "ABC" and team ID 5 give Favorite_ABC = team name
     * and FavoriteID_ABC = "5". The ID is stored as a string.
     */
    synchronized void setFavoriteTeamForCompetition(Team team, Competition competition, boolean andPostBroadcast) {
        String prefsKey = "Favorite_" + competition.getCode();
        String prefsIDKey = "FavoriteID_" + competition.getCode();
        _preferences.edit().putString(prefsKey, team.getName()).commit();
        _preferences.edit().putString(prefsIDKey, "" + team.getTeamID()).commit();
        if (andPostBroadcast)
            BroadcastCenter.getInstance().postBroadcast(FAVORITE_TEAM_CHANGED_BROADCAST, null);
    }

    public String getFavoriteTeamForCompetition(Competition competition) {
        String prefsKey = "Favorite_" + competition.getCode();
        if (_preferences.contains(prefsKey)) {
            return _preferences.getString(prefsKey, null);
        }
        return null;
    }

    /**
     * Parses the string ID saved by setFavoriteTeamForCompetition, and returns 0 when no favourite
     * is saved.
     */
    public int getFavoriteTeamIDForCompetition(Competition competition) {
        String prefsIDKey = "FavoriteID_" + competition.getCode();
        if (_preferences.contains(prefsIDKey)) {
            return Integer.parseInt(_preferences.getString(prefsIDKey, null));
        }
        return 0;
    }

    public void removeFavoriteTeamForCompetition(Competition competition) {
        removeFavoriteTeamForCompetition(competition, true);
    }

    /**
     * Removes both favourite keys, and broadcasts even when neither key existed.
     */
    public void removeFavoriteTeamForCompetition(Competition competition, boolean andPostBroadcast) {
        _preferences.edit().remove("Favorite_" + competition.getCode()).commit();
        _preferences.edit().remove("FavoriteID_" + competition.getCode()).commit();
        if (andPostBroadcast)
            BroadcastCenter.getInstance().postBroadcast(FAVORITE_TEAM_CHANGED_BROADCAST, null);
    }
}
