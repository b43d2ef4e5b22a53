/*
 * Runs one head-unit session through the service: a head unit that never answers auth, one that
 * refuses it, one that is accepted, and then a reconnect broadcast. Each HeadUnit disconnects
 * before the next one connects. The public helpers waitFor, driveOff and connected are shared with
 * the other aamservice tests. waitFor polls a condition while advancing the main looper, so work
 * the service posts there gets to run.
 */
package jp.selvedex.toyota.aamservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The head unit's link, from the app's start with the head unit's stand-in. The service lives as
 * long as the process, so one session connects the head unit several times.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	/**
	 * Polls at most 401 times. Each round advances the main looper by 100 ms and then sleeps 10 ms
	 * of real time, so about 40 seconds of looper time pass before the labelled assertion fails.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 400 && !met; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives other threads time to progress between checks; an interrupt
				// turns into a test failure.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			met = condition.getAsBoolean();
		}
		assertTrue(what, met);
	}

	/** The head unit drives off: the link drops and the phone listens again. */
	public static void driveOff(HeadUnit headUnit) throws Exception {
		headUnit.disconnect();
		waitFor("listening again", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The link counts as listening again once the SPP state returns to 0xFF01, the
				// same code KitTest sees after startSpp.
				return ExtDeviceServiceIF.getSppState() == 0xFF01;
			}
		});
	}

	/** Connects a head unit and waits until the init chain has run. */
	public static HeadUnit connected() throws Exception {
		HeadUnit headUnit = new HeadUnit();
		headUnit.connect();
		// Waits in two steps: authentication reaching the connected state, then the head unit
		// having received the init-end message, which marks the end of the init chain.
		waitFor("auth ended", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tRequestAuthenState() == ToyotaAdvancedAppModeKit.AUTHEN_STATE_CONNECTED;
			}
		});
		waitFor("init chain ran to its end", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return headUnit.last(SmartPhoneProtocolMachine.SEND_INIT_END_ACCESSORY) != null;
			}
		});
		// The returned head unit keeps its list of received messages for the caller's checks.
		return headUnit;
	}

	@Test
	public void headUnitSession() throws Exception {
		ServiceController<?> service = Start.bindService();
		android.app.Activity gate = Start.launch();

		// no answer to auth: retried three times, then the link is reset
		HeadUnit silent = new HeadUnit();
		// With authAnswer off the head unit stays silent on auth; the phone's messages are counted
		// until the state is back at 0xFF01.
		silent.authAnswer = false;
		silent.connect();
		waitFor("link reset after the retries", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return silent.received.size() >= 4 && ExtDeviceServiceIF.getSppState() == 0xFF01;
			}
		});
		// Equality, rather than at least four, shows that nothing more was sent after the reset;
		// the fourth message is still an auth begin.
		assertEquals(4, silent.received.size());
		assertEquals(SmartPhoneProtocolMachine.SEND_AUTH_BEGIN, silent.received.get(3).id);
		silent.disconnect();

		// refused auth: back to accepting
		HeadUnit refusing = new HeadUnit();
		// With authOk off the head unit answers but refuses. The kit must report the exception
		// auth state and then go back to accepting.
		refusing.authOk = false;
		refusing.connect();
		waitFor("auth refused", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tRequestAuthenState() == ToyotaAdvancedAppModeKit.AUTHEN_STATE_EXCEPTION;
			}
		});
		waitFor("accepting again", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ExtDeviceServiceIF.getSppState() == 0xFF01;
			}
		});
		refusing.disconnect();

		// accepted: the init chain, the link connected, the address kept
		HeadUnit headUnit = connected();
		// 0xFF03 is the state expected while a head unit is connected, against 0xFF01 while
		// listening.
		assertEquals(0xFF03, ExtDeviceServiceIF.getSppState());
		assertNotNull(headUnit.last(SmartPhoneProtocolMachine.SEND_REQUEST_SPEC_INFO));
		assertNotNull(headUnit.last(SmartPhoneProtocolMachine.SEND_REQUEST_DISPLAY_INFO));
		// The address is also stored in shared preferences whose file and key have the same name;
		// the reconnect step at the end uses this same head unit.
		assertEquals(HeadUnit.ADDRESS, ExtDeviceServiceIF.getSppConnectedDevice());
		assertEquals(HeadUnit.ADDRESS, RuntimeEnvironment.getApplication()
				.getSharedPreferences("jp.selvedex.toyota.aamservice.bt.Address", Context.MODE_PRIVATE)
				.getString("jp.selvedex.toyota.aamservice.bt.Address", null));
		// Idling lets the launched activity's status icon and the foreground notification catch up
		// with the connection before they are read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		android.widget.ImageView status = gate.findViewById(jp.selvedex.toyota.AppMenu.R.id.BT_Connect_Status);
		assertEquals(jp.selvedex.toyota.AppMenu.R.drawable.icon_bt_finish, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
		Notification shown = Shadows.shadowOf((Service) service.get()).getLastForegroundNotification();
		assertEquals("Connected to the head unit.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		driveOff(headUnit);

		// the remembered head unit connects again: the service is started
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, headUnit.device()));
		// The ACL-connected broadcast for the remembered device must start ExtScreenService. The
		// looper is idled first so the receiver has run before the started-service queue is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("jp.selvedex.toyota.aamservice.app.ExtScreenService", started.getComponent().getClassName());
	}
}
