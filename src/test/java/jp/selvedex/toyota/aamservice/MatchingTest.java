/*
 * Runs HDMI matching end to end on a 1280x720 landscape screen. After the head unit connects, the
 * touchball activity appears and its four balls are tapped from the head unit in order. Advanced
 * mode then starts with the head unit's device id and serial kept. A second connection of the same
 * head unit must reach advanced mode without the touchball activity being started.
 */
package jp.selvedex.toyota.aamservice;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.touchball;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** HDMI matching: the touch balls, touched from the head unit, certify it and advanced mode starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MatchingTest {

	@Test
	public void touchingTheBallsFromTheHeadUnitStartsAdvancedMode() throws Exception {
		Start.bindService();
		Start.launch();
		HeadUnit headUnit = LinkTest.connected();
		// A one-element array lets the polling callback hand back the activity it found.
		Activity[] shown = new Activity[1];
		waitFor("touchball shown", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return (shown[0] = Start.launchStarted()) instanceof touchball;
			}
		});
		Activity balls = shown[0];
		int[] ids = { R.id.touchball1, R.id.touchball2, R.id.touchball3, R.id.touchball4 };
		headUnit.tap(1, 1); // the first touch closes the tip
		waitFor("first ball", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return balls.findViewById(ids[0]).isShown();
			}
		});
		// Each ball is tapped only once it is shown, and the next step waits on the result of that
		// tap.
		for (int i = 0; i < 4; i++) {
			View ball = balls.findViewById(ids[i]);
			waitFor("ball " + i, new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return ball.isShown();
				}
			});
			headUnit.tapOn(ball);
			final int next = i + 1;
			waitFor("ball " + i + " touched", new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					// Each ball must disappear after its tap; the fourth tap has no next ball, so
					// the wait is for advanced mode instead.
					return next == 4 ? ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() : !ball.isShown();
				}
			});
		}
		waitFor("kit heard advanced mode", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return RequiredListener.getAdvanced();
			}
		});
		assertEquals(headUnit.deviceId, RequiredListener.getmDeviceSpecinfo().getExtDeviceID());
		// The serial stored here under HMISerial_Key is what DrivingTest writes up front to skip
		// the balls.
		assertEquals(headUnit.serial, RuntimeEnvironment.getApplication()
				.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).getString("HMISerial_Key", null));

		// the same head unit again: its serial is matched, advanced mode starts with no balls
		LinkTest.driveOff(headUnit);
		waitFor("advanced mode ended", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() && !RequiredListener.getAdvanced();
			}
		});
		Start.launch();
		LinkTest.connected();
		waitFor("advanced mode again", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() && RequiredListener.getAdvanced();
			}
		});
		// Drains the remaining started-activity queue; none of those activities may be the
		// touchball.
		for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(touchball.class.getName(), started.getComponent().getClassName());
		}
	}
}
