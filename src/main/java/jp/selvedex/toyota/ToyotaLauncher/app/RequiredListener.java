/*
 * Receives the app-mode kit's callbacks for the whole process through the lazily created Instance
 * singleton. It caches the device spec info, the latest location and the advanced-mode flag in
 * static fields for the static getters. It forwards mode, certification and parking events to
 * every registered BaseActivity, and parking events also to an optional SettingPreference. The
 * parking-switch and drive-stopping callbacks share one combined parking state and notify
 * listeners only when that combined value changes.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import java.util.ArrayList;

import jp.selvedex.toyota.Photo.SettingPreference;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.IToyotaExtLocationListener;
import jp.selvedex.toyota.aamkit.IToyotaExtRequiredListener;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtCertifiedInfo;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.ToyotaExtLocation;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class RequiredListener implements IToyotaExtRequiredListener, IToyotaExtLocationListener {
    SettingPreference                       mPreference;

    /**
     * Gates getmDeviceSpecinfo; it is set when advanced mode starts and cleared after the stop
     * listeners have run.
     */
    private static boolean                  hasspecinfo;

    private static boolean                  bAdvanced;

    private static boolean                  hasLocation;

    private static ToyotaExtLocation        mlocation    = new ToyotaExtLocation();

    private static ToyotaExtDeviceSpecInfo  mDeviceSpecinfo;

    private static RequiredListener         instance;

    /**
     * Filled by BaseActivity.onResume and emptied by onPause, in registration order; calling reg
     * twice for one activity adds a duplicate entry.
     */
    ArrayList<BaseActivity>                 mActivity    = new ArrayList<BaseActivity>();

    /**
     * Combined parking state, starting as parked, so a first report that is also parked sends no
     * notification.
     */
    private boolean mToyotaParking = true;


    public static RequiredListener Instance() {
        if (instance == null)
            instance = new RequiredListener();
        return instance;
    }

    public static ToyotaExtDeviceSpecInfo getmDeviceSpecinfo() {
        if (!hasspecinfo)
            return null;
        return mDeviceSpecinfo;
    }

    public static ToyotaExtLocation getlocation() {
        if (!hasLocation) {
            return null;

        }
        return mlocation;
    }

    public static boolean getAdvanced() {
        return bAdvanced;
    }

    public void regPreferenceActivity(SettingPreference mPreference)
    {
        this.mPreference = mPreference;
    }

    public void unregPreferenceActivity()
    {
        this.mPreference =  null;
    }

    public void reg(BaseActivity activity) {
        if (mActivity != null) {
            mActivity.add(activity);
        }
    }

    public void unreg(BaseActivity activity) {
        if (mActivity != null) {
            mActivity.remove(activity);
        }
    }

    @Override
    public ToyotaExtCertifiedInfo onToyotaRequireCertification() {
        ToyotaExtCertifiedInfo certifiedInfo =
                new ToyotaExtCertifiedInfo("Toyota", "jp.selvedex.toyota.AppMenu",
                        "YOUR_CERTIFICATION_KEY");
        return certifiedInfo;
    }

    @Override
    public void onToyotaStartAdvancedAppMode(ToyotaExtDeviceSpecInfo mDeviceSpecinfo) {
        bAdvanced = true;
        RequiredListener.mDeviceSpecinfo = mDeviceSpecinfo;
        hasspecinfo = true;
        // GateWayConnect learns the connected mode before any registered activity is notified.
        GateWayConnect.checkPageShow(true, mDeviceSpecinfo.getConnectedMode());
        if (mActivity != null && mActivity.size() != 0)
        {
            for (BaseActivity activity : mActivity)
            {
                activity.onToyotaStartAdvancedAppMode(mDeviceSpecinfo);
            }
        }

    }

    @Override
    public void onToyotaStopAdvancedAppMode() {
        bAdvanced = false;
        if (mActivity != null && mActivity.size() != 0) {
            for (BaseActivity activity : mActivity)
            {
                activity.onToyotaStopAdvancedAppMode();
            }

        }
        // Cleared after the loop, so activities handling the stop can still read the spec info
        // through getmDeviceSpecinfo.
        hasspecinfo = false;

    }

    @Override
    public void onToyotaCertifiedResult(boolean result)
    {
        // The HDMI matching cancel flag is set to false before the result is forwarded to every
        // registered activity.
        ToyotaAdvancedAppModeKit.tsetHdmiMatchingCancel(false);
        ExtScreenHelper.ExtLog_Debug("appRadiolauncher onCertifiedResult result:" + result);
        for (BaseActivity activity : mActivity)
        {
            activity.onToyotaCertifiedResult(result);
        }

    }

    @Override
    public void onToyotaReceiveLocationInfo(ToyotaExtLocation mlocation) {
        hasLocation = true;
        RequiredListener.mlocation = mlocation;
    }

    @Override
    public void onToyotaReceiveParkingSwitch(boolean parking)
    {
        // Parked means the switch is on and the kit reports drive stopping. For example, switch on
        // while moving gives false, and if false is already stored nothing is sent.
        boolean tParking = (parking && ToyotaAdvancedAppModeKit.tIsDriveStopping());
        if (tParking == mToyotaParking){
            return;
        }
        mToyotaParking = tParking;
        if (mPreference != null)
        {
            mPreference.onToyotaReceiveParkingSwitch(mToyotaParking);
        }
        if (mActivity != null && mActivity.size() != 0) {
            for (BaseActivity activity : mActivity)
            {
                activity.onToyotaReceiveParkingSwitch(mToyotaParking);
            }
        }
    }

    @Override
    public void onToyotaReceiveDriveStopping(boolean stopping)
    {
        // The same combination from the other side: stopping is paired with the kit's current
        // parking-switch state, and listeners get the drive-stopping callback with the combined
        // value.
        boolean tParking = (stopping && ToyotaAdvancedAppModeKit.tIsParkingSwitch());
        if (tParking == mToyotaParking){
            return;
        }
        mToyotaParking = tParking;
        if (mPreference != null)
        {
            mPreference.onToyotaReceiveDriveStopping(mToyotaParking);
        }
        if (mActivity != null && mActivity.size() != 0) {
            for (BaseActivity activity : mActivity)
            {
                activity.onToyotaReceiveDriveStopping(mToyotaParking);
            }
        }
    }

    public boolean tIsParkingInfo()
    {
        // Reads both signals live from the kit rather than the cached mToyotaParking, so it can
        // differ from the last value sent to listeners.
        return ToyotaAdvancedAppModeKit.tIsDriveStopping() && ToyotaAdvancedAppModeKit.tIsParkingSwitch();
    }
}
