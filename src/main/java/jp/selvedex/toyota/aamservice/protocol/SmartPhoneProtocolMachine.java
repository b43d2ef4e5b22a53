package jp.selvedex.toyota.aamservice.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The smartphone's role of the link. Message ids are defined here once for both directions; each
 * payload is a big-endian sequence of the fields named beside its id (B byte, S short, I int,
 * Z boolean byte, D double, T UTF-8 text to the end, R raw bytes to the end). Every payload holds at
 * least one byte.
 */
public class SmartPhoneProtocolMachine extends SACProtocolMachine {
	// phone to head unit
	public static final int SEND_AUTH_BEGIN = 0x01;                 // B 0
	public static final int SEND_SMARTPHONE_STATUS = 0x02;          // B foreground, B play status, S app token
	public static final int SEND_CMK_RESULT = 0x03;                 // Z matched
	public static final int SEND_REQUEST_DISPLAY_INFO = 0x04;       // B 0
	public static final int SEND_REQUEST_SPEC_INFO = 0x05;          // B 0
	public static final int SEND_REQUEST_ACCESSORY_STATUS = 0x06;   // B 0
	public static final int SEND_REQUEST_INFO = 0x07;               // B 0
	public static final int SEND_INIT_START_APP_ACC = 0x08;         // B 0
	public static final int SEND_INIT_START_ACCESSORY = 0x09;       // B 0
	public static final int SEND_INIT_END_ACCESSORY = 0x0A;         // B 0
	public static final int SEND_INIT_END_APP_ACC = 0x0B;           // B 0
	public static final int SEND_INIT_START_APPINFO_REPLY = 0x0C;   // I result
	public static final int SEND_INIT_END_APPINFO_REPLY = 0x0D;     // I result
	public static final int SEND_SOURCE_EVENT = 0x0E;               // I source
	public static final int SEND_KEYBOARD_EVENT = 0x0F;             // I status
	public static final int SEND_BACK_HOME = 0x10;                  // B 0
	public static final int SEND_GUIDE_SOUND = 0x11;                // I guide
	public static final int SEND_CUSTOM_DATA = 0x12;                // R data
	public static final int SEND_APP_NAME = 0x13;                   // S app token, T name
	public static final int SEND_TRACK_INFO = 0x14;                 // B type, R body
	public static final int SEND_TRACK_ERROR = 0x15;                // B type, I error
	public static final int SEND_VR_REQUEST = 0x16;                 // I cmd
	public static final int SEND_VR_TERMINATE_REPLY = 0x17;         // I result
	public static final int SEND_CANBUS_REQUEST = 0x18;             // Z request
	public static final int SEND_ERROR_REPLY = 0x19;                // I id, I error
	public static final int SEND_IMAGE_START_REPLY = 0x1A;          // S token, B result, I length
	public static final int SEND_IMAGE_TRANSFER = 0x1B;             // S token, S index, R chunk
	public static final int SEND_IMAGE_TRANSFER_END = 0x1C;         // S token, B result
	public static final int SEND_IMAGE_CANCEL_REPLY = 0x1D;         // S token
	public static final int SEND_MEDIA_STATUS = 0x1E;               // B play status, S app token
	// head unit to phone
	public static final int RECV_AUTH = 0x40;                       // B 0 begin | B 1 end, Z ok, B accessory type, Z newer version
	public static final int RECV_TERMINATE = 0x41;                  // B 0
	public static final int RECV_PARKING = 0x42;                    // Z drive stopping
	public static final int RECV_LOCATION = 0x43;                   // D latitude, D longitude, I accuracy
	public static final int RECV_HDMI = 0x44;                       // Z hdmi on
	public static final int RECV_APPS = 0x45;                       // B 0
	public static final int RECV_REMOTE_CTRL = 0x46;                // B av command
	public static final int RECV_INFO = 0x47;                       // R info
	public static final int RECV_SPEC_INFO = 0x48;                  // I device id, B pointers, B location, B remote, B can bus
	public static final int RECV_HDMI_SERIAL = 0x49;                // T serial (a single 0 byte: none)
	public static final int RECV_DISPLAY_INFO = 0x4A;               // S width, S height, S physical width, S physical height
	public static final int RECV_APP_NAME_REQUEST = 0x4B;           // S app token
	public static final int RECV_TRACK_SETTING_REQUEST = 0x4C;      // R request
	public static final int RECV_TRACK_REQUEST = 0x4D;              // B type, R request
	public static final int RECV_INIT_START_APPINFO = 0x4E;         // I result
	public static final int RECV_INIT_END_APPINFO = 0x4F;           // I result
	public static final int RECV_VR_STATE = 0x50;                   // Z available
	public static final int RECV_REQUEST_STATUS = 0x51;             // B 0
	public static final int RECV_VR_REPLY = 0x52;                   // I cmd, I result
	public static final int RECV_VR_TERMINATE = 0x53;               // B 0
	public static final int RECV_PARKING_BRAKE = 0x54;              // Z brake on
	public static final int RECV_CANBUS_DATA = 0x55;                // R data
	public static final int RECV_AV_APP_CONTROL_MODE = 0x56;        // B 0
	public static final int RECV_APPS_PACKAGE_NAME = 0x57;          // T package
	public static final int RECV_APPS_APP_TOKEN = 0x58;             // S app token
	public static final int RECV_DATA_ACQUISITION = 0x59;           // S token, B type, B format, S width, S height
	public static final int RECV_DATA_TRANSFER_START = 0x5A;        // S token
	public static final int RECV_DATA_TRANSFER_REPLY = 0x5B;        // S token, S index
	public static final int RECV_DATA_TRANSFER_END_REPLY = 0x5C;    // S token
	public static final int RECV_DATA_TRANSFER_CANCEL = 0x5D;       // S token
	public static final int RECV_ACCESSORY_STATUS = 0x5E;           // Z hdmi on, Z drive stopping, Z brake on
	public static final int RECV_INIT_REPLY = 0x5F;                 // B RunableRetry kind 4-7, B result (1 ok)
	public static final int RECV_TOUCH = 0x60;                      // B action, B pointers, per pointer S x, S y (head unit pixels)
	public static final int RECV_KEY = 0x61;                        // B action, I keycode

