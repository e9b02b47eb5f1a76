/*
 * Renders one row of a player stats table by answering the DynamicListItemView.Delegate callbacks,
 * acting as its own delegate. bindData picks a row from a TabularData and records which column is
 * selected; every other method reads that row, so bindData must run before any of them. Column 0
 * is drawn as the team's jersey image, column 1 holds a JSON player object shown as a name, and
 * the remaining columns are numbers shown without decimals. Column widths come from
 * PlayerStatsListSectionHeader so the rows line up under its selector buttons.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.List;

public class PlayerStatsListItem extends DynamicListItemView implements DynamicListItemView.Delegate
{

    /**
     * The raw row list; the casts below require element 1, and element 0 when it is drawn, to be a
     * JsonObject, and every other element to be a Double.
     */
    private List _data;
    
    private int _rowIndex;
    private int _selectedColumnIndex;
    
    public PlayerStatsListItem(Context context)
    {
        super(context);
        
        super.setDelegate(this);
    }
    
    public void bindData(TabularData data, int rowIndex, int selectedColumnIndex) {
        _data = data.getRows().get(rowIndex);
        _rowIndex = rowIndex;
        _selectedColumnIndex = selectedColumnIndex;
        // Rows alternate backgrounds: row 0 is white, row 1 light grey, row 2 white again.
        setBackgroundColor((rowIndex % 2 == 1) ? Color.parseColor("#f9f9f9") : Color.WHITE);
    }

    @Override
    public int numberOfColumns()
    {
        return _data.size();
    }

    @Override
    public float widthPercentageForColumn(int columnIndex)
    {
        return PlayerStatsListSectionHeader.widthPercentageForColumnIndex(columnIndex);
    }

    @Override
    public String stringForColumn(int columnIndex)
    {
        // column 0 is the jersey image
        if (columnIndex == 1) {
            // player name
            JsonObject dataRow = (JsonObject)_data.get(columnIndex);
            // Prefers the short name and falls back to the long name only when the short one is
            // null.
            String str = dataRow.getObject("player").getObject("name").getString("short");
            if (str == null) {
                str = dataRow.getObject("player").getObject("name").getString("long");
            }
            return str;
        } else {
            // "%.0f" rounds to a whole number, so 12.6 shows as "13" and 12.4 as "12".
            return String.format("%.0f", (Double)_data.get(columnIndex));
        }
    }

    @Override
    public Typeface typefaceForColumn(int columnIndex)
    {
        if (columnIndex == 1) {
            return Typeface.DEFAULT_BOLD;
        } else {
            // The selected stat column is emphasised in bold, and in the brand colour below; the
            // name column is always bold.
            return (columnIndex == _selectedColumnIndex) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
    }

    @Override
    public float textSizeForColumn(int columnIndex)
    {
        return 14f;
    }

    @Override
    public int textColorForColumn(int columnIndex)
    {
        if (columnIndex == 1) {
            return 0;
        } else {
            return (columnIndex == _selectedColumnIndex) ? App.brand.getColor() : 0;
        }
    }

    @Override
    public Paint.Align textAlignmentForColumn(int columnIndex)
    {
        return (columnIndex == 1) ? Paint.Align.LEFT : Paint.Align.CENTER;
    }

    @Override
    public boolean willDrawColumn(int columnIndex)
    {
        return (columnIndex == 0 || columnIndex == 2);
    }

    @Override
    public void drawColumn(int columnIndex, Rect bounds, Canvas canvas)
    {
        if (columnIndex == 0) {
            // draw the jersey image
            JsonObject dataRow = (JsonObject)_data.get(0);
            // The jersey comes from the team whose id is in the row's "team" object.
            Team team = Teams.getInstance().getTeam(dataRow.getObject("team").getInt("id"));
            if (team.getJerseyImage() != null) {
                int maxWidth = App.toPixels(17);
                int maxHeight = App.toPixels(18);

                // The Rect passed in is overwritten with a fixed box 17 by 18 units, inset 9 units
                // from the left and 6 from the top, and the bitmap is scaled into it; the caller's
                // Rect is changed as a result.
                bounds.left = App.toPixels(9);
                bounds.top = App.toPixels(6);
                bounds.right = bounds.left + maxWidth;
                bounds.bottom = bounds.top + maxHeight;

                canvas.drawBitmap(team.getJerseyImage().getBitmap(), null, bounds, null);
            }
        }
    }
    
}
