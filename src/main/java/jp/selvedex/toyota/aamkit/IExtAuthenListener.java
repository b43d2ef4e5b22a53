package jp.selvedex.toyota.aamkit;

/**
 * Receives the AUTHEN_STATE_* values of ToyotaAdvancedAppModeKit.
 */
public interface IExtAuthenListener {
	void onReceiveAuthenInfo(int state);
}
