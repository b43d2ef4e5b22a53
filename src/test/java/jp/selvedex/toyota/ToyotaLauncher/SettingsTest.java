/*
 * Exercises the settings screen opened from the start screen's Setting button under Robolectric.
 * The test clicks list rows one after another and checks each effect: a changed service value and
 * preference, or the intent left in the shadow's started-activity queue. firstRunDone, next and
 * clickRow are shared helpers that the wallpaper test also uses.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Settings from the start screen: the notification toggle, its links, the keyboard and the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The user's answers of an earlier first run (see GateWayTest). */
	public static void firstRunDone(Application app) {
		// Callers run this before Start.launch, so the permissions and preference answers are in
		// place when the first screen opens.
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
		app.getSharedPreferences("recommended", Context.MODE_PRIVATE).edit()
				.putString("region_value", "JP").putBoolean("region_flag", true).commit();
		app.getSharedPreferences("jp.selvedex.toyota.ToyotaLauncher.screen.vkinstall", Context.MODE_PRIVATE).edit()
				.putBoolean("vkinfoshow", false).commit();
	}

	public static Intent next(Activity activity) {
		// Idles the main looper first so a click's posted work has started its activity; each call
		// takes one intent from the queue and returns null when none is left.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	public static void clickRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// populateItems lays the list out so getChildAt finds the row; the position serves as both
		// child index and adapter position, which matches only while the list is unscrolled.
		Shadows.shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		firstRunDone(app);
		Activity gate = Start.launch();
		gate.findViewById(R.id.Setting).performClick();
		Activity settings = Start.launchStarted();
		// Keeps only digits and dots, e.g. "Version 1.0.0" becomes 1.0.0.
		assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.textView_version_name)).getText().toString().replaceAll("[^0-9.]", ""));

		// the link notification toggle reaches the service and is kept
		int before = ExtDeviceServiceIF.getSppNotification();
		// Row 0 flips the notification value: 0 becomes 1 and any other value becomes 0, and
		// BT_SHOW must be true exactly when the value was 0 before.
		clickRow(settings, R.id.listViewSetting, 0);
		assertEquals(before == 0 ? 1 : 0, ExtDeviceServiceIF.getSppNotification());
		assertEquals(before == 0, settings.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).getBoolean("BT_SHOW", true));

		// wallpaper, keyboard and the app's permission details
		clickRow(settings, R.id.listViewSetting, 1);
		assertEquals("jp.selvedex.toyota.ToyotaLauncher.screen.PhotoAlbumSelect", next(settings).getComponent().getClassName());
		clickRow(settings, R.id.listViewSetting, 2);
		Intent keyboard = next(settings);
		assertEquals("jp.selvedex.toyota.ToyotaLauncher.screen.KeyboardSetting", keyboard.getComponent().getClassName());
		clickRow(settings, R.id.listViewSetting, 3);
		Intent details = next(settings);
		// The permission row opens the system's details page for this app's own package.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.fromParts("package", app.getPackageName(), null), details.getData());

		// the manual and the privacy policy open in the browser
		clickRow(settings, R.id.listViewManual, 0);
		Intent manual = next(settings);
		assertEquals(Intent.ACTION_VIEW, manual.getAction());
		// Only the http scheme prefix is checked, not the address.
		assertTrue(manual.getData().toString().startsWith("http"));
		settings.findViewById(R.id.textView_privacy_policy).performClick();
		Intent privacy = next(settings);
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertTrue(privacy.getData().toString().startsWith("http"));

		// the keyboard screen: the system's input settings (its other row, the system's keyboard
		// picker, shows nothing that Robolectric keeps)
		Activity keyboards = Start.launch(keyboard);
		// Row 1 of the keyboard list must open the system input method settings.
		clickRow(keyboards, R.id.listViewKeyboardSetting, 1);
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(keyboards).getAction());
	}
}
