/*
 * Static entry point that apps call to use the kit: every method delegates to the
 * ExtScreenServiceManager singleton, and the int constants are the codes passed to or compared
 * with those calls. tStartToyotaAdvancedAppModeKit creates the event-processing singleton,
 * installs the input manager into EventDeliver, registers the required listener and then connects
 * to the service. tStopToyotaAdvancedAppModeKit reverses this by removing listeners and
 * disconnecting. The two track-info senders first encode their reply objects into bytes with
 * DataFormatModel and send nothing if encoding yields null. Most other methods are one-line
 * forwards whose results come straight from the manager.
 */
package jp.selvedex.toyota.aamkit;

import android.content.Context;

import java.util.List;

import jp.selvedex.toyota.aamkit.common.event.EventDeliver;
import jp.selvedex.toyota.aamkit.common.event.EventProcessManager;
import jp.selvedex.toyota.aamkit.main.ExtScreenServiceManager;
import jp.selvedex.toyota.aamkit.main.InjectPEventInputManager;
import jp.selvedex.toyota.aamkit.replydata.DataFormatModel;
import jp.selvedex.toyota.aamkit.replydata.TrackInfoReplyDataBase;
import jp.selvedex.toyota.aamkit.replydata.TrackSettingInfoReplyData;

public class ToyotaAdvancedAppModeKit {

	/**
	 * Authentication state codes; no constant in this group has the value 1.
	 */
	public static final int AUTHEN_STATE_NONE = 0;

	public static final int AUTHEN_STATE_CONNECTING = 2;

	public static final int AUTHEN_STATE_CONNECTED = 3;

	public static final int AUTHEN_STATE_EXCEPTION = 4;

	/**
	 * Remote-control AV command codes, numbered from 0 to 6 in the order declared.
	 */
	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_TOGGLE = 0;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_PLAY = 1;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_PAUSE = 2;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_TRACKUP = 3;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_TRACKDOWN = 4;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_FF = 5;

	public static final int TOYOTA_EXT_REMOTE_CTRL_AV_CMD_RW = 6;

	/**
	 * TOYOTA_ADVANCED_APP_MODE shares the value 0x00 with several INVALID constants below, so an
	 * int on its own does not say which group it belongs to.
	 */
	public static final int TOYOTA_ADVANCED_APP_MODE = 0X00;

	/**
	 * Location source codes 0x00 to 0x03, where 0x00 marks an invalid source.
	 */
	public static final int TOYOTA_EXT_DEVICE_LOCATION_INVALID = 0X00;

	public static final int TOYOTA_EXT_DEVICE_LOCATION_GPS = 0X01;

	public static final int TOYOTA_EXT_DEVICE_LOCATION_GPS_SENSOR = 0X02;

	public static final int TOYOTA_EXT_DEVICE_LOCATION_GPS_SENSOR_PULSE = 0X03;

	public static final int TOYOTA_EXT_DEVICE_REMOTE_CONTROLLER_INVALID = 0X00;
	
	public static final int TOYOTA_EXT_DEVICE_REMOTE_CONTROLLER_AV_REMOTE_CONTROL = 0X01;

	/**
	 * Spec pointer codes 1 to 3, with 0x00 as invalid.
	 */
	public static final int TOYOTA_EXT_DEVICE_SPEC_POINTER_INVALID = 0X00;

	public static final int TOYOTA_EXT_DEVICE_SPEC_POINTER_1 = 0X01;

	public static final int TOYOTA_EXT_DEVICE_SPEC_POINTER_2 = 0X02;

	public static final int TOYOTA_EXT_DEVICE_SPEC_POINTER_3 = 0X03;

	/**
	 * Location accuracy values: -1 marks invalid, and the two usable levels are 10 and 100.
	 */
	public static final int TOYOTA_EXT_DEVICE_LOCATION_ACCURACY_INVALID = -1;

	public static final int TOYOTA_EXT_DEVICE_LOCATION_ACCURACY_FINE = 10;

	public static final int TOYOTA_EXT_DEVICE_LOCATION_ACCURACY_COARSE = 100;

