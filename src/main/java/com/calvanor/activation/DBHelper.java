/*
 * Records which content ids have been activated, in one SQLite table of row id, content id and an
 * enable flag kept as the text true or false. ActivationScreen inserts a row after a successful
 * login and later asks isAppEnable whether the flag for an id reads true. updateAppDetails
 * rewrites that flag. The database file is named after the app package.
 */
package com.calvanor.activation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Manage the app activation to unlock features
 */

public class DBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private String TABLE_ACTIVATION = "Activation";

	private interface ActivationColumns extends BaseColumns {
		String CONTENT_ID = "CONTENT_ID";
		String ENABLE = "ENABLE";
	}

	public DBHelper(Context context) {
		super(context, context.getPackageName() + ".db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_ACTIVATION + " ("
				+ ActivationColumns._ID + " integer primary key AUTOINCREMENT" + " , "
				+ ActivationColumns.CONTENT_ID + " text,"
				+ ActivationColumns.ENABLE + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored activations are
		// lost; onDowngrade takes the same path.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVATION);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	public boolean insertAppContentId(String contentid) {
		// A content id already present is left as it is and false is returned, so this method adds
		// at most one row per id.
		if (hasEntry(contentid))
			return false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(ActivationColumns.CONTENT_ID, contentid);
		// Stored as the text true, which matches the case-insensitive comparison in isAppEnable.
		contentValues.put(ActivationColumns.ENABLE, Boolean.TRUE.toString());
		db.insert(TABLE_ACTIVATION, null, contentValues);
		return true;
	}

	public Boolean isAppEnable(String content_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_ACTIVATION,
				new String[] { ActivationColumns.ENABLE }, "CONTENT_ID = ? ",
				new String[] { content_id }, null, null, null);
		if (cursor == null) {
			return false;
		} else {
			try {
				// Only the first matching row is read; when no row matches, the result is false.
				if (cursor.moveToFirst()) {
					String result = cursor.getString(0);
					return (result != null & result.equalsIgnoreCase("true"));
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	private boolean hasEntry(String content_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_ACTIVATION
				+ " where " + ActivationColumns.CONTENT_ID + " = ?",
				new String[] { content_id });
		if (cursor == null)
			return false;
		else {
			try {
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		}
	}

	public boolean updateAppDetails(String id, boolean enable) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// String.valueOf gives true or false, the same text isAppEnable compares. The method
		// returns true whether or not any row matched.
		contentValues.put(ActivationColumns.ENABLE, String.valueOf(enable));
		db.update(TABLE_ACTIVATION, contentValues,
				ActivationColumns.CONTENT_ID + " = ? ", new String[] { id });
		return true;
	}

}
