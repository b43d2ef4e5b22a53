package jp.selvedex.toyota.aamservice.app;

import jp.selvedex.toyota.aamkit.common.event.PEventInputManager;
import jp.selvedex.toyota.aamkit.main.InjectPEventInputManager;

/**
 * The service's own injector: events for this app go into its resumed window, and each result
 * goes back to the service through onInjectPEventEnd / onInjectKEventEnd.
 */
public class LocalPEventInputManager extends InjectPEventInputManager {
	private static LocalPEventInputManager sInstance = null;
	private ExtBaseService mService = null;

	public static synchronized PEventInputManager Instance() {
		if (sInstance == null) {
			sInstance = new LocalPEventInputManager();
		}
		return sInstance;
	}

	public void setService(ExtBaseService service) {
		mService = service;
	}

	@Override
	protected void onInjected(long eventTime, boolean pointer, boolean succeed) {
		if (mService == null || ExtBaseService.mService == null) {
			return;
		}
		if (pointer) {
			ExtBaseService.mService.onInjectPEventEnd(eventTime, succeed);
		} else {
			ExtBaseService.mService.onInjectKEventEnd(eventTime, succeed);
		}
	}
}
