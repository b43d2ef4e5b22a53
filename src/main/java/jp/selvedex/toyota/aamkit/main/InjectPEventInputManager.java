/*
 * Routes key, touch and trackball events into whichever activity of this app is currently resumed.
 * init registers the object as an activity lifecycle listener, and the resume and pause callbacks
 * keep mResumed pointing at the foreground activity. Each inject call only posts a task to the
 * main thread; that task dispatches the event to mResumed and then calls onInjected, which reports
 * whether a window was there. Instance creates and initialises the single shared object once.
 */
package jp.selvedex.toyota.aamkit.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.selvedex.toyota.aamkit.common.event.PEventInputManager;

/**
 * Delivers the events that the service sends to this client into the app's own resumed window.
 */
public class InjectPEventInputManager extends PEventInputManager implements Application.ActivityLifecycleCallbacks {
	/**
	 * Created and initialised only on the first Instance call; later calls ignore the context they
	 * pass.
	 */
	private static InjectPEventInputManager sInstance = null;
	/**
	 * Activity dispatch must run on the main thread, so every injection is posted here, whatever
	 * thread called inject.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by the lifecycle callbacks and read inside the posted task; Android runs both on the
	 * main thread.
	 */
	private Activity mResumed = null;

	public static synchronized PEventInputManager Instance(Context context) {
		if (sInstance == null) {
			sInstance = new InjectPEventInputManager();
			sInstance.init(context);
		}
		return sInstance;
	}

	@Override
	public boolean init(Context context) {
		// The inherited bInited flag keeps the lifecycle callbacks from being registered a second
		// time when init is called again.
		if (!bInited) {
			((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
			bInited = true;
		}
		return true;
	}

	@Override
	public boolean injectKeyEvent(final KeyEvent keyEvent, boolean sync) {
		// Key events pass pointer as false, so onInjected can tell them apart from touch and
		// trackball events.
		return inject(keyEvent, keyEvent.getEventTime(), false);
	}

	@Override
	public boolean injectPointerEvent(MotionEvent motionEvent, boolean sync) {
		return inject(motionEvent, motionEvent.getEventTime(), true);
	}

	@Override
	public boolean injectTrackballEvent(MotionEvent motionEvent, boolean sync) {
		return inject(motionEvent, motionEvent.getEventTime(), true);
	}

	/** Called on the main thread once the event went to the window, or could not. */
	protected void onInjected(long eventTime, boolean pointer, boolean succeed) {
	}

	/**
	 * Returns true as soon as the event is queued, before it reaches any window; the real outcome
	 * arrives later through onInjected.
	 */
	private boolean inject(final Object event, final long eventTime, final boolean pointer) {
		checkState();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = mResumed;
				if (activity != null) {
					// A MotionEvent whose source is the trackball goes to dispatchTrackballEvent
					// even if it came in through injectPointerEvent; every other motion goes to
					// dispatchTouchEvent.
					if (event instanceof KeyEvent) {
						activity.dispatchKeyEvent((KeyEvent) event);
					} else if (((MotionEvent) event).isFromSource(android.view.InputDevice.SOURCE_TRACKBALL)) {
						activity.dispatchTrackballEvent((MotionEvent) event);
					} else {
						activity.dispatchTouchEvent((MotionEvent) event);
					}
				}
				// succeed is false only when no activity was resumed; the return values of the
				// dispatch calls are not passed on.
				onInjected(eventTime, pointer, activity != null);
			}
		});
		return true;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumed = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Clears only when the paused activity is the one recorded, so a late pause from an older
		// activity leaves a newer resumed one in place.
		if (mResumed == activity) {
			mResumed = null;
		}
	}

	/**
	 * Only resume and pause matter for choosing a target, so the remaining callbacks are empty.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
