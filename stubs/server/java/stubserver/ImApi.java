// Part of the replacement of the app's backend (stubs/server): IM: chat files, group chat HTTP, customer-service desk.
//
// Data in the store (seed/im.json):
//   cscDesks      客服号 {serviceNo, name, staff [会员号…]}；客户在 XMPP 上发给 serviceNo@lx-pc
//   cscCustomers  （运行中）每个客服号的客户 {id, serviceNo, customNo, name, state wait/deal, staff, handTo, cnt, latestMsg, lastDate}
//   cscMessages   （运行中）客服会话记录 {serviceNo, customNo, userName, content, time}
//   offline       （运行中，XmppServer）离线消息
// 聊天文件：整个上传存为 chat/<guid>；分片上传（PhotoApi）存为 upload/<guid>.<类型>，都按 guid 下载。
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.encode;
import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;

final class ImApi {
	private ImApi() {
	}

	static void register() {
		route("SunInterface/uploadChatFileAction.do", ImApi::upload);
		route("SunInterface/uploadshareFileAction.do", ImApi::upload);
		route("SunInterface/getChatFileAction.do", ImApi::download);
		route("SunInterface/getglist.do", ImApi::chatList);
		route("csc/csclogin/checkIsCustomStaff", ImApi::staffDesk);
		route("csc/csc/queryUndelMsg", r -> customers(r, "wait"));
		route("csc/csc/queryUnFinishMsg", r -> customers(r, "deal"));
		route("csc/csc/dealCustomApp", ImApi::deal);
		route("csc/csc/getOnlineStaff", ImApi::onlineStaff);
		route("plugins/csc/staffhand", ImApi::handOver);
		route("csc/csc/queryAllHisMsg", ImApi::history);
	}

	// ---- 聊天文件 ----

	/** 整个上传：头 guid、username、touser、filetype，正文 file */
	static void upload(StubServer.Req r) throws IOException {
		String guid = r.header("guid");
		byte[] b = r.files.get("file");
		if (guid == null || b == null || Store.user(r.header("username")) == null) {
			r.json(fail(404, "上传失败"));
			return;
		}
		Store.putFile("chat/" + guid, b, contentType(r.header("filetype")));
		JSONObject o = env();
		o.put("result", "1");
		r.json(o);
	}

	/** 按 guid 取聊天图片、语音、文件（id=guid；缩略图、原图同一份） */
	static void download(StubServer.Req r) throws IOException {
		String id = r.p("id");
		Object[] f = id == null ? null : Store.file("chat/" + id);
		JSONObject up = id == null ? null : Store.map("uploads").getJSONObject(id);
		if (f == null && up != null) {
			String type = up.getString("filetype") != null ? up.getString("filetype") : up.getString("fileType");
			f = Store.file("upload/" + id + (type == null || type.isEmpty() ? "" : "." + type.replace(".", "")));
		}
		if (f == null) {
			r.json(404, fail(404, "文件不存在"));
			return;
		}
		r.bytes(200, (String) f[1], (byte[]) f[0]);
	}

	private static String contentType(String type) {
		type = type == null ? "" : type.toLowerCase().replace(".", "");
		return type.equals("jpg") || type.equals("jpeg") ? "image/jpeg" : type.equals("png") ? "image/png"
				: type.equals("amr") ? "audio/amr" : "application/octet-stream";
	}

