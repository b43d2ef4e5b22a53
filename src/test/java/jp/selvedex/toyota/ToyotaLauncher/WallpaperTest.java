/*
 * Checks the wallpaper choice end to end: album list, thumbnail grid, preview with Set and Cancel,
 * and the home grid's background afterwards. Each screen is launched from the intent the previous
 * one started, and the kept choice is read from the setting_infos preferences. For a photo, the
 * test builds a gradient image whose colour encodes position, then pinches and drags it in the
 * preview. It then compares the preview's corner pixels with the corners of the home background,
 * so a different crop shows up as a colour difference.
 */
package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.clickRow;
import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import host.MediaStoreStandIn;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A built-in wallpaper or a photo's part chosen from the settings is kept and shown by the home grid; Cancel keeps the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/** A 2400x1600 photo whose colour tells where a pixel lies in it: red grows rightwards, green downwards. */
	static void addMap(String album) throws IOException {
		// The album folder is created under MediaStoreStandIn's root, and mkdirs also makes the
		// Pictures parent.
		File dir = new File(MediaStoreStandIn.root(), album);
		dir.mkdirs();
		BufferedImage image = new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 1600; y++) {
			for (int x = 0; x < 2400; x++) {
				// Red is x scaled to 0-255, green is y scaled to 0-255 and blue is 0, e.g. (1200,
				// 800) gives red 127 and green 127.
				image.setRGB(x, y, (x * 255 / 2399) << 16 | (y * 255 / 1599) << 8);
			}
		}
		// JPEG is lossy, so colours are later compared with a tolerance rather than exactly.
		ImageIO.write(image, "jpg", new File(dir, "map.jpg"));
	}

	/** Two pixels of the map photo come from about the same place in it. */
	static void assertSamePlace(int expected, int actual) {
		// A tolerance under 8 levels is about 75 px horizontally and 50 px vertically in the
		// 2400x1600 photo.
		assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8);
	}

	/** Two fingers on the view: one stays, the other moves away from it, so the photo zooms. */
	static void pinch(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Distinct pointer ids 0 and 1 make the two coordinates separate fingers.
		props[1].id = 1;
		float x = view.getWidth() * 0.3f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 0; step <= 5; step++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x;
			// The second finger starts 60 px right of the first and moves 40 px per step, reaching
			// 260 px at step 5.
			at[1].x = x + 60 + step * 40;
			at[0].y = at[1].y = y;
			// Step 0 puts the second finger down at pointer index 1; the later steps are moves.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x;
		at[1].x = x + 260;
		at[0].y = at[1].y = y;
		// The second finger lifts at its last 260 px spread, then the first lifts with a plain UP.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 160, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** One finger moves across the view by dx, dy. */
	static void drag(View view, float dx, float dy) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			// Five equal moves 30 ms apart, then UP at 200 ms; the test's dx -150 and dy -100 move
			// the content left and up.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 30, MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void builtInAndPhotoWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		Activity albums = Start.launch(new android.content.Intent(app, jp.selvedex.toyota.ToyotaLauncher.screen.PhotoAlbumSelect.class));
		clickRow(albums, R.id.photoAlbumSelectListView, 0); // the built-in set
		Activity grid = Start.launch(next(albums));
		GridView thumbnails = grid.findViewById(R.id.gridView_wallpaper);
		Shadows.shadowOf(thumbnails).populateItems();
		// The built-in set holds 11 wallpapers.
		assertEquals(11, thumbnails.getAdapter().getCount());

		// the fourth one, then Cancel: nothing is kept
		SharedPreferences setting = app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		// Child 3 is the fourth thumbnail; Set later stores this index, 3, under BACKGROUND.
		thumbnails.getChildAt(3).performClick();
		Activity preview = Start.launch(next(grid));
		preview.findViewById(R.id.Button_WP_Cancel).performClick();
		assertTrue(preview.isFinishing());
		// After Cancel, BACKGROUND still reads 0, which is also the default used here.
		assertEquals(0, setting.getInt("BACKGROUND", 0));

		// again, then Set: the choice is kept, and the home grid shows it
		thumbnails.getChildAt(3).performClick();
		preview = Start.launch(next(grid));
		// Frames let the preview load its image before Set is pressed.
		Start.frames(preview, 300);
		preview.findViewById(R.id.Button_WP_Setting).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(3, setting.getInt("BACKGROUND", 0));
		// BACKGROUND_TYPE is 0 for this built-in choice; the -1 default makes an absent key fail.
		assertEquals(0, setting.getInt("BACKGROUND_TYPE", -1));

		app.getSharedPreferences("jp.appradio.extdevice.service.debugsetting", Context.MODE_PRIVATE).edit()
				.putBoolean("Launcher Home", true).commit(); // the home grid stays without a head unit
		Activity home = Start.launch(new android.content.Intent(app, MainActivity.class));
		Start.frames(home, 200);
		View background = home.getWindow().getDecorView().findViewById(R.id.mainactivitylayout);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) background.getBackground()).getBitmap();
		assertEquals(0xFF4A148C, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)); // background_d's colour

		// a large photo of an album, zoomed and moved in the preview: the home grid shows the part
		// of the photo that the preview showed
		addMap("Pictures/Map");
		albums = Start.launch(new android.content.Intent(app, jp.selvedex.toyota.ToyotaLauncher.screen.PhotoAlbumSelect.class));
		clickRow(albums, R.id.photoAlbumSelectListView, 1);
		grid = Start.launch(next(albums));
		thumbnails = grid.findViewById(R.id.gridView_wallpaper);
		Shadows.shadowOf(thumbnails).populateItems();
		thumbnails.getChildAt(0).performClick();
		preview = Start.launch(next(grid));
		Start.frames(preview, 300);
		View area = preview.findViewById(R.id.Gallerypreview01);
		pinch(area);
		drag(area, -150, -100);
		// Frames after the gestures let the preview settle before it is captured.
		Start.frames(preview, 300);
		View window = preview.getWindow().getDecorView();
		Bitmap seen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(seen));
		Rect at = HomeGridTest.bounds(area);
		// Samples one pixel inside the top-left corner and two inside the bottom-right, since
		// right and bottom are exclusive.
		int seenFrom = seen.getPixel(at.left + 1, at.top + 1), seenTo = seen.getPixel(at.right - 2, at.bottom - 2);
		preview.findViewById(R.id.Button_WP_Setting).performClick();
		home = Start.launch(new android.content.Intent(app, MainActivity.class));
		Start.frames(home, 200);
		// The photo case reads the background from R.id.background, not from mainactivitylayout as
		// the built-in case does.
		shown = ((android.graphics.drawable.BitmapDrawable) home.findViewById(R.id.background).getBackground()).getBitmap();
		assertSamePlace(seenFrom, shown.getPixel(0, 0));
		assertSamePlace(seenTo, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
	}
}
