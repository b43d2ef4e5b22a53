/*
 * Receives raw info byte arrays from the service, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtRequestListener {
	void onReceiveInfo(byte[] info);
}
