/*
 * Runs a single-link Bluetooth RFCOMM server. startToAccept opens a listening socket and starts a
 * thread that accepts one device, closes the listener, then reads the link in a loop and hands
 * each chunk to every listener. The socket fields are guarded by the object's lock. The accept
 * thread checks that its server socket is still the current one before taking over, so a stop or
 * restart that happens during accept makes the old thread give up quietly. When reading ends on
 * the current link, the state becomes STATE_EXCEPTION and the server starts listening again.
 */
package jp.selvedex.toyota.aamservice.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * The phone's Bluetooth SPP server: it listens on an RFCOMM socket, accepts the head unit, hands
 * what it reads to its listeners and writes frames back. Each state change goes to the handler
 * given by setHanlder as the message BtHandler reads (what 65520, arg1 the state).
 */
public class BluetoothCommunication {
	public static final int STATE_NONE = 65280;
	public static final int STATE_ACCEPT = 65281;
	public static final int STATE_CONNECTING = 65282;
	public static final int STATE_CONNECTED = 65283;
	public static final int STATE_EXCEPTION = 65284;
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final String SERVICE_NAME = "AppMenu";
	static final String ADDRESS_PREFS = "jp.selvedex.toyota.aamservice.bt.Address";

	private static BluetoothCommunication s_Instance = null;

	/**
	 * Copy-on-write lets other threads add or remove listeners while the read thread iterates over
	 * the list without a lock.
	 */
	private final List<BluetoothComListener> mListeners = new CopyOnWriteArrayList<BluetoothComListener>();
	private Handler mHandler = null;
	/**
	 * Volatile because the accept and read thread writes it while getState may be called from any
	 * thread.
	 */
	private volatile int mState = STATE_NONE;
	private BluetoothServerSocket mServerSocket = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOut = null;
	private String mConnectedDevice = null;
	private boolean mWriteLogs = false;

	public interface BluetoothComListener {
		void onReceiveData(byte[] data, int length);
	}

	public static synchronized BluetoothCommunication instance() {
		if (s_Instance == null) {
			s_Instance = new BluetoothCommunication();
		}
		return s_Instance;
	}

	public void setHanlder(Handler handler) {
		mHandler = handler;
	}

