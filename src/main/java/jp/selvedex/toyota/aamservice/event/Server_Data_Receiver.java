/*
 * Reassembles fixed 1024-byte packets from Bluetooth chunks of up to 1024 bytes, buffering partial
 * data in mCacheBuffer and passing each completed packet to EventReceiver.receiveEvent. curPos
 * counts the buffered bytes, and resetCache discards them.
 */
package jp.selvedex.toyota.aamservice.event;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;

public class Server_Data_Receiver implements
		BluetoothCommunication.BluetoothComListener {
	private byte mCacheBuffer[] = new byte[1024];
	private int curPos = 0;

	public void resetCache() {
		curPos = 0;
	}

	@Override
	public void onReceiveData(byte[] data, int data_len) {
		if (data == null || data_len > data.length) {
			ExtScreenHelper.ExtLog_Error(getClass().getSimpleName()
					+ "\tonReceiveData: data error" + data_len);
			return;
		}
		// A chunk is at most 1024 bytes and curPos stays below 1024, so one call completes at most
		// one packet and its leftover always fits.
		if (data_len > 1024) {
			ExtScreenHelper.ExtLog_Error(getClass().getSimpleName()
					+ "\tonReceiveData: data legth > PProtocol.PKGDATA_SIZE"
					+ data_len);
			return;
		}

		byte packet[] = null;
		if (curPos == 0) {
			System.arraycopy(data, 0, mCacheBuffer, 0, data_len);
			curPos += data_len;
			if (curPos == 1024) {
				packet = new byte[1024];
				System.arraycopy(mCacheBuffer, 0, packet, 0,
						1024);
				curPos = 0;
			}
		} else if ((curPos + data_len) >= 1024) {
			// Example: 900 buffered plus 300 arriving; 124 bytes finish the packet, the other 176
			// start the next, and curPos becomes 176.
			int offset = 1024 - curPos;
			System.arraycopy(data, 0, mCacheBuffer, curPos, offset);
			// The packet is a copy, so later chunks written into mCacheBuffer cannot change it.
			packet = new byte[1024];
			System.arraycopy(mCacheBuffer, 0, packet, 0,
					1024);
			curPos = 0;
			if (data_len != offset) {
				System.arraycopy(data, offset, mCacheBuffer, curPos, data_len
						- offset);
				curPos += (data_len - offset);
			}
		} else {
			System.arraycopy(data, 0, mCacheBuffer, curPos, data_len);
			curPos += data_len;
		}
		if (packet != null) {
			EventReceiver.receiveEvent(packet);
		}
	}

}