	/**
	 * Values meant for tSetSppNotification: 0x00 turns the notification off and 0x01 turns it on.
	 */
	public static final int SPP_NOTIFICATION_OFF = 0x00;

	public static final int SPP_NOTIFICATION_ON = 0x01;
	
	/**
	 * Declared as a long, unlike the other constants, so it compares with long token values.
	 */
	public static final long INVALID_TOKEN = -1;

	/**
	 * Track data types 0x01 to 0x06; tSendTrackInfo takes one of these as its trackType.
	 */
	public static final int TYPE_TRACK_SETTING_INFO = 0x01;

	public static final int TYPE_TRACK_INFO = 0x02;

	public static final int TYPE_TRACK_TITLE = 0x03;

	public static final int TYPE_TRACK_ARTIST = 0x04;

	public static final int TYPE_TRACK_ALBUM = 0x05;
	
	public static final int TYPE_TRACK_ELAPSED_TIME = 0x06;

	/**
	 * Play status values meant for tSetMediaPlayerStatus.
	 */
	public static final int MEDIA_PLAYSTATUS_PAUSE = 0x00;

	public static final int MEDIA_PLAYSTATUS_PLAY = 0x01;
	
    public static final int EXT_DEVICE_CANBUS_NONE = 0x00;
    
    public static final int EXT_DEVICE_CANBUS = 0x01;
	
	/**
	 * In the CAN bus reply codes, OK is 0x01 and NG is 0x00.
	 */
	public static final int EXT_DEVICE_CANBUS_REPLY_OK = 0x01;
	
	public static final int EXT_DEVICE_CANBUS_REPLY_NG = 0x00;
	
	/**
	 * The VR start value is 0x01 and the end value is 0x00; the VR reply codes use the same 1/0
	 * split for OK and NG.
	 */
	public static final int EXT_DEVICE_TYPE_VR_START = 0x01;
	
	public static final int EXT_DEVICE_TYPE_VR_END = 0x00;
	
	public static final int EXT_DEVICE_VR_REPLY_OK = 0x01;
	
	public static final int EXT_DEVICE_VR_REPLY_NG = 0x00;
	

	/**
	 * Returns false without touching any manager when either argument is null. Otherwise the
	 * result is whatever connectToService returns. The listener is registered before connecting,
	 * so it is already in place when the connection starts.
	 */
	public static boolean tStartToyotaAdvancedAppModeKit(Context context, IToyotaExtRequiredListener requiredListener) {
		if(context == null || requiredListener == null) {
			return false;
		}
		// Called only for its side effect of creating or fetching the event-processing singleton;
		// the returned instance is discarded.
		EventProcessManager.Instance();
		EventDeliver.setPEventInputManager(InjectPEventInputManager.Instance(context));
		ExtScreenServiceManager.Instance().registerRequiredListener(requiredListener);
        return ExtScreenServiceManager.Instance().connectToService(context);
	}

	/**
	 * Returns false on null arguments. Otherwise it always returns true, because the results of
	 * the unregister calls and of the disconnect are ignored.
	 */
	public static boolean tStopToyotaAdvancedAppModeKit(Context context, IToyotaExtRequiredListener requiredListener) {
		if(context == null || requiredListener == null) {
			return false;
		}

		// A single object may implement several listener interfaces, so each instanceof check is
		// separate and can match on its own. Listeners added through the HDMI, authentication,
		// touch, VR, specific-data or custom-request methods are not removed here and need their
		// own unregister calls.
		if (requiredListener instanceof IToyotaExtLocationListener) {
			ExtScreenServiceManager.Instance().unregisterLocationListener((IToyotaExtLocationListener)requiredListener);
		}
		if(requiredListener instanceof IToyotaExtRemoteCtrlListener) {
			ExtScreenServiceManager.Instance().unregisterRemoteCtrlListener((IToyotaExtRemoteCtrlListener)requiredListener);
		}
		if(requiredListener instanceof IExtMediaInfoReqListener) {
			ExtScreenServiceManager.Instance().unregisterMediaInfoReqListener((IExtMediaInfoReqListener)requiredListener);
		}
		if(requiredListener instanceof IExtAppFocusListener) {
			ExtScreenServiceManager.Instance().unregisterAppFocusListener((IExtAppFocusListener)requiredListener);
		}
		ExtScreenServiceManager.Instance().unregisterRequiredListener(requiredListener);
		// Disconnecting comes last, after every listener removal has already been sent to the
		// manager.
		ExtScreenServiceManager.Instance().disConnectFromService(context);
		return true;
	}

