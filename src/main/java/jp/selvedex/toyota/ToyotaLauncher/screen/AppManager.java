/*
 * Keeps the launcher's app choices in SharedPreferences: a first-start flag, and a comma-joined
 * list of selected apps. Saving turns each app label into its package name, except five fixed
 * built-in names that are stored verbatim. Loading reverses this, mapping each stored token back
 * to a label. The save and load paths search the installed-app list from MainActivity.mApks when
 * it is set and build one with AplContentFilter only when it is null, while the two lookup helpers
 * always build a fresh list; every path leaves the list it used in the static mApks.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.AplContentFilter;
import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.Filter;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class AppManager {

	public static final String FIRST_FLAG = "FirstFlag";
	public static final String FIRST_TIME_FLAG = "FirstTimeFlag";
	
	public ArrayList<CharSequence> appList = new ArrayList<CharSequence>();
	
	public static final String APP_NAME_MAP = "Maps";
	public static final String APP_NAME_PHOTO = "Photos";
	public static final String APP_NAME_RECOMMAND = "Compatible Apps";
	public static final String APP_NAME_CONTACTS = "Contacts";
	public static final String APP_NAME_CALENDAR = "Calendar";

	public static final String PACKAGE_NAME_SEPAR = ",";
	public static final String PERFERENCES_FILENAME = "PackageNames";
	public static final String PERFERENCES_KAY = "packagesKey";
	public static boolean mIsFirstStartApp = true;
	/**
	 * Installed-app list from the most recent lookup by any method here; each call overwrites it,
	 * either with MainActivity.mApks or with a freshly built list.
	 */
	private static List<Filter.PackageInfoWrap> mApks;
	private static AplContentFilter mContentFilter;

	/**
	 * the data stored by sp whether first boot application radio or not
	 * @param activity
	 * @return true : first, false: not first time
	 */
	public static boolean isFirstStartAppRadio(Context activity){
		SharedPreferences preferences = activity.getSharedPreferences(FIRST_TIME_FLAG, Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as a first start until
		// setFirstTimeFlag(false) has been stored.
		boolean result = preferences.getBoolean(FIRST_FLAG, true);
		return result;
	}
	
	public static void setFirstTimeFlag(Context activity, boolean isFirst){
		SharedPreferences preferences = activity.getSharedPreferences(FIRST_TIME_FLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(FIRST_FLAG, isFirst);
		editor.apply();
	}
	
	/**
	 * Each entry is followed by a separator, so [Maps, Clock] saves as "Maps,com.example.clock,"
	 * with a trailing comma. A null list stores the empty string, which getPackageNames treats as
	 * nothing stored.
	 */
	public static void savePackageNames(Context context, List<CharSequence> packageNames ) {
		SharedPreferences prefer = context.getSharedPreferences(
				AppManager.PERFERENCES_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		String text = "";
		if (packageNames != null) {
			StringBuilder builder = new StringBuilder();
			for (CharSequence object : packageNames) {
				CharSequence packagenaString = null;
				CharSequence objString = object;

				// Built-in entries have no package, so their names are stored as-is and are
				// recognised again on load by the same comparison.
				if(objString.equals(AppManager.APP_NAME_MAP) || objString.equals(AppManager.APP_NAME_PHOTO) || objString.equals(AppManager.APP_NAME_RECOMMAND)
						|| objString.equals(AppManager.APP_NAME_CONTACTS) || objString.equals(AppManager.APP_NAME_CALENDAR)){
					packagenaString = objString;
				}else{
					PackageInfo app = null;
					mApks = MainActivity.mApks;
					if(mApks == null){
						mContentFilter = new AplContentFilter();
						mApks = mContentFilter.getPackageInfos(context);
					}

					// The loop does not stop at the first hit, so when two apps share this label
					// the later one's package is stored.
					for( int i = 0; i < mApks.size(); i++){
						app = mApks.get(i).packageInfo;
						if(context.getPackageManager().getApplicationLabel(app.applicationInfo).equals(objString)){
							packagenaString = app.packageName;
						}
					}
				}
				// If no installed app's label matched, packagenaString is still null here and the
				// builder appends the four characters null.
				builder.append(packagenaString);
				builder.append(PACKAGE_NAME_SEPAR);
			}
			text = builder.toString();
		}

		ExtScreenHelper.ExtLog_Debug("lyl,perferences.save text: " + text);

		edit.putString(PERFERENCES_KAY, text);
		edit.apply();
	}

	/**
	 * return the stored app names, with stored package names resolved to
	 * their application labels
	 * 
	 * @param context Context
	 * @return null: there is no one string stored in perferences
	 */
	public static String[] getPackageNames( Context context ) {
		SharedPreferences prefer = context.getSharedPreferences(
				AppManager.PERFERENCES_FILENAME, Context.MODE_PRIVATE);
		String text = prefer.getString(PERFERENCES_KAY, null);

		ExtScreenHelper.ExtLog_Debug("lyl,perferences.text=" + text);

		String[] packages = null;

		if (text != null && text.trim().length() > 0) {
			// split drops trailing empty strings, so "Maps,com.example.clock," yields two tokens
			// and the trailing separator from savePackageNames adds no empty one.
			packages = text.trim().split(PACKAGE_NAME_SEPAR);
		}
		
		if (packages == null) {
			return null;
		}

		ArrayList<CharSequence> packageNames = new ArrayList<>();
		for (int i = 0; i < packages.length; i++) {
			PackageInfo app = null;

			if (packages[i].equals(AppManager.APP_NAME_MAP) || packages[i].equals(AppManager.APP_NAME_PHOTO) || packages[i].equals(AppManager.APP_NAME_RECOMMAND)
					|| packages[i].equals(AppManager.APP_NAME_CONTACTS) || packages[i].equals(AppManager.APP_NAME_CALENDAR)) {
				packageNames.add(packages[i]);
			} else {
				mApks = MainActivity.mApks;
				if(mApks == null){
					mContentFilter = new AplContentFilter();
					mApks = mContentFilter.getPackageInfos(context);
				}

				int size = mApks.size();
				for( int j = 0; j < size; j++){
					app = mApks.get(j).packageInfo;
					if (app == null)
						continue;
					CharSequence applicationLabel = null;
					applicationLabel = context.getPackageManager()
							.getApplicationLabel(app.applicationInfo);
					String stringApplicationLabel = applicationLabel.toString();

					// A token matches by package name or by label, so entries saved either way
					// resolve. Each matching app adds its label, so one token can add several
					// labels, and a token that matches nothing adds none.
					if (app.packageName.equals(packages[i])
							|| (stringApplicationLabel != null && stringApplicationLabel
							.contentEquals(packages[i]))) {
						packageNames.add(stringApplicationLabel);
					}
				}
			}
		}
		
		// Every element is a String (a built-in token or a label's toString), so the cast holds.
		// The array can be empty even when text was stored.
		String[] data = new String[packageNames.size()];
		for (int i = 0; i < packageNames.size(); i++) {
			data[i] = (String) packageNames.get(i);
		}
		return data;
	}

	/**
	 * Rebuilds the app list on every call instead of reusing MainActivity.mApks, and returns the
	 * first app whose label equals message, or null when none does.
	 */
	public static PackageInfo getPackageInfoByLabel( Context context, String message ) {
		PackageInfo app = new PackageInfo();

		mContentFilter = new AplContentFilter();
		mApks = mContentFilter.getPackageInfos(context);
		
		for (int i = 0; i < mApks.size(); i++) {
			app = mApks.get(i).packageInfo;
			CharSequence applicationLabel = null;
			applicationLabel = context.getPackageManager().getApplicationLabel(
					app.applicationInfo);
			if (applicationLabel.equals(message)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Works like getPackageInfoByLabel but compares exact package names; the list is rebuilt on
	 * each call.
	 */
	public static PackageInfo getPackageInfoByPackageName( Context context, String packageName ) {

		mContentFilter = new AplContentFilter();
		mApks = mContentFilter.getPackageInfos(context);
		
		for (int i = 0; i < mApks.size(); i++) {
			PackageInfo app = mApks.get(i).packageInfo;
			if (app.packageName.equals(packageName)) {
				return app;
			}
		}
		return null;
	}
}
