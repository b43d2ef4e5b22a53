/*
 * Base activity for the launcher screens: it follows advanced app mode and the parking signals
 * delivered through the RequiredListener singleton, and it covers the screen with a modal dialog
 * unless both the drive-stopping and parking-switch signals are set. Each instance registers with
 * RequiredListener in onResume and unregisters in onPause, so only a resumed activity gets the
 * mode and parking callbacks. The dialog field is shared by onResume, onPause and both parking
 * callbacks under synchronized(this). A screen-dim wake lock made in onCreate is acquired when
 * advanced mode starts for a third-party foreground task and released on mode stop or destroy.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ISPPStatusListener;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.app.FrontAplMonitor;
import jp.selvedex.toyota.aamservice.app.ServerBaseActivity;
import jp.selvedex.toyota.aamservice.protocol.CertificationProtocolMachine;

/**
 * Base activity that reacts to advanced app mode and parking state changes.
 */
public class BaseActivity extends ServerBaseActivity implements ISPPStatusListener
{
    public static final String VIEWSTATUS = "VIEWSTATUS";
    public static final String VERSION_UP_STATUS = "VERSION_UP_STATUS";
    public static final String BT_STATUS_SHOW = "BT_SHOW";
    public static final String SETTING_INFO = "setting_infos";
    /**
     * Created once in onCreate, acquired in the advanced-mode start callback, and released in the
     * stop callback or onDestroy.
     */
    private PowerManager.WakeLock mWL = null;

    public final String BcakGround = "BACKGROUND";
    /**
     * Subclasses set this to skip the parking dialog in onResume; this class only reads it.
     */
    protected boolean mIsMainActivityFront;

    protected BroadcastReceiver parkingReceiver;
    protected IntentFilter parkingFilter;
    private AlertDialog dialog = null;
    /**
     * Guards setCustomLayoutInflater, because LayoutInflater.setFactory throws if a factory has
     * already been set on that inflater.
     */
    private boolean mIsLayoutInflaterBeenSet = false;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the factory is in place before a subclass calls
        // setContentView and inflates its layout.
        setCustomLayoutInflater();
        if (mWL == null)
        {
            PowerManager pm =
                    (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWL = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        }

    }

