// Part of the replacement of the app's backend (stubs/server): the company's Openfire with its plugins can't be had.
// Debian's prosody (started here with stubs/prosody) serves the app's Smack 3.1 client on 127.0.0.1:5222: legacy
// jabber:iq:auth (no SASL, no TLS) against the store's accounts, presence, and the conflict on a second login.
// This class joins prosody as the external component bridge.lx-pc and does what the company plugins did: chat
// routing with the subject metadata the client parses, group fan-out on msgsendgroup.lx-pc to the members the store
// holds, receipts on msgsendreceipt / msgsendread, offline storage delivered with jabber:x:delay once the client
// has sent its first presence (with the public accounts' articles the user has not had yet, AddressApi.articles),
// and the customer-service desk.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个账号一个会话（资源固定，客户端都用 myim）：同一账号再登录时 prosody 给旧会话 stream:error conflict（mod_stub_bridge）。
 * 离线消息存在 Store.list("offline")，登录后（带 imei 的在线状态之后）补发，收到送达回执才删除。
 * 客服台数据见 ImApi（cscDesks、cscCustomers、cscMessages）。
 */
public class XmppServer {
	public static final String DOMAIN = "lx-pc";
	public static final int PORT = 5222;
	static final int COMPONENT_PORT = 5347;
	/** 客户端连接时的服务名（ConnectionConfiguration 的 serviceName）：prosody 上的虚拟主机，会话都在这里 */
	static final String CLIENT_HOST = "im";
	static final String BRIDGE = "bridge." + CLIENT_HOST, SECRET = "stub";
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private static Link link;
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		StubServer.route("xmpp/auth", XmppServer::auth);
		try {
			File dir = Files.createTempDirectory("prosody").toFile();
			File cfg = new File(dir, "prosody.cfg.lua");
			String config = "pidfile = '" + dir + "/prosody.pid'\ndata_path = '" + dir + "'\nrun_as_root = true\n"
					+ "log = { info = '" + dir + "/prosody.log' }\n"
					+ "plugin_paths = { '" + new File("stubs/prosody").getAbsolutePath() + "' }\n"
					+ "modules_enabled = { 'legacyauth', 'roster', 'disco', 'ping', 'stub_bridge' }\n"
					+ "modules_disabled = { 'offline', 's2s' }\n"
					+ "authentication = 'stubstore'\nstub_server_url = 'http://127.0.0.1/'\n"
					+ "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
					+ "c2s_ports = { " + PORT + " }\nc2s_interfaces = { '127.0.0.1' }\ns2s_ports = { }\n"
					+ "component_ports = { " + COMPONENT_PORT + " }\ncomponent_interfaces = { '127.0.0.1' }\n"
					+ "VirtualHost '" + CLIENT_HOST + "'\n"
					+ "Component '" + BRIDGE + "'\n  component_secret = '" + SECRET + "'\n  validate_from_addresses = false\n";
			Files.write(cfg.toPath(), config.getBytes(StandardCharsets.UTF_8));
			final Process prosody = new ProcessBuilder("prosody", "--config", cfg.getPath()).redirectErrorStream(true)
					.redirectOutput(new File(dir, "prosody.out")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
			long end = System.currentTimeMillis() + 15000;
			while (link == null) {
				try {
					link = new Link();
				} catch (IOException e) {
					if (System.currentTimeMillis() > end || !prosody.isAlive()) {
						throw new IllegalStateException("prosody (" + dir + "): " + e, e);
					}
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("xmpp server: " + e, e);
		}
		started = true;
	}

	/** prosody 的登录校验（stubs/prosody/mod_auth_stubstore）：账号与密码按库里的用户 */
	static void auth(StubServer.Req r) throws IOException {
		JSONObject account = Store.user(r.p("username"));
		String pwd = r.p("password");
		r.text(account != null && pwd != null && pwd.equalsIgnoreCase(account.getString("pwd")) ? 200 : 401, "");
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "xmpp");
		t.setDaemon(true);
		t.start();
	}

	/** 该账号当前在线 */
	public static boolean online(String user) {
		return sessions.containsKey(user);
	}

	/** 断开所有连接（测试在两个任务之间调用，连同 Store.reset） */
	public static void closeAll() {
		link.send("<message from='" + BRIDGE + "' to='" + CLIENT_HOST + "'><body>close-all</body></message>");
		sessions.clear();
	}

	// ---------------------------------------------------------------- 投递

	/** 一条消息：在线就发，不在线存为离线（补发后 chat/groupchat 等送达回执再删，normal 补发即删） */
	static void deliver(String to, String id, String from, String type, String subject, String body) {
		Session s = sessions.get(to);
		if (s != null && s.ready) {
			link.send(message(to, id, from, type, subject, body, 0));
			return;
		}
		JSONObject o = new JSONObject(true);
		o.put("to", to);
		o.put("id", id);
		o.put("from", from);
		o.put("type", type);
		o.put("subject", subject);
		o.put("body", body);
		o.put("stamp", System.currentTimeMillis());
		Store.list("offline").add(o);
	}

	private static String message(String to, String id, String from, String type, String subject, String body, long stamp) {
		StringBuilder sb = new StringBuilder("<message id=\"").append(esc(id)).append("\" to=\"").append(to).append('@')
				.append(CLIENT_HOST).append("\" from=\"").append(esc(from)).append("\" type=\"").append(type).append("\">");
		if (subject != null) {
			sb.append("<subject>").append(esc(subject)).append("</subject>");
		}
		sb.append("<body>").append(esc(body)).append("</body>");
		if (stamp > 0) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			sb.append("<x xmlns=\"jabber:x:delay\" from=\"").append(DOMAIN).append("\" stamp=\"")
					.append(f.format(new Date(stamp))).append("\"/>");
		}
		return sb.append("</message>").toString();
	}

