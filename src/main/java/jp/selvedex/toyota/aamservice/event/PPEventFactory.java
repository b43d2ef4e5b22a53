/*
 * Builds and converts between two SDK-specific variants of key and motion events. The choice
 * depends on an API level compared with the running device's level, cached once in s_sdkver. When
 * levels differ, transformMotionEvent swaps a motion event to the other variant.
 */
package jp.selvedex.toyota.aamservice.event;

import android.os.Build;

import jp.selvedex.toyota.aamservice.event.sdkspecial.PPKeyEvent_ECLAIR_FROYO;
import jp.selvedex.toyota.aamservice.event.sdkspecial.PPKeyEvent_GINGERBREAD;
import jp.selvedex.toyota.aamservice.event.sdkspecial.PPMotionEvent_ECLAIR_FROYO;
import jp.selvedex.toyota.aamservice.event.sdkspecial.PPMotionEvent_GINGERBREAD;

public class PPEventFactory
{
    private static int s_sdkver = Build.VERSION.SDK_INT;

    public static boolean sdkCompatible(int eventSdk)
    {
        // Levels 5 to 8 match only a device on 5 to 8, and 9 to 10 match only a device on 9 to 10;
        // any other level gives false. For example, eventSdk 7 on device 8 gives true, and
        // eventSdk 11 gives false.
        if (eventSdk < 9 && eventSdk >= 5)
        {
            return s_sdkver >= 9 || s_sdkver < 5 ? false : true;
        }

        if (eventSdk < 9 || eventSdk > 10)
        {
            return false;
        }

        return s_sdkver < 9 || s_sdkver > 10 ? false : true;
    }

    public static PPMotionEvent createPPMotionEvent(int sdkVer)
    {
        PPMotionEvent e;

        // Levels above 10 get the Gingerbread variant; 8, any other value below 9 and the default
        // get Eclair/Froyo.
        if (sdkVer > 10)
        {
            return new PPMotionEvent_GINGERBREAD();
        }

        switch (sdkVer)
        {
        case 8:
        default:
            e = new PPMotionEvent_ECLAIR_FROYO();
            break;
        case 9:
        case 10:
            e = new PPMotionEvent_GINGERBREAD();
            break;
        }

        return e;
    }

    public static PPKeyEvent createPPKeyEvent(int sdkVer)
    {
        PPKeyEvent e;

        // Unlike createPPMotionEvent, levels above 10 fall to the default and get the Eclair/Froyo
        // variant.
        switch (sdkVer)
        {
        case 8:
        default:
            e = new PPKeyEvent_ECLAIR_FROYO();
            break;
        case 9:
        case 10:
            e = new PPKeyEvent_GINGERBREAD();
            break;
        }
        return e;
    }

    public static PPMotionEvent transformMotionEvent(PPMotionEvent event, int sdk)
    {
        if (null == event)
        {
            return event;
        }

        // An sdk higher than the device's turns a Gingerbread event into the Eclair/Froyo form,
        // and a lower one does the reverse; equal levels, or an event already of the other
        // variant, return the event unchanged.
        if (sdk > s_sdkver)
        {
            if (!(event instanceof PPMotionEvent_GINGERBREAD))
            {
                return event;
            }

            event = ((PPMotionEvent_GINGERBREAD) event).createEclair_Froyo_Event();
        }
        else if (sdk < s_sdkver)
        {
            if (!(event instanceof PPMotionEvent_ECLAIR_FROYO))
            {
                return event;
            }

            event = ((PPMotionEvent_ECLAIR_FROYO) event).createGingerbread_Event();
        }

        return event;
    }

    public static PPKeyEvent transformKeyEvent(PPKeyEvent event, int sdk)
    {
        // Key events are returned as given, whatever the level.
        return event;
    }
}