	/**
	 * Passes null as the manager's second argument, so callers can only supply the app name.
	 */
	public static boolean tStart3rdApl(String appName) {
		return ExtScreenServiceManager.Instance().start3rdApl(appName, null);
	}

	public static void tSetSppNotification(int sppNotification) {
		ExtScreenServiceManager.Instance().setSppNotification(sppNotification);
	}

	public static void tSetServiceAutoBoot(boolean autoBoot) {
		ExtScreenServiceManager.Instance().setServiceAutoBoot(autoBoot);
	}

	public static boolean tRegisterLocationListener(IToyotaExtLocationListener listener) {
		return ExtScreenServiceManager.Instance().registerLocationListener(listener);
	}

	public static boolean tUnregisterLocationListener(IToyotaExtLocationListener listener) {
		return ExtScreenServiceManager.Instance().unregisterLocationListener(listener);
	}

	public static boolean tRegisterRemoteCtrlListener(IToyotaExtRemoteCtrlListener listener) {
		return ExtScreenServiceManager.Instance().registerRemoteCtrlListener(listener);
	}

	public static boolean tUnregisterRemoteCtrlListener(IToyotaExtRemoteCtrlListener listener) {
		return ExtScreenServiceManager.Instance().unregisterRemoteCtrlListener(listener);
	}

	/**
	 * The result is whatever the manager's requestParkingInfo returns.
	 */
	public static boolean tIsDriveStopping() {
		return ExtScreenServiceManager.Instance().requestParkingInfo();
	}

	public static boolean tIsParkingSwitch() {

		return ExtScreenServiceManager.Instance().isParkingSwitch();
	}

	/**
	 * The byte array is forwarded to the manager as given, without being copied or checked here.
	 */
	public static void tSendCustomRequest(byte[] request) {
		ExtScreenServiceManager.Instance().sendCustomRequest(request);
	}

	/**
	 * A custom-request listener is registered with the manager as its normal request listener.
	 */
	public static boolean tRegisterCustomRequestListener(IExtRequestListener customRequestListener) {
		return ExtScreenServiceManager.Instance().registerNormalRequestListener(customRequestListener);
	}

	public static boolean tUnregisterCustomRequestListener(IExtRequestListener customRequestListener) {
		return ExtScreenServiceManager.Instance().unregisterNormalRequestListener(customRequestListener);
	}

	/**
	 * Returns the manager's getAuthenState value unchanged.
	 */
	public static int tRequestAuthenState() {
		return ExtScreenServiceManager.Instance().getAuthenState();
	}

	public static boolean tRegisterAuthenListener(IExtAuthenListener listener) {
		return ExtScreenServiceManager.Instance().registerAuthenListener(listener);
	}

	public static boolean tUnregisterAuthenListener(IExtAuthenListener listener) {
		return ExtScreenServiceManager.Instance().unregisterAuthenListener(listener);
	}
	
	public static boolean tRequestHDMIInfo() {
	    return ExtScreenServiceManager.Instance().requestHDMIInfo();
	}
	
	public static boolean tRegisterHDMIListener(IExtHDMIListener listener) {
	    return ExtScreenServiceManager.Instance().registerHDMIListener(listener);
	}
	
	public static boolean tUnregisterHDMIListener(IExtHDMIListener listener) {
	    return ExtScreenServiceManager.Instance().unregisterHDMIListener(listener);
	}
	
	public static void tBackHomeOnExtDevice() {
		ExtScreenServiceManager.Instance().backHomeOnExtDevice();
	}
	
