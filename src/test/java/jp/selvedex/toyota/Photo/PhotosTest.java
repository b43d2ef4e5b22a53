/*
 * Drives the photo screens end to end in one ordered test. Four images in two folders give two
 * albums; the three-photo album opens a grid whose tapped cell starts the viewer at that photo, a
 * pinch zooms it, and the grid's options menu starts a slide show and opens its settings. Each
 * step reads the intent the previous screen started and launches it, so the steps cannot be
 * reordered. pinch builds raw two-pointer touch events by hand.
 */
package jp.selvedex.toyota.Photo;

import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.next;
import static jp.selvedex.toyota.aamservice.LinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import host.MediaStoreStandIn;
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
import org.robolectric.annotation.GraphicsMode;

/** The photo albums, an album's thumbnails, the viewer and its slide show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PhotosTest {

	/** Two fingers on the view, from distance apart to distance after. */
	static void pinch(View view, float apart, float after) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		// Both fingers stay on one horizontal line through the view's middle, so only their
		// distance changes.
		float middle = view.getWidth() / 2f;
		// The first pointer goes down alone before the second joins.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle - apart / 2, 100, 0));
		for (int step = 0; step <= 4; step++) {
			// Five steps spread the distance evenly: with apart 100 and after 400 they give 100,
			// 175, 250, 325 and 400.
			float d = apart + (after - apart) * step / 4;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = middle - d / 2;
			at[1].x = middle + d / 2;
			at[0].y = at[1].y = 100;
			// Step 0 puts the second pointer down, its index 1 shifted into the action; later
			// steps move both pointers, 20 ms apart.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void albumsGridViewerAndSlideShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		MediaStoreStandIn.addImage("DCIM/Camera", "a.jpg", 0xE53935);
		MediaStoreStandIn.addImage("DCIM/Camera", "b.jpg", 0x43A047);
		MediaStoreStandIn.addImage("DCIM/Camera", "c.jpg", 0x1E88E5);
		MediaStoreStandIn.addImage("Pictures/Trip", "d.jpg", 0xFDD835);

		// the albums: name and count
		Activity albums = Start.launch(new Intent(app, PhotoGroupActivity.class));
		Start.frames(albums, 500);
		ListView groups = albums.findViewById(R.id.photoGroupListView);
		Shadows.shadowOf(groups).populateItems();
		assertEquals(2, groups.getAdapter().getCount());
		// The album row is found by its label rather than assumed to sit at a fixed position.
		int camera = -1;
		for (int i = 0; i < groups.getChildCount(); i++) {
			if ("Camera".contentEquals(((TextView) groups.getChildAt(i).findViewById(R.id.photoGrouptextView)).getText())) {
				camera = i;
			}
		}
		// The Camera folder received three of the four images, so its count must show 3.
		assertTrue(((TextView) groups.getChildAt(camera).findViewById(R.id.photoGroupCountTextView)).getText().toString().contains("3"));

		// one album's thumbnails; a tap opens the viewer at that photo
		groups.performItemClick(groups.getChildAt(camera), camera, camera);
		Activity grid = Start.launch(next(albums));
		Start.frames(grid, 500);
		GridView thumbnails = grid.findViewById(R.id.mygridview);
		assertEquals(3, thumbnails.getAdapter().getCount());
		// each cell shows its square thumbnail whole
		View second = thumbnails.getChildAt(1).findViewById(R.id.imageview);
		assertEquals(second.getWidth(), second.getHeight());
		assertTrue(HomeGridTest.bounds(thumbnails.getChildAt(1)).contains(HomeGridTest.bounds(second)));
		HomeGridTest.tap(grid, second);
		Intent open = next(grid);
		assertEquals(1, open.getIntExtra("IMAGE_POS", -1));
		@SuppressWarnings("unchecked")
		ArrayList<String> files = (ArrayList<String>) open.getSerializableExtra("IMAGE_FILELIST");
		assertEquals(3, files.size());
		assertTrue(files.get(1).endsWith("b.jpg"));
		Activity viewer = Start.launch(open);
		PhotoShowGallery gallery = viewer.findViewById(R.id.Gallery01);
		assertEquals(1, gallery.getSelectedItemPosition());
		// two fingers apart zoom the photo (a fling's step animation can't run on Robolectric's paused clock)
		pinch(gallery, gallery.getWidth() * 0.2f, gallery.getWidth() * 0.8f);
		// Spreading from 20% to 80% of the width is a fourfold distance; the test only asks for
		// more than double.
		assertTrue(gallery.getSelectedView().getScaleX() > 2f);

		// the menu's slide show plays at the kept interval
		app.getSharedPreferences("jp.appradio.extdevice.service.photosetting", 0).edit().putString("PhotoSetting_Time", "5").commit();
		Shadows.shadowOf(grid).clickMenuItem(1);
		Activity show = Start.launch(next(grid));
		PhotoShowGallery slides = show.findViewById(R.id.Gallery01);
		int first = slides.getSelectedItemPosition();
		Start.frames(show, 4000);
		assertEquals(first, slides.getSelectedItemPosition());
		Start.frames(show, 1500);
		// The modulo covers a show that starts on the last photo and wraps to the first.
		assertEquals((first + 1) % 3, slides.getSelectedItemPosition());

		// the menu's settings open the slide show's settings
		Shadows.shadowOf(grid).clickMenuItem(2);
		assertEquals(SettingPreference.class.getName(), next(grid).getComponent().getClassName());
	}
}
