/*
 * Static shortcuts onto the ExtScreenServiceManager singleton for the SPP link: listener
 * registration, its state, start and stop, the connected device, auto-boot and the service
 * notification setting. Every call goes through the manager, so while the service is not bound the
 * getters return the manager's defaults and the setters do nothing.
 */
package jp.selvedex.toyota.aamkit;

import android.content.Context;

import jp.selvedex.toyota.aamkit.main.ExtScreenServiceManager;

/**
 * Static access to the service's SPP link and its settings, through the kit's connection.
 */
public class ExtDeviceServiceIF {

	public static void registerSPPListener(ISPPStatusListener listener) {
		ExtScreenServiceManager.Instance().registerSPPListener(listener);
	}

	public static void unregisterSPPListener(ISPPStatusListener listener) {
		ExtScreenServiceManager.Instance().unregisterSPPListener(listener);
	}

	/**
	 * Unregisters this client's callbacks in the service first, then unbinds.
	 */
	public static void disConnectFromService(Context context) {
		ExtScreenServiceManager.Instance().disConnectFromService(context);
	}

	/**
	 * Answers the manager's 0xFF00 default while unbound.
	 */
	public static int getSppState() {
		return ExtScreenServiceManager.Instance().getSppState();
	}

	public static boolean startSpp() {
		return ExtScreenServiceManager.Instance().startSpp();
	}

	public static void stopSpp() {
		ExtScreenServiceManager.Instance().stopSpp();
	}

	public static String getSppConnectedDevice() {
		return ExtScreenServiceManager.Instance().getSppConnectedDevice();
	}

	public static boolean isServiceAutoBoot() {
		return ExtScreenServiceManager.Instance().isServiceAutoBoot();
	}

	public static void setServiceAutoBoot(boolean autoBoot) {
		ExtScreenServiceManager.Instance().setServiceAutoBoot(autoBoot);
	}

	public static int getSppNotification() {
		return ExtScreenServiceManager.Instance().getSppNotification();
	}

	public static void setSppNotification(int notification) {
		ExtScreenServiceManager.Instance().setSppNotification(notification);
	}
}
