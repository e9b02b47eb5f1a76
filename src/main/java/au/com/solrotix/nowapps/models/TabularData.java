/*
 * Wraps a JSON table whose "data" array holds entries with a "row" object and its "col" array of
 * cells. The first entry is the header row and the rest are data rows. Headers and rows are parsed
 * on first access and cached. Sorting and team filtering build a view in _tempRows, which getRows
 * returns in place of the full rows until revert clears it. Sorting works on the current view, so
 * a sort keeps an earlier filter, while filtering always starts again from the full rows.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabularData extends Model implements Serializable {
    /**
     * _rows caches the full data rows in source order; _tempRows holds the sorted or filtered
     * view, or null when no view is active.
     */
    private ArrayList<JsonArray> _rows;
    private ArrayList<Header> _headers;
    private ArrayList<JsonArray> _tempRows;
    /**
     * The two offsets are only stored and returned here; nothing in this class reads them.
     */
    private int _firstDataColumnOffset;
    private int _lastDataColumnOffset;
    private int _currentColumnSortIndex;
    /**
     * Set by filterByTeams; revert leaves it in place.
     */
    private Team[] _currentFilterTeams;

    public TabularData(JsonObject data) {
        super(data);
    }

    public synchronized List<Header> getHeaders() {
        if (_headers == null) {
            _headers = new ArrayList<Header>();
            JsonArray<JsonObject> dataNodes = this.getData().getArray("data");
            // Headers come only from the "col" array of the first entry. A missing "data" array
            // leaves the headers empty.
            if (dataNodes != null && dataNodes.size() > 0) {
                // The header labels are the cells of the first entry's "row".
                JsonObject row = dataNodes.getObject(0).getObject("row");
                JsonArray<JsonObject> headerNodes = row.getArrayOfObjects("col");
                for (int i = 0; i < headerNodes.size(); i++) {
                    _headers.add(new Header(headerNodes.getObject(i)));
                }
            }
        }

        return _headers;
    }

    public synchronized List<JsonArray> getRows() {
        if (_rows == null) {
            _rows = new ArrayList<JsonArray>();
            JsonArray dataNodes = this.getData().getArray("data");

            // Starts at 1 to skip the header entry; each data row is that entry's "col" array.
            for (int i = 1; dataNodes != null && i < dataNodes.size(); i++) {
                JsonArray<JsonObject> rowNodes = dataNodes.getObject(i).getObject("row").getArrayOfObjects("col");
                _rows.add(rowNodes);
            }
        }
        // While a sort or filter view is active, callers get the view, not the full rows.
        return _tempRows != null ? _tempRows : _rows;
    }

    public int getFirstDataColumnOffset() {
        return _firstDataColumnOffset;
    }

    public void setFirstDataColumnOffset(int offset) {
        _firstDataColumnOffset = offset;
    }

    public int getLastDataColumnOffset() {
        return _lastDataColumnOffset;
    }

    public void setLastDataColumnOffset(int offset) {
        _lastDataColumnOffset = offset;
    }

    public int getCurrentColumnSortIndex() {
        return _currentColumnSortIndex;
    }

    public Team[] getCurrentFilterTeams() {
        return _currentFilterTeams;
    }

    public synchronized void sortUsingColumn(final int columnIndex, final SortOrder sortOrder) {
        // Copies the current rows so the cached full rows keep their source order.
        ArrayList<JsonArray> sortedRows = new ArrayList<JsonArray>(this.getRows());

        Collections.sort(sortedRows,
                new Comparator<JsonArray>() {
                    @Override
                    public int compare(JsonArray a, JsonArray b) {
                        // Ascending on cells 3, null and 1 gives 1, 3, null.
                        Object o1 = a.get(columnIndex);
                        Object o2 = b.get(columnIndex);

                        // Null or non-Comparable cells go last in both sort orders; two such cells
                        // compare as equal.
                        if (!(o1 instanceof Comparable) || !(o2 instanceof Comparable))
                            return (o1 instanceof Comparable ? 0 : 1) - (o2 instanceof Comparable ? 0 : 1);

                        if (sortOrder == SortOrder.DESCENDING) {
                            return ((Comparable) o2).compareTo(o1);
                        } else {
                            return ((Comparable) o1).compareTo(o2);
                        }
                    }
                }
        );
        // Records the column index for callers; the sort order is not recorded.
        _currentColumnSortIndex = columnIndex;
        _tempRows = sortedRows;

    }

    /**
     * Keeps rows whose team ID in column 0 matches any given team. An empty array gives an empty
     * view. This replaces any earlier sort or filter view.
     */
    public synchronized void filterByTeams(Team[] teams) {
        // Clearing the view first makes getRows below return the full cached rows. Kept rows stay
        // in their source order.
        _tempRows = null;
        ArrayList<JsonArray> filteredRows = new ArrayList<>();
        for (JsonArray row : this.getRows()) {
            // Column 0's cell holds the row's team object, whose "id" is matched against each
            // given team.
            int teamID = row.getObject(0).getObject("team").getInt("id");
            boolean foundTeam = false;
            for (Team team : teams) {
                if (team.getTeamID() == teamID) {
                    foundTeam = true;
                    break;
                }
            }

            if (foundTeam) {
                filteredRows.add(row);
            }
        }

        _currentFilterTeams = teams;
        _tempRows = filteredRows;
    }

    public void revert() {
        _tempRows = null;
    }

    /**
     * Each header cell carries brief, short and long labels, plus an optional numeric "ceiling".
     */
    public class Header extends Model {
        public Header(JsonObject data) {
            super(data);
        }

        public String getBriefLabel() {
            return this.getData().getString("brief");
        }

        public String getShortLabel() {
            return this.getData().getString("short");
        }

        public String getLongLabel() {
            return this.getData().getString("long");
        }

        public Double getCeiling() {
            return this.getData().getDouble("ceiling");
        }
    }
}
