package jp.selvedex.toyota.aamservice.app;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.SettingReceiver;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.app.touchball;
import jp.selvedex.toyota.ToyotaLauncher.common.FunctionSupport;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;
import jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl;
import jp.selvedex.toyota.aamkit.common.aidl.ISppControl;
import jp.selvedex.toyota.aamkit.common.aidl.MessageCreator;
import jp.selvedex.toyota.aamkit.common.event.EventDeliver;
import jp.selvedex.toyota.aamkit.common.event.EventProcessThread;
import jp.selvedex.toyota.aamkit.common.event.PEventInputManager;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.bt.BtHandler;
import jp.selvedex.toyota.aamservice.event.BtPFDataReceiver;
import jp.selvedex.toyota.aamservice.event.LocalDefine;
import jp.selvedex.toyota.aamservice.event.Server_Data_Receiver;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;
import jp.selvedex.toyota.aamservice.protocol.CertificationProtocolMachine;
import jp.selvedex.toyota.aamservice.protocol.SACProtocolMachine;

/**
 * Receives both link-level Bluetooth events (handleAccept, handleConnecting, handleConnected,
 * handleReset, handleException) and decoded accessory messages (the onRemote* methods). Most of
 * those handlers dereference mService without a null check, so the wrapper must be set before the
 * first event arrives.
 */
public class ExtBaseService extends Service  implements BtHandler.BTListener,SACProtocolMachine.SACProtocolCallBack.OnRemoteListener{
	/**
	 * onCreate does its registration, overlay setup and foreground start only while this flag is
	 * false; this class never sets it, so an instance whose flag is already true skips all of that
	 * wiring.
	 */
	protected static boolean mbFirstCreated = false;
	/**
	 * Threshold in characters on the running total kept in logBufferSize; once the total passes
	 * it, debugLog evicts the oldest line for each new one instead of only appending.
	 */
	static final int BufferSizeMax = 10240;
	/**
	 * Zero-length byte arrays used purely as monitor objects, each guarding one piece of shared
	 * state. mCallBackLock wraps every beginBroadcast/finishBroadcast pass, because a
	 * RemoteCallbackList allows only one broadcast at a time and several threads broadcast over
	 * the same list.
	 */
	static byte[] mCallBackLock = new byte[0];
	static byte[] mMessangerLock = new byte[0];
	static byte[] mSppDataLock = new byte[0];
	static byte[] mRemoteCtlCallBackLock = new byte[0];
	/**
	 * Despite its name this is a lock, not a Handler: it guards creating and tearing down
	 * mHDMICertifyThread and mHDMICertifyHandler, which the poll runnable and sendAdvancedMode
	 * both touch.
	 */
	static byte[] mHDMIMatchingHandler = new byte[0];
	static byte[] mLogToBufferLock = new byte[0];
	static byte[] mAppTokenListLock = new byte[0];
	static byte[] mVersionListLock = new byte[0];
	static byte[] mMetaDataStsLock = new byte[0];
	static byte[] mAppImageDataLock = new byte[0];
	public static boolean isFor3rd = false;
	/**
	 * Lines stored by debugLog. logBufferSize is the sum of the lengths of every line ever added;
	 * eviction does not subtract from it, so once it passes BufferSizeMax every later line
	 * replaces the oldest one and the number of held lines stays fixed.
	 */
	static List<String> logBuffer = new ArrayList<String>();
	static int logBufferSize = 0;
	protected boolean mBtConnected = false;
	protected boolean mBtStarted = false;
	protected BtPFDataReceiver dataReceiver = null;
	/**
	 * Answers whether a given package is the front app; injection, remote-app launch and the
	 * messenger helpers use it to choose between local injection and a package's messenger.
	 */
	protected FrontAplMonitor mFrontAplMonitor = new FrontAplMonitor();
	/**
	 * Single worker thread whose handler receives the SmartPhonePFEventSender calls posted from
	 * binder threads and accessory callbacks, so those sends run one at a time in the order they
	 * were posted.
	 */
	protected EventProcessThread mSerializeThread = new EventProcessThread(
	        SERIALIZE_THREAD); // jp.selvedex.toyota.aamkit.common.event.EventProcessThread

	protected IntentFilter mPackageFilter;
	protected BroadcastReceiver mPackageReceiver;
	protected BroadcastReceiver mLocaleChangedReceiver;

	/**
	 * Keyboard packages for which the static AddRecToAppTokenList returns 0 instead of assigning
	 * an app token.
	 */
	private final static String CarVKName = "jp.selvedex.tea.global.carkeyboard";
	private final static String LinkWithVKName = "jp.selvedex.linkwithkeyboard.pb.atok";

	/**
	 * Binder implementation shared by every instance. The static bridge methods return early when
	 * it is null, while the listener callbacks and notifyStatus use it directly.
	 */
	static IIRemoteServiceWrapper mService;

	static final String launcherhome = "MainActivity";

	/*---------------this is for touch coordinates alert----*/
	private TouchAlertView mTAView;
	/**
	 * Full-screen translucent layer added together with mTAView while the injection alert is
	 * shown; bShowTA records whether both are attached so they are added and removed exactly once
	 * per showing.
	 */
	private FullScreenView mFSView;
	private WindowManager.LayoutParams mTAWmlp;
	private WindowManager.LayoutParams mFSWmlp;
	private WindowManager mWindowManager;
	private boolean bShowTA = false;

	static final int DLG_BT_EXCEPTION = 0;
	static final int DLG_APP_EXIT = 1;
	static final String SERIALIZE_THREAD = "Serialize Request";
	static final String NOTIFICATION_ON_OFF = "NOTIFICATION_ON_OFF";
	static final int NOTIFICATION_OFF = 0;
	static final int NOTIFICATION_ON = 1;
	public static final String Service_Intent_Filter = "toyota.aamservice.extscreen";
	static boolean isMatchingCancel = false;

	/**
	 * Last status passed to notifyStatus and returned by GetNotifyStatus; it starts at
	 * STATUSBAR_ACCEPT and is updated even when notifications are switched off, so the locale
	 * receiver can re-post it later.
	 */
	private int mId = STATUSBAR_ACCEPT;

	public static final String NaviType = "NaviType";
	static final int MENU_GROUP_SETTING = 0;
	static final int MENU_GROUP_BT_SETTING = 1;
	public static final String AppMode_ADVANCEDMODE_PERMISSION = "pioneer.permission.AAM_T";
	public static final String AppMode_ADVANCEDMODE_METADATA = "pioneer_supported_aam_T";
    private static final String mBindFilterAction = "jp.selvedex.toyota.AppMenu.BindFilter";
    private static final String mBindFilterCategory = "android.intent.category.BindFilter";
	boolean mbParkingShow = false;
	// Accessory_state
	public static final int STATUSBAR_DISCONNECT = 0;
	/**
	 * Status values taken by notifyStatus: each of the first five selects an icon, a text and a
	 * code for valueChanged, while STATUSBAR_SERVICE_EXIT removes the foreground notification
	 * instead of posting one.
	 */
	public static final int STATUSBAR_CONNECTING = 1;
	public static final int STATUSBAR_CONNECTED = 2;
	public static final int STATUSBAR_ACCEPT = 3;
	public static final int STATUSBAR_BT_DISABLE = 4;
	public static final int STATUSBAR_SERVICE_EXIT = 5;

	/**
	 * Retry timeouts in milliseconds for the icon transfer: 5000 after the acquisition start reply
	 * (retry 8) and 3000 while waiting for chunk and end replies (retries 9 and 10).
	 */
	public static final int IMAGE_Data_Acquisition_Start_Reply_Timer = 5000;
	public static final int IMAGE_Data_Common_Timer = 3000;
	/**
	 * Upper bound in pixels on each side of a requested icon; getAppImage returns null above it
	 * and onRemoteDataAcquision rejects such sizes with codes 5 and 6.
	 */
	private static final int image_height_max = 4096;
	private static final int image_width_max = 4096;

	/**
	 * Last bStatus acted on by sendAdvancedMode; it makes the start/stop broadcast edge-triggered,
	 * so repeated calls with the same value do nothing after the first.
	 */
	boolean mLastAdvModeStatus = false;
	boolean mLastAvAppControlModeStatus = false; 
	private boolean mis3rdTask = false;

	private boolean mGoogleVRXmlSupport = false;
	private boolean mGoogleVRTestMode = false;

	/**
	 * Notification id used for the foreground notification in onCreate and in notifyStatus, so
	 * each status update replaces that one entry instead of adding another.
	 */
	static final int STATUSBAR_BT_STATE = 61441;

	/**
	 * Set over the binder by setNotHandleKey; while it is true and the touchball screen is on top,
	 * injected pointer and key events are refused with false.
	 */
	boolean mNotHandleKey = false;
	/**
	 * When true, every injected pointer event that passes the throttle is also broadcast through
	 * onTouchCoordinates, even when the touchball screen is not on top.
	 */
	boolean mTouchcoordinatesCall = false;

	/**
	 * State of the single icon transfer: the PNG bytes, the index of the 512-byte chunk last sent,
	 * whether chunks are being sent, and the token of the app the icon belongs to. Only the one
	 * static instance mImageData exists, so only one transfer can be in progress.
	 */
	private static class AppImageData {
		private byte[] mImageData = null;
		private int mDataIndex = 0;
		private boolean mIsSending = false;
		private int mAppToken = 0;
	}

	private PowerManager.WakeLock mWL = null;
	/**
	 * Main-looper handler handed to BluetoothCommunication in onCreate; link events reach the
	 * BTListener methods of this class through it.
	 */
	static final BtHandler s_btHanlder = new BtHandler(Looper.getMainLooper());

	static Server_Data_Receiver s_btDataReceiver = new Server_Data_Receiver();
	static AppImageData mImageData = new AppImageData();

	private HandlerThread mSendStatusThread = null;
	private Handler mSendStatusEventHandler = null;

	private static boolean bfirstShowNotification = true;

	/**
	 * Sends the phone status and re-posts itself, so after startSendSmartPhoneStatus posts it once
	 * the status goes out every 5 seconds on the SendSmartPhoneStatus thread for as long as that
	 * thread runs.
	 */
	private Runnable mSendStautsRunnable = new Runnable() {
		@Override
		public void run() {
			SmartPhonePFEventSender.instance().sendSmartPhoneStatus();
			mSendStatusEventHandler.postDelayed(mSendStautsRunnable, 5000);
		}
	};

	private Handler mHDMICertifyHandler = null;
	private HandlerThread mHDMICertifyThread = null;
	/**
	 * Polls every 500 ms while HDMI matching is pending. When the matching screen may be shown it
	 * shows it if HDMI and SPP are both up and hides it otherwise; when it may not be shown it
	 * only hides a touchball screen already on top after HDMI or SPP has dropped.
	 */
	private Runnable mHDMICertifyRunable = new Runnable() {
		@Override
		public void run() {

			ExtScreenHelper.ExtLog_Debug("service run hdmi thread!!");

			// Matching finished: the thread is quit and both fields cleared under the lock, which
			// also stops the re-post at the end and lets sendAdvancedMode start a fresh poll
			// later.
			if (SmartPhonePFEventSender.instance().getHDMICertified()) {
				synchronized (mHDMIMatchingHandler) {
					mHDMICertifyThread.quit();
					mHDMICertifyThread = null;
					mHDMICertifyHandler = null;
				}
				return;
			}

			// Matching switched off through setHDMIMatchingStatus ends the poll the same way.
			if (!mService.mbNeedHDMIMatchingStatus) {
				synchronized (mHDMIMatchingHandler) {
					mHDMICertifyThread.quit();
					mHDMICertifyThread = null;
					mHDMICertifyHandler = null;
				}
				return;
			}
			if (isNeedShowHDMICertify()) {
				boolean bhdmiready = mService.HDMIState()
				        && mService.sppState();
				if (bhdmiready) {
					showHDMICertified(true);
				} else {
					showHDMICertified(false);
				}
			} else {
				boolean bshowing = false;
				ActivityManager.RunningTaskInfo info = FrontAplMonitor
				        .getTopTaskInfo(ExtBaseService.this);
				if (info != null) {
					bshowing = info.topActivity.getClassName().equals(
					        touchball.class.getName());
				}
				boolean bhdmiready = mService.HDMIState()
				        && mService.sppState();
				if (bshowing && !bhdmiready) {
					showHDMICertified(false);
				}
			}

			// Re-posts only while the handler still exists; the teardown branches clear it under
			// the same lock, which is what ends the loop.
			synchronized (mHDMIMatchingHandler) {
				if (mHDMICertifyHandler != null) {
					mHDMICertifyHandler.postDelayed(mHDMICertifyRunable, 500);
				}
			}
		}
	};

	private HandlerThread mRemoteListenerThread = null;
	private Handler mRemoteListenerHandler = null;
	/**
	 * Runs once, 60 seconds after advanced mode is left (see startRemoteListenerHandle). If the
	 * service is still outside advanced mode it forgets lastRemoteControl, so a controller that
	 * re-registers after that point no longer regains focus automatically in
	 * registerRemoteCallBack.
	 */
	private Runnable mRemoteListenerRunnable = new Runnable() {
		@Override
		public void run() {
			ExtScreenHelper.ExtLog_Debug("RML mRemoteListenerRunnable step 1");
			if (mService != null && !mService.advancedMode()) {
				synchronized (mRemoteCtlCallBackLock) {
					if (mService.lastRemoteControl != null) {
						mService.lastRemoteControl = null;
						ExtScreenHelper
						        .ExtLog_Debug("RML mRemoteListenerRunnable step 2");
					}
				}
			}
		}
	};

	/**
	 * Last value of HDMI && SPP && CMK-info computed by sendAdvancedMode; a change in it starts
	 * the matching poll or switches screens.
	 */
	boolean mLastPreAdvModeStatus = false;

	boolean mShowedMatching = false;

	/**
	 * Returns null, so a bind to this service yields no interface from this method.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (!mbFirstCreated) {
			// Registers for link events and points the Bluetooth layer at the main-looper handler;
			// onDestroy undoes both before anything else.
			BtHandler.addListener(this);
			BluetoothCommunication.instance().setHanlder(s_btHanlder); 
			
			// The data listeners are cleared after the receiver is initialised, so the fresh
			// BtPFDataReceiver is the only one left receiving accessory data.
			dataReceiver = new BtPFDataReceiver();
			dataReceiver.init(true, this);
			BluetoothCommunication.instance().clearListener();
			BluetoothCommunication.instance().addListener(dataReceiver);

			((LocalPEventInputManager) LocalPEventInputManager.Instance())
					.init(this);
			((LocalPEventInputManager) LocalPEventInputManager.Instance())
					.setService(this);
			// Both overlay views and their layouts are built once here; showTouchAlert only adds
			// and removes them.
			mWindowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			initFSView();
			initTAView();

			// An uninstalled package has its app token marked invalid; the id stays reserved until
			// refreshAppTokenList drops invalid records.
			mPackageFilter = new IntentFilter();
			mPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			mPackageFilter.addDataScheme("package");
			mPackageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String pkgName = intent.getData().getSchemeSpecificPart();
					DeleteRecFromAppTokenList(pkgName);
				}
			};
			registerReceiver(mPackageReceiver, mPackageFilter);
			
			// A locale change re-posts the current status, so the notification text is read again
			// from the resources of the new language.
			IntentFilter mLocaleChangedFilter = new IntentFilter();
			mLocaleChangedFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			mLocaleChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {						
					int status = GetNotifyStatus();
					notifyStatus(status);
				}
			};
			registerReceiver(mLocaleChangedReceiver, mLocaleChangedFilter);
			
            Intent intent = new Intent();
            intent.setAction(mBindFilterAction);
            intent.addCategory(mBindFilterCategory);
            sendBroadcast(intent);
			// From API 26 a notification needs an existing channel, so the channel is created
			// before the builder uses it; older versions start foreground with an empty
			// Notification. notifyStatus later replaces this entry under the same id.
			Notification fgNotification = new Notification();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.createNotificationChannel(new NotificationChannel("AppMenu", "AppMenu", NotificationManager.IMPORTANCE_LOW));
				fgNotification = new Notification.Builder(this, "AppMenu")
						.setSmallIcon(R.drawable.bt_accept)
						.setContentTitle(getString(R.string.STR_01_01_00_ID_02))
						.build();
			}
			startForeground(STATUSBAR_BT_STATE, fgNotification);
		}
	}

	/**
	 * Layout for a full-screen, translucent system-alert window at the top-left that does not take
	 * key focus; it lies behind the centred alert text.
	 */
	private void initFSView() {
		mFSView = new FullScreenView(this);
		mFSView.setService(this);
		mFSWmlp = new WindowManager.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		mFSWmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mFSWmlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mFSWmlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mFSWmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mFSWmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mFSWmlp.gravity = Gravity.LEFT + Gravity.TOP;
		mFSWmlp.format = PixelFormat.TRANSLUCENT;
		mFSWmlp.token = null;
		mFSWmlp.x = 0;
		mFSWmlp.y = 0;
	}

