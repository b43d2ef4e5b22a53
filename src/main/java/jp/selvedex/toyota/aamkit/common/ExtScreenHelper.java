/*
 * Static helpers for the kit: logging, an optional log file on external storage, and a lookup of
 * the activity that handles an intent. The Debug, Error, Info, Warning and Verbose methods pass
 * each message to the service manager's debug log first, and then to logcat only when their own
 * bit of s_logEnable is set. s_logEnable is the one shared switch, and ExtLog_SetEnable only ever
 * sets it to all bits or to none. WriteSDFileLog calls checkFilePath before each write, because
 * that call also sets logFileName the first time it succeeds.
 */
package jp.selvedex.toyota.aamkit.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.selvedex.toyota.aamkit.main.ExtScreenServiceManager;

public class ExtScreenHelper {

    /**
     * logger
     */
    public static String TAG = "ExtScreenService";

    /**
     * log control
     */
    private static final int INFO_ENABLE_MASK = 0x0001 << 0;
    /**
     * Together with INFO_ENABLE_MASK (bit 0), each level tests a single bit: verbose is bit 4
     * (0x10), debug bit 8 (0x100), warn bit 12 (0x1000) and error bit 16 (0x10000).
     */
    private static final int VERBOSE_ENABLE_MASK = 0x0001 << 4;
    private static final int DEBUG_ENABLE_MASK = 0x0001 << 8;
    private static final int WARN_ENBALE_MASK = 0x0001 << 12;
    private static final int ERROR_ENABLE_MASK = 0x0001 << 16;
    /**
     * output log is effective.
     * Any bit set, log output is effective.
     * 0, log output is not effective.
     */
    private static int s_logEnable = 0x00000000;

    /**
     * ExtLog_SetEnable(true) stores this all-ones value, so every mask test passes.
     */
    public static final int ALL_ENABLE = 0xFFFFFFFF;
    public static final int INFO_ENABLE = 1;
    public static final int VERBOSE_ENABLE = 2;
    public static final int DEBUG_ENABLE = 4;
    public static final int WARN_ENBALE = 8;
    public static final int ERROR_ENABLE = 16;
    public static final String TYPE_INFO = "I";
    public static final String TYPE_VERBOSE = "V";
    public static final String TYPE_DEBUG = "D";
    public static final String TYPE_WARNING = "W";
    public static final String TYPE_ERROR = "E";

    /**
     * log controller setting.
     *
     * @param enable false - log output is not effective
     *               true - log output is effective
     */
    public static void ExtLog_SetEnable(boolean enable) {
        if (enable) {
            s_logEnable = (int) ALL_ENABLE;
        } else {
            // Zero fails every mask test, so messages still reach the service log but go to
            // neither logcat nor the file.
            s_logEnable = 0x00000000;
        }
    }

    /**
     * Use android.util.Log.Debug output in ToyotaAdvancedAppMode Library.
     *
     * @param msg output message
     */
    public static void ExtLog_Debug(String msg) {
        // The service log is fed before the check, so it gets debug messages even with logcat
        // output off; with s_logEnable at 0, 0 & 0x100 is 0 and the method returns right after
        // this call.
        debugLogOutput(TYPE_DEBUG, ExtScreenHelper.TAG, msg);

        if ((s_logEnable & DEBUG_ENABLE_MASK) == 0x00000000) {
            return;
        }

        Log.d(TAG, msg);
    }

    /**
     * Use android.util.Log.Error output in ToyotaAdvancedAppMode Library.
     *
     * @param msg output message
     */
    public static void ExtLog_Error(String msg) {

        debugLogOutput(TYPE_ERROR, ExtScreenHelper.TAG, msg);

        if ((s_logEnable & ERROR_ENABLE_MASK) == 0x00000000) {
            return;
        }

        Log.e(TAG, msg);
    }


    /**
     * @param msg output message
     * @param e   exception
     */
    public static void ExtLog_Error(String msg, Exception e) {

        // For the service log, msg and the exception's string form are joined with no separator,
        // while Log.e below gets them apart and adds the stack trace.
        debugLogOutput(TYPE_ERROR, ExtScreenHelper.TAG, msg + e);

        if ((s_logEnable & ERROR_ENABLE_MASK) == 0x00000000) {
            return;
        }

        Log.e(TAG, msg, e);
    }

