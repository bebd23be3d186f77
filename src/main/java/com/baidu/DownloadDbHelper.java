/*
 * Opens downloads.db at schema version 6 and offers static helpers that read every row of the
 * downloads table or delete them all.
 */
package com.baidu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "downloads.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 查询所有数据
     */
    public static Cursor queryAll(SQLiteDatabase db) {
        // Returns a cursor over every column and row; the caller must close it.
        return db.query("downloads", null, null, null, null, null, null);
    }

    /**
     * 删除所有数据
     */
    public static int deleteAll(SQLiteDatabase db) {
        return db.delete("downloads", null, null);
    }
}
