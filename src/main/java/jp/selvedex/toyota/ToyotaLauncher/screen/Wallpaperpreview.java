/*
 * Shows a wallpaper in a one-item gallery, lets the user zoom and pan it, and saves the chosen
 * visible region to shared preferences. onCreate reads a photo id and path, picks a layout, and
 * measures the preview area. It then either decodes a built-in background chosen by
 * wallpaper.getSelectedImageNum() or decodes the user's photo through WallPaperUtil, keeping the
 * result in mBgPreviewBitmap, which ImageAdapter shows. Gestures reach this activity through a
 * GestureDetector: double tap toggles zoom, a two-finger move pinch-zooms, and one finger pans.
 * The OK button converts the selected view's image matrix into source-bitmap coordinates, stores
 * them, and finishes.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class Wallpaperpreview extends Activity implements OnItemSelectedListener
        , OnGestureListener
        , OnDoubleTapListener
        {
	/**
	 * Set to 1 by every layout branch in onCreate except cases 5 and 6, which leave it at 0.
	 */
	private int mBorderWidth = 0;
	private String mPhotoId = null;
	private String mPhotoPath = null;

	private ImageButton mMatchButton = null;
	private ImageView mImageView_fill_type = null;

	/**
	 * Filled from the gallery's layout params by checkPreviewHeightAndWidth; -1 equals
	 * MATCH_PARENT, which is what triggers the width fallback there.
	 */
	private int mPreviewWidth = -1;
	private int mPreviewHeight = -1;

	/**
	 * Passed to WallPaperUtil when the photo is decoded, flipped by changeFillType, and saved
	 * under FILL_TYPE_KEY when OK is pressed.
	 */
	private int mFillType = FILL_TYPE_HEIGHT;

	public static final int BACKGROUND_TYPE_DEFAULT = 0;
	public static final int BACKGROUND_TYPE_PHOTO = 1;
	public static final String BACKGROUND_TYPE = "BACKGROUND_TYPE";


	public static final int FILL_TYPE_HEIGHT = 0;
	public static final int FILL_TYPE_WIDTH = 1;
	public static final String FILL_TYPE_KEY = "FILL_TYPE";

	/**
	 * Used as the intent extra key, the saved-state key and the shared-preferences key for the
	 * photo path.
	 */
	public static final String PHOTO_PATH_KEY = "IMAGE_PATH";
	public static final String SETTING_INFO="setting_infos";

	/**
	 * A non-null value under this key puts the screen in photo mode; null means a built-in
	 * background is previewed.
	 */
	private static final String PHOTO_ID_KEY = "IMAGE_ID";

	/**
	 * Pinch zoom clamps mImageScaleRate to this range, and double tap zooms straight to the
	 * maximum.
	 */
	private static final float MIN_SCALE_RATE = 1;
	private static final float MAX_SCALE_RATE = 3.0f;


	private ImageAdapter adapter;
	/**
	 * Reset on every onDown so each pinch measures its ratio from a fresh baseline.
	 */
	private ScaleChangeRate mScaleRate = new ScaleChangeRate();
	private GestureDetector mGestureDetector;

	/**
	 * Holds the preview size set in checkPreviewHeightAndWidth, so that call must come before
	 * getRawBitmap or scaleAsFillType.
	 */
	private WallPaperUtil bitmapUtil = new WallPaperUtil();
	/**
	 * Size of the decoded source before scaling to the preview; the OK handler divides these by
	 * the preview bitmap size to map preview coordinates back to the source.
	 */
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;

	/**
	 * Cumulative zoom for the selected view, multiplied by each pinch step and reset to 1 or
	 * MAX_SCALE_RATE by double tap and fill-type changes.
	 */
	private float mImageScaleRate = 1.0f;
	/**
	 * Every bitmap made by scaleImg is added here, and onDestroy recycles and clears them all;
	 * being static, the list is shared by every instance of this activity.
	 */
	public static List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	/**
	 * The one image the adapter shows and the OK handler measures against.
	 */
	private Bitmap mBgPreviewBitmap;
	/**
	 * Latched from mPosition on the first onScroll and compared with it afterwards to decide when
	 * to report over-scroll.
	 */
	private int startPosition = -1;

	private PhotoShowGallery mGallery;
	private int mPosition;

	/**
	 * Indices returned by wallpaper.getSelectedImageNum(), each mapped to one drawable in
	 * previewWallpaper.
	 */
	private final int background1=0;
	private final int background2=1;
	private final int background3=2;
	private final int background4=3;
	private final int background5=4;
	private final int background6=5;
	private final int background7=6;
	private final int background8=7;
	private final int background9=8;
	private final int background10=9;
	private final int background11=10;

	/**
	 * Preference key under which the built-in background index is stored.
	 */
	public final String BcakGround="BACKGROUND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	ExtScreenHelper.ExtLog_Debug("onCreate INT");
		// Asks for a 32-bit RGBA window surface for the preview.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The saved-instance bundle is read only when getIntent() returns null; otherwise the
		// intent extras win, even if they are absent.
		Intent intent = getIntent();
		if (null != intent) {
			mPhotoId = intent.getStringExtra(PHOTO_ID_KEY);
			mPhotoPath = intent.getStringExtra(PHOTO_PATH_KEY);
		} else {
			if (null != savedInstanceState) {
				mPhotoId = savedInstanceState.getString(PHOTO_ID_KEY);
				mPhotoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
			}
		}

        // Each case of ScreenInfo.SCREEN_RESOULUTION picks its own layout; cases 5 and 6 share one
        // layout, and any unlisted value falls to the default layout.
        switch (ScreenInfo.SCREEN_RESOULUTION) {
        case 0:
            mBorderWidth = 1;
            setContentView(R.layout.wallpaperpreview_800x480);
            break;
        case 1:
            mBorderWidth = 1;
            setContentView(R.layout.wallpaperpreview);
            break;
        case 3:
            mBorderWidth = 1;
            setContentView(R.layout.wallpaperpreview_1280x720);
            break;
		case 4:
			mBorderWidth = 1;
			setContentView(R.layout.wallpaperpreview_1184x720);
			break;
        case 5:
            setContentView(R.layout.wallpaperpreview_1920x1180);
            break;
        case 2:
            mBorderWidth = 1;
            setContentView(R.layout.wallpaperpreview_960x540);
            break;
		case 6:
			setContentView(R.layout.wallpaperpreview_1920x1180);
			break;
        default:
            mBorderWidth = 1;
            setContentView(R.layout.wallpaperpreview_2560x1440);
            break;
        }
		

		setTitle(R.string.STR_01_01_07_ID_01);

		// アプリケーションにactivityを追加
        ToyotaLauncherApp launcherApp = (ToyotaLauncherApp)getApplicationContext();
		// Registers with the application object; onDestroy removes the same instance.
		launcherApp.add(this);

		mImageView_fill_type = (ImageView) this.findViewById(R.id.imageView_fill_type);
		mMatchButton = (ImageButton) this.findViewById(R.id.match_button);

        // The match button only changes the zoom and the stored fill type; it does not re-decode
        // the photo.
        mMatchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	changeFillType();
            }
        });

		TextView guideMessage = (TextView)findViewById(R.id.guidemessage);
		ExtScreenHelper.ExtLog_Debug("mGallerySetting INT");
		mGallery = (PhotoShowGallery) findViewById(R.id.Gallerypreview01);
		if (mGallery == null){
			previewWallpaper();
		}

		// The adapter always reports one item, so after setSelection(0) getSelectedView() is the
		// single ImageViewTouch2 that the gesture and button handlers cast to.
		adapter = new ImageAdapter(this);
		mGallery.setAdapter(adapter);
		mGallery.setSelection(0);

		// Because this activity also implements OnDoubleTapListener, this constructor routes
		// double-tap callbacks to it as well.
		mGestureDetector = new GestureDetector(this);

        // Returning false passes the event on to the Gallery after the detector has seen it, so
        // both handle every touch.
        mGallery.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ExtScreenHelper.ExtLog_Debug("mGallerySetting OUT");
        // The preview size is measured next, before either decode, because scaleImg and
        // WallPaperUtil both size the image from it.
        ExtScreenHelper.ExtLog_Debug("mBgPreviewBitmap set INT");
		// 表示エリアサイズを確認
		checkPreviewHeightAndWidth();

        // 表示イメージのデコード
        if (mPhotoId == null) {
        //背景壁紙設定
    		mMatchButton.setVisibility(View.GONE);
    		// The fill controls and guide only apply to user photos, so they are hidden in
    		// built-in mode.
    		mImageView_fill_type.setVisibility(View.GONE);
    		guideMessage.setVisibility(View.GONE);
    		previewWallpaper();
    		ExtScreenHelper.ExtLog_Debug("mBgPreviewBitmap set mPhotoId == null OUT");
		} else {
			// ユーザ選択イメージ
			mMatchButton.setVisibility(View.VISIBLE);
			// In photo mode, the held bitmaps are cleared first, then the photo is decoded and
			// scaled for the current fill type.
			mImageView_fill_type.setVisibility(View.VISIBLE);
			// 保持している画像を全てクリア
			bitmapUtil.recycleAllBitmap();

			// ビットマップ取得
			Bitmap bitmap = bitmapUtil.getRawBitmap(mPhotoPath, mFillType);
			// A failed or already recycled decode ends the screen here, before the OK and Cancel
			// listeners are attached.
			if (null == bitmap || bitmap.isRecycled()) {
				finish();
				return;
			}
			// Raw dimensions are captured before scaling so the OK handler can map back to full
			// resolution.
			mBitmapWidth = bitmap.getWidth();
			mBitmapHeight = bitmap.getHeight();
			mBgPreviewBitmap = bitmapUtil.scaleAsFillType(bitmap, mFillType);
			// The source is recycled only when scaleAsFillType produced a new bitmap; if the same
			// object came back, it is still the preview.
			if (mBgPreviewBitmap != bitmap) {
				bitmap.recycle();
			}
			// finish() does not return, so the listeners below are still attached after this
			// toast.
			if (mBgPreviewBitmap == null) {
				Toast.makeText(getApplicationContext(), "Can not decode bitmap file\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				ExtScreenHelper.ExtLog_Debug("mBgPreviewBitmap is null");
				finish();
			}

			ExtScreenHelper.ExtLog_Debug("mBgPreviewBitmap set  OUT");
		}

		findViewById(R.id.Button_WP_Setting).setOnClickListener(new View.OnClickListener() {
			/**
			 * 決定ボタンリスナ
			 */
			@Override
			public void onClick(View v) {
            	ExtScreenHelper.ExtLog_Debug("onClick IN");
            	// When no selected view exists, the defaults 0, 0, 280 and 280 are what get saved.
            	ImageView layoutSize =(ImageView) mGallery.getSelectedView();
            	float bitmapX = 0;
            	float bitmapY = 0;
            	float bitmapWidth = 280;
            	float bitmapHeight = 280;
            	if( layoutSize != null){
            		if ( mBgPreviewBitmap == null ){
                		ExtScreenHelper.ExtLog_Debug("Error:mBgPreviewBitmap is null");
            			mBgPreviewBitmap = bitmapUtil.getBitmap(mPhotoPath, mFillType);
            		}
            		ExtScreenHelper.ExtLog_Debug("null!=tmpimageView IN");
            		// Matrix values index 0 is the X scale and indices 2 and 5 are the X and Y
            		// translation; right and bottom both use the X scale.
            		Matrix m = layoutSize.getImageMatrix();
            		Rect rect = layoutSize.getDrawable().getBounds();
            		float[] values = new float[9];
            		m.getValues(values);
            		ImageState state = new ImageState();
            		state.setLeft(values[2]);
            		state.setTop(values[5]);
            		state.setRight(state.getLeft() + rect.width() * values[0]);
            		state.setBottom(state.getTop() + rect.height() * values[0]);

            		state.setScale(values[0]);
            		ExtScreenHelper.ExtLog_Debug("left,top,right,bottom");
            		ExtScreenHelper.ExtLog_Debug(state.getLeft() + "," +state.getTop()+ "," + state.getRight() +","+state.getBottom()+".");
            		ExtScreenHelper.ExtLog_Debug("Scale");
            		ExtScreenHelper.ExtLog_Debug(""+state.getScale());

            		float scale_factorX;
            		float scale_factorY;
            		float bitmap_x = state.getLeft();
            		float bitmap_y = state.getTop();
            		float image_scale = state.getScale();
            		// A positive left means the image sits inside the view, so the crop starts at
            		// 0; a negative left is turned into a preview-bitmap offset, e.g. left -300 at
            		// scale 2 gives x 150.
            		if (bitmap_x > 0) {
            			bitmap_x = 0.0f;
            		} else if (bitmap_x < 0) {
            			bitmap_x = -(bitmap_x / image_scale);
            		}
            		// Top is always negated and divided, so an image inset from the top yields a
            		// negative y.
            		bitmap_y = -(bitmap_y / image_scale);
           		
            		ExtScreenHelper.ExtLog_Debug("mPreviewWidth:" + String.valueOf(mPreviewWidth));
            		ExtScreenHelper.ExtLog_Debug("mBgPreviewBitmap.getWidth():" + String.valueOf(mBgPreviewBitmap.getWidth()));
            		ExtScreenHelper.ExtLog_Debug("mBitmapWidth:" + String.valueOf(mBitmapWidth) + ",mBitmapHeight:" + String.valueOf(mBitmapHeight));
            		if ( mBgPreviewBitmap == null ){
                		ExtScreenHelper.ExtLog_Debug("Error:mBgPreviewBitmap is null");
            		}
            		// Ratio of source to preview bitmap, e.g. a 2000-wide source shown as 1000
            		// gives 2, turning x 150 into 300.
            		scale_factorX = (float)mBitmapWidth/mBgPreviewBitmap.getWidth();
            		scale_factorY = (float)mBitmapHeight/mBgPreviewBitmap.getHeight();

            		ExtScreenHelper.ExtLog_Debug("scale_factorX,scale_factorY");
            		ExtScreenHelper.ExtLog_Debug(scale_factorX+"," + scale_factorY);
            		bitmapX = bitmap_x * scale_factorX;
            	    bitmapY = bitmap_y * scale_factorY;            	    
            	    LayoutParams ll = mGallery.getLayoutParams();
            	    // An explicit positive layout size is preferred; MATCH_PARENT or WRAP_CONTENT
            	    // fall back to the measured size.
            	    float galleryWidth = ll.width > 0 ? ll.width : mGallery.getWidth();
            	    float galleryHeight = ll.height > 0 ? ll.height : mGallery.getHeight();
            	   
		            // When the image overflows on the left, the visible width is the gallery width
		            // divided by the zoom, e.g. 1000 / 2 × 2 = 1000.
		            if( (int)bitmapX != 0) {
		            	bitmapWidth = (galleryWidth/image_scale)*scale_factorX;
		            	bitmapHeight = (galleryHeight/image_scale)*scale_factorY;
		            }else{
		            	// Otherwise the left margin is subtracted on both sides, e.g. gallery
		            	// 1000, left 100, scale 1, factor 2 gives (1000 − 200) × 2 = 1600.
		            	bitmapWidth = ((galleryWidth-state.getLeft()*2f)/image_scale)*scale_factorX;
		            	bitmapHeight = (galleryHeight/image_scale)*scale_factorY;
		            }
            		ExtScreenHelper.ExtLog_Debug("null!=tmpimageView OUT");
            	}
        		// Each value is written through its own edit().apply(); the region floats are
        		// stored in both modes, and the activity closes afterwards.
        		SharedPreferences sharedPrefs =getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
        		if (mPhotoId == null) {
	        		// In built-in mode, the chosen index and the default background type are
	        		// stored, and any earlier photo path is left in place.
	        		sharedPrefs.edit().putInt(BcakGround, wallpaper.getSelectedImageNum()).apply();
	        		sharedPrefs.edit().putInt(BACKGROUND_TYPE, BACKGROUND_TYPE_DEFAULT).apply();
        		} else {
            		sharedPrefs.edit().putInt(BACKGROUND_TYPE, BACKGROUND_TYPE_PHOTO).apply();
            		sharedPrefs.edit().putString(PHOTO_PATH_KEY, mPhotoPath).apply();
            		sharedPrefs.edit().putInt(FILL_TYPE_KEY, mFillType).apply();
        		}
        		//壁紙の表示領域を保存
        		sharedPrefs.edit().putFloat("bitmapX",bitmapX).apply();
        		sharedPrefs.edit().putFloat("bitmapY",bitmapY).apply();
        		sharedPrefs.edit().putFloat("bitmapWidth",bitmapWidth).apply();
        		sharedPrefs.edit().putFloat("bitmapHeight",bitmapHeight).apply();
        		ExtScreenHelper.ExtLog_Debug("onClick OUT");
        		finish();
			}
		});
		// Cancel closes the screen without writing any preference.
		findViewById(R.id.Button_WP_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ExtScreenHelper.ExtLog_Debug("onCreate OUT");
	}

	@Override
    protected void onResume() {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onResume_in ");
    	super.onResume();

		// On every resume while advanced app mode is on, MainActivity is started; this activity is
		// not finished by it.
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() == true) {
			Intent intent = new Intent();
			intent.setClass(Wallpaperpreview.this, MainActivity.class);
			startActivity(intent);
		}
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onResume_out ");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void previewWallpaper() {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_previewWallpaper_in ");
		// Any index outside 0 to 10 falls back to background_a.
		switch (wallpaper.getSelectedImageNum()) {
			case background1:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_a);
				break;
			case background2:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_b);
				break;
			case background3:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_c);
				break;
			case background4:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_d);
				break;
			case background5:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_e);
				break;
			case background6:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_f);
				break;
			case background7:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_g);
				break;
			case background8:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_h);
				break;
			case background9:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_i);
				break;
			case background10:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_j);
				break;
			case background11:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_k);
				break;
			default:
				mBgPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_a);
				break;
		}

		// The size is read before scaleImg, since scaleImg recycles the bitmap it is given.
		mBitmapWidth = mBgPreviewBitmap.getWidth();
		mBitmapHeight = mBgPreviewBitmap.getHeight();
		// The result is stretched to the full preview size and also recorded in mBitmapList.
		mBgPreviewBitmap = scaleImg(mBgPreviewBitmap);
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_previewWallpaper_out ");
	}

	@Override
    protected void onDestroy() {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDestroy_in ");
        // アプリケーションからactivityを削除
        ToyotaLauncherApp launcherApp = (ToyotaLauncherApp)getApplicationContext();
        launcherApp.remove(this);
		// 生成したBitmap分ループしてrecycle()
		for (int i = 0; i < mBitmapList.size(); i++) {
			mBitmapList.get(i).recycle();
		}
		mBitmapList.clear();
		// 表示画像用Bitmapのrecycle()
		if (mBgPreviewBitmap != null && !mBgPreviewBitmap.isRecycled()) {
			mBgPreviewBitmap.recycle();
			mBgPreviewBitmap = null;
		}
		bitmapUtil.recycleAllBitmap();
		// Explicit GC request after releasing the bitmaps.
		System.gc();
		super.onDestroy();
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDestroy_out ");
    }

    /**
     * 画像を表示領域のサイズに合わせて拡大・縮小する
     * @param bm 元画像
     * @return 拡大・縮小された画像
     */
	protected Bitmap scaleImg(Bitmap bm) {
		// Scales X and Y independently, so the aspect ratio is not kept, e.g. 1920×1080 into
		// 1080×600 uses 0.5625 and about 0.556; returns null for a null or recycled input.
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_scaleImg_in ");
		if (null == bm || bm.isRecycled()) {
			return null;
		}
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();

		float widthScale = (float) mPreviewWidth / (float) bmWidth;
		float heightScale = (float) mPreviewHeight / (float) bmHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, heightScale);

		// 画像サイズ変更
		Bitmap scaledBm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
		// The input is recycled when createBitmap returned a different object, so callers must not
		// use the original afterwards.
		if (bm != scaledBm) {
			bm.recycle();
		}
		// Tracked so onDestroy can recycle it.
		mBitmapList.add(scaledBm);
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_scaleImg_out ");
		return scaledBm;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onSaveInstanceState_in ");
    	// Only the id and path are kept; the fill type and zoom start over after recreation.
    	outState.putString(PHOTO_ID_KEY, mPhotoId);
    	outState.putString(PHOTO_PATH_KEY, mPhotoPath);
        super.onSaveInstanceState(outState);
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onSaveInstanceState_out ");
    }

    /**
     * 表示領域サイズを確認
     */
    private void checkPreviewHeightAndWidth(){
		// Reads the gallery's layout params; a MATCH_PARENT width is replaced by a fixed width per
		// resolution case, or the display width for unlisted cases, while the height is kept as
		// is.
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_checkPreviewHeightAndWidth_in ");
		LayoutParams ll = mGallery.getLayoutParams();
    	mPreviewWidth = ll.width;
    	mPreviewHeight = ll.height;

    	if (mPreviewWidth == -1) {
    		DisplayMetrics dm;
            switch(ScreenInfo.SCREEN_RESOULUTION){
                case 0:
                case 1:
                    mPreviewWidth = (int) 480;
                    break;
				case 4:
                case 3:
                    mPreviewWidth = (int) 720;
                    break;
                case 2:
                    mPreviewWidth = (int) 540;
                    break;
                case 5:
                    mPreviewWidth = 1080;
                    break;
                case 6:
                    mPreviewWidth = 1080;
                    break;
                default:
                    dm = new DisplayMetrics();
                    dm = getResources().getDisplayMetrics();
                    mPreviewWidth = dm.widthPixels;
                    break;
            }
    	}

        // ビットマップユーティリティに幅と高さをセット
        bitmapUtil.setDisplayWidthAndHeight(mPreviewWidth, mPreviewHeight);
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_checkPreviewHeightAndWidth_out ");
	}

	/**
     * フィルタイプ変更
     */
    private void changeFillType() {
		// Resets the view to the preview bitmap and drops any zoom above 1 before toggling, so the
		// new zoom is absolute rather than compounded.
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_changeFillType_in ");
    	ImageViewTouch2 imageViewTouch = (ImageViewTouch2) mGallery.getSelectedView();
    	imageViewTouch.setImageBitmapResetBase(mBgPreviewBitmap);
        if (imageViewTouch.getScale() > 1.0f) {
            imageViewTouch.zoomTo(1.0f);
            mImageScaleRate = 1.0f;
        }

        int bmWidth = mBgPreviewBitmap.getWidth();

        // Switching to width fill zooms so the bitmap width matches the preview, e.g. 1080 / 720 =
        // 1.5; the icon always shows the other option.
        if (mFillType == FILL_TYPE_HEIGHT) {
        	mFillType = FILL_TYPE_WIDTH;
            mImageView_fill_type.setImageResource(R.drawable.fill_height);
            float scale = (float) mPreviewWidth / (float) bmWidth;
            ExtScreenHelper.ExtLog_Debug("FILL_TYPE_WIDTH");
            imageViewTouch.zoomTo(scale);
            mImageScaleRate = scale;
        } else {
            mImageView_fill_type.setImageResource(R.drawable.fill_width);
            mFillType = FILL_TYPE_HEIGHT;
            imageViewTouch.zoomTo(1.0f);
            mImageScaleRate = 1.0f;
        }
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_changeFillType_out ");
    }


    /**
     * Supplies exactly one item; each getView builds a new ImageViewTouch2 without reusing
     * convertView and shows mBgPreviewBitmap, or a placeholder when that bitmap is null or
     * recycled.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        public ImageAdapter(Context c) {
            this.mContext = c;
        }

		public int getCount() {
			int num = 1;
			return num;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ExtScreenHelper.ExtLog_Debug("getView IN");
			ImageViewTouch2 imageView = new ImageViewTouch2(mContext);
			Bitmap bitmap = getBitmap(position);
			if(null == bitmap || bitmap.isRecycled()) {
        		bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_gallery_empty2);
        		imageView.setImageBitmap(bitmap);
        		// A placeholder is marked non-touchable, which makes onScroll ignore pinch
        		// gestures on it.
        		imageView.setImageTouchable(false);
        		ExtScreenHelper.ExtLog_Debug("Error:getView is null");
        		ExtScreenHelper.ExtLog_Debug("Error:getView is null");
			}
        	imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(new Gallery.LayoutParams(
            		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        	ExtScreenHelper.ExtLog_Debug("getView OUT");
            return imageView;
        }
    }

	/**
	 * 表示中の画像を返す（positionは使用しない）
	 */
	private Bitmap getBitmap(int position) {
		return mBgPreviewBitmap;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
          // Returning false keeps the options menu from being shown.
          return false;
    }
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDoubleTap_in ");
		ImageViewTouch2 imageViewTouch = (ImageViewTouch2) mGallery.getSelectedView();
	  	// Multi-pointer taps and a missing preview are ignored and not consumed.
	  	if(e.getPointerCount() != 1){
    		return false;
    	}
		if (null == mBgPreviewBitmap) {
			ExtScreenHelper.ExtLog_Debug("onDoubleTap mBgPreviewBitmap is null");
			return false;
		}
	  	// Toggles between no zoom and MAX_SCALE_RATE centred on the tap point, keeping
	  	// mImageScaleRate in step for later pinches.
	  	if (imageViewTouch.getScale() > 1.0f) {
    		imageViewTouch.zoomTo(1.0f);
    		mImageScaleRate = 1.0f;
    	} else {
    		imageViewTouch.setImageBitmapResetBase(mBgPreviewBitmap);
    		imageViewTouch.zoomToPoint(MAX_SCALE_RATE, e.getX(), e.getY());
    		mImageScaleRate = MAX_SCALE_RATE;
    	}
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDoubleTap_out ");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDown_in ");
		// Each new touch starts a new pinch baseline.
		mScaleRate.init();
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onDown_out ");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onScroll_in ");
		// startPosition is never reset in this class, so it keeps the position from the first
		// scroll.
		if (startPosition == -1){
			startPosition = mPosition;
		}
		ImageViewTouch2 imageViewTouch = (ImageViewTouch2) mGallery.getSelectedView();
    	int count = e2.getPointerCount();
    	
        // A two-finger move pinch-zooms; any other two-pointer action only resets the baseline.
        if (2 == count) {
        	if(!imageViewTouch.isImageTouchable()) {
        		ExtScreenHelper.ExtLog_Debug("isImageTouchable false");
        		return false;
			}
        	// Action 2 is MotionEvent.ACTION_MOVE.
        	if (2 == e2.getAction()) {
        		mPosition = mGallery.getFirstVisiblePosition();
        		// The position is forced to 0 and the gallery reselected so the single item stays
        		// selected while zooming.
        		mPosition=0;
        		mGallery.setSelection(mPosition);
            	if(!(imageViewTouch instanceof ImageViewTouch2)) {
            		ExtScreenHelper.ExtLog_Debug("instanceof false");
            		return false;
            	}
            	// The step ratio is multiplied in and then clamped, e.g. 2.5 × 1.5 = 3.75 becomes
            	// 3.0.
            	float addScaleRate = mScaleRate.getScaleRate(e2);
            	mImageScaleRate *= addScaleRate;
            	if (mImageScaleRate < MIN_SCALE_RATE) {
            		mImageScaleRate = MIN_SCALE_RATE;
            	} else if (mImageScaleRate > MAX_SCALE_RATE) {
            		mImageScaleRate = MAX_SCALE_RATE;
            	}
            	imageViewTouch.setImageBitmapResetBase(
            			getBitmap(mGallery.getFirstVisiblePosition()));
            	imageViewTouch.zoomTo(mImageScaleRate);  
            } else {
            	mScaleRate.init();
            }

        } else if (1 == count) {
            // With one finger, a zoomed image is panned by the negated scroll distances; at base
            // zoom, the horizontal drag is reported to onOverScroll instead.
            if (imageViewTouch.getScale() > 1.0f) {
            	imageViewTouch.postTranslateCenter(-distanceX, -distanceY);
            } else {
            	float diff = e2.getX() - e1.getX();
            	// A rightward drag at position 0, or any leftward drag, counts as over-scroll only
            	// while the position equals startPosition.
            	if( (mPosition == 0) && (diff>0)){
            		if (startPosition == mPosition){
                		onOverScroll(true, diff);
            		}
            	}else if(diff<0){
            		if (startPosition == mPosition){
                		onOverScroll(true, diff);
            		}
            	}else{
            		onOverScroll(false, 0);
            	}
            }
        }
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_onScroll_out ");
		return true;
	}

	/**
	 * Receives the over-scroll flag and drag distance from onScroll; its body is empty, so these
	 * calls change nothing.
	 */
	public void onOverScroll(boolean overScroll, float distanceX) {
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
    /**
     * Caps for the widths set by scaleEdges.
     */
    private static final float MAX_GLOW_SIZE = 93f;
    private static final float MAX_EDGE_SIZE = 11f;

    /**
     * Sets the left view to over/20, capped at 11, and the right view to over/2, capped at 93;
     * e.g. over 300 gives 11 and 93, and over 100 gives 5 and 50.
     */
    private static void scaleEdges(final ImageView edge_l,final ImageView edge_r, float over) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_scaleEdges_in ");
        final float mEdgeSize = over / 20f;
        float mGlowSize = over / 2f;
        if(mGlowSize > MAX_GLOW_SIZE) {
        	mGlowSize = MAX_GLOW_SIZE;
        }
        if(mEdgeSize > MAX_EDGE_SIZE) {
        	setwidth(edge_l, MAX_EDGE_SIZE);
        	setwidth(edge_r, mGlowSize);
		} else {
	        setwidth(edge_l, mEdgeSize);
	        setwidth(edge_r, mGlowSize);
		}

		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_scaleEdges_out ");
    }
    
    /**
     * Truncates the size to whole pixels and reapplies the existing layout params so the new width
     * takes effect.
     */
    private static void setwidth(ImageView view, float size) {
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_setwidth_in ");
		LayoutParams lp = view.getLayoutParams();
        lp.width = (int) size;
        view.setLayoutParams(lp);
		ExtScreenHelper.ExtLog_Debug("Wallpaperpreview_setwidth_out ");
    }

}
