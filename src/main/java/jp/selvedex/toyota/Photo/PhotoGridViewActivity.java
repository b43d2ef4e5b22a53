/*
 * Shows the photos of one folder as a seven-column grid of square thumbnails, and opens
 * PhotoShowActivity either at a tapped photo or as a slide show from the first photo. onCreate
 * reads the folder from the GROUP extra and filters the PhotoManager list into curPhotoList and
 * fileList, whose indices match grid positions, before it binds the adapter. Cells up to position
 * 60 load through AsyncImageLoader. Later cells show a bitmap that myHandler stores once scrolling
 * stops: getBitmap builds the missing visible thumbnails, and bitmaps more than 60 positions
 * outside the visible range are recycled. onDestroy recycles everything kept in the static bitmap
 * list and in both photo lists.
 */
package jp.selvedex.toyota.Photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.AsyncImageLoader;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
*
* Displays photos in grids, and provides photo slide show feature.
*/
public class PhotoGridViewActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static PhotoGridViewActivity activity = null;

	/** Slide show menu item ID. */
	private static final int MENU_SLIDE_SHOW = Menu.FIRST;
	/** Slide show setting menu item ID. */
	private static final int MENU_SLIDE_SHOW_SETTING = Menu.FIRST + 1;
	/** Activity request code. */
	public static final int MOVE_TO_SETTING_RESULT = 0;

	/** Grid view object. */
	private GridView gridView = null;
	/**
	 * Number of photos kept by getPhoto, so it equals curPhotoList.size(); the adapter reports it
	 * as its item count.
	 */
	private int photoCount = 0;
	/** Context. */
	private Context mContext;

	/** {@link GridViewAdpater} object for adapting the grid view. */
	private GridViewAdpater adapter;
	/**
	 * Value of the GROUP extra; a photo belongs to this grid only when its parent directory path
	 * ends with this text.
	 */
	private String group;
	private PhotoManager photoManager;

	/**
	 * Every photo returned by PhotoManager, before filtering by folder and type.
	 */
	private ArrayList<Photos> thumbnailsList = new ArrayList<Photos>();
	/**
	 * Filtered photos in grid order; a grid position is used directly as an index here and in
	 * fileList.
	 */
	private ArrayList<Photos> curPhotoList = new ArrayList<Photos>();
	/**
	 * Paths of curPhotoList in the same order; it is passed to PhotoShowActivity, so IMAGE_POS
	 * indexes into it.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * First and last visible grid positions, written when scrolling goes idle and read by
	 * myHandler.
	 */
	private int start;
	private int end;
	/**
	 * Positions 0 to 60 load through the async loader; the same value is the number of positions
	 * kept cached on each side of the visible range.
	 */
	private static final int COUNT_FIRST_GET = 60;// First time to get number of pictures
	/**
	 * Static, so the list is shared by every instance of this activity; each bitmap made by
	 * getBitmap is added here so that onDestroy can recycle it, even after myHandler has already
	 * recycled it.
	 */
	public static List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	/**
	 * Redraws the grid; getView then reads the bitmaps that myHandler has just stored on the
	 * photos.
	 */
	private Handler handlerForUpdateGridView = null;

	private Thread thubnailThread = null;

	private String albums_TitleName;
	/**
	 * Image view of the cell that getView is binding now; showImageByAsync and showImageByScroll
	 * act on this field, so they must run right after it is set.
	 */
	private ImageView imageView;

	/**
	 * Set by the first thumbnail tap so that repeated taps open only one viewer; onResume clears
	 * it again.
	 */
	private boolean mIsBtnClicked = false;
	private ToyotaLauncherApp app;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		asyncImageLoader.setContext(this);

		// The application keeps a record of this activity until onDestroy removes it.
		app = (ToyotaLauncherApp) getApplicationContext();
		app.add(this);

        // Load layout
        if (1 == ScreenInfo.SCREEN_RESOULUTION) {
            // The layout variant follows the resolution code: 0 gives the 800 layout, 1 the 854, 2
            // the 960, 3 the 1280, 4 the 1184, 5 the 1920, 6 the 1794, and any other value the
            // 2560 layout.
            setContentView(R.layout.photo_thumbnail_list854);
        }
        // WVGA 800x480  Load layout resource
        else if (ScreenInfo.SCREEN_RESOULUTION == 0) {
            setContentView(R.layout.photo_thumbnail_list800);
        } else if (2 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_thumbnail_list960);
        } else if (3 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_thumbnail_list1280);
        } else if (4 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_thumbnail_list1184);
        } else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_thumbnail_list1920);
        } else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_thumbnail_list1794);
        }
        else
        {
            setContentView(R.layout.photo_thumbnail_list2560);
        }

		// This must run before the adapter is bound and the title is set, because both read
		// photoCount and curPhotoList, which it fills.
		showThumbnails();

		gridView = (GridView) findViewById(R.id.mygridview);
		// Show pictures in 7 columns.
		gridView.setNumColumns(7);
		// set up adapter
		adapter = new GridViewAdpater(this);
		gridView.setAdapter(adapter);
		
		int count = 0;
		count = curPhotoList.size();
		StringBuilder sb = new StringBuilder();
		// The title is the folder name with the photo count, for example "Camera(42)".
		sb.append(albums_TitleName).append("(").append(count).append(")");
		setTitle(sb.toString());
		gridView.setOnScrollListener(this);
		// Created without a Looper inside onCreate, so it runs on the main thread; the scroll-idle
		// path that uses it can only start after this assignment.
		handlerForUpdateGridView = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				gridView.invalidateViews();
			}
		};
	}

	/**
	 * When resume, check connection mode. If connection mode has changed, stop this
	 * screen and backs to homescreen.
	 * */
	@Override
	public void onResume() {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onResume_in ");
		super.onResume();
		// Reset item click guard
		mIsBtnClicked = false;

		// Connection mode is checked only when the build is not the third-party variant and the
		// debug menu has not asked to return to the launcher home.
		if (!this.getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)
				&& !App_Debug_MainMenu.isToLauncherHome()) {
			ToyotaExtDeviceSpecInfo mDeviceSpecinfo = RequiredListener.getmDeviceSpecinfo();
			// Connected mode 0 outside the advanced app mode sends the user back through
			// GateWayConnect; CLEAR_TOP removes the activities above it, and the early return
			// skips the exit log.
			if (mDeviceSpecinfo != null && mDeviceSpecinfo.getConnectedMode() == 0
					&& !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
				// Backs to homescreen.
				Intent intent = new Intent();
				intent.setClass(this, GateWayConnect.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				finish();
				return;
			}
		}
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onResume_out ");

	}

	/**
	 * clean up images and bitmap.
	 */
	@Override
	public void onDestroy() {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onDestroy_in ");
		if (thubnailThread != null) {
			thubnailThread.stop();
		}
		// Pending scroll-idle work is dropped so that myHandler cannot call getBitmap or touch
		// bitmaps after they are recycled below.
		myHandler.removeMessages(100);
		for (int i = 0; i < mBitmapList.size(); i++) {
			// The isRecycled test is needed because myHandler may already have recycled bitmaps
			// that are still listed here.
			if (!mBitmapList.get(i).isRecycled()) {
				mBitmapList.get(i).recycle();
			}
		}
		mBitmapList.clear();
		if (photoManager != null) {
			photoManager.releaseBitmap();
		}
		if (thumbnailsList != null && !thumbnailsList.isEmpty()) {
			for (int i = 0; i < thumbnailsList.size(); i++) {
				if (thumbnailsList.get(i) != null) {
					thumbnailsList.get(i).releaseBitmap();
				}
			}
			thumbnailsList.clear();
		}
		if (curPhotoList != null && !curPhotoList.isEmpty()) {
			for (int i = 0; i < curPhotoList.size(); i++) {
				if (curPhotoList.get(i) != null) {
					curPhotoList.get(i).releaseBitmap();
				}
			}
			curPhotoList.clear();
		}
		// Recycling happens before the activity is removed from the application record and before
		// the superclass teardown.
		app.remove(this);
		super.onDestroy();
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onDestroy_out ");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onCreateOptionsMenu_in ");
		// Create menu item.
		menu.add(0, MENU_SLIDE_SHOW, 1, R.string.STR_01_07_02_ID_01);
		// getItem(0) and getItem(1) refer to the two items just added, which assumes the menu was
		// empty beforehand.
		menu.getItem(0).setIcon(R.drawable.icon_slidershow);
		menu.add(0, MENU_SLIDE_SHOW_SETTING, 2, R.string.STR_01_07_03_ID_06);
		menu.getItem(1).setIcon(R.drawable.icon_setting);
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onCreateOptionsMenu_out ");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Slide show and slide show settings.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onOptionsItemSelected_in ");
		// When the slide show menu is selected,
		// play all the photo in the folder from the first photo.
		if (item.getItemId() == MENU_SLIDE_SHOW) {
			startSlideShow();
		}

		// If selected slide show setting, go to slide show setting.
		else if (item.getItemId() == MENU_SLIDE_SHOW_SETTING) {
			Intent intent = new Intent(this, SettingPreference.class);
			startActivityForResult(intent, MOVE_TO_SETTING_RESULT);
		}
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onOptionsItemSelected_out ");
		// Returns true for every item, so the menu event is consumed even when the ID matches
		// neither entry.
		return true;
	}

	/**
	 * Play all the photos from the first photo which contained in the current
	 * folder.
	 */
	private void startSlideShow() {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_startSlideShow_in ");
		Intent intent = new Intent(this, PhotoShowActivity.class);
		// Position 0 together with IMAGE_PLAY and IMAGE_SLIDE_SHOW set to true starts automatic
		// playback from the first photo of fileList.
		intent.putExtra("IMAGE_POS", 0);
		intent.putExtra("IMAGE_FILELIST", fileList);
		intent.putExtra("IMAGE_PLAY", true);
		intent.putExtra("IMAGE_SLIDE_SHOW", true);
		// Start the activity of reading an image
		startActivity(intent);
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_startSlideShow_out ");
	}

	/** Get instance */
	public static PhotoGridViewActivity getInstance() {
		return activity;
	}

	/**
	 * showThumbnails
	 */
	private void showThumbnails() {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_showThumbnails_in ");
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		// GROUP is the folder path; the title uses the text after its last slash, so
		// "/sdcard/DCIM/Camera" gives "Camera", and a path with no slash gives the whole string
		// because lastIndexOf returns -1.
		group = extras.getString("GROUP");
		int lastIndexOf = group.lastIndexOf("/");
		albums_TitleName = group.substring(lastIndexOf + 1, group.length());
		photoManager = new PhotoManager();
		photoManager.setContext(this);
		// PhotoManager loads its full list first; getPhoto then narrows that list to this folder.
		photoManager.getPhoto();
		this.thumbnailsList = photoManager.getPhotosList();

		getPhoto();
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_showThumbnails_out ");
	}

	/**
	 * Loads the thumbnail of the given photo, rotated by its EXIF orientation,
	 * cropped to a square and scaled to 112x112.
	 */
    private void getBitmap(int i) {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_getBitmap_in ");
		Bitmap bitmap = null;
		// Use the compressed image.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// A missing or unreadable EXIF orientation falls back to 0, so the thumbnail is left
		// unrotated.
		int angle = 0;
		try {
			// Read the orientation from the EXIF data
			ExifInterface exifInterface = new ExifInterface(curPhotoList.get(i).getPath());
			switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			default:
				angle = 0;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			angle = 0;
		}

		// Loads the MediaStore mini thumbnail by the photo's numeric ID; when it returns null
		// nothing is stored, so the photo stays without a bitmap and is tried again on the next
		// scroll-idle pass.
		Bitmap mThumbnailPhoto = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
				Long.parseLong(curPhotoList.get(i).getId()), MediaStore.Images.Thumbnails.MINI_KIND, options);
		if (mThumbnailPhoto != null && !mThumbnailPhoto.isRecycled()) {
			if (angle != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				bitmap = Bitmap.createBitmap(mThumbnailPhoto, 0, 0, mThumbnailPhoto.getWidth(),
						mThumbnailPhoto.getHeight(), matrix, true);
			}
			// Crop sizes come from the unrotated thumbnail. A 512x384 thumbnail gives startX = 64
			// and a 384x384 square; if it was rotated by 90 degrees the copy is 384 wide, 64 + 384
			// >= 384 holds, and the square is taken from the origin instead.
			Bitmap croppedBitmap = null;
			int wh = mThumbnailPhoto.getHeight();
			int ww = mThumbnailPhoto.getWidth();
			if (ww > wh) {
				int startX = (ww - wh) / 2;
				if (bitmap != null) {
					if (startX + wh >= bitmap.getWidth()) {
						croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, wh, wh);
					} else {
						croppedBitmap = Bitmap.createBitmap(bitmap, startX, 0, wh, wh);
					}
				} else {
					croppedBitmap = Bitmap.createBitmap(mThumbnailPhoto, startX, 0, wh, wh);
				}
			} else if (wh > ww) {
				int startY = (wh - ww) / 2;
				if (bitmap != null) {
					if (startY + ww >= bitmap.getHeight()) {
						croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, ww, ww);
					} else {
						croppedBitmap = Bitmap.createBitmap(bitmap, 0, startY, ww, ww);
					}
				} else {
					croppedBitmap = Bitmap.createBitmap(mThumbnailPhoto, 0, startY, ww, ww);
				}
			} else {
				// Square thumbnails are copied whole, using the rotated copy when one exists.
				croppedBitmap = Bitmap.createBitmap(bitmap != null ? bitmap : mThumbnailPhoto, 0, 0, ww, wh);
			}

			Bitmap scaleBitmap = null;
			if (croppedBitmap != null) {
				// Every thumbnail ends up at 112x112, whatever the source size.
				scaleBitmap = Bitmap.createScaledBitmap(croppedBitmap, 112, 112, true);
			} else {
				scaleBitmap = Bitmap.createScaledBitmap(bitmap, 112, 112, true);
			}
			// Each intermediate is recycled only when it is a different object from the result,
			// because the platform scaling and copying calls can return their source bitmap
			// unchanged.
			if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
				if (scaleBitmap != null && !scaleBitmap.equals(croppedBitmap)) {
					croppedBitmap.recycle();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				if (scaleBitmap != null && !scaleBitmap.equals(bitmap)) {
					bitmap.recycle();
				}
			}
			if (mThumbnailPhoto != null && !mThumbnailPhoto.isRecycled()) {
				if (scaleBitmap != null && !scaleBitmap.equals(mThumbnailPhoto)) {
					mThumbnailPhoto.recycle();
				}
			}
			// The result is stored on the photo, where getView and myHandler read it, and in the
			// static list used for cleanup.
			mBitmapList.add(scaleBitmap);
			curPhotoList.get(i).setBitmap(scaleBitmap);
			ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_getBitmap_out ");
		}
	}

	/**
	 * Get all files of the current a folder.
	 */
	private void getPhoto() {
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_getPhoto_in ");
		// For example, with group "DCIM/Camera" the path "/sdcard/DCIM/Camera/a.jpg" has parent
		// "/sdcard/DCIM/Camera" and is kept; paths without a slash or directly under "/" are
		// skipped.
		for (Photos photos : thumbnailsList) {
			String path = photos.getPath();
			int lastIndexOf = path.lastIndexOf("/");
			if (lastIndexOf <= 0 || !path.substring(0, lastIndexOf).endsWith(group)) {
				continue;
			}
			if (!photos.getType().equals("photo")) {
				continue;
			}
			// All three additions happen together, which keeps list indices, photoCount and
			// fileList in step.
			curPhotoList.add(photos);
			photoCount++;
			fileList.add(photos.getPath());
		}
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_getPhoto_out ");
	}

	class GridViewAdpater extends BaseAdapter {

		public GridViewAdpater(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Uses photoCount, so the grid shows only the filtered photos.
			return photoCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			
			// A new cell is inflated only when the grid has no recycled view to reuse; the layout
			// variant follows the same resolution codes as onCreate.
			if (view == null) {
				// Set item layout
	            if (1 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item854, null);
	            }
	            // WVGA 800x480  Load layout resource
	            else if (ScreenInfo.SCREEN_RESOULUTION == 0) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item800, null);
	            } else if (2 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item960, null);
	            } else if (3 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item1280, null);
	            } else if (4 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item1184, null);
	            } else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item1920, null);
	            } else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item1794, null);
	            }
	            else
	            {
	                view = LayoutInflater.from(mContext).inflate(R.layout.photo_thumbnail_item2560, null);
	            }
			}
			imageView = (ImageView) view.findViewById(R.id.imageview);

			if (position < photoCount) {

				// Positions 0 to 60 use the async loader; later positions rely on bitmaps that
				// myHandler stored after scrolling stopped, and show the placeholder until then.
				if (position <= COUNT_FIRST_GET) {
					showImageByAsync(position);
				} else {
					showImageByScroll(position);
				}
			}

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The guard stays set after the viewer starts, so further taps are ignored
					// until onResume.
					if (!mIsBtnClicked) {
						mIsBtnClicked = true;

						Intent intent = new Intent(PhotoGridViewActivity.this, PhotoShowActivity.class);
						// The captured position indexes fileList, because fileList follows grid
						// order.
						intent.putExtra("IMAGE_POS", position);
						intent.putExtra("IMAGE_FILELIST", fileList);
						intent.putExtra("IMAGE_PLAY", false);
						// Start the Activity that reads an image.
						PhotoGridViewActivity.this.startActivity(intent);
					}

				}
			});
			
			imageView.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Dims the pressed cell and restores full opacity on release or on any
						// other action; returning false lets the click listener still fire.
						v.getBackground().setAlpha(100); 
						v.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						v.getBackground().setAlpha(255); 
						v.invalidate();
						break;
					default:
						v.getBackground().setAlpha(255); 
						v.invalidate();
						break;
					}
					return false;
				}
				
			});

			return view;
		}

		private void showImageByAsync(int position) {
			String tag = curPhotoList.get(position).getId();
			// The photo ID is used as the view tag so that the loader callback finds the cell by
			// tag; a reused cell given another tag does not receive an image meant for a different
			// photo.
			imageView.setTag(tag);
			Bitmap bitmap = asyncImageLoader
					.loadBitmap(tag, curPhotoList.get(position).getPath(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String tag) {
							// The callback looks the view up again instead of using the imageView
							// field, which will by then point at whatever cell was bound last.
							ImageView imageView = (ImageView) gridView.findViewWithTag(tag);
							if (imageView != null) {
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								imageView.getBackground().setAlpha(255);
							}
						}
					});
			if (bitmap != null && !bitmap.isRecycled()) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(drawable);
				imageView.getBackground().setAlpha(255);
			} else {
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_default_image));
				// Placeholders are drawn at alpha 100 and loaded images at alpha 255.
				imageView.getBackground().setAlpha(100);
			}
		}

		private void showImageByScroll(int position) {
			// Clearing the tag stops a pending async callback for this reused cell's previous
			// photo from finding it.
			imageView.setTag(null);
			if(curPhotoList.get(position).getBitmap()!=null&&!curPhotoList.get(position).getBitmap().isRecycled()){
				Bitmap bitmap = curPhotoList.get(position).getBitmap();
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(drawable);
				imageView.getBackground().setAlpha(255);
			}else{
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_default_image));
				imageView.getBackground().setAlpha(100);
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/** Load the visible images once scrolling stops. **/
	@Override
	public void onScrollStateChanged(AbsListView ab, int state) {
		
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onScrollStateChanged_in ");
		if (state == SCROLL_STATE_IDLE) {// When scroll is in idle, reset the attribute
			start = ab.getFirstVisiblePosition();
			// For example, a first visible position of 14 with 21 child views gives end = 34.
			end = start + ab.getChildCount() - 1;

			Message message = new Message();
			message.what = 100;
			// The window is handed to myHandler, which loads the visible thumbnails on the main
			// thread.
			myHandler.sendMessage(message);
		}
		ExtScreenHelper.ExtLog_Debug("PhotoGridViewActivity_onScrollStateChanged_out ");
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (curPhotoList.isEmpty()) {
					return;
				}
				// Builds any missing bitmap in the visible range. Each redraw request is queued,
				// so the grid redraws only after this whole pass finishes.
				for (int i = start; i <= end; i++) {
					if(curPhotoList.get(i).getBitmap()==null){
						getBitmap(i);
					}
					Message message = new Message();
					handlerForUpdateGridView.sendMessage(message);
				}
				// Bitmaps from 60 positions past the visible end onward are freed and set to null,
				// so getBitmap rebuilds them when they come back into view.
				int recyleNum = end + COUNT_FIRST_GET;
				if (start != 0) {
					// With start 140 and end 160, positions 0 to 79 and 220 to the end are
					// released, and 80 to 219 keep their bitmaps.
					for (int j = 0; j < start - COUNT_FIRST_GET; j++) {
						if (curPhotoList.get(j).getBitmap()!=null&&!curPhotoList.get(j).getBitmap().isRecycled()) {
							curPhotoList.get(j).getBitmap().recycle();
							curPhotoList.get(j).setBitmap(null);
						}
						Message message = new Message();
						handlerForUpdateGridView.sendMessage(message);
					}
				}
				for (int m = recyleNum; m < curPhotoList.size(); m++) {
					if (curPhotoList.get(m).getBitmap()!=null&&!curPhotoList.get(m).getBitmap().isRecycled()) {
						curPhotoList.get(m).getBitmap().recycle();
						curPhotoList.get(m).setBitmap(null);
					}
					Message message = new Message();
					handlerForUpdateGridView.sendMessage(message);
				}
			}

			super.handleMessage(msg);
		}
	};

}
