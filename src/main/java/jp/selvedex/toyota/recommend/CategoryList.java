/*
 * An activity that lists recommended applications in swipeable pages of six icons, with a second
 * tab that shows a category list. onCreate builds the tabs, progress dialog and overscroll
 * indicators for the current orientation and screen size. onResume may hand off to another screen;
 * otherwise it checks the stored region, waiting for the XML download or asking the user to pick a
 * country when needed. refreshScreen then rebuilds either the paged grid or the category list,
 * chosen by the mode and sub status kept in the shared ApplicationInfomation. A static reference
 * to the resumed instance lets onScreenChange move the page indicator.
 */
package jp.selvedex.toyota.recommend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;
import jp.selvedex.toyota.ToyotaLauncher.screen.PageIndicatorView;
import jp.selvedex.toyota.common.ScrollLayout;

public class CategoryList extends BaseActivity implements AdapterView.OnItemClickListener{
	/* category list view */
	private ListView categoryListView;
	/**
	 * Category names from appInfo; onItemClick uses the clicked row position as an index into this
	 * list.
	 */
	private List<String> categoryList;
	
	private TabHost tabHost;
	
	private LayoutInflater applicationInflater;
	private LayoutInflater app_itemInflater;
	private LayoutInflater sixApplicationInflater;
	private LayoutInflater categoryInflater;
	
	private ScrollLayout mScrollLayout;	
	private PageIndicatorView mPageView;
	
	/**
	 * Inflated on the first category display and kept, so later calls only look up its list view
	 * again.
	 */
	private View mCategoryView;
	
	/**
	 * Menu item id that onOptionsItemSelected compares against to open the region chooser.
	 */
	private final int REGION_SETTING = 1;

	
	/**
	 * Pixel caps on the widths that scaleEdges gives the edge and glow images; the glow may grow
	 * much wider than the thin edge line.
	 */
	private static final float MAX_EDGE_SIZE = 11.0f;
	private static final float MAX_GLOW_SIZE = 93.0f;
	private ImageView overscrollEdge;
	private ImageView overscrollGlow;
	private ImageView underscrollEdge;
	private ImageView underscrollGlow;
	
	/**
	 * Set in onCreate and onResume and cleared in onPause, so getInstance and onScreenChange see
	 * null whenever this screen is not in the foreground.
	 */
	private static CategoryList mCategoryList;
	
	/**
	 * Holds one child at a time: both initCategoryListLayout and initScrollLayout remove all its
	 * views before adding their own.
	 */
	private ViewFlipper viewFlipper; 

	protected IntentFilter mFilter;
	protected BroadcastReceiver mReceiver;

	/**
	 * Generation number of the current grid build; each initScrollLayout call raises it, and image
	 * callbacks tagged with an older number are ignored by processTask.
	 */
	private int currentTask = 0;
	/**
	 * Images still expected for the current generation; it starts at the application count and
	 * counts down in processTask.
	 */
	private int taskCount = 0;
	/**
	 * Spinner shown while the XML or icons load; onDestroy sets it to null when it was showing.
	 */
	private ProgressDialog dialog;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	/**
	 * The region, category, compatible mode, sub status and both lists that this screen reads and
	 * writes are all held in this object.
	 */
	ApplicationInfomation appInfo = ApplicationInfomation.access();
	
	/**
	 * Applications for the grid, refreshed from appInfo each time initScrollLayout runs.
	 */
	private List<ImageAndText> applicationList = null;
	/* scrollLayout :six App one page */
	private final float APP_PAGE_SIZE = 6;
	/**
	 * Country entries, reloaded from appInfo before each use so they match the latest download.
	 */
	private List<Country> countryList = null;
	/**
	 * Scratch buffer for country names, cleared and refilled by isRegionValuable and
	 * showRegionChoiceDialog.
	 */
	private List<String> countryNameList = new ArrayList<String>();;
	/**
	 * Blocks a second detail launch after the first tap; onResume clears it when the user comes
	 * back.
	 */
	private boolean mIsBtnClicked = false;
	
	/**
	 * Records which orientation onCreate chose; onResume reads it for the connection check.
	 */
	private boolean mIsLandscape = false;
	
	/**
	 * Kept so a dialog that is still open can be dismissed before a new one replaces it.
	 */
	private Dialog mRegionChoiceDialog = null;

	/* closes the progress dialog when loading takes too long */
	final Handler handler = new Handler() {
		// Timeout for the progress dialog: every caller posts message 0 with a 10000 ms delay, and
		// the download listeners remove it once they finish first.
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Picks the layout by orientation and screen size, then builds the tabs, the progress dialog,
	 * the hidden overscroll images and the broadcast receiver; the content itself is built later
	 * by onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.STR_01_02_01_ID_00);
		// Published before any content is built, so static callers can reach this instance right
		// away.
		mCategoryList = this;
		((ToyotaLauncherApp) getApplicationContext()).add(this);

