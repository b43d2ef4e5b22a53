package jp.selvedex.toyota.aamkit;

import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;

/**
 * The head unit's spec info as the kit hands it to an IToyotaExtRequiredListener.
 */
public class ToyotaExtDeviceSpecInfo extends ExtDeviceSpecInfoIner {

	public ToyotaExtDeviceSpecInfo(ExtDeviceSpecInfoIner info) {
		setExtDeviceID(info.getExtDeviceID());
		setPointerNum(info.getPointerNum());
		setLocationDevice(info.getLocationDevice());
		setRemoteController(info.getRemoteController());
		setConnectedMode(info.getConnectedMode());
		setCanBusController(info.getCanBusController());
	}
}
