package jp.selvedex.toyota.aamkit;

import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;

/**
 * The head unit's location as the kit hands it to an IToyotaExtLocationListener.
 */
public class ToyotaExtLocation extends ExtLocationInfo {

	public ToyotaExtLocation() {
	}

	public ToyotaExtLocation(ExtLocationInfo info) {
		latitude = info.latitude;
		longitude = info.longitude;
		accuracy = info.accuracy;
	}
}
