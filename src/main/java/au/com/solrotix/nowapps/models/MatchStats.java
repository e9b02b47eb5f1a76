/*
 * Turns one match's JSON into a snapshot of the match: team ids, odds, ladder positions, tipping
 * percentages, streaks, per-period scores and a timeline of events. The constructor first builds
 * Period objects by pairing the home and away period entries by index. It then walks the events in
 * order, inserting an interval Event whenever the period id changes and stamping each PlayingEvent
 * with running totals from getPoints. The score, phase and clock methods all read the stored
 * period list. Period counts, point values and fallback interval names depend on App.brand, and
 * configured names and lengths come from Properties period info.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MatchStats implements Serializable {

    String _entityTag;
    private int _matchID;
    private int _roundNumber;
    private Match.Status _status;
    private Date _dateTime;
    private int _homeTeamID;
    private int _awayTeamID;
    private float _homeTeamOdds;
    private float _awayTeamOdds;
    private int _homeTeamLadderPosition;
    private int _awayTeamLadderPosition;
    private float _homeTeamTipping;
    private float _awayTeamTipping;
    private String[] _homeTeamStreak;
    private String[] _awayTeamStreak;
    private String[] _homeTeamHeadToHead;
    private String[] _awayTeamHeadToHead;

    private List<Period> _periods;
    private List<Event> _events;

    /**
     * Splits seconds into whole minutes and a two-digit remainder, e.g. 125 gives "2:05"; minutes
     * are not capped, so 3725 gives "62:05".
     */
    public static String timeString(int seconds) {

        int remainderSeconds = seconds % 60;
        int minutes = seconds / 60;

        return String.format("%d:%02d", minutes, remainderSeconds);
    }

    /**
     * Expects round, homeTeam and awayTeam, each team with ladderPosition, streak.win, streak.h2h
     * and period entries, plus an event array; these are read without null checks, while betting,
     * tipping and the date may be absent.
     */
    public MatchStats(JsonObject json) {

        _entityTag = json.getEntityTag();
        _matchID = json.getInt("id");
        _roundNumber = json.getObject("round").getInt("number");

        _status = Match.getStatusForString(json.getString("status"));

        String gameDateTime = json.getString("gameDateTime");
        try {
            // A date that is missing or does not parse leaves _dateTime null, so callers of
            // getDateTime must allow for null.
            _dateTime = gameDateTime != null ? Match.getDateFormatter().parse(gameDateTime) : null;
        }
        catch (ParseException e) {
            _dateTime = null;
        }

        _homeTeamID = json.getObject("homeTeam").getInt("id");
        _awayTeamID = json.getObject("awayTeam").getInt("id");

        JsonObject homeBetting = json.getObject("homeTeam").getObject("betting");
        // Odds stay 0 unless betting, its value object and the h2h entry all exist; the double is
        // narrowed to float.
        if (homeBetting != null && homeBetting.getObject("value") != null && homeBetting.getObject("value").get("h2h") != null) {
            _homeTeamOdds = (float) homeBetting.getObject("value").getDouble("h2h");
        }

        JsonObject awayBetting = json.getObject("awayTeam").getObject("betting");
        if (awayBetting != null && awayBetting.getObject("value") != null && awayBetting.getObject("value").get("h2h") != null) {
            _awayTeamOdds = (float) awayBetting.getObject("value").getDouble("h2h");
        }

        Object homeLadderPosition = json.getObject("homeTeam").getObject("ladderPosition").get("value");
        // Only an Integer value is kept; null or any other type leaves the ladder position at 0.
        if (homeLadderPosition instanceof Integer) {
            _homeTeamLadderPosition = (Integer) homeLadderPosition;
        }

        Object awayLadderPosition = json.getObject("awayTeam").getObject("ladderPosition").get("value");
        if (awayLadderPosition instanceof Integer) {
            _awayTeamLadderPosition = (Integer) awayLadderPosition;
        }

        JsonObject homeTipping = json.getObject("homeTeam").getObject("tipping");
        // Same pattern as the odds: the percentage stays 0 unless tipping, its value and the
        // percentage entry are all present.
        if (homeTipping != null && homeTipping.getObject("value") != null && homeTipping.getObject("value").get("percentage") != null) {
            _homeTeamTipping = (float) json.getObject("homeTeam").getObject("tipping").getObject("value").getDouble("percentage");
        }

        JsonObject awayTipping = json.getObject("awayTeam").getObject("tipping");
        if (awayTipping != null && awayTipping.getObject("value") != null && awayTipping.getObject("value").get("percentage") != null) {
            _awayTeamTipping = (float) json.getObject("awayTeam").getObject("tipping").getObject("value").getDouble("percentage");
        }

        JsonArray homeTeamStreak = json.getObject("homeTeam").getObject("streak").getObject("win").getArray("value");
        // Copies the win streak entries into a String array sized to match the JSON array.
        _homeTeamStreak = (String[]) homeTeamStreak.toArray(new String[homeTeamStreak.size()]);

        JsonArray awayTeamStreak = json.getObject("awayTeam").getObject("streak").getObject("win").getArray("value");
        _awayTeamStreak = (String[]) awayTeamStreak.toArray(new String[awayTeamStreak.size()]);

        // Head-to-head entries come from streak.h2h rather than streak.win, copied the same way.
        JsonArray homeTeamHeadToHead = json.getObject("homeTeam").getObject("streak").getObject("h2h").getArray("value");
        _homeTeamHeadToHead = (String[]) homeTeamHeadToHead.toArray(new String[homeTeamHeadToHead.size()]);

        JsonArray awayTeamHeadToHead = json.getObject("awayTeam").getObject("streak").getObject("h2h").getArray("value");
        _awayTeamHeadToHead = (String[]) awayTeamHeadToHead.toArray(new String[awayTeamHeadToHead.size()]);

        // periods

        List<Period> periods = new ArrayList<>(getTotalPeriods());

        // Periods are paired by index, so the away period array must be at least as long as the
        // home one; the capacity from getTotalPeriods does not limit the list, which gets one
        // Period per home entry.
        JsonArray homeTeamPeriodsJson = json.getObject("homeTeam").getArray("period");
        JsonArray awayTeamPeriodsJson = json.getObject("awayTeam").getArray("period");

        for (int index = 0; index < homeTeamPeriodsJson.size(); index++) {

            // Wraps the two entries under the homeTeamPeriod and awayTeamPeriod keys, the shape
            // the Period constructor reads.
            JsonObject periodJson = new JsonObject();
            periodJson.put("homeTeamPeriod", homeTeamPeriodsJson.get(index));
            periodJson.put("awayTeamPeriod", awayTeamPeriodsJson.get(index));

            periods.add(new Period(periodJson));
        }

        _periods = periods;

        // events

        JsonArray<JsonObject> eventsJson = json.getArrayOfObjects("event");

        // The list ends up holding every feed event plus one interval Event per change of period
        // id.
        _events = new ArrayList<>(eventsJson.size());

        // A lastPeriodID of 0 marks "no event seen yet", so no interval is inserted before the
        // first event; this relies on real period ids being nonzero.
        int lastPeriodID = 0;
        int periodIndex = 0;
        int homeTeamTotal = 0;
        int awayTeamTotal = 0;

        for (JsonObject eventJson : eventsJson) {

            int periodID = eventJson.getObject("period").getInt("id");

            // periodIndex counts finished periods, so the first change, e.g. from id 1 to id 2,
            // asks for the interval name following period 1, which with the Aussie rules fallback
            // is "Qtr Time".
            if (lastPeriodID != 0 && periodID != lastPeriodID) {

                periodIndex++;

                JsonObject intervalJson = new JsonObject();
                String intervalName = getIntervalNameFollowingPeriod(periodIndex);

                // An interval event carries only its name as its type, and that name can be null
                // when neither the configuration nor the fallback switch covers the period number.
                intervalJson.put("value", intervalName);

                Event intervalEvent = new Event(intervalJson);
                _events.add(intervalEvent);
            }

            PlayingEvent playingEvent = new PlayingEvent(eventJson);

            // Any event whose team id is not the home team's counts toward the away total.
            if (playingEvent.getTeamID() == getHomeTeamID()) {
                homeTeamTotal += playingEvent.getPoints();
            }
            else {
                awayTeamTotal += playingEvent.getPoints();
            }

            // Each event stores totals that include its own points; for example, under Aussie
            // rules a home GOAL then an away BEHIND are stamped 6-0 and then 6-1.
            playingEvent.setHomeTeamScore(homeTeamTotal);
            playingEvent.setAwayTeamScore(awayTeamTotal);

            _events.add(playingEvent);

            lastPeriodID = periodID;
        }
    }

    public String getEntityTag() {
        return _entityTag;
    }

    // MARK: - MatchStats properties and methods

    public int getMatchID() {
        return _matchID;
    }

    public int getRoundNumber() {
        return _roundNumber;
    }

    public Match.Status getStatus() {
        return _status;
    }

    public Date getDateTime() {
        return _dateTime;
    }

    public int getHomeTeamID() {
        return _homeTeamID;
    }

    public int getAwayTeamID() {
        return _awayTeamID;
    }

    public float getHomeTeamOdds() {
        return _homeTeamOdds;
    }

    public float getAwayTeamOdds() {
        return _awayTeamOdds;
    }

    public int getHomeTeamLadderPosition() {
        return _homeTeamLadderPosition;
    }

    public int getAwayTeamLadderPosition() {
        return _awayTeamLadderPosition;
    }

    public float getHomeTeamTipping() {
        return _homeTeamTipping;
    }

    public float getAwayTeamTipping() {
        return _awayTeamTipping;
    }

    public String[] getHomeTeamStreak() {
        return _homeTeamStreak;
    }

    public String[] getAwayTeamStreak() {
        return _awayTeamStreak;
    }

    public String[] getHomeTeamHeadToHead() {
        return _homeTeamHeadToHead;
    }

    public String[] getAwayTeamHeadToHead() {
        return _awayTeamHeadToHead;
    }

    // MARK: - Period handling

    public int getTotalPeriods() {

        // Aussie rules has four quarters; every other brand is treated as two halves.
        if (App.brand.isAussieRules()) return 4;
        else return 2;
    }

    /**
     * True as soon as any stored period is not complete; an empty list gives false.
     */
    public boolean isWithinPeriod() {

        boolean result = false;

        List<Period> periods = getPeriods();

        for (int i = 0; i < periods.size(); i++) {

            Period period = periods.get(i);

            if (!period.isComplete()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Starts as "Pre-match", which is returned unchanged when no periods are stored.
     */
    public String getCurrentPhase() {

        String phaseName = "Pre-match";

        List<Period> periods = getPeriods();
        int numCompletedPeriods = 0;

        for (int i = 0; i < periods.size(); i++) {

            Period period = periods.get(i);
            // Every stored period is counted, complete or not, and the short name of the last one
            // is kept.
            numCompletedPeriods += 1;
            phaseName = period.getShortName();
        }

        // With periods stored and all of them complete, the match is in a break; for example, two
        // complete Aussie rules quarters give the interval after period 2, "Half Time".
        if (numCompletedPeriods > 0 && !isWithinPeriod()) {
            // if it's at halftime or some other break with scores showing, e.g. "Qtr Time" in AFL
            phaseName = getIntervalNameFollowingPeriod(numCompletedPeriods);
        }

        return phaseName;
    }

    // MARK: - private method

    private String getIntervalNameFollowingPeriod(int periodNumber) {

        // periodNumber is 1-based and must be at least 1, since a configured entry is read at
        // periodNumber - 1.
        String intervalName = null;

        List<Properties.PeriodInfo> periodInfos = Properties.getInstance().getPeriodInfo();
        // A configured entry is used only when the list is long enough; a shorter list, or an
        // entry with a null completion name, falls through to the switch below.
        if (periodInfos.size() >= periodNumber) {

            // get interval name from the configured period info
            intervalName = periodInfos.get(periodNumber - 1).getCompletionLongName();
        }

        if (intervalName == null) {
            // infer interval name based on period number
            switch (periodNumber) {
                // Fallback names: Aussie rules maps 1 to 4 as Qtr Time, Half Time, 3Q Time and
                // Full Time, while other brands map 1 to Half Time and 2 to Full Time; cases 3 and
                // 4 do not check the brand, and any other number stays null.
                case 1:
                    if (App.brand.isAussieRules()) {
                        intervalName = "Qtr Time";
                    }
                    else {
                        intervalName = "Half Time";
                    }
                    break;

                case 2:
                    if (App.brand.isAussieRules()) {
                        intervalName = "Half Time";
                    }
                    else {
                        intervalName = "Full Time";
                    }
                    break;

                case 3:
                    intervalName = "3Q Time";
                    break;

                case 4:
                    intervalName = "Full Time";
                    break;
            }
        }

        return intervalName;
    }

    // MARK: - Time / clock related methods

    public Period getCurrentPeriod() {

        // The last stored period is treated as the current one; the result is null when none are
        // stored.
        Period result = null;

        List<Period> periods = getPeriods();
        if (periods.size() > 0) {

            result = periods.get(periods.size() - 1);
        }

        return result;
    }

    /**
     * Adds up the elapsed seconds of the stored periods, e.g. 1200 + 900 = 2100, which
     * getElapsedTime shows as "35:00".
     */
    public int getElapsedSeconds() {

        int result = 0;

        List<Period> periods = getPeriods();

        for (Period period : periods) {
            result += period.getElapsedSeconds();
        }

        return result;
    }

    /**
     * Estimates the full match length with one slot per expected period. A stored period uses its
     * actual elapsed seconds unless it is the last stored one and the match is not POST, because
     * that period may still be running. Every other slot uses a default length.
     */
    public int getTotalSeconds() {

        int result = 0;

        for (int i = 0; i < getTotalPeriods(); i++) {

            // Example: Aussie rules, live, two periods stored, period 0 at 1850 seconds and a
            // default of 1200 gives 1850 + 3 × 1200 = 5450.
            if (i < getPeriods().size() && (i < getPeriods().size() - 1 || getStatus() == Match.Status.POST)) {

                result += getPeriods().get(i).getElapsedSeconds();
            }
            else {

                // Every estimated slot uses the default length of the first configured period,
                // whichever slot it is.
                Properties.PeriodInfo period = Properties.getInstance().getPeriodInfo().get(0);

                result += period.getDefaultSeconds();
            }
        }

        return result;
    }

    public String getElapsedTime() {

        return MatchStats.timeString(getElapsedSeconds());
    }

    // MARK: - Score related methods

    public int getHomeTeamScore() {

        return getHomeTeamScore(ScoreType.TOTAL);
    }

    public int getHomeTeamScore(ScoreType scoreType) {

        int score = 0;

        // Slots without a stored period add 0, and stored periods past getTotalPeriods are not
        // counted in the total.
        for (int periodIndex = 0; periodIndex < getTotalPeriods(); periodIndex++) {

            score += getScore(periodIndex, scoreType, true);
        }

        return score;
    }

    public int getAwayTeamScore() {

        return getAwayTeamScore(ScoreType.TOTAL);
    }

    public int getAwayTeamScore(ScoreType scoreType) {

        int score = 0;

        for (int periodIndex = 0; periodIndex < getTotalPeriods(); periodIndex++) {

            score += getScore(periodIndex, scoreType, false);
        }

        return score;
    }

    public List<Period> getPeriods() {
        return _periods;
    }

    public int getHomeTeamScore(int period, ScoreType scoreType) {
        return getScore(period, scoreType, true);
    }

    public int getAwayTeamScore(int period, ScoreType scoreType) {
        return getScore(period, scoreType, false);
    }

    /**
     * period is a zero-based index; an index at or past the stored count gives 0 rather than
     * failing.
     */
    private int getScore(int period, ScoreType scoreType, boolean homeTeam) {

        int score = 0;

        List<Period> periods = getPeriods();
        if (periods.size() > period) {
            Period p = periods.get(period);

            switch (scoreType) {
                case GOAL:
                    score += homeTeam ? p.getHomeTeamGoals() : p.getAwayTeamGoals();
                    break;

                case POINT:
                    score += homeTeam ? p.getHomeTeamPoints() : p.getAwayTeamPoints();
                    break;

                case TOTAL:
                    score += homeTeam ? p.getHomeTeamTotal() : p.getAwayTeamTotal();
                    break;
            }
        }

        return score;
    }

    // MARK: - Events

    public synchronized List<Event> getEvents() {

        // Returns the stored list itself, which is why the methods below copy it before reversing.
        return _events;
    }

    public Event getLastEvent() {

        Event result = null;

        // Reverses a copy so the stored order is kept; the first element of the copy is the latest
        // event, and the result is null when there are none.
        List<Event> events = new ArrayList<>(getEvents());

        if (events.size() > 0) {
            Collections.reverse(events);
            result = events.get(0);
        }

        return result;
    }

    public PlayingEvent getLastPlayingEvent() {

        PlayingEvent result = null;

        // Searches from the newest event backwards, skipping interval Events; the result is null
        // if the feed had no events.
        List<Event> events = new ArrayList<>(getEvents());
        Collections.reverse(events);

        for (Event event : events) {

            if (event instanceof PlayingEvent) {
                result = (PlayingEvent) event;
                break;
            }
        }

        return result;
    }

    // MARK: - Models

    public class Period implements Serializable {

        private String _shortName;
        private int _elapsedSeconds;
        private boolean _isComplete;

        private int _homeTeamGoals;
        private int _awayTeamGoals;
        private int _homeTeamPoints;
        private int _awayTeamPoints;
        private int _homeTeamTotal;
        private int _awayTeamTotal;

        /**
         * The name, seconds and completion flag are read from the home entry only; the away entry
         * supplies only its scores.
         */
        public Period(JsonObject json) {

            _shortName = json.getObject("homeTeamPeriod").getObject("name").getString("short");

            try {
                // A seconds value of the wrong type is caught here and leaves elapsed seconds at
                // 0.
                _elapsedSeconds = json.getObject("homeTeamPeriod").getInt("seconds");
            }
            catch (ClassCastException e) {
                // Model data type is incorrect
            }
            _isComplete = json.getObject("homeTeamPeriod").getBoolean("complete");

            _homeTeamGoals = getScoreOfType(json, ScoreType.GOAL, "homeTeamPeriod");
            _awayTeamGoals = getScoreOfType(json, ScoreType.GOAL, "awayTeamPeriod");
            _homeTeamPoints = getScoreOfType(json, ScoreType.POINT, "homeTeamPeriod");
            _awayTeamPoints = getScoreOfType(json, ScoreType.POINT, "awayTeamPeriod");
            _homeTeamTotal = getScoreOfType(json, ScoreType.TOTAL, "homeTeamPeriod");
            _awayTeamTotal = getScoreOfType(json, ScoreType.TOTAL, "awayTeamPeriod");
        }

        public String getShortName() {
            return _shortName;
        }

        public int getElapsedSeconds() {
            return _elapsedSeconds;
        }

        public String getElapsedTime() {

            return MatchStats.timeString(getElapsedSeconds());
        }

        public boolean isComplete() {
            return _isComplete;
        }

        public int getHomeTeamGoals() {
            return _homeTeamGoals;
        }

        public int getAwayTeamGoals() {
            return _awayTeamGoals;
        }

        public int getHomeTeamPoints() {
            return _homeTeamPoints;
        }

        public int getAwayTeamPoints() {
            return _awayTeamPoints;
        }

        public int getHomeTeamTotal() {
            return _homeTeamTotal;
        }

        public int getAwayTeamTotal() {
            return _awayTeamTotal;
        }

        /**
         * Maps the ScoreType to "goal", "point" or "total". It then returns the value of the first
         * entry in the team's score array whose short name matches, ignoring case, and gives 0
         * when no entry matches.
         */
        private int getScoreOfType(JsonObject data, ScoreType scoreType, String team) {

            String type = null;

            switch (scoreType) {
                case GOAL:
                    type = "goal";
                    break;

                case POINT:
                    type = "point";
                    break;

                case TOTAL:
                    type = "total";
                    break;
            }

            JsonArray<JsonObject> scores = data.getObject(team).getArrayOfObjects("score");

            int score = 0;

            for (JsonObject scoreJ : scores) {
                if (scoreJ.getObject("name").getString("short").equalsIgnoreCase(type)) {
                    return scoreJ.getInt("value");
                }
            }

            return score;
        }
    }

    /**
     * Holds only a type string taken from "value". Used directly for interval markers and as the
     * base of PlayingEvent, which reads the same key from the feed event.
     */
    public class Event implements Serializable {

        private String _type;

        public Event(JsonObject json) {

            _type = json.getString("value");
        }

        public  String getType() {
            return _type;
        }
    }

    public class PlayingEvent extends Event {

        private int _teamID;
        private int _elapsedMatchSeconds;
        private String _period;
        private int _elapsedPeriodSeconds;
        private String _longTeamName;
        private String _shortTeamName;
        private String _longPlayerName;
        private String _shortPlayerName;
        int _homeTeamScore;
        int _awayTeamScore;

        public PlayingEvent(JsonObject json) {

            super(json);

            _teamID = json.getObject("team").getInt("id");
            // Match seconds are corrected below when the feed restarts them each period.
            _elapsedMatchSeconds = json.getInt("matchSeconds");
            _period = json.getObject("period").getObject("name").getString("short");
            _elapsedPeriodSeconds = json.getObject("period").getInt("seconds");

            int periodID = json.getObject("period").getInt("id");

            // Example: period id 3, matchSeconds 300, period seconds 300 and a default of 1200
            // give 300 + 2 × 1200 = 2700.
            if (periodID > 1 && _elapsedMatchSeconds <= _elapsedPeriodSeconds) {
                // match seconds restarted with the period, so add the default length of the earlier periods

                Properties.PeriodInfo periodInfo = Properties.getInstance().getPeriodInfo().get(0);

                _elapsedMatchSeconds += (periodID - 1) * periodInfo.getDefaultSeconds();
            }

            _longTeamName = Utils.getStringCleanedWithNullCheck(json.getObject("team").getObject("name").getString("long"));
            // Upper-cased for display; getDescription compares player and team names ignoring
            // case.
            _shortTeamName = Utils.getStringCleanedWithNullCheck(json.getObject("team").getObject("name").getString("short")).toUpperCase();

            // the player can be an empty object for some events
            JsonObject player = json.getObject("player");
            _longPlayerName = null;
            _shortPlayerName = null;

            // Player names are read only from a non-empty player object; otherwise they stay null
            // and fall back to the team names below.
            if (player != null && player.size() > 0) {
                // check it's not an empty object
                _longPlayerName = Utils.getStringCleanedWithNullCheck(player.getObject("name").getString("long"));
                _shortPlayerName = Utils.getStringCleanedWithNullCheck(player.getObject("name").getString("short"));
            }

            // use the team name if no player name is found
            if (_longPlayerName == null) _longPlayerName = getLongTeamName();
            // With the team name as a fallback, getDescription finds the player and team equal and
            // formats the event as a team event.
            if (_shortPlayerName == null) _shortPlayerName = getShortTeamName();
        }

        public int getElapsedMatchSeconds() { return _elapsedMatchSeconds; }

        public String getElapsedMatchTime() {

            return MatchStats.timeString(getElapsedMatchSeconds());
        }

        public String getPeriod() { return _period; }

        public int getElapsedPeriodSeconds() { return _elapsedPeriodSeconds; }

        public String getElapsedPeriodTime() {

            return MatchStats.timeString(getElapsedPeriodSeconds());
        }

        public String getLongPlayerName() {
            return _longPlayerName;
        }

        public String getShortPlayerName() {
            return _shortPlayerName;
        }

        public int getTeamID() {
            return _teamID;
        }

        public String getLongTeamName() {
            return _longTeamName;
        }

        public String getShortTeamName() {
            return _shortTeamName;
        }

        /**
         * Returns what the event adds to its team's running score, matching the type
         * case-insensitively. Under Aussie rules a GOAL is 6 and a BEHIND or RUSHED is 1. Under
         * rugby league a TRY is 4. Types not listed, and brands not checked here, give 0.
         */
        public int getPoints() {

            String eventType = getType();

            // The brand checks run in order and the first true one decides, so only one sport's
            // table applies.
            if (App.brand.isFootball()) {
                if (eventType.equalsIgnoreCase("GOAL") || eventType.equalsIgnoreCase("PENALTY GOAL")) {
                    return 1;
                }
            }
            else if (App.brand.isAussieRules()) {
                if (eventType.equalsIgnoreCase("GOAL")) {
                    return 6;
                }
                else if (eventType.equalsIgnoreCase("BEHIND") || eventType.equalsIgnoreCase("RUSHED")) {
                    return 1;
                }
            }
            else if (App.brand.isRugbyLeague()) {
                if (eventType.equalsIgnoreCase("TRY")) {
                    return 4;
                }
                else if (eventType.equalsIgnoreCase("CONVERSION") || eventType.equalsIgnoreCase("PENALTY GOAL")) {
                    return 2;
                }
                else if (eventType.equalsIgnoreCase("FIELD GOAL")) {
                    return 1;
                }
            }
            else if (App.brand.isRugbyUnion()) {
                if (eventType.equalsIgnoreCase("TRY")) {
                    return 5;
                }
                else if (eventType.equalsIgnoreCase("PENALTY GOAL") || eventType.equalsIgnoreCase("DROP GOAL")) {
                    return 3;
                }
                else if (eventType.equalsIgnoreCase("CONVERSION")) {
                    return 2;
                }
            }

            return 0;
        }

        public int getHomeTeamScore() { return _homeTeamScore; }

        public void setHomeTeamScore(int score) {
            _homeTeamScore = score;
        }

        public int getAwayTeamScore() { return _awayTeamScore; }

        public void setAwayTeamScore(int score) {
            _awayTeamScore = score;
        }

        /**
         * Picks the period clock or the corrected match clock. For example, type GOAL, a team ABC
         * and a time of 12:05 give "GOAL by ABC at 12:05" when no separate player name exists.
         */
        public String getDescription(boolean usePeriodTime) {

            String timeValue;

            if (usePeriodTime) {
                timeValue = getElapsedPeriodTime();
            }
            else {
                timeValue = getElapsedMatchTime();
            }

            String player = getShortPlayerName();
            String team = getShortTeamName();

            if (player.equalsIgnoreCase(team)) {
                // team match event
                return String.format("%s by %s at %s", getType(), team, timeValue);
            }
            else {
                // player match event
                return String.format("%s by %s (%s) at %s", getType(), player, team, timeValue);
            }
        }
    }
}
