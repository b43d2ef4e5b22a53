/*
 * Receives touch events relayed by the service, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

import android.view.MotionEvent;

public interface IExtTouchCoordinates {
	void onReceiveTouchCoordinates(MotionEvent event);
}
