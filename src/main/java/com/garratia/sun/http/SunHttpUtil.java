/*
 * Both entry points share get, which opens the connection, sends the stored session cookie unless
 * a new session is requested, stores the Set-Cookie value from the response, and returns the body
 * as UTF-8 text. The session value lives in the application object, so it is shared across calls
 * and screens.
 */
package com.garratia.sun.http;

import android.content.Context;

import com.garratia.sun.common.WeizhanApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客服平台的同步 GET 请求（在工作线程调用）。doGet 开始会话并把返回的 cookie 记入
 * WeizhanApplication.SSESSIONID，baseGet 带上该会话。
 */
public class SunHttpUtil {

	public static String doGet(Context context, String url) throws Exception {
		return get(context, url, true);
	}

	public static String baseGet(Context context, String url) throws Exception {
		return get(context, url, false);
	}

	private static String get(Context context, String url, boolean newSession) throws Exception {
		WeizhanApplication app = (WeizhanApplication) context.getApplicationContext();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// An empty SSESSIONID means no session yet, so no Cookie header is sent.
		if (!newSession && app.SSESSIONID.length() > 0) {
			conn.setRequestProperty("Cookie", app.SSESSIONID);
		}
		try {
			// Reading a header opens the connection, which is why the Cookie property must be set
			// before this line. Without a Set-Cookie header the previous session value stays.
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the part before the first semicolon, the name=value pair, is kept;
				// attributes such as path are dropped.
				app.SSESSIONID = cookie.split(";")[0];
			}
			// For error status codes HttpURLConnection throws an IOException here, which reaches
			// the caller after the finally block disconnects.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
