package jp.selvedex.toyota.calender;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.TimeZone;

/**
 * Date helpers of the calendar screens.
 */
public class Utils {

	public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
		return DateUtils.formatDateRange(context, startMillis, endMillis, flags);
	}

	/** The device's time zone id; the callback is not needed for it. */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}
}
