/*
 * Drives a chain of retried requests over SmartPhonePFEventSender, with one RunableRetry per
 * request kind held in the static mapRunable under the key String.valueOf(kind). PushRunable
 * creates an entry and StartRunable posts its runnable. The runnable sends the kind's request and
 * reposts itself every m_retryMaxtime ms until m_retryCount reaches m_retryMaxCount, then gives up
 * with kind-specific cleanup. When a reply arrives, stopRunable ends that kind: result 1 advances
 * the chain through doNextRunalble, and any other result disconnects SPP. resetSymbol tears down
 * every entry and clears the static flags.
 */
package jp.selvedex.toyota.aamservice.app;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.bt.BluetoothCommunication;
import jp.selvedex.toyota.aamservice.event.SmartPhonePFEventSender;

public class RunableRetry {
	
	/**
	 * Kinds 1 to 10 are both request types and map keys. KIND_REQUEST_Max is the exclusive upper
	 * bound used by resetSymbol's loop.
	 */
	public static final int KIND_REQUEST_DISPLAY = 1;
	public static final int KIND_REQUEST_SPECINFO = 2;
	public static final int KIND_REQUEST_ACCESSORY_STATUS = 3;
	public static final int KIND_REQUEST_INIT_START_APP_ACC = 4;
	public static final int KIND_REQUEST_INIT_START_ACCESSORY = 5;
	public static final int KIND_REQUEST_INIT_END_ACCESSORY = 6;
	public static final int KIND_REQUEST_INIT_END_App_Acc = 7;
	public static final int KIND_REQUEST_APP_IMAGE_START_REPLY = 8;
	public static final int KIND_REQUEST_APP_IMAGE_DATA_TRANSFER = 9;
	public static final int KIND_REQUEST_APP_IMAGE_DATA_BAD = 10;
	public static final int KIND_REQUEST_Max = 11;
	private int m_kind = 0;
	/**
	 * Set once ACCESSORY_STATUS has advanced the chain to INIT_END_ACCESSORY, and cleared only by
	 * resetSymbol.
	 */
	private static boolean isDealAccessoryStatus = false;
	public static boolean isDealEndApplicationinfoReply = false;
	protected Handler mHandler = null;
	private HandlerThread mRunableThread = null;
	/**
	 * Counts runs made so far. Each run compares it with m_retryMaxCount, and resetRunable sets it
	 * back to 0.
	 */
	public int m_retryCount = 0;
	public int m_retryMaxCount = 3;
	public int m_retryMaxtime = 3000;
	public static final int common_RetryMaxCount = 3;
	public static final int common_RetryMaxtime = 3000;
	/**
	 * Holds at most one live entry per kind. Every access shown happens under mRunableListLock;
	 * doNextRunalble is covered by the lock its callers hold.
	 */
	static HashMap<String,RunableRetry> mapRunable = new HashMap<String,RunableRetry>();
	static byte[] mRunableListLock = new byte[0];

