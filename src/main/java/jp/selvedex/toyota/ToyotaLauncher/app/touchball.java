/*
 * Runs a touch-calibration check on an external screen: balls appear one at a time in random cells
 * of a 3 by 4 grid, and touch coordinates delivered through onReceiveTouchCoordinates are tested
 * against the hit rectangle of the ball now on screen. Hitting balls one to three shows the next
 * ball. Hitting the fourth notifies the kit that HDMI is certified, runs an animation and, two
 * seconds later on a worker thread, either opens the app-mode screen or moves the task back, then
 * finishes. A miss shows a failure dialog offering a retry or a cancel. The flags isshowTipInfo,
 * isshowDiaglog and isShowMenu gate touch handling while a dialog or the options menu is up.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.IExtTouchCoordinates;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.app.FrontAplMonitor;

public class touchball extends Activity implements IExtTouchCoordinates
{
    /**
     * The four ball views, shown in index order; each successful hit on ball i shows ball i+1 and
     * fades ball i.
     */
    ImageView[] iTouchBall = new ImageView[4];
    TextView text;
    private int ballWidth;
    private int ballHeight;

    /**
     * Defaults until onCreate picks the real window size from ScreenInfo.SCREEN_RESOULUTION.
     */
    private int iWinHeight = 480;
    private int iWinWidth = 854;

    /**
     * Top-left pixel of each of the 12 grid cells, indexed row * 4 + column, filled by
     * setDistrict.
     */
    private int[][] iPosition = new int[12][2];
    /**
     * Cells already used in this round; 13 marks an empty slot and can never equal a real cell
     * index 0 to 11.
     */
    private int[] iShowedPostion = new int[] { 13, 13, 13 };

    public final static String HMICertifiedCMK = "jp.appradio.extdevice.service.cmk";
    /**
     * Static lock shared by every instance, guarding the tip dialog flag together with its
     * showDialog and dismissDialog calls.
     */
    static byte[] mTipInfoFinishLock = new byte[0];
    public final static int DIALOG_TIPINFO = 0;
    public final static int DIALOG_CERTIFY_FAILED = 1;
    public final static int CANCEL_MENU = Menu.FIRST;

    static public final String HDMISerialKey = "HMISerial_Key";
    private String mHDMISerialKey = null;

    static public final String SHOW_STATE = "SHOW_STATE";
    static public final String TOPAPP = "TOPAPP_3RD";
    private boolean mIsTop3rd = false;

    protected BroadcastReceiver mReceiver;
    protected IntentFilter mFilter;

    private boolean mIsCertify = false;

    /**
     * Hit area of the ball now expected to be touched, in the same pixel space as the ball
     * margins; rebuilt by RenewRect after every showBall.
     */
    Rect showrect = new Rect();

    /**
     * Offsets that centre a ball inside its cell, computed in setDistrict and added to every cell
     * position.
     */
    int xplus = 0;
    int yplus = 0;

    /**
     * While any of these is true, touches are not scored as hits or misses.
     */
    boolean isshowTipInfo = false;
    boolean isshowDiaglog = false;
    boolean isShowMenu = false;

    /**
     * Finishing here means the check never survives leaving the foreground; it has to be started
     * again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }

    /**
     * Resets a round: hides every ball, clears its animation and the success text, then shows ball
     * 0.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        for (int i = 0; i < 4; i++)
        {
            iTouchBall[i].setAnimation(null);
            iTouchBall[i].setVisibility(View.GONE);
        }

        text.setAnimation(null);

        // Empties all three used-cell slots so showBall may pick any cell again.
        for (int i = 0; i < 3; i++)
        {
            iShowedPostion[i] = 13;
        }
        // showBall returns the chosen cell, which becomes the new hit rectangle for the next
        // touch.
        RenewRect(showBall(0));
    }

    /**
     * Builds the hit rectangle for cell pos with the same arithmetic showBall uses for margins, so
     * the rectangle matches the drawn ball: cell origin plus centring offset, sized to the scaled
     * bitmap.
     */
    void RenewRect(int pos)
    {
        int left = iPosition[pos][0] + xplus;
        int top = iPosition[pos][1] + yplus;
        int right = left + ballWidth;
        int bottom = top + ballHeight;

        ExtScreenHelper.ExtLog_Debug("RenewRect left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);

        showrect.set(left, top, right, bottom);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((ToyotaLauncherApp) getApplicationContext()).add(this);

        // Each known resolution code fixes the window size used for the grid and picks a matching
        // layout.
        switch (ScreenInfo.SCREEN_RESOULUTION)
        {
            case 0:
                iWinHeight = 480;
                iWinWidth = 800;
                setContentView(R.layout.touchball);
                break;
            case 1:
                iWinHeight = 480;
                iWinWidth = 854;
                setContentView(R.layout.touchball);
                break;
            case 2:
                iWinHeight = 540;
                iWinWidth = 960;
                setContentView(R.layout.touchball_960x540);
                break;
            case 3:
                iWinHeight = 720;
                iWinWidth = 1280;
                setContentView(R.layout.touchball_1280x720);
                break;
            case 4:
                iWinHeight = 720;
                iWinWidth = 1184;
                setContentView(R.layout.touchball_1280x720);
                break;
            case 5:
                iWinHeight = 1032;
                iWinWidth = 1920;
                setContentView(R.layout.touchball_1920x1080);
                break;
            case 6:
                iWinHeight = 1080;
                iWinWidth = 1794;
                setContentView(R.layout.touchball_1794x1080);
                break;
            // Unknown codes measure the real display instead of using fixed numbers.
            default:
                DisplayMetrics dm = new DisplayMetrics();
                dm = getResources().getDisplayMetrics();
                iWinWidth = dm.widthPixels;
                iWinHeight = dm.heightPixels;
                setContentView(R.layout.touchball_2560x1440);
                break;
        }

        Intent intent = getIntent();
        Bundle b = null;
        if (intent != null)
        {
            b = intent.getExtras();
        }
        // Extras are optional; without them the serial key stays null and mIsTop3rd stays false.
        if (b != null)
        {
            mHDMISerialKey = b.getString(HDMISerialKey);
            mIsTop3rd = b.getBoolean(TOPAPP);
        }

        ExtScreenHelper.ExtLog_Debug("touchball serialkey:" + mHDMISerialKey);

        iTouchBall[0] = (ImageView) findViewById(R.id.touchball1);
        iTouchBall[1] = (ImageView) findViewById(R.id.touchball2);
        iTouchBall[2] = (ImageView) findViewById(R.id.touchball3);
        iTouchBall[3] = (ImageView) findViewById(R.id.touchball4);
        text = (TextView) findViewById(R.id.textAppRadio);
        text.setVisibility(View.GONE);

        // The scaled bitmap size must be known before setDistrict, because the centring offsets
        // subtract half the ball size.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        bitmap = scaleImg(bitmap);
        ballHeight = bitmap.getHeight();
        ballWidth = bitmap.getWidth();
        iTouchBall[0].setImageBitmap(bitmap);
        iTouchBall[1].setImageBitmap(bitmap);
        iTouchBall[2].setImageBitmap(bitmap);
        iTouchBall[3].setImageBitmap(bitmap);

        // Fills iPosition and xplus/yplus; it must run before onResume calls showBall and
        // RenewRect.
        setDistrict();

        // AAM Starts
        GateWayConnect.startToyotaAdvancedAppModeKit(this);

        // RegisterTouchCoordinates for receive touch event
        ToyotaAdvancedAppModeKit.tRegisterTouchCoordinates(this);

        mFilter = new IntentFilter();
        mFilter.addAction("jp.selvedex.toyota.ToyotaLauncher.app.touchball");
        mFilter.addCategory("android.intent.category.touchball");
        // Lets other components hide this screen or push its task back with a broadcast to this
        // action and category.
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Close the touchball activity when asked to hide it
                final boolean state = intent.getBooleanExtra(SHOW_STATE, true);
                // Both extras default to true when missing, so a broadcast with neither does not
                // finish but does move the task back.
                final boolean TopApp = intent.getBooleanExtra(TOPAPP, true);

                if (false == state)
                {
                    finish();
                }

                // if the top app is three party app, move it to background
                if (true == TopApp)
                {
                    // Runs even after finish() above when both extras are false and true
                    // respectively.
                    moveTaskToBack(true);
                }
            }
        };
        registerReceiver(mReceiver, mFilter);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The tip dialog is up when onResume shows the first ball, so the first touch only
        // dismisses it.
        showTouchballTipInfo();

        mIsCertify = false;
    }

    /**
     * Scales the ball bitmap to a square target chosen by resolution; the default case converts
     * 114 dp to pixels through DensityUtil.
     */
    protected Bitmap scaleImg(Bitmap bm)
    {
        int imgWidth = 167;
        int imgHeight = 147;

        switch (ScreenInfo.SCREEN_RESOULUTION)
        {
            case 0:
            case 1:
                imgWidth = 147;
                imgHeight = 147;
                break;
            case 2:
                imgWidth = 167;
                imgHeight = 167;
                break;
            case 3:
            case 4:
                imgWidth = 227;
                imgHeight = 227;
                break;
            case 5:
            case 6:
                imgWidth = 322;
                imgHeight = 322;
                break;
            default:
                imgWidth = 114;
                imgHeight = 114;
                imgWidth = DensityUtil.dip2px(touchball.this, imgWidth);
                imgHeight = imgWidth;
                break;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();

        // Separate factors per axis, so a non-square source is stretched to the square target; for
        // a 200 by 200 source and a 147 target both factors are 0.735.
        float scaleWidth = ((float) imgWidth / width);
        float scaleHeight = ((float) imgHeight / height);

        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Undoes onCreate's registrations so the touch callback and receiver stop reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        ToyotaAdvancedAppModeKit.tUnregisterTouchCoordinates(this);
        unregisterReceiver(mReceiver);
        ((ToyotaLauncherApp) getApplicationContext()).remove(this);
        super.onDestroy();
    }

    /**
     * Picks a random unused cell for ball index, records it, positions the ball there with a one
     * second fade-in and returns the cell.
     */
    private int showBall(int index)
    {
        int r = 0;
        r = (int) (Math.random() * 12);
        // Retries until r misses every used cell; empty slots hold 13, which never matches.
        while (iShowedPostion[0] == r || iShowedPostion[1] == r || iShowedPostion[2] == r)
        {
            r = (int) (Math.random() * 12);
        }
        // Records r in the first empty slot; with three slots the fourth ball's cell is not
        // recorded, which only matters once all three are full.
        for (int j = 0; j < 3; j++)
        {
            if (iShowedPostion[j] == 13)
            {
                iShowedPostion[j] = r;
                break;
            }
        }

        ViewGroup.MarginLayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positions the ball by top and left margins, so cell origin plus offset becomes its
        // top-left corner.
        param.setMargins(iPosition[r][0] + xplus, iPosition[r][1] + yplus, 0, 0);
        ExtScreenHelper.ExtLog_Debug("showBall left:" + (iPosition[r][0] + xplus) + ",top:" + (iPosition[r][1] + yplus));
        iTouchBall[index].setLayoutParams(param);
        iTouchBall[index].setVisibility(View.VISIBLE);

        AlphaAnimation clearbound = new AlphaAnimation(0, 1);
        clearbound.setDuration(1000);
        iTouchBall[index].startAnimation(clearbound);
        return r;
    }

    /**
     * Hides ball index and plays a fade to 0.3 alpha held after ending.
     */
    private void fadeBall(int index)
    {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.3f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setFillAfter(true);

        // Being INVISIBLE makes isShown() false, which drops this ball out of the hit tests in
        // onReceiveTouchCoordinates.
        iTouchBall[index].setVisibility(View.INVISIBLE);
        iTouchBall[index].startAnimation(fadeAnimation);
    }

    /**
     * Splits the window into 3 rows and 4 columns, reserving 38 pixels of height. For 854 by 480
     * with a 147 pixel ball: row height is 442 / 3 = 147, column width is 854 / 4 = 213, xplus is
     * 106 - 73 = 33 and yplus is 73 - 73 = 0.
     */
    private void setDistrict()
    {
        int height = 0;
        int width = 0;
        height = (iWinHeight - 38) / 3;
        width = (iWinWidth) / 4;

        ExtScreenHelper.ExtLog_Debug("setDistrict() row:" + height + ",col:" + width + ",ballHeight:" + ballHeight
                + ",ballWidth:" + ballWidth);
        ExtScreenHelper.ExtLog_Debug("setDistrict() iWinHeight:" + iWinHeight + ",iWinWidth:" + iWinWidth);

        int n = 0;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                // Cell n = i * 4 + j has origin (j * width, i * height); cell 6 is row 1, column
                // 2, at (426, 147) in the example above.
                iPosition[n][0] = j * width;
                iPosition[n][1] = i * height;
                ExtScreenHelper.ExtLog_Debug("setDistrict() i:" + i + ",j:" + j + ",iPosition0:" + iPosition[n][0] + ",iPosition1:" + iPosition[n][1] );
                n++;
            }
        }
        // Clamped at zero so a ball larger than its cell starts at the cell edge instead of a
        // negative offset.
        xplus = (width / 2 - (ballWidth / 2));
        if (xplus < 0)
        {
            xplus = 0;
        }

        yplus = (height / 2 - (ballHeight / 2));
        if (yplus < 0)
        {
            yplus = 0;
        }
    }

    /**
     * Scores each touch release from the external screen: a hit advances the round, a hit on the
     * fourth ball certifies, anything else counts as a failure.
     */
    @Override
    public void onReceiveTouchCoordinates(MotionEvent ev)
    {
        if (ev.getAction() != MotionEvent.ACTION_UP)
        {
            return;
        }

        // The first release after the tip dialog appears only closes the dialog and is not scored.
        if (isshowTipInfo)
        {
            finishTouchballTipInfo();
            return;
        }

        // While the failure dialog or the options menu is open, touches are ignored entirely.
        if (isshowDiaglog)
        {
            return;
        }

        if (isShowMenu)
        {
            return;
        }

        // Coordinates are truncated to whole pixels before the rectangle test.
        final int x = (int) (ev.getX());
        final int y = (int) (ev.getY());

        ExtScreenHelper.ExtLog_Debug("onReceiveTouchCoordinates x:" + x + ",y:" + y);

        // Only one ball is visible at a time, so the first visible ball in this chain is the
        // current one and showrect is its hit area.
        if (iTouchBall[0].isShown() && showrect.contains(x, y))
        {
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    int r = showBall(1);
                    RenewRect(r);
                    fadeBall(0);
                }
            });

        }

        else if (iTouchBall[1].isShown() && showrect.contains(x, y))
        {
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    int r = showBall(2);
                    RenewRect(r);
                    fadeBall(1);
                }
            });

        }

        else if (iTouchBall[2].isShown() && showrect.contains(x, y))
        {
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    int r = showBall(3);
                    RenewRect(r);
                    fadeBall(2);
                }
            });

        }

        else if (iTouchBall[3].isShown() && showrect.contains(x, y))
        {
            // Guards against a second hit on ball 4 inside the two second delay sending the
            // certification and scheduling the close twice.
            if (mIsCertify)
            {
				return;
			}
            mIsCertify = true;
            //Notify HMI is certified
            ToyotaAdvancedAppModeKit.tNotifyHDMICertified(true);

            this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    iTouchBall[3].setClickable(false);
                    MyAnimation ani = new MyAnimation();
                    float Rate = 15.0f;
                    ani.setRate(Rate);
                    iTouchBall[3].setAnimation(null);
                    iTouchBall[3].startAnimation(ani);
                    text.setVisibility(View.VISIBLE);
                    ToyotaAdvancedAppModeKit.tsetNotHandleKey(true);
                }
            });

            // A dedicated thread runs the close step after 2000 ms and quits its own looper at the
            // end of that step.
            final HandlerThread mHandlerThread = new HandlerThread("closeActivity");
            mHandlerThread.start();
            Handler mThreadHandlerCloseTouchball = new Handler(mHandlerThread.getLooper());
            mThreadHandlerCloseTouchball.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // When the caller said a third-party app was on top, the task goes to the back
                    // instead of opening the app-mode screen.
                    if (!mIsTop3rd)
                    {
                        // if top app is not three party app, appmenu should enter appmode opening screen
                        showOpeningAnimation();
                    }
                    else
                    {
                        moveTaskToBack(true);
                    }
                    
                    ToyotaAdvancedAppModeKit.tsetNotHandleKey(false);
                    finish();
                    mHandlerThread.quit();
                }
            }, 2000);
        }
        else
        {
            // Any release outside the current ball's rectangle, or when no ball is shown, counts
            // as a failed certification.
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showCertifyFailedDialog();
                }

            });
        }

    }

    /**
     * The back key returns false without calling the superclass, so it gets none of the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            return ret;
        }
        // The menu key first closes the tip dialog, then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            finishTouchballTipInfo();
        }

        ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    /**
     * Managed-dialog factory for showDialog; unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_TIPINFO:
                dialog = createTipInfoDialog();
                break;
            case DIALOG_CERTIFY_FAILED:
                dialog = createCertifyFailedDialog();
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * Builds the non-cancelable tip dialog with a layout chosen by resolution and its checkbox
     * hidden; dismissing it clears isshowTipInfo.
     */
    protected Dialog createTipInfoDialog()
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 23)
        {
            builder = new AlertDialog.Builder(touchball.this, R.style.AlertDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(this);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = null;

        switch (ScreenInfo.SCREEN_RESOULUTION)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                layout = inflater.inflate(R.layout.touchball_alertdialog, null);
                TextView tv = (TextView) layout.findViewById(R.id.textView1);
                tv.setText(R.string.STR_01_01_08_ID_11);
                break;
            case 5:
                layout = inflater.inflate(R.layout.touchball_alertdialog_1920x1080, null);
                tv = (TextView) layout.findViewById(R.id.textView1);
                tv.setText(R.string.STR_01_01_08_ID_11);
                break;
            case 6:
                layout = inflater.inflate(R.layout.touchball_alertdialog_1794x1080, null);
                tv = (TextView) layout.findViewById(R.id.textView1);
                tv.setText(R.string.STR_01_01_08_ID_11);
                break;
            default:
                layout = inflater.inflate(R.layout.alertdialog, null);
                tv = (TextView) layout.findViewById(R.id.textView1);
                tv.setText(R.string.STR_01_01_08_ID_11);
                break;
        }

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int minWidth = 0;
        int minHeight = 0;
        // Minimum width is 70 percent of the longer display side in either orientation; for 1280
        // by 720 that is 896 pixels.
        if (dm.widthPixels > dm.heightPixels)
        {
            minHeight = dm.heightPixels * 7 / 10;
            minWidth = dm.widthPixels * 7 / 10;
        }
        else
        {
            minHeight = dm.widthPixels * 7 / 10;
            minWidth = dm.heightPixels * 7 / 10;
        }
        layout.setMinimumWidth(minWidth);

        CheckBox chbox = (CheckBox) layout.findViewById(R.id.checkBox1);
        chbox.setVisibility(View.GONE);

        builder.setView(layout);
        Dialog dialog = builder.create();
        // With no outside-touch or back cancel, the dialog closes only through
        // finishTouchballTipInfo.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(final DialogInterface dialog)
            {
                isshowTipInfo = false;
            }
        });

        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Builds the failure dialog: the positive button restarts the round, the negative button
     * cancels matching and closes the screen.
     */
    protected Dialog createCertifyFailedDialog()
    {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 23)
        {
            builder = new AlertDialog.Builder(touchball.this, R.style.AlertDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.STR_01_01_08_ID_12);
        builder.setIcon(R.drawable.message_icon_check);
        builder.setMessage(R.string.STR_01_01_08_ID_13);
        builder.setPositiveButton(R.string.STR_01_01_08_ID_15, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Retry shows the tip again and calls onResume directly to hide all balls and
                // place a fresh first ball, then re-enables touch scoring.
                dialog.dismiss();
                showTouchballTipInfo();
                onResume();
                isshowDiaglog = false;
            }
        });

        builder.setNegativeButton(R.string.STR_01_01_08_ID_14, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Cancel reports the matching cancel to the kit before closing.
                dialog.dismiss();
                isshowDiaglog = false;
                ToyotaAdvancedAppModeKit.tsetHdmiMatchingCancel(true);
                closeActivity();
            }
        });

        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Sets the flag inside the same lock that finishTouchballTipInfo reads it under.
     */
    private void showTouchballTipInfo()
    {
        synchronized (mTipInfoFinishLock)
        {
            showDialog(DIALOG_TIPINFO);
            isshowTipInfo = true;
        }
    }

    /**
     * Dismisses only when the flag says the dialog is up, since dismissDialog throws for a managed
     * dialog id that was never shown.
     */
    private void finishTouchballTipInfo()
    {
        synchronized (mTipInfoFinishLock)
        {
            if (isshowTipInfo)
            {
                dismissDialog(DIALOG_TIPINFO);
                isshowTipInfo = false;
            }
        }
    }

    /**
     * Setting the flag stops touches from being scored until a button clears it.
     */
    private void showCertifyFailedDialog()
    {
        showDialog(DIALOG_CERTIFY_FAILED);
        isshowDiaglog = true;
    }

    /**
     * Shared exit path for the failure dialog's cancel button and the cancel menu item.
     */
    private void closeActivity()
    {
        finishTouchballTipInfo();
        GateWayConnect.setbShowMatchingMsg(true);
        finish();
    }

    /**
     * Adds the single cancel entry, using CANCEL_MENU as its item id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(Menu.NONE, CANCEL_MENU, Menu.NONE, R.string.STR_01_01_08_ID_16);
        item.setIcon(R.drawable.ic_menu_block);
        return true;
    }

    /**
     * Cancel closes the screen first, then reports the matching cancel; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case CANCEL_MENU:
                closeActivity();
                ToyotaAdvancedAppModeKit.tsetHdmiMatchingCancel(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the menu as open so onReceiveTouchCoordinates ignores touches; returning true lets the
     * menu show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        isShowMenu = true;

        return true;
    }

    /**
     * Re-enables touch scoring once the menu closes.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        isShowMenu = false;
    }

    // switch to appmode opening screen
    public void showOpeningAnimation()
    {
        // Nothing happens if the top task cannot be read, or if MainActivity is already its top
        // activity.
        ActivityManager.RunningTaskInfo rti = FrontAplMonitor.getTopTaskInfo(this);
        // if top app is appmode, discard this   
        if (null != rti)
        {
            if (rti.topActivity.getClassName().equals(MainActivity.class.getName()))
            {
                return;
            }
        }

        // if the top task belongs to this package, start appmode
        if (null != rti)
        {
            // MainActivity is started only when the top task's base activity comes from this
            // package; other apps on top are left alone.
            if (rti.baseActivity.getPackageName().equals(getPackageName())) 
            {
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(i);
            }
        }
    }
}
