package jp.selvedex.toyota.calender;

import static jp.selvedex.toyota.ToyotaLauncher.SettingsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import host.CalendarStandIn;
import host.Start;
import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.HomeGridTest;
import jp.selvedex.toyota.ToyotaLauncher.SettingsTest;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The calendar from the home grid, west of UTC: the month's days with their counts, one day's timeline, its events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

	static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Today's date at UTC midnight, where the phone's calendar keeps an all-day event. */
	static long todayAsAllDay() {
		Calendar local = Calendar.getInstance();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	/** Brought into view, the label's text shows: pixels in its place stand out from what lies behind it. */
	static void assertReadable(Activity activity, TextView label) {
		label.requestRectangleOnScreen(new Rect(0, 0, label.getWidth(), label.getHeight()), true); // scrolled into view
		Start.frames(activity, 100);
		Bitmap shot = HomeGridTest.shot(activity);
		Rect at = HomeGridTest.bounds(label);
		assertTrue(at.intersect(0, 0, shot.getWidth(), shot.getHeight()));
		assertTrue("\"" + label.getText() + "\" can be read", HomeGridTest.standing(shot, at) > 10);
	}

	static TextView labelled(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = labelled(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The day button showing this day of the month, among the pages. */
	static Button dayButton(Activity days, int day) {
		ViewGroup pages = days.findViewById(R.id.calender_scrolllayout);
		for (int p = 0; p < pages.getChildCount(); p++) {
			for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3 }) {
				Button button = pages.getChildAt(p).findViewById(id);
				if (button.getVisibility() == View.VISIBLE && String.valueOf(day).contentEquals(button.getText())) {
					return button;
				}
			}
		}
		throw new AssertionError("no day " + day);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.calender_date_textview)).getText().toString();
	}

	static List<Button> eventButtons(View root) {
		List<Button> buttons = new ArrayList<Button>();
		collect(root, buttons);
		return buttons;
	}

	private static void collect(View view, List<Button> buttons) {
		if (view.getId() == R.id.button && view instanceof Button) {
			buttons.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}

	@Test
	public void monthDayAndEvent() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // a phone west of UTC
		Application app = RuntimeEnvironment.getApplication();
		Start.bindService();
		SettingsTest.firstRunDone(app);
		CalendarStandIn.addEvent(app, "Standup", "Room 1", today(9, 0), today(9, 30), false, 0xFF1E88E5);
		CalendarStandIn.addEvent(app, "Design review", "Room 2", today(9, 15), today(10, 0), false, 0xFF43A047);
		CalendarStandIn.addEvent(app, "Holiday", null, todayAsAllDay(), todayAsAllDay() + 86400000L, true, 0xFFE53935);
		CalendarStandIn.addEvent(app, "Dentist", "Clinic", today(15, 0) + 86400000L, today(16, 0) + 86400000L, false, 0xFF8E24AA);
		app.getSharedPreferences("jp.appradio.extdevice.service.debugsetting", Context.MODE_PRIVATE).edit()
				.putBoolean("Launcher Home", true).commit(); // the home grid without a head unit

		// the home grid's Calendar tile opens the month, on today, with today's event count
		Activity home = Start.launch(new Intent(app, MainActivity.class));
		HomeGridTest.tap(home, HomeGridTest.tile(home, "Calendar"));
		Activity days = Start.launch(next(home));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Button todayButton = dayButton(days, today);
		ViewGroup page = (ViewGroup) todayButton.getParent().getParent();
		int slot = todayButton.getId() == R.id.button1 ? R.id.button_top1 : todayButton.getId() == R.id.button2 ? R.id.button_top2 : R.id.button_top3;
		assertEquals("3", ((TextView) page.findViewById(slot)).getText().toString());
		int weekday = todayButton.getId() == R.id.button1 ? R.id.weekday1 : todayButton.getId() == R.id.button2 ? R.id.weekday2 : R.id.weekday3;
		assertReadable(days, (TextView) page.findViewById(weekday));
		String thisMonth = title(days);

		// the arrows step the month; held, the arrow repeats; Today comes back
		days.findViewById(R.id.calender_forward_button).performClick();
		String nextMonth = title(days);
		assertNotEquals(thisMonth, nextMonth);
		View forward = days.findViewById(R.id.calender_forward_button);
		long now = SystemClock.uptimeMillis();
		forward.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Start.frames(days, 1100); // two repeats
		forward.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
		String later = title(days);
		assertNotEquals(nextMonth, later);
		// leaving and coming back keeps the month shown
		int shownMonth = CalenderInfomation.access().getCurrentMonth();
		Start.away(days);
		assertEquals(shownMonth, CalenderInfomation.access().getCurrentMonth());
		Shadows.shadowOf(days).clickMenuItem(1);
		assertEquals(thisMonth, title(days));

		// today opens the day: the all-day strip, and the overlapping events side by side
		dayButton(days, today).performClick();
		Activity day = Start.launch(next(days));
		Start.frames(day, 200);
		assertEquals(1, eventButtons(day.findViewById(R.id.linearLayout3)).size());
		List<Button> timeline = eventButtons(day.findViewById(R.id.relativeLayout_event));
		assertEquals(2, timeline.size());
		int[] at0 = new int[2], at1 = new int[2];
		((View) timeline.get(0).getParent()).getLocationOnScreen(at0);
		((View) timeline.get(1).getParent()).getLocationOnScreen(at1);
		assertNotEquals(at0[0], at1[0]);
		// each block shows its title, and the hours and their AM/PM are readable on the dark timeline
		for (Button block : timeline) {
			assertReadable(day, (TextView) ((View) block.getParent()).findViewById(R.id.text));
		}
		assertReadable(day, labelled(day.findViewById(R.id.relativeLayout_event), "9"));
		assertReadable(day, labelled(day.findViewById(R.id.relativeLayout_event), "AM"));
		// on the 12-hour clock the lines read 12 AM at midnight and 12 PM at noon
		ViewGroup hours = (ViewGroup) labelled(day.findViewById(R.id.relativeLayout_event), "AM").getParent();
		StringBuilder read = new StringBuilder(",");
		for (int i = 0; i + 1 < hours.getChildCount(); i++) {
			View zone = hours.getChildAt(i);
			if (zone instanceof TextView && !(zone instanceof Button) && ((TextView) zone).getText().toString().matches("AM|PM")) {
				read.append(((TextView) hours.getChildAt(i + 1)).getText()).append(' ').append(((TextView) zone).getText()).append(',');
			}
		}
		assertTrue(read.toString(), read.toString().startsWith(",12 AM,1 AM,") && read.toString().contains(",11 AM,12 PM,1 PM,")
				&& read.toString().endsWith(",11 PM,12 AM,"));

		// an event opens its details
		timeline.get(0).performClick();
		Activity event = Start.launch(next(day));
		assertEquals("Standup", ((TextView) event.findViewById(R.id.text_event_name)).getText().toString());
		assertEquals("Room 1", ((TextView) event.findViewById(R.id.text_place)).getText().toString());
		assertTrue(((TextView) event.findViewById(R.id.text_time)).getText().toString().length() > 0);

		// the all-day event's details show its own date, and the day before has no event
		Start.away(day);
		eventButtons(day.findViewById(R.id.linearLayout3)).get(0).performClick();
		event = Start.launch(next(day));
		assertEquals("Holiday", ((TextView) event.findViewById(R.id.text_event_name)).getText().toString());
		assertEquals(DateUtils.formatDateTime(app, today(0, 0), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_YEAR), ((TextView) event.findViewById(R.id.text_date)).getText().toString());
		Start.away(day);
		day.findViewById(R.id.calender_backward_button).performClick();
		Start.frames(day, 200);
		assertEquals(0, eventButtons(day.findViewById(R.id.linearLayout3)).size());
		Shadows.shadowOf(day).clickMenuItem(1);

		// the arrows step the day: tomorrow has one event
		String todayTitle = title(day);
		day.findViewById(R.id.calender_forward_button).performClick();
		Start.frames(day, 200);
		assertNotEquals(todayTitle, title(day));
		assertEquals(1, eventButtons(day.findViewById(R.id.relativeLayout_event)).size());
		Shadows.shadowOf(day).clickMenuItem(1);
		assertEquals(todayTitle, title(day));
	}
}
