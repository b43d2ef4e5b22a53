/*
 * Shows the photo slideshow settings screen, whose only setting is the interval, stored as a
 * numeric string under "PhotoSetting_Time" in a private shared-preferences file. onCreate seeds
 * that value, shows it as a summary and saves each change. On resume the screen may hand over to
 * GateWayConnect and close itself. Two vehicle-state callbacks share one blocking dialog: it opens
 * when the vehicle is not parked or stopped, and it closes when that state clears and
 * RequiredListener also reports parking info.
 */
package jp.selvedex.toyota.Photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class SettingPreference extends PreferenceActivity {

    private PreferenceManager pm = null;
    private ListPreference lp_Time = null;
    private String current_time = null;
    /**
     * One dialog is shared by both vehicle-state callbacks; null means none is showing, so a
     * second "not parked" event never stacks another dialog.
     */
    private AlertDialog parkingDialog = null;
    private ToyotaLauncherApp app;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false; // return true: 显示菜单true;return false: 不显示菜单。
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is added to the application's registry here and removed in onDestroy.
        app = (ToyotaLauncherApp) getApplicationContext();
        app.add(this);

        // Registers this screen so the vehicle-state callbacks below can reach it; onDestroy
        // undoes this.
        RequiredListener.Instance().regPreferenceActivity(this);
        pm = getPreferenceManager();
        // This must run before addPreferencesFromResource so the inflated preferences bind to this
        // named file rather than the default one; the same file is opened directly below and in
        // the change listener.
        pm.setSharedPreferencesName("jp.appradio.extdevice.service.photosetting");
        addPreferencesFromResource(R.xml.slide_show_setting_preference);
        lp_Time = (ListPreference) findPreference("PhotoSetting_Time");
        SharedPreferences shareSetting = SettingPreference.this.getSharedPreferences(
                "jp.appradio.extdevice.service.photosetting",
                Context.MODE_PRIVATE);
        // Seeds "3" only when the key is absent, so a value the user picked earlier is never
        // overwritten.
        if (!shareSetting.contains("PhotoSetting_Time")) {
            SharedPreferences.Editor editor = shareSetting.edit();
            editor.putString("PhotoSetting_Time", "3");
            editor.commit();
        }

        current_time = shareSetting.getString("PhotoSetting_Time" , "3");
        // Maps the stored number to a summary string; for example "10" selects ID_06, and any
        // unlisted number such as "7" falls to default and shows the same text as "2".
        switch (Integer.parseInt(current_time)) {
            case 2 :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_03);
                break;
            case 3 :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_04);
                break;
            case 5 :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_05);
                break;
            case 10 :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_06);
                break;
            case 20 :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_07);
                break;
            default :
                lp_Time.setSummary(R.string.STR_01_07_06_ID_03);
                break;
        }
        lp_Time.setNegativeButtonText(R.string.STR_01_07_06_ID_10);
        // The new value is written to the file explicitly before the summary is refreshed;
        // returning true lets the ListPreference accept the value.
        lp_Time.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // ListPreference delivers its entry value as a String, so the cast matches what is
                // stored.
                String time = (String) newValue;
                SharedPreferences shareSetting = SettingPreference.this.getSharedPreferences(
                        "jp.appradio.extdevice.service.photosetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shareSetting.edit();
                editor.putString("PhotoSetting_Time", time);
                // commit writes synchronously, so the value is on disk before the summary changes.
                editor.commit();
                switch (Integer.parseInt(time)) {
                    case 2 :
                        preference.setSummary(R.string.STR_01_07_06_ID_03);
                        break;
                    case 3 :
                        preference.setSummary(R.string.STR_01_07_06_ID_04);
                        break;
                    case 5 :
                        preference.setSummary(R.string.STR_01_07_06_ID_05);
                        break;
                    case 10 :
                        preference.setSummary(R.string.STR_01_07_06_ID_06);
                        break;
                    case 20 :
                        preference.setSummary(R.string.STR_01_07_06_ID_07);
                        break;
                    default :
                        preference.setSummary(R.string.STR_01_07_06_ID_03);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onResume_in ");
        super.onResume();

        //显示启动页面
        if (!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)
                && !App_Debug_MainMenu.isToLauncherHome()) {
            // Reached only for builds where isForThirdParty is false and
            // App_Debug_MainMenu.isToLauncherHome() is false; with no spec info yet, the screen
            // simply stays.
            ToyotaExtDeviceSpecInfo mDeviceSpecinfo = RequiredListener.getmDeviceSpecinfo();
            if (mDeviceSpecinfo != null) {
                // Connected mode 0 outside advanced app mode sends the user to GateWayConnect;
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and drops the
                // activities above it.
                if (mDeviceSpecinfo.getConnectedMode() == 0) {
                    if (!ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
                        Intent intent = new Intent();
                        intent.setClass(SettingPreference.this, GateWayConnect.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing this screen and returning keeps it out of the back stack and
                        // skips the exit log.
                        SettingPreference.this.finish();
                        return;
                    }
                }
            }
        }

        ExtScreenHelper.ExtLog_Debug("SettingPreference_onResume_out ");
    }

    @Override
    public void onDestroy() {
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onDestroy_in ");
        // Unregistering happens before super.onDestroy, so no callback can reach this activity
        // while it is torn down.
        app.remove(this);
        RequiredListener.Instance().unregPreferenceActivity();
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity;
        // the reset to null matches the "no dialog" rule.
        if (parkingDialog != null) {
            parkingDialog.dismiss();
            parkingDialog = null;
        }
        super.onDestroy();
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onDestroy_out ");
    }

    /**
     * false opens the blocking dialog unless one is already up; true closes it, but only when
     * tIsParkingInfo also reports true.
     */
    public void onToyotaReceiveParkingSwitch(boolean isParkingBrake) {
        //显示提示框
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onToyotaReceiveParkingSwitch_in ");
        if (!isParkingBrake) {
            if (parkingDialog == null) {
                // API 28 and up build the dialog with R.style.AlertDialogTheme; older versions use
                // the default dialog theme.
                if (Build.VERSION.SDK_INT>=28){
                    parkingDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setIcon(R.drawable.message_icon_check).setTitle(R.string.STR_01_07_06_ID_11).setMessage(R.string.STR_01_07_06_ID_08).setPositiveButton(R.string.STR_01_07_06_ID_09, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The single button returns to MainActivity with CLEAR_TOP, removing
                            // activities stacked above it, this screen included.
                            Intent intent = new Intent();
                            intent.setClass(SettingPreference.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingPreference.this.startActivity(intent);

                        }
                    }).create();
                }else{
                    parkingDialog = new AlertDialog.Builder(this).setIcon(R.drawable.message_icon_check).setTitle(R.string.STR_01_07_06_ID_11).setMessage(R.string.STR_01_07_06_ID_08).setPositiveButton(R.string.STR_01_07_06_ID_09, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setClass(SettingPreference.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingPreference.this.startActivity(intent);

                        }
                    }).create();
                }
                // Back and touches outside cannot close it, so the button or a later "parked"
                // event is the only way out.
                parkingDialog.setCancelable(false);
                parkingDialog.setCanceledOnTouchOutside(false);
                parkingDialog.show();
            }
        } else {
            // A true switch value alone is not enough to close the dialog; RequiredListener must
            // also report parking info.
            if (RequiredListener.Instance().tIsParkingInfo()) {
                if (parkingDialog != null) {
                    parkingDialog.dismiss();
                    parkingDialog = null;
                }
            }
        }
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onToyotaReceiveParkingSwitch_out ");
    }

    /**
     * Mirrors onToyotaReceiveParkingSwitch with the drive-stopping flag and shares parkingDialog,
     * so whichever event comes first creates the dialog and the other reuses it.
     */
    public void onToyotaReceiveDriveStopping(boolean isDriveStopping) {
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onToyotaReceiveDriveStopping_in ");

        if (!isDriveStopping) {
            if (parkingDialog == null) {
                if (Build.VERSION.SDK_INT>=28){
                    parkingDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setIcon(R.drawable.message_icon_check).setTitle(R.string.STR_01_07_06_ID_11).setMessage(R.string.STR_01_07_06_ID_08).setPositiveButton(R.string.STR_01_07_06_ID_09, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setClass(SettingPreference.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingPreference.this.startActivity(intent);

                        }
                    }).create();
                }else{
                    parkingDialog = new AlertDialog.Builder(this).setIcon(R.drawable.message_icon_check).setTitle(R.string.STR_01_07_06_ID_11).setMessage(R.string.STR_01_07_06_ID_08).setPositiveButton(R.string.STR_01_07_06_ID_09, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setClass(SettingPreference.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingPreference.this.startActivity(intent);

                        }
                    }).create();
                }
                parkingDialog.setCancelable(false);
                parkingDialog.setCanceledOnTouchOutside(false);
                parkingDialog.show();
            }
        } else {
            // The dialog closes only when stopping is reported and RequiredListener confirms
            // parking info, the same rule as the parking switch.
            if (RequiredListener.Instance().tIsParkingInfo()) {
                if (parkingDialog != null) {
                    parkingDialog.dismiss();
                    parkingDialog = null;
                }
            }
        }
        ExtScreenHelper.ExtLog_Debug("SettingPreference_onToyotaReceiveDriveStopping_out ");
    }
}
