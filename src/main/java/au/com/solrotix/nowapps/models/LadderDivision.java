/*
 * Groups consecutive ladder table rows that share a division id, together with the division's
 * display name; Ladder.buildDivisions creates each one and appends rows to the list that getRows
 * returns.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonArray;

import java.util.ArrayList;

public class LadderDivision {
    int _divisionID;
    String _divisionName;
    ArrayList<JsonArray> _rows;

    public int getDivisionID() {
        return _divisionID;
    }

    public String getDivisionName() {
        return _divisionName;
    }

    public ArrayList<JsonArray> getRows() {
        return _rows;
    }

    public LadderDivision(int divisionID, String divisionName) {
        _divisionID = divisionID;
        _divisionName = divisionName;
        _rows = new ArrayList<>();
    }
}
