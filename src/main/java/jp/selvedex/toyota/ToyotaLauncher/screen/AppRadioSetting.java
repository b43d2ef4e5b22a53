/*
 * Settings and help screen for the launcher: it inflates a layout chosen by
 * ScreenInfo.SCREEN_RESOULUTION, fills a settings list and a one-row help list through two inner
 * adapters, and shows the app version, an icon and a privacy-policy link. The settings rows share
 * one item layout in which getView reveals a single area per position, while the click listener in
 * onCreate acts on the same positions, so the two must stay in step. The BT_SHOW preference is
 * loaded into mIsBTStatusShow in onCreate and written back by the row-0 checkbox listener. The
 * activity registers itself with ToyotaLauncherApp in onCreate and unregisters in onDestroy.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

public class AppRadioSetting extends Activity {
	/**
	 * Preference file holding BT_SHOW and the storage-permission flag that is read when row 1 is
	 * clicked.
	 */
	private static final String SETTING_INFO = "setting_infos";
	private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "WRITE_EXTERNAL_STORAGE";

	private static final String PrivacyPolicy_APPRADIO = "http://privacy.vendor.example/privacy/index-e.html";
    private SharedPreferences setting;
    private static final String BT_STATUS_SHOW = "BT_SHOW";
    private boolean mIsBTStatusShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Indexes 0 to 6 each select a size-specific layout, and any other value falls back to the
		// 2560x1440 one. Both adapters repeat this mapping for their rows.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0:
			this.setContentView(R.layout.appradiosetting_800x480);
			break;
		case 1:
			this.setContentView(R.layout.appradiosetting);
			break;
		case 2:
			this.setContentView(R.layout.appradiosetting_960x540);
			break;
        case 3:
            this.setContentView(R.layout.appradiosetting_1280x720);
            break;
        case 4:
            this.setContentView(R.layout.appradiosetting_1184x720);
            break;
		case 5:
			this.setContentView(R.layout.appradiosetting_1920x1080);
			break;
		case 6:
			this.setContentView(R.layout.appradiosetting_1794x1080);
			break;
		default:
			this.setContentView(R.layout.appradiosetting_2560x1440);

		}

		this.setTitle(R.string.STR_01_01_05_ID_09);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.STR_01_01_05_ID_09);
		((ToyotaLauncherApp) getApplicationContext()).add(this);

		// Row positions: 0 is the notification checkbox, 1 wallpaper, 2 keyboard, and 3 the app's
		// permission settings, which exists only on API 23 and above to match getCount.
		final SettingListView listViewSetting = (SettingListView) findViewById(R.id.listViewSetting);
		listViewSetting.setAdapter(new GeneralSettingAdapter(this));
		listViewSetting.setOverScrollMode(View.OVER_SCROLL_NEVER);// disable
																	// over
																	// scoll.
		listViewSetting
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Flipping the checkbox fires the OnCheckedChangeListener set in getView,
						// which stores the new state and tells the kit; the row click itself
						// stores nothing.
						if (position == 0) {
							CheckBox notificationStatusCheckBox = (CheckBox) view.findViewById(R.id.notification_status_checkbox);
							notificationStatusCheckBox.setChecked(!notificationStatusCheckBox.isChecked());
						} else if (position == 1) {
							// checkPermissions returns true while storage access is still denied
							// on API 23+. In that case the stored flag, true unless something has
							// written false, chooses between the 3-second notice dialog and a
							// system permission request with code 0x400. Below API 23, or once the
							// permission is granted, the photo album picker opens instead.
							if (checkPermissions(AppRadioSetting.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										SETTING_INFO, Context.MODE_PRIVATE);
								if (sharedPreferences.getBoolean(
										WRITE_EXTERNAL_STORAGE_PERMISSION, true)) {
									requestPermissionsResultDialog();
								} else {
									ActivityCompat
											.requestPermissions(
													AppRadioSetting.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													0x400);
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										PhotoAlbumSelect.class);
								startActivity(intent);
							}
						} else if (position == 2) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									KeyboardSetting.class);
							startActivity(intent);
						} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							if (position == 3) {
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts(
										"package",
										getApplicationContext()
												.getPackageName(), null));
								startActivity(intent);
							}
						}
					}
				});
		listViewSetting.setVisibility(View.VISIBLE);

		final SettingListView listViewHelp = (SettingListView) findViewById(R.id.listViewManual);
		listViewHelp.setAdapter(new HelpAdapter(this));
		listViewHelp.setOverScrollMode(View.OVER_SCROLL_NEVER);// disable over
																// scoll.
		listViewHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					Uri uri = null;
					// The single help row opens one of two manual pages in a browser, chosen by
					// isDOP.
					if (ToyotaLauncherApp.isDOP()) {
						uri = Uri
								.parse("http://help.vendor.example/LinkwithAutomaker/help/Android/JP/ja/index.html");
					} else {
						uri = Uri
								.parse("http://manual.vendor.example/appmenu-a-manual/index.html");
					}
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
		listViewHelp.setVisibility(View.VISIBLE);

        // Rows are bound only when the list is laid out after onCreate returns, so getView sees
        // this loaded value. The checkbox listener also depends on setting being assigned here.
        setting = getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
        mIsBTStatusShow = setting.getBoolean(BT_STATUS_SHOW, true);

		PackageInfo info = null;
		// Looks up this app's own package; if it throws, the version text is simply left unset.
		try {
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView textVersionName = (TextView)findViewById(R.id.textView_version_name);
		if (info != null){
			textVersionName.setText(info.versionName);
		}

		ImageView imageViewAppIcon = (ImageView)findViewById(R.id.imageView_app_icon);
		if (ToyotaLauncherApp.isDOP()) { //DOP
			imageViewAppIcon.setImageResource(R.drawable.appradio_setting_dop);
		}else{
			imageViewAppIcon.setImageResource(R.drawable.appradio_setting);
		}

		TextView textViewPrivacyPolicy = (TextView)findViewById(R.id.textView_privacy_policy);
		textViewPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.STR_01_01_05_ID_19) + "</u>"));
		textViewPrivacyPolicy.setOnTouchListener(mLinkTouchListener);
		textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(PrivacyPolicy_APPRADIO);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

	}

	/**
	 * Uses the pressed colour on down and move and restores the normal colour on up, cancel or any
	 * other action. Returning false leaves the event unconsumed, so the click listener still opens
	 * the policy page.
	 */
	private View.OnTouchListener mLinkTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				tv.setTextColor(getResources().getColor(R.color.appradio_setting_eula_push));
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			default:
			    tv.setTextColor(getResources().getColor(R.color.appradio_setting_eula));
				break;
			}
			return false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// When the kit reports advanced app mode, this screen hands over to MainActivity on every
		// resume.
		if (ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Removes the activity from ToyotaLauncherApp, undoing the add made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		((ToyotaLauncherApp) getApplicationContext()).remove(this);
        super.onDestroy();

	}

	/**
	 * Each row inflates the same item layout and makes visible only the area that belongs to its
	 * position.
	 */
	class GeneralSettingAdapter extends BaseAdapter {
		Context mContext;

		public GeneralSettingAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Three rows below API 23 and four from API 23 on, where the permission-settings row
			// is added; the click listener checks the same level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return 4;
			} else {
				return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only a new view is inflated. A recycled row keeps its layout, and the code below
			// resets which area is visible.
			if (view == null) {
				switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_800x480, null);
					break;
				case 1:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item, null);
					break;
				case 2:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_960x540, null);
					break;
				case 3:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_1280x720, null);
					break;
				case 4:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_1184x720, null);
					break;
				case 5:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_1920x1080, null);
					break;
				case 6:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_1920x1080, null);
					break;
				default:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.general_setting_list_item_2560x1440, null);
				}
			}
			RelativeLayout notificationStatusArea = (RelativeLayout)view.findViewById(R.id.notification_status_area);
			RelativeLayout wallpaperSettingArea = (RelativeLayout)view.findViewById(R.id.wallpaper_setting_area);
			RelativeLayout imeSettingArea = (RelativeLayout)view.findViewById(R.id.ime_setting_area);
			RelativeLayout permissionSettingArea = (RelativeLayout)view.findViewById(R.id.permission_setting_area);

			if (position == 0) {
				notificationStatusArea.setVisibility(View.VISIBLE);
				imeSettingArea.setVisibility(View.GONE);
				wallpaperSettingArea.setVisibility(View.GONE);
				permissionSettingArea.setVisibility(View.GONE);
				CheckBox notificationStatusCheckBox = (CheckBox)view.findViewById(R.id.notification_status_checkbox);
				// The checkbox starts from mIsBTStatusShow. Checking it stores true in BT_SHOW and
				// passes 1 to tSetSppNotification; unchecking stores false and passes 0.
				notificationStatusCheckBox.setChecked(mIsBTStatusShow);
				notificationStatusCheckBox.setVisibility(View.VISIBLE);
				notificationStatusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    if(isChecked){
		    	       		mIsBTStatusShow = true;
		    	       		setting.edit().putBoolean(BT_STATUS_SHOW, mIsBTStatusShow).apply();
		    	       		ToyotaAdvancedAppModeKit.tSetSppNotification(1);
				    		buttonView.setChecked(true);
					    }else{
					    	mIsBTStatusShow = false;
					    	setting.edit().putBoolean(BT_STATUS_SHOW, mIsBTStatusShow).apply();
					    	ToyotaAdvancedAppModeKit.tSetSppNotification(0);
							buttonView.setChecked(false);
					    }
					}
				});
			} else if (position == 1) {
				notificationStatusArea.setVisibility(View.GONE);
				imeSettingArea.setVisibility(View.GONE);
				wallpaperSettingArea.setVisibility(View.VISIBLE);
				permissionSettingArea.setVisibility(View.GONE);
			} else if (position == 2) {
				notificationStatusArea.setVisibility(View.GONE);
				wallpaperSettingArea.setVisibility(View.GONE);
				imeSettingArea.setVisibility(View.VISIBLE);
				permissionSettingArea.setVisibility(View.GONE);
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (position == 3) {
					notificationStatusArea.setVisibility(View.GONE);
					wallpaperSettingArea.setVisibility(View.GONE);
					imeSettingArea.setVisibility(View.GONE);
					permissionSettingArea.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

	}

	/**
	 * Adapter for the help list: one row whose label is set at position 0, with its value, detail
	 * and checkbox views hidden.
	 */
	class HelpAdapter extends BaseAdapter {
		Context mContext;

		public HelpAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_800x480, null);
					break;
				case 1:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text, null);
					break;
				case 2:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_960x540, null);
					break;
				case 3:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_1280x720, null);
					break;

				case 4:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_1184x720, null);
					break;
				case 5:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_1920x1080, null);
					break;
				case 6:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_1794x1080, null);
					break;
				default:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.appradiosetting_text_2560x1440, null);
				}
			}

			TextView textViewItem = (TextView) view
					.findViewById(R.id.textViewValue);
			TextView textViewItemDetail = (TextView) view
					.findViewById(R.id.textViewWallPaper);
			TextView textViewDetail = (TextView) view
					.findViewById(R.id.textViewDetail);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			if (position == 0) {
				textViewItemDetail.setText(R.string.STR_01_01_05_ID_05);
	        }

			textViewItem.setVisibility(View.GONE);
			textViewDetail.setVisibility(View.GONE);
			// Null-checked because findViewById returns null when the inflated layout has no view
			// with that id.
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Returns true as soon as any listed permission reports -1, which is
	 * PackageManager.PERMISSION_DENIED. Below API 23, where permissions are granted at install
	 * time, it always returns false.
	 */
	private boolean checkPermissions(Context context, String[] permissions) {
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the storage-permission notice, themed on API 23+, and closes it itself after 3000 ms.
	 */
	public void requestPermissionsResultDialog() {
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder = new AlertDialog.Builder(AppRadioSetting.this,
					R.style.AlertDialogTheme);
		} else {
			builder = new AlertDialog.Builder(AppRadioSetting.this);
		}

		@SuppressWarnings("deprecation")
		final Dialog mPermissionDialog = builder
				.setMessage(R.string.STR_01_01_01_ID_24).setCancelable(true)
				.show();
		// The task runs on the Timer's own thread; cancel() after dismissing ends that thread, so
		// each call leaves no timer running.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mPermissionDialog.dismiss();
				timer.cancel();
			}
		}, 3000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

}
