/*
 * Defines the protocol of one side of the link as an abstract machine. onReceiveRemoteRequest
 * hands a decoded id and payload to a SACProtocolCallBack, whose OnRemoteListener acts on it.
 * onSendRemoteRequest turns a RemoteRequestData into the payload to send. The class also holds the
 * request data types and big-endian helpers that convert ints to and from byte arrays.
 */
package jp.selvedex.toyota.aamservice.protocol;

import android.os.Build;
import android.view.MotionEvent;

import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;

/**
 * The protocol of one side of the link (smartphone or accessory): it parses each decoded
 * (id, payload) message into its callback, and builds the payload of each request it sends.
 */
public abstract class SACProtocolMachine {
	/**
	 * Starts as the device's SDK level; being non-final, it can be reassigned.
	 */
	public static int s_sdkver = Build.VERSION.SDK_INT;

	public abstract void onReceiveRemoteRequest(int id, byte[] data, SACProtocolCallBack callback);

	public abstract byte[] onSendRemoteRequest(RemoteRequestData rrd);

	/** Big-endian value of the bytes (3 bytes for the ticks and times of the protocol). */
	public int byteArray2Int(byte[] data) {
		int value = 0;
		for (byte b : data) {
			// Masking stops a negative byte from sign-extending: {0x01, 0x02, 0x03} gives 0x010203
			// = 66051, an empty array gives 0, and with more than 4 bytes only the last 4 remain.
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	/** The low len bytes of value, big-endian. */
	public byte[] int2byteArray(int value, int len) {
		byte[] data = new byte[len];
		// Fills from the last byte backwards and drops the higher bytes: 66051 with len 3 gives
		// {1, 2, 3}, and with len 2 gives {2, 3}.
		for (int i = len - 1; i >= 0; i--) {
			data[i] = (byte) value;
			value >>= 8;
		}
		return data;
	}

	public static class RemoteRequestData {
		public int id;
		/**
		 * For a request with no packed body, SmartPhoneProtocolMachine sends type as its one-byte
		 * payload.
		 */
		public int type;

		public RemoteRequestData(int id, int type) {
			this.id = id;
			this.type = type;
		}
	}

	public static class RemoteRequestAuthData extends RemoteRequestData {
		public int info;
		public int reserve = 0;

		public RemoteRequestAuthData(int id, int type, int info) {
			super(id, type);
			this.info = info;
		}
	}

	public static class RemoteRequestKeyData extends RemoteRequestData {
		public int keycode;
		public byte[] extra;

		public RemoteRequestKeyData(int id, int type, int keycode, byte[] extra) {
			super(id, type);
			this.keycode = keycode;
			this.extra = extra;
		}
	}

	public static class RemoteRequestTouchData extends RemoteRequestData {
		public MotionEvent event;

		public RemoteRequestTouchData(int id, int type, MotionEvent event) {
			super(id, type);
			this.event = event;
		}
	}

	public static class RemoteRequestDisplayInfo extends RemoteRequestData {
		public int width;
		public int height;
		public int physicalWidth;
		public int physicalHeight;

		public RemoteRequestDisplayInfo(int id, int type, int width, int height, int physicalWidth, int physicalHeight) {
			super(id, type);
			this.width = width;
			this.height = height;
			this.physicalWidth = physicalWidth;
			this.physicalHeight = physicalHeight;
		}
	}

	/** Whether the head unit's HDMI link is certified for this phone (the matching result). */
	public static class HDMICertifiedPackage {
		public boolean HDMICertified = false;

		public String getHDMIPackage() {
			// Gives text such as HDMICertified=true.
			return "HDMICertified=" + HDMICertified;
		}
	}

	public static abstract class SACProtocolCallBack {
		/**
		 * Null until setOnRemoteListener runs, and SmartPhoneProtocolProcessor drops every message
		 * while it is null.
		 */
		protected OnRemoteListener mListener = null;

		public void setOnRemoteListener(OnRemoteListener listener) {
			mListener = listener;
		}

		/** What the service does with each message of the head unit. */
		public interface OnRemoteListener {
			void onRemoteAuthBegin();
			void onRemoteAuthEnd(boolean result);
			void onRemoteTerminate();
			void onRemoteBooleanParkingInfo(boolean parking);
			void onRemoteLocationInfo(ExtLocationInfo info);
			void onRemoteBooleanHDMIInfo(boolean hdmi);
			void onRemoteApps();
			void onRemoteCtrlInfo(int cmd);
			void onReveiceInfo(byte[] info);
			void onRemoteProductSpecInfo(ExtDeviceSpecInfoIner specInfo);
			void onRemoteHDMISerialId(String id);
			void onRemoteDisplayInfo();
			void onRemoteAppNameInfo(int appToken);
			void onRemoteTrackInfoSettingRequest(byte[] request);
			void onRemoteTrackInfoRequest(byte type, byte[] request);
			void onRemoteInitialStartApplicationinfo(int result);
			void onRemoteInitialEndApplicationinfo(int result);
			void onRemoteVRRecognition(boolean vrState);
			void onRemoteRequestSmartPhoneStatus();
			void onRemoteVRReply(int cmd, int result);
			void onReceiveVRTerminate();
			void onRemoteParkingBrakeInfo(boolean brake);
			void onReceiveCanBusData(byte[] data);
			void onRemoteAvAppControlMode();
			void onRemoteAppsPackageName(String packageName);
			void onRemoteAppsAppToken(int appToken);
			/**
			 * SmartPhoneProtocolProcessor reads imgType and imgFmt as unsigned bytes (0 to 255)
			 * and the other three as unsigned shorts (0 to 65535).
			 */
			void onRemoteDataAcquision(int appToken, int imgType, int imgFmt, int width, int height);
			void onRemoteDataTransferStart(int appToken);
			void onRemoteDataTransferReply(int appToken, int dataIndex);
			void onRemoteDataTransferEndReply(int appToken);
			void onRemoteDataTransferCancel(int appToken);
		}
	}
}
