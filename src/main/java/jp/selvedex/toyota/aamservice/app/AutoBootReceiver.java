/*
 * On each broadcast it receives, starts ExtScreenService only when the auto-start flag in the
 * shared preferences is set; a missing flag counts as off, and the field is re-read every time.
 */
package jp.selvedex.toyota.aamservice.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AutoBootReceiver extends BroadcastReceiver {
    private boolean AUTO_BOOT = false;
    public static final String AUTOSTART_BOOT = "AUTOSTART_BOOT";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // only while auto-boot is on (ISppControl.setServiceAutoBoot writes it)
        AUTO_BOOT = context.getSharedPreferences(ExtScreenEventApp.SharedPreferenceName, 0).getBoolean(AUTOSTART_BOOT, false);
        if (!AUTO_BOOT) {
            return;
        }
        // start Service.
        Intent service = new Intent(context, ExtScreenService.class);
        // From Android O on, the service has to be started with startForegroundService; older
        // releases use plain startService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(service);
        } else {
            context.startForegroundService(service);
        }
    }
}
