/*
 * Passes input events from the service to the injection manager set here. Key events are injected
 * as keys, trackball motion as trackball events, and all other motion as pointer events. It
 * returns false when no manager is set or the event is null.
 */
package jp.selvedex.toyota.aamkit.common.event;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hands each delivered input event to the PEventInputManager that was set.
 */
public class EventDeliver {
	private static PEventInputManager sInputManager = null;

	public static void setPEventInputManager(PEventInputManager inputManager) {
		sInputManager = inputManager;
	}

	public static boolean deliverEvent(InputEvent event) {
		// Read once, so a reset on another thread cannot null it between the check and the use.
		PEventInputManager inputManager = sInputManager;
		if (inputManager == null || event == null) {
			return false;
		}
		if (event instanceof KeyEvent) {
			return inputManager.injectKeyEvent((KeyEvent) event, false);
		}
		MotionEvent motionEvent = (MotionEvent) event;
		if (motionEvent.isFromSource(InputDevice.SOURCE_TRACKBALL)) {
			return inputManager.injectTrackballEvent(motionEvent, false);
		}
		return inputManager.injectPointerEvent(motionEvent, false);
	}
}
