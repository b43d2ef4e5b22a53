/*
 * Converts one Eclair/Froyo motion event into the Gingerbread form: it writes the event to a
 * Parcel, reads the fields back in their written order and keeps only the latest sample of each
 * pointer.
 */
package jp.selvedex.toyota.aamservice.event.sdkspecial;

import android.os.Parcel;
import android.view.InputDevice;
import android.view.MotionEvent.PointerCoords;

import jp.selvedex.toyota.aamservice.event.PPMotionEvent;

/**
 * The Eclair/Froyo motion event: the base PPMotionEvent layout (4 floats per pointer sample).
 */
public class PPMotionEvent_ECLAIR_FROYO extends PPMotionEvent {

	/** The same touch in the Gingerbread layout: its latest sample of each pointer. */
	public PPMotionEvent createGingerbread_Event() {
		Parcel p = Parcel.obtain();
		try {
			// The reads below must follow the order writeToParcel writes, and setDataPosition(0)
			// rewinds so they start at the first field.
			writeToParcel(p, 0);
			p.setDataPosition(0);
			long downTime = p.readLong();
			long eventTimeNano = p.readLong();
			int action = p.readInt();
			int metaState = p.readInt();
			p.readFloat();
			p.readFloat();
			int numPointers = p.readInt();
			int numSamples = p.readInt();
			int[] ids = new int[numPointers];
			PointerCoords[] coords = new PointerCoords[numPointers];
			for (int i = 0; i < numPointers; i++) {
				ids[i] = p.readInt();
			}
			// Coordinates are sample-major, 4 floats per pointer: x, y, pressure, size.
			float[] data = new float[numPointers * numSamples * 4];
			for (int i = 0; i < data.length; i++) {
				data[i] = p.readFloat();
			}
			long eventTime = eventTimeNano / 1000000;
			for (int i = 0; i < numSamples; i++) {
				// Every sample time must be read to reach the fields after them, and the last one
				// becomes the event time.
				eventTime = p.readLong();
			}
			// With 2 pointers and 3 samples the last sample starts at 2 * 2 * 4 = 16, so pointer
			// 1's x is data[20].
			int last = (numSamples - 1) * numPointers * 4;
			for (int i = 0; i < numPointers; i++) {
				coords[i] = new PointerCoords();
				coords[i].x = data[last + i * 4];
				coords[i].y = data[last + i * 4 + 1];
				coords[i].pressure = data[last + i * 4 + 2];
				coords[i].size = data[last + i * 4 + 3];
			}
			float xPrecision = p.readFloat();
			float yPrecision = p.readFloat();
			int deviceId = p.readInt();
			int edgeFlags = p.readInt();
			return PPMotionEvent_GINGERBREAD.obtain(downTime, eventTime, action, numPointers, ids, coords, metaState,
					xPrecision, yPrecision, deviceId, edgeFlags, InputDevice.SOURCE_TOUCHSCREEN, 0);
		} finally {
			p.recycle();
		}
	}
}
