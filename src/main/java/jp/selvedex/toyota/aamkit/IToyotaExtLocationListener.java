/*
 * Receives the head unit's location as a fresh copy per listener.
 */
package jp.selvedex.toyota.aamkit;

public interface IToyotaExtLocationListener {
	void onToyotaReceiveLocationInfo(ToyotaExtLocation location);
}
