/*
 * Shows a bitmap through two matrices. The base matrix fits and centres the bitmap in the view,
 * and the supplementary matrix holds the zoom and pan, applied after it in view coordinates. A new
 * bitmap resets the zoom and refits; a change of layout size refits but keeps the zoom.
 * zoomToPoint and center change only the supplementary matrix and then push base times
 * supplementary to the view, which works only because both constructors set the MATRIX scale type.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap is fitted into the view (the base matrix) and then zoomed and panned
 * (the zoom matrix): getScale is the zoom, 1 when the bitmap just fits.
 */
public class ImageViewTouch extends ImageView {
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale on each call.
	 */
	private final float[] mValues = new float[9];
	private Bitmap mBitmap = null;
	private boolean mImageTouchable = true;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImageTouchable(boolean touchable) {
		mImageTouchable = touchable;
	}

	public boolean isImageTouchable() {
		return mImageTouchable;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmapResetBase(bitmap);
	}

	public void setImageBitmapResetBase(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		mSuppMatrix.reset();
		fitBase();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBase();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** Fits the whole bitmap into the view, centred. */
	private void fitBase() {
		mBaseMatrix.reset();
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Takes the smaller ratio so the whole bitmap fits: a 1600x1200 bitmap in an 800x480 view
		// gets min(0.5, 0.4) = 0.4, becomes 640x480, and moves (800 - 640) / 2 = 80 px right to
		// centre.
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads only the X scale; the zoom methods always scale both axes by the same factor.
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float centerX, float centerY) {
		// Scales by the ratio to the current zoom: going from 2 to 3 grows the matrix by 1.5 about
		// the given point.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	protected void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Moves the bitmap back so that it is centred where smaller than the view, else covers it. */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
		postTranslate(dx, dy);
	}

	private static float shift(float start, float end, int size) {
		// Narrower than the view: centre it, so a 400 px span starting at 100 in an 800 px view
		// moves by 100 to start at 200.
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		// Wider than the view: close a gap at the start, or else pull the end out to the far edge.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
