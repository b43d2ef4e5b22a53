/*
 * Receives voice-recognition availability, replies and termination, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtVRStateListener {
	void onReceiveVRStateInfo(boolean available);
	void onReceiveVRReply(int cmd, int result);
	void onReceiveVRTerminate();
}
