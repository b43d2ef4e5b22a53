/*
 * Carries a touch event in the field layout of the platform's Gingerbread-era MotionEvent, and
 * converts touches between this device's screen and a remote screen sized by LocalDefine. obtain
 * fills a one-sample event whose coordinates are packed nine floats per pointer.
 * writeToParcel/readFromParcel and packageEvent/unpackageEvent write and read the same field
 * order, and the byte form also rebases event times onto the local clock. getPointerInfo scales a
 * live MotionEvent to remote PPointerInfo values, and createFromPointerInfo scales them back and
 * builds a MotionEvent. That reverse path keeps static state (down time, last action, last
 * coordinates, up and validity flags) that all instances share, so its results depend on the order
 * of earlier calls.
 */
package jp.selvedex.toyota.aamservice.event.sdkspecial;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.selvedex.toyota.aamservice.event.LocalDefine;
import jp.selvedex.toyota.aamservice.event.PPMotionEvent;

public class PPMotionEvent_GINGERBREAD extends PPMotionEvent {

	private static final int BASE_AVAIL_POINTERS = 5;
	private static final int BASE_AVAIL_SAMPLES = 8;
	/**
	 * Multiplier from milliseconds to nanoseconds, e.g. 1500 ms becomes 1,500,000,000 ns in
	 * obtain.
	 */
	private static final long MS_PER_NS = 1000000L;
	/**
	 * Floats stored per pointer per sample; the SAMPLE_* constants are offsets 0 to 8 inside each
	 * such block.
	 */
	private static final int NUM_SAMPLE_DATA = 9;
	private static final int SAMPLE_ORIENTATION = 8;
	private static final int SAMPLE_PRESSURE = 2;
	private static final int SAMPLE_SIZE = 3;
	private static final int SAMPLE_TOOL_MAJOR = 6;
	private static final int SAMPLE_TOOL_MINOR = 7;
	private static final int SAMPLE_TOUCH_MAJOR = 4;
	private static final int SAMPLE_TOUCH_MINOR = 5;
	private static final int SAMPLE_X = 0;
	private static final int SAMPLE_Y = 1;

	/**
	 * Set once createFromPointerInfo emits an up and cleared by any other action, so a second
	 * consecutive up is dropped.
	 */
	static boolean blastiskeyup = false;
	/**
	 * Coordinates of the last non-up event built by createFromPointerInfo; up events reuse them
	 * instead of their own, and this stays null until such an event arrives.
	 */
	static PointerCoords[] lastPointerCoords;
	/**
	 * Down time for events built by createFromPointerInfo, refreshed on each ACTION_DOWN and
	 * shared by all instances.
	 */
	private static long mDownTime = SystemClock.uptimeMillis();

	private int mAction;
	/**
	 * Pointer data laid out sample by sample, with each pointer's nine values consecutive within a
	 * sample; x and y are stored minus the offsets.
	 */
	private float[] mDataSamples;
	private int mDeviceId;
	private long mDownTimeNano;
	private int mEdgeFlags;
	private long[] mEventTimeNanoSamples;
	private int mFlags;
	/**
	 * Start index in mDataSamples of the newest sample, which is the one getX and getY read.
	 */
	private int mLastDataSampleIndex;
	private int mLastEventTimeNanoSampleIndex;
	private int mMetaState;
	private MotionEvent mNext;
	private int mNumPointers;
	private int mNumSamples;
	private int[] mPointerIdentifiers;
	private boolean mRecycled;
	private RuntimeException mRecycledLocation;
	private int mSource;
	private float mXOffset;
	private float mXPrecision;
	private float mYOffset;
	private float mYPrecision;

