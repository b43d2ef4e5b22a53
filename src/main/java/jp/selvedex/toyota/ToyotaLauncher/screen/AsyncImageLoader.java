/*
 * Loads square 112x112 thumbnails of media store images on a pool of five threads and keeps them
 * in a synchronized map keyed by image id. loadBitmap returns a usable cached bitmap at once;
 * otherwise it returns null and queues a load, and the result is posted through a Handler to the
 * ImageCallback. loadImageFromId reads the EXIF orientation from the file path, fetches the
 * MINI_KIND thumbnail by the numeric id, then rotates, center-crops and scales it. setContext must
 * be called first, or each load yields null.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Unbounded, and it can hold null for ids whose load returned nothing.
	 */
	public Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that creates the loader, so callbacks run on that thread.
	 */
	private final Handler handler = new Handler();
	private Context mContext = null;

	public void setContext(Context context) {
		mContext = context;
	}
	/**
	 * Image 縮小、画像読み込みに タイムがかかる、UI Thread に置くと 画像 読み込みは終わるまで、UI
	 * Thread掛かって、 描画処理が行われない 他の処理も行えません 1. AsyncTask で実装 2. ExecutorService
	 * & Handler で実装。 普通のスレッドで処理、UI操作は Handler 経由で UI Thlead に委託
	 */

	public Bitmap loadBitmap(final String id, final String path,
			final ImageCallback callback) {
		// A null or recycled cached bitmap is treated as missing and loaded again.
		if (imageCache.containsKey(id)) {
			final Bitmap bitmap = imageCache.get(id);
			if ((bitmap != null) && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		// スレッドプール　に登録
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Bitmap bitmap = loadImageFromId(id, path);
					imageCache.put(id, bitmap);

					// 画像描画
					handler.post(new Runnable() {
						public void run() {
							// Runs on the handler's thread, possibly with a null bitmap.
							callback.imageLoaded(bitmap, id);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Null means a load was queued; repeat calls for the same id before it finishes queue
		// duplicate loads.
		return null;
	}

	// create Bitmap from id
	protected Bitmap loadImageFromId(String id, String pathName) {
		Bitmap thumb = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			int orientation = 0;
			try {
				ExifInterface exif = new ExifInterface(pathName);
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90: {
					orientation = 90;
					break;
				}

				case ExifInterface.ORIENTATION_ROTATE_180: {
					orientation = 180;
					break;
				}

				case ExifInterface.ORIENTATION_ROTATE_270: {
					orientation = 270;
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An unreadable EXIF falls back to no rotation.
				orientation = 0;
			}

			//縮小した画像を取得
			if (mContext == null) {
				return null;
			} else {
				// The id must parse as a long, or the NumberFormatException is rethrown below.
				thumb = MediaStore.Images.Thumbnails.getThumbnail(
						mContext.getContentResolver(), Long.parseLong(id),
						MediaStore.Images.Thumbnails.MINI_KIND, options);
			}

			if (orientation != 0) {
				final Matrix matrix = new Matrix();
				matrix.postRotate(orientation);

				thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(),
						thumb.getHeight(), matrix, true);
			}

			int h = thumb.getHeight();
			int w = thumb.getWidth();
			
			//正方形にするための計算
			if (w > h) {
				thumb = Bitmap.createBitmap(thumb, (w - h) / 2, 0, h, h);
			} else if (h > w) {
				thumb = Bitmap.createBitmap(thumb, 0, (h - w) / 2, w, w);
			}

			//大きさ変更
			thumb = Bitmap.createScaledBitmap(thumb, 112, 112, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return thumb;
	}

	/**
	 * AsyncImageLoader 使うときに callback 処理 必要 画像読み込み終わったら、 画像は生成する
	 * imageDownloader.loadBitmap("id", "imageURL", new
	 * AsyncImageLoader.ImageCallback() { public void imageLoaded(Bitmap
	 * imageBitmap, String imageId) { if(imageBitmap != null && imageId != null
	 * && imageUrl != null) { imageView.setImageBitmap(imageBitmap); } } }); }
	 */

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageId);
	}

}
