/*
 * Keeps the team list as a "teams" array wrapped in a JSON object, fetched through HTTPClient, and
 * builds fresh Team objects from it on each lookup. getInstance returns the shared instance.
 * initForCompetition creates a separate instance that records a competition for getCompetition.
 * refresh replaces the stored list on success, or on failure when nothing is stored yet, and then
 * passes the error or null to the optional handler.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Teams extends Model implements Serializable {
    /**
     * Set only by initForCompetition; null on the shared instance.
     */
    private Competition _competition;

    private Teams() {
    }

    public static Teams getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler completionHandler) {
        HTTPClient.getInstance().getTeams(new HTTPClient.ResultHandler<JsonArray>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray result, Exception error) {
                // A failed request keeps the stored teams; with none stored, it stores an empty
                // list.
                if (error != null && hasData()) {
                    if (completionHandler != null) {
                        completionHandler.onComplete(error);
                    }
                    return;
                }
                // Reached on success, or on failure with nothing stored. A null result becomes an
                // empty array, so the wrapper below always holds an array.
                if (result == null) {
                    result = new JsonArray();
                }

                JsonObject data = new JsonObject();
                data.put("teams", result);
                Teams.this.setData(data);
                // Copies the response's entity tag onto the newly stored object.
                Teams.this.getData().setEntityTag(result.getEntityTag());

                if (completionHandler != null) {
                    // The handler receives the error, or null on success. Callers read the teams
                    // from this instance.
                    completionHandler.onComplete(error);
                }
            }
        });
    }

    /**
     * Each call makes a new instance, separate from the singleton, with no data until it is
     * refreshed.
     */
    public static Teams initForCompetition(Competition competition) {
        Teams teams = new Teams();
        teams._competition = competition;
        return teams;
    }

    public Competition getCompetition() {
        return _competition;
    }

    @Override
    public void setData(JsonObject data) {
        super.setData(data);
    }

    /**
     * Linear scan over freshly built Team objects. It returns the first team with a matching ID,
     * or null when none matches.
     */
    public Team getTeam(int teamID) {
        List<Team> teams = this.allTeams();
        for (Team team : teams) {
            if (team.getTeamID() == teamID) {
                return team;
            }
        }
        return null;
    }

    public synchronized List<Team> allTeams() {
        List<Team> teams = new ArrayList<Team>();

        // Before any data is stored, this gives an empty list.
        if (this.getData() != null) {
            JsonArray<JsonObject> teamsData = this.getData().getArrayOfObjects("teams");
            for (JsonObject k : teamsData) {
                teams.add(new Team(k));
            }
        }
        return teams;
    }

    private static class SingletonHolder {
        public static final Teams INSTANCE = new Teams();
    }
}
