/*
 * Renders one ladder row on a canvas. The constructor picks the required columns out of a raw JSON
 * row, looks up the team by id and packs nine display values into an array. drawColumn then paints
 * each value by index, including the team logo and a five-slot streak of recent results. Column
 * widths come from LadderListSectionHeader, so rows line up under its labels. Each column draw
 * also paints its own slice of a bottom separator.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.Arrays;

public class LadderListItem extends DynamicListItemView implements DynamicListItemView.Delegate {

    private Object[] _data; // Index corresponds to the columns drawn in drawColumn()
    private Team _team;
    /**
     * Makes drawColumn use a separator of toPixels(5) instead of toPixels(1).
     */
    private boolean _isLastFinalist;

    public LadderListItem(Context context, JsonArray jsonArray, boolean isLastFinalist) {
        super(context);
        // The base view gets its column count, widths and drawing from this delegate, so it is
        // registered first.
        super.setDelegate(this);

        // Filter out non-required columns.
        JsonArray ladderInfoWithPositionColumns = new JsonArray<>();
        // Builds a compacted row where position i holds the raw column named by the i-th required
        // index, so indexes 0 to 7 below refer to this order and not to the feed's own layout.
        for (int requiredColumn : Ladder.getInstance().getRequiredColumnIndexes())
            ladderInfoWithPositionColumns.add(jsonArray.get(requiredColumn));

        // Find the Team
        _team = Teams.getInstance().getTeam(ladderInfoWithPositionColumns.getObject(1).getObject("team").getInt("id"));

        // Set the data
        if (_team != null) {

            // Nine entries: position, logo, short name, played, won, lost, the column 5 value,
            // points and the raw recent-results value; required column 1 supplies only the team
            // id. Under the Aussie rules brand, column 5 is read as a double and shown with two
            // decimals, so 123.456 becomes "123.46".
            _data = new Object[] {
                ladderInfoWithPositionColumns.getString(0),
                _team.getImage(),
                _team.getShortName(),
                ladderInfoWithPositionColumns.getString(2), // Games Played
                ladderInfoWithPositionColumns.getString(3), // Wins
                ladderInfoWithPositionColumns.getString(4), // Losses
                App.brand.isAussieRules() ? String.format("%.2f", ladderInfoWithPositionColumns.getDouble(5)) : ladderInfoWithPositionColumns.getString(5),
                ladderInfoWithPositionColumns.getString(6), // Points
                ladderInfoWithPositionColumns.get(7) // Recent matches
            };

        } else
        _data = new Object[0];

        _isLastFinalist = isLastFinalist;
    }

    /*
        Overrides DynamicListItemView
     */
    @Override
    public int numberOfColumns() {
        // This is zero when the team was not found, which leaves the row with nothing to draw.
        return _data.length;
    }

    @Override
    public float widthPercentageForColumn(int index) {
        // Uses the header's static table so rows and header share one set of column widths.
        return LadderListSectionHeader.widthPercentageForColumnIndex(index);
    }

    /*
        These methods are not going to be used and should not be called as we are overriding drawColumn()
        which gives us more control over how to draw each column (especially columns like Logo and Streak)
     */
    @Override
    public Paint.Align textAlignmentForColumn(int index) {
        return Paint.Align.CENTER;
    }

    @Override
    public String stringForColumn(int columnIndex) {
        return null;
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
    public void drawColumn(int index, Rect rect, Canvas canvas) {

        // The separator is cut off the bottom of the column rect so content and line do not
        // overlap. With a one-pixel separator, a rect from 0 to 60 keeps content in 0 to 59.
        int separatorHeight = App.toPixels(_isLastFinalist ? 5 : 1);
        Rect newRect = new Rect(rect);
        newRect.bottom -= separatorHeight;

        int textColor = Color.parseColor("#444444");
        int padding = App.toPixels(10);
        Paint paint = createTextPaint();
        paint.setColor(textColor);

        switch (index) {

            case 0: {

                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);

                // Baselines sit at half the shrunk height plus the padding. For a rect from 0 to
                // 60 with a one-pixel separator and 10 px padding, the height becomes 49 and the
                // baseline 24 + 10 = 34.
                newRect.top += padding;

                canvas.drawText(
                    (String) _data[index],
                    newRect.width() / 2,
                    newRect.height() / 2 + padding,
                    paint
                );

                break;

            }

            case 1: {

                int imageWidth = App.toPixels(24);
                int imageHeight = App.toPixels(18);

                newRect.left++;
                // Centres a toPixels(24) by toPixels(18) box vertically within the content height,
                // one pixel in from the column's left edge. A null image leaves the slot empty.
                newRect.top = (newRect.height() / 2) - (imageHeight / 2);
                newRect.right = newRect.left + imageWidth;
                newRect.bottom = newRect.top + imageHeight;

                if (_data[index] != null)
                    canvas.drawBitmap(((BitmapDrawable)_data[index]).getBitmap(), null, newRect, null);

                break;

            }

            case 2: {

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                newRect.top += padding;

                canvas.drawText(
                    (String) _data[index],
                    newRect.left,
                    newRect.height() / 2 + padding,
                    paint
                );

                break;

            }

            // Played, won and lost are centred on the column midpoint in regular weight, and case
            // 7 uses the same layout in bold.
            case 3: case 4: case 5: {

                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT);
                newRect.top += padding;

                canvas.drawText(
                    (String) _data[index],
                    newRect.left + newRect.width() / 2,
                    newRect.height() / 2 + padding,
                    paint
                );

                break;

            }

            case 6: {

                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT);
                newRect.top += padding;

                canvas.drawText(
                    (String) _data[index],
                    newRect.left + newRect.width() / 2,
                    newRect.height() / 2 + padding,
                    paint
                );

                break;

            }

            case 7: {

                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                newRect.top += padding;

                canvas.drawText(
                    (String) _data[index],
                    newRect.left + newRect.width() / 2,
                    newRect.height() / 2 + padding,
                    paint
                );

                break;

            }

            case 8: {

                String[] recentMatchesArray = _data[index].toString().split(",");

                // Keep exactly the last five results, padding with blanks when there are fewer
                if (recentMatchesArray.length > 5) {

                    // Seven results such as W,L,W,W,L,W,L keep only the last five: W,W,L,W,L.
                    recentMatchesArray = Arrays.copyOfRange(
                        recentMatchesArray,
                        recentMatchesArray.length - 5,
                        recentMatchesArray.length
                    );

                } else
                if (recentMatchesArray.length < 5) {

                    // Copying past the end yields a length-5 array whose extra slots are null. The
                    // loop replaces them with blanks, so three results become those three plus two
                    // " " entries.
                    String[] fillerMatches = Arrays.copyOfRange(recentMatchesArray, 0, 5);

                    for (int i = recentMatchesArray.length; i < 5; i++) {
                        fillerMatches[i] = " ";
                    }

                    recentMatchesArray = fillerMatches;

                }

                Rect streakRect = new Rect(newRect);
                // The streak is right-aligned: its left edge sits toPixels(15) per slot in from
                // the right side, so five slots span 5 × toPixels(15) before the right side is
                // pulled in by toPixels(6).
                streakRect.left = newRect.left + newRect.width() - (App.toPixels(15) * recentMatchesArray.length);
                streakRect.top += App.toPixels(4);
                streakRect.right -= App.toPixels(6);
                streakRect.bottom = newRect.height() - streakRect.top;
                Utils.renderStreak(recentMatchesArray, streakRect, App.toPixels(8), canvas);

                break;

            }

        }

        // Draw separator line at the bottom
        newRect = new Rect(rect);
        // Drawn after every column, the separator fills from the rect's height minus
        // separatorHeight down to the original rect's bottom.
        newRect.top = newRect.height() - separatorHeight;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ListView.SEPARATOR_COLOR);
        canvas.drawRect(newRect, paint);

    }

    @Override
    public boolean willDrawColumn(int columnIndex) {
        return true; // We will draw everything ourselves in drawColumn()
    }

}
