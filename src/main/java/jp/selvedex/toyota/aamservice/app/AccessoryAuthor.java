package jp.selvedex.toyota.aamservice.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.event.LocalDefine;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;

/**
 * Singleton that sends an auth request and re-sends it every AUTH_INTERVAL ms until a result
 * arrives or MAX_AUTH_COUNT retries are used up.
 */
public final class AccessoryAuthor {

    private static AccessoryAuthor mAuthor;

    // when is authorizing successfully, it will be true, then remember this status.
    private static boolean misAuthEnd = false;

    // authorization state.
    private final static int AUTH_UNKNOWN = 0;
    private final static int AUTH_ING = 1;
    private final static int AUTH_END = 2;

    // interval for authorization for every time.
    private final static int AUTH_INTERVAL = 3000;

    // maximum count for authorization
    private final static int MAX_AUTH_COUNT = 3;

    // instance for locking
    private static byte[] mAuthorStsLock = new byte[0];

    // current state of accessory authorization
    protected int mAutorState = AUTH_UNKNOWN;

    // handler for authorization.
    protected Handler mHandler = null;

    // how many the authorization sent since authorization started.
    protected int mAuthCount = 0;

    // thread resource for authorization.
    private HandlerThread mAuthThread = null;

    /**
     * Starts accessory authorization.
     * @throws RemoteException
     */
    public static void startAuth() throws RemoteException {
        // Created once and kept; a later startAuth only starts a new sequence after reset() has
        // put the state back to AUTH_UNKNOWN.
        if (mAuthor == null) {
            mAuthor = new AccessoryAuthor();
        }

        mAuthor.authBegin();
    }

    /**
     * Call when the result of authorization is received,
     * it stops accessory authorization.
     * @param is_auth_success true if success, false otherwise
     * @throws RemoteException
     */
    public static void stopAuth(boolean is_auth_success) throws RemoteException {
        if (mAuthor != null) {
            mAuthor.authEnd(is_auth_success);
        }
    }

    /**
     * Resets accessory authorization.
     */
    public static void reset() {
        if (mAuthor != null) {
            mAuthor.authReset();
        }
    }

    /**
     * Returns whether accessory authorization has ended.
     * @return true if has ended
     */
    public static boolean isAuthEnd() {
        return misAuthEnd;
    }

    /**
     * Call when confirm whether accessory authorization has started.
     * @return true, if has started.
     */
    public static boolean isAuthStart() {
        synchronized (mAuthorStsLock) {
            if (mAuthor != null && mAuthor.mAutorState != AUTH_UNKNOWN) {
                return true;
            }
            return false;
        }
    }

    // Instance
    private AccessoryAuthor() {
        synchronized (mAuthorStsLock) {
            misAuthEnd = false;
            mAutorState = AUTH_UNKNOWN;

            if (mAuthThread == null) {
                mAuthThread = new HandlerThread("Spp Auth");
                mAuthThread.start();
            }

            if (mHandler == null) {
                mHandler = new Handler(mAuthThread.getLooper());
            }
        }
    }

    // START authorization
    private void authBegin() throws RemoteException {
        if (true) {
            synchronized (mAuthorStsLock) {
                // A call while AUTH_ING or AUTH_END returns without sending, so only one retry
                // chain is ever posted.
                if (mAutorState != AUTH_UNKNOWN) {
                    return;
                } else {
                    mAutorState = AUTH_ING;
                }
            }
            SmartPhonePFEventSender.instance().sendAuthBegin();
            // set timer
            mHandler.postDelayed(mAuthorization, AUTH_INTERVAL);
        }
    }

    // set timer task
    private Runnable mAuthorization = new Runnable() {
        @Override
        public void run() {
            synchronized (mAuthorStsLock) {
                if (mAutorState == AUTH_END) {
                    return;
                }
            }

            // With 3000 ms and 3, requests go out at 0, 3, 6 and 9 s, and failure is reported at
            // about 12 s. Only authReset sets mAuthCount back to 0.
            if (mAuthCount >= MAX_AUTH_COUNT) {
                // failed to authorize with Accessory if exceed 3 times!
                BluetoothCommunication.instance().StartBTToReady();
                ExtScreenHelper.ExtLog_Error("Failed to authorize with Accessory in case 2!");
            } else {
                mAuthCount++;
                SmartPhonePFEventSender.instance().sendAuthBegin();
                ExtScreenHelper.ExtLog_Error("Retry to authorize with Accessory at count: " + mAuthCount);

                // set timer task again.
                mHandler.postDelayed(mAuthorization, AUTH_INTERVAL);
            }
        }
    };

    // END authorization
    private void authEnd(boolean success) throws RemoteException {
        if (true) {
            synchronized (mAuthorStsLock) {
                // A result arriving outside AUTH_ING, such as after a reset or a second result, is
                // ignored apart from cancelling pending retries.
                if (mAutorState != AUTH_ING) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mAuthorization);
                    }
                    return;
                }
            }

            if (success) {
                synchronized (mAuthorStsLock) {
                    mAutorState = AUTH_END;
                }

                misAuthEnd = true;
                LocalDefine.localAccessoryChanelEstablished(true);
                mHandler.removeCallbacks(mAuthorization);

            } else {
                // The state stays AUTH_ING on failure, so startAuth does nothing until reset() is
                // called.
                misAuthEnd = false;
                mHandler.removeCallbacks(mAuthorization);
                LocalDefine.localAccessoryChanelEstablished(false);

                BluetoothCommunication.instance().stop();
                BluetoothCommunication.instance().startToAccept();

                ExtScreenHelper.ExtLog_Error("Failed to authorize with Accessory in case 3!");
            }
        }
    }

    // clear all data and states of authorization.
    private void authReset() {
        synchronized (mAuthorStsLock) {
            misAuthEnd = false;
            mAuthCount = 0;
            // Back to AUTH_UNKNOWN with the count at 0, so the next startAuth begins a full new
            // sequence.
            mAutorState = AUTH_UNKNOWN;
            mHandler.removeCallbacks(mAuthorization);
            LocalDefine.localAccessoryChanelEstablished(false);
        }
    }
}
