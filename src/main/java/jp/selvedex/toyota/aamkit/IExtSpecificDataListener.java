/*
 * Receives specific-data byte arrays from the service, on the main thread.
 */
package jp.selvedex.toyota.aamkit;

public interface IExtSpecificDataListener {
	void onReceiveSpecificData(byte[] data);
}
