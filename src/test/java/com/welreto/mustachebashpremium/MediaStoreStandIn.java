/*
 * Keeps inserted image rows in a public list that tests can read. Each insert gets an id one past
 * the row count. query returns the rows whose _ID matches the selection argument or the Uri's last
 * segment, limited to the requested columns or to COLUMNS. call adds a JPEG row for a path and
 * returns its Uri. delete and update change nothing.
 */
package com.welreto.mustachebashpremium;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's media store (the "media" authority): an in-memory images table.
 * Robolectric's own refuses inserts that set _data, which a device allows an app that targets 22.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION };
	/**
	 * Each row holds a copy of the inserted values plus its _ID; the list's position plus one
	 * equals that id.
	 */
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		// Ids are 1-based: the first insert gets 1, the second gets 2.
		row.put(MediaStore.Images.Media._ID, rows.size() + 1);
		rows.add(row);
		// The returned Uri ends in the same id that was just stored in the row.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A null projection returns every column in COLUMNS; a column missing from a row comes
		// back as null.
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		// The selection text itself is ignored; only its first argument is matched, as a string,
		// against each row's _ID.
		String id = selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment();
		for (ContentValues row : rows) {
			if (row.getAsString(MediaStore.Images.Media._ID).equals(id)) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	/** MediaStore.scanFile (method "scan_file", the path as arg): the file's row, and its content Uri as EXTRA_STREAM. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Any method name is answered the same way: the path becomes the DATA value, its last
		// segment the display name.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, arg);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(arg).getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports the JPEG type.
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is removed; zero rows are reported as affected.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
