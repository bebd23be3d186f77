/*
 * Opens the SQLite file history.db and defines its single history table, which UsageStatsStore
 * reads and writes through the same column names. The table is rebuilt from scratch on any version
 * change.
 */
package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "history.db";
    private static final String TABLE_NAME = "history";
    private static final String ID_COLUMN = "_id";
    private static final String TERM_COLUMN = "name";
    private static final String UPLOADEDC_COLUMN = "uploaded_count";
    private static final String TIME_COLUMN = "update_time";

    public HistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The format arguments are positional, and name is passed twice: once as the third column
        // and once as the unique key, so each term can occupy only one row.
        db.execSQL(String.format(
                "create table %1$s(%2$s integer primary key autoincrement, %3$s text, %4$s integer, %5$s integer, unique(%6$s));",
                TABLE_NAME,
                ID_COLUMN,
                TERM_COLUMN,
                UPLOADEDC_COLUMN,
                TIME_COLUMN,
                TERM_COLUMN
                ));
    }

    /**
     * Any version change drops the table, losing every stored row, before the empty schema is
     * recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 更新数据表结构
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // 重建数据表
        onCreate(db);
    }

}
