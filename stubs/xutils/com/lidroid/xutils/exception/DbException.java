// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. DbUtils 操作出错。
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
