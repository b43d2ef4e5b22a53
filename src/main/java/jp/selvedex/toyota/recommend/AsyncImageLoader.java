/*
 * Loads app icons and an XML file on a pool of three threads and passes results to callbacks
 * posted through a Handler on the creating thread. Icons come first from the launcher directory,
 * then from an asset copied there on first use, and only then from the network. A downloaded icon
 * is saved back as a PNG named from its URL. The XML is downloaded and saved as a backup file; if
 * the download gives nothing, a local file is read instead.
 */
package jp.selvedex.toyota.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class AsyncImageLoader {
	/**
	 * Three worker threads shared by every load on this instance.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the Looper of the creating thread, so callbacks run there. The loader must be
	 * created on a thread that has a Looper, such as the UI thread.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable,
				String imageUrl, int taskID);
	}
	public interface FileCallback {
		public void fileLoaded(InputStream file, String fileUrl);
	}
	public AsyncImageLoader() {
	}

	/**
	 * Returns the local drawable at once, or null if none exists or isForDelete is true; it still
	 * schedules a task that calls back. The callback gets the local drawable or a download, or
	 * null if both fail. With isForDelete the local lookup is skipped, so a download is always
	 * tried.
	 */
	public Drawable loadDrawable(final boolean isForDelete, final int taskID, final Context tmpContext,
			final String imageUrl, final ImageCallback callback) {
		Drawable drawableGet = null;
		if (!isForDelete) {
			drawableGet = loadImageFromLocal(tmpContext, imageUrl);
		}
		final Drawable retDrawable = drawableGet;
		executorService.submit(new Runnable() {
			public void run() {
				try {
					Drawable ret = retDrawable;
					if (ret == null) {
						ret = loadBitmapFromServer(tmpContext, imageUrl);
					}
					final Drawable drawable = ret;
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable, imageUrl, taskID);
						}
					});
				} catch (Exception e) {
					// This exception is thrown inside a submitted task whose Future is discarded,
					// so the callback is not called.
					throw new RuntimeException(e);
				}
			}
		});
		return drawableGet;
	}
	/**
	 * Always returns null; the stream arrives only through the callback, on the handler's thread.
	 */
	public InputStream loadInputStream(final Context tmpContext, final String fileUrl, final FileCallback callback) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final InputStream file = getXmlFile(tmpContext, fileUrl);
					handler.post(new Runnable() {
						public void run() {
							callback.fileLoaded(file, fileUrl);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		try {
			// Any exception, including an HTTP error status raised by getInputStream, is logged
			// and yields null.
			URL m = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) m.openConnection();
			conn.setRequestMethod("GET");
			// Asks the server to close the connection after this response.
			conn.setRequestProperty("Connection", "close");
			conn.connect();
			InputStream i = conn.getInputStream();
			Drawable d = Drawable.createFromStream(i, "image.png");
			if (i != null) {
				i.close();
			}
			return d;
		} catch (Exception e) {
			ExtScreenHelper.ExtLog_Debug("loadImageFromUrl imageUrl:" + imageUrl + ",e:" + e);
		}
		return null;
	}
	protected InputStream loadFileFromUrl(String fileUrl) {
		try {
			URL url = new URL(fileUrl);
			// The caller owns the returned stream. Any error gives null with no log.
			return url.openStream();
		} catch (Exception e) {
		}
		return null;
	}
	public Drawable bitmapToDrawable(Bitmap bitmap){
		return new BitmapDrawable(bitmap);
	}
	/**
	 * Convert drawable to bitmap.
	 */
	public Bitmap drawableToBitmap(Drawable drawable){
		// Opaque drawables use RGB_565 and all others ARGB_8888, which keeps transparency. The
		// size is the intrinsic size, so a drawable without one makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		bmp.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bmp;
	}
	public void launcherSaveBmpToSd(Context context, Bitmap bitmap, String url){
		if(bitmap == null)
		{
			return;
		}
		// The name is derived from the URL, so the same URL maps to the same file that
		// loadImageFromLocal later reads.
		String fileName = Recommend.convertUrlToFileName(url);
		String dirPath = Recommend.getLauncherDirectory(context);

		File f = new File(dirPath + File.separator + fileName);
		OutputStream outStream = null;
		try
		{
			f.createNewFile();
			outStream = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			outStream = null;
		}catch (IOException e)
		{
			ExtScreenHelper.ExtLog_Debug("launcherSaveBmpToSd url:" + url + ",e:" + e);
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException closeError) {
				}
			}
			// Deletes a partly written file so that a later read finds no broken image.
			f.delete();
		}
	}
	private Drawable loadImageFromLocal(Context context, String imageUrl) {
		String fileName = Recommend.convertUrlToFileName(imageUrl);
		return getLocalOrAssetsFile(context, fileName);
	}
	public Drawable getLocalOrAssetsFile(Context context, String fileName)
	{
		if(fileName == null)
		{
			return null;
		}
		// Lookup order is launcher directory first, then an asset of the same name. The asset is
		// copied into the directory and decoded from there; null means neither exists.
		Drawable drawable=getImageFromLocalLaucher(context,fileName);
		if(drawable==null)
		{
			InputStream imgStream = Recommend.getFromAssets(context,fileName);

			if(imgStream != null)
			{
				try {
					Recommend.saveToLocal(context, imgStream, fileName);
					imgStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				drawable = getImageFromLocalLaucher(context, fileName);
			}
		}
		return drawable;
	}
	public Drawable getImageFromLocalLaucher(Context context, String fileName)
	{
		String path = Recommend.getLauncherDirectory(context) + "/" + fileName;
		File file = new File(path);
		// A file that exists but does not decode is deleted, so the next load downloads it again.
		if(file.exists())
		{
			Bitmap bm = BitmapFactory.decodeFile(path);
			if(bm != null)
			{
				return bitmapToDrawable(bm);
			}else
			{
				file.delete();
			}
		}
		return null;
	}
	public void deleteLocolImageFile(String fileName)
	{
		String path = Recommend.getLauncherDirectory(ToyotaLauncherApp.getAppContext()) + "/" + fileName;
		File file = new File(path);
		if(file.exists())
		{
			file.delete();
		}
	}
	// Download the Bitmap from network and save it locally.
	private Drawable loadBitmapFromServer(Context context, String imageUrl) {
		// The drawable is redrawn into a bitmap only so it can be saved. That bitmap is recycled
		// after saving, while the drawable is returned.
		Drawable drawable = loadImageFromUrl(imageUrl);
		if (drawable != null) {
			Bitmap bmp = drawableToBitmap(drawable);
			launcherSaveBmpToSd(context,bmp, imageUrl);
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		return drawable;
	}
	private InputStream getXmlFile(Context context, String fileUrl)
	{
		// A successful download replaces the backup file and returns a stream over the saved copy.
		// A failed one falls back to the file named by getXmlName.
		InputStream file = loadFileFromUrl(fileUrl);
		if (file == null) {
			file = getFile(context, fileUrl);
		}
		else {
			file = deleteAndSave(context, file);
		}
		return file;
	}
	private InputStream deleteAndSave(Context context, InputStream file)
	{
		// The old backup is removed before the downloaded stream is written to the same path.
		String path = Recommend.getLauncherDirectory(context) + "/" + Recommend.getXmlBackupName();
		File oldfile = new File(path);
		if(oldfile.exists())
		{
			oldfile.delete();
		}
		Recommend.inputstreamtofile(file, path);
		File newfile = new File(path);
		InputStream inputXMl = null;
		try
		{
			// If the saved file cannot be opened, the result is null.
			inputXMl = new FileInputStream(newfile);
		}
		catch(Exception e){}
		return inputXMl;
	}
	public InputStream getFile(Context context, String fileUrl)
	{
		String path = Recommend.getLauncherDirectory(context) + "/" + Recommend.getXmlName();
		File file = new File(path);
		if(file.exists())
		{
			InputStream inputXMl = null;
			try
			{
				inputXMl = new FileInputStream(file);
			}
			catch(FileNotFoundException e){return null;}
			return inputXMl;
		}
		return null;
	}
	public void recycle() {
	}
}
