/*
 * Holds process-wide static screen sizes and a channel flag shared by the event code, plus a set
 * of key code constants. Remote sizes start at SCALE_SCREEN, and local sizes stay 0 until
 * localWindowSize is called with a context.
 */
package jp.selvedex.toyota.aamservice.event;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class LocalDefine
{

	// length range of remote device's screen
	protected static final int SCALE_SCREEN = 0x7fff;
	/**
	 * These are public and mutable, so any caller may overwrite them; until then each reads
	 * 0x7fff, that is 32767.
	 */
	public static int remoteWidth = SCALE_SCREEN;
	public static int remoteHeight = SCALE_SCREEN;
	public static int remotePhysicalWidth = SCALE_SCREEN;
	public static int remotePhysicalHeight = SCALE_SCREEN;

	// length of local device's screen
	public static int localWidth;
	public static int localHeight;
	public static int localPhysicalWidth;
	public static int localPhysicalHeight;

	public static void localWindowSize(Context context)
	{
		// A null context leaves every local size as it was.
		if (context == null) return;
		
		// API 17 and above use getRealSize, which reports the full display size; older levels fall
		// back to the DisplayMetrics from getMetrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point(0, 0);
			display.getRealSize(size);
			localWidth = size.x;
			localHeight = size.y;
		}
		else
		{
			WindowManager w_manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			w_manager.getDefaultDisplay().getMetrics(metrics);
			localWidth = metrics.widthPixels;
			localHeight = metrics.heightPixels;
		}
		
		// Physical sizes are always reset to 0 here, whatever they held before.
		localPhysicalWidth = 0;
		localPhysicalHeight = 0;
		
		ExtScreenHelper.ExtLog_Debug("localWindowSize " + localWidth + " : " + localHeight);
	}
	
	
	/**
	 * Set by localAccessoryChanelEstablished and starts false; being public, it can also be
	 * written directly.
	 */
	public static boolean channelEstablished = false;
	public static void localAccessoryChanelEstablished(boolean established)
	{
		channelEstablished = established;
	}

	public static final int KEYCODE_KEYBOARD_OPEN = 0xf3;
	public static final int KEYCODE_KEYBOARD_CLOSE = 0xf4;
	public static final int KEYCODE_SOURCE_TUNER = 0xee;
	public static final int KEYCODE_SOURCE_REARCAMERA = 0xef;
	public static final int KEYCODE_SOURCE_PHONE = 0xf0;
	public static final int KEYCODE_SOURCE_SETTING = 0xf1;
	public static final int KEYCODE_SOURCE_IPOD = 0xf2;
	public static final int KEYCODE_START_DEMO =  0x71;
	public static final int KEYCODE_START_DDN =  0x72;	
	public static final int KEYCODE_PARKING_ON =  0x6f;
	public static final int KEYCODE_PARKING_OFF =  0x70;
	public static final int KEYCODE_APPMODE =  0x73;
	
}