	/**
	 * Same window type and flags as the full-screen layer, but sized to the alert's own content
	 * and centred.
	 */
	private void initTAView() {
		mTAView = new TouchAlertView(this);
		mTAWmlp = new WindowManager.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		mTAWmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mTAWmlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mTAWmlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mTAWmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mTAWmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mTAWmlp.gravity = Gravity.CENTER;
		mTAWmlp.format = PixelFormat.TRANSLUCENT;
		mTAWmlp.token = null;
		mTAWmlp.x = 0;
		mTAWmlp.y = 0;
	}

	/**
	 * Hiding removes both views only when they are attached. Showing is skipped when already
	 * shown, sets the alert text, attaches the full-screen layer under the text, and schedules the
	 * hide 2 seconds later.
	 */
	public void showTouchAlert(boolean bshow) {
		if (!bshow && bShowTA) {
			mWindowManager.removeView(mFSView);
			mWindowManager.removeView(mTAView);
			bShowTA = false;
			return;
		}
		if (bshow && !bShowTA) {
			// the alert overlay is not shown from API 23 on
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return;
			}
			TextView tv = (TextView) mTAView
			        .findViewById(R.id.inject_alert_text);
			tv.setText(R.string.STR_01_01_00_ID_01);
			mWindowManager.addView(mFSView, mFSWmlp);
			mWindowManager.addView(mTAView, mTAWmlp);
			bShowTA = true;

			// Each alert gets its own one-off thread, which quits right after hiding; because
			// bShowTA blocks a second show, at most one such timer is pending at a time.
			final HandlerThread handlerThread = new HandlerThread("closeAlert");
			handlerThread.start();
			Handler mHandler = new Handler(handlerThread.getLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTouchAlert(false);
					handlerThread.quit();
				}
			}, 2000); // 2 seconds
		}
	}

	/*---------------this is for touch coordinates alert----*/

	@Override
	public void onDestroy() {
		// Link handler and listeners are detached first, so no further link events reach this
		// object while receivers and the foreground notification are torn down.
		BluetoothCommunication.instance().setHanlder(null);
		BtHandler.removeListener(this);
		BluetoothCommunication.instance().removeListener(dataReceiver);
		unregisterReceiver(mPackageReceiver);
		unregisterReceiver(mLocaleChangedReceiver);
		stopForeground(true);

		// A wake lock object is created here when none exists so the isHeld test has something to
		// check; only a lock acquired earlier by sendAdvancedMode can actually be held and
		// released.
		if (mWL == null) {
			mWL = ((PowerManager) getSystemService(POWER_SERVICE))
			        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
			                "My Tag");
		}
		if (mWL != null && mWL.isHeld()) {
			mWL.release();
		}
		super.onDestroy();
		ExtScreenHelper.ExtLog_Debug("service: onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	protected void exitApl() {
		// The exit status removes the foreground notification first, because System.exit does not
		// return.
		notifyStatus(STATUSBAR_SERVICE_EXIT);
		System.exit(0);
	}

	protected void showAlertDialog() {

	}

	protected void notifyDialogResult() {
	}

	/**
	 * Accepting starts at most once: mBtStarted becomes true only when startToAccept succeeds, so
	 * a disabled adapter or a failed start leaves it false and a later call tries again.
	 */
	protected void setupBtService() {
		if (mBtStarted) {
			return;
		}
		if (!isBTAvialable()) {
			return;
		}
		if (BluetoothCommunication.instance().startToAccept()) {
			mBtStarted = true;
		}
	}

	/**
	 * A missing adapter counts as disabled. As a side effect it posts the Bluetooth-disabled
	 * status, so every availability check (including the binder SPP methods) also updates the
	 * notification.
	 */
	protected boolean isBTAvialable() {
		BluetoothAdapter mbt = BluetoothAdapter.getDefaultAdapter();
		boolean btenable = true;
		if (mbt != null) {
			if (!mbt.isEnabled()) {
				btenable = false;
			}
		} else {
			btenable = false;
		}

		if (!btenable) {
			notifyStatus(STATUSBAR_BT_DISABLE);
		}
		return btenable;
	}

	public int GetNotifyStatus() {
		return mId;
	}

    /**
     * Stores the status first, then, unless notifications are switched off, tells every callback a
     * state code through valueChanged and posts the foreground notification for that state.
     */
    protected void notifyStatus(int id) {
    	mId = id;
    	// Reads the switch written by setServiceNotification; a value never written counts as on.
    	SharedPreferences extDevicePreferences = getSharedPreferences("jp.appradio.extdevice.service", 0);
		int oldNotifyStatus = extDevicePreferences.getInt(NOTIFICATION_ON_OFF, NOTIFICATION_ON);
        if (oldNotifyStatus == NOTIFICATION_OFF) {
			return;
		}

        int iconId = 0;
        CharSequence tickerText = null;
        // Code passed to valueChanged: 65280 stays for the disabled and disconnected states, 65281
        // is used for accept, 65282 for connecting and 65283 for connected.
        int pid = 65280;
        Notification noti = null;
        // A disconnect while the adapter is absent or off is shown as the disabled state; mId
        // still holds STATUSBAR_DISCONNECT because it was stored before this remap.
        if (id == STATUSBAR_DISCONNECT) {
            BluetoothAdapter mbt = BluetoothAdapter.getDefaultAdapter();
            if (mbt == null || !mbt.isEnabled()) {
                id = STATUSBAR_BT_DISABLE;
            }
        }
        String title = getString(R.string.STR_01_01_00_ID_02);
        switch (id) {
            case STATUSBAR_BT_DISABLE:
                noti = new Notification();
                tickerText = getResources().getString(R.string.STR_01_01_00_ID_03);
                iconId = R.drawable.bt_disable;
                break;

            case STATUSBAR_CONNECTED:
                noti = new Notification();
                tickerText = getResources().getString(R.string.STR_01_01_00_ID_06);
                // isDOP() picks an alternate connected icon; the text is the same in both cases.
                if((ToyotaLauncherApp.isDOP())){
                	iconId = R.drawable.bt_connected_dop;
                } else {
                	iconId = R.drawable.bt_connected;
                }
                pid = 65283;
                break;

            case STATUSBAR_CONNECTING:
                noti = new Notification();
                tickerText = getResources().getString(R.string.STR_01_01_00_ID_05);
                iconId = R.drawable.bt_connecting;
                pid = 65282;
                break;

            case STATUSBAR_ACCEPT:
                noti = new Notification();
                tickerText = getResources().getString(R.string.STR_01_01_00_ID_04);
                iconId = R.drawable.bt_accept;
                pid = 65281;
                break;

            case STATUSBAR_DISCONNECT:
                noti = new Notification();
                tickerText = getResources().getString(R.string.STR_01_01_00_ID_03);
                iconId = R.drawable.bt_disconnect;
                break;
            // No Notification is built for the exit state, so the block below is skipped and no
            // callback hears about it.
            case STATUSBAR_SERVICE_EXIT:
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(getPackageName(), STATUSBAR_BT_STATE);
                    stopForeground(true);
                    ExtScreenHelper.ExtLog_Debug("Nitification Disconnect");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        if (noti != null) {
            try {
                // The list is the wrapper's live callback list; the broadcast is wrapped in
                // mCallBackLock like every other pass over it.
                RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
				synchronized (mCallBackLock) {
					int N = mCallback.beginBroadcast();
					for (int i = 0; i < N; i++) {
						try {
							mCallback.getBroadcastItem(i).valueChanged(pid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mCallback.finishBroadcast();
				}
                ExtScreenHelper.ExtLog_Debug("Notification " + tickerText);
				Notification notification = null;
				// Builds the notification in the form each API level supports: a channel-based
				// builder from API 26, the plain builder from API 16, and raw fields before that.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE);
					NotificationChannel channel = new NotificationChannel(
							"AppMenu",
							"AppMenu",
							NotificationManager.IMPORTANCE_LOW);
					notificationManager.createNotificationChannel(channel);
					notification = new Notification.Builder(ExtBaseService.this, "AppMenu")
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(tickerText)
                        .setAutoCancel(false)
                        .build();
				} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = new Notification.Builder(ExtBaseService.this)
							.setSmallIcon(iconId)
							.setContentTitle(title)
							.setContentText(tickerText)
							.setAutoCancel(false)
							.build();
				} else {
					notification = new Notification();
					notification.icon = iconId;
					notification.tickerText = tickerText;
				}
            	// Assignment replaces any flags the builder set, leaving the notification ongoing
            	// and alerting only once.
            	notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
                notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SettingReceiver.class), 0);
                startForeground(STATUSBAR_BT_STATE, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PendingIntent mPendingIntent;
    private Intent mSettingIntent;

    /**
     * Built lazily and cached, so every call returns the same broadcast PendingIntent for the
     * intent from getSettingIntent.
     */
    private PendingIntent getPendingIntent() {
        if (mPendingIntent == null) {
            mPendingIntent = PendingIntent.getBroadcast(this, 0,
                    getSettingIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mPendingIntent;
    }

    /**
     * Created once and reused: an ACTION_VIEW intent carrying the SPP_SETTING category.
     */
    private Intent getSettingIntent() {
        if (mSettingIntent == null) {
            mSettingIntent = new Intent();
            mSettingIntent.setAction(Intent.ACTION_VIEW);
            mSettingIntent.addCategory("android.intent.category.toyotalauncher.SPP_SETTING");
        }

        return mSettingIntent;
    }

    /**
     * The SPP flag is cleared first; setSppState(false) also clears the HDMI state, so the
     * advanced mode recomputed here is always false. Callbacks hear that before authorization is
     * reset and the disconnect status is posted.
     */
    @Override
    public void handleException() {
        mService.setSppState(false);
        boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
        mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
        sendAdvancedMode(mService.advancedMode(),true);
        AccessoryAuthor.reset();
        notifyStatus(STATUSBAR_DISCONNECT);
	}

	@Override
	public void handleConnected() {
        // Authentication begins one second after the link comes up and runs on the main thread,
        // not inside this callback.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onRemoteAuthBegin();
            }
        }, 1000);
	}

	@Override
	public void handleConnecting() {
		// BT Connecting
		notifyStatus(STATUSBAR_CONNECTING);
	}

	@Override
	public void handleAccept() {
		notifyStatus(STATUSBAR_ACCEPT);
	}

	@Override
	public void handleReset() {
		mService.setSppState(false);
		boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
		mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
        sendAdvancedMode(mService.advancedMode(),true);
        AccessoryAuthor.reset();
		notifyStatus(STATUSBAR_DISCONNECT);
	}

	@Override
	public void onRemoteAuthBegin() {
		try {
			AccessoryAuthor.startAuth();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		sendAuthenMsg(2);
		notifyStatus(STATUSBAR_CONNECTING);
	}

	/**
	 * The thread and handler are created once; the first status goes out 5 seconds after the first
	 * call, and later calls do nothing because the handler already exists.
	 */
	public void startSendSmartPhoneStatus() {
		if (mSendStatusThread == null) {
			mSendStatusThread = new HandlerThread("SendSmartPhoneStatus");
			mSendStatusThread.start();
		}
		if (mSendStatusEventHandler == null) {
			mSendStatusEventHandler = new Handler(mSendStatusThread.getLooper());
			mSendStatusEventHandler.postDelayed(mSendStautsRunnable, 5000);
		}
	}

	@Override
	public void onRemoteAuthEnd(boolean beenOk) {
		try {
			AccessoryAuthor.stopAuth(beenOk);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (beenOk) {
			BluetoothCommunication.instance().SaveDeviceAddressToHistory();
			notifyStatus(STATUSBAR_CONNECTED);

			// For accessory type 32 the retry steps depend on the accessory version: a newer one
			// runs only step 4, an older one queues 2, 1 and 3, starts 2, enables sending and
			// begins the periodic phone status.
			if (SmartPhonePFEventSender.getAccessorytype() == 32)
			{
				RunableRetry.resetSymbol();
				if (SmartPhonePFEventSender.isAccesoryVerNewer() == true) {
					ExtScreenHelper.ExtLog_Debug("onRemoteAuthEnd isAccesoryVerNewer true" );
					RunableRetry.PushRunable(4);
					RunableRetry.StartRunable(4);
				}
				else {
					ExtScreenHelper.ExtLog_Debug("onRemoteAuthEnd isAccesoryVerNewer false" );
					RunableRetry.PushRunable(2);
					RunableRetry.PushRunable(1);
					RunableRetry.PushRunable(3);
					RunableRetry.StartRunable(2);
					SmartPhonePFEventSender.instance().setNeedSend(true);
					startSendSmartPhoneStatus();
				}
			}
			else if (SmartPhonePFEventSender.getAccessorytype() == 3){
				RunableRetry.PushRunable(2);
				RunableRetry.StartRunable(2);
			}

			sendAuthenMsg(3);
			// SPP becomes true only after the steps are queued, so the advanced-mode computation
			// below already sees it.
			mService.setSppState(true);
		} else {
			notifyStatus(STATUSBAR_ACCEPT);
			sendAuthenMsg(4);
			mService.setSppState(false);
		}
		boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
		mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
		sendAdvancedMode(mService.advancedMode(),true);
	}

	@Override
	public void onRemoteTerminate() {
		// Marks the accessory channel closed and returns the link to its ready state; clearing SPP
		// also clears HDMI, so the broadcast that follows always reports advanced mode off.
		LocalDefine.localAccessoryChanelEstablished(false);
		BluetoothCommunication.instance().StartBTToReady();
		mService.setSppState(false);
		boolean bcertified =  SmartPhonePFEventSender.instance().getHDMICertified();
		mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
		sendAdvancedMode(mService.advancedMode(),true);
	}


    /**
     * First broadcasts a request to close a keyboard, then brings this package's MainActivity
     * forward when its process is running.
     */
    protected void launchAppHome() {
    	Intent intent = new Intent();
    	intent.setAction("close.vk.anysoftkeyboard");
    	sendBroadcast(intent);    	
    	
    	boolean bHandled = false;
    	try{
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
    	if (tasks != null) {
    		for (ActivityManager.RunningAppProcessInfo task : tasks) {
    			if (task.processName.equals(getPackageName())){
    				Intent mainActivityIntent = new Intent();
					mainActivityIntent.setAction(getPackageName());
					mainActivityIntent.setClassName(getPackageName(),
					        MainActivity.class.getName());
    				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    				startActivity(mainActivityIntent);
    				bHandled = true;
    				break;
    			}
    		}
    		}
    	}catch (SecurityException e) {
    		e.printStackTrace();
    	}
    	
    	// When no running process was found or listing failed: advanced mode opens GateWayConnect
    	// with IsAdVancedMode set, otherwise a broadcast restricted to this package goes to the
    	// launcher receiver.
    	if (!bHandled) {
			if (mService.advancedMode()) {
				Intent intent1 = new Intent(this, GateWayConnect.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("IsAdVancedMode", true);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent();
				intent1.setAction("android.intent.action.ToyotaLauncher");
				intent1.addCategory("android.intent.category.Toyota");
				intent1.setPackage(getPackageName()); // reaches the manifest's receiver on Android 8+
				sendBroadcast(intent1);
			}
		}
    }

	@Override
    public void onRemoteBooleanParkingInfo(boolean bParking) {
    	if(!mService.isParkingInfoChange(bParking)){
    		return;
    	}
    	        
        mService.setBooleanParkingInfo(bParking);
        if(!mService.advancedMode()){
        	return;
        }

        RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
        synchronized (mCallBackLock) {
            int N = mCallback.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallback.getBroadcastItem(i).onBooleanReceiveParkingInfo(bParking);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallback.finishBroadcast();
        }

        RemoteCallbackList<IExtEventControl> mCallback1 = mService.getCallBack();
        synchronized (mCallBackLock) {
            int N = mCallback1.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallback1.getBroadcastItem(i).onReceiveDriveStopping(bParking);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallback1.finishBroadcast();
        }
        ExtScreenHelper.ExtLog_Debug("BaseService:onRemoteBooleanParkingInfo:ParkingInfo:" + bParking);
    }

	/**
	 * Broadcasts without change detection or a mode check, both as parking info and as
	 * drive-stopping; sendAdvancedMode and registerCallback use it to push the current or the
	 * protective value.
	 */
	public void SendParkingChange(boolean bParking) {
		RemoteCallbackList<IExtEventControl> mCallback = mService
		        .getCallBack();
		int N;
		synchronized (mCallBackLock) {
			N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i)
					        .onBooleanReceiveParkingInfo(bParking);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}

		RemoteCallbackList<IExtEventControl> mCallback1 = mService
		        .getCallBack();
		synchronized (mCallBackLock) {
			N = mCallback1.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback1.getBroadcastItem(i).onReceiveDriveStopping(
					        bParking);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback1.finishBroadcast();
		}
	}
	
	/**
	 * Unconditional broadcast of the parking-brake switch to every callback, the brake counterpart
	 * of SendParkingChange.
	 */
	public void SendParkingBrakeChange(boolean brakeswitch) {
		RemoteCallbackList<IExtEventControl> mCallback = mService
		        .getCallBack();
		int N;
		synchronized (mCallBackLock) {
			N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveParkingSwitch(
							brakeswitch);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
	public void onRemoteLocationInfo(ExtLocationInfo info) {
		RemoteCallbackList<IExtEventControl> mCallback = mService
		        .getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveLocationInfo(info);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
    public void onRemoteBooleanHDMIInfo(boolean bHDMIState) {
		if(!mService.isHDMIStateChange(bHDMIState)){
			return;
		}

		mService.setBooleanHDMIState(bHDMIState);
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onBooleanReceiveHDMIInfo(bHDMIState);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
		ExtScreenHelper.ExtLog_Debug("BaseService:onRemoteBooleanHDMIInfo:HDMIInfo:" + bHDMIState);

		boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
		mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
		sendAdvancedMode(mService.advancedMode(),true);
	}

    
    /**
     * Broadcasts an authentication step code; this class sends 2 when authorization begins, 3 on
     * success and 4 on failure.
     */
    public void sendAuthenMsg(int beenOk) {
    	RemoteCallbackList<IExtEventControl> mCallback = mService
    	        .getCallBack();
    	synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveAuthenInfo(beenOk);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
    }

	/**
	 * True only when the device id prints as exactly four hex digits starting with a.
	 * Integer.toHexString writes lowercase without leading zeros, so 0xA123 gives "a123" and true,
	 * 0xB123 gives false, and 0x0A12 gives "a12", whose length of 3 also means false.
	 */
	public static boolean isTier1() {
		String hexStr = Integer.toHexString(mService.getDeviceSpecInfo()
		        .getExtDeviceID());
		if (hexStr == null || hexStr.length() != 4) {
			return false;
		}
		return hexStr.substring(0, 1).equalsIgnoreCase("a") ? true : false;
	}

	/**
	 * Never after the user cancelled matching and never while the touchball screen is already on
	 * top; otherwise only when this package, or a package that CertificationProtocolMachine
	 * reports as third-party, is in front.
	 */
	private boolean isNeedShowHDMICertify() {
		if (isMatchingCancel) {
			return false;
		}

		ActivityManager.RunningTaskInfo info = FrontAplMonitor
		        .getTopTaskInfo(this);
		String topappname = FrontAplMonitor.getForegroundTaskInfo();
		
		boolean bMyAPP = false;
		if (info != null) {
			bMyAPP = topappname.equals(getPackageName());
		}
		
		boolean showing = false;
		if(info != null){
			showing = info.topActivity.getClassName().equals(touchball.class.getName());
		}
		if (showing == true) {
			return false;
		}
		
		if ((bMyAPP == true) && (showing == false)) {
			return true;
		}else {
			boolean is3rdParty = false;
			if(topappname != "")
				is3rdParty = CertificationProtocolMachine.instance().is3rdpart(topappname);
			if(is3rdParty == true && bMyAPP == false)
				return true;
		}
				
		return false;
	}

    /**
     * bmyAPP is true when the front package is unknown or another package, and then nothing
     * happens, so the switch runs only while this package is in front. A true bCanceladv brings
     * MainActivity forward and false opens GateWayConnect; sendAdvancedMode passes its new
     * HDMI/SPP/CMK state here, and bcertificate is not read.
     */
    public void changeScreenByAdvanceState(boolean bCanceladv, boolean bcertificate) {

        String topappname = FrontAplMonitor.getForegroundTaskInfo();
        boolean bmyAPP = false;
        if (topappname == null || topappname.equals(getPackageName()) == false) {
        	bmyAPP = true;
        }
        if(bmyAPP)
        	return;
        if (bCanceladv) {
	        	Intent mainActivityIntent = new Intent(this, MainActivity.class);
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(mainActivityIntent);
        } else {
            Intent intent1 = new Intent(this, GateWayConnect.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent1);
        }
    }

    /**
     * The one-shot release is posted only when no handler exists; the thread survives
     * stopRemoteListenerHandle, so it is created once and reused.
     */
    public void startRemoteListenerHandle() {
    	if (mRemoteListenerThread == null) {
			mRemoteListenerThread = new HandlerThread("RemoteListener");
			mRemoteListenerThread.start();
		}
		if (mRemoteListenerHandler == null) {
			mRemoteListenerHandler = new Handler(mRemoteListenerThread
			        .getLooper());
			mRemoteListenerHandler.postDelayed(mRemoteListenerRunnable, 60000);
		}
    }
    
    /**
     * Cancels a pending release and drops the handler so the next start posts afresh; the thread
     * keeps running.
     */
    public void stopRemoteListenerHandle() {
    	if (mRemoteListenerHandler != null) {
			mRemoteListenerHandler.removeCallbacks(mRemoteListenerRunnable);
			mRemoteListenerHandler = null;
		}
    }
    
    /**
     * Works in two parts: the first reacts to changes of the HDMI/SPP/CMK state and can stop the
     * call while matching is pending, the second acts only when bStatus differs from the last
     * value handled.
     */
    public void sendAdvancedMode(boolean bStatus, boolean bcertified) {
    	ExtScreenHelper.ExtLog_Debug("sendAdvancedMode " + bStatus);
    	// Uses the CMK-info flag, not certification, so this state changes as soon as a serial has
    	// been received, before matching completes.
    	boolean mbAdvanceModeState = mService.HDMIState() && mService.sppState() && SmartPhonePFEventSender.instance().ismHasCmkInfo();
        if (mLastPreAdvModeStatus != mbAdvanceModeState) {
            // A new state clears any earlier cancel, so the matching screen may be offered again.
            isMatchingCancel = false;
            mLastPreAdvModeStatus = mbAdvanceModeState;
            // While matching is needed and not done and the device is not tier 1, the poll thread
            // is started if not running and the method returns early, so callbacks are not told
            // about bStatus on this call.
            if (!(SmartPhonePFEventSender.instance().getHDMICertified())
                    && mService.mbNeedHDMIMatchingStatus && !isTier1()) {
                synchronized (mHDMIMatchingHandler) {
                    if (mHDMICertifyThread == null) {
                        mHDMICertifyThread = new HandlerThread("HDMICertify");
                        mHDMICertifyThread.start();
                        mHDMICertifyHandler = new Handler(
                                mHDMICertifyThread
                                        .getLooper());
                        mHDMICertifyHandler.post(mHDMICertifyRunable);
                    }
                }
                return;
            } else {
                changeScreenByAdvanceState(mbAdvanceModeState, bcertified);
            }
        }

    	// Edge detection: after the first call with a given status, further calls with the same
    	// status stop here.
    	if(mLastAdvModeStatus == bStatus){
    		return;
    	}
    	mLastAdvModeStatus = bStatus;
    	
        // Leaving advanced mode raises parking protection and pushes parking and brake as true;
        // until protection drops, the binder queries also answer true whatever the stored values
        // are.
        if (!bStatus) {
			mService.mbParkingProtect = true;
			SendParkingChange(true);
			SendParkingBrakeChange(true);
		} else {
			mService.mbParkingProtect = false;
		}

		// Each remote-control listener gets code 2 before the stop broadcast.
		if (!bStatus) {
			mService.changeRemoteControlListenerToPause();
		}

		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					if (bStatus) {
						// The connected mode on the shared spec object is reset to 0 before each
						// start callback receives it.
						mService.getDeviceSpecInfo().setConnectedMode(0);
						mCallback.getBroadcastItem(i)
						        .onStartToyotaAdvancedAppMode(
						                mService.getDeviceSpecInfo());
					} else {
						mCallback.getBroadcastItem(i)
						        .onStopToyotaAdvancedAppMode();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}

		// The stored parking and brake values go out only after the start broadcast, so apps
		// receive them once they are in advanced mode.
		if (bStatus) {
			SendParkingChange(mService.mBooleanParkingInfo);
			SendParkingBrakeChange(mService.mBooleanParkingBrake);
		}

		// leaving advanced mode clears the current remote controller and starts the release timer
		if (!bStatus) {
			// Leaving advanced mode drops the current controller and the remote-control and focus
			// lists; lastRemoteControl survives until the 60-second release runs.
			synchronized (mRemoteCtlCallBackLock) {
				if (mService != null) {
					mService.currentRemoteControl = null;
					mService.callBack_AppFocus.clear();
					mService.callBack_RemoteCtrl.clear();
				}
				ExtScreenHelper
				        .ExtLog_Debug("RML sendavanced mode false delete currentRemoteControl");
			}
			startRemoteListenerHandle();
		} else {
            // Re-entering advanced mode within the 60 seconds cancels the release, so
            // lastRemoteControl is kept.
            stopRemoteListenerHandle();
            ExtScreenHelper
                    .ExtLog_Debug("RML sendavanced mode true stopRemoteListenerHandle");
		}

		// A dim wake lock is held only when the front app is third-party at the moment advanced
		// mode begins; it is released when advanced mode ends and in onDestroy.
		if (bStatus) {
			boolean is3Part = false;
			String topappname = FrontAplMonitor.getForegroundTaskInfo();
			if (topappname != "") {
				is3Part = CertificationProtocolMachine.instance().is3rdpart(
				        topappname);
			}
			if (mWL == null) {
				mWL = ((PowerManager) getSystemService(POWER_SERVICE))
				        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				                "My Tag");
			}
			if (is3Part && !mWL.isHeld()) {
				mWL.acquire();
			}
		} else {
			if (mWL == null) {
				mWL = ((PowerManager) getSystemService(POWER_SERVICE))
				        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				                "My Tag");
			}
			if (mWL != null && mWL.isHeld()) {
				mWL.release();
			}
		}
    }

    /**
     * Only logs the status; av-app control changes produce no callbacks here.
     */
    public void sendAvAppControlMode(boolean bStatus, boolean bcertified) {
    	ExtScreenHelper.ExtLog_Debug("sendAdvancedMode " + bStatus);
    }
	/**
	 * Works only for this service's own package; any other name returns false without searching.
	 * When that package's process runs, up to 1000 running tasks are scanned for one whose top
	 * activity belongs to it, and that activity is relaunched with flags that bring it forward;
	 * true means it was started.
	 */
	public boolean RunningTaskToForground(Context context, String packageName) {
		boolean bret = false;
		if (packageName == null || context == null) {
			return bret;
		}

		if (packageName.contentEquals(getPackageName())) {

			try {
				ActivityManager am = (ActivityManager) context
				        .getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningAppProcessInfo> aplTasks = am
				        .getRunningAppProcesses();
				if (aplTasks != null) {
					for (ActivityManager.RunningAppProcessInfo task : aplTasks) {
						if (task.processName.equals(packageName)) {
							List<ActivityManager.RunningTaskInfo> taskList = am
							        .getRunningTasks(1000);
							// No task list means nothing can be brought forward.
							if (taskList == null) {
								return false;
							}
							for (ActivityManager.RunningTaskInfo info : taskList) {
								String cmpName = info.topActivity
								        .getPackageName();
								if (task.processName.contentEquals(cmpName)) {
									Intent lacuIntent = new Intent();
									lacuIntent.setAction(info.topActivity
									        .getPackageName());
									lacuIntent.setClassName(
									        info.topActivity.getPackageName(),
									        info.topActivity.getClassName());

									lacuIntent
									        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									                | Intent.FLAG_ACTIVITY_NEW_TASK
									                | Intent.FLAG_ACTIVITY_CLEAR_TOP
									                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(lacuIntent);
									bret = true;
									break;
								}
							}
							if (bret) {
								break;
							}
						} else {
							continue;
						}
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return bret;
	}

	@Override
	public void onRemoteApps() {
		if (SmartPhonePFEventSender.getAccessorytype() == 32) {
			if (!mService.HDMIState()) {
				return;
			}
			if (mFrontAplMonitor.isFrontApl(getPackageName())) {
				return;
			}

			if (RunningTaskToForground(this, getPackageName())) {
				return;
			}

			if (mService.advancedMode() == true) {
				Intent mainActivityIntent = new Intent(this, MainActivity.class);
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(mainActivityIntent);
			}
			else {
				mService.startApl(getPackageName(), null);			
			}
		}
	}
	
	/**
	 * True when the package manager knows the package; NameNotFoundException means false.
	 */
	public boolean checkApkExist(String packageName)
	{
		PackageManager pm = getPackageManager();
		
		PackageInfo pInfo = null;
				
		try {
			pInfo = pm.getPackageInfo(packageName, 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			
			pInfo = null;
		}
		if (pInfo != null)
			return true;
		else
			return false;
	}

	@SuppressWarnings("deprecation")
	public boolean checkAppModePermission(String pkgName, String permissionType, String permissionName) {
        PackageManager pm = getPackageManager() ;

            int pm_ret = pm.checkPermission(permissionType, pkgName);
            if (pm_ret == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

        ApplicationInfo application = null;
        try {
            application = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (application != null && application.metaData != null) {
            return application.metaData.getBoolean(permissionName);
        } else {
            return false;
        }
    }

	@Override
	public void onRemoteCtrlInfo(int keyevent) {
		try {
			if (mService != null) {
				if (mService.currentRemoteControl != null) {
					IExtEventControl callBack = mService.currentRemoteControl.callBack;
					if (callBack != null) {
						callBack.onReceiveRemoteCtrl(keyevent);
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		ExtScreenHelper.ExtLog_Debug("onRemoteCtrlInfo:" + keyevent);
	}

	@Override
    public void onReveiceInfo(byte[] uselessInfo) {
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveInfo(uselessInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
    public void onRemoteProductSpecInfo(ExtDeviceSpecInfoIner specInfo) {
		ExtDeviceSpecInfoIner info = mService.getDeviceSpecInfo();
		info.setExtDeviceID(specInfo.getExtDeviceID());
		info.setLocationDevice(specInfo.getLocationDevice());
		info.setPointerNum(specInfo.getPointerNum());
		info.setRemoteController(specInfo.getRemoteController());
		info.setCanBusController(specInfo.getCanBusController());

        final SharedPreferences type = getSharedPreferences(
                "jp.selvedex.toyota.aam.type",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sppFileEditor = type.edit();
        sppFileEditor.putInt(NaviType, specInfo.getExtDeviceID());
        sppFileEditor.apply();

        SmartPhonePFEventSender.instance().setSpecInfoHas(true);

        // Only accessory type 32 recomputes and broadcasts advanced mode here.
        if (SmartPhonePFEventSender.getAccessorytype() == 32)
        {
            boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
            mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
            sendAdvancedMode(mService.advancedMode(), true);
        }
		ExtScreenHelper.ExtLog_Debug("getExtDeviceID:" + info.getExtDeviceID() + "getLocationDevice:" +
                info.getLocationDevice() + "getPointerNum:"  + info.getPointerNum() + "getRemoteController:" + info.getRemoteController());
	}

	@Override
	public void onRemoteHDMISerialId(String id) {
        // An empty serial marks matching as done without storing anything or recomputing advanced
        // mode.
        if (id.equals("")) {
            SmartPhonePFEventSender.instance().setHDMICertified(true);
            return;
        }

        // Serials arriving while already in advanced mode are ignored.
        if(mService.advancedMode())
        	return;
        
		SmartPhonePFEventSender.instance().setmHasCmkInfo(true);

		mService.setCMKString(id);

		String HMISerialID = getSharedPreferences("jp.appradio.extdevice.service.cmk", 0).getString(
		        "HMISerial_Key", null);
		// The stored key is written by notifyHDMICertifiedStatus after the user accepts matching;
		// equality means this device was matched before, so the accessory gets a positive answer
		// without the matching screen.
		if ((id != null) && (HMISerialID != null) && (HMISerialID.equals(id))) {
			SmartPhonePFEventSender.instance().setHDMICertified(true);
			SmartPhonePFEventSender.instance().sendCMKRespondResult(true);
		} else {
			SmartPhonePFEventSender.instance().sendCMKRespondResult(false);
			SmartPhonePFEventSender.instance().setHDMICertified(false);
		}
		boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
		// The recomputation is skipped when advanced mode is already on.
		if (!mService.advancedMode()) {
			mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
			sendAdvancedMode(mService.advancedMode(), true);
		}
    }

    /**
     * Showing: without a serial from the accessory it returns false; a serial equal to the stored
     * key marks certification; otherwise the touchball matching screen is opened with the serial
     * and a third-party flag, unless it is already on top. Hiding sends a broadcast.
     */
    public boolean showHDMICertified(boolean isShow) {
		if (isShow) {
			final SharedPreferences sharedPreferences = getSharedPreferences("jp.appradio.extdevice.service.cmk", 0);
	        String HMISerialID = sharedPreferences.getString("HMISerial_Key", null);
	        String fromService = mService.getCMKString();
	
	        if(fromService == null){
	        	return false;
	        }
	        if ((HMISerialID != null) && (HMISerialID.equals(fromService))) {
                SmartPhonePFEventSender.instance().setHDMICertified(true);
	        } else {
	            ActivityManager.RunningTaskInfo info = FrontAplMonitor.getTopTaskInfo(this);
	            String topappname = FrontAplMonitor.getForegroundTaskInfo();
	            
	            
	            boolean bshowing = false;
				if(info != null){
					bshowing = info.topActivity.getClassName().equals(touchball.class.getName());
				}
				if (bshowing == true) {
					return true ;
				}
	            boolean bMyAPP = false;
	            
	            if(topappname != ""){
	            	bMyAPP = topappname.equals(getPackageName());    
	            }
	            // Kept in a field so the later hide broadcast carries the same third-party flag
	            // the show used; it is false when the front app is this package.
	            mis3rdTask = false;
	            if(topappname != ""){
	            	mis3rdTask = CertificationProtocolMachine.instance().is3rdpart(topappname);
	            	if(mis3rdTask && bMyAPP){
	            		mis3rdTask = false;
	            	}
	            }
	            Intent intent = new Intent(this, touchball.class);
                intent.putExtra("HMISerial_Key", fromService);
                intent.putExtra("TOPAPP_3RD", mis3rdTask);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
	        }
			return true;
		} else {
			// Hiding goes out as a broadcast with SHOW_STATE false and always returns false.
			Intent intent = new Intent();
			intent.setAction("jp.selvedex.toyota.ToyotaLauncher.app.touchball");
			intent.putExtra("SHOW_STATE", false);
			intent.putExtra("TOPAPP_3RD", mis3rdTask);
			sendBroadcast(intent);
			return false;
		}
    }

    /**
     * ISppControl binder implementation holding the connection flags, callback registries, app
     * tokens and event bookkeeping; its constructor also installs the PEventInputManager that
     * routes every injected touch and key event.
     */
    public class IIRemoteServiceWrapper extends ISppControl.Stub {

		/**
		 * what the message code sent to input-method and app messengers for each delivered event.
		 */
		private final static int MSG_DELIVER_EVENT = 0xff08;
		/**
		 * Tokens are assigned from 1 to 1023; 1024 is handed out only when all of those are taken
		 * even after invalid records are purged.
		 */
		private final static int MaxAppTokenRecNum = 1024; 
		
		/**
		 * Record kept per event until injection reports success: withVK marks events also sent to
		 * an input-method messenger, and firstTime lets such an event fail once without an alert.
		 */
		public class EventInfo{
			private boolean withVK = false;
			private boolean firstTime = true;
			public EventInfo(boolean withVK){			
				this.withVK = withVK;
				firstTime = true;
			}
			public EventInfo(){			
				this.withVK = false;
				firstTime = true;
			}
		}

		/**
		 * Keyed by event time, so two events with the same time share one record and the later put
		 * replaces the earlier.
		 */
		private HashMap<Long, EventInfo> eventList = new HashMap<Long, EventInfo>();

		private HandlerThread mTrackErrorCheckThread = null;
		private Handler mTrackErrorCheckHandler = null;
		/**
		 * Fires 5 seconds after a track-info setting is sent unless cancelled, and then sends the
		 * track error notification with arguments 2 and -1.
		 */
		private Runnable mTrackErrorCheckRunnable = new Runnable() {
			@Override
			public void run() {
				SmartPhonePFEventSender.instance().sendGetTrackErrorNotification((byte)2, -1);
			}
		};

		private HandlerThread mVRRequestCheckThread = null;
		private Handler mVRRequestCheckHandler = null;
		/**
		 * mCmdRequst is the last command sent, mCntRequest counts check runs since then, and
		 * mCntRequestCheck is the run count that ends the retries: 1 for command 1 and 3 for
		 * command 0.
		 */
		private int mCmdRequst = 0;
		private int mCntRequest = 0;
		private int mCntRequestCheck = 1;
		/**
		 * Retries every 5 seconds until the limit. For command 0: run 1 at 5 s counts 1 and
		 * resends, run 2 at 10 s resends again, run 3 at 15 s reaches 3 and broadcasts
		 * onReceiveVRReply(0, 0). For command 1 the first run already reaches 1 and ends without a
		 * broadcast; both cases clear mIsStartVR. A reply from the accessory cancels this through
		 * stopVRRequestCheckHandle.
		 */
		private Runnable mVRRequestCheckRunnable = new Runnable() {
			@Override
			public void run() {

				mCntRequest = mCntRequest + 1;

				if (mCntRequest >= mCntRequestCheck)
				{
					if (mCmdRequst == 0)
					{
						RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
						synchronized (mCallBackLock) {
							int N = mCallback.beginBroadcast();
							for (int i = 0; i < N; i++)
							{
								try
								{

									mCallback.getBroadcastItem(i).onReceiveVRReply(mCmdRequst, 0);
								} catch (RemoteException e)
								{
									e.printStackTrace();
								}
							}
							mCallback.finishBroadcast();
						}
					}
					mIsStartVR = false;
				}
				else {
					SmartPhonePFEventSender.instance().sendVoiceRecognitionRequest(mCmdRequst);
					mVRRequestCheckHandler.postDelayed(mVRRequestCheckRunnable,5000);
				}
			}
		};

		
		/**
		 * True while a command-1 recognition is treated as active; onRemoteVRRecognition sends a
		 * stop when VR becomes unavailable during that time.
		 */
		private boolean mIsStartVR = false;
		private ExtDeviceSpecInfoIner mDeviceSpecInfo = new ExtDeviceSpecInfoIner();
 
		/**
		 * Package name with its callback. The same object can be held by callBackList,
		 * currentRemoteControl and lastRemoteControl at once, so focus is tracked by object and
		 * compared by package name.
		 */
		private class callBackPair {
			String pkgName;
			IExtEventControl callBack;

			public callBackPair(String pkgName, IExtEventControl callBack) {
				this.pkgName = pkgName;
				this.callBack = callBack;
			}
		}

		/**
		 * mIsValid false marks a record whose package was uninstalled; its id stays reserved until
		 * refreshAppTokenList removes it.
		 */
		private class AppTokenRec {
			private String pkgName;
			private int appTokenId;
			private int playStatus;
			private boolean mIsValid;

			public AppTokenRec(String pkgName, int appTokenId) {
				playStatus = 0;
				mIsValid = true;
				this.pkgName = pkgName;
				this.appTokenId = appTokenId;
			}
		}

		/**
		 * Whether a package reported metadata support, set by setMetaDataSurpportSts and read by
		 * the track-info forwarding.
		 */
		private class MetaDataStatusRec {
			private String mPkgName;
			private boolean mIsMetaDataSupport = false;

			public MetaDataStatusRec(String pkgName, boolean isMetaDataSupport) {
				this.mPkgName = pkgName;
				this.mIsMetaDataSupport = isMetaDataSupport;
			}
		}

		/**
		 * Kit version string a package reported; the first one stored for a package is kept.
		 */
		private class AppSDKVersionRec {
			private String pkgName;
			private String ToyotaAdvancedAppModeKitVersion;

			public AppSDKVersionRec(String pkgName, String ToyotaAdvancedAppModeKitVersion) {
				this.pkgName = pkgName;
				this.ToyotaAdvancedAppModeKitVersion = ToyotaAdvancedAppModeKitVersion;
			}
		}

		private Context mContext;
        /**
         * Main callback registry; each entry's cookie is the package name given at registration,
         * which the CallBack injection helpers read back with getBroadcastCookie.
         */
        final RemoteCallbackList<IExtEventControl> mServiceCallBack = 
                new RemoteCallbackList<IExtEventControl>();
        /**
         * The same callbacks by package name, used to find one again when its process exits and to
         * list bound apps; a second registration for a package replaces the entry.
         */
        final HashMap<String, IExtEventControl> mHashMapCallback 
                = new HashMap<String, IExtEventControl>();
		//change to arraylist pair for maintain({add entry, delete entry, change order}) 
		ArrayList<callBackPair> callBackList = new ArrayList<callBackPair>();
        /**
         * callBack_RemoteCtrl holds packages registered for remote control and callBack_AppFocus
         * packages wanting focus callbacks; both are cleared when advanced mode ends.
         * currentRemoteControl receives remote keys, and lastRemoteControl remembers it for up to
         * 60 seconds after advanced mode ends.
         */
        ArrayList<callBackPair> callBack_RemoteCtrl = new ArrayList<callBackPair>();
        ArrayList<callBackPair> callBack_AppFocus = new ArrayList<callBackPair>();
        callBackPair currentRemoteControl = null;
		callBackPair lastRemoteControl = null;

        /**
         * Token records, searched linearly by package name or token; every access holds
         * mAppTokenListLock.
         */
        ArrayList<AppTokenRec> appTokenList = new ArrayList<AppTokenRec>();
        ArrayList<MetaDataStatusRec> mMetaDataStsList = new ArrayList<MetaDataStatusRec>();
		ArrayList<AppSDKVersionRec> appSDKVerList = new ArrayList<AppSDKVersionRec>();

        /**
         * Messengers by package; registration and removal hold mMessangerLock, and events go to
         * them as MSG_DELIVER_EVENT messages.
         */
        final HashMap<String, Messenger> mMessengers = new HashMap<String, Messenger>();


        /**
         * Parking and brake start as true and change only after reports; the matching mbValid
         * flags make the first report always count as a change.
         */
        private boolean mBooleanParkingInfo = true;
        private boolean mBooleanParkingBrake = true;

        /**
         * While true, the parking, drive-stopping and parking-switch queries answer true
         * regardless of the stored values; sendAdvancedMode sets it on leaving advanced mode and
         * clears it on entering.
         */
        public boolean mbParkingProtect = false;
        private boolean mbValidParkingInfo = false;
        private boolean mbValidParkingBrakeInfo = false;

		private boolean mBooleanHDMIState = false;
        private boolean mbValidHDMIState = false;
		/**
		 * advancedMode() returns mbAvAppControlMode for accessory type 3 and mbAdvancedMode
		 * otherwise.
		 */
		private boolean mbAdvancedMode = false;
		private boolean mbAvAppControlMode = false; 
		// to save the BT ICON state
		private boolean mbSppState = false;
		public boolean mBooleanVRState = false;
		private boolean mbValidVRStateInfo = false;
		private String mCMKString = null;

        /**
         * Cleared through setHDMIMatchingStatus to stop the matching poll, which checks it on
         * every run.
         */
        public boolean mbNeedHDMIMatchingStatus = true;
		private KeyguardManager mKm; 
        
		/**
		 * Installs the router for injected events on EventDeliver; its init does nothing and
		 * returns false.
		 */
		public IIRemoteServiceWrapper(Context context) {
			mContext = context;
			mKm = (KeyguardManager) mContext.getSystemService(KEYGUARD_SERVICE);
			EventDeliver.setPEventInputManager(new PEventInputManager() {
				// Move throttle state: firstMoveCount counts moves since the last down, and
				// lastRecordTime is the time of the last move let through.
				private long lastRecordTime = 0;
				private long firstMoveCount = 0;
				private final long MOTIONEVENT_MAX_INTERVAL = 50;
				
				@Override
				public boolean init(Context context) {
					return false;
				}
				
				@Override
				public boolean injectTrackballEvent(MotionEvent motionEvent, boolean withVerifyKey) {
					if (mFrontAplMonitor.isFrontApl(getPackageName())) {
						((LocalPEventInputManager) LocalPEventInputManager.Instance()).injectTrackballEvent(motionEvent, withVerifyKey);
						return true;
					}
					return false;
				}				
				
				@Override
				public boolean injectPointerEvent(MotionEvent motionEvent, boolean withVerifyKey) {	
					boolean remove = false;
					// After five moves since the down, a move within 50 ms of the last one let
					// through is dropped. With a down at 0 and moves at 10, 20, 30, 40 and 50, all
					// pass; a move at 60 is dropped (60 − 50 = 10) without updating the time; a
					// move at 101 passes (51 > 50).
					if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
						firstMoveCount = 0;
					}
					else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
						if (firstMoveCount >= 5 && 
						(motionEvent.getEventTime() - lastRecordTime) <= MOTIONEVENT_MAX_INTERVAL) {
							return false;
						}
						lastRecordTime = motionEvent.getEventTime();
						firstMoveCount++;
					}
					
					boolean bshowing = false;
					ActivityManager.RunningTaskInfo curTaskInfo = FrontAplMonitor.getTopTaskInfo(ExtBaseService.this);
					if (curTaskInfo != null)
						bshowing = curTaskInfo.topActivity.getClassName().equals(touchball.class.getName());
					
					// On the touchball screen with key handling disabled, the event is refused
					// before any copy is made.
					if (bshowing && mNotHandleKey) {
						return false;
					}
					// Touch-coordinate listeners get the event while the touchball screen is on
					// top or when mTouchcoordinatesCall is set.
					if (bshowing || mTouchcoordinatesCall) {
						synchronized (mCallBackLock) {
							int N = mServiceCallBack.beginBroadcast();
							for (int i = 0; i < N; i++) {
								try {
									mServiceCallBack.getBroadcastItem(i).onTouchCoordinates(motionEvent);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							mServiceCallBack.finishBroadcast();
						}
					}
					
					// Every enabled input method with a registered messenger gets a copy; the
					// event is recorded as VK only on the first such send, so the branches below
					// do not record it again.
					InputMethodManager imm = (InputMethodManager) ExtBaseService.this.getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						// get all input methods
						List<InputMethodInfo> list = imm.getEnabledInputMethodList();
						for (int i = 0; i < list.size(); i++) {
							InputMethodInfo input = list.get(i);
							if (input == null) {
								continue;
							}

							String pkgName = input.getPackageName();
							if (mMessengers.get(pkgName) != null) {
								try {
									if (!remove) {
										addMotionEventInfo(motionEvent, true);
										remove = true;
									}
									mMessengers.get(pkgName).send(
									        MessageCreator.obtainMessage(
									                MSG_DELIVER_EVENT,
									                motionEvent));

								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// In front, this package takes the event locally, but outside advanced mode
					// only while the touchball screen is shown. Otherwise the event goes to the
					// front app's messenger, which itself requires advanced mode.
					if (mFrontAplMonitor.isFrontApl(getPackageName())) {
						if(!bshowing) {
							if (!advancedMode()) {
								return false;
							}
						}
						if (!remove) {
							addMotionEventInfo(motionEvent, false);
						}
						((LocalPEventInputManager) LocalPEventInputManager
						        .Instance()).injectPointerEvent(motionEvent,
						        withVerifyKey);	
					} else {
						if (!remove) {
							addMotionEventInfo(motionEvent, false);
						}
						injectPointerEvent2Messenger(motionEvent, withVerifyKey);
					}

					// True is returned even when the messenger path found no front app to send to.
					return true;
				}

				@Override
				public boolean injectKeyEvent(KeyEvent keyEvent, boolean withVerifyKey) {
					boolean bshowing = false;
					ActivityManager.RunningTaskInfo curTaskInfo = FrontAplMonitor.getTopTaskInfo(ExtBaseService.this);
					if (curTaskInfo != null)
						bshowing = curTaskInfo.topActivity.getClassName().equals(touchball.class.getName());

					if (bshowing && mNotHandleKey) {
						return false;
					}
					// On the touchball screen only HOME and MENU are handled, and both are
					// consumed: HOME goes through processSpecialKey, while MENU, for which that
					// returns false, is injected locally when this package is in front.
					if (bshowing && (KeyEvent.KEYCODE_HOME == keyEvent.getKeyCode() || KeyEvent.KEYCODE_MENU == keyEvent.getKeyCode())) {
						if (processSpecialKey(keyEvent)) {
                            return true;
                        }
						if (mFrontAplMonitor.isFrontApl(getPackageName())) {
							((LocalPEventInputManager) LocalPEventInputManager
							        .Instance()).injectKeyEvent(keyEvent,
							        withVerifyKey);
						}
						
						return true;
					}
					
					boolean bcanshow = false;
					if(curTaskInfo != null){
						bcanshow = curTaskInfo.topActivity.getPackageName().equals(getPackageName());
					}
					// Before matching, HOME while HDMI is up brings this app forward or starts it;
					// when this app is already on top the key is left unconsumed.
					if (!SmartPhonePFEventSender.instance().getHDMICertified()
							&& mService.HDMIState() && KeyEvent.KEYCODE_HOME == keyEvent.getKeyCode()) {
						if (bcanshow) {
							return false;
						}
						if (!RunningTaskToForground(ExtBaseService.this, getPackageName())) {
							mService.startApl(getPackageName(), null);
						}
						return true;
					}
					// Outside advanced mode every other key is refused.
					if (!advancedMode() ) {
						return false;
					}
					
					// HOME is always consumed here; processSpecialKey acts on its key-up.
					if ( processSpecialKey(keyEvent)) {
                         return true;
                    }
									
					InputMethodManager imm = (InputMethodManager) ExtBaseService.this
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
					boolean bMessengersUsed = false;
					if (imm != null) {
						// get all input methods
						List<InputMethodInfo> list = imm
						        .getEnabledInputMethodList();
						for (int i = 0; i < list.size(); i++) {
							InputMethodInfo input = list.get(i);
							if (input == null) {
								continue;
							}
							String pkgName = input.getPackageName();

							if (mMessengers.get(pkgName) != null) {
								try {
									if (!bMessengersUsed) {
										addKeyEventInfo(keyEvent,true);
										bMessengersUsed = true;
									}
									mMessengers.get(pkgName).send(
									        MessageCreator.obtainMessage(
									                MSG_DELIVER_EVENT, keyEvent));

								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (mFrontAplMonitor.isFrontApl(getPackageName())) {
						if (!bMessengersUsed) {
							addKeyEventInfo(keyEvent,false);
						}
						((LocalPEventInputManager) LocalPEventInputManager
					            .Instance()).injectKeyEvent(
					            keyEvent, withVerifyKey);
					} else {
						if (!bMessengersUsed) {
							addKeyEventInfo(keyEvent,false);
						}
						injectKeyEvent2Messenger(keyEvent, withVerifyKey);
					}
					return true;
				}
			});
		}
		
		/**
		 * Records a motion event until its injection result arrives; bVK marks one also sent to an
		 * input method.
		 */
		private void addMotionEventInfo(MotionEvent motionEvent, boolean bVK){
			eventList.put(motionEvent.getEventTime(), new EventInfo(bVK));
		}
		
		private void addKeyEventInfo(KeyEvent keyEvent, boolean bVK){
			eventList.put(keyEvent.getEventTime(), new EventInfo(bVK));
		}
		
		private void removeEventInfo(long eventTime){
			eventList.remove(eventTime);
		}
		
		/**
		 * Posts the alert to the main looper instead of showing it on the thread that reported the
		 * failure.
		 */
		private void showInjectionError(){
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run() {
					showTouchAlert(true);
				}
			});
		}
		
		@Override
		public void onInjectPEventEnd(long eventTime, boolean bSucceed){
			if (bSucceed) {
				removeEventInfo(eventTime);
			}
			else{
				EventInfo eventInfo = eventList.get(eventTime);
				if (eventInfo != null) {
					//withVerifyKey
					if (eventInfo.withVK) {
						// the first failure of an event sent with the keyboard is ignored
						if (!eventInfo.firstTime) {
							showInjectionError();
						}else{
	    					eventInfo.firstTime = false;
						}
					}else{
						showInjectionError();
					}
				}
			}
		}
		
		@Override
		public void onInjectKEventEnd(long eventTime, boolean bSucceed){
			if (bSucceed) {
				removeEventInfo(eventTime);
			}
			else{
				EventInfo eventInfo = eventList.get(eventTime);
				if (eventInfo != null) {
					//withVerifyKey
					if (eventInfo.withVK) {
						// the first failure of an event sent with the keyboard is ignored
						if (!eventInfo.firstTime) {
							showInjectionError();
						}else{
	    					eventInfo.firstTime = false;
		    			}				
					}else{
						showInjectionError();
					}
				}
			}
		}		

        /**
         * Null and unknown packages count as unsupported; the stored flag comes from
         * setMetaDataSurpportSts.
         */
        public boolean isMetadataSurpport(String pkgName){
			if(pkgName == null){
				return false;
			}
			synchronized (mMetaDataStsLock) {
				for (int i = 0; i < mMetaDataStsList.size(); i++) {
					MetaDataStatusRec rec = mMetaDataStsList.get(i);
					if(rec.mPkgName.contentEquals(pkgName)){
						return rec.mIsMetaDataSupport;
					}
				}
				return false;
			}
		}

        @Override
        public void registerCallback(IExtEventControl messenger, String packageName)
                throws RemoteException {
        	// Registers with the package name as cookie. If advanced mode is already on, this
        	// callback alone is told to start at once, after which parking and brake values are
        	// broadcast to all callbacks.
        	ExtScreenHelper.ExtLog_Debug("registerCallback: pid "
        	        + Binder.getCallingPid() + " uid " + Binder.getCallingUid());
        	synchronized (mCallBackLock) {
        		mServiceCallBack.register(messenger, packageName);
                BtHandler.addServiceCallBack(messenger, packageName);
				if (advancedMode()) {
					ExtDeviceSpecInfoIner info = getDeviceSpecInfo();
					info.setConnectedMode(0);
					messenger.onStartToyotaAdvancedAppMode(info);
                    SendParkingChange(mService.mBooleanParkingInfo);
                    SendParkingBrakeChange(mService.mBooleanParkingBrake);
 				}
                mHashMapCallback.put(packageName, messenger);
			}
        }

        @Override
        public void unregisterCallback(IExtEventControl messenger,
                String packageName) throws RemoteException {
            // Removes the callback from the broadcast list, certification, BtHandler, the package
            // map, the remote-control pairs and the kit version record.
            synchronized (mCallBackLock) {
                mServiceCallBack.unregister(messenger);
                CertificationProtocolMachine.instance().takeOffApl(packageName);
                BtHandler.removeServiceCallBack(messenger);
                mHashMapCallback.remove(packageName);
                removeCallbackPair(packageName);
                removeVersionRec(packageName);
            }
        }

        /**
         * Cleanup for a package whose process exited, located through mHashMapCallback. Besides
         * unregistering, it resets the play status to 0, which reports that change when the
         * package has focus; its messenger is removed even when no callback was found.
         */
        public  void removeCallbackofExitProcess(String exitPkgName)throws RemoteException {
			if (exitPkgName == null) {
                return;
            }
            synchronized (mCallBackLock) {
                IExtEventControl messenger = mHashMapCallback.get(exitPkgName);
                if (messenger != null) {
                    mServiceCallBack.unregister(messenger);
                    CertificationProtocolMachine.instance().takeOffApl(exitPkgName);
                    BtHandler.removeServiceCallBack(messenger);
                    mHashMapCallback.remove(exitPkgName);
                    removeCallbackPair(exitPkgName);
					SetPlayStatus(exitPkgName,0);
                    ExtScreenHelper.ExtLog_Debug("removeCallbackofExitProcess exitPkgName:" + exitPkgName);
                }
            }
            synchronized (mMessangerLock) {
                mMessengers.remove(exitPkgName);
            }
        }

        /**
         * Removes the package from callBackList and callBack_RemoteCtrl and clears
         * currentRemoteControl if it belongs to that package; lastRemoteControl is left as it is.
         */
        public void removeCallbackPair(String pkgName) {
            synchronized (mRemoteCtlCallBackLock) {
                for (int i = 0; i < callBackList.size(); i++) {
                    if (callBackList.get(i).pkgName.contentEquals(pkgName)) {
                        callBackList.remove(i);
                    }
                }

                for (Iterator<callBackPair> iterator = callBack_RemoteCtrl.iterator(); iterator
                        .hasNext();) {

                    callBackPair temp = iterator.next();
                    if (temp != null) {
                        if (temp.pkgName.contentEquals(pkgName)) {
                            iterator.remove();
                        }
                    }
                }

                if ((currentRemoteControl != null)
                        && (currentRemoteControl.pkgName != null)
                        && currentRemoteControl.pkgName.contentEquals(pkgName)) {
                    currentRemoteControl = null;
                    ExtScreenHelper
                            .ExtLog_Debug("RML removeCallbackPair currentRemoteControl = null");
                }
            }
        }

		/**
		 * Drops the kit version record so the next setToyotaAdvancedAppModeKitVersion call for the
		 * package stores a new one.
		 */
		public void removeVersionRec(String pkgName) {
			synchronized (mVersionListLock) {
				for (int i = 0; i < appSDKVerList.size(); i++) {
					if (appSDKVerList.get(i).pkgName.contentEquals(pkgName)) {
						appSDKVerList.remove(i);
					}
				}
			}
		}

        /* moves the pair of topName to the end of the list and makes it the current remote control */
        public void changeCallbackPairOrder(String topName) {  
        	if(topName == null){
        		return;
        	}
        	// For accessory type 32 a package with neither the advanced-mode permission nor the
        	// meta-data flag never becomes the current remote controller.
        	boolean permission = checkAppModePermission(topName,
					AppMode_ADVANCEDMODE_PERMISSION, AppMode_ADVANCEDMODE_METADATA);
			if (SmartPhonePFEventSender.getAccessorytype() == 32 && !permission)
			{
				return;
			}
        	
            synchronized (mRemoteCtlCallBackLock) {
				// No change when the package already has focus, so repeated foreground reports do
				// not resend focus callbacks.
				if ((currentRemoteControl != null && currentRemoteControl.pkgName != null)
						&& currentRemoteControl.pkgName.contentEquals(topName)) {
					return;
				}

				boolean bInCallbackList = false;
				callBackPair temp = null;
				for (int i = 0; i < callBackList.size(); i++) {
					temp = callBackList.get(i);
					if (temp.pkgName.contentEquals(topName)) {
						callBackList.remove(i);
						bInCallbackList = true;
						break;
					}
				}
				// Only packages already in callBackList can take focus. The old controller gets
				// onStopFocus before the new one gets onStartFocus, and any pending track error
				// check is cancelled.
				if(temp != null && bInCallbackList){
				    callBackList.add(temp);					

    				if (currentRemoteControl != null
    				        && currentRemoteControl.callBack != null) {
    					try {
    						currentRemoteControl.callBack.onStopFocus();
    					} catch (RemoteException e) {
    						e.printStackTrace();
    					}
    				}
    				currentRemoteControl = temp;						//updated for pair order
					lastRemoteControl = temp;
                    if (currentRemoteControl != null
                            && currentRemoteControl.callBack != null) {
                        try {
                            currentRemoteControl.callBack.onStartFocus();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
					this.stopTrackErrorCheckHandle();
					ExtScreenHelper
					        .ExtLog_Debug("RML changeCallbackPairOrder renew currentRemoteControl,topName:" + topName);
				}
			}
        }

		/**
		 * Package of the current remote controller, or null when none is set.
		 */
		public String getFocusAppName() {
			synchronized (mRemoteCtlCallBackLock) {
				if (currentRemoteControl != null)
					return currentRemoteControl.pkgName;
				else
					return null;
			}
		}

		/**
		 * Drops records marked invalid, freeing their ids for reuse.
		 */
		public void refreshAppTokenList() {
			synchronized (mAppTokenListLock) {
				for (Iterator<AppTokenRec> it = appTokenList.iterator(); it
				        .hasNext();) {

					AppTokenRec rec = it.next();
					if (!rec.mIsValid) {
						it.remove();
					}
				}
			}
		}

		/**
		 * Returns the smallest id from 1 to 1023 that no record uses, counting invalid records as
		 * used. With ids {1, 2, 4} it returns 3, with an empty list 1, and when all 1023 are taken
		 * −1.
		 */
		public int getMinAppTokenIdFromList() {
			synchronized (mAppTokenListLock) {
				int index = 1;
				for (; index < MaxAppTokenRecNum; index++) {
					boolean bRet = false;
					for (int i = 0; i < appTokenList.size(); i++) {
						AppTokenRec rec = appTokenList.get(i);
						if (rec.appTokenId == index) {
							bRet = true;
							break;
						}
					}
					if (!bRet) {
						break;
					}
				}
				return (index < MaxAppTokenRecNum) ? index : -1;
			}
		}

		/**
		 * On −1 the invalid records are purged and the search repeats; if everything is still
		 * taken the fallback is 1024.
		 */
		public int getMinAppTokenId() {
			int minId = getMinAppTokenIdFromList();
			if (minId <= 0) {
				refreshAppTokenList();
				minId = getMinAppTokenIdFromList();
				if (minId < 0) {
					minId = MaxAppTokenRecNum;
				}
			}
			return minId;
		}

		/**
		 * An existing record returns its id. An invalid one is revalidated when its package exists
		 * again, or answered with 0 while the package is still gone. A new package gets the
		 * smallest free id.
		 */
		public int AddRecToAppTokenList(String keyPkgName) {
			synchronized (mAppTokenListLock) {
				int appToken = 0;
				boolean bRet = false;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						bRet = true;
						appToken = rec.appTokenId;
						if (!rec.mIsValid) {
							if (!checkApkExist(keyPkgName)) {
								appToken = 0;
							} else {
								rec.mIsValid = true;
							}
						}
						break;
					}
				}
				if (bRet) {
					return appToken;
				}

				appToken = getMinAppTokenId();
				AppTokenRec rec = new AppTokenRec(keyPkgName, appToken);
				appTokenList.add(rec);

				return appToken;
			}
		}

		public boolean checkApkExist(String packageName) {
			PackageInfo pInfo = null; 

			try {
				pInfo = getPackageManager().getPackageInfo(packageName, 0);

			} catch (PackageManager.NameNotFoundException e) {
				pInfo = null;
			}
			if (pInfo != null)
				return true;
			else
				return false;
		}	

		/**
		 * Unlike getAppPackageNameByAppToken, this skips invalid records, so the token of an
		 * uninstalled package resolves to null.
		 */
		public String getAppPkgName(int reqPkgToken) {
			synchronized (mAppTokenListLock) {
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.appTokenId == reqPkgToken && rec.mIsValid) {
						return rec.pkgName;
					}
				}

				return null;
			}
		}

		/**
		 * Stores the status on the package's record and sends it only when it changed; a package
		 * without a record is ignored.
		 */
		public void SetPlayStatus(String keyPkgName, int playstatus) {
			synchronized (mAppTokenListLock) {
				boolean bStatusChanged = false;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						if (playstatus != rec.playStatus) {
							bStatusChanged = true;
						}
						rec.playStatus = playstatus;
						break;
					}
				}
				if (bStatusChanged) {
					sendPlayStatus(keyPkgName, playstatus);
				}
				return;
			}
		}

		/**
		 * Only the focused app's status reaches the accessory. The token lookup and the send run
		 * on the serialize thread, and a token of 0 sends nothing.
		 */
		public void sendPlayStatus(String keyPkgName, final int playstatus) {
			String topName = getFocusAppName();
			if (keyPkgName == null || topName == null) {
				return;
			}
			if (keyPkgName.contentEquals(topName)) {
				final String key = topName;
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						int appToken = AddRecToAppTokenList(key);
						if (appToken > 0) {
							SmartPhonePFEventSender.instance().setmAppToken(appToken);
							SmartPhonePFEventSender.instance().setmMediaPlayStatus(playstatus);
							SmartPhonePFEventSender.instance().sendMeidaSmartPhoneStatus();
						}
					}
				});
			}
		}

		/**
		 * 0 for packages without a record.
		 */
		public int GetPlayStatus(String keyPkgName) {
			synchronized (mAppTokenListLock) {

				int playStatus = 0;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						playStatus = rec.playStatus;
						break;
					}
				}

				return playStatus;
			}
		}

		/**
		 * Only marks the record invalid; its id stays reserved, and false means the package had no
		 * record.
		 */
		public boolean DeleteRecFromAppTokenList(String keyPkgName) {
			synchronized (mAppTokenListLock) {
				boolean bRet = false;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						rec.mIsValid = false;
						bRet = true;
						break;
					}
				}
				return bRet;
			}
		}

		/**
		 * 0 when the package has no record; invalid records still return their id.
		 */
		public int GetAppTokenId(String keyPkgName) {
			synchronized (mAppTokenListLock) {
				int appTokenId = 0;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						appTokenId = rec.appTokenId;
						break;
					}
				}

				return appTokenId;
			}
		}

		/**
		 * Matches invalid records too, so an uninstalled package's name can still be returned.
		 */
		public String getAppPackageNameByAppToken(int appToken) {
			synchronized (mAppTokenListLock) {
				String pkgName = null;
				for (int i = 0; i < appTokenList.size(); i++) {
					AppTokenRec rec = appTokenList.get(i);
					if (rec.appTokenId == appToken) {
						pkgName = rec.pkgName;
						break;
					}
				}
				return pkgName;
			}

		}

		@Override
		public void registerMessanger(IBinder binder, String packageName)
		        throws RemoteException {
			synchronized (mMessangerLock) {
				if (mMessengers.containsKey(packageName)) {
					mMessengers.remove(packageName);
				}
				mMessengers.put(packageName, new Messenger(binder));
			}
		}

		@Override
		public void unregisterMessanger(IBinder binder) throws RemoteException {
			synchronized (mMessangerLock) {
				for (Map.Entry<String, Messenger> item : mMessengers.entrySet()) {
					if (binder == item.getValue().getBinder()) {
						mMessengers.remove(item.getKey());
						break;
					}
				}
			}
		}

		@Override
		public boolean start3rdApl(String packageName, String intent)
		        throws RemoteException {	  
			synchronized (this) {
				return startApl(packageName, intent);
			}
		}
		

		@Override
		public String getConnectedDevice() throws RemoteException {
			synchronized (mSppDataLock) {
				return BluetoothCommunication.instance().getConnectedDevice();
			}
		}

        /**
         * Returns the live list itself; the lock covers only the read, so callers take
         * mCallBackLock again around each broadcast.
         */
        public RemoteCallbackList<IExtEventControl> getCallBack() {
            synchronized (mCallBackLock) {
                return mServiceCallBack;
            }
        }
        public ArrayList<callBackPair> getRemoteCallBack() { 
            synchronized (mRemoteCtlCallBackLock) {
                return callBackList;
            }
        }

		@Override
		public boolean startSppAccept() throws RemoteException {

			synchronized (mSppDataLock) {
				if (isBTAvialable()) {
					return BluetoothCommunication.instance().startToAccept();
				}
				return false;
			}

		}

		@Override
		public void stopSppAccept() throws RemoteException {
			synchronized (mSppDataLock) {
				if (isBTAvialable()) {
					BluetoothCommunication.instance().stop();
				}
			}
		}

		@Override
		public int getSppState() throws RemoteException {
			synchronized (mSppDataLock) {
				if (isBTAvialable()) {
					return BluetoothCommunication.instance().getState();
				} else {
					return BluetoothCommunication.STATE_NONE;
				}
			}
		}

        /**
         * Handles only HOME and returns true for both its down and its up, so the pair is consumed
         * together; the work happens on the up.
         */
        private boolean processSpecialKey(KeyEvent keyEvent) {
            boolean bvalid = false;
            int key = keyEvent.getKeyCode();
            int event = keyEvent.getAction();
            if((key == KeyEvent.KEYCODE_HOME))
                bvalid = true;
            else
                return false;

            if (event == KeyEvent.ACTION_UP) {
                // handle home key;
               
                ActivityManager manager = (ActivityManager) ExtBaseService.this
                        .getSystemService(Context.ACTIVITY_SERVICE);
                
                // check_if_crash_boot
                
                boolean istopIsMain = false;
                boolean istoptouchball = false;
				try {
					// When this package has a process in error state, the accessory is first sent
					// back home.
					List<ActivityManager.ProcessErrorStateInfo> proccessList = manager.getProcessesInErrorState();
					if (proccessList != null) {
						for (int index = 0; index < proccessList.size(); index++) {
							ActivityManager.ProcessErrorStateInfo info = proccessList.get(index);
							if (info != null) {
								if (info.processName.contentEquals(getPackageName())) {
									try {
										backHomeOnExtDevice();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					ActivityManager.RunningTaskInfo info = FrontAplMonitor.getTopTaskInfo(ExtBaseService.this);
					String topappname = FrontAplMonitor.getForegroundTaskInfo();
					boolean ismyapp = false;

					if (topappname != "") {
						ismyapp = topappname.equals(getPackageName());
					}
					// When this app is in front and either the stored TopIsMain flag is set or the
					// touchball screen is on top, HOME goes back home on the accessory; in every
					// other case this app's home is opened through launchAppHome.
					istopIsMain = getSharedPreferences("MainActivity.TopIsMain", Context.MODE_PRIVATE).getBoolean("TopIsMain",
					        false);
	                if (info != null) {
	                    istoptouchball = info.topActivity.getClassName().equals(touchball.class.getName());
	                }
					if ((ismyapp && istopIsMain) || (ismyapp && istoptouchball)) {
						try {
							backHomeOnExtDevice();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						launchAppHome();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
            }
            return bvalid;
        }

		/**
		 * Returns false for no context, a blank name or no launch intent, and true otherwise, even
		 * when startActivity then throws ActivityNotFoundException.
		 */
		private boolean startApl(String packageName, String list) {
			if (mContext == null) {
				return false;
			}
			if (packageName == null || packageName.trim().length() == 0) {
				return false;
			}

			PackageManager pm = mContext.getPackageManager();
			Intent mainIntent = pm.getLaunchIntentForPackage(packageName);
			if (mainIntent == null) {
				return false;
			}
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			        | Intent.FLAG_ACTIVITY_NEW_TASK
			        | Intent.FLAG_ACTIVITY_CLEAR_TOP
			        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			try {
				mContext.startActivity(mainIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

			return true;
		}

		/**
		 * Delivers only to callbacks whose cookie, the registering package, is the front app;
		 * RemoteExceptions are swallowed so one dead client does not stop the loop.
		 */
		private void injectPointerEvent2CallBack(MotionEvent motionEvent,
		        boolean keyVerify) {
			if (!advancedMode()) {
				return;
			}
			synchronized (mCallBackLock) {
				int N = mServiceCallBack.beginBroadcast();
				ExtScreenHelper
				        .ExtLog_Debug("deliverMotionEvent: N:" + N + "\tPID: "
				                + android.os.Process.myPid() + "\tUID: "
				                + android.os.Process.myUid() + "\t"
				                + Thread.currentThread().getName());
				for (int i = 0; i < N; i++) {
					try {
						if (mFrontAplMonitor != null
						        && mFrontAplMonitor
						                .isFrontApl((String) mServiceCallBack
						                        .getBroadcastCookie(i))) {
							mServiceCallBack.getBroadcastItem(i)
							        .deliverMotionEvent(motionEvent, keyVerify);
						}
					} catch (RemoteException e) {
					}
				}
				mServiceCallBack.finishBroadcast();
			}
		}

		/**
		 * Key counterpart of injectPointerEvent2CallBack with the same front-app filter.
		 */
		private void injectKeyEvent2CallBack(KeyEvent keyEvent, boolean keyVerify) {
			if (!advancedMode()) {
				return;
			}
			synchronized (mCallBackLock) {
				int N = mServiceCallBack.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						if (mFrontAplMonitor != null
						        && mFrontAplMonitor
						                .isFrontApl((String) mServiceCallBack
						                        .getBroadcastCookie(i))) {
							mServiceCallBack.getBroadcastItem(i)
							        .deliverKeyEvent(keyEvent, keyVerify);
						}
					} catch (RemoteException e) {
					}
				}
				mServiceCallBack.finishBroadcast();
			}
		}

        /**
         * Sends to the first messenger whose package is in front and stops; a RemoteException
         * moves on to the next entry. The keyguard check only logs and does not block delivery.
         */
        private void injectPointerEvent2Messenger(MotionEvent motionEvent,
                boolean keyVerify) {
            if (!advancedMode()) {
                return;
            }

            if (mKm.inKeyguardRestrictedInputMode()) {
                ExtScreenHelper.ExtLog_Debug("inKeyguardRestrictedInputMode");
            }

            synchronized (mMessangerLock) {
            Iterator iterator = mMessengers.keySet().iterator();
            while (iterator.hasNext()) {
                String packageName = (String) iterator.next();

                if ((mFrontAplMonitor != null)
                        && mFrontAplMonitor.isFrontApl(packageName)) {
                    try {
                        mMessengers.get(packageName).send(
                                MessageCreator.obtainMessage(MSG_DELIVER_EVENT,
                                        motionEvent));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
            }
            }
        }

        /**
         * Key counterpart of injectPointerEvent2Messenger with the same first-match rule.
         */
        private void injectKeyEvent2Messenger(KeyEvent keyEvent,
                boolean bVerifyKey) {

            if (!advancedMode()) {
                return;
            }

            if (mKm.inKeyguardRestrictedInputMode()) {
                ExtScreenHelper.ExtLog_Debug("inKeyguardRestrictedInputMode");
            }

            String packageName = null;

            synchronized (mMessangerLock) {
            Iterator iterator = mMessengers.keySet().iterator();
            while (iterator.hasNext()) {
                packageName = (String) iterator.next();

                if ((mFrontAplMonitor != null)
                        && mFrontAplMonitor.isFrontApl(packageName)) {
                    try {
                        mMessengers.get(packageName).send(
                                MessageCreator.obtainMessage(MSG_DELIVER_EVENT,
                                        keyEvent));

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
            }
            }
        }

		@Override
		public void setServiceAutoBoot(boolean autoStart)
		        throws RemoteException {
			SharedPreferences extDeviceSettings = getSharedPreferences(
			        "jp.appradio.extdevice.service", 0);
			SharedPreferences.Editor sppFileEditor = extDeviceSettings.edit();
			sppFileEditor.putBoolean("AUTOSTART_BOOT", autoStart);
			sppFileEditor.apply();
		}

		@Override
		public boolean isServiceAutoBoot() throws RemoteException {
			SharedPreferences extDeviceSettings = getSharedPreferences(
			        "jp.appradio.extdevice.service", 0);
			return extDeviceSettings.getBoolean("AUTOSTART_BOOT", false);
		}

		@Override
		public void setServiceNotification(int status) throws RemoteException {
            SharedPreferences extDevicePreferences = getSharedPreferences("jp.appradio.extdevice.service", 0);
			SharedPreferences.Editor sppFileEditor = extDevicePreferences
			        .edit();

            if(status == NOTIFICATION_OFF) {
				notifyStatus(STATUSBAR_SERVICE_EXIT);
				sppFileEditor.putInt(NOTIFICATION_ON_OFF, status);
				sppFileEditor.apply();
			} else {
				sppFileEditor.putInt(NOTIFICATION_ON_OFF, status);
				sppFileEditor.apply();
            	// Accept, connecting and connected map to their statuses; any other state shows
            	// disconnect, or disabled when notifyStatus finds the adapter off.
            	int sppstate = getSppState();
                switch (sppstate) {
                case BluetoothCommunication.STATE_ACCEPT:
                    notifyStatus(STATUSBAR_ACCEPT);
                    break;
                case BluetoothCommunication.STATE_CONNECTING:
                    notifyStatus(STATUSBAR_CONNECTING);
                    break;
                case BluetoothCommunication.STATE_CONNECTED:
                    notifyStatus(STATUSBAR_CONNECTED);
                    break;
                default:
                    notifyStatus(STATUSBAR_DISCONNECT);
                    break;
                	}
			}
		}

		@Override
		public int getServiceNotification() throws RemoteException {
			SharedPreferences extDeviceSettings = getSharedPreferences(
			        "jp.appradio.extdevice.service", 0);
			int status = extDeviceSettings.getInt(NOTIFICATION_ON_OFF,
			        NOTIFICATION_ON);
			return status;
		}

		@Override
		public void sendSourceChange(final int num) throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendSourceEvent(num);
				}
			});
		}

		@Override
		public void sendKeyboardChange(final int num) throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendKeyboardEvent(num);
				}
			});
		}

		@Override
		public boolean requestParkingInfo() throws RemoteException {
		    if(mbParkingProtect) {
		        return true;
		    }

			return mBooleanParkingInfo;
		}

		public void setBooleanParkingInfo(boolean bInfo) {
			mBooleanParkingInfo = bInfo;
			mbValidParkingInfo = true;
		}

        /**
         * Before the first value is stored, any report counts as a change.
         */
        public boolean isParkingInfoChange(boolean newValue){
        	if(!mbValidParkingInfo){
        		return true;
        	}
        	
        	return !(newValue == mBooleanParkingInfo);       
        }
        
		public boolean isParkingBrakeInfoChange(boolean newValue){
        	if(!mbValidParkingBrakeInfo){
        		return true;
        	}
        	
        	return !(newValue == mBooleanParkingBrake);       
        }

		
		public boolean isVRStateInfoChange(boolean newValue){
        	if(!mbValidVRStateInfo){
        		return true;
        	}
        	
        	return !(newValue == mBooleanVRState);       
        }

		/**
		 * When the in-memory id is 0 it is restored from the value onRemoteProductSpecInfo saved,
		 * or from the default model id when none was saved; the shared object is returned, not a
		 * copy.
		 */
		public ExtDeviceSpecInfoIner getDeviceSpecInfo() {
			SharedPreferences sharedPreferences = getSharedPreferences(
                    "jp.selvedex.toyota.aam.type",
                    Context.MODE_PRIVATE);
			int modID= 0;
			if(mDeviceSpecInfo.getExtDeviceID() == 0){
                modID = sharedPreferences.getInt(NaviType, FunctionSupport.getDefaultModleID());
			    mDeviceSpecInfo.setExtDeviceID(modID);
			}
			return mDeviceSpecInfo;
		}

		@Override
		public void requestLocationInfo() throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendRequestInfo();
				}
			});
		}

		@Override
        public boolean requestHDMIInfo() throws RemoteException {
            return mBooleanHDMIState;
        }

        /**
         * HDMI going down also clears the CMK-info flag, which keeps setAdvancedMode false until a
         * new serial arrives.
         */
        public void setBooleanHDMIState(boolean mBooleanHDMIState) {
			if (!mBooleanHDMIState) {
				SmartPhonePFEventSender.instance().setmHasCmkInfo(false);
			}

			this.mBooleanHDMIState = mBooleanHDMIState;
			mbValidHDMIState = true;
        }

        public boolean isHDMIStateChange(boolean newValue){
        	if(!mbValidHDMIState){
        		return true;
        	}
        	
        	return !(newValue == mBooleanHDMIState);
        }
        
        public boolean HDMIState() {
			return mBooleanHDMIState;
		}

		/**
		 * Sends code 2 to every pair in callBackList.
		 */
		public void changeRemoteControlListenerToPause() {
            synchronized (mRemoteCtlCallBackLock) {
                for (int i = 0; i < callBackList.size(); i++) {
                    try {
                        callBackList.get(i).callBack
                                .onReceiveRemoteCtrl(2);
                    } catch (RemoteException e) {
					    e.printStackTrace();
                    }
                }
            }
        }

		/**
		 * Accessory type 3 uses the av-app control flag; every other type uses the certified
		 * advanced-mode flag.
		 */
		public boolean advancedMode() {
			if (SmartPhonePFEventSender.getAccessorytype() == 3)
				return mbAvAppControlMode; 
			else
			return mbAdvancedMode;
		}

		/**
		 * Bitwise & of two booleans: advanced mode needs both the requested value and the CMK-info
		 * flag, so a request of true without a received serial stores false.
		 */
		public void setAdvancedMode(boolean bMode) {
			mbAdvancedMode = (bMode & SmartPhonePFEventSender.instance().ismHasCmkInfo());
		}

		public boolean getAvAppControlMode() {
			
			return mbAvAppControlMode; 
		}

		public void setAvAppControlMode(boolean bMode) {
			mbAvAppControlMode = bMode;
		}

		public boolean sppState() {
			return mbSppState;
		}

		/**
		 * Dropping SPP also clears HDMI and either the av-app state (type 3) or the CMK-info flag.
		 * It then resets the icon transfer and its timers and returns several sender settings to
		 * their defaults.
		 */
		public void setSppState(boolean bState) {
			mbSppState = bState;

			if (!mbSppState) {
				mBooleanHDMIState = false;
				if (SmartPhonePFEventSender.getAccessorytype() == 3)
				{
					SmartPhonePFEventSender.instance().setHDMICertified(false); 
					mService.setAvAppControlMode(false);
					sendAvAppControlMode(mService.getAvAppControlMode(),false);
				}
				else
					SmartPhonePFEventSender.instance().setmHasCmkInfo(false);

				resetSendingStatus();
				stopAppImageTimer();
				SmartPhonePFEventSender.instance().setNeedSendNowPlaying(false);
				SmartPhonePFEventSender.instance().setIsCarlibtationTouchDefault();
				SmartPhonePFEventSender.instance().setTrackInfoDefaultLen();
			}
		}

		public void setCMKString(String CMKString) {
			mCMKString = CMKString;
		}

		public String getCMKString() {
			return mCMKString;
		}

		@Override
		public void backHomeOnExtDevice() throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().backHomeOnExtDevice();
				}
			});
		}

		@Override
		public void sendGuideSound(final boolean bguide)
		        throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendGuideSound(
					        bguide ? 1 : 0);
				}
			});
		}

        @Override
        public boolean setCertifiedPriority(String packagename,
                String keycategory, String permissionSign)
                throws RemoteException {

            return CertificationProtocolMachine.instance()
                    .processCertifcate(packagename, keycategory, permissionSign);

        }

        @Override
        public boolean setUnCertifiedPriority(String packagename,
                String keycategory, String permissionSign)
                throws RemoteException {

            return CertificationProtocolMachine.instance()
                    .processUnCertifcateApl(packagename,
                            keycategory, permissionSign);
        }

        @Override
        public void sendCustomRequest(final byte[] requestBody) throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SmartPhonePFEventSender.instance().sendCustomData(requestBody);
                }
            });

        }

        @Override
        public void setBTLogSwitch(boolean bWrite) throws RemoteException {
             BluetoothCommunication.instance().setWriteLogsToFileEnable(bWrite);
        }

		@Override
        public void notifyHDMICertifiedStatus(final boolean bStatus) throws RemoteException {
			mShowedMatching = bStatus;
			if (bStatus) {
				SharedPreferences sppFile2 = getSharedPreferences("jp.appradio.extdevice.service.cmk", 0);
				SharedPreferences.Editor sppFileEditor = sppFile2.edit();
				sppFileEditor.putString("HMISerial_Key", getCMKString());
				// commit writes synchronously, so the key is stored before certification changes.
				sppFileEditor.commit();
			}
			if (bStatus) {
				SmartPhonePFEventSender.instance().sendCMKRespondResult(true);
			}
			SmartPhonePFEventSender.instance().setHDMICertified(bStatus);
			mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bStatus);

			mSerializeThread.getHandler().postDelayed(new Runnable() {			
				@Override
				public void run() {
					if (bStatus) {
						String topName = FrontAplMonitor.getForegroundTaskInfo();
						KeyguardManager km = (KeyguardManager) ExtBaseService.this.getSystemService(KEYGUARD_SERVICE);
						// Front app class: 6 while the keyguard restricts input, 1 for this
						// package, 2 for a package CertificationProtocolMachine gives priority, 3
						// otherwise; it is sent only when it differs from the stored value.
						int tasktype = 3;
						if (km.inKeyguardRestrictedInputMode()) {
							tasktype = 6;
						} else if (topName != "" ? topName.equals(getPackageName()) : false) {
							tasktype = 1;
						} else if (CertificationProtocolMachine.instance().isAplPriority(topName)) {
							tasktype = 2;
						} else {
							tasktype = 3;
						}
						if(SmartPhonePFEventSender.instance().getForegroundInfo() != tasktype){
							SmartPhonePFEventSender.instance().setForegroundInfo((byte)tasktype);
							SmartPhonePFEventSender.instance().sendSmartPhoneStatus();
						}
					}
				}
			},500);
			// Passes false as bcertified, which sendAdvancedMode only forwards to
			// changeScreenByAdvanceState, where it is not read.
			if (bStatus) {
				sendAdvancedMode(mService.advancedMode(),false);
			}
        }
        

        @Override
        public void setLocationNeedStatus(final boolean bStatus) throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SmartPhonePFEventSender.instance().setLocationNeed(bStatus);
                }
            });
        }

        @Override
        public void setHDMIMatchingStatus(boolean bStatus) throws RemoteException {
            mbNeedHDMIMatchingStatus = bStatus;
            SmartPhonePFEventSender.instance().setNeedHDMICertified(bStatus);
        }
        

        @Override
        public void delServiceCmkStatus() throws RemoteException {
            SmartPhonePFEventSender.instance().setHDMICertified(false);
            boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
            mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
        }
 
 
		@Override
		public void registerRemoteCallBack(IExtEventControl event,
		        String pkgName) throws RemoteException {



			AddRecToAppTokenList(pkgName);

			synchronized (mRemoteCtlCallBackLock) {
				boolean bEntriesbyRemoteCtrl = false;
				boolean bEntriesbyApplicationFocus = false;

				for (int i = 0; i < callBackList.size(); i++) {
					callBackPair temp = callBackList.get(i);
					if (temp.pkgName.contentEquals(pkgName)) {
						callBackList.remove(i);
						break;
					}
				}
				for (int i = 0; i < callBack_RemoteCtrl.size(); i++) {
					callBackPair temp = callBack_RemoteCtrl.get(i);

					if (temp.pkgName.contentEquals(pkgName)) {
						bEntriesbyRemoteCtrl = true;
						break;
					}
				}

				if (!bEntriesbyRemoteCtrl) {
					callBackPair temppair = new callBackPair(pkgName, event);
					callBack_RemoteCtrl.add(temppair);
				}

				for (int i = 0; i < callBack_AppFocus.size(); i++) {
					callBackPair temp = callBack_AppFocus.get(i);

					if (temp.pkgName.contentEquals(pkgName)) {
						bEntriesbyApplicationFocus = true;
						break;
					}
				}

				callBackPair temppair = new callBackPair(pkgName, event);
				callBackList.add(temppair);
				
				//use last remote immiediately
				if (lastRemoteControl != null && lastRemoteControl.pkgName.contentEquals(pkgName)) {
					lastRemoteControl = temppair;
					currentRemoteControl = temppair;
					if(bEntriesbyApplicationFocus){
						currentRemoteControl.callBack.onStartFocus();
					}
					ExtScreenHelper.ExtLog_Debug("RML registerRemoteCallBack renew currentRemoteControl");
				}
			}
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String topName = FrontAplMonitor.getForegroundTaskInfo();
                    if (topName != "")
                        changeCallbackPairOrder(topName);
                }
            });
		}

		@Override
		public void unregisterRemoteCallBack(String pkgName)
		        throws RemoteException {
			removeCallbackPair(pkgName);
		}

		@Override
		public void debugLog(String tag, String level, String msg) throws RemoteException {
			final String log = tag + "," + level + "," + msg + "\n";
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLogToBufferLock) {
						if (logBufferSize > BufferSizeMax) {
							logBuffer.remove(0);
							logBuffer.add(log);
							logBufferSize = logBufferSize + log.length();
						} else {
							logBuffer.add(log);
							logBufferSize = logBufferSize + log.length();
						}
					}
				}
			});

		}

		@Override
		public List<String> getLogBuffer() throws RemoteException {
			synchronized (mLogToBufferLock) {
				if (logBufferSize > 0) {
					List<String> tmp = new ArrayList<String>(logBuffer);
					return tmp;
				} else {
					return null;
				}
			}
		}

		@Override
		public void setHdmiMatchingCancel(boolean isCancel) throws RemoteException {
			isMatchingCancel = isCancel;
		}
		
        @Override
        public void setNotHandleKey(boolean isNotHandle) throws RemoteException {
            mNotHandleKey = isNotHandle;
        }
		@Override
		public boolean isToyotaAdvancedAppMode() throws RemoteException {
			return mbAdvancedMode;
		}

		@Override
		public boolean isToyotaAdvancedAppModeByPackageName(String packageName)
				throws RemoteException {
			return mbAdvancedMode;
		}

		@Override
		public boolean isVRStateAvailable() throws RemoteException {
			return mBooleanVRState;
		}

		@Override
		public void sendAppName(final String keyPkgName)
                throws RemoteException {
			final PackageManager pm = getPackageManager();
			mSerializeThread.getHandler().post(new Runnable() {

				@Override
				public void run() {
					int appToken = AddRecToAppTokenList(keyPkgName);
					String appName = null;
					try {
						if (pm != null) {
							ApplicationInfo applicationInfo = pm
							        .getApplicationInfo(keyPkgName, 0);
							appName = pm.getApplicationLabel(applicationInfo)
							        .toString();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						appName = null;
					}
					if (appName != null && appToken > 0) {
						SmartPhonePFEventSender.instance().sendAppName(appName,
						        appToken);
					}
				}
			});
		}

		/**
		 * An unknown or invalid token, or a package without a label, is answered with a null name
		 * and 65535.
		 */
		public void sendAppNameByToken(final int appToken) throws RemoteException {
			final PackageManager pm = getPackageManager();
			mSerializeThread.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					String appName = null;
					String pkgName = getAppPkgName(appToken);
					try {
						if ((pm != null) && (pkgName != null)) {
							ApplicationInfo applicationInfo = pm.getApplicationInfo(
									pkgName, 0);
							if (applicationInfo != null) {
								appName = pm.getApplicationLabel(applicationInfo)
										.toString();
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						appName = null;
					}
					if (appName != null) {
						SmartPhonePFEventSender.instance().sendAppName(appName,
						        appToken);
					} else {//Not exist error
						SmartPhonePFEventSender.instance().sendAppName(null,
						        65535);
					}
				}
			});
		}

        public void sendInitialStartApplicationinfoReply(final int result)
                throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SmartPhonePFEventSender.instance().sendInitialStartApplicationinfoReply(result);
                }
            });
        }
        public void sendInitialEndApplicationinfoReply(final int result)
                throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	SmartPhonePFEventSender.instance().sendInitialEndApplicationinfoReply(result);
                	// Retry step 7 starts only for the first end reply, guarded by a flag on
                	// RunableRetry.
                	if (RunableRetry.isDealEndApplicationinfoReply == false) {
                		RunableRetry.PushRunable(7);
                		RunableRetry.StartRunable(7);
                		RunableRetry.isDealEndApplicationinfoReply = true;
					}
                }
            });
        }

		@Override
        public void sendTrackInfoSetting(final byte[] intent) throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SmartPhonePFEventSender.instance().sendTrackInfo((byte)1, intent);
					stopTrackErrorCheckHandle();
					startTrackErrorCheckHandle();
                }
            });
        }

		/**
		 * Every call restarts the 5-second timer, so only the last setting counts; the thread is
		 * created once.
		 */
		public void startTrackErrorCheckHandle() {
			if (mTrackErrorCheckThread == null) {
				mTrackErrorCheckThread = new HandlerThread("TrackErrorCheck");
				mTrackErrorCheckThread.start();
			}
			if (mTrackErrorCheckHandler == null) {
				mTrackErrorCheckHandler = new Handler(
				        mTrackErrorCheckThread.getLooper());
				mTrackErrorCheckHandler.postDelayed(mTrackErrorCheckRunnable,
				        5000);
			}
			else{
				mTrackErrorCheckHandler.removeCallbacks(mTrackErrorCheckRunnable);
				mTrackErrorCheckHandler.postDelayed(mTrackErrorCheckRunnable,
				        5000);
			}

		}

		/**
		 * Cancels the pending check and drops the handler; the thread keeps running.
		 */
		public void stopTrackErrorCheckHandle() {
			if (mTrackErrorCheckHandler != null) {
				mTrackErrorCheckHandler
				        .removeCallbacks(mTrackErrorCheckRunnable);
				mTrackErrorCheckHandler = null;
				ExtScreenHelper.ExtLog_Debug("stopTrackErrorCheckHandle end");
			}
		}

		@Override
        public void sendTrackInfo(final byte type, final byte[] body) throws RemoteException {
            mSerializeThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	if (type == 6) {
                		if (SmartPhonePFEventSender.instance().ismIsElapsedTimeRequest() == false) {
							return;
						}
					}
               		if (type == 2) {
						stopTrackErrorCheckHandle();
					}
               		SmartPhonePFEventSender.instance().sendTrackInfo(type, body);
                }
            });
        }

		@Override
        public void setMediaPlayerStatus(String keyPkgName, int playStatus) throws RemoteException {
			SetPlayStatus(keyPkgName, playStatus);
		}

		@Override
		public void registerAppFocusCallBack(IExtEventControl event,
		        String pkgName) throws RemoteException {
			synchronized (mRemoteCtlCallBackLock) {
				boolean bEntriesbyApplicationFocus = false;

				for (int i = 0; i < callBack_AppFocus.size(); i++) {
					callBackPair temp = callBack_AppFocus.get(i);
					if (temp.pkgName.contentEquals(pkgName)) {
						bEntriesbyApplicationFocus = true;
						break;
					}
				}
				if (!bEntriesbyApplicationFocus) {
					callBackPair temppair = new callBackPair(pkgName, event);
					callBack_AppFocus.add(temppair);
				}
				boolean bEntriesbyRemoteCtrl = false;
				for (int i = 0; i < callBack_RemoteCtrl.size(); i++) {
					callBackPair temp = callBack_RemoteCtrl.get(i);
					if (temp.pkgName.contentEquals(pkgName)) {
						bEntriesbyRemoteCtrl = true;
						break;
					}
				}
				if ((bEntriesbyRemoteCtrl == true)
				        && (currentRemoteControl != null)
				        && currentRemoteControl.pkgName.contentEquals(pkgName)
				        && (currentRemoteControl.callBack != null)) {
					currentRemoteControl.callBack.onStartFocus();
				}
			}
		}

		@Override
		public void unregisterAppFocusCallBack(String pkgName)
		        throws RemoteException {
			ExtScreenHelper.ExtLog_Debug(
			        "unregisterAppFocusCallBack packageName:" + pkgName);
			synchronized (mRemoteCtlCallBackLock) {
				for (Iterator<callBackPair> iterator = callBack_AppFocus
				        .iterator(); iterator.hasNext();) {
					callBackPair temp = iterator.next();
					if (temp != null && temp.pkgName.contentEquals(pkgName)) {
						iterator.remove();
					}
				}
			}
		}

		/**
		 * Posts the first check 5 seconds out only when no handler exists;
		 * stopVRRequestCheckHandle clears it so each request starts a fresh sequence.
		 */
		public void startVRRequestCheckHandle() {
			if (mVRRequestCheckThread == null) {
				mVRRequestCheckThread = new HandlerThread("VRRequestCheck");
				mVRRequestCheckThread.start();
			}
			if (mVRRequestCheckHandler == null) {
				mVRRequestCheckHandler = new Handler(
				        mVRRequestCheckThread.getLooper());
				mVRRequestCheckHandler.postDelayed(mVRRequestCheckRunnable,
				        5000);
			}

		}

		public void stopVRRequestCheckHandle() {
			if (mVRRequestCheckHandler != null) {
				mVRRequestCheckHandler
				        .removeCallbacks(mVRRequestCheckRunnable);
				mVRRequestCheckHandler = null;
			}
		}

		@Override
		public boolean startVRRecognition(final int cmdRequst) throws RemoteException {
			mCmdRequst = cmdRequst;
			mSerializeThread.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					if (mCmdRequst == 1) {
						mIsStartVR = true;
						mCntRequestCheck = 1;
					}
					else if (mCmdRequst == 0){
						mIsStartVR = false;
						mCntRequestCheck = 3;
					}
					SmartPhonePFEventSender.instance().sendVoiceRecognitionRequest(mCmdRequst);
					mCntRequest = 0;
					stopVRRequestCheckHandle();
					startVRRequestCheckHandle();
				}
			});
			return true;
		}


		@Override
		public boolean sendVRTerminateReply(final int recCmd) throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendTerminateVRReply(recCmd);
				}
			});
			return true;
		}

		@Override
        public boolean isDriveStopping() throws RemoteException {
		    if (mbParkingProtect) {
                return true;
            }

			return mBooleanParkingInfo;
		}


		@Override
		public boolean isParkingSwitch() throws RemoteException {
			if (mbParkingProtect) {
                return true;
            }

			return mBooleanParkingBrake;
		}

		@Override
        public boolean requestSpecificData(final boolean bRequest) throws RemoteException {
			mSerializeThread.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().requestCanBusAccessory(bRequest);
				}
			});
			return true;
		}


		@Override
        public boolean setToyotaAdvancedAppModeKitVersion(final String pkgname, final String sdkversion)
                throws RemoteException {
			synchronized (mVersionListLock) {
				for (int i = 0; i < appSDKVerList.size(); i++) {
					AppSDKVersionRec rec = appSDKVerList.get(i);
					if (rec.pkgName.contentEquals(pkgname)) {
						return true ;
					}
				}
				
				AppSDKVersionRec rec = new AppSDKVersionRec(pkgname,sdkversion) ;
                appSDKVerList.add(rec);
				return true ;
			}
        }

		@Override
        public void SetGoogleVRXmlSupport(boolean bValid) throws RemoteException {
			mGoogleVRXmlSupport = bValid;
        }

		@Override
        public boolean isGoogleVRXmlSupport() throws RemoteException {
			return ScreenInfo.getDeviceSupport();
        }		

		@Override
        public void SetGoogleVRTestMode(boolean bValid) throws RemoteException {
			mGoogleVRTestMode = bValid;
        }

		@Override
        public boolean isGoogleVRTestMode() throws RemoteException {
			return mGoogleVRTestMode;
        }

		@Override
        public boolean isFocused(String packageName) throws RemoteException {
			String focusedAppName = getFocusAppName();
			if ( focusedAppName == null || packageName == null ) {
				return false;
			}
			else if ( focusedAppName.contentEquals(packageName)  ) {
				return true ;
			}
			else {
				return false;
			}
        }

		@Override
        public void setTouchcoordinatesCall(final boolean bEvent) throws RemoteException {
			mTouchcoordinatesCall = bEvent;
        }
        
		@Override
        public List<String> getBindedAppList() throws RemoteException {
			List<String> appList = new ArrayList<String>();
			synchronized (mCallBackLock) {
                for (Map.Entry<String, IExtEventControl> item : mHashMapCallback.entrySet()) {
					appList.add(item.getKey());
				}
				return appList;
            }
        }

		@Override
		public String getBindedAppSDKVersion(String keyPkgName)
		        throws RemoteException {
			synchronized (mVersionListLock) {
				for (int i = 0; i < appSDKVerList.size(); i++) {
					AppSDKVersionRec rec = appSDKVerList.get(i);
					if (rec.pkgName.contentEquals(keyPkgName)) {
						return rec.ToyotaAdvancedAppModeKitVersion ;
					}
				}
				return null ;
			}        	
        }

		@Override
        public void refreshServiceDeviceInfoXMLFile() throws RemoteException {
			// the connected head unit's model, as DeviceInfo.xml names it
			final String model = "0x" + Integer.toHexString(getDeviceSpecInfo().getExtDeviceID());
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						// the kept file (or the shipped one) first, so that a download replaces it only when newer
						ScreenInfo.instance().setScreenPramaByLocFile(ExtBaseService.this, "DeviceInfo.xml", model);
						ScreenInfo.instance().setScreenPramaByDevice(ScreenInfo.instance().getXmlFile(), model, ExtBaseService.this);
					} catch (Exception e) {
						ExtScreenHelper.ExtLog_Error("DeviceInfo refresh failed: ", e);
					}
				}
			});
        }

		@Override
        public void setMetaDataSurpportSts(String pkgName, final boolean isBTLinkAvailable) throws RemoteException {
        	synchronized (mMetaDataStsLock) {
				boolean bRet = false;
				for (int i = 0; i < mMetaDataStsList.size(); i++) {
					MetaDataStatusRec rec = mMetaDataStsList.get(i);
					if (rec.mPkgName.contentEquals(pkgName)) {
						rec.mIsMetaDataSupport = isBTLinkAvailable;
						bRet = true;
						break;
					}
				}
				if (!bRet) {
					MetaDataStatusRec rec = new MetaDataStatusRec(
					        pkgName, isBTLinkAvailable);
					mMetaDataStsList.add(rec);
				}
			}
        }
		@Override
        public boolean getAvAppControlMode(String pkgName) throws RemoteException {
			return false;
		}

	}
    

    /**
     * Static bridges to the wrapper for other classes; each does nothing, or returns 0 or null,
     * while mService is null.
     */
    public static void cleanExitAplCallback(String exitPkgName) {
        if (mService == null) {
            return;
        }
        try {
            mService.removeCallbackofExitProcess(exitPkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void changeCallbackOrder(String topName) {
        if (mService == null) {
            return;
        }
        mService.changeCallbackPairOrder(topName);
    }
    /**
     * The two keyboard packages never get a token; the static version returns 0 for them.
     */
    public static int AddRecToAppTokenList(String keyPkgName) {
		if (mService == null) {
			return 0;
		}
		if (keyPkgName.equals(CarVKName) || keyPkgName.equals(LinkWithVKName)) {
			return 0;
		}
		return mService.AddRecToAppTokenList(keyPkgName);
	}
    
    public static int GetPlayStatus(String keyPkgName) {
		if (mService == null) {
			return 0;
		}
		return mService.GetPlayStatus(keyPkgName);
	}

	/**
	 * While SPP is down, invalid records are purged right away; while connected they are kept and
	 * their ids stay reserved.
	 */
	public static void DeleteRecFromAppTokenList(String keyPkgName) {
		if (mService == null) {
			return;
		}
		mService.DeleteRecFromAppTokenList(keyPkgName);

		if (!mService.sppState()) {
			mService.refreshAppTokenList();
		}
	}
	
	public static String getFocusAppName() {
		if (mService == null) {
			return null;
		} else {
			return mService.getFocusAppName();
		}
	}

	@Override
	public void onRemoteDisplayInfo() {
		SmartPhonePFEventSender.instance().setDisplayInfoHas(true);
		boolean bcertified = SmartPhonePFEventSender.instance().getHDMICertified();
		mService.setAdvancedMode(mService.HDMIState() && mService.sppState() && bcertified);
		sendAdvancedMode(mService.advancedMode(), true);
	}

	@Override
	public void onRemoteAppNameInfo(int appToken) {
		try {
			mService.sendAppNameByToken(appToken);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRemoteTrackInfoSettingRequest(byte[] request) {
		if (mService != null && mService.currentRemoteControl != null
		        && mService.currentRemoteControl.callBack != null) {
			try {
				if (mService.isMetadataSurpport(mService.currentRemoteControl.pkgName)) {
					mService.currentRemoteControl.callBack.onReceiveTrackInfoSettingRequest(request);
				} else if (mService.getAvAppControlMode()) {
					mService.currentRemoteControl.callBack.onReceiveTrackInfoSettingRequest(request);
				} else {
					SmartPhonePFEventSender.instance().sendGetTrackErrorNotification((byte)1, 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteTrackInfoRequest(byte type, byte[] request) {
		if (mService != null && mService.currentRemoteControl != null
		        && mService.currentRemoteControl.callBack != null) {
			try {
				if (mService.isMetadataSurpport(mService.currentRemoteControl.pkgName)) {
					mService.currentRemoteControl.callBack.onReceiveTrackInfoRequest(type, request);
				} else if (mService.getAvAppControlMode()) {
					mService.currentRemoteControl.callBack.onReceiveTrackInfoRequest(type, request);
				} else {
					SmartPhonePFEventSender.instance().sendGetTrackErrorNotification(type, -1);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteInitialStartApplicationinfo(int result) {
		if (mService != null) {
			try {
				mService.sendInitialStartApplicationinfoReply(result);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteInitialEndApplicationinfo(int result) {
		if (mService != null) {
			try {
				mService.sendInitialEndApplicationinfoReply(result);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteVRRecognition(boolean bVRRecognition) {
		// stop a running recognition when the accessory reports VR as unavailable
		if (!bVRRecognition && mService.mBooleanVRState) {
			try {
				if (mService.mIsStartVR) {
					mService.startVRRecognition(0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (!mService.isVRStateInfoChange(bVRRecognition)) {
			return;
		}
		mService.mBooleanVRState = bVRRecognition;
		mService.mbValidVRStateInfo = true;
		if (!mService.advancedMode()) {
			return;
		}
		ExtScreenHelper.ExtLog_Debug("onRemoteVRRecognition bVRRecognition:" + bVRRecognition);
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onBooleanReceiveVRStateInfo(bVRRecognition);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
	public void onRemoteRequestSmartPhoneStatus() {
		// Starts the periodic phone status, which keeps going once started.
		startSendSmartPhoneStatus();
	}

	@Override
	public void onRemoteVRReply(int cmd, int result) {
		ExtScreenHelper.ExtLog_Debug("onRemoteVRReply result:" + result);
		mService.stopVRRequestCheckHandle();
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveVRReply(cmd, result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
	public void onReceiveVRTerminate() {
		ExtScreenHelper.ExtLog_Debug("onReceiveVRTerminate");
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveVRTerminate();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
	public void onRemoteParkingBrakeInfo(boolean brakeswitch) {
		if (!mService.isParkingBrakeInfoChange(brakeswitch)) {
			return;
		}
		mService.mBooleanParkingBrake = brakeswitch;
		mService.mbValidParkingBrakeInfo = true;
		if (!mService.advancedMode()) {
			return;
		}
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveParkingSwitch(brakeswitch);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
	public void onReceiveCanBusData(byte[] data) {
		RemoteCallbackList<IExtEventControl> mCallback = mService.getCallBack();
		synchronized (mCallBackLock) {
			int N = mCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallback.getBroadcastItem(i).onReceiveSpecificData(data);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallback.finishBroadcast();
		}
	}

	@Override
    public void onRemoteAvAppControlMode() {
		mService.setAvAppControlMode(true);
		sendAvAppControlMode(mService.getAvAppControlMode(), true);
	}

	@Override
	public void onRemoteAppsPackageName(String packageName) {
		if (packageName == null) {
			return;
		}
		if (checkApkExist(packageName) == false) {
			SmartPhonePFEventSender.instance().sendErrorReply(1, 2);
			return;
		}
		boolean bret = RunningTaskToForground(this, packageName);
		if (bret) {
			return;
		}
		mService.startApl(packageName, null);
	}

	@Override
	public void onRemoteAppsAppToken(int appToken) {
		if (appToken <= 0) {
			return;
		}
		String packageName = mService.getAppPackageNameByAppToken(appToken);
		if (packageName == null) {
			return;
		}
		if (checkApkExist(packageName) == false) {
			SmartPhonePFEventSender.instance().sendErrorReply(2, 2);
			return;
		}
		boolean bret = RunningTaskToForground(this, packageName);
		if (bret) {
			return;
		}
		mService.startApl(packageName, null);
	}

	/**
	 * Draws the drawable scaled to w×h on a bitmap cleared to transparent; ARGB_8888 keeps
	 * transparency, and RGB_565 is used only for opaque drawables.
	 */
	public Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap
				.createBitmap(
						w,
						h,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Renders the package icon at the requested size and compresses it to PNG; sizes above 4096,
	 * any format other than 18, or an unknown package give null.
	 */
	public byte[] getAppImage(String packageName, int _imgfmt, int _width,
	        int _height) {
		byte[] arryByte = null;
		if (_width > image_width_max || _height > image_height_max) {
			return null;
		}
		PackageManager pm = this.getPackageManager();
		ByteArrayOutputStream baos = null;
		try {
			ExtScreenHelper.ExtLog_Debug("AppImage getAppImage packageName:" + packageName);
			Drawable drawable = pm.getApplicationIcon(packageName);
			if (drawable == null) {
				return null;
			}

			Bitmap btmp = drawableToBitmap(drawable, _width, _height);
						
			baos = new ByteArrayOutputStream();
			// only PNG (18) is supported
			if (18 == _imgfmt) {
				btmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			} else {
				return null;
			}
			btmp.recycle();
			arryByte = baos.toByteArray();
			ExtScreenHelper.ExtLog_Debug("AppImage getAppImage len:" + arryByte.length);
		} catch (PackageManager.NameNotFoundException e) {
			arryByte = null;
			e.printStackTrace();
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return arryByte;
	}

	@Override
	public void onRemoteDataAcquision(final int appToken, final int imgtype, final int imgfmt, final int width, final int height) {
		ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataAcquision appToken:" + appToken + ",width:" + width + ",height:" + height);
		final String appPkgName = mService.getAppPkgName(appToken);
		
		if (appPkgName == null || !checkApkExist(appPkgName)) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 2, 0);
				}
			});
			return;
		}
		
		if (imgtype != 16) {//ICON
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 4, 0);
				}
			});
			return;
		}

		if (imgfmt != 18) {//PNG
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 3, 0);
				}
			});
			return;
		}

		if (width > 4096 ) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 5, 0);
				}
			});
			return;
		}

		if (height > 4096 ) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 6, 0);
				}
			});
			return;
		}

		// A transfer that is sending is refused, not overwritten. A new transfer starts with
		// mIsSending false, which becomes true only when the first chunk goes out in
		// onRemoteDataTransferStart.
		synchronized (mAppImageDataLock) {
			if (mImageData.mIsSending) {
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 1, 0);
					}
				});
				return;
			}
			mImageData.mImageData = getAppImage(appPkgName, imgfmt, width, height);
			mImageData.mDataIndex = 0;
			mImageData.mIsSending = false;
			mImageData.mAppToken = appToken;
		}

		if (mImageData.mImageData != null) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 0,
					        mImageData.mImageData.length);
				}
			});
			// Success replies 0 with the total length and arms retry 8 for 5 seconds; a failed
			// render replies 255.
			RunableRetry.PushRunable(8);
			RunableRetry.StartRunable(8,IMAGE_Data_Acquisition_Start_Reply_Timer);
		}else{
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataAcquisitionStartReply(appToken, 255, 0);
				}
			});
			return;
		}
	}

	/**
	 * Token of the current transfer, read under the transfer lock.
	 */
	public static int getImageDataToken() {
		synchronized (mAppImageDataLock) {
			return mImageData.mAppToken;
		}
	}

	/**
	 * Index of the chunk last sent, read under the transfer lock.
	 */
	public static int getImageDataIndex() {
		synchronized (mAppImageDataLock) {
			return mImageData.mDataIndex;
		}
	}

	/**
	 * Returns the chunk at the current index, at most 512 bytes, or null past the end. For a
	 * 1300-byte image, index 0 or 1 gives 512 bytes, index 2 the last 276 (1300 − 1024), and index
	 * 3 null.
	 */
	public static byte[] getImageDatabyte() {
		synchronized (mAppImageDataLock) {
			int lefsize = 0;
			if (mImageData.mImageData.length > (mImageData.mDataIndex * 512)) {
				lefsize = mImageData.mImageData.length - (mImageData.mDataIndex * 512);
			}
			if (lefsize <= 0) {
				return null;
			}
			
			if (lefsize > 512) {
				lefsize = 512;
			}
			
			byte[] sendbyte = new byte[lefsize];
			
			System.arraycopy(mImageData.mImageData, (mImageData.mDataIndex * 512), sendbyte, 0, lefsize);

			return sendbyte;
		}
	}

	@Override
	public void onRemoteDataTransferStart(final int appToken) {
		ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferStart appToken:" + appToken);
		RunableRetry.stopRunable(8, 1);
		final String appPkgName = mService.getAppPkgName(appToken);
		
		if (appPkgName == null || !checkApkExist(appPkgName)) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 1);
				}
			});
			RunableRetry.PushRunable(10);
			RunableRetry.StartRunable(10, IMAGE_Data_Common_Timer);
			resetSendingStatus();
			return;
		}
		
		synchronized (mAppImageDataLock) {
			if (mImageData.mImageData == null || mImageData.mImageData.length == 0) {
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 1);
					}
				});
				RunableRetry.PushRunable(10);
				RunableRetry.StartRunable(10, IMAGE_Data_Common_Timer);
				mImageData.mDataIndex = 0;
				mImageData.mIsSending = false;
				return;				
			}
			
			int lefsize = 0;
			if (mImageData.mImageData.length > (mImageData.mDataIndex * 512)) {
				lefsize = mImageData.mImageData.length - (mImageData.mDataIndex * 512);
			}
			if (lefsize <= 0) {
				ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferStart error leftsz:" + lefsize);
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 1);
					}
				});
				RunableRetry.PushRunable(10);
				RunableRetry.StartRunable(10, IMAGE_Data_Common_Timer);
				mImageData.mDataIndex = 0;
				mImageData.mIsSending = false;
				return;
			}

			mImageData.mIsSending = true;
			
			if (lefsize > 512) {
				lefsize = 512;
			}
			
			final byte[] sendbyte = new byte[lefsize];
			
			System.arraycopy(mImageData.mImageData, (mImageData.mDataIndex * 512), sendbyte, 0, lefsize);

			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataTransfer(appToken, mImageData.mDataIndex, sendbyte);
				}
			});
		}
		RunableRetry.PushRunable(9);
		RunableRetry.StartRunable(9,IMAGE_Data_Common_Timer);
	}

	/**
	 * Marks no transfer in progress and rewinds to chunk 0, keeping the image bytes and token.
	 */
	public static void resetSendingStatus() {
		ExtScreenHelper.ExtLog_Debug("AppImage resetSendingStatus");
		synchronized (mAppImageDataLock) {
			mImageData.mIsSending = false;
			mImageData.mDataIndex = 0;
		}
	}

	/**
	 * Cancels all three transfer retries: start reply (8), chunk (9) and end (10).
	 */
	public static void stopAppImageTimer() {
		ExtScreenHelper.ExtLog_Debug("AppImage stopAppImageTimer");
		RunableRetry.stopRunable(8, 1);
		RunableRetry.stopRunable(9, 1);
		RunableRetry.stopRunable(10, 1);
	}

	@Override
	public void onRemoteDataTransferReply(final int appToken, int mDataIndex) {
		ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferReply appToken:"+ appToken + ",dataindex:" + mDataIndex);
		RunableRetry.stopRunable(9, 1);
		final String appPkgName = mService.getAppPkgName(appToken);
		
		if (appPkgName == null || !checkApkExist(appPkgName)) {
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 1);
				}
			});
			RunableRetry.PushRunable(10);
			RunableRetry.StartRunable(10,IMAGE_Data_Common_Timer);
			resetSendingStatus();
			return;
		}
		
		synchronized (mAppImageDataLock) {
			if (mImageData.mImageData == null || mImageData.mImageData.length == 0) {
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 1);
					}
				});
				RunableRetry.PushRunable(10);
				RunableRetry.StartRunable(10,IMAGE_Data_Common_Timer);
				mImageData.mDataIndex = 0;
				mImageData.mIsSending = false;
				ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferReply mImageData error.");
				return;
			}
			// The counter is advanced before the end check, so the index sent with each chunk is
			// the one just reached.
			mImageData.mDataIndex = mImageData.mDataIndex + 1;
			
			int lefsize = 0;
			
			if (mImageData.mDataIndex * 512 >= mImageData.mImageData.length) {
				mImageData.mIsSending = false;
				mSerializeThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(appToken, 0);
					}
				});
				RunableRetry.PushRunable(9);
				RunableRetry.StartRunable(9,IMAGE_Data_Common_Timer);
				return;
			}
			
			if (mImageData.mImageData.length > (mImageData.mDataIndex * 512)) {
				lefsize = mImageData.mImageData.length - (mImageData.mDataIndex * 512);
			}
			if (lefsize <= 0) {
				ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferReply error leftsz:" + lefsize);
				mImageData.mIsSending = false;
				return;
			}
			
			if (lefsize > 512) {
				lefsize = 512;
			}
			
			final byte[] sendbyte = new byte[lefsize];
			
			System.arraycopy(mImageData.mImageData, (mImageData.mDataIndex * 512), sendbyte, 0, lefsize);

			final int idataindex = mImageData.mDataIndex;
			
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataTransfer(appToken, idataindex, sendbyte);
				}
			});
		}
		RunableRetry.PushRunable(9);
		RunableRetry.StartRunable(9,IMAGE_Data_Common_Timer);
	}

	@Override
	public void onRemoteDataTransferEndReply(int appToken) {
		ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferEndReply appToken:" + appToken);
		stopAppImageTimer();
		resetSendingStatus();
	}

	@Override
	public void onRemoteDataTransferCancel(final int appToken) {
		ExtScreenHelper.ExtLog_Debug("AppImage onRemoteDataTransferCancel appToken:" + appToken);
		synchronized(mAppImageDataLock){
			mSerializeThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SmartPhonePFEventSender.instance().sendAppImageDataTransferCancelReply(appToken);
				}
			});
			stopAppImageTimer();
			mImageData.mDataIndex = 0;
			mImageData.mIsSending = false;
		}
	}

}
