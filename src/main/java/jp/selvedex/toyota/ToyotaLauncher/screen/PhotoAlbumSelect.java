/*
 * Lists photo folders so the user can pick a source for the wallpaper screen. onCreate picks
 * layouts for the screen resolution, has PhotoManager load photos, and copies its folder names,
 * folder thumbnails and photo list into fields that MyListAdapter reads by position. A header row
 * above the folders offers a pick with no folder. Every click sets the wallpaper type on the
 * application object and starts the wallpaper activity, passing the folder for folder rows.
 * onDestroy recycles the loaded bitmaps and unregisters from the application object.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.Photo.PhotoManager;
import jp.selvedex.toyota.Photo.Photos;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;

public class PhotoAlbumSelect extends BaseActivity {

	private ToyotaLauncherApp app;
	private Context mContext;
	private PhotoManager photoManager;
	/**
	 * Save the folder names
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	/**
	 * Save the folder thumbnails
	 */
	private ArrayList<Bitmap> groupBitmap = new ArrayList<Bitmap>();
	/**
	 * Save the thumbnails
	 */
	private ArrayList<Photos> thumbnailsList = new ArrayList<Photos>();
	private MyListAdapter adapter;
	/**
	 * Row and header layout ids, chosen in onCreate to match the screen; MyListAdapter inflates
	 * rows from photo_group_item_id.
	 */
	private int photo_group_item_id = 0;
	private int mPhoto_Album_Select_List_Header_Id = 0;
	/**
	 * Blocks a second tap from launching the wallpaper screen twice. It is set on the first click
	 * and cleared in onResume when this screen comes back to the front.
	 */
	private boolean mIsBtnClicked = false;

	@Override
	public void onCreate(Bundle UTSavedInstanceState) {
		super.onCreate(UTSavedInstanceState);
		app = (ToyotaLauncherApp) getApplicationContext();
		this.app.add(this);
		setTitle(R.string.STR_01_01_09_ID_05);
		// Chooses the screen, row and header layouts together from ScreenInfo.SCREEN_RESOULUTION;
		// values 5 and 6 share the 1920x1080 set, and any other unlisted value uses the 2560x1440
		// set.
		if (1 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select);
			photo_group_item_id = R.layout.photo_album_select_list_item;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header;
		} else if (0 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select800);
			photo_group_item_id = R.layout.photo_album_select_list_item800;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_800x480;
		} else if (4 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select1184);
			photo_group_item_id = R.layout.photo_album_select_list_item1184;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_1184x720;
		} else if (2 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select960);
			photo_group_item_id = R.layout.photo_album_select_list_item960;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_960x540;
		} else if (3 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select1280);
			photo_group_item_id = R.layout.photo_album_select_list_item1280;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_1280x720;
		} else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select1920);
			photo_group_item_id = R.layout.photo_album_select_list_item1920;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_1920x1080;
		} else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
			setContentView(R.layout.photo_album_select1920);
			photo_group_item_id = R.layout.photo_album_select_list_item1920;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_1920x1080;
		} else {
			setContentView(R.layout.photo_album_select2560);
			photo_group_item_id = R.layout.photo_album_select_list_item2560;
			mPhoto_Album_Select_List_Header_Id = R.layout.photo_album_select_list_header_2560x1440;
		}

		// getPhoto is called after setContext and before the three getters, whose results replace
		// the empty lists created with the fields and are read by the adapter and onDestroy.
		photoManager = new PhotoManager();
		photoManager.setContext(this);
		photoManager.getPhoto();
		groupList = photoManager.getGroupList();
		groupBitmap = photoManager.getGroupBitmap();
		thumbnailsList = photoManager.getPhotosList();

		ListView photoAlbumSelectListView = (ListView) findViewById(R.id.photoAlbumSelectListView);
		View listViewHeaderView = LayoutInflater.from(this).inflate(
				mPhoto_Album_Select_List_Header_Id, null);
		TextView listHeaderTextView = (TextView) listViewHeaderView
				.findViewById(R.id.textView_list_header);
		listHeaderTextView.setText(R.string.STR_01_01_09_ID_06);
		// The header takes list position 0, so adapter row n reaches the click listener as
		// position n + 1.
		photoAlbumSelectListView.addHeaderView(listViewHeaderView);
		adapter = new MyListAdapter(this);
		photoAlbumSelectListView.setAdapter(adapter);

		photoAlbumSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mIsBtnClicked)
					return;

				mIsBtnClicked = true;
				// Both branches open the wallpaper screen; setWallpaperType records which kind of
				// pick was made, and only a folder row adds its groupList entry under the "GROUP"
				// key.
				Intent intent = new Intent(PhotoAlbumSelect.this,
						wallpaper.class);
				// position 0 is the list header
				if (position == 0) {
					((ToyotaLauncherApp) getApplicationContext())
							.setWallpaperType(true);
					PhotoAlbumSelect.this.startActivity(intent);
				} else {
					((ToyotaLauncherApp) getApplicationContext())
							.setWallpaperType(false);
					Bundle bundle = new Bundle();
					// Subtracts 1 for the header: a click at position 3 sends groupList.get(2).
					bundle.putString("GROUP", groupList.get(position - 1));
					intent.putExtras(bundle);
					PhotoAlbumSelect.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsBtnClicked = false;
	}

	@Override
	public void onDestroy() {
		// Releases bitmaps in this order: the manager's own, then each photo's, then each folder
		// thumbnail not yet recycled. The lists are then cleared, so this activity holds no
		// recycled bitmaps.
		if (null != photoManager) {
			photoManager.releaseBitmap();
		}

		if (null != thumbnailsList && !thumbnailsList.isEmpty()) {
			for (int i = 0; i < thumbnailsList.size(); i++) {
				thumbnailsList.get(i).releaseBitmap();
			}
			thumbnailsList.clear();
		}

		if (null != groupBitmap && !groupBitmap.isEmpty()) {
			for (int i = 0; i < groupBitmap.size(); i++) {
				if (!groupBitmap.get(i).isRecycled()) {
					groupBitmap.get(i).recycle();
				}
			}
			groupBitmap.clear();
		}

		// Undoes the app.add(this) made in onCreate.
		if (null != app) {
			app.remove(this);
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Shows one row per folder name. The constructor stores the context in the activity's mContext
	 * field, which getView uses to inflate rows.
	 */
	class MyListAdapter extends BaseAdapter {

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count comes from groupList alone; getView expects groupBitmap to have an entry
			// at every index of groupList.
			return groupList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						photo_group_item_id, null);
			}
			TextView photoAlbumNameTextView = (TextView) convertView
					.findViewById(R.id.photoAlbumNameTextView);

			ImageView photoAlbumThumbnailImageView = (ImageView) convertView
					.findViewById(R.id.photoAlbumThumbnailImageView);
			Bitmap mBitmap = groupBitmap.get(position);
			// A null or recycled thumbnail is not set, so a reused row keeps whatever image it
			// showed before.
			if (null != mBitmap && !mBitmap.isRecycled()) {
				photoAlbumThumbnailImageView.setImageBitmap(mBitmap);
			}
			String photoAlbumName = groupList.get(position);
			// Keeps only the part after the last '/': "/storage/DCIM/Camera" becomes "Camera". A
			// name with no '/' gives lastIndexOf -1, so the substring starts at 0 and the whole
			// name is kept.
			photoAlbumName = photoAlbumName.substring(
					photoAlbumName.lastIndexOf("/") + 1,
					photoAlbumName.length());
			photoAlbumNameTextView.setText(photoAlbumName);
			return convertView;
		}

		/**
		 * Returning false makes ListView check isEnabled for each position, and this adapter
		 * leaves that at the BaseAdapter default.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

	}
}
