package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of download tasks, one row per task key; DownloadDatabase reads and writes it.
 */
class TaskStore extends SQLiteOpenHelper {
	private static final String TABLE = "tasks";

	TaskStore(Context context) {
		super(context, "download_tasks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key has no UNIQUE constraint, so one row per key rests on the callers; update and delete
		// act on every row that has the key.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " key TEXT, url TEXT, filename TEXT, savepath TEXT, total INTEGER, current INTEGER,"
				+ " status INTEGER, style TEXT, priority INTEGER, type TEXT, createdtime INTEGER,"
				+ " completetime INTEGER, manual INTEGER, quiet INTEGER, attribute TEXT, referer TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored task before the table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Returns the new row id, or -1 when the row could not be written. */
	static long insert(SQLiteDatabase db, ContentValues values) {
		return db.insert(TABLE, null, values);
	}

	/** Writes values into the rows of the given task keys; returns how many rows changed. */
	static int update(SQLiteDatabase db, ContentValues values, String[] keys) {
		int count = 0;
		for (int i = 0; i < keys.length; i++) {
			// There is one statement per key, so a missing key adds 0 and an empty array returns
			// 0.
			count += db.update(TABLE, values, "key=?", new String[] { keys[i] });
		}
		return count;
	}

	static int delete(SQLiteDatabase db, String[] keys) {
		int count = 0;
		for (int i = 0; i < keys.length; i++) {
			count += db.delete(TABLE, "key=?", new String[] { keys[i] });
		}
		return count;
	}

	static Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String orderBy) {
		// having is always null here.
		return db.query(TABLE, columns, selection, selectionArgs, groupBy, null, orderBy);
	}
}
