/*
 * Runs a speech-to-text session for an activity, either on the device microphone or through a
 * connected Bluetooth headset, and passes the recognized text to a registered TextListener.
 * StartVoiceRecognition either starts SpeechRecognizer at once through startVr or, on the headset
 * path, asks the app-mode kit with tRequestVoiceRecognition(1). On that path it starts headset
 * recognition in StartBTVR after onReceiveVRReply, and calls startVr once the headset audio link
 * is connected. The flags misVr, misRequestFinish and mbCancel are shared by the callbacks and
 * decide whether a late event is acted on or dropped. InitResource must run before a session, and
 * StopVoiceRcognizer releases everything for that same context.
 */
package jp.selvedex.toyota.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.IExtVRStateListener;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Instances are normally reached through getInstance, which keeps one shared object, although the
 * constructor is public. The state below is changed from dialog buttons, recognizer callbacks,
 * broadcasts and handler messages. Only InitResource and StopVoiceRcognizer take the lock.
 */
public class VoiceRecognitionTools implements IExtVRStateListener {
    public static final boolean DEBUG = true;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static VoiceRecognitionTools VoiceRecognition;
    /**
     * A zero-length array used only as a monitor. InitResource and StopVoiceRcognizer synchronize
     * on it so that setup and teardown of the context-bound resources do not interleave. Other
     * methods read and write the same fields without taking it.
     */
    private static byte[] mGoogleVRStatusLock;
    /**
     * The Activity given to InitResource, or null before that and after StopVoiceRcognizer. Every
     * dialog site casts it to Activity to check isFinishing, so a non-Activity context makes those
     * sites throw ClassCastException. The recognizer, the receiver and the profile proxy use its
     * application context instead.
     */
    private Context myContext;
    /**
     * Built by InitBT. It holds the headset proxy once the asynchronous profile connection
     * arrives, and the target device chosen there or by the connection broadcast.
     */
    private BluetoothListener mserviceListener;
    /**
     * Built by InitBT and registered by RegisterReceiver on the application context. It follows
     * headset audio and connection changes.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Created by each InitResource from the application context. It is destroyed by InitResource
     * when the context changes, or by StopVoiceRcognizer. Methods that call it assume InitResource
     * has already run.
     */
    private SpeechRecognizer mSpeechRcognizer;
    /**
     * Background looper, restarted by each InitResource. Both timeout runnables are posted on
     * mRemoteListenerHandler, so their delays elapse off the UI thread and the runnables only
     * forward a message back.
     */
    private HandlerThread mRemoteListenerThread;
    private Handler mRemoteListenerHandler;
    /**
     * True from startVr until stopVr or an abort path clears it. stopVr does nothing while it is
     * false, so a path that needs the kit and headset notified must call stopVr before clearing
     * this flag.
     */
    private boolean misVr;
    /**
     * The single dialog this class tracks. Every new dialog overwrites the reference, so only the
     * most recent one can be dismissed through it.
     */
    private AlertDialog malertDialog;
    /**
     * False while a tRequestVoiceRecognition(1) request waits for its reply or for headset audio.
     * StartVoiceRecognition ignores calls until a reply, a headset broadcast or the 5000 ms
     * timeout sets it back to true.
     */
    private boolean misRequestFinish;
    /**
     * Set when RegisterReceiver registers. UnRegisterReceiver checks it so the receiver is not
     * unregistered twice, which the platform rejects with IllegalArgumentException.
     */
    private boolean misRegistedReceiver;
    /**
     * Records that tRequestVoiceRecognition(1) was sent. stopVr and the StartBTVR failure path
     * then send the matching tRequestVoiceRecognition(0) once and clear it.
     */
    private boolean mbSendStateVoiceRequestFlag;
    /**
     * Set by stopVr and by the abort paths, so recognizer callbacks that arrive after a stop
     * return early. StartVoiceRecognition resets it for the next session.
     */
    private boolean mbCancel;
    /**
     * Set by onReceiveVRTerminate so that the next acting stopVr does not send
     * tRequestVoiceRecognition(0). That stopVr clears it instead.
     */
    private boolean mbSendTerminateFlag;
    /**
     * True between a completed InitResource and StopVoiceRcognizer. It decides whether teardown
     * has anything to release.
     */
    private boolean mbIsInitial;
    private final int REQUEST_MAX_RESULTS;
    /**
     * Milliseconds mRemoteListenerRunnable waits after headset recognition is started or stopped.
     * If no audio broadcast removes the runnable first, the ID_13 dialog appears.
     */
    public static final int LISTENTIME = 5000;
    /**
     * Milliseconds after onReadyForSpeech that mVoiceListenerRunnable waits for speech to begin.
     * After that the session is stopped and the ID_07 retry dialog is shown.
     */
    public static final int WAITVOICETIME = 15000;
    private Runnable mRemoteListenerRunnable;
    private Handler screenUpdateHandler;
    private Runnable mVoiceListenerRunnable;
    private Handler VoiceListenerHandler;
    /**
     * The one receiver of recognized text. While it is null, results are dropped without notice.
     */
    private TextListener mtextListener;
    /**
     * True once InitBT has built the listener and the receiver. StartBTVR runs the Bluetooth setup
     * again while it is still false.
     */
    private boolean minitBTVR;
    public static final int VOICE_RECOGNITION_START_REPLAY = 1000;
    public static final int VOICE_RECOGNITION_END_REPLAY = 1001;
    public static final int VOICE_STATEINFO_CHANGE = 1002;
    private static final int SDK_VERSION_MIN = 14;
    private static final int LISTMAXCOUNT = 5;

    static {
        // Any distinct object works as a monitor. A fresh zero-length array is the smallest one
        // and is referenced nowhere else.
        VoiceRecognitionTools.mGoogleVRStatusLock = new byte[0];
    }

