/*
 * Keeps the device's push-notification tag set in the Urban Airship SDK. It maps each notification
 * type, plus a team or match ID where needed, to a tag string, and adds, removes or tests tags in
 * that set. Add and remove calls only edit the SDK's tag set, and callers then call commit to
 * re-enable channel tag registration and request a registration update. Tag lookups ignore case.
 * It also rewrites old MatchStart_ tags as Team_ tags and drops tags for matches finished at least
 * 14 days ago.
 */
package au.com.solrotix.nowapps;

import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Match;

import com.urbanairship.UAirship;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class PushManager {

    /**
     * Age in whole days, as computed by getDifferenceDays, at which pruneOldMatchNotifications
     * removes a finished match's tag.
     */
    private static int MATCH_NOTIFICATION_PRUNE_CUTOFF_IN_DAYS = 14;
    /**
     * Static, so it is shared across the process; pruneOldMatchNotifications sets it to true at
     * the end of each run.
     */
    public static Boolean hasPrunedMatchNotifications = false;

    private PushManager() {}

    private static class SingletonHolder {
        public static final PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public enum PushNotificationType {
        TopVideos,
        BreakingNews,
        MatchesWithCloseScores,
        MatchStart,
        AllForTeam,
        DetailedAllTeams,
        DetailedSpecificMatch
    }


    /**
     * Writes the current tag set back and requests a registration update, so that edits made by
     * the add, remove and migrate methods reach the push service.
     */
    public void commit() {
        App.log("Updating UA with new push settings");
        UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(true);
        UAirship.shared().getPushManager().setTags(tags());
        UAirship.shared().getPushManager().updateRegistration();
    }

    private Set<String> tags() {
        return UAirship.shared().getPushManager().getTags();
    }
    /**
     * setTag and deleteTag read the SDK's set, change it and hand it back with setTags. They never
     * call updateRegistration, so commit must follow them.
     */
    private void setTag(String tag) {
        Set<String> tags = tags();
        tags.add(tag);
        UAirship.shared().getPushManager().setTags(tags);
    }
    private void deleteTag(String tag) {
        Set<String> tags = tags();
        tags.remove(tag);
        UAirship.shared().getPushManager().setTags(tags);
    }

    /**
     * Case-insensitive scan, so "matchclose" matches "MatchClose". addTag and removeTag use it to
     * skip adding a tag that is present or removing one that is absent.
     */
    public boolean hasTag(String tag) {
        for (String t : tags()) {
            if (t.equalsIgnoreCase(tag)) return true;
        }
        return false;
    }


    /**
     * Only the four fixed-tag types have a named tag here; the team and match types fall to the
     * default lookup.
     */
    public boolean getStateForType(PushNotificationType type) {
        switch (type) {
            case TopVideos: return hasTag("TopVideos");
            case BreakingNews: return hasTag("BreakingNews");
            case DetailedAllTeams: return hasTag("Detailed");
            case MatchesWithCloseScores: return hasTag("MatchClose");
            default: return hasTag("NoMatchingTag");
        }
    }

    /**
     * Only TopVideos, BreakingNews, DetailedAllTeams and MatchesWithCloseScores are acted on, and
     * any other type is silently ignored. The ID-based types go through addTagForTeam or
     * addTagForMatch.
     */
    public void addTag(PushNotificationType type) {
        if (type == PushNotificationType.TopVideos ||
                type == PushNotificationType.BreakingNews ||
                type == PushNotificationType.DetailedAllTeams ||
                type == PushNotificationType.MatchesWithCloseScores)
            addTag(type, null, 0, 0);
    }

    public void addTagForTeam(int teamID) {
        addTag(PushNotificationType.AllForTeam, "", teamID, 0);
    }

    public void addTagForMatch(String competitionCode, int matchID) {
        addTag(PushNotificationType.DetailedSpecificMatch, competitionCode, 0, matchID);
    }

    /**
     * competitionCode is dereferenced only for DetailedSpecificMatch, so the null passed for fixed
     * types is never touched. Example: code "ABC" with match 42 gives "Match_abc_42", and team 7
     * gives "Team_7". A tag already present, in any letter case, is left alone.
     */
    private void addTag(PushNotificationType type, String competitionCode, int teamID, int matchID) {
        String tag = "";
        switch (type) {
            case TopVideos: tag = "TopVideos"; break;
            case BreakingNews: tag = "BreakingNews"; break;
            case DetailedAllTeams: tag = "Detailed"; break;
            case MatchesWithCloseScores: tag = "MatchClose"; break;
            case MatchStart: tag = "MatchStart_"+matchID; break;
            case AllForTeam: tag = "Team_"+teamID; break;
            case DetailedSpecificMatch: tag = "Match_"+competitionCode.toLowerCase()+"_"+matchID; break;
        }
        if (!hasTag(tag)){
            App.log("adding tag: " + tag);
            setTag(tag);
        } else {
            App.log("tag was present: " + tag);
        }

    }

    public void removeTag(PushNotificationType type) {
        if (type == PushNotificationType.TopVideos ||
                type == PushNotificationType.BreakingNews ||
                type == PushNotificationType.DetailedAllTeams ||
                type == PushNotificationType.MatchesWithCloseScores)
            removeTag(type, null, 0, 0);
    }

    public void removeTagForTeam(int teamID) {
        removeTag(PushNotificationType.AllForTeam, "", teamID, 0);
    }

    public void removeTagForMatch(String competitionCode, int matchID) {
        removeTag(PushNotificationType.DetailedSpecificMatch, competitionCode, 0, matchID);
    }
    /**
     * Uses the same tag formulas as addTag, so the two switches must stay in step or removals will
     * miss tags. A tag that is not present is skipped silently.
     */
    private void removeTag(PushNotificationType type, String competitionCode, int teamID, int matchID) {
        String tag = "";
        switch (type) {
            case TopVideos: tag = "TopVideos"; break;
            case BreakingNews: tag = "BreakingNews"; break;
            case DetailedAllTeams: tag = "Detailed"; break;
            case MatchesWithCloseScores: tag = "MatchClose"; break;
            case MatchStart: tag = "MatchStart_"+matchID; break;
            case AllForTeam: tag = "Team_"+teamID; break;
            case DetailedSpecificMatch: tag = "Match_"+competitionCode.toLowerCase()+"_"+matchID; break;
        }

        if (hasTag(tag)){
            App.log("removing tag: " + tag);
            deleteTag(tag);
        }

    }

    /**
     * Builds the match tag the same way addTag does, lowercased code included, so the two produce
     * matching strings.
     */
    public boolean hasMatchTag(String competitionCode, int matchID) {
        return hasTag("Match_"+competitionCode.toLowerCase()+"_"+matchID);
    }


    /**
     * Rewrites each tag containing "MatchStart" as "Team_" plus its second underscore-separated
     * part, so "MatchStart_17" becomes "Team_17". The TreeSet merges that with an existing
     * Team_17. The new set is written and committed only if at least one tag was converted.
     */
    public void switchToNewTeamNotifications() {
        Set<String> tags = new TreeSet<String>();
        Boolean updated = false;
        for (String t : tags()) {
            if (t.contains("MatchStart")) {
                String[] split = t.split("_");
                tags.add("Team_"+split[1]);
                App.log("switched " + t);
                updated = true;
            } else {
                tags.add(t);
            }
        }

        if (updated) {
            App.log("Switched over from MatchStart_teamID to Team_teamID");
            UAirship.shared().getPushManager().setTags(tags);
            commit();
        }
    }

    /**
     * Removes tags for finished (POST) matches that are at least 14 whole days old, using the
     * current competition's code for every match. Example: a match 15 days old gives 15 and is
     * removed, while one 13 days 23 hours old gives 13 and is kept. commit runs even when nothing
     * was removed.
     */
    public void pruneOldMatchNotifications(List<Match> gamesToPrune) {
        Competition comp = SettingsManager.getInstance().getCurrentCompetition();

        for (Match game : gamesToPrune) {
            if (game.getStatus() == Match.Status.POST) {
                Date today = new Date();
                Date gameDate = game.getDateTime();
                long difference = getDifferenceDays(gameDate, today);
                if ( difference >= MATCH_NOTIFICATION_PRUNE_CUTOFF_IN_DAYS) {
                    removeTagForMatch(comp.getCode(), game.getMatchID());
                }
            }
        }
        hasPrunedMatchNotifications = true;
        commit();
    }

    /**
     * Returns d2 minus d1 in whole days, truncated toward zero, so 36 hours gives 1. The result is
     * negative when d1 is after d2.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

}
