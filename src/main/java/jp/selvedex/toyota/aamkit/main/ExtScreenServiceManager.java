/*
 * Binds the service by action and explicit component. On connection it registers this client's
 * callback stub and a Messenger on the event thread, replays the service switches for listener
 * kinds already listed, and asks each required listener for certification. Every outgoing request
 * runs through call, which reads the service reference once and returns the caller's default when
 * unbound or on RemoteException, so nothing is queued for later. Most callbacks from the service
 * are posted to the main looper and fanned out to their list; motion and key events skip the post
 * and are injected through EventDeliver on the calling thread.
 */
package jp.selvedex.toyota.aamkit.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.selvedex.toyota.aamkit.IExtAppFocusListener;
import jp.selvedex.toyota.aamkit.IExtAuthenListener;
import jp.selvedex.toyota.aamkit.IExtHDMIListener;
import jp.selvedex.toyota.aamkit.IExtMediaInfoReqListener;
import jp.selvedex.toyota.aamkit.IExtRequestListener;
import jp.selvedex.toyota.aamkit.IExtSpecificDataListener;
import jp.selvedex.toyota.aamkit.IExtTouchCoordinates;
import jp.selvedex.toyota.aamkit.IExtVRStateListener;
import jp.selvedex.toyota.aamkit.ISPPStatusListener;
import jp.selvedex.toyota.aamkit.IToyotaExtLocationListener;
import jp.selvedex.toyota.aamkit.IToyotaExtRemoteCtrlListener;
import jp.selvedex.toyota.aamkit.IToyotaExtRequiredListener;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtCertifiedInfo;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.ToyotaExtLocation;
import jp.selvedex.toyota.aamkit.common.aidl.ExtDeviceSpecInfoIner;
import jp.selvedex.toyota.aamkit.common.aidl.ExtLocationInfo;
import jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl;
import jp.selvedex.toyota.aamkit.common.aidl.ISppControl;
import jp.selvedex.toyota.aamkit.common.event.EventProcessManager;

/**
 * The kit's side of ExtScreenService: binds it by its action, registers this client's callback and
 * Messenger, relays each call to ISppControl and hands each callback to the listeners registered
 * for it on the main thread.
 */
public class ExtScreenServiceManager {
	/**
	 * Both the action and an explicit component are put on the bind intent in connectToService.
	 */
	public static final String SERVICE_ACTION = "toyota.aamservice.extscreen";
	public static final String SERVICE_PACKAGE = "jp.selvedex.toyota.AppMenu";
	public static final String SERVICE_CLASS = "jp.selvedex.toyota.aamservice.app.ExtScreenService";
	public static final String KIT_VERSION = "1.0.0";
	/**
	 * Returned by getSppState while unbound; valueChanged maps the same value to handleReset.
	 */
	private static final int SPP_STATE_NONE = 0xFF00;

	private static ExtScreenServiceManager sInstance = null;

	/**
	 * All listener fan-out is posted here, so listeners run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext = null;
	private String mPackageName = null;
	private Messenger mMessenger = null;
	/**
	 * Volatile because the connection callbacks write it on the main thread, while call may read
	 * it on any caller's thread.
	 */
	private volatile ISppControl mService = null;
	/**
	 * True once bindService succeeds. connectToService returns early while it is set, and
	 * disConnectFromService unbinds only when it is.
	 */
	private boolean mBound = false;
	/**
	 * Set by SetIsSaveLogBufferStatus; debugLog forwards a line only while it is true.
	 */
	private boolean mSaveLogBuffer = false;
	/**
	 * The last value from onReceiveAuthenInfo, read by getAuthenState without a service call.
	 */
	private int mAuthenState = ToyotaAdvancedAppModeKit.AUTHEN_STATE_NONE;

