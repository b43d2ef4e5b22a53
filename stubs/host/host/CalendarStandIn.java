/*
 * Stand-in of the phone's calendar provider (authority "com.android.calendar"), a host service that
 * Robolectric does not provide. It keeps the events inserted into Events.CONTENT_URI in a SQLite
 * table and answers the instance queries (instances/when/BEGIN/END) with the events that overlap
 * that time range, one instance per event.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

public class CalendarStandIn extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, eventLocation TEXT, "
				+ "dtstart INTEGER, dtend INTEGER, allDay INTEGER, displayColor INTEGER)");
		return true;
	}

	/** Adds an event of the phone's calendar, as the phone's own calendar app would. */
	public static Uri addEvent(android.content.Context context, String title, String location, long start, long end,
			boolean allDay, int color) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		values.put(CalendarContract.Events.DISPLAY_COLOR, color);
		return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues();
		for (String column : new String[] { "title", "eventLocation", "dtstart", "dtend", "allDay", "displayColor" }) {
			if (values.containsKey(column)) {
				row.put(column, values.getAsString(column));
			}
		}
		long id = mDb.insert("events", null, row);
		return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// Only instances/when/BEGIN/END queries get rows here; every other URI gives null, whereas
		// the platform's calendar provider also answers event and calendar queries.
		if (path.size() < 4 || !"instances".equals(path.get(0)) || !"when".equals(path.get(1))) {
			return null;
		}
		// This gives one row per stored event, with no expansion of recurring events as the
		// platform's instances table does.
		Cursor events = mDb.rawQuery("SELECT title, eventLocation, dtstart AS begin, dtend AS \"end\", allDay, displayColor "
				+ "FROM events WHERE dtstart < ? AND dtend > ? ORDER BY dtstart", new String[] { path.get(3), path.get(2) });
		String[] columns = projection != null ? projection : events.getColumnNames();
		MatrixCursor result = new MatrixCursor(columns);
		while (events.moveToNext()) {
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				int index = events.getColumnIndex(columns[c]);
				row[c] = index < 0 ? null : events.getType(index) == Cursor.FIELD_TYPE_STRING ? events.getString(index) : events.getLong(index);
			}
			result.addRow(row);
		}
		events.close();
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted or updated: both calls report 0 rows, unlike the platform provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
