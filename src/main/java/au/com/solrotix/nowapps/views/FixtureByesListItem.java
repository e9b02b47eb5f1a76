/*
 * Draws a card of the teams that have a bye. It shows a white rounded panel with BYE written
 * upward near its left edge and a grid of flags with short names beneath them. The constructor
 * works out how many flags fit in a row from the screen width and sets the row height to match.
 * onDraw lays out the grid using that same count and the size stored by onSizeChanged. The three
 * paints are static, so every instance shares them.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Team;

import java.util.List;

public class FixtureByesListItem extends FrameLayout {
	private static final Paint BACKGROUND_PAINT;
	private static final TextPaint TEAM_NAME_PAINT;
	private static final TextPaint STATUS_PAINT;
	
	static {
		BACKGROUND_PAINT = new Paint();
		BACKGROUND_PAINT.setColor(Color.WHITE);
		
		STATUS_PAINT = new TextPaint();
		STATUS_PAINT.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		STATUS_PAINT.setTextSize(App.toPixels(15));
		STATUS_PAINT.setTextAlign(Paint.Align.CENTER);
		STATUS_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
		STATUS_PAINT.setColor(Color.parseColor("#444444"));
		
		TEAM_NAME_PAINT = new TextPaint();
		TEAM_NAME_PAINT.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		TEAM_NAME_PAINT.setTextSize(App.toPixels(12));
		TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
		TEAM_NAME_PAINT.setColor(Color.parseColor("#444444"));
		TEAM_NAME_PAINT.setTextAlign(Paint.Align.CENTER);
	}

	private List<Team> _teams;
	private int _flagsPerRow;
	private int _viewWidth;
	private int _viewHeight;
	
	public FixtureByesListItem(Context context, List<Team> teams) {
		super(context);
		_teams = teams;
		setWillNotDraw(false);
		
		// At density 1, a 360 px screen gives (360 - 50) / 44 = 7 flags per row.
		_flagsPerRow = (App.screenWidth - App.toPixels(50)) / App.toPixels(44);
		// Counts rows beyond the first. With 7 per row, 8 teams give (8 - 1) / 7 = 1, so the
		// height is 70 + 54 = 124 dp. An empty list gives -1 / 7 = 0 under Java's truncating
		// division.
		int teamRows = ((_teams.size() - 1)/_flagsPerRow);
		int height = 70 + teamRows * 54;
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(height)));
		setBackgroundColor(Color.parseColor("#e8e8e8"));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_viewWidth = w;
		_viewHeight = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The panel stops 8 dp above the bottom, leaving a gap between stacked cards, and is inset
		// 8 dp on each side.
		int backgroundHeight = _viewHeight - App.toPixels(8);
		Rect r = new Rect();
		canvas.drawRoundRect(new RectF(App.toPixels(8), 0, _viewWidth - App.toPixels(8), backgroundHeight), App.toPixels(4), App.toPixels(4), BACKGROUND_PAINT);
		
		canvas.save();
		canvas.translate(_viewWidth, backgroundHeight);
		// After moving to the bottom-right corner and rotating -90 degrees, x runs upward from the
		// panel's bottom, so backgroundHeight / 2 centres BYE vertically. y maps to screen x as
		// width + y, which places the baseline at the text height plus 17 dp from the left edge.
		canvas.rotate(-90);
		STATUS_PAINT.getTextBounds("BYE", 0, 3, r);
		int x = backgroundHeight / 2;
		int y = 0 - _viewWidth + r.height() + App.toPixels(17);
		canvas.drawText("BYE", x, y, STATUS_PAINT);
		canvas.restore();
		
		//draw flags
		int leftInset = App.toPixels(42);
		int topInset = App.toPixels(10);
		int flagWidth = App.toPixels(34);
		int flagHeight = App.toPixels(24);
		int cellWidth = App.toPixels(44);
		int cellHeight = topInset + flagHeight + App.toPixels(8);//top inset + height + bottom inset
		// Subtracting half the 10 dp flag-to-cell gap and adding half a cell centres each name
		// under its flag: 42 - 5 + 22 = 59 dp, which is the first flag's centre, 42 + 17.
		int textCentreOffset = leftInset - ((cellWidth - flagWidth)/2);
		int verticalSpaceBetweenTextAndFlag = App.toPixels(14);
		for (int i = 0; i < _teams.size(); i++) {
			Team team = _teams.get(i);
			
			int rowIndex = i/_flagsPerRow;
			// Each row steps by cellHeight (10 + 24 + 8 = 42 dp) plus 14 dp for the name, which is
			// 56 dp per row.
			int verticalOffset = rowIndex * (cellHeight + verticalSpaceBetweenTextAndFlag);			
			int horizontalOffset = (i % _flagsPerRow) * cellWidth;
			
			int cellLeftInset = leftInset + horizontalOffset;
			int cellTopInset = topInset + verticalOffset;
			Rect flagRect = new Rect(cellLeftInset, cellTopInset, cellLeftInset + flagWidth, cellTopInset + flagHeight);
			// A team without an image leaves its flag cell empty but still has its name drawn.
			if (team.getImage() != null) {
				canvas.drawBitmap(team.getImage().getBitmap(), null, flagRect, null);
			}
			
			int xPos = horizontalOffset + textCentreOffset + (cellWidth/2);
			// The name's baseline sits 7 dp below the cell, so it is 49 dp down in the first row.
			int yPos  = cellHeight + verticalOffset + (verticalSpaceBetweenTextAndFlag/2);
			canvas.drawText(team.getShortName(), xPos, yPos, TEAM_NAME_PAINT);
		}

	}
}
