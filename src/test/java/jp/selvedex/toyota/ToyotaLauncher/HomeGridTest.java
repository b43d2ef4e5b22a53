/*
 * Drives the launcher's home grid under Robolectric with native graphics. It installs fake apps,
 * connects a simulated head unit, and then touches the grid through the activity's window as a
 * finger would. The single test walks one home activity through a fixed order: the tile set and
 * drawing, taps, page swipes, driving and then parked, a rebuild after a package broadcast, and an
 * edit-mode drag. Each step relies on the state the one before left behind. The static helpers
 * collect tiles, find them by label, make tap, swipe and long-press drag gestures, and render the
 * decor view to a bitmap for pixel checks; bounds is also used by the wallpaper test.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.HeadUnit;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.screen.AppManager;
import jp.selvedex.toyota.ToyotaLauncher.screen.PageIndicatorView;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamservice.protocol.SmartPhoneProtocolMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home grid in advanced mode: its tiles, taps, pages, the driving block, rebuilds and reordering. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeGridTest {

	/**
	 * Collects the direct children of scrollLayout in child order, which the reorder check treats
	 * as slot order; children are not filtered, so every child counts toward the size the test
	 * asserts.
	 */
	static List<View> tiles(Activity home) {
		ViewGroup grid = home.findViewById(R.id.scrollLayout);
		List<View> tiles = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			tiles.add(grid.getChildAt(i));
		}
		return tiles;
	}

	/**
	 * Linear search on the SmallText label: the first tile whose label matches exactly wins, and
	 * null means no tile has that name, which the waits poll for and the hidden-app checks expect.
	 */
	public static View tile(Activity home, String name) {
		for (View tile : tiles(home)) {
			TextView text = tile.findViewById(R.id.SmallText);
			if (text != null && name.contentEquals(text.getText())) {
				return tile;
			}
		}
		return null;
	}

	/** A finger's tap on the view, through the window. */
	public static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Aims at the view's centre in window coordinates, e.g. a tile at (40, 100) sized 160x200
		// is hit at (120, 200).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		// Both events share one down time, and the UP is stamped 50 ms later, well under the
		// long-press timeout, so the gesture reads as a short tap.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs queued main-looper work so the click's effects, such as dialogs and started
		// activities, are visible to the caller's assertions.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The steps share one activity and must stay in this order: the parked step undoes the driving
	 * step, and the drag counts on the grid rebuilt with the Parking tile.
	 */
	@Test
	public void homeGrid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Start.bindService();
		// Radio differs from Nav only in installApp's second flag, and it is the tile whose tap
		// later starts nothing.
		Start.installApp("com.example.nav", "Nav", true, true);
		Start.installApp("com.example.radio", "Radio", true, false);
		for (String name : new String[] { "Music Box", "News", "Weather" }) {
			// Derives each package from the label's first word in lower case, e.g. "Music Box"
			// becomes com.example.music.
			Start.installApp("com.example." + name.split(" ")[0].toLowerCase(), name, true, true);
		}
		Start.installApp("com.example.game", "Game", true, true); // not in the compatible list
		Start.installApp("com.example.mail", "Mail", false, true); // no advanced mode
		HeadUnit headUnit = new HeadUnit();
		// Records this simulated head unit's serial so it is the matched unit when
		// HomeTest.homeGrid connects it.
		app.getSharedPreferences("jp.appradio.extdevice.service.cmk", Context.MODE_PRIVATE).edit()
				.putString("HMISerial_Key", headUnit.serial).commit();
		// the first run's region answer (see GateWayTest)
		app.getSharedPreferences("recommended", Context.MODE_PRIVATE).edit()
				.putString("region_value", "JP").putBoolean("region_flag", true).commit();
		Start.launch();
		final Activity home = HomeTest.homeGrid(headUnit);
		// Tiles are filled in after the activity appears, so the Nav tile is polled for before
		// counting.
		waitFor("tiles", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return tile(home, "Nav") != null;
			}
		});
		// Game and Mail stay out, so the count covers the remaining installed apps plus built-in
		// tiles such as Calendar and Photos.
		assertEquals(8, tiles(home).size());
		assertNull(tile(home, "Game"));
		assertNull(tile(home, "Mail"));
		// Checks that the Nav icon's sampled pixel has the colour Start gives installed app icons
		// and that its label is rendered.
		assertDrawn(home, tile(home, "Nav"), Start.APP_ICON_COLOR);
		// the Calendar tile's weekday, in its icon's top quarter, and its day stand out from the placeholder
		Rect calendar = bounds(find(tile(home, "Calendar"), ImageView.class));
		// Splits the icon into quarters of its width, e.g. a 96 px wide icon gives a 24 px weekday
		// band at the top and a 48 px day band below it.
		int quarter = calendar.width() / 4;
		Bitmap shot = shot(home);
		// More than 10 contrasting pixels in a band means text was drawn over the placeholder
		// there.
		assertTrue("weekday", standing(shot, new Rect(calendar.left, calendar.top, calendar.right, calendar.top + quarter)) > 10);
		assertTrue("day", standing(shot, new Rect(calendar.left, calendar.top + quarter, calendar.right, calendar.top + 3 * quarter)) > 10);

		// a tile whose app can't be launched starts nothing, and the grid still takes taps
		while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
			// what was started before
		}
		// The drain loop above empties earlier intents, so the queue reflects only this tap; the
		// Nav tap after it shows the refused tap left the grid still answering.
		tap(home, tile(home, "Radio"));
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		tap(home, tile(home, "Nav"));
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.nav", started.getComponent().getPackageName());
		Start.away(home);

		// a swipe turns the page, and the indicator follows
		PageIndicatorView pages = home.findViewById(R.id.launcherpageview);
		assertEquals(0, pages.getCurrentPage());
		// Goes forward by swiping leftwards from x=1000 to x=200, and back by swiping rightwards
		// from 300 to 1100; the indicator is polled because the page settles over later frames.
		swipe(home, 1000, 200);
		waitFor("second page", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pages.getCurrentPage() == 1;
			}
		});
		swipe(home, 300, 1100);
		waitFor("first page", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pages.getCurrentPage() == 0;
			}
		});

		// driving: the built-in tiles, edit mode and the keyboard change are refused with their message
		headUnit.send(SmartPhoneProtocolMachine.RECV_PARKING, false);
		// The wait ends when the kit no longer reports the car as stopped after the RECV_PARKING
		// false message.
		waitFor("driving", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !ToyotaAdvancedAppModeKit.tIsDriveStopping();
			}
		});
		// Lets the not-parked dialog show so it can be captured first; the tap's own dialog is
		// then told apart from it by identity.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notParked = GateWayTest.latest();
		tap(home, tile(home, "Photos"));
		AlertDialog refused = GateWayTest.latest();
		// A new dialog carrying the ID_15 string, with no activity started, is what the Photos tap
		// must produce while driving.
		assertNotSame(notParked, refused);
		assertEquals(home.getString(R.string.STR_01_01_01_ID_15), GateWayTest.message(refused));
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		refused.dismiss();
		// The edit menu item while driving must also bring up a new dialog with the same message.
		Shadows.shadowOf(home).clickMenuItem(R.id.edit_edit);
		assertNotSame(refused, GateWayTest.latest());
		assertEquals(home.getString(R.string.STR_01_01_01_ID_15), GateWayTest.message(GateWayTest.latest()));

		// parked again, with storage allowed: the tile opens the photo albums
		headUnit.send(SmartPhoneProtocolMachine.RECV_PARKING, true);
		// Waits until the listener records the parking info before tapping again.
		waitFor("parked", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return RequiredListener.Instance().tIsParkingInfo();
			}
		});
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Storage permission is granted just before the tap, which must then start
		// PhotoGroupActivity.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(home, tile(home, "Photos"));
		assertEquals("jp.selvedex.toyota.Photo.PhotoGroupActivity", Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a compatible app installed later: the grid rebuilds with its tile
		Start.installApp("com.example.parking", "Parking", true, true);
		// The rebuild is awaited after the ACTION_PACKAGE_ADDED broadcast for the new package.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.parking")));
		waitFor("rebuilt", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return tile(home, "Parking") != null;
			}
		});

		// edit mode: a long press picks a tile up, the drag drops it on the next slot, Done keeps the order
		Shadows.shadowOf(home).clickMenuItem(R.id.edit_edit);
		// Labels are read before the drag because the views move; after Done the first two slots
		// must be swapped, e.g. labels A, B become B, A, both in the grid and in AppManager's kept
		// order.
		String picked = label(tiles(home).get(0)), next = label(tiles(home).get(1));
		drag(home, tiles(home).get(0), tiles(home).get(1));
		Shadows.shadowOf(home).clickMenuItem(R.id.edit_done);
		assertEquals(Arrays.asList(next, picked), Arrays.asList(label(tiles(home).get(0)), label(tiles(home).get(1))));
		assertEquals(Arrays.asList(next, picked), Arrays.asList(AppManager.getPackageNames(home)).subList(0, 2));
	}

	/** The window shows the tile's icon and its name whole, inside the tile's column of the grid. */
	static void assertDrawn(Activity home, View tile, int iconColor) {
		// Takes one frame of the whole window, so the rectangles below are window coordinates that
		// match getLocationInWindow.
		Bitmap shot = shot(home);
		Rect column = bounds(tile);
		// Clips the tile to the visible grid area; intersect returning true also proves the two
		// overlap at all.
		assertTrue(column.intersect(bounds(home.findViewById(R.id.scrollLayout))));
		Rect icon = bounds(find(tile, ImageView.class));
		Rect name = bounds(tile.findViewById(R.id.SmallText));
		assertTrue(icon + " in " + column, column.contains(icon) && !icon.isEmpty());
		assertTrue(name + " in " + column, column.contains(name) && !name.isEmpty());
		// Samples the icon on its vertical centre line, half its width below its top, which is the
		// centre of a square icon; e.g. bounds (100, 50)-(196, 146) sample (148, 98).
		assertEquals(iconColor, shot.getPixel(icon.centerX(), icon.top + icon.width() / 2));
		int light = 0;
		for (int x = name.left; x < name.right; x++) {
			for (int y = name.top; y < name.bottom; y++) {
				// Counts the pixels brighter than luminance 0.7 inside the label box; more than 20
				// means light text was actually drawn.
				light += Color.luminance(shot.getPixel(x, y)) > 0.7f ? 1 : 0;
			}
		}
		assertTrue("the name is drawn", light > 20);
	}

	/** The window as it is drawn. */
	public static Bitmap shot(Activity activity) {
		// Needs a laid-out window: a width or height of 0 makes createBitmap throw.
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		return shot;
	}

	/** How many pixels in the place stand out from its top left corner, what lies behind a text there. */
	public static int standing(Bitmap shot, Rect at) {
		// The reference pixel sits one pixel inside the corner; a pixel counts when its luminance
		// differs by more than 0.3, e.g. white text (1.0) on 0.5 grey counts, but 0.7 grey does
		// not.
		float behind = Color.luminance(shot.getPixel(at.left + 1, at.top + 1));
		int standing = 0;
		for (int x = at.left; x < at.right; x++) {
			for (int y = at.top; y < at.bottom; y++) {
				standing += Math.abs(Color.luminance(shot.getPixel(x, y)) - behind) > 0.3f ? 1 : 0;
			}
		}
		return standing;
	}

	/**
	 * Window-space rectangle of the view, with right and bottom exclusive, for comparing views
	 * with screenshot pixels.
	 */
	public static Rect bounds(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/**
	 * Depth-first pre-order search: the view itself is checked before its children, the first
	 * match is returned, and null comes back when none matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String label(View tile) {
		// Throws if the tile has no SmallText view; String.valueOf turns the CharSequence into a
		// String that equals can compare.
		return String.valueOf(((TextView) tile.findViewById(R.id.SmallText)).getText());
	}

	/** A long press on one view, then a drag to another, through the window. */
	static void drag(Activity activity, View from, View to) {
		int[] a = new int[2], b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
		float toX = b[0] + to.getWidth() / 2f, toY = b[1] + to.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the finger down for the long-press timeout plus 100 ms so the grid picks the tile
		// up before any movement.
		Start.frames(activity, android.view.ViewConfiguration.getLongPressTimeout() + 100);
		for (int i = 1; i <= 5; i++) {
			// Five equal steps from centre to centre, e.g. x from 120 to 280 passes 152, 184, 216,
			// 248 and 280, with 50 ms of frames after each so the drag follows.
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
			Start.frames(activity, 50);
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		// One second of frames lets the drop finish before Done is pressed.
		Start.frames(activity, 1000);
	}

	/** A finger's quick swipe across the grid, from one x to another. */
	static void swipe(Activity activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// All events stay on y=300; four moves 10 ms apart and an UP at 50 ms make a fast swipe,
		// e.g. from 1000 to 200 the moves pass 800, 600, 400 and 200.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 300, 0));
		Start.frames(activity, 1000); // the page settles
	}
}
