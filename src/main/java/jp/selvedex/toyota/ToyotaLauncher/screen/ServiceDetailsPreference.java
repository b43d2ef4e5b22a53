/*
 * Preference screen that shows details of one running service, named by the package and class
 * extras of the launching intent, and offers a start/stop item for it. getRunningServiceInfo looks
 * the service up among the running services. initView fills the package, process, active time,
 * client count and crash count items from that result, or shows a not-started text when it is
 * null. Start and stop go through GateWayConnect, and stop also stops the named service by intent.
 * While the service runs and other running apps hold the client permission or metadata flag,
 * stopping is disabled. The view is rebuilt after each click and on the first resume after onStop.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.format.DateUtils;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;

public class ServiceDetailsPreference extends PreferenceActivity {

    /**
     * 包名
     */
    public static final String PKG = "package_name";
    /**
     * 服务类名
     */
    public static final String CLS = "class_name";
    /** 包名项的key */
    private static final String PACKAGE_NAME = "pck_name";
    /** 进程名项的key */
    private static final String PROCESS_NAME = "process_name";
    /** 服务活动时间 */
    private static final String STARTED_TIME = "started_time";
    /** 客户连接数 */
    private static final String CLIENT_COUNT = "client_count";
    /** 崩溃次数 */
    private static final String CRASH_COUNT = "crash_count";
    /** 服务运行状态 */
    public static final String RUN_SERVICE = "run_service";
    /** 服务开始/停止按纽 */
    private static final String START_SERVICE = "start_service";

    /** 服务运行信息 */
    private RunningServiceInfo runningServiceInfo;
    /** 是否启动(true启动,false没有启动) */
    private boolean started;
    /** 包名 */
    private String mPackageName;
    /** 服务类名 */
    private String mClassName;
    
    /** 客户端需要具备的Permission */
    private static final String PermissionName = "pioneer.permission.AAM_T";
    /** 客户端Manifest中meta-data的key */
    private static final String metadataName = "pioneer_supported_aam_T";
    /**
     * Set in onStop so that the next onResume reads the service state again, since it may have
     * changed while another screen was in front.
     */
    private boolean bNeedRefresh = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ((ToyotaLauncherApp)getApplicationContext()).add(this);
        
        addPreferencesFromResource(R.xml.service_details);

        // 得到运行服务信息
        runningServiceInfo = getRunningServiceInfo();

        // initView must run after runningServiceInfo is read, because it derives started from
        // whether that value is null.
        initView();
    }

    /**
     * <p>Title:  initView</p>
     * <p>Description: 界面信息.</p>
     */
    private void initView() {
        // 是否启动
        started = runningServiceInfo != null;

        Preference startServicePre = findPreference(START_SERVICE);
        if (started) {
            // 有客户端在使用服务时，不允许停止服务，并通知ToyotaAdvancedKit
            int cnt = getServiceClientCnt(this);
            // When any other running app counts as a client (see getServiceClientCnt), the item
            // shows stop but is disabled. GateWayConnect.startToyotaAdvancedAppModeKit is called
            // and the service info is read again, so the detail items below reflect the state
            // after that call.
            if (cnt > 0) {
                startServicePre.setTitle(R.string.service_stop);
                startServicePre.setSummary(R.string.service_stopSummary);
                startServicePre.setEnabled(false);
                GateWayConnect.startToyotaAdvancedAppModeKit(this);
                
                runningServiceInfo = getRunningServiceInfo();
                started = runningServiceInfo != null;
            } else {
                // With no clients the item is an enabled stop action with an empty summary.
                startServicePre.setEnabled(true);

                startServicePre.setTitle(R.string.service_stop);
                startServicePre.setSummary("");
            }
        } else {
            startServicePre.setTitle(R.string.service_start);
            // 服务没有启动，可以启动
            startServicePre.setEnabled(true);
        }

        // One listener handles both directions and chooses start or stop from the started field.
        startServicePre.setOnPreferenceClickListener(preferenceClickListener);

        Preference pckPre = findPreference(PACKAGE_NAME);
        if (started) {
            // Each detail item reads runningServiceInfo only when started is true, which means it
            // is non-null. All items are disabled, so they are for display only.
            pckPre.setSummary(runningServiceInfo.service.getPackageName());
        } else {
            pckPre.setSummary(R.string.service_no_start);
        }
        pckPre.setEnabled(false);

        Preference proPre = findPreference(PROCESS_NAME);
        if (started) {
            proPre.setSummary(runningServiceInfo.process);
        } else {
            proPre.setSummary(R.string.service_no_start);
        }
        proPre.setEnabled(false);

        Preference stimePre = findPreference(STARTED_TIME);
        if (started) {
            // activeSince and elapsedRealtime are both milliseconds since boot, so the difference
            // is the active duration; for example 3,725,000 ms becomes 3725 s, shown as 1:02:05.
            long time = SystemClock.elapsedRealtime()- runningServiceInfo.activeSince;
            stimePre.setSummary(DateUtils.formatElapsedTime(time / 1000));
        } else {
            stimePre.setSummary(R.string.service_no_start);
        }
        stimePre.setEnabled(false);

        Preference ccoutnPre = findPreference(CLIENT_COUNT);
        if (started) {
            ccoutnPre.setSummary(String.valueOf(runningServiceInfo.clientCount));
        } else {
            ccoutnPre.setSummary(R.string.service_no_start);
        }
        ccoutnPre.setEnabled(false);

        Preference crashCoutnPre = findPreference(CRASH_COUNT);
        if (started) {
            crashCoutnPre.setSummary(String.valueOf(runningServiceInfo.crashCount));
        } else {
            crashCoutnPre.setSummary(R.string.service_no_start);
        }
        crashCoutnPre.setEnabled(false);
    }

    @Override
    protected void onResume() {
        // Skipped on the first resume after onCreate because onCreate has already built the view;
        // onStop sets the flag for later resumes.
        if(bNeedRefresh)
        {
            runningServiceInfo = getRunningServiceInfo();
            initView();
            bNeedRefresh = false;
        }
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        bNeedRefresh = true;
        super.onStop();
    }
    /**
     * <p>Title:  getServiceClientCnt</p>
     * <p>Description:    取得当前服务端的需要服务的客户端数量</p>
     * @param context 上下文
     * @return 客户端数量
     */
    private int getServiceClientCnt(Context context) {
        // The count is the size of the list from filterPackageByPermission: running processes
        // other than this package whose name passes isAppGrant.
        PackageManager pMgr = context.getPackageManager();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        List<RunningAppProcessInfo> appList = filterPackageByPermission(pMgr, appProcesses, PermissionName, context.getPackageName(), metadataName);
        return appList == null ? 0 : appList.size();
    }
    /**
     * <p>Title:  filterPackageByPermission</p>
     * <p>Description: 在当前运行的Android进程列表中寻找具备服务调用权限的应用进程</p>
     * @param pMgr Android PackageManager
     * @param appProcesses 当前运行的Android进程列表
     * @param permission 需要验证的权限字符串
     * @param mPackage 排除本进程判断的包名
     * @param metadataName Manifest文件中申请的metaData项中关于TOYOTA_AAM service支持标志的key
     * @return 过滤后的正在运行的具有权限的进程列表，
     */
    private List<RunningAppProcessInfo> filterPackageByPermission(PackageManager pMgr, 
                                                                                List<RunningAppProcessInfo> appProcesses,
                                                                                String permission,
                                                                                String mPackage,
                                                                                String metadataName) {

        List<RunningAppProcessInfo> result = new ArrayList<RunningAppProcessInfo>();

        // Null entries are skipped. A process is kept only if isAppGrant accepts it and its name
        // differs from this app's package name, so this app never counts as its own client.
        for (RunningAppProcessInfo info : appProcesses) {

            if (info == null) {
                continue;
            }

            if (isAppGrant(pMgr, permission, info.processName, metadataName) == true) {
                if (mPackage.contentEquals(info.processName) == false) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * <p>Title:  isAppGrant</p>
     * <p>Description: 在当前Android进程中寻找具有权限的App</p>
     * @param pMgr PackageManager
     * @param permission 需要验证的权限字符串
     * @param processName 当前运行的Android进程名称
     * @param metadataName Manifest文件中申请的metaData项中关于TOYOTA_AAM service支持标志的key
     * @return 具有权限或metaData标志为true时返回true
     */
    private boolean isAppGrant(PackageManager pMgr,
                                            String permission,
                                            String processName,
                                            String metadataName) {
        
        boolean isFilter = false;
        
        // The process name is used as a package name for both checkPermission and
        // getApplicationInfo; a granted permission returns true at once without reading metadata.
        int result = pMgr.checkPermission(permission, processName);

        if(result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        
        ApplicationInfo appInfo = null;
        // If no package has that name, the exception is printed and appInfo stays null, so the
        // result is false.
        try {
            appInfo = pMgr.getApplicationInfo(processName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if(appInfo != null && appInfo.metaData != null) {
            // getBoolean returns false when the key is absent, so only a metadata flag set to true
            // marks the app.
            isFilter = appInfo.metaData.getBoolean(metadataName);
        }
        
        return isFilter;
    }
    /**
     * <p>Description: 得到运行服务的信息.</p>
     * @return 运行的服务信息
     */
    private RunningServiceInfo getRunningServiceInfo() {
        // The package and class fields are reset from the intent on each call, and stopService
        // later builds its intent from them.
        mPackageName = getIntent().getExtras().getString(PKG);
        mClassName = getIntent().getExtras().getString(CLS);

        // Without both extras the service is treated as not started.
        if (mPackageName == null || mClassName == null) {
            return null;
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // At most 256 running services are searched. The match is by exact package and class
        // through ComponentName.equals, and the first match is returned.
        List<RunningServiceInfo> runningService = activityManager.getRunningServices(256);

        Iterator<RunningServiceInfo> localIterator = runningService.iterator();
        ComponentName componentName = new ComponentName(mPackageName, mClassName);
        RunningServiceInfo mRunningServiceInfo;
        while (localIterator.hasNext()) {
            mRunningServiceInfo = localIterator.next();
            if (mRunningServiceInfo.service.equals(componentName)) {
                return mRunningServiceInfo;
            }
        }
        return null;
    }

    /**
     * <p>Title:  startService</p>
     * <p>Description: 启动服务.</p>
     * @return 总是返回true
     */
    private boolean startService() {
        // Always returns true, so the click listener marks the service as started whatever this
        // call does.
        GateWayConnect.startToyotaAdvancedAppModeKit(this);
        return true;
    }

    /**
     * <p>Title:  stopService</p>
     * <p>Description: 停止服务.</p>
     * @return true停止成功,false停止失败
     */
    private boolean stopService() {
        boolean result = false;
        // GateWayConnect is told to stop first, then the service is stopped by an explicit intent.
        // The result is Context.stopService's return value, which is true only if a running
        // service was stopped.
        GateWayConnect.stopToyotaAdvancedAppModeKit(this);

        Intent intent = new Intent();
        intent.setClassName(mPackageName, mClassName);
        result = stopService(intent);

        return result;
    }

    /**
     * <p>Title: OnPreferenceClickListener</p>
     * <p>Description: preference监听</p>
     */
    OnPreferenceClickListener preferenceClickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // started is toggled from the call result, but initView below recomputes it from the
            // fresh lookup, so that lookup decides the final state.
            if (!started) {
                // 启动服务
                started = startService();
            } else {
                // 停止服务
                started = !stopService();
            }

            // The item is disabled before the refresh; initView enables it again unless clients
            // are present.
            findPreference(START_SERVICE).setEnabled(false);
            // 重新得到运行服务信息
            runningServiceInfo = getRunningServiceInfo();

            // 重新初始化界面信息
            initView();
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
    @Override
    protected void onDestroy() {
         ((ToyotaLauncherApp)getApplicationContext()).remove(this);
         // Pairs with the add call in onCreate.
         super.onDestroy();
    }

}