    /**
     * Installs the menu-view factory at most once per activity instance.
     */
    private void setCustomLayoutInflater()
    {
        if (!mIsLayoutInflaterBeenSet)
        {
            mIsLayoutInflaterBeenSet = true;
            LayoutInflater inflater = getLayoutInflater();
            // The factory is asked first for every view this activity's inflater creates;
            // returning null hands the tag back to normal inflation.
            inflater.setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs)
                {
                    // Only these three framework menu views are created here; every other name,
                    // and any exception thrown while creating one, falls through to the null
                    // return.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ExpandedMenuView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView"))
                    {
                        try
                        {
                            LayoutInflater li = getLayoutInflater();
                            // A null prefix works because the names matched above are already
                            // fully qualified class names.
                            final View view = li.createView(name, null, attrs);
                            new Handler().post(new Runnable() {
                                public void run()
                                {
                                }
                            });
                            return view;
                        } catch (Exception e)
                        {
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releasing only a held lock avoids the runtime exception thrown when releasing a wake
        // lock that is not held.
        if (mWL != null && mWL.isHeld())
        {
            mWL.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause means RequiredListener only forwards
        // callbacks to activities that are currently resumed.
        RequiredListener.Instance().reg(this);
        if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Orientation is handled before this early return, so landscape is still applied when the
        // parking check is skipped.
        if (mIsMainActivityFront || !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode())
        {
            return;
        }
        // Locks on the activity because the parking callbacks read and replace the same dialog
        // field.
        synchronized (this)
        {
            // tIsParkingInfo is true only when both the drive-stopping and parking-switch signals
            // are set; if either is off, the blocking dialog is shown.
            if (!RequiredListener.Instance().tIsParkingInfo())
            {
                // A non-null dialog means one is already built, so a second one is never stacked
                // on top.
                if (dialog == null)
                {
                    // API 28 and later build the dialog with the app's AlertDialogTheme, while
                    // older versions use the default theme; otherwise the two dialogs are
                    // identical.
                    if (Build.VERSION.SDK_INT >= 28) {
                        dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    // The positive button goes back to MainActivity; CLEAR_TOP
                                    // finishes any activities above an existing MainActivity in
                                    // the task.
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    } else {
                        dialog = new AlertDialog.Builder(this)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    }
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Returning true for the back key consumes it, so back cannot dismiss
                            // the dialog; other keys get default handling.
                            return (keyCode == KeyEvent.KEYCODE_BACK);
                        }
                    });
                    // With back consumed and outside touches ignored, the positive button is the
                    // only user action that closes the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

            } else
            {
                // Once parked, a dialog left over from an earlier resume or callback is dismissed
                // and the field cleared, so the next unparked state can show a fresh one.
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        RequiredListener.Instance().unreg(this);
        // The dialog is dismissed on pause, and onResume rebuilds it if the parking state still
        // requires it.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Empty hook; subclasses such as LogCatViewer override it to react to the certification result
     * forwarded by RequiredListener.
     */
    public void onToyotaCertifiedResult(boolean result)
    {

    }

    public void onToyotaStartAdvancedAppMode(ToyotaExtDeviceSpecInfo mDeviceSpecinfo)
    {
        ExtScreenHelper.ExtLog_Debug("onAdvanstMode true");
        // Connected mode 0 forces landscape; any other mode leaves the orientation unchanged.
        int type = mDeviceSpecinfo.getConnectedMode();
        if (type == 0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String fAPKName_Appmode = FrontAplMonitor.getForegroundTaskInfo();

        // The wake lock is acquired only when FrontAplMonitor returns a non-null foreground task
        // string that CertificationProtocolMachine reports as third-party.
        if (fAPKName_Appmode != null && CertificationProtocolMachine.instance().is3rdpart(fAPKName_Appmode))
        {
            mWL.acquire();
        }
    }

    public void onToyotaStopAdvancedAppMode()
    {
        ExtScreenHelper.ExtLog_Debug("onAdvanstMode false");
        // Only a held lock is released, so a stop with no matching acquire does nothing.
        if (mWL != null && mWL.isHeld())
        {
            mWL.release();
        }
    }

    /**
     * parking carries RequiredListener's combined value, so true means both signals are set and is
     * re-checked against the live state before the dialog is dismissed; false builds and shows the
     * dialog unless one already exists.
     */
    public void onToyotaReceiveParkingSwitch(boolean parking)
    {
        synchronized (this)
        {
            if (parking)
            {
                if (RequiredListener.Instance().tIsParkingInfo())
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            } else
            {
                if (dialog == null)
                {
                    if (Build.VERSION.SDK_INT >= 28) {
                        dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    } else {
                        dialog = new AlertDialog.Builder(this)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    }
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            return (keyCode == KeyEvent.KEYCODE_BACK);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Mirrors the parking-switch callback for the drive-stopping signal: stopping holds the same
     * combined value, true dismisses the dialog once tIsParkingInfo confirms it, and false shows
     * one unless it is already present.
     */
    public void onToyotaReceiveDriveStopping(boolean stopping)
    {
        ExtScreenHelper.ExtLog_Debug("Parking");
        synchronized (this)
        {
            if (stopping)
            {
                if (RequiredListener.Instance().tIsParkingInfo())
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            } else
            {
                if (dialog == null)
                {
                    if (Build.VERSION.SDK_INT >= 28) {
                        dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    } else {
                        dialog = new AlertDialog.Builder(this)
                                .setIcon(R.drawable.message_icon_check)
                                .setTitle(R.string.STR_01_01_01_ID_12)
                                .setMessage(R.string.STR_01_01_01_ID_15)
                                .setPositiveButton(R.string.STR_01_07_03_ID_05, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(BaseActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }).create();
                    }
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            return (keyCode == KeyEvent.KEYCODE_BACK);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

}
