/*
 * Holds the season ladder as one shared instance. refresh asks for the configured season; if that
 * table has no rows it asks for the previous season and keeps that instead. bindData stores a
 * response and clears both caches. getTableData wraps the "data" array in TabularData and then
 * groups its rows into divisions, which the position lookup uses. getRequiredColumnIndexes returns
 * a set of column indexes for each sport.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;

public class Ladder extends Model {
    public static final String LADDER_UPDATED_BROADCAST = "LadderUpdatedBroadcast";
    /**
     * Lazy caches, both null after bindData; _hasDivisions is set while the divisions are built.
     */
    TabularData		_tableData;
    ArrayList<LadderDivision> _divisions;
    boolean         _hasDivisions;

    private Ladder() {
    }

    private static class SingletonHolder {
        public static final Ladder INSTANCE = new Ladder();
    }

    public static Ladder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler completionHandler) {
        HTTPClient.getInstance().getLadderForSeason(Config.getInstance().getSeason(),
                new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                 JsonObject result, Exception ex) {
                // In both branches the handler receives null, even after a failed request.
                bindData(result);

                // Fall back to the previous season's ladder when the current one is empty
                if(getTableData().getRows().size() == 0) {
                    // With season N empty, season N-1 is requested; its result is bound whatever
                    // it holds, with no further fallback.
                    HTTPClient.getInstance().getLadderForSeason(Config.getInstance().getSeason()-1,
                            new HTTPClient.ResultHandler<JsonObject>() {
                                @Override
                                public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                                     JsonObject result, Exception ex) {
                                    bindData(result);

                                    if (completionHandler != null) {
                                        completionHandler.onComplete(null);
                                    }
                                }
                            }
                    );
                } else if (completionHandler != null) {
                    completionHandler.onComplete(null);
                }
            }
        });
    }

    void bindData(JsonObject result) {
        // A null response is bound as an empty object, so the getters find missing keys rather
        // than no data.
        if (result == null) {
            result = new JsonObject();
        }

        setData(result);
        getData().setEntityTag(result.getEntityTag());

        // The caches are cleared so the next read rebuilds from the new data.
        _tableData = null;
        _divisions = null;
    }

    public int getFinalists() {
        return getData().getInt("finalists");
    }

    public int[] getRequiredColumnIndexes() {
        if (App.brand.isFootball()) {
            // Each sport has its own index set; a brand matching none gets null.
            return new int[] {0, 1, 3, 4, 5, 8, 9, 10};
        } else if (App.brand.isAussieRules()) {
            return new int[] {0, 1, 3, 4, 5, 9, 10, 11};
        } else if (App.brand.isRugbyLeague()) {
            return new int[] {0, 1, 3, 4, 5, 8, 9, 10};
        } else if (App.brand.isRugbyUnion()) {
            return new int[] {0, 1, 3, 4, 5, 9, 11, 12};
        }
        return null;
    }

    public TabularData getTableData() {
        if (_tableData == null) {
            JsonArray data = getData().getArray("data");
            JsonObject dataObject = new JsonObject();
            if (data == null) {
                data = new JsonArray();
            }
            dataObject.put("data", data);
            _tableData = new TabularData(dataObject);

            // _tableData is assigned before this call, so the getTableData calls inside
            // buildDivisions return the cache instead of recursing.
            buildDivisions();
        }
        return _tableData;
    }

    public ArrayList<LadderDivision> getDivisions() {
        buildDivisions();
        return _divisions;
    }

    void buildDivisions() {
        if (_divisions == null) {
            // Reset so the flag reflects only the data being built now.
            _hasDivisions = false;
            _divisions = new ArrayList<>();
            JsonArray data = getData().getArray("data");
            LadderDivision division = null;
            if(data != null) {
                // Entry 0 is the header; table rows start at entry 1
                for (int i = 1; i < data.size(); i++) {
                    // A row without division info gets id 0 and a null name.
                    int divisionID = 0;
                    String divisionName = null;

                    if (data.getObject(i) != null && data.getObject(i).getObject("row") != null
                            && data.getObject(i).getObject("row").getObject("info") != null
                            && data.getObject(i).getObject("row").getObject("info").getObject("division") != null) {
                        divisionID = data.getObject(i).getObject("row").getObject("info").getObject("division").getInt("id");
                        divisionName = data.getObject(i).getObject("row").getObject("info").getObject("division").getString("displayName");
                        _hasDivisions = true;
                    }

                    // Rows before the first one with division info are skipped. After that, a row
                    // without info falls into a division with id 0.
                    if (_hasDivisions) {
                        // A new division starts whenever the id changes from one row to the next,
                        // so ids must arrive grouped: ids 1,1,2,2 give two divisions of two rows
                        // each, but 1,2,1 gives three.
                        if (division == null || division.getDivisionID() != divisionID) {
                            division = new LadderDivision(divisionID, divisionName);
                            _divisions.add(division);
                        }
                        // Data entry i matches table row i-1 because entry 0 is the header; the
                        // bounds check skips entries that have no table row.
                        if (i - 1 < getTableData().getRows().size()) {
                            division.getRows().add(getTableData().getRows().get(i - 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds up the division sizes in order. With sizes 8 and 10, zero-based position 9 fails 9 < 8,
     * the start moves to 8, and 9 < 18 gives index 1. The result is -1 with no divisions or a
     * position past the end.
     */
    public int getDivisionIndexForLadderPosition(int position) {
        if (hasDivisions()) {
            int startPosition = 0;
            for (int i = 0; i < getDivisions().size(); i++) {
                LadderDivision ladderDivision = getDivisions().get(i);
                if (position < startPosition + ladderDivision.getRows().size()) {
                    return i;
                } else {
                    startPosition += ladderDivision.getRows().size();
                }
            }
        }
        return -1;
    }

    public boolean hasDivisions() {
        // Reflects the last division build; getTableData and getDivisions trigger a build when the
        // cache is empty.
        return _hasDivisions;
    }
}
