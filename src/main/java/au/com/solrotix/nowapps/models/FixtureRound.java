/*
 * Wraps one round's data: a "round" object with a number and names, and a "matches" array, as
 * built by Fixture.getRounds. Matches become Match objects, are sorted by start time and are
 * cached on first use. Bye teams are found by checking each active, non-special team against those
 * matches. refreshMatchStats fetches stats for this round's number and passes them to the handler.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FixtureRound extends Model {

    public static final String ROUND_UPDATED_BROADCAST = "RoundUpdatedBroadcast";
    /**
     * Filled by the first getMatches call and kept for this object's life; Fixture builds new
     * round objects after each refresh.
     */
    private List<Match> _matches;

    public FixtureRound(JsonObject data) {
        super(data);
    }

    public void refreshMatchStats(final CompletionHandler<JsonArray<JsonObject>> completionHandler) {
        HTTPClient.getInstance().getMatchStatsForRound(getNumber(),
                new HTTPClient.ResultHandler<JsonArray<JsonObject>>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                 JsonArray<JsonObject> result, Exception ex) {
                // The exception is not passed on: on failure the handler receives null, otherwise
                // the stats array.
                if (completionHandler != null) {
                    if (result != null) {
                        completionHandler.onComplete(result);
                    } else {
                        completionHandler.onComplete(null);
                    }
                }
            }
        });
    }

    public int getNumber() {
        return getData().getObject("round").getInt("number");
    }

    public String getTitle() {
        // The round needs a nested "name" object. Without a long name the title falls back to
        // "Round N", e.g. "Round 7".
        String title = getStringCleanedWithNullCheck((getData().getObject("round").getObject("name")).getString("long"));
        if (title == null) {
            title = String.format("Round %d", getNumber());
        }
        return title;
    }

    public String getShortTitle() {
        String title = getStringCleanedWithNullCheck((getData().getObject("round").getObject("name")).getString("short"));
        if (title == null) {
            // Without a short name the fallback is the bare number, e.g. "7".
            title = String.format("%d", getNumber());
        }
        return title;
    }

    synchronized public List<Match> getMatches() {
        if (_matches == null) {
            _matches = new ArrayList<>();
            JsonArray<JsonObject> matches = getData().getArrayOfObjects("matches");
            // A "matches" array must be present.
            for (int i = 0; i < matches.size(); i++) {
                _matches.add(new Match(matches.get(i)));
            }

            // Matches without a date go last
            Collections.sort(_matches, new Comparator<Match>() {
                @Override
                public int compare(Match match1, Match match2) {
                    // Two undated matches compare equal; Collections.sort is stable, so they keep
                    // their order from the data.
                    if (match1.getDateTime() != null && match2.getDateTime() != null) {
                        return match1.getDateTime().compareTo(match2.getDateTime());
                    } else if (match1.getDateTime() != null && match2.getDateTime() == null) {
                        return -1;
                    } else if (match1.getDateTime() == null && match2.getDateTime() != null) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        return _matches;
    }

    public List<Team> getByeTeams() {
        List<Team> teamsWithBye = new ArrayList<>();

        // Rounds numbered above the last home-and-away round return an empty list at once; e.g.
        // with that round at 23, round 24 reports no byes.
        if (getNumber() > Properties.getInstance().getLastHomeAwayRound()) {
            return teamsWithBye;
        }

        List<Team> teams = Teams.getInstance().allTeams();
        for (Team team : teams) {
            // Special or inactive teams are never listed as having a bye.
            if (team.isSpecial() || !team.isActive()) {
                continue;
            }
            boolean hasBye = true;
            for (Match match : getMatches()) {
                // Playing either home or away in any match of the round rules out a bye.
                if (match.getHomeTeamID() == team.getTeamID() || match.getAwayTeamID() == team.getTeamID()) {
                    hasBye = false;
                    break;
                }
            }
            if (hasBye) {
                teamsWithBye.add(team);
            }
        }
        return teamsWithBye;
    }

    public boolean hasByeTeams() {
        // Builds the whole bye list on each call.
        return getByeTeams().size() > 0;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
