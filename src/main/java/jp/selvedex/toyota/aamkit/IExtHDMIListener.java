/*
 * Receives the service's HDMI state, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtHDMIListener {
	void onReceiveHDMIInfo(boolean hdmi);
}
