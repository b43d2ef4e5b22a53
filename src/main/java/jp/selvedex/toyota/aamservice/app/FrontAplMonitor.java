/*
 * Polls the foreground application every 500 ms on a background HandlerThread and stores the
 * latest package name and its UID under a lock, so isFrontApl can compare against it from other
 * threads. Each poll finds the foreground package through getForegroundTaskInfo. That method uses
 * running tasks below API 21, process importance at API 21, and recent usage events above it. On
 * API 21 and below, the poll also clears callbacks for listed packages whose processes and
 * services are gone. It also holds or releases a dim-screen wake lock, and, for accessory type 32,
 * derives a foreground status byte and sends it when it changes. isFrontApl throws
 * IllegalStateException until start has run.
 */
package jp.selvedex.toyota.aamservice.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.AplContentFilter;
import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.Filter;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.app.touchball;
import jp.selvedex.toyota.ToyotaLauncher.common.FunctionSupport;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;
import jp.selvedex.toyota.aamservice.protocol.CertificationProtocolMachine;
import jp.selvedex.toyota.aamservice.protocol.SACProtocolMachine;

/**
 * フォアグランドアプリ監視クラス。
 */
public class FrontAplMonitor {
	/**
	 * Dim-screen wake lock that checkForegroundApp creates on first need and acquires or releases;
	 * stop releases it if it is still held.
	 */
	private PowerManager.WakeLock mWL = null;
	/**
	 * Static so the static getForegroundTaskInfo can use it; start sets mContext, mPm and mAm, and
	 * getForegroundTaskInfo returns null while any of them is null.
	 */
	protected static Context mContext = null;
	protected static PackageManager mPm = null;
	protected static ActivityManager mAm = null;
	/**
	 * Pause between the end of one poll and the start of the next, because each run reposts itself
	 * with postDelayed.
	 */
	protected static final int MONITOR_INTERNAL = 500;	// [ms]
	protected static final int MAX_TASK_COUNT = 99;
	protected static final int TOP_TASK = 1;
	protected static final String MONITOR_THREAD_NAME = "FrontApl Monitor";
	private FrontAplMonitorThread monitor = null;
	private int mAppsCount = -1;
	/**
	 * Read once at class load; it picks the branch used by getTopTaskInfo and
	 * getForegroundTaskInfo.
	 */
	private static int s_sdkver = Build.VERSION.SDK_INT;
	/**
	 * Last package seen moving to the foreground in usage events above API 21, kept across polls
	 * so a 10-second window with no such event still reports the previous app.
	 */
	static String mPkgName = "";

