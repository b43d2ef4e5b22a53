package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chosen photo wallpaper: decoded no larger than the phone's screen needs, and scaled so
 * that its height (FILL_TYPE_HEIGHT) or width (FILL_TYPE_WIDTH) fills the display set. It
 * keeps the bitmaps it makes until recycleAllBitmap.
 */
public class WallPaperUtil {
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public void setDisplayWidthAndHeight(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	public Bitmap getRawBitmap(String path, int fillType) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = fillType == Wallpaperpreview.FILL_TYPE_WIDTH ? options.outWidth : options.outHeight;
		// the same size for every caller, whatever display size is set: a crop saved in its pixels
		// is cut again from a new decode
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		int target = Math.max(screen.widthPixels, screen.heightPixels);
		options.inSampleSize = 1;
		while (target > 0 && side / (options.inSampleSize * 2) >= target) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return keep(BitmapFactory.decodeFile(path, options));
	}

	public Bitmap getBitmap(String path, int fillType) {
		return scaleAsFillType(getRawBitmap(path, fillType), fillType);
	}

	public Bitmap scaleAsFillType(Bitmap bitmap, int fillType) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		float scale = fillType == Wallpaperpreview.FILL_TYPE_WIDTH
				? (float) mDisplayWidth / bitmap.getWidth() : (float) mDisplayHeight / bitmap.getHeight();
		if (scale <= 0 || scale == 1) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return keep(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	public void recycleAllBitmap() {
		for (Bitmap bitmap : mBitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mBitmaps.clear();
	}

	private Bitmap keep(Bitmap bitmap) {
		if (bitmap != null) {
			mBitmaps.add(bitmap);
		}
		return bitmap;
	}
}
