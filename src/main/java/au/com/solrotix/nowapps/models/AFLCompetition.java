/*
 * Describes the men's AFL competition: "AFL" is both its display name and code, and its API code
 * is lowercase "afl".
 */
package au.com.solrotix.nowapps.models;

/**
 * The AFL men's competition.
 */
public class AFLCompetition implements Competition {

    @Override
    public String getName() {
        return "AFL";
    }

    @Override
    public String getCode() {
        return "AFL";
    }

    @Override
    public String getAPICode() {
        return "afl";
    }
}