	/**
	 * Builds an event holding one sample and converts the millisecond times to nanoseconds;
	 * pointerIds and pointerCoords must have at least pointerCount entries.
	 */
	public static PPMotionEvent obtain(long downTime, long eventTime, int action,
			int pointerCount, int[] pointerIds, PointerCoords[] pointerCoords, int metaState,
			float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source,
			int flags) {
		// The instance is new on each call, so every array below is still null and each capacity
		// check allocates.
		PPMotionEvent_GINGERBREAD ev = new PPMotionEvent_GINGERBREAD();

		ev.mRecycledLocation = null;
        ev.mRecycled = false;

		ev.mNext = null;

		// 检查容量
		if (ev.mPointerIdentifiers == null || ev.mPointerIdentifiers.length < pointerCount) {
            ev.mPointerIdentifiers = new int[pointerCount];
        }

		if (ev.mEventTimeNanoSamples == null || ev.mEventTimeNanoSamples.length < 1) {
            ev.mEventTimeNanoSamples = new long[1];
        }

		// One sample times pointerCount times nine values, e.g. 2 pointers need 18 floats.
		final int valuesNeeded = 1 * pointerCount * NUM_SAMPLE_DATA;
		if (ev.mDataSamples == null || ev.mDataSamples.length < valuesNeeded) {
		    ev.mDataSamples = new float[valuesNeeded];
        }

		ev.mDeviceId = deviceId;
        ev.mSource = source;
        ev.mEdgeFlags = edgeFlags;
        ev.mDownTimeNano = downTime * MS_PER_NS;
        ev.mAction = action;
        ev.mFlags = flags;
        ev.mMetaState = metaState;
        // With zero offsets the stored x and y equal the given coordinates.
        ev.mXOffset = 0.0f;
        ev.mYOffset = 0.0f;
        ev.mXPrecision = xPrecision;
        ev.mYPrecision = yPrecision;

        ev.mNumPointers = pointerCount;
        ev.mNumSamples = 1;
        ev.mLastDataSampleIndex = 0;
        ev.mLastEventTimeNanoSampleIndex = 0;

        System.arraycopy(pointerIds, 0, ev.mPointerIdentifiers, 0, pointerCount);

        ev.mEventTimeNanoSamples[ev.mLastEventTimeNanoSampleIndex] = eventTime * MS_PER_NS;
        // mNumPointers must be set before this call, because the array overload loops over it.
        ev.setPointerCoordsAtSampleIndex(ev.mLastDataSampleIndex, pointerCoords);

		return ev;
	}

	public static PPMotionEvent obtainNano(long downTime, long eventTime, long eventTimeNano, int action,
			int pointerCount, int[] pointerIds, float[] inData, int metaState,
			float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
		// Always throws instead of building an event.
		throw new UnsupportedClassVersionError("PPMotionEvent obtain unsupported!");
	}

    /**
     * Writes each pointer's nine values one after another from sampleIndex, e.g. pointer 1 of
     * sample 0 fills indices 9 to 17.
     */
    private final void setPointerCoordsAtSampleIndex(int sampleIndex,
            PointerCoords[] pointerCoords) {
        final int numPointers = mNumPointers;
        for (int i = 0; i < numPointers; i++) {
            setPointerCoordsAtSampleIndex(sampleIndex, pointerCoords[i]);
            sampleIndex += NUM_SAMPLE_DATA;
        }
    }

