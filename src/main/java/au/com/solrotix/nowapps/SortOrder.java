/*
 * Two-valued direction for ordering results: ascending or descending.
 */
package au.com.solrotix.nowapps;

public enum SortOrder {
    ASCENDING,
    DESCENDING
}