	public void addListener(BluetoothComListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(BluetoothComListener listener) {
		mListeners.remove(listener);
	}

	public void clearListener() {
		mListeners.clear();
	}

	public int getState() {
		return mState;
	}

	public String getConnectedDevice() {
		return mConnectedDevice;
	}

	private void setState(int state) {
		mState = state;
		Handler handler = mHandler;
		if (handler != null) {
			// The state travels in arg1. The handler processes the message later on its own
			// thread, so mState can already have moved on by then.
			handler.sendMessage(handler.obtainMessage(65520, state, 0));
		}
	}

	/** Listens for the head unit; true while accepting or connected. */
	public synchronized boolean startToAccept() {
		// While listening or connected, returns true without opening a second socket, so repeated
		// calls have no effect.
		if (mServerSocket != null || mSocket != null) {
			return true;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with Bluetooth off, returns false and leaves the state unchanged.
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		try {
			mServerSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
		} catch (IOException | SecurityException e) {
			ExtScreenHelper.ExtLog_Error("BluetoothCommunication listen failed", e);
			setState(STATE_EXCEPTION);
			return false;
		}
		// Captured so the thread can later tell whether it is still the current server socket.
		final BluetoothServerSocket serverSocket = mServerSocket;
		setState(STATE_ACCEPT);
		new Thread("BluetoothCommunication") {
			@Override
			public void run() {
				runLink(serverSocket);
			}
		}.start();
		return true;
	}

	private void runLink(BluetoothServerSocket serverSocket) {
		BluetoothSocket socket;
		InputStream in;
		try {
			// Blocks until a device connects, or throws IOException once close shuts this socket
			// down.
			socket = serverSocket.accept();
			synchronized (this) {
				// If stop or a restart cleared or replaced mServerSocket meanwhile, this
				// connection is dropped and the thread ends.
				if (serverSocket != mServerSocket) {
					socket.close();
					return;
				}
				setState(STATE_CONNECTING);
				mSocket = socket;
				mConnectedDevice = socket.getRemoteDevice().getAddress();
				mOut = socket.getOutputStream();
				in = socket.getInputStream();
				// Closing the listener after the first accept keeps the service to one device at a
				// time.
				serverSocket.close();
				mServerSocket = null;
			}
			setState(STATE_CONNECTED);
		} catch (IOException e) {
			synchronized (this) {
				// An accept that close aborted finds mServerSocket changed and returns silently;
				// only a failure on the current socket tears everything down and reports
				// STATE_EXCEPTION.
				if (serverSocket != mServerSocket) {
					return;
				}
				close();
			}
			ExtScreenHelper.ExtLog_Error("BluetoothCommunication accept failed", e);
			setState(STATE_EXCEPTION);
			return;
		}
		byte[] buffer = new byte[1024];
		try {
			int n;
			// The loop ends at end of stream (-1) and also on a 0 return. Each chunk is copied
			// into its own array of exactly n bytes, so listeners can keep it while the buffer is
			// reused.
			while ((n = in.read(buffer)) > 0) {
				byte[] data = new byte[n];
				System.arraycopy(buffer, 0, data, 0, n);
				for (BluetoothComListener listener : mListeners) {
					listener.onReceiveData(data, n);
				}
			}
		} catch (IOException e) {
			ExtScreenHelper.ExtLog_Debug("BluetoothCommunication read ended: " + e);
		}
		synchronized (this) {
			// If stop or a newer link replaced mSocket, this thread quits quietly; otherwise the
			// lost link is reported and listening restarts.
			if (mSocket != socket) {
				return;
			}
		}
		setState(STATE_EXCEPTION);
		// Runs on this read thread: startToAccept starts a fresh thread, and this one then ends.
		StartBTToReady();
	}

	/**
	 * Shares the lock with close, so a write never overlaps the clearing of mOut. Write errors are
	 * only logged.
	 */
	public synchronized void write(byte[] data) {
		if (mOut == null || data == null) {
			return;
		}
		try {
			mOut.write(data);
			mOut.flush();
		} catch (IOException e) {
			ExtScreenHelper.ExtLog_Error("BluetoothCommunication write failed", e);
		}
	}

	/** Closes the link and the listening socket. */
	public void stop() {
		close();
		setState(STATE_NONE);
	}

	private synchronized void close() {
		closeQuietly(mServerSocket);
		closeQuietly(mSocket);
		mServerSocket = null;
		mSocket = null;
		mOut = null;
		mConnectedDevice = null;
	}

	/** Drops the link and listens again. */
	public void StartBTToReady() {
		// Order matters: stop clears both sockets first, or startToAccept would find them set and
		// return without listening.
		stop();
		startToAccept();
	}

	public void SaveDeviceAddressToHistory() {
		String address = mConnectedDevice;
		if (address == null) {
			return;
		}
		// The same string serves as both the preferences file name and the key; apply saves
		// asynchronously.
		ToyotaLauncherApp.getAppContext().getSharedPreferences(ADDRESS_PREFS, Context.MODE_PRIVATE).edit()
				.putString(ADDRESS_PREFS, address).apply();
	}

	public void setWriteLogsToFileEnable(boolean enable) {
		mWriteLogs = enable;
	}

	public void writeBTlogfile(String msg, byte[] data, int length) {
		if (mWriteLogs) {
			// Only the message and the byte count are logged, never the bytes themselves.
			ExtScreenHelper.WriteSDFileLog(msg + (data == null ? "" : " (" + length + " bytes)"));
		}
	}

	/**
	 * Errors on close are ignored because the socket is being discarded anyway.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
