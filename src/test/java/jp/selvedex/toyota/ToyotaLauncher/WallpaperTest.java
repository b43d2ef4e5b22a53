package jp.selvedex.toyota.ToyotaLauncher;

import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.clickRow;
import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A built-in wallpaper chosen from the settings is kept and shown by the home grid; Cancel keeps the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	@Test
	public void builtInWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		Activity albums = Start.launch(new android.content.Intent(app, jp.selvedex.toyota.ToyotaLauncher.screen.PhotoAlbumSelect.class));
		clickRow(albums, R.id.photoAlbumSelectListView, 0); // the built-in set
		Activity grid = Start.launch(next(albums));
		GridView thumbnails = grid.findViewById(R.id.gridView_wallpaper);
		Shadows.shadowOf(thumbnails).populateItems();
		assertEquals(11, thumbnails.getAdapter().getCount());

		// the fourth one, then Cancel: nothing is kept
		SharedPreferences setting = app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		thumbnails.getChildAt(3).performClick();
		Activity preview = Start.launch(next(grid));
		preview.findViewById(R.id.Button_WP_Cancel).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(0, setting.getInt("BACKGROUND", 0));

		// again, then Set: the choice is kept, and the home grid shows it
		thumbnails.getChildAt(3).performClick();
		preview = Start.launch(next(grid));
		Start.frames(preview, 300);
		preview.findViewById(R.id.Button_WP_Setting).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(3, setting.getInt("BACKGROUND", 0));
		assertEquals(0, setting.getInt("BACKGROUND_TYPE", -1));

		app.getSharedPreferences("jp.appradio.extdevice.service.debugsetting", Context.MODE_PRIVATE).edit()
				.putBoolean("Launcher Home", true).commit(); // the home grid stays without a head unit
		Activity home = Start.launch(new android.content.Intent(app, MainActivity.class));
		Start.frames(home, 200);
		View background = home.getWindow().getDecorView().findViewById(R.id.mainactivitylayout);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) background.getBackground()).getBitmap();
		assertEquals(0xFF4A148C, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)); // background_d's colour
	}
}
