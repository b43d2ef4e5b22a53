package jp.selvedex.toyota.aamkit.common.event;

import android.os.Handler;

/**
 * Owns the one EventProcessThread of the process: the events sent to this client's Messenger are
 * handled there.
 */
public class EventProcessManager {
	private static EventProcessManager sInstance = null;
	private final EventProcessThread mThread;

	private EventProcessManager() {
		mThread = new EventProcessThread("EventProcessThread");
		mThread.start();
	}

	public static synchronized EventProcessManager Instance() {
		if (sInstance == null) {
			sInstance = new EventProcessManager();
		}
		return sInstance;
	}

	public Handler getHandler() {
		return mThread.getHandler();
	}
}
