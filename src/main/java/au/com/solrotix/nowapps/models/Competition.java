/*
 * Describes a competition by its name, code and API code.
 */
package au.com.solrotix.nowapps.models;

public interface Competition {
    String getName();
    String getCode();
    String getAPICode();
}
