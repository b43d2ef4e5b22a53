/*
 * Resolves the connected device's model ID and answers two capability checks. The last nonzero ID
 * reported through RequiredListener is saved in private shared preferences, so it is still used
 * while no device info is present. The checks ask whether a feature applies to the current
 * accessory type and whether the app holds usage-stats access.
 */
package jp.selvedex.toyota.ToyotaLauncher.common;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;

import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;

public class FunctionSupport {
	public static final int FUNCTION_STRART_MEDIA_APP_ByName = 1;
	public static final int FUNCTION_SEND_SMARTPHONE_STATUS = 2;
	public static final int ToyotaAdvancedAppMode_defaultModeID = 0x2002;
	public static final String SharedPreferenceDeviceType="jp.selvedex.toyota.aam.type";
	public static final String NaviType = "NaviType";
	/**
	 * A nonzero ID from the current device info is saved first, then the stored value is read
	 * back. The result is the newly reported ID, else the last saved one, else 0x2002. apply()
	 * updates the in-memory preferences at once, so the read sees the value just written.
	 */
	public static int pGetDeviceModelID(){
		int ModelID = 0;
		int modelCache = 0;

	    if(null!=RequiredListener.getmDeviceSpecinfo())
	    {
	    	modelCache = RequiredListener.getmDeviceSpecinfo().getExtDeviceID();
	    }
	    
    	SharedPreferences sdm = ToyotaLauncherApp.getAppContext().getSharedPreferences(SharedPreferenceDeviceType, Context.MODE_PRIVATE);
	    if(modelCache!=0)
	    {
		    SharedPreferences.Editor ed = sdm.edit();
	        ed.putInt(NaviType, modelCache);
            ed.apply();
	    }
		ModelID = sdm.getInt(NaviType,FunctionSupport.getDefaultModleID());


		return ModelID;
	    
	}
	public static int getDefaultModleID()
	{
		return ToyotaAdvancedAppMode_defaultModeID;
	}
	public static boolean isFunctionSupport(int p_nFunction)
    {
    	// True only for FUNCTION_SEND_SMARTPHONE_STATUS while the accessory type is 0x20; every
    	// other combination gives false.
    	if(SmartPhonePFEventSender.getAccessorytype()==0x20&&FUNCTION_SEND_SMARTPHONE_STATUS==p_nFunction)
    	{
    		return true;
    	}
       return false;
    }
	
	/**
	 * Returns false for a null context. Otherwise it is true only when the app-op mode is
	 * MODE_ALLOWED, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all count as not allowed.
	 */
	public static boolean isUsageStatsAllowed(Context context) {
        if (context == null) {
            return false;
        }
        final AppOpsManager appOpsManager =
                (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                ToyotaLauncherApp.getAppContext().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        return true;
    }

}
