/*
 * Base activity that listens for SPP status only while resumed and leaves every status callback
 * empty for subclasses to override. It also supplies a shared menu-click listener and two alert
 * dialogs. Clicking the settings menu group clears the package's preferences and ends the process,
 * while the Bluetooth-setting group calls an overridable hook. Exit can also be confirmed through
 * a dialog.
 */
package jp.selvedex.toyota.aamservice.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;
import jp.selvedex.toyota.aamkit.ISPPStatusListener;

/**
 * The base class for handling Bluetooth SPP and User dialog.
 */
public class ExtBaseActivity extends Activity implements ISPPStatusListener {

    protected final static int STATUSBAR_BT_STATE = 0xF001;

    // menu group
    protected final static int MENU_GROUP_SETTING = 0x0;
    /**
     * Group ids compared with MenuItem.getGroupId in ExtBaseListener to pick the action.
     */
    protected final static int MENU_GROUP_BT_SETTING = 0x1;

    // dialog ids.
    protected final static int DLG_BT_EXCEPTION = 0;
    /**
     * Ids handed to showDialog; onCreateDialog builds the matching dialog, and its exit branch
     * tests the literal 1, which equals DLG_APP_EXIT.
     */
    protected final static int DLG_APP_EXIT = 1;

    // Bluetooth connection state
    public final static int STATUSBAR_DISCONNECT = 0;
    public final static int STATUSBAR_CONNECTING = 1;
    public final static int STATUSBAR_CONNECTED = 2;
    public final static int STATUSBAR_ACCEPT = 3;

    /**
     * Null until onCreate runs.
     */
    ExtBaseListener listener = null;
    protected boolean mBtConnected = false; // BT connected state
    protected boolean mBigView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new ExtBaseListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterSPPListener in onPause, so SPP callbacks reach this activity only
        // while it is in the foreground.
        ExtDeviceServiceIF.registerSPPListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtDeviceServiceIF.unregisterSPPListener(this);
    }

    @Override
    public void handleAccept() {
    }

    @Override
    public void handleConnecting() {
    }

    @Override
    public void handleConnected() {
    }

    @Override
    public void handleException() {
    }

    @Override
    public void handleReset() {
    }

    /**
     * Called when a menu item of the BT setting group is clicked.
     */
    protected void onBtSettingItemClick() {
    }

    protected void exitApl() {
        // System.exit ends the whole process, not just this activity, so anything else running in
        // the same process stops as well.
        System.exit(0);
    }

    /**
     * It is used to show dialog 'Are you sure exit the APP?'.
     */
    protected void showExitAplDialog() {
        showDialog(DLG_APP_EXIT);
    }

    class ExtBaseListener implements MenuItem.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Any group other than these two is ignored, but the click is still reported as
            // handled because true is returned.
            if (item.getGroupId() == MENU_GROUP_SETTING) {
                // clear all data before exit.
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();

                exitApl();
            }  else if (item.getGroupId() == MENU_GROUP_BT_SETTING) {
                onBtSettingItemClick();
            }
            return true;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Exception of bluetooth dialog.
        if (id == DLG_BT_EXCEPTION) {
            // On Android P and later the builder takes the app's AlertDialog theme; older releases
            // use the default theme.
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    : new AlertDialog.Builder(this);
            // Not cancelable and with only one button, so the user can close it only by
            // confirming.
            return builder
                    .setTitle(R.string.dialogerror)
                    .setMessage(R.string.btexception)
                    .setNegativeButton(R.string.confirm, null)
                    .setCancelable(false)
                    .create();
        }

        // Dialog show for application exit.
        else if (1 == id) {
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    : new AlertDialog.Builder(this);
            // Yes ends the process through exitApl; No has a null listener, so it just dismisses
            // the dialog.
            return builder
                    .setTitle(R.string.warning)
                    .setMessage(R.string.appexit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApl();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
        } else {
            // Ids other than the two known ones fall back to the Activity default.
            return super.onCreateDialog(id);
        }
    }
}
