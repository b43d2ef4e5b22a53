/*
 * Turns each head-unit message into service actions.
 * SmartPhoneProtocolMachine.onReceiveRemoteRequest passes in a non-empty payload and an id masked
 * to one byte, and onRemoteMessage reads that payload big-endian and calls the matching
 * OnRemoteListener method. Replies to retried requests also stop their RunableRetry kind. The
 * display-info reply stores the head unit's screen size in LocalDefine, which deliverTouch later
 * uses to scale touches. Touches and keys skip the listener and go straight to EventDeliver.
 */
package jp.selvedex.toyota.aamservice.event;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;
import jp.selvedex.toyota.aamkit.common.event.EventDeliver;
import jp.selvedex.toyota.aamservice.app.RunableRetry;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine;

import static jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.*;

/**
 * The smartphone side's processor: reads each head-unit message by its id into its
 * OnRemoteListener call, stops the RunableRetry kind that a reply answers, takes the head unit's
 * screen size from its display info, and delivers its touches and keys as input events.
 */
public class SmartPhoneProtocolProcessor extends SmartPhoneProtocolMachine.SmartPhoneProtocolCallBack {
	/**
	 * Uptime of the latest ACTION_DOWN, reused as the down time of every later event of that
	 * gesture; it stays 0 until the first down arrives.
	 */
	private long mDownTime = 0;