	/**
	 * getTopTaskInfo
	 * @param context :コンテキスト情報
	 * @return 最上位のアプリのタスク情報
	 */
	public static RunningTaskInfo getTopTaskInfo(Context context) {
		// Works from the given context, not the static managers, so it can run before start.
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		RunningTaskInfo topTask = null;
		RunningTaskInfo rec = null;

        // Below API 21, returns the first task in getRunningTasks order whose top activity's
        // package matches a process of foreground importance; the process list is read again for
        // each task.
        if (s_sdkver < 21) {
    		List<ActivityManager.RunningTaskInfo> appList = manager.getRunningTasks(MAX_TASK_COUNT);
    		if (appList == null) return null;
    		Iterator<ActivityManager.RunningTaskInfo> it = appList.iterator();
    		String pkgName;
    		while(it.hasNext()) {
    			rec = it.next();
    			pkgName = rec.topActivity.getPackageName();

    	    	List<RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
    	    	if (infoList != null) {
    	    		Iterator<RunningAppProcessInfo> infoIt = infoList.iterator();
    	        	while(infoIt.hasNext()) {
    	        		RunningAppProcessInfo recIt = infoIt.next();
    	    	    	if (recIt.processName.equals(pkgName) && recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	    	    		topTask = rec;
    	    	    		break;
    	    	    	}
    	        	}
    	    	}
    	    	if (topTask != null) break;
    		}
    		return topTask;
        } else {
        	// From API 21 the first process of foreground importance is taken instead; if the loop
        	// ends without one, recIt holds the last entry and the next check returns null.
        	List<RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
        	if (infoList == null) return topTask;
    		Iterator<RunningAppProcessInfo> infoIt = infoList.iterator();
    		RunningAppProcessInfo recIt = null;
    		while(infoIt.hasNext()) {
    			recIt = infoIt.next();
    	    	if (recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	    		break;
    	    	}
    		}
    		// no foreground process found
    		if (recIt == null || recIt.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return topTask;

    		String name = recIt.processName;
    		if (name == null) name = "";

        	// Real tasks are read only when that process is the package of the getAppContext()
        	// application; for any other package a RunningTaskInfo is built with that package and
        	// an empty class name.
        	if (name.contentEquals(ToyotaLauncherApp.getAppContext().getPackageName())) {
        		List<ActivityManager.RunningTaskInfo> appList = manager.getRunningTasks(MAX_TASK_COUNT);
        		if (appList == null) return null;
        		Iterator<ActivityManager.RunningTaskInfo> it = appList.iterator();
        		String pkgName;
        		while(it.hasNext()) {
        			rec = it.next();
        			pkgName = rec.topActivity.getPackageName();
        	    	// recIt is fixed here, so this returns the first task whose top activity
        	    	// belongs to the foreground process; with no match the method falls through
        	    	// and returns null.
        	    	if (recIt.processName.equals(pkgName) && recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        	    		return rec;
        	    	}
        		}
        	} else {
        		ComponentName info = new ComponentName(name, "");
        		topTask = new RunningTaskInfo();
        		topTask.baseActivity = info;
        		topTask.topActivity = info;
        		return topTask;
        	}
        }

		return topTask;
	}

	/**
	 * Returns the foreground package name, "" when none is found, or null before start or when a
	 * task list is null.
	 */
	public static String getForegroundTaskInfo() {
		if (mAm == null || mPm == null || mContext == null) return null;

		ActivityManager.RunningTaskInfo topTask = null;
		RunningTaskInfo rec = null;
		String retString = "";

        if (s_sdkver < 21) {
    		List<ActivityManager.RunningTaskInfo> appList = mAm.getRunningTasks(MAX_TASK_COUNT);
    		if (appList == null) return null;
    		Iterator<ActivityManager.RunningTaskInfo> it = appList.iterator();
    		String pkgName;
    		while(it.hasNext()) {
    			rec = it.next();
    			pkgName = rec.topActivity.getPackageName();

    	    	List<RunningAppProcessInfo> infoList = mAm.getRunningAppProcesses();
    	    	if (infoList != null) {
    	    		Iterator<RunningAppProcessInfo> infoIt = infoList.iterator();
    	        	while(infoIt.hasNext()) {
    	        		RunningAppProcessInfo recIt = infoIt.next();
    	    	    	if (recIt.processName.equals(pkgName) && recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	    	    		topTask = rec;
    	    	    		break;
    	    	    	}
    	        	}
    	    	}
    	    	if (topTask != null) break;
    		}
    		if (topTask != null) {
        		ComponentName info = topTask.topActivity;
        		if (info != null) retString = info.getPackageName();
    		}
        } else if (s_sdkver == 21) {
        	List<RunningAppProcessInfo> infoList = mAm.getRunningAppProcesses();
        	if (infoList == null) return retString;
    		Iterator<RunningAppProcessInfo> infoIt = infoList.iterator();
    		RunningAppProcessInfo recIt = null;
    		while(infoIt.hasNext()) {
    			recIt = infoIt.next();
    	    	if (recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	    		break;
    	    	}
    		}
    		// no foreground process found
    		if (recIt == null || recIt.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return retString;

    		String name = recIt.processName;
    		if (name == null) name = "";

        	if (name.contentEquals(ToyotaLauncherApp.getAppContext().getPackageName())) {
        		List<ActivityManager.RunningTaskInfo> appList = mAm.getRunningTasks(MAX_TASK_COUNT);
        		if (appList == null) return null;
        		Iterator<ActivityManager.RunningTaskInfo> it = appList.iterator();
        		String pkgName;
        		while(it.hasNext()) {
        			rec = it.next();
        			pkgName = rec.topActivity.getPackageName();
        	    	if (recIt.processName.equals(pkgName) && recIt.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        	    		topTask = rec;
        	    		break;
        	    	}
        		}
        	} else {
        		ComponentName info = new ComponentName(name, "");
        		topTask = new RunningTaskInfo();
        		topTask.baseActivity = info;
        		topTask.topActivity = info;
        	}
    		if (topTask != null) {
        		ComponentName info = topTask.topActivity;
        		if (info != null) retString = info.getPackageName();
    		}
        } else if (s_sdkver > 21) {
        	retString = mPkgName;

        	if (FunctionSupport.isUsageStatsAllowed(mContext)) {
            	long endTime = System.currentTimeMillis();
            	long beginTime = endTime - 10*1000; // 10 seconds ago
            	UsageStatsManager manager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            	UsageEvents eventList = manager.queryEvents(beginTime, endTime);

	        	if (eventList != null) {
	        		boolean find = false;
		        	while(eventList.hasNextEvent())
		        	{
		        		// A fresh Event is filled on each pass; when getNextEvent returns false
		        		// that entry is skipped.
		        		UsageEvents.Event event = new UsageEvents.Event();
		        		if(eventList.getNextEvent(event))
		        		{
		        			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
		        				mPkgName = event.getPackageName();
		        				find = true;
		        			}
		        		}
		        	}
		        	// find is set only if at least one MOVE_TO_FOREGROUND event was seen; mPkgName
		        	// already holds the last one.
		        	if (find) {
		        		if (!retString.contentEquals(mPkgName)) retString = mPkgName;
	        		}
		        }
        	}
        	else {
        		// Without usage-stats access the result is the package of the getAppContext()
        		// application, not the real foreground app.
        		retString = ToyotaLauncherApp.getAppContext().getPackageName();
        	}
        }

		return retString;
	}

	/**
	 * Runs on the monitor thread on every poll. When is3rdpart rejects the foreground package the
	 * wake lock is released; when it accepts it and advancedMode is true the lock is acquired. The
	 * isHeld checks keep acquire and release paired.
	 */
	protected void checkForegroundApp() {
		String aplName = getForegroundTaskInfo();
		if (aplName == "") return;

		if (!CertificationProtocolMachine.instance().is3rdpart(aplName)) {
		    if (mWL == null) {
		      PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		      mWL = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		    }
		    if (mWL != null && mWL.isHeld() == true) {
		      mWL.release();
		    }
		} else {
    		if (ExtBaseService.mService.advancedMode() == true) {
    		    if (mWL == null) {
    		      PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    		      mWL = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    		    }
    		    if (mWL != null && mWL.isHeld() == false) {
    		      mWL.acquire();
    		    }
    		}
		}
	}

	/**
	 * FrontAplMonitor 開始.
	 * @param context :コンテキスト情報
	 */
	public void start(Context context) {
		// A second start while running is ignored, so the managers and the thread are set up once
		// per start/stop cycle.
		if (this.monitor != null) return;

		mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		mPm = context.getPackageManager();
		this.monitor = new FrontAplMonitorThread(MONITOR_THREAD_NAME);
		mContext = context;
        // The thread must be started before startMonitor, because getHandler builds its Handler
        // from this thread's Looper.
        monitor.start();
        monitor.startMonitor(context);
	}

	/**
	 * FrontAplMonitor 停止.
	 */
	public void stop() {
		if (this.monitor != null) {
			// Pending polls are removed before quit so none runs again; the wake lock is released
			// here because no poll will manage it after this.
			this.monitor.stopMonitor();
			this.monitor.quit();
			this.monitor = null;
			if (mWL != null && mWL.isHeld() == true) {
				mWL.release();
			}
	    }
	}

	/**
	 * パッケージ名がフォアグランドのアプリと一致するか確認
	 * 
	 * @param pkgName : 確認対象のアプリケーションパッケージ名
	 * @return true：一致、false：不一致
	 * 
	 * @throws IllegalStateException
	 * 			FrontAplMonitor オブジェクトの使用可能状態を取得できない場合
	 */
	public boolean isFrontApl(String pkgName) throws IllegalStateException {
		boolean ret = false;
		// A null or blank name returns false before the started check, so it never throws.
		if (pkgName == null || pkgName.trim().length() == 0) return ret;
		if (this.monitor == null) {
			throw new IllegalStateException("FrontAplMonitor not started");
		}
		// Reads a copy made under the monitor's lock instead of the live shared fields.
		FrontAplInfo info = new FrontAplInfo();
		this.monitor.getFrontAplInfo(info);
		// packageName stays null until the first poll records a foreground app.
		if (info.packageName == null) {
			throw new IllegalStateException("FrontAplMonitor not ready");
		}
		if (pkgName.contentEquals(info.packageName) == true) {
			ret = true;
		}
		else {
			ExtScreenHelper.ExtLog_Debug("Front Apl is " + info.packageName + " but not " + pkgName);
			ret = false;
		}
		return ret;
	}

	/**
	 * UIDがフォアグランドアプリのUIDと一致するか確認
	 * 
	 * @param targetUid : 確認対象のアプリケーションID
	 * @return true：一致、false：不一致
	 * 
	 * @throws IllegalStateException
	 * 			FrontAplMonitor オブジェクトの使用可能状態を取得できない場合
	 */
	public boolean isFrontApl(int targetUid) throws IllegalStateException {
		boolean ret = false;
		// UID 0 means no value: a 0 argument returns false, and a stored 0, which a failed UID
		// lookup also leaves, counts as not ready.
		if (targetUid == 0) return ret;
		if (this.monitor == null) {
			throw new IllegalStateException("FrontAplMonitor not started");
		}
		FrontAplInfo info = new FrontAplInfo();
		this.monitor.getFrontAplInfo(info);
		if (info.uid == 0) {
			throw new IllegalStateException("FrontAplMonitor not ready");
		}
		if (info.uid == targetUid) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Compares only the number of packages from AplContentFilter. The first call records it; later
	 * calls broadcast the AppsChanged action when it differs. For example, 40 then 41 sends one
	 * broadcast and stores 41, while one install plus one removal between calls sends nothing.
	 */
	public void checkAppsChanged() {
	    AplContentFilter filter = new AplContentFilter();
	    List<Filter.PackageInfoWrap> lstPkg = filter.getPackageInfos(mContext);
	    if (lstPkg == null) return;
		if (mAppsCount == -1) {
			mAppsCount = lstPkg.size();
		}
		else {
			if (mAppsCount != lstPkg.size()) {
				Intent intent = new Intent();
				intent.setAction("com.pset.extscreenevent.app.AppsChanged");
		        mContext.sendBroadcast(intent);
				mAppsCount = lstPkg.size();
			}
		}
	}

	/**
	 * Snapshot of the foreground app; copyTo gives the reader a new String with the same value, so
	 * callers never hold the monitor's own instance.
	 */
	class FrontAplInfo {
		public String packageName;
		public int uid;

		public void copyTo(FrontAplInfo info) {
			info.packageName = (this.packageName == null) ? null : new String(this.packageName);
			info.uid = this.uid;
		}
	}
	/**
	 * Looper thread that runs the poll loop; mLock guards mFrontAplInfo, which checkFrontAplInfo
	 * writes on this thread and getFrontAplInfo reads from callers.
	 */
	class FrontAplMonitorThread extends HandlerThread {
		private Handler mHandler = null;
		private final int WaitMaxCount = 5;
		protected FrontAplInfo mFrontAplInfo = new FrontAplInfo();
		private Object mLock = new Object();

		public FrontAplMonitorThread(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
		}

		/**
		 * Bound to this thread's looper, so every posted runnable runs on the monitor thread.
		 */
		protected Handler getHandler() {
			if (mHandler == null) {
				mHandler = new Handler(getLooper());
			}
			return mHandler;
		}

		public void startMonitor(Context context) {
			getHandler().post(mMonitorRunnable);
		}

		/**
		 * Each run reposts itself 500 ms later until stopMonitor removes the pending post. The
		 * branches differ only in that accessory type 32 also runs
		 * checkSmartphoneForegroundStatus; checkExitProcess runs only up to API 21.
		 */
		private Runnable mMonitorRunnable = new Runnable() {
			@Override
			public void run() {
				byte sptpackage = SmartPhonePFEventSender.getAccessorytype();
			    if (sptpackage == 32){
			    	checkFrontAplInfo();
			    	if (Build.VERSION.SDK_INT <= 21) {
			    		checkExitProcess();
			    	}
					checkSmartphoneForegroundStatus();
					FrontAplMonitor.this.checkForegroundApp();
					int mInterval = FrontAplMonitor.MONITOR_INTERNAL;
					getHandler().postDelayed(mMonitorRunnable, mInterval);
			    }
			    else{
			    	checkFrontAplInfo();
			    	if (Build.VERSION.SDK_INT <= 21) {
			    		checkExitProcess();
			    	}
					FrontAplMonitor.this.checkForegroundApp();
					int mInterval = FrontAplMonitor.MONITOR_INTERNAL;
					getHandler().postDelayed(mMonitorRunnable, mInterval);
			    }
				
			}
		};

		public void stopMonitor(){
			getHandler().removeCallbacks(mMonitorRunnable);
			return;
		}
		
		public void getFrontAplInfo(FrontAplInfo info) {
			synchronized(mLock) {
				mFrontAplInfo.copyTo(info);
			}
		}

		/**
		 * Updates the shared info only when the package changes: it finds the UID and calls
		 * changeCallbackOrder once per change; a package PackageManager cannot find gets UID 0.
		 */
		protected void checkFrontAplInfo() {
			
			if (mAm == null || mPm == null) return;

			String aplName = getForegroundTaskInfo();
			if (aplName == "") return;
			
			synchronized(mLock) {
				if (mFrontAplInfo.packageName == null || mFrontAplInfo.packageName.contentEquals(aplName) != true) {
					mFrontAplInfo.packageName = aplName;
					//uid取得
					try {
						// Flags value 0 asks for the ApplicationInfo without extra data; only its
						// uid is kept.
						mFrontAplInfo.uid = mPm.getApplicationInfo(aplName, 0).uid;
					} catch (NameNotFoundException e) {
						mFrontAplInfo.uid = 0;
						e.printStackTrace();
					}

					ExtBaseService.changeCallbackOrder(aplName);
					ExtScreenHelper.ExtLog_Debug("Front Apl is " + aplName + " UID: " + mFrontAplInfo.uid);
				}
			}
		}

		/**
		 * For each package from getPkgNameList with no running process of the same name, scans up
		 * to 1000 running services and calls cleanExitAplCallback only if none belongs to that
		 * package.
		 */
		protected void checkExitProcess() {
			List<RunningServiceInfo> procInfoList = null;
			boolean exit;
			if (mAm == null || mPm == null) return;

			ArrayList<String> pkgNameList = CertificationProtocolMachine.instance().getPkgNameList();
			if (pkgNameList.size() <= 0) return;
			List<RunningAppProcessInfo> runinfoList = mAm.getRunningAppProcesses();
			if (runinfoList.size() <= 0) return;

			for (int i = 0; i < pkgNameList.size(); i++) {
				String pkgName = pkgNameList.get(i);
				int j;
				for (j = 0; j < runinfoList.size(); j++) {
					String name = runinfoList.get(j).processName;
					if (name != null && name.contentEquals(pkgName) == true) break;
				}
				// j reaching the list size means the inner loop found no matching process; a
				// smaller j means the package is still running, so it is skipped.
				if (j < runinfoList.size()) continue;

				procInfoList = mAm.getRunningServices(1000);
				exit = true;
				Iterator<RunningServiceInfo> infoIt = procInfoList.iterator();
		        while(infoIt.hasNext()) {
		        	RunningServiceInfo recIt = infoIt.next();
		        	if (recIt.service.getPackageName().toString().contentEquals(pkgName) == true) {
		        		exit = false;
		        		break;
		        	}
		        }
				if (exit == true) {
					ExtBaseService.cleanExitAplCallback(pkgName);
				}
			}
		}
				
		/**
		 * Derives a status byte and, when it differs from the sender's current value, stores it,
		 * sends it if isNeedSend, and logs the HDMI package; returns at once while the channel is
		 * closed.
		 */
		protected void checkSmartphoneForegroundStatus() {
			
			if (SmartPhonePFEventSender.instance().getChannelStatus() != true)
				return;
			byte groundinfo = 0;
			int waitCount = 0;
			String name = null;
			
			while(true) {
				RunningTaskInfo topTask = FrontAplMonitor.getTopTaskInfo(mContext);
				
				// A locked keyguard or an off screen gives 6 at once. Otherwise the certify value
				// becomes true only when the top activity's class is touchball, so a built task
				// with an empty class name gives false.
				if (topTask != null){
					// locked or screen off
					KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
					boolean keyguardFlag          = keyguardManager.inKeyguardRestrictedInputMode();
					boolean isScreenOn = true;
					PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
					if (powerManager != null) {
						isScreenOn = powerManager.isScreenOn();
					}
					if(keyguardFlag || (!isScreenOn)){
						groundinfo = 6;
						break;
					}

					name = topTask.topActivity.getClassName();
					
					if (name.contentEquals(touchball.class.getName()))
					{
						SmartPhonePFEventSender.instance().setCertifyValue(true);
					}
					else
					{
						SmartPhonePFEventSender.instance().setCertifyValue(false);
					}
				}

				// With the context's own package in front: HDMICertified gives 1; a set certify
				// value without it gives 3; otherwise 0. For another package, is3rdpart with
				// isAplPriority gives 2 and without it 3.
				SACProtocolMachine.HDMICertifiedPackage pckg;
				String foregroundpkg = FrontAplMonitor.getForegroundTaskInfo();
				if(foregroundpkg.equals(mContext.getPackageName())){
					pckg = SmartPhonePFEventSender.instance().getHDMICertifiedPakage();
					if(SmartPhonePFEventSender.instance().getCertifyValue() && !pckg.HDMICertified){
						groundinfo = 3;
						break;
					}else if(pckg.HDMICertified){
						groundinfo = 1;
						break;
					}
					groundinfo = 0;
					break;
				}
				else
				{
					if (CertificationProtocolMachine.instance().is3rdpart(foregroundpkg))
					{
						if (CertificationProtocolMachine.instance().isAplPriority(foregroundpkg))
							groundinfo = 2;
						else
							groundinfo = 3;
						break;
					}
				}

				// Any other foreground package is checked again right away, with no delay, for up
				// to five passes in all. For example, a package that is neither the own package
				// nor accepted by is3rdpart ends as 0 after the fifth pass.
				waitCount++;
				if (waitCount < WaitMaxCount) {
					if (FrontAplMonitor.getForegroundTaskInfo() == "") return;
					continue;
				}
				
				groundinfo = 0;
				break;
			}
			
		    byte curgroundinfo = SmartPhonePFEventSender.instance().getForegroundInfo();
		    if(curgroundinfo != groundinfo){
		    	SmartPhonePFEventSender.instance().setForegroundInfo(groundinfo);
				ExtScreenHelper.ExtLog_Debug("taskmonitor groundinfo:"+groundinfo+",blastforeground:"+curgroundinfo);
				if (SmartPhonePFEventSender.instance().isNeedSend())
				{
					SmartPhonePFEventSender.instance().sendSmartPhoneStatus();
				}
		    	SACProtocolMachine.HDMICertifiedPackage pckg;
		    	pckg = SmartPhonePFEventSender.instance().getHDMICertifiedPakage();
            BluetoothCommunication.instance().writeBTlogfile("current foregroundinfo packagedata:"+pckg.getHDMIPackage(),null,0);
		    }
		}

		/**
		 * Returns true only when PackageManager reports the permission as granted to the named
		 * package; returns false before start sets mContext.
		 */
		public boolean checkAppModePermission(String packageName, String permission) {
			if (mContext == null) return false;
			if (mContext.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}

}
