/*
 * Shows a list of photo folders found in the device's image store and opens PhotoGridViewActivity
 * for the folder the user taps. Each row shows a thumbnail, the folder's last path segment and its
 * photo count. onCreate picks layouts for the screen resolution and has PhotoManager query the
 * images. It then takes the manager's group names, group thumbnails and photo records, where the
 * group names and thumbnails share one index order with the adapter rows. onResume may send the
 * user to GateWayConnect and close this screen, and onDestroy recycles the bitmaps and unregisters
 * the activity from the application object.
 */
package jp.selvedex.toyota.Photo;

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
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Show pictures
 */
public class PhotoGroupActivity extends BaseActivity {

    // mContext for the context used by the list adapter
    private Context mContext;

    // groupLists to store the name of photos's directory
    private ArrayList<String> groupList = new ArrayList<String>();

    // groupBitmap to store the bitmap of the directory
    private ArrayList<Bitmap> groupBitmap = new ArrayList<Bitmap>();

    // thumbnailsList to store the information of all photos
    private ArrayList<Photos> thumbnailsList = new ArrayList<Photos>();

    // Photo Manager object
    private PhotoManager photoManager;

    /**
     * Application object; onCreate registers this activity with it and onDestroy removes it again.
     */
    private ToyotaLauncherApp app;

    private MyListAdapter adapter;
    
    /**
     * Layout resource for one list row, chosen in onCreate together with the screen layout so rows
     * match the screen size; getView inflates it.
     */
    private int photo_group_item_id = 0;
    /**
     * Scratch counter used by getView; it is reset to zero after each row so counts don't carry
     * over from one row to the next.
     */
    private int photoCount = 0;
    /**
     * Set on the first row tap so repeated taps start only one grid screen; onResume clears it
     * when the user comes back.
     */
    private boolean mIsBtnClicked = false;

    /**
     * Called When the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a ToyotaLauncherApp.
        app = (ToyotaLauncherApp) this.getApplicationContext();
        app.add(this);
        setTitle(R.string.STR_01_07_01_ID_01);
        // SCREEN_RESOULUTION values 0 to 6 select matching screen and row layouts, with 5 and 6
        // both using the 1920 layouts; any other value falls through to the 2560 layouts.
        if (1 == ScreenInfo.SCREEN_RESOULUTION){
            setContentView(R.layout.photo_group854);
            photo_group_item_id = R.layout.photo_group_item854;
        } else if (ScreenInfo.SCREEN_RESOULUTION == 0) {
            setContentView(R.layout.photo_group800);
            photo_group_item_id = R.layout.photo_group_item800;
        }else if (2 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_group960);
            photo_group_item_id = R.layout.photo_group_item960;
        }else if(3 == ScreenInfo.SCREEN_RESOULUTION){
            setContentView(R.layout.photo_group1280);
            photo_group_item_id = R.layout.photo_group_item1280;
        } else if(4 == ScreenInfo.SCREEN_RESOULUTION){
            setContentView(R.layout.photo_group1184);
            photo_group_item_id = R.layout.photo_group_item1184;
        } 
        else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_group1920);
            photo_group_item_id = R.layout.photo_group_item1920;
        }
        else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
            setContentView(R.layout.photo_group1920);
            photo_group_item_id = R.layout.photo_group_item1920;
        }
        else{
            setContentView(R.layout.photo_group2560);
            photo_group_item_id = R.layout.photo_group_item2560;
        }

        
        
        // get and store photos in SD card
        photoManager = new PhotoManager();
        // The context must be set before getPhoto, which uses it for the content resolver query.
        photoManager.setContext(this);
        photoManager.getPhoto();

        // get the group list, group bitmap, thumbnails list from photoManager
        groupList = photoManager.getGroupList();
        // getGroupBitmap builds one thumbnail per entry of the group list, so it must run after
        // getPhoto; all three lists are the manager's own list objects, not copies.
        groupBitmap = photoManager.getGroupBitmap();
        thumbnailsList = photoManager.getPhotosList();

        // ListView
        ListView photolListView = (ListView) findViewById(R.id.photoGroupListView);
        adapter = new MyListAdapter(this);
        photolListView.setAdapter(adapter);

        photolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // While the flag is set, further taps are ignored until onResume runs again, for
                // example after returning from the grid screen.
                if (!mIsBtnClicked) {
                    mIsBtnClicked = true;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(PhotoGroupActivity.this,
                        PhotoGridViewActivity.class);
                    // The grid screen receives the full directory path of the tapped folder under
                    // the key GROUP.
                    bundle.putString("GROUP", groupList.get(position));
                    intent.putExtras(bundle);
                    PhotoGroupActivity.this.startActivity(intent);
                }
            }
        });
     }

    public void onResume() {
    	ExtScreenHelper.ExtLog_Debug("PhotoGroupActivity_onResume_in ");
        super.onResume();
        mIsBtnClicked = false;
        // The gateway check runs only when the boolean resource isForThirdParty is false and the
        // debug menu's launcher-home switch is off.
        if (!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)
                && !App_Debug_MainMenu.isToLauncherHome()) {
            ToyotaExtDeviceSpecInfo tedsi = RequiredListener.getmDeviceSpecinfo();
            // A connected mode of 0 outside advanced app mode sends the user to GateWayConnect;
            // CLEAR_TOP and finish remove this screen, and the early return skips the closing log.
            if (tedsi != null
                    && tedsi.getConnectedMode() == 0
                    && !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
                Intent StartGWConnectActivity = new Intent();
                StartGWConnectActivity.setClass(this, GateWayConnect.class);
                StartGWConnectActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(StartGWConnectActivity);
                finish();
                return;
            }
        }
        ExtScreenHelper.ExtLog_Debug("PhotoGroupActivity_onResume_out ");
    }

    // Release the Bitmap
    public void onDestroy() {
        ExtScreenHelper.ExtLog_Debug("PhotoGroupActivity_onDestroy_in ");
        // The manager recycles the group bitmaps and clears its lists, and the activity holds
        // those same list objects, so the loops below find them already empty whenever the manager
        // exists.
        if (photoManager != null){
            photoManager.releaseBitmap();
        }

        if (null != thumbnailsList && !thumbnailsList.isEmpty()) {
            for (int i = 0; i < thumbnailsList.size(); i++){
                thumbnailsList.get(i).releaseBitmap();
            }
            thumbnailsList.clear();
        }

        if (null != groupBitmap && !groupBitmap.isEmpty()) {
            for (int i = 0; i < groupBitmap.size(); i++){
                if (!groupBitmap.get(i).isRecycled()){
                    groupBitmap.get(i).recycle();
                }
            }
            groupBitmap.clear();
        }

        if (app != null){
            app.remove(this);
        }

        super.onDestroy();
        ExtScreenHelper.ExtLog_Debug("PhotoGroupActivity_onDestroy_out ");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    /**
     * List Adapter for ListView
     */
    class MyListAdapter extends BaseAdapter {

