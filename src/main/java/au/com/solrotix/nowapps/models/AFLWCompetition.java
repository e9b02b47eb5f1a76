/*
 * Describes the AFL Women's competition: "AFLW" is both its display name and code, and its API
 * code is lowercase "aflw".
 */
package au.com.solrotix.nowapps.models;

/**
 * The AFL Women's competition.
 */
public class AFLWCompetition implements Competition {

    @Override
    public String getName() {
        return "AFLW";
    }

    @Override
    public String getCode() {
        return "AFLW";
    }

    @Override
    public String getAPICode() {
        return "aflw";
    }
}
