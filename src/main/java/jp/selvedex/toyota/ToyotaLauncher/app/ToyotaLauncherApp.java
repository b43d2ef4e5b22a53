/*
 * Runs once per process before any activity. It starts the app-mode gateway, resets the screen
 * margins and the log tag, picks a server path and records the display resolution. It then loads
 * and parses a locally stored XML app list, sets up exception-log saving and the crash handler
 * from one stored flag, and registers a runtime receiver for package install, removal and
 * replacement. It also holds a static application context for other classes and a list of live
 * activities that finishAll closes together.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Process;
import android.support.multidex.MultiDex;

import java.io.InputStream;
import java.util.ArrayList;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.app.PackageChangeReceiver;
import jp.selvedex.toyota.recommend.ApplicationInfomation;
import jp.selvedex.toyota.recommend.Recommend;

public class ToyotaLauncherApp extends Application {

    /**
     * Assigned in onCreate, so getAppContext and isAppMenu depend on onCreate having run first.
     */
    private static Context  appContext;
    private HandlerThread mThread = null;
    private String xmlFile = "DeviceInfo.xml";

    /**
     * Filled by add and emptied by remove; the contains checks keep each activity in the list at
     * most once, so finishAll calls finish on it only once.
     */
    ArrayList<Activity> mList = new ArrayList<Activity>();
    ApplicationInfomation appInfo = ApplicationInfomation.access();
    private boolean mIsDefaultWallpaper = true; // default wallpaper

    private static final String TOYOTA_PACKAGENAME = "jp.selvedex.toyota.AppMenu";
    public static final boolean OUTLOG_DEFAULT = false;

    /**
     * Fixed at false, so onCreate always takes the else branch when it sets the server path.
     */
    public static boolean isDOP() {
        return false;
    }

    @Override
    public void onCreate() {
        GateWayConnect.startToyotaAdvancedAppModeKit(this);

        ScreenInfo.nLeft = 0;
        ScreenInfo.nRight = 0;
        ScreenInfo.nTop = 0;
        ScreenInfo.nBottom = 0;

        ExtScreenHelper.TAG = "AppRadiaoLauncher";
        ExtScreenHelper.ExtLog_Debug("demoApp: " + "PID: " + Process.myPid() + "\tUID: " + Process.myUid() + "\t" + Thread.currentThread().getName()); //This class is called first so put at here.

        appContext = getApplicationContext();

        if (isDOP()) {
            ScreenInfo.instance().setPath("http://dop-files.example/android/");
        } else {
            ScreenInfo.instance().setPath("http://info-server.example/apps/");
        }

        ScreenInfo.SCREEN_RESOULUTION = new DensityUtil().getDefaultDisplay(this);
        // get xml file from local
        InputStream xmlFileInputStream = Recommend.getXmlFileFromLocal(this);

        // A null stream means no local XML was found; the download state is then left unset, but
        // the stream is still passed on to processXmlFile.
        if (xmlFileInputStream != null) {
            appInfo.setXmlDownloadState(true);
        }

        // parse xml file
        boolean result = appInfo.processXmlFile(this, xmlFileInputStream);
        // cloneList runs only after processXmlFile reports success.
        if (result) {
            // clone List
            appInfo.cloneList();
        }

        App_Debug_MainMenu.setToLauncherHome(this.getApplicationContext().getResources().getBoolean(R.bool.isForLauncherHome));

        SharedPreferences pref = this.getSharedPreferences("jp.appradio.extdevice.service.debugsetting", Context.MODE_PRIVATE);
        // This one stored flag, false when absent, drives both the kit's log-buffer setting and
        // the crash handler, so the two always agree.
        boolean isSaveLog = pref.getBoolean("Save Exception log", false);

        ToyotaAdvancedAppModeKit.tSetIsSaveLogBufferStatus(isSaveLog);
        //Initialize crash handler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext(), isSaveLog);

        // Since Android 8 package broadcasts reach only receivers registered at run time.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        // The receiver is created inline and no reference to it is kept, so it remains registered
        // on the application context for the life of the process.
        registerReceiver(new PackageChangeReceiver(), packageFilter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void add(Activity activity) {
        if (!mList.contains(activity)) {
            mList.add(activity);
        }
    }

    public void remove(Activity activity) {
        if (mList.contains(activity)) {
            mList.remove(activity);
        }
    }

    public void finishAll() {
        for (Activity activity : mList) {
            activity.finish();
        }
    }

    public void setWallpaperType(boolean isDefaultWallpaper) {
        mIsDefaultWallpaper = isDefaultWallpaper;
    }

    public boolean getWallpaperType() {
        return mIsDefaultWallpaper;
    }

    public static boolean isAppMenu() {
        // Compares the running package name with the constant, giving true only when the app runs
        // under exactly that package name.
        if (appContext.getPackageName().contentEquals(TOYOTA_PACKAGENAME)) {
            return true;
        }
        return false;
    }

    // enable multidex support
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context set by super.attachBaseContext first, and it
        // runs before onCreate so that classes in secondary dex files can be loaded there.
        MultiDex.install(this);
    }
}
