/*
 * Turns a key or motion event into bytes, wraps them in a PProtocol frame tagged with the event's
 * token, and writes the frame to the shared BluetoothCommunication instance. The public entry
 * picks the token by type. The private overload packages, frames and checks the connection, and it
 * drops the event at any failed step.
 */
package jp.selvedex.toyota.aamservice.event;

import javax.crypto.IllegalBlockSizeException;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.protocol.PProtocol;

public class EventSender
{
    public static void sendEvent(Object event)
    {
        if (event == null)
        {
            ExtScreenHelper.ExtLog_Error("EventSender: Event to be sent is null\t");
            return;
        }

        // Only PPMotionEvent and PPKeyEvent are sent; any other object is ignored without a log.
        if (event instanceof PPMotionEvent)
        {
            sendEvent((PPInputEevent) event, PPInputEevent.PARCEL_TOKEN_MOTION_EVENT);
        }
        else if (event instanceof PPKeyEvent)
        {
            sendEvent((PPInputEevent) event, PPInputEevent.PARCEL_TOKEN_KEY_EVENT);
        }
        
    }

    private static void sendEvent(final PPInputEevent event, final int type)
    {
        byte[] data = event.packageEvent();
        if (data.length <= 0)
        {
            ExtScreenHelper.ExtLog_Error("EventSender: Event parcel's size is 0\t" + event.toString());
            return;
        }

        // The token chosen in the public method becomes the frame type, so the receiver can tell
        // key payloads from motion payloads.
        PProtocol protocol = new PProtocol();
        protocol.type = type;
        protocol.data = data;

        try
        {
        	// pkgData replaces data with the framed bytes; a block-size failure drops the event
        	// after printing the trace.
        	data = protocol.pkgData();
        }
        catch (IllegalBlockSizeException e)
        {
        	e.printStackTrace();
        	return;
        }

        if (data == null)
        {
            ExtScreenHelper.ExtLog_Error("EventSender: Event data packaged failed\t");
            return;
        }

        // only write while the Bluetooth channel reports this state
        if (BluetoothCommunication.instance().getState() == BluetoothCommunication.STATE_CONNECTED)
        {
            BluetoothCommunication.instance().write(data);
            ExtScreenHelper.ExtLog_Debug("EventSender: Count: " + (PProtocol.s_count - 1) + "\tBluetoothCommunication write data's size is " + data.length);
        }
    }
}
