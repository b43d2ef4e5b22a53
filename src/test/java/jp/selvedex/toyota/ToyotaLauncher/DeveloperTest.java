/*
 * Covers the developer settings in one ordered run: auto-boot against a boot broadcast, the log
 * viewer, both link control screens with a connected HeadUnit, the service's Yes/No dialog and the
 * service details screen. clickPreference and boot are shared helpers, clickPreference also
 * serving SlideShowSettingTest. Several steps poll the link state of ExtDeviceServiceIF through
 * waitFor, and the started-service queue is drained beforehand so later checks see only the starts
 * they cause.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.AppSettingPrefenrence;
import jp.selvedex.toyota.ToyotaLauncher.screen.ServiceControl_Activity;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.aamservice.app.ServiceDialog_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The developer settings, the service details, the log screen and the link control screens. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperTest {

	public static void clickPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		// Populating the list creates its rows, so the row for a matching item can be clicked.
		Shadows.shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not a Preference, or whose key differs, are passed over; only the
			// first match is clicked.
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(list.getChildAt(i), i, i);
				// Drains the main looper so the click's effects, such as a started activity or a
				// dialog, are in place when this returns.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails with the missing key instead of leaving a later step to fail on null.
		throw new AssertionError("no preference " + key);
	}

	static Intent boot(Application app) {
		// The service started by the boot broadcast, or null when the receivers started none.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Shadows.shadowOf(app).getNextStartedService();
	}

	@Test
	public void developerSettingsAndLinkScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		// Empties the record of services started during set-up so the first boot check sees only
		// its own start.
		while (Shadows.shadowOf(app).getNextStartedService() != null) {
			// starts of the set-up
		}
		PreferenceActivity developer = (PreferenceActivity) Start.launch(new Intent(app, AppSettingPrefenrence.class));

		// auto-boot: on, the boot starts the service; off, it does not
		clickPreference(developer, "service_auto_start");
		assertTrue(ExtDeviceServiceIF.isServiceAutoBoot());
		assertEquals("jp.selvedex.toyota.aamservice.app.ExtScreenService", boot(app).getComponent().getClassName());
		clickPreference(developer, "service_auto_start");
		assertNull(boot(app));

		// the log screen shows the kit's log
		ToyotaAdvancedAppModeKit.tSetIsSaveLogBufferStatus(true);
		ExtScreenHelper.ExtLog_Debug("line for the log screen");
		clickPreference(developer, "showlog");
		Activity log = Start.launch(Shadows.shadowOf(developer).getNextStartedActivity());
		waitFor("log shown", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((TextView) log.findViewById(R.id.logcatviewer)).getText().toString().contains("line for the log screen");
			}
		});

		// the link control screen: with the head unit, its address; stop, then start again
		HeadUnit headUnit = new HeadUnit();
		headUnit.connect();
		// Polls until the link state equals the given value; the same pattern is used for the stop
		// and restart below.
		waitFor("connected", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ExtDeviceServiceIF.getSppState() == 0xFF03;
			}
		});
		// Without this the control screen could read the link details before the connection
		// callbacks have run.
		Shadows.shadowOf(Looper.getMainLooper()).idle(); // the link's state callbacks of the connection run
		Activity control = Start.launch(new Intent(app, ServiceControl_Activity.class));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HeadUnit.ADDRESS, ((TextView) control.findViewById(R.id.bt_connect_target_address)).getText().toString());
		Button state = control.findViewById(R.id.bt_connect_state);
		// While the link is up the button reads unavailable; a click stops the link and the label
		// turns to available, and a second click makes it accept again.
		assertEquals(control.getString(R.string.unavailable), state.getText().toString());
		state.performClick();
		waitFor("stopped", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ExtDeviceServiceIF.getSppState() == 0xFF00;
			}
		});
		assertEquals(control.getString(R.string.available), state.getText().toString());
		state.performClick();
		waitFor("accepting", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ExtDeviceServiceIF.getSppState() == 0xFF01;
			}
		});
		// the service's own copy reads the Bluetooth link itself, and stops and starts the service
		Activity serviceControl = Start.launch(new Intent(app, jp.selvedex.toyota.aamservice.app.ServiceControl_Activity.class));
		Button serviceState = serviceControl.findViewById(R.id.bt_connect_state);
		assertEquals(control.getString(R.string.unavailable), serviceState.getText().toString());
		serviceState.performClick();
		// This screen's button stops and starts the service itself, seen in the stopped and
		// started service records.
		assertEquals("jp.selvedex.toyota.aamservice.app.ExtScreenService", Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(control.getString(R.string.available), serviceState.getText().toString());
		// Clears older start records so the next check reads the start this click causes.
		while (Shadows.shadowOf(app).getNextStartedService() != null) {
			// earlier starts
		}
		serviceState.performClick();
		assertEquals("jp.selvedex.toyota.aamservice.app.ExtScreenService", Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the service's Yes/No dialog answers with its result broadcast
		Activity ask = Start.launch(new Intent(app, ServiceDialog_Activity.class).putExtra("DIALOG_TYPE", 0));
		AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent answer = null;
		// If the result broadcast was sent more than once, the last one found is checked.
		for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.ALERT_DIALOG_RESULT".equals(sent.getAction())) {
				answer = sent;
			}
		}
		assertTrue(answer.getBooleanExtra(ServiceDialog_Activity.DIALOG_RESULT, false));
		assertTrue(ask.isFinishing());
		// the service's details: running, in this package, for some time; stopping it
		clickPreference(developer, "service_state");
		PreferenceActivity details = (PreferenceActivity) Start.launch(Shadows.shadowOf(developer).getNextStartedActivity());
		assertEquals(app.getPackageName(), details.findPreference("pck_name").getSummary().toString());
		// The started time must read as digits, a colon and two digits, such as 0:05 or 12:30.
		assertTrue(details.findPreference("started_time").getSummary().toString().matches("\\d+:\\d\\d"));
		// On this screen the start_service preference stops the running service.
		clickPreference(details, "start_service");
		assertEquals("jp.selvedex.toyota.aamservice.app.ExtScreenService",
				Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());

	}
}