    private final void setPointerCoordsAtSampleIndex(int sampleIndex, PointerCoords pointerCoords) {
        final float[] dataSamples = mDataSamples;
        // The offsets are subtracted here and added back in getX and getY.
        dataSamples[sampleIndex + SAMPLE_X] = pointerCoords.x - mXOffset;
        dataSamples[sampleIndex + SAMPLE_Y] = pointerCoords.y - mYOffset;
        dataSamples[sampleIndex + SAMPLE_PRESSURE] = pointerCoords.pressure;
        dataSamples[sampleIndex + SAMPLE_SIZE] = pointerCoords.size;
        dataSamples[sampleIndex + SAMPLE_TOUCH_MAJOR] = pointerCoords.touchMajor;
        dataSamples[sampleIndex + SAMPLE_TOUCH_MINOR] = pointerCoords.touchMinor;
        dataSamples[sampleIndex + SAMPLE_TOOL_MAJOR] = pointerCoords.toolMajor;
        dataSamples[sampleIndex + SAMPLE_TOOL_MINOR] = pointerCoords.toolMinor;
        dataSamples[sampleIndex + SAMPLE_ORIENTATION] = pointerCoords.orientation;
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Leading token 1, checked by readFromParcel; the flags argument is not used.
		dest.writeInt(1);

		final int pointerCount = mNumPointers;
        final int sampleCount = mNumSamples;
        // Total floats to write, e.g. 2 pointers by 3 samples gives 54.
        final int dataEnd = pointerCount * sampleCount* NUM_SAMPLE_DATA;
        dest.writeInt(pointerCount);
        dest.writeInt(sampleCount);

        // This field order must match readFromParcel exactly, and packageEvent writes the same
        // order.
        dest.writeInt(mDeviceId);
        dest.writeInt(mSource);
        dest.writeLong(mDownTimeNano);
        dest.writeInt(mAction);
        dest.writeFloat(mXOffset);
        dest.writeFloat(mYOffset);
        dest.writeFloat(mXPrecision);
        dest.writeFloat(mYPrecision);
        dest.writeInt(mEdgeFlags);
        dest.writeInt(mMetaState);
        dest.writeInt(mFlags);

        final int[] pointerIdentifiers = mPointerIdentifiers;
        for (int i = 0; i < pointerCount; i++) {
            dest.writeInt(pointerIdentifiers[i]);
        }

        final long[] eventTimeNanoSamples = mEventTimeNanoSamples;
        for (int i = 0; i < sampleCount; i++) {
            dest.writeLong(eventTimeNanoSamples[i]);
        }

        final float[] dataSamples = mDataSamples;
        for (int i = 0; i < dataEnd; i++) {
        	dest.writeFloat(dataSamples[i]);
        }
	}

	@Override
	public void readFromParcel(Parcel source) {
		// Rejects data that does not start with the token written by writeToParcel.
		if(1 != source.readInt()){
			throw new IllegalAccessError("PPKeyEvent's token error");
		}

		final int pointerCount = source.readInt();
        final int sampleCount = source.readInt();
        // Checks that the bytes left can hold the id, time and data arrays before arrays are sized
        // from the counts; negative counts also fail here.
        if (!fitsInAvailable(pointerCount, sampleCount, source.dataAvail())) {
            throw new IllegalArgumentException("PPMotionEvent size error");
        }

        final int dataEnd = pointerCount * sampleCount * NUM_SAMPLE_DATA;

        mNumPointers = pointerCount;
        mNumSamples = sampleCount;
        mDeviceId = source.readInt();
        // The device id is read to keep the field order, then replaced by 0.
        mDeviceId = 0;
        mSource = source.readInt();
        mDownTimeNano = source.readLong();

        mAction = source.readInt();
        mXOffset = source.readFloat();
        mYOffset = source.readFloat();
        mXPrecision = source.readFloat();
        mYPrecision = source.readFloat();
        mEdgeFlags = source.readInt();
        mMetaState = source.readInt();
        mFlags = source.readInt();

        final int[] pointerIdentifiers = mPointerIdentifiers = new int[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            pointerIdentifiers[i] = source.readInt();
        }

        final long[] eventTimeNanoSamples = mEventTimeNanoSamples = new long[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            eventTimeNanoSamples[i] = source.readLong();
        }

        final float[] dataSamples = mDataSamples = new float[dataEnd];
        for (int i = 0; i < dataEnd; i++) {
            dataSamples[i] = source.readFloat();
        }

        // Marks the newest sample as current, e.g. 3 samples of 2 pointers give sample index 2 and
        // data index 2*2*9 = 36, which getX reads.
        mLastEventTimeNanoSampleIndex = sampleCount - 1;
        mLastDataSampleIndex = mLastEventTimeNanoSampleIndex * pointerCount * NUM_SAMPLE_DATA;
	}


