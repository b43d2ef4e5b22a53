/*
 * Base type for events that serialize to bytes and back; its two tokens become the PProtocol type
 * when EventSender frames an event.
 */
package jp.selvedex.toyota.aamservice.event;

import android.os.Parcelable;

public abstract class PPInputEevent implements Parcelable
{
    /** token of @see{PPMotionEvent} event */
    protected static final int PARCEL_TOKEN_MOTION_EVENT = 0x01;

    /** token of @see{PPKeyEvent} event */
    protected static final int PARCEL_TOKEN_KEY_EVENT = 0x02;

    abstract public byte[] packageEvent();

    abstract public boolean unpackageEvent(byte[] data);
}
