package jp.selvedex.toyota.aamservice.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.event.LocalDefine;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;

/**
 * Customized service of the UI.
 *
 * You can manage the application life time with this service,
 * and you can handle update of the Bluetooth state and service bounding/unbounding.
 */
public class ExtScreenService extends ExtBaseService {
    /**
     * Number of binds still open, used only for logging. onBind adds one and onUnbind takes one
     * away.
     */
    static int s_count;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps an existing wrapper. onDestroy sets mService to null, so the next onCreate builds
        // a new one.
        if (mService == null) {
            mService = new IIRemoteServiceWrapper(this);
        }

        // This one-time setup runs only while mbFirstCreated is false. Nothing here sets it back.
        if (!mbFirstCreated) {
            mbFirstCreated = true;
            if (getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
                mService.mbNeedHDMIMatchingStatus = false;
                isFor3rd = true;
            }
            // initialize width and height in 'LocalDefine' class.
            LocalDefine.localWindowSize(this);
            // start monitor.
            mFrontAplMonitor.start(this);
            mSerializeThread.start();

            // Must follow the third-party check above, which can turn this flag off.
            SmartPhonePFEventSender.instance().setNeedHDMICertified(mService.mbNeedHDMIMatchingStatus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update width and height in 'LocalDefine' class.
        LocalDefine.localWindowSize(this);
    }

    /**
     * when binding a service, will be called.
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind only once for each distinct intent, so later clients using the
        // same intent do not increase this count.
        s_count++;
        setupBtService();
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onBind: Bound left " + s_count);
        return mService;
    }

    /**
     * when start a service immediately, will be called.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onStart");
        // setupBtService is reached from onBind, onStart and onStartCommand, so it can run several
        // times for one client.
        setupBtService();
        super.onStart(intent, startId);
    }

    /**
     * when start a service via command, will be called.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onStartCommand");
        setupBtService();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * It will reset the data receiver, when SPP channel is established.
     */
    @Override
    public void handleConnected() {
        // The receiver is reset before the base handling, so the new connection starts with fresh
        // receive state.
        if (dataReceiver != null) {
            dataReceiver.reset();
        }

        super.handleConnected();
    }

    /**
     * after unbinding a service, will be called.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        s_count--;
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onUnbind: Bound left " + s_count);
        // Returning true makes the system call onRebind instead of onBind for later binds, so
        // onRebind increases s_count for them.
        return true;
    }

    /**
     * when binding a service again after unbinding, will be called.
     */
    @Override
    public void onRebind(Intent intent) {
        s_count++;
        setupBtService();
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onRebind: Bound left " + s_count);
        super.onRebind(intent);
    }

    /**
     * when stopping a service, will be called.
     */
    @Override
    public void onDestroy() {
        // Log out.
        ExtScreenHelper.ExtLog_Debug("Service onDestroy: Bound left " + s_count);

        // stop Bluetooth
        BluetoothCommunication.instance().stop();
        // stop service
        if (mService != null) {
            mService.getCallBack().kill();
        }
        mService = null;
        // stop monitor
        mFrontAplMonitor.stop();

        mSerializeThread.quit();
        super.onDestroy();

        // exitApl comes last, after the monitor, the serialize thread and the base cleanup have
        // stopped.
        exitApl();
    }
}
