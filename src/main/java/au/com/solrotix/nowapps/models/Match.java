/*
 * Models one fixture parsed from JSON, and keeps a static cache of MatchStats keyed by match ID
 * that all instances read. The static refresh methods ask the HTTPClient singleton for match
 * stats, players, player stats or team stats and pass a parsed result, or null, to a
 * CompletionHandler. refreshMatchStats does not store its result, so callers must pass it to
 * cacheStats. Once stats are cached, getStatus and the score getters use them instead of the
 * values the constructor read from the fixture.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class Match {

	// Data Members -----------------------------------------------

	private static final boolean LOG_MESSAGES = false;
	/**
	 * Shared by every Match: cacheStats writes to it, killMatchStatsCache clears it, and getStats,
	 * getStatus and the score getters read it on every call.
	 */
	private static final HashMap<Integer, MatchStats> _matchStatsCache = new HashMap<Integer, MatchStats>();
	/**
	 * The US locale lets day and month names parse the same way whatever the device locale is; the
	 * constructor uses this formatter to parse "gameDateTime".
	 */
	private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	static{
		// Parsed Dates are absolute instants, but anything formatted through getDateFormatter is
		// shown in the device's default time zone.
		_dateFormatter.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
	}

	public static enum Status {
		PRE,
		LIVE,
		POST
	}

	// MARK: - Getters

	public static SimpleDateFormat getDateFormatter(){
		return _dateFormatter;
	}

	/**
	 * The match ignores case, and any string other than "pre" or "live", including an empty one,
	 * maps to POST; a null argument throws a NullPointerException from toLowerCase.
	 */
	public static Status getStatusForString(String statusString){
		String lcString = statusString.toLowerCase();
		if (lcString.equals("pre")){
			return Status.PRE;
		} else if (lcString.equals("live")){
			return Status.LIVE;
		} else {
			return Status.POST;
		}
	}

	/**
	 * Inverse of getStatusForString for the three constants, so a round trip gives back the same
	 * status.
	 */
	public static String getStringForStatus(Status status){
		switch (status){
		case PRE:
			return "pre";
		case LIVE:
			return "live";
		case POST:
			return "post";
		default:
			return "none";
		}
	}

	/**
	 * HashMap.values() is a live view, so entries cached or cleared later show through the
	 * returned collection.
	 */
	public static Collection<MatchStats> getAllCachedMatchStats(){
		return _matchStatsCache.values();
	}

	public static MatchStats getCachedStats(int matchID){
		return _matchStatsCache.get(matchID);
	}

	// MARK: Stats Cache

	public static boolean cacheStats(MatchStats stats, int matchID){
		// Stats are rejected only when they are no later in status order (PRE < LIVE < POST) and
		// have no more elapsed seconds. Example: if LIVE at 1200 s is cached, LIVE at 1300 s
		// replaces it, PRE at 1500 s also replaces it, and POST at 1000 s replaces it too; true
		// means the stats were stored.
		MatchStats cachedStats = _matchStatsCache.get(matchID);
		// Only replace cached stats with ones that are further along
		if (cachedStats != null && stats.getStatus().ordinal()<=cachedStats.getStatus().ordinal() &&
				stats.getElapsedSeconds()<=cachedStats.getElapsedSeconds()){
			return false;
		}else{
			_matchStatsCache.put(matchID, stats);
			return true;
		}
	}

	/**
	 * A single-element JsonArray or a JsonObject becomes MatchStats; a null result, any other
	 * shape, or a failed request gives the handler null, and the exception itself is not passed
	 * on.
	 */
	public static void refreshMatchStats(final int matchID, final CompletionHandler<MatchStats> completionHandler){
		HTTPClient.getInstance().getMatchStatsForMatch(matchID, new HTTPClient.ResultHandler() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response,
					Object result, Exception exception) {
				MatchStats stats=null;
				if (result != null){
					if (result instanceof JsonArray && ((JsonArray)result).size() == 1 || result instanceof JsonObject){
						JsonObject statsObject;
						if(result instanceof JsonArray){
							JsonArray array = (JsonArray)result;
							statsObject = array.getObject(0);
							// The entity tag is held on the array wrapper, so it is copied onto
							// the extracted object before MatchStats is built from it.
							statsObject.setEntityTag(array.getEntityTag());
						}else{
							statsObject = (JsonObject)result;
							statsObject.setEntityTag(statsObject.getEntityTag());
						}
						stats = new MatchStats(statsObject);
					}
				}
				if (completionHandler != null){
					completionHandler.onComplete(stats);
				}
			}
		});
	}
	
	/**
	 * The handler receives the "list" array of the response with the response's entity tag copied
	 * onto it, or null when there is no result.
	 */
	public static void refreshPlayers(final int matchID, final CompletionHandler<JsonArray<JsonObject>> completionHandler){
		HTTPClient.getInstance().getPlayersForMatch(matchID, new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response,
					JsonObject result, Exception exception) {
				if (completionHandler != null){
					if (result != null){
						JsonArray<JsonObject> list = result.getArrayOfObjects("list");
						list.setEntityTag(result.getEntityTag());
						completionHandler.onComplete(list);
					}else{
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}
	
	public static void refreshPlayerStats(final int matchID, final CompletionHandler<TabularData> completionHandler){
		HTTPClient.getInstance().getPlayerStatsForMatch(matchID, new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception exception) {
				if (completionHandler != null){
					if (result != null){
						TabularData tabularData = new TabularData(result);
						
						// If the first row's cell count differs from the header count, the table
						// is treated as unusable and the handler gets null.
						if(tabularData.getRows().size()>0 && tabularData.getRows().get(0).size()!=tabularData.getHeaders().size()){
							completionHandler.onComplete(null);
							return;
						}
						
						tabularData.setFirstDataColumnOffset(3);
						// Data columns run from index 3 up to index 9, and index 9 is the first
						// column to be discarded.
						tabularData.setLastDataColumnOffset(tabularData.getFirstDataColumnOffset() + 6);
				
						// Drop every column past the last data column, and rows without a player name
						if (tabularData.getHeaders().size() > tabularData.getLastDataColumnOffset()){
							Set<Integer> discardIndexes = new TreeSet<Integer>();
							// The bound reduces to the header count. Example: with 12 headers,
							// indexes 9, 10 and 11 are discarded, leaving columns 0–8.
							for (int i = tabularData.getLastDataColumnOffset(); 
									 i < tabularData.getLastDataColumnOffset() + (tabularData.getHeaders().size() - tabularData.getLastDataColumnOffset());
									 ++i){
								discardIndexes.add(i);
							}
							// Headers are trimmed here, and each row is later trimmed with the
							// same index set, so cells stay aligned with headers.
							Utils.removeObjectsAtIndexes(tabularData.getHeaders(), discardIndexes);
							Set<Integer> removeRowIndexSet = new TreeSet<Integer>();
							for(int i=0;i<tabularData.getRows().size();i++){
								JsonArray rowData = tabularData.getRows().get(i);
								// Cell 1 holds the player object; a row with fewer than two cells
								// or with no long player name is dropped.
								if(rowData.size() < 2 || rowData.getObject(1).getObject("player").getObject("name").getString("long") == null){
									removeRowIndexSet.add(i);
								}
							}
							// Indexes are collected during the scan and removed afterwards, so the
							// loop's indexes stay valid while it runs.
							Utils.removeObjectsAtIndexes(tabularData.getRows(), removeRowIndexSet);
							for(JsonArray rowData:tabularData.getRows()){
								try {
									// A row too short for the discard indexes can make this throw;
									// the exception is caught and that row is left as it was.
									Utils.removeObjectsAtIndexes(rowData, discardIndexes);
								}catch (Exception e){
								}
							}
						}
						
						completionHandler.onComplete(tabularData);
					}else{
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}

	public static void refreshTeamStats(final int matchID, final CompletionHandler<TabularData> completionHandler){
		HTTPClient.getInstance().getTeamStatsForMatch(matchID, new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response,
					JsonObject result, Exception exception) {
				if (completionHandler != null){
					if (result != null){
						// Team stats go to the handler as parsed, without the column trimming
						// applied to player stats.
						completionHandler.onComplete(new TabularData(result));
					}else{
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}
	
	public static void killMatchStatsCache(){
		// After this, every Match falls back to its fixture status string and the scores parsed in
		// its constructor.
		_matchStatsCache.clear();
	}

	// Keep track of Entity Tag
	private String _entityTag;
	
	// MARK: - Data Members
	private int _matchID;
	private int _roundNumber; 
	private int _homeTeamID;
	private int _awayTeamID;
	/**
	 * Null when "gameDateTime" is absent or cannot be parsed by the shared formatter.
	 */
	private Date _dateTime;
	/**
	 * Raw fixture status, used by getStatus only while no stats are cached for this match.
	 */
	private String _statusString;
	private Stadium _stadium;
	private int _homeTeamScore;
	private int _awayTeamScore;
	private int _homeTeamGoals;
	private int _awayTeamGoals;
	private int _homeTeamPoints;
	private int _awayTeamPoints;
	private String _matchString;

	/**
	 * Requires the "round", "homeTeam" and "awayTeam" objects; the scores are read from cached
	 * stats or from each team's "result" entries.
	 */
	public Match(JsonObject fixtureJSON) {
		_entityTag = fixtureJSON.getEntityTag();
		_matchID = fixtureJSON.getInt("id");
		_roundNumber = fixtureJSON.getObject("round").getInt("number");
		_homeTeamID = fixtureJSON.getObject("homeTeam").getInt("id");
		_awayTeamID = fixtureJSON.getObject("awayTeam").getInt("id");

		String gameDateTime = fixtureJSON.getString("gameDateTime");
		try {
			_dateTime = gameDateTime != null ? _dateFormatter.parse(gameDateTime) : null;
		} catch (ParseException pe) {
			// _dateTime stays null when the date is missing or can't be parsed
		}

		_statusString = fixtureJSON.getString("status");

		JsonObject stadiumJSON = fixtureJSON.getObject("stadium");
		if (stadiumJSON != null){
			_stadium = new Stadium(stadiumJSON);
		}

		// Score
		if (getStatus() == Status.LIVE || getStatus() == Status.POST){
			// For a LIVE or POST match with cached stats, the stats' totals are copied even when
			// they have no periods; otherwise the fixture's own results are used.
			if (getStats() != null){
				_homeTeamScore = getStats().getHomeTeamScore();
				_awayTeamScore = getStats().getAwayTeamScore();
				_homeTeamGoals = getStats().getHomeTeamScore(ScoreType.GOAL);
				_awayTeamGoals = getStats().getAwayTeamScore(ScoreType.GOAL);
				_homeTeamPoints = getStats().getHomeTeamScore(ScoreType.POINT);
				_awayTeamPoints = getStats().getAwayTeamScore(ScoreType.POINT);
			}else{
				_homeTeamScore = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.TOTAL);
				_awayTeamScore = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.TOTAL);
				_homeTeamGoals = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.GOAL);
				_awayTeamGoals = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.GOAL);
				_homeTeamPoints = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.POINT);
				_awayTeamPoints = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.POINT);
			}
		}else{
			_homeTeamScore = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.TOTAL);
			_awayTeamScore = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.TOTAL);
			_homeTeamGoals = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.GOAL);
			_awayTeamGoals = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.GOAL);
			_homeTeamPoints = calculateScore(fixtureJSON.getObject("homeTeam"), ScoreType.POINT);
			_awayTeamPoints = calculateScore(fixtureJSON.getObject("awayTeam"), ScoreType.POINT);
		}

		// The date is formatted with Date.toString(), which appears as "null" when no date was
		// parsed.
		_matchString = String.format("%s %s vs %s",
				getDateTime(),
				fixtureJSON.getObject("homeTeam").getObject("name").getString("long"),
				fixtureJSON.getObject("awayTeam").getObject("name").getString("long"));
	}
	
	public String getEntityTag(){
		return _entityTag;
	}

	public int getMatchID() {
		return _matchID;
	}

	public int getRoundNumber() {
		return _roundNumber;
	}

	public int getHomeTeamID() {
		return _homeTeamID;
	}

	public int getAwayTeamID() {
		return _awayTeamID;
	}

	public Date getDateTime() {
		return _dateTime;
	}

	public Stadium getStadium() {
		return _stadium;
	}

	// MARK: Match State

	public Status getStatus(){
		// Cached stats take priority, so the status can move on from the fixture's string without
		// rebuilding the Match.
		MatchStats stats = getStats();
		if (stats != null){
			return stats.getStatus();
		}
		return getStatusForString(_statusString);
	}

	public MatchStats getStats(){
		// Return null if there are no cached stats for this matchID
		return _matchStatsCache.get(getMatchID());
	}

	// MARK: Score

	public int getHomeTeamScore(){
		// Because the cache is read on every call, a later cacheStats updates the scores of
		// existing Match objects; stats with no periods fall back to the constructor's values.
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getHomeTeamScore();
		}
		return _homeTeamScore;
	}

	public int getAwayTeamScore(){
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getAwayTeamScore();
		}
		return _awayTeamScore;
	}

	public int getHomeTeamGoals(){
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getHomeTeamScore(ScoreType.GOAL);
		}
		return _homeTeamGoals;
	}

	public int getAwayTeamGoals(){
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getAwayTeamScore(ScoreType.GOAL);
		}
		return _awayTeamGoals;
	}

	public int getHomeTeamPoints(){
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getHomeTeamScore(ScoreType.POINT);
		}
		return _homeTeamPoints;
	}

	public int getAwayTeamPoints(){
		if (getStats() != null && getStats().getPeriods().size() > 0){
			return getStats().getAwayTeamScore(ScoreType.POINT);
		}
		return _awayTeamPoints;
	}

	/**
	 * Returns the "value" of the first "result" entry whose short name is "goal", "point" or
	 * "total", matching the score type, or 0 when no entry matches.
	 */
	private int calculateScore(JsonObject teamMatchStats, ScoreType type){
		String resultShortName;
		switch (type){
		case GOAL:
			resultShortName = "goal";
			break;
		case POINT:
			resultShortName = "point";
			break;
		default:
			resultShortName = "total";
		}
		for (JsonObject result : teamMatchStats.getArrayOfObjects("result")) {
			if (result.getObject("name").getString("short").equals(resultShortName)){
				return result.getInt("value");
			}
		}
		return 0;
	}

	@Override
	public String toString(){
		return _matchString;
	}
}
