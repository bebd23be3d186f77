package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens flyflowdownload.db at schema version 1. It holds the single table bddownloadtable, keyed
 * by the text column key.
 */
public class DownloadDbHelper2 extends SQLiteOpenHelper {

    public DownloadDbHelper2(Context context) {
        super(context, "flyflowdownload.db", null, 1);
    }
    /**
     * whereClause must hold exactly one value, bound to key=?. Returns the number of rows changed.
     */
    public static int updateRecord(SQLiteDatabase db, ContentValues values,
            String[] whereClause){
       return db.update("bddownloadtable", values, "key=?", whereClause);
        
    }
    
    /**
     * whereClause must hold exactly one value, bound to key=?. Returns the number of rows removed.
     */
    public static int deleteRecord(SQLiteDatabase db,
            String[] whereClause){
       return db.delete("bddownloadtable", "key=?", whereClause);
        
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public static long insertRecord(SQLiteDatabase db, ContentValues values) {
        long number = -1;
        try {
            number = db.insert("bddownloadtable", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return number;
    }
    
    /**
     * The selection is always null, so every row matches. Returns null if the query throws.
     */
    public static Cursor queryRecords(SQLiteDatabase db, String[] columns,
            String[] selectArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = db.query("bddownloadtable", columns, null, selectArgs,
                    groupBy, having, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
    
    /**
     * Defaults: status 3, priority 1, style 'http', type and attribute 'normal', referer empty,
     * sizes and times 0. IF NOT EXISTS makes a repeat call harmless.
     */
    private void createTable(SQLiteDatabase db){
        try {
            db
                    .execSQL("CREATE TABLE IF NOT EXISTS bddownloadtable "
                            + "( key "
                            + "TEXT PRIMARY KEY NOT NULL,"
                            + "url "
                            + "TEXT NOT NULL, "
                            + "filename "
                            + "TEXT NOT NULL, "
                            + "savepath "
                            + "TEXT NOT NULL, "
                            + "total"
                            + " BIGINT DEFAULT 0, "
                            + "current "
                            + "BIGINT DEFAULT 0, "
                            + "status "
                            + "INTEGER DEFAULT 3, "
                            + "style "
                            + "TEXT DEFAULT 'http', "
                            + "priority "
                            + "INTEGER DEFAULT 1, "
                            + "type TEXT DEFAULT 'normal', "
                            + "createdtime"
                            + " BIGINT DEFAULT 0, " + "completetime "
                            + "BIGINT DEFAULT 0," + " manual"
                            + " INTEGER DEFAULT 0," + " quiet"
                            + " INTEGER DEFAULT 0," + " referer "
                            + "TEXT DEFAULT '',"
                            + " attribute " +
                            "TEXT DEFAULT 'normal');");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       createTable(db);
    }

    /**
     * Does nothing, so raising the version alone leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