	/**
	 * Copy-on-write lists: a register or unregister on another thread during a fan-out on the main
	 * thread does not throw, and the loop sees the list as it was when the loop began.
	 */
	private final List<IToyotaExtRequiredListener> mRequiredListeners = new CopyOnWriteArrayList<IToyotaExtRequiredListener>();
	private final List<IToyotaExtLocationListener> mLocationListeners = new CopyOnWriteArrayList<IToyotaExtLocationListener>();
	private final List<IToyotaExtRemoteCtrlListener> mRemoteCtrlListeners = new CopyOnWriteArrayList<IToyotaExtRemoteCtrlListener>();
	private final List<IExtRequestListener> mRequestListeners = new CopyOnWriteArrayList<IExtRequestListener>();
	private final List<IExtAuthenListener> mAuthenListeners = new CopyOnWriteArrayList<IExtAuthenListener>();
	private final List<IExtHDMIListener> mHDMIListeners = new CopyOnWriteArrayList<IExtHDMIListener>();
	private final List<IExtMediaInfoReqListener> mMediaInfoReqListeners = new CopyOnWriteArrayList<IExtMediaInfoReqListener>();
	private final List<IExtAppFocusListener> mAppFocusListeners = new CopyOnWriteArrayList<IExtAppFocusListener>();
	private final List<IExtVRStateListener> mVRStateListeners = new CopyOnWriteArrayList<IExtVRStateListener>();
	private final List<IExtSpecificDataListener> mSpecificDataListeners = new CopyOnWriteArrayList<IExtSpecificDataListener>();
	private final List<IExtTouchCoordinates> mTouchListeners = new CopyOnWriteArrayList<IExtTouchCoordinates>();
	private final List<ISPPStatusListener> mSppListeners = new CopyOnWriteArrayList<ISPPStatusListener>();

	/**
	 * Lazy, synchronized singleton shared by the whole process.
	 */
	public static synchronized ExtScreenServiceManager Instance() {
		if (sInstance == null) {
			sInstance = new ExtScreenServiceManager();
		}
		return sInstance;
	}

	/** One call on the service; answers def while it is not bound or the call fails. */
	interface Call<T> {
		/**
		 * A RemoteException here becomes call's default; any other exception passes through to the
		 * caller.
		 */
		T run(ISppControl service) throws RemoteException;
	}

	private <T> T call(Call<T> c, T def) {
		// Read once, so a disconnect between the null check and the remote call cannot leave a
		// null reference in use.
		ISppControl service = mService;
		if (service == null) {
			return def;
		}
		try {
			return c.run(service);
		} catch (RemoteException e) {
			// A failure is printed and answered with the default, so the caller cannot tell a
			// failed call from one made while unbound.
			e.printStackTrace();
			return def;
		}
	}

	private static <T> boolean add(List<T> list, T listener) {
		// Short-circuits: null or an entry already present returns false and leaves the list
		// alone, so registering the same listener twice returns false the second time.
		return listener != null && !list.contains(listener) && list.add(listener);
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Runs on the main thread; from here on, call reaches the service.
			mService = ISppControl.Stub.asInterface(binder);
			call(new Call<Void>() {
				@Override
				public Void run(ISppControl s) throws RemoteException {
					// The callback and the Messenger are registered first. The steps below replay
					// feature switches for listeners added while unbound, because at that time the
					// register methods' own service calls were answered by call's default and
					// never reached the service.
					s.registerCallback(mCallback, mPackageName);
					s.registerMessanger(mMessenger.getBinder(), mPackageName);
					s.setToyotaAdvancedAppModeKitVersion(mPackageName, KIT_VERSION);
					if (!mRemoteCtrlListeners.isEmpty()) {
						s.registerRemoteCallBack(mCallback, mPackageName);
					}
					if (!mAppFocusListeners.isEmpty()) {
						s.registerAppFocusCallBack(mCallback, mPackageName);
					}
					if (!mMediaInfoReqListeners.isEmpty()) {
						s.setMetaDataSurpportSts(mPackageName, true);
					}
					if (!mLocationListeners.isEmpty()) {
						s.setLocationNeedStatus(true);
					}
					if (!mSpecificDataListeners.isEmpty()) {
						s.requestSpecificData(true);
					}
					// Every required listener is asked for certification on each connection; a
					// null info counts as a failed result without calling the service.
					for (IToyotaExtRequiredListener listener : mRequiredListeners) {
						ToyotaExtCertifiedInfo info = listener.onToyotaRequireCertification();
						boolean result = info != null && s.setCertifiedPriority(info.getPackageName(),
								info.getKeyCategory(), info.getPermissionSign());
						listener.onToyotaCertifiedResult(result);
					}
					return null;
				}
			}, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared: calls answer their defaults until the system connects
			// again, and mBound is left as it was.
			mService = null;
		}
	};