    /**
     * Use android.util.Log.Info output in ToyotaAdvancedAppMode Library.
     *
     * @param msg output message
     */
    public static void ExtLog_Info(String msg) {
        debugLogOutput(TYPE_INFO, ExtScreenHelper.TAG, msg);
        if ((s_logEnable & INFO_ENABLE_MASK) == 0x00000000) {
            return;
        }

        Log.i(TAG, msg);
    }

    /**
     * Use android.util.Log.Warning output in ToyotaAdvancedAppMode Library.
     *
     * @param msg output message
     */
    public static void ExtLog_Warning(String msg) {
        debugLogOutput(TYPE_WARNING, ExtScreenHelper.TAG, msg);

        if ((s_logEnable & WARN_ENBALE_MASK) == 0x00000000) {
            return;
        }
        Log.w(TAG, msg);
    }

    /**
     * Use android.util.Log.Verbose output in ToyotaAdvancedAppMode Library.
     *
     * @param msg output message
     */
    public static void ExtLog_Verbose(String msg) {
        debugLogOutput(TYPE_VERBOSE, ExtScreenHelper.TAG, msg);

        if ((s_logEnable & VERBOSE_ENABLE_MASK) == 0x00000000) {
            return;
        }

        Log.v(TAG, msg);
    }

    /**
     * Called by every ExtLog_ method before the level check, whatever s_logEnable holds: the line
     * goes to the service's log buffer while the kit saves it (tSetIsSaveLogBufferStatus).
     */
    public static void debugLogOutput(String type, String TAG, String msg) {
        // Arguments go to debugLog as tag, type, message, which is not the order of this method's
        // parameters; the TAG parameter hides the static field of the same name.
        ExtScreenServiceManager.Instance().debugLog(TAG, type, msg);
    }

    /**
     * Returns the class name of the first activity that resolves the intent, or null.
     */
    public static String getTargetActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        } else {
            PackageManager packageManager = context.getPackageManager();
            // Only the class name of entry 0 is used, so when several activities match, the result
            // depends on the order of the returned list.
            List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS);
            ResolveInfo resolveInfo;
            if (activityList == null || activityList.size() <= 0) {
                return null;
            } else {
                resolveInfo = activityList.get(0);
                return resolveInfo.activityInfo.name;
            }
        }

    }

    /**
     * Set by the first checkFilePath call that finds storage mounted, and kept for the life of the
     * process, so every later write appends to the same timestamp-named .txt file.
     */
    public static String logFileName = null;

    /**
     * Returns the directory path ending in a slash, ready to have logFileName added, or null when
     * storage isn't mounted or the folder can't be made; mkdir creates only the last level.
     */
    public static String checkFilePath() {
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath() + "/ToyotaAdvancedAppModeLog/";
            File dirPath = new File(path);
            if (!dirPath.exists()) {
                if (!dirPath.mkdir()) {
                    return null;
                }
            }
            if (logFileName == null) {
                Date now = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = formatter.format(now);
                logFileName = dateString + ".txt";
            }
        }
        return path;
    }

    public static void ExtLog_WriteFileLog(String msg) {
        // File output is gated by the debug bit, not by a bit of its own, and sends nothing to the
        // service log.
        if ((s_logEnable & DEBUG_ENABLE_MASK) == 0x00000000) {
            return;
        }

        WriteSDFileLog(msg);
    }

    public static void WriteSDFileLog(String msg) {

        FileWriter fileWriter = null;
        try {
            String path = checkFilePath();
            if (path == null) {
                return;
            }
            // logFileName is set at this point, because checkFilePath returns a non-null path only
            // after setting it.
            path += logFileName;
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS  ");
            // Each entry is month-day and time to the millisecond, two spaces, the message, then a
            // CRLF.
            String dateString = formatter.format(now) + msg + "\r\n";
            fileWriter = new FileWriter(path, true);
            fileWriter.append(dateString);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final int SOLUTION_2 = 0;

    public static final int SOLUTION_3 = 1;

}