	/** 登录后补发离线消息（带原时间） */
	private static void sendOffline(String user) {
		Session s = sessions.get(user);
		if (s == null) {
			return;
		}
		synchronized (Store.class) {
			JSONArray list = Store.list("offline");
			for (Object o : new ArrayList<>(list)) {
				JSONObject m = (JSONObject) o;
				if (user.equals(m.getString("to"))) {
					link.send(message(user, m.getString("id"), m.getString("from"), m.getString("type"), m.getString("subject"),
							m.getString("body"), m.getLongValue("stamp")));
					if ("normal".equals(m.getString("type"))) {
						list.remove(m);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- 路由

	/** 来自 from 的一条 message */
	private static void route(String from, El m) {
		String to = m.attr("to");
		String body = m.text("body");
		if (to == null || body == null) {
			return;
		}
		int at = to.indexOf('@');
		String node = at < 0 ? to : to.substring(0, at);
		String host = at < 0 ? "" : to.substring(at + 1);
		int slash = host.indexOf('/');
		if (slash >= 0) {
			host = host.substring(0, slash);
		}
		String id = m.attr("id") != null ? m.attr("id") : UUID.randomUUID().toString().replace("-", "");
		String name = userName(from);
		synchronized (Store.class) {
			if (host.equals("msgsendgroup." + DOMAIN)) {
				// 群消息：5|群号|发送人|头像|群类型|群名
				JSONObject g = Store.find("groups", "id", node);
				if (g != null && g.getJSONArray("members").contains(from)) {
					String subject = "5|" + node + "|" + name + "|1|" + g.getIntValue("type") + "|" + g.getString("name");
					for (Object u : g.getJSONArray("members")) {
						if (!u.equals(from)) {
							deliver((String) u, id, from + "@" + DOMAIN, "groupchat", subject, body);
						}
					}
				}
			} else if (host.equals("msgsendreceipt." + DOMAIN)) {
				// 送达回执：正文是收到的消息标识，对应的离线消息不再补发
				List<String> ids = java.util.Arrays.asList(body.split(","));
				JSONArray offline = Store.list("offline");
				for (Object o : new ArrayList<>(offline)) {
					JSONObject x = (JSONObject) o;
					if (from.equals(x.getString("to")) && ids.contains(x.getString("id"))) {
						offline.remove(x);
					}
				}
			} else if (host.equals("msgsendread." + DOMAIN)) {
				// 已读回执：告诉原发送人（normal，主题 1）
				deliver(node, id, from + "@" + DOMAIN, "normal", "1", body);
			} else if (host.equals(DOMAIN)) {
				JSONObject desk = Store.find("cscDesks", "serviceNo", node);
				if (desk != null) {
					ImApi.customerMessage(desk, from, id, body);
					return;
				}
				JSONObject served = ImApi.servedBy(from, node);
				if (served != null) {
					// 客服回复客户：以客服号的名义发出
					ImApi.staffMessage(served, id, body);
					return;
				}
				chat(node, id, from + "@" + DOMAIN, name, body);
			}
		}
	}

	/** 单聊：在线主题 0|姓名|0|头像|时间，离线时姓名 URL 编码（客户端两种都读 [1]，离线读 [4] 时间） */
	static void chat(String to, String id, String from, String fromName, String body) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Session s = sessions.get(to);
		String n = s != null && s.ready ? fromName : enc(fromName);
		deliver(to, id, from, "chat", "0|" + n + "|0|1|" + time, body);
	}

	static String userName(String user) {
		JSONObject u = Store.user(user);
		return u == null ? user : u.getString("name");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- 连接

	/** prosody 里一个已登录的会话（资源固定，客户端都用 myim） */
	private static class Session {
		final String sid;
		/** 已发过带 imei 的在线状态：客户端已装好消息监听 */
		volatile boolean ready;

		Session(String sid) {
			this.sid = sid;
		}
	}

	/** 与 prosody 的组件连接（XEP-0114）：收到用户发的消息、在线状态的副本和会话的建立与结束，代用户发消息 */
	private static class Link {
		final Socket socket;
		final Writer out;

		Link() throws Exception {
			socket = new Socket(InetAddress.getByName("127.0.0.1"), COMPONENT_PORT);
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
					+ BRIDGE + "'>");
			final XmlPullParser p = new MXParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			while (p.next() != XmlPullParser.START_TAG) {
			}
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((p.getAttributeValue(null, "id") + SECRET)
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte d : digest) {
				hex.append(String.format("%02x", d));
			}
			send("<handshake>" + hex + "</handshake>");
			while (p.next() != XmlPullParser.START_TAG) {
			}
			if (!p.getName().equals("handshake")) {
				throw new IOException("component refused: " + p.getName());
			}
			p.next();
			daemon(() -> {
				try {
					for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
						if (e == XmlPullParser.START_TAG && p.getDepth() == 2) {
							handle(El.parse(p));
						}
					}
				} catch (Exception ignored) {
					// prosody 退出
				}
			});
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				throw new IllegalStateException("xmpp component link: " + e, e);
			}
		}
	}

	private static void handle(El x) {
		String from = x.attr("from");
		if (from == null || !from.contains("@")) {
			return;
		}
		String user = from.substring(0, from.indexOf('@'));
		String sid = x.attr("sid");
		if (x.name.equals("message")) {
			Session s = sessions.get(user);
			if (s != null && s.sid.equals(sid) && x.attr("orig-to") != null) {
				x.attrs.put("to", x.attr("orig-to"));
				route(user, x);
			}
		} else if (x.name.equals("presence")) {
			if ("bind".equals(x.attr("bridge"))) {
				sessions.put(user, new Session(sid));
			} else if ("unbind".equals(x.attr("bridge"))) {
				Session s = sessions.get(user);
				if (s != null && s.sid.equals(sid)) {
					sessions.remove(user, s);
				}
			} else {
				presence(user, sessions.get(user), x);
			}
		}
	}

	/** 发给某人的在线状态转给他；带 imei 的在线状态之后补发离线消息（连同公众号的新文章） */
	private static void presence(final String user, Session s, El x) {
		String to = x.attr("orig-to");
		boolean current = s != null && s.sid.equals(x.attr("sid"));
		if (to != null) {
			String node = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
			if (sessions.containsKey(node)) {
				x.attrs.keySet().removeAll(java.util.Arrays.asList("orig-to", "sid", "to", "from"));
				x.attrs.put("from", user + "@" + DOMAIN + "/myim");
				x.attrs.put("to", node + "@" + CLIENT_HOST);
				link.send(x.toXml(null));
			}
		}
		El props = x.child("properties");
		if (current && !s.ready && props != null && props.toXml(null).contains("imei")) {
			// 他关注的公众号还没给过他的文章，先存为离线消息，随下面的补发送出
			AddressApi.articles(user);
			s.ready = true;
			// 客户端发出这条状态后才装上消息监听，稍等再补发
			daemon(() -> {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
				}
				sendOffline(user);
			});
		}
	}

	/** 解析出的一个 XML 元素 */
	static class El {
		String name, ns, text = "";
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();

		static El parse(XmlPullParser p) throws Exception {
			El e = new El();
			e.name = p.getName();
			e.ns = p.getNamespace();
			for (int i = 0; i < p.getAttributeCount(); i++) {
				e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			}
			StringBuilder sb = new StringBuilder();
			for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
				if (t == XmlPullParser.START_TAG) {
					e.kids.add(parse(p));
				} else if (t == XmlPullParser.TEXT) {
					sb.append(p.getText());
				}
			}
			e.text = sb.toString();
			return e;
		}

		String attr(String k) {
			return attrs.get(k);
		}

		El child(String n) {
			for (El k : kids) {
				if (k.name.equals(n)) {
					return k;
				}
			}
			return null;
		}

		String text(String n) {
			El k = child(n);
			return k == null ? null : k.text;
		}

		String toXml(String parentNs) {
			StringBuilder sb = new StringBuilder("<").append(name);
			if (ns != null && !ns.isEmpty() && !ns.equals(parentNs) && !ns.equals("jabber:client")) {
				sb.append(" xmlns=\"").append(esc(ns)).append('"');
			}
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
			}
			sb.append('>').append(esc(text));
			for (El k : kids) {
				sb.append(k.toXml(ns));
			}
			return sb.append("</").append(name).append('>').toString();
		}
	}
}
