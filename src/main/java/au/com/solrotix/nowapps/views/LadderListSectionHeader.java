/*
 * Builds the ladder's header row of brief column labels. It also owns the static width table that
 * LadderListItem uses, so both lay out the same columns. Labels are chosen through the same
 * required column indexes as the rows. The base view draws them itself, because willDrawColumn
 * returns false.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.TabularData;

import java.util.ArrayList;
import java.util.List;

public class LadderListSectionHeader extends DynamicListItemView implements DynamicListItemView.Delegate {

    private String[] _data;

    public LadderListSectionHeader(Context context, List<TabularData.Header> dataLabels) {
        super(context);
        super.setDelegate(this);

        // With null labels, _data stays null and numberOfColumns reports zero, giving an empty
        // header.
        if (dataLabels == null)
            return;

        List<TabularData.Header> ladderDataLabels = new ArrayList<TabularData.Header>();

        for (int requiredColumnIndex : Ladder.getInstance().getRequiredColumnIndexes())
            ladderDataLabels.add(dataLabels.get(requiredColumnIndex));

        // The label of required column 1 sits over the logo column, and the name column gets an
        // empty label, matching the row's nine-slot order.
        _data = new String[] {
            ladderDataLabels.get(0).getBriefLabel(),
            ladderDataLabels.get(1).getBriefLabel(),
            "",
            ladderDataLabels.get(2).getBriefLabel(),
            ladderDataLabels.get(3).getBriefLabel(),
            ladderDataLabels.get(4).getBriefLabel(),
            ladderDataLabels.get(5).getBriefLabel(),
            ladderDataLabels.get(6).getBriefLabel(),
            ladderDataLabels.get(7).getBriefLabel()
        };

        this.setBackgroundColor(Color.parseColor("#e9e9e9"));
    }

    @Override
    public int numberOfColumns() {
        return _data != null ? _data.length : 0;
    }

    @Override
    public float widthPercentageForColumn(int index) {
        return widthPercentageForColumnIndex(index);
    }

    @Override
    public String stringForColumn(int columnIndex) {
        return _data[columnIndex];
    }

    @Override
    public Paint.Align textAlignmentForColumn(int index) {
        return Paint.Align.CENTER;
    }

    @Override
    public int textColorForColumn(int columnIndex) {
        return 0;
    }

    @Override
    public float textSizeForColumn(int columnIndex) {
        return 0;
    }

    @Override
    public Typeface typefaceForColumn(int columnIndex) {
        return null;
    }

    @Override
    public boolean willDrawColumn(int columnIndex) {
        return false;
    }

    @Override
    public void drawColumn(int index, Rect rect, Canvas canvas) {

    }

    /**
     * Returns percentages of the row width. Columns 0 to 7 total 65.3 percent plus the logo share,
     * and any other index, including 8, gets 0.
     */
    public static float widthPercentageForColumnIndex(int index) {

        switch (index) {

            case 0: return 6.9f; // #POS
            // Converts a fixed pixel width into a percentage: for example, 64 px on a 1080 px wide
            // screen gives about 5.9.
            case 1: return (float)App.toPixels(32) / (float)App.screenWidth * 100; // Fixed width reserved for the logo
            case 2: return 15.6f; // Team
            case 3: return 6.5f; // Played
            case 4: return 6.5f; // Won
            case 5: return 6.5f; // Lost
            case 6: return 15.5f; // Points Difference
            case 7: return 7.8f; // Points
            default: return 0;

        }

    }

}
