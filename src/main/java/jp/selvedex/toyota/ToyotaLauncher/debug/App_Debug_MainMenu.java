/*
 * A debug settings screen whose switches live in the private preferences file named by
 * DebugSetting. Static getters let other code read those switches through the application context.
 * Turning the exception-log switch on or off is passed straight on to the kit's log buffer.
 */
package jp.selvedex.toyota.ToyotaLauncher.debug;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

/**
 * The hidden debug menu: its switches are kept in the debug settings file that the launcher reads.
 */
public class App_Debug_MainMenu extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	public static final String DebugSetting = "jp.appradio.extdevice.service.debugsetting";
	public static final String KEY_SAVE_LOG = "Save Exception log";
	public static final String KEY_TEST_SERVER = "Use Test Server";
	public static final String KEY_LAUNCHER_HOME = "Launcher Home";
	public static final String KEY_SHOW_BASIC_APPS = "Show Basic Apps All Time";

	/**
	 * Set from code at run time and ORed with the stored switch in isToLauncherHome; it lasts only
	 * as long as the process.
	 */
	private static boolean sToLauncherHome = false;

	public static void setToLauncherHome(boolean toLauncherHome) {
		sToLauncherHome = toLauncherHome;
	}

	/** The build's flag, or the debug switch once set. */
	public static boolean isToLauncherHome() {
		return sToLauncherHome || getBoolean(KEY_LAUNCHER_HOME);
	}

	public static boolean isShowBasicAppsAllTime() {
		return getBoolean(KEY_SHOW_BASIC_APPS);
	}

	private static boolean getBoolean(String key) {
		Context context = ToyotaLauncherApp.getAppContext();
		// False for a switch that was never stored, and also before the application context
		// exists.
		return context != null && context.getSharedPreferences(DebugSetting, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so the inflated preferences read and write
		// the debug file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(DebugSetting);
		addPreferencesFromResource(R.xml.prefenrence_debug);
		findPreference(KEY_SAVE_LOG).setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference store the new value as well.
		ToyotaAdvancedAppModeKit.tSetIsSaveLogBufferStatus((Boolean) newValue);
		return true;
	}
}