	public static void tSetBTLogSwitch(boolean isSwitchOn){
		ExtScreenServiceManager.Instance().setBTLogSwitch(isSwitchOn);
	}
	
	/**
	 * Unlike most register methods here, this one returns nothing, so callers cannot tell whether
	 * registration worked.
	 */
	public static void tRegisterTouchCoordinates(IExtTouchCoordinates listener){
		ExtScreenServiceManager.Instance().registerTouchCoordinateslListener(listener);
	}
	
	public static void tUnregisterTouchCoordinates(IExtTouchCoordinates listener){
		ExtScreenServiceManager.Instance().unregisterTouchCoordinatesListener(listener);
	}

	public static boolean tRegisterMediaInfoReqListener(IExtMediaInfoReqListener listener) {
		return ExtScreenServiceManager.Instance().registerMediaInfoReqListener(listener);
	}

	public static boolean tUnregisterMediaInfoReqListener(IExtMediaInfoReqListener listener) {
		return ExtScreenServiceManager.Instance().unregisterMediaInfoReqListener(listener);
	}

	public static void tNotifyHDMICertified(final boolean HDMICertified){
		ExtScreenServiceManager.Instance().notifyHDMICertified(HDMICertified);
	}

	public static void tsetHDMIMatchingStatus(final boolean status) {
		ExtScreenServiceManager.Instance().setHDMIMatchingStatus(status);
	}

	public static void tdelServiceCMKStatus() {
		ExtScreenServiceManager.Instance().delServiceCMKStatus();
	}

	public static void tTouchDeliver(boolean isTouchDeliver) {
		ExtScreenServiceManager.Instance().setTouchDeliver(isTouchDeliver);
	}

	/**
	 * Returns the manager's getToyotaAdvancedAppModeKitVersion string.
	 */
	public static String tgetPioneerKitVersion() {
		return ExtScreenServiceManager.Instance().getToyotaAdvancedAppModeKitVersion();
	}

	/**
	 * Returns the list produced by the manager's getLogcatBuffer.
	 */
	public static List<String> tgetLogcat(){
		return ExtScreenServiceManager.Instance().getLogcatBuffer();
	}

	public static void tsetHdmiMatchingCancel(boolean cancel) {
		ExtScreenServiceManager.Instance().setHdmiMatchingCancel(cancel);
	}

	public static void tsetNotHandleKey(boolean notHandleKey){
		ExtScreenServiceManager.Instance().setNotHandleKey(notHandleKey);
	}

	public static boolean tIsToyotaAdvancedAppMode() {
		return ExtScreenServiceManager.Instance().isToyotaAdvancedAppMode();
	}

	/**
	 * Encodes the reply with DataFormatModel first. A null encoding makes this return false before
	 * the manager is called, so false can mean either a failed encoding or a failed send.
	 */
	public static boolean tSendTrackInfoSetting(TrackSettingInfoReplyData replyData) {
		byte[] data = DataFormatModel.formatTrackSettingInfoReplyData(replyData);
		if (data == null) {
			return false;
		}
		return ExtScreenServiceManager.Instance().pSendTrackInfoSetting(data);
	}

	/**
	 * trackType is used twice: once to choose how replyData is encoded, and once as a byte sent
	 * alongside the data. For example, TYPE_TRACK_TITLE (0x03) is sent as byte 3, but an int such
	 * as 200 would be narrowed to byte -56.
	 */
	public static boolean tSendTrackInfo(int trackType,TrackInfoReplyDataBase replyData) {
		byte[] data = DataFormatModel.formatTrackInfoReplyData(trackType,replyData);
		if (data == null) {
			return false;
		}
		return ExtScreenServiceManager.Instance().pSendTrackInfo((byte)trackType, data);
	}

	/**
	 * Takes an int play status such as MEDIA_PLAYSTATUS_PAUSE (0) or MEDIA_PLAYSTATUS_PLAY (1) and
	 * returns the manager's result.
	 */
	public static boolean tSetMediaPlayerStatus(int playStatus) {
		return ExtScreenServiceManager.Instance().pSetMediaPlayerStatus(playStatus);
	}
	public static boolean tRegisterAppFocusListener(IExtAppFocusListener listener) {
		return ExtScreenServiceManager.Instance().registerAppFocusListener(listener);
	}

