/*
 * Connects a HeadUnit whose serial is first stored in the cmk preferences, waits for the advanced
 * mode, then checks the slide show interval preference and its lock. Picking the fourth entry must
 * store "10" and show that entry's label as the summary; a parking message of false must then
 * raise a new alert with the driving message.
 */
package jp.selvedex.toyota.Photo;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.DeveloperTest;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The slide show's interval is kept; while the car drives the settings are blocked. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowSettingTest {

	@Test
	public void intervalKeptAndBlockedWhileDriving() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		HeadUnit headUnit = new HeadUnit();
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		headUnit.connect();
		waitFor("advanced mode", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode();
			}
		});

		SettingPreference settings = (SettingPreference) Start.launch(new Intent(app, SettingPreference.class));
		// clickPreference opens the interval list as a dialog, which is read back as the latest
		// one.
		DeveloperTest.clickPreference(settings, "PhotoSetting_Time");
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		Shadows.shadowOf(choices).clickOnItem(3); // 10 seconds
		// Runs pending main-thread work so the choice is stored before the preferences are read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", app.getSharedPreferences("jp.appradio.extdevice.service.photosetting", 0).getString("PhotoSetting_Time", null));
		assertEquals(settings.getString(R.string.STR_01_07_06_ID_06), ((ListPreference) settings.findPreference("PhotoSetting_Time")).getSummary());

		// Parking false is the driving state that should block the settings.
		headUnit.send(SmartPhoneProtocolMachine.RECV_PARKING, false);
		waitFor("blocked while driving", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				android.app.Dialog shown = ShadowDialog.getLatestDialog();
				// The dialog must differ from the interval list, so that the still-recorded
				// choices dialog can never satisfy the wait.
				return shown != choices && shown instanceof AlertDialog && shown.isShowing()
						&& settings.getString(R.string.STR_01_07_06_ID_08).contentEquals(Shadows.shadowOf((AlertDialog) shown).getMessage());
			}
		});
	}
}
