/*
 * Stores and reads two kinds of settings. A list of package names is kept, joined with commas, in
 * a private preferences file. Named boolean flags are kept in the default shared preferences, and
 * the key constants here name the flags callers pass in.
 */
package jp.selvedex.toyota.ToyotaLauncher.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * 数据保存
 */
public class PreferencesUtil {


	public static final String PERFERENCES_FILENAME = "MyPerFiles";
	public static final String PERFERENCES_KAY = "packagesKey";

	public static final String SERVICE_START_AUTO = "service_auto_start";
	public static final String Debug_SETTING = "DebugMode";
	public static final String NOTIFICATION_SHOW = "notify_atuo_show";
	public static final String BT_SETTING = "bt_setting";
	public static final String SERVICE_START = "service_state";
	public static final String PACKAGE_NAME_SEPAR = ",";

    /**
     * 获取之前保存的packageName
     */
	public static String[] getPackageNames(Context context) {
		// Returns null when nothing, or only whitespace, is stored. Saving puts a separator after
		// every name, so for example "a,b," is stored; String.split drops the trailing empty
		// entry, giving {"a","b"}.
		SharedPreferences perferences = context.getSharedPreferences(
				PERFERENCES_FILENAME, Context.MODE_PRIVATE);
		String packages = perferences.getString(PERFERENCES_KAY, null);

		if (packages != null && packages.trim().length() > 0) {
			return packages.trim().split(PACKAGE_NAME_SEPAR);
		}
		return null;
	}

	public static void savePackageNames(Context context,
			List<CharSequence> packages) {
		SharedPreferences perferences = context.getSharedPreferences(
				PERFERENCES_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = perferences.edit();
		// A null or empty list stores the empty string, which getPackageNames then reports as
		// null.
		String text = "";
		if (packages != null) {
			StringBuilder sBuilder = new StringBuilder();
			for (CharSequence packageName : packages) {
				sBuilder.append(packageName);
				sBuilder.append(PACKAGE_NAME_SEPAR);
			}
			text = sBuilder.toString();
		}
		ExtScreenHelper.ExtLog_Debug("abc,perferences.save text: "+text);
		editor.putString(PERFERENCES_KAY, text);
		editor.apply();
	}

	/**
	 * A flag that was never saved reads as false.
	 */
	public static boolean getServiceParameter(Context context, String name) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(name, false);
	}

	public static void saveServiceParameter(Context context, String name,
			boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.apply();
	}

}