		/* check whether AMP mode, if not then set portraint mode */
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
			/* Landscape mode */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			/* select proper screen size to show the corresponding layout */
			switch (ScreenInfo.SCREEN_RESOULUTION) {
				// Cases 5 and 6 share the 1920x1080 layout, and any value not listed falls to the
				// 2560x1440 layout.
				case 0:
					setContentView(R.layout.recommended_application_list_800x480);
					break;
				case 1:
					setContentView(R.layout.recommended_application_list_854x480);
					break;
				case 2:
					setContentView(R.layout.recommended_application_list_960x540);
					break;
				case 3:
					setContentView(R.layout.recommended_application_list_1280x720);
					break;
				case 4:
					setContentView(R.layout.recommended_application_list_1184x720);
					break;
				case 5:
				case 6:
					setContentView(R.layout.recommended_application_list_1920x1080);
					break;
				default:
					setContentView(R.layout.recommended_application_list_2560x1440);
					break;
			}
			// onResume tests this flag before it checks the connection state.
			mIsLandscape = true;

		} else {
			/* Portraint mode */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						
			switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					setContentView(R.layout.recommended_application_list_800x480_port);
					break;
				case 1:
					setContentView(R.layout.recommended_application_list_854x480_port);
					break;
				case 2:
					setContentView(R.layout.recommended_application_list_960x540_port);
					break;
				case 3:
					setContentView(R.layout.recommended_application_list_1280x720_port);
					break;
				case 4:
					setContentView(R.layout.recommended_application_list_1184x720_port);
					break;
				case 5:
				case 6:
					setContentView(R.layout.recommended_application_list_1920x1080_port);
					break;
				default:
					setContentView(R.layout.recommended_application_list_2560x1440_port);
					break;
			}
			mIsLandscape = false;
		}
		
		// setup() must run before addTab when the TabHost comes from findViewById instead of a
		// TabActivity.
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		TabHost.TabSpec category_spec, recommended_spec;

		// Each tab id is its label string, and the tab listener below compares against the same
		// strings to route to goRecommend or goCategory.
		recommended_spec = tabHost.newTabSpec(getString(R.string.STR_01_02_01_ID_01));
		recommended_spec.setContent(R.id.t1);
		recommended_spec.setIndicator(getString(R.string.STR_01_02_01_ID_01), 
									  getResources().getDrawable(R.drawable.tab_recommend));

		category_spec = tabHost.newTabSpec(getString(R.string.STR_01_02_01_ID_03));
		category_spec.setContent(R.id.t1);
		category_spec.setIndicator(getString(R.string.STR_01_02_01_ID_03), 
								   getResources().getDrawable(R.drawable.tab_category));
		// The recommended tab is index 0 and the category tab is index 1; changeViewDisplay
		// selects tabs by these indexes.
		tabHost.addTab(recommended_spec);
		tabHost.addTab(category_spec);
		
		
		/*set the text and icon in the tab title at top of the screen */
		TabWidget tw = tabHost.getTabWidget();
		// Resizes each tab header in fixed pixels per screen size; the default case converts dip
		// to pixels instead.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
			case 0:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 95;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					// Icon box of 92x60 px; the negative top margin shifts the icon up inside the
					// tab.
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(92,60);
					rlParams.setMargins(0, -5, 0, 0);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(12);
				}
				break;
			case 1:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 98;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(92,60);
					rlParams.setMargins(0, -7, 0, 0);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(14);
				}
				break;
				
			case 2:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 107;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(92,60);
					rlParams.setMargins(0, -5, 0, 0);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(15);
				}
				break;
								
			case 4:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 133;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(138,86);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(16);
				}
				break;
			case 3:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 143;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(138,86);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(16);
				}
				break;
			case 5:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 216;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(207,135);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlParams.setMargins(0, -13, 0, 0);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(14);
				}
				break;
			case 6:
				for (int i = 0; i < tw.getChildCount(); i++) {
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 216;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(207,135);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlParams.setMargins(0, -13, 0, 0);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(12);
				}
				break;
			default:
				for (int i = 0; i < tw.getChildCount(); i++) {
					// Sizes for other screens come from density, so 71.5 dip becomes 143 px on a
					// density of 2.0.
					int tabHeight = DensityUtil.dip2px(CategoryList.this, 71.5f);
					View view = tw.getChildAt(i);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = tabHeight;
					view.setLayoutParams(params);
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
					
					int iconWidth = DensityUtil.dip2px(CategoryList.this, 69f);
					int iconHeight = DensityUtil.dip2px(CategoryList.this, 43f);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(iconWidth,iconHeight);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlParams.setMargins(0, -13, 0, 0);
					iv.setLayoutParams(rlParams);
					tv.setTextSize(12);
				}

		}
		
		// Tab clicks switch content through goRecommend or goCategory, and both do nothing until a
		// region value has been saved.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
			if(tabId.equals(getString(R.string.STR_01_02_01_ID_01))) {
				goRecommend();
			} else if (tabId.equals(getString(R.string.STR_01_02_01_ID_03))) {
				goCategory();
			}
		} });

		// One dialog is reused by every loading path; it can be cancelled by the user and is also
		// closed by the handler timeout.
		dialog = new ProgressDialog(this);	
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.STR_01_02_01_ID_04));

		dialog.setProgress(100);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);	
		
		//set overscrollGlow overscrollEdge underscrollEdge underscrollGlow invisible;
		overscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_l);
		// Decodes the image as RGB_565 through readBitMap; when decoding fails or gives a recycled
		// bitmap, the plain resource is set instead.
		Bitmap mOverscrollGlowBitmap = readBitMap(getApplicationContext(), R.drawable.overscroll_glow_l);
		if(mOverscrollGlowBitmap ==null || mOverscrollGlowBitmap.isRecycled()){
			overscrollGlow.setBackgroundResource(R.drawable.overscroll_glow_l);
		}
		else{
			overscrollGlow.setBackgroundDrawable(bitmapToDrawable(mOverscrollGlowBitmap));
		}
		// Kept invisible until onOverScroll reports a pull past the first or last page.
		overscrollGlow.setVisibility(View.INVISIBLE);
		overscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_l);
		
		Bitmap mOverscrollEdgeBitmap = readBitMap(getApplicationContext(), R.drawable.overscroll_edge_l);
		if(mOverscrollEdgeBitmap ==null || mOverscrollEdgeBitmap.isRecycled()){
			overscrollEdge.setBackgroundResource(R.drawable.overscroll_edge_l);
		}
		else{
			overscrollEdge.setBackgroundDrawable(bitmapToDrawable(mOverscrollEdgeBitmap));
		}
		overscrollEdge.setVisibility(View.INVISIBLE);
		
		underscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_r);
		Bitmap mUnderscrollEdgeBitmap = readBitMap(getApplicationContext(), R.drawable.overscroll_edge_r);
		if(mUnderscrollEdgeBitmap ==null || mUnderscrollEdgeBitmap.isRecycled()){
			underscrollEdge.setBackgroundResource(R.drawable.overscroll_edge_r);
		}
		else{
			underscrollEdge.setBackgroundDrawable(bitmapToDrawable(mUnderscrollEdgeBitmap));
		}
		underscrollEdge.setVisibility(View.INVISIBLE);
		
		underscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_r);
		Bitmap mUnderscrollGlowBitmap = readBitMap(getApplicationContext(), R.drawable.overscroll_glow_r);
		if(mUnderscrollGlowBitmap ==null || mUnderscrollGlowBitmap.isRecycled()){
			underscrollGlow.setBackgroundResource(R.drawable.overscroll_glow_r);
		}
		else{
			underscrollGlow.setBackgroundDrawable(bitmapToDrawable(mUnderscrollGlowBitmap));
		}
		underscrollGlow.setVisibility(View.INVISIBLE);
		
		// Registered here and unregistered in onDestroy; both calls must stay paired.
		mFilter = new IntentFilter();
        mFilter.addAction("com.pset.extscreenevent.app.AppsChanged");
        mFilter.addCategory("android.intent.category.AppsChanged");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        registerReceiver(mReceiver,mFilter);
        
		// Host for whichever content view the current mode builds.
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper123);
	}

	/**
	 * Shows the category list: it fetches the categories, reuses or inflates the container, swaps
	 * it into the flipper and attaches a fresh adapter.
	 */
	private void initCategoryListLayout() {
		categoryList = appInfo.getCategoryList();
		
		// Reuses the view kept from an earlier call so the category screen is inflated only once.
		if (mCategoryView != null) {
			categoryListView = (ListView) mCategoryView.findViewById(R.id.category_listview);
		} else {
			categoryInflater = LayoutInflater.from(CategoryList.this);
			mCategoryView = categoryInflater.inflate(R.layout.category_view, null);
			categoryListView = (ListView) mCategoryView.findViewById(R.id.category_listview);
		}
		
		// Clears the flipper so only the category view remains in it.
		viewFlipper.removeAllViews();
		viewFlipper.addView(mCategoryView);
		
		CategoryListAdapter categoryAadpter = new CategoryListAdapter(categoryList);
		categoryListView.setAdapter(categoryAadpter);
	
		// Row clicks go to onItemClick, which opens the grid for that category.
		categoryListView.setOnItemClickListener(this);
		
		categoryListView.invalidate();
		mCategoryView.invalidate();
		viewFlipper.invalidate();

	}
	
	/**
	 * Rebuilds the paged icon grid from appInfo's application list, six slots per page, and starts
	 * the icon loads for this build generation.
	 */
	private void initScrollLayout() {
		viewFlipper.removeAllViews();
		// Releases images held from the previous build before new ones are requested.
		asyncImageLoader.recycle();
		
		applicationInflater = LayoutInflater.from(CategoryList.this);
		// Placeholder only; every branch of the switches below replaces it with an inflated
		// layout.
		View applicationsView = new View(CategoryList.this);
		
		/* check whether AMP mode */
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_800x480, null);
					break;
				case 1:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_854x480, null);
					break;
				case 2:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_960x540, null);
					break;
				case 3:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1280x720, null);
					break;
				case 4:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1184x720, null);
					break;
				case 5:
				case 6:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1920x1080, null);
					break;
				default:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_2560x1440, null);
					break;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_800x480_port, null);
					break;
				case 1:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_854x480_port, null);
					break;
				case 2:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_960x540_port, null);
					break;
				case 3:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1280x720_port, null);
					break;
				case 4:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1184x720_port, null);
					break;
				case 5:
				case 6:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_1920x1080_port, null);
					break;
				default:
					applicationsView = applicationInflater.inflate(R.layout.recommended_application_view_2560x1440_port, null);
					break;
			}
		}
		
		// Both views come from the layout just inflated, so they change on every rebuild.
		mScrollLayout = (ScrollLayout) applicationsView.findViewById(R.id.ScrollLayoutTest);
		mPageView = (PageIndicatorView) applicationsView.findViewById(R.id.page);
		
		// Follows whatever category or mode appInfo currently holds.
		applicationList = appInfo.getApplicationList();
		
		mScrollLayout.setCurrentScreen(1);
		
		mScrollLayout.removeAllViews();
		
		// Float division lets ceil round up: 13 apps / 6 = 2.17 gives 3 pages, and 0 apps gives 0
		// pages.
		int countPage = (int) Math.ceil(applicationList.size() / APP_PAGE_SIZE);
		// Set when any icon is missing from the cache, which makes the progress dialog appear at
		// the end.
		boolean isException = false;       		
		// Starts a new generation so callbacks from the previous build no longer change the count.
		currentTask ++ ;
		taskCount = applicationList.size();
		for (int index = 0; index < countPage; index++) {
			//six applications
			sixApplicationInflater = LayoutInflater.from(CategoryList.this);
			RelativeLayout sixApplicationLayout;
			if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				switch (ScreenInfo.SCREEN_RESOULUTION) {
					case 0:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_800x480, null);
						break;
					case 1:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_854x480, null);
						break;
					case 2:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_960x540, null);
						break;
					case 3:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1280x720, null);
						break;
					case 4:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1184x720, null);
						break;
					case 5:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1920x1080, null);
						break;
					case 6:
						// Only in landscape does value 6 get its own 1794x1080 page layout;
						// portrait shares the 1920x1080 one.
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1794x1080, null);
						break;							
					default:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_2560x1440, null);
						break;
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				switch (ScreenInfo.SCREEN_RESOULUTION) {
					case 0:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_800x480_port, null);
						break;
					case 1:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_854x480_port, null);
						break;
					case 2:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_960x540_port, null);
						break;
					case 3:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1280x720_port, null);
						break;
					case 4:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1184x720_port, null);
						break;
					case 5:
					case 6:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_1920x1080_port, null);
						break;
					default:
						sixApplicationLayout = (RelativeLayout) sixApplicationInflater.inflate(R.layout.recommended_six_application_2560x1440_port, null);
						break;
				}
			}
			/* six application */			
			for (int index_oneApp = 0; index_oneApp < 6; index_oneApp++) {
				/* every application */
				RelativeLayout oneApplicationLauout = null;
				// Maps the slot number 0 to 5 onto the six fixed containers in the page layout.
				switch (index_oneApp) {
					case 0:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout1);
						break;
					case 1:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout2);
						break;
					case 2:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout3);
						break;
					case 3:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout4);
						break;
					case 4:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout5);
						break;
					case 5:
						oneApplicationLauout = (RelativeLayout) sixApplicationLayout.findViewById(R.id.relativeLayout6);
						break;
				}
	
				// The global index is page * 6 + slot; with 13 apps, page 2 slot 0 is index 12 and
				// is filled, while slot 1 is index 13 and stays empty.
				if (index * 6 + index_oneApp < applicationList.size()) {
					/* put item to grid */
					app_itemInflater = LayoutInflater.from(CategoryList.this);
					RelativeLayout app_item_layout;
					if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
						switch (ScreenInfo.SCREEN_RESOULUTION) {
							case 0:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_800x480, null);
								break;
							case 1:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_854x480, null);
								break;
							case 2:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_960x540, null);
								break;
							case 3:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1280x720, null);
								break;
							case 4:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1184x720, null);
								break;
							case 5:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1920x1080, null);
								break;
							case 6:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1794x1080, null);
								break;
							default:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_2560x1440, null);
								break;
						}
					} else {
						switch (ScreenInfo.SCREEN_RESOULUTION) {
							case 0:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_800x480_port, null);
								break;
							case 1:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_854x480_port, null);
								break;
							case 2:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_960x540_port, null);
								break;
							case 3:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1280x720_port, null);
								break;
							case 4:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1184x720_port, null);
								break;
							case 5:
							case 6:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_1920x1080_port, null);
								break;
							default:
								app_item_layout = (RelativeLayout) app_itemInflater.inflate(R.layout.recommended_application_item_2560x1440_port, null);
								break;
						}
					}
					
					// Shows the default image until the real icon arrives.
					final ImageView imageView = (ImageView) app_item_layout.findViewById(R.id.app_image);
					Bitmap bi = readBitMap(getApplicationContext(), R.drawable.default_image);
					if(bi == null || bi.isRecycled()){
						imageView.setBackgroundResource(R.drawable.default_image);
					}
					else{
						imageView.setBackgroundDrawable(bitmapToDrawable(bi));
					}
					
					// Marks applications that are already installed; it is hidden below when the
					// package is not installed.
					ImageView app_installedmark = (ImageView) app_item_layout
							.findViewById(R.id.app_mark);
					
					Bitmap bitmap = readBitMap(getApplicationContext(), R.drawable.recommended_installed_mark);
					if(bitmap == null || bitmap.isRecycled()){
						app_installedmark.setBackgroundResource(R.drawable.recommended_installed_mark);
					}
					else{
						app_installedmark.setBackgroundDrawable(bitmapToDrawable(bitmap));
					}
					
					UnderLineTextView app_name = (UnderLineTextView) app_item_layout
						.findViewById(R.id.app_name);

					// The name is set only when string info exists, so an entry without it keeps
					// the layout's default text.
					AppStringInfo mInfo = applicationList.get(index * 6 + index_oneApp).getAppStingInfo();	 
					if(mInfo!=null)
					{
						app_name.setText(mInfo.getAppName());
					}
					
					final String pkgname = applicationList.get(index* 6 + index_oneApp).getPackageName();
					app_name.setmIsUnderLine(false);
					
					/* if installed then show mark,else hide the mark */
					if (!appInfo.is_install(CategoryList.this, pkgname, 0)) {
						app_installedmark.setVisibility(View.GONE);
					}
					
					// Stores the global index, which item_listener reads back to choose the detail
					// entry.
					imageView.setTag(Integer.valueOf(index * 6 + index_oneApp));
					
					imageView.setOnClickListener(item_listener);
					// Dims the icon while it is pressed and restores it on release or when the
					// finger leaves its bounds; it returns false so the click listener and
					// scrolling still receive the events.
					imageView.setOnTouchListener(new View.OnTouchListener(){

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.getBackground().setAlpha(150);
								v.invalidate();
								
								// Gives the scroll layout the starting X of a touch that began on
								// an icon, so a swipe from there can still change pages.
								mScrollLayout.mTouchDownPiont = event.getRawX();
								mScrollLayout.mLastMotionX = event.getRawX();        	
				                break;
								
							case MotionEvent.ACTION_UP:
								v.getBackground().setAlpha(255);
								v.invalidate();
								break;
								
							case MotionEvent.ACTION_MOVE:
								// getGlobalVisibleRect gives screen coordinates that match getRawX
								// and getRawY, so the contains test tells whether the finger has
								// left the icon.
								Point p = new Point(); 
								Rect localRect = new Rect();
								v.getGlobalVisibleRect(localRect, p);
								boolean flag = localRect.contains((int) event.getRawX(), (int) event.getRawY());
								if(!flag)
								{
									v.getBackground().setAlpha(255);
									v.invalidate();
								}
								break;
							default:
								v.getBackground().setAlpha(255);
								v.invalidate();
								break;
							}
							return false;
						}
					});
					String imageUrl = applicationList.get(
							index * 6 + index_oneApp).getImageUrl();
					
					// Passes the current generation number with the request; the callback reports
					// it back to processTask, and a non-null return value is a drawable that is
					// already cached.
					Drawable cachedImage = asyncImageLoader.loadDrawable(false,
																		currentTask,
																		CategoryList.this,
																		appInfo.getPath() + imageUrl,
																		new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded( Drawable imageDrawable, 
												 String imageUrl,
												 int task) {
							// A failed load keeps the default image but is still counted toward
							// closing the dialog.
							if (imageDrawable != null) {
								imageView.setBackgroundDrawable(imageDrawable);
							}
							ExtScreenHelper.ExtLog_Debug("imageLoaded imageUrl:"+imageUrl+",task"+task+",imageDrawable:"+imageDrawable);
								processTask(task);
						}
					});

					if (cachedImage != null) {
						imageView.setBackgroundDrawable(cachedImage);
					} else {
						// At least one icon must still load, so the spinner will be shown once the
						// pages are built.
						isException = true;
						Bitmap bi1 = readBitMap(getApplicationContext(), R.drawable.default_image);
						if(bi1 ==null || bi1.isRecycled()){
							imageView.setBackgroundResource(R.drawable.default_image);
						}
						else{
							imageView.setBackgroundDrawable(bitmapToDrawable(bi1));
						}
					}
					// Only slots that hold an application receive an item layout.
					oneApplicationLauout.addView(app_item_layout);
				}
			}
			mScrollLayout.addView(sixApplicationLayout);
		}
		
		// no application to show
		if ( countPage == 0 ) {
			// With no applications an empty grid is added, so the scroll layout still has a child.
			GridView gridView = new GridView(CategoryList.this);
			gridView.setAdapter(new AppAdapter(CategoryList.this, applicationList, 0, gridView));
			mScrollLayout.addView(gridView);
		} 

		viewFlipper.addView(applicationsView);
		
		// The indicator gets the same page count as the pages added, and it starts on the first
		// page.
		mPageView.setTotalPage(countPage);
		mPageView.setCurrentPage(0);
		mPageView.invalidate();
		// The dialog closes when processTask counts down to zero or when the 10 s timeout fires,
		// whichever comes first.
		if(isException){
			dialog.show();
			handler.sendEmptyMessageDelayed(0, 10000);
		}
	}
	
	/**
	 * Counts icon callbacks for the build in progress: for task 3 with 7 applications, the seventh
	 * task-3 callback dismisses the dialog, while late callbacks tagged 2 change nothing.
	 */
	public void processTask(int task) {
			if(task == currentTask) {
				taskCount--;
				if(taskCount == 0) {
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
	}
	
	/**
	 * Checks orientation and connection first, each of which can start another screen and return
	 * early; otherwise it re-enables taps, rebuilds the content and validates the region.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// In advanced app mode this screen needs landscape; if another orientation was requested,
		// the main activity is started instead.
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent();
			intent.setClass(this,MainActivity.class);
			this.startActivity(intent);
			return;
		}
		
		// Applies only to a landscape screen in a build not flagged for third parties and without
		// the debug home switch; connected mode 0 outside advanced app mode sends the user to the
		// gateway screen and closes this one.
		if (mIsLandscape
				&& !getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)
				&& !App_Debug_MainMenu.isToLauncherHome()) {
			ToyotaExtDeviceSpecInfo tDSI = RequiredListener.getmDeviceSpecinfo();
						
			if (tDSI != null && tDSI.getConnectedMode() == 0 && !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
					
				Intent intent = new Intent();
				intent.setClass(this,GateWayConnect.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
		}
		
		mIsBtnClicked = false;
		
		// Content is rebuilt first from the stored state; downloadDataHandle may then show the
		// chooser or rebuild again once data arrives.
		refreshScreen();
		downloadDataHandle();
		// Restores the reference that onPause cleared.
		mCategoryList = this;
	}
	
	private void refreshScreen() {
		changeViewDisplay();
	}
	
	/**
	 * Refreshes the screen when a valid region is stored; otherwise it waits for the country list
	 * or shows the region chooser right away.
	 */
	public void downloadDataHandle() {
		
		// Evaluation stops early, so isRegionValuable runs only for a non-empty region with
		// countries loaded, and it clears the region when no country matches.
		if (appInfo.getRegion().equals("") || appInfo.getCountryList().size() <= 0 || !isRegionValuable(appInfo.getRegion())) {
			countryList = appInfo.getCountryList();
			// With no countries loaded yet, the spinner and timeout run until the XML download
			// listener fires.
			if ( countryList.size() <= 0 ) {
				handler.sendEmptyMessageDelayed(0, 10000);
				dialog.show();
				appInfo.setXmlDownloadListener(new ApplicationInfomation.XmlDownloadListener() {
					
					@Override
					public void onDownloadFinish() {
						
						// Skips work when the download ends after this activity has started
						// finishing.
						if(CategoryList.this.isFinishing()){
							return;
						}
						dialog.dismiss();
						handler.removeMessages(0);
						// A region that matches a downloaded country goes straight to the content;
						// otherwise the user must choose one.
						if (!appInfo.getRegion().equals("") && isRegionValuable(appInfo.getRegion())) {
							refreshScreen();
						} else {
							
							if (appInfo.isCanCloneList()) {
								appInfo.cloneList();
							}
							
							showRegionChoiceDialog();
						}
					}
				});
			} else {
				// Countries are already loaded, so the chooser opens at once.
				if (appInfo.isCanCloneList()) {
					appInfo.cloneList();
				}
				showRegionChoiceDialog();
			}

		} else {
			refreshScreen();
		}
	}
	
	/**
	 * Searches the country list for an ISO code equal to regionStr; for codes [A, B] and region B
	 * it finds index 1, stores B and returns true, and with no match it stores "" and returns
	 * false.
	 */
	private boolean isRegionValuable(String regionStr) {
		countryList = appInfo.getCountryList();
		countryNameList.clear();
		boolean mIsValuable = false;
		
		for ( int indexCountry = 0; indexCountry < countryList.size(); indexCountry++ ) {
			countryNameList.add(countryList.get(indexCountry).getCountryName());
		}
		
		String[] countryNames = new String[countryNameList.size()];
		int checkedItem = -1;
		for ( int indexCountry = 0; indexCountry < countryNameList.size(); indexCountry++ ) {
			countryNames[indexCountry] = countryNameList.get(indexCountry);
			if (countryList.get(indexCountry).getISOcountryCode() != null && countryList.get(indexCountry).getISOcountryCode().equals(regionStr)) {
				checkedItem = indexCountry;
			}
		}
		if (checkedItem != -1) {
			appInfo.setRegion(regionStr);
			mIsValuable = true;
		} else {
			appInfo.setRegion("");
		}
		return mIsValuable;
	}
	
	/**
	 * Saves the tapped category and switches to the grid; sub status true records that the grid
	 * came from the list, so back returns to the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String category = categoryList.get(position);
		if (!category.equals(appInfo.getCategory())) {
			appInfo.setCategory(category);
		}
		initScrollLayout();
		appInfo.setSubStatus(true);
	}
	
	/**
	 * Acts only on the first back event of a press, so a held key does not repeat the action; it
	 * returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					backKeyDown();
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Mode 2 or any other mode closes the screen; in mode 3 with the grid open, back returns to
	 * the category list.
	 */
	private void backKeyDown() {
		if (appInfo.isCompatibleMode(2)) {
			finish();
		} else if (appInfo.isCompatibleMode(3) &&
			       appInfo.getSubStatus()) {
			appInfo.setSubStatus(false);
			refreshScreen();
		} else {
			finish();
		}
	}

	
	/**
	 * Adds the single region menu entry that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		menuItem = menu.add(Menu.NONE, REGION_SETTING, 0, R.string.STR_01_02_01_ID_05);
		menuItem.setIcon(R.drawable.icon_region);
		return true;
	}
	
	/**
	 * Before the XML download is done, it waits with the spinner and timeout; afterwards the
	 * region chooser opens immediately.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == REGION_SETTING) {
			if (!appInfo.getXmlDownloadState()) {
				handler.sendEmptyMessageDelayed(0, 10000);
				dialog.show();
				appInfo.setXmlDownloadListener(new ApplicationInfomation.XmlDownloadListener() {
					
					@Override
					public void onDownloadFinish() {
						// dialog is null after onDestroy, so a late callback stops here.
						if(CategoryList.this.isFinishing() || dialog == null){
							return;
						}
						if (appInfo.isCanCloneList()) {
							appInfo.cloneList();
						}
						// The chooser appears first and the spinner is then dismissed, with its
						// timeout message removed.
						showRegionChoiceDialog();
						dialog.dismiss();
						handler.removeMessages(0);
					}
				});
			} else {
				if (appInfo.isCanCloneList()) {
					appInfo.cloneList();
				}
				showRegionChoiceDialog();
			}
		}
		return true;
	}

	/**
	 * Switches to mode 2 and rebuilds the grid, but only when a region is saved and the mode is
	 * not already 2, so tapping the current tab again does not reload.
	 */
	private void goRecommend() {
		final String region_value = Recommend.getKeyValue(this, "region_value");
		
		if(region_value.equals("") ) {
			return;
		}      
		// only when not already in recommend mode
		if (!appInfo.isCompatibleMode(2)) {
			appInfo.setCompatibleMode(2);
			initScrollLayout();
			
			mPageView.setVisibility(View.VISIBLE);
			mPageView.invalidate();
		}
	}
	
	/**
	 * Needs a saved region; it always sets mode 3, then shows the grid when a category is open or
	 * the list otherwise.
	 */
	private void goCategory() {
		final String region_value = Recommend.getKeyValue(this, "region_value");   	
		if(region_value.equals("") ) {
			return;
		}
		appInfo.setCompatibleMode(3);
		
		if (appInfo.getSubStatus()) {
			initScrollLayout();
		} else {
			if (mPageView != null) {
				mPageView.setVisibility(View.GONE);
				mPageView.invalidate();
			}
			initCategoryListLayout();
		}
	}
	
	/**
	 * Mode 3 shows the grid or list according to sub status on tab 1; every other mode shows the
	 * grid on tab 0.
	 */
	private void changeViewDisplay() {
      
		if (appInfo.isCompatibleMode(3)) {
			if (appInfo.getSubStatus()) {
				initScrollLayout();
			} else {
				initCategoryListLayout();
			}
			// Selecting a different tab here fires onTabChanged, which runs goCategory or
			// goRecommend on top of this rebuild.
			tabHost.setCurrentTab(1);
		} else if(appInfo.isCompatibleMode(2)) {
			initScrollLayout();
			tabHost.setCurrentTab(0);
		} else {
			initScrollLayout();
			tabHost.setCurrentTab(0);
		}

	}

	/**
	 * Clears the static reference so static calls do nothing while this screen is not resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mCategoryList = null;
	}
	
	/**
	 * Releases images, pending timeouts, the dialog, views and the receiver before calling the
	 * superclass.
	 */
	@Override
	protected void onDestroy() {		
		asyncImageLoader.recycle();
		
		((ToyotaLauncherApp) getApplicationContext()).remove(this);
		// Drops any pending timeout so the handler does not touch the dialog after teardown.
		handler.removeMessages(0);
		
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}		
		
		if(tabHost!=null){
			tabHost.removeAllViews();
		}
		
		if(mScrollLayout!=null){
			mScrollLayout.removeAllViews();
		}
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Static entry point that moves the page indicator to whichScreen; it returns without doing
	 * anything when no instance is resumed or the grid has not been built.
	 */
	public static void onScreenChange(int whichScreen, int whoTurned) {
		if (mCategoryList == null || mCategoryList.mPageView == null) {
			return;
		}
		mCategoryList.mPageView.setCurrentPage(whichScreen);
		mCategoryList.mPageView.invalidate();
	}
	
	
	/**
	 * setControl false hides all four images; a positive deltaX shows the left pair and a negative
	 * one shows the right pair, each sized by the pull distance.
	 */
	public void onOverScroll(boolean setControl, float deltaX) {
		if (!setControl) {
			overscrollGlow.setVisibility(View.INVISIBLE);
			overscrollEdge.setVisibility(View.INVISIBLE);
			underscrollEdge.setVisibility(View.INVISIBLE);
			underscrollGlow.setVisibility(View.INVISIBLE);
		} else if (deltaX > 0.0f) {
			scaleEdges(overscrollEdge, overscrollGlow, deltaX);
			overscrollGlow.setVisibility(View.VISIBLE);
			overscrollEdge.setVisibility(View.VISIBLE);
			overscrollGlow.bringToFront();
			overscrollEdge.bringToFront();
		} else {
			// Negating the value gives scaleEdges a positive width for the right side as well.
			scaleEdges(underscrollEdge, underscrollGlow, -deltaX);
			underscrollEdge.setVisibility(View.VISIBLE);
			underscrollGlow.setVisibility(View.VISIBLE);
			underscrollEdge.bringToFront();
			underscrollGlow.bringToFront();
		}
	}
	

	/**
	 * Glow width is deltaX / 2 and edge width is deltaX / 20, each capped: a pull of 100 gives 50
	 * and 5, while 400 gives 93 and 11.
	 */
	private static void scaleEdges(ImageView edge, ImageView glow,
			float deltaX) {
		float overscrollGlowSize = deltaX / 2.0f;
		if (overscrollGlowSize > MAX_GLOW_SIZE) {
			overscrollGlowSize = MAX_GLOW_SIZE;
		}
		float overscrollEdgeSize = deltaX / 20.0f;
		if (overscrollEdgeSize > MAX_EDGE_SIZE) {
			overscrollEdgeSize = MAX_EDGE_SIZE;
		}
		setwidth(edge, overscrollEdgeSize);
		setwidth(glow, overscrollGlowSize);
	}

	/**
	 * The width is truncated to whole pixels, so 5.9 becomes 5.
	 */
	private static void setwidth(ImageView view, float width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) width;
		view.setLayoutParams(lp);
	}
	
	/**
	 * Opens the detail screen for the tapped icon; mIsBtnClicked lets only the first tap through
	 * until onResume resets it.
	 */
	private View.OnClickListener item_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!mIsBtnClicked) {
				mIsBtnClicked = true;
			} else {
				return;
			}
			
			// This is the global index set as the tag in initScrollLayout.
			int position = (Integer) v.getTag();
			
			appInfo.setCurrentApplicationPosition(position);
			
			Intent intent = new Intent(getApplicationContext(), ApplicationDetail.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Returns null while this screen is paused or after it has been destroyed.
	 */
	public static CategoryList getInstance(){
		return mCategoryList;
	}
	
	
	/**
	 * show region choice Dialog
	 */
	@SuppressLint("NewApi")
	private void showRegionChoiceDialog() {
		// Shows a toast and then a single-choice list of countries, with the current region
		// checked, and replaces any chooser that is already open.
		Toast.makeText(getBaseContext(), R.string.STR_01_02_03_ID_06, Toast.LENGTH_SHORT).show();
		
		countryList = appInfo.getCountryList();
		countryNameList.clear();
		
		for (int indexCountry = 0; indexCountry < countryList.size(); indexCountry++) {
			countryNameList.add(countryList.get(indexCountry).getCountryName());
		}
		
		String[] countryNames = new String[countryNameList.size()];
		int checkedItem = -1;
		// checkedItem stays -1 when no ISO code matches, which leaves no row preselected.
		for (int indexCountry = 0; indexCountry < countryNameList.size(); indexCountry++) {
			countryNames[indexCountry] = countryNameList.get(indexCountry);
			if (countryList.get(indexCountry).getISOcountryCode() != null && countryList.get(indexCountry).getISOcountryCode().equals(appInfo.getRegion())) {
				checkedItem = indexCountry;
			}
		}
		
		if (mRegionChoiceDialog != null && mRegionChoiceDialog.isShowing()) {
			mRegionChoiceDialog.dismiss();
		}
		
        // API 28 and later use a themed builder; both branches attach the same handlers.
        if (Build.VERSION.SDK_INT >= 28) {
		mRegionChoiceDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
				.setTitle(R.string.STR_01_02_01_ID_05)
				.setSingleChoiceItems(countryNames, checkedItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Picking the current region again only saves it; a new region resets to mode 2
				// without a sub screen and rebuilds the content.
				String oldRegion = appInfo.getRegion();
				
				// Saves the code under the key that goRecommend and goCategory check before they
				// allow tab changes.
				Recommend.setKeyValue(CategoryList.this, "region_value", countryList.get(which).getISOcountryCode());
				Recommend.setKeyFlag(CategoryList.this, "region_flag", true);
				appInfo.setRegion(countryList.get(which).getISOcountryCode());
				
				if (!oldRegion.equals(countryList.get(which).getISOcountryCode())) {
					appInfo.setCompatibleMode(2);
					appInfo.setSubStatus(false);
					refreshScreen();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.STR_01_02_01_ID_06, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		} else {
		mRegionChoiceDialog = new AlertDialog.Builder(this).setTitle(R.string.STR_01_02_01_ID_05)
												   .setSingleChoiceItems(countryNames, checkedItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String oldRegion = appInfo.getRegion();
				
				// Same handler as the themed branch: the choice is saved first, and the content is
				// rebuilt only when the region changed.
				Recommend.setKeyValue(CategoryList.this, "region_value", countryList.get(which).getISOcountryCode());
				Recommend.setKeyFlag(CategoryList.this, "region_flag", true);
				appInfo.setRegion(countryList.get(which).getISOcountryCode());
				
				if (!oldRegion.equals(countryList.get(which).getISOcountryCode())) {
					appInfo.setCompatibleMode(2);
					appInfo.setSubStatus(false);
					refreshScreen();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.STR_01_02_01_ID_06, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		}
		// Outside-touch cancelling is set on the dialog after it is created and shown.
		mRegionChoiceDialog.show();
		mRegionChoiceDialog.setCanceledOnTouchOutside(true);
	}
	

	//产生图片位图
	public Bitmap readBitMap(Context context, int resId){
	    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; decodeStream returns null
	    // when decoding fails, which callers treat as a cue to set the resource directly.
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    try {
	        return BitmapFactory.decodeStream(is,null,opt);
	    } finally {
	        try {
	            // The stream is closed in finally, so it is released even when decoding throws.
	            is.close();
	        } catch (IOException e) {
	            // nothing more to do once decoding is over
	        }
	    }
	}
	
	/**
	 * Wraps the bitmap with the activity's resources so the drawable is scaled for the screen
	 * density.
	 */
	public Drawable bitmapToDrawable(Bitmap bitmap){
        return new BitmapDrawable(getResources(), bitmap);
	}

}
