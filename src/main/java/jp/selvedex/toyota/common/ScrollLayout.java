/*
 * Lays its children side by side and pages between them horizontally. A drag scrolls the content
 * with the finger; a release snaps to a page chosen by swipe speed or by position, animated
 * through mScroller, which computeScroll steps frame by frame. mCurScreen is the only page state.
 * Page changes reach CategoryList only when it owns the layout, while drags past either end reach
 * whichever of Days or CategoryList mOwner names.
 */
package jp.selvedex.toyota.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import jp.selvedex.toyota.calender.Days;
import jp.selvedex.toyota.recommend.CategoryList;

/**
 * A pager of full-width pages, one child each. setCurrentScreen names whose pages these are
 * (OWNER_DAYS or OWNER_CATEGORY_LIST), so that page changes and overscroll reach that screen.
 */
public class ScrollLayout extends ViewGroup {
	public static final int OWNER_DAYS = 0;
	public static final int OWNER_CATEGORY_LIST = 1;
	/**
	 * Speed in pixels per second that a release must pass to turn a page however short the drag
	 * was.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private int mOwner = OWNER_DAYS;
	private int mCurScreen = 0;
	public float mTouchDownPiont = 0;
	public float mLastMotionX = 0;
	private long mDownTime = 0;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setCurrentScreen(int owner) {
		mOwner = owner;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-scrolls to the current page's offset for the new width, so a resize keeps the same
		// page in view.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Pages sit left to right at their measured widths; GONE children take no slot.
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	/** Shows the page at once. */
	public void setToScreen(int whichScreen) {
		mCurScreen = clamp(whichScreen);
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
		onScreenChange();
	}

	/** Scrolls to the page. */
	public void snapToScreen(int whichScreen) {
		mCurScreen = clamp(whichScreen);
		// The duration passed to startScroll equals the distance in pixels, so a 300 px snap
		// animates over 300 ms.
		int delta = mCurScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		onScreenChange();
	}

	private int clamp(int screen) {
		// Keeps the index between the first and last child; with no children it gives 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouchDownPiont = mLastMotionX = ev.getRawX();
			mDownTime = ev.getEventTime();
			return false;
		}
		// Takes the gesture from the children only once the finger has moved more than 16 px
		// sideways from the down point, so taps and small moves still reach them.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawX() - mTouchDownPiont) > 16;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mTouchDownPiont = mLastMotionX = x;
				mDownTime = event.getEventTime();
				break;
			case MotionEvent.ACTION_MOVE: {
				float offset = x - mTouchDownPiont;
				// Dragging right on the first page or left on the last is handed to the owner as
				// overscroll instead of moving the content.
				boolean over = (mCurScreen == 0 && offset > 0) || (mCurScreen == getChildCount() - 1 && offset < 0);
				if (over) {
					onOverScroll(true, offset);
				} else {
					// The content moves against the finger: a finger going from 500 to 480 scrolls
					// 20 px to the right.
					scrollBy((int) (mLastMotionX - x), 0);
				}
				mLastMotionX = x;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				onOverScroll(false, 0);
				// At least 1 ms, so the speed below never divides by zero.
				long duration = Math.max(1, event.getEventTime() - mDownTime);
				// A 300 px swipe right in 200 ms gives 1500 px/s, above SNAP_VELOCITY, so the
				// previous page is shown.
				float velocity = (x - mTouchDownPiont) * 1000 / duration;
				if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					// Otherwise the page covering most of the view wins: width 800 and scrollX
					// 1300 give (1300 + 400) / 800 = 2.
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	private void onScreenChange() {
		if (mOwner == OWNER_CATEGORY_LIST) {
			CategoryList.onScreenChange(mCurScreen, mOwner);
		}
	}

	private void onOverScroll(boolean show, float deltaX) {
		if (mOwner == OWNER_CATEGORY_LIST && CategoryList.getInstance() != null) {
			CategoryList.getInstance().onOverScroll(show, deltaX);
		} else if (mOwner == OWNER_DAYS && Days.getInstance() != null) {
			Days.getInstance().onOverScroll(show, deltaX);
		}
	}
}
