/*
 * The phone's Bluetooth stack under Robolectric, as far as the head unit's stand-in needs it: it
 * remembers each listening RFCOMM socket by its UUID, so that a device can connect to it.
 */
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class PhoneBluetooth extends ShadowBluetoothAdapter {
	static final Map<UUID, BluetoothServerSocket> LISTENING = new ConcurrentHashMap<UUID, BluetoothServerSocket>();

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
		BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
		LISTENING.put(uuid, socket);
		return socket;
	}
}
