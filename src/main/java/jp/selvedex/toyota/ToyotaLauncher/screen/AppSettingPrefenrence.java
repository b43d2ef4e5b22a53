/*
 * A settings screen that shows and edits two service options through ExtDeviceServiceIF: auto
 * boot, and SPP notification. It also opens the service details, log viewer and debug menu
 * screens. A hidden debug row is shown while the static flag bisDebugMode is set. That flag is
 * read from shared preferences in onCreate and is switched on by a sequence of long presses on
 * list row 1 mixed with MENU key presses, counted in nUserAction. It is saved in onDestroy and in
 * setDebugOFF. initView copies the service settings into the checkboxes and adds or removes the
 * debug row, and the static mContext lets setDebugOFF rerun it on the open screen.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.LogCatViewer;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;

/**********************************************************************
 * jp.appradio.extdevice.service.debugsetting
 * <p/>
 * 開発者向け設定
 */
public class AppSettingPrefenrence extends PreferenceActivity {
    /**
     * Used as both the key and the title of the debug row built in initView.
     */
    private static final String debugmode = "DebugMode";
    /**
     * Static, so it is shared by every instance and by setDebugOFF and setDebugMode; it is written
     * to preferences only in onDestroy and setDebugOFF.
     */
    static boolean bisDebugMode;

    private static final String DebugSetting_DebugMode = "DebugMode";
    /**
     * Name of the shared preferences file that holds the debug flag.
     */
    public static final String DebugSetting = "jp.appradio.extdevice.service.debugsetting";
    private static final String ShowLog = "showlog";

    /**
     * Points at the open screen from the end of onCreate until onDestroy, and is null otherwise.
     */
    static AppSettingPrefenrence mContext;

    /**
     * List position whose long press counts toward the unlock sequence; 1 is the second row of the
     * list view.
     */
    private final int iListFirstIndex = 1;

    /**
     * Progress through the unlock sequence; -1 means no progress.
     */
    private int nUserAction;

