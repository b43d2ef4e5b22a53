/*
 * An ImageViewTouch subclass that adds postTranslateCenter.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.util.AttributeSet;

class ImageViewTouch2 extends ImageViewTouch {

    public ImageViewTouch2(final Context context) {
        super(context);
    }

    public ImageViewTouch2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shifts by dx and dy through the base class, then calls center with both flags true.
     */
    protected void postTranslateCenter(final float dx, final float dy) {
        super.postTranslate(dx, dy);
        center(true, true);
    }

}
