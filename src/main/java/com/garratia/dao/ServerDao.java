/*
 * Stores per-user values in three tables through SDBHelper: counts in SCF_COUNT, message text in
 * SCF_MSG and time text in SCF_TIME, with each row pairing a userName with one value. For each
 * table there is an insert method that writes one row per map entry, a get method that reads every
 * row back into a map keyed by userName, and a delete method that empties the table. Methods are
 * synchronized on this DAO instance. Reads close the helper's database once the cursor is done.
 */
package com.garratia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garratia.db.SDBHelper;

import java.util.HashMap;
import java.util.Map;

public class ServerDao {
    private SDBHelper helper = null;

    private static final String TAG = "serverDao";

    public ServerDao(Context context) {
        helper = new SDBHelper(context);
    }

    /** 插入信息表 */
    public synchronized void insertCount(Map<String, Integer> map) {
        try {
            for (Map.Entry<String, Integer> et : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("userName", et.getKey());
                values.put("count", et.getValue());
                helper.insert(SDBHelper.SCF_COUNT, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        }
    }

    /** 查询信息表 */
    public synchronized Map<String, Integer> getCount() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Cursor c = helper.query(SDBHelper.SCF_COUNT);
        try {
            while (c.moveToNext()) {
                // Column 0 is _id, so 1 and 2 are userName and count in the table's create order.
                // When one userName has several rows, the map keeps the value read last.
                map.put(c.getString(1), c.getInt(2));
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                    // Closes the database that query opened. The helper itself is kept, so a later
                    // call reopens the database.
                    close();
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e);
                }
            }
        }
        return map;
    }

    /** 删除信息表 */
    public synchronized void dlCount() {
        // The 0 does not narrow the delete: SDBHelper.del removes every row with _id above zero,
        // which clears the table.
        helper.del(SDBHelper.SCF_COUNT, 0);
    }



    /** 插入信息表 */
    public synchronized void insertMsg(Map<String, String> map) {
        try {
            for (Map.Entry<String, String> et : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("userName", et.getKey());
                values.put("msg", et.getValue());
                helper.insert(SDBHelper.SCF_MSG, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        }
    }

    /** 查询信息表 */
    public synchronized Map<String, String> getMsg() {
        Map<String, String> map = new HashMap<String, String>();
        Cursor c = helper.query(SDBHelper.SCF_MSG);
        try {
            while (c.moveToNext()) {
                // Uses the same column layout as getCount, with userName at 1 and msg at 2.
                map.put(c.getString(1), c.getString(2));
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e);
                }
            }
            close();
        }
        return map;
    }

    /** 删除信息表 */
    public synchronized void dlMsg() {
        helper.del(SDBHelper.SCF_MSG, 0);
    }
    /** 插入时间表 */
    public synchronized void insertTime(Map<String, String> map) {
        try {
            for (Map.Entry<String, String> et : map.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("userName", et.getKey());
                values.put("time", et.getValue());
                helper.insert(SDBHelper.SCF_TIME, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        }
    }

    /** 查询时间表 */
    public synchronized Map<String, String> getTime() {
        Map<String, String> map = new HashMap<String, String>();
        Cursor c = helper.query(SDBHelper.SCF_TIME);
        try {
            while (c.moveToNext()) {
                map.put(c.getString(1), c.getString(2));
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e);
                }
            }
            close();
        }
        return map;
    }

    /** 删除时间表 */
    public synchronized void dlTime() {
        helper.del(SDBHelper.SCF_TIME, 0);
    }

    /**
     * Only the helper's current database handle is closed. The helper stays usable, because its
     * methods reopen the database with getWritableDatabase.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
