/*
 * Drives one advanced-mode session against a HeadUnit. With the head unit's serial stored
 * beforehand, connecting goes straight to advanced mode. The test then feeds car state and
 * location, and checks that the app name, the icon transfer, custom data and back-home reach the
 * head unit. It also answers track-info requests through the kit's media listener and runs a
 * voice-recognition exchange. Finally a second advanced-mode package is brought to the foreground
 * and must receive remote keys and touches. Listeners append what they hear to one shared list,
 * and steps wait by polling with LinkTest.waitFor.
 */
package jp.selvedex.toyota.aamservice;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.aamkit.IExtMediaInfoReqListener;
import jp.selvedex.toyota.aamkit.IExtVRStateListener;
import jp.selvedex.toyota.aamkit.IToyotaExtLocationListener;
import jp.selvedex.toyota.aamkit.IToyotaExtRemoteCtrlListener;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtLocation;
import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;
import jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl;
import jp.selvedex.toyota.aamkit.common.aidl.ISppControl;
import jp.selvedex.toyota.aamkit.replydata.TrackInfoReplyDataBase;
import jp.selvedex.toyota.aamkit.replydata.TrackSettingInfoReplyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** A drive in advanced mode: car state in, input in, and what the phone sends the head unit. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

	@Test
	public void drive() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The controller is kept so that the nav section can call the service's onBind directly.
		ServiceController<?> service = Start.bindService();

		HeadUnit headUnit = new HeadUnit();
		// Storing this head unit's serial before launch makes it a known head unit, so connecting
		// reaches advanced mode without the touchball matching that MatchingTest goes through.
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		Start.launch();
		// A copy-on-write list, because listener callbacks add to it while the test thread scans
		// it in located and contains.
		List<Object> heard = new CopyOnWriteArrayList<Object>();
		ToyotaAdvancedAppModeKit.tRegisterLocationListener(new IToyotaExtLocationListener() {
			@Override
			public void onToyotaReceiveLocationInfo(ToyotaExtLocation location) {
				heard.add(location);
			}
		});
		ToyotaAdvancedAppModeKit.tRegisterVRStateListener(new IExtVRStateListener() {
			public void onReceiveVRStateInfo(boolean available) { heard.add("vr " + available); }
			public void onReceiveVRReply(int cmd, int result) { heard.add("vr reply " + cmd + "," + result); }
			public void onReceiveVRTerminate() { heard.add("vr terminate"); }
		});
		headUnit.connect();
		waitFor("advanced mode", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The wait needs both sides to agree: the kit's flag and the launcher's
				// RequiredListener.
				return ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() && RequiredListener.getAdvanced();
			}
		});

		// car state: driving, brake off, location
		assertTrue(ToyotaAdvancedAppModeKit.tIsDriveStopping() && ToyotaAdvancedAppModeKit.tIsParkingSwitch());
		// Parking and parking brake off must turn both drive-stopping and the parking switch
		// false. The location message is sent alongside.
		headUnit.send(RECV_PARKING, false);
		headUnit.send(RECV_PARKING_BRAKE, false);
		headUnit.send(RECV_LOCATION, 35.68, 139.76, 10);
		waitFor("driving", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !ToyotaAdvancedAppModeKit.tIsDriveStopping() && !ToyotaAdvancedAppModeKit.tIsParkingSwitch();
			}
		});
		assertFalse(RequiredListener.Instance().tIsParkingInfo());
		waitFor("location", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return located(heard) != null;
			}
		});
		// Only the longitude is compared, to within 1e-9 of the value sent.
		assertEquals(139.76, located(heard).longitude, 1e-9);

		// phone to head unit: the app's name and icon by its token, custom data, back home
		ToyotaAdvancedAppModeKit.tRegisterRemoteCtrlListener(new IToyotaExtRemoteCtrlListener() { // gives the app its token
			@Override
			public void onToyotaReceiveRemoteCtrl(int cmd) {
				heard.add("own remote " + cmd);
			}
		});
		// Token 1 is the value the remote listener registration above gave this app.
		headUnit.send(RECV_APP_NAME_REQUEST, (short) 1);
		waitFor("app name", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_APP_NAME) != null;
			}
		});
		// The app-name body holds two bytes before the UTF-8 name, which is why decoding starts at
		// offset 2 and drops two from the length.
		assertEquals("AppMenu", new String(headUnit.last(SEND_APP_NAME).body, 2, headUnit.last(SEND_APP_NAME).body.length - 2, StandardCharsets.UTF_8));
		// A data-acquisition request, again for token 1, makes the phone send its icon as a start
		// reply, a run of transfer chunks and an end message.
		headUnit.send(RECV_DATA_ACQUISITION, (short) 1, (byte) 16, (byte) 18, (short) 64, (short) 64);
		waitFor("icon sent and ended", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_IMAGE_TRANSFER_END) != null;
			}
		});
		// Start reply layout as read here: a short echoing token 1, a zero byte, then an int
		// giving the total image length that the chunks must add up to.
		ByteBuffer start = ByteBuffer.wrap(headUnit.last(SEND_IMAGE_START_REPLY).body);
		assertEquals(1, start.getShort());
		assertEquals(0, start.get());
		int length = start.getInt();
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// Each transfer chunk carries a 4-byte header and then at most 512 bytes of image. Joining
		// the payloads in the order received rebuilds the icon, whose size must equal the
		// announced length.
		for (HeadUnit.Message m : headUnit.received) {
			if (m.id == SEND_IMAGE_TRANSFER) {
				assertTrue(m.body.length - 4 <= 512);
				icon.write(m.body, 4, m.body.length - 4);
			}
		}
		assertEquals(length, icon.size());
		assertEquals(0x89, icon.toByteArray()[0] & 0xff); // a PNG
		// The end message's third byte must be zero.
		assertEquals(0, headUnit.last(SEND_IMAGE_TRANSFER_END).body[2]);
		ToyotaAdvancedAppModeKit.tSendCustomRequest(new byte[] { 7, 8 });
		ToyotaAdvancedAppModeKit.tBackHomeOnExtDevice();
		waitFor("custom data and back home", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_CUSTOM_DATA) != null && headUnit.last(SEND_BACK_HOME) != null;
			}
		});
		// Only index 1 of the custom-data body is checked, for the 8 passed as the second byte of
		// the request.
		assertEquals(8, headUnit.last(SEND_CUSTOM_DATA).body[1]);

		// the player's track: this process's kit stands for an advanced-mode player in front; the head
		// unit's requests reach its media-info listener, and its answers go back
		android.content.pm.ApplicationInfo player = Shadows.shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// The metadata flag goes on this process's own package before a new remote listener is
		// registered; the wait below then expects the kit to report focus.
		player.metaData = new android.os.Bundle();
		player.metaData.putBoolean("pioneer_supported_aam_T", true);
		ToyotaAdvancedAppModeKit.tRegisterRemoteCtrlListener(new IToyotaExtRemoteCtrlListener() {
			@Override
			public void onToyotaReceiveRemoteCtrl(int cmd) {
				heard.add("player remote " + cmd);
			}
		});
		waitFor("player in front", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsFocused();
			}
		});
		ToyotaAdvancedAppModeKit.tRegisterMediaInfoReqListener(new IExtMediaInfoReqListener() {
			@Override
			public void onReceiveTrackInfoSettingRequest(byte[] request) {
				// The settings reply lists title and artist as the supported types; the head unit
				// must then receive SEND_TRACK_INFO with body {1, 3, 4}.
				TrackSettingInfoReplyData reply = new TrackSettingInfoReplyData();
				reply.supportedTypes = new int[] { ToyotaAdvancedAppModeKit.TYPE_TRACK_TITLE, ToyotaAdvancedAppModeKit.TYPE_TRACK_ARTIST };
				ToyotaAdvancedAppModeKit.tSendTrackInfoSetting(reply);
			}

			@Override
			public void onReceiveTrackInfoRequest(byte type, byte[] request) {
				TrackInfoReplyDataBase reply = new TrackInfoReplyDataBase();
				// The reply text embeds the requested type. The later check for "Song 3" therefore
				// ties the title request to type 3.
				reply.text = "Song " + type;
				ToyotaAdvancedAppModeKit.tSendTrackInfo(type, reply);
			}
		});
		ToyotaAdvancedAppModeKit.tSetMediaPlayerStatus(ToyotaAdvancedAppModeKit.MEDIA_PLAYSTATUS_PLAY);
		headUnit.send(RECV_TRACK_SETTING_REQUEST);
		waitFor("track setting info", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_TRACK_INFO) != null;
			}
		});
		assertArrayEquals(new byte[] { 1, 3, 4 }, headUnit.last(SEND_TRACK_INFO).body);
		headUnit.send(RECV_TRACK_REQUEST, (byte) ToyotaAdvancedAppModeKit.TYPE_TRACK_TITLE, new byte[] { 0 });
		// SEND_TRACK_INFO already arrived for the settings reply, so the wait tells the new reply
		// apart by its first byte being the title type.
		waitFor("track title", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_TRACK_INFO).body[0] == ToyotaAdvancedAppModeKit.TYPE_TRACK_TITLE;
			}
		});
		byte[] title = headUnit.last(SEND_TRACK_INFO).body;
		// The title reply is one type byte followed by the UTF-8 text.
		assertEquals("Song 3", new String(title, 1, title.length - 1, StandardCharsets.UTF_8));
		assertEquals(null, headUnit.last(SEND_TRACK_ERROR));

		// voice recognition: request, the head unit's reply, its terminate
		headUnit.send(RECV_VR_STATE, true);
		waitFor("vr available", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsVRStateAvailable();
			}
		});
		ToyotaAdvancedAppModeKit.tRequestVoiceRecognition(ToyotaAdvancedAppModeKit.EXT_DEVICE_TYPE_VR_START);
		waitFor("vr request", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_VR_REQUEST) != null;
			}
		});
		// The reply (1, 1) and the terminate reach the VR listener registered at the start, which
		// records them as strings in heard.
		headUnit.send(RECV_VR_REPLY, 1, 1);
		headUnit.send(RECV_VR_TERMINATE, (byte) 0);
		waitFor("vr reply and terminate", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return heard.contains("vr reply 1,1") && heard.contains("vr terminate");
			}
		});

		// another app in front (an advanced-mode app): the steering remote and touches go to it
		PackageInfo nav = new PackageInfo();
		// A second package with the same metadata flag and its own uid is installed, so the
		// service can treat it as another advanced-mode app.
		nav.packageName = "com.example.nav";
		nav.applicationInfo = new android.content.pm.ApplicationInfo();
		nav.applicationInfo.packageName = nav.packageName;
		nav.applicationInfo.uid = 10123;
		nav.applicationInfo.metaData = new android.os.Bundle();
		nav.applicationInfo.metaData.putBoolean("pioneer_supported_aam_T", true);
		Shadows.shadowOf(app.getPackageManager()).installPackage(nav);
		List<MotionEvent> touches = new CopyOnWriteArrayList<MotionEvent>();
		// Its messenger runs on its own HandlerThread. Each incoming MotionEvent is copied with
		// obtain, so the list keeps its own instance.
		HandlerThread client = new HandlerThread("nav");
		client.start();
		Messenger messenger = new Messenger(new Handler(client.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return touches.add(MotionEvent.obtain((MotionEvent) msg.obj));
			}
		}));
		Intent bind = new Intent(Start.SERVICE_ACTION);
		// Calling onBind with the service action gives the ISppControl binder another app would
		// use; nav's messenger and remote callback are registered under its package name.
		ISppControl control = ISppControl.Stub.asInterface(((Service) service.get()).onBind(bind));
		control.registerMessanger(messenger.getBinder(), nav.packageName);
		// A MOVE_TO_FOREGROUND usage event puts nav in front. The wait accepts either the
		// service's focus answer or the foreground monitor naming nav, and treats a thrown
		// exception as not yet.
		Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(nav.packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		waitFor("nav in front", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				try {
					return control.isFocused(nav.packageName) || jp.selvedex.toyota.aamservice.app.FrontAplMonitor.getForegroundTaskInfo().equals(nav.packageName);
				} catch (Exception e) {
					return false;
				}
			}
		});
		Client navClient = new Client();
		control.registerRemoteCallBack(navClient, nav.packageName);
		waitFor("remote control", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The key is re-sent on every poll until nav's client has recorded 3, the value
				// expected for the track-up command.
				headUnit.send(RECV_REMOTE_CTRL, (byte) ToyotaAdvancedAppModeKit.TOYOTA_EXT_REMOTE_CTRL_AV_CMD_TRACKUP);
				return navClient.remote.contains(3);
			}
		});
		waitFor("touch delivered", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Tapping only while nothing has arrived means the two events checked are one
				// tap's down and up, not parts of repeated taps.
				if (touches.isEmpty()) {
					headUnit.tap(400, 240);
				}
				return touches.size() >= 2;
			}
		});
		assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getAction());
		assertEquals(MotionEvent.ACTION_UP, touches.get(1).getAction());
	}

	/** The first location that the kit handed on. */
	static ToyotaExtLocation located(List<Object> heard) {
		for (Object o : heard) {
			if (o instanceof ToyotaExtLocation) {
				return (ToyotaExtLocation) o;
			}
		}
		return null;
	}

	/** Another app's kit, as far as the service calls it. */
	static class Client extends IExtEventControl.Stub {
		final List<Integer> remote = new CopyOnWriteArrayList<Integer>();
		public void onReceiveRemoteCtrl(int cmd) { remote.add(cmd); }
		public void valueChanged(int value) { }
		public void onBooleanReceiveParkingInfo(boolean parking) { }
		public void onReceiveDriveStopping(boolean stopping) { }
		public void onReceiveParkingSwitch(boolean parkingSwitch) { }
		public void onReceiveLocationInfo(ExtLocationInfo location) { }
		public void onBooleanReceiveHDMIInfo(boolean hdmi) { }
		public void onReceiveAuthenInfo(int state) { }
		public void onStartToyotaAdvancedAppMode(ExtDeviceSpecInfoIner specInfo) { }
		public void onStopToyotaAdvancedAppMode() { }
		public void onTouchCoordinates(MotionEvent event) { }
		public void onReceiveVRReply(int cmd, int result) { }
		public void onReceiveInfo(byte[] info) { }
		public void onStartFocus() { }
		public void onStopFocus() { }
		public void deliverMotionEvent(MotionEvent event, boolean withVerifyKey) { }
		public void deliverKeyEvent(KeyEvent event, boolean withVerifyKey) { }
		public void onReceiveTrackInfoSettingRequest(byte[] request) { }
		public void onReceiveTrackInfoRequest(byte type, byte[] request) { }
		public void onBooleanReceiveVRStateInfo(boolean available) { }
		public void onReceiveVRTerminate() { }
		public void onReceiveSpecificData(byte[] data) { }
	}
}
