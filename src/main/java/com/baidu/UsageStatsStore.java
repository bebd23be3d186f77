/*
 * Keeps per-name usage counts in HistoryDbHelper's history table and tells registered
 * DataSetObservers when rows change. recordUpload adds one to a name's count and refreshes its
 * time; popTopItems returns the highest counts and then resets them to zero; the other methods
 * list, delete or clear names. Every public method except getInstance opens the database itself
 * and closes it in finally, while the two private helpers work on the database their caller passes
 * in and leave closing to it. Failures are caught and printed rather than thrown.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class UsageStatsStore extends DataSetObservable {
    /**
     * These names must match the schema that HistoryDbHelper creates.
     */
    private static final String TABLE_NAME = "history";
    private static final String ID_COLUMN = "_id";
    private static final String TERM_COLUMN = "name";
    private static final String UPLOADEDC_COLUMN = "uploaded_count";
    private static final String TIME_COLUMN = "update_time";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UsageStatsStore instance = null;
    private HistoryDbHelper dbHelper;

    private UsageStatsStore(final Context context) {
        dbHelper = new HistoryDbHelper(context);
    }

    private int markUploaded(List<String> names, final SQLiteDatabase database) {
        int count = 0;
        // A null or empty list runs no update and returns 0.
        if (null != names && 0 != names.size()) {
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append("( ");
            for (String name : names) {
                whereBuilder.append("?").append(",");
            }
            // The loop writes one placeholder per name; for two names it gives "( ?,?,", the last
            // comma is removed and " )" appended, so the clause is name in ( ?,? ), bound to the
            // names in order.
            whereBuilder.deleteCharAt(whereBuilder.lastIndexOf(","));
            final String whereClause = TERM_COLUMN + " in " +whereBuilder.append(" )").toString();

            try {
                final ContentValues contentValues = new ContentValues();
                // Matching rows get uploaded_count 0, and observers hear of it only when at least
                // one row changed; any failure yields 0.
                contentValues.put(UPLOADEDC_COLUMN, 0);
                count = database.update(TABLE_NAME, contentValues, whereClause, names.toArray(new String[names.size()]));
                if (count > 0) {
                    notifyChanged();
                }
            } catch (final Exception e) {
                count = 0;
                e.printStackTrace();
            }
        }
        return count;
    }

    private List<UsageRecord> queryTopItems(
            int count, final SQLiteDatabase database) {
        // A count of zero or less falls back to 10 rows.
        if (count <= 0) {
            count = 10;
        }

        final List<UsageRecord> items = new ArrayList<UsageRecord>();
        final String IN_AR = UPLOADEDC_COLUMN + " >  0";
        final String[] columns = new String[] { TERM_COLUMN, UPLOADEDC_COLUMN };
        // Only rows with a positive count qualify, highest count first and most recently updated
        // first on ties. For example, counts a=3, b=5, c=0 with count 2 return b, then a.
        final String orderby = UPLOADEDC_COLUMN + " desc , " + TIME_COLUMN + " desc";

        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns, IN_AR, null, null, null, orderby, String.valueOf(count));
            while (cursor.moveToNext()) {
                items.add(new UsageRecord(cursor.getString(0), cursor.getInt(1)));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Only the first caller's context is used to build the helper; contexts passed later are
     * ignored.
     */
    public static UsageStatsStore getInstance(final Context context) {
        if (null == instance) {
            synchronized (UsageStatsStore.class) {
                if (null == instance) {
                    instance = new UsageStatsStore(context);
                }
            }
        }
        return instance;
    }

    public int delete(String name) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            // Removes the row with exactly this name and notifies observers only when one was
            // deleted; a failure returns 0.
            count = database.delete(TABLE_NAME, TERM_COLUMN + " = ?", new String[] { name });
            if (count > 0) {
                notifyChanged();
            }
        } catch (final Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }
        return count;
    }

    public long recordUpload(String term) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        long id = -1L;
        final String[] columns = { UPLOADEDC_COLUMN, ID_COLUMN };
        final String where = TERM_COLUMN + " = ?";
        final String[] selection = { term };
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns, where, selection, null, null, null);
            ContentValues contentValues = new ContentValues();
            // An existing row keeps its id, gets its count raised by one and has its time
            // refreshed; for example, a count of 4 becomes 5.
            if (cursor.moveToNext()) {
                contentValues.put(TIME_COLUMN, System.currentTimeMillis());
                contentValues.put(UPLOADEDC_COLUMN, cursor.getInt(0) + 1);
                id = cursor.getInt(1);
                int count = database.update(TABLE_NAME, contentValues, where, selection);
                if (count > 0) {
                    notifyChanged();
                }
            } else {
                // A new name is inserted with count 1, and the row id comes from insert, which
                // returns -1 if the insert fails.
                contentValues = new ContentValues();
                contentValues.put(TERM_COLUMN, term);
                contentValues.put(TIME_COLUMN, System.currentTimeMillis());
                contentValues.put(UPLOADEDC_COLUMN, 1);
                id = database.insert(TABLE_NAME, ID_COLUMN, contentValues);
                if (-1L != id) {
                    notifyChanged();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }

        return id;
    }

    public List<String> getHistoryNames() {
        final List<String> names = new ArrayList<String>();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final String[] columns = { TERM_COLUMN };
        // Newest update first. Every row is listed, including those whose count has already been
        // reset to 0.
        final String orderby = TIME_COLUMN + " desc";
        Cursor cursor = null;

        try {
            cursor = database.query(TABLE_NAME, columns, null, null, null, null, orderby);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return names;
    }

    public int clearAll() {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            count = database.delete(TABLE_NAME, null, null);
            if (count > 0) {
                // Emptying the table calls notifyInvalidated instead of notifyChanged, so
                // observers treat the whole data set as no longer valid.
                notifyInvalidated();
            }
        } catch (final Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {

            if (null != database) {
                database.close();
            }
        }

        return count;
    }

    /**
     * Reads and resets inside the same open database. For example, with counts a=3, b=5,
     * popTopItems(5) returns both and then sets them to 0, so an immediate second call returns an
     * empty list until recordUpload raises a count again.
     */
    public List<UsageRecord> popTopItems(final int count) {
        List<UsageRecord> items = null;
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            items = queryTopItems(count, database);
            if (null != items && 0 < items.size()) {
                List<String> topNames = new ArrayList<String>();
                for (UsageRecord item : items) {
                    topNames.add(item.getName());
                }
                // The returned records keep the counts read before this reset.
                markUploaded(topNames, database);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            items = new ArrayList<UsageRecord>();
        } finally {
            if (null != database) {
                database.close();
            }
        }
        return items;
    }

}
