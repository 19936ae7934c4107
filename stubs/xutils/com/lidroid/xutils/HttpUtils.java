// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求在后台线程池上经 HttpURLConnection 发出, 回调投递到主线程;
// Cookie 存在 org.apache.http 的 CookieStore 里(未配置时用 getHttpClient() 自带的那个)。
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;

public class HttpUtils {

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});
	/** GET 结果缓存(各实例共用): 地址 -> {结果, 过期时刻} */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
	/** onLoading 的最小间隔(毫秒), 传完时总会回调一次 */
	private static final long RATE = 1000;

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private CookieStore cookieStore;
	private int connTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;
	/** GET 结果的缓存时间, 0 为不缓存 */
	private long currentRequestExpiry;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
		this.soTimeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/**
	 * GET text is cached only after this is set above zero, since the field starts at 0. xUtils 2
	 * starts with a nonzero default expiry, so it caches GET results by default.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentRequestExpiry = expiry;
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/**
	 * Requests here go out through HttpURLConnection, and this client only supplies its cookie
	 * store. Parameters, timeouts or handlers set on it never reach a request, whereas xUtils 2
	 * sends every request through this client.
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new Task<T>(method, url, params, null, false, false, callBack));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	/** autoResume: 目标文件已有内容时用 Range 续传; autoRename: 按响应的 Content-Disposition 文件名改名 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(new Task<File>(HttpRequest.HttpMethod.GET, url, null, target, autoResume, autoRename, callBack));
	}

	private <T> HttpHandler<T> start(Task<T> task) {
		EXECUTOR.execute(task);
		return task;
	}

	private final class Task<T> extends HttpHandler<T> {

		private final HttpRequest.HttpMethod method;
		private final String url;
		private final RequestParams params;
		private final String target;
		private final boolean autoResume, autoRename;
		private final RequestCallBack<T> callBack;
		// 发出时的配置
		private final int connTimeout = HttpUtils.this.connTimeout, soTimeout = HttpUtils.this.soTimeout;
		private final long expiry = currentRequestExpiry;
		private final CookieStore store = cookieStore != null ? cookieStore : httpClient.getCookieStore();
		private long lastProgress;

		Task(HttpRequest.HttpMethod method, String url, RequestParams params, String target, boolean autoResume,
				boolean autoRename, RequestCallBack<T> callBack) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.target = target;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			post(() -> callBack.onStart());
			boolean connected = false;
			// Each request is tried only once here, while xUtils 2 retries a failed request up to
			// a configurable count.
			try {
				checkState();
				boolean cacheable = target == null && method == HttpRequest.HttpMethod.GET && expiry > 0;
				Object[] cached;
				synchronized (CACHE) {
					cached = cacheable ? CACHE.get(url) : null;
				}
				if (cached != null && (Long) cached[1] > System.currentTimeMillis()) {
					succeed(null, cached[0], true);
					return;
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				connection = conn;
				conn.setConnectTimeout(connTimeout);
				conn.setReadTimeout(soTimeout);
				conn.setRequestMethod(method.name());
				String cookies = cookieHeader(conn.getURL());
				if (cookies.length() > 0) {
					conn.setRequestProperty("Cookie", cookies);
				}
				String contentType = null;
				if (params != null) {
					for (Header h : params.getHeaders()) {
						conn.addRequestProperty(h.getName(), h.getValue());
						if ("Content-Type".equalsIgnoreCase(h.getName())) {
							contentType = h.getValue();
						}
					}
				}
				File file = target == null ? null : new File(target).getAbsoluteFile();
				long start = file != null && autoResume && file.exists() ? file.length() : 0;
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				// Only POST writes params as a body here, and every other method ignores the body
				// and file params. In xUtils 2 any method, PUT for example, sends the params as
				// its entity.
				if (method == HttpRequest.HttpMethod.POST && params != null) {
					boolean multipart = !params.getFileParams().isEmpty();
					// 调用方自己给了 multipart 的 Content-Type 时, 请求体沿用其中的 boundary
					int b = contentType == null ? -1 : contentType.indexOf("boundary=");
					String boundary = b >= 0 ? contentType.substring(b + 9).trim() : "----xutils" + System.nanoTime();
					if (contentType == null) {
						conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
								: "application/x-www-form-urlencoded; charset=" + params.getCharset());
					}
					byte[] body = multipart ? multipart(params, boundary) : form(params);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					connected = true;
					for (int off = 0; off < body.length;) {
						checkState();
						int n = Math.min(8192, body.length - off);
						out.write(body, off, n);
						off += n;
						progress(body.length, off, true);
					}
					out.close();
				} else {
					conn.connect();
					connected = true;
				}
				int code = conn.getResponseCode();
				saveCookies(conn);
				String message = conn.getResponseMessage();
				HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, message);
				if (code == 416 && start > 0) {
					// 续传的文件已经完整
					succeed(response, file, false);
					return;
				}
				if (code >= 300) {
					fail(new HttpException(code, message), message);
					return;
				}
				if (code != 206) {
					start = 0;
				}
				long total = conn.getContentLengthLong();
				if (file != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = file != null ? new FileOutputStream(file, start > 0) : new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				try {
					byte[] buf = new byte[8192];
					long current = start;
					for (int n; (n = in.read(buf)) != -1;) {
						checkState();
						out.write(buf, 0, n);
						current += n;
						progress(total < 0 ? -1 : total + start, current, false);
					}
				} finally {
					in.close();
					out.close();
				}
				Object result = file;
				if (file == null) {
					String text = new String(((ByteArrayOutputStream) out).toByteArray(), charset(conn.getContentType()));
					if (cacheable) {
						synchronized (CACHE) {
							CACHE.put(url, new Object[] { text, System.currentTimeMillis() + expiry });
						}
					}
					result = text;
				} else if (autoRename) {
					result = rename(file, conn.getHeaderField("Content-Disposition"));
				}
				succeed(response, result, false);
			} catch (Throwable e) {
				if (isCancelled()) {
					new Handler(Looper.getMainLooper()).post(() -> callBack.onCancelled());
				} else {
					Throwable cause = !connected && e instanceof SocketTimeoutException ? new ConnectTimeoutException(e.getMessage()) : e;
					fail(new HttpException(cause), e.getMessage());
				}
			}
		}

		/** 暂停时等待; 已取消则以异常结束本次请求 */
		private void checkState() throws InterruptedException, InterruptedIOException {
			waitWhilePaused();
			if (isCancelled()) {
				throw new InterruptedIOException("cancelled");
			}
		}

		/** 在主线程上回调, 已取消的请求不再回调 */
		private void post(final Runnable r) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!isCancelled()) {
					r.run();
				}
			});
		}

		private void progress(final long total, final long current, final boolean uploading) {
			long now = System.nanoTime() / 1000000;
			if (current != total && now - lastProgress < RATE) {
				return;
			}
			lastProgress = now;
			post(() -> callBack.onLoading(total, current, uploading));
		}

		@SuppressWarnings("unchecked")
		private void succeed(final HttpResponse response, final Object result, final boolean fromCache) {
			post(() -> callBack.onSuccess(new ResponseInfo<T>(response, (T) result, fromCache)));
		}

		private void fail(final HttpException e, final String msg) {
			post(() -> callBack.onFailure(e, msg));
		}

		/** 取出与地址的主机、路径相符且未过期的 cookie */
		private String cookieHeader(URL u) {
			StringBuilder sb = new StringBuilder();
			String path = u.getPath().length() == 0 ? "/" : u.getPath();
			Date now = new Date();
			for (Cookie c : store.getCookies()) {
				String domain = c.getDomain() == null ? "" : c.getDomain().replaceFirst("^\\.", "");
				boolean hostMatch = u.getHost().equalsIgnoreCase(domain) || u.getHost().endsWith("." + domain);
				if (!c.isExpired(now) && hostMatch && (c.getPath() == null || path.startsWith(c.getPath()))) {
					sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
				}
			}
			return sb.toString();
		}

		private void saveCookies(HttpURLConnection conn) {
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(e.getKey())) {
					continue;
				}
				for (String header : e.getValue()) {
					for (HttpCookie hc : HttpCookie.parse(header)) {
						BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
						c.setDomain(hc.getDomain() != null ? hc.getDomain() : conn.getURL().getHost());
						c.setPath(hc.getPath() != null ? hc.getPath() : "/");
						if (hc.getMaxAge() >= 0) {
							c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
						}
						store.addCookie(c);
					}
				}
			}
		}
	}

	private static byte[] form(RequestParams params) throws IOException {
		String cs = params.getCharset();
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params.getBodyParams()) {
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), cs)).append('=')
					.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), cs));
		}
		return sb.toString().getBytes(cs);
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		String cs = params.getCharset();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair p : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=" + cs + "\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes(cs));
		}
		for (Map.Entry<String, Object> e : params.getFileParams().entrySet()) {
			Object v = e.getValue();
			boolean isFile = v instanceof File;
			InputStream in = isFile ? new FileInputStream((File) v) : (InputStream) ((Object[]) v)[0];
			long left = isFile ? ((File) v).length() : (Long) ((Object[]) v)[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ (isFile ? ((File) v).getName() : e.getKey()) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(cs));
			byte[] buf = new byte[8192];
			for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1; left -= n) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes(cs));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(cs));
		return out.toByteArray();
	}

	private static String charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].replace("\"", "").trim();
	}

	private static File rename(File file, String disposition) {
		int i = disposition == null ? -1 : disposition.indexOf("filename=");
		if (i < 0) {
			return file;
		}
		String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
		File dest = new File(file.getParentFile(), name);
		while (dest.exists()) {
			dest = new File(file.getParentFile(), System.currentTimeMillis() + name);
		}
		return file.renameTo(dest) ? dest : file;
	}

	/** 地址中的中文与空格按 UTF-8 百分号编码后再发送 */
	static String encodeUrl(String url) {
		// 同 Apache HttpClient 的 URIUtils.rewriteURI: 路径中连续的 "/" 并成一个 ("host//serverInterface/…")
		int q = url.indexOf('?');
		url = (q < 0 ? url : url.substring(0, q)).replaceAll("([^:/])//+", "$1/") + (q < 0 ? "" : url.substring(q));
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f) sb.append((char) c);
			else sb.append(String.format("%%%02X", c));
		}
		return sb.toString();
	}
}
