/*
 * Keeps download bookkeeping in SQLite through one DownLoadDBHelper that every instance shares.
 * The task table has one row per download, keyed by uid, and the temp table has one row per
 * segment thread with its downloaded length. saveFile adds a task row, the updateLog and
 * updateState calls change its state and size, and query reads rows back as DownLoadTask objects
 * split on state 1. Segment rows are written once by save, refreshed by update and removed by
 * delete, so update can only change rows that save created.
 */
package com.PelviRo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载记录（DownLoadDBHelper 的两张表）：tb_content_filedownlog 每个任务一行，
 * tb_content_filedownlogTemp 每个分片线程一行（threadid → downlength）
 */
public class DownLoadLog {
	private static final String LOG = DownLoad_Table_UserInfo.table_filedownlog;
	private static final String TEMP = DownLoad_Table_UserInfo.table_filedownlogTemp;
	/**
	 * Static so all instances share one helper; the constructor creates it once under the class
	 * lock and passes the application context so no Activity is held by it.
	 */
	private static DownLoadDBHelper helper;

	public DownLoadLog(Context context) {
		synchronized (DownLoadLog.class) {
			if (helper == null) {
				helper = new DownLoadDBHelper(context.getApplicationContext());
			}
		}
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** 新增任务记录 */
	public synchronized void saveFile(String uid, String fileName, String saveName, String url, String fileSize,
			String state, String savePath, String fileType) {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("filename", fileName);
		cv.put("savefilename", saveName);
		cv.put("downloadurl", url);
		cv.put("filesize", fileSize);
		// state arrives as text and is stored as an integer, so a non-numeric value makes
		// Integer.valueOf throw before anything is inserted.
		cv.put("state", Integer.valueOf(state));
		cv.put("savepath", savePath);
		cv.put("filetype", fileType);
		// addtime is the current time in milliseconds.
		cv.put("addtime", System.currentTimeMillis());
		db().insert(LOG, null, cv);
	}

	/** 下载完成后记下文件大小与保存路径 */
	public synchronized void updateLog(String uid, String fileSize, String savePath) {
		ContentValues cv = new ContentValues();
		cv.put("filesize", fileSize);
		cv.put("savepath", savePath);
		// Updates every row with this uid; an unknown uid changes nothing and raises no error.
		db().update(LOG, cv, "uid=?", new String[] { uid });
	}

	/** 连接建立后记下状态与文件大小 */
	public synchronized void updateLog(String uid, int state, String fileSize) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		cv.put("filesize", fileSize);
		// Same uid matching as the other updateLog: zero or more rows change.
		db().update(LOG, cv, "uid=?", new String[] { uid });
	}

	public synchronized void updateState(String uid, int state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		db().update(LOG, cv, "uid=?", new String[] { uid });
	}

	public synchronized void deleteFromDownLoadLog(String uid) {
		db().delete(LOG, "uid=?", new String[] { uid });
	}

	/** 未完成的任务（state≠1）加入 list */
	public synchronized void getDownLoadList(ArrayList<DownLoadTask> list) {
		// Appends to the caller's list instead of replacing it, so entries from an earlier call
		// stay; any state other than 1 counts as unfinished.
		list.addAll(query("state<>1"));
	}

	/** 已完成的任务；没有时返回 null */
	public synchronized List<DownLoadTask> GetDownLoadList() {
		ArrayList<DownLoadTask> list = query("state=1");
		// Returns null rather than an empty list when no row has state 1, so callers must check
		// for null.
		return list.isEmpty() ? null : list;
	}

	private ArrayList<DownLoadTask> query(String where) {
		ArrayList<DownLoadTask> list = new ArrayList<DownLoadTask>();
		Cursor c = db().query(LOG, new String[] { "uid", "filename", "savefilename", "downloadurl", "savepath",
				"filesize", "state", "filetype" }, where, null, null, null, "id");
		while (c.moveToNext()) {
			DownLoadTask task = new DownLoadTask();
			task.setUid(c.getString(0));
			task.setFileName(c.getString(1));
			task.setSaveName(c.getString(2));
			task.setDownLoadUrl(c.getString(3));
			task.setSavePath(c.getString(4));
			// filesize is stored as text: a NULL column gives 0, "2048" becomes 2048, and a
			// non-numeric value throws NumberFormatException.
			task.setFileSize(c.isNull(5) ? 0 : Integer.parseInt(c.getString(5)));
			task.setDownLoadState(c.getInt(6));
			task.setFileType(c.getString(7));
			list.add(task);
		}
		c.close();
		return list;
	}

	/** 各分片线程已下载长度 */
	public synchronized Map<Integer, Integer> getData(String uid) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		Cursor c = db().query(TEMP, new String[] { "threadid", "downlength" }, "uid=?", new String[] { uid }, null,
				null, null);
		while (c.moveToNext()) {
			// Keys are thread ids; if two rows share a thread id the later one read wins, and no
			// rows gives an empty map, never null.
			data.put(c.getInt(0), c.getInt(1));
		}
		c.close();
		return data;
	}

	/** 首次分片下载时写入各线程的进度行 */
	public synchronized void save(String uid, String savePath, Map<Integer, Integer> threadData) {
		SQLiteDatabase db = db();
		// One transaction: if any insert throws, setTransactionSuccessful is skipped and
		// endTransaction in finally rolls back every row of this batch.
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : threadData.entrySet()) {
				ContentValues cv = new ContentValues();
				cv.put("uid", uid);
				cv.put("savepath", savePath);
				cv.put("threadid", entry.getKey());
				cv.put("downlength", entry.getValue());
				db.insert(TEMP, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 更新各线程进度 */
	public synchronized void update(String uid, String url, Map<Integer, Integer> threadData) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : threadData.entrySet()) {
				ContentValues cv = new ContentValues();
				cv.put("downlength", entry.getValue());
				// Only updates existing rows; a thread id that save never inserted matches no row
				// and is silently skipped.
				db.update(TEMP, cv, "uid=? and threadid=?", new String[] { uid, String.valueOf(entry.getKey()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 删除分片进度 */
	public synchronized void delete(String uid) {
		// Removes only the segment progress rows; the task row stays until deleteFromDownLoadLog
		// is called.
		db().delete(TEMP, "uid=?", new String[] { uid });
	}
}
