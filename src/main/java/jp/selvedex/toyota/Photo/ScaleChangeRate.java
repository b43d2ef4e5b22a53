/*
 * Tracks a two-finger pinch across touch events and returns, for each event, the factor by which
 * the finger distance changed since the previous event. Its state is the last distance and a
 * has-point flag. Calling init, or passing any event without exactly two pointers, resets that
 * state.
 */
package jp.selvedex.toyota.Photo;

import android.view.MotionEvent;

import java.util.Vector;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class ScaleChangeRate {
    private class opePoint {
        public float x;
        public float y;

        public opePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    };

    Vector<opePoint> vecTouchPoint;
    float mLastDistance;
    boolean mhasPoint;

    /**
     * Euclidean distance between the two points.
     */
    private float GetDis(opePoint pt1, opePoint pt2) {
        return (float) Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x)
                + (pt1.y - pt2.y) * (pt1.y - pt2.y));
    }

    public ScaleChangeRate() {
        mLastDistance = 0.0f;
        mhasPoint = false;
        vecTouchPoint = new Vector<opePoint>();
    }

    public float getScaleRate(MotionEvent event) {
        ExtScreenHelper.ExtLog_Debug("ScaleChangeRate_getScaleRate_in ");
        // Any event without exactly two pointers resets the state and reports no change.
        if (event.getPointerCount() != 2) {
            mhasPoint = false;
            mLastDistance = 0f;
            return 1.0f;
        }
        opePoint op0 = new opePoint(event.getX(0), event.getY(0));
        opePoint op1 = new opePoint(event.getX(1), event.getY(1));
        float curDistance = GetDis(op0, op1);
        // The first two-finger event only records the distance and returns 1.0.
        if (mhasPoint == false) {
            mLastDistance = curDistance;
            mhasPoint = true;
            return 1.0f;
        }
        // Returns the current distance over the previous one and stores the current one; for
        // example, 100 to 150 gives 1.5, then 150 to 120 gives 0.8. A stored distance of zero
        // returns 1.0 instead of dividing, and it stays zero until a reset.
        if (0.0f != mLastDistance) {
            mhasPoint = true;
            float rate = curDistance / mLastDistance;
            mLastDistance = curDistance;
            return rate;
        }
        ExtScreenHelper.ExtLog_Debug("ScaleChangeRate_getScaleRate_out ");
        return 1.0f;
    }

    public void init() {
        mLastDistance = 0f;
        mhasPoint = false;
    }

}
