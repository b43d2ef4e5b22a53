/*
 * Plays a list of image file paths from the launching intent as a swipeable full-screen gallery.
 * It opens at a given index, zooms the photo in view with two fingers, and can run a timed slide
 * show. onCreate must run first: it reads the paths and the interval, gives the gallery an adapter
 * that decodes each file on demand, and installs the pinch listener. onResume starts the slide
 * loop mNext only when the intent asks for play, and onPause removes it, so photos advance only
 * while the screen is in front.
 */
package jp.selvedex.toyota.Photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.selvedex.toyota.AppMenu.R;

/**
 * The photo viewer: the photos of IMAGE_FILELIST from IMAGE_POS, one a page, flung one at a time
 * and pinch-zoomed; with IMAGE_PLAY it plays them as a slide show at the interval SettingPreference
 * keeps.
 */
public class PhotoShowActivity extends Activity {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PhotoShowGallery mGallery;
	private ArrayList<String> mFiles;
	private long mInterval;
	private final ScaleChangeRate mScaleRate = new ScaleChangeRate();

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Wraps past the end: with 5 photos, position 4 goes to 0.
			int next = (mGallery.getSelectedItemPosition() + 1) % mFiles.size();
			mGallery.setSelection(next, true);
			// Reposts itself, so the loop lasts until onPause removes it.
			mHandler.postDelayed(this, mInterval);
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show);
		mFiles = (ArrayList<String>) getIntent().getSerializableExtra("IMAGE_FILELIST");
		// A missing or empty list ends the screen before the gallery or the interval is set up.
		if (mFiles == null || mFiles.isEmpty()) {
			finish();
			return;
		}
		String seconds = getSharedPreferences("jp.appradio.extdevice.service.photosetting", Context.MODE_PRIVATE)
				.getString("PhotoSetting_Time", "3");
		// The setting holds whole seconds as text: the default "3" gives 3000 ms, and text that is
		// not an integer throws NumberFormatException.
		mInterval = Integer.parseInt(seconds) * 1000L;
		mGallery = (PhotoShowGallery) findViewById(R.id.Gallery01);
		mGallery.setAdapter(new BaseAdapter() {
			public int getCount() { return mFiles.size(); }
			public Object getItem(int position) { return mFiles.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = new ImageView(PhotoShowActivity.this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half the width and half the height, a quarter of the pixels.
				options.inSampleSize = 2;
				view.setImageBitmap(BitmapFactory.decodeFile(mFiles.get(position), options));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}
		});
		mGallery.setSelection(getIntent().getIntExtra("IMAGE_POS", 0));
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// two fingers zoom the photo shown, between its fitted size and four times it
				if (event.getPointerCount() != 2) {
					mScaleRate.init();
					return false;
				}
				View photo = mGallery.getSelectedView();
				if (photo != null) {
					// Multiplies the current size by the pinch factor and clamps it to 1..4: 3.0
					// times 1.5 is 4.5, which is kept at 4.
					float scale = Math.max(1f, Math.min(4f, photo.getScaleX() * mScaleRate.getScaleRate(event)));
					photo.setScaleX(scale);
					photo.setScaleY(scale);
				}
				// Consuming the two-finger event keeps the gallery from scrolling during the
				// pinch.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBooleanExtra("IMAGE_PLAY", false)) {
			mHandler.postDelayed(mNext, mInterval);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mNext);
	}
}