	/**
	 * Resets and removes each kind from KIND_REQUEST_DISPLAY up to but not including
	 * KIND_REQUEST_Max, which stops their threads. It then clears the map so no other key
	 * survives.
	 */
	public static void resetSymbol() 
	{
		isDealAccessoryStatus = false;
		isDealEndApplicationinfoReply = false;
		SmartPhonePFEventSender.instance().setNeedSend(false);
		synchronized (mRunableListLock) {
		for (int i = RunableRetry.KIND_REQUEST_DISPLAY; i< RunableRetry.KIND_REQUEST_Max; i++) 
		{
			String Ikey = String.valueOf(i);
			RunableRetry rRunable = mapRunable.get(Ikey);	
			if (rRunable != null) 
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
		}
		mapRunable.clear();
		}
	}
	/**
	 * With the default 3 tries every 3000 ms and a plain StartRunable, requests are sent at 0,
	 * 3000 and 6000 ms, and the run at 9000 ms gives up. INIT_START_APP_ACC (2 tries every 500 ms)
	 * sends at 0 and 500 ms and gives up at 1000 ms.
	 */
	private Runnable mRunableFunction = new Runnable() 
	{
		public void run() 
		{
			ExtScreenHelper.ExtLog_Debug("RunableRetry run kind:" + m_kind);
			// 指定回数をオーバする
			if (m_retryCount >= m_retryMaxCount) 
			{
				// Give-up path: this kind's entry is removed and its thread stopped. SPECINFO and
				// DISPLAY still move the chain on if entries remain. The three image kinds reset
				// the sending state and send a transfer end with code 1. The two initial start
				// kinds and INIT_END_App_Acc fall back to disconnectSPP.
				synchronized (mRunableListLock) 
				{
					String Ikey = String.valueOf(m_kind);
					RunableRetry rRunable = mapRunable.get(Ikey);
					if (rRunable != null) 
					{
						rRunable.resetRunable();
						mapRunable.remove(Ikey);
						switch (rRunable.m_kind) 
						{
							case KIND_REQUEST_SPECINFO:
							case KIND_REQUEST_DISPLAY:
							{
								ExtScreenHelper.ExtLog_Debug("RunableRetry run mapRunable.isEmpty():" + mapRunable.isEmpty());
								if (!mapRunable.isEmpty()) {
									doNextRunalble(rRunable.m_kind);
								}
							}
							break;
							case KIND_REQUEST_ACCESSORY_STATUS:
								break;
							case KIND_REQUEST_APP_IMAGE_DATA_TRANSFER:
								{
									// give up the image transfer
									ExtBaseService.resetSendingStatus();
									SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(ExtBaseService.getImageDataToken(),1);
								}
								break;
							case KIND_REQUEST_APP_IMAGE_START_REPLY:
								{
									ExtBaseService.resetSendingStatus();
									SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(ExtBaseService.getImageDataToken(),1);
								}
									break;
							case KIND_REQUEST_APP_IMAGE_DATA_BAD:
								{
									ExtBaseService.resetSendingStatus();
									SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(ExtBaseService.getImageDataToken(),1);
								}
									break;
							case KIND_REQUEST_INIT_START_ACCESSORY:
							case KIND_REQUEST_INIT_START_APP_ACC:
							case KIND_REQUEST_INIT_END_App_Acc:
								RunableRetry.disconnectSPP();
								break;
							default:
								break;
						}
					}
				}
			}
			else 
			{
				// The count rises before the channel check. If the channel is down, the run
				// returns without reposting, so retries end while the entry stays in the map until
				// it is stopped, replaced or reset.
				m_retryCount ++;
				if(SmartPhonePFEventSender.instance().getChannelStatus() == false)
				{
					return;
				}
				// APP_IMAGE_START_REPLY has no case here, so its runs send nothing and only wait.
				// After a plain start, the first run reposts once for 5000 ms and the second run
				// takes the give-up cleanup.
				switch (m_kind) 
				{
					
					case KIND_REQUEST_DISPLAY:
						SmartPhonePFEventSender.instance().sendRequestDisplayInfo();
						break;
					case KIND_REQUEST_SPECINFO:
						SmartPhonePFEventSender.instance().sendRequestSpecInfo();
						break;
					case KIND_REQUEST_ACCESSORY_STATUS:
						SmartPhonePFEventSender.instance().sendRequestAccessoryStatus();
						break;
					case KIND_REQUEST_INIT_START_APP_ACC:
						SmartPhonePFEventSender.instance().sendInitialStartAppAcc();
						break;
					case KIND_REQUEST_INIT_START_ACCESSORY:
						SmartPhonePFEventSender.instance().sendInitialStartAccessoryinfo();
						break;
					case KIND_REQUEST_INIT_END_ACCESSORY:
						SmartPhonePFEventSender.instance().sendInitialEndAccessoryinfo();
						break;
					case KIND_REQUEST_INIT_END_App_Acc:
						SmartPhonePFEventSender.instance().sendInitialEndAppAcc();
						break;
					case KIND_REQUEST_APP_IMAGE_DATA_TRANSFER:
						// If the image data is incomplete (token not positive, negative index or
						// null bytes), a transfer end with code 0 is sent instead, and the
						// runnable still reposts.
						int Token = ExtBaseService.getImageDataToken();
						int Index = ExtBaseService.getImageDataIndex();
						byte[] value = ExtBaseService.getImageDatabyte();
						if (Token <= 0 || Index < 0 || value == null ) 
						{
							SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(Token,0);
						}
						else
						{
							SmartPhonePFEventSender.instance().sendAppImageDataTransfer(Token,Index,value);
						}
						break;
					case KIND_REQUEST_APP_IMAGE_DATA_BAD:
					{
						SmartPhonePFEventSender.instance().sendAppImageDataTransferEnd(ExtBaseService.getImageDataToken(), 1);
					}
					break;
				}
				// mHandler is read once into a local because resetRunable on another thread can
				// set it to null between the check and the post.
				Handler handler = mHandler;
				if (handler != null) 
				{
					handler.postDelayed(mRunableFunction, m_retryMaxtime);

				}
			}
		}
	};
	/**
	 * Sets limits per kind: INIT_START_APP_ACC gets 2 tries every 500 ms, APP_IMAGE_START_REPLY
	 * gets 1 try with a 5000 ms wait, and every other kind gets 3 tries every 3000 ms. Each
	 * instance starts its own HandlerThread, which lives until resetRunable quits it.
	 */
	private RunableRetry(int kind) 
	{
		m_kind = kind;
		if (m_kind == KIND_REQUEST_INIT_START_APP_ACC) {
			m_retryMaxCount = 2;
			m_retryMaxtime = 500;
		}else if (m_kind == KIND_REQUEST_APP_IMAGE_START_REPLY) {
			m_retryMaxCount = 1;
			m_retryMaxtime = 5000;
		}
		else if (m_kind == KIND_REQUEST_APP_IMAGE_DATA_TRANSFER ||m_kind == KIND_REQUEST_APP_IMAGE_DATA_BAD) 
		{
			m_retryMaxCount = common_RetryMaxCount;
			m_retryMaxtime = common_RetryMaxtime;
		}
		else
		{
			m_retryMaxCount = common_RetryMaxCount;
			m_retryMaxtime = common_RetryMaxtime;
		}
		mRunableThread = new HandlerThread("Runable Retry" + kind);
		mRunableThread.start();
		mHandler = new Handler(mRunableThread.getLooper());
	}
	/**
	 * Replaces any existing entry for the kind, resetting the old one first so its pending posts
	 * and thread stop. The new entry stays idle until StartRunable posts it.
	 */
	public static void PushRunable(int kind) {
		synchronized (mRunableListLock) {
			String Ikey = String.valueOf(kind);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) {
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
			rRunable = new RunableRetry(kind);
			mapRunable.put(Ikey, rRunable);
		}
	}

