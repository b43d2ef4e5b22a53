/*
 * Holds a multi-pointer touch event as flat arrays and converts it between several forms.
 * getPointerInfo turns an Android MotionEvent into per-pointer infos scaled to remote-screen
 * units, and createFromPointerInfo turns such infos back into a MotionEvent. The same fields
 * travel as bytes through packageEvent and unpackageEvent, and through a Parcel via writeToParcel
 * and readFromParcel. All four share one field order, so changing one means changing the others.
 * Coordinates, pressure and size sit in mDataSamples in groups of four per pointer per sample,
 * with one time per sample in mTimeSamples.
 */
package jp.selvedex.toyota.aamservice.event;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PPMotionEvent extends PPInputEevent {

	/**
	 * Per-pointer result of getPointerInfo and input to createFromPointerInfo; x and y are in
	 * remote-screen units and action is that pointer's own down, up or move style code.
	 */
	public static class PPointerInfo {
		public int x;
		public int y;
		public int action;
	}

	public static final int BASE_AVAIL_POINTERS = 5;

	protected static final int BASE_AVAIL_SAMPLES = 8;

	/**
	 * Multiplier from the millisecond uptime values in mTimeSamples to mEventTimeNano, as applied
	 * in unpackageEvent and createFromPointerInfo.
	 */
	private static final long MS_PER_NS = 1000000;

	/**
	 * Offsets inside each four-float group of mDataSamples; SAMPLE_SIZE is the offset of the size
	 * value, while NUM_SAMPLE_DATA is the group length.
	 */
	private static final int SAMPLE_X = 0;

	private static final int SAMPLE_Y = 1;

	private static final int SAMPLE_PRESSURE = 2;

	private static final int SAMPLE_SIZE = 3;

	private static final int NUM_SAMPLE_DATA = 4;

	private int mDeviceId;

	private int mEdgeFlags;

	private int mAction;

	private long mDownTime;

	private int mMetaState;

	private float mRawX;

	private float mRawY;

	private float mXPrecision;

	private float mYPrecision;

	private long mEventTimeNano;

	/**
	 * These counts say how much of the arrays is in use: the first mNumPointers ids, mNumPointers
	 * * mNumSamples * 4 floats and mNumSamples times; the arrays themselves may be longer.
	 */
	private int mNumPointers;

	private int mNumSamples;

	private int[] mPointerIdentifiers;

	private long[] mTimeSamples;

	private float[] mDataSamples;

	/**
	 * Starts with room for 5 pointers and 8 samples, so the data array holds 8 * 5 * 4 = 160
	 * floats before any growth.
	 */
	public PPMotionEvent() {
		mPointerIdentifiers = new int[BASE_AVAIL_POINTERS];
		mDataSamples = new float[BASE_AVAIL_SAMPLES * BASE_AVAIL_POINTERS * NUM_SAMPLE_DATA];
		mTimeSamples = new long[BASE_AVAIL_SAMPLES];
	}

	/**
	 * Builds a one-sample event from the caller's flat arrays; pointerIds needs at least
	 * pointersCount entries and dataSamples at least pointersCount * 4 floats, or arraycopy
	 * throws. Raw x and y come from the first pointer's group, and eventTime becomes the only time
	 * sample.
	 */
	public static PPMotionEvent obtainNano(
			long downTime, long eventTime, long eventTimeNano, int action,
			int pointersCount, int[] pointerIds, float[] dataSamples,
			int metaState, float xPrecision, float yPrecision, int deviceId,
			int edgeFlags) {
		PPMotionEvent ev = new PPMotionEvent();

		ev.mDeviceId = deviceId;
		ev.mEdgeFlags = edgeFlags;
		ev.mDownTime = downTime;
		ev.mEventTimeNano = eventTimeNano;
		ev.mAction = action;
		ev.mMetaState = metaState;

		ev.mRawX = dataSamples[SAMPLE_X];
		ev.mRawY = dataSamples[SAMPLE_Y];

		ev.mXPrecision = xPrecision;
		ev.mYPrecision = yPrecision;

		int numPointers = ev.mNumPointers = pointersCount;

		ev.mNumSamples = 1;

		int[] ppointers = ev.mPointerIdentifiers;
		// Arrays grow only when too small, so longer arrays keep stale trailing entries that the
		// counts exclude.
		if (ppointers.length < numPointers) {
			ppointers = new int[numPointers];
			ev.mPointerIdentifiers = ppointers;
		}
		System.arraycopy(pointerIds, 0, ppointers, 0, numPointers);

		// For 2 pointers this copies 2 * 4 = 8 floats.
		final int sampleDataCount = numPointers * NUM_SAMPLE_DATA;
		float[] pdataSamples = ev.mDataSamples;
		if (pdataSamples.length < sampleDataCount) {
			pdataSamples = new float[sampleDataCount];
			ev.mDataSamples = pdataSamples;
		}
		System.arraycopy(dataSamples, 0, pdataSamples, 0, sampleDataCount);

		ev.mTimeSamples[0] = eventTime;

		return ev;
	}

	public static PPMotionEvent obtain(long downTime, long eventTime,
			int action, int pointerCount, int[] pointerIds,
			MotionEvent.PointerCoords[] pointerCoords, int metaState,
			float xPrecision, float yPrecision, int deviceId, int edgeFlags,
			int source, int flags) {

		// Always throws; events are built through obtainNano or createFromPointerInfo instead.
		throw new UnsupportedClassVersionError("PPMotionEvent obtain unsupported!");
	}

	/**
	 * Writes header fields, then ids, data floats and times only when both counts are positive,
	 * then the precision, device and edge fields; createFromPointerInfo hands this layout to
	 * MotionEvent.CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mDownTime);
		dest.writeLong(mEventTimeNano);
		dest.writeInt(mAction);
		dest.writeInt(mMetaState);

		dest.writeFloat(mRawX);
		dest.writeFloat(mRawY);

		final int numPointers = mNumPointers;
		final int numSamples = mNumSamples;

		dest.writeInt(numPointers);
		dest.writeInt(numSamples);

		final int size = numPointers * numSamples;
		if (size > 0) {
			final int[] ppointers = mPointerIdentifiers;
			final float[] pdataSamples = mDataSamples;
			final long[] ptimeSamples = mTimeSamples;
			for (int i = 0; i < numPointers; i++) {
				dest.writeInt(ppointers[i]);
			}
			for (int i = 0, count = size * NUM_SAMPLE_DATA; i < count; i++) {
				dest.writeFloat(pdataSamples[i]);
			}
			for (int i = 0; i < numSamples; i++) {
				dest.writeLong(ptimeSamples[i]);
			}
		}
		dest.writeFloat(mXPrecision);
		dest.writeFloat(mYPrecision);

		dest.writeInt(mDeviceId);
		dest.writeInt(mEdgeFlags);
	}

	/**
	 * Reads back the writeToParcel order, growing each array only when an incoming count exceeds
	 * its length.
	 */
	public void readFromParcel(Parcel source) {
		mDownTime = source.readLong();
		mEventTimeNano = source.readLong();
		mAction = source.readInt();
		mMetaState = source.readInt();

		mRawX = source.readFloat();
		mRawY = source.readFloat();

		final int numPointers = source.readInt();
		final int numSamples = source.readInt();
		mNumPointers = numPointers;
		mNumSamples = numSamples;

		final int size = numPointers * numSamples;
		if (size > 0) {
			int[] ppointers = mPointerIdentifiers;
			if (ppointers.length < numPointers) {
				ppointers = new int[numPointers];
				mPointerIdentifiers = ppointers;
			}
			for (int i = 0; i < numPointers; i++) {
				ppointers[i] = source.readInt();
			}

			float[] pdataSamples = mDataSamples;
			final int sampleCount = size * NUM_SAMPLE_DATA;
			if (pdataSamples.length < sampleCount) {
				pdataSamples = new float[sampleCount];
				mDataSamples = pdataSamples;
			}
			for (int i = 0; i < sampleCount; i++) {
				pdataSamples[i] = source.readFloat();
			}

			long[] ptimeSamples = mTimeSamples;
			if (ptimeSamples == null || ptimeSamples.length < numSamples) {
				ptimeSamples = new long[numSamples];
				mTimeSamples = ptimeSamples;
			}
			for (int i = 0; i < numSamples; i++) {
				ptimeSamples[i] = source.readLong();
			}
		}

		mXPrecision = source.readFloat();
		mYPrecision = source.readFloat();

		mDeviceId = source.readInt();
		mEdgeFlags = source.readInt();
	}

	/**
	 * Same layout as writeToParcel but as big-endian bytes from DataOutputStream; returns null if
	 * writing throws IOException.
	 */
	@Override
	public byte[] packageEvent() {
		ByteArrayOutputStream ms = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(ms);

		try {

			ds.writeLong(mDownTime);
			ds.writeLong(mEventTimeNano);
			ds.writeInt(mAction);
			ds.writeInt(mMetaState);

			ds.writeFloat(mRawX);
			ds.writeFloat(mRawY);

			final int numPointers = mNumPointers;
			final int numSamples = mNumSamples;

			ds.writeInt(numPointers);
			ds.writeInt(numSamples);

			final int size = numPointers * numSamples;
			if (size > 0) {
				final int[] ppointers = mPointerIdentifiers;
				final float[] pdataSamples = mDataSamples;
				final long[] ptimeSamples = mTimeSamples;
				for (int i = 0; i < numPointers; i++) {
					ds.writeInt(ppointers[i]);
				}
				for (int i = 0, count = size * NUM_SAMPLE_DATA; i < count; i++) {
					ds.writeFloat(pdataSamples[i]);
				}
				for (int i = 0; i < numSamples; i++) {
					ds.writeLong(ptimeSamples[i]);
				}
			}
			ds.writeFloat(mXPrecision);
			ds.writeFloat(mYPrecision);

			ds.writeInt(mDeviceId);
			ds.writeInt(mEdgeFlags);

			return ms.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the packageEvent layout, returning false on null or empty input, negative counts, too
	 * few bytes or an IOException; fields assigned before a false return keep their new values.
	 * Times are rebased so the event appears to start now on this device.
	 */
	@Override
	public boolean unpackageEvent(byte[] data) {

		if (data == null || data.length == 0)
			return false;

		ByteArrayInputStream ms = new ByteArrayInputStream(data);
		DataInputStream ds = new DataInputStream(ms);
		try {

			long downTime = ds.readLong();
			// The sender's down time is kept only to rebase sample times; the local down time
			// becomes the current uptime.
			mDownTime = SystemClock.uptimeMillis();

			// Replaced from the first rebased sample below whenever samples are present.
			mEventTimeNano = ds.readLong();
			mAction = ds.readInt();
			mMetaState = ds.readInt();

			mRawX = ds.readFloat();
			mRawY = ds.readFloat();

			final int numPointers = ds.readInt();
			final int numSamples = ds.readInt();

			if (numPointers < 0 || numSamples < 0) {
				return false;
			}
			// Computed in long so large counts cannot overflow before the check; ids and floats
			// take 4 bytes, times 8. Example: 2 pointers and 1 sample need 2*4 + 2*4*4 + 1*8 = 48
			// bytes. The trailing precision, device and edge fields are not counted; if they are
			// short, a read throws and the method returns false.
			final long totalSamples = (long) numPointers * numSamples;
			if (totalSamples > 0) {
				final long requiredBytes = (long) numPointers * 4
						+ totalSamples * NUM_SAMPLE_DATA * 4
						+ (long) numSamples * 8;
				if (requiredBytes > ds.available()) {
					return false;
				}
			}

			mNumPointers = numPointers;
			mNumSamples = numSamples;

			// The check above keeps size * 16 within the available bytes, so this int product and
			// sampleCount cannot overflow.
			final int size = numPointers * numSamples;
			if (size > 0) {
				int[] ppointers = mPointerIdentifiers;
				if (ppointers.length < numPointers) {
					ppointers = new int[numPointers];
					mPointerIdentifiers = ppointers;
				}
				for (int i = 0; i < numPointers; i++) {
					ppointers[i] = ds.readInt();
				}

				float[] pdataSamples = mDataSamples;
				final int sampleCount = size * NUM_SAMPLE_DATA;
				if (pdataSamples.length < sampleCount) {
					pdataSamples = new float[sampleCount];
					mDataSamples = pdataSamples;
				}
				for (int i = 0; i < sampleCount; i++) {
					pdataSamples[i] = ds.readFloat();
				}

				long[] ptimeSamples = mTimeSamples;
				if (ptimeSamples == null || ptimeSamples.length < numSamples) {
					ptimeSamples = new long[numSamples];
					mTimeSamples = ptimeSamples;
				}
				// shift the sender's sample times onto the local uptime clock
				for (int i = 0; i < numSamples; i++) {
					ptimeSamples[i] = ds.readLong();
					// Example: sender down time 1000, sample 1250 and local uptime 5000 give 5250.
					ptimeSamples[i] = ptimeSamples[i] - downTime + mDownTime;
				}
				// With that example the nano time becomes 5250 * MS_PER_NS.
				mEventTimeNano = ptimeSamples[0] * MS_PER_NS;
			}
			mXPrecision = ds.readFloat();
			mYPrecision = ds.readFloat();

			mDeviceId = ds.readInt();
			mEdgeFlags = ds.readInt();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Shows only the first four floats, the first pointer's first-sample group.
		float[] dataSamples = mDataSamples;
		return new StringBuilder()
		.append("MotionEvent{")
		.append(Integer.toHexString(System.identityHashCode(this)))
		.append(" action=").append(mAction)
		.append(" x=").append(dataSamples[0])
		.append(" y=").append(dataSamples[1])
		.append(" pressure=").append(dataSamples[2])
		.append(" size=").append(dataSamples[3])
		.append("}")
		.toString();
	}

	public int getPointerCount() {
		return mNumPointers;
	}

	/**
	 * Works from the given MotionEvent, not this object's fields, filling null slots with new
	 * objects; returns false on null arguments and throws if outInfo's length differs from the
	 * pointer count.
	 */
	public boolean getPointerInfo(MotionEvent me, PPointerInfo[] outInfo) {

		if (me == null || outInfo == null)
			return false;

		// The count is narrowed to byte, so the length check compares against that narrowed value.
		final byte pointerCount = (byte) me.getPointerCount();
		if (outInfo.length != pointerCount) {
			throw new IllegalArgumentException("infos error!");
		}

		final int actions[] = new int[pointerCount];

		int meaction = me.getAction();
		// Actions up to ACTION_OUTSIDE apply to every pointer; any larger value, such as a pointer
		// down or up, starts as move for all pointers and the switch below marks the one pointer
		// that changed.
		if (meaction <= MotionEvent.ACTION_OUTSIDE) {
			fillAction(actions, meaction);
		} else {
			fillAction(actions, MotionEvent.ACTION_MOVE);
		}

		switch (meaction & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN :

			// Only the second- and third-pointer constants select indices 1 and 2; every other
			// pointer down, including the first pointer's, marks index 0. Example:
			// ACTION_POINTER_2_DOWN with three pointers gives move, down, move.
			switch (meaction) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
				actions[1] = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_POINTER_3_DOWN:
				actions[2] = MotionEvent.ACTION_DOWN;
				break;
			default:
				actions[0] = MotionEvent.ACTION_DOWN;
				break;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP :

			switch (meaction) {
			case MotionEvent.ACTION_POINTER_2_UP:
				actions[1] = MotionEvent.ACTION_UP;
				break;
			case MotionEvent.ACTION_POINTER_3_UP:
				actions[2] = MotionEvent.ACTION_UP;
				break;
			default:
				actions[0] = MotionEvent.ACTION_UP;
				break;
			}
			break;
		}

		for (int i = 0; i < pointerCount; i++) {
			if (outInfo[i] == null) {
				outInfo[i] = new PPointerInfo();
			}
			PPointerInfo info = outInfo[i];
			info.action = actions[i];
			// Scaled in floating point, then truncated to int: local x 540 with local width 1080
			// and remote width 800 gives 400.
			info.x = (int) ((me.getX(i) * LocalDefine.remoteWidth) / LocalDefine.localWidth);
			info.y = (int) ((me.getY(i) * LocalDefine.remoteHeight) / LocalDefine.localHeight);
		}

		return true;
	}

	/**
	 * Rebuilds this object's fields from pointerInfo as a single sample taken now, then yields a
	 * MotionEvent by writing a Parcel and reading it back. Returns null for null or empty input or
	 * a cancel action; a null entry throws after earlier fields have already been replaced.
	 */
	public MotionEvent createFromPointerInfo(int action, int keyCode,
			PPointerInfo[] pointerInfo) {

		if (pointerInfo == null || pointerInfo.length == 0
				|| action == MotionEvent.ACTION_CANCEL) {
			return null;
		}

		mAction = action;
		mNumPointers = pointerInfo.length;

		// Arrays are replaced, not grown, so each is sized exactly to the new counts.
		mPointerIdentifiers = new int[mNumPointers];
		mNumSamples = 1;

		mTimeSamples = new long[mNumSamples];
		mTimeSamples[0] = SystemClock.uptimeMillis();
		mDownTime = SystemClock.uptimeMillis();
		mEventTimeNano = mTimeSamples[0] * MS_PER_NS;

		mDataSamples = new float[mNumPointers * mNumSamples * NUM_SAMPLE_DATA];

		for (int i = 0; i < mNumPointers; i++) {
			PPointerInfo pinfo = pointerInfo[i];
			if (pinfo == null)
				throw new IllegalArgumentException("PPointerInfo missing!");

			// Pointer ids are the positions 0..n-1, and coordinates are scaled from remote back to
			// local units, the reverse of getPointerInfo.
			mPointerIdentifiers[i] = i;
			mDataSamples[i * NUM_SAMPLE_DATA + SAMPLE_X
					+ 0] = (pinfo.x * LocalDefine.localWidth)
					/ LocalDefine.remoteWidth;
			mDataSamples[i * NUM_SAMPLE_DATA + SAMPLE_Y
					+ 0] = (pinfo.y * LocalDefine.localHeight)
					/ LocalDefine.remoteHeight;
			// Pressure and size are fixed at 1 for every pointer.
			mDataSamples[i * NUM_SAMPLE_DATA + SAMPLE_PRESSURE + 0] = 1;
			mDataSamples[i * NUM_SAMPLE_DATA + SAMPLE_SIZE + 0] = 1;
		}

		mRawX = mDataSamples[SAMPLE_X];
		mRawY = mDataSamples[SAMPLE_Y];

		Parcel pl = Parcel.obtain();
		writeToParcel(pl, 0);
		// Rewinds to the start so CREATOR reads what writeToParcel just wrote.
		pl.setDataPosition(0);
		MotionEvent event = MotionEvent.CREATOR.createFromParcel(pl);
		pl.recycle();

		return event;
	}

	/**
	 * Sets every slot to action; does nothing for a null or empty array.
	 */
	protected void fillAction(int[] actions, int action) {
		if (actions == null || actions.length == 0)
			return;
		int count = actions.length;
		for (int i = 0; i < count; i++) {
			actions[i] = action;
		}
	}

	/**
	 * The parcel carries no file descriptors, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
