/*
 * Runs the launcher's home grid. It builds an ordered list of app labels from three built-in
 * entries plus the installed packages the content filter returns, lays each label out as an icon
 * tile in a paging scroll layout, and on tap opens the matching screen or package. getApps fills
 * mApks, appInfoPos (label to package index), appsNames (display order) and appNamePos (label to
 * tile index). setCalendarIcon then renders the calendar bitmap and initUI rebuilds every tile
 * from appsNames; refreshScreen repeats these three steps in that order. A tile's view id is its
 * index in appsNames, and mIsParking, kept current by vehicle-state callbacks, gates launches,
 * edit mode and input-method changes behind caution dialogs.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.Photo.PhotoGroupActivity;
import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.AplContentFilter;
import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.Filter;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.FunctionSupport;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.calender.Days;
import jp.selvedex.toyota.recommend.ApplicationInfomation;
import jp.selvedex.toyota.recommend.AsyncImageLoader;
import jp.selvedex.toyota.recommend.CategoryList;
import jp.selvedex.toyota.recommend.Recommend;

public class MainActivity extends BaseActivity {
    /**
     * Device type id passed to isNeedShow for filtering tiles. onCreate takes it from
     * RequiredListener's device spec when that is available and caches any non-zero value in
     * preferences. When it is zero, onCreate falls back to the cache or to FunctionSupport's
     * default. Being static, it keeps the last value between activity instances.
     */
    private static int nNaviType;
	public static final int OK_RESULT = 0;
	public static final int CANCEL_RESULT = 1;
	public static final int MENU_ADD_ITEM_RESULT = 0;
	public static final int MENU_DELET_ITEM_RESULT = 1;
	/**
	 * Pixel caps on the widths scaleEdges gives the edge and glow views. An over-scroll amount of
	 * 400 would give an edge of 20 and a glow of 200, which these limits cut to 11 and 93.
	 */
	private static final float MAX_EDGE_SIZE = 11f;
	private static final float MAX_GLOW_SIZE = 93f;
	public static final int MSG_DELEGATE_GET_DATA = 1;
	/**
	 * Upper bound on tiles. When getApps ends with more than 100 labels it keeps the first 100 and
	 * saves that shortened order, so the later labels also leave the saved order.
	 */
	public static final int MAX_APP_COUNT = 100;
	/**
	 * Preference key in setting_infos holding the tile count from the last rebuild. getApps uses
	 * that value as the first index at which newly found apps may be inserted, so new apps land
	 * after the tiles the user already had.
	 */
	public static final String AddFlag = "ADDFLAG";
	public static final String AppSort = "AppSortIsChange";
	public static final String TopIsMain = "TopIsMain";
	public static final String START_SETTING = "START_SETTING";
	public static final String SHOW_STATE = "SHOW_STATE";
    public static final String NaviType = "NaviType";
	/**
	 * These three labels are internal keys, not display text. They are stored in the saved order
	 * and compared in isNeedShow, AddViewToScroller and onClickButton, while the visible names
	 * come from string resources. Changing them stops saved orders from matching.
	 */
	private static final String strRecommend = "Compatible Apps";
	private static final String strCalender = "Calendar";
	private static final String strPhoto = "Photos";
	public static final String CATEGORY_TYPE_HISTORY = "Recent";
	public static final String CATEGORY_TYPE_LIST = "List";
	public static final String APP_ID_PARAM_NAME = "Application_ID";
	public static final String ACCESSARY_ID_PARAM_NAME = "Accessary_ID";
	public static final String LIST_TYPE_PARAM_NAME = "List_type";
	public static final String LIST_POSITION_PARAM_NAME = "List_position";
	public static final String APP_NAME_PARAM_NAME = "Application_name";
	public static final String APP_LAUNCH_EVENT_NAME = "App_launch";
	public static final String SESSION_START_EVENT_NAME = "Session_start";
	private static final String LinkWithVKName = "jp.selvedex.linkwithkeyboard.pb.atok";
	private static final String CarVKName = "jp.selvedex.tea.global.carkeyboard";
	private static final String JustSystem_ATOK = "com.justsystems.atokmobile.service";
	private static final String JustSystem_ATOK_MTV = "com.justsystems.atokmobile.mtv.service";
	private static final String JustSystem_ATOK_MV = "com.justsystems.atokmobile.mv.service";
	private static final String JustSystem_ATOK_PV = "com.justsystems.atokmobile.pv.service";
	private static final String JustSystem_ATOK_TV = "com.justsystems.atokmobile.tv.service";
	private static final String JustSystem_BaseVer = "1.4.0";
	/**
	 * Pixel text sizes for the recommendation tile's label when the locale's country is TH, picked
	 * by resolution index in AddViewToScroller. The 854 index is not in that switch and takes the
	 * default there.
	 */
	public static int THAI_TEXTSIZE_1184 = 29;
	public static int THAI_TEXTSIZE_1280 = 32;
	public static int THAI_TEXTSIZE_1794 = 45;
	public static int THAI_TEXTSIZE_1920 = 45;
	public static int THAI_TEXTSIZE_800 = 16;
	public static int THAI_TEXTSIZE_960 = 20;
	private static ApplicationInfomation appInfo = ApplicationInfomation.access();
	/**
	 * Maps each installed app's label to its index in mApks. The three built-in labels have no
	 * entry, so lookups for them return null and callers treat them as having no package. When two
	 * packages share a label, the later index replaces the earlier one.
	 */
	private static HashMap appInfoPos = new HashMap();// 应用程序信息Map
	private static MainActivity mMainActivity;
	/**
	 * Package list from the content filter, held statically so getPackageNameByLableName works
	 * without an instance. getApps clears and replaces it on every rebuild, so stored appInfoPos
	 * indexes are valid only for the current list.
	 */
	public static List<Filter.PackageInfoWrap> mApks;
	/**
	 * One icon view per tile in appsNames order, so a tile's view id also indexes this list.
	 * initUI and onDestroy detach the backgrounds before clearing it.
	 */
	private List<ImageView> mIamgeViewList = new ArrayList<ImageView>();//the view list of view for recycle
	private ImageView underscrollGlow;
	private ImageView underscrollEdge;
	private ImageView overscrollGlow;
	private ImageView overscrollEdge;
	private ScrollLayoutlauncher scrollLayout;// 排列launcher的view
	private PageIndicatorView mPageView;// 右侧页数指示点view
	private AplContentFilter mContentFilter;// App过滤对象
	private Handler mHandler;
	/**
	 * Current display order of labels: position i is tile i. onClickButton, getAppNameByIndex and
	 * onConfirmEidt all index it with tile ids.
	 */
	private String[] appsNames;// apps名称
	/**
	 * Copy of appsNames taken when edit mode starts. restoreScrollAppOrder puts it back when the
	 * edit is abandoned by the back key or by an apps-changed broadcast.
	 */
	private String[] appsNamesBackup;
	private LayoutInflater mInflater; // 用来从XML读取布局文件的工具
	/**
	 * Drawing-cache bitmap of the inflated calendar tile. AddViewToScroller rebuilds it through
	 * setCalendarIcon when it is null or recycled.
	 */
	private Bitmap caleaderBitmap;
	/**
	 * Day of month and weekday text captured when the calendar bitmap was built. onResume compares
	 * them with the current date to decide whether the grid must be rebuilt.
	 */
	private int mCalenderDate;
	private String mWeekDayString;
	public static final int DIALOG_CONFIRM = 0;
	public static final int DIALOG_PROGRESS = 1;
	public static final int DIALOG_CONFIRM_DRIVING = 2;
	public static final int DIALOG_CONFIRM_REGION = 3;
	public static final int DIALOG_VK_CAUTION = 4;
	public static final int DIALOG_VK_CHANGE_CAUTION = 6;
	public static final int DIALOG_CONFIRM_DRIVING_CAUTION = 7;
    public static final int DIALOG_USAGE_STATS_SETTING = 8;
	/**
	 * Preference file and key for the input-method caution. The stored value is the opposite of
	 * the dialog's checkbox and defaults to true, so the caution keeps appearing until the box is
	 * ticked.
	 */
	private static final String PREFERENCES_VK_CAUTION = "jp.selvedex.toyota.ToyotaLauncher.screen.vkcaution";
	private static final String PREFERENCES_VK_CAUTION_INFOSHOW = "vkcautionshow";
	/**
	 * Preference file read by isConfirmRegionNeedShow for region_flag.
	 */
	private final String PREFERENCES_NAME = "recommended";
	private static final int Message_Refresh_CalenderIcon = 0x00000001;
	/**
	 * True only while the input-method change dialog is showing; its show and dismiss listeners
	 * set and clear it. The vehicle-state callbacks use it to replace that dialog with the driving
	 * caution.
	 */
	private boolean isShowVkChangeCaution = false;
	/**
	 * Region seen at the previous onResume. It is null until the first resume, so the first resume
	 * never counts as a region change.
	 */
	private String mLastRegion = null;
	/**
	 * Set by onResume when the region differs from mLastRegion. getApps re-sorts the merged order
	 * and clears this flag only on the path where no manual sort has been confirmed.
	 */
	private boolean mIsRegionChange = false;	
	
	/**
	 * Page shown in the scroll layout. Being static, it survives between rebuilds and instances,
	 * and onScreenChange stores the clamped page each time the indicator updates.
	 */
	private static int mCurrentScreen;// 当前屏幕号
	public static boolean mIsChangingView;// 正处理换图状态标志 true为正在换图
	/**
	 * Set from RequiredListener on create and on resume, and by both vehicle-state callbacks. Tile
	 * launches, entering edit mode and the input-method change each check it first and show a
	 * caution dialog instead while it is true.
	 */
	public static boolean mIsParking = true;// true为行驶中（非停车）状态
	/**
	 * Added to the package count by getCount.
	 */
	private final int PLUS_APP_COUNT = 5;
	/**
	 * Lets the first initUI skip the tile animation; every later rebuild plays the scale
	 * animation.
	 */
	private boolean isFirstIn = true;//是否第一次获取apps
	public static boolean mIsXMLFileRefreshed = false;
	/**
	 * Scratch list of labels. getApps builds the candidate list in it, onConfirmEidt refills it in
	 * the new order before saving, and AddViewToScroller appends built-in labels to it.
	 */
	private ArrayList<CharSequence> appList = new ArrayList<CharSequence>();//apps列表
	/**
	 * Maps each label in appsNames to its tile index. AddViewToScroller reads it to assign view
	 * ids, and onConfirmEidt rebuilds it after a reorder.
	 */
	private final HashMap appNamePos = new HashMap();	//apps名称与位置索引对应
	
	/**
	 * Reused by onImageTouchListenner for the touched view's on-screen bounds instead of
	 * allocating one per move event.
	 */
	private Rect rect = new Rect();

	/**
	 * In-memory copy of the AddFlag preference.
	 */
	private int mAddFlag = 0;
	private RelativeLayout mLayout = null;//activitylayout
	/**
	 * Index of the built-in background now applied, or -1 when none or a custom image is shown.
	 * setWallpaper skips decoding when the stored choice equals it.
	 */
	public int mBackGroundNo = -1;
	private Drawable bgDrawable = null;//背景图片
	public List<Bitmap> mBitmapList = new ArrayList<Bitmap>();//bitmap列表
	/**
	 * Blocks a second tap from starting another launch. Each branch that starts nothing clears it,
	 * and onResume clears it after a launched screen returns.
	 */
	private boolean mIsBtnClicked = false;
	
	/**
	 * The count badge of the recommendation tile, kept so onResume can update the count without
	 * rebuilding the grid.
	 */
	private TextView UninstallAppNoText = null;
	private Drawable imageGet = null;
	TelephonyManager telManager = null;
	
	private Bitmap mBackGroundBitmap = null;
	
	/**
	 * Layout size captured on the first pre-draw pass, with the height then replaced by
	 * SetBackGroundSize. A value of -1 means not measured yet; setWallpaper and Bitmapcut size the
	 * wallpaper from these values.
	 */
	private boolean hasMeasured = false;
	private int backgroundWidth = -1;
	private int backgroundHeight = -1;
	public static final String TopApp = "MainActivity.TopIsMain";
	public static final String AppSortFile = "File.AppSortIsChange";
	private SharedPreferences setting = null;//名称为setting_infos的保存文件

	/**
	 * Decodes and scales custom wallpapers. setWallpaper and onDestroy call recycleAllBitmap on
	 * it.
	 */
	private WallPaperUtil bitmapUtil = new WallPaperUtil();
	private ImageView mBackgroundIamge = null;
	/**
	 * Driving state sampled by the three icon-click methods at the moment of the tap.
	 */
	private boolean mIsDriving = false;//是否按下时车辆行驶中，如果按下时车辆行驶，则通知行驶中信息  true为行驶中
	/**
	 * Bitmaps from the two ForFetchAppIcon helpers. Unlike mBitmapList, this list is not recycled
	 * by initUI or onDestroy.
	 */
	public List<Bitmap> mFetchIconBitmapList = new ArrayList<Bitmap>();
	
	protected IntentFilter mFilter;// 广播接受器的过滤器
	protected BroadcastReceiver mReceiver; // apps变更广播接收器
	
	public static final String PUBLIC_MODE_HAS_ON_FOR_SCROLL_KEY="public_mode_has_on_for_scroll_key";
	/**
	 * 处理MessageQueue
	 */
	Handler mHandlerCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_DELEGATE_GET_DATA is handled. onResume sends it so the full rebuild runs
			// from the message queue after onResume has returned.
			if (msg.what == MSG_DELEGATE_GET_DATA) {
				refreshScreen();
			}
		}
	};

	/**
	 * Builds the screen once. It registers this activity with the application object, restores
	 * region and device type, computes the tile order, picks a layout by resolution, creates the
	 * tiles and shows at most one startup dialog. getApps must run before setCalendarIcon and
	 * initUI because it creates mInflater and appsNames, which both of them use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		ToyotaLauncherApp launcherApp = (ToyotaLauncherApp) getApplicationContext();
		// finishAll runs before this instance is added, so that call cannot include it.
		launcherApp.finishAll();
		launcherApp.add(this);

		// The static flag limits the device-info XML refresh to once per process, even when the
		// activity is recreated.
		if (!mIsXMLFileRefreshed) {
			ToyotaAdvancedAppModeKit.tRefreshServiceDeviceInfoXMLFile();
			mIsXMLFileRefreshed = true;
		}

		mHandler = new Handler();
		mMainActivity = this;

		mIsMainActivityFront = true;
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		String region = Recommend.getKeyValue(MainActivity.this, "region_value");
		// A stored region is applied as it is; an empty stored value leaves the shared region
		// empty.
		if(!region.equals("")){
			appInfo.setRegion(region);
		}else{
			appInfo.setRegion("");
		}
		appInfo.startXmlDownLoad();// 初始化XML
		// Without device spec info, nNaviType keeps its static value, which is 0 in a fresh
		// process.
		if(RequiredListener.getmDeviceSpecinfo() != null){
				nNaviType = RequiredListener.getmDeviceSpecinfo()
						.getExtDeviceID();
		}
		SharedPreferences cachePref = getSharedPreferences(
				"jp.selvedex.toyota.aam.type", Context.MODE_PRIVATE);
		// A non-zero id is cached so that a later start without spec info still filters tiles for
		// the same device. With no cache, FunctionSupport's default id is used.
		if (nNaviType != 0){
				SharedPreferences.Editor editor = cachePref.edit();
				editor.putInt(NaviType, nNaviType);
				editor.apply();

		}else{
			nNaviType = cachePref.getInt(NaviType,FunctionSupport.getDefaultModleID());
		}
		getApps();
		// The resolution index chooses the main layout here and is reused by every per-resolution
		// switch below. Any index not listed, including 2560, falls to the 2560 layout.
		ScreenInfo.SCREEN_RESOULUTION = new DensityUtil().getDefaultDisplay(this);

        switch (ScreenInfo.SCREEN_RESOULUTION) {
        case 0: // 800
            setContentView(R.layout.main_800);
            break;
        case 1: // 854
            setContentView(R.layout.main);
            break;
        case 2: // 960
            setContentView(R.layout.main_960);
            break;
        case 3: // 1280
            setContentView(R.layout.main_1280);
            break;
        case 4: // 1184
            setContentView(R.layout.main_1184);
            break;
        case 5: // 1920
            setContentView(R.layout.main_1920);
            break;
        case 6: // 1794
            setContentView(R.layout.main_1794);
            break;
        default:
            setContentView(R.layout.main_2560);
            break;
        }
        
        mPageView = (PageIndicatorView) findViewById(R.id.launcherpageview);
        mBackgroundIamge = (ImageView)findViewById(R.id.background);
        mLayout = (RelativeLayout) findViewById(R.id.mainactivitylayout);
        // Runs on every pre-draw, but the guard lets the body run once. The measured layout size
        // becomes the wallpaper target, and setWallpaper is posted rather than called so it runs
        // after the current draw pass. Returning true lets every frame draw.
        mLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw() {
                if(!hasMeasured && backgroundWidth == -1)
                {
                    backgroundHeight = mLayout.getMeasuredHeight();
                    backgroundWidth = mLayout.getMeasuredWidth();
                    SetBackGroundSize();
                    ExtScreenHelper.ExtLog_Debug("mLayout.getMeasuredWidth=" + mLayout.getMeasuredWidth());
                    ExtScreenHelper.ExtLog_Debug("mLayout.getMeasuredHeight=" + mLayout.getMeasuredHeight());
                    ExtScreenHelper.ExtLog_Debug("mLayout.getWidth=" + mLayout.getWidth());
                    ExtScreenHelper.ExtLog_Debug("mLayout.getHeight=" + mLayout.getHeight());
                    hasMeasured = true;
                    if(backgroundWidth != -1)
                    {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                setWallpaper();
                            }
                        });
                    }
                }
                return true;
            }
        });
        scrollLayout = (ScrollLayoutlauncher) this.findViewById(R.id.scrollLayout);
		// OVER_SCROLL_ALWAYS allows over-scrolling even when all tiles fit on one page.
		scrollLayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		// Starts in small-tile mode, five tiles per page, and marks the first rebuild so initUI
		// skips its animation.
		mBigView = false;
		isFirstIn = true;
        
        setCalendarIcon();
        initUI();

        // At most one startup dialog opens here, with the input-method caution first. Its OK
        // button or cancel continues the chain to the usage-access dialog, which needs API 22 or
        // above. That dialog then leads to the region dialog, which is shown directly when the
        // first two are not needed.
        if (isVKCautionDialogNeedShow()) {
            showDialog(DIALOG_VK_CAUTION);
        }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !FunctionSupport.isUsageStatsAllowed(this)) {
            showDialog(DIALOG_USAGE_STATS_SETTING);
        }else if(isConfirmRegionNeedShow()){
        	showDialog(DIALOG_CONFIRM_REGION);
        }
        
        // Apps-changed broadcasts rebuild the grid. In edit mode the backup order is restored and
        // edit mode is ended first, so the rebuild starts from a normal grid.
        this.mFilter = new IntentFilter();
        this.mFilter.addAction("com.pset.extscreenevent.app.AppsChanged");
        this.mFilter.addCategory("android.intent.category.AppsChanged");
        this.mReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context paramContext, Intent paramIntent)
          {
            if (scrollLayout.getEditStatus())
            {
              restoreScrollAppOrder();
              onCancelEidt();
            }
            refreshScreen();
          }
        };

        this.registerReceiver(this.mReceiver, this.mFilter);

		// tIsParkingInfo reports parked, so mIsParking is its negation.
		mIsParking = !RequiredListener.Instance().tIsParkingInfo();

		// All four over-scroll views start hidden. onOverScroll shows the _l pair for positive
		// amounts and the _r pair for negative ones.
		overscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_l);
		overscrollGlow.setVisibility(View.INVISIBLE);
		overscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_l);
		overscrollEdge.setVisibility(View.INVISIBLE);		
		underscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_r);
		underscrollEdge.setVisibility(View.INVISIBLE);		
		underscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_r);
		underscrollGlow.setVisibility(View.INVISIBLE);		
	}

	/**
	 * setting is created here only for the app-menu variant and only when no earlier step has
	 * created it. getApps and setWallpaper also create it on demand.
	 */
	@Override
	protected void onStart() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onStart_in ");

		super.onStart();

		if (ToyotaLauncherApp.isAppMenu() && setting == null) {
			setting = getSharedPreferences("setting_infos", MODE_PRIVATE);
		}
		ExtScreenHelper.ExtLog_Debug("MainActivity_onStart_out ");
	}

	@Override
	protected void onStop() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onStop_in ");

		super.onStop();
		ExtScreenHelper.ExtLog_Debug("MainActivity_onStop_out ");
	}

	/**
	 * Releases what this instance created. Every bitmap tracked in mBitmapList and the calendar
	 * bitmap are recycled, the receiver registered in onCreate is unregistered, and this activity
	 * is removed from the application's list. Views, drawables and the wallpaper bitmaps are then
	 * detached and recycled.
	 */
	@Override
	protected void onDestroy() {	
		ExtScreenHelper.ExtLog_Debug("MainActivity_onDestroy_in ");
		
		for (int i = 0; i < mBitmapList.size(); i++) {
			if (mBitmapList.get(i) != null) {
				if (!mBitmapList.get(i).isRecycled())
					mBitmapList.get(i).recycle();
			}
		}
		mBitmapList.clear();
		caleaderBitmap.recycle();

		unregisterReceiver(mReceiver);
		((ToyotaLauncherApp) getApplicationContext()).remove(this);

		super.onDestroy();
		// Destroy object
		if(mLayout!=null){
			mLayout.setBackgroundDrawable(null);
			mLayout = null;
		}
		
		if(bgDrawable!=null){
			bgDrawable.setCallback(null);
			bgDrawable = null;
		}

		if (mBackGroundBitmap != null && mBackGroundBitmap.isRecycled() == false) {
			mBackGroundBitmap.recycle();
			mBackGroundBitmap = null;
		}
		
		if (scrollLayout != null) {
			
			scrollLayout.clearListView();
			scrollLayout.removeAllViews();
			scrollLayout = null;
			
		}
		
		if (mIamgeViewList != null) {
			
			for(int i=0;i<mIamgeViewList.size();i++){
				mIamgeViewList.get(i).setBackgroundDrawable(null);
			}
			
			mIamgeViewList.clear();
		}
        
        mBackgroundIamge.setBackgroundDrawable(null);
        
        bitmapUtil.recycleAllBitmap();

		ExtScreenHelper.ExtLog_Debug("MainActivity_onDestroy_out ");
	}

	/**
	 * Static lookup from a tile label to its package name. Returns null for the built-in labels,
	 * for unknown labels and before mApks has been loaded.
	 */
	public static String getPackageNameByLableName(String lableName) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_getPackageNameByLableName_in ");
		String packageName = null;
		
		Object objPos = appInfoPos.get(lableName);
		if (objPos != null && mApks != null) {
			int pos = Integer.valueOf(objPos.toString());
			PackageInfo packageInfo = mApks.get(pos).packageInfo;
			packageName = packageInfo.packageName;
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_getPackageNameByLableName_out ");
		return packageName;
	}

	/**
	 * 获取需要显示的应用列表，并确定各应用在菜单中的顺序
	 */
	private void getApps() {
		// Produces appsNames, the display order. The candidates are the three built-ins followed
		// by every filtered package's label. With no saved order, hidden entries are removed and
		// appInfo sorts the rest; otherwise the saved order is kept, new labels are merged in by
		// their appInfo numbers, and hidden ones are dropped. The result is capped at
		// MAX_APP_COUNT, saved through AppManager and indexed into appNamePos, and its length is
		// stored as AddFlag.
		ExtScreenHelper.ExtLog_Debug("MainActivity_getApps_in ");
		mContentFilter = new AplContentFilter();
		mInflater = LayoutInflater.from(this);

		if(mApks != null){
		// The static list is cleared before being replaced, so any holder of the old list
		// reference sees it empty.
		mApks.clear();
		}
		
		mApks = mContentFilter.getPackageInfos(this);// 得到所有应用名称列表

		
		appList.clear();

		appList.add(strRecommend);
		appList.add(strPhoto);
		appList.add(strCalender);

		// 得到上一次保存的应用名称顺序
		String[] tempAppsNames = AppManager.getPackageNames(this);
		int index;
		setting = getSharedPreferences("setting_infos", MODE_PRIVATE);
		if (mApks != null) {
			// Each package's label is added after the built-ins and mapped to its mApks index. Two
			// packages with the same label both enter appList, but appInfoPos keeps only the later
			// index.
			for (index = 0; index < mApks.size(); index++) {
				Filter.PackageInfoWrap packageInfoWrap = mApks.get(index);
				PackageInfo packageInfo = packageInfoWrap.packageInfo;
				PackageManager pm = this.getPackageManager();
				CharSequence nameTemp = pm
						.getApplicationLabel(packageInfo.applicationInfo);
				appList.add(nameTemp);
				appInfoPos.put(nameTemp, new Integer(index));

			}
		}
		ArrayList<CharSequence> appListTemp = new ArrayList<CharSequence>();
		// tempAppsNames is null when AppManager has no saved order yet, which selects this
		// first-run branch.
		if (tempAppsNames == null) {
			// Removing at index and stepping back keeps the loop from skipping the element that
			// slides into the removed slot. The same pattern is used after the merge below.
			for (index = 0; index < appList.size(); index++)
				if (!isNeedShow(appList.get(index).toString())) {
					appList.remove(index);
					index--;
				}
			
			appList = appInfo.sortListByLocalitemSubAppAndCompatible(appList);

			// The list is saved and read back, so appsNames holds exactly what AppManager stored.
			// A null read-back becomes an empty array, and the grid then has no tiles.
			AppManager.savePackageNames(this, appList);
			appsNames = AppManager.getPackageNames(this);
			if (appsNames == null) {
				appsNames = new String[0];
			}

		} else {
			// Labels from the saved order that still exist move from appList to appListTemp in
			// saved order, and saved labels no longer present are dropped. What remains in appList
			// afterwards are the labels that are new since the last save.
			for (index = 0; index < tempAppsNames.length; index++) {
				
        		ExtScreenHelper.ExtLog_Debug("getApps tempAppsNames aaa:"+ tempAppsNames[index]);
				if (appList.contains(tempAppsNames[index])) {
					appListTemp.add(tempAppsNames[index]);
					appList.remove(appList
							.indexOf(tempAppsNames[index]));
				}
			}


			// The preference is read only when the in-memory value is 0, as on the first call in
			// this instance.
			if(mAddFlag == 0){
			mAddFlag = setting.getInt(AddFlag, 0);
			}
			
			// Each new label is inserted by its appInfo number, scanning from mAddFlag clamped to
			// the merged size. It goes before the first entry with no number or with a number not
			// below its own, and to the end if it has no number or the scan runs out. With three
			// saved tiles and mAddFlag 3, new X (5) is appended, giving A,B,C,X. New Y (2) then
			// starts at index 3, finds X's 5 at least 2, and gives A,B,C,Y,X.
			for (index = 0; index < appList.size(); index++) {

				String strAppName = appList.get(index).toString();
				Object objPos = appInfoPos.get(strAppName);
				String appPackageName = null;
				
				if (objPos != null && mApks != null) {
					int pos = Integer.valueOf(objPos.toString());
					PackageInfo packageInfo = mApks.get(pos).packageInfo;
					appPackageName = packageInfo.packageName;
				}
				int NoIndex = appInfo.getAppNum(strAppName, appPackageName);
           		
				if(mAddFlag > appListTemp.size()){
					
					mAddFlag = appListTemp.size();
				}
				for (int i = mAddFlag; i <= appListTemp.size(); i++) {
					
           			
					if (i == appListTemp.size()) {
						appListTemp.add(appList.get(index));
						break;
					}

					if(NoIndex == -1){
						//排在最后面
						appListTemp.add(appList.get(index));
						break;
					}
					
					
					String appNameIndex = appListTemp.get(i).toString();
					
					objPos = appInfoPos.get(appNameIndex);
					String appIndexPackageName = null;
					if (objPos != null && mApks != null) {
						int pos = Integer.valueOf(objPos.toString());
						PackageInfo packageInfo = mApks.get(pos).packageInfo;
						appIndexPackageName = packageInfo.packageName;
					}
					int NoIndexTemp = appInfo.getAppNum(appNameIndex, appIndexPackageName);
					
					
					if(NoIndexTemp == -1){
						//无编号，排在前面
						appListTemp.add(i, appList.get(index));
						break;
					}
					
					if (NoIndex <= NoIndexTemp) {
						// 找到了就直接插入分类应用
						appListTemp.add(i, appList.get(index));
						break;
					}

				}

			}
            
			for(int i = 0; i < appListTemp.size(); i++)
			{
				if(!isNeedShow(appListTemp.get(i).toString()))
				{
					appListTemp.remove(i);
					i--;
				}
			}

            // A region change re-sorts the merged order only while the user has never confirmed a
            // manual arrangement.
            if (!this.getSharedPreferences(AppSortFile, 0).getBoolean(AppSort, false)) {
                if (mIsRegionChange == true) {
                    appListTemp = appInfo.sortListByLocalitemSubAppAndCompatible(appListTemp);
                	mIsRegionChange = false;
                }
            }
			
			AppManager.savePackageNames(this, appListTemp);
			appsNames = new String[appListTemp.size()];
			for (index = 0; index < appListTemp.size(); index++) {
				String str = (String) appListTemp.get(index);
				appsNames[index] = str;
			}

		}
		ArrayList<CharSequence> tempList = new ArrayList<CharSequence>();
		tempList.clear();
        // For example, 120 labels leave the first 100 in appsNames and in the saved order.
        if(appsNames.length > MAX_APP_COUNT)
        {
            ArrayList<CharSequence> tempList1 = new ArrayList<CharSequence>();
            for(int i = 0; i < MAX_APP_COUNT; i++)
                tempList1.add(appsNames[i]);

            appsNames = new String[MAX_APP_COUNT];
            for(int i = 0; i < MAX_APP_COUNT; i++)
                appsNames[i] = tempList1.get(i).toString();
            AppManager.savePackageNames(this, tempList1);// 保存应用名以便下次使用
        }

		for (index = 0; index < appsNames.length; index++) {
			appNamePos.put(appsNames[index], new Integer(index));
			ExtScreenHelper.ExtLog_Debug("end appsNames :" + appsNames.length + ",appsNames:" + appsNames[index]);
	
		}
		
		// Storing the final count means the next call inserts new apps only after the tiles that
		// exist now.
		mAddFlag = appsNames.length;
		setting.edit().putInt(AddFlag, mAddFlag).apply();
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_getApps_out ");
	}

	/**
	 * Returns true only when the given input-method package is installed at or above the base
	 * version constant and the current default input-method string contains that package name.
	 */
	public boolean checkATOKList(String currentVK,String atokVK) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_checkATOKList_in ");
		String versionName = "1.3.0";
		// 未安装时按低于基准版本处理
		try {
			versionName = getPackageManager().getPackageInfo(atokVK, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (GateWayConnect.compareVersion(versionName, JustSystem_BaseVer) < 0) return false;
		
		if (currentVK.contains(atokVK)) return true;
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_checkATOKList_out ");
        return false;
	}

    /**
     * Renders the calendar tile to a bitmap. It inflates the layout for the current resolution and
     * writes today's day number and the first three characters of the localized weekday:
     * "Wednesday" gives "Wed", and a name of three characters or fewer is kept whole. It records
     * the day and weekday that onResume compares against. Needs mInflater, so getApps must have
     * run.
     */
    private void setCalendarIcon()
    {
        ExtScreenHelper.ExtLog_Debug("MainActivity_setCalendarIcon_in ");
        View v = null;
        TextView tvDay = null;
        TextView tvWeekDay = null;
        RelativeLayout llCalender = null;
        switch (ScreenInfo.SCREEN_RESOULUTION) {
        case 0: // 800
            v = mInflater.inflate(R.layout.calendaricon800, null);
            break;
        case 1: // 854
            v = mInflater.inflate(R.layout.calendaricon, null);
            break;
        case 2: // 960
            v = mInflater.inflate(R.layout.calendaricon960, null);
            break;
        case 3: // 1280
            v = mInflater.inflate(R.layout.calendaricon1280, null);
            break;
        case 4: // 1184
            v = mInflater.inflate(R.layout.calendaricon1184, null);
            break;
        case 5: // 1920
            v = mInflater.inflate(R.layout.calendaricon1920, null);
            break;
        case 6: // 1794
            v = mInflater.inflate(R.layout.calendaricon1794, null);
            break;
        default:
            v = mInflater.inflate(R.layout.calendaricon2560, null);
            break;
        }
        tvDay = (TextView) v.findViewById(R.id.calendar_Day);
        tvWeekDay = (TextView) v.findViewById(R.id.calendar_WeekDay);
        llCalender = (RelativeLayout) v.findViewById(R.id.calendar_bg);
        
        Calendar calendar;
        Date day;
        calendar = Calendar.getInstance();
        day = calendar.getTime();

        if (tvDay != null)
        {
            mCalenderDate = calendar.get(Calendar.DATE);
            tvDay.setText(String.valueOf(mCalenderDate));
        }
        calendar.setTime(day);
        mWeekDayString = DateUtils.formatDateRange(this,
                calendar.getTimeInMillis(),
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY);

        if (tvWeekDay != null)
        {
            if(mWeekDayString.length() > 3)
            {
                tvWeekDay.setText(mWeekDayString.substring(0,3));
            }
            else
            {
                tvWeekDay.setText(mWeekDayString);
            }
        }
            
        // The background is set before measuring so that its size counts in the measured bounds.
        llCalender.setBackgroundResource(R.drawable.calender);
        // The view is never attached to a window, so it is measured with unspecified specs and
        // laid out before buildDrawingCache can produce a bitmap at its natural size.
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        caleaderBitmap = v.getDrawingCache();
        ExtScreenHelper.ExtLog_Debug("MainActivity_setCalendarIcon_out ");
    }

	/**
	 * Rebuilds the whole grid from appsNames. It recycles the icon bitmaps of the previous build,
	 * empties the scroll layout and image view list, adds a fresh tile per label, and sets the
	 * page count and page. It then either invalidates (first build) or plays the mode's scale
	 * animation. Big mode holds 3 tiles per page and small mode 5, so 12 labels give 4 or 3 pages,
	 * and 0 labels give 0 pages.
	 */
	private void initUI() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_initUI_in ");
		
			// Old tile bitmaps are recycled here because AddViewToScroller creates new ones for
			// every tile and tracks them in the same list.
			for (int i = 0; i < mBitmapList.size(); i++) {
				if (mBitmapList.get(i) != null) {
					if (!mBitmapList.get(i).isRecycled())
						mBitmapList.get(i).recycle();
				}
			}
			mBitmapList.clear();

		int totalScreen = 0;
		int i = appsNames.length;

		scrollLayout.removeAllViews();
		scrollLayout.clearListView();
		
		for(int j = 0; j < mIamgeViewList.size(); j++)
			mIamgeViewList.get(j).setBackgroundDrawable(null);
	
		mIamgeViewList.clear();
		
		scrollLayout.setScreenStatus(mBigView);
		AddViewToScroller();
		
        if(mBigView)
        {
            if (i % 3 == 0)// 总页数
                totalScreen = i / 3;
            else
                totalScreen = i / 3 + 1;
        }
        else
        {
            if (i % 5 == 0)// 总页数
                totalScreen = i / 5;
            else
                totalScreen = i / 5 + 1;
        }
		scrollLayout.setTotalScreen(totalScreen);
		// A view-mode change resets the page to the first one; otherwise the page from before the
		// rebuild is kept.
		if (mIsChangingView)// 如果是切换view
		{
			mCurrentScreen = 0;// 当前屏幕定为第一屏
		}
		scrollLayout.setToScreen(mCurrentScreen);

         Animation scaleAnimation;
        if(mBigView)
        {
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.bigiconanimation );
        }
        else
        {
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.smalliconanimation );
        }        
        if (mIsChangingView)// 如果是切换view
        {
            mCurrentScreen = 0;// 当前屏幕定为第一屏
        }
        scrollLayout.setToScreen(mCurrentScreen);
		// On later rebuilds mIsChangingView stays true until the scale animation ends.
		if (isFirstIn) // 是否是第一次进入程序
		{
			isFirstIn = false;
			scrollLayout.invalidate();
			mIsChangingView = false;
		} else // 第一次之后
		{
			scrollLayout.clearAnimation();
			scrollLayout.setAnimation(scaleAnimation);
		    scaleAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					scrollLayout.invalidate();
					mIsChangingView = false;
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
		}
		// The indicator is updated last so it reflects the final page count and page.
		onScreenChange(mCurrentScreen, totalScreen);// 更新页数指示点
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_initUI_out ");
	}

	/**
	 * Decides whether a label gets a tile by asking appInfo with its package name (null for the
	 * built-ins) and the device type. A debug setting forces the three built-ins to show
	 * regardless of that answer.
	 */
	public boolean isNeedShow(String lableName) {
		String packageName = null;
		Object objPos = appInfoPos.get(lableName);
		if (objPos != null) {
			int pos = Integer.valueOf(objPos.toString());
			PackageInfo packageInfo = mApks.get(pos).packageInfo;
			packageName = packageInfo.packageName;
		}
		ExtScreenHelper.ExtLog_Debug("isNeedShow AppName:" + lableName
				+ ",packageName:" + packageName);
		boolean isNeedShow = appInfo.isNeedShow(lableName, packageName,nNaviType);

		ExtScreenHelper.ExtLog_Debug("isNeedShow step 1 AppName:" + lableName
				+ ",packageName:" + packageName + ",isNeedShow:" + isNeedShow);
		if (App_Debug_MainMenu.isShowBasicAppsAllTime()
				&& (lableName.equals(strRecommend)
						|| lableName.equals(strPhoto) 
						|| lableName.equals(strCalender))) {
			return true;
		}

		ExtScreenHelper.ExtLog_Debug("isNeedShow step 2 AppName:" + lableName
				+ ",packageName:" + packageName + ",isNeedShow:" + isNeedShow);

		return isNeedShow;
	}

	/**
	 * 添加主屏幕内的Icon以及名称
	 */
	private void AddViewToScroller() {
		// Creates one tile per entry of appsNames, in order. The layout depends on view mode and
		// resolution, and the label and icon depend on whether the entry is a built-in or a
		// package. In small mode every icon is scaled by scaleImg and given a reflection, while
		// big mode uses the drawable as it is. Each view and icon gets the label's appNamePos
		// index as its id, which tap handling uses as the position in appsNames.
		ExtScreenHelper.ExtLog_Debug("MainActivity_AddViewToScroller_in ");
		
		PackageInfo pkgItem = new PackageInfo();
		for (int i = 0; i < appsNames.length; i++) {
			View view = null;
		    ImageView iconImage = null;
		    TextView appsText = null;
		  	RelativeLayout appButton = null;
		  	TextView recommendCount = null;
            if(mBigView)
            {
                // Big mode has no case for the 1920 and 1794 indexes, so those screens use the
                // 2560 layout.
                switch (ScreenInfo.SCREEN_RESOULUTION) {
                case 0: // 800
                    view = mInflater.inflate(R.layout.launchereidtitem_big_800, null);
                    break;
                case 1: // 854
                    view = mInflater.inflate(R.layout.launchereidtitem_big, null);
                    break;
                case 2: // 960
                    view = mInflater.inflate(R.layout.launchereidtitem_big_960, null);
                    break;
                case 3: // 1280
                    view = mInflater.inflate(R.layout.launchereidtitem_big_1280, null);
                    break;
                case 4: // 1184
                    view = mInflater.inflate(R.layout.launchereidtitem_big_1184, null);
                    break;
                default:
                    view = mInflater.inflate(R.layout.launchereidtitem_big_2560, null);
                    break;
                }
                iconImage = (ImageView) view.findViewById(R.id.BigIcon);
                appsText = (TextView) view.findViewById(R.id.BigText);
                appButton = (RelativeLayout) view.findViewById(R.id.BigAppBtn);
                recommendCount = (TextView) view.findViewById(R.id.RecommendCountB);
                appButton.setVisibility(View.VISIBLE);
            }
			else
			{
                switch (ScreenInfo.SCREEN_RESOULUTION) {
                case 0: // 800
                    view = mInflater.inflate(R.layout.launchereidtitem_small_800, null);
                    break;
                case 1: // 854
                    view = mInflater.inflate(R.layout.launchereidtitem_small, null);
                    break;
                case 2: // 960
                    view = mInflater.inflate(R.layout.launchereidtitem_small_960, null);
                    break;
                case 3: // 1280
                    view = mInflater.inflate(R.layout.launchereidtitem_small_1280, null);
                    break;
                case 4: // 1184
                    view = mInflater.inflate(R.layout.launchereidtitem_small_1184, null);
                    break;
                case 5: // 1920
                    view = mInflater.inflate(R.layout.launchereidtitem_small_1920, null);
                    break;
                case 6: // 1794
                    view = mInflater.inflate(R.layout.launchereidtitem_small_1794, null);
                    break;
                default:
                    view = mInflater.inflate(R.layout.launchereidtitem_small_2560, null);
                    break;
                }

                iconImage = ((ImageView) view.findViewById(R.id.SmallIcon));
                appsText = ((TextView) view.findViewById(R.id.SmallText));
				// 泰国语言环境下调整推荐应用名称的字号
				if(appsNames[i].equals(strRecommend) && this.getResources().getConfiguration().locale.getCountry().equals("TH"))
			    {
			        switch (ScreenInfo.SCREEN_RESOULUTION)
                    {
                    case 0: // 800
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_800);
                        break;
                    case 2: // 960
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_960);
                        break;
                    case 3: // 1280
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_1280);
                        break;
                    case 4: // 1184
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_1184);
                        break;
                    case 5: // 1920
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_1920);
                        break;
                    case 6: // 1794
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, THAI_TEXTSIZE_1794);
                        break;
                    default:
                        // Indexes not listed, including 854, get 16 dp (half of the 1280 size)
                        // converted to pixels.
                        appsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, THAI_TEXTSIZE_1280 / 2.0f));
                        break;
                    }
                }
                appButton = ((RelativeLayout) view.findViewById(R.id.SmallAppBtn));
                recommendCount = (TextView) view.findViewById(R.id.RecommendCountS);
                appButton.setVisibility(View.VISIBLE);
            }
			if (appsNames[i].equals(strRecommend)) {
				appsText.setText(getResources().getString(R.string.STR_01_01_01_ID_01));
				// The badge shows appInfo's count; a count of zero makes it invisible but keeps
				// its space.
				if (appInfo.getAppsCount(this) == 0) {
					recommendCount.setVisibility(View.INVISIBLE);
					UninstallAppNoText = recommendCount;
				} else {
					recommendCount
							.setText(String.valueOf(appInfo
									.getAppsCount(this)));
					UninstallAppNoText = recommendCount;
					appList.add(strRecommend);
					recommendCount.setVisibility(View.VISIBLE);
				}
				if (!mBigView)
				{
					// The raw resource is decoded directly. When that yields no usable bitmap, the
					// drawable is rendered to a bitmap instead, so the reflection code always
					// receives a bitmap.
					Bitmap bitmap = readBitMap(
							this.getApplicationContext(), // 取高效Bitmap
							R.drawable.recommend);
					if (bitmap != null && !bitmap.isRecycled())
					{
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin((scaleImg(bitmap)))));
					}
					else
					{
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin((scaleImg(drawableToBitmap(getResources()
									.getDrawable(R.drawable.recommend)))))));
					}
				}
				else
				{
					iconImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommend));
				}

			} else if (appsNames[i].equals(strPhoto)) {
				appsText.setText(getResources().getString(R.string.STR_01_01_01_ID_05));
				appList.add(strPhoto);
				if(!mBigView)
				{
					Bitmap bitmap = readBitMap(
							this.getApplicationContext(), // 取高效Bitmap
							R.drawable.photo);
					if (bitmap != null && !bitmap.isRecycled()) {
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin((scaleImg(bitmap)))));
					} else {
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin((scaleImg(drawableToBitmap(getResources()
									.getDrawable(R.drawable.photo)))))));
					}
				}
				else
				{
			    iconImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.photo));
				}
			} 
			else if (appsNames[i].equals(strCalender)) {
				appsText.setText(getResources().getString(R.string.STR_01_01_01_ID_04));
				appList.add(strCalender);
				if(!mBigView)
				{
					// The calendar bitmap is rebuilt when missing or recycled, since
					// Bitmap.createBitmap cannot scale a recycled bitmap.
					if(caleaderBitmap==null || caleaderBitmap.isRecycled()){
						setCalendarIcon();
					}
					
					 iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin(scaleImg(caleaderBitmap))));

				}
				else
				{
				     // Big mode shows the calendar bitmap unscaled and without reflection.
				     iconImage.setBackgroundDrawable(bitmapToDrawable(caleaderBitmap));
				}
			} else {
				// Package tiles take their icon from a local or assets file that appInfo names for
				// the package, falling back to the package's own icon. The icon is then replaced
				// if the async loader delivers one.
				int pos = Integer.valueOf((appInfoPos.get(appsNames[i]))
						.toString());
				PackageInfo packageInfo = mApks.get(pos).packageInfo;// 得到相应的pos
				PackageManager pm = this.getPackageManager();
				appsText.setText(pm
						.getApplicationLabel(packageInfo.applicationInfo));
				String packageName = packageInfo.packageName;
				// 获得本地或assets中的图标资源
				String fileName = appInfo
						.findFileNameByAppPGName(packageName);
				imageGet = appInfo.asyncImageLoader.getLocalOrAssetsFile(
						this, fileName);
			
				if (imageGet == null) {
					if (!mBigView)
					{
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin((scaleImg(drawableToBitmap
								(pm.getApplicationIcon(packageInfo.applicationInfo)))))));
					}
					else
					{
					iconImage.setBackgroundDrawable(pm
							.getApplicationIcon(packageInfo.applicationInfo));
					}
				}
				else
				{
					if (!mBigView)
					{
						iconImage.setBackgroundDrawable(bitmapToDrawable(createReflectionImageWithOrigin(scaleImg(drawableToBitmap(imageGet)))));
					} else {
						iconImage.setBackgroundDrawable(imageGet);
					}
				}
				
				//用来得到图标
				final ImageView imageViewForGet = iconImage;
				
				// 获得图片资源
				imageGet = appInfo
						.getIconByAppPGName(
								this,
								packageName,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable drawable,
											String imageUrl, int position) {
										// The callback updates the view captured in
										// imageViewForGet, so a late delivery still reaches its
										// own tile. Null drawables are ignored, leaving the icon
										// set above. mBigView is read when the callback runs, so
										// the mode at that moment decides the format.
										if (drawable == null) {
											return;
										}
										Bitmap bitmap = null;
										if (!mBigView)
										{
											bitmap =  drawableToBitmap(drawable);
											bitmap = createReflectionImageWithOrigin((scaleImg(bitmap)));
											imageViewForGet.setBackgroundDrawable(bitmapToDrawable(bitmap));
										}
										else
										{
											imageViewForGet.setBackgroundDrawable(drawable);
										}
									}
								});
			}
			// The icon is added at position i, keeping mIamgeViewList aligned with appsNames.
			mIamgeViewList.add(iconImage);
			scrollLayout.addView(view);
			Integer viewID = (Integer) appNamePos.get(appsNames[i]);
			view.setId(viewID);
			iconImage.setId(viewID);
		}
	}

	/**
	 * Handles a tile tap, where the view id is the tile's index in appsNames. Built-in entries are
	 * refused while driving (with a caution) and on third-party builds. Calendar and photos are
	 * also refused under the other build flag or when a needed runtime permission is missing.
	 * Other labels launch their package, and mIsBtnClicked stays true after a launch so a quick
	 * second tap starts nothing until onResume clears it.
	 */
	public void onClickButton(View v) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onClickButton_in ");
        
        if(!mIsBtnClicked)
        {
            mIsBtnClicked = true;
            int id = v.getId();
            
            PackageInfo packageInfo;
            Intent intent = new Intent();
            if (appsNames[id].equals(strRecommend)) {
                if (mIsParking) {
                    showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
                    mIsBtnClicked = false;
                    return;
                }
                if (getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
                    mIsBtnClicked = false;
                    return;
                }   
                // With the region already chosen, the app list opens directly. Otherwise a SIM
                // country, upper-cased ("jp" becomes "JP"), is stored as the region when present.
                // The list then opens with first_flag true either way, since the false written
                // inside the if is overwritten straight after.
                boolean flag = Recommend.getKeyFlag(MainActivity.this, "region_flag");
                if(flag)
                {
                    Recommend.setKeyFlag(MainActivity.this, "first_flag", false);
                    intent.setClass(this.getApplicationContext(), CategoryList.class);
                    startApps(intent , false);
                }
                else
                {
                    String countryCode = telManager.getSimCountryIso();
                    if (!countryCode.equals(""))
                    {
                        Recommend.setKeyValue(MainActivity.this, "region_value", countryCode.toUpperCase());
                        Recommend.setKeyFlag(MainActivity.this, "first_flag", false);
                        Recommend.setKeyFlag(MainActivity.this, "region_flag", true); 
                        appInfo.setRegion(countryCode.toUpperCase());                               
                    }
                    Recommend.setKeyFlag(MainActivity.this, "first_flag", true);
                    
                    Intent it = new Intent();
                    it.setClass(this.getApplicationContext(), CategoryList.class);
                    startActivity(it);
                }
            } 
            else if (appsNames[id].equals(strCalender))
            {
                if (mIsParking) {
                    showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
                    mIsBtnClicked = false;
                    return;
                }
                if (getApplicationContext().getResources().getBoolean(
                        R.bool.isForThirdParty)) {
                    mIsBtnClicked = false;
                    return;
                }
                if (getApplicationContext().getResources().getBoolean(
                        R.bool.isForCES)) {
                    mIsBtnClicked = false;
                    return;
                }
                // A denied READ_CALENDAR permission shows the 3-second notice and starts nothing.
                String[] permissions = new String[]{Manifest.permission.READ_CALENDAR};
                if (checkPermissions(MainActivity.this, permissions)) {
                    requestPermissionsResultDialog();
                    mIsBtnClicked = false;
                    return;
                }
                intent.setClass(this.getApplicationContext(), Days.class);
                startApps(intent , false);

            }

            else if (appsNames[id].equals(strPhoto)) {
                if (mIsParking) {
                    showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
                    mIsBtnClicked = false;
                    return;
                }
                if (getApplicationContext().getResources().getBoolean(
                        R.bool.isForThirdParty)) {
                    mIsBtnClicked = false;
                    return;
                }
                if (getApplicationContext().getResources().getBoolean(
                        R.bool.isForCES)) {
                    mIsBtnClicked = false;
                    return;
                }
                // Likewise, WRITE_EXTERNAL_STORAGE is checked before the photo screen opens.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkPermissions(MainActivity.this, permissions)) {
                    requestPermissionsResultDialog();
                    mIsBtnClicked = false;
                    return;
                }
                intent.setClass(this.getApplicationContext(), PhotoGroupActivity.class);
                startApps(intent , false);
            } 
            else {
                // Other labels are resolved to a package by label through AppManager and started
                // with the external launch flags of startApps.
                packageInfo = AppManager.getPackageInfoByLabel(this,
                        appsNames[id]);
                if (packageInfo != null) {
                    startApps(getPackageManager().getLaunchIntentForPackage(
                            packageInfo.packageName) , true);
                }
                // nothing was started: the grid takes taps again
                if (packageInfo == null || getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) == null) {
                    mIsBtnClicked = false;
                }
            }

            ExtScreenHelper.ExtLog_Debug("MainActivity_onClickButton_out ");
            
        }
	}

	/**
	 * Starts intent only when it is not null. start true marks an external package launch and adds
	 * the single-top, new-task, clear-top and reorder-to-front flags, while internal screens start
	 * with the intent as given. Tile animations are cleared first in both cases.
	 */
	private void startApps(Intent intent, boolean start) {
        ExtScreenHelper.ExtLog_Debug("MainActivity_startApps_in ");
        if (start)
        {
            if (intent != null)
            {
                scrollLayout.clearAnimation();
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
        else
        {
            if (intent != null)
            {
                scrollLayout.clearAnimation();
                startActivity(intent);    
            }
        }
        ExtScreenHelper.ExtLog_Debug("MainActivity_startApps_out ");
    }

	/**
	 * Returns the package count plus PLUS_APP_COUNT: 12 packages give 17, and a null mApks gives
	 * 5.
	 */
	private int getCount() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_getCount_in ");
		int iTemp = 0;
		if (mApks != null) {
			iTemp = mApks.size();
		}

		int retValue = iTemp + PLUS_APP_COUNT;
		ExtScreenHelper.ExtLog_Debug("MainActivity_getCount_out ");

		return retValue;
    }

    /**
     * Records in the TopApp preferences that this screen is no longer on top, and clears the
     * static instance so getInstance returns null while paused.
     */
    @Override
    protected void onPause() {
        ExtScreenHelper.ExtLog_Debug("MainActivity_onPause_in ");
        super.onPause();
        SharedPreferences.Editor cachePref = getSharedPreferences(TopApp,
                Context.MODE_PRIVATE).edit();
        cachePref.putBoolean(TopIsMain, false);
        cachePref.apply();
        mIsMainActivityFront = false;
        mMainActivity = null;
        ExtScreenHelper.ExtLog_Debug("MainActivity_onPause_out ");
    }
    
    /**
     * Runs each time the screen returns. It resets the tap guard, marks this screen as on top,
     * refreshes the driving state and removes driving dialogs when not driving. Unless a
     * third-party build, the fail-safe debug setting or advanced app mode applies, it opens
     * GateWayConnect and finishes, so the rest runs only in those cases. It then stores the tile
     * count, updates the badge, and queues a full rebuild when the day, weekday name or region
     * changed, except in edit mode.
     */
    @Override
    protected void onResume() { 
        ExtScreenHelper.ExtLog_Debug("MainActivity_onResume_in ");
        mMainActivity = this;
        mIsBtnClicked = false;
        mIsMainActivityFront = true;
        super.onResume();
        
        SharedPreferences.Editor cachePref = getSharedPreferences(TopApp, Context.MODE_PRIVATE).edit();
        cachePref.putBoolean(TopIsMain, true);
        cachePref.apply();
        mIsParking = !RequiredListener.Instance().tIsParkingInfo();
        if (!mIsParking) {
            removeDialog(DIALOG_CONFIRM_DRIVING);
            removeDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
        }

        scrollLayout.setVisibility(View.VISIBLE);
        mPageView.setVisibility(View.VISIBLE);
        
        boolean isForThirdParty = getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty);
		boolean isFailSafeEnable = App_Debug_MainMenu.isToLauncherHome();
		boolean isAdvancedAppMode = ToyotaAdvancedAppModeKit
				.tIsToyotaAdvancedAppMode();
		// The launcher stays only in these three cases; every other case is sent to
		// GateWayConnect.
		if (isForThirdParty || isFailSafeEnable
				|| isAdvancedAppMode) {

		} else {
			
			Intent i = new Intent();
			i.setClass(this, GateWayConnect.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
			return;
		}
		
		mAddFlag = appsNames.length;
		if(setting == null)
			setting = getSharedPreferences("setting_infos",MODE_PRIVATE);
		setting.edit().putInt(AddFlag, mAddFlag).apply();
        //更新未安装推荐应用的计数器
        if (UninstallAppNoText != null) {
            if (appInfo.getAppsCount(this) == 0) {
                UninstallAppNoText.setVisibility(View.GONE);
            } else {
                UninstallAppNoText.setText(String.valueOf(appInfo
                        .getAppsCount(this)));
                 UninstallAppNoText.setVisibility(View.VISIBLE);
            }           
        }
        Calendar calendar = Calendar.getInstance();

        int iDate = calendar.get(Calendar.DATE);
        String sDate = DateUtils.formatDateRange(
                MainActivity.this,
                calendar.getTimeInMillis(),
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY);

        boolean regionIsChanged = false; 
        // A region of "JP" at the previous resume and "US" now sets both flags, so the queued
        // getApps re-sorts unless a manual order was confirmed.
        if (mLastRegion !=null && mLastRegion.contentEquals(appInfo.getRegion()) != true){
        	mIsRegionChange = true;
        	regionIsChanged = true;
        }
        
        mLastRegion = appInfo.getRegion();    
        
        if ((scrollLayout.getEditStatus() != true) &&
        		((iDate != mCalenderDate) ||
                 (sDate.contentEquals(mWeekDayString) != true) ||
                 (regionIsChanged != false))) {
            // The rebuild is sent through the handler so it runs after onResume returns.
            mHandlerCheck.sendEmptyMessage(MSG_DELEGATE_GET_DATA);
        }
        ExtScreenHelper.ExtLog_Debug("MainActivity_onResume_out ");
    }

	/**
	 * Handles the items offered by onPrepareOptionsMenu. Done confirms the edit, edit enters edit
	 * mode and backs up the order, and the input-method item asks for confirmation; edit and
	 * input-method are both refused while driving. The settings item opens the preference screen
	 * on third-party builds and GateWayConnect otherwise. Every selection is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onOptionsItemSelected_in ");

		switch (item.getItemId()) {
		case R.id.edit_done:
			onConfirmEidt();
			break;
		case R.id.edit_edit:
			if (scrollLayout != null) {
				if (mIsParking) {
					showDialog(DIALOG_CONFIRM_DRIVING);
					break;
				}
				scrollLayout.onEditStatus(true);
				// The backup is taken as edit mode starts, before any drag, so
				// restoreScrollAppOrder can return to this exact order.
				backupScrollAppOrder();
			}
			break;
		case R.id.edit_vkchange:
			if (mIsParking) {
				showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
				break;
			}
			showDialog(DIALOG_VK_CHANGE_CAUTION);
			break;
		case R.id.setting_item:
		{
			Intent intent = new Intent();
			if (getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
				intent.setClass(getApplicationContext(), AppSettingPrefenrence.class);
			} else {
				intent.setClass(getApplicationContext(), GateWayConnect.class);
			}
			startActivity(intent);
			break;
		}
		default:
			break;
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_onOptionsItemSelected_out ");
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Back is always consumed. In edit mode it discards the rearrangement by restoring the backup
	 * and rebuilding; otherwise it asks whether to quit. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onKeyDown_in ");

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scrollLayout.getEditStatus()) {
				restoreScrollAppOrder();
				onCancelEidt();
			} else {
				showDialog(DIALOG_CONFIRM);
			}
			return true;
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_onKeyDown_out ");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Managed dialogs are created once per id and reused until removeDialog, so the listeners set
	 * here are attached once. The input-method caution's cancel listener continues the startup
	 * chain exactly as its OK button does. The change dialog's show and dismiss listeners keep
	 * isShowVkChangeCaution in step with its visibility. Unknown ids get an empty dialog from
	 * createConfirmDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onCreateDialog_in ");

		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM:
			dialog = createConfirmDialog(DIALOG_CONFIRM);
			break;
		case DIALOG_PROGRESS:
			dialog = createProgressDialog();
			break;
		case DIALOG_CONFIRM_DRIVING:
			dialog = createConfirmDialog(DIALOG_CONFIRM_DRIVING);
			break;
		case DIALOG_CONFIRM_REGION:
			dialog = createConfirmDialog(DIALOG_CONFIRM_REGION);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener(){

				@Override
				public void onShow(DialogInterface dialog) {
				}

			});
			break;
		case DIALOG_VK_CAUTION:
			dialog = createConfirmDialog(DIALOG_VK_CAUTION);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener(){

				@Override
				public void onShow(DialogInterface dialog) {
				}

			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !FunctionSupport.isUsageStatsAllowed(MainActivity.this)) {
                        showDialog(DIALOG_USAGE_STATS_SETTING);
                    }else if(isConfirmRegionNeedShow()){
						showDialog(DIALOG_CONFIRM_REGION);
					}
				}
			});
			
			break;
		 case DIALOG_VK_CHANGE_CAUTION:
				dialog = createConfirmDialog(DIALOG_VK_CHANGE_CAUTION);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowVkChangeCaution = false;
					}

				});
				dialog.setOnShowListener(new DialogInterface.OnShowListener(){

					@Override
					public void onShow(DialogInterface dialog) {
						isShowVkChangeCaution = true;
					}

				});
				break;
		case DIALOG_CONFIRM_DRIVING_CAUTION:
			dialog = createConfirmDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
			break;
		default:
				dialog = createConfirmDialog(id);
			break;

		}

	    ExtScreenHelper.ExtLog_Debug("MainActivity_onCreateDialog_out ");

        return dialog;
    }

    /**
     * Builds each confirmation dialog, themed on API 23 and above. Quitting saves the view mode,
     * stops the app-mode kit, finishes the tracked activities and calls System.exit. The region
     * dialog stores the SIM country as the region, or sets first_flag when there is none, then
     * opens the app list unless driving. The input-method caution has a do-not-show checkbox, the
     * change dialog opens the system input-method picker, and the usage-access dialog cannot be
     * cancelled.
     */
    protected Dialog createConfirmDialog(final int id)
    {
        ExtScreenHelper.ExtLog_Debug("MainActivity_createConfirmDialog_in ");
		
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		}else{
			builder = new AlertDialog.Builder(this);
		}
		
		final AlertDialog.Builder b;
		switch (id) {
		case DIALOG_CONFIRM:
			b = builder.setTitle(R.string.STR_01_01_01_ID_12).setMessage(R.string.STR_01_01_01_ID_14).setIcon(R.drawable.message_icon_check).setPositiveButton(R.string.STR_01_01_01_ID_06, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getSharedPreferences("setting_infos", MODE_PRIVATE).edit().putBoolean("VIEWSTATUS", mBigView).apply();
					dialog.dismiss();
					ToyotaAdvancedAppModeKit.tStopToyotaAdvancedAppModeKit(getApplicationContext(), RequiredListener.Instance());
					((ToyotaLauncherApp)getApplicationContext()).finishAll();
					System.exit(0);
				}
			}).setNegativeButton(R.string.STR_01_01_01_ID_13, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_CONFIRM_DRIVING:
			b = builder.setMessage(R.string.STR_01_01_01_ID_15).setTitle(R.string.STR_01_01_01_ID_12).setIcon(R.drawable.message_icon_check).setPositiveButton(R.string.STR_01_01_01_ID_06, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_CONFIRM_REGION:
			b = builder.setTitle(R.string.STR_01_01_01_ID_12).setMessage(R.string.STR_01_01_01_ID_09).setIcon(R.drawable.message_icon_check).setPositiveButton(R.string.STR_01_01_01_ID_06, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (mIsParking) {
						showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
					} 
					else{
					String countryCode = telManager.getSimCountryIso();
					// Unlike the tile path, first_flag stays false when a SIM country is found and
					// becomes true only when none is.
					if (!countryCode.equals(""))
					{
						Recommend.setKeyValue(MainActivity.this, "region_value", countryCode.toUpperCase());
						Recommend.setKeyFlag(MainActivity.this, "first_flag", false);
						Recommend.setKeyFlag(MainActivity.this, "region_flag", true); 
						appInfo.setRegion(countryCode.toUpperCase());                               
					}
					else
						Recommend.setKeyFlag(MainActivity.this, "first_flag", true);
					
					Intent it = new Intent();
					it.setClass(MainActivity.this.getApplicationContext(), CategoryList.class);
					startActivity(it);
					}
				}
			});
			break;
		case DIALOG_VK_CAUTION:
			b = builder.setTitle(R.string.STR_01_01_01_ID_12).setPositiveButton(R.string.STR_01_01_01_ID_06, 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !FunctionSupport.isUsageStatsAllowed(MainActivity.this)) {
	                        showDialog(DIALOG_USAGE_STATS_SETTING);
	                    } else if(isConfirmRegionNeedShow()){
						showDialog(DIALOG_CONFIRM_REGION);
					}
				}

			});
			
			LayoutInflater inflater=LayoutInflater.from(MainActivity.this);
			View view=inflater.inflate(R.layout.alertdialog, null); 
			final CheckBox cBox = (CheckBox) view.findViewById(R.id.checkBox1);
			cBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_VK_CAUTION , MODE_PRIVATE).edit();
					// The preference stores the opposite of the checkbox, so ticking it turns the
					// caution off for later starts.
					editor.putBoolean(PREFERENCES_VK_CAUTION_INFOSHOW , !cBox.isChecked());
					editor.apply();
				}
				
			});
			
			TextView message= (TextView) view.findViewById(R.id.textView1); 
			message.setText(R.string.STR_01_01_01_ID_19);
			b.setIcon(R.drawable.message_icon_check);
			b.setView(view);
			break;
		case DIALOG_VK_CHANGE_CAUTION:
			b = builder.setTitle(R.string.STR_01_01_01_ID_12).setIcon(R.drawable.message_icon_check).setMessage(R.string.STR_01_01_01_ID_18).setPositiveButton(R.string.STR_01_01_01_ID_06, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					InputMethodManager mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (mIMM != null) {
						mIMM.showInputMethodPicker();
					}
				}
			}).setNegativeButton(R.string.STR_01_01_01_ID_13, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_CONFIRM_DRIVING_CAUTION:
			b = builder.setMessage(R.string.STR_01_01_01_ID_15).setTitle(R.string.STR_01_01_01_ID_12).setIcon(R.drawable.message_icon_check).setPositiveButton(R.string.STR_01_01_01_ID_06, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_USAGE_STATS_SETTING:
			b = builder.setTitle(R.string.STR_01_01_01_ID_21).setMessage(R.string.STR_01_01_01_ID_22).setIcon(R.drawable.message_icon_check).setCancelable(false)
					.setPositiveButton(R.string.STR_01_01_01_ID_23, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After opening the usage-access settings, the region dialog follows
							// as the next startup step, since this dialog cannot be cancelled and
							// OK is its only exit.
							Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							startActivity(intent);
							dialog.dismiss();
							if (isConfirmRegionNeedShow()) {
								showDialog(DIALOG_CONFIRM_REGION);
							}
						}
					});
			break;
        default:
            b = builder;
            break;
		}
		
		final Dialog dialog=b.create();
        
        // Only the input-method change dialog closes on a touch outside it.
        if(id ==  DIALOG_VK_CHANGE_CAUTION)
            dialog.setCanceledOnTouchOutside(true);
        
	    ExtScreenHelper.ExtLog_Debug("MainActivity_createConfirmDialog_out ");
	    
        return dialog;
    }

    /**
     * Loading dialog whose cancel, for example by the back key, kills this process outright.
     */
    protected Dialog createProgressDialog()
    {
        ExtScreenHelper.ExtLog_Debug("MainActivity_createProgressDialog_in ");
        
        ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
    
			@Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        progress.setTitle(R.string.load);

        ExtScreenHelper.ExtLog_Debug("MainActivity_createProgressDialog_out ");
        
        return progress;
	}

	/**
	 * Updates the page indicator and remembers the page. A page above the total is clamped to the
	 * total, so page 4 of 3 becomes 3. Nothing changes when the indicator view is missing.
	 */
	public void onScreenChange(int iScreen, int iTotalScreen) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onScreenChange_in ");
		if (mPageView != null) {
			int pageNumber = iScreen;
			if (iScreen > iTotalScreen)// 当前页超出总页数时取总页数
			{
				pageNumber = iTotalScreen;
			}
			mPageView.setTotalPage(iTotalScreen);
			mPageView.setCurrentPage(pageNumber);
			mPageView.invalidate();
			mCurrentScreen = pageNumber;
		}
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_onScreenChange_out ");
		
	}

	/**
	 * Returns a new bitmap of height 2h + 14: the source on top, a 14-pixel gap, then a vertically
	 * flipped copy. That copy is faded by a DST_IN gradient from 0x80 alpha at y = h down to 0 at
	 * y = 2h + 28 − 2h/3. For h = 144 the result is 302 pixels tall and fully faded from y = 220.
	 * Both new bitmaps go into mBitmapList for recycling by initUI or onDestroy; the source bitmap
	 * is only read.
	 */
	public Bitmap createReflectionImageWithOrigin(Bitmap bitmap) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_createReflectionImageWithOrigin_in ");
		
		final int reflectionGap = 14;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		Bitmap reflectionsBi = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		mBitmapList.add(reflectionsBi);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height + reflectionGap),
				Bitmap.Config.ARGB_8888);
		mBitmapList.add(bitmapWithReflection);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint tPaint = new Paint();
		// The colour has zero alpha, so drawing the gap rectangle leaves those pixels transparent.
		tPaint.setColor(0x000000);
		canvas.drawRect(0, height, width, height+reflectionGap, tPaint);
		canvas.drawBitmap(reflectionsBi, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap - bitmap.getHeight()*2/3, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);

		paint.setShader(shader);

		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_createReflectionImageWithOrigin_out ");
		return bitmapWithReflection;
	}
	
	 /**
     * Drawables转换成Bitmap
     * 
     * @param drawable Drawables
     * @return
     */
    public Bitmap drawableToBitmap(Drawable drawable)
    {
    	// Renders the drawable at its intrinsic size into a new bitmap tracked in mBitmapList. The
    	// bitmap is ARGB_8888 unless the drawable reports itself opaque, in which case it is
    	// RGB_565. The drawable's bounds are changed to that size. Drawables without an intrinsic
    	// size report -1, for which Bitmap.createBitmap throws.
    	ExtScreenHelper.ExtLog_Debug("MainActivity_drawableToBitmap_in ");
    	
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.TRANSPARENT);
        mBitmapList.add(bitmap);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        
        ExtScreenHelper.ExtLog_Debug("MainActivity_drawableToBitmap_out ");
        return bitmap;
    }
	 /**
     * Bitmap转换成Drawables
     * 
     * @param bitmap Bitmap
     * @return
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap)
    {
    	// Wraps the bitmap without a Resources object, so no display density is taken from
    	// resources. The bitmap is not added to any tracking list here.
    	ExtScreenHelper.ExtLog_Debug("MainActivity_bitmapToDrawable_in ");
    	
    	BitmapDrawable dra = new BitmapDrawable(bitmap);
    	
    	ExtScreenHelper.ExtLog_Debug("MainActivity_bitmapToDrawable_out ");
    	
        return dra;
    }

	/**
	 * Scales the bitmap to the icon size for the resolution index and tracks the result in
	 * mBitmapList. Sizes are 96×96 for 800 and 854, 108×108 for 960, 144×144 for 1280, 133×133 for
	 * 1184, 216×216 for 1920 and 202×216 for 1794. Other indexes get 72 dp square. A 48×48 icon on
	 * 1280 scales by 3 each way to 144×144, which createReflectionImageWithOrigin turns into
	 * 144×302.
	 */
	protected Bitmap scaleImg(Bitmap bm){
		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleImg_in ");
		int newWidth = 108;
		int newHeigth = 108*2;
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0: // 800
			newWidth = 96;
			newHeigth = 96;
			break;
		case 1: // 854
            newWidth = 96;
            newHeigth = 96;
			break;		
		case 2: // 960
			newHeigth = 54*2; 
			break;
		case 3: // 1280
			newWidth = 144; 
            newHeigth = 144;
			break;
		case 4: // 1184
            newWidth = 133; 
            newHeigth = 133;
			break;
		case 5: // 1920
			newWidth = 216; 
			break;
		case 6: // 1794
			newWidth = 101*2; 
			break;
		default:
            newWidth = DensityUtil.dip2px(this, 36 * 2); 
            newHeigth = DensityUtil.dip2px(this, 36 * 2);
			break;
		}
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeigth) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        mBitmapList.add(newbm);

		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleImg_out ");
        
        return newbm;
    }
	
	/**
	 * Full rebuild in the order the steps depend on: the label order first, then the calendar
	 * bitmap, then the tiles.
	 */
	public void refreshScreen() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_refreshScreen_in ");

		getApps();
		setCalendarIcon();
		initUI();
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_refreshScreen_out ");

	}

	/**
	 * Static access to the current instance; it is set in onCreate and onResume and cleared in
	 * onPause.
	 */
	public static MainActivity getInstance() {
		return mMainActivity;
	}

	/**
	 * Leaves edit mode by rebuilding the tiles from the current appsNames. Callers restore the
	 * backup first, so the tiles return to their order from before the edit.
	 */
	private void onCancelEidt() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onCancelEidt_in ");

		scrollLayout.onViewChanged();
		initUI();
		scrollLayout.onEditStatus(false);

		ExtScreenHelper.ExtLog_Debug("MainActivity_onCancelEidt_out ");

	}

	/**
	 * Saves the rearranged order. getAppsOrder lists old tile indexes in their new order, so
	 * appsNames A,B,C,X with order 3,0,1,2 becomes X,A,B,C. That order is saved, re-indexed in
	 * appNamePos and rebuilt. When the static instance is set, refreshScreen rebuilds again from
	 * the saved order. The AppSort flag then stops later region changes from re-sorting it.
	 */
	private void onConfirmEidt() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onConfirmEidt_in ");

		int[] appsOrder = scrollLayout.getAppsOrder();
		appList.clear();
		for (int i = 0; i < appsOrder.length; i++) {
			appList.add(appsNames[appsOrder[i]]);
			ExtScreenHelper.ExtLog_Debug("onConfirmEidt :" + appsNames[appsOrder[i]] + ", apporder:" + appsOrder[i]);
		}

		AppManager.savePackageNames(this, appList);
		appsNames = new String[appList.size()];
		for (int i = 0; i < appList.size(); i++) {
			appsNames[i] = (String) appList.get(i);
			
		}

		appNamePos.clear();
		for (int i = 0; i < appsNames.length; i++){
			appNamePos.put(appsNames[i], new Integer(i));
		}
		
		scrollLayout.onViewChanged();
		initUI();
		scrollLayout.onEditStatus(false);
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().refreshScreen();
		}
		SharedPreferences.Editor editor = this.getSharedPreferences(AppSortFile, 0).edit();
		editor.putBoolean(AppSort, true);
		editor.apply();
		ExtScreenHelper.ExtLog_Debug("MainActivity_onConfirmEidt_out ");

	}

    /**
     * The view id indexes mIamgeViewList, so it must be a tile id from the current build. A move
     * that stays inside the view leaves the alpha unchanged, and every action other than down or
     * move, such as up or cancel, restores full opacity.
     */
    public void onImageTouchListenner(View view,MotionEvent event) 
    {
    	ExtScreenHelper.ExtLog_Debug("MainActivity_onImageTouchListenner_in ");
    	
    	if (mIamgeViewList.size() == 0) {
    		return;
    	}

        switch (event.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
			// 当按下的时候设置透明度为150
			mIamgeViewList.get(view.getId()).getBackground().setAlpha(150);
			mIamgeViewList.get(view.getId()).invalidate();
			break;
        // 在移动时，判断是否还在当前view上
		// 已移出当前view时设置透明度为150
        case MotionEvent.ACTION_MOVE:
			Point p = new Point();
			view.getGlobalVisibleRect(rect, p);
			if (rect.contains((int) event.getRawX(), (int) event.getRawY()))
			{
			} else {
				mIamgeViewList.get(view.getId()).getBackground()
						.setAlpha(150);
				mIamgeViewList.get(view.getId()).invalidate();
			}
			break;
        default:
			mIamgeViewList.get(view.getId()).getBackground().setAlpha(255);
			mIamgeViewList.get(view.getId()).invalidate();
			break;
        }

		ExtScreenHelper.ExtLog_Debug("MainActivity_onImageTouchListenner_out ");
    }

	/**
	 * Vehicle-state callback: mIsParking becomes the inverse of p_isOn. When it turns true, an
	 * edit in progress is finished with DropDone, saved, and the options menu is closed. With no
	 * edit in progress, an open input-method change dialog is swapped for the driving caution.
	 * When it turns false, both driving dialogs are removed.
	 */
	@Override
	public void onToyotaReceiveParkingSwitch(boolean p_isOn) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onToyotaReceiveParkingSwitch_in ");
		
		mIsParking = !p_isOn;
		if (mIsParking) {
			if (scrollLayout.getEditStatus()) {
				if (scrollLayout != null) {
                    scrollLayout.DropDone();
                }
				onConfirmEidt();
				closeOptionsMenu();
			} else {
				if(isShowVkChangeCaution){
					removeDialog(DIALOG_VK_CHANGE_CAUTION);
					showDialog(DIALOG_CONFIRM_DRIVING);
				}
			}
		} else {
			removeDialog(DIALOG_CONFIRM_DRIVING);
			removeDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_onToyotaReceiveParkingSwitch_out ");
	}

	/**
	 * Same handling as the parking-switch callback, driven by the drive-stopping signal.
	 */
	@Override
	public void onToyotaReceiveDriveStopping(boolean p_isOn) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onReceiveParkingInfo_in ");

		mIsParking = !p_isOn;
		if (mIsParking) {
			if (scrollLayout.getEditStatus()) {
				if (scrollLayout != null) {
                    scrollLayout.DropDone();
                }
				onConfirmEidt();
				closeOptionsMenu();
			} else {
				if(isShowVkChangeCaution){
					removeDialog(DIALOG_VK_CHANGE_CAUTION);
					showDialog(DIALOG_CONFIRM_DRIVING);
				}
			}
		} else {
			removeDialog(DIALOG_CONFIRM_DRIVING);
			removeDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
		}
		ExtScreenHelper.ExtLog_Debug("MainActivity_onReceiveParkingInfo_out ");

	}

	/**
	 * Shows the same driving dialog that refuses edit mode.
	 */
	public void openDrivingCautionMessage() {
		showDialog(DIALOG_CONFIRM_DRIVING);
	}

	public static boolean getParkingInfo() {
		return mIsParking;
	}

	/**
	 * Rebuilt on every menu open. Third-party builds get main_menu, edit mode gets done_menu
	 * unless a drag is under way, and normal mode gets edit_menu. During a drag it returns false,
	 * so no menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		ExtScreenHelper.ExtLog_Debug("MainActivity_onPrepareOptionsMenu_in ");
		
		boolean flg = false;
		menu.clear();
		
		super.onPrepareOptionsMenu(menu);
		
		if (getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
			flg = true;
			getMenuInflater().inflate(R.menu.main_menu, menu);
		} else if (scrollLayout.getEditStatus()) {
			if (!scrollLayout.isOnDrag()) {
				flg = true;
				getMenuInflater().inflate(R.menu.done_menu, menu);
			}
		} else {
			flg = true;
			getMenuInflater().inflate(R.menu.edit_menu, menu);
		}
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_onPrepareOptionsMenu_out ");

		return flg;
	}

	/**
	 * false hides all four views. A positive amount sizes and shows the _l pair, and a negative
	 * amount sizes the _r pair by its magnitude. bringToFront keeps the shown pair above the
	 * tiles.
	 */
	public void onOverScroll(boolean paramBoolean, float paramFloat) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_onOverScroll_in ");

		if (!paramBoolean) {
			overscrollGlow.setVisibility(View.INVISIBLE);
			overscrollEdge.setVisibility(View.INVISIBLE);
			underscrollEdge.setVisibility(View.INVISIBLE);
			underscrollGlow.setVisibility(View.INVISIBLE);
		} else if (paramFloat > 0f) {
			scaleEdges(overscrollEdge, overscrollGlow, paramFloat);
			overscrollGlow.setVisibility(View.VISIBLE);
			overscrollEdge.setVisibility(View.VISIBLE);
			overscrollGlow.bringToFront();
			overscrollEdge.bringToFront();
		} else {
			float f = -paramFloat;
			scaleEdges(underscrollEdge, underscrollGlow, f);
			underscrollEdge.setVisibility(View.VISIBLE);
			underscrollGlow.setVisibility(View.VISIBLE);
			underscrollEdge.bringToFront();
			underscrollGlow.bringToFront();
		}	
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_onOverScroll_out ");
	}

	/**
	 * Edge width is amount/20 capped at 11, and glow width is amount/2 capped at 93. An amount of
	 * 100 gives 5 and 50, while 400 gives 11 and 93.
	 */
	private static void scaleEdges(ImageView paramView1,
			ImageView paramView2, float paramFloat) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleEdges_in ");

		float f1 = paramFloat / 20.0f;
		float f2 = paramFloat / 2.0f;
		if (f2 > MAX_GLOW_SIZE) {
			f2 = MAX_GLOW_SIZE;
		}
		if (f1 > MAX_EDGE_SIZE) {
			f1 = MAX_EDGE_SIZE;
		}
		setwidth(paramView1, f1);
		setwidth(paramView2, f2);
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleEdges_out ");
	}

	/**
	 * The float is truncated to whole pixels, so 5.9 becomes 5.
	 */
	private static void setwidth(ImageView paramView, float paramFloat) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_setwidth_in ");

		ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
		int i = (int) paramFloat;
		localLayoutParams.width = i;
		paramView.setLayoutParams(localLayoutParams);	
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_setwidth_out ");

		}
		
    /**
     * Applies the stored background. Type 0 picks built-in image 0 to 10 and decodes it only when
     * that index differs from mBackGroundNo, recycling the previous bitmap first. Type 1 loads
     * IMAGE_PATH through bitmapUtil, crops and scales it with Bitmapcut, and centres it in
     * mBackgroundIamge; an empty path falls back to the first built-in image. Other types change
     * nothing. It needs the measured background size, which is why onCreate posts it after the
     * first pre-draw.
     */
    private void setWallpaper() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_setWallpaper_in ");

		// 加载背景设置
		if (setting == null) {
			setting = getSharedPreferences("setting_infos", MODE_PRIVATE);
		}

        int type = setting.getInt("BACKGROUND_TYPE", 0);
        if(type == 0)
        {
    		int pos = setting.getInt("BACKGROUND", 0);
            mBackgroundIamge.setVisibility(View.GONE);
    		// 如果背景图已更新，加载
    		if (pos != mBackGroundNo) {
    			if (mBackGroundBitmap != null
    					&& mBackGroundBitmap.isRecycled() == false) {
    				mBackGroundBitmap.recycle();
    				mBackGroundBitmap = null;
    			}

    			if (pos == 0) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_a);
    				// Bitmapcut replaces mBackGroundBitmap with the cropped and scaled copy, so
    				// the drawable below wraps that copy.
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			} else if (pos == 1) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_b);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			} else if (pos == 2) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_c);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			} else if (pos == 3) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_d);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			} else if (pos == 4) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_e);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 5) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_f);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 6) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_g);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 7) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_h);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 8) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_i);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 9) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_j);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    			else if (pos == 10) {
    				mBackGroundBitmap = BitmapFactory.decodeResource(getResources(),
    						R.drawable.background_k);
    				Bitmapcut(mBackGroundBitmap, 0);
    				bgDrawable = new BitmapDrawable(mBackGroundBitmap);
    				mLayout.setBackgroundDrawable(bgDrawable);
    				mBackGroundNo = pos;
    			}
    		}
        }
        else if(type == 1)
        {
            String strPath = setting.getString("IMAGE_PATH", "");
            int fillType = setting.getInt("FILL_TYPE",0);
            // With no path saved, the first built-in image is taken from resources and
            // mBackGroundNo becomes 0.
            if(strPath == null || strPath.equals(""))
            {
                mBackgroundIamge.setVisibility(View.GONE);
                bgDrawable = getResources().getDrawable(R.drawable.background_a);
                mLayout.setBackgroundDrawable(bgDrawable);
                mBackGroundNo = 0;
            }
            else
            {
                if (mBackGroundBitmap != null && mBackGroundBitmap.isRecycled() == false) {
                    mBackGroundBitmap.recycle();
                    mBackGroundBitmap = null;
                }
                bitmapUtil.recycleAllBitmap();                
                Bitmapcut(bitmapUtil.getRawBitmap(strPath, fillType), fillType);
                
                // A failed decode leaves mBackGroundBitmap null, and the method returns before
                // touching the views.
                if(mBackGroundBitmap == null || mBackGroundBitmap.isRecycled())
                {
                    return;
                }
                
          int width = mBackGroundBitmap.getWidth();
          int height = mBackGroundBitmap.getHeight();

          bgDrawable = new BitmapDrawable(mBackGroundBitmap);
          mLayout.setBackgroundColor(0);
          mBackgroundIamge.setVisibility(View.VISIBLE);
          ViewGroup.LayoutParams params = mBackgroundIamge.getLayoutParams();
          params.width = width;
          params.height = height;
          mBackgroundIamge.setLayoutParams(params);
      
          ViewGroup.MarginLayoutParams imamge_params = (ViewGroup.MarginLayoutParams) mBackgroundIamge.getLayoutParams();
          int x = 0;
          int y = 0;
          // Smaller images are centred with margins: a 1000×670 image in a 1280×670 area gets a
          // left margin of 140 and a top margin of 0.
          if(width < backgroundWidth)
          {
              x = (backgroundWidth-width)/2;
          }
          if(height < backgroundHeight)
          {
              y = (backgroundHeight-height)/2;
          }
          if (imamge_params != null) {
              imamge_params.leftMargin = x;
              imamge_params.topMargin = y;
              mBackgroundIamge.setLayoutParams(imamge_params);
          }

          mBackgroundIamge.setBackgroundDrawable(bgDrawable);
          // -1 makes the next type 0 call decode its image again.
          mBackGroundNo = -1;
          
            }
        }
		

		ExtScreenHelper.ExtLog_Debug("MainActivity_setWallpaper_out ");

	}
    /**
     * Crops the bitmap to the rectangle stored as bitmapX, bitmapY, bitmapWidth and bitmapHeight,
     * scales it through bitmapUtil, and stores the result in mBackGroundBitmap. A zero width or
     * height means the whole image, and negative origins become 0. A rectangle running past an
     * edge resets that axis to the full image: on a 2000×1500 image, x 500 plus width 1600
     * overruns, so x becomes 0 and width 2000. Null or recycled input changes nothing.
     */
    public void Bitmapcut(Bitmap bitmap,int filltype) {
    	ExtScreenHelper.ExtLog_Debug("MainActivity_Bitmapcut_in ");

    	if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
        
        if (setting == null)
            setting = getSharedPreferences("setting_infos", MODE_PRIVATE);
        float bitX = setting.getFloat("bitmapX", 0);
        float bitY = setting.getFloat("bitmapY", 0);
        float bitWidth = setting.getFloat("bitmapWidth", 0);
        float bitHeight = setting.getFloat("bitmapHeight", 0);

        if(0 == bitWidth || 0 == bitHeight)
        {
            bitWidth = bitmap.getWidth();
            bitHeight = bitmap.getHeight();
        }
        // The display size is set before scaleAsFillType so the fill type scales to the measured
        // area.
        bitmapUtil.setDisplayWidthAndHeight(backgroundWidth,backgroundHeight);
        ExtScreenHelper.ExtLog_Debug(backgroundWidth+","+backgroundHeight);
        ExtScreenHelper.ExtLog_Debug(filltype+"");
        ExtScreenHelper.ExtLog_Debug(bitX+","+bitY+","+bitWidth+","+ bitHeight);
        int bitmapwidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();
        ExtScreenHelper.ExtLog_Debug(bitmapwidth+","+bitmapheight);
        if (bitX < 0)
        {
            bitX = 0;
        }
        if (bitY < 0)
        {
            bitY = 0;
        }
        if ((int) (bitX + bitWidth) > bitmapwidth)
        {
            bitX = 0;
            bitWidth = bitmapwidth;
        }
        if ((int) (bitY + bitHeight) > bitmapheight)
        {
            bitY = 0;
            bitHeight = bitmapheight;
        }
        if((int)bitX < 0 || (int)bitY < 0)
        {
            return;
        }
		Bitmap tBitmap = Bitmap.createBitmap(bitmap, (int) bitX, (int) bitY, (int)bitWidth, (int)bitHeight);// 裁切图片
        if (tBitmap != bitmap) // createBitmap may return the source bitmap itself
        {
            bitmap.recycle();
        }

        mBackGroundBitmap = bitmapUtil.scaleAsFillType(tBitmap, filltype);
        if ( tBitmap != mBackGroundBitmap ) // if scaleAsFillType function didn't create the new bitmap
        {
            tBitmap.recycle();
        }
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_Bitmapcut_out ");

	}
	
	/**
	 * Same flow as the recommendation branch of onClickButton, but the driving state is read
	 * directly from RequiredListener into mIsDriving. Third-party builds return without starting
	 * anything.
	 */
	public void recommendAppIconClicked() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_recommendAppIconClicked_in ");

		
		mIsDriving = !RequiredListener.Instance().tIsParkingInfo();
        if (mIsDriving)
        {
            showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
            mIsBtnClicked = false;
            return;
		}
		if (getApplicationContext().getResources().getBoolean(
				R.bool.isForThirdParty)) {
			return;
		}

		boolean flag =  Recommend.getKeyFlag(MainActivity.this, "region_flag");
		
		Intent intent = new Intent();
		if(flag)
		{
			Recommend.setKeyFlag(MainActivity.this, "first_flag", false);
			intent.setClass(this.getApplicationContext(), CategoryList.class);
			startApps(intent , false);
		}
		else
		{
			TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = telManager.getSimCountryIso();
			if (!countryCode.equals(""))
			{
				Recommend.setKeyValue(MainActivity.this, "region_value", countryCode.toUpperCase());
				Recommend.setKeyFlag(MainActivity.this, "first_flag", false);
				Recommend.setKeyFlag(MainActivity.this, "region_flag", true); 
				appInfo.setRegion(countryCode.toUpperCase());                               
			}
			Recommend.setKeyFlag(MainActivity.this, "first_flag", true);
			
			Intent it = new Intent();
			it.setClass(this.getApplicationContext(), CategoryList.class);
			startActivity(it);
		}
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_recommendAppIconClicked_out ");
	}
    
	/**
	 * Opens the photo screen unless driving, which shows the caution, or either build flag
	 * applies.
	 */
	public void photoAppIconClicked() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_photoAppIconClicked_in ");

		mIsDriving = !RequiredListener.Instance().tIsParkingInfo();
        if (mIsDriving)
        {
            showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
            mIsBtnClicked = false;
            return;
		}
		if (getApplicationContext().getResources().getBoolean(
				R.bool.isForThirdParty)) {
			return;
		}
		if (getApplicationContext().getResources().getBoolean(
				R.bool.isForCES)) {
			return;
		}	
		
		
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), PhotoGroupActivity.class); 
		startApps(intent , false);
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_photoAppIconClicked_out ");
    }

	/**
	 * Opens the calendar screen under the same conditions as the photo screen.
	 */
	public void calendarAppIconClicked() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_calendarAppIconClicked_in ");

		mIsDriving = !RequiredListener.Instance().tIsParkingInfo();
        if (mIsDriving)
        {
            showDialog(DIALOG_CONFIRM_DRIVING_CAUTION);
            mIsBtnClicked = false;
            return;
		}
		if (getApplicationContext().getResources().getBoolean(
				R.bool.isForThirdParty)) {
			return;
		}
		if (getApplicationContext().getResources().getBoolean(
				R.bool.isForCES)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), Days.class);
		startApps(intent , false);

	ExtScreenHelper.ExtLog_Debug("MainActivity_calendarAppIconClicked_out ");

	}

	public void thirdAppIconClicked(View thirdAppIcon) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_thirdAppIconClicked_in ");

		View parentView = (View) thirdAppIcon.getParent();
	}

	/**
	 * Clears any animation on the child at pos and removes it; pos must be a current child index.
	 */
	public void deleteEmptyView(int pos) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_deleteEmptyView_in ");

		scrollLayout.getChildAt(pos).clearAnimation();
		scrollLayout.removeViewAt(pos);

		ExtScreenHelper.ExtLog_Debug("MainActivity_deleteEmptyView_out ");
	}

	/**
	 * Copies appsNames into a new array, so later changes to appsNames leave the backup unchanged.
	 */
	public void backupScrollAppOrder() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_backupScrollAppOrder_in ");

		appsNamesBackup = new String[appsNames.length];
		for (int i = 0; i < appsNames.length; i++) {
			appsNamesBackup[i] = appsNames[i];
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_backupScrollAppOrder_out ");
	}

	/**
	 * Copies the backup into a new array, so the backup stays usable for a later restore.
	 * backupScrollAppOrder must have run first.
	 */
	public void restoreScrollAppOrder() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_restoreScrollAppOrder_in ");

		appsNames = new String[appsNamesBackup.length];
		for (int i = 0; i < appsNamesBackup.length; i++) {
			appsNames[i] = appsNamesBackup[i];
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_restoreScrollAppOrder_out ");
	}

	public HashMap getAppNamePos() {
		return appNamePos;
	}

	public ScrollLayoutlauncher getScrollLayout() {
		return scrollLayout;
	}

	/**
	 * index must lie between 0 and appsNames.length − 1.
	 */
	public String getAppNameByIndex(int index) {
		return appsNames[index];
	}

	public void deleteAppName(String appName, int pos) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_deleteAppName_in ");

		String[] tempNames = new String[scrollLayout.getAppsOrder().length];
		for (int i = 0; i < appsNames.length; i++) {
			if (i < pos) {
				tempNames[i] = appsNames[i];
			} else if (i > pos) {
				tempNames[i - 1] = appsNames[i];
			}
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_deleteAppName_out ");
	}

	/**
	 * Recomputes the page count for count tiles with the same rule as initUI: 3 per page in big
	 * mode, 5 in small, so 11 small tiles give 3 pages. It then lets the layout move back to a
	 * valid page and updates the indicator, setting it to page 0 if it had none.
	 */
	public void refreshTotalScreen(int count) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_refreshTotalScreen_in ");

		int totalScreen;
		if (mBigView) {
			if (count % 3 == 0)
				totalScreen = count / 3;
			else
				totalScreen = count / 3 + 1;
		} else {
			if (count % 5 == 0)
				totalScreen = count / 5;
			else
				totalScreen = count / 5 + 1;
		}
		scrollLayout.setTotalScreen(totalScreen);
		scrollLayout.adjustToRightPage();
		mPageView.setTotalPage(totalScreen);
		if (mPageView.getCurrentPage() == -1) {
			mPageView.setCurrentPage(0);
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_refreshTotalScreen_out ");
	}

    /**
     * Same conversion as drawableToBitmap, but the bitmap is tracked in mFetchIconBitmapList
     * instead of mBitmapList.
     */
    public Bitmap drawableToBitmapForFetchAppIcon(Drawable drawable)
    {
    	ExtScreenHelper.ExtLog_Debug("MainActivity_drawableToBitmapForFetchAppIcon_in ");
    	
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.TRANSPARENT);
        mFetchIconBitmapList.add(bitmap);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        
        ExtScreenHelper.ExtLog_Debug("MainActivity_drawableToBitmapForFetchAppIcon_out ");
        return bitmap;
    }

	/**
	 * Same geometry and fade as createReflectionImageWithOrigin. Only the flipped copy is added to
	 * mFetchIconBitmapList; the returned bitmap is not tracked in any list.
	 */
	public Bitmap createReflectionImageForFetchAppIcon(Bitmap bitmap) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_createReflectionImageForFetchAppIcon_in ");
		
		final int reflectionGap = 14;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		Bitmap reflectionsBi = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		mFetchIconBitmapList.add(reflectionsBi);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height + reflectionGap),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint tPaint = new Paint();
		tPaint.setColor(0x000000);
		canvas.drawRect(0, height, width, height + reflectionGap, tPaint);
		canvas.drawBitmap(reflectionsBi, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap - bitmap.getHeight()*2/3, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		
		ExtScreenHelper.ExtLog_Debug("MainActivity_createReflectionImageForFetchAppIcon_out ");
		return bitmapWithReflection;
	}

	/**
	 * Sets the wallpaper target size. Width is the measured layout width and height is fixed per
	 * resolution index: 442 for 800 and 854, 502 for 960, 670 for 1280 and 1184, and 1003 for 1920
	 * and 1794. Other indexes use the full display width and the display height less 83 pixels.
	 */
	private void SetBackGroundSize() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_SetBackGroundSize_in ");

		backgroundHeight = mLayout.getMeasuredHeight();
		backgroundWidth = mLayout.getMeasuredWidth();
		ScreenInfo.SCREEN_RESOULUTION = new DensityUtil().getDefaultDisplay(this);
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0: // 800
			backgroundHeight = 442;
			break;
		case 1: // 854
			backgroundHeight = 442;
			ExtScreenHelper.ExtLog_Debug("LANDSCAPE_854");
			break;
		case 2: // 960
			backgroundHeight = 502;
			break;
		case 3: // 1280
			backgroundHeight = 670;
			break;
		case 4: // 1184
			backgroundHeight = 670;
			ExtScreenHelper.ExtLog_Debug("LANDSCAPE_1184");
			break;
		case 5: // 1920
			backgroundHeight = 1003;
			break;
		case 6: // 1794
			backgroundHeight = 1003;
			break;
		default:
		{
			DisplayMetrics unusedMetrics = new DisplayMetrics();
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			backgroundHeight = displayMetrics.heightPixels - 83;
			backgroundWidth = displayMetrics.widthPixels;
			ExtScreenHelper.ExtLog_Debug("default");
			break;
		}
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_SetBackGroundSize_out ");
	}

	/**
	 * Scales to a size table like scaleImg's but with different values: 153×153 on 1280, 115×115
	 * on 960, and 70.5 × 76.5 dp for unlisted indexes. The result is not tracked in mBitmapList.
	 */
	public Bitmap scaleImgForReflect(Bitmap bm) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleImgForReflect_in ");
		int newWidth = 115;
		int newHeigth;
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0: // 800
			newWidth = 96;
			newHeigth = 102;
			break;
		case 1: // 854
			newHeigth = 102;
			newWidth = 102;
			break;
		case 2: // 960
			newHeigth = 115;
			break;
		case 3: // 1280
			newHeigth = 153;
			newWidth = 153;
			break;
		case 4: // 1184
			newWidth = 141;
			newHeigth = 153;
			break;
		case 5: // 1920
			newWidth = 229;
			newHeigth = 219;
			break;
		case 6: // 1794
			newWidth = 214;
			newHeigth = 230;
			break;
		default:
			newWidth = DensityUtil.dip2px(this, 70.5f);
			newHeigth = DensityUtil.dip2px(this, 76.5f);
			break;
		}
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeigth) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

		ExtScreenHelper.ExtLog_Debug("MainActivity_scaleImgForReflect_out ");
        return newbm;
	}

	/**
	 * Decides whether the input-method caution appears at start: never on third-party builds, and
	 * never once its checkbox has been ticked. Builds with isForOverseaRelease show it when the
	 * default input method is not CarVKName. Other builds also accept LinkWithVKName and the five
	 * other input-method packages at or above the base version. Expects the system to return a
	 * default input-method string.
	 */
	private boolean isVKCautionDialogNeedShow(){
		ExtScreenHelper.ExtLog_Debug("MainActivity_isVKCautionDialogNeedShow_in ");
		if(!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)){
			if(getApplicationContext().getResources().getBoolean(R.bool.isForOverseaRelease)){
				String currentVK = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				if(!currentVK.contains(CarVKName) && getSharedPreferences(PREFERENCES_VK_CAUTION, MODE_PRIVATE).getBoolean(PREFERENCES_VK_CAUTION_INFOSHOW, true)){
					return true;
				}
			}else{
				String currentVK = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				if(!currentVK.contains(LinkWithVKName) && !currentVK.contains(CarVKName) 
						&& !checkATOKList(currentVK ,JustSystem_ATOK)
						&& !checkATOKList(currentVK ,JustSystem_ATOK_TV)
						&& !checkATOKList(currentVK ,JustSystem_ATOK_PV)
						&& !checkATOKList(currentVK ,JustSystem_ATOK_MV)
						&& !checkATOKList(currentVK ,JustSystem_ATOK_MTV)
						&& getSharedPreferences(PREFERENCES_VK_CAUTION, MODE_PRIVATE).getBoolean(PREFERENCES_VK_CAUTION_INFOSHOW, true)){
					return true;
				}
			}
		}
		ExtScreenHelper.ExtLog_Debug("MainActivity_isVKCautionDialogNeedShow_out ");
		return false;
	}

	/**
	 * Decodes a raw resource asking for RGB_565, 2 bytes per pixel instead of 4. The stream is
	 * closed whether or not decoding succeeds, and a failed close is ignored. Returns null when
	 * the data cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		ExtScreenHelper.ExtLog_Debug("MainActivity_readBitMap_in ");

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);

		ExtScreenHelper.ExtLog_Debug("MainActivity_readBitMap_out ");
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * True only on builds that are not third-party, and only while region_flag in the recommended
	 * preferences is still false.
	 */
	private boolean isConfirmRegionNeedShow() {
		ExtScreenHelper.ExtLog_Debug("MainActivity_isConfirmRegionNeedShow_in ");

		boolean regionFlag = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getBoolean("region_flag", false);
		if (!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty) && !regionFlag) {
			return true;
		}

		ExtScreenHelper.ExtLog_Debug("MainActivity_isConfirmRegionNeedShow_out ");
		return false;
	}

	// 有任一权限未被授予时返回true
	private boolean checkPermissions(Context context, String[] permissions) {
		// Below API 23 permissions are granted at install, so nothing counts as missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the permission notice and dismisses it after 3 seconds from a Timer task. The task
	 * also cancels its timer, so the timer thread ends after that single run. Because the dialog
	 * is cancelable, the user can close it sooner.
	 */
	public void requestPermissionsResultDialog() {
		AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? new AlertDialog.Builder(this, R.style.AlertDialogTheme) : new AlertDialog.Builder(this);
		final Dialog mPermissionDialog = builder.setMessage(R.string.STR_01_01_01_ID_24).setCancelable(true).show();
		final Timer timer = new Timer();
		// 3秒后自动关闭提示
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mPermissionDialog.dismiss();
				timer.cancel();
			}
		}, 3000L);
	}

	public static void setChangeViewEnable(boolean enable) {
	}
}
