/*
 * Stand-in of the car's head unit, which is a device and is not rebuilt. Under Robolectric it
 * connects to the app's Bluetooth SPP server socket, speaks the same frames through the app's own
 * PFormatEngine and the message ids of SmartPhoneProtocolMachine, answers the phone's requests as a
 * head unit would (auth, init chain, spec, display and accessory status, icon chunks), and sends
 * what a driver's actions would send. It decides nothing for the phone.
 */
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.selvedex.toyota.aamservice.pformat.PFormatEngine;

import org.robolectric.Shadows;

import static jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine.*;

public class HeadUnit {
	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** One message the phone sent. */
	public static class Message {
		public final int id;
		public final byte[] body;

		Message(int id, byte[] body) {
			this.id = id;
			this.body = body;
		}
	}

	public final List<Message> received = new CopyOnWriteArrayList<Message>();
	public byte accessoryType = 32;
	public boolean newerVersion = true;
	public boolean authAnswer = true;
	public boolean authOk = true;
	public int deviceId = 0x2002;
	public int width = 800;
	public int height = 480;
	public boolean hdmi = true;
	public boolean driveStopping = true;
	public boolean brake = true;
	public String serial = "HU-SERIAL-1";

	private final PFormatEngine mEncoder = PFormatEngine.createPFormatEngine();
	private final PFormatEngine mDecoder = PFormatEngine.createPFormatEngine();
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private BluetoothDevice mDevice;
	private InputStream mIn;
	private OutputStream mOut;
	private volatile boolean mConnected = false;

	public BluetoothDevice device() {
		if (mDevice == null) {
			mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
			Shadows.shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
		}
		return mDevice;
	}

	/** Connects to the phone's listening SPP socket. */
	public void connect() throws Exception {
		BluetoothSocket socket = Shadows.shadowOf(PhoneBluetooth.LISTENING.get(SPP_UUID)).deviceConnected(device());
		mIn = Shadows.shadowOf(socket).getOutputStreamSink();
		mOut = Shadows.shadowOf(socket).getInputStreamFeeder();
		mConnected = true;
		PhoneHeadset.connected(device());
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "HeadUnit");
		reader.setDaemon(true);
		reader.start();
	}

	public void disconnect() throws IOException {
		mConnected = false;
		mOut.close();
	}

	/** Sends one message of SmartPhoneProtocolMachine, its fields packed as the phone reads them. */
	public void send(int id, Object... fields) {
		byte[] body = pack(fields);
		final byte[] frame = mEncoder.encode((byte) id, body, body.length);
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mOut.write(frame);
					mOut.flush();
				} catch (IOException e) {
					// link gone
				}
			}
		});
	}

	public Message last(int id) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).id == id) {
				return received.get(i);
			}
		}
		return null;
	}

	private void readLoop() {
		byte[] buffer = new byte[4096];
		PFormatEngine.PFormatData data = new PFormatEngine.PFormatData();
		while (mConnected) {
			int n;
			try {
				n = mIn.read(buffer);
			} catch (IOException e) {
				n = 0; // a writing thread of the phone ended; the pipe stays usable
			}
			if (n < 0) {
				return;
			}
			if (n == 0 || !mDecoder.decode(buffer, n)) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			while (mDecoder.getDecodedResult(data)) {
				received.add(new Message(data.id & 0xff, data.buffer));
				answer(data.id & 0xff, data.buffer);
			}
		}
	}

	private void answer(int id, byte[] body) {
		switch (id) {
			case SEND_AUTH_BEGIN:
				if (authAnswer) {
					send(RECV_AUTH, (byte) 1, authOk, accessoryType, newerVersion);
				}
				break;
			case SEND_INIT_START_APP_ACC: send(RECV_INIT_REPLY, (byte) 4, (byte) 1); break;
			case SEND_INIT_START_ACCESSORY: send(RECV_INIT_REPLY, (byte) 5, (byte) 1); break;
			case SEND_REQUEST_SPEC_INFO: send(RECV_SPEC_INFO, deviceId, (byte) 2, (byte) 1, (byte) 1, (byte) 0); break;
			case SEND_REQUEST_DISPLAY_INFO: send(RECV_DISPLAY_INFO, (short) width, (short) height, (short) 154, (short) 86); break;
			case SEND_REQUEST_ACCESSORY_STATUS: send(RECV_ACCESSORY_STATUS, hdmi, driveStopping, brake); break;
			case SEND_INIT_END_ACCESSORY:
				send(RECV_INIT_REPLY, (byte) 6, (byte) 1);
				send(RECV_HDMI_SERIAL, serial == null ? new byte[1] : serial);
				break;
			case SEND_INIT_END_APP_ACC: send(RECV_INIT_REPLY, (byte) 7, (byte) 1); break;
			case SEND_VR_REQUEST: send(RECV_VR_REPLY, java.nio.ByteBuffer.wrap(body).getInt(), 1); break;
			case SEND_IMAGE_START_REPLY:
				if (body[2] == 0) {
					send(RECV_DATA_TRANSFER_START, new byte[] { body[0], body[1] });
				}
				break;
			case SEND_IMAGE_TRANSFER:
				send(RECV_DATA_TRANSFER_REPLY, new byte[] { body[0], body[1], body[2], body[3] });
				break;
			case SEND_IMAGE_TRANSFER_END:
				send(RECV_DATA_TRANSFER_END_REPLY, new byte[] { body[0], body[1] });
				break;
			default:
				break;
		}
	}

	/** The driver taps what the head unit's screen shows of this view (the phone's screen, mirrored). */
	public void tapOn(android.view.View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		android.util.DisplayMetrics phone = view.getResources().getDisplayMetrics();
		tap((at[0] + view.getWidth() / 2) * width / phone.widthPixels, (at[1] + view.getHeight() / 2) * height / phone.heightPixels);
	}

	/** A tap at (x, y) in the head unit's pixels: down, then up. */
	public void tap(int x, int y) {
		send(RECV_TOUCH, (byte) 0, (byte) 1, (short) x, (short) y);
		send(RECV_TOUCH, (byte) 1, (byte) 1, (short) x, (short) y);
	}
}