    /**
     * Only wires up runnables and handlers; no Android resources are acquired until InitResource.
     * The two Handler() calls bind to the looper of the calling thread. The first getInstance must
     * therefore run on a thread with a Looper, normally the UI thread, or construction throws.
     */
    public VoiceRecognitionTools()
    {
        this.mserviceListener = null;
        this.mReceiver = null;
        this.mSpeechRcognizer = null;
        this.mRemoteListenerThread = null;
        this.mRemoteListenerHandler = null;
        this.misVr = false;
        this.malertDialog = null;
        // Starts as finished so the first StartVoiceRecognition is accepted.
        this.misRequestFinish = true;
        this.misRegistedReceiver = false;
        this.mbSendStateVoiceRequestFlag = false;
        this.mbCancel = false;
        this.mbSendTerminateFlag = false;
        this.mbIsInitial = false;
        this.REQUEST_MAX_RESULTS = 5;
        this.mRemoteListenerRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the RemoteListener thread when the 5000 ms timeout expires. It only
                // forwards message 0, so the dialog work happens on the thread that constructed
                // this object.
                VoiceRecognitionTools.this.screenUpdateHandler.obtainMessage(0).sendToTarget();
            }
        };
        this.screenUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        // Headset timeout: no audio broadcast removed the pending runnable in
                        // time. Reopening StartVoiceRecognition matters, because otherwise the
                        // awaited broadcast that would reopen it never comes.
                        VoiceRecognitionTools.this.misRequestFinish = true;
                        ExtScreenHelper.ExtLog_Debug("Handler case 0x00");
                        // Dismissed before the new dialog takes over malertDialog, since the
                        // reference to the old one is lost on reassignment.
                        if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                            VoiceRecognitionTools.this.malertDialog.dismiss();
                        }
                        // No dialog is built for a missing or finishing activity. The flag change
                        // above still takes effect.
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            // The shared dialog layout is inflated fresh for each dialog, and only
                            // the caution icon is made visible in it.
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            // API level 28 and later use the app's AlertDialogTheme. Older levels
                            // use the default builder with the same title, buttons and body.
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_13).setNegativeButton(R.string.STR_01_08_01_ID_14, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        // The button stops only an active session. stopVr also
                                        // clears misVr, so the flag ends up false either way.
                                        if (VoiceRecognitionTools.this.misVr) {
                                            VoiceRecognitionTools.this.stopVr();
                                            VoiceRecognitionTools.this.misVr = false;
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Back-key cancellation. stopVr returns at once when no
                                    // session is active.
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_13).setNegativeButton(R.string.STR_01_08_01_ID_14, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        if (VoiceRecognitionTools.this.misVr) {
                                            VoiceRecognitionTools.this.stopVr();
                                            VoiceRecognitionTools.this.misVr = false;
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            // With outside touches ignored, the dialog closes only through its
                            // button or the back key, and both of those reach stopVr.
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            VoiceRecognitionTools.this.PlayNotifyVoice();
                            break;
                        }
                        break;
                    }
                }
            }
        };
        // Runs on the RemoteListener thread 15000 ms after onReadyForSpeech, unless speech began
        // or the session ended first. It forwards message 0 to VoiceListenerHandler.
        this.mVoiceListenerRunnable = new Runnable() {
            @Override
            public void run() {
                VoiceRecognitionTools.this.VoiceListenerHandler.obtainMessage(0).sendToTarget();
            }
        };
        // Handles the no-speech timeout on the constructing thread.
        this.VoiceListenerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        ExtScreenHelper.ExtLog_Debug("VoiceListenerHandler handleMessage");
                        // A session that was already stopped or cancelled ignores the late
                        // timeout.
                        if (VoiceRecognitionTools.this.mbCancel) {
                            return;
                        }
                        // Set before stopVr because stopVr sets it only while misVr is true. The
                        // recognizer's own error or end callbacks for this session are then
                        // dropped instead of opening a second dialog.
                        VoiceRecognitionTools.this.mbCancel = true;
                        VoiceRecognitionTools.this.stopVr();
                        if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                            VoiceRecognitionTools.this.malertDialog.dismiss();
                        }
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            // The same caution layout is used. The ID_07 dialog offers a retry
                            // (ID_08) and a plain close (ID_09).
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_07).setNegativeButton(R.string.STR_01_08_01_ID_09, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        // The recognizer is cancelled on every way out of this
                                        // dialog, so no result from the timed-out session arrives
                                        // afterwards.
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_08, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        // Cancel comes before the restart, so the old listening
                                        // state is ended before StartVoiceRecognition clears
                                        // mbCancel for the new session.
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // Back cancels the recognizer but does not restart.
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_07).setNegativeButton(R.string.STR_01_08_01_ID_09, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_08, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            VoiceRecognitionTools.this.PlayNotifyVoice();
                            break;
                        }
                        break;
                    }
                }
            }
        };
        // Bluetooth setup is not done yet; InitBT sets this once the listener and receiver exist.
        this.minitBTVR = false;
    }

    /**
     * Creates the shared instance on the first call. That first call should come from the thread
     * whose Looper the constructor's handlers will use.
     */
    public static VoiceRecognitionTools getInstance() {
        if (VoiceRecognitionTools.VoiceRecognition == null) {
            VoiceRecognitionTools.VoiceRecognition = new VoiceRecognitionTools();
        }
        return VoiceRecognitionTools.VoiceRecognition;
    }

    /**
     * Binds the tools to an activity. Calling again with the same context has no effect. A
     * different context first tears down the previous recognizer and receiver, and then everything
     * is rebuilt for the new one.
     */
    public void InitResource(final Context context) {
        ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition InitResource start");
        synchronized (VoiceRecognitionTools.mGoogleVRStatusLock) {
            // Identity comparison. For example, a call with null while no context is bound also
            // returns here, because null == null, and nothing is created.
            if (this.myContext == context) {
                return;
            }
            // The previous context's session is stopped, its recognizer destroyed and its receiver
            // unregistered before myContext is replaced, because UnRegisterReceiver reads
            // myContext.
            if (this.mbIsInitial) {
                ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition InitResource stop VR");
                this.stopVr();
                this.mSpeechRcognizer.destroy();
                this.UnRegisterReceiver();
                this.mbIsInitial = false;
            }
            // Set before the init calls, because InitSpeechRecognizer and RegisterReceiver do
            // nothing while myContext is null.
            this.myContext = context;
            // Order matters: RegisterReceiver registers the receiver that InitBT has just built.
            // If InitBT skipped setup, RegisterReceiver's own JudgeBTValiable check decides
            // whether it registers.
            this.InitSpeechRecognizer();
            this.InitBT();
            this.RegisterReceiver();
            this.mbIsInitial = true;
            // Each call restarts the background looper. Quitting the old looper discards any
            // timeout still queued on it.
            if (this.mRemoteListenerThread != null) {
                this.mRemoteListenerThread.quit();
            }
            this.mRemoteListenerThread = new HandlerThread("RemoteListener");
            this.mRemoteListenerThread.start();
            // Handler bound to the new thread's looper. Every postDelayed in this class goes
            // through it.
            this.mRemoteListenerHandler = new Handler(this.mRemoteListenerThread.getLooper());
            ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition InitResource End");
        }
    }

    /**
     * Build.VERSION.SDK is the API level as a string, parsed here. Levels of 14 and above pass.
     * The result feeds JudgeBTValiable.
     */
    public boolean JudgeVersionAble() {
        return Integer.valueOf(Build.VERSION.SDK) >= 14;
    }

    /**
     * Registers only when the headset path is usable. getProfileProxy answers asynchronously through BluetoothListener.onServiceConnected, so
     * btHeadset is still null right after this call. Both the proxy and the receiver use the
     * application context, not the activity.
     */
    public void RegisterReceiver() {
        if (this.myContext != null && this.JudgeBTValiable()) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(this.myContext.getApplicationContext(), this.mserviceListener, BluetoothProfile.HEADSET);
            this.misRegistedReceiver = true;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            this.myContext.getApplicationContext().registerReceiver(this.mReceiver, intentFilter);
            ExtScreenHelper.ExtLog_Debug("GoogleVR RegisterReceiver End mReceiver:" + this.mReceiver);
        }
    }

    /**
     * Undoes RegisterReceiver. The proxy is closed only if onServiceConnected has already
     * delivered it, and unregistration goes through the application context to match registration.
     */
    public void UnRegisterReceiver() {
        if (this.misRegistedReceiver) {
            // btHeadset is still null when the asynchronous proxy connection never completed. In
            // that case there is no proxy to close.
            if (this.mserviceListener != null && this.mserviceListener.btHeadset != null) {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, this.mserviceListener.btHeadset);
            }
            if (this.myContext != null) {
                this.myContext.getApplicationContext().unregisterReceiver(this.mReceiver);
            }
            // Cleared even when myContext was null and no unregister call was made.
            this.misRegistedReceiver = false;
            ExtScreenHelper.ExtLog_Debug("GoogleVR UnRegisterReceiver End");
        }
    }

    /**
     * Hides the current dialog and asks the recognizer to stop listening, which lets it finish
     * with the audio it already has. mSpeechRcognizer must exist, so InitResource must have run
     * first.
     */
    public void DismissDialog() {
        ExtScreenHelper.ExtLog_Debug("DismissDialog");
        if (this.malertDialog != null && this.malertDialog.isShowing()) {
            this.malertDialog.dismiss();
        }
        this.mSpeechRcognizer.stopListening();
    }

    /**
     * Releases everything InitResource created, but only for the context that is currently bound.
     * An older activity calling it after another activity has re-initialized leaves the newer
     * setup intact.
     */
    public void StopVoiceRcognizer(final Context context) {
        ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition StopVoiceRcognizer Stop VR");
        synchronized (VoiceRecognitionTools.mGoogleVRStatusLock) {
            // Nothing to release when not initialized. This also makes a second call return here.
            if (!this.mbIsInitial) {
                return;
            }
            // Identity check, as in InitResource. Another activity's context is rejected.
            if (this.myContext != context) {
                return;
            }
            ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition StopVoiceRcognizer SpeechRcognizer.destroy()");
            // stopVr runs first, while the recognizer and the Bluetooth listener are still in
            // place. The pending headset timeout is removed before the thread quits.
            this.stopVr();
            this.mSpeechRcognizer.destroy();
            if (this.mRemoteListenerHandler != null) {
                this.mRemoteListenerHandler.removeCallbacks(this.mRemoteListenerRunnable);
            }
            if (this.mRemoteListenerThread != null) {
                this.mRemoteListenerThread.quit();
            }
            this.UnRegisterReceiver();
            if (this.malertDialog != null && this.malertDialog.isShowing()) {
                this.malertDialog.dismiss();
            }
            // With myContext null, a later InitResource with a non-null context rebuilds
            // everything.
            this.myContext = null;
            this.mbIsInitial = false;
            ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition StopVoiceRcognizer End");
        }
    }

    /**
     * Entry point for a new session and for every retry button. It resets mbCancel and refuses
     * while a session runs or a kit request is pending. It then takes the headset path when
     * JudgeBTValiable holds, and the device microphone otherwise.
     */
    public void StartVoiceRecognition() {
        // Cleared first so the callbacks of the coming session are not dropped. This happens even
        // when the call is then refused.
        this.mbCancel = false;
        if (this.misVr) {
            ExtScreenHelper.ExtLog_Debug("StartVoiceRecognition Do Nothing misVr:" + this.misVr);
            return;
        }
        if (!this.misRequestFinish) {
            ExtScreenHelper.ExtLog_Debug("StartVoiceRecognition Do Nothing misRequestFinish:" + this.misRequestFinish);
            return;
        }
        if (this.JudgeBTValiable()) {
            // Blocks further starts until the reply, a headset broadcast or the timeout reopens
            // them.
            this.misRequestFinish = false;
            ExtScreenHelper.ExtLog_Debug("StartVoiceRecognition NaviMachine VR START");
            // Headset path: nothing is started yet. Command 1 is the start request, and the
            // session continues in onReceiveVRReply, which acts on sentCommand 1.
            ToyotaAdvancedAppModeKit.tRequestVoiceRecognition(1);
            this.mbSendStateVoiceRequestFlag = true;
        }
        else {
            // Device path: the request completes at once, and startVr opens the recognizer
            // directly.
            this.misRequestFinish = true;
            ExtScreenHelper.ExtLog_Debug("StartVoiceRecognition BT UnAvailble misVr:" + this.misVr);
            if (!this.misVr) {
                this.startVr();
            }
        }
    }

    /**
     * Maps ScreenInfo.SCREEN_RESOULUTION to the dialog body layout. Values 0 to 4 each pick their
     * own layout, 5 and 6 share the 1920 layout, and any other value, negatives included, falls to
     * the 2560 layout. Every dialog inflates this one layout and shows only the child it needs.
     */
    private int getcurrntImageView(final Context context) {
        int layoutId;
        switch (ScreenInfo.SCREEN_RESOULUTION) {
            case 0:
                layoutId = R.layout.voice_imageview800;
                break;
            case 1:
                layoutId = R.layout.voice_imageview854;
                break;
            case 2:
                layoutId = R.layout.voice_imageview960;
                break;
            case 3:
                layoutId = R.layout.voice_imageview1280;
                break;
            case 4:
                layoutId = R.layout.voice_imageview1184;
                break;
            case 5:
            case 6:
                layoutId = R.layout.voice_imageview1920;
                break;
            default:
                layoutId = R.layout.voice_imageview2560;
                break;
        }
        return layoutId;
    }

    /**
     * Same mapping as getcurrntImageView, for the row layout of the result chooser in onResults.
     */
    private int getCurrntListItemView(final Context context) {
        int layoutId;
        switch (ScreenInfo.SCREEN_RESOULUTION) {
            case 0:
                layoutId = R.layout.voice_icon_listview_item800;
                break;
            case 1:
                layoutId = R.layout.voice_icon_listview_item854;
                break;
            case 2:
                layoutId = R.layout.voice_icon_listview_item960;
                break;
            case 3:
                layoutId = R.layout.voice_icon_listview_item1280;
                break;
            case 4:
                layoutId = R.layout.voice_icon_listview_item1184;
                break;
            case 5:
            case 6:
                layoutId = R.layout.voice_icon_listview_item1920;
                break;
            default:
                layoutId = R.layout.voice_icon_listview_item2560;
                break;
        }
        return layoutId;
    }

    /**
     * Reply to a tRequestVoiceRecognition call. A resultCode of 1 takes the path logged as OK, and
     * continues only for sentCommand 1, the start request, by calling StartBTVR. Any other
     * resultCode reopens StartVoiceRecognition and shows the ID_15 dialog.
     */
    public void onReceiveVRReply(final int sentCommand, final int resultCode) {
        if (resultCode == 1) {
            ExtScreenHelper.ExtLog_Debug("GoogleVR onReceiveVRReply EXT_DEVICE_VR_REPLY_OK");
            // A successful reply to any other command needs no action here.
            if (sentCommand == 1) {
                ExtScreenHelper.ExtLog_Debug("onReceiveVRReply cmd:" + sentCommand + ",result:" + resultCode);
                this.StartBTVR();
            }
        }
        else {
            ExtScreenHelper.ExtLog_Debug("GoogleVR onReceiveVRReply EXT_DEVICE_VR_REPLY_NG");
            // The request is over, so a later StartVoiceRecognition is accepted again.
            this.misRequestFinish = true;
            // The dialog is shown only for a live activity. The flag above is reset either way.
            if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 28) {
                    // The button and back both call stopVr. With no active session it changes
                    // nothing.
                    this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_15).setNegativeButton(R.string.STR_01_08_01_ID_16, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).show();
                }
                else {
                    this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_15).setNegativeButton(R.string.STR_01_08_01_ID_16, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).show();
                }
                this.malertDialog.setCanceledOnTouchOutside(false);
                this.PlayNotifyVoice();
            }
        }
    }

    /**
     * Only vrState false is acted on. It aborts an active session with the ID_29 dialog and always
     * removes a pending 5000 ms timeout; true returns at once.
     */
    public void onReceiveVRStateInfo(final boolean vrState) {
        ExtScreenHelper.ExtLog_Debug("GoogleVR VoiceRecognition onReceiveVRStateInfo state:" + vrState);
        if (vrState) {
            return;
        }
        // A cancel has already handled this session, so no second dialog is shown. Returning here
        // also skips the timeout removal at the end.
        if (this.mbCancel) {
            return;
        }
        // The abort steps run only for an active session.
        if (this.misVr) {
            if (this.malertDialog != null && this.malertDialog.isShowing()) {
                this.malertDialog.dismiss();
            }
            this.misRequestFinish = true;
            // stopVr must run while misVr is still true, because it returns at once otherwise. It
            // sends tRequestVoiceRecognition(0) when due and stops headset recognition.
            this.stopVr();
            if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                // Set so that onError or onEndOfSpeech from the cancelled recognizer does not
                // replace the ID_29 dialog. StartVoiceRecognition clears it again on retry.
                this.mbCancel = true;
                final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 28) {
                    this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                        // The positive button retries from StartVoiceRecognition. The negative
                        // button and back only close the dialog.
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                else {
                    this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                this.malertDialog.setCanceledOnTouchOutside(false);
                this.PlayNotifyVoice();
            }
            // The recognizer is cancelled after the dialog is up. misVr is already false at this
            // point because stopVr cleared it.
            this.mSpeechRcognizer.cancel();
            this.misVr = false;
        }
        // Reached for false states that passed the cancel check, whether or not a session was
        // active.
        if (this.mRemoteListenerHandler != null) {
            this.mRemoteListenerHandler.removeCallbacks(this.mRemoteListenerRunnable);
        }
    }

    /**
     * Starts the platform recognizer for the bound activity. misVr is set first and rolled back on
     * failure: no context, no recognition service, or no voice details intent. Both failure cases
     * with a live activity show the ID_26 dialog with a retry button.
     */
    private void startVr() {
        this.misVr = true;
        ExtScreenHelper.ExtLog_Debug("startVr myContext:" + this.myContext);
        // With myContext null, only the rollback happens, because the dialog check below fails as
        // well.
        if (this.myContext == null || !SpeechRecognizer.isRecognitionAvailable(this.myContext.getApplicationContext())) {
            this.misVr = false;
            if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 28) {
                    this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            // Retry goes back through StartVoiceRecognition, so the headset path
                            // is evaluated again.
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                else {
                    this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                this.malertDialog.setCanceledOnTouchOutside(false);
                this.PlayNotifyVoice();
                ExtScreenHelper.ExtLog_Debug("startVr  Recognition Unavailable");
            }
            return;
        }
        ExtScreenHelper.ExtLog_Debug("startVr isRecognitionAvailable true");
        // A null return takes the same rollback and ID_26 dialog as an unavailable service.
        final Intent voiceDetailsIntent = RecognizerIntent.getVoiceDetailsIntent(this.myContext.getApplicationContext());
        if (voiceDetailsIntent != null) {
            ExtScreenHelper.ExtLog_Debug("startVr startListening");
            // The limit of 5 results matches the five rows the chooser in onResults shows at most.
            voiceDetailsIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The calling package and the free-form model are passed with the request.
            voiceDetailsIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.myContext.getPackageName());
            voiceDetailsIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            // Results and errors come back through the listener set in InitSpeechRecognizer.
            this.mSpeechRcognizer.startListening(voiceDetailsIntent);
        }
        else {
            // Same rollback and dialog as the unavailable-service case above.
            this.misVr = false;
            if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 28) {
                    this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                else {
                    this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                this.malertDialog.setCanceledOnTouchOutside(false);
                this.PlayNotifyVoice();
            }
            ExtScreenHelper.ExtLog_Debug("VoiceDetailsIntent is null");
        }
    }

    /**
     * Ends the session state. Calls while misVr is false do nothing, so repeated calls from
     * several buttons have no further effect. Example: after onReceiveVRTerminate sets
     * mbSendTerminateFlag, a stopVr with mbSendStateVoiceRequestFlag true skips the kit call,
     * clears only the terminate flag, and still stops headset recognition.
     */
    private void stopVr() {
        if (this.misVr) {
            this.mbCancel = true;
            this.misVr = false;
            // tRequestVoiceRecognition(0) is sent only when a start request was sent and no
            // terminate notice came in.
            if (this.mbSendStateVoiceRequestFlag && !this.mbSendTerminateFlag) {
                ToyotaAdvancedAppModeKit.tRequestVoiceRecognition(0);
                this.mbSendStateVoiceRequestFlag = false;
            }
            else {
                this.mbSendTerminateFlag = false;
            }
            // Headset recognition is stopped after the kit call, using the proxy and device kept
            // by BluetoothListener.
            this.StopBTVR();
        }
    }

    /**
     * Stops headset voice recognition only while the audio link to btDevice is up. On success the
     * 5000 ms runnable is posted. If the AUDIO_DISCONNECTED broadcast does not remove it first,
     * the ID_13 dialog appears.
     */
    private void StopBTVR() {
        if (this.mserviceListener != null && this.mserviceListener.btHeadset != null && this.mserviceListener.btDevice != null && this.mserviceListener.btHeadset.isAudioConnected(this.mserviceListener.btDevice)) {
            final boolean result = this.mserviceListener.btHeadset.stopVoiceRecognition(this.mserviceListener.btDevice);
            ExtScreenHelper.ExtLog_Debug("Notify stopVoiceRecognition command is succedded.");
            // Only a successful stop arms the timeout. A failure is just logged.
            if (result) {
                if (this.mRemoteListenerHandler != null) {
                    this.mRemoteListenerHandler.postDelayed(this.mRemoteListenerRunnable, LISTENTIME);
                }
            }
            else {
                ExtScreenHelper.ExtLog_Debug("Failed BluetoothHeadset.stopVoiceRecognition");
            }
        }
    }

    /**
     * Continues the headset path after the kit accepted the start request. It returns false when
     * it hands off to StartVoiceRecognition or startVr, and true in every other branch, failures
     * included. The caller in onReceiveVRReply ignores the value.
     */
    private boolean StartBTVR() {
        if (this.JudgeBTValiable()) {
            ExtScreenHelper.ExtLog_Debug("StartBTVR BT Availble");
            // Bluetooth setup was skipped earlier. It is built now and the whole request is sent
            // again: StartVoiceRecognition sends another tRequestVoiceRecognition(1), and its
            // reply re-enters here with minitBTVR true.
            if (!this.minitBTVR) {
                this.InitBT();
                this.RegisterReceiver();
                // Reset so the nested StartVoiceRecognition is not refused by its pending-request
                // check.
                this.misRequestFinish = true;
                this.StartVoiceRecognition();
                ExtScreenHelper.ExtLog_Debug("StartBTVR minitBTVR == false");
                return false;
            }
            if (this.mserviceListener != null) {
                if (this.mserviceListener.btHeadset != null && this.mserviceListener.btDevice != null) {
                    // Audio already runs through the headset, so no AUDIO_CONNECTED broadcast will
                    // come. The recognizer starts directly.
                    if (this.mserviceListener.btHeadset.isAudioConnected(this.mserviceListener.btDevice)) {
                        // Reset here because no audio broadcast will arrive to do it.
                        this.misRequestFinish = true;
                        if (!this.misVr) {
                            this.startVr();
                        }
                        ExtScreenHelper.ExtLog_Debug("StartBTVR AudioConnected");
                        return false;
                    }
                    // Any headset recognition still running is stopped before starting. The stop
                    // result is only logged.
                    ExtScreenHelper.ExtLog_Debug("stopVoiceRecognition result = " + String.valueOf(this.mserviceListener.btHeadset.stopVoiceRecognition(this.mserviceListener.btDevice)));
                    final boolean startVR = this.mserviceListener.btHeadset.startVoiceRecognition(this.mserviceListener.btDevice);
                    ExtScreenHelper.ExtLog_Debug("StartBTVR startVoiceRecognition startVR:" + startVR);
                    // Success: the session now waits for the AUDIO_CONNECTING to AUDIO_CONNECTED
                    // change in the receiver. That change removes this 5000 ms timeout and calls
                    // startVr.
                    if (startVR) {
                        if (this.mRemoteListenerHandler != null) {
                            this.mRemoteListenerHandler.postDelayed(this.mRemoteListenerRunnable, LISTENTIME);
                        }
                    }
                    else {
                        ExtScreenHelper.ExtLog_Debug("StartBTVR stopVoiceRecognition error,mbSendStateVoiceRequestFlag:" + this.mbSendStateVoiceRequestFlag);
                        // Failure: headset recognition is stopped and StartVoiceRecognition is
                        // reopened. The kit is told once with tRequestVoiceRecognition(0), and
                        // clearing the flag keeps stopVr from repeating it.
                        this.mserviceListener.btHeadset.stopVoiceRecognition(this.mserviceListener.btDevice);
                        this.misRequestFinish = true;
                        if (this.mbSendStateVoiceRequestFlag) {
                            ToyotaAdvancedAppModeKit.tRequestVoiceRecognition(0);
                            this.mbSendStateVoiceRequestFlag = false;
                        }
                        // This ID_26 dialog offers a retry. Its negative button and back only
                        // close it.
                        if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            this.malertDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                }
                else {
                    // The proxy has not connected yet or no headset device is known. The request
                    // ends with the ID_13 dialog and reopens StartVoiceRecognition.
                    ExtScreenHelper.ExtLog_Debug("StartBTVR (mserviceListener.btHeadset == null)  mserviceListener.btDevice == null!!");
                    if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                        final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                        ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 28) {
                            this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_13).setNegativeButton(R.string.STR_01_08_01_ID_14, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    if (VoiceRecognitionTools.this.misVr) {
                                        VoiceRecognitionTools.this.stopVr();
                                        VoiceRecognitionTools.this.misVr = false;
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                }
                            }).setView(textEntryView).setIcon(0).show();
                        }
                        else {
                            this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_13).setNegativeButton(R.string.STR_01_08_01_ID_14, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    if (VoiceRecognitionTools.this.misVr) {
                                        VoiceRecognitionTools.this.stopVr();
                                        VoiceRecognitionTools.this.misVr = false;
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                }
                            }).setView(textEntryView).setIcon(0).show();
                        }
                        this.malertDialog.setCanceledOnTouchOutside(false);
                        this.PlayNotifyVoice();
                    }
                    // Reset whether or not a dialog could be shown.
                    this.misRequestFinish = true;
                }
            }
            else {
                // InitBT ran but JudgeBTValiable was false at that time, so no listener exists.
                this.misRequestFinish = true;
                ExtScreenHelper.ExtLog_Debug("StartBTVR serviceListener == null!!");
            }
        }
        else {
            // The headset path became unavailable between the request and the reply.
            this.misRequestFinish = true;
        }
        return true;
    }

    /**
     * The headset path is used only when all six checks hold: a device spec exists, its connected
     * mode is 0, advanced app mode is on, the API level is at least 14, isDeviceInfoEnable passes,
     * and the kit reports the VR state available. Evaluation stops at the first false check. The
     * log line calls the kit checks again on its own.
     */
    private boolean JudgeBTValiable() {
        final ToyotaExtDeviceSpecInfo specinfo = RequiredListener.getmDeviceSpecinfo();
        boolean isBTAvail = specinfo != null && specinfo.getConnectedMode() == 0 && ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() && this.JudgeVersionAble() && this.isDeviceInfoEnable() && ToyotaAdvancedAppModeKit.tIsVRStateAvailable();
        if (specinfo == null) {
            ExtScreenHelper.ExtLog_Debug("JudgeBTValiable specinfo == null");
        }
        ExtScreenHelper.ExtLog_Debug("JudgeBTValiable isBTAvail:" + isBTAvail + ",Advanced:" + ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() + ",JudgeVersionAble:" + this.JudgeVersionAble() + ",deviceEnable:" + this.isDeviceInfoEnable() + ",pIsVRStateAvailable:" + ToyotaAdvancedAppModeKit.tIsVRStateAvailable());
        return isBTAvail;
    }

    /**
     * Creates a new recognizer on the application context and attaches the listener that drives
     * the recognizer dialogs. With no bound context, mSpeechRcognizer is left unchanged.
     */
    private void InitSpeechRecognizer() {
        if (this.myContext == null) {
            return;
        }
        this.mSpeechRcognizer = SpeechRecognizer.createSpeechRecognizer(this.myContext.getApplicationContext());
        this.mSpeechRcognizer.setRecognitionListener(new RecognitionListener() {
            // Rows of the result chooser. They are rebuilt on each multi-result onResults and
            // handed to the SimpleAdapter.
            private List<Map<String, Object>> list;
            
            // Shows the listening dialog, chosen by running JudgeBTValiable again: the mic icon
            // with ID_01 on the headset path, the phone icon with ID_03 otherwise. It then arms
            // the 15000 ms no-speech timeout, even when no dialog was shown.
            public void onReadyForSpeech(final Bundle params) {
                ExtScreenHelper.ExtLog_Debug("onReadyForSpeech");
                // The body is inflated before the branch and shared by both branches, each of
                // which reveals a different icon.
                final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                if (VoiceRecognitionTools.this.JudgeBTValiable()) {
                    ((ImageView) textEntryView.findViewById(R.id.contentmic)).setVisibility(View.VISIBLE);
                    if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_01).setPositiveButton(R.string.STR_01_08_01_ID_02, new DialogInterface.OnClickListener() {
                                // Stopping from this dialog also disarms the no-speech timeout, so
                                // VoiceListenerHandler does not open its retry dialog afterwards.
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setView(textEntryView).setIcon(0).create();
                        }
                        else {
                            VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_01).setPositiveButton(R.string.STR_01_08_01_ID_02, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setView(textEntryView).setIcon(0).create();
                        }
                        // Built with create() and then shown, unlike most other dialogs here,
                        // which call show() on the builder.
                        VoiceRecognitionTools.this.malertDialog.show();
                        VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                    }
                }
                else {
                    ((ImageView) textEntryView.findViewById(R.id.contentphone)).setVisibility(View.VISIBLE);
                    if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_03).setPositiveButton(R.string.STR_01_08_01_ID_04, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setView(textEntryView).setIcon(0).create();
                        }
                        else {
                            VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_03).setPositiveButton(R.string.STR_01_08_01_ID_04, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    VoiceRecognitionTools.this.stopVr();
                                    VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                                    if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                                        VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                                    }
                                }
                            }).setView(textEntryView).setIcon(0).create();
                        }
                        VoiceRecognitionTools.this.malertDialog.show();
                        VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                    }
                }
                // The earlier copy is removed first so only one no-speech timeout is pending. A
                // second onReadyForSpeech restarts the full 15000 ms.
                if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                    VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                    VoiceRecognitionTools.this.mRemoteListenerHandler.postDelayed(VoiceRecognitionTools.this.mVoiceListenerRunnable, WAITVOICETIME);
                }
            }
            
            // Speech started, so the no-speech timeout is disarmed. The listening dialog stays
            // until onEndOfSpeech replaces it.
            public void onBeginningOfSpeech() {
                ExtScreenHelper.ExtLog_Debug("onBeginningOfSpeech");
                if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                    VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                }
            }
            
            public void onBufferReceived(final byte[] buffer) {
            }
            
            // Replaces the listening dialog with the ID_05 progress dialog while results are
            // computed.
            public void onEndOfSpeech() {
                ExtScreenHelper.ExtLog_Debug("onEndOfSpeech");
                // After a cancel, a stopped session shows nothing new.
                if (VoiceRecognitionTools.this.mbCancel) {
                    return;
                }
                if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                    VoiceRecognitionTools.this.malertDialog.dismiss();
                }
                if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                    final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                    ((ProgressBar) textEntryView.findViewById(R.id.content_progressBar)).setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 28) {
                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_05).setNegativeButton(R.string.STR_01_08_01_ID_06, new DialogInterface.OnClickListener() {
                            // Stopping here also cancels the recognizer, so no result is delivered
                            // for this session.
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.stopVr();
                                VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                VoiceRecognitionTools.this.stopVr();
                                VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                            }
                        }).setView(textEntryView).setIcon(0).show();
                    }
                    else {
                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_05).setNegativeButton(R.string.STR_01_08_01_ID_06, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.stopVr();
                                VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                VoiceRecognitionTools.this.stopVr();
                                VoiceRecognitionTools.this.mSpeechRcognizer.cancel();
                            }
                        }).setView(textEntryView).setIcon(0).show();
                    }
                    VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                }
            }
            
            // Turns a recognizer error into a dialog and ends the session; errors after a cancel
            // are dropped. Codes follow SpeechRecognizer. 1 and 2, network timeout and network,
            // show ID_17. 3, 5 and 9, audio, client and insufficient permissions, show ID_26. 4
            // and 8, server and recognizer busy, show ID_23. 6, speech timeout, shows ID_07, and
            // 7, no match, shows ID_20.
            public void onError(int error) {
                ExtScreenHelper.ExtLog_Debug("onError:" + error);
                if (VoiceRecognitionTools.this.mbCancel) {
                    ExtScreenHelper.ExtLog_Debug("onError mbCancel");
                    return;
                }
                // The no-speech timeout is disarmed so it cannot open its own dialog over this
                // one.
                if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                    VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                }
                if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                    VoiceRecognitionTools.this.malertDialog.dismiss();
                }
                // Called before the switch, so it runs even for codes that show no dialog.
                VoiceRecognitionTools.this.PlayNotifyVoice();
                switch (error) {
                    case 1:
                    case 2: {
                        ExtScreenHelper.ExtLog_Debug("Network error");
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_17).setNegativeButton(R.string.STR_01_08_01_ID_19, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_18, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        // Retry restarts from StartVoiceRecognition. The negative
                                        // button and back only close the dialog.
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_17).setNegativeButton(R.string.STR_01_08_01_ID_19, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_18, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 5:
                    // Audio, client and permission errors share the ID_26 dialog with the
                    // unavailable-recognizer case in startVr.
                    case 9: {
                        ExtScreenHelper.ExtLog_Debug("Client error");
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_26).setNegativeButton(R.string.STR_01_08_01_ID_28, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_27, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            break;
                        }
                        break;
                    }
                    case 4:
                    // Server and busy errors share one ID_23 retry dialog.
                    case 8: {
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_23).setNegativeButton(R.string.STR_01_08_01_ID_25, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_24, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_23).setNegativeButton(R.string.STR_01_08_01_ID_25, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_24, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        ExtScreenHelper.ExtLog_Debug("TIMEOUT");
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_07).setNegativeButton(R.string.STR_01_08_01_ID_09, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_08, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Only the speech-timeout dialog calls stopVr on back. The
                                    // other error dialogs do nothing on back.
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_07).setNegativeButton(R.string.STR_01_08_01_ID_09, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_08, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            break;
                        }
                        break;
                    }
                    // No match reuses the ID_20 title that onResults shows when the bundle has no
                    // candidate list.
                    case 7: {
                        if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_20).setNegativeButton(R.string.STR_01_08_01_ID_22, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_21, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_20).setNegativeButton(R.string.STR_01_08_01_ID_22, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_21, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).setView(textEntryView).setIcon(0).show();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            break;
                        }
                        break;
                    }
                    // Any other code only logs and shows no dialog. The session is still stopped
                    // below.
                    default: {
                        ExtScreenHelper.ExtLog_Debug("Network error");
                        break;
                    }
                }
                // Runs for every code that passes the cancel check and sets mbCancel, so further
                // callbacks of this session are dropped. Retry buttons call StartVoiceRecognition,
                // which clears it again.
                VoiceRecognitionTools.this.stopVr();
            }
            
            public void onEvent(final int eventType, final Bundle params) {
                ExtScreenHelper.ExtLog_Debug("onEvent");
            }
            
            public void onPartialResults(final Bundle partialResults) {
                ExtScreenHelper.ExtLog_Debug("onPartialResults");
            }
            
            // The dialog is dismissed and the timeout disarmed before the cancel check, so even a
            // cancelled session leaves no timer or stale dialog. A single candidate goes straight
            // to the TextListener, and several open a chooser of at most five. An empty list does
            // nothing, and a missing list shows the ID_20 dialog.
            public void onResults(final Bundle results) {
                ExtScreenHelper.ExtLog_Debug("onResults");
                if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                    VoiceRecognitionTools.this.malertDialog.dismiss();
                }
                if (VoiceRecognitionTools.this.mRemoteListenerHandler != null) {
                    VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mVoiceListenerRunnable);
                }
                if (VoiceRecognitionTools.this.mbCancel) {
                    return;
                }
                VoiceRecognitionTools.this.PlayNotifyVoice();
                // The key is the value of SpeechRecognizer.RESULTS_RECOGNITION.
                final ArrayList<String> results_recognition = (ArrayList<String>) results.getStringArrayList("results_recognition");
                if (results_recognition != null) {
                    if (results_recognition.size() > 0) {
                        final CharSequence[] items = results_recognition.toArray(new CharSequence[results_recognition.size()]);
                        // The chooser also needs a live activity. With several candidates but no
                        // usable activity, nothing is delivered.
                        if (results_recognition.size() > 1 && VoiceRecognitionTools.this.myContext != null && !((Activity)VoiceRecognitionTools.this.myContext).isFinishing()) {
                            this.list = new ArrayList<Map<String, Object>>();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // show at most five candidates
                            int count = 5;
                            // Example: 7 candidates keep count at 5 and list items[0] to items[4],
                            // while 3 candidates set count to 3.
                            if (results_recognition.size() < 5) {
                                count = results_recognition.size();
                            }
                            for (int i = 0; i < count; ++i) {
                                map = new HashMap<String, Object>();
                                map.put("content", items[i]);
                                map.put("image", R.drawable.voice_icon_search);
                                this.list.add(map);
                            }
                            final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                            ((ListView)textEntryView.findViewById(R.id.content_listview)).setVisibility(View.VISIBLE);
                            final ListView list = (ListView)textEntryView.findViewById(R.id.content_listview);
                            // The adapter's from keys are read from two string resources. They
                            // must equal the map keys "content" and "image" used above, or the
                            // rows stay empty.
                            list.setAdapter(new SimpleAdapter(VoiceRecognitionTools.this.myContext, this.list, VoiceRecognitionTools.this.getCurrntListItemView(VoiceRecognitionTools.this.myContext), new String[] { VoiceRecognitionTools.this.myContext.getString(R.string.voicerecognitiontools_string_server_content), VoiceRecognitionTools.this.myContext.getString(R.string.voicerecognitiontools_string_server_image) }, new int[] { R.id.item_content, R.id.item_icon }));
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // position indexes items directly, because the rows were added
                                // from items in order starting at 0.
                                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                                    if (VoiceRecognitionTools.this.mtextListener != null) {
                                        VoiceRecognitionTools.this.mtextListener.onTextChange((String)items[position]);
                                    }
                                    if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                                        VoiceRecognitionTools.this.malertDialog.dismiss();
                                    }
                                    VoiceRecognitionTools.this.stopVr();
                                }
                            });
                            if (Build.VERSION.SDK_INT >= 28) {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_10).setNegativeButton(R.string.STR_01_08_01_ID_12, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_11, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setIcon(0).create();
                            }
                            else {
                                VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_10).setNegativeButton(R.string.STR_01_08_01_ID_12, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setPositiveButton(R.string.STR_01_08_01_ID_11, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                        VoiceRecognitionTools.this.StartVoiceRecognition();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRecognitionTools.this.stopVr();
                                    }
                                }).setIcon(0).create();
                            }
                            VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                            // The list view is attached with zero spacing after create() and
                            // before show().
                            VoiceRecognitionTools.this.malertDialog.setView(textEntryView, 0, 0, 0, 0);
                            VoiceRecognitionTools.this.malertDialog.show();
                        }
                        // A single candidate skips the chooser and is delivered at once, even when
                        // the activity is finishing.
                        if (results_recognition.size() == 1 && VoiceRecognitionTools.this.mtextListener != null) {
                            VoiceRecognitionTools.this.mtextListener.onTextChange((String)items[0]);
                        }
                    }
                }
                else if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                    // A result bundle without a candidate list shows the ID_20 dialog, with a
                    // retry button.
                    final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                    ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 28) {
                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_20).setNegativeButton(R.string.STR_01_08_01_ID_22, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.stopVr();
                            }
                        }).setPositiveButton(R.string.STR_01_08_01_ID_21, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.StartVoiceRecognition();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                VoiceRecognitionTools.this.stopVr();
                            }
                        }).setView(textEntryView).setIcon(0).show();
                    }
                    else {
                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_20).setNegativeButton(R.string.STR_01_08_01_ID_22, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.stopVr();
                            }
                        }).setPositiveButton(R.string.STR_01_08_01_ID_21, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                VoiceRecognitionTools.this.StartVoiceRecognition();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                VoiceRecognitionTools.this.stopVr();
                            }
                        }).setView(textEntryView).setIcon(0).show();
                    }
                    VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                }
                // Ends the session on every result path that passed the cancel check, including
                // while the chooser is still open. The chooser's retry button starts a fresh
                // session.
                VoiceRecognitionTools.this.stopVr();
            }
            
            public void onRmsChanged(final float rmsdB) {
            }
        });
    }

    /**
     * Builds the headset listener and the broadcast receiver only when JudgeBTValiable holds, and
     * marks minitBTVR so StartBTVR can tell whether setup happened. Registration is left to
     * RegisterReceiver.
     */
    private void InitBT() {
        if (this.JudgeBTValiable()) {
            ExtScreenHelper.ExtLog_Debug("InitBT");
            this.mserviceListener = new BluetoothListener();
            this.mReceiver = new BroadcastReceiver() {
                // Handles headset audio-state and connection-state broadcasts. Both kinds reopen
                // StartVoiceRecognition.
                public void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();
                    ExtScreenHelper.ExtLog_Debug("onReceive:" + intent + ",action:" + action);
                    if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                        // Any audio change reopens StartVoiceRecognition, whether or not it
                        // completes the pending request.
                        VoiceRecognitionTools.this.misRequestFinish = true;
                        // -1 is the default when the extra is absent. It matches none of the state
                        // tests below.
                        final int prevStatus = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                        final int status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        ExtScreenHelper.ExtLog_Debug("onReceive:" + intent + ",action:" + action + ",prevStatus:" + prevStatus + ",currStatus:" + status);
                        // From connecting to connected, audio now runs through the headset, so the 5000
                        // ms timeout is dropped and the device recognizer starts. A change to 12
                        // from any other state does not start it.
                        if (prevStatus == BluetoothHeadset.STATE_AUDIO_CONNECTING && status == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                            ExtScreenHelper.ExtLog_Debug("Received 'BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED'");
                            VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mRemoteListenerRunnable);
                            if (!VoiceRecognitionTools.this.misVr) {
                                VoiceRecognitionTools.this.startVr();
                            }
                        }
                        else if (status == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                            // An active session is abandoned and the ID_29 dialog is shown. Either way the 5000 ms timeout is
                            // removed below, which completes a stop begun by StopBTVR.
                            if (VoiceRecognitionTools.this.misVr) {
                                // The dialog needs a live activity, but the recognizer is stopped
                                // and misVr is cleared either way.
                                if (VoiceRecognitionTools.this.myContext != null && !((Activity) VoiceRecognitionTools.this.myContext).isFinishing()) {
                                    ExtScreenHelper.ExtLog_Debug("onReceive BluetoothHeadset.STATE_AUDIO_DISCONNECTED");
                                    // Set first so that onError or onResults from the interrupted
                                    // recognizer does not cover the ID_29 dialog.
                                    VoiceRecognitionTools.this.mbCancel = true;
                                    if (VoiceRecognitionTools.this.malertDialog != null && VoiceRecognitionTools.this.malertDialog.isShowing()) {
                                        VoiceRecognitionTools.this.malertDialog.dismiss();
                                    }
                                    final View textEntryView = LayoutInflater.from(VoiceRecognitionTools.this.myContext).inflate(VoiceRecognitionTools.this.getcurrntImageView(VoiceRecognitionTools.this.myContext), null);
                                    ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                                    if (Build.VERSION.SDK_INT >= 28) {
                                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                                dialog.dismiss();
                                                VoiceRecognitionTools.this.stopVr();
                                            }
                                        }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                                dialog.dismiss();
                                                VoiceRecognitionTools.this.StartVoiceRecognition();
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                VoiceRecognitionTools.this.stopVr();
                                            }
                                        }).setView(textEntryView).setIcon(0).show();
                                    }
                                    else {
                                        VoiceRecognitionTools.this.malertDialog = new AlertDialog.Builder(VoiceRecognitionTools.this.myContext).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                                dialog.dismiss();
                                                VoiceRecognitionTools.this.stopVr();
                                            }
                                        }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                                dialog.dismiss();
                                                VoiceRecognitionTools.this.StartVoiceRecognition();
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                VoiceRecognitionTools.this.stopVr();
                                            }
                                        }).setView(textEntryView).setIcon(0).show();
                                    }
                                    VoiceRecognitionTools.this.malertDialog.setCanceledOnTouchOutside(false);
                                    VoiceRecognitionTools.this.PlayNotifyVoice();
                                }
                                // stopListening lets the recognizer end with the audio it already
                                // captured.
                                VoiceRecognitionTools.this.mSpeechRcognizer.stopListening();
                                VoiceRecognitionTools.this.misVr = false;
                                ExtScreenHelper.ExtLog_Debug("SCO_AUDIO_STATE_DISCONNECTED : stopListening");
                            }
                            VoiceRecognitionTools.this.mRemoteListenerHandler.removeCallbacks(VoiceRecognitionTools.this.mRemoteListenerRunnable);
                            ExtScreenHelper.ExtLog_Debug("SCO_AUDIO_STATE_DISCONNECTED");
                        }
                    }
                    else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        final int prevStatus = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                        final int status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        // Set for every connection change, including ones matched by neither
                        // branch below.
                        VoiceRecognitionTools.this.misRequestFinish = true;
                        ExtScreenHelper.ExtLog_Debug("Received BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
                        ExtScreenHelper.ExtLog_Debug("Previous status : " + String.valueOf(prevStatus));
                        ExtScreenHelper.ExtLog_Debug("Current status : " + String.valueOf(status));
                        // On a connection the device from EXTRA_DEVICE
                        // becomes the target of later headset calls.
                        if ((prevStatus == BluetoothProfile.STATE_CONNECTING && status == BluetoothProfile.STATE_CONNECTED) || (prevStatus == BluetoothProfile.STATE_DISCONNECTED && status == BluetoothProfile.STATE_CONNECTED)) {
                            ExtScreenHelper.ExtLog_Debug("Received BluetoothHeadset.STATE_CONNECTED");
                            VoiceRecognitionTools.this.mserviceListener.btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        }
                        else if ((prevStatus == BluetoothProfile.STATE_CONNECTED && status == BluetoothProfile.STATE_DISCONNECTED) || (prevStatus == BluetoothProfile.STATE_DISCONNECTING && status == BluetoothProfile.STATE_DISCONNECTED)) {
                            // Headset voice recognition is stopped if audio is still up, and the
                            // device reference is cleared.
                            ExtScreenHelper.ExtLog_Debug("Received BluetoothHeadset.STATE_DISCONNECTED");
                            // Checked against the device being dropped, before the reference is
                            // cleared.
                            if (VoiceRecognitionTools.this.mserviceListener.btHeadset != null && VoiceRecognitionTools.this.mserviceListener.btHeadset.isAudioConnected(VoiceRecognitionTools.this.mserviceListener.btDevice)) {
                                ExtScreenHelper.ExtLog_Debug("stopVoiceRecognition result = " + String.valueOf(VoiceRecognitionTools.this.mserviceListener.btHeadset.stopVoiceRecognition(VoiceRecognitionTools.this.mserviceListener.btDevice)));
                            }
                            // misVr is cleared on the instance from getInstance, which is this
                            // object when it was created there.
                            getInstance().misVr = false;
                            // With btDevice null, StartBTVR takes its ID_13 branch until a new
                            // device connects or the proxy supplies one.
                            VoiceRecognitionTools.this.mserviceListener.btDevice = null;
                        }
                    }
                }
            };
            this.minitBTVR = true;
        }
    }

    /**
     * Afterward, results are dropped until a new listener is registered.
     */
    public void UnRegisterTextListener() {
        this.mtextListener = null;
    }

    /**
     * Only one listener is kept. Registering replaces the previous one.
     */
    public void RegisterTextListener(final TextListener textListener) {
        this.mtextListener = textListener;
    }

    /**
     * The kit's test mode overrides the supported-device check, so the headset path can run on
     * devices not reported as supported.
     */
    public boolean isDeviceInfoEnable() {
        if (ToyotaAdvancedAppModeKit.tIsGoogleVRTestMode()) {
            return true;
        }
        return ToyotaAdvancedAppModeKit.tIsVRSupportedDevice();
    }

    /**
     * Handles a terminate notice from the kit. tSendVRTerminateReply(1) is sent before the cancel
     * check, so every notice is answered. mbSendTerminateFlag makes the stopVr below skip
     * tRequestVoiceRecognition(0).
     */
    public void onReceiveVRTerminate() {
        ExtScreenHelper.ExtLog_Debug("onReceiveVRTerminate()");
        this.mbSendTerminateFlag = true;
        ToyotaAdvancedAppModeKit.tSendVRTerminateReply(1);
        // A session already cancelled needs no dialog. The terminate flag stays set for a later
        // stopVr to clear.
        if (this.mbCancel) {
            return;
        }
        // An active session is aborted as in onReceiveVRStateInfo, with the ID_29 retry dialog.
        if (this.misVr) {
            if (this.malertDialog != null && this.malertDialog.isShowing()) {
                this.malertDialog.dismiss();
            }
            this.misRequestFinish = true;
            // Must run while misVr is still true, or it would return at once without stopping
            // headset recognition.
            this.stopVr();
            if (this.myContext != null && !((Activity) this.myContext).isFinishing()) {
                this.mbCancel = true;
                final View textEntryView = LayoutInflater.from(this.myContext).inflate(this.getcurrntImageView(this.myContext), null);
                ((ImageView) textEntryView.findViewById(R.id.contentcaution)).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 28) {
                    this.malertDialog = new AlertDialog.Builder(this.myContext, R.style.AlertDialogTheme).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                else {
                    this.malertDialog = new AlertDialog.Builder(this.myContext).setTitle(R.string.STR_01_08_01_ID_29).setNegativeButton(R.string.STR_01_08_01_ID_31, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setPositiveButton(R.string.STR_01_08_01_ID_30, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.dismiss();
                            VoiceRecognitionTools.this.StartVoiceRecognition();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VoiceRecognitionTools.this.stopVr();
                        }
                    }).setView(textEntryView).setIcon(0).show();
                }
                this.malertDialog.setCanceledOnTouchOutside(false);
                this.PlayNotifyVoice();
            }
            // Cancelled after the dialog is shown. misVr is already false from stopVr.
            this.mSpeechRcognizer.cancel();
            this.misVr = false;
        }
        // Any pending headset timeout is dropped, since the kit has ended the request.
        if (this.mRemoteListenerHandler != null) {
            this.mRemoteListenerHandler.removeCallbacks(this.mRemoteListenerRunnable);
        }
    }

    /**
     * The body is empty, so the calls made after each dialog have no effect here. The method is
     * public and not final, so a subclass can override it.
     */
    public void PlayNotifyVoice() {
    }

    /**
     * Receives the headset profile proxy requested in RegisterReceiver and keeps the proxy and one
     * target device for the headset calls. The broadcast receiver also updates btDevice on connect
     * and disconnect.
     */
    private class BluetoothListener implements BluetoothProfile.ServiceListener
    {
        /**
         * Set only in onServiceConnected and cleared in onServiceDisconnected. It is null until
         * the proxy arrives.
         */
        public BluetoothHeadset btHeadset;
        /**
         * Set here or by the connection broadcast, and cleared on disconnect. Every headset call
         * passes it.
         */
        public BluetoothDevice btDevice;

        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            // Profile 1 is BluetoothProfile.HEADSET, the only profile this class requests.
            if (profile == 1) {
                try {
                    ExtScreenHelper.ExtLog_Debug("BluetoothProfile onServiceConnected = " + String.valueOf(profile));
                    if (proxy instanceof BluetoothHeadset) {
                        this.btHeadset = (BluetoothHeadset) proxy;
                        final List<BluetoothDevice> list = proxy.getConnectedDevices();
                        // An empty list leaves btDevice as it was. The connection broadcast can
                        // set it later.
                        if (list.size() > 0) {
                            // take the first device that is fully connected
                            for (final BluetoothDevice device : list) {
                                final int connectionState = this.btHeadset.getConnectionState(device);
                                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                                    this.btDevice = device;
                                    ExtScreenHelper.ExtLog_Debug("BluetoothDevice found :" + device);
                                    ExtScreenHelper.ExtLog_Debug("BluetoothHeadset connectionState " + connectionState);
                                    break;
                                }
                            }
                        }
                        else {
                            ExtScreenHelper.ExtLog_Debug("Error!! BluetoothDevice not found");
                        }
                    }
                }
                catch (Exception ex) {}
            }
        }

        /**
         * StopBTVR runs before the references are cleared, because it needs both btHeadset and
         * btDevice to stop headset recognition.
         */
        public void onServiceDisconnected(final int profile) {
            if (profile == 1) {
                VoiceRecognitionTools.this.StopBTVR();
                ExtScreenHelper.ExtLog_Debug("BluetoothListener onServiceDisconnected");
                this.btDevice = null;
                this.btHeadset = null;
            }
        }
    }

    /**
     * Receives the recognized text: either the single candidate, or the one picked in the chooser.
     */
    public interface TextListener
    {
        void onTextChange(String p0);
    }
}
