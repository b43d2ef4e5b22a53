/*
 * Runs the launcher's first screen. When the launch intent or the app mode kit asks for advanced
 * mode, it forwards straight to MainActivity and stops. Otherwise it picks a layout by display
 * class, starts the kit once per process, settles the stored region and walks the user through a
 * fixed chain of setup dialogs: permission, keyboard install, keyboard enable, default keyboard,
 * usage access, region, then a Bluetooth enable check. Most dialog buttons and cancel or dismiss
 * listeners resume that chain at a later step. A Bluetooth broadcast receiver, the connection
 * handlers and onResume keep the status icon in step with the adapter and the SPP state, while
 * static fields share the resumed instance, one progress dialog and one-shot flags with other
 * screens.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.FunctionSupport;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.recommend.ApplicationInfomation;
import jp.selvedex.toyota.recommend.CategoryList;
import jp.selvedex.toyota.recommend.Recommend;

/**
 * Launcher first start page.
 */
public class GateWayConnect extends BaseActivity {

    /**
     * One-shot request, set through setbGotoMain, that makes the next onResume start MainActivity
     * and then clear it. It is static, so it can be set before this screen resumes and survives
     * between instances.
     */
    private static boolean bGotoMain = false;
    /**
     * One-shot flag set through setbShowMatchingMsg. onResume shows DIALOG_MATCHING_MSG once and
     * clears it, but only after its forwarding checks pass, so a forwarded resume leaves it
     * pending for a later one.
     */
    private static boolean bShowMatchingMsg = false;
    /**
     * Process-wide guard that turns repeat kit start calls into no-ops until the stop method
     * clears it; System.exit in the exit dialog resets it along with the rest of the process.
     */
    private static boolean mbStartToyotaAdvancedAppModeKit = false;
    /**
     * The single progress dialog tracked across the process; showProgress replaces it and
     * closeProgress dismisses and clears it.
     */
    private static ProgressDialog mProgress;
    /**
     * Instance that checkPageShow uses as the context for starting MainActivity; set in onCreate
     * and onResume, cleared in onPause.
     */
    private static GateWayConnect mGateWayConnect = null;
    /**
     * Both are written only in onCreate and read only by its debug log; instance_count counts
     * creations and nothing here ever lowers it.
     */
    private static int taskid;
    private static int instance_count = 0;
    protected IntentFilter mFilter;
    protected BroadcastReceiver mReceiver;
    String START_SETTING = "START_SETTING";
    /**
     * True only between the end of a full onResume and the next onPause; checkPageShow needs it
     * true as well as a non-null mGateWayConnect.
     */
    private static boolean misGateWayConect = false;

    
    private static final String LINE_POP_UP = "LINE_POP_UP";

    public static final String IsAdVancedMode = "IsAdVancedMode";

    /**
     * Starts the kit with the application context and the shared RequiredListener. The static flag
     * makes every call after the first a no-op until the stop method runs, so onCreate can call
     * this for each new instance.
     */
    public static void startToyotaAdvancedAppModeKit(Context context) {

        ExtScreenHelper.ExtLog_Debug("startToyotaAdvancedAppModeKit_in ");

        if (!mbStartToyotaAdvancedAppModeKit) {
            ToyotaAdvancedAppModeKit.tStartToyotaAdvancedAppModeKit(
                    context.getApplicationContext(),
                    RequiredListener.Instance());
            mbStartToyotaAdvancedAppModeKit = true;
        }
        ExtScreenHelper.ExtLog_Debug("startToyotaAdvancedAppModeKit_out ");
    }

    /**
     * Counterpart of the start call: stops the kit only when the flag says it was started, then
     * clears the flag so a later start runs again.
     */
    public static void stopToyotaAdvancedAppModeKit(Context context) {

        ExtScreenHelper.ExtLog_Debug("stopToyotaAdvancedAppModeKit_in ");

        if (mbStartToyotaAdvancedAppModeKit) {
            ToyotaAdvancedAppModeKit.tStopToyotaAdvancedAppModeKit(
                    context.getApplicationContext(),
                    RequiredListener.Instance());
            mbStartToyotaAdvancedAppModeKit = false;
        }
        ExtScreenHelper.ExtLog_Debug("stopToyotaAdvancedAppModeKit_out ");
    }

    /**
     * Values compared against getSppState() in setBTConnectStatus; each selects one status icon
     * there, and any other value shows the waiting icon.
     */
    public static final int STATE_NONE = 0xFF00;
    public static final int STATE_ACCEPT = 0xFF01;
    public static final int STATE_CONNECTING = 0xFF02;
    public static final int STATE_CONNECTED = 0xFF03;
    public static final int STATE_EXCEPTION = 0xFF04;

    /**
     * Request code for the system Bluetooth enable prompt. It has the same value as
     * STATE_CONNECTED, which does not clash because request codes are only compared in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 0xFF03;

    /**
     * Request codes for startActivityForResult, handled in onActivityResult. They overlap the
     * DIALOG_* ids (START_BT_SETTING_DIALOG and DIALOG_VK_INSTALL are both 4) without conflict,
     * since dialog ids only reach onCreateDialog and createConfirmDialog.
     */
    private static final int MOVE_TO_COMPATIBLE = 0;
    private static final int MOVE_TO_KEYBOARD_INSTALL_SEARCH = 1;
    private static final int MOVE_TO_KEYBOARD_SETTING = 2;
    private static final int START_RECOMMAND = 3;
    private static final int START_BT_SETTING_DIALOG = 4;

    /**
     * Ids passed to showDialog. The managed dialog mechanism calls onCreateDialog only the first
     * time an id is shown and reuses that Dialog afterwards, so listeners attached there stay for
     * the life of the activity.
     */
    public static final int DIALOG_VK_INSTALL = 4;
    public static final int DIALOG_VK_TOSETTING = 5;
    public static final int DIALOG_VK_DEFAULT_ENABLE = 6;
    public static final int DIALOG_USAGE_STATS_SETTING = 7;
    public final static int DIALOG_PERMISSION_REQUEST = 8;

    public static final int DIALOG_CONFIRM_EXIT = 0;
    public static final int DIALOG_CONFIRM_REGION = 1;
    public static final int DIALOG_CONFIRM_BTConnect = 2;
    public static final int DIALOG_MATCHING_MSG = 3;


    private ImageView btConnectStatus;
    private ImageView GateWayTitle;
    private TextView recommText = null;
    private Button btnSetting;
    private Button btnCompatibleApps;

    /**
     * Result code that, for request code 23 in onActivityResult, opens the discovery wait progress
     * dialog.
     */
    private int BT_RESULT_OK = 120;

    /**
     * Set at the end of the first onResume that is not forwarded elsewhere, and never cleared.
     * Until then the Bluetooth receiver only starts SPP on STATE_ON and ignores the other adapter
     * changes.
     */
    private boolean mIsInitialized = false;

    /**
     * Position in the hidden tap sequence on the two debug images; the listeners in onCreate
     * advance or reset it.
     */
    private int mDebugCount = 0;

