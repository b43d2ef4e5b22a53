/*
 * Checks that the kit reads its state back from the bound service. It expects advanced mode off,
 * and the launcher app listed as bound and certified as third-party without priority. SPP stop and
 * start must show up both as state codes and in a registered status listener.
 */
package jp.selvedex.toyota.aamkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import host.Start;
import jp.selvedex.toyota.aamservice.protocol.CertificationProtocolMachine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The kit, started by the app's own start, answering from ExtScreenService. */
@RunWith(RobolectricTestRunner.class)
public class KitTest {

	@Before
	public void bind() throws Exception {
		// The kit's static calls below answer from this bound service, so binding runs before each
		// test.
		Start.bindService();
	}

	@Test
	public void stateComesBackFromTheService() {
		assertFalse(ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode());
		assertTrue(ToyotaAdvancedAppModeKit.tGetBindedAppList().contains("jp.selvedex.toyota.AppMenu"));
		// the launcher's given certification info was checked: the app is listed without priority
		assertTrue(CertificationProtocolMachine.instance().is3rdpart("jp.selvedex.toyota.AppMenu"));
		assertFalse(CertificationProtocolMachine.instance().isAplPriority("jp.selvedex.toyota.AppMenu"));
	}

	@Test
	public void sppListenerHearsTheServiceState() {
		// A one-element array lets the anonymous listener write a result; each callback stores its
		// own code, so the last one heard can be read afterwards.
		final int[] heard = {0};
		ExtDeviceServiceIF.registerSPPListener(new ISPPStatusListener() {
			public void handleConnected() { heard[0] = 3; }
			public void handleConnecting() { heard[0] = 2; }
			public void handleAccept() { heard[0] = 1; }
			public void handleException() { heard[0] = 4; }
			public void handleReset() { heard[0] = -1; }
		});
		ExtDeviceServiceIF.stopSpp();
		// Idling the main looper runs what the stop posted to it before the state and the heard
		// code are read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF00, ExtDeviceServiceIF.getSppState());
		assertEquals(-1, heard[0]);
		assertTrue(ExtDeviceServiceIF.startSpp());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF01, ExtDeviceServiceIF.getSppState());
		assertEquals(1, heard[0]);
	}
}
