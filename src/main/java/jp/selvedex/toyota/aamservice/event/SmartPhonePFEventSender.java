/*
 * Builds and sends the phone's protocol messages to the head unit. Each public send method hands a
 * message id and its typed fields to send, which has the protocol machine encode a
 * RemoteRequestBody and passes the resulting bytes, tagged with the id, to BtPFDataSender. Only
 * sendAuthBegin goes out unconditionally; every other message goes through sendOnChannel and is
 * dropped silently while LocalDefine.channelEstablished is false. The singleton also holds session
 * values that other parts of the service set, such as HDMI certification, foreground info, app
 * token and media play status, and the status messages read these values back when they are sent.
 */
package jp.selvedex.toyota.aamservice.event;

import jp.selvedex.toyota.aamservice.protocol.SACProtocolMachine;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.RemoteRequestBody;

import static jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.*;

/**
 * The smartphone side's sender, a singleton over BtPFDataSender: each send* builds its message of
 * SmartPhoneProtocolMachine and writes it to the link. It also keeps the link's session state.
 */
public class SmartPhonePFEventSender {
	/**
	 * Created lazily in instance under the class lock.
	 */
	private static SmartPhonePFEventSender s_Instance;
	/** The head unit's accessory type (32 or 3) and version, as its auth end reported them. */
	static byte s_accessoryType = 32;
	/**
	 * Static, so the static getters can answer without the instance; these defaults hold until
	 * they are overwritten.
	 */
	static boolean s_accessoryVerNewer = true;

	/**
	 * One data sender serves the object for its whole life.
	 */
	private final BtPFDataSender mDataSender = new BtPFDataSender();
	/**
	 * The shared SmartPhoneProtocolMachine, used only through its SACProtocolMachine type.
	 */
	private final SACProtocolMachine mProtocolMachine = SmartPhoneProtocolMachine.instance();
	/**
	 * getHDMICertified and setHDMICertified read and write this object's field, and
	 * getHDMICertifiedPakage hands out this same object, so a change made through either path
	 * shows in the other.
	 */
	private final SACProtocolMachine.HDMICertifiedPackage mHDMICertified = new SACProtocolMachine.HDMICertifiedPackage();
	private boolean mHasCmkInfo = false;
	private boolean mNeedHDMICertified = true;
	private boolean mNeedSend = false;
	private boolean mSpecInfoHas = false;
	private boolean mDisplayInfoHas = false;
	/**
	 * Stays 0 until setForegroundInfo runs, and sendSmartPhoneStatus sends whatever it holds at
	 * that moment.
	 */
	private byte mForegroundInfo = 0;
	private boolean mCertifyValue = false;
	private boolean mLocationNeed = false;
	private int mAppToken = 0;
	private int mMediaPlayStatus = 0;
	private boolean mNeedSendNowPlaying = false;
	/**
	 * Package-private so other code in this package can set it; setTrackInfoDefaultLen resets it
	 * to false.
	 */
	boolean mIsElapsedTimeRequest = false;

	public synchronized static SmartPhonePFEventSender instance() {
		if (null == s_Instance) {
			s_Instance = new SmartPhonePFEventSender();
		}
		return s_Instance;
	}

	public static byte getAccessorytype() {
		return s_accessoryType;
	}

	public static boolean isAccesoryVerNewer() {
		return s_accessoryVerNewer;
	}

	private void send(int id, Object... fields) {
		// The id is narrowed to a byte for the data sender while the RemoteRequestBody keeps the
		// full int; an id of 300 would go out as 44.
		mDataSender.sendData((byte) id, mProtocolMachine.onSendRemoteRequest(new RemoteRequestBody(id, fields)));
	}

	/** Messages after auth are dropped while the channel is down. */
	private void sendOnChannel(int id, Object... fields) {
		// The channel flag is read on each call, so a message sent while the channel is down is
		// lost, not queued.
		if (getChannelStatus()) {
			send(id, fields);
		}
	}

	public boolean getHDMICertified() { return mHDMICertified.HDMICertified; }
	public void setHDMICertified(boolean certified) { mHDMICertified.HDMICertified = certified; }
	public SACProtocolMachine.HDMICertifiedPackage getHDMICertifiedPakage() { return mHDMICertified; }
	public boolean ismHasCmkInfo() { return mHasCmkInfo; }
	public void setmHasCmkInfo(boolean has) { mHasCmkInfo = has; }
	public void setNeedHDMICertified(boolean need) { mNeedHDMICertified = need; }
	/**
	 * Channel state lives in the shared LocalDefine, not in this object.
	 */
	public boolean getChannelStatus() { return LocalDefine.channelEstablished; }
	public boolean isNeedSend() { return mNeedSend; }
	public void setNeedSend(boolean need) { mNeedSend = need; }
	public void setSpecInfoHas(boolean has) { mSpecInfoHas = has; }
	public void setDisplayInfoHas(boolean has) { mDisplayInfoHas = has; }
	public byte getForegroundInfo() { return mForegroundInfo; }
	public void setForegroundInfo(byte info) { mForegroundInfo = info; }
	public boolean getCertifyValue() { return mCertifyValue; }
	public void setCertifyValue(boolean value) { mCertifyValue = value; }
	public void setLocationNeed(boolean need) { mLocationNeed = need; }
	public void setmAppToken(int token) { mAppToken = token; }
	public void setmMediaPlayStatus(int status) { mMediaPlayStatus = status; }
	public void setNeedSendNowPlaying(boolean need) { mNeedSendNowPlaying = need; }
	public boolean ismIsElapsedTimeRequest() { return mIsElapsedTimeRequest; }
	public void setTrackInfoDefaultLen() { mIsElapsedTimeRequest = false; }

