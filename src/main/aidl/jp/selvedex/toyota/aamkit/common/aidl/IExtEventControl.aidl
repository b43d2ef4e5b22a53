package jp.selvedex.toyota.aamkit.common.aidl;

import android.view.KeyEvent;
import android.view.MotionEvent;
import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;

/** Callbacks of the service to each kit client. */
oneway interface IExtEventControl {
    void valueChanged(int value);
    void onBooleanReceiveParkingInfo(boolean parking);
    void onReceiveDriveStopping(boolean stopping);
    void onReceiveParkingSwitch(boolean parkingSwitch);
    void onReceiveLocationInfo(in ExtLocationInfo location);
    void onBooleanReceiveHDMIInfo(boolean hdmi);
    void onReceiveAuthenInfo(int state);
    void onStartToyotaAdvancedAppMode(in ExtDeviceSpecInfoIner specInfo);
    void onStopToyotaAdvancedAppMode();
    void onTouchCoordinates(in MotionEvent event);
    void onReceiveVRReply(int cmd, int result);
    void onReceiveRemoteCtrl(int cmd);
    void onReceiveInfo(in byte[] info);
    void onStartFocus();
    void onStopFocus();
    void deliverMotionEvent(in MotionEvent event, boolean withVerifyKey);
    void deliverKeyEvent(in KeyEvent event, boolean withVerifyKey);
    void onReceiveTrackInfoSettingRequest(in byte[] request);
    void onReceiveTrackInfoRequest(byte type, in byte[] request);
    void onBooleanReceiveVRStateInfo(boolean available);
    void onReceiveVRTerminate();
    void onReceiveSpecificData(in byte[] data);
}
