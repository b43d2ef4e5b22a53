/*
 * Key event that can be written to a Parcel or to a byte array and rebuilt from either. Both
 * formats hold seven ints followed by the two times as longs, in one fixed order that the write
 * and read methods must keep in step.
 */
package jp.selvedex.toyota.aamservice.event;

import android.os.Parcel;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PPKeyEvent extends PPInputEevent
{
    protected long mDownTime;
    protected long mEventTime;
    protected int mAction;
    protected int mKeyCode;
    protected int mRepeatCount;
    protected int mMetaState;
    protected int mDeviceId;
    protected int mScancode;
    protected int mFlags;
    protected String mCharacters;

    /**
     * Leaves every field at 0 or null until readFromParcel or unpackageEvent fills it.
     */
    public PPKeyEvent()
    {

    }

    public PPKeyEvent(long downTime, long eventTime, int action, int code, int repeatCount, int metaState,
            int device, int scanCode, int flags)
    {
        mDownTime = downTime;
        mEventTime = eventTime;
        mAction = action;
        mKeyCode = code;
        mRepeatCount = repeatCount;
        mMetaState = metaState;
        mDeviceId = device;
        mScancode = scanCode;
        mFlags = flags;
    }

    @Override
    public int describeContents()
    {
        // Returning 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mAction);
        out.writeInt(mKeyCode);
        out.writeInt(mRepeatCount);
        out.writeInt(mMetaState);
        out.writeInt(mDeviceId);
        out.writeInt(mScancode);
        out.writeInt(mFlags);

        out.writeLong(mDownTime);
        out.writeLong(mEventTime);
    }

    /**
     * Must read in exactly the order writeToParcel writes, or fields receive each other's values.
     */
    public void readFromParcel(final Parcel in)
    {
        mAction = in.readInt();
        mKeyCode = in.readInt();
        mRepeatCount = in.readInt();
        mMetaState = in.readInt();
        mDeviceId = in.readInt();
        mScancode = in.readInt();
        mFlags = in.readInt();

        mDownTime = in.readLong();
        mEventTime = in.readLong();
    }

    @Override
    public byte[] packageEvent()
    {
        // DataOutputStream writes big-endian, giving 7 × 4 + 2 × 8 = 44 bytes per event.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(output);
        try
        {
            os.writeInt(mAction);
            os.writeInt(mKeyCode);
            os.writeInt(mRepeatCount);
            os.writeInt(mMetaState);
            os.writeInt(mDeviceId);
            os.writeInt(mScancode);
            os.writeInt(mFlags);

            os.writeLong(mDownTime);
            os.writeLong(mEventTime);
        } catch (IOException e)
        {
            // A failure returns null rather than a partial array.
            e.printStackTrace();
            return null;
        }

        return output.toByteArray();
    }

    @Override
    public boolean unpackageEvent(byte[] data)
    {
        // Null or empty input is rejected before any field changes.
        if (data == null || data.length == 0)
        {
            return false;
        }

        ByteArrayInputStream output = new ByteArrayInputStream(data);
        DataInputStream os = new DataInputStream(output);
        // Input shorter than 44 bytes ends in an EOFException and a false result, but fields read
        // before the end keep their new values.
        try
        {
            mAction = os.readInt();
            mKeyCode = os.readInt();
            mRepeatCount = os.readInt();
            mMetaState = os.readInt();
            mDeviceId = os.readInt();
            mScancode = os.readInt();
            mFlags = os.readInt();

            // received times are replaced by the local uptime
            mDownTime = os.readLong();
            // The incoming long is still read so the stream advances past it. Each uptime call is
            // separate, so mEventTime is never below mDownTime.
            mDownTime = SystemClock.uptimeMillis();
            mEventTime = os.readLong();
            mEventTime = SystemClock.uptimeMillis();

        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
