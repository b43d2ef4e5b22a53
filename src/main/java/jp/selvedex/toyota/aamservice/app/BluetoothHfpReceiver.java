/*
 * Starts the external-screen service when a Bluetooth ACL connection comes from the device whose
 * address is saved in shared preferences, and only if that device is already bonded. The action
 * and the device are read from the intent once, and other actions fall through with no effect.
 */
package jp.selvedex.toyota.aamservice.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class BluetoothHfpReceiver  extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
		ExtScreenHelper.ExtLog_Debug("Received " + intent.getAction());
		String action = intent.getAction(); 
    	BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

    	if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
    	{	
    		SharedPreferences pref = context.getSharedPreferences("jp.selvedex.toyota.aamservice.bt.Address", Context.MODE_PRIVATE);
    		// With no saved address the default is empty, so the address match below fails and
    		// nothing starts.
    		String address = pref.getString("jp.selvedex.toyota.aamservice.bt.Address", "");
    		ExtScreenHelper.ExtLog_Debug("Received " + address);
        	if (device.getAddress().contentEquals(address)) {
        		// Make sure it is already bonded.
            	if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            	    // An explicit component plus a fixed action aims the intent at one service, so
            	    // no resolution among other apps takes place.
            	    ComponentName config_cmp = new ComponentName("jp.selvedex.toyota.AppMenu", "jp.selvedex.toyota.aamservice.app.ExtScreenService");
            	    Intent it = new Intent();
    				it.setComponent(config_cmp);
    				it.setAction("toyota.aamservice.extscreen");

                	ComponentName started;
					// startService returns null when no matching service exists, and that case is
					// logged as not installed; from Android O on the same start goes through
					// startForegroundService.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                  	  started = context.startService(it);
                  	  ExtScreenHelper.ExtLog_Debug("Received startservice:"+started);
                  	  if (started == null){
                  		  ExtScreenHelper.ExtLog_Debug("Error!! ToyotaAdvancedAppMode do not installed.");
                  	  }
              		} else {
						started = context.startForegroundService(it);
						ExtScreenHelper.ExtLog_Debug("Received startservice:"+started);
						if (started == null){
							ExtScreenHelper.ExtLog_Debug("Error!! ToyotaAdvancedAppMode do not installed.");
						}
					}
            	}
        	}
    	}
    }
}
