/*
 * Runs a background HandlerThread at urgent-display priority, with one lazily created handler that
 * takes queued messages one at a time on that thread. MSG_DELIVER_EVENT messages have their
 * payload rebuilt by MessageCreator and passed to EventDeliver.deliverEvent, so deliveries happen
 * in queue order. All other codes are dropped. The thread must be started before getHandler, since
 * the handler is bound to its Looper.
 */
package jp.selvedex.toyota.aamkit.common.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import jp.selvedex.toyota.aamkit.common.aidl.MessageCreator;

/**
 * イベント処理を行うスレッド.<br />
 * 受信したメッセージをHandlerで1件ずつEventDeliverへ渡す.<br />
 */
public class EventProcessThread extends HandlerThread {

    /** イベント送信（このスレッドでは処理しない） */
    public static final int MSG_SEND_EVENT = 0xF000;

    /** メッセージの内容をEventDeliver.deliverEventで処理する */
    public static final int MSG_DELIVER_EVENT = 0xFF08;

    /** イベント処理用ハンドラ */
    private EventProcessHandler mHandler = null;

    /**
     * EventProcessThreadコンストラクタ.<br />
     *
     * @param name スレッド名
     */
    public EventProcessThread(String name) {
        super(name, Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    /**
     * Looper準備直後に呼び出される.<br />
     *
     */
    @Override
    protected void onLooperPrepared() {
        // Runs on this thread once its Looper exists. It keeps the priority given in the
        // constructor.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    /**
     * 現在のHandlerを取得する
     * @return 現在のHandler
     */
    public Handler getHandler() {
        // Created on the first call and reused afterwards, so every caller posts to the same queue
        // on this thread's Looper.
        if (mHandler == null) {
            // After start, getLooper blocks until the Looper has been prepared.
            mHandler = new EventProcessHandler(getLooper());
        }
        return mHandler;
    }

    /**
     * EventProcessThreadのハンドラ.<br />
     *
     */
    class EventProcessHandler extends Handler {

        /**
         * EventProcessHandlerコンストラクタ.<br />
         *
         * @param looper メッセージに応じて個々の動作を実行するLooper
         */
        public EventProcessHandler(Looper looper) {
            super(looper);
        }

        /**
         * メッセージに応じて個々の動作を実行する.<br />
         *
         * @param msg 受信したメッセージ
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Accepted but nothing is done here.
                case MSG_SEND_EVENT:
                    break;

                case MSG_DELIVER_EVENT:
                    // Runs on this thread, so one slow delivery delays every message queued behind
                    // it.
                    EventDeliver.deliverEvent(MessageCreator.getObjectFromMessage(msg));
                    break;

                // Unknown codes are ignored without error.
                default:
                    break;
            }
        }

    }
}
