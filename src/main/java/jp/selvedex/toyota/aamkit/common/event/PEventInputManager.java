/*
 * Abstract base for injecting key, pointer and trackball events after an init step. Subclasses can
 * call checkState to refuse work until bInited is true.
 */
package jp.selvedex.toyota.aamkit.common.event;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract  class PEventInputManager {

    /**
     * Starts false and is never set here, so a subclass must set it.
     */
    protected boolean bInited = false;
    protected void checkState() {
        if (!bInited) {
            throw new IllegalStateException("PEventInputManager hasn't been initialized!");
        }
    }
    public abstract boolean init(Context context);
    public abstract boolean injectKeyEvent(KeyEvent keyEvent, boolean sync);
    public abstract boolean injectPointerEvent(MotionEvent motionEvent, boolean sync);
    public abstract boolean injectTrackballEvent(MotionEvent motionEvent, boolean sync);
}
