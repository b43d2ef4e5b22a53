/*
 * Reads image records from the device's external media store and groups them by parent directory.
 * It produces a photo list, a list of unique directory paths in first-seen order, and one micro
 * thumbnail per directory. Callers must call setContext, then getPhoto to fill the photo and group
 * lists, then getGroupBitmap, which uses both lists and the context. The getters hand out the
 * manager's own lists, so releaseBitmap, which recycles the thumbnails and empties all three
 * lists, also empties the caller's references.
 */
package jp.selvedex.toyota.Photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;

import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Manager for Photo info
 */
public class PhotoManager {

    // groupLists to store the name of photos's directory
    private ArrayList<String> groupList = new ArrayList<String>();

    // photoList to store photos information
    private ArrayList<Photos> photosList = new ArrayList<Photos>();

    /**
     * Thumbnails in the same order as groupList, filled by getGroupBitmap.
     */
    private ArrayList<Bitmap> groupBitmap = new ArrayList<Bitmap>();
    // Context of the Activity
    private Context mContext;

    // Photo Colum
    private int photoIndex, nameIndex;

    public PhotoManager() {
        super();
    }

    public ArrayList<Bitmap> getGroupBitmap() {
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getGroupBitmap_in ");
        // For each group, the last matching photo in list order supplies the thumbnail, because
        // photo_ID is overwritten on every match.
        for (String groupName : groupList) {
            String photo_ID = null;
            for (Photos photos1 : photosList) {
                String photoPath = photos1.getPath();
                int photoPosition = photoPath.lastIndexOf("/");
                if ((photoPosition > 0) && groupName
                        .equals(photoPath.substring(0, photoPosition))) {
                    photo_ID = photos1.getId();
                }
            }

            // Decodes at full ARGB_8888 color without dithering.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            long id = Long.parseLong(photo_ID);
            Bitmap bitmap1 = MediaStore.Images.Thumbnails.getThumbnail(mContext
                    .getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, options);
            // Appends rather than replacing, so one call after getPhoto gives a list whose index i
            // matches groupList index i.
            groupBitmap.add(bitmap1);
        }
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getGroupBitmap_out ");
        return groupBitmap;
    }

    public ArrayList<String> getGroupList() {
        return groupList;
    }

    public ArrayList<Photos> getPhotosList() {
        return photosList;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setContext(Context contex) {
        this.mContext = contex;
    }

    /**
     * Get photo info form SD Card
     */
    public void getPhoto() {
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getPhoto_in ");
        // get photo info from SD Card
        String[] STAR = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME, };

        // Queries all external images with no filter or sort order, asking only for path, ID,
        // title and display name.
        final Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null,
                null);

        // A null cursor shows a toast and leaves all lists empty.
        if (null == cursor) {
            Toast.makeText(
                    getmContext(),
                    "There is no SD Card or There is no photo in the SD Card!",
                    Toast.LENGTH_LONG).show();
        } else {
            try {

            // The column indexes are cached in fields here because getImageThumbnails reads them
            // for every row.
            photoIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            nameIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

            if (cursor.moveToFirst()) {
                do {
                    getImageThumbnails(cursor);
                } while (cursor.moveToNext());
            }
            } finally {
                // Closing in finally releases the cursor even if a column lookup throws.
                cursor.close();
            }
        }
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getPhoto_out ");
    }

    /**
     * get photos information
     * 
     * @param cursor
     */
    public void getImageThumbnails(Cursor cursor) {
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getImageThumbnails_in ");
        Photos pho = new Photos();
        // Rows with no ID are skipped without being recorded.
        String photoID = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        if (photoID == null) {
            return;
        }
        String photoPath = cursor.getString(photoIndex);
        String photoName = cursor.getString(nameIndex);

        // Rows whose path is null, has no slash, or has its only slash at index 0 are skipped; for
        // example, /sdcard/DCIM/a.jpg gives position 12 and group /sdcard/DCIM.
        int position = (photoPath == null) ? -1 : photoPath.lastIndexOf("/");
        if (position <= 0) {
            return;
        }
        // set photo information
        pho.setBitmap(null);
        pho.setId(photoID);
        pho.setName(photoName);
        pho.setPath(photoPath);
        pho.setType("photo");
        photosList.add(pho);
        String tmpName = photoPath.substring(0, position);

        // The directory is added only if no existing group equals it, so each directory appears
        // once, in first-seen order.
        boolean flag = true;
        for (String group : groupList) {
            if (group.equals(tmpName)) {
                flag = false;
            }
        }

        // add the group info
        if (flag || groupList.isEmpty()) {
            groupList.add(tmpName);
        }
        ExtScreenHelper.ExtLog_Debug("PhotoManager_getImageThumbnails_out ");
    }

    /**
     * Skips null and already recycled thumbnails before recycling; the photo and group lists are
     * cleared only when the photo list is non-empty.
     */
    public void releaseBitmap() {
        ExtScreenHelper.ExtLog_Debug("PhotoManager_releaseBitmap_in ");
        if (null != groupBitmap && !groupBitmap.isEmpty()) {
            for (int i = 0; i < groupBitmap.size(); i++) {
                if (null != groupBitmap.get(i) && !groupBitmap.get(i).isRecycled()){
                    groupBitmap.get(i).recycle();
                }
            }
            groupBitmap.clear();
        }

        if (null != groupBitmap && !photosList.isEmpty()) {
            for (int i = 0; i < photosList.size(); i++) {
                if (null != photosList.get(i)){
                    photosList.get(i).releaseBitmap();
                }
            }
            photosList.clear();
            groupList.clear();
        }
        ExtScreenHelper.ExtLog_Debug("PhotoManager_releaseBitmap_out ");
    }

}
