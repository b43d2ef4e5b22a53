package jp.selvedex.toyota.aamkit;

/**
 * Receives the TOYOTA_EXT_REMOTE_CTRL_AV_CMD_* commands of the head unit's remote control.
 */
public interface IToyotaExtRemoteCtrlListener {
	void onToyotaReceiveRemoteCtrl(int cmd);
}
