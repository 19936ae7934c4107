// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 基于 SQLiteDatabase 的小型反射 ORM: 每个实体类一张表(类全名, '.' 换成 '_'),
// 列为非 static/transient 的字符串、数字、布尔字段(其他类型如 List 不存), 主键为 id(或 _id)字段,
// 整数 id 自增。表在第一次用到时建立。
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	/** 已确认存在的表 */
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开(没有则建立)应用私有目录下的数据库; 已有库的版本不同时先交给 listener 升级 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// Each call opens a new instance here, while xUtils 2 hands back the one instance it keeps
		// for each database name.
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// When the version changes and no listener is given, this stub only records the new
			// version and keeps the old tables; xUtils 2 drops all tables in that case.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public void save(Object entity) throws DbException {
		try {
			insert(entity, false);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 同 id 的行已有则整行替换, 否则插入 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insert(entity, true);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity, true);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		try {
			database.delete(table(entityType), "\"" + idField(entityType).getName() + "\"=?", new String[] { String.valueOf(idValue) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 没有此 id 时返回 null */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		try {
			List<T> list = query(entityType, "\"" + idField(entityType).getName() + "\"='" + String.valueOf(idValue).replace("'", "''") + "'");
			return list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			// If the type has no table yet, this stub creates one and returns an empty list, while
			// xUtils 2 returns null when the table does not exist.
			return query(entityType, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		try {
			// As with findAll(Class), a missing table is created here and gives an empty list
			// instead of the null that xUtils 2 returns.
			return query((Class<T>) selector.getEntityType(), selector.getWhere());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void close() {
		database.close();
	}

	private void insert(Object entity, boolean replace) throws Exception {
		Class<?> type = entity.getClass();
		String table = table(type);
		Field autoId = null;
		ContentValues values = new ContentValues();
		for (Field f : columns(type)) {
			Object v = f.get(entity);
			if (isId(f) && isAutoIncrement(f) && (v == null || ((Number) v).longValue() == 0)) {
				autoId = f; // 交给数据库生成
			} else if (v == null) {
				values.putNull(f.getName());
			} else {
				values.put(f.getName(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString());
			}
		}
		long rowId = replace ? database.replaceOrThrow(table, null, values) : database.insertOrThrow(table, null, values);
		if (autoId != null) {
			Class<?> t = autoId.getType();
			autoId.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
	}

	private <T> List<T> query(Class<T> type, String where) throws Exception {
		Cursor c = database.query("\"" + table(type) + "\"", null, where, null, null, null, null);
		try {
			List<T> list = new ArrayList<T>();
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = ctor.newInstance();
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						Class<?> t = f.getType();
						f.set(bean, t == String.class ? c.getString(i)
								: t == int.class || t == Integer.class ? (Object) c.getInt(i)
								: t == long.class || t == Long.class ? (Object) c.getLong(i)
								: t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0)
								: t == float.class || t == Float.class ? (Object) c.getFloat(i)
								: (Object) c.getDouble(i));
					}
				}
				list.add(bean);
			}
			return list;
		} finally {
			c.close();
		}
	}

	/** 表名; 第一次用到时建表 */
	private String table(Class<?> type) {
		String table = type.getName().replace('.', '_');
		if (tables.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
			for (Field f : columns(type)) {
				sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()))
						.append(isId(f) ? (isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY") : "").append(',');
			}
			sql.setCharAt(sql.length() - 1, ')');
			try {
				database.execSQL(sql.toString());
			} catch (RuntimeException e) {
				tables.remove(table);
				throw e;
			}
		}
		return table;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) {
		for (Field f : columns(type)) {
			if (isId(f)) {
				return f;
			}
		}
		throw new IllegalArgumentException(type.getName() + " has no id field");
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isAutoIncrement(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : null;
	}
}