	/** Touches are mapped from the head unit's full scale again until it sends its display info. */
	public void setIsCarlibtationTouchDefault() {
		// Both sides reset to LocalDefine.SCALE_SCREEN until display info replaces them.
		LocalDefine.remoteWidth = LocalDefine.SCALE_SCREEN;
		LocalDefine.remoteHeight = LocalDefine.SCALE_SCREEN;
	}

	public void sendAuthBegin() { send(SEND_AUTH_BEGIN, (byte) 0); }
	/**
	 * Field widths come from the casts: the play status is cut to a byte and the app token to a
	 * short, so a token of 70000 would be sent as 4464.
	 */
	public void sendSmartPhoneStatus() { sendOnChannel(SEND_SMARTPHONE_STATUS, mForegroundInfo, (byte) mMediaPlayStatus, (short) mAppToken); }
	public void sendMeidaSmartPhoneStatus() { sendOnChannel(SEND_MEDIA_STATUS, (byte) mMediaPlayStatus, (short) mAppToken); }
	public void sendCMKRespondResult(boolean matched) { sendOnChannel(SEND_CMK_RESULT, matched); }
	public void sendRequestDisplayInfo() { sendOnChannel(SEND_REQUEST_DISPLAY_INFO, (byte) 0); }
	public void sendRequestSpecInfo() { sendOnChannel(SEND_REQUEST_SPEC_INFO, (byte) 0); }
	public void sendRequestAccessoryStatus() { sendOnChannel(SEND_REQUEST_ACCESSORY_STATUS, (byte) 0); }
	public void sendRequestInfo() { sendOnChannel(SEND_REQUEST_INFO, (byte) 0); }
	public void sendInitialStartAppAcc() { sendOnChannel(SEND_INIT_START_APP_ACC, (byte) 0); }
	public void sendInitialStartAccessoryinfo() { sendOnChannel(SEND_INIT_START_ACCESSORY, (byte) 0); }
	public void sendInitialEndAccessoryinfo() { sendOnChannel(SEND_INIT_END_ACCESSORY, (byte) 0); }
	public void sendInitialEndAppAcc() { sendOnChannel(SEND_INIT_END_APP_ACC, (byte) 0); }
	public void sendInitialStartApplicationinfoReply(int result) { sendOnChannel(SEND_INIT_START_APPINFO_REPLY, result); }
	public void sendInitialEndApplicationinfoReply(int result) { sendOnChannel(SEND_INIT_END_APPINFO_REPLY, result); }
	public void sendSourceEvent(int source) { sendOnChannel(SEND_SOURCE_EVENT, source); }
	public void sendKeyboardEvent(int status) { sendOnChannel(SEND_KEYBOARD_EVENT, status); }
	public void backHomeOnExtDevice() { sendOnChannel(SEND_BACK_HOME, (byte) 0); }
	public void sendGuideSound(int guide) { sendOnChannel(SEND_GUIDE_SOUND, guide); }
	public void sendCustomData(byte[] data) { sendOnChannel(SEND_CUSTOM_DATA, data); }
	/**
	 * The token is cut to a short and goes before the name.
	 */
	public void sendAppName(String name, int appToken) { sendOnChannel(SEND_APP_NAME, (short) appToken, name); }
	public void sendTrackInfo(byte type, byte[] body) { sendOnChannel(SEND_TRACK_INFO, type, body); }
	public void sendGetTrackErrorNotification(byte type, int error) { sendOnChannel(SEND_TRACK_ERROR, type, error); }
	public void sendVoiceRecognitionRequest(int cmd) { sendOnChannel(SEND_VR_REQUEST, cmd); }
	public void sendTerminateVRReply(int result) { sendOnChannel(SEND_VR_TERMINATE_REPLY, result); }
	public void requestCanBusAccessory(boolean request) { sendOnChannel(SEND_CANBUS_REQUEST, request); }
	public void sendErrorReply(int id, int error) { sendOnChannel(SEND_ERROR_REPLY, id, error); }
	/**
	 * The token becomes a short and the result a byte, while the length stays a full int, so large
	 * image sizes keep all their bits.
	 */
	public void sendAppImageDataAcquisitionStartReply(int token, int result, int length) { sendOnChannel(SEND_IMAGE_START_REPLY, (short) token, (byte) result, length); }
	/**
	 * The chunk index is a short, so an index of 32768 would wrap to -32768.
	 */
	public void sendAppImageDataTransfer(int token, int index, byte[] chunk) { sendOnChannel(SEND_IMAGE_TRANSFER, (short) token, (short) index, chunk); }
	public void sendAppImageDataTransferEnd(int token, int result) { sendOnChannel(SEND_IMAGE_TRANSFER_END, (short) token, (byte) result); }
	public void sendAppImageDataTransferCancelReply(int token) { sendOnChannel(SEND_IMAGE_CANCEL_REPLY, (short) token); }
}
