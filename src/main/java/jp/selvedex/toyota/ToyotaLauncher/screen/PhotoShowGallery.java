/*
 * A Gallery whose flings step exactly one item and whose drag scrolling stays off until
 * setScrollable(true) is called.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoShowGallery extends Gallery {
	private boolean mScrollable=false;

	public PhotoShowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollable(boolean flag){
		this.mScrollable=flag;
	}

	// A fling moves by exactly one item, like a d-pad key press
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right (e2 x greater than e1 x) steps to the item on the left; any other
		// fling, including one with no horizontal movement, steps right.
		if (isScrollingLeft(e1, e2)) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// When not scrollable, drags are ignored and return false as unhandled.
		if(this.mScrollable){
			return super.onScroll(e1, e2, distanceX, distanceY);
		}else{
			return false;
		}
	}

}