        /**
         * Stores the given context in the activity's mContext field, which getView uses to inflate
         * rows.
         */
        public MyListAdapter(Context context) {
            mContext = context;
        }

        /**
         * One row per folder in groupList.
         */
        public int getCount() {
            return groupList.size();
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Returns the position itself rather than a data object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row view when the list passes one in, and inflates the chosen
            // row layout only otherwise.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                		photo_group_item_id, null);
            }

            TextView textView = (TextView) view
                    .findViewById(R.id.photoGrouptextView);

            TextView countTextView = (TextView) view
                    .findViewById(R.id.photoGroupCountTextView);

            ImageView imageView = (ImageView) view
                    .findViewById(R.id.photoGroupImageView);
            // groupBitmap is indexed like groupList; a missing or already recycled bitmap leaves
            // the image empty instead of drawing a recycled bitmap.
            Bitmap bitmap = groupBitmap.get(position);

            if (bitmap != null && !bitmap.isRecycled()){
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(null);
            }

            // show the photo count and group name
            String tmpName = groupList.get(position);
            // Counts photos of type photo whose parent directory path ends with this group's path,
            // scanning the whole photo list for every row; for example, two files in
            // /sdcard/DCIM/Camera show as (2).
            for (Photos phtot2 : thumbnailsList) {
                String photoPath = phtot2.getPath();
                int photoPosition = photoPath.lastIndexOf("/");
                if ((photoPosition > 0) && (photoPath.substring(0, photoPosition).endsWith(tmpName))){
                    if (phtot2.getType().equals("photo")){
                        photoCount++;
                    }
                }
            }
            countTextView.setText("(" + String.valueOf(photoCount) + ")");

            photoCount = 0;
            // Shows only the text after the last slash, so /sdcard/DCIM/Camera appears as Camera.
            textView.setText(tmpName.substring(tmpName.lastIndexOf("/")+1, tmpName.length()));

            return view;
        }
    }
}
