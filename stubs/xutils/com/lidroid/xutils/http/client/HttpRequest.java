// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求方式。
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
