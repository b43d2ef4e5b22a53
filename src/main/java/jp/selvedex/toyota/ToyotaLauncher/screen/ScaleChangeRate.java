/*
 * Turns a stream of two-finger touch events into per-event zoom factors by comparing the finger
 * distance with the distance from the previous two-finger event. Any other pointer count, or a
 * call to init(), clears the stored distance, so the next two-finger event starts a new baseline
 * and returns 1.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.view.MotionEvent;

import java.util.Vector;

public class ScaleChangeRate {
	Vector<opePoint> vecTouchPoint = new Vector<opePoint>();
	float mLastDistance = 0;
	boolean mhasPoint = false;

	private class opePoint {
		public float x, y;

		public opePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private float GetDis(final opePoint point0, final opePoint point1) {
		float dis = (float) Math.sqrt((point0.x - point1.x)
				* (point0.x - point1.x) + (point0.y - point1.y)
				* (point0.y - point1.y));
		return dis;
	}

	// Returns the pinch distance ratio since the previous two-finger event
	public float getScaleRate(MotionEvent ev) {
		if (ev.getPointerCount() != 2) {
			mhasPoint = false;
			mLastDistance = 0;
			return 1;
		}
		opePoint point0 = new opePoint(ev.getX(0), ev.getY(0));
		opePoint point1 = new opePoint(ev.getX(1), ev.getY(1));
		float currentDistance = GetDis(point0, point1);
		if (!mhasPoint) {
			mLastDistance = currentDistance;
			mhasPoint = true;
			return 1;
		}

		// A zero baseline would divide by zero, so 1 is returned and the baseline stays 0 until
		// the pointer count changes or init() is called.
		if (0 == mLastDistance)
			return 1;

		mhasPoint = true;
		// A previous distance of 100 and a current distance of 150 return 1.5 and make 150 the new
		// baseline.
		float rate = currentDistance / mLastDistance;
		mLastDistance = currentDistance;
		return rate;

	}

	public void init() {
		mLastDistance = 0;
		mhasPoint = false;
	}
}
