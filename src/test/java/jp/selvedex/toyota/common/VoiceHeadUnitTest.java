/*
 * Drives the voice helper against a simulated head unit under Robolectric and checks three
 * sessions: one that ends with a recognized text, one that ends when the head unit reports its
 * voice recognition off, and one the head unit terminates. The helper singleton, the head unit's
 * record of received messages and the Bluetooth headset proxy are shared by all three sessions.
 * Each step waits on a condition before the next step runs, so the order of calls is part of the
 * test. A session counts as started only once a VR request with value 1 has been recorded, the
 * headset audio is connected and the recognizer has been given an intent.
 */
package jp.selvedex.toyota.common;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.FileServer;
import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.HomeTest;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The voice helper through the head unit: its VR request and reply, the headset's audio, and the head unit ending it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceHeadUnitTest {

	/**
	 * Reads the latest SEND_VR_REQUEST body as a big-endian int, so a body of 00 00 00 01 gives 1.
	 * It gives -1 while no request has arrived, so checks for 1 or 0 keep waiting until then.
	 */
	static int requested(HeadUnit headUnit) {
		HeadUnit.Message request = headUnit.last(SEND_VR_REQUEST);
		return request == null ? -1 : ByteBuffer.wrap(request.body).getInt();
	}

	/**
	 * String.valueOf turns a null title into "null", so the equals checks that compare against it
	 * fail instead of throwing.
	 */
	static String dialogTitle() {
		return String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void headUnitMicrophone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileServer.start();
		Start.bindService();
		Start.installVoiceSearch();
		HeadUnit headUnit = new HeadUnit();
		// commit writes synchronously before the launch. The value equals the serial that HeadUnit
		// sends as RECV_HDMI_SERIAL when the accessory init ends.
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		Start.launch();
		Activity home = HomeTest.homeGrid(headUnit);
		// The VR state is sent only after the kit reports that this model supports voice, and the
		// first session starts only once the kit reports the state available.
		waitFor("voice support of this model", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsVRSupportedDevice();
			}
		});
		headUnit.send(RECV_VR_STATE, true);
		waitFor("head unit's VR available", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsVRStateAvailable();
			}
		});
		// A one-element array lets the anonymous listener store the proxy, because captured locals
		// must be effectively final. The proxy is read only inside the later wait conditions.
		BluetoothHeadset[] headset = new BluetoothHeadset[1];
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(app, new BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) { headset[0] = (BluetoothHeadset) proxy; }
			public void onServiceDisconnected(int profile) { }
		}, BluetoothProfile.HEADSET);

		// heard initialises the helper with the home activity and collects each text it hands on.
		// The helper is then registered for VR state changes, which the later state-off and
		// terminate steps depend on.
		VoiceRecognitionTools tools = VoiceRecognitionTools.getInstance();
		List<String> heard = VoiceTest.heard(tools, home);
		ToyotaAdvancedAppModeKit.tRegisterVRStateListener(tools);

		// request to the head unit, its reply, the headset's voice recognition, then the recognizer
		tools.StartVoiceRecognition();
		// HeadUnit answers each SEND_VR_REQUEST by echoing its int in RECV_VR_REPLY, so a value of
		// 1 here means the start request went out and was answered.
		waitFor("recognizer started on the headset's audio", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return requested(headUnit) == 1
						&& headset[0].isAudioConnected(headUnit.device())
						&& Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null;
			}
		});
		// listening on the head unit's microphone: its image alone
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
		// On the head unit's microphone, only the mic image of the five state views is visible.
		assertEquals(app.getString(R.string.STR_01_08_01_ID_01), VoiceTest.title(VoiceTest.latest()));
		assertEquals(Arrays.asList(R.id.contentmic), VoiceTest.shown(VoiceTest.latest()));
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(VoiceTest.results("station"));
		// heard must equal exactly ["station"], so the listener ran once. The newest VR request
		// must carry 0, and the headset audio must be off again.
		waitFor("text, and the head unit told to stop", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return heard.equals(Arrays.asList("station"))
						&& requested(headUnit) == 0 && !headset[0].isAudioConnected(headUnit.device());
			}
		});

		// the head unit's VR goes off mid-session
		tools.StartVoiceRecognition();
		// Only the audio is checked here, because the latest VR request is already 1 again.
		waitFor("second session", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headset[0].isAudioConnected(headUnit.device());
			}
		});
		// VR state off during a live session must end it with the ID_29 dialog and drop the
		// headset audio.
		headUnit.send(RECV_VR_STATE, false);
		waitFor("ended by VR state off", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return app.getString(R.string.STR_01_08_01_ID_29).equals(dialogTitle())
						&& !headset[0].isAudioConnected(headUnit.device());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// the head unit terminates a session: the phone replies and ends it
		headUnit.send(RECV_VR_STATE, true);
		// The third session starts only after the kit reports VR available again.
		waitFor("VR available again", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsVRStateAvailable();
			}
		});
		tools.StartVoiceRecognition();
		waitFor("third session", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headset[0].isAudioConnected(headUnit.device());
			}
		});
		// The terminate message carries one byte, 0. The wait checks for two things: a
		// SEND_VR_TERMINATE_REPLY among the received messages, and the same ID_29 ending dialog.
		headUnit.send(RECV_VR_TERMINATE, (byte) 0);
		waitFor("terminate replied and ended", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SEND_VR_TERMINATE_REPLY) != null
						&& app.getString(R.string.STR_01_08_01_ID_29).equals(dialogTitle());
			}
		});
	}
}
