/*
 * Draws the image as usual and then, when the border width is positive, strokes a rectangle over
 * its edge with one Paint that both setters change before redrawing.
 */
package jp.selvedex.toyota.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail with a border of the given colour and width drawn over its edge.
 */
public class MyImageWithBorder extends ImageView {
	private final Paint mPaint = new Paint();
	private int mBorderWidth = 0;

	public MyImageWithBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setColour(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		mPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderWidth > 0) {
			// A stroke straddles its path, so insetting by half the width keeps it inside the
			// view: width 4 draws the rectangle 2 px in from each side.
			float half = mBorderWidth / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
		}
	}
}