	private static SmartPhoneProtocolMachine st_Instance = null;

	public static synchronized SmartPhoneProtocolMachine instance() {
		if (null == st_Instance) {
			st_Instance = new SmartPhoneProtocolMachine();
		}
		return st_Instance;
	}

	private SmartPhoneProtocolMachine() {
	}

	/** Parsing is the callback's: the smartphone's processor reads each payload by its id. */
	@Override
	public void onReceiveRemoteRequest(int id, byte[] data, SACProtocolCallBack callback) {
		if (null == callback || null == data || 0 == data.length) {
			return;
		}
		if (!(callback instanceof SmartPhoneProtocolCallBack)) {
			throw new IllegalArgumentException("callback unmatched!");
		}
		((SmartPhoneProtocolCallBack) callback).onRemoteMessage(id & 0xff, data);
	}

	@Override
	public byte[] onSendRemoteRequest(RemoteRequestData rrd) {
		if (null == rrd) {
			return null;
		}
		if (rrd instanceof RemoteRequestBody) {
			return ((RemoteRequestBody) rrd).body;
		}
		return new byte[] { (byte) rrd.type };
	}

	/** A request whose payload is already packed. */
	public static class RemoteRequestBody extends RemoteRequestData {
		public byte[] body;

		public RemoteRequestBody(int id, Object... fields) {
			super(id, 0);
			body = pack(fields);
		}
	}

	/** Byte, Short, Integer, Boolean, Double, String and byte[] fields, big-endian, in order. */
	public static byte[] pack(Object... fields) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (Object f : fields) {
				if (f instanceof Byte) {
					dos.writeByte((Byte) f);
				} else if (f instanceof Short) {
					dos.writeShort((Short) f);
				} else if (f instanceof Integer) {
					dos.writeInt((Integer) f);
				} else if (f instanceof Boolean) {
					dos.writeBoolean((Boolean) f);
				} else if (f instanceof Double) {
					dos.writeDouble((Double) f);
				} else if (f instanceof String) {
					dos.write(((String) f).getBytes(StandardCharsets.UTF_8));
				} else if (f instanceof byte[]) {
					dos.write((byte[]) f);
				}
			}
		} catch (IOException e) {
			return null;
		}
		byte[] body = baos.toByteArray();
		return body.length == 0 ? new byte[1] : body;
	}

	public static abstract class SmartPhoneProtocolCallBack extends SACProtocolCallBack {
		public abstract void onRemoteMessage(int id, byte[] data);
	}
}