	public static boolean tUnregisterAppFocusListener(IExtAppFocusListener listener) {
		return ExtScreenServiceManager.Instance().unregisterAppFocusListener(listener);
	}
	/**
	 * Triggers the manager's pRefreshServiceDeviceInfoXMLFile; there is no result to check.
	 */
	public static void tRefreshServiceDeviceInfoXMLFile() {
		ExtScreenServiceManager.Instance().pRefreshServiceDeviceInfoXMLFile();
	}
	public static boolean tRegisterVRStateListener(IExtVRStateListener listener) {
		return ExtScreenServiceManager.Instance().registerVRStateListener(listener);
	}

	public static boolean tUnregisterVRStateListener(IExtVRStateListener listener) {
		return ExtScreenServiceManager.Instance().unregisterVRStateListener(listener);
	}
	
	public static boolean tIsVRStateAvailable() {
		return ExtScreenServiceManager.Instance().isVRStateAvailable();
	}
	
	/**
	 * deviceType goes to the manager unchanged, and the boolean comes back from
	 * requestVoiceRecognition.
	 */
	public static boolean tRequestVoiceRecognition(int deviceType) {
		return ExtScreenServiceManager.Instance().requestVoiceRecognition(deviceType);
	}

	/**
	 * returnValue is handed to sendVRTerminateReplyByResult, which also produces the result.
	 */
	public static boolean tSendVRTerminateReply(int returnValue) {
		return ExtScreenServiceManager.Instance().sendVRTerminateReplyByResult(returnValue);
	}

	public static boolean tRegisterSpecificDataListener(IExtSpecificDataListener listener) {
		return ExtScreenServiceManager.Instance().registerSpecificDataListener(listener);
	}

	public static boolean tUnregisterSpecificDataListener(IExtSpecificDataListener listener) {
		return ExtScreenServiceManager.Instance().unregisterSpecificDataListener(listener);
	}

	/**
	 * Sends through the same sendCustomRequest call as tSendCustomRequest, so the two methods
	 * behave identically.
	 */
	public static void tSendSpecificData(byte[] request) {
		ExtScreenServiceManager.Instance().sendCustomRequest(request);
	}

    public static boolean tIsVRSupportedDevice() {
		return ExtScreenServiceManager.Instance().isVRSupportedDevice();
	}

	/**
	 * Passes the flag to the manager's SetGoogleVRXmlSupport.
	 */
	public static void tSetGoogleVRXmlSupport(boolean supported) {
		ExtScreenServiceManager.Instance().SetGoogleVRXmlSupport(supported);
	}

	public static boolean tIsGoogleVRTestMode() {
		return ExtScreenServiceManager.Instance().isGoogleVRTestMode();
	}

	/**
	 * Sets the flag that tIsGoogleVRTestMode reads back through the manager.
	 */
	public static void tSetGoogleVRTestMode(boolean googleVRTestMode) {
		ExtScreenServiceManager.Instance().SetGoogleVRTestMode(googleVRTestMode);
	}

	public static boolean tIsFocused() {
		return ExtScreenServiceManager.Instance().isFocused();
	}

	/**
	 * Returns the manager's getBindedAppList result directly.
	 */
	public static List<String> tGetBindedAppList() {
		return ExtScreenServiceManager.Instance().getBindedAppList();
	}

	/**
	 * packageId is passed through as given, and the version string comes from the manager.
	 */
	public static String tGetBindedAppSDKVersion(String packageId) {
		return ExtScreenServiceManager.Instance().getBindedAppSDKVersion(packageId);
	}

	/**
	 * The isAnalyzeCanbusPerformance flag is what the manager receives as the save-log-buffer
	 * status.
	 */
	public static void tSetIsSaveLogBufferStatus(boolean isAnalyzeCanbusPerformance) {
		 ExtScreenServiceManager.Instance().SetIsSaveLogBufferStatus(isAnalyzeCanbusPerformance);
	}
}