	@Override
	public byte[] packageEvent(){
		// Same field order as writeToParcel, written big-endian through DataOutputStream so that
		// unpackageEvent can read it back.
		ByteArrayOutputStream bao=new ByteArrayOutputStream();
		DataOutputStream dout=new DataOutputStream(bao);

		try {
			dout.writeInt(1);

			final int pointerCount = mNumPointers;
	        final int sampleCount = mNumSamples;
	        final int dataEnd = pointerCount * sampleCount* NUM_SAMPLE_DATA;
	        dout.writeInt(pointerCount);
	        dout.writeInt(sampleCount);

			dout.writeInt(mDeviceId);
			dout.writeInt(mSource);
			dout.writeLong(mDownTimeNano);
			dout.writeInt(mAction);
			dout.writeFloat(mXOffset);
			dout.writeFloat(mYOffset);
			dout.writeFloat(mXPrecision);
			dout.writeFloat(mYPrecision);
			dout.writeInt(mEdgeFlags);
			dout.writeInt(mMetaState);
			dout.writeInt(mFlags);

			final int[] pointerIdentifiers = mPointerIdentifiers;
	        for (int i = 0; i < pointerCount; i++) {
	            dout.writeInt(pointerIdentifiers[i]);
	        }

	        final long[] eventTimeNanoSamples = mEventTimeNanoSamples;
	        for (int i = 0; i < sampleCount; i++) {
	            dout.writeLong(eventTimeNanoSamples[i]);
	        }

	        final float[] dataSamples = mDataSamples;
	        for (int i = 0; i < dataEnd; i++) {
	        	dout.writeFloat(dataSamples[i]);
	        }

		} catch (IOException e) {
			e.printStackTrace();
			// Returns null when writing fails, so callers must check the result.
			return null;
		}

		return bao.toByteArray();
	}

	@Override
	public boolean unpackageEvent(byte[] bytes){

		// Null or empty input returns false before any field changes.
		if(null == bytes || 0 == bytes.length){
			return false;
		}

		ByteArrayInputStream bai=new ByteArrayInputStream(bytes);
		DataInputStream din=new DataInputStream(bai);

		try {
			// A wrong token throws an Error rather than returning false, since only IOException is
			// caught below.
			if(1 != din.readInt()){
				throw new IllegalAccessError("PPKeyEvent's token error");
			}

			final int pointerCount = din.readInt();
	        final int sampleCount = din.readInt();
	        // din.available() is the count of unread bytes left in the array, and it is compared
	        // against the array sizes.
	        if (!fitsInAvailable(pointerCount, sampleCount, din.available())) {
	            return false;
	        }

	        final int dataEnd = pointerCount * sampleCount * NUM_SAMPLE_DATA;

	        mNumPointers = pointerCount;
	        mNumSamples = sampleCount;
	        mDeviceId = din.readInt();
	        mDeviceId = 0;
	        mSource = din.readInt();
	        // The sender's down time is kept only to rebase event times; this event's down time
	        // becomes the local uptime now.
	        final long remoteDownTimeNano = din.readLong();
	        mDownTimeNano = SystemClock.uptimeMillis() * MS_PER_NS;

	        mAction = din.readInt();
	        mXOffset = din.readFloat();
	        mYOffset = din.readFloat();
	        mXPrecision = din.readFloat();
	        mYPrecision = din.readFloat();
	        mEdgeFlags = din.readInt();
	        mMetaState = din.readInt();
	        mFlags = din.readInt();

	        final int[] pointerIdentifiers = mPointerIdentifiers = new int[pointerCount];
	        for (int i = 0; i < pointerCount; i++) {
	            pointerIdentifiers[i] = din.readInt();
	        }

	        // 事件时间改为以本地按下时间为基准
	        final long[] eventTimeNanoSamples = mEventTimeNanoSamples = new long[sampleCount];
	        for (int i = 0; i < sampleCount; i++) {
	            // Keeps each sample's distance from the down time, e.g. remote down 5,000,000,000
	            // ns, event 5,020,000,000 ns and local down 9,000,000,000 ns give 9,020,000,000
	            // ns.
	            eventTimeNanoSamples[i] = din.readLong() - remoteDownTimeNano + mDownTimeNano;
	        }

	        final float[] dataSamples = mDataSamples = new float[dataEnd];
	        for (int i = 0; i < dataEnd; i++) {
	            dataSamples[i] = din.readFloat();
	        }

	        mLastEventTimeNanoSampleIndex = sampleCount - 1;
	        mLastDataSampleIndex = mLastEventTimeNanoSampleIndex * pointerCount * NUM_SAMPLE_DATA;

		} catch (IOException e) {
			e.printStackTrace();
			// A truncated stream ends here with false, but the fields read so far are already
			// overwritten.
			return false;
		}
		return true;
	}

