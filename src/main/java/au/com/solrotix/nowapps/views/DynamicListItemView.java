/*
 * Draws one row of a table-like list. It asks a weakly held delegate for the column count, each
 * column's width percentage, and then either a custom drawing or a text value with its styling for
 * each column. onSizeChanged records the view size. onDraw splits that width into column frames,
 * snaps their edges to device pixels and draws each column's content in its frame. Nothing is
 * drawn until setDelegate has been called.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;

import java.lang.ref.WeakReference;

public abstract class DynamicListItemView extends FrameLayout {
	private WeakReference<Delegate> _delegate;
	private int _viewWidth;
	private int _viewHeight;
	
	public DynamicListItemView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default; this turns drawing back on.
		setWillNotDraw(false);
	}

	public void setDelegate(Delegate delegate) {
		_delegate = new WeakReference<DynamicListItemView.Delegate>(delegate);
	}
	
	protected Paint createTextPaint() {
		Paint textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.parseColor("#444444"));
		textPaint.setTextSize(App.toPixels(12));
		textPaint.setTypeface(Typeface.DEFAULT);
		return textPaint;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_viewWidth = w;
		_viewHeight = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (_delegate == null) {
			return;
		}
		
		Delegate delegate = _delegate.get();
		
		int numberOfColumns = delegate.numberOfColumns();
		if (numberOfColumns > 0) {
			float[] columnWidths = new float[numberOfColumns];
			int numZeroWidth = 0;
			float totalDefinedWidth = 0;
			for (int i = 0; i < columnWidths.length; i++) {
				float percent = delegate.widthPercentageForColumn(i);
				columnWidths[i] = percent;
				// A width of 0 asks for a share of what is left. A negative width counts toward
				// neither the zero count nor the total.
				if (percent == 0) {
					numZeroWidth++;
				} else if (percent > 0) {
					totalDefinedWidth += percent;
				}				
			}
			
			// Example: widths 20, 0, 0 leave 80, so each zero column gets 40. Widths 30 and 30
			// with no zeros leave 40, which adds 20 to each for 50 and 50. Totals of 100 or more
			// are used as given.
			if (totalDefinedWidth < 100) {
				float percentRemaining = 100 - totalDefinedWidth;
				for (int i = 0; i < columnWidths.length; i++) {
					if (numZeroWidth > 0) {
						if (columnWidths[i] == 0) {
							columnWidths[i] = percentRemaining / numZeroWidth;
						}
					} else {
						columnWidths[i] += percentRemaining / numberOfColumns;
					}
				}
			}
			
			// The running left edge of the next column, in pixels.
			float nextColumnLeft = 0;			
			Rect frame = new Rect(0, 0, _viewWidth, _viewHeight);
			float screenDensity = App.screenDensity;
			for (int i = 0; i < columnWidths.length; i++) {
				Rect columnFrame = new Rect(0, 0, 0, _viewHeight);
				
				//round to the nearest screen pixel
				columnFrame.left = Math.round(Math.round(nextColumnLeft * screenDensity)/screenDensity);
				
				//calculate the number of px the column should be
				columnFrame.right = columnFrame.left + Math.round(frame.width() * (columnWidths[i] / 100));
				
				// The running edge advances by the width before the second snap, so snapping one
				// column does not move where the next one starts.
				nextColumnLeft += columnFrame.width();
				
				//measure to the nearest screen pixel 
				columnFrame.right = columnFrame.left + Math.round(Math.round(columnFrame.width() * screenDensity) / screenDensity);
				
				// A column is either drawn entirely by the delegate or rendered as text; a null
				// string leaves it blank.
				if (delegate.willDrawColumn(i)) {
					delegate.drawColumn(i, columnFrame, canvas);
				} else {
					String value = delegate.stringForColumn(i);
					if (value != null) {
						Paint paint = createTextPaint();
		
						Typeface typeface = delegate.typefaceForColumn(i);
						if (typeface != null) {
							paint.setTypeface(typeface);
						}
						float textSize = delegate.textSizeForColumn(i);
						// A size or colour of zero keeps the createTextPaint default (12 dp,
						// #444444). Sizes are taken as dp and truncated to an int.
						if (textSize != 0) {
							paint.setTextSize(App.toPixels((int) textSize));
						}
						int textColor = delegate.textColorForColumn(i);
						if (textColor != 0) {
							paint.setColor(textColor);
						}
						Paint.Align alignment = delegate.textAlignmentForColumn(i);
						paint.setTextAlign(alignment);
						
						int x = columnFrame.left;
						// The baseline sits 4dp below the column's middle. CENTER anchors at the
						// column's middle, RIGHT at its right edge and LEFT at its left edge.
						int y = columnFrame.top + (columnFrame.height()/2) + App.toPixels(4);
						if (paint.getTextAlign() == Paint.Align.CENTER) {
							x += columnFrame.width()/2;
						} else if (paint.getTextAlign() == Paint.Align.RIGHT) {
							x = columnFrame.right;
						}
						canvas.drawText(value, x, y, paint);
					}
				}
			}
		}		
	}

	public static interface Delegate {
		public int numberOfColumns();
		public boolean willDrawColumn(int columnIndex);
		public void drawColumn(int columnIndex, Rect columnFrame, Canvas canvas);
		public String stringForColumn(int columnIndex);
		public int textColorForColumn(int columnIndex);
		public float textSizeForColumn(int columnIndex);
		public Typeface typefaceForColumn(int columnIndex);
		public Paint.Align textAlignmentForColumn(int columnIndex);
		public float widthPercentageForColumn(int columnIndex);
	}
}
