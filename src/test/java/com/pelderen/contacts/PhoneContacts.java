/*
 * Acts as an in-memory contacts provider for tests. It records each insert's table name and a copy
 * of its values in two parallel lists. Queries return one empty row per stored row whose data1
 * equals the first selection argument, so callers learn only how many rows matched. data and raw
 * read the recorded rows back for assertions.
 */
package com.pelderen.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider as the tests see it: it keeps every inserted row (raw contacts
 * and data rows, by table) and finds phone rows by number (data1), as the app's queries ask.
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * tables.get(i) is the last path segment of the URI that rows.get(i) was inserted under, and
	 * the two lists always grow together.
	 */
	final List<String> tables = new ArrayList<String>();
	final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		tables.add(uri.getLastPathSegment());
		rows.add(new ContentValues(values));
		// The id is the row count after adding, so the first insert gets 1, and ids stay unique
		// because nothing is ever removed.
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			if (args[0].equals(row.getAsString("data1"))) {
				// Every column in the result is null; only the number of rows carries meaning.
				cursor.addRow(new Object[projection.length]);
			}
		}
		return cursor;
	}

	/** The data rows of one mimetype, e.g. "vnd.android.cursor.item/phone_v2", as "raw id:data1". */
	List<String> data(String mimetype) {
		List<String> found = new ArrayList<String>();
		for (ContentValues row : rows) {
			if (mimetype.equals(row.getAsString("mimetype"))) {
				found.add(row.getAsString("raw_contact_id") + ":" + row.getAsString("data1"));
			}
		}
		return found;
	}

	/** The raw contact id of the contact saved under this name. */
	String raw(String name) {
		// Returns the part before the first colon of the first name row ending in ":" + name;
		// get() throws NoSuchElementException if no such row exists.
		return data("vnd.android.cursor.item/name").stream().filter(row -> row.endsWith(":" + name))
				.findFirst().get().split(":")[0];
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
