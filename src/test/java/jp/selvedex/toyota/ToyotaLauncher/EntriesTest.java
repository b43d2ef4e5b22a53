/*
 * Checks three ways into the app in one run: the debug menu reached by alternating taps on two
 * hidden buttons, the bound service's foreground notification, and the launcher broadcast. The
 * debug menu part also checks that saving the exception log keeps only lines written after the
 * switch, and that its home option sends the start screen on to MainActivity when it is left.
 * Started-activity records are drained between parts so each check reads the start it caused.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** The other ways in: the hidden debug menu, the notification and the launcher broadcast. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	@Test
	public void debugMenuNotificationAndBroadcast() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ServiceController<?> service = Start.bindService();
		Activity gate = Start.launch();

		// twelve alternating taps on the two hidden corners open the debug menu
		for (int i = 0; i < 6; i++) {
			gate.findViewById(R.id.Btn_debug_01).performClick();
			gate.findViewById(R.id.Btn_debug_02).performClick();
		}
		Activity menu = null;
		// Launches the queued starts in turn until one is the debug menu, so other activities
		// started by the taps are passed over.
		for (Intent started; (started = Shadows.shadowOf(gate).peekNextStartedActivity()) != null; ) {
			menu = Start.launchStarted();
			if (menu instanceof App_Debug_MainMenu) {
				break;
			}
		}
		assertTrue(menu instanceof App_Debug_MainMenu);
		// saving the exception log puts the app's log lines in the service's buffer, from then on
		ExtScreenHelper.ExtLog_Debug("a line before saving");
		CheckBoxPreference saveLog = (CheckBoxPreference) ((PreferenceActivity) menu).findPreference(App_Debug_MainMenu.KEY_SAVE_LOG);
		((PreferenceActivity) menu).getListView().performItemClick(null, 0, 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saveLog.isChecked());
		ExtScreenHelper.ExtLog_Debug("a line to keep");
		waitFor("saved log line", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				List<String> log = ToyotaAdvancedAppModeKit.tgetLogcat();
				return log != null && log.toString().contains("a line to keep");
			}
		});
		// The earlier line must be absent, since saving keeps only what is logged after it is
		// switched on.
		assertFalse(ToyotaAdvancedAppModeKit.tgetLogcat().toString().contains("a line before saving"));
		// opening the home grid at start: the start screen moves on to it
		((PreferenceActivity) menu).getListView().performItemClick(null, 2, 2);
		assertTrue(App_Debug_MainMenu.isToLauncherHome());
		while (Shadows.shadowOf(gate).getNextStartedActivity() != null) {
			// earlier starts
		}
		// Leaving the start screen is the moment it moves on to MainActivity.
		Start.away(gate);
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

		// the link notification opens the app's start
		Notification shown = Shadows.shadowOf((Service) service.get()).getLastForegroundNotification();
		// The intent saved in the notification's PendingIntent names the activity a tap would
		// open.
		Intent target = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		while (Shadows.shadowOf(gate).getNextStartedActivity() != null) {
			// earlier starts
		}
		// Discards one app-level start record so the next read is the start the notification's
		// activity makes.
		Shadows.shadowOf(app).getNextStartedActivity();
		// Built straight from the saved intent, as a tap would start it; it finishes at once and
		// starts GateWayConnect.
		Activity settingReceiver = org.robolectric.Robolectric.buildActivity(
				Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target).setup().get();
		assertTrue(settingReceiver.isFinishing());
		assertEquals(GateWayConnect.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the service's launcher broadcast starts the start screen, which goes on to the home grid
		app.sendBroadcast(new Intent("android.intent.action.ToyotaLauncher").addCategory("android.intent.category.Toyota")
				.setPackage(app.getPackageName()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(GateWayConnect.class.getName(), started.getComponent().getClassName());
		assertTrue(GateWayConnect.isbGotoMain());
	}
}
