/*
 * Lays out launcher icons as a row of horizontal pages, scrolls between them by touch, and in edit
 * mode lets the user drag an icon to a new slot. onLayout reads ScreenInfo and mScreenStatus to
 * fix the column geometry, icons per page and the accepted touch band. It places each child by its
 * index, attaches this view as every child's click and long-click listener, and publishes the
 * child ids in order as appsOrder. onInterceptTouchEvent decides when a gesture belongs to the
 * layout rather than a child. onTouchEvent then either scrolls the pages through a Scroller or,
 * after a long press in edit mode, moves a translucent overlay window and reorders children as it
 * passes over slots. onDrop animates the hidden view back into its slot and republishes the order.
 * Page changes, clicks, overscroll and child touches are reported to the MainActivity instance
 * when one exists. onLayout must run before onEditStatus and the drag code, since it creates the
 * shared shackAnimation.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * onLayout sets this object as the long-click and click listener of every child, so child taps and
 * long presses are handled here rather than by the children.
 */
public class ScrollLayoutlauncher extends ViewGroup implements
		View.OnLongClickListener, View.OnClickListener {

	/**
	 * Obtained on the first touch event of a gesture and recycled on ACTION_UP.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Drives the animated page snaps, and computeScroll reads it each frame. isFinished also tells
	 * both touch handlers whether a snap is still running.
	 */
	private Scroller mScroller;

	private int mDefaultScreen = 0;
	private int mTotalScreen;
	/**
	 * Index of the page being shown. snapToScreen updates it as soon as the animation starts, not
	 * when the animation ends.
	 */
	private int mCurScreen;

	/**
	 * Holds either REST or SCROLLING. Once it is SCROLLING, onInterceptTouchEvent takes every
	 * later ACTION_MOVE away from the children until UP or CANCEL resets it.
	 */
	private int mTouchState = 0x00;
	private final static int TOUCH_STATE_REST = 0x00;
	private final static int TOUCH_STATE_SCROLLING = 0x01;

	/**
	 * Platform touch slop in pixels: how far a finger must move before a press is treated as a
	 * scroll.
	 */
	private int mTouchSlop;
	/**
	 * Width from the last onMeasure. One page spans this many pixels of horizontal scroll.
	 */
	private int mScreenWidth = 0;

	public final static int DIALOG_CONFIRM_DRIVING = 2;

	private float mLastMotionX;

	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent. Click, long-click and child-touch
	 * handling ignore presses whose Y falls outside nTouchMin..nTouchMax.
	 */
	private float mLastMotionY;
	/**
	 * Selects which of the two geometry tables onLayout uses. It is set through setScreenStatus.
	 */
	private boolean mScreenStatus = false;

	/**
	 * X of the last ACTION_DOWN. mTouchOffset is measured from it to tell which way the finger has
	 * moved overall since the press.
	 */
	private float mTouchDownPiont = 0;
	private float mTouchOffset = 0;

	/**
	 * Copy of the child order. onLayout, onDrop and syncChildViewToList rebuild it from the
	 * children, and appsOrder is filled from it.
	 */
	private List<View> mList = new ArrayList<View>();
	/**
	 * True from a successful long press until a drop. While it is true, ACTION_MOVE moves the
	 * overlay instead of scrolling the pages.
	 */
	private boolean mDragStatus = false;
	private boolean mIsEditStatus = false;

	/**
	 * Scratch bounds {left, top, right, bottom}. Every swap step reuses them, and onDrop uses them
	 * to remember where emptyView must return.
	 */
	private int[] layoutParam = new int[4];
	/**
	 * The view being dragged. It stays INVISIBLE in the grid, which leaves an empty slot where the
	 * drop will land.
	 */
	private View emptyView = null;

	/**
	 * Child index of emptyView during a drag. Each reorder step in onDrag moves emptyView by one
	 * index and changes this value by one, so getChildAt(mCurrentEmpty) keeps returning the
	 * dragged view.
	 */
	private int mCurrentEmpty = 0;
	private int mItemWidth = 0;
	private int mItemHeight = 0;
	/**
	 * A quarter of the drag bitmap's width and height. The overlay window is placed this far up
	 * and left so that its enlarged image stays centred over the item.
	 */
	private int mDragIconOffset_x = 0;
	private int mDragIconOffset_y = 0; // icon +- Offset
	/**
	 * Set in onLayout to the left edge of the first column. It is also the width of the edge zones
	 * where a drag flips to another page.
	 */
	private int layoutOffset = 0; // screen left+right Offset

	/**
	 * dragPoint is where the finger touched inside the dragged item. dragOffset is the
	 * raw-minus-local difference taken at ACTION_DOWN; it converts between this view's coordinates
	 * and the overlay window's screen coordinates.
	 */
	private int dragPointX, dragOffsetX, dragOffsetY, dragPointY;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;

	/**
	 * Blocks repeated page flips while a drag rests in an edge zone. The UI thread sets it and
	 * mRunnable clears it on mThread, so volatile makes the cleared value visible to the UI
	 * thread.
	 */
	private volatile boolean mDragScrChange = false;
	private Handler mHandler = null;
	private HandlerThread mThread = null;
	private int mScrollDirction = 0;
	/**
	 * Filled by onLayout: the number of icons per page, and the Y band in which presses are
	 * accepted.
	 */
	private int nPageItemNum = 0;
	private int nTouchMin = 0;
	private int nTouchMax = 0;

	/**
	 * Posted with a 2000 ms delay after each edge flip in onDrag, so the next flip cannot start
	 * sooner than that.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mDragScrChange = false;
		}
	};

	public interface SetPointCallback {
		public void setPoint(boolean status);
	};

	/**
	 * Child index that onLayout keeps hidden when it restarts the edit-mode animations. -1 means
	 * no child is kept hidden.
	 */
	private int mInvisibleIndex = -1;
	private int mEmptyIconId = -1;
	/**
	 * Child ids in their current order. onLayout and onDrop rebuild it, and getAppsOrder hands it
	 * out.
	 */
	private int[] appsOrder;

	/**
	 * One wobble animation instance, created in onLayout and shared by every shaking child.
	 */
	private RotateAnimation shackAnimation;
	private Bitmap mDragingBitmap = null;

	public ScrollLayoutlauncher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Starts on page 0. The touch slop comes from ViewConfiguration, so a scroll begins after the
	 * platform's standard amount of movement.
	 */
	public ScrollLayoutlauncher(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Lays children out in page columns and re-attaches their listeners on every layout pass.
	 * Geometry comes from a table chosen by mScreenStatus and ScreenInfo.SCREEN_RESOULUTION. The
	 * first nPageItemNum children sit side by side from childLeft. Each later child copies the
	 * left edge of the same column on page 0, shifted right by whole page widths. Every child's
	 * top is topinset and its bottom is its measured height.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onLayout_in ");
		int childLeft = 0;
		int itemWidth = 540;
		int childCount = getChildCount();
		int topinset = -56;
		// Each case sets nPageItemNum, the first column's left edge, the Y touch band and usually
		// the item width and top inset. Cases 5 and 6 keep the initial width 540 and inset -56.
		// The default case converts dp values for the current display density.
		if (mScreenStatus) {
			switch (ScreenInfo.SCREEN_RESOULUTION) {
			case 0:
				itemWidth = 241;
				nPageItemNum = 3;
				nTouchMax = 300;
				nTouchMin = 60;
				topinset = 50 - 75;
				childLeft = 50;

				break;
			case 1:
				itemWidth = 258;
				nPageItemNum = 3;
				nTouchMax = 300;
				nTouchMin = 60;
				topinset = 54 - 79;
				childLeft = 54;
				break;
			case 2:
				nPageItemNum = 3;
				topinset = 112 - 140;
				nTouchMax = 325;
				nTouchMin = 65;
				childLeft = 60;
				itemWidth = 290;
				break;
			case 3:
				nPageItemNum = 3;
				itemWidth = 386;
				topinset = 148 - 185;
				nTouchMax = 430;
				nTouchMin = 85;
				childLeft = 81;
				break;
			case 4:
				nPageItemNum = 3;
				itemWidth = 357;
				topinset = 108 - 135;
				nTouchMax = 430;
				nTouchMin = 85;
				childLeft = 75;
				break;
			case 5:
				nPageItemNum = 6;
				nTouchMax = 650;
				nTouchMin = 130;
				childLeft = 120;
				break;
			case 6:
				nPageItemNum = 6;
				nTouchMax = 650;
				nTouchMin = 130;
				childLeft = 120;
				break;
			default:
				nPageItemNum = 5;
				childLeft = DensityUtil.dip2px(getContext(), 40);
				itemWidth = DensityUtil.dip2px(getContext(), 193);
				nTouchMax = DensityUtil.dip2px(getContext(), 215);
				nTouchMin = DensityUtil.dip2px(getContext(), 43);
				topinset = -25;
			}
		} else {

			switch (ScreenInfo.SCREEN_RESOULUTION) {
			case 0:
				nPageItemNum = 5;
				childLeft = 32;
				itemWidth = 149;
				nTouchMax = 290;
				nTouchMin = 120;
				topinset = -25;
				break;
			case 1:
				nPageItemNum = 5;
				childLeft = 35;
				itemWidth = 159;
				nTouchMax = 290;
				nTouchMin = 120;
				topinset = -25;
				break;
			case 2:
				nPageItemNum = 5;
				topinset = 112 - 140;
				childLeft = 39;
				itemWidth = 178;
				nTouchMax = 300;
				nTouchMin = 130;
				break;
			case 3:
				nPageItemNum = 5;
				childLeft = 52;
				topinset = 148 - 185;
				itemWidth = 238;
				nTouchMax = 410;
				nTouchMin = 180;
				break;
			case 4:
				nPageItemNum = 5;
				childLeft = 48;
				topinset = 160 - 180;
				itemWidth = 220;
				nTouchMax = 410;
				nTouchMin = 180;
				break;
			case 5:
				nPageItemNum = 5;
				childLeft = 78;
				itemWidth = 358;
				nTouchMax = 653;
				nTouchMin = 270;
				break;
			case 6:

				nPageItemNum = 5;
				childLeft = 74;
				itemWidth = 334;
				nTouchMax = 653;
				nTouchMin = 270;
				break;
			default:

				nPageItemNum = 5;
				childLeft = DensityUtil.dip2px(getContext(), 26);
				itemWidth = DensityUtil.dip2px(getContext(), 118);
				nTouchMax = DensityUtil.dip2px(getContext(), 205);
				nTouchMin = DensityUtil.dip2px(getContext(), 90);
				topinset = -25;

			}

		}
		// Kept for onDrag and the page-flip helpers, which measure drag positions from this
		// first-column edge.
		layoutOffset = childLeft;
		// Rebuilt in child order. Both branches below add every child, so mList.size() equals
		// getChildCount() when appsOrder is filled.
		mList.clear();
		for (int i = 0; i < childCount; i++) {
			if (i < nPageItemNum) {
				View child = this.getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					child.layout(childLeft, topinset, childLeft + itemWidth,
							child.getMeasuredHeight());
					// childLeft only advances for children that are not GONE, so a GONE child on
					// page 0 shifts the following columns left by one width.
					childLeft += itemWidth;
				}
				child.setOnLongClickListener(this);
				child.setOnClickListener(this);
				// Forwards the touch to MainActivity only when the last down Y lies inside the
				// accepted band. It always returns false, so the child's own click and long-click
				// handling still runs.
				child.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						float start_x = mLastMotionY;
						if (start_x > nTouchMax || start_x < nTouchMin) {
							return false;
						}

						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().onImageTouchListenner(v,
									event);
						}
						return false;

					}
				});
				mList.add(child);
			} else {
				View child = getChildAt(i);
				// Example: with 5 per page, first-page left 32 and width 149, child 7 takes column
				// 7 % 5 = 2 at left 330 and adds 7 / 5 = 1 page, giving 330 + mScreenWidth.
				View childlast = getChildAt(i % nPageItemNum);

				childLeft = childlast.getLeft() + mScreenWidth * (i / nPageItemNum);

				if (child.getVisibility() != View.GONE) {
					child.layout(childLeft, topinset, childLeft + itemWidth,
							child.getMeasuredHeight());
				}
				child.setOnLongClickListener(this);
				child.setOnClickListener(this);
				child.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						float start_x = mLastMotionY;

						if (start_x > nTouchMax || start_x < nTouchMin) {
							return false;

						}

						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().onImageTouchListenner(v,
									event);
						}
						return false;

					}
				});
				mList.add(child);
			}
		}

		appsOrder = new int[getChildCount()];
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher onLayout id:");
		for (int i = 0; i < getChildCount(); i++) {
			ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher onLayout onDrag mList View :" + mList.get(i).getId());
			appsOrder[i] = mList.get(i).getId();

		}

		// The rotation swings between -1 and 1 degree around the view's centre over 1000 ms. It
		// repeats forever in reverse, and the CycleInterpolator adds five oscillations per pass.
		shackAnimation = new RotateAnimation(-1, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		shackAnimation.setDuration(1000);
		shackAnimation.setRepeatCount(-1);
		shackAnimation.setRepeatMode(Animation.REVERSE);
		CycleInterpolator cl = new CycleInterpolator(5);
		shackAnimation.setInterpolator(cl);

		// Layout runs again after every reorder. Skipping this block during a drag avoids
		// restarting animations mid-drag. In edit mode outside a drag, the child at
		// mInvisibleIndex stays hidden and all the others wobble.
		if (!mDragStatus) {
			if (mIsEditStatus) {

				for (int i = 0; i < childCount; i++) {
					if (mInvisibleIndex != -1 && mInvisibleIndex == i) {
						getChildAt(i).clearAnimation();
						getChildAt(i).setVisibility(View.INVISIBLE);
					} else {
						getChildAt(i).startAnimation(shackAnimation);
					}
				}
			}
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onLayout_in ");
	}

	/**
	 * Records the width as the page width, gives every child the parent's full measure specs, and
	 * restores the scroll to the current page.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onMeasure_in ");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		mScreenWidth = width;

		// Below API 23 both dimensions must be EXACTLY; anything else throws
		// IllegalStateException.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
				throw new IllegalStateException(
						"ScrollLayout only canmCurScreen run at EXACTLY mode!");
			}
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				throw new IllegalStateException(
						"ScrollLayout only can run at EXACTLY mode!");
			}
		}

		// The children are given the same width and height as the scrollLayout
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {

			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Keeps the current page aligned after a size change. For example, width 1280 on page 2
		// gives scrollX 2560.
		scrollTo(mCurScreen * width, 0);
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onMeasure_out ");
	}

	/**
	 * Only the sign of pos matters. It is normally mScrollDirction from the last move step:
	 * positive means the finger moved right, so the previous page is shown. Example: last X 300
	 * and new X 310 give delta -10, direction 10, and a snap to mCurScreen - 1.
	 */
	public void snapToDestination(float pos) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_snapToDestination_in ");

		if (pos > 0) {
			snapToScreen(mCurScreen - 1);
		} else if (pos < 0) {
			snapToScreen(mCurScreen + 1);
		} else {
			snapToScreen(mCurScreen);
		}

		// Reset so the next gesture's direction starts from zero.
		mScrollDirction = 0;
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_snapToDestination_out ");
	}

	public void snapToScreen(int whichScreen) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_snapToScreen_in ");

		// Clamped to 0..mTotalScreen-1. If mTotalScreen is 0 the clamp still yields 0.
		whichScreen = Math.max(0, Math.min(whichScreen, mTotalScreen - 1));

		// A snap, and with it the onScreenChange report, happens only when the scroll position
		// differs from the target page. Example: width 1280, scrollX 1280 and target 2 give a 500
		// ms scroll with delta 1280.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, 500);

			mCurScreen = whichScreen;

			invalidate();

			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().onScreenChange(mCurScreen,
						mTotalScreen);
			}

		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_snapToScreen_out ");
	}

	/**
	 * Jumps to the clamped page with no animation and no onScreenChange report.
	 */
	public void setToScreen(int whichScreen) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_setToScreen_in ");
		whichScreen = Math.max(0, Math.min(whichScreen, mTotalScreen - 1));

		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_setToScreen_out ");
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * Sets the index without scrolling. The next onMeasure then scrolls to this page.
	 */
	public void setCurScreen(int curScreen) {
		this.mCurScreen = curScreen;
	}

	/**
	 * Stops the handler thread. Any pending mRunnable goes with it, so mDragScrChange is cleared
	 * here to keep edge flips possible after the view is reattached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mThread != null) {
			mThread.quit();
			mThread = null;
			mHandler = null;
			mDragScrChange = false;
		}
	}

	/**
	 * While the Scroller is running, each frame scrolls to its current offset and posts another
	 * invalidate to keep the frames coming. Once it finishes, view changes are re-enabled.
	 * ACTION_UP disables them first, so they stay off from finger-up until the snap settles.
	 */
	@Override
	public void computeScroll() {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_computeScroll_in ");
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			postInvalidate();
		} else {
			MainActivity.setChangeViewEnable(true);
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_computeScroll_out ");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onTouchEvent_in ");

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press during a running snap is consumed, and mLastMotionX is left unchanged.
			if (!mScroller.isFinished()) {
				return true;
			}

			mLastMotionX = x;

			break;
		case MotionEvent.ACTION_MOVE:

			// Offset from the down point. Its sign shows whether the finger is pulling beyond the
			// first or last page.
			mTouchOffset = x - mTouchDownPiont;
			if (mDragStatus == false) {

				// At the first page a rightward pull, or at the last page a leftward pull, pins
				// the scroll in place and reports the overscroll offset instead of scrolling.
				if (mCurScreen == 0 && mTouchOffset >= 0) {
					scrollTo(0, 0);
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().onOverScroll(true,
								mTouchOffset);
					}
					return true;
				} else if (mCurScreen == mTotalScreen - 1 && mTouchOffset <= 0) {
					scrollTo(getWidth() * (mTotalScreen - 1), 0);
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().onOverScroll(true,
								mTouchOffset);
					}
					return true;
				} else {
					// Scrolls by the distance since the last event and keeps its negation as the
					// direction that snapToDestination reads on release.
					int delta = (int) (mLastMotionX - x);
					mLastMotionX = x;
					mScrollDirction = -delta;
					scrollBy(delta, 0);
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance()
								.onOverScroll(false, 0);
					}
					break;
				}
			} else {

				onDrag((int) x, (int) y);
				break;

			}
		// Ends any active drag through DropDone. Every branch of ACTION_MOVE above breaks or
		// returns, so this case is reached only by CANCEL.
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			DropDone();
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			// Disables view changes until computeScroll sees the snap finish.
			MainActivity.setChangeViewEnable(false);

			// A release ends either the drag, with a drop animation, or the scroll, with a snap in
			// the last move direction.
			if (mDragStatus) {
				mDragStatus = false;
				onDrop();
			} else {
				snapToDestination(mScrollDirction);
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().onOverScroll(false, 0);
				}

			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onTouchEvent_out ");
		return true;
	}

	/**
	 * Lets children receive a press until it turns into a scroll. The layout takes the gesture
	 * once movement in either axis exceeds the touch slop, or immediately if a snap is still
	 * running at the down event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onInterceptTouchEvent_in ");

		final int action = ev.getAction();
		// Once scrolling has started, later moves go straight to onTouchEvent without re-checking.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchDownPiont = x;

			// The raw-minus-local difference is this view's on-screen offset. onDrag and onDrop
			// use it to move between screen and local coordinates.
			dragOffsetX = (int) (ev.getRawX() - ev.getX());
			dragOffsetY = (int) (ev.getRawY() - ev.getY());

			// A press that lands during a snap is intercepted immediately, so it stops at the
			// layout instead of reaching a child.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			final int yDiff = (int) Math.abs(mLastMotionY - y);

			final int touchSlop = mTouchSlop;

			if (xDiff > touchSlop || yDiff > touchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			// A release seen here during a drag also drops, because the layout may not have taken
			// the gesture yet.
			if (mIsEditStatus) {
				if (mDragStatus) {
					mDragStatus = false;
					onDrop();
				}

			}

			break;
		}

		boolean ret = mTouchState != TOUCH_STATE_REST;
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onInterceptTouchEvent_out ");
		return ret;

	}

	/**
	 * Must be set before any snap, because every page clamp and edge check uses it.
	 */
	public void setTotalScreen(int totalscreen) {
		mTotalScreen = totalscreen;
	}

	public void setScreenStatus(boolean status) {
		mScreenStatus = status;
	}

	/**
	 * Starts or clears the shared wobble on every child. shackAnimation comes from onLayout, so at
	 * least one layout pass must have run first.
	 */
	public void onEditStatus(boolean status) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onEditStatus_in ");
		this.mIsEditStatus = status;
		int count = this.getChildCount();
		if (mIsEditStatus) {
			for (int i = 0; i < count; i++) {
				this.getChildAt(i).startAnimation(shackAnimation);
			}
		} else {
			for (int i = 0; i < count; i++) {
				View childAt = this.getChildAt(i);
				childAt.clearAnimation();
			}
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onEditStatus_out ");
	}

	/**
	 * In edit mode, removes any drag overlay and stops all wobbling. mDragStatus and mIsEditStatus
	 * are left as they are.
	 */
	public void onViewChanged() {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onViewChanged_in ");
		if (mIsEditStatus) {
			if (mDragStatus) {
				stopDrag();

			}
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View childAt = this.getChildAt(i);
				childAt.clearAnimation();
			}

		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onViewChanged_out ");

	}

	/**
	 * Starts a drag only in edit mode, when no drag is active and the press Y lies inside the
	 * accepted band. All other cases return true to consume the long press. Builds whose
	 * isForThirdParty resource is true never drag.
	 */
	@Override
	public boolean onLongClick(View v) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onLongClick_in ");

		// dragging is disabled for third-party builds
		if(ToyotaLauncherApp.getAppContext().getResources().getBoolean(R.bool.isForThirdParty)){

			return true;

		}

		float start_x = mLastMotionY;
		if (start_x > nTouchMax || start_x < nTouchMin) {
			return true;

		}

		if (mIsEditStatus) {
			if (mDragStatus == false) {

				// The pressed view becomes emptyView and its index becomes mCurrentEmpty. Its
				// screen position becomes the overlay's starting point.
				v.clearAnimation();
				final int itemIndex = indexOfChild(v);
				emptyView = v;
				mDragStatus = true;
				mCurrentEmpty = itemIndex;

				int[] xy = new int[2];
				v.getLocationOnScreen(xy);
				int alpha_x = xy[0];
				int alpha_y = xy[1];

				mItemWidth = v.getWidth();
				mItemHeight = v.getHeight();
				// Touch point inside the item, with the page offset removed from the item's left.
				// Example: left 1610 and width 1280 give 330; a touch X of 400 then gives
				// dragPointX 70.
				dragPointX = (int) mLastMotionX - v.getLeft() % mScreenWidth;
				dragPointY = (int) mLastMotionY - v.getTop();

				v.clearAnimation();
				// The view is hidden before its drawing cache is captured, and the copied bitmap
				// becomes the overlay image.
				v.setVisibility(View.INVISIBLE);
				v.destroyDrawingCache();
				v.setDrawingCacheEnabled(true);

				mDragingBitmap = Bitmap.createBitmap(v.getDrawingCache());
				startDrag(mDragingBitmap, alpha_x, alpha_y);

				ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onLongClick_out ");

				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces any existing overlay with an ImageView window on the window manager, 1.5 times the
	 * bitmap's size and 60% opaque. Returns without a window if the bitmap is null or recycled.
	 */
	private void startDrag(Bitmap dragBitmap, int x, int y) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_startDrag_in ");

		if (dragBitmap == null || dragBitmap.isRecycled()) {
			return;
		}

		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;

		// Example: a 149 x 200 bitmap gives a 223 x 300 window with quarter offsets of 37 and 50.
		// CENTER_CROP scales the image to fill it, so the icon looks enlarged around its original
		// centre.
		windowParams.height = dragBitmap.getHeight()
				+ (int) (dragBitmap.getHeight() / 2);
		windowParams.width = dragBitmap.getWidth()
				+ (int) (dragBitmap.getWidth() / 2);

		mDragIconOffset_x = (int) (dragBitmap.getWidth() / 4);
		mDragIconOffset_y = (int) (dragBitmap.getHeight() / 4);

		windowParams.x = x - mDragIconOffset_x;
		windowParams.y = y - mDragIconOffset_y;

		// Not focusable and not touchable, so touch events keep arriving at this layout while the
		// overlay follows the finger.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		windowParams.alpha = 0.6f;

		ImageView iv = new ImageView(getContext());
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setImageBitmap(dragBitmap);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_startDrag_out ");
		return;
	}

	/**
	 * Removes the overlay window if one exists. It does nothing when there is none, so repeated
	 * calls are harmless.
	 */
	private void stopDrag() {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_stopDrag_in ");
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_stopDrag_out ");

	}

	/**
	 * Finishes a drag. The hidden view is placed where the overlay was and slides back to its
	 * slot's screen position over 500 ms. The order list is then rebuilt from the children and
	 * republished as appsOrder. Callers clear mDragStatus before calling.
	 */
	private void onDrop() {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onDrop_in ");
		if (emptyView == null || windowParams == null || mList == null) {
			return;

		}

		int[] xy = new int[2];
		// The slot's screen position is read before the view is moved, so the animation has a
		// fixed target.
		emptyView.getLocationOnScreen(xy);

		// Undoes the quarter offset and the 1.5 scaling, so the window values describe the item at
		// normal size. Example: width 223 becomes 223 * 2 / 3 = 148.
		windowParams.x += mDragIconOffset_x;
		windowParams.y += mDragIconOffset_y;
		windowParams.height = windowParams.height * 2 / 3;
		windowParams.width = windowParams.width * 2 / 3;

		stopDrag();

		// The slot bounds are saved so the animation listener can put the view back after the
		// slide.
		layoutParam[0] = emptyView.getLeft();
		layoutParam[1] = emptyView.getTop();
		layoutParam[2] = emptyView.getRight();
		layoutParam[3] = emptyView.getBottom();

		// Converts the overlay's screen position to layout coordinates: it subtracts the view's
		// screen offset and adds the current page's scroll.
		emptyView.layout(windowParams.x - dragOffsetX+ mScreenWidth* mCurScreen,
				windowParams.y - dragOffsetY, windowParams.x- dragOffsetX + mItemWidth+ mScreenWidth* mCurScreen, windowParams.y - dragOffsetY+ mItemHeight);

		Animation alphaAm = new TranslateAnimation(0.0f, xy[0] - windowParams.x,
				0.0f, xy[1] - windowParams.y);
		alphaAm.setDuration(500);
		alphaAm.setFillAfter(true);
		alphaAm.setFillBefore(false);
		emptyView.startAnimation(alphaAm);

		// The children's order already reflects every swap made during the drag, so the published
		// order is read straight from them.
		mList.clear();
		for (int i = 0; i < this.getChildCount(); i++) {
			mList.add(getChildAt(i));
		}
		appsOrder = new int[getChildCount()];

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher onDrop begin");
		for (int i = 0; i < getChildCount(); i++) {
			ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher onDrop onDrag mList View :" + mList.get(i).getId());
			appsOrder[i] = mList.get(i).getId();

		}

		// When the slide ends, the view returns to its saved slot bounds, becomes visible and
		// starts wobbling again.
		alphaAm.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				emptyView.clearAnimation();

				emptyView.layout(layoutParam[0], layoutParam[1], layoutParam[2],
						layoutParam[3]);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.startAnimation(shackAnimation);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onDrop_out ");
	}

	/**
	 * Moves the overlay with the finger and reorders children as it passes over slots. Near the
	 * right or left edge it flips the page at most once per 2000 ms and walks emptyView across the
	 * new page's slots. In the middle it moves emptyView only after the overlay's centre crosses
	 * the half-column line. Does nothing outside edit mode or without an overlay.
	 */
	private void onDrag(int x, int y) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onDrop()_in ");

		if (!mIsEditStatus || dragImageView == null) {
			return;
		}

		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			// The touch position minus the grab point, plus the screen offset, is the item's
			// screen left. The quarter offset is then subtracted for the enlarged window.
			windowParams.x = x - dragPointX + dragOffsetX - mDragIconOffset_x;
			windowParams.y = y - dragPointY + dragOffsetY - mDragIconOffset_y;
			windowManager.updateViewLayout(dragImageView, windowParams);

		}

		int dx = 0;
		// The right edge zone starts layoutOffset pixels before the right side of the view, and
		// this branch never runs on the last page.
		if (x > (mScreenWidth - layoutOffset) && mCurScreen != mTotalScreen - 1) {

			if (mDragScrChange == false) {
				snapToScreen(mCurScreen + 1);
				// snapToScreen has already advanced mCurScreen, so this column index counts from
				// the start of the new page.
				dx = (windowParams.x + dragImageView.getWidth() / 2 + mScreenWidth* mCurScreen - layoutOffset) / mItemWidth;// get
																													// destination
																													// position
				if (dx > this.getChildCount()) {
					dx = this.getChildCount();
				}
				// Each step advances emptyView by one slot. The loop stops one short of dx and at
				// most at the last child.
				for (int i = mCurrentEmpty; i < dx - 1; i++) {

					View tempItem = this.getChildAt(i + 1);// get
															// temp
															// empty
															// item
					layoutParam[0] = emptyView.getLeft();// record
															// source
															// empty
															// position
					layoutParam[1] = emptyView.getTop();
					layoutParam[2] = emptyView.getRight();
					layoutParam[3] = emptyView.getBottom();

					// Swaps bounds: emptyView takes the neighbour's place and the neighbour takes
					// emptyView's recorded place. It then wobbles again.
					emptyView.layout(tempItem.getLeft(), tempItem.getTop(),// temp
																			// item=empty
																			// item
							tempItem.getRight(), tempItem.getBottom());

					Animation alphaAm = new TranslateAnimation(0.0f,
							-mItemWidth, 0.0f, 0.0f);
					// souce position to destination position
					alphaAm.setDuration(500);
					alphaAm.setFillAfter(true);
					alphaAm.setFillBefore(false);
					tempItem.startAnimation(alphaAm);
					tempItem.clearAnimation();
					tempItem.layout(// new
									// position
									// for
									// temp
									// item
							layoutParam[0], layoutParam[1], layoutParam[2],
							layoutParam[3]);

					tempItem.startAnimation(shackAnimation);
					// Reorders the children to match the swapped positions, which keeps
					// getChildAt(mCurrentEmpty) equal to emptyView.
					changePosition(mCurrentEmpty, mCurrentEmpty + 1);// change
																		// source
																		// to
																		// destination
					mCurrentEmpty++;

				}
				// Blocks further flips until mRunnable clears the flag on mThread after 2000 ms.
				mDragScrChange = true;

				// The background thread and its handler are created on first use and reused for
				// later flips.
				if (mThread == null) {
					mThread = new HandlerThread("Runable");
					mThread.start();
				}

				if (mHandler == null) {
					mHandler = new Handler(mThread.getLooper());
				}
				mHandler.postDelayed(mRunnable, 2000);
			}

		} else if (x < (layoutOffset) && mCurScreen != 0) {
			// Mirror of the right-edge case: it moves back a page and walks emptyView left until
			// its index reaches dx.
			if (mDragScrChange == false) {
				snapToScreen(mCurScreen - 1);
				mDragScrChange = true;
				dx = (windowParams.x + dragImageView.getWidth() / 2 + mScreenWidth* mCurScreen - layoutOffset) / mItemWidth;// get
																													// destination
																													// position

				for (int i = mCurrentEmpty; i > dx; i--) {

					View tempItem = this.getChildAt(i - 1);// get
															// temp
															// empty
															// item
					layoutParam[0] = emptyView.getLeft();// record
															// source
															// empty
															// position
					layoutParam[1] = emptyView.getTop();
					layoutParam[2] = emptyView.getRight();
					layoutParam[3] = emptyView.getBottom();

					emptyView.layout(tempItem.getLeft(), tempItem.getTop(),// temp
																			// item=empty
																			// item
							tempItem.getRight(), tempItem.getBottom());

					Animation alphaAm = new TranslateAnimation(0.0f,
							mItemWidth, 0.0f, 0.0f);
					// souce position to destination position
					alphaAm.setDuration(500);
					alphaAm.setFillAfter(true);
					alphaAm.setFillBefore(false);
					tempItem.startAnimation(alphaAm);
					tempItem.clearAnimation();
					tempItem.layout(// new
									// position
									// for
									// temp
									// item
							layoutParam[0], layoutParam[1], layoutParam[2],
							layoutParam[3]);

					tempItem.startAnimation(shackAnimation);
					changePosition(mCurrentEmpty, mCurrentEmpty - 1);// change

					mCurrentEmpty--;

				}
				if (mThread == null) {
					mThread = new HandlerThread("Runable");
					mThread.start();
				}

				if (mHandler == null) {
					mHandler = new Handler(mThread.getLooper());
				}
				mHandler.postDelayed(mRunnable, 2000);
			}
		} else {
			// The overlay's centre, measured from the first column's left edge.
			int pos = (windowParams.x + dragImageView.getWidth() / 2 - layoutOffset);
			// dx is the column under the centre plus the current page's first index. con is 1 when
			// the centre lies in a column's left half and 0 in its right half. Example: width 149
			// and pos 300 give column 2 and 300 / 74 = 4 (even), so con = 1. At pos 370, 370 / 74
			// = 5 gives con = 0.
			dx = pos / mItemWidth + nPageItemNum * mCurScreen;// get
																// destination
																// position

			int con = pos / (mItemWidth / 2) % 2 == 0 ? 1 : 0;// move
																// forward,
																// backgward
																// judgement

			if (dx != mCurrentEmpty) {

				// Moves forward only once the centre is past the target column's midpoint, and
				// only to an existing child.
				if ((dx > mCurrentEmpty && dx < this.getChildCount()) && con == 0) {

					for (int i = mCurrentEmpty; i < dx; i++) {

						View tempItem = this.getChildAt(i + 1);// get
																// temp
																// empty
																// item
						layoutParam[0] = emptyView.getLeft(); // record
																// source
																// empty
																// position
						layoutParam[1] = emptyView.getTop();
						layoutParam[2] = emptyView.getRight();
						layoutParam[3] = emptyView.getBottom();

						emptyView.layout(tempItem.getLeft(),
								tempItem.getTop(),// temp
													// item=empty
													// item
								tempItem.getRight(), tempItem.getBottom());

						Animation alphaAm = new TranslateAnimation(0.0f,
								-mItemWidth, 0.0f, 0.0f);
						// souce position to destination position
						alphaAm.setDuration(500);
						alphaAm.setFillAfter(true);
						alphaAm.setFillBefore(false);
						tempItem.startAnimation(alphaAm);
						tempItem.clearAnimation();
						tempItem.layout(// new
										// position
										// for
										// temp
										// item
								layoutParam[0], layoutParam[1], layoutParam[2],
								layoutParam[3]);

						tempItem.startAnimation(shackAnimation);
						changePosition(mCurrentEmpty, mCurrentEmpty + 1);// change
																			// source
																			// to
																			// destination
						mCurrentEmpty++;
					}
				} else if (dx < mCurrentEmpty && con == 1) {

					// Moves backward only while the centre is in the target column's left half.
					// The half-column rule stops items flickering back and forth at a boundary.
					for (int i = mCurrentEmpty; i > dx; i--) {

						View tempItem = this.getChildAt(i - 1);// get
																// temp
																// empty
																// item
						layoutParam[0] = emptyView.getLeft();// record
																// source
																// empty
																// position
						layoutParam[1] = emptyView.getTop();
						layoutParam[2] = emptyView.getRight();
						layoutParam[3] = emptyView.getBottom();

						emptyView.layout(tempItem.getLeft(),
								tempItem.getTop(),// temp
													// item=empty
													// item
								tempItem.getRight(), tempItem.getBottom());

						Animation alphaAm = new TranslateAnimation(0.0f,
								mItemWidth, 0.0f, 0.0f);
						// souce position to destination position
						alphaAm.setDuration(500);
						alphaAm.setFillAfter(true);
						alphaAm.setFillBefore(false);
						tempItem.startAnimation(alphaAm);
						tempItem.clearAnimation();
						tempItem.layout(// new
										// position
										// for
										// temp
										// item
								layoutParam[0], layoutParam[1], layoutParam[2],
								layoutParam[3]);

						tempItem.startAnimation(shackAnimation);
						changePosition(mCurrentEmpty, mCurrentEmpty - 1);
						// change
						// source
						// to
						// destination
						mCurrentEmpty--;
					}
				}
			}
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onDrop()_out ");
	}

	/**
	 * Moves the child at source to destination in both mList and the child list, then hides the
	 * view now at destination. onDrag passes emptyView's index as source, so the dragged view
	 * stays hidden. removeViewAt and addView request a new layout, which repositions children by
	 * their new indices.
	 */
	public void changePosition(int source, int destination) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_changePosition_in ");
		syncChildViewToList();

		View tempAppItem = mList.get(source);
		mList.remove(source);
		mList.add(destination, tempAppItem);
		View tempAppItem2 = this.getChildAt(source);
		this.removeViewAt(source);
		this.addView(tempAppItem2, destination);
		this.getChildAt(destination).setVisibility(View.INVISIBLE);

		emptyView.clearAnimation();
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) != null) {

				ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher child View ID:"	+ this.getChildAt(i).getId());

			}

		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_changePosition_out ");
	}

	/**
	 * Scales the bitmap to exactly maxWidth x maxHeight, stretching if the aspect ratio differs,
	 * and uses filtering. Example: 100 x 50 to 200 x 200 scales by 2 and 4. Returns null for a
	 * null or recycled input.
	 */
	public static Bitmap imageScale(Bitmap originalBitmap, int maxWidth,
			int maxHeight) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_imageScale_in ");

		if (originalBitmap == null || originalBitmap.isRecycled()) {
			return null;
		}
		int srcWidth = originalBitmap.getWidth();
		int srcHeight = originalBitmap.getHeight();

		Matrix m = new Matrix();
		m.postScale(((float) maxWidth) / srcWidth, ((float) maxHeight)
				/ srcHeight);

		Bitmap retBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, srcWidth,
				srcHeight, m, true);
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_imageScale_out ");
		return retBitmap;
	}

	/**
	 * Gives out the array itself, which onLayout or onDrop replaces on their next run.
	 */
	public int[] getAppsOrder() {
		return appsOrder;
	}

	public boolean getEditStatus() {
		return mIsEditStatus;
	}

	/**
	 * Passes a click to MainActivity only outside edit mode and only when the press Y is inside
	 * the accepted band.
	 */
	@Override
	public void onClick(View v) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onClick_in ");

		float start_x = mLastMotionY;
		if (start_x > nTouchMax || start_x < nTouchMin) {
			return;

		}

		if (!mIsEditStatus) {
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().onClickButton(v);
			}
		
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_onClick_out ");

	}

	public boolean isOnDrag() {
		return mDragStatus;
	}

	public void clearListView() {
		mList.clear();
	}

	public int getLayoutOffset() {

		return layoutOffset;

	}

	/**
	 * Column under desPosition plus the current page's first index, clamped to the child count, so
	 * the result can equal the count. Example: 400 with width 149, 5 per page and page 1 gives 2 +
	 * 5 = 7.
	 */
	public int getIndexFromPosition(int desPosition) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_getIndexFromPosition_in ");

		int dx = desPosition / mItemWidth + nPageItemNum * mCurScreen;
		int sum = this.getChildCount();
		if (dx > sum) {
			dx = sum;
		}

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_getIndexFromPosition_out ");
		return dx;
	}

	/**
	 * Later children shift down one index after the removal.
	 */
	public void removeDestinationChild(int desIndex) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_removeDestinationChild_in ");
		this.removeViewAt(desIndex);
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_removeDestinationChild_out ");
	}

	/**
	 * Read by onLayout on its next pass to keep that slot hidden.
	 */
	public void setInvisibleIcon(int invisibleIndex) {
		mInvisibleIndex = invisibleIndex;
	}

	public void syncChildViewToList() {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_syncChildViewToList_in ");
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher syncChildViewToList");
		mList.clear();
		for (int i = 0; i < this.getChildCount(); i++) {
			mList.add(getChildAt(i));
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_syncChildViewToList_out ");
	}

	/**
	 * Swaps the layout positions of the views at source and destination, moves the source view to
	 * destination in mList and in the children, and records destination as the hidden index.
	 * Afterwards the view at destination is invisible and the one now at source is visible.
	 */
	public void changeEmptyViewPosition(int source, int destination) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_changeEmptyViewPosition_in ");
		syncChildViewToList();

		View sourceView = mList.get(source);
		View destinationView = mList.get(destination);
		layoutParam[0] = sourceView.getLeft(); // record source empty
												// position
		layoutParam[1] = sourceView.getTop();
		layoutParam[2] = sourceView.getRight();
		layoutParam[3] = sourceView.getBottom();

		sourceView.layout(destinationView.getLeft(), destinationView.getTop(),// temp
																				// item=empty
																				// item
				destinationView.getRight(), destinationView.getBottom());

		Animation alphaAm = new TranslateAnimation(0.0f, -mItemWidth, 0.0f,
				0.0f);
		// souce position to destination position
		alphaAm.setDuration(500);
		alphaAm.setFillAfter(true);
		alphaAm.setFillBefore(false);
		destinationView.startAnimation(alphaAm);
		destinationView.clearAnimation();
		destinationView.layout(// new position for temp item
				layoutParam[0], layoutParam[1], layoutParam[2], layoutParam[3]);
		destinationView.startAnimation(shackAnimation);

		mList.remove(source);
		mList.add(destination, sourceView);

		View tempAppView = this.getChildAt(source); // get temp empty item
		tempAppView.clearAnimation();

		// Recorded before the move so a relayout triggered by addView hides the right child.
		mInvisibleIndex = destination;
		this.removeViewAt(source);
		this.addView(tempAppView, destination);
		this.getChildAt(destination).setVisibility(View.INVISIBLE);
		this.getChildAt(source).setVisibility(View.VISIBLE);
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_changeEmptyViewPosition_out ");
	}

	/**
	 * True when xOffset is inside the right edge zone, past mScreenWidth - layoutOffset, and
	 * mCurScreen differs from mTotalScreen.
	 */
	public boolean isNeededToScrollToNextPage(int xOffset) {
		if (xOffset > (mScreenWidth - layoutOffset)
				&& mCurScreen != mTotalScreen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Snaps to the next page, then walks the item at currentEmpty forward one slot at a time until
	 * it is one short of the column under xOffset. Each step calls changeEmptyViewPosition to
	 * reorder the children. Returns the final index.
	 */
	public int scrollToNextPage(int xOffset, int currentEmpty) {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_scrollToNextPage_in ");
		snapToScreen(mCurScreen + 1);
		if (currentEmpty > this.getChildCount()) {
			currentEmpty = this.getChildCount();
		}
		View emptyItem = this.getChildAt(currentEmpty);
		// The column index counts pages from 0 using the already-advanced mCurScreen. Example:
		// offset 200, width 1280, page 1 and item width 149 give (200 + 1280) / 149 = 9.
		int dx = (xOffset + mScreenWidth * mCurScreen) / mItemWidth;// get
																	// destination
																	// position
		if (dx > this.getChildCount()) {
			dx = this.getChildCount();
		}

		View tempItem = this.getChildAt(currentEmpty);

		for (; currentEmpty < dx - 1; currentEmpty++) {

			tempItem = this.getChildAt(currentEmpty + 1);// get temp empty item
			layoutParam[0] = emptyItem.getLeft();// record source empty
													// position
			layoutParam[1] = emptyItem.getTop();
			layoutParam[2] = emptyItem.getRight();
			layoutParam[3] = emptyItem.getBottom();

			emptyItem.layout(tempItem.getLeft(), tempItem.getTop(),// temp
																	// item=empty
																	// item
					tempItem.getRight(), tempItem.getBottom());

			Animation alphaAm = new TranslateAnimation(0.0f, -mItemWidth, 0.0f,
					0.0f);
			// souce position to destination position
			alphaAm.setDuration(500);
			alphaAm.setFillAfter(true);
			alphaAm.setFillBefore(false);
			tempItem.startAnimation(alphaAm);
			tempItem.clearAnimation();
			tempItem.layout(// new position for temp item
					layoutParam[0], layoutParam[1], layoutParam[2],
					layoutParam[3]);
			tempItem.startAnimation(shackAnimation);

			changeEmptyViewPosition(currentEmpty, currentEmpty + 1);
		}

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_scrollToNextPage_out ");
		return currentEmpty;
	}

	/**
	 * True when xOffset is left of the first column and the current page is not the first.
	 */
	public boolean isNeededToScrollToPrevPage(int xOffset) {
		if (xOffset < (layoutOffset) && mCurScreen != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of scrollToNextPage: snaps back a page and walks the item at currentEmpty left until
	 * its index equals the column under xOffset. Returns the final index.
	 */
	public int scrollToPrevPage(int xOffset, int currentEmpty) {

		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_scrollToPrevPage_in ");
		snapToScreen(mCurScreen - 1);

		if (currentEmpty > this.getChildCount()) {
			currentEmpty = this.getChildCount();
		}

		View emptyItem = this.getChildAt(currentEmpty);
		int dx = (xOffset + mScreenWidth * mCurScreen) / mItemWidth;// get
																	// destination
																	// position
		if (dx > this.getChildCount()) {
			dx = this.getChildCount();
		}

		View tempItem = this.getChildAt(currentEmpty);

		for (; currentEmpty > dx; currentEmpty--) {

			tempItem = this.getChildAt(currentEmpty - 1);// get temp empty item
			layoutParam[0] = emptyItem.getLeft();// record source empty
													// position
			layoutParam[1] = emptyItem.getTop();
			layoutParam[2] = emptyItem.getRight();
			layoutParam[3] = emptyItem.getBottom();

			emptyItem.layout(tempItem.getLeft(), tempItem.getTop(),// temp
																	// item=empty
																	// item
					tempItem.getRight(), tempItem.getBottom());

			Animation alphaAm = new TranslateAnimation(0.0f, mItemWidth, 0.0f,
					0.0f);
			// souce position to destination position
			alphaAm.setDuration(500);
			alphaAm.setFillAfter(true);
			alphaAm.setFillBefore(false);
			tempItem.startAnimation(alphaAm);
			tempItem.clearAnimation();
			tempItem.layout(// new position for temp item
					layoutParam[0], layoutParam[1], layoutParam[2],
					layoutParam[3]);
			tempItem.startAnimation(shackAnimation);

			changeEmptyViewPosition(currentEmpty, currentEmpty - 1);// change source to destination
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_scrollToPrevPage_out ");
		return currentEmpty;
	}

	public int getEmptyIconId() {
		return mEmptyIconId;
	}

	public void setEmptyIconId(int mEmptyIconId) {
		this.mEmptyIconId = mEmptyIconId;
	}

	/**
	 * If the current page is at or past the last page, snaps to the last page.
	 */
	public void adjustToRightPage() {
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_adjustToRightPage_in ");
		int curScreen = this.getCurScreen();
		if (curScreen >= (mTotalScreen - 1)) {

			snapToScreen(mTotalScreen - 1);
		}
		ExtScreenHelper.ExtLog_Debug("ScrollLayoutlauncher_adjustToRightPage_out ");
	}

	/**
	 * Ends an active drag with the drop animation. It does nothing if no drag is in progress.
	 */
	public void DropDone() {

		if (mDragStatus) {

			mDragStatus = false;
			onDrop();
		}

	}

}
