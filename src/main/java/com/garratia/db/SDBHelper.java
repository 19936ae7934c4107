/*
 * Opens the SQLite file s_data.db at version 2 and creates three tables, each with an
 * autoincrement _id, a userName and one value column. Insert and delete methods open the database,
 * do their work and close it again. The one-table queries return an open cursor, so the caller
 * closes the cursor and then calls close(). The db field holds whichever handle was opened last,
 * and that handle is what close() acts on.
 */
package com.garratia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "s_data.db";
    private SQLiteDatabase db;

    public static final String SCF_COUNT = "scf_count";
    public static final String SCF_MSG = "scf_msg";
    public static final String SCF_TIME = "scf_time";
    private static final String TAG = "dbhelper";

    /**
     * The factory argument is not passed on; null selects the default cursor factory.
     */
    public SDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    public SDBHelper(Context c) {
        super(c, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        String CREATE_TABLE_SCFCOUNT = "create table if not exists " + SCF_COUNT
                + "(_id integer primary key autoincrement, userName text, count integer)";
        db.execSQL(CREATE_TABLE_SCFCOUNT);
        String CREATE_TABLE_SCFMSG = "create table if not exists " + SCF_MSG
                + "(_id integer primary key autoincrement, userName text, msg text)";
        db.execSQL(CREATE_TABLE_SCFMSG);
        String CREATE_TABLE_SCFTIME = "create table if not exists " + SCF_TIME
                + "(_id integer primary key autoincrement, userName text, time text)";
        db.execSQL(CREATE_TABLE_SCFTIME);
    }

    /**
     * This is left empty, so a file made at an earlier version keeps its tables as they were, and
     * onCreate does not run for it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(String table_name, ContentValues values) {
        db = getWritableDatabase();
        Log.i(TAG, "db:" + db);
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // the transaction is still marked successful in that case. Only a thrown exception
            // leads to a rollback.
            db.insert(table_name, null, values);
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "e:" + e);
        } finally {
            db.endTransaction();
            // The database is closed after every single insert, so a loop of inserts reopens it
            // each time.
            close();
        }
    }

    public void insert(String sql) {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            // With no catch, a failing statement is rolled back here, and the exception still
            // reaches the caller after the database is closed.
            db.endTransaction();
            this.close();
        }
    }

    public Cursor query(String table_name) {
        db = getWritableDatabase();
        // Under autoincrement, _id starts at 1, so " _id>0" matches every row. The database stays
        // open for the returned cursor.
        Cursor c = db.query(table_name, null, " _id>0", null, null, null, null);
        return c;
    }

    /**
     * The context argument is not used, and unlike the other query, no where clause is applied.
     */
    public Cursor query(String table_name, Context context) {
        db = getWritableDatabase();
        // The cursor is returned open, and the caller must close it.
        Cursor c = db.query(table_name, null, null, null, null, null, null);
        return c;
    }

    public void del(String table_name, int id) {
        db = getWritableDatabase();
        // The id parameter is not used, so every row with a positive _id is deleted.
        db.delete(table_name, " _id>0", null);
        this.close();
    }

    @Override
    public void close() {
        // Closes the handle stored in db rather than calling the superclass close.
        if (db != null) {
            db.close();
        }
    }

}