    /**
     * Means the Bluetooth check in showBTInfo has already run, whether or not it prompted.
     * onActivityResult clears it after the enable prompt, the recommendation list or the Bluetooth
     * setting returns, so the next trigger checks again.
     */
    private boolean mIsShowedBTInfo = false;
    /**
     * Tracks whether one of the three keyboard dialogs is on screen, kept current by their show
     * and dismiss listeners and by showMessage.
     */
    private boolean mIsShowVKDialog = false;
    /**
     * True while the region dialog is showing. isNeedShowBTInfo returns its negation, so the
     * Bluetooth check waits until the region dialog is gone.
     */
    private boolean mIsShowRegionDialog = false;

    /**
     * Shared ApplicationInfomation object from access(); it receives the region, runs the XML
     * download and supplies the recommendation count shown in onResume.
     */
    ApplicationInfomation appInfo = ApplicationInfomation.access();

    /**
     * Source of the SIM country code used to fill the region; assigned in onCreate, so the button
     * and dialog that read it only work after onCreate has run.
     */
    TelephonyManager telManager = null;

    private SharedPreferences sharedPreferences = null;

    /**
     * Region dialog captured by its own positive button so the MOVE_TO_COMPATIBLE result can
     * dismiss it again if it is still marked as showing.
     */
    private DialogInterface mCompatibleConfirmDialog = null;
    private DialogInterface mKeyboardInstallDialog = null;
    private DialogInterface mKeyboardSettingDialog = null;
    private boolean mBackFromKeyboardInstall = false;

    /**
     * True once the receiver is registered. onCreate returns before registering when it forwards
     * to MainActivity, and onDestroy checks this because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean mRegister = false;

    /**
     * Preferences file that isCompatibleRegionNotSet reads region_flag from.
     */
    private static final String PREFERENCES_NAME = "recommended";

    /**
     * File and key for the install dialog's checkbox. The key stores the inverse of the checkbox
     * and is read with a default of true, which means show the dialog.
     */
    public static final String PREFERENCES_VK_INSTALL = "jp.selvedex.toyota.ToyotaLauncher.screen.vkinstall";
    public static final String PREFERENCES_VK_INSTALL_INFOSHOW = "vkinfoshow";
    /**
     * File and key that gate the default keyboard dialog; both readers use a default of true, so
     * the dialog is allowed until something stores false.
     */
    private static final String PREFERENCES_VK_DEFAULT = "jp.selvedex.toyota.ToyotaLauncher.screen.vkdefault";
    private static final String PREFERENCES_VK_DEFAULT_INFOSHOW = "vkcautiondefaultshow";

    /**
     * Package names matched against installed packages and against the enabled and default input
     * method settings. LinkWithVKName and CarVKName count at any version; the five packages after
     * them count only at the base version 1.4.0 or newer.
     */
    private static final String LinkWithVKName = "jp.selvedex.linkwithkeyboard.pb.atok";
    private static final String CarVKName = "jp.selvedex.tea.global.carkeyboard";
    private static final String JustSystem_ATOK = "com.justsystems.atokmobile.service";
    private static final String JustSystem_ATOK_TV = "com.justsystems.atokmobile.tv.service";
    private static final String JustSystem_ATOK_PV = "com.justsystems.atokmobile.pv.service";
    private static final String JustSystem_ATOK_MV = "com.justsystems.atokmobile.mv.service";
    private static final String JustSystem_ATOK_MTV = "com.justsystems.atokmobile.mtv.service";
    private static final String JustSystem_BaseVer = "1.4.0";
    /**
     * Written by showMessage with the outcome of its install and enable checks.
     */
    private boolean mhasInstall = false;
    private boolean mIsVKEnable = false;

    /**
     * Gives a text view the pressed color on down and move and restores the normal color on any
     * other action, including up and cancel, so the color returns when the finger lifts or leaves.
     */
    private View.OnTouchListener mLinkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView textView = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    textView.setTextColor(getResources().getColor(R.color.appradio_setting_eula_push));
                    break;

