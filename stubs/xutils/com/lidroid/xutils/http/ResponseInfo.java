// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求结果: result 为响应文本(String)或下载的文件(File)。
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

public final class ResponseInfo<T> {

	public final HttpResponse response;
	public T result;
	public final boolean resultFormCache;
	public final int statusCode;

	public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
		this.response = response;
		this.result = result;
		this.resultFormCache = resultFormCache;
		this.statusCode = response == null ? 0 : response.getStatusLine().getStatusCode();
	}
}
