package au.com.solrotix.nowapps.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import au.com.solrotix.nowapps.App;

/**
 * A white card with rounded corners. It reports no padding (Drawable's getPadding returns false),
 * so a view keeps the padding it set itself.
 */
public class RoundRectBackgroundDrawable extends Drawable {
	private Paint _paint;
	private RectF _rect;

	public RoundRectBackgroundDrawable() {
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paint.setColor(Color.WHITE);
		_rect = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		_rect.set(getBounds());
		canvas.drawRoundRect(_rect, App.toPixels(4), App.toPixels(4), _paint);
	}

	@Override
	public void setAlpha(int alpha) {
		_paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		_paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
