/*
 * Draws one statistic as a three-column comparison: the home value as a bar anchored beside the
 * middle, the stat's short label in the middle, and the away value as a mirrored bar. The
 * constructor picks both teams' rows out of the table once. drawColumn reads the value at the
 * given index from each row and scales both bars against one shared ceiling. The class is its own
 * delegate, so the base view's column queries come back to these methods.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.models.TabularData;

import java.util.List;

public class TeamStatsListItem extends DynamicListItemView implements DynamicListItemView.Delegate
{
	JsonArray _homeTeamData;
	JsonArray _awayTeamData;
	private List<TabularData.Header> _headers;
	private int _dataIndex;

	public TeamStatsListItem(Context context, TabularData data, int homeId, int awayId, int index)
	{
		super(context);
		super.setDelegate(this);

		_headers = data.getHeaders();
		// Rows are matched on the team id in their first cell. If no row matches, that team's data
		// stays null and its bar shows 0; if several match, the last one wins.
		for (JsonArray row : data.getRows())
		{
			if (row.getObject(0).getObject("team").getInt("id") == homeId)
			{
				_homeTeamData = row;
			}
			if (row.getObject(0).getObject("team").getInt("id") == awayId)
			{
				_awayTeamData = row;
			}
		}
		_dataIndex = index;
	}

	/////////////////////////
	// DynamicListItemView.Delegate
	/////////////////////////
	@Override
	public int numberOfColumns()
	{
		return 3;
	}

	@Override
	public String stringForColumn(int column)
	{
		// Every column gets the same text, the short label of the header at this row's data index,
		// but only column 1 draws it.
		return _headers.get(_dataIndex).getShortLabel();
	}

	@Override
	public int textColorForColumn(int column)
	{
		return 0;
	}

	@Override
	public float textSizeForColumn(int column)
	{
		return 0;
	}

	@Override
	public Paint.Align textAlignmentForColumn(int column)
	{
		return Paint.Align.CENTER;
	}

	@Override
	public Typeface typefaceForColumn(int column)
	{
		return null;
	}

	@Override
	public float widthPercentageForColumn(int column)
	{
		// The two side columns take 38 each and the middle takes 24, which adds up to 100.
		return ((column == 1) ? 24 : 38);
	}

	@Override
	public boolean willDrawColumn(int column)
	{
		return true;
	}

	@Override
	public void drawColumn(int column, Rect rect, Canvas canvas)
	{
		int headerMargin = 0;
		// The row at data index 2 draws everything App.toPixels(4) lower, and the caller's rect is
		// shifted too.
		if (_dataIndex == 2)
		{
			headerMargin = App.toPixels(4);
		}
		rect.top += headerMargin;
		if (column == 1)
		{
			Paint textPaint = createTextPaint();
			canvas.drawText(stringForColumn(column), rect.left+(rect.width()/2), (rect.height()/2) + App.toPixels(4) + headerMargin, textPaint);
		}
		else
		{
			Double homeValue = (_homeTeamData != null) ? _homeTeamData.getDouble(_dataIndex) : 0d;
			Double awayValue = (_awayTeamData != null) ? _awayTeamData.getDouble(_dataIndex) : 0d;

			Double ceiling = 0d;
			if (_headers.get(_dataIndex) != null)
			{
				ceiling = _headers.get(_dataIndex).getCeiling().doubleValue();
			}
			// The ceiling becomes the largest of the header ceiling and both values, so neither
			// bar can outgrow its column. For example, with a ceiling of 40 and values 30 and 50,
			// the ceiling rises to 50.
			if (homeValue.doubleValue() > ceiling.doubleValue())
			{
				ceiling = homeValue;
			}
			if (awayValue.doubleValue() > ceiling.doubleValue())
			{
				ceiling = awayValue;
			}
			int barColor = Color.parseColor("#888888");
			// The larger value's bar takes the brand colour and the other stays grey. Equal values
			// leave both bars grey.
			if ((column == 0) && (homeValue.compareTo(awayValue) > 0))
			{
				barColor = App.brand.getColor();
			}
			if ((column == 2) && (homeValue.compareTo(awayValue) < 0))
			{
				barColor = App.brand.getColor();
			}
			RectF rf = new RectF(rect);
			rf.top += App.toPixels(1);
			rf.bottom -= App.toPixels(1);
			rf.right -= App.toPixels(5);
			if (ceiling > 0)
			{
				if ((column == 0) && (homeValue > 0))
				{
					// For example, home 30 against a ceiling of 50 gives a bar 0.6 of the trimmed
					// width.
					rf.right = rf.left + (rf.width() * (float) (homeValue / ceiling));
				}
				if ((column == 2) && (awayValue > 0))
				{
					rf.right = rf.left + (rf.width() * (float) (awayValue / ceiling));
				}
			}
			if (column == 0)
			{
				// A zero value collapses the length, so the max below draws a minimum stub of
				// App.toPixels(20). The home bar is then pinned to the column's right edge so it
				// grows away from the middle.
				if (homeValue.doubleValue() == 0)
				{
					rf.right = rf.left;
				}
				rf.left = rect.right - Math.max(rf.width(), App.toPixels(20));
				rf.right = rect.right;
			}
			else if (column == 2)
			{
				if (awayValue.doubleValue() == 0)
				{
					rf.right = rf.left;
				}
				rf.right = rect.left + Math.max(rf.width(), App.toPixels(20));
			}
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(barColor);
			canvas.drawRoundRect(rf, App.toPixels(4), App.toPixels(4), p);

			String text = String.format("%.0f", (column == 0 ? homeValue : awayValue));
			Paint textPaint = createTextPaint();
			textPaint.setTextAlign((column == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT));
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextSize(App.toPixels(14));
			// The number sits inside the bar, App.toPixels(4) in from the end next to the middle
			// column.
			canvas.drawText(text, (column == 0 ? rf.right - App.toPixels(4) : rf.left + App.toPixels(4)), (rf.height()/2f) + App.toPixels(6) + headerMargin, textPaint);
		}
	}
}
