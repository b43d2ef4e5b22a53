/*
 * Stand-in of the phone's media store (authority "media"), a host service that Robolectric does not
 * provide. It answers the app's image queries from the image files in one folder of this machine,
 * which the start class and the tests fill: one row per file (_id, _data, title, _display_name),
 * and the file itself for a thumbnail or a viewer.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class MediaStoreStandIn extends ContentProvider {
	private static File sRoot;

	/** The folder whose images the phone holds. */
	public static synchronized File root() throws IOException {
		if (sRoot == null) {
			sRoot = Files.createTempDirectory("phone-media").toFile();
		}
		return sRoot;
	}

	/** A photo of one colour, as a camera would leave it in an album folder. */
	public static File addImage(String album, String name, int rgb) throws IOException {
		File dir = new File(root(), album);
		dir.mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	static List<File> images() throws IOException {
		List<File> images = new ArrayList<File>();
		collect(root(), images);
		images.sort(null);
		return images;
	}

	private static void collect(File dir, List<File> images) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, images);
			} else if (file.getName().endsWith(".jpg")) {
				images.add(file);
			}
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME };
		MatrixCursor cursor = new MatrixCursor(columns);
		try {
			List<File> images = images();
			for (int i = 0; i < images.size(); i++) {
				File file = images.get(i);
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					switch (columns[c]) {
						case MediaStore.Images.Media._ID: row[c] = i + 1; break;
						case MediaStore.Images.Media.DATA: row[c] = file.getAbsolutePath(); break;
						case MediaStore.Images.Media.TITLE: row[c] = file.getName().replaceFirst("\\.[^.]*$", ""); break;
						case MediaStore.Images.Media.DISPLAY_NAME: row[c] = file.getName(); break;
						default: row[c] = null; break;
					}
				}
				cursor.addRow(row);
			}
		} catch (IOException e) {
			return null;
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			List<File> images = images();
			int index = (int) ContentUris.parseId(uri) - 1;
			if (index < 0 || index >= images.size()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(images.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