    public AppSettingPrefenrence() {
        nUserAction = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ToyotaLauncherApp) getApplicationContext()).add(this);
        addPreferencesFromResource(R.xml.prefenrence);

        // Read before initView so the first build of the screen already shows or hides the debug
        // row.
        bisDebugMode = getSharedPreferences(DebugSetting, MODE_PRIVATE).getBoolean(DebugSetting_DebugMode, false);

        initView();

        // 長押しとMENUキーの組み合わせでデバッグモードを有効にする
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses on this row advance the sequence at states -1, 2 and 5, while MENU
                // advances it at 0, 1, 3 and 4: long press, MENU, MENU, long press, MENU, MENU,
                // long press turns debug on, and any step out of order resets to -1.
                if ((position == iListFirstIndex) && (bisDebugMode == false)) {
                    if (nUserAction == -1) {
                        nUserAction++;
                        return false;
                    } else if (nUserAction == 2) {
                        nUserAction++;
                        return false;
                    } else if (nUserAction == 5) {
                        nUserAction = -1;
                        // on
                        bisDebugMode = true;
                        // Adds the debug row at once; the flag reaches preferences only when
                        // onDestroy runs.
                        initView();

                        return false;
                    } else {
                        nUserAction = -1;
                        return false;

                    }
                }
                // Returning false leaves the long press unconsumed, so normal list handling still
                // runs.
                return false;
            }
        });

        mContext = this;
    }

    /***********************************************************************
     * MENUキーの押下回数で内部状態を進める
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other MENU press resets the count, and the key is always passed on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (nUserAction == 0) {
                nUserAction++;
                return super.onKeyDown(keyCode, event);
            } else if (nUserAction == 1) {
                nUserAction++;
                return super.onKeyDown(keyCode, event);
            } else if (nUserAction == 3) {
                nUserAction++;
                return super.onKeyDown(keyCode, event);
            } else if (nUserAction == 4) {
                nUserAction++;
                return super.onKeyDown(keyCode, event);
            } else {
                nUserAction = -1;
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Turns the flag off and removes the debug row from the open screen, if there is one. The new
     * state is persisted right away.
     */
    public static void setDebugOFF() {
        bisDebugMode = false;
        // Written at once because this static call may come while no screen is open to save the
        // flag in onDestroy.
        ToyotaLauncherApp.getAppContext().getSharedPreferences(DebugSetting, Context.MODE_PRIVATE)
                .edit().putBoolean(DebugSetting_DebugMode, false).apply();
        if (mContext != null) {
            mContext.initView();
        }
    }


    @Override
    protected void onDestroy() {
        // Cleared first so setDebugOFF stops refreshing a screen that is being destroyed.
        mContext = null;
        // デバッグモードの状態を保存
        SharedPreferences prefs = getSharedPreferences(DebugSetting, MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // Saves the current flag, including a value set through setDebugMode.
        ed.putBoolean(DebugSetting_DebugMode, bisDebugMode);
        ed.apply();

        ((ToyotaLauncherApp) getApplicationContext()).remove(this);
        super.onDestroy();
    }


    private void initView() {
        // Both keys must exist in R.xml.prefenrence, or the cast yields null and setChecked
        // throws.
        CheckBoxPreference autoStart = (CheckBoxPreference) findPreference("service_auto_start");
        boolean bood = ExtDeviceServiceIF.isServiceAutoBoot();
        autoStart.setChecked(bood);

        CheckBoxPreference notifyAutoShow = (CheckBoxPreference) findPreference("notify_atuo_show");
        // Any nonzero mode shows as checked, while notifyAutoShowClick writes back only 1 or 0.
        final int mode = ExtDeviceServiceIF.getSppNotification();
        notifyAutoShow.setChecked(mode != 0);


        // The debug row is built in code rather than in the XML, so it is absent unless the flag
        // is set.
        if (bisDebugMode) {
            Preference preference = new Preference(this);
            preference.setKey(debugmode);
            preference.setEnabled(true);
            preference.setTitle(debugmode);

            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.addPreference(preference);
        } else {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference preference = preferenceScreen.findPreference(debugmode);
            if (null != preference) {
                preferenceScreen.removePreference(preference);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The checkbox has already toggled when this runs, so isChecked gives the new value that
        // is passed to the service.
        if ("service_auto_start".equals(preference.getKey())) {
            serviceAutoStartClick(((CheckBoxPreference) preference).isChecked());
        } else if ("notify_atuo_show".equals(preference.getKey())) {
            notifyAutoShowClick(((CheckBoxPreference) preference).isChecked());
        } else if ("service_state".equals(preference.getKey())) {
            gotoServiceSetting(ToyotaLauncherApp.getAppContext().getPackageName(),
                    "jp.selvedex.toyota.aamservice.app.ExtScreenService");
        } else if (ShowLog.equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setClass(this, LogCatViewer.class);
            startActivity(intent);
        } else if (debugmode.equals(preference.getKey())) {
            gotoDebugSetting();
        }
        // Super is called for every key, including the ones handled above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void serviceAutoStartClick(boolean IsChecked) {
        ExtDeviceServiceIF.setServiceAutoBoot(IsChecked);
    }

    private void notifyAutoShowClick(boolean isChecked) {
        ExtDeviceServiceIF.setSppNotification(isChecked ? 1 : 0);
    }


    private void gotoBtSetting() {
        Intent intent = new Intent();
        intent.setClass(this, ServiceControl_Activity.class);
        // REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * デバッグ設定へ移行.
     */
    private void gotoDebugSetting() {
        Intent intent = new Intent();
        intent.setClass(this, App_Debug_MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 指定したサービスが起動中かどうか
     */
    private boolean isServiceRunning(String pkgName, String serviceName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(256)) {
            if (service.service.equals(new ComponentName(pkgName, serviceName))) {
                return true;
            }
        }
        return false;
    }

    // サービス詳細へ視推移
    private void gotoServiceSetting(String package_name, String class_name) {

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ServiceDetailsPreference.class);
        // NEW_TASK is required because the start goes through the application context rather than
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        // The target service is passed as two string extras.
        bundle.putString("package_name", package_name);
        bundle.putString("class_name", class_name);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public static void setDebugMode(boolean isDebug) {
        // Sets only the flag: the screen is not refreshed and nothing is saved until a screen's
        // onDestroy runs.
        bisDebugMode = isDebug;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; MENU presses still reach onKeyDown.
        return false;
    }
}
