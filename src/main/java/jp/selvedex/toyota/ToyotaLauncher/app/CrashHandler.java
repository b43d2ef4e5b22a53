package jp.selvedex.toyota.ToyotaLauncher.app;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Logs an uncaught exception before the default handler ends the process; with the debug setting
 * "Save Exception log" on, the trace also goes to the log file.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mSaveLog = false;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context, boolean isSaveLog) {
		mSaveLog = isSaveLog;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		ExtScreenHelper.ExtLog_Error("uncaught exception in " + thread.getName() + ": " + trace);
		if (mSaveLog) {
			ExtScreenHelper.WriteSDFileLog(trace.toString());
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
