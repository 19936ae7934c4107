// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 查询条件: 实体类和一个 where 条件(值写成 SQL 字面量)。
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** 例: where("account", "=", account); 值为 null 时为 IS NULL / IS NOT NULL */
	public Selector where(String columnName, String op, Object value) {
		String column = "\"" + columnName + "\" ";
		if (value == null) {
			where = column + ("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			where = column + op + (value instanceof Number ? " " + value : " '" + value.toString().replace("'", "''") + "'");
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** where 子句(不含 WHERE), 没有条件时为 null */
	public String getWhere() {
		return where;
	}
}
