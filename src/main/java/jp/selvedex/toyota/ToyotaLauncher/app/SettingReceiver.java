/*
 * Relaunches the app's own launch activity and then finishes at once, so this activity only acts
 * as a short jump into the main screen. A separate helper finds a running task of this same
 * package and brings its top activity back to the front with reorder flags.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class SettingReceiver extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onReceive never reads its intent, so null is enough here; finish() right after means
        // only the started launch activity remains.
        onReceive(this, null);
        finish();
    };

    public void onReceive(Context context, Intent intent) {
        ExtScreenHelper.ExtLog_Debug("SettingReceiver onReceive");

        PackageManager p = context.getPackageManager();
        // Resolves this package's launcher entry point, so the main screen opens without naming a
        // fixed class.
        Intent intent_current = p.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent_current);
    }

    public boolean RunningTaskToForground(Context context, String classname) {
        if (classname == null)
            return false;
        // Only the app's own package name passes; any other name returns false before the task
        // list is read.
        if (classname.contentEquals(ToyotaLauncherApp.getAppContext().getPackageName()) == false) {
            return false;
        }

        // 1. check the list of running task
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        try {
            // getRunningTasks can throw SecurityException; the catch below then lets the method
            // fall through to false.
            List<ActivityManager.RunningTaskInfo> runninTaskList = actvityManager.getRunningTasks(1000);
            for (ActivityManager.RunningTaskInfo task : runninTaskList) {

                // 2. compare top activity
                if (task.topActivity.getPackageName().compareTo(classname) == 0) {
                    // 3. run running task to foreground
                    Intent intent = new Intent();
                    intent.setAction(task.topActivity.getPackageName()); // Dont care.
                    // Targets the matched task's exact top activity; with REORDER_TO_FRONT and
                    // SINGLE_TOP the existing instance is brought forward rather than a new one
                    // being stacked.
                    intent.setClassName(task.topActivity.getPackageName(), task.topActivity.getClassName());
                    // 4. set flag
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }

}
