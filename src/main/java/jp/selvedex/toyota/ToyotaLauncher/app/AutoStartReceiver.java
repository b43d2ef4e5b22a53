/*
 * Broadcast receiver that, for any intent it receives, tells GateWayConnect to go on to its main
 * screen and then launches it in a new task with the START_SETTING extra set to true.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class AutoStartReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ExtScreenHelper.ExtLog_Debug("AutoStartReceiver onReceive");
        Intent mainActivityIntent = new Intent(context, GateWayConnect.class); // 要启动的Activity
        // started from a receiver context, so a new task is required
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivityIntent.putExtra("START_SETTING", true);
        // Set before startActivity so the flag is already in place when GateWayConnect starts.
        GateWayConnect.setbGotoMain(true);
        context.startActivity(mainActivityIntent);
    }
}
