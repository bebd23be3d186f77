package com.baidu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads table left by the earlier download store (columns uri, _data, total_bytes,
 * current_bytes and an HTTP-style status); DownloadDatabase imports its rows into TaskStore once
 * and then empties it.
 */
class SyncListener extends SQLiteOpenHelper {
	/**
	 * The table is named by this constant alone; the queries below and the create statement all
	 * use it.
	 */
	private static final String TABLE = "downloads";

	SyncListener(Context context) {
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uri TEXT, _data TEXT, total_bytes INTEGER, current_bytes INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onUpgrade only reruns the create statement, and IF NOT EXISTS leaves an existing table
		// and its rows as they are.
		onCreate(db);
	}

	static Cursor queryCursor(SQLiteDatabase db) {
		// Gives every column of every row, in no set order.
		return db.query(TABLE, null, null, null, null, null, null);
	}

	/** Removes the rows already imported, so they are not imported a second time. */
	static void refresh(SQLiteDatabase db) {
		db.delete(TABLE, null, null);
	}
}
