/*
 * Gallery that turns each fling into one directional key press, so a fling moves by a single item.
 * It ignores drag scrolling unless setScrollable(true) has been called.
 */
package jp.selvedex.toyota.Photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Gallery for PhotoShowActivity
 */
public class PhotoShowGallery extends Gallery {

    /**
     * False by default, so drags are ignored until scrolling is enabled.
     */
    private boolean mScrollable = false;

    public PhotoShowGallery(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        ExtScreenHelper.ExtLog_Debug("PhotoShowGallery_onFling_in ");

        int kEvent;

        // A finger moving right (end x greater than start x) maps to the left key, showing the
        // previous item; any other fling maps to the right key, and returning true marks the fling
        // as handled.
        if (isScrollingLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        onKeyDown(kEvent, null);
        ExtScreenHelper.ExtLog_Debug("PhotoShowGallery_onFling_out ");
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        ExtScreenHelper.ExtLog_Debug("PhotoShowGallery_onScroll_in ");
        // When scrolling is disabled, returning false drops the drag without moving the gallery.
        if (mScrollable) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            ExtScreenHelper.ExtLog_Debug("PhotoShowGallery_onScroll_out ");
            return false;
        }
    }
}
