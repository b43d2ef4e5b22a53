/*
 * An Android screen that shows a four-column grid of wallpaper choices in one of two modes, chosen
 * in onCreate by the application object's wallpaper type. In one mode it shows eleven built-in
 * backgrounds, scaled per screen resolution; tapping one stores its position in a static field and
 * opens Wallpaperpreview. In the other mode it lists the photos of the folder named by the "GROUP"
 * intent extra; tapping one opens Wallpaperpreview with the photo's id and path. For the first 61
 * photo cells, thumbnails come from AsyncImageLoader. Later cells show bitmaps that myHandler
 * decodes when scrolling stops: it also recycles far-off bitmaps and posts redraw messages that
 * invalidate the grid.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.Photo.PhotoManager;
import jp.selvedex.toyota.Photo.Photos;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.common.MyImageWithBorder;

/**
 * Implements the item-click and scroll listener interfaces, but only scroll state changes do any
 * work; item clicks are handled by listeners set on each cell.
 */
public class  wallpaper extends Activity implements AdapterView.OnItemClickListener,
			AbsListView.OnScrollListener {

    private GridView gridView = null;
    /**
     * Created only when the wallpaper type is false, that is, in album photo mode.
     */
    private GridViewAdpaterPhoto adapter_photo;
    private GridViewAdpaterDefault adapter_default;
    /**
     * Set to 1 in every branch of onCreate and applied to each cell's bordered image view.
     */
    private int mBorderWidth = 0;
    private int mBorderColor = 0;
	/**
	 * Holds the most recently decoded built-in background; scaleImg recycles it once a scaled copy
	 * has been made.
	 */
	private Bitmap mBgPreviewBitmap;
	/**
	 * Assigned to the activity by either adapter's constructor and used to inflate the cell
	 * layouts.
	 */
	private Context mContext;
	/**
	 * Item count of the photo adapter; getPhoto increments it together with curPhotoList, so both
	 * stay the same length.
	 */
	private int photoCount = 0;
	/**
	 * Every photo reported by PhotoManager, before the filter by folder.
	 */
	private ArrayList<Photos> thumbnailsList = new ArrayList<Photos>();
	/**
	 * Photos of the selected folder, indexed by grid position; each entry caches its 112×112
	 * thumbnail bitmap.
	 */
	private ArrayList<Photos> curPhotoList = new ArrayList<Photos>();
	private PhotoManager photoManager;
    /**
     * Paths of the photos in curPhotoList, in the same order.
     */
    private ArrayList<String> fileList = new ArrayList<String>();
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * The cell view of the getView call in progress; showImageByAsync and showImageByScroll act on
     * it, so they must run after getView assigns it.
     */
    private MyImageWithBorder imageView;
    private TextView mTitleText = null;
    /**
     * Created only in photo mode; every message it receives redraws the grid.
     */
    private Handler handlerForUpdateGridView=null;
    /**
     * Folder path taken from the "GROUP" extra; a photo is kept when its parent directory path
     * ends with this string.
     */
    private String group;
    private String albums_TitleName;
    /**
     * Both indices are set in onScrollStateChanged when scrolling stops, then read by myHandler.
     */
    private int start;    // index of the first visible item
    private int end; // index of the last visible item
    // Number of items around the visible range whose bitmaps are kept
    private static final int COUNT_FIRST_GET = 60;
    /**
     * Position of the built-in background that was last tapped; it is static so
     * getSelectedImageNum can return it without an instance.
     */
    private static int mImageNum;
    /**
     * Each thumbnail that getBitmap builds is appended here; the code shown never clears this
     * list.
     */
    public static List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
    /**
     * Scaled built-in previews made by scaleImg; onDestroy recycles and clears them.
     */
    private List<Bitmap> mDefaultBitmapList = new ArrayList<Bitmap>();

    // Loads bitmaps for the visible range and releases those far outside it
    Handler myHandler = new Handler() {
		// Only what == 100, sent by onScrollStateChanged, triggers work. For example, with start =
		// 70 and end = 85 it decodes any missing bitmaps for items 70..85, recycles items 0..9,
		// and recycles items from 145 to the end of the list.
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (!curPhotoList.isEmpty()) {
					// Decoding runs synchronously on the main thread, one index after another, and
					// a redraw message is posted for every index in the range.
					for (int i = start; i <= end; i++) {
						if (curPhotoList.get(i).getBitmap() == null) {
							getBitmap(i);
						}
						Message message1 = new Message();
						handlerForUpdateGridView.sendMessage(message1);
					}
					// Release bitmaps more than 60 items before the visible range
					for (int i = 0; i < start - COUNT_FIRST_GET; i++) {
						if (curPhotoList.get(i).getBitmap() != null && !curPhotoList.get(i).getBitmap().isRecycled()) {
							curPhotoList.get(i).getBitmap().recycle();
							// Setting the bitmap to null makes showImageByScroll draw the
							// placeholder, and a later idle pass decodes the bitmap again if the
							// item becomes visible.
							curPhotoList.get(i).setBitmap(null);
						}
						Message message = new Message();
						handlerForUpdateGridView.sendMessage(message);
					}
					// Release bitmaps 60 or more items after the visible range
					for (int i = end + COUNT_FIRST_GET; i < curPhotoList.size(); i++) {
						if (curPhotoList.get(i).getBitmap() != null && !curPhotoList.get(i).getBitmap().isRecycled()) {
							curPhotoList.get(i).getBitmap().recycle();
							curPhotoList.get(i).setBitmap(null);
						}
						Message message = new Message();
						handlerForUpdateGridView.sendMessage(message);
					}
				}
			}
			super.handleMessage(msg);
		}
    };

    /**
     * Get Bitmap Picture
     * @param i index in curPhotoList
     */
    private void getBitmap(int i) {
    	// Builds a 112×112 square thumbnail for curPhotoList[i] from the MediaStore mini
    	// thumbnail, rotated by the file's EXIF orientation and centre-cropped, and stores it on
    	// the entry.
    	ExtScreenHelper.ExtLog_Debug("wallpaper_getBitmap_in ");
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inDither = false;
    	// Decodes into full 32-bit ARGB with dithering off.
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	int degree = 0;
    	Bitmap bm = null;
    	try {
    	  // Reads the orientation tag from the file path. If this fails, the error is printed and
    	  // degree stays 0, so the thumbnail is used unrotated.
    	  ExifInterface exif = new ExifInterface(curPhotoList.get(i).getPath());
    	  // Only the 90, 180 and 270 rotation tags are mapped; the normal tag, flips and unknown
    	  // values all give 0.
    	  int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    	  switch (ori) {
    	  case ExifInterface.ORIENTATION_ROTATE_90:
    		  degree = 90;
    		  break;
    	  case ExifInterface.ORIENTATION_ROTATE_180:
    		  degree = 180;
    		  break;
    	  case ExifInterface.ORIENTATION_ROTATE_270:
    		  degree = 270;
    		  break;
    	  default:
    		  degree = 0;
    		  break;
    	  }
    	 } catch (Exception e) {
    		 e.printStackTrace();
    	 }
    	 // Looks up the thumbnail by the photo id, parsed as a long. If it returns null, the entry
    	 // keeps no bitmap and a later idle pass tries again.
    	 bm = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), Long.parseLong(curPhotoList.get(i).getId()), MediaStore.Images.Thumbnails.MINI_KIND, options);
       	 if (bm == null || bm.isRecycled()) {
       		  return;
       	 }
    		 Matrix m = null;
    		 Bitmap rotateImage = null;
    		// rotateImage is made only for a non-zero degree and stays null otherwise, which picks
    		// which source each crop below reads.
    		if (0 != degree) {
    		  // Rotate by the EXIF orientation
    		  m = new Matrix();
    		  m.postRotate(degree);
    		  rotateImage = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), m, true);
    	    }
    		 
    	   Bitmap bmFinal = null;
    	   // The crop sizes come from the unrotated thumbnail, even when the crop is taken from
    	   // the rotated copy.
    	   int height = bm.getHeight();
    	   int width = bm.getWidth();
    	  // The centred square crop of a wide image: for 160×120, wh = 40 and x = 20, so columns
    	  // 20..139 give a 120×120 square.
    	  if (width > height) { // Wide image
    		  int wh = width - height;
    		  int x = wh / 2;
    		  int y = 0;
    		  int w = height;         // width equals height
    		  int h = height;
    		  if (rotateImage != null) {
    			 // After a 90° turn, a 160×120 thumbnail becomes 120×160; here x + height = 140 ≥
    			 // 120, so the square is taken from the top-left corner instead.
    			 if ((x + height) >= rotateImage.getWidth()) {
    				  bmFinal = Bitmap.createBitmap(rotateImage, 0, 0, h, h);
    			 } else {
    				  bmFinal = Bitmap.createBitmap(rotateImage, x, y, w, h);
    			  }
    		  } else {
    			  bmFinal = Bitmap.createBitmap(bm, x, y, w, h);
    		  }
    	   } else if (height > width) { // Tall image
    		  // The centred square crop of a tall image: for 120×160, hw = 40 and y = 20, so rows
    		  // 20..139 give a 120×120 square.
    		  int hw = height - width;
    		  int x = 0;
    		  int y = hw / 2;
    		  int w = width;         // width equals height
    		  int h = width;
    		  if (rotateImage != null) {
    			 // After a 90° or 270° turn, a 120×160 thumbnail becomes 160×120; here y + width =
    			 // 140 ≥ 120, so a w×w square is taken from (0,0).
    			 if ((y + width) >= rotateImage.getHeight()) {
    				  bmFinal = Bitmap.createBitmap(rotateImage, x, x, w, w);
    			  } else {
    				  bmFinal = Bitmap.createBitmap(rotateImage, x, y, w, h);
    			  }
    		   } else {
    			   bmFinal = Bitmap.createBitmap(bm, x, y, w, h);
    		   }
    	    } else { // Square image
    	    	int x = 0;
    	    	int y = 0;
    	    	int w = width;
    	    	int h = height;
    	    	bmFinal = Bitmap.createBitmap(bm, x, y, w, h);
    	 }
    	 Bitmap bitmap = null;
    	 if (bmFinal != null) {
    	   // Scales to a fixed 112×112 pixels with filtering, whatever the screen resolution.
    	   bitmap = Bitmap.createScaledBitmap(bmFinal, 112, 112, true);
    	}else {
    	  bitmap = Bitmap.createScaledBitmap(rotateImage, 112, 112, true);
    	}
    	// The crop, the rotated copy and the source thumbnail are recycled after scaling, since
    	// only the scaled result is kept.
    	if (bmFinal != null && !bmFinal.isRecycled()) {
    	  bmFinal.recycle();
    	}
    	if (rotateImage != null && !rotateImage.isRecycled()) {
    	  rotateImage.recycle();
    	}
    	if (bm != null && !bm.isRecycled()) {
    	  bm.recycle();
    	}
    	// The result is recorded in the static list and on the Photos entry, which
    	// showImageByScroll reads.
    	mBitmapList.add(bitmap);
    	curPhotoList.get(i).setBitmap(bitmap);
    	ExtScreenHelper.ExtLog_Debug("wallpaper_getBitmap_out ");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
	protected void onResume() {
		ExtScreenHelper.ExtLog_Debug("wallpaper_onResume_in ");
		super.onResume();
		// When the mode check returns true, MainActivity is started on every resume; this activity
		// is not finished here.
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		ExtScreenHelper.ExtLog_Debug("wallpaper_onResume_out ");
	}
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a 32-bit window format to match the ARGB_8888 thumbnails.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The loader needs a context before the first getView call uses it.
		asyncImageLoader.setContext(this);
		// Picks the layout by resolution code: codes 0 to 4 each have their own layout, 5 and 6
		// share the 1920×1080 layout, and any other value gets the 2560×1440 layout.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_800x480);
			break;
		case 1:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper);
			break;
		case 2:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_960x540);
			break;
		case 3:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_1280x720);
			break;
		case 4:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_1184x720);
			break;
		case 5:
		case 6:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_1920x1080);
			break;
		default:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaper_2560x1440);
			break;
		}
		// One border colour for every cell, applied in both adapters' getView.
		mBorderColor = getResources().getColor(R.color.wallpaper_thumbnail_border);
		setTitle(R.string.STR_01_01_06_ID_01);
		mTitleText = (TextView) findViewById(R.id.title_text);
		ToyotaLauncherApp	app;
		app = (ToyotaLauncherApp) getApplicationContext();
		// Registers this activity with the application object; onDestroy removes it again.
		app.add(this);
		gridView = (GridView)findViewById(R.id.gridView_wallpaper);
		// The grid has four columns at every resolution.
		gridView.setNumColumns(4);
		// True selects the eleven built-in backgrounds; false selects the album photos named by
		// the intent.
		if (app.getWallpaperType()) {
			adapter_default= new GridViewAdpaterDefault(this);
			gridView.setAdapter(adapter_default);
			mTitleText.setText(R.string.STR_01_01_06_ID_01);
		} else {
			// This must run before the adapter is set, so photoCount and curPhotoList are filled
			// when the grid first asks for items.
			showThumbnails();
			adapter_photo = new GridViewAdpaterPhoto(this);
			gridView.setAdapter(adapter_photo);
			// The scroll listener is set only in photo mode, so myHandler gets load requests only
			// there.
			gridView.setOnScrollListener(this);
			handlerForUpdateGridView = new Handler() {
				public void handleMessage(Message msg) {
					// Invalidating makes getView run again for the visible cells, so they pick up
					// the bitmaps myHandler has just set.
					gridView.invalidateViews();
				}
			};
		}
	}
	
	/**
	 * Loads the photos of the selected album
	 */
	private void showThumbnails() {
		ExtScreenHelper.ExtLog_Debug("wallpaper_showThumbnails_in ");
		new Bundle();
		// The launching intent must carry a "GROUP" string extra. If the path has no slash, pos is
		// -1 and the whole string becomes the title; for "/a/b/Camera" the title is "Camera".
		group = getIntent().getExtras().getString("GROUP");
		int pos = group.lastIndexOf("/");
		albums_TitleName = group.substring(pos+1, group.length());
		setTitle(albums_TitleName);
		mTitleText.setText(albums_TitleName);
		photoManager = new PhotoManager();
		photoManager.setContext(this);
		// Loads every photo first; getPhoto then filters them down to this folder.
		photoManager.getPhoto();// Loads the list of all photos
		thumbnailsList = photoManager.getPhotosList();
		getPhoto();
		ExtScreenHelper.ExtLog_Debug("wallpaper_showThumbnails_out ");
	}

	/**
	 * Get Photo from thumbnailsList
	 *
	 */
	private void getPhoto() {
		ExtScreenHelper.ExtLog_Debug("wallpaper_getPhoto_in ");
		for (Photos thumbnail : thumbnailsList) {
			String photopath = thumbnail.getPath();
			// pos > 0 skips paths with no slash or with only a leading one, so files at the root
			// are never matched.
			int pos = photopath.lastIndexOf("/");
			// The match is a suffix test on the parent directory: "/a/b/Camera/x.jpg" matches
			// "Camera" as well as "b/Camera".
			if ((pos > 0) && (photopath.substring(0, pos).endsWith(group))) {
				// Only entries whose type is exactly "photo" are listed.
				if (thumbnail.getType().equals("photo")) {
					curPhotoList.add(thumbnail);
					photoCount++;
					fileList.add(thumbnail.getPath());
				}
			}
		}
		ExtScreenHelper.ExtLog_Debug("wallpaper_getPhoto_out ");
	}
	
	/**
	 * Supplies one cell per album photo; the item count is photoCount.
	 */
	class GridViewAdpaterPhoto extends BaseAdapter {
        public GridViewAdpaterPhoto(Context context) {
            mContext = context;
        }

        public int getCount() {
            return photoCount;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false tells the list that not all items are enabled.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A cell layout is inflated per resolution code only when there is no recycled view to
            // reuse; codes 5 and 6 share the 1920 cell layout.
            if (convertView == null) {
			    if (ScreenInfo.SCREEN_RESOULUTION == 1) {
			   		convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item854,null);
			    } else if (ScreenInfo.SCREEN_RESOULUTION == 0) {
					  convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item800, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 2) {
					  convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item960, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 3) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1280, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 4) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1184, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 5) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1920,null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 6) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1920,null);
				 } else {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item2560, null);
				 }
            }
           // Stored in the shared field that showImageByAsync and showImageByScroll both use.
           imageView = (MyImageWithBorder)convertView.findViewById(R.id.imageview);
           if (imageView != null) {
        	    imageView.setColour(mBorderColor);
        	    imageView.setBorderWidth(mBorderWidth);
           }
            if (position < photoCount) {
            	// Positions 0..60 go through the async loader; from 61 on, a cell shows only what
            	// myHandler has decoded. Position 60 loads async, and 61 waits for scrolling to
            	// stop.
            	if (position <= COUNT_FIRST_GET) {
            		showImageByAsync(position);
            	} else {
            		showImageByScroll(position);
            	}
            }
            if (imageView != null) {
                // Passes the photo's id and path, read at tap time from curPhotoList[position].
                imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                            Intent intent = new Intent(wallpaper.this,Wallpaperpreview.class);
                            intent.putExtra("IMAGE_ID", curPhotoList.get(position).getId());  //photo  ID
                            intent.putExtra("IMAGE_PATH", curPhotoList.get(position).getPath());
		    		        startActivity(intent);
                    }
	       	 });
                // Dims the background to alpha 100 while pressed and restores 255 on other
                // actions; returning false lets the click listener still fire.
                imageView.setOnTouchListener(new View.OnTouchListener() {
             	    public boolean onTouch(View view, MotionEvent motion) {
             		switch(motion.getAction()) {
             		case MotionEvent.ACTION_DOWN: // pressed down
             			    view.getBackground().setAlpha(100);
             			    view.invalidate();
		    		        break;
		    	   	case MotionEvent.ACTION_UP:
		    		        view.getBackground().setAlpha(255);
                                    view.invalidate();
		    		        break;
		    	case MotionEvent.ACTION_CANCEL:
                            view.getBackground().setAlpha(255);
                            view.invalidate();
		    	default:
		    		        view.getBackground().setAlpha(255);
                                            view.invalidate();
		     	}
			     return false;
                   }
                });
      	  }
           return convertView;
       }

        /**
         * Shows the thumbnail of one of the first items through the async loader
         * @param position item index
         */
        private void showImageByAsync(final int position) {
            // The view is tagged with the photo id so the callback can find, through
            // findViewWithTag, only a view still bound to this id.
            String imageId = curPhotoList.get(position).getId();
            if (imageView != null) {
                imageView.setTag(imageId);
            }
            // Returns a bitmap at once if one is cached, or null; in that case the callback sets
            // the background later when loading finishes.
            Bitmap cachedImage = asyncImageLoader.loadBitmap(imageId, curPhotoList.get(position).getPath(),
                new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageBitmap, String imageId) {
            		    ImageView imageViewByTag = (ImageView)gridView.findViewWithTag(imageId);
            		    if (imageViewByTag != null) {
                		    imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
                		    imageViewByTag.getBackground().setAlpha(255);
                    }
                }
            });
            // Until the async load completes, the cell shows the default image, dimmed to alpha
            // 100.
            if (cachedImage == null) {
            	if (imageView != null) {
            		imageView.setBackgroundDrawable(
            				getResources().getDrawable(R.drawable.photo_default_image));
            		imageView.getBackground().setAlpha(100);
            	}
	       	  } else {
        	    BitmapDrawable cachedImageDrawable = new BitmapDrawable(cachedImage);
                if (imageView != null) {
                    imageView.setBackgroundDrawable(cachedImageDrawable);
                    imageView.getBackground().setAlpha(255);
                }
          }
       }

        /**
         * Shows the bitmap loaded by the scroll handler, or the default image
         * @param position item index
         */
    private void showImageByScroll(final int position) {
    	if (imageView != null) {
    		// Clearing the tag keeps a pending async callback for an earlier id from matching this
    		// reused view.
    		imageView.setTag(null);
    	}
    	// A missing or recycled bitmap shows the dimmed placeholder until the next idle pass
    	// decodes it.
    	if (curPhotoList.get(position).getBitmap() == null || curPhotoList.get(position).getBitmap().isRecycled()) {
    		if (imageView != null) {
    			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_default_image));
    			imageView.getBackground().setAlpha(100);
    		}
    	} else {
    	   Bitmap cachedImage = curPhotoList.get(position).getBitmap();
    	   BitmapDrawable cachedImageDrawable = new BitmapDrawable(cachedImage);
           if (imageView != null) {
	    	 imageView.setBackgroundDrawable(cachedImageDrawable);
	    	 imageView.getBackground().setAlpha(255);
         }
       }
      }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

        /**
         * Returns null for a null or recycled input. Otherwise it returns a copy scaled to the
         * cell size for the current resolution, and recycles the input when a new bitmap was
         * created.
         */
        protected Bitmap scaleImg(Bitmap mImage) {
    	  ExtScreenHelper.ExtLog_Debug("wallpaper_scaleImg_in ");
        if (mImage == null || mImage.isRecycled()) {
        	return null;
          }
	  int newWidth = 128;
	  int newHeight = 168; 
	  // Codes 0 to 6 have fixed pixel sizes; any other code uses 84 dp converted to pixels through
	  // DensityUtil.
	  switch(ScreenInfo.SCREEN_RESOULUTION) {
		   case 0:
			     newWidth = 114;
			     newHeight = 107;
			     break;
		   case 1:
			     newWidth = 114;
			     newHeight = 114;
			     break;
		   case 2:
			     newWidth = 128;
			     newHeight = 128;
			     break;
		   case 3:
		   case 4:
			     newWidth = 168;
			     newHeight = 168;
			     break;
		   case 5:
		   case 6:
			     newWidth = 257;
			     newHeight = 257;
			     break;
		default:
			     newWidth = DensityUtil.dip2px(this, 84);
			     newHeight = DensityUtil.dip2px(this, 84);
	}
	int width = mImage.getWidth();
	int height = mImage.getHeight();
	// Compute the scaling ratio
	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;
	// Set up the scaling matrix
	Matrix matrix = new Matrix();
	matrix.postScale(scaleWidth, scaleHeight);
	// Gets a new picture
	Bitmap newbm = Bitmap.createBitmap(mImage, 0, 0, width, height, matrix,true);
	// Here the input is mBgPreviewBitmap, so the full-size decode is released after each cell.
	if (mImage != newbm) {
        mImage.recycle();
      }
	// Tracked so onDestroy can recycle every preview made.
	mDefaultBitmapList.add(newbm) ;
	ExtScreenHelper.ExtLog_Debug("wallpaper_scaleImg_out ");
	return newbm;
	} 

    /**
     * Left empty: loading is driven only by scroll state changes, not by each scroll step.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}


	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		ExtScreenHelper.ExtLog_Debug("wallpaper_bitmapToDrawable_in ");
		BitmapDrawable d = new BitmapDrawable(bitmap);
		ExtScreenHelper.ExtLog_Debug("wallpaper_bitmapToDrawable_out ");
		return d;
	}

      /*
       * return Default screen mImageNum
       */
    static int getSelectedImageNum() {
        // Gives the position of the last tapped built-in background, or 0 if none has been tapped.
        return mImageNum;
    }

    /**
     * Supplies eleven cells, one for each built-in background from background_a to background_k.
     */
    class GridViewAdpaterDefault extends BaseAdapter {
        public GridViewAdpaterDefault(Context context) {
            mContext = context;
        }
       public int getCount() {
    		return 11;
	       }

   	 public Object getItem(int position) {
    		return position;
	    }

    	public long getItemId(int position) {
    		return position;
	    }

    	 public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
			   if (ScreenInfo.SCREEN_RESOULUTION == 1) {
			   		convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item854,null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 0) {
					  convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item800, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 2) {
					  convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item960, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 3) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1280, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 4) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1184, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 5) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1920, null);
				 } else if (ScreenInfo.SCREEN_RESOULUTION == 6) {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item1920, null);

				 } else {
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_thumbnail_item2560, null);
				 }
       			 }
    		 if (convertView != null) {
				     // The cell view is stored in the shared field before the position-based
				     // decode below.
				     imageView = (MyImageWithBorder)convertView.findViewById(R.id.imageview);
       				 if (imageView != null) {
            				  imageView.setColour(mBorderColor);
            				  imageView.setBorderWidth(mBorderWidth);
       		  		 }
  	       		}
			    if (imageView != null) {
			    // Each call decodes the full resource again and then scales it; any position
			    // outside 0..10 falls back to background_a.
			    switch (position) {
                                case 0:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_a);
    					break;
    				case 1:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_b);
    					break;
    				case 2:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_c);
    					break;
    				case 3:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_d);
    					break;
    				case 4:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_e);
    					break;
    				case 5:
    			    	mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_f);
    			    	break;
    			    case 6:
    			    	mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),	R.drawable.background_g);
    					break;
    			    case 7:
    				    mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_h);
    					break;
    			    case 8:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_i);
    					break;
    				case 9:
    			    	mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_j);
    			    	break;
    				case 10:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.background_k);
    					break;
    		     	default:
    					mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_a);
	  			}
			    	
    			// The position is stored as the view id so the click listener can read it back
    			// from the view it gets.
    			imageView.setId(position);    /*to prepare responding to OnClickListener*/
    			// scaleImg recycles the full decode and records the scaled copy in
    			// mDefaultBitmapList.
    			Drawable thumb = bitmapToDrawable(scaleImg(mBgPreviewBitmap));
       			imageView.setBackgroundDrawable(thumb);
       			imageView.setOnClickListener(new View.OnClickListener() {
       				public void onClick(View view) { 
       					// Set before the preview starts, so getSelectedImageNum returns this
       					// position.
       					mImageNum = view.getId();
            			Intent intent = new Intent(wallpaper.this,Wallpaperpreview.class);
                        startActivity(intent);
       				}
                });
                 imageView.setOnTouchListener(new View.OnTouchListener() {
               
                    public boolean onTouch(View view, MotionEvent motion) {
                         switch(motion.getAction()) {
                                case MotionEvent.ACTION_DOWN: // pressed down
					    view.getBackground().setAlpha(100);
					    view.invalidate();
                                        break;
				case MotionEvent.ACTION_UP:
              				view.getBackground().setAlpha(255);
                                        view.invalidate();
     					break;
				// A cancel also restores the full alpha.
				case MotionEvent.ACTION_CANCEL:
              				view.getBackground().setAlpha(255);
                                        view.invalidate();
				default:
                               				 view.getBackground().setAlpha(255);
                                            		 view.invalidate();
                                      }
				return false;
                        }
                 });
        		}
    		    return convertView;
       }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() {
		ExtScreenHelper.ExtLog_Debug("wallpaper_onDestroy_in ");
		((ToyotaLauncherApp) getApplicationContext()).remove(this);
		// Recycles only the scaled built-in previews and skips null or already recycled ones;
		// photo thumbnails are not released here.
		if (mDefaultBitmapList != null) {
			for (int i = 0; i < mDefaultBitmapList.size(); i++) {
				if ((mDefaultBitmapList.get(i) == null) || (mDefaultBitmapList.get(i).isRecycled())) {
					continue;
				}
				mDefaultBitmapList.get(i).recycle();
			}
			mDefaultBitmapList.clear();
		}
		super.onDestroy();
		ExtScreenHelper.ExtLog_Debug("wallpaper_onDestroy_out ");
	}

    /**
     * Only the idle state starts loading; the fling and touch-scroll states do nothing, so
     * decoding waits until scrolling stops.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ExtScreenHelper.ExtLog_Debug("wallpaper_onScrollStateChanged_in ");
	      switch (scrollState) {
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // Gliding
	    		break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  // scrolling stopped
	    		start = view.getFirstVisiblePosition();
		    	// The last visible index is the first visible position plus the child count minus
		    	// one: with a first position of 20 and 16 children, end = 35.
		    	end	= view.getFirstVisiblePosition() + view.getChildCount() - 1;
		    	Message message = new Message();
		    	message.what = 100;
		    	// Queued instead of run inline, so the decode work runs after this callback
		    	// returns.
		    	myHandler.sendMessage(message);
		    	break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // touch for scrolling
	    		break;
	    }
	    ExtScreenHelper.ExtLog_Debug("wallpaper_onScrollStateChanged_out ");
  }

    /**
     * Left empty; taps are handled by each cell's OnClickListener, which is set in getView.
     */
    public void onItemClick(AdapterView<?> parent, View view,
	    	int position, long id) {
    }

}
