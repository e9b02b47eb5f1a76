/*
 * Builds a match-start notice from an Intent's "matchid" and "leagueCode" string extras, or
 * returns null if the intent is null, either extra is missing, or the ID doesn't parse.
 */
package au.com.solrotix.nowapps.models;

import android.content.Intent;

public class MatchStartedNotification {

    public int matchID;
    public String competitionCode;

    public static MatchStartedNotification fromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("matchid") && intent.hasExtra("leagueCode")) {
            try {
                MatchStartedNotification result = new MatchStartedNotification();
                // For example, "42" gives 42, while "abc" or a non-string extra causes a
                // NumberFormatException, so the method returns null.
                result.matchID = Integer.parseInt(intent.getStringExtra("matchid"));
                result.competitionCode = intent.getStringExtra("leagueCode");
                return result;
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return null;
    }
}
