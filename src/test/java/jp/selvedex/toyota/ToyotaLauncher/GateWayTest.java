/*
 * Walks the start screen through its first-run prompts, each shown only after the previous one is
 * answered: permissions, a missing keyboard app, the region, then enabling Bluetooth once the
 * compatible apps list returns. A second launch must show no prompt, a badge counting uninstalled
 * apps and working buttons, and Back asks before quitting. The second test checks that the
 * keyboard version comparison handles a two-digit part. The helpers drain the main looper so
 * pending dialog work has run before reading or after pressing.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import host.FileServer;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.recommend.Recommend;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start screen: its first-run prompts one after another, Bluetooth, its buttons and Back. */
@RunWith(RobolectricTestRunner.class)
public class GateWayTest {

	static AlertDialog latest() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return Shadows.shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunPromptsThenBluetoothThenTheButtons() throws Exception {
		FileServer.unreachable(); // no newer list: the shipped one counts
		Start.bindService();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Shadows.shadowOf(adapter).setEnabled(false);
		Activity gate = Start.launch();

		// 1. the permissions, granted by the user
		AlertDialog dialog = latest();
		assertEquals(gate.getString(R.string.STR_01_01_04_ID_23), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		String[] asked = Shadows.shadowOf(gate).getLastRequestedPermission().requestedPermissions;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The result array starts as zeros, which equal PackageManager.PERMISSION_GRANTED, so
		// every asked permission reads as granted.
		gate.onRequestPermissionsResult(1024, asked, new int[asked.length]);

		// 2. the car keyboard is not installed: its prompt, not to be shown again
		dialog = latest();
		assertEquals(gate.getString(R.string.STR_01_01_04_ID_10), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
		// Ticking the box before No is what keeps this prompt from returning on the next launch.
		dialog.findViewById(R.id.checkBox1).performClick();
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		// 3. the region, taken from the SIM, opens the compatible apps
		dialog = latest();
		assertEquals(gate.getString(R.string.STR_01_01_04_ID_05), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent list = Shadows.shadowOf(gate).getNextStartedActivityForResult().intent;
		assertEquals("jp.selvedex.toyota.recommend.CategoryList", list.getComponent().getClassName());
		// The region taken from the SIM is kept as JP under region_value.
		assertEquals("JP", gate.getSharedPreferences("recommended", 0).getString("region_value", null));

		// 4. back from the list: Bluetooth is off, so it asks to turn it on; the user agrees
		Shadows.shadowOf(gate).receiveResult(list, Activity.RESULT_CANCELED, null);
		Intent enable = Shadows.shadowOf(gate).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		Shadows.shadowOf(adapter).setEnabled(true);
		// The adapter state and its broadcast are set before the result, so the screen sees
		// Bluetooth on when it handles the result.
		gate.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Shadows.shadowOf(gate).receiveResult(enable, Activity.RESULT_OK, null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF01, ExtDeviceServiceIF.getSppState());

		// the next start remembers every answer: no prompt
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
		gate.finish();
		Activity again = Start.launch();
		assertNull(latest());

		// the badge counts the region's apps of the shipped list not installed; the buttons open their screens
		TextView badge = again.findViewById(R.id.RecommendCountS_Setting);
		assertEquals("6", badge.getText().toString());
		// Only the first ten characters, the date part of the stored commit date, are compared.
		assertEquals("2024-05-01", Recommend.getKeyValue(again, "commitdate").substring(0, 10));
		again.findViewById(R.id.Setting).performClick();
		assertEquals("jp.selvedex.toyota.ToyotaLauncher.screen.AppRadioSetting",
				Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.CompatibleApps).performClick();
		assertEquals("jp.selvedex.toyota.recommend.CategoryList",
				Shadows.shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Back asks before quitting
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(again.getString(R.string.STR_01_01_04_ID_08), message(latest()));
		assertTrue(latest().isShowing());
	}

	@Test
	public void keyboardOfATwoDigitVersionCounts() throws Exception {
		PackageInfo atok = new PackageInfo();
		atok.packageName = "com.justsystems.atokmobile.service";
		// Compared as text, "1.10.0" would sort below "1.4.0", since '1' comes before '4'; the
		// test requires each part to be compared as a number.
		atok.versionName = "1.10.0"; // above the base 1.4.0
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(atok);
		GateWayConnect gate = (GateWayConnect) Start.launch();
		assertTrue(gate.checkATOKExist(atok.packageName));
		// checkATOKList must find the package inside an entry of the form prefix:package/.class.
		assertTrue(gate.checkATOKList("x:" + atok.packageName + "/.Ime", atok.packageName));
	}
}
