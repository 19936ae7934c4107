// Part of the replacement of the app's backend (stubs/server): the company's Openfire with its plugins can't be had,
// so this small XMPP server (127.0.0.1:5222) serves what the app's Smack 3.1 client speaks: legacy jabber:iq:auth
// (no SASL, no TLS), presence, chat routing with the subject metadata the client parses, group fan-out on
// msgsendgroup.lx-pc to the members the store holds, receipts on msgsendreceipt / msgsendread, offline storage
// delivered with jabber:x:delay at the next login, the customer-service desk, and the conflict on a second login.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
 * 每个登录用户一个连接（资源固定，客户端都用 myim）：同一账号再登录时旧连接收到 stream:error conflict 后断开。
 * 离线消息存在 Store.list("offline")，登录后（带 imei 的在线状态之后）补发，收到送达回执才删除。
 * 客服台数据见 ImApi（cscDesks、cscCustomers、cscMessages）。
 */
public class XmppServer {
	public static final String DOMAIN = "lx-pc";
	public static final int PORT = 5222;
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
			daemon(() -> {
				while (true) {
					try {
						Session s = new Session(server.accept());
						daemon(s::run);
					} catch (IOException e) {
						return;
					}
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("xmpp server: " + e, e);
		}
		started = true;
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
		for (Session s : new ArrayList<>(sessions.values())) {
			s.close();
		}
		sessions.clear();
	}

	// ---------------------------------------------------------------- 投递

	/** 一条消息：在线就发，不在线存为离线（补发后 chat/groupchat 等送达回执再删，normal 补发即删） */
	static void deliver(String to, String id, String from, String type, String subject, String body) {
		Session s = sessions.get(to);
		if (s != null && s.ready) {
			s.send(message(to, id, from, type, subject, body, 0));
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
				.append(DOMAIN).append("\" from=\"").append(esc(from)).append("\" type=\"").append(type).append("\">");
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
					s.send(message(user, m.getString("id"), m.getString("from"), m.getString("type"), m.getString("subject"),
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
		if (u == null) {
			u = Store.find("usersMore", "username", user);
		}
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

	private static class Session {
		final Socket socket;
		Writer out;
		String user;
		/** 已发过带 imei 的在线状态：客户端已装好消息监听 */
		volatile boolean ready;
		final String streamId = Long.toHexString(System.nanoTime());

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					if (e == XmlPullParser.START_TAG && p.getDepth() == 1) {
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
								+ "xmlns:stream='http://etherx.jabber.org/streams' from='" + DOMAIN + "' id='" + streamId
								+ "' version='1.0'><stream:features><auth xmlns='http://jabber.org/features/iq-auth'/>"
								+ "</stream:features>");
					} else if (e == XmlPullParser.START_TAG && p.getDepth() == 2) {
						handle(El.parse(p));
					} else if (e == XmlPullParser.END_TAG && p.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception ignored) {
				// 连接断开
			} finally {
				if (user != null) {
					sessions.remove(user, this);
				}
				close();
			}
		}

		void handle(El x) {
			if (x.name.equals("iq")) {
				iq(x);
			} else if (user == null) {
				return;
			} else if (x.name.equals("message")) {
				route(user, x);
			} else if (x.name.equals("presence")) {
				presence(x);
			}
		}

		void iq(El x) {
			String id = x.attr("id");
			El q = x.child("query");
			if (q != null && "jabber:iq:auth".equals(q.ns)) {
				String u = q.text("username");
				if ("get".equals(x.attr("type"))) {
					send("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:auth'><username>" + esc(u)
							+ "</username><password/><resource/></query></iq>");
					return;
				}
				JSONObject account;
				synchronized (Store.class) {
					account = Store.user(u);
					if (account == null) {
						account = Store.find("usersMore", "username", u);
					}
				}
				String pwd = q.text("password");
				if (account == null || pwd == null || !pwd.equalsIgnoreCase(account.getString("pwd"))) {
					send("<iq type='error' id='" + esc(id) + "'><error code='401' type='auth'><not-authorized "
							+ "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
					return;
				}
				user = account.getString("username");
				Session old = sessions.put(user, this);
				if (old != null && old != this) {
					// 同一账号在别处登录：旧连接被挤下线
					old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					old.close();
				}
				send("<iq type='result' id='" + esc(id) + "' to='" + user + "@" + DOMAIN + "/" + esc(q.text("resource")) + "'/>");
			} else if ("get".equals(x.attr("type")) || "set".equals(x.attr("type"))) {
				send("<iq type='error' id='" + esc(id) + "'><error code='501' type='cancel'><feature-not-implemented "
						+ "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		/** 发给某人的在线状态转给他；带 imei 的在线状态之后补发离线消息 */
		void presence(El x) {
			String to = x.attr("to");
			if (to != null) {
				String node = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
				Session s = sessions.get(node);
				if (s != null) {
					x.attrs.put("from", user + "@" + DOMAIN + "/myim");
					s.send(x.toXml(null));
				}
			}
			El props = x.child("properties");
			if (!ready && props != null && props.toXml(null).contains("imei")) {
				ready = true;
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
