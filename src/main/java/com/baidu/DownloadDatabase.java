/*
 * Keeps download task records in a local table reached through TaskStore and turns rows into
 * DownloadInfo objects. A second database, opened through SyncListener, supplies rows in another
 * schema; fillTasks converts them, saves each one into the TaskStore table and appends it to the
 * caller's list. A single lazily created instance opens both databases on first use and keeps them
 * open. Column names are shared between insertTask, which writes rows, and parseTasks, which reads
 * them back.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.browser.download.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDatabase {
	/**
	 * Created once by getInstance and reused for the life of the process.
	 */
	private static DownloadDatabase sInstance;
	/**
	 * Stored exactly as passed to the first getInstance call.
	 */
	private Context mContext;
	/**
	 * Opened lazily by getReadableDb through a SyncListener helper, not through TaskStore, so it
	 * is a different database from writableDatabase.
	 */
	private SQLiteDatabase readableDatabase;
	/**
	 * Opened lazily by getWritableDb through TaskStore. Every TaskStore insert, update, query and
	 * delete goes through it.
	 */
	private SQLiteDatabase writableDatabase;

	private DownloadDatabase(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null rather than an empty list when the cursor is null or has no rows. lastStatus is
	 * set to the loaded status, so a freshly loaded task starts with no pending state change.
	 */
	private List parseTasks(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}

		ArrayList<DownloadInfo> result = new ArrayList<DownloadInfo>();
		while (cursor.moveToNext()) {
			String key = cursor.getString(cursor
					.getColumnIndex("key"));
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			String fileName = cursor.getString(cursor
					.getColumnIndex("filename"));
			String savePath = cursor.getString(cursor
					.getColumnIndex("savepath"));
			long totalBytes = cursor.getLong(cursor
					.getColumnIndex("total"));
			long currentBytes = cursor.getLong(cursor
					.getColumnIndex("current"));
			int status = cursor.getInt(cursor
					.getColumnIndex("status"));
			String downloadStyle = cursor.getString(cursor
					.getColumnIndex("style"));
			int priority = cursor.getInt(cursor
					.getColumnIndex("priority"));
			String type = cursor.getString(cursor
					.getColumnIndex("type"));
			long createdTime = cursor.getLong(cursor
					.getColumnIndex("createdtime"));
			long completeTime = cursor.getLong(cursor
					.getColumnIndex("completetime"));
			int manual = cursor.getInt(cursor
					.getColumnIndex("manual"));
			int quiet = cursor.getInt(cursor
					.getColumnIndex("quiet"));
			// The "attribute" column holds the queue name and "referer" holds extra, matching the
			// names insertTask writes.
			String queue = cursor.getString(cursor
					.getColumnIndex("attribute"));
			String extra = cursor.getString(cursor
					.getColumnIndex("referer"));

			DownloadInfo entry = new DownloadInfo(url, fileName, savePath,
					currentBytes, totalBytes, 0L, null, priority, type);
			entry.status = DownloadUtils.toState(status);
			entry.lastStatus = entry.status;
			entry.downloadStyle = downloadStyle;
			entry.createdTime = createdTime;
			entry.completeTime = completeTime;
			entry.manual = manual;
			entry.quiet = quiet;
			entry.key = key;
			entry.queueName = queue;
			entry.extra = extra;

			result.add(entry);
		}
		return result;
	}

	/**
	 * Appends to the given list, creating one if it is null. An empty or null cursor returns the
	 * list untouched, and that list may itself be null.
	 */
	private List loadTasksFromCursor(Cursor cursor, List list) {
		if (cursor == null || cursor.getCount() == 0) {
			return list;
		}

		if (list == null) {
			list = new ArrayList();
		}
		while (cursor.moveToNext()) {
			String url = cursor.getString(cursor
					.getColumnIndex("uri"));
			String filePath = cursor.getString(cursor
					.getColumnIndex("_data"));
			// The trailing slash is stripped so the split below yields a directory and a name. For
			// example, "/sdcard/dl/a.apk.tmp" gives savePath "/sdcard/dl/" and fileName
			// "a.apk.tmp", and that file is then renamed on disk to "a.apk.dltmp".
			if (!TextUtils.isEmpty(filePath) && filePath.endsWith("/")) {
				filePath = filePath.substring(0, filePath.length() - 1);
			}
			int endIndex = filePath.lastIndexOf("/");
			String savePath = "";
			String fileName = "";
			if (endIndex >= 0) {
				savePath = filePath.substring(0, endIndex + 1);
				fileName = filePath.substring(endIndex + 1, filePath.length());
				if (fileName.endsWith(".tmp")) {
					int index = fileName.lastIndexOf(".tmp");
					if (index >= 0) {
						String newfile = fileName.substring(0, index);
						DownloadUtils.renameFile(savePath, fileName, newfile
								+ ".dltmp");
						fileName = newfile + ".dltmp";
					}
				}
			}
			long totalBytes = cursor.getLong(cursor
					.getColumnIndex("total_bytes"));
			long currentBytes = cursor.getLong(cursor
					.getColumnIndex("current_bytes"));
			int status = cursor.getInt(cursor
					.getColumnIndex("status"));
			TaskStatus taskStatus;
			// HTTP-style codes are mapped to states: 200–299 becomes SUCCESS, anything below 200
			// (such as 192) becomes PAUSED, and 300 or above (such as 404) becomes FAIL.
			if (status >= 200 && status < 300) {
				taskStatus = TaskStatus.SUCCESS;
			} else if (status < 200) {
				taskStatus = TaskStatus.PAUSED;
			} else {
				taskStatus = TaskStatus.FAIL;
			}

			// Rows with an empty directory or name, or with inconsistent byte counts, are dropped.
			// For example, a total of 0 or a current of 150 against a total of 100 is skipped.
			if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)
					|| totalBytes <= 0 || currentBytes < 0
					|| currentBytes > totalBytes) {
				continue;
			}
			String type = "normal";
			DownloadInfo item = new DownloadInfo(url, fileName,
					savePath, currentBytes, totalBytes, 0L, null, 3, type);
			item.status = taskStatus;
			item.lastStatus = taskStatus;
			item.downloadStyle = "http";
			item.createdTime = System.currentTimeMillis();
			item.completeTime = System.currentTimeMillis();
			item.manual = 0;
			item.quiet = 0;
			// The key is the url with the current time in milliseconds appended. Two imports of
			// the same url within one millisecond would therefore get the same key.
			item.key = item.url + System.currentTimeMillis();
			item.queueName = type;
			item.extra = "";
			list.add(item);
			// The private overload is used so that the current byte count is stored. Its arguments
			// are passed as downloadStyle then type, which lands them in the "style" and "type"
			// columns that parseTasks reads.
			insertTask(item.key, item.url, item.fileName, item.savePath,
					DownloadUtils.toStateCode(item.status), item.downloadStyle,
					item.priority, item.type, item.createdTime, item.manual,
					item.quiet, item.completeTime, item.totalBytes,
					item.queueName, item.extra, currentBytes);
		}
		// Runs once on the readable database after all rows have been handled, including when
		// every row was skipped.
		SyncListener.refresh(getReadableDb());
		return list;
	}

	private SQLiteDatabase getReadableDb() {
		if (readableDatabase == null) {
			readableDatabase = new SyncListener(mContext)
					.getReadableDatabase();
		}
		return readableDatabase;
	}

	private SQLiteDatabase getWritableDb() {
		if (writableDatabase == null) {
			writableDatabase = new TaskStore(mContext).getWritableDatabase();
		}
		return writableDatabase;
	}

	/**
	 * Synchronized so that concurrent first calls share one instance. Contexts passed to later
	 * calls are ignored.
	 */
	public static synchronized DownloadDatabase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadDatabase(context);
		}
		return sInstance;
	}

	public int deleteTasks(String[] ss) {
		return TaskStore.delete(getWritableDb(), ss);
	}

	/**
	 * Passes null for the current byte count, so the "current" column is left out of the insert.
	 */
	public long insertTask(String key, String url, String fileName, String save,
			int status, String type, int priority, String style, long created,
			int manual, int quiet, long completeTime, long totalBytes,
			String queue, String extra) {
		return insertTask(key, url, fileName, save, status, type, priority,
				style, created, manual, quiet, completeTime, totalBytes, queue,
				extra, null);
	}

	/**
	 * The parameter named type is written to the "style" column and the parameter named style to
	 * the "type" column. Callers must pass them in that order for parseTasks to read them back
	 * into downloadStyle and type.
	 */
	private long insertTask(String key, String url, String fileName, String save,
			int status, String type, int priority, String style, long created,
			int manual, int quiet, long completeTime, long totalBytes,
			String queue, String extra, Long currentBytes) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("url", url);
		values.put("filename", fileName);
		values.put("savepath", save);
		values.put("status", status);
		values.put("style", type);
		values.put("priority", priority);
		values.put("type", style);
		values.put("createdtime", created);
		values.put("completetime", completeTime);
		values.put("manual", manual);
		values.put("quiet", quiet);
		values.put("total", totalBytes);
		values.put("attribute", queue);
		values.put("referer", extra);
		if (currentBytes != null) {
			values.put("current", currentBytes);
		}
		return TaskStore.insert(getWritableDb(), values);
	}

	/**
	 * Returns null when the cursor is null, when the table is empty (via parseTasks), or when any
	 * exception occurs. The cursor is always closed in finally.
	 */
	public List queryAll() {
		Cursor cursor = null;
		try {
			cursor = TaskStore.query(getWritableDb(), null, null, null, null, null);
			if (cursor != null) {
				return parseTasks(cursor);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public int updateTasks(ContentValues values, String[] ss) {
		return TaskStore.update(getWritableDb(), values, ss);
	}

	/**
	 * Returns the result of loadTasksFromCursor, or the original list when the cursor is null or
	 * an exception is thrown. After a failure part-way through, rows already appended to a
	 * non-null list stay in it, and SyncListener.refresh is called from the catch block.
	 */
	public List fillTasks(List list) {
		Cursor cursor = null;
		List rv = list;
		try {
			cursor = SyncListener.queryCursor(getReadableDb());
			if (cursor != null) {
				return loadTasksFromCursor(cursor, list);
			}
		} catch (Exception e) {
			SyncListener.refresh(getReadableDb());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return rv;
	}
}