                default:
                    textView.setTextColor(getResources().getColor(R.color.appradio_setting_eula));
                    break;
            }
            // return true:Always keep pushed state.
            // return false:Depends on system redraw.
            return false;
        }
    };

    /**
     * Key in setting_infos that onRequestPermissionsResult sets to true when the storage
     * permission is denied and to false when it is granted.
     */
    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "WRITE_EXTERNAL_STORAGE";

    /**
     * Permissions handled as one group: checkPermissions tests them for onCreate, and the
     * permission dialog's button requests the whole array when any is denied.
     */
    String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
    };

    /**
     * Builds the screen, unless the launch extra or the kit's current mode asks for advanced mode.
     * In that case it starts MainActivity, finishes and returns before any layout, receiver or
     * static state is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null)
            bundle = intent.getExtras();

        // Returning from either branch skips the receiver registration, so mRegister stays false
        // and onDestroy will not unregister, and btConnectStatus stays null for the null checks
        // elsewhere.
        if (bundle != null && bundle.getBoolean(IsAdVancedMode)) {
            Intent intentm = new Intent();
            intentm.setClass(this, MainActivity.class);
            startActivity(intentm);
            finish();
            return;
        } else if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
            Intent intentm = new Intent();
            intentm.setClass(this, MainActivity.class);
            startActivity(intentm);
            finish();
            return;
        }


        // The display class from DensityUtil is stored globally in ScreenInfo and selects the
        // layout: values 0 to 6 pick the sized layouts and any other value falls back to the
        // 2560x1440 one. Every layout must provide the view ids looked up below, because the
        // buttons and debug images are used without null checks.
        ScreenInfo.SCREEN_RESOULUTION = new DensityUtil()
                .getDefaultDisplay(this);
        switch (ScreenInfo.SCREEN_RESOULUTION) {
            case 0: {
                setContentView(R.layout.gatewayconnect_800x480);
                break;
            }
            case 1: {
                setContentView(R.layout.gatewayconnect);
                break;
            }
            case 2: {
                setContentView(R.layout.gatewayconnect_960x540);
                break;
            }
            case 3: {
                setContentView(R.layout.gatewayconnect_1280x720);
                break;
            }
            case 4: {
                setContentView(R.layout.gatewayconnect_1184x720);
                break;
            }
            case 5: {
                setContentView(R.layout.gatewayconnect_1920x1080);
                break;
            }
            case 6: {
                setContentView(R.layout.gatewayconnect_1794x1080);
                break;
            }

            default:
                setContentView(R.layout.gatewayconnect_2560x1440);
                break;
        }

        // Published for checkPageShow before the first onResume; misGateWayConect is still false
        // then, so checkPageShow does nothing until the resume finishes.
        mGateWayConnect = this;

        // finishAll runs before add, so this instance joins the app's tracked list only after that
        // call; onDestroy removes it again.
        ToyotaLauncherApp app = ((ToyotaLauncherApp) getApplicationContext());
        app.finishAll();
        app.add(this);

        instance_count++;
        taskid = this.getTaskId();
        ExtScreenHelper.ExtLog_Debug("MainActivity onCreate " + instance_count + " taskid " + taskid);

        // Each new instance calls this, but only the first call in the process reaches the kit
        // because of the static started flag.
        startToyotaAdvancedAppModeKit(this);

        telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The stored region_value reaches appInfo unchanged in both branches, so an unset value
        // gives appInfo an empty region.
        String regionStr = Recommend.getKeyValue(GateWayConnect.this, "region_value");
        if (!regionStr.equals("")) {
            appInfo.setRegion(regionStr);
        } else {
            appInfo.setRegion("");
        }

        // A true isForCES resource overrides the stored region: it writes US and sets region_flag,
        // which also makes isCompatibleRegionNotSet false and skips the region dialog later in
        // this method.
        if(getApplicationContext().getResources().getBoolean(R.bool.isForCES)){
        	Recommend.setKeyValue(GateWayConnect.this, "region_value", "US");
    		Recommend.setKeyFlag(GateWayConnect.this, "region_flag", true);
    		String region = Recommend.getKeyValue(GateWayConnect.this, "region_value");
    		appInfo.setRegion(region);
        }
        
        // Started only after the region has been settled by the steps above.
        appInfo.startXmlDownLoad();

        btConnectStatus = (ImageView) findViewById(R.id.BT_Connect_Status);
        GateWayTitle = (ImageView) findViewById(R.id.GateWay_Title);

        recommText = (TextView) findViewById(R.id.RecommendCountS_Setting);

        btnSetting = (Button) findViewById(R.id.Setting);
        btnSetting.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // In an isForCES build the settings button does nothing; otherwise it opens
                // AppRadioSetting.
                if(getApplicationContext().getResources().getBoolean(R.bool.isForCES)){
    				return;
    			}
                
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AppRadioSetting.class);
                startActivity(intent);
            }
        });

        btnCompatibleApps = (Button) findViewById(R.id.CompatibleApps);
        // With region_flag already true, the list opens with first_flag false. Otherwise a
        // non-empty SIM country is uppercased and saved, for example us becomes US, with
        // region_flag true; first_flag is then set true in every case, overriding the false
        // written just before. Both paths use START_RECOMMAND, whose result re-runs the Bluetooth
        // check.
        btnCompatibleApps.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                boolean flag = false;
                flag = Recommend.getKeyFlag(GateWayConnect.this, "region_flag");
                Intent intent = new Intent();
                if (flag) {
                    Recommend.setKeyFlag(GateWayConnect.this, "first_flag", false);
                    intent.setClass(getApplicationContext(), CategoryList.class);
                    startActivityForResult(intent, START_RECOMMAND);
                } else {
                    String strCountry = telManager.getSimCountryIso();
                    if (!strCountry.equals("")) {
                        Recommend.setKeyValue(GateWayConnect.this, "region_value", strCountry.toUpperCase());
                        Recommend.setKeyFlag(GateWayConnect.this, "first_flag", false);
                        Recommend.setKeyFlag(GateWayConnect.this, "region_flag", true);
                        appInfo.setRegion(strCountry.toUpperCase());
                    }
                    Recommend.setKeyFlag(GateWayConnect.this, "first_flag", true);
                    intent.setClass(getApplicationContext(), CategoryList.class);
                    startActivityForResult(intent, START_RECOMMAND);
                }
            }
        });

        // setting_infos is the same file that onRequestPermissionsResult writes the storage
        // permission outcome into.
        sharedPreferences = getSharedPreferences("setting_infos",
                MODE_PRIVATE);

        // Register the broadcast receiver for BT
        mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Adapter STATE_ON always starts SPP and, once the screen is initialized, runs the
        // Bluetooth check. STATE_OFF, once initialized, closes the progress dialog, re-runs the
        // check and refreshes the icon. A bond state change, or a scan mode change to the one
        // value tested, only closes the progress dialog.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action
                        .equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                    int state = intent
                            .getIntExtra(
                                    BluetoothAdapter.EXTRA_SCAN_MODE,
                                    0);
                    if (state == 0x15) {
                        closeProgress();
                    }
                } else if (action
                        .equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON) {

                        // Started before the initialized check, so SPP starts even when the screen
                        // has not finished its first onResume.
                        ExtDeviceServiceIF.startSpp();

                        if (mIsInitialized)
                            showBTInfo();

                    } else if (state == BluetoothAdapter.STATE_OFF) {

                        if (mIsInitialized) {
                            closeProgress();
                            // This prompts again only if onActivityResult has cleared
                            // mIsShowedBTInfo since the last check; otherwise it returns at once.
                            showBTInfo();
                            setBTConnectStatus();

                        }
                    }
                } else if (action
                        .equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    closeProgress();
                }
            }
        };

        // Alternating taps on the two hidden debug buttons open the debug menu.
        ImageView btnDebug01 = (ImageView) findViewById(R.id.Btn_debug_01);
        btnDebug01.setSoundEffectsEnabled(false);
        btnDebug01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Even counts from 0 to 10 advance on this image. A tap here at an odd count
                // resets to 0, so a broken sequence must start over from this image.
                if (mDebugCount == 0 || mDebugCount == 2
                        || mDebugCount == 4 || mDebugCount == 6
                        || mDebugCount == 8 || mDebugCount == 10) {
                    mDebugCount++;
                } else {
                    mDebugCount = 0;
                }

            }
        });

        ImageView btnDebug02 = (ImageView) findViewById(R.id.Btn_debug_02);
        btnDebug02.setSoundEffectsEnabled(false);
        btnDebug02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Odd counts from 1 to 9 advance on this image. At 11, reached after six
                // alternating taps on each image starting with the first (twelve in all), the
                // debug menu opens and the count resets; any other tap also resets it.
                if (mDebugCount == 1 || mDebugCount == 3
                        || mDebugCount == 5 || mDebugCount == 7
                        || mDebugCount == 9) {
                    mDebugCount++;
                } else if (mDebugCount == 11) {

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            App_Debug_MainMenu.class);
                    startActivity(intent);

                    mDebugCount = 0;

                } else {
                    mDebugCount = 0;
                }
            }
        });

        // Registered only after every view is wired; mRegister records it for onDestroy.
        registerReceiver(mReceiver, mFilter);
        mRegister = true;

        // Shows the first setup dialog that applies, in the fixed order: permission (API 23 and
        // up), keyboard install, keyboard enable, default keyboard, usage access (above API 21),
        // region, then the Bluetooth check. The dialog listeners repeat the tail of this list, so
        // a new step has to be added here and to every continuation in onCreateDialog and
        // createConfirmDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkPermissions(this, mPermissions)) {

            showDialog(DIALOG_PERMISSION_REQUEST);

        } else if (isVKInstallDialogNeedShow()) {
            showDialog(DIALOG_VK_INSTALL);
        } else if (isVKEnableDialogNeedShow()) {
            showDialog(DIALOG_VK_TOSETTING);
        } else if (isVKDefaultEnableDialogNeedShow()) {
            showDialog(DIALOG_VK_DEFAULT_ENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && !FunctionSupport.isUsageStatsAllowed(this)) {
            showDialog(DIALOG_USAGE_STATS_SETTING);

        } else if (isCompatibleRegionNotSet()) {

            showDialog(GateWayConnect.DIALOG_CONFIRM_REGION);
            // Set right away as well as in onShow, so isNeedShowBTInfo already sees it before the
            // dialog actually appears.
            mIsShowRegionDialog = true;

        } else if (isNeedShowBTInfo()) {
            showBTInfo();
        }

    }

    /**
     * Returns true when the configuration locale's country is US, GB, ES or FR; any other country,
     * including an empty one, gives false.
     */
    private boolean isInValidRegion() {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isInValidRegion_in ");

        Configuration configuration = getResources().getConfiguration();
        String country = configuration.locale.getCountry();

        boolean res = (country.equals("US") || country.equals("GB")
                || country.equals("ES") || country.equals("FR"));

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isInValidRegion_out ");

        return res;
    }

    /**
     * True only when there is an active network and it reports itself available; no active network
     * gives false rather than an exception.
     */
    private boolean isNetWorkOK() {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isNetWorkOK_in ");

        ConnectivityManager mConnMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetWork = mConnMgr.getActiveNetworkInfo();
        boolean res = (mNetWork != null && mNetWork.isAvailable());

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isNetWorkOK_out ");

        return res;

    }

    /**
     * Runs the same keyboard checks as the three isVK...NeedShow methods, but shows a dialog
     * directly and records mhasInstall and mIsVKEnable. It shows at most one dialog: an installed
     * keyboard leads to the enable or default dialog, and no installed keyboard leads only to the
     * install dialog, and only when its stored flag allows.
     */
    private void showMessage() {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showMessage_in ");

        // Builds with isForOverseaRelease accept only CarVKName; the other builds accept any of
        // seven packages, the five versioned ones at 1.4.0 or newer.
        if (this.getApplicationContext().getResources().getBoolean(R.bool.isForOverseaRelease)) {

            String allIMEs = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ENABLED_INPUT_METHODS);

            if (!checkApkExist(CarVKName)) {

                mhasInstall = false;

            } else {
                mhasInstall = true;

                // contains matches the package name anywhere in the settings string, which lists
                // the enabled input method ids.
                if (!allIMEs.contains(CarVKName)) {

                    mIsVKEnable = false;

                    showDialog(DIALOG_VK_TOSETTING);
                    mIsShowVKDialog = true;

                } else {

                    mIsVKEnable = true;

                    final String currentIME = Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);

                    // The default keyboard dialog appears only when the keyboard is enabled but is
                    // not the current default, and the stored default flag still allows it.
                    if (!currentIME.contains(CarVKName)) {
                        boolean showDialog = this
                                .getSharedPreferences(PREFERENCES_VK_DEFAULT, MODE_PRIVATE)
                                .getBoolean(PREFERENCES_VK_DEFAULT_INFOSHOW, true);

                        if (showDialog) {

                            showDialog(DIALOG_VK_DEFAULT_ENABLE);
                            mIsShowVKDialog = true;
                        }
                    }
                }
            }

        } else {

            String allIMEs = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ENABLED_INPUT_METHODS);

            if (!checkApkExist(LinkWithVKName)
                    && !checkApkExist(CarVKName)
                    && !checkATOKExist(JustSystem_ATOK)
                    && !checkATOKExist(JustSystem_ATOK_TV)
                    && !checkATOKExist(JustSystem_ATOK_PV)
                    && !checkATOKExist(JustSystem_ATOK_MV)
                    && !checkATOKExist(JustSystem_ATOK_MTV)) {

                mhasInstall = false;

            } else {
                mhasInstall = true;

                if (!allIMEs.contains(LinkWithVKName)
                        && !allIMEs.contains(CarVKName)
                        && !checkATOKList(allIMEs, JustSystem_ATOK)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_TV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_PV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_MV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_MTV)) {

                    mIsVKEnable = false;

                    showDialog(DIALOG_VK_TOSETTING);
                    mIsShowVKDialog = true;

                } else {

                    mIsVKEnable = true;

                    final String currentIME = Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);

                    if (!currentIME.contains(LinkWithVKName)
                            && !currentIME.contains(CarVKName)
                            && !checkATOKList(currentIME, JustSystem_ATOK)
                            && !checkATOKList(currentIME, JustSystem_ATOK_TV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_PV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_MV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_MTV)) {

                        boolean showDialog = this
                                .getSharedPreferences(PREFERENCES_VK_DEFAULT, MODE_PRIVATE)
                                .getBoolean(PREFERENCES_VK_DEFAULT_INFOSHOW, true);

                        if (showDialog) {

                            showDialog(DIALOG_VK_DEFAULT_ENABLE);
                            mIsShowVKDialog = true;
                        }
                    }
                }
            }
        }

        // Checked after both branches: mhasInstall is false only when no accepted package was
        // found, and the stored flag lets the user turn this dialog off.
        boolean vkinfoshow =
                this.getSharedPreferences(PREFERENCES_VK_INSTALL, MODE_PRIVATE).getBoolean(PREFERENCES_VK_INSTALL_INFOSHOW, true);

        if (vkinfoshow && !mhasInstall) {
            showDialog(DIALOG_VK_INSTALL);
            mIsShowVKDialog = true;
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showMessage_out ");
    }

    /**
     * Uses getPackageInfo with no flags and treats NameNotFoundException as not installed.
     */
    public boolean checkApkExist(String packageName) {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return info != null;
    }

    /**
     * Requires the package to be installed and its versionName to be at least the base version.
     */
    public boolean checkATOKExist(String packageName) {
        if (!checkApkExist(packageName)) {
            return false;
        }

        // Fallback used only if the package disappears between the two lookups; 1.3.0 compares
        // below 1.4.0, so the method then returns false.
        String version = "1.3.0";
        try {
            version = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        }
        // Compares the version strings part by part as numbers. For example "1.4.2" and "1.10.0"
        // against "1.4.0" give a positive value and pass, while "1.3.9" gives a negative value
        // and fails.
        return compareVersion(version, JustSystem_BaseVer) >= 0;
    }

    /**
     * Compares dotted version names part by part as numbers; a missing part counts as 0.
     */
    static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // The loop runs to the longer length, so 1.4 against 1.4.0 runs three rounds and returns
        // 0.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Each part keeps only its leading digits, so a suffix is dropped (2b reads as 2) and
            // a part with no leading digit reads as 0.
            String x = i < a.length ? a[i].replaceAll("\\D.*", "") : "";
            String y = i < b.length ? b[i].replaceAll("\\D.*", "") : "";
            long nx = x.isEmpty() ? 0 : Long.parseLong(x);
            long ny = y.isEmpty() ? 0 : Long.parseLong(y);
            // The first differing part decides the result: 1.10 against 1.9 returns 1 because 10 >
            // 9, which a plain string comparison would get the other way round.
            if (nx != ny) {
                return nx < ny ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * True only when the package is installed at 1.4.0 or newer and its name appears in imeList. A
     * missing package keeps the 1.3.0 fallback, which compares below the base, so it returns false
     * without scanning the list.
     */
    public boolean checkATOKList(String imeList, String packageName) {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_checkATOKList_in ");

        String version = "1.3.0";
        try {
            version = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        }

        if (compareVersion(version, JustSystem_BaseVer) < 0) {
            return false;
        }

        if (imeList.contains(packageName)) {
            return true;
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_checkATOKList_out ");

        return false;
    }

    /**
     * Undoes onCreate after the base teardown: unregisters the receiver only if it was registered,
     * removes this instance from the app's list and clears the status image.
     */
    protected void onDestroy() {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onDestroy_in ");

        super.onDestroy();
        if (mRegister) {
            unregisterReceiver(mReceiver);
        }

        ToyotaLauncherApp app = ((ToyotaLauncherApp) getApplicationContext());
        app.remove(this);

        if (btConnectStatus != null)
            btConnectStatus.setImageResource(0);

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onDestroy_out ");
    }

    /**
     * Withdraws this instance from checkPageShow, so a paused screen is never used as the context
     * for starting MainActivity there.
     */
    protected void onPause() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onPause_in ");

        super.onPause();

        mGateWayConnect = null;

        misGateWayConect = false;

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onPause_out ");

    }

    /**
     * Forwards to MainActivity first when bGotoMain or advanced mode asks for it. It then
     * refreshes the icon, title and recommendation count, forwards again for third-party builds or
     * the debug home option, and only then shows a pending matching message and marks the instance
     * as resumed and initialized.
     */
    protected void onResume() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onResume_in ");

        super.onResume();

        if (bGotoMain || ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
            Intent intentm = new Intent();
            intentm.setClass(this, MainActivity.class);
            startActivity(intentm);
            // Cleared after starting MainActivity so the request fires once; this early return
            // leaves the instance unregistered for checkPageShow.
            bGotoMain = false;
            return;
        }

        setBTConnectStatus();
        GateWayTitle.setImageResource(R.drawable.icon_appradio);

        if (recommText != null) {
            // A count of zero hides the badge; otherwise getAppsCount is read a second time and
            // that value is shown.
            if (appInfo.getAppsCount(this) == 0) {
                recommText.setVisibility(View.INVISIBLE);
            } else {
                recommText.setText(String.valueOf(appInfo.getAppsCount(this)));
                recommText.setVisibility(View.VISIBLE);
            }

        }


        // Returning here also skips mIsInitialized, so on this screen the receiver's adapter
        // checks stay off until a resume gets past these checks.
        if (this.getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            return;
        } else if (App_Debug_MainMenu.isToLauncherHome()) {

            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            return;
        }

        // Shown only after the forwarding checks pass, so a forwarded resume keeps the flag set
        // for a later one.
        if (bShowMatchingMsg) {
            showMatchingMsg();
            bShowMatchingMsg = false;
        }

        mGateWayConnect = this;
        misGateWayConect = true;

        mIsInitialized = true;

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onResume_out ");

    }

    /**
     * Called with a popup flag and a page index. It starts MainActivity only when popup is true,
     * page is 0 and this screen is currently resumed, using the stored instance as the context.
     */
    public static void checkPageShow(boolean popup, int page) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_checkPageShow_in ");

        if (mGateWayConnect == null)
            return;

        if (popup && misGateWayConect && page == 0) {
            Intent intent = new Intent();
            intent.setClass(mGateWayConnect, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mGateWayConnect.startActivity(intent);

        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_checkPageShow_out ");
    }

    /**
     * Back always opens the exit confirmation and is consumed; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onKeyDown_in ");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // backkey

                showDialog(DIALOG_CONFIRM_EXIT);

                return true;
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onKeyDown_out ");

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private void showMatchingMsg() {
        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showMatchingMsg_in ");

        showDialog(DIALOG_MATCHING_MSG);

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showMatchingMsg_out ");

    }

    /**
     * Takes the content from createConfirmDialog, then attaches the listeners that keep the show
     * flags current and continue the setup chain. Because showDialog reuses the Dialog for an id,
     * these listeners run every time that id is shown again.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onCreateDialog_in ");

        Dialog dialog = null;

        dialog = createConfirmDialog(dialogID);

        switch (dialogID) {
            // The region flag follows the real dialog state, whichever path opened or closed the
            // dialog.
            case DIALOG_CONFIRM_REGION:

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        mIsShowRegionDialog = false;

                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        mIsShowRegionDialog = true;

                    }
                });

                break;

            case DIALOG_VK_INSTALL:

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        mIsShowVKDialog = false;

                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        mIsShowVKDialog = true;

                    }
                });

                break;

            case DIALOG_VK_TOSETTING:

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        mIsShowVKDialog = false;

                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        mIsShowVKDialog = true;

                    }
                });

                break;

            case DIALOG_VK_DEFAULT_ENABLE:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        mIsShowVKDialog = false;

                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        mIsShowVKDialog = true;

                    }
                });

                // Cancel continues the chain at the usage access step, the same place the positive
                // button goes, so skipping this dialog still reaches the region and Bluetooth
                // steps.
                dialog.setOnCancelListener(new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                            showDialog(DIALOG_USAGE_STATS_SETTING);
                        } else if (isCompatibleRegionNotSet()) {

                            showDialog(DIALOG_CONFIRM_REGION);
                            mIsShowRegionDialog = true;

                        } else if (isNeedShowBTInfo()) {
                            showBTInfo();
                        }

                    }
                });

                break;

            case DIALOG_USAGE_STATS_SETTING:

                // Runs on every dismiss, including the one the positive button triggers, and
                // continues with region, then Bluetooth. The isFinishing check keeps it from
                // opening dialogs while the screen is closing. The positive button also runs these
                // steps itself; the mIsShowedBTInfo guard keeps the Bluetooth check from running
                // twice.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (isFinishing()) {
                            return;
                        }

                        if (isCompatibleRegionNotSet()) {

                            showDialog(DIALOG_CONFIRM_REGION);
                            mIsShowRegionDialog = true;

                        } else if (isNeedShowBTInfo()) {
                            showBTInfo();
                        }

                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                });

                break;

            case DIALOG_PERMISSION_REQUEST:

                // The chain moves on as soon as this dialog closes, without waiting for
                // onRequestPermissionsResult, so the next step starts while the permission request
                // is still pending.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (isFinishing()) {
                            return;
                        }

                        if (isVKInstallDialogNeedShow()) {
                            showDialog(DIALOG_VK_INSTALL);
                        } else if (isVKEnableDialogNeedShow()) {
                            showDialog(DIALOG_VK_TOSETTING);
                        } else if (isVKDefaultEnableDialogNeedShow()) {
                            showDialog(DIALOG_VK_DEFAULT_ENABLE);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                            showDialog(DIALOG_USAGE_STATS_SETTING);
                        } else if (isCompatibleRegionNotSet()) {

                            showDialog(DIALOG_CONFIRM_REGION);
                            mIsShowRegionDialog = true;

                        } else if (isNeedShowBTInfo()) {
                            showBTInfo();
                        }

                    }
                });

                break;

            default:
                break;
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onCreateDialog_out ");

        return dialog;
    }

    /**
     * Builds the AlertDialog content for a dialog id, using AlertDialogTheme on API 23 and up and
     * the default theme below that.
     */
    protected Dialog createConfirmDialog(int dialogId) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_createConfirmDialog_in ");

        AlertDialog.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        switch (dialogId) {
            // Confirming stops the kit, calls the app's finishAll and ends the process with
            // System.exit(0), which also resets every static field in this class.
            case DIALOG_CONFIRM_EXIT: {

                builder.setTitle(R.string.STR_01_01_04_ID_06);
                builder.setIcon(R.drawable.message_icon_check);
                builder.setMessage(R.string.STR_01_01_04_ID_08);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_03,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();

                                ToyotaAdvancedAppModeKit
                                        .tStopToyotaAdvancedAppModeKit(
                                                getApplicationContext(),
                                                RequiredListener.Instance());

                                ((ToyotaLauncherApp) getApplicationContext()).finishAll();
                                System.exit(0);

                            }
                        });
                builder.setNegativeButton(R.string.STR_01_01_04_ID_09,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();

                            }
                        });

                break;
            }

            case DIALOG_CONFIRM_REGION: {

                builder.setTitle(R.string.STR_01_01_04_ID_06);
                builder.setMessage(R.string.STR_01_01_04_ID_05);
                builder.setIcon(R.drawable.message_icon_check);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_03,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                mCompatibleConfirmDialog = dialog;

                                dialog.dismiss();

                                // Same region logic as the compatible apps button: a SIM country
                                // such as us is saved as US with region_flag true, while an empty
                                // SIM country leaves the region unset, so isCompatibleRegionNotSet
                                // stays true. first_flag ends up true either way.
                                String strCountry = telManager.getSimCountryIso();
                                if (!strCountry.equals("")) {
                                    Recommend.setKeyValue(GateWayConnect.this, "region_value", strCountry.toUpperCase());
                                    Recommend.setKeyFlag(GateWayConnect.this, "first_flag", false);
                                    Recommend.setKeyFlag(GateWayConnect.this, "region_flag", true);
                                    appInfo.setRegion(strCountry.toUpperCase());
                                }
                                Recommend.setKeyFlag(GateWayConnect.this, "first_flag", true);
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), CategoryList.class);
                                startActivityForResult(intent, MOVE_TO_COMPATIBLE);

                            }
                        });

                // Back closes the region dialog without setting a region and goes straight to the
                // Bluetooth check; returning true consumes the key so the default back handling
                // does not also run.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            dialog.dismiss();

                            showBTInfo();

                            return true;
                        }

                        return false;
                    }
                });

                break;
            }

            case DIALOG_VK_INSTALL:

                builder.setTitle(R.string.STR_01_01_04_ID_06);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_12,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mKeyboardInstallDialog = dialog;

                                dialog.dismiss();
                                Intent i = new Intent(Intent.ACTION_VIEW);

                                // The store search query is chosen first by isForOverseaRelease,
                                // then by a JP locale country; every other case uses the same
                                // query as the overseas build.
                                if (GateWayConnect.this.getApplicationContext().getResources().getBoolean(R.bool.isForOverseaRelease)) {
                                    i.setData(Uri.parse("market://search?q=Pioneer,CarKeyboard"));

                                } else if (getResources().getConfiguration().locale.getCountry().equals("JP")) {
                                    i.setData(Uri.parse("market://search?q=Pioneer,ATOK"));
                                } else {
                                    i.setData(Uri.parse("market://search?q=Pioneer,CarKeyboard"));
                                }

                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(i, MOVE_TO_KEYBOARD_INSTALL_SEARCH);
                            }
                        });

                // Declining moves on to the enable check. With nothing installed, both keyboard
                // checks are false, so the chain normally continues at usage access.
                builder.setNegativeButton(R.string.STR_01_01_04_ID_09,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                if (isVKEnableDialogNeedShow()) {
                                    showDialog(DIALOG_VK_TOSETTING);
                                } else if (isVKDefaultEnableDialogNeedShow()) {
                                    showDialog(DIALOG_VK_DEFAULT_ENABLE);
                                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                        && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                                    showDialog(DIALOG_USAGE_STATS_SETTING);
                                } else if (isCompatibleRegionNotSet()) {

                                    showDialog(DIALOG_CONFIRM_REGION);
                                    mIsShowRegionDialog = true;

                                } else if (isNeedShowBTInfo()) {
                                    showBTInfo();
                                }

                            }
                        });

                // Cancel continues exactly as the negative button does.
                builder.setOnCancelListener(new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                        if (isVKEnableDialogNeedShow()) {
                            showDialog(DIALOG_VK_TOSETTING);
                        } else if (isVKDefaultEnableDialogNeedShow()) {
                            showDialog(DIALOG_VK_DEFAULT_ENABLE);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                            showDialog(DIALOG_USAGE_STATS_SETTING);
                        } else if (isCompatibleRegionNotSet()) {

                            showDialog(DIALOG_CONFIRM_REGION);
                            mIsShowRegionDialog = true;

                        } else if (isNeedShowBTInfo()) {
                            showBTInfo();
                        }

                    }
                });

                LayoutInflater li = LayoutInflater.from(this);
                View view = li.inflate(R.layout.alertdialog, null);

                // Checking the box stores false for the show flag, so isVKInstallDialogNeedShow
                // and showMessage stop offering this dialog; unchecking stores true again. The
                // value is written on each click, not when the dialog closes.
                final CheckBox cBox = (CheckBox) view.findViewById(R.id.checkBox1);
                cBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SharedPreferences preferences =
                                GateWayConnect.this.getSharedPreferences(PREFERENCES_VK_INSTALL, MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(PREFERENCES_VK_INSTALL_INFOSHOW, !cBox.isChecked());
                        editor.apply();
                    }
                });

                TextView mTextView = (TextView) view.findViewById(R.id.textView1);
                mTextView.setText(R.string.STR_01_01_04_ID_10);

                builder.setIcon(R.drawable.message_icon_check);
                builder.setView(view);
                break;

            case DIALOG_VK_TOSETTING:

                builder.setTitle(R.string.STR_01_01_04_ID_06);
                builder.setMessage(R.string.STR_01_01_04_ID_13);
                builder.setIcon(R.drawable.message_icon_check);
                // Opens the input method settings. Unlike the negative button, this path does not
                // continue the chain, and MOVE_TO_KEYBOARD_SETTING has no handling when it
                // returns.
                builder.setPositiveButton(R.string.STR_01_01_04_ID_14,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mKeyboardSettingDialog = dialog;

                                dialog.dismiss();

                                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivityForResult(intent, MOVE_TO_KEYBOARD_SETTING);

                            }
                        });

                // Declining skips the default keyboard step and continues at usage access, as does
                // cancel below.
                builder.setNegativeButton(R.string.STR_01_01_04_ID_09,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                        && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                                    showDialog(DIALOG_USAGE_STATS_SETTING);
                                } else if (isCompatibleRegionNotSet()) {

                                    showDialog(DIALOG_CONFIRM_REGION);
                                    mIsShowRegionDialog = true;

                                } else if (isNeedShowBTInfo()) {
                                    showBTInfo();
                                }

                            }
                        });

                builder.setOnCancelListener(new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                            showDialog(DIALOG_USAGE_STATS_SETTING);
                        } else if (isCompatibleRegionNotSet()) {

                            showDialog(DIALOG_CONFIRM_REGION);
                            mIsShowRegionDialog = true;

                        } else if (isNeedShowBTInfo()) {
                            showBTInfo();
                        }

                    }
                });

                break;

            // Has no negative button. Confirming only closes the dialog and continues at usage
            // access, and cancel does the same through the listener added in onCreateDialog.
            case DIALOG_VK_DEFAULT_ENABLE:

                builder.setTitle(R.string.STR_01_01_04_ID_12);
                builder.setMessage(R.string.STR_01_01_04_ID_15);
                builder.setIcon(R.drawable.message_icon_check);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_03,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();


                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                        && !FunctionSupport.isUsageStatsAllowed(GateWayConnect.this)) {
                                    showDialog(DIALOG_USAGE_STATS_SETTING);
                                } else if (isCompatibleRegionNotSet()) {

                                    showDialog(DIALOG_CONFIRM_REGION);
                                    mIsShowRegionDialog = true;

                                } else if (isNeedShowBTInfo()) {
                                    showBTInfo();
                                }

                            }
                        });
                break;
            case DIALOG_MATCHING_MSG:
                builder.setMessage(R.string.STR_01_01_04_ID_07);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_03,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();

                            }
                        });
                break;

            // Not cancelable, so only the positive button closes it. The button opens usage access
            // settings with startActivity, so no result comes back, and continues the chain right
            // away.
            case DIALOG_USAGE_STATS_SETTING:
                builder.setTitle(R.string.STR_01_01_04_ID_17);
                builder.setMessage(R.string.STR_01_01_04_ID_18);
                builder.setIcon(R.drawable.message_icon_check);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_19,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);

                                startActivity(intent);

                                dialog.dismiss();

                                if (isCompatibleRegionNotSet()) {

                                    showDialog(DIALOG_CONFIRM_REGION);
                                    mIsShowRegionDialog = true;

                                } else if (isNeedShowBTInfo()) {
                                    showBTInfo();
                                }

                            }
                        });

                break;

            // Not cancelable. The button requests all three permissions under request code 1024,
            // which onRequestPermissionsResult checks, but only when at least one is still denied.
            case DIALOG_PERMISSION_REQUEST:
                builder.setTitle(R.string.STR_01_01_04_ID_17);
                builder.setIcon(R.drawable.message_icon_check);
                builder.setMessage(R.string.STR_01_01_04_ID_23);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.STR_01_01_04_ID_19,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The loop stops at the first denied permission, so
                                // requestPermissions is called once with the whole array.
                                for (String permission : mPermissions) {
                                    int checkOkay = ContextCompat.checkSelfPermission(GateWayConnect.this, permission);

                                    if (checkOkay == PackageManager.PERMISSION_DENIED) {
                                        ActivityCompat.requestPermissions(GateWayConnect.this, mPermissions, 1024);
                                        break;
                                    }
                                }
                                dialog.dismiss();


                            }
                        });

                break;

            default:
                break;
        }

        AlertDialog alert = builder.create();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_createConfirmDialog_out ");

        return alert;
    }

    public static boolean isbGotoMain() {
        return bGotoMain;
    }

    /**
     * Lets other screens request a forward to MainActivity on this screen's next onResume.
     */
    public static void setbGotoMain(boolean bGotoMain) {
        GateWayConnect.bGotoMain = bGotoMain;
    }

    public static void setbShowMatchingMsg(boolean bShowMatchingMsg) {
        GateWayConnect.bShowMatchingMsg = bShowMatchingMsg;
    }

    /**
     * The Bluetooth check is allowed whenever the region dialog is not showing; for example, it
     * becomes true as soon as the region dialog's dismiss listener runs.
     */
    private boolean isNeedShowBTInfo() {
        return !mIsShowRegionDialog;
    }

    /**
     * Runs at most once until onActivityResult clears mIsShowedBTInfo. A null adapter counts as
     * disabled and also leads to the enable request; with the adapter on, it only marks the check
     * as done.
     */
    private void showBTInfo() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showBTInfo_in ");

        if (mIsShowedBTInfo) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        boolean isBTOpen = (adapter != null ? adapter.isEnabled() : false);

        if (!isBTOpen) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        mIsShowedBTInfo = true;

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showBTInfo_out ");

    }

    /**
     * Shows the error icon when there is no adapter or the adapter is off. Otherwise it maps
     * getSppState() to an icon using the STATE_* values.
     */
    private void setBTConnectStatus() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_setBTConnectStatus_in ");

        getSharedPreferences("jp.selvedex.toyota.aamservice.bt.Address", Context.MODE_PRIVATE);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        boolean isBTOpen = (adapter != null ? adapter.isEnabled() : false);

        if (!isBTOpen) {
            int resId = R.drawable.icon_bt_error;

            if (btConnectStatus != null)
                btConnectStatus.setImageResource(resId);
            return;
        }

        if (btConnectStatus != null) {

            int resId = getSppState();

            switch (resId) {
                case STATE_NONE:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_error);
                    break;

                case STATE_ACCEPT:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_waiting);
                    break;

                case STATE_CONNECTING:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_connecting);
                    break;

                case STATE_CONNECTED:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_finish);
                    break;

                case STATE_EXCEPTION:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_error);
                    break;

                default:
                    btConnectStatus
                            .setImageResource(R.drawable.icon_bt_waiting);
                    break;
            }
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_setBTConnectStatus_out ");

    }

    public void getApps() {

    }

    public void handleException() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleException_in ");

        super.handleException();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleException_out ");
    }

    /**
     * Each connection handler sets its icon before calling the base handler; a null icon view, as
     * after an early onCreate return, skips only the icon.
     */
    public void handleReset() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleReset_in ");

        if (btConnectStatus != null) {
            btConnectStatus
                    .setImageResource(R.drawable.icon_bt_error);

        }

        super.handleReset();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleReset_out ");
    }

    /**
     * Also closes the progress dialog, but only when the icon view exists.
     */
    public void handleConnected() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleConnected_in ");

        if (btConnectStatus != null) {
            btConnectStatus
                    .setImageResource(R.drawable.icon_bt_finish);

            closeProgress();
        }

        super.handleConnected();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleConnected_out ");
    }

    public void handleConnecting() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleConnecting_in ");

        if (btConnectStatus != null) {
            btConnectStatus
                    .setImageResource(R.drawable.icon_bt_connecting);

        }

        super.handleConnecting();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleConnecting_out ");
    }

    public void handleAccept() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleAccept_in ");

        if (btConnectStatus != null) {
            btConnectStatus
                    .setImageResource(R.drawable.icon_bt_waiting);
        }

        super.handleAccept();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_handleAccept_out ");
    }

    /**
     * Dismisses any earlier dialog first so only one is tracked. The new one is cancelable, and
     * canceling it does not clear mProgress, so a later closeProgress dismisses it again.
     */
    public static void showProgress(Context context,
                                    CharSequence message) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showProgress_in ");

        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        mProgress = new ProgressDialog(context);

        mProgress.setMessage(message);
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(true);

        mProgress.show();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_showProgress_out ");
    }

    /**
     * Static so the receiver and handlers can close the dialog without an instance. If dismiss
     * throws, the exception is printed and mProgress keeps its reference, so a later call tries
     * again.
     */
    public static void closeProgress() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_closeProgress_in ");

        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_closeProgress_out ");

    }

    /**
     * Resumes the flow after activities started from here. START_RECOMMAND clears mIsShowedBTInfo
     * and runs the Bluetooth check straight away; START_BT_SETTING_DIALOG and REQUEST_ENABLE_BT
     * only clear it; MOVE_TO_COMPATIBLE runs the check without clearing it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onActivityResult_in ");

        switch (requestCode) {
            case 23:
                // For request code 23, a result code equal to BT_RESULT_OK opens the discovery
                // wait message, which the receiver or handleConnected later closes.
                if (resultCode == BT_RESULT_OK) {
                    showProgress(this,
                            getString(R.string.btconnect_discovery_wait));
                }
                break;
            case START_RECOMMAND:
                mIsShowedBTInfo = false;

                showBTInfo();
                break;

            case START_BT_SETTING_DIALOG:
                mIsShowedBTInfo = false;
                break;

            // After the enable prompt returns, accepted or not, only the flag is cleared; an
            // accepted prompt then leads to a STATE_ON broadcast whose receiver branch runs the
            // check again.
            case REQUEST_ENABLE_BT:
                int okResult = BT_RESULT_OK;
                mIsShowedBTInfo = false;
                break;

            case MOVE_TO_COMPATIBLE:

                // Dismisses the captured region dialog again only while it is still marked as
                // showing, then runs the Bluetooth check.
                if (mIsShowRegionDialog && mCompatibleConfirmDialog != null) {
                    mCompatibleConfirmDialog.dismiss();
                    mCompatibleConfirmDialog = null;
                }
                showBTInfo();
                break;

            case MOVE_TO_KEYBOARD_SETTING:
                break;

            case MOVE_TO_KEYBOARD_INSTALL_SEARCH:
                break;

            default:
                break;
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onActivityResult_out ");

    }

    /**
     * The callback ignores bLink and only refreshes the status icon from the adapter and SPP
     * state.
     */
    @Override
    public void onToyotaCertifiedResult(boolean bLink) {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onCertifiedResult_in ");

        setBTConnectStatus();

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_onCertifiedResult_out ");
    }

    /**
     * True when the stored show flag is on and no accepted keyboard is installed. Example: outside
     * the overseas build, with only a versioned package at 1.3.5 installed, every check is false,
     * so it returns true.
     */
    private boolean isVKInstallDialogNeedShow() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKInstallDialogNeedShow_in ");

        Resources res = getResources();
        boolean isOversea =
                res.getBoolean(R.bool.isForOverseaRelease);

        boolean vkinfoshow =
                this.getSharedPreferences(PREFERENCES_VK_INSTALL, MODE_PRIVATE).getBoolean(PREFERENCES_VK_INSTALL_INFOSHOW, true);

        if (vkinfoshow) {

            if (isOversea) {
                if (!checkApkExist(CarVKName)) {
                    return true;
                }
            } else {
                if (!checkApkExist(LinkWithVKName)
                        && !checkApkExist(CarVKName)
                        && !checkATOKExist(JustSystem_ATOK)
                        && !checkATOKExist(JustSystem_ATOK_TV)
                        && !checkATOKExist(JustSystem_ATOK_PV)
                        && !checkATOKExist(JustSystem_ATOK_MV)
                        && !checkATOKExist(JustSystem_ATOK_MTV)) {
                    return true;
                }
            }
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKInstallDialogNeedShow_out ");

        return false;

    }

    /**
     * True when an accepted keyboard is installed but none appears in the enabled input methods.
     * The installed package and the enabled one do not have to be the same.
     */
    private boolean isVKEnableDialogNeedShow() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKEnableDialogNeedShow_in ");

        Resources res = getResources();
        boolean isOversea =
                res.getBoolean(R.bool.isForOverseaRelease);

        String allIMEs = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);

        if (isOversea) {
            if (checkApkExist(CarVKName)) {
                if (!allIMEs.contains(CarVKName)) {
                    return true;
                }
            }
        } else {
            if (checkApkExist(LinkWithVKName)
                    || checkApkExist(CarVKName)
                    || checkATOKExist(JustSystem_ATOK)
                    || checkATOKExist(JustSystem_ATOK_TV)
                    || checkATOKExist(JustSystem_ATOK_PV)
                    || checkATOKExist(JustSystem_ATOK_MV)
                    || checkATOKExist(JustSystem_ATOK_MTV)) {
                if (!allIMEs.contains(LinkWithVKName)
                        && !allIMEs.contains(CarVKName)
                        && !checkATOKList(allIMEs, JustSystem_ATOK)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_TV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_PV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_MV)
                        && !checkATOKList(allIMEs, JustSystem_ATOK_MTV)) {
                    return true;
                }
            }
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKEnableDialogNeedShow_out ");

        return false;
    }

    /**
     * True when an accepted keyboard is installed and enabled, none of them is the default input
     * method and the default flag still allows the dialog. The install and enable checks come
     * earlier in every chain, so this only decides once they return false.
     */
    private boolean isVKDefaultEnableDialogNeedShow() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKDefaultEnableDialogNeedShow_in ");

        Resources res = getResources();
        boolean isOversea =
                res.getBoolean(R.bool.isForOverseaRelease);

        String allIMEs = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);

        boolean isShow = this
                .getSharedPreferences(PREFERENCES_VK_DEFAULT, MODE_PRIVATE)
                .getBoolean(PREFERENCES_VK_DEFAULT_INFOSHOW, true);

        if (isOversea) {
            if (checkApkExist(CarVKName)) {

                if (allIMEs.contains(CarVKName)) {

                    final String currentIME = Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);
                    if (!currentIME.contains(CarVKName) && isShow) {
                        return true;
                    }
                }
            }
        } else {
            if (checkApkExist(LinkWithVKName)
                    || checkApkExist(CarVKName)
                    || checkATOKExist(JustSystem_ATOK)
                    || checkATOKExist(JustSystem_ATOK_TV)
                    || checkATOKExist(JustSystem_ATOK_PV)
                    || checkATOKExist(JustSystem_ATOK_MV)
                    || checkATOKExist(JustSystem_ATOK_MTV)) {
                if (allIMEs.contains(LinkWithVKName)
                        || allIMEs.contains(CarVKName)
                        || checkATOKList(allIMEs, JustSystem_ATOK)
                        || checkATOKList(allIMEs, JustSystem_ATOK_TV)
                        || checkATOKList(allIMEs, JustSystem_ATOK_PV)
                        || checkATOKList(allIMEs, JustSystem_ATOK_MV)
                        || checkATOKList(allIMEs, JustSystem_ATOK_MTV)) {
                    final String currentIME = Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);
                    if (!currentIME.contains(LinkWithVKName)
                            && !currentIME.contains(CarVKName)
                            && !checkATOKList(currentIME, JustSystem_ATOK)
                            && !checkATOKList(currentIME, JustSystem_ATOK_TV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_PV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_MV)
                            && !checkATOKList(currentIME, JustSystem_ATOK_MTV) && isShow) {
                        return true;
                    }
                }
            }
        }

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isVKDefaultEnableDialogNeedShow_out ");

        return false;
    }

    /**
     * Reads region_flag from PREFERENCES_NAME with a default of false, so a fresh install reports
     * the region as not set.
     */
    private boolean isCompatibleRegionNotSet() {

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isCompatibleRegionNotSet_in ");

        SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        boolean REGION_FLAG = preferences.getBoolean("region_flag", false);

        ExtScreenHelper.ExtLog_Debug("GateWayConnect_isCompatibleRegionNotSet_out ");

        return !REGION_FLAG;
    }

    /**
     * Returns true when at least one permission is denied, meaning a request is needed; below API
     * 23 it returns false because runtime permissions do not apply there.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        for (String permission : permissions) {
            int checkOkay = ContextCompat.checkSelfPermission(context, permission);

            if (checkOkay == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }

        return false;
    }

    private boolean isNeedShowVersionUpCaution() {
        return false;

    }

    /**
     * For request code 1024, records only the storage permission's outcome in setting_infos: true
     * when denied, false when granted. The calendar permissions are not stored, and an empty
     * grantResults, as when the request is interrupted, writes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            builder.append(permission + "\r\n");
        }


        if (requestCode == 1024) {

            SharedPreferences sharedPreferences = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        sharedPreferences.edit().putBoolean(WRITE_EXTERNAL_STORAGE_PERMISSION, true).apply();
                    }

                } else {

                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        sharedPreferences.edit().putBoolean(WRITE_EXTERNAL_STORAGE_PERMISSION, false).apply();
                    }

                }
            }
        }
    }
}
