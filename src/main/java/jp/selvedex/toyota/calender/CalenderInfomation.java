package jp.selvedex.toyota.calender;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The calendar state that Days and Day share: the shown year, month (1-based) and day, today's
 * date, and the events of the shown day loaded from the phone's calendar provider.
 */
public class CalenderInfomation {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final String[] PROJECTION = { CalendarContract.Instances.TITLE,
			CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.BEGIN,
			CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY,
			CalendarContract.Instances.DISPLAY_COLOR };
	private static CalenderInfomation sInstance = null;

	public final List<Event> dayEvents = new ArrayList<Event>();
	private int mYear;
	private int mMonth;
	private int mDay;
	private long mDayMillis;
	private int mEventNumber = -1;

	/** One event instance of the shown day. */
	public static class Event {
		String title;
		String location;
		long dtStart;
		long dtEnd;
		boolean allDay;
		int color;
		int columnTag;

		public String getTitle() { return title; }
		public String getLocation() { return location; }
		public long getDtStart() { return dtStart; }
		public long getDtEnd() { return dtEnd; }
		public boolean getAllday() { return allDay; }
		public int getColor() { return color; }
		public int getColumnTag() { return columnTag; }
	}

	public static synchronized CalenderInfomation access() {
		if (sInstance == null) {
			sInstance = new CalenderInfomation();
			sInstance.init();
		}
		return sInstance;
	}

	/** Shows today. */
	public void init() {
		mYear = getActualYear();
		mMonth = getActualMonth();
		mDay = getActualDay();
	}

	/**
	 * Fills events with the instances that overlap the day starting at dayStart, in start order;
	 * timed events that overlap one another share a column tag. Returns their count.
	 */
	public static int loadEvents(Context context, List<Event> events, long dayStart, int unused) {
		events.clear();
		Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(uri, dayStart);
		ContentUris.appendId(uri, dayStart + DAY_MILLIS);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri.build(), PROJECTION, null, null,
					CalendarContract.Instances.BEGIN + " ASC");
		} catch (SecurityException e) {
			return 0;
		}
		if (cursor == null) {
			return 0;
		}
		long groupEnd = Long.MIN_VALUE;
		int tag = 0;
		try {
			while (cursor.moveToNext()) {
				Event e = new Event();
				e.title = cursor.getString(0);
				e.location = cursor.getString(1);
				e.dtStart = cursor.getLong(2);
				e.dtEnd = cursor.getLong(3);
				e.allDay = cursor.getInt(4) != 0;
				e.color = cursor.getInt(5);
				if (e.allDay) {
					// the provider keeps an all-day instance from UTC midnight to UTC midnight:
					// the same dates in the local zone, and only the day that they cover
					e.dtStart = localDate(e.dtStart);
					e.dtEnd = localDate(e.dtEnd);
					if (e.dtEnd <= dayStart || e.dtStart >= dayStart + DAY_MILLIS) {
						continue;
					}
				} else {
					if (e.dtStart >= groupEnd) {
						tag++;
					}
					groupEnd = Math.max(groupEnd, e.dtEnd);
				}
				e.columnTag = tag;
				events.add(e);
			}
		} finally {
			cursor.close();
		}
		return events.size();
	}

	/** Local midnight of the date that utcMillis has in UTC. */
	private static long localDate(long utcMillis) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(utcMillis);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local.getTimeInMillis();
	}

	public int getCurrentYear() { return mYear; }
	public void setCurrentYear(int year) { mYear = year; }
	public int getCurrentMonth() { return mMonth; }
	public void setCurrentMonth(int month) { mMonth = month; }
	public int getCurrentDay() { return mDay; }
	public void setCurrentDay(int day) { mDay = day; }
	public long getCurrentDayMillis() { return mDayMillis; }
	public void setCurrentDayMillis(long millis) { mDayMillis = millis; }

	public int getCurrentMonthMax() {
		return shown().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public boolean isInMonth() {
		return mYear == getActualYear() && mMonth == getActualMonth();
	}

	public void setNextMonth() { step(Calendar.MONTH, 1); }
	public void setPreviousMonth() { step(Calendar.MONTH, -1); }
	public void setNextDay() { step(Calendar.DAY_OF_MONTH, 1); }
	public void setPreviousDay() { step(Calendar.DAY_OF_MONTH, -1); }

	private Calendar shown() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1, 1);
		return c;
	}

	private void step(int field, int amount) {
		Calendar c = shown();
		c.set(Calendar.DAY_OF_MONTH, Math.min(mDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		c.add(field, amount);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	public int getActualYear() { return Calendar.getInstance().get(Calendar.YEAR); }
	public int getActualMonth() { return Calendar.getInstance().get(Calendar.MONTH) + 1; }
	public int getActualDay() { return Calendar.getInstance().get(Calendar.DAY_OF_MONTH); }
	public int getActualHour() { return Calendar.getInstance().get(Calendar.HOUR_OF_DAY); }
	public int getActualMinute() { return Calendar.getInstance().get(Calendar.MINUTE); }

	public int getDayEventCount() { return dayEvents.size(); }
	public Event getDayEvent(int index) { return dayEvents.get(index); }

	public List<Event> getCurrentDayEventList() { return dayEvents; }

	/** How many events of the day share this column tag. */
	public int getColumnTagCount(int tag) {
		int count = 0;
		for (Event e : dayEvents) {
			if (e.columnTag == tag && !e.allDay) {
				count++;
			}
		}
		return count;
	}

	public void setEventNumber(int number) { mEventNumber = number; }

	/** The event that Day selected, for EventActivity. */
	public Event getEvent(Context context) {
		return mEventNumber >= 0 && mEventNumber < dayEvents.size() ? dayEvents.get(mEventNumber) : null;
	}
}
