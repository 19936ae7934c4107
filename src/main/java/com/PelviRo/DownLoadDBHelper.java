/*
 * Creates the SQLite download database with two tables. One table has a row per download with its
 * names, URL, save path, size, time, state, uid and type. The other holds downloaded lengths per
 * thread id, keyed by save path and uid.
 */
package com.PelviRo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownLoadDBHelper extends SQLiteOpenHelper {

	public static final String AUTHORITY = "garratia";
	// 数据库名称
	private static final String DATABASE_NAME = "downloadstd.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	public DownLoadDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "CREATE TABLE IF NOT EXISTS tb_content_filedownlog(id integer primary key autoincrement,filename varchar(300),savefilename varchar(300),downloadurl varchar(500),savepath varchar(100), filesize varchar(30),addtime datetime,state integer,uid varchar(50),filetype varchar(10))";
		db.execSQL(sql);

		String sql_temp = "CREATE TABLE IF NOT EXISTS tb_content_filedownlogTemp(id integer primary key autoincrement, savepath varchar(100), threadid INTEGER, downlength INTEGER,uid varchar(50))";

		db.execSQL(sql_temp);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns onCreate, whose IF NOT EXISTS statements create only missing tables and leave
		// existing ones as they are.
		onCreate(db);
	}

}
