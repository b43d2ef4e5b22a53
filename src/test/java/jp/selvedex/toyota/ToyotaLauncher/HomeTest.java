package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;

import android.app.Activity;
import android.content.Context;

import host.FileServer;
import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start screen moves on to the home grid when the head unit's advanced mode starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeTest {

	@Test
	public void advancedModeOpensTheHomeGrid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileServer.unreachable();
		Start.bindService();
		HeadUnit headUnit = new HeadUnit();
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		Start.launch();
		headUnit.connect();
		waitFor("advanced mode", ToyotaAdvancedAppModeKit::tIsToyotaAdvancedAppMode);
		Activity[] shown = new Activity[1];
		waitFor("home grid", () -> (shown[0] = Start.launchStarted()) instanceof MainActivity);
		// the home grid asks the service for the head unit's screen information: the server can't be
		// reached, so the shipped file's insets for this model apply
		waitFor("local insets", () -> ScreenInfo.nLeft == 8);
		// the server again: its newer file gives this model's insets and voice support
		FileServer.start();
		ToyotaAdvancedAppModeKit.tRefreshServiceDeviceInfoXMLFile();
		waitFor("server insets and voice support", () -> ScreenInfo.nLeft == 20 && ScreenInfo.nTop == 40
				&& ToyotaAdvancedAppModeKit.tIsVRSupportedDevice());
	}
}
