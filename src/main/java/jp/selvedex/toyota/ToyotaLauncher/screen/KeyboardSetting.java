/*
 * Shows a two-row settings screen for keyboards: the first row opens the system input method
 * picker and the second opens the system input method settings screen. onCreate picks the layout
 * for the current screen resolution, registers the activity with the application object (onDestroy
 * removes it again), and attaches KeyboardSettingAdapter, which builds both rows from a row layout
 * matched to the same resolution. The click listener acts on row position alone.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;

public class KeyboardSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the screen layout from ScreenInfo.SCREEN_RESOULUTION; values 5 and 6 share the
		// 1920x1080 layout, and any value outside 0 to 6 falls back to the 2560x1440 layout.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 0:
			setContentView(R.layout.keyboard_setting_800x480);
			break;
		case 1:
			setContentView(R.layout.keyboard_setting);
			break;
		case 2:
			setContentView(R.layout.keyboard_setting_960x540);
			break;
		case 3:
			setContentView(R.layout.keyboard_setting_1280x720);
			break;
		case 4:
			setContentView(R.layout.keyboard_setting_1184x720);
			break;
		case 5:
			setContentView(R.layout.keyboard_setting_1920x1080);
			break;
		case 6:
			setContentView(R.layout.keyboard_setting_1920x1080);
			break;
		default:
			setContentView(R.layout.keyboard_setting_2560x1440);
			break;
		}

		setTitle(R.string.STR_01_01_05_ID_09);

		TextView subTitle = (TextView) findViewById(R.id.textViewSubTitle);
		subTitle.setText(R.string.STR_01_01_05_ID_12);

		((ToyotaLauncherApp) getApplicationContext()).add(this);

		ListView listView = (ListView) findViewById(R.id.listViewKeyboardSetting);

		KeyboardSettingAdapter adapter = new KeyboardSettingAdapter(
				KeyboardSetting.this);

		listView.setAdapter(adapter);

		// Turns off over-scroll effects, so the short two-row list does not bounce or glow at its
		// edges.
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		listView.setFooterDividersEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 opens the system input method picker dialog; the null check covers
				// getSystemService returning no manager.
				if (0 == position) {
					InputMethodManager imeManager = (InputMethodManager) KeyboardSetting.this
							.getSystemService(INPUT_METHOD_SERVICE);
					if (imeManager != null) {
						imeManager.showInputMethodPicker();
					}
				} else if (1 == position) {
					// Row 1 opens the system input method settings screen, and
					// FLAG_ACTIVITY_NEW_TASK starts it in a task of its own rather than on this
					// activity's task. Any other position does nothing.
					Intent intent = new Intent(
							Settings.ACTION_INPUT_METHOD_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					KeyboardSetting.this.startActivity(intent);
				}

			}
		});
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Undoes the add(this) made on the application object in onCreate, before the framework
	 * teardown runs.
	 */
	@Override
	protected void onDestroy() {
		((ToyotaLauncherApp) getApplicationContext()).remove(this);
		super.onDestroy();
	}

	/**
	 * Supplies exactly two fixed text rows and holds no data, so getItem returns null and every
	 * row id is 0; the click listener works from position alone.
	 */
	class KeyboardSettingAdapter extends BaseAdapter {

		Context mContext;

		public KeyboardSettingAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return 2;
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
			// A recycled row is reused as it is, so only new rows are inflated, using the row
			// layout that matches the resolution. With a null parent, the root's XML layout
			// parameters are not applied.
			if (convertView == null) {
				switch (ScreenInfo.SCREEN_RESOULUTION) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_800x480, null);
					break;
				case 1:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text, null);
					break;
				case 2:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_960x540, null);
					break;
				case 3:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_1280x720, null);
					break;
				case 4:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_1184x720, null);
					break;
				case 5:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_1920x1080, null);
					break;
				case 6:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_1920x1080, null);
					break;
				default:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.setting_text_2560x1440, null);
					break;
				}

			}

			TextView value = (TextView) convertView
					.findViewById(R.id.textViewValue);

			TextView detail = (TextView) convertView
					.findViewById(R.id.textViewDetail);

			TextView wallPaper = (TextView) convertView
					.findViewById(R.id.textViewWallPaper);

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);

			// Both rows show only the textViewWallPaper label and hide the check box, detail and
			// value views. Because all four visibilities are set on every call, a recycled row is
			// fully reset.
			if (0 == position) {
				wallPaper.setText(R.string.STR_01_01_05_ID_17);
				checkBox.setVisibility(View.GONE);
				detail.setVisibility(View.GONE);
				value.setVisibility(View.GONE);
				wallPaper.setVisibility(View.VISIBLE);
			} else if (1 == position) {
				wallPaper.setText(R.string.STR_01_01_05_ID_18);
				checkBox.setVisibility(View.GONE);
				detail.setVisibility(View.GONE);
				value.setVisibility(View.GONE);
				wallPaper.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
