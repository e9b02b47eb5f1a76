package au.com.solrotix.nowapps.models;

/**
 * The kinds of score a period or match reports. Their server short names are "goal", "point" and
 * "total".
 */
public enum ScoreType {
    GOAL,
    POINT,
    TOTAL
}
