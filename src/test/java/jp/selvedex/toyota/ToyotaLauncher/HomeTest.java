package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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

	/** The matched head unit connects: advanced mode starts, and the phone shows the home grid that the app starts. */
	public static Activity homeGrid(HeadUnit headUnit) throws Exception {
		headUnit.connect();
		waitFor("advanced mode", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode();
			}
		});
		final Activity[] shown = new Activity[1];
		waitFor("home grid", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return (shown[0] = Start.launchStarted()) instanceof MainActivity;
			}
		});
		return shown[0];
	}

	@Test
	public void advancedModeOpensTheHomeGrid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileServer.unreachable();
		Start.bindService();
		HeadUnit headUnit = new HeadUnit();
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		Start.launch();
		homeGrid(headUnit);
		// the home grid asks the service for the head unit's screen information: the server can't be
		// reached, so the shipped file's insets for this model apply
		waitFor("local insets", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ScreenInfo.nLeft == 8;
			}
		});
		// the server again: its newer file gives this model's insets and voice support
		FileServer.start();
		ToyotaAdvancedAppModeKit.tRefreshServiceDeviceInfoXMLFile();
		waitFor("server insets and voice support", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ScreenInfo.nLeft == 20 && ScreenInfo.nTop == 40
						&& ToyotaAdvancedAppModeKit.tIsVRSupportedDevice();
			}
		});
		final File kept = new File(app.getFilesDir().getAbsolutePath() + "xml", "DeviceInfo.xml");
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("20240601"));
		// a kept file newer than the server's: the download changes neither it nor the insets
		String newer = "<DeviceInfo><UpdateDate>20250520</UpdateDate><Device><model>0x2002</model>"
				+ "<Top>12</Top><Bottom>12</Bottom><Left>12</Left><Right>12</Right><AAM_VR>1</AAM_VR></Device></DeviceInfo>";
		Files.write(kept.toPath(), newer.getBytes(StandardCharsets.UTF_8));
		final File downloaded = new File(kept.getParentFile(), "DeviceInfo.xml_backup");
		downloaded.delete();
		ToyotaAdvancedAppModeKit.tRefreshServiceDeviceInfoXMLFile();
		waitFor("server file fetched", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return downloaded.length() > 0 && ScreenInfo.nLeft == 12;
			}
		});
		Thread.sleep(500); // the download is compared and kept or dropped
		assertEquals(12, ScreenInfo.nTop);
		assertEquals(newer, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
	}
}
