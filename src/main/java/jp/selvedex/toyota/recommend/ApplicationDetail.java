/*
 * Shows the detail screen for the current application in the shared ApplicationInfomation: name,
 * category, country, icon, driving remark and an install button. onCreate chooses a layout by mode
 * and ScreenInfo.SCREEN_RESOULUTION, snapshots the current app, fills the views through initUI,
 * and registers a receiver for an apps-changed broadcast. The receiver only raises a flag, and
 * onResume rebuilds the views when it is set. Pressing install opens the app's URL at once, or in
 * advanced app mode first asks through a yes/no dialog.
 */
package jp.selvedex.toyota.recommend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class ApplicationDetail extends BaseActivity{
	private ImageView app_icon_imageview;
	private TextView app_name_textview;
    private TextView app_category_textview;
    private Button app_install_button;
    private TextView app_AppInfo_textview;
    private TextView app_AppInfo_Title_textview;
    protected BroadcastReceiver mReceiver;
    protected IntentFilter mFilter;

    // resource for image.
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * Dialog id passed to showDialog by the install listener and matched in onCreateDialog.
     */
    private static final int DIALOG_INSTALL_YES_NO = 1;

    /**
     * Shared accessor whose current application decides what this screen shows.
     */
    ApplicationInfomation appInfo = ApplicationInfomation.access();

    /**
     * Set in onCreate before initUI runs. initUI and the install listener dereference it, so it
     * must not be null by then.
     */
    private ImageAndText mCurrentApp = null;
    private boolean mIsLandscape = false;
    /**
     * Raised by the broadcast receiver and cleared by onResume after it re-runs initUI.
     */
    private boolean mIsAppsChange = false;
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onCreateDialog_in ");
		Dialog dialog = null;

		// Any id other than DIALOG_INSTALL_YES_NO returns null, so no dialog is made.
		switch (id) {
		case DIALOG_INSTALL_YES_NO: // install button
			// From API 28 the builder gets the AlertDialogTheme style; below that it uses the
			// default theme. Title, icon, message and buttons are the same in both branches.
			if (Build.VERSION.SDK_INT >= 28) { // API 28 onwards
				dialog = new AlertDialog.Builder(ApplicationDetail.this, R.style.AlertDialogTheme)
						.setTitle(R.string.STR_01_02_04_ID_09)
						.setIcon(R.drawable.message_icon_check)
						.setMessage(R.string.STR_01_02_04_ID_10)
						.setPositiveButton(R.string.STR_01_02_04_ID_08, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Reads the current application again at click time instead of
								// using mCurrentApp.
								goToUrl(appInfo.getCurrentApplication().getUrl());
							}
						})
						.setNegativeButton(R.string.STR_01_02_04_ID_07, new DialogInterface.OnClickListener() {
							// Empty handler: pressing this button only closes the dialog.
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
			} else {
				dialog = new AlertDialog.Builder(ApplicationDetail.this)
						.setTitle(R.string.STR_01_02_04_ID_09)
						.setIcon(R.drawable.message_icon_check)
						.setMessage(R.string.STR_01_02_04_ID_10)
						.setPositiveButton(R.string.STR_01_02_04_ID_08, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								goToUrl(appInfo.getCurrentApplication().getUrl());
							}
						})
						.setNegativeButton(R.string.STR_01_02_04_ID_07, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
			}
			break;
		default:
			ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onCreateDialog_out ");
			return null;
		}
		return dialog;
	};

	@Override
	protected void onDestroy() {
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onDestroy_in ");

		// Remove the Activity from the application.
		((ToyotaLauncherApp) getApplicationContext()).remove(this);

		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(mReceiver);
		asyncImageLoader.recycle();
		super.onDestroy();   
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onDestroy_out ");
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.STR_01_02_04_ID_01);

		((ToyotaLauncherApp) getApplicationContext()).add(this);
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// SCREEN_RESOULUTION values 0 to 6 each select their own landscape layout. Any other
			// value falls back to the 2560 layout.
			if (1 == ScreenInfo.SCREEN_RESOULUTION)
			{
				setContentView(R.layout.application_detail854);
			}
			else if (ScreenInfo.SCREEN_RESOULUTION == 0)
			{
				setContentView(R.layout.application_detail800);
			}
			else if (2 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail960);
			}
			else if (3 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail1280);
			}
			else if (4 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail_1184x720);
			} else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail1794x1080);
			} else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail1920x1080);
			} else {
				setContentView(R.layout.application_detail2560);
			}
			mIsLandscape = true;
		} else {
			// Same value-to-layout selection as above, but with the portrait layouts.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (1 == ScreenInfo.SCREEN_RESOULUTION)
			{
				setContentView(R.layout.application_detail854_port);
			}
			else if (ScreenInfo.SCREEN_RESOULUTION == 0)
			{
				setContentView(R.layout.application_detail800_port);
			}
			else if (2 == ScreenInfo.SCREEN_RESOULUTION){
				setContentView(R.layout.application_detail960_port);
			}
			else if (3 == ScreenInfo.SCREEN_RESOULUTION){
				setContentView(R.layout.application_detail1280_port);
			}
			else if (4 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail_1184x720_port);
			}
			else if (6 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail1794x1080_port);
			}
			else if (5 == ScreenInfo.SCREEN_RESOULUTION) {
				setContentView(R.layout.application_detail1920x1080_port);
			} else {
				setContentView(R.layout.application_detail2560_port);
			}
			mIsLandscape = false;
		}

		// Taken once here, so later changes to the shared current application do not change this
		// screen's views.
		mCurrentApp = appInfo.getCurrentApplication();

		initUI();

		mFilter = new IntentFilter();
		// The receiver only raises mIsAppsChange; the rebuild itself waits until onResume.
		mFilter.addAction("com.pset.extscreenevent.app.AppsChanged");
		mFilter.addCategory("android.intent.category.AppsChanged");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				mIsAppsChange = true;
			}

		};
		registerReceiver(mReceiver, mFilter);
	}
	@Override
	protected void onResume() {
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onResume_in ");
		super.onResume();
		// In advanced app mode this screen must be landscape. If it is not, MainActivity is
		// started and the rest of resume handling is skipped.
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Intent intent2 = new Intent();
			intent2.setClass(this, MainActivity.class);
			startActivity(intent2);
			return;
		} else {
			// In landscape, when neither the third-party resource flag nor the debug launcher-home
			// switch is on, the device spec is checked. Connected mode 0 outside advanced mode
			// sends the user to GateWayConnect with CLEAR_TOP and finishes this screen.
			if(mIsLandscape && !getApplicationContext().getResources().getBoolean(
					R.bool.isForThirdParty) && !App_Debug_MainMenu.isToLauncherHome()) {
				ToyotaExtDeviceSpecInfo deviceSpecinfo = RequiredListener.getmDeviceSpecinfo();
				if(deviceSpecinfo != null) {
					if(deviceSpecinfo.getConnectedMode() == 0 &&
							!ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
						Intent intent = new Intent();
						intent.setClass(this, GateWayConnect.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						this.finish();
						return;
					}
				}
			}
			// Rebuilds only after a broadcast arrived. Clearing the flag afterwards stops every
			// later resume from rebuilding again.
			if (mIsAppsChange) {
				initUI();
				mIsAppsChange = false;
			}
		}
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_onResume_out ");
	}
	private View.OnClickListener detail_install_button_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Advanced or expand
			if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
				// Advanced mode confirms through the dialog first; otherwise the URL opens at
				// once.
				showDialog(DIALOG_INSTALL_YES_NO);
			} else {
				goToUrl(mCurrentApp.getUrl());
			}
		}
	};
	/**
	 * Looks up each view and fills it from mCurrentApp and the shared info. Called from onCreate,
	 * and again from onResume after an apps-changed broadcast.
	 */
	private void initUI() {
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_initUI_in ");
		app_name_textview = (TextView) findViewById(R.id.app_name_textview);
		AppStringInfo tmpString = mCurrentApp.getAppStingInfo();
		// Shows the store name. Without string info, the view keeps its layout text.
		if (tmpString != null) {
			app_name_textview.setText(tmpString.getStoreName());
		}
		app_category_textview = (TextView) findViewById(R.id.app_category_textview);
		String tmpCategoryID = mCurrentApp.getCategoryID();
		// The category name is looked up by id in the shared info. A null result leaves the layout
		// text in place.
		String tmpCategoryName = appInfo.getCategoryByCategoryId(tmpCategoryID);
		if (tmpCategoryName != null) {
			app_category_textview.setText(tmpCategoryName);
		}
		app_AppInfo_Title_textview = (TextView) findViewById(R.id.app_final_country);
		app_AppInfo_textview = (TextView) findViewById(R.id.app_country_textview);
		String country = mCurrentApp.getCountry();
		// Without a country, both the title and the value views are hidden.
		if (country != null) {
			app_AppInfo_Title_textview.setVisibility(View.VISIBLE);
			country = mCurrentApp.getCountry();
			app_AppInfo_textview.setText(country);
		}
		else {
			app_AppInfo_Title_textview.setVisibility(View.GONE);
			app_AppInfo_textview.setVisibility(View.GONE);
		}
		app_icon_imageview = (ImageView) findViewById(R.id.app_icon_imageview);
		app_install_button = (Button) findViewById(R.id.install_button);
		String package_name = mCurrentApp.getPackageName();
		// An installed package gets a disabled installed-style button. Otherwise the button is
		// enabled, with the install listener, install text and a press effect.
		if (appInfo.is_install(this, package_name, 0)) {
			app_install_button.setText(R.string.STR_01_02_04_ID_04);
			app_install_button
					.setBackgroundResource(R.drawable.recommended_installed_button);
			app_install_button.setEnabled(false);
		} else {
			app_install_button.setEnabled(true);
			app_install_button
					.setOnClickListener(detail_install_button_listener);
			app_install_button.setText(R.string.STR_01_02_04_ID_03);
			app_install_button
					.setBackgroundResource(R.drawable.recommended_install_button);
			app_install_button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					// Dims the background to alpha 100 on ACTION_DOWN and restores 255 on any
					// other action. Returning false lets the click listener still fire.
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.getBackground().setAlpha(100);
						view.invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						view.getBackground().setAlpha(255);
						view.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						view.getBackground().setAlpha(255);
						view.invalidate();
						break;
					default:
						view.getBackground().setAlpha(255);
						view.invalidate();
						break;
					}
					return false;
				}
			});
		}

		String imageUrl = mCurrentApp.getImageUrl();
		// loadDrawable returns a local or asset copy at once, or null. The callback later delivers
		// that copy or a downloaded icon, so the icon can be set twice. With no local file, the
		// default image shows first and the downloaded icon replaces it when the callback runs.
		Drawable cachedImage = asyncImageLoader.loadDrawable(false, 0, this, appInfo.getPath() + imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl, int taskID) {
						if (imageDrawable == null) {
							// When nothing could be loaded, the default image is set as the
							// background.
							app_icon_imageview.setBackgroundResource(R.drawable.default_image);
						} else {
							app_icon_imageview.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			app_icon_imageview.setImageResource(R.drawable.default_image);
		} else {
			app_icon_imageview.setImageDrawable(cachedImage);
		}

		String driving_resistant = mCurrentApp.getDrivingResistant();
		// The remark stays visible only when the value is "true" in any letter case. Null or any
		// other value hides it.
		if (driving_resistant == null || !driving_resistant.toLowerCase().equals("true")) {
			TextView remark_textview = (TextView) findViewById(R.id.driving_resistant);
			remark_textview.setVisibility(View.GONE);
		}
		ExtScreenHelper.ExtLog_Debug("ApplicationDetail_initUI_in ");
	}

    private void goToUrl ( String urlString) {
    	ExtScreenHelper.ExtLog_Debug("ApplicationDetail_goToUrl_in ");
        // A null URL does nothing. Otherwise the URL goes to whichever activity handles
        // ACTION_VIEW for that URI.
        if (urlString == null)
		{
			return;
		}       
        
        Uri uri = Uri.parse(urlString);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
        ExtScreenHelper.ExtLog_Debug("ApplicationDetail_goToUrl_out ");
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown.
		return false;
	}
}
