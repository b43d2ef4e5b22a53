/*
 * Asked for certification info on each service connection, then told the result. It also receives
 * mode start and stop, parking-switch and drive-stopping changes on the main thread.
 */
package jp.selvedex.toyota.aamkit;

/**
 * The listener every kit client hands to tStartToyotaAdvancedAppModeKit.
 */
public interface IToyotaExtRequiredListener {
	ToyotaExtCertifiedInfo onToyotaRequireCertification();
	void onToyotaCertifiedResult(boolean result);
	void onToyotaStartAdvancedAppMode(ToyotaExtDeviceSpecInfo specInfo);
	void onToyotaStopAdvancedAppMode();
	void onToyotaReceiveParkingSwitch(boolean parking);
	void onToyotaReceiveDriveStopping(boolean stopping);
}