	/**
	 * Counts 4 bytes per pointer id, 8 per event time and 4 per data float in long arithmetic, so
	 * large counts cannot overflow int; e.g. 2 pointers and 1 sample need 8 + 8 + 72 = 88 bytes.
	 * The fixed header fields are not part of this sum.
	 */
	private static boolean fitsInAvailable(int pointerCount, int sampleCount, long available) {
		if (pointerCount < 0 || sampleCount < 0) {
			return false;
		}
		final long needed = (long) pointerCount * 4L + (long) sampleCount * 8L
				+ (long) pointerCount * (long) sampleCount * NUM_SAMPLE_DATA * 4L;
		return needed <= available;
	}

	@Override
	public int getPointerCount() {
		return mNumPointers;
	}

	public final int getPointerId(int pointerIndex) {
        return mPointerIdentifiers[pointerIndex];
    }

    /**
     * Searches from the last pointer down, so with duplicate ids the highest index wins; returns
     * -1 when the id is absent.
     */
    public final int findPointerIndex(int pointerId) {
        final int pointerCount = mNumPointers;
        final int[] pointerIdentifiers = mPointerIdentifiers;
        for (int i = pointerCount - 1; i >= 0; i--) {
            if (pointerIdentifiers[i] == pointerId) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Reads the newest sample only and adds back the offset removed when storing.
	 */
	public final float getX(int pointerIndex) {
        int offset = mLastDataSampleIndex + pointerIndex * NUM_SAMPLE_DATA + SAMPLE_X;
        return mDataSamples[offset] + mXOffset;
    }

    public final float getY(int pointerIndex) {
    	int offset = mLastDataSampleIndex + pointerIndex * NUM_SAMPLE_DATA + SAMPLE_Y;
        return mDataSamples[offset] + mYOffset;
    }

    public final int getAction() {
        return mAction;
    }

    static int lastAction = MotionEvent.ACTION_CANCEL;//MotionEvent.ACTION_CANCEL 为3

    static PPointerInfo piBackup = null;
    /**
     * 将MotionEvent转为PPointerInfo[]的形式
     */
    @Override
    public boolean getPointerInfo(MotionEvent ev, PPointerInfo[] infos) {
    	// infos must have exactly one entry per pointer; null entries are allocated and existing
    	// ones are overwritten.
    	if (null == ev || null == infos)
    	{
    		return false;
    	}

    	byte mPointercount = (byte) ev.getPointerCount();
    	if(infos.length != mPointercount)
    		throw new IllegalArgumentException("infos error!");
    	int[] mAction = new int[mPointercount];

    	int action = ev.getAction();

    	// Plain actions up to ACTION_OUTSIDE are passed to fillAction unchanged; any larger value,
    	// including pointer down and up with an index in the upper bits, is passed as ACTION_MOVE.
    	if(action <= MotionEvent.ACTION_OUTSIDE){
			fillAction(mAction, action);
    	}else{
    		fillAction(mAction, MotionEvent.ACTION_MOVE);
    	}

 	   // Marks just the pointer that went down or up, e.g. a second finger down (action 0x105)
 	   // yields MOVE for pointer 0 and DOWN for pointer 1.
 	   switch(ev.getActionMasked())
 	   {
 		   case MotionEvent.ACTION_POINTER_DOWN:
 			   mAction[ev.getActionIndex()] = MotionEvent.ACTION_DOWN;
 		   break;

 		   case MotionEvent.ACTION_POINTER_UP:
 			   int tempIndex = ev.getActionIndex();
 			   mAction[tempIndex] = MotionEvent.ACTION_UP;
 			   mAction[tempIndex] = MotionEvent.ACTION_UP;
 		   break;
 	   }


 	   for(int i = 0; i < mPointercount; ++i){
 			if (null == infos[i])
 				infos[i] = new PPointerInfo();
 			infos[i].action = mAction[i];
   		// Scales local coordinates to the remote size and truncates to int, e.g. x 400 on an
   		// 800-wide local screen becomes 640 for a 1280-wide remote one.
   		infos[i].x = (int) (ev.getX(i) * LocalDefine.remoteWidth / LocalDefine.localWidth);
 			infos[i].y = (int) (ev.getY(i) * LocalDefine.remoteHeight / LocalDefine.localHeight);
       }

 	   return true;
    }

    /**
     *
     * 判断有效触摸的标识。
     * 根据最开始的触摸按下，来确定有效的触摸 释放，主要存在两点差异：
     *  1.最开始摁下的点始终在有效触摸范围内
     *  2.结束的释放的触点在有效范围以外。
     */
    static boolean bTouchValued = true;

	/** 将PPointerInfo[]转为MotionEvent */
	@Override
	public MotionEvent createFromPointerInfo(int action, int nEdgeFlags, PPointerInfo[] infos) {
		// Null, empty or cancel input produces no event.
		if(null == infos || (0 == infos.length) || MotionEvent.ACTION_CANCEL == action)
			return null;

		// Only a down starts a new gesture time, and later events reuse it.
		if (MotionEvent.ACTION_DOWN == action) {
    		mDownTime = SystemClock.uptimeMillis();
    	}



		long mEventTime = SystemClock.uptimeMillis();
		MotionEvent mnewMotionEvent = null;
		int mPointcount = infos.length;

		int[] mPointerId = new int[mPointcount];
		PointerCoords[] mPointerCoords = new PointerCoords[mPointcount];
		PPointerInfo[] correctInfos = new PPointerInfo[mPointcount];


		for(int i = 0; i < mPointcount; i++){
			if (null == infos[i])
				throw new IllegalArgumentException("PPointerInfo missing!");

			correctInfos[i] = new PPointerInfo();
			correctInfos[i].x = infos[i].x;
			correctInfos[i].y = infos[i].y;
			
			//对刚开始触摸时，根据偏移进行修正，并且丢弃不为有效点的触点。
			correctInfos[i].x = correctInfos[i].x * LocalDefine.localWidth / LocalDefine.remoteWidth;
			// Maps remote coordinates back to the local screen, the inverse of the scaling in
			// getPointerInfo.
			correctInfos[i].y = correctInfos[i].y * LocalDefine.localHeight / LocalDefine.remoteHeight;
			
			correctInfos[i].action = infos[i].action;
			// Out-of-range points become (-1,-1) on a down and are clamped to the edges otherwise.
			correctInfos[i] = changePointerCoordsbyOffset(correctInfos[i]);

			// A down outside the screen marks the gesture invalid and emits nothing.
			if(-1 == correctInfos[i].x && -1 == correctInfos[i].y)
			{
				if(MotionEvent.ACTION_DOWN == correctInfos[i].action)
				{
					bTouchValued = false;
					return null;
				}
			}

			else
			{
				// An up on or past an edge while the gesture is valid makes the whole event an up.
				if( ((0 == correctInfos[i].x || LocalDefine.localWidth <= correctInfos[i].x) 
					|| (0 == correctInfos[i].y || LocalDefine.localHeight <= correctInfos[i].y) )
					&& (MotionEvent.ACTION_UP == correctInfos[i].action) 
					&& bTouchValued)
				{
								correctInfos[i].action = MotionEvent.ACTION_UP;
								action = MotionEvent.ACTION_UP;
				}
				
				// A down inside the screen makes the gesture valid again.
				if(MotionEvent.ACTION_DOWN == correctInfos[i].action)
				{
					bTouchValued = true;
				}


				// After an invalid down, every later event is dropped until a valid down arrives.
				if(!bTouchValued)
				{
					return null;
				}
			}

			// Pointer ids are array positions, with pressure and size fixed at 1.
			mPointerId[i] = i;
			PointerCoords p = new PointerCoords();
        	p.pressure = 1;
        	p.size = 1;
        	p.x = correctInfos[i].x;
        	p.y = correctInfos[i].y;
        	mPointerCoords[i] = p;
		}


		// Up events never use their own coordinates but the last non-up ones.
		if (MotionEvent.ACTION_UP == action
				|| MotionEvent.ACTION_POINTER_2_UP == action) {
			// An up that follows a second-pointer up is let through even though blastiskeyup is
			// already set.
			if(MotionEvent.ACTION_POINTER_2_UP == PPMotionEvent_GINGERBREAD.lastAction
					&& MotionEvent.ACTION_UP == action){
				mPointerCoords = lastPointerCoords;//抬起时沿用上次的坐标
			}
			else {
				// A repeated up with no other action between them is dropped.
				if(blastiskeyup){
					return null;
				}
				mPointerCoords = lastPointerCoords;
			}
			blastiskeyup = true;

		} else {
			blastiskeyup = false;

			// Only non-up events update the coordinates that later ups reuse.
			lastPointerCoords = mPointerCoords;
		}

		// lastPointerCoords is null if no non-up event came first, so such an up yields null and
		// leaves lastAction unchanged.
		if (null != mPointerCoords && null != mPointerId && mPointerId.length > 0 && mPointerCoords.length > 0){
		    lastAction = action;
    		// The pointer count is the smaller array, because reused coordinates may come from an
    		// event with a different number of pointers; meta state, precision, device id, source
    		// and flags are all 0.
    		mnewMotionEvent = MotionEvent.obtain(
                    mDownTime, mEventTime, action, Math.min(mPointerId.length, mPointerCoords.length),
    		mPointerId, mPointerCoords, 0, 0, 0, 0, nEdgeFlags, 0, 0);
		}

		return mnewMotionEvent;
	}


	 /**
     *  补足边角的触摸
     *  按下时触点位于范围以外则标记为无效点(-1,-1)；
     *  其它动作时触点位于范围以外则修正到边界上。
     */
    private PPointerInfo changePointerCoordsbyOffset(PPointerInfo pptemp)
	{


		PPointerInfo newpptemp = new PPointerInfo();
		newpptemp.x = pptemp.x;
		newpptemp.y = pptemp.y;
		if(MotionEvent.ACTION_DOWN == pptemp.action)
		{
			// The bounds are inclusive, so x equal to localWidth still counts as inside.
			if( (pptemp.x < 0 || pptemp.x > LocalDefine.localWidth) || (pptemp.y < 0 || pptemp.y > LocalDefine.localHeight) )
			{

				newpptemp.x = -1;
				newpptemp.y = -1;
			}

		}
		else
		{
			if(pptemp.x < 0 || pptemp.x > LocalDefine.localWidth)
			{
				// E.g. x -5 becomes 0, and any x above localWidth becomes localWidth.
				newpptemp.x = pptemp.x < 0 ? 0 : LocalDefine.localWidth;
			}

			if(pptemp.y < 0 || pptemp.y > LocalDefine.localHeight)
			{
				newpptemp.y = pptemp.y < 0 ? 0 : LocalDefine.localHeight;
			}
		}
		newpptemp.action = pptemp.action;

		//切记不可改变原始值
		return newpptemp;

    }

	/**
	 * Always returns null.
	 */
	public PPMotionEvent createEclair_Froyo_Event() {
		return null;
	}
}
