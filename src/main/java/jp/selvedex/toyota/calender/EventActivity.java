/*
 * Shows one calendar event's title, date, time span and place, reading the event from
 * CalenderInfomation for this activity and closing at once if there is none.
 */
package jp.selvedex.toyota.calender;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;

/**
 * One event's details: the event that Day selected with setEventNumber.
 */
public class EventActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_event_activity);
		CalenderInfomation.Event event = CalenderInfomation.access().getEvent(this);
		// Finishing alone does not stop onCreate, so the return keeps the getters below from
		// running on null.
		if (event == null) {
			finish();
			return;
		}
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
		((TextView) findViewById(R.id.text_event_name)).setText(event.getTitle());
		((TextView) findViewById(R.id.text_date)).setText(Utils.formatDateRange(this, event.getDtStart(), event.getDtStart(), flags));
		((TextView) findViewById(R.id.text_time)).setText(event.getAllday() ? ""
				: Utils.formatDateRange(this, event.getDtStart(), event.getDtEnd(), DateUtils.FORMAT_SHOW_TIME));
		((TextView) findViewById(R.id.text_place)).setText(event.getLocation());
	}
}