	/** 会话列表：我所在的群、讨论组，和我关注的服务号 */
	static void chatList(StubServer.Req r) throws IOException {
		String user = r.p("username");
		if (Store.user(user) == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONArray glist = new JSONArray();
		for (Object o : Store.list("groups")) {
			JSONObject g = (JSONObject) o;
			if (g.getJSONArray("members").contains(user) && !g.getBooleanValue("hidden")) {
				JSONObject i = new JSONObject(true);
				i.put("id", g.getString("id"));
				i.put("name", encode(g.getString("name")));
				i.put("type", g.getIntValue("type"));
				i.put("relationId", g.getString("id"));
				glist.add(i);
			}
		}
		for (Object o : Store.list("publicAccounts")) {
			JSONObject p = (JSONObject) o;
			if (p.getIntValue("type") == 2 && (p.getIntValue("publicActiveStatus") == 1
					|| p.getJSONArray("subscribers").contains(user))) {
				JSONObject i = new JSONObject(true);
				i.put("id", p.getString("publicId"));
				i.put("name", encode(p.getString("publicName")));
				i.put("type", 8);
				i.put("userName", p.getString("publicAccount"));
				glist.add(i);
			}
		}
		JSONObject o = env();
		o.put("glist", glist);
		r.json(o);
	}

	// ---- 客服台（端口 9999；返回 {"rs":…}） ----

	private static JSONObject customer(String serviceNo, String customNo) {
		for (Object o : Store.list("cscCustomers")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("serviceNo").equals(serviceNo) && c.getString("customNo").equals(customNo)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject rs(boolean ok, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("rs", ok);
		if (msg != null) {
			o.put("msg", msg);
		}
		return o;
	}

	/** 等待受理（wait）或处理中（deal）的客户 */
	static void customers(StubServer.Req r, String state) throws IOException {
		String no = r.p("customServiceNo");
		JSONArray list = new JSONArray();
		for (Object o : Store.list("cscCustomers")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("serviceNo").equals(no) && c.getString("state").equals(state)) {
				JSONObject i = new JSONObject(true);
				i.put("id", c.getString("id"));
				i.put("userName", c.getString("customNo"));
				i.put("name", c.getString("name"));
				i.put("headImgPath", "");
				i.put("latestMsg", c.getString("latestMsg"));
				i.put("cnt", c.getIntValue("cnt"));
				i.put("lastDateStr", c.getString("lastDate"));
				list.add(i);
			}
		}
		JSONObject o = rs(Store.find("cscDesks", "serviceNo", no) != null, null);
		o.put("udmbList", list);
		r.json(o);
	}

	/** 首页客服台格：该账号所在的客服号 */
	static void staffDesk(StubServer.Req r) throws IOException {
		for (Object o : Store.list("cscDesks")) {
			JSONObject desk = (JSONObject) o;
			if (desk.getJSONArray("staff").contains(r.p("userName"))) {
				JSONObject res = rs(true, null);
				res.put("serviceNo", desk.getString("serviceNo"));
				r.json(res);
				return;
			}
		}
		r.json(rs(false, "您不是客服人员"));
	}

	/** 受理一位等待中的客户；谁受理由他发给客户的第一条消息定（转交过来的客户已指定） */
	static void deal(StubServer.Req r) throws IOException {
		JSONObject c = customer(String.valueOf(r.p("customServiceNo")), String.valueOf(r.p("customNo")));
		if (c == null || !c.getString("state").equals("wait")) {
			r.json(rs(false, "该客户已被其他客服受理"));
			return;
		}
		c.put("state", "deal");
		c.put("staff", c.getString("handTo"));
		c.put("cnt", 0);
		r.json(rs(true, null));
	}

	/** 该客服号在线（XMPP 已登录）的客服人员 */
	static void onlineStaff(StubServer.Req r) throws IOException {
		JSONObject desk = Store.find("cscDesks", "serviceNo", r.p("serviceNo"));
		if (desk == null) {
			r.json(rs(false, "客服号不存在"));
			return;
		}
		JSONArray list = new JSONArray();
		for (Object s : desk.getJSONArray("staff")) {
			if (XmppServer.online((String) s)) {
				list.add(s);
			}
		}
		JSONObject o = rs(true, null);
		o.put("onLineStaffList", list);
		r.json(o);
	}

	/** 转交：客户回到等待，只等 handTo 受理；通知 handTo（正文含 fromStaff:，客户端据此刷新未受理列表） */
	static void handOver(StubServer.Req r) throws IOException {
		String no = r.p("serviceNo"), handTo = r.p("handTo"), from = r.p("fromUserName");
		JSONObject desk = Store.find("cscDesks", "serviceNo", no);
		JSONObject c = customer(String.valueOf(no), String.valueOf(r.p("customNo")));
		if (desk == null || c == null || !c.getString("state").equals("deal") || !desk.getJSONArray("staff").contains(handTo)) {
			r.json(rs(false, "转交失败"));
			return;
		}
		c.put("state", "wait");
		c.put("staff", "");
		c.put("handTo", handTo);
		XmppServer.deliver(handTo, java.util.UUID.randomUUID().toString().replace("-", ""), no + "@" + XmppServer.DOMAIN,
				"normal", "8", "fromStaff:" + from + ",customNo:" + c.getString("customNo"));
		r.json(rs(true, null));
	}

	/** 与某客户的全部会话记录，新的在前，按页（currentPage 从 0 起） */
	static void history(StubServer.Req r) throws IOException {
		String no = String.valueOf(r.p("customServiceNo")), custom = String.valueOf(r.p("customNo"));
		List<JSONObject> all = new ArrayList<>();
		for (Object o : Store.list("cscMessages")) {
			JSONObject m = (JSONObject) o;
			if (m.getString("serviceNo").equals(no) && m.getString("customNo").equals(custom)) {
				all.add(0, m);
			}
		}
		int size = Integer.parseInt(r.p("pageSize")), page = Integer.parseInt(r.p("currentPage"));
		JSONArray list = new JSONArray();
		for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
			JSONObject m = all.get(i);
			JSONObject x = new JSONObject(true);
			x.put("creationDateStr", m.getString("time"));
			x.put("content", m.getString("content"));
			x.put("userName", m.getString("userName"));
			list.add(x);
		}
		JSONObject o = rs(true, null);
		o.put("msgList", list.toJSONString());
		r.json(o);
	}

	// ---- 客服台的 XMPP 部分（XmppServer 在 Store 锁内调用） ----

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void record(String serviceNo, String customNo, String userName, String content) {
		JSONObject m = new JSONObject(true);
		m.put("serviceNo", serviceNo);
		m.put("customNo", customNo);
		m.put("userName", userName);
		m.put("content", content);
		m.put("time", now());
		Store.list("cscMessages").add(m);
	}

	/** 客户发给客服号：记下；已有客服在处理就转给他，否则排队等受理 */
	static void customerMessage(JSONObject desk, String from, String id, String body) {
		String no = desk.getString("serviceNo");
		JSONObject c = customer(no, from);
		if (c == null) {
			c = new JSONObject(true);
			c.put("id", String.valueOf(Store.list("cscCustomers").size() + 1));
			c.put("serviceNo", no);
			c.put("customNo", from);
			c.put("name", XmppServer.userName(from));
			c.put("state", "wait");
			c.put("staff", "");
			c.put("handTo", "");
			c.put("cnt", 0);
			Store.list("cscCustomers").add(c);
		}
		record(no, from, from, body);
		c.put("latestMsg", body);
		c.put("lastDate", now());
		if (c.getString("state").equals("deal") && !c.getString("staff").isEmpty()) {
			XmppServer.chat(c.getString("staff"), id, from + "@" + XmppServer.DOMAIN, c.getString("name"), body);
		} else {
			c.put("cnt", c.getIntValue("cnt") + 1);
		}
	}

	/** staff 发给 customNo 的消息属于他所在客服号正在处理的这位客户时，返回该客户记录 */
	static JSONObject servedBy(String staff, String customNo) {
		for (Object o : Store.list("cscCustomers")) {
			JSONObject c = (JSONObject) o;
			JSONObject desk = Store.find("cscDesks", "serviceNo", c.getString("serviceNo"));
			if (c.getString("customNo").equals(customNo) && c.getString("state").equals("deal")
					&& desk.getJSONArray("staff").contains(staff)
					&& (c.getString("staff").isEmpty() || c.getString("staff").equals(staff))) {
				c.put("staff", staff);
				return c;
			}
		}
		return null;
	}

	/** 客服回复客户：记下，并以客服号的名义发给客户 */
	static void staffMessage(JSONObject c, String id, String body) {
		JSONObject desk = Store.find("cscDesks", "serviceNo", c.getString("serviceNo"));
		record(desk.getString("serviceNo"), c.getString("customNo"), desk.getString("serviceNo"), body);
		XmppServer.chat(c.getString("customNo"), id, desk.getString("serviceNo") + "@" + XmppServer.DOMAIN,
				desk.getString("name"), body);
	}
}
