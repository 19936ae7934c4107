/*
 * Runs SQLite reads and writes against the database opened by DBHelper, all on one background
 * thread. getInstance returns a new wrapper on every call that keeps the caller's context. The
 * helper and the single-thread executor are static and created only once, so queued tasks from all
 * wrappers run one at a time in submission order. Writes return nothing to the caller. Queries map
 * each row to an Object[] by per-column type codes and post the result or the error to the UI
 * thread through a CallBack. Each task opens the database, does its work and closes it in finally.
 */
package reconstruction.utils.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reconstruction.utils.http.CallBack;

/**
 * 类 名： DB操作类
 * 用 途： 封装基于 {@link SQLiteDatabase} DB操作~!
 * 通 过： 动态匹配查询结果返回对应的数据结果!
 */
public class DBOperate {

    /**
     * Shared by all instances and built from the application context, so it does not keep the
     * first caller's context alive.
     */
    private static DBHelper mDbHelper;
    /**
     * A single worker thread, so a write queued before a query has finished by the time that query
     * runs.
     */
    private static ExecutorService mExecutorService;
    /**
     * This must be an Activity whenever getArrayList is used, because results are delivered
     * through a cast to Activity and runOnUiThread.
     */
    private Context mContext;

    private DBOperate(Context context) {
        mContext = context;
    }

    public static synchronized DBOperate getInstance(Context context) {
        // A fresh DBOperate is made on every call. Because the method holds the class lock,
        // concurrent first calls still create only one helper and one executor.
        DBOperate mDbOperate = new DBOperate(context);
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context.getApplicationContext());
        }
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mDbOperate;
    }

    /**
     * 参 数: returntype表对应各字段的类型 来获取查询后的数据列表
     * 返 回: 调用者获取回调后的数据列表接收{@link CallBack#onDBSuccess(Object)}内返回列表集合对象数组
     * 注 意: 请保证配置表及返回类型的正确性~!
     */
    public void getArrayList(final String sql, char[] returntype,
                             final CallBack<?> callBack) throws Exception {
        // The callback receives requestCode 0 on this path.
        getArrayList(sql, returntype, callBack, 0);
    }

    public void getArrayList(final String sql, final char[] returntype,
                             final CallBack<?> callBack, final int requestCode) throws Exception {
        // Invalid arguments return at once before anything is queued, so the callback gets neither
        // onDBSuccess nor onDBFailure.
        if (TextUtils.isEmpty(sql) || returntype == null
                || returntype.length == 0) {
            return;
        }
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<Object[]> list = null;
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = mDbHelper.getReadableDatabase();
                    cursor = db.rawQuery(sql, null);
                    int len = returntype.length;
                    // When the query returns no rows, list stays null, so onDBSuccess receives
                    // null instead of an empty list.
                    if (cursor != null && cursor.getCount() != 0) {
                        list = new ArrayList<>();
                    }
                    while (cursor.moveToNext()) {
                        Object[] obj = new Object[len];
                        for (int l = 0; l < len; l++) {
                            // Result column l is read with the getter chosen by returntype[l]. For
                            // example, codes {'i','t','b'} for SELECT id, mobile, talk give
                            // {Integer, String, byte[]} per row. An unknown code leaves that slot
                            // null.
                            switch (returntype[l]) {
                                case 's':
                                    obj[l] = cursor.getShort(l);
                                    break;
                                case 'l':
                                    obj[l] = cursor.getLong(l);
                                    break;
                                case 't':
                                    obj[l] = cursor.getString(l);
                                    break;
                                case 'i':
                                    obj[l] = cursor.getInt(l);
                                    break;
                                case 'b':
                                    obj[l] = cursor.getBlob(l);
                                    break;
                                case 'f':
                                    obj[l] = cursor.getFloat(l);
                                    break;
                                case 'd':
                                    obj[l] = cursor.getDouble(l);
                                    break;
                                default:
                                    break;
                            }
                        }
                        list.add(obj);
                    }
                    // The result is copied into a final local because the UI-thread runnable may
                    // only capture effectively final variables, and list is reassigned above.
                    final ArrayList<Object[]> tempList = list;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callBack) {
                                // The request code is set on the callback just before it is
                                // invoked, which lets one callback tell several queries apart.
                                callBack.setRequestCode(requestCode);
                                callBack.onDBSuccess(tempList);
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callBack) {
                                callBack.setRequestCode(requestCode);
                                callBack.onDBFailure(e, sql, returntype);
                            }
                        }
                    });
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                    // The database is closed after every task, so the next task opens it again
                    // through the helper.
                    if (db != null)
                        db.close();
                }
            }
        });
    }

    /**
     * 参 数: columns字段数组 values值数组
     * 返 回: DB更新操作
     * 注 意: 保证columns和values数组长度一致~!
     */
    public void update(final String tableName, String[] columns,
                       String[] values, final String whereCause) {
        // Mismatched or missing arrays are dropped without notice, and no update is queued.
        if (columns == null || values == null || columns.length != values.length) {
            return;
        }
        // The ContentValues is built on the caller's thread. Changes the caller makes to the
        // arrays after this call therefore do not reach the queued update.
        final ContentValues cv = getContentValues(columns, values);
        update(tableName, cv, whereCause);
    }

    /**
     * 参 数: cv字段与值的集合
     * 返 回: DB更新操作
     * 注 意: cv不能为空，表名不能为空~!
     */
    public void update(final String tableName, final ContentValues cv,
                       final String whereCause) {
        if (cv == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    database = mDbHelper.getReadableDatabase();
                    // whereCause is passed with null arguments, so any values must be written
                    // inline in it. A null whereCause updates every row of the table.
                    database.update(tableName, cv, whereCause, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null)
                        database.close();
                }
            }
        });

    }

    /**
     * 参 数: columns字段数组 values值数组
     * 返 回: DB插入操作
     * 注 意: 保证columns和values数组长度一致~!
     */
    public void insert(final String tableName, String[] columns, String[] values) {
        if (columns == null || values == null || columns.length != values.length) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    database = mDbHelper.getWritableDatabase();
                    // Unlike update, the ContentValues is built on the worker thread. Changes the
                    // caller makes to the arrays before the task runs are the ones written.
                    database.insert(tableName, "", getContentValues(columns, values));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null)
                        database.close();
                }
            }
        });
    }

    /**
     * This pairs columns[i] with values[i]. Both callers check first that the arrays have equal
     * length, so indexing values never goes past its end.
     */
    private ContentValues getContentValues(String[] columns, String[] values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++)
            cv.put(columns[i], values[i]);
        return cv;
    }

    /**
     * 若提供了nullColumnHack列名，那么当发现cv为空时，这一列就会显式地赋值为NULL。
     * nullColumnHack为空时按空字符串传入。
     */
    public void insert(final String tableName, final String nullColumnHack,
                       final ContentValues cv) {
        if (cv == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    database = mDbHelper.getWritableDatabase();
                    database.insert(tableName, TextUtils.isEmpty(nullColumnHack) ? ""
                            : nullColumnHack, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null)
                        database.close();
                }
            }
        });
    }

    public void delete(final String tableName, final String whereCause,
                       final String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    database = mDbHelper.getWritableDatabase();
                    // A null whereCause deletes every row of the table, and whereArgs fill the ?
                    // placeholders in order.
                    database.delete(tableName, whereCause, whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null)
                        database.close();
                }
            }
        });
    }
}