	public boolean connectToService(Context context) {
		// Already bound: no second bind, and the earlier context and package name stay.
		if (mBound) {
			return true;
		}
		// The application context is kept, so the binding is not tied to the caller's activity.
		mContext = context.getApplicationContext();
		mPackageName = context.getPackageName();
		// Incoming messages are handled on the process's event thread, which starts on its first
		// use.
		mMessenger = new Messenger(EventProcessManager.Instance().getHandler());
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
		// BIND_AUTO_CREATE starts the service if it is not running; false here means nothing was
		// bound and mBound stays false.
		mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		return mBound;
	}

	public void disConnectFromService(Context context) {
		// Unregisters in the service while still bound, before unbinding; when unbound, this step
		// is skipped.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.unregisterRemoteCallBack(mPackageName);
				s.unregisterAppFocusCallBack(mPackageName);
				s.unregisterMessanger(mMessenger.getBinder());
				s.unregisterCallback(mCallback, mPackageName);
				return null;
			}
		}, null);
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
		// Cleared here so calls answer their defaults straight after unbinding.
		mService = null;
	}

	public void registerRequiredListener(IToyotaExtRequiredListener listener) {
		// Only listed; the listener is asked for certification at the next onServiceConnected, not
		// now.
		add(mRequiredListeners, listener);
	}

	public void unregisterRequiredListener(IToyotaExtRequiredListener listener) {
		mRequiredListeners.remove(listener);
	}

	public boolean registerLocationListener(IToyotaExtLocationListener listener) {
		boolean added = add(mLocationListeners, listener);
		// Sent on every call, even when the listener was already present. While unbound it is
		// skipped, and onServiceConnected sets the need later.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setLocationNeedStatus(true);
				s.requestLocationInfo();
				return null;
			}
		}, null);
		return added;
	}

	public boolean unregisterLocationListener(IToyotaExtLocationListener listener) {
		boolean removed = mLocationListeners.remove(listener);
		// The need is switched off only when the list is empty, so removing a listener that was
		// never added still sends false if the list is already empty.
		if (mLocationListeners.isEmpty()) {
			call(new Call<Void>() {
				@Override
				public Void run(ISppControl s) throws RemoteException {
					s.setLocationNeedStatus(false);
					return null;
				}
			}, null);
		}
		return removed;
	}

	public boolean registerRemoteCtrlListener(IToyotaExtRemoteCtrlListener listener) {
		boolean added = add(mRemoteCtrlListeners, listener);
		// The remote callback is registered again on each call; onServiceConnected repeats it for
		// listeners added while unbound.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.registerRemoteCallBack(mCallback, mPackageName);
				return null;
			}
		}, null);
		return added;
	}

	public boolean unregisterRemoteCtrlListener(IToyotaExtRemoteCtrlListener listener) {
		boolean removed = mRemoteCtrlListeners.remove(listener);
		// The remote callback is dropped only with the last listener.
		if (mRemoteCtrlListeners.isEmpty()) {
			call(new Call<Void>() {
				@Override
				public Void run(ISppControl s) throws RemoteException {
					s.unregisterRemoteCallBack(mPackageName);
					return null;
				}
			}, null);
		}
		return removed;
	}

	public boolean registerAppFocusListener(IExtAppFocusListener listener) {
		boolean added = add(mAppFocusListeners, listener);
		// As with the remote callback: sent on every call and replayed on connection.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.registerAppFocusCallBack(mCallback, mPackageName);
				return null;
			}
		}, null);
		return added;
	}

	public boolean unregisterAppFocusListener(IExtAppFocusListener listener) {
		boolean removed = mAppFocusListeners.remove(listener);
		// Dropped only when no focus listener remains.
		if (mAppFocusListeners.isEmpty()) {
			call(new Call<Void>() {
				@Override
				public Void run(ISppControl s) throws RemoteException {
					s.unregisterAppFocusCallBack(mPackageName);
					return null;
				}
			}, null);
		}
		return removed;
	}

	public boolean registerSpecificDataListener(IExtSpecificDataListener listener) {
		// The service is asked only for a newly added listener, and its answer is the result.
		// While unbound this returns false even though the listener stays listed, and
		// onServiceConnected asks later.
		return add(mSpecificDataListeners, listener) && call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.requestSpecificData(true);
			}
		}, false);
	}

	public boolean unregisterSpecificDataListener(IExtSpecificDataListener listener) {
		boolean removed = mSpecificDataListeners.remove(listener);
		// Sending stops only when the last listener is gone.
		if (mSpecificDataListeners.isEmpty()) {
			call(new Call<Boolean>() {
				@Override
				public Boolean run(ISppControl s) throws RemoteException {
					return s.requestSpecificData(false);
				}
			}, false);
		}
		return removed;
	}

	public boolean registerNormalRequestListener(IExtRequestListener listener) {
		// List only, with no service call.
		return add(mRequestListeners, listener);
	}

	public boolean unregisterNormalRequestListener(IExtRequestListener listener) {
		return mRequestListeners.remove(listener);
	}

	public boolean registerAuthenListener(IExtAuthenListener listener) {
		// List only; onReceiveAuthenInfo updates the cached state whether or not any listener is
		// present.
		return add(mAuthenListeners, listener);
	}

	public boolean unregisterAuthenListener(IExtAuthenListener listener) {
		return mAuthenListeners.remove(listener);
	}

	public boolean registerHDMIListener(IExtHDMIListener listener) {
		return add(mHDMIListeners, listener);
	}

	public boolean unregisterHDMIListener(IExtHDMIListener listener) {
		return mHDMIListeners.remove(listener);
	}

	/** With a media-info listener, this client declares to the service that it answers track requests. */
	public boolean registerMediaInfoReqListener(IExtMediaInfoReqListener listener) {
		boolean added = add(mMediaInfoReqListeners, listener);
		// Support is declared only by the first listener: the first add makes the size 1 and sends
		// true, while a second add makes it 2 and sends nothing.
		if (added && mMediaInfoReqListeners.size() == 1) {
			setMetaDataSupport(true);
		}
		return added;
	}

	public boolean unregisterMediaInfoReqListener(IExtMediaInfoReqListener listener) {
		boolean removed = mMediaInfoReqListeners.remove(listener);
		// Withdrawn only when the last listener is removed, never on a failed remove.
		if (removed && mMediaInfoReqListeners.isEmpty()) {
			setMetaDataSupport(false);
		}
		return removed;
	}

	private void setMetaDataSupport(final boolean supported) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setMetaDataSurpportSts(mPackageName, supported);
				return null;
			}
		}, null);
	}

	public boolean registerVRStateListener(IExtVRStateListener listener) {
		// List only, with no service call; VR callbacks reach whatever is listed when they arrive.
		return add(mVRStateListeners, listener);
	}

	public boolean unregisterVRStateListener(IExtVRStateListener listener) {
		return mVRStateListeners.remove(listener);
	}

	public void registerTouchCoordinateslListener(IExtTouchCoordinates listener) {
		add(mTouchListeners, listener);
	}

	public void unregisterTouchCoordinatesListener(IExtTouchCoordinates listener) {
		mTouchListeners.remove(listener);
	}

	public void registerSPPListener(ISPPStatusListener listener) {
		// These listeners receive the mapped valueChanged states, on the main thread.
		add(mSppListeners, listener);
	}

	public void unregisterSPPListener(ISPPStatusListener listener) {
		mSppListeners.remove(listener);
	}

	public boolean start3rdApl(String appName, String intent) {
		// False while unbound or on RemoteException, the same answer as a refusal from the
		// service.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.start3rdApl(appName, intent);
			}
		}, false);
	}

	public void setSppNotification(int notification) {
		// Dropped without effect while unbound.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setServiceNotification(notification);
				return null;
			}
		}, null);
	}

	public int getSppNotification() {
		// While unbound this answers SPP_NOTIFICATION_ON, not the stored setting.
		return call(new Call<Integer>() {
			@Override
			public Integer run(ISppControl s) throws RemoteException {
				return s.getServiceNotification();
			}
		}, ToyotaAdvancedAppModeKit.SPP_NOTIFICATION_ON);
	}

	public void setServiceAutoBoot(boolean autoBoot) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setServiceAutoBoot(autoBoot);
				return null;
			}
		}, null);
	}

	public boolean isServiceAutoBoot() {
		// False while unbound, even if auto-boot is on in the service.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.isServiceAutoBoot();
			}
		}, false);
	}

	public int getSppState() {
		// Answers SPP_STATE_NONE while unbound.
		return call(new Call<Integer>() {
			@Override
			public Integer run(ISppControl s) throws RemoteException {
				return s.getSppState();
			}
		}, SPP_STATE_NONE);
	}

	public boolean startSpp() {
		// Asks the service to accept SPP links; false while unbound.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.startSppAccept();
			}
		}, false);
	}

	public void stopSpp() {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.stopSppAccept();
				return null;
			}
		}, null);
	}

	public String getSppConnectedDevice() {
		// Null while unbound.
		return call(new Call<String>() {
			@Override
			public String run(ISppControl s) throws RemoteException {
				return s.getConnectedDevice();
			}
		}, null);
	}

	public boolean requestParkingInfo() {
		// False while unbound, the same answer as a refusal from the service.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.requestParkingInfo();
			}
		}, false);
	}

	public boolean isParkingSwitch() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.isParkingSwitch();
			}
		}, false);
	}

	public void sendCustomRequest(byte[] request) {
		// The byte array is passed through unchanged; while unbound the request is lost.
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.sendCustomRequest(request);
				return null;
			}
		}, null);
	}

	public int getAuthenState() {
		// Cached from the last authentication callback, with no service call; AUTHEN_STATE_NONE
		// before any callback arrives.
		return mAuthenState;
	}

	public boolean requestHDMIInfo() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.requestHDMIInfo();
			}
		}, false);
	}

	public void backHomeOnExtDevice() {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.backHomeOnExtDevice();
				return null;
			}
		}, null);
	}

	public void setBTLogSwitch(boolean on) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setBTLogSwitch(on);
				return null;
			}
		}, null);
	}

	public void notifyHDMICertified(boolean certified) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.notifyHDMICertifiedStatus(certified);
				return null;
			}
		}, null);
	}

	public void setHDMIMatchingStatus(boolean status) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setHDMIMatchingStatus(status);
				return null;
			}
		}, null);
	}

	public void delServiceCMKStatus() {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.delServiceCmkStatus();
				return null;
			}
		}, null);
	}

	public void setTouchDeliver(boolean deliver) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setTouchcoordinatesCall(deliver);
				return null;
			}
		}, null);
	}

	public String getToyotaAdvancedAppModeKitVersion() {
		// The kit's own constant, which is also sent to the service on each connection.
		return KIT_VERSION;
	}

	public List<String> getLogcatBuffer() {
		// Null while unbound or on failure.
		return call(new Call<List<String>>() {
			@Override
			public List<String> run(ISppControl s) throws RemoteException {
				return s.getLogBuffer();
			}
		}, null);
	}

	public void setHdmiMatchingCancel(boolean cancel) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setHdmiMatchingCancel(cancel);
				return null;
			}
		}, null);
	}

	public void setNotHandleKey(boolean notHandleKey) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.setNotHandleKey(notHandleKey);
				return null;
			}
		}, null);
	}

	public boolean isToyotaAdvancedAppMode() {
		// False while unbound, so a caller cannot tell an unbound kit from the mode being off.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.isToyotaAdvancedAppMode();
			}
		}, false);
	}

	public boolean pSendTrackInfoSetting(byte[] data) {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				s.sendTrackInfoSetting(data);
				// The service returns nothing here: true means only that the call went through,
				// and false that the service was unbound or threw.
				return true;
			}
		}, false);
	}

	public boolean pSendTrackInfo(byte type, byte[] data) {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				s.sendTrackInfo(type, data);
				return true;
			}
		}, false);
	}

	public boolean pSetMediaPlayerStatus(int playStatus) {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				// Sent with this package's name, as are the metadata and focus calls.
				s.setMediaPlayerStatus(mPackageName, playStatus);
				return true;
			}
		}, false);
	}

	public void pRefreshServiceDeviceInfoXMLFile() {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.refreshServiceDeviceInfoXMLFile();
				return null;
			}
		}, null);
	}

	public boolean isVRStateAvailable() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.isVRStateAvailable();
			}
		}, false);
	}

	public boolean requestVoiceRecognition(int deviceType) {
		// deviceType goes to the service unchanged; false while unbound.
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.startVRRecognition(deviceType);
			}
		}, false);
	}

	public boolean sendVRTerminateReplyByResult(int result) {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.sendVRTerminateReply(result);
			}
		}, false);
	}

	public boolean isVRSupportedDevice() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				// Reads the service's XML support flag for voice recognition.
				return s.isGoogleVRXmlSupport();
			}
		}, false);
	}

	public void SetGoogleVRXmlSupport(boolean supported) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.SetGoogleVRXmlSupport(supported);
				return null;
			}
		}, null);
	}

	public boolean isGoogleVRTestMode() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				return s.isGoogleVRTestMode();
			}
		}, false);
	}

	public void SetGoogleVRTestMode(boolean testMode) {
		call(new Call<Void>() {
			@Override
			public Void run(ISppControl s) throws RemoteException {
				s.SetGoogleVRTestMode(testMode);
				return null;
			}
		}, null);
	}

	public boolean isFocused() {
		return call(new Call<Boolean>() {
			@Override
			public Boolean run(ISppControl s) throws RemoteException {
				// Asks whether this package has focus; false while unbound.
				return s.isFocused(mPackageName);
			}
		}, false);
	}

	public List<String> getBindedAppList() {
		// Null while unbound, so callers must check it before use.
		return call(new Call<List<String>>() {
			@Override
			public List<String> run(ISppControl s) throws RemoteException {
				return s.getBindedAppList();
			}
		}, null);
	}

	public String getBindedAppSDKVersion(String packageId) {
		return call(new Call<String>() {
			@Override
			public String run(ISppControl s) throws RemoteException {
				return s.getBindedAppSDKVersion(packageId);
			}
		}, null);
	}

	/** While on, every ExtScreenHelper log line goes to the service's log buffer. */
	public void SetIsSaveLogBufferStatus(boolean save) {
		// Sets only the flag; debugLog checks it on each line.
		mSaveLogBuffer = save;
	}

	public void debugLog(String tag, String level, String msg) {
		// When off, nothing is sent; when on but unbound, the line is dropped.
		if (mSaveLogBuffer) {
			call(new Call<Void>() {
				@Override
				public Void run(ISppControl s) throws RemoteException {
					s.debugLog(tag, level, msg);
					return null;
				}
			}, null);
		}
	}

	/**
	 * The service calls these on a binder thread. Most of them post to mHandler, so listeners run
	 * on the main thread in the order the calls arrived.
	 */
	private final IExtEventControl.Stub mCallback = new IExtEventControl.Stub() {
		@Override
		public void valueChanged(final int value) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (ISPPStatusListener l : mSppListeners) {
						// Only the five values 0xFF00 to 0xFF04 reach a listener method; any other
						// value is ignored for every listener.
						switch (value) {
							case 0xFF00:
								l.handleReset();
								break;
							case 0xFF01:
								l.handleAccept();
								break;
							case 0xFF02:
								l.handleConnecting();
								break;
							case 0xFF03:
								l.handleConnected();
								break;
							case 0xFF04:
								l.handleException();
								break;
							default:
								break;
						}
					}
				}
			});
		}

		@Override
		public void onBooleanReceiveParkingInfo(boolean parking) {
		}

		@Override
		public void onReceiveDriveStopping(final boolean stopping) {
			// Drive-stopping and parking-switch changes go to the required listeners only.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtRequiredListener l : mRequiredListeners) {
						l.onToyotaReceiveDriveStopping(stopping);
					}
				}
			});
		}

		@Override
		public void onReceiveParkingSwitch(final boolean parking) {
			// Posted even when no listener is present; the loop then does nothing.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtRequiredListener l : mRequiredListeners) {
						l.onToyotaReceiveParkingSwitch(parking);
					}
				}
			});
		}

		@Override
		public void onReceiveLocationInfo(final ExtLocationInfo location) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtLocationListener l : mLocationListeners) {
						// Each listener gets its own copy, so changes one listener makes to the
						// public fields do not reach the next.
						l.onToyotaReceiveLocationInfo(new ToyotaExtLocation(location));
					}
				}
			});
		}

		@Override
		public void onBooleanReceiveHDMIInfo(final boolean hdmi) {
			// HDMI state fans out to the HDMI listeners only.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtHDMIListener l : mHDMIListeners) {
						l.onReceiveHDMIInfo(hdmi);
					}
				}
			});
		}

		@Override
		public void onReceiveAuthenInfo(final int state) {
			// Stored before the post, so getAuthenState already answers the new state by the time
			// the listeners run.
			mAuthenState = state;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtAuthenListener l : mAuthenListeners) {
						l.onReceiveAuthenInfo(state);
					}
				}
			});
		}

		@Override
		public void onStartToyotaAdvancedAppMode(final ExtDeviceSpecInfoIner specInfo) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtRequiredListener l : mRequiredListeners) {
						// A fresh spec-info copy for each listener, as with locations.
						l.onToyotaStartAdvancedAppMode(new ToyotaExtDeviceSpecInfo(specInfo));
					}
				}
			});
		}

		@Override
		public void onStopToyotaAdvancedAppMode() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtRequiredListener l : mRequiredListeners) {
						l.onToyotaStopAdvancedAppMode();
					}
				}
			});
		}

		@Override
		public void onTouchCoordinates(final MotionEvent event) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtTouchCoordinates l : mTouchListeners) {
						// The same MotionEvent object goes to every listener in turn.
						l.onReceiveTouchCoordinates(event);
					}
				}
			});
		}

		@Override
		public void onReceiveVRReply(final int cmd, final int result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtVRStateListener l : mVRStateListeners) {
						l.onReceiveVRReply(cmd, result);
					}
				}
			});
		}

		@Override
		public void onReceiveRemoteCtrl(final int cmd) {
			// Remote-control commands reach only the listeners added through
			// registerRemoteCtrlListener.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IToyotaExtRemoteCtrlListener l : mRemoteCtrlListeners) {
						l.onToyotaReceiveRemoteCtrl(cmd);
					}
				}
			});
		}

		@Override
		public void onReceiveInfo(final byte[] info) {
			// Raw info bytes go to the normal request listeners, and the same array is shared by
			// all of them.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtRequestListener l : mRequestListeners) {
						l.onReceiveInfo(info);
					}
				}
			});
		}

		@Override
		public void onStartFocus() {
			// Focus start and stop go to the focus listeners in registration order.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtAppFocusListener l : mAppFocusListeners) {
						l.onStartFocus();
					}
				}
			});
		}

		@Override
		public void onStopFocus() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtAppFocusListener l : mAppFocusListeners) {
						l.onStopFocus();
					}
				}
			});
		}

		@Override
		public void deliverMotionEvent(MotionEvent event, boolean withVerifyKey) {
			// Not posted: the event is injected on the calling thread through EventDeliver, which
			// returns false without injecting when no manager is set.
			jp.selvedex.toyota.aamkit.common.event.EventDeliver.deliverEvent(event);
		}

		@Override
		public void deliverKeyEvent(android.view.KeyEvent event, boolean withVerifyKey) {
			jp.selvedex.toyota.aamkit.common.event.EventDeliver.deliverEvent(event);
		}

		@Override
		public void onReceiveTrackInfoSettingRequest(final byte[] request) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Track-info requests go to every media-info listener; the raw bytes are
					// shared, not copied.
					for (IExtMediaInfoReqListener l : mMediaInfoReqListeners) {
						l.onReceiveTrackInfoSettingRequest(request);
					}
				}
			});
		}

		@Override
		public void onReceiveTrackInfoRequest(final byte type, final byte[] request) {
			// The type and the bytes are passed on unchanged.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtMediaInfoReqListener l : mMediaInfoReqListeners) {
						l.onReceiveTrackInfoRequest(type, request);
					}
				}
			});
		}

		@Override
		public void onBooleanReceiveVRStateInfo(final boolean available) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// VR state, replies and terminate all fan out to the same list.
					for (IExtVRStateListener l : mVRStateListeners) {
						l.onReceiveVRStateInfo(available);
					}
				}
			});
		}

		@Override
		public void onReceiveVRTerminate() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IExtVRStateListener l : mVRStateListeners) {
						l.onReceiveVRTerminate();
					}
				}
			});
		}

		@Override
		public void onReceiveSpecificData(final byte[] data) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The same byte array is handed to each listener in turn.
					for (IExtSpecificDataListener l : mSpecificDataListeners) {
						l.onReceiveSpecificData(data);
					}
				}
			});
		}
	};
}
