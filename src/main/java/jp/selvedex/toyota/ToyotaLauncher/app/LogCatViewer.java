/*
 * Shows log lines pulled from the app-mode kit in a scrolling text view. onCreate shows the lines
 * already buffered and starts a background HandlerThread that fetches new lines one second later
 * and appends them on the UI thread, while the certification callback replaces the text with the
 * current buffer. Each reader joins the returned list and then empties it, so a line is shown
 * once, and every update scrolls to the bottom. The activity adds itself to the application object
 * on create and removes itself on destroy, where the background thread is also stopped.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

/**
 * Activity that shows runtime logcat.
 */
public class LogCatViewer extends BaseActivity {

    private TextView tv = null;
    private HandlerThread mRenewLogThread = null;
    private Handler mRenewLogEventHandler = null;
    private ScrollView scrollView;
    private Runnable mRenewLogRunnable = new Runnable() {
        @Override
        public void run() {
            final List<String> logcat = ToyotaAdvancedAppModeKit.tgetLogcat();
            // The fetch runs on the background looper, but views may only be changed on the UI
            // thread, so the append is handed over with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder sb = new StringBuilder();
                    if (logcat != null) {
                        for (int i = 0; i < logcat.size(); i++) {
                            sb.append(logcat.get(i));
                        }
                        tv.append(sb.toString());
                        logcat.removeAll(logcat);
                    }
                    // Posting the scroll lets the text view lay out the appended text first, so
                    // FOCUS_DOWN reaches the real bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcatviewer);
        ((ToyotaLauncherApp)getApplicationContext()).add(this);
        tv = (TextView) findViewById(R.id.logcatviewer);
        StringBuilder sb = new StringBuilder();
        List<String> logcat = ToyotaAdvancedAppModeKit.tgetLogcat();
        if (logcat != null) {
            for (int i = 0; i < logcat.size(); i++) {
                sb.append(logcat.get(i));
            }

            logcat.removeAll(logcat);
        }
        else{
            // A null list starts the kit through GateWayConnect; setText is then skipped because
            // the buffer is empty, and the text the layout defines stays.
            GateWayConnect.startToyotaAdvancedAppModeKit(getApplicationContext());
        }
        if( sb != null && sb.length() !=0)
        tv.setText(sb.toString());
        scrollView = (ScrollView)findViewById(R.id.scrollViewLogcat);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        startRenewThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ToyotaLauncherApp) getApplicationContext()).remove(this);
        stopRenewThread();
    }

    public void startRenewThread() {
        if (mRenewLogThread == null) {
            mRenewLogThread = new HandlerThread("RenewLogSts");
            mRenewLogThread.start();
        }

        if (mRenewLogEventHandler == null) {
            mRenewLogEventHandler = new Handler(mRenewLogThread.getLooper());

            // This is a single delayed post and the runnable does not post itself again, so it
            // runs once, one second after the thread starts.
            mRenewLogEventHandler.postDelayed(mRenewLogRunnable, 1000);
        }
    }

    /**
     * Quitting the looper and nulling both fields lets a later startRenewThread build a fresh
     * thread and handler.
     */
    public void stopRenewThread() {
        if (mRenewLogThread != null) {
            mRenewLogThread.quit();
            mRenewLogThread = null;
        }
        if (mRenewLogEventHandler != null) {
            mRenewLogEventHandler.removeCallbacks(mRenewLogRunnable);
            mRenewLogEventHandler = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Reached through RequiredListener only while this activity is resumed; unlike the renew
     * runnable, it replaces the text instead of appending to it.
     */
    @Override
    public void onToyotaCertifiedResult(boolean result) {
        List<String> serviceLogcat = ToyotaAdvancedAppModeKit.tgetLogcat();
        StringBuilder serviceLog = new StringBuilder();
        if (serviceLogcat != null) {
            for (int i = 0; i < serviceLogcat.size(); i++) {
                serviceLog.append(serviceLogcat.get(i));
            }
            tv.setText(serviceLog.toString());
            serviceLogcat.removeAll(serviceLogcat);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
