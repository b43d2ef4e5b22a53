/*
 * Receives the service's raw track-info requests, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtMediaInfoReqListener {
	void onReceiveTrackInfoSettingRequest(byte[] request);
	void onReceiveTrackInfoRequest(byte type, byte[] request);
}