	@Override
	public void onRemoteMessage(int id, byte[] data) {
		// Without a listener every id is dropped, even the ones that stop retries, store the
		// display size or deliver touches and keys.
		if (mListener == null) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			switch (id) {
				case RECV_AUTH:
					// A first byte of 0 means authentication begins; any other value is the end
					// form, which carries the result, the accessory type and the newer-version
					// flag, stored before onRemoteAuthEnd runs.
					if (in.readByte() == 0) {
						mListener.onRemoteAuthBegin();
					} else {
						boolean ok = in.readBoolean();
						SmartPhonePFEventSender.s_accessoryType = in.readByte();
						SmartPhonePFEventSender.s_accessoryVerNewer = in.readBoolean();
						mListener.onRemoteAuthEnd(ok);
					}
					break;
				case RECV_TERMINATE: mListener.onRemoteTerminate(); break;
				case RECV_PARKING: mListener.onRemoteBooleanParkingInfo(in.readBoolean()); break;
				case RECV_LOCATION: {
					ExtLocationInfo info = new ExtLocationInfo();
					info.latitude = in.readDouble();
					info.longitude = in.readDouble();
					info.accuracy = in.readInt();
					mListener.onRemoteLocationInfo(info);
					break;
				}
				case RECV_HDMI: mListener.onRemoteBooleanHDMIInfo(in.readBoolean()); break;
				case RECV_APPS: mListener.onRemoteApps(); break;
				case RECV_REMOTE_CTRL: mListener.onRemoteCtrlInfo(in.readByte()); break;
				case RECV_INFO: mListener.onReveiceInfo(data); break;
				case RECV_SPEC_INFO: {
					ExtDeviceSpecInfoIner spec = new ExtDeviceSpecInfoIner();
					spec.setExtDeviceID(in.readInt());
					spec.setPointerNum(in.readByte());
					spec.setLocationDevice(in.readByte());
					spec.setRemoteController(in.readByte());
					spec.setCanBusController(in.readByte());
					// The reply ends the retried spec-info request; 1 is the result that
					// RECV_INIT_REPLY treats as ok.
					RunableRetry.stopRunable(RunableRetry.KIND_REQUEST_SPECINFO, 1);
					mListener.onRemoteProductSpecInfo(spec);
					break;
				}
				case RECV_HDMI_SERIAL:
					// A payload of one zero byte means no serial and gives an empty string; any
					// other payload is decoded whole as UTF-8, so {0x41, 0x42} gives AB.
					mListener.onRemoteHDMISerialId(data.length == 1 && data[0] == 0 ? "" : new String(data, StandardCharsets.UTF_8));
					break;
				case RECV_DISPLAY_INFO:
					LocalDefine.remoteWidth = in.readShort();
					LocalDefine.remoteHeight = in.readShort();
					LocalDefine.remotePhysicalWidth = in.readShort();
					LocalDefine.remotePhysicalHeight = in.readShort();
					SmartPhonePFEventSender.instance().setDisplayInfoHas(true);
					RunableRetry.stopRunable(RunableRetry.KIND_REQUEST_DISPLAY, 1);
					mListener.onRemoteDisplayInfo();
					break;
				case RECV_APP_NAME_REQUEST: mListener.onRemoteAppNameInfo(in.readUnsignedShort()); break;
				case RECV_TRACK_SETTING_REQUEST: mListener.onRemoteTrackInfoSettingRequest(data); break;
				case RECV_TRACK_REQUEST: {
					byte type = in.readByte();
					// The rest of the payload after the type byte; the caller never passes an
					// empty payload, so this length is at least 0.
					byte[] request = new byte[data.length - 1];
					in.readFully(request);
					if (type == 6) {
						SmartPhonePFEventSender.instance().mIsElapsedTimeRequest = true;
					}
					mListener.onRemoteTrackInfoRequest(type, request);
					break;
				}
				case RECV_INIT_START_APPINFO: mListener.onRemoteInitialStartApplicationinfo(in.readInt()); break;
				case RECV_INIT_END_APPINFO: mListener.onRemoteInitialEndApplicationinfo(in.readInt()); break;
				case RECV_VR_STATE: mListener.onRemoteVRRecognition(in.readBoolean()); break;
				case RECV_REQUEST_STATUS: mListener.onRemoteRequestSmartPhoneStatus(); break;
				case RECV_VR_REPLY: mListener.onRemoteVRReply(in.readInt(), in.readInt()); break;
				case RECV_VR_TERMINATE: mListener.onReceiveVRTerminate(); break;
				case RECV_PARKING_BRAKE: mListener.onRemoteParkingBrakeInfo(in.readBoolean()); break;
				case RECV_CANBUS_DATA: mListener.onReceiveCanBusData(data); break;
				case RECV_AV_APP_CONTROL_MODE: mListener.onRemoteAvAppControlMode(); break;
				case RECV_APPS_PACKAGE_NAME: mListener.onRemoteAppsPackageName(new String(data, StandardCharsets.UTF_8)); break;
				case RECV_APPS_APP_TOKEN: mListener.onRemoteAppsAppToken(in.readUnsignedShort()); break;
				case RECV_DATA_ACQUISITION:
					// Java evaluates arguments left to right, so the reads follow the wire order:
					// token, type, format, width, height.
					mListener.onRemoteDataAcquision(in.readUnsignedShort(), in.readUnsignedByte(), in.readUnsignedByte(),
							in.readUnsignedShort(), in.readUnsignedShort());
					break;
				case RECV_DATA_TRANSFER_START: mListener.onRemoteDataTransferStart(in.readUnsignedShort()); break;
				case RECV_DATA_TRANSFER_REPLY: mListener.onRemoteDataTransferReply(in.readUnsignedShort(), in.readUnsignedShort()); break;
				case RECV_DATA_TRANSFER_END_REPLY: mListener.onRemoteDataTransferEndReply(in.readUnsignedShort()); break;
				case RECV_DATA_TRANSFER_CANCEL: mListener.onRemoteDataTransferCancel(in.readUnsignedShort()); break;
				case RECV_ACCESSORY_STATUS:
					// One message carries three states, passed to the same listener calls that
					// RECV_HDMI, RECV_PARKING and RECV_PARKING_BRAKE use, before the
					// accessory-status retry stops.
					mListener.onRemoteBooleanHDMIInfo(in.readBoolean());
					mListener.onRemoteBooleanParkingInfo(in.readBoolean());
					mListener.onRemoteParkingBrakeInfo(in.readBoolean());
					RunableRetry.stopRunable(RunableRetry.KIND_REQUEST_ACCESSORY_STATUS, 1);
					break;
				case RECV_INIT_REPLY: RunableRetry.stopRunable(in.readByte(), in.readByte()); break;
				case RECV_TOUCH: deliverTouch(in); break;
				case RECV_KEY: {
					int action = in.readByte();
					int keycode = in.readInt();
					long now = SystemClock.uptimeMillis();
					EventDeliver.deliverEvent(new KeyEvent(now, now, action, keycode, 0));
					break;
				}
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Maps the head unit's pixels onto this phone's screen and hands the touch on. */
	private void deliverTouch(DataInputStream in) throws IOException {
		int action = in.readByte();
		int count = in.readByte();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids are the positions 0 to count-1 in the payload.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = scale(in.readShort(), LocalDefine.localWidth, LocalDefine.remoteWidth);
			coords[i].y = scale(in.readShort(), LocalDefine.localHeight, LocalDefine.remoteHeight);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Only a plain ACTION_DOWN stores a new down time; pointer-down, move and up events keep
		// the stored one.
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		// Fixed extras: meta and button state 0, precision 1 on both axes, device id 0, edge flags
		// 0, touchscreen source, flags 0.
		EventDeliver.deliverEvent(MotionEvent.obtain(mDownTime, now, action, count, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static float scale(int value, int local, int remote) {
		// Multiplies before dividing, in float, so 400 on an 800-pixel head unit becomes 400 *
		// 1080 / 800 = 540 on a 1080-pixel phone; while either size is 0 or negative the value
		// passes unscaled.
		return local <= 0 || remote <= 0 ? value : (float) value * local / remote;
	}
}