	/**
	 * Raises the retry count before the delayed first run, so this entry gets one fewer send than
	 * after a plain start. Kinds with no entry are ignored.
	 */
	public static void StartRunable(int kind, long delaytime) {
		synchronized (mRunableListLock) {
			String Ikey = String.valueOf(kind);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) {
				rRunable.m_retryCount ++;
				rRunable.doFuncStart(delaytime);
			}
		}
	}

	public static void StartRunable(int kind) {
		synchronized (mRunableListLock) {
			String Ikey = String.valueOf(kind);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.doFuncStart();
			}
		}
	}

	/**
	 * Only valid while the entry is live: resetRunable sets mHandler to null, so calling this
	 * after a reset throws.
	 */
	public void doFuncStart() 
	{
		mHandler.post(mRunableFunction);
	}
	public void doFuncStart(long delaytime)
	{
		mHandler.postDelayed(mRunableFunction, delaytime);
	}
	/**
	 * The entry is removed before the next step is chosen, so mapRunable.isEmpty() reflects only
	 * the remaining kinds. Any resultCode other than 1 disconnects SPP, even for kinds that have
	 * no next step.
	 */
	public static void stopRunable(int kind, int resultCode) 
	{
		synchronized (mRunableListLock) 
		{
			String Ikey = String.valueOf(kind);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null)
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
				if (resultCode == 1) 
				{
					switch (rRunable.m_kind) 
					{
						case KIND_REQUEST_SPECINFO:
						case KIND_REQUEST_DISPLAY:
						{
							if (!mapRunable.isEmpty()) {
								doNextRunalble(rRunable.m_kind);
							}
						}
						break;
						case KIND_REQUEST_ACCESSORY_STATUS:
						case KIND_REQUEST_INIT_START_APP_ACC:
						case KIND_REQUEST_INIT_START_ACCESSORY:
							doNextRunalble(rRunable.m_kind);
							break;
						case KIND_REQUEST_APP_IMAGE_DATA_TRANSFER:
							break;
						case KIND_REQUEST_INIT_END_App_Acc:
						default:
							break;
					}
				} 
				else 
				{
					disconnectSPP();
				}
			}
		}
	}
	/**
	 * Starts the step after kind. INIT_START_APP_ACC builds and starts a fresh
	 * INIT_START_ACCESSORY entry. INIT_START_ACCESSORY rebuilds the SPECINFO, DISPLAY,
	 * ACCESSORY_STATUS and INIT_END_ACCESSORY entries and starts SPECINFO. Then SPECINFO starts
	 * DISPLAY, DISPLAY starts ACCESSORY_STATUS, and ACCESSORY_STATUS starts INIT_END_ACCESSORY.
	 */
	public static void doNextRunalble(int kind) 
	{
		if (kind == KIND_REQUEST_SPECINFO) {
			String Ikey = String.valueOf(KIND_REQUEST_DISPLAY);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) {
				rRunable.doFuncStart();
			}
		} else if (kind == KIND_REQUEST_DISPLAY) {
			String Ikey = String.valueOf(KIND_REQUEST_ACCESSORY_STATUS);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) {
				rRunable.doFuncStart();
			}

		} else if (kind == KIND_REQUEST_ACCESSORY_STATUS 
				&& !isDealAccessoryStatus) {
			// accessory status is only dealt with once
			isDealAccessoryStatus = true;
			// Only the first ACCESSORY_STATUS success after each resetSymbol reaches this branch;
			// later ones match no branch and do nothing.
			String Ikey = String.valueOf(KIND_REQUEST_INIT_END_ACCESSORY);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.doFuncStart();
			}

		} else if (kind == KIND_REQUEST_INIT_START_APP_ACC) {
			String Ikey = String.valueOf(KIND_REQUEST_INIT_START_ACCESSORY);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) {
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
			rRunable = new RunableRetry(KIND_REQUEST_INIT_START_ACCESSORY);
			if (rRunable != null) {
				mapRunable.put(Ikey, rRunable);
				rRunable.doFuncStart();
			}
		} else if (kind == KIND_REQUEST_INIT_START_ACCESSORY) 
		{
			String Ikey = String.valueOf(KIND_REQUEST_SPECINFO);
			RunableRetry rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
			rRunable = new RunableRetry(KIND_REQUEST_SPECINFO);
			if (rRunable != null) 
			{
				mapRunable.put(Ikey, rRunable);
			}
			Ikey = String.valueOf(KIND_REQUEST_DISPLAY);
			rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
			rRunable = new RunableRetry(KIND_REQUEST_DISPLAY);
			if (rRunable != null) 
			{
				mapRunable.put(Ikey, rRunable);
			}
			Ikey = String.valueOf(KIND_REQUEST_ACCESSORY_STATUS);
			rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);
			}
			rRunable = new RunableRetry(KIND_REQUEST_ACCESSORY_STATUS);
			if (rRunable != null) 
			{
				mapRunable.put(Ikey, rRunable);
			}
			Ikey = String.valueOf(KIND_REQUEST_INIT_END_ACCESSORY);
			rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.resetRunable();
				mapRunable.remove(Ikey);

			}
			rRunable = new RunableRetry(KIND_REQUEST_INIT_END_ACCESSORY);
			if (rRunable != null) 
			{
				mapRunable.put(Ikey, rRunable);
			}
			// All four entries exist before SPECINFO starts, so each step's success or give-up
			// finds the next kind already in the map.
			Ikey = String.valueOf(KIND_REQUEST_SPECINFO);
			rRunable = mapRunable.get(Ikey);
			if (rRunable != null) 
			{
				rRunable.doFuncStart();
			}
		}
	}

	/**
	 * Called on give-up and on failed replies, and delegates to
	 * BluetoothCommunication.StartBTToReady.
	 */
	public static void disconnectSPP() {
		BluetoothCommunication.instance().StartBTToReady();
	}
	/**
	 * After this call the instance cannot be posted again, so every caller shown also removes it
	 * from the map.
	 */
	public void resetRunable() {
		m_retryCount = 0;
		mHandler.removeCallbacks(mRunableFunction);
		mHandler = null;
		mRunableThread.quit();
		mRunableThread = null;
	}
}
