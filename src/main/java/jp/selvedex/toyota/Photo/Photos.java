package jp.selvedex.toyota.Photo;

import android.graphics.Bitmap;

/**
 * One photo of the media store (or a built-in wallpaper): its id, path, name, type and thumbnail.
 */
public class Photos {
	private String id;
	private String path;
	private String name;
	private String type;
	private Bitmap bitmap;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

	public void releaseBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
