/*
 * Holds the season's matches as one shared instance and builds rounds from them. refresh stores
 * the response array under "matches" and clears the cached rounds. getRounds groups the matches by
 * round number into FixtureRound objects sorted in ascending order, and caches them until the next
 * refresh. getRound, getRoundForMatch and getCurrentRound search that list; getCurrentRound picks
 * a round by comparing match start times with the current clock.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Fixture extends Model implements Serializable {

    /**
     * Cache built by getRounds; null means it is rebuilt from the stored data on the next call.
     */
    private ArrayList<FixtureRound> _rounds;

    private Fixture() {

    }

    private static class SingletonHolder {
        public static final Fixture INSTANCE = new Fixture();
    }

    public static Fixture getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler completionHandler) {
        HTTPClient.getInstance().getFixture(new HTTPClient.ResultHandler<JsonArray>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                 JsonArray result, Exception ex) {
                // A failed request keeps the stored matches. With none stored, a failed or empty
                // response is stored as an empty array, so getRounds then yields an empty list.
                // The handler gets the error, or null on success.
                if (ex != null && hasData()) {
                    if (completionHandler != null) {
                        completionHandler.onComplete(ex);
                    }
                    return;
                }
                if (result == null) {
                    result = new JsonArray();
                }
                JsonObject dataObject = new JsonObject();
                dataObject.put("matches", result);

                setData(dataObject);
                // The wrapper object is new, so the response's entity tag is copied onto it.
                getData().setEntityTag(result.getEntityTag());

                // Clearing the cache makes the next getRounds regroup the new matches.
                _rounds = null;
                if (completionHandler != null) {
                    completionHandler.onComplete(ex);
                }
            }
        });
    }

    /**
     * Synchronized on this instance, so two callers never build the cache at the same time.
     */
    synchronized public List<FixtureRound> getRounds() {
        if (_rounds == null) {
            JsonArray<JsonObject> matches = getData().getArrayOfObjects("matches");
            HashMap<Integer, JsonArray<JsonObject>> roundsMap = new HashMap<>();
            if (matches == null) {
                // Returns null, and caches nothing, when no "matches" array is stored.
                return null;
            }

            // Group matches by round number
            for (JsonObject match : matches) {
                JsonObject roundObject = match.getObject("round");
                // Each match must carry a "round" object with a "number".
                int roundNumber = roundObject.getInt("number");
                Integer roundNumberObject = Integer.valueOf(roundNumber);
                JsonArray roundMatches = roundsMap.get(roundNumberObject);
                if (roundMatches == null) {
                    roundMatches = new JsonArray<>();
                    roundsMap.put(roundNumberObject, roundMatches);
                }
                roundMatches.add(match);
            }

            // HashMap iteration order is unspecified, hence the sort below.
            ArrayList<FixtureRound> rounds = new ArrayList<>(roundsMap.size());
            for (Integer roundKey : roundsMap.keySet()) {
                JsonObject roundObject = new JsonObject();
                // The round's own data comes from the first match in the group; for example, three
                // matches in round 3 give one FixtureRound with that match's "round" object and
                // all three matches.
                roundObject.put("round", roundsMap.get(roundKey).get(0).getObject("round"));
                roundObject.put("matches", roundsMap.get(roundKey));
                FixtureRound fixtureRound = new FixtureRound(roundObject);
                rounds.add(fixtureRound);
            }

            Collections.sort(rounds, new Comparator<FixtureRound>() {
                @Override
                public int compare(FixtureRound round1, FixtureRound round2) {
                    return ((Integer) round1.getNumber()).compareTo(round2.getNumber());
                }
            });

            _rounds = rounds;
        }

        return _rounds;
    }

    /**
     * Linear search; null when no round has that number.
     */
    public FixtureRound getRound(int roundNumber) {
        List<FixtureRound> rounds = getRounds();
        for (FixtureRound round : rounds) {
            if (round.getNumber() == roundNumber) {
                return round;
            }
        }
        return null;
    }

    /**
     * Every round visited builds its Match list, if it has not already.
     */
    public FixtureRound getRoundForMatch(int matchID) {
        List<FixtureRound> rounds = getRounds();
        for (FixtureRound round : rounds) {
            for (Match match : round.getMatches()) {
                if (match.getMatchID() == matchID) {
                    return round;
                }
            }
        }
        return null;
    }

    public FixtureRound getCurrentRound() {
        FixtureRound round = null;
        if (getRounds().size() > 0) {
            // Milliseconds since the epoch, the same unit as Date.getTime on match dates.
            long time = new Date().getTime();
            long previousInterval = 0;

            // Pick the round whose last dated match started less than 12 hours ago; undated
            // matches sort last and have no time to compare.
            for (FixtureRound r : getRounds()) {
                List<Match> matches = r.getMatches();
                int last = matches.size() - 1;
                while (last >= 0 && matches.get(last).getDateTime() == null) {
                    last--;
                }
                if (last >= 0) {
                    Match lastMatch = matches.get(last);
                    long interval = time - lastMatch.getDateTime().getTime();
                    // Upcoming matches give negative intervals, so the largest interval under 12
                    // hours wins. With last matches 30 h ago, 5 h ago and in 72 h, the intervals
                    // are 30 h (too old), 5 h (taken) and −72 h (not above 5 h), so the middle
                    // round is current. With last matches 30 h ago, in 48 h and in 216 h, −48 h is
                    // taken: the nearest upcoming round.
                    if ((previousInterval == 0 || interval > previousInterval) && interval < 1000*60*60*12) {
                        previousInterval = interval;
                        round = r;
                    }
                }
            }

            // Nothing qualified: before the first match, or while it is not yet dated, the first
            // round is current, otherwise the last round, e.g. once the season has ended.
            if (round == null) {
                // Every round has at least one match, since rounds come only from grouped matches.
                // After getMatches' sort this is round 0's earliest match, and it is null only
                // when none of that round's matches is dated.
                Date firstDate = getRounds().get(0).getMatches().get(0).getDateTime();
                if (firstDate == null || firstDate.getTime() > time) {
                    round = getRounds().get(0);
                } else {
                    round = getRounds().get(getRounds().size() - 1);
                }
            }
        }

        return round;
    }
}
