// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求失败: exceptionCode 为 HTTP 状态码, 没有状态码(连接/读写出错)时为 0。
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
