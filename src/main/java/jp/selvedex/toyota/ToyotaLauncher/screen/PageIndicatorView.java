/*
 * Draws a row of page dots, one bitmap per page, centered in the view, with the current page drawn
 * using the selected bitmap. Callers set the page count with setTotalPage and the highlighted page
 * with setCurrentPage; each change calls invalidate, so onDraw redraws from mTotalPage and
 * mCurrentPage. Both constructors decode the two dot bitmaps, and dot sizes depend on
 * ScreenInfo.SCREEN_RESOULUTION.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;

public class PageIndicatorView extends View {
	/**
	 * -1 means no page is highlighted, so every dot is drawn unselected until setCurrentPage
	 * succeeds.
	 */
	private int mCurrentPage = -1;
	private int mTotalPage = 0;
	private Bitmap mSelectedPage = null;
	private Bitmap mUnselectedPage = null;
	/**
	 * The paint and both rectangles are reused on every draw, so onDraw creates no new objects.
	 */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	Rect dotRect = new Rect();
	Rect drawingRect = new Rect();
	private Context mContext;

	public PageIndicatorView(Context context) {
		super(context);
		mContext = context;
		mSelectedPage = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_selected);
		mUnselectedPage = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_unselected);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSelectedPage = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_selected);
		mUnselectedPage = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_unselected);
	}

	/**
	 * the number of tabs
	 * 
	 * @param page
	 */
	public void setTotalPage(int page) {
		mTotalPage = page;
		// Clamps the current page first: current 4 with a new total of 3 becomes 2. A total of 1
		// then sets mTotalPage to 0, which hides every dot and makes setCurrentPage reject all
		// indexes.
		if (mCurrentPage >= mTotalPage)
			mCurrentPage = mTotalPage - 1;
		if (page == 1)
			mTotalPage = 0;
		invalidate();
	}

	/**
	 * Get current tab number
	 * 
	 * @return current tab number
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * set current page
	 * 
	 * @param index
	 *            page number,index from 0
	 */
	public void setCurrentPage(int index) {
		// Indexes outside 0 to mTotalPage - 1 are ignored, and a redraw happens only when the
		// index changes.
		if (index < 0 || index >= mTotalPage) {
			return;
		}

		if (mCurrentPage != index) {
			mCurrentPage = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		getDrawingRect(drawingRect);

		// dotOffset DOT Width, dotSpace space between dot
		final int dotOffset;
		final int dotSpace;
		final int dotHeight;

		// dotOffset is each dot's drawn width in pixels. dotSpace is 0 in every case, so the dots
		// touch. Values 0 and 1 share sizes, and the default case passes 16.5 and 6 through
		// DensityUtil.dip2px.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 1:
		case 0:
			dotOffset = 24;
			dotSpace = 0;
			dotHeight = 8;
			break;
		case 6:
			dotOffset = 50;
			dotSpace = 0;
			dotHeight = 18;
			break;
		case 4:
			dotOffset = 33;
			dotSpace = 0;
			dotHeight = 12;
			break;
		case 2:
			dotOffset = 27;
			dotSpace = 0;
			dotHeight = 9;
			break;
		case 3:
			dotOffset = 36;
			dotSpace = 0;
			dotHeight = 12;
			break;
		case 5:
			dotOffset = 54;
			dotSpace = 0;
			dotHeight = 18;
			break;
		default:
			dotOffset = DensityUtil.dip2px(mContext, 16.5f);
			dotSpace = 0;
			dotHeight = DensityUtil.dip2px(mContext, 6f);
			break;
		}

		// Centers the dots, then lifts them 6 pixels. A 400x40 view with 5 dots of 24x8 gives
		// totalwidth 120, start 140 and top (40 - 8) / 2 - 6 = 10.
		int center = drawingRect.width();
		int totalwidth = mTotalPage * dotOffset + (mTotalPage - 1)
				* dotSpace;
		int start = (center - totalwidth) / 2;
		int top = (drawingRect.height() - dotHeight) / 2 - 6;
		// If either bitmap has been recycled, nothing is drawn.
		if (mSelectedPage.isRecycled() || mUnselectedPage.isRecycled()) {
			return;
		}
		for (int i = 0; i < mTotalPage; i++) {

			dotRect.left = start;
			dotRect.top = top;
			dotRect.right = start + dotOffset;
			dotRect.bottom = top + dotHeight;

			if (i == mCurrentPage) {
				canvas.drawBitmap(mSelectedPage, null, dotRect, paint);
			} else {
				canvas.drawBitmap(mUnselectedPage, null, dotRect, paint);
			}
			start += (dotOffset + dotSpace);
		}
	}

	public void DrawImage(Canvas canvas, Bitmap img, int src_left, int src_top,
			int width, int height, int dst_left, int dst_top) {
		Rect dst = new Rect();
		Rect src = new Rect();

		dst.left = dst_left;
		dst.top = dst_top;
		dst.right = dst_left + width;
		dst.bottom = dst_top + height;

		src.left = src_left;
		src.top = src_top;
		src.right = src_left + width;
		src.bottom = src_top + height;
	}
}
