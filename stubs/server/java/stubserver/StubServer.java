// Part of the replacement of the app's backend (stubs/server): the real server can't be had, so this small
// HTTP server answers every host the app names (stubs/hosts maps them all to 127.0.0.1) and routes by path tail.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

	/** 服务器返回的文件地址前缀（HttpAgreement.HEAD_URL） */
	public static final String FILE_HOST = "http://file.corp.example/";
	public static final int[] PORTS = {80, 9090, 9999};

	public interface Handler {
		void handle(Req r) throws IOException;
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<>();
	private static boolean started;

	/** 注册路由：pathSuffix 与请求路径的尾部按 "/" 边界匹配；以 "/" 结尾的表示其下所有文件 */
	static void route(String pathSuffix, Handler h) {
		routes.put(pathSuffix, h);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		StartApi.register();
		AddressApi.register();
		ImApi.register();
		MessageApi.register();
		WorkLogApi.register();
		PhotoApi.register();
		SkyEyeApi.register();
		CloudCheckApi.register();
		try {
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				s.createContext("/", StubServer::dispatch);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
		XmppServer.start();
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1 ports 80, 9090, 9999");
		Thread.currentThread().join();
	}

	static Handler find(String path) {
		Handler best = null;
		int len = -1;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String k = e.getKey();
			boolean hit = k.endsWith("/") ? path.contains("/" + k)
					: path.endsWith("/" + k);
			if (hit && k.length() > len) {
				best = e.getValue();
				len = k.length();
			}
		}
		return best;
	}

	static void dispatch(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			Handler h = find(r.path);
			System.err.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + (h == null ? " -> no route" : ""));
			if (h == null) {
				r.json(404, fail(404, "无法找到指定位置的资源"));
			} else {
				synchronized (Store.class) {
					h.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** 一次请求：路径、参数（查询串、表单、multipart 字段）、上传的文件 */
	public static class Req {
		public final HttpExchange ex;
		/** 去掉 ;jsessionid 的路径 */
		public final String path;
		public final String pathSession;
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String raw = ex.getRequestURI().getRawPath();
			int semi = raw.indexOf(';');
			path = semi < 0 ? raw : raw.substring(0, semi);
			String s = null;
			if (semi >= 0 && raw.startsWith(";jsessionid=", semi)) {
				s = raw.substring(semi + 12);
			}
			pathSession = s;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (type != null && type.toLowerCase().startsWith("multipart/")) {
					multipart(body);
				} else {
					form(new String(body, StandardCharsets.ISO_8859_1));
				}
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				} else if (!kv.isEmpty()) {
					p.put(decode(kv), "");
				}
			}
		}

		/** multipart/form-data：分隔行取正文第一行（客户端所声明的 boundary 未必与正文一致） */
		private void multipart(byte[] body) {
			String b = new String(body, StandardCharsets.ISO_8859_1);
			int eol = b.indexOf("\r\n");
			if (eol < 0) {
				return;
			}
			String delim = b.substring(0, eol);
			for (String part : b.split(java.util.regex.Pattern.quote(delim))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h);
				String data = part.substring(h + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				String name = attr(head, "name");
				String file = attr(head, "filename");
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (name == null) {
					continue;
				}
				if (file != null) {
					files.put(name, bytes);
					fileNames.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				} else {
					p.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf("; " + key + "=\"");
			if (i < 0) {
				i = head.indexOf(";" + key + "=\"");
				if (i < 0) {
					return null;
				}
				i--;
			}
			int start = i + key.length() + 4;
			return head.substring(start, head.indexOf('"', start));
		}

		public String p(String k) {
			return p.get(k);
		}

		/** 请求头（值按 URL 编码解码） */
		public String header(String k) {
			String v = ex.getRequestHeaders().getFirst(k);
			return v == null ? null : decode(v);
		}

		/** 会话：路径上的 ;jsessionid 或 Cookie JSESSIONID；create 时没有就新建并下发 Cookie */
		public JSONObject session(boolean create) {
			String id = pathSession;
			if (id == null) {
				String c = ex.getRequestHeaders().getFirst("Cookie");
				if (c != null) {
					for (String kv : c.split(";\\s*")) {
						if (kv.startsWith("JSESSIONID=")) {
							id = kv.substring(11);
						}
					}
				}
			}
			JSONObject sessions = Store.map("sessions");
			JSONObject s = id == null ? null : sessions.getJSONObject(id);
			if (s == null && create) {
				id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				s = new JSONObject();
				s.put("id", id);
				sessions.put(id, s);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			}
			return s;
		}

		public void json(JSONObject o) throws IOException {
			json(200, o);
		}

		public void json(int status, JSONObject o) throws IOException {
			bytes(status, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
		}

		public void text(int status, String s) throws IOException {
			bytes(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public void bytes(int status, String type, byte[] b) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			if (b.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
			}
		}

		public void redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			ex.sendResponseHeaders(302, -1);
		}
	}

	// ---- 公用的小工具 ----

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** 按 UTF-8 做百分号解码（HttpServer 把请求行按 ISO-8859-1 读入，这里按字节还原） */
	public static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			byte c = in[i];
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 32 位小写十六进制 MD5 */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 校验客户端的 code = MD5(plain)（十六进制大小写不论） */
	public static boolean signed(Req r, String plain) {
		return md5(plain).equalsIgnoreCase(String.valueOf(r.p("code")));
	}

	/** 标准信封 {"code":200,"info":"success"} */
	public static JSONObject env() {
		JSONObject o = new JSONObject(true);
		o.put("code", 200);
		o.put("info", "success");
		return o;
	}

	/** 失败信封：info 为 URL 编码的中文提示（客户端用 getUrlDecoderString 还原） */
	public static JSONObject fail(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("info", encode(msg));
		return o;
	}
}
