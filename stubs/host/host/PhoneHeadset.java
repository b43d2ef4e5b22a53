/*
 * The phone's Bluetooth headset profile under Robolectric. Robolectric's own shadow announces audio
 * changes without the previous state; the phone's stack sends both, so this one does: starting voice
 * recognition goes 10 -> 11 -> 12, stopping 12 -> 10. The head unit's stand-in connects to it.
 */
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;

@Implements(BluetoothHeadset.class)
public class PhoneHeadset extends ShadowBluetoothHeadset {
	private BluetoothDevice mAudio;

	/** A device's hands-free link comes up: the phone's headset profile lists it as connected. */
	static void connected(BluetoothDevice device) {
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		((PhoneHeadset) Shadow.extract(headset)).addConnectedDevice(device);
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
	}

	@Implementation
	@Override
	protected boolean startVoiceRecognition(BluetoothDevice device) {
		if (device == null || mAudio != null || !getConnectedDevices().contains(device)) {
			return false;
		}
		mAudio = device;
		audio(device, BluetoothHeadset.STATE_AUDIO_DISCONNECTED, BluetoothHeadset.STATE_AUDIO_CONNECTING);
		audio(device, BluetoothHeadset.STATE_AUDIO_CONNECTING, BluetoothHeadset.STATE_AUDIO_CONNECTED);
		return true;
	}

	@Implementation
	@Override
	protected boolean stopVoiceRecognition(BluetoothDevice device) {
		if (device == null || !device.equals(mAudio)) {
			return false;
		}
		mAudio = null;
		audio(device, BluetoothHeadset.STATE_AUDIO_CONNECTED, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
		return true;
	}

	@Implementation
	@Override
	protected boolean isAudioConnected(BluetoothDevice device) {
		return device != null && device.equals(mAudio);
	}

	private static void audio(BluetoothDevice device, int previous, int state) {
		Intent intent = new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous);
		intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}
}
