/*
 * Holds the name, version and upgrade hook for opening an xUtils DbUtils database, and caches that
 * database's on-device path in a static field.
 */
package reconstruction.utils.database;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;

/**
 * 类 名： DB操作类
 * 用 途： 封装基于 {@link DbUtils} DB操作工具
 */
public class DBAgreement {

    public static final String DB_NAME = "bozhan";

    private static final int DB_VERSION = 1;

    private static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        }
    };

    private static String mDatabaseDir;

    public static String getDBDir(Context context) {
        // The path is resolved once from the first caller's context and then reused for every
        // later call.
        return !TextUtils.isEmpty(mDatabaseDir) ? mDatabaseDir
                : (mDatabaseDir = context.getDatabasePath(DB_NAME).getPath());
    }

    public static DbUtils create(Context context) {
        return DbUtils.create(context, DB_NAME, DB_VERSION, upgradeListener);
    }
}
