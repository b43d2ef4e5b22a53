/*
 * Tests the compatible-apps screens in portrait on a first run where the newer app list is
 * downloaded from the file server. The test waits for the list to arrive and for the badge count,
 * then opens the list. It checks the recommended pages, each first-page app's position on screen
 * and its detail screen with the store link, the category tab filter and the region choice. Apps
 * are found by walking the view tree, using the underlined name labels and the item rows that hold
 * both a name and an image. Every check after the downloads depends on the server's nine-app list.
 */
package jp.selvedex.toyota.recommend;

import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.next;
import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.FileServer;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.HomeGridTest;
import jp.selvedex.toyota.ToyotaLauncher.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The compatible apps on a phone held upright: the server's newer list, its pages and details, tabs and region. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi") // a phone held upright
public class CatalogueTest {

	/** The app names the recommended pages show, page by page. */
	static List<String> names(Activity list) {
		// The walk is depth-first in child order, so names follow layout order: page one's names
		// come before page two's, and index 0 is the first app.
		List<String> names = new ArrayList<String>();
		collect(list.getWindow().getDecorView(), names);
		return names;
	}

	private static void collect(View view, List<String> names) {
		// Only UnderLineTextView labels count as names, so other TextViews are ignored. A matched
		// label is not descended into.
		if (view instanceof UnderLineTextView) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), names);
			}
		}
	}

	@Test
	public void firstRunDownloadThenListsAndDetails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FileServer.start();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		// the shipped list was copied at the app's start; the start screen downloads the newer one
		assertTrue(new File(app.getFilesDir() + "_launcher/Apps_info.xml").length() > 0);
		Activity gate = Start.launch();
		waitFor("server list", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Either the stored commit key matching the server file or a count of nine apps
				// shows that the newer list has been loaded.
				return Recommend.getKeyValue(app, "commitdate").contains("2024-06-01")
						|| ApplicationInfomation.access().getAppsCount(app) == 9;
			}
		});
		waitFor("badge", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// away is called on every poll, before the badge text is read.
				Start.away(gate);
				return "9".equals(((TextView) gate.findViewById(R.id.RecommendCountS_Setting)).getText().toString());
			}
		});

		// the recommended tab: six a page, with the page indicator
		gate.findViewById(R.id.CompatibleApps).performClick();
		// The gate started the list for a result, so the intent is taken from the shadow's record
		// and then launched.
		Activity list = Start.launch(Shadows.shadowOf(gate).getNextStartedActivityForResult().intent);
		Start.frames(list, 200);
		List<String> recommended = names(list);
		assertEquals(9, recommended.size());
		assertEquals("Nav", recommended.get(0));
		// Nine apps at six a page need two pages: six on the first and three on the second.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.ScrollLayoutTest)).getChildCount()); // two pages
		assertEquals(View.VISIBLE, list.findViewById(R.id.page).getVisibility());

		// each app of the first page lies inside the screen, and a tap on it opens its details
		View screen = list.getWindow().getDecorView();
		Activity first = null;
		// The loop covers the first page's six names. It asserts that each icon's bounds lie
		// inside the rectangle from (0,0) to the decor view's size, and the failure message names
		// the app and its rectangle.
		for (String name : recommended.subList(0, 6)) {
			View icon = findIcon(list, name);
			Rect at = HomeGridTest.bounds(icon);
			assertTrue(name + " at " + at, new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(at));
			HomeGridTest.tap(list, icon);
			Activity detail = Start.launch(next(list));
			assertEquals("Example " + name, ((TextView) detail.findViewById(R.id.app_name_textview)).getText().toString());
			// first keeps only the earliest detail screen, the one for "Nav", which the checks
			// below read.
			first = first == null ? detail : first;
			Start.away(list);
		}
		// the first one's details; Install opens its store page
		assertEquals("Navigation", ((TextView) first.findViewById(R.id.app_category_textview)).getText().toString());
		assertEquals("JP,US,GB", ((TextView) first.findViewById(R.id.app_country_textview)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.driving_resistant).getVisibility());
		first.findViewById(R.id.install_button).performClick();
		Intent store = next(first);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent must be a view action whose data ends with Nav's package id.
		assertTrue(store.getDataString().endsWith("id=com.example.nav"));

		// the category tab: the categories, then one category's apps
		TabHost tabs = list.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		Start.frames(list, 200);
		ListView categories = list.findViewById(R.id.category_listview);
		Shadows.shadowOf(categories).populateItems();
		List<String> categoryNames = new ArrayList<String>();
		// Each label is read through getChildAt(i) for every adapter position, so all three rows
		// must be laid out after populateItems.
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			categoryNames.add(((TextView) categories.getChildAt(i).findViewById(R.id.item)).getText().toString());
		}
		assertEquals(3, categoryNames.size());
		int music = categoryNames.indexOf("Music");
		// The same index is passed as both the clicked position and the row id.
		categories.performItemClick(categories.getChildAt(music), music, music);
		Start.frames(list, 200);
		List<String> musicApps = names(list);
		assertTrue(musicApps.contains("Radio") && musicApps.contains("Podcasts") && !musicApps.contains("Nav"));

		// the region menu: the United Kingdom, and the lists follow
		tabs.setCurrentTab(0);
		// This clicks the options item whose id is 1, which opens the region list.
		Shadows.shadowOf(list).clickMenuItem(1);
		android.app.AlertDialog regions = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView countries = regions.getListView();
		int uk = -1;
		// The loop keeps the last row whose text is "United Kingdom". If no row matches, uk stays
		// -1.
		for (int i = 0; i < countries.getAdapter().getCount(); i++) {
			if ("United Kingdom".contentEquals(String.valueOf(countries.getAdapter().getItem(i)))) {
				uk = i;
			}
		}
		Shadows.shadowOf(regions).clickOnItem(uk);
		Start.frames(list, 200);
		assertEquals("GB", Recommend.getKeyValue(app, "region_value"));
		// Only Nav remains after the choice, which matches its detail's country list "JP,US,GB"
		// containing GB.
		assertEquals(java.util.Arrays.asList("Nav"), names(list));
	}

	/**
	 * Returns the image of the first item row whose name text matches exactly. If no row matches,
	 * it throws AssertionError so the test fails with the missing name.
	 */
	static View findIcon(Activity list, String name) {
		List<View> items = new ArrayList<View>();
		findItems(list.getWindow().getDecorView(), items);
		for (View item : items) {
			if (name.contentEquals(((TextView) item.findViewById(R.id.app_name)).getText())) {
				return item.findViewById(R.id.app_image);
			}
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * A row is a ViewGroup with both an app_name and an app_image, where app_name is its direct
	 * child. A matched row is not searched further.
	 */
	private static void findItems(View view, List<View> items) {
		if (view.findViewById(R.id.app_name) != null && view.findViewById(R.id.app_image) != null
				&& view instanceof ViewGroup && ((ViewGroup) view).indexOfChild(view.findViewById(R.id.app_name)) >= 0) {
			items.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findItems(((ViewGroup) view).getChildAt(i), items);
			}
		}
	}
}
