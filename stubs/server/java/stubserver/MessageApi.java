// Part of the replacement of the app's backend (stubs/server): message inbox and notices, written from
// NotificationHttp and the screens that read its answers (MessageBean, NotificationUtils, NotificationMessageFragment).
// Store keys (seed/message.json): messages (one per notice: sender, to/cc/bcc, attachments, process records) and
// msgBoxes (one per user and message: storageState 0 收件箱 / 2 草稿箱 / 3 发件箱 / 4 回收站, msgStatus 1 未读 / 0 已读).
// Attachments are the files the fragmented upload (PhotoApi, fragmentType messageFile) stored under Store.map("uploads").
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;

final class MessageApi {
	/** 列表每页条数（客户端不足 10 条即认为到底） */
	static final int PAGE = 10;
	/** 新消息经 XMPP 推送时的通知类型（主题 "7|标题|类型|…"）及其图标 */
	static final String NOTICE_TYPE = "1";
	static final String NOTICE_ICON = "msg/notice-type-" + NOTICE_TYPE + ".png";

	private MessageApi() {
	}

	static void register() {
		route("SunInterface/msg/getInbox.do", MessageApi::inbox);
		route("SunInterface/msg/getMsgContent.do", MessageApi::content);
		route("SunInterface/msg/deleteMessage.do", MessageApi::delete);
		route("SunInterface/msg/sendMessage.do", MessageApi::send);
	}

	/** 某文件夹的消息（storageState），msgState 1 只要未读，title 非空时按标题搜索；pageIndex 从 1 起 */
	static void inbox(StubServer.Req r) throws IOException {
		String user = r.p("userName"), key = r.p("title");
		int state = parse(r.p("storageState")), page = Math.max(1, parse(r.p("pageIndex")));
		boolean unread = "1".equals(r.p("msgState"));
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : Store.list("msgBoxes")) {
			JSONObject b = (JSONObject) o;
			JSONObject m = Store.find("messages", "id", b.getString("msgId"));
			if (!b.getString("user").equals(user) || b.getIntValue("storageState") != state || m == null
					|| (unread && b.getIntValue("msgStatus") != 1)
					|| (key != null && !key.isEmpty() && !m.getString("title").contains(key))) {
				continue;
			}
			JSONObject row = new JSONObject(true);
			row.put("id", m.getString("id"));
			row.put("msgType", m.getIntValue("msgType"));
			row.put("msgTypeDesc", m.getString("msgTypeDesc"));
			row.put("editType", m.getIntValue("editType"));
			row.put("relationId", m.getString("relationId") == null ? "" : m.getString("relationId"));
			row.put("remindTitle", m.getString("title"));
			row.put("sender", m.getString("sendUserName"));
			row.put("mdyDate", m.getLongValue("dateTime"));
			row.put("storageState", state);
			row.put("msgStatus", b.getIntValue("msgStatus"));
			rows.add(row);
		}
		rows.sort((a, b) -> Long.compare(b.getLongValue("mdyDate"), a.getLongValue("mdyDate")));
		JSONObject o = env();
		o.put("list", rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE)));
		r.json(o);
	}

	/** 消息详情：按类型给出客户端读的字段；收件人第一次打开时标为已读并记入处理记录 */
	static void content(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		JSONObject m = Store.find("messages", "id", r.p("msgId"));
		JSONObject b = box(m == null ? null : m.getString("id"), user);
		if (b == null) {
			r.json(fail(404, "消息不存在"));
			return;
		}
		if (b.getIntValue("msgStatus") == 1) {
			b.put("msgStatus", 0);
			JSONObject u = Store.user(user);
			JSONObject rec = new JSONObject(true);
			rec.put("id", UUID.randomUUID().toString().replace("-", ""));
			rec.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			rec.put("user", u.getString("name"));
			rec.put("description", u.getString("name") + "查看了消息");
			rec.put("entName", u.getString("company"));
			rec.put("processType", "已读");
			m.getJSONArray("records").add(rec);
		}
		int type = m.getIntValue("msgType");
		JSONObject o = env();
		o.put("msgType", type);
		o.put("title", m.getString("title"));
		o.put("content", m.getString("content"));
		o.put("dateTime", m.getLongValue("dateTime"));
		o.put("sendUserId", m.getString("sendUserId"));
		o.put("sendUserName", m.getString("sendUserName"));
		o.put("formExUrl", m.getString("formExUrl") == null ? "" : m.getString("formExUrl"));
		o.put("remarkList", names(m.getJSONArray("to")));
		if (type == 0) {
			o.put("remarkIdList", m.getJSONArray("to"));
			o.put("remark1List", names(m.getJSONArray("cc")));
			o.put("remarkId1List", m.getJSONArray("cc"));
			// 密送人只让发件人看全，密送给我的只显示我
			JSONArray bcc = user.equals(m.getString("sendUserId")) ? m.getJSONArray("bcc")
					: m.getJSONArray("bcc").contains(user) ? new JSONArray(Arrays.asList((Object) user)) : new JSONArray();
			o.put("remark2List", names(bcc));
			o.put("remarkId2List", bcc);
			JSONArray att = m.getJSONArray("attachments");
			o.put("attsize", att.size());
			o.put("attlist", att);
			o.put("editType", m.getIntValue("editType"));
			JSONObject q = Store.find("messages", "id", m.getString("backId"));
			if (q != null) {
				JSONObject quote = new JSONObject(true);
				quote.put("dateTime", q.getLongValue("dateTime"));
				quote.put("content", q.getString("content"));
				quote.put("title", q.getString("title"));
				quote.put("sendUserName", q.getString("sendUserName"));
				quote.put("remarkList", names(q.getJSONArray("to")));
				o.put("quoteMsg", quote);
			}
		} else if (type == 3) {
			o.put("formExId", m.getString("formExId"));
			o.put("formRecord", m.getJSONArray("records").toJSONString());
			JSONArray att = new JSONArray();
			for (Object a : m.getJSONArray("attachments")) {
				JSONObject x = (JSONObject) a, y = new JSONObject(true);
				y.put("id", x.getString("attasId"));
				y.put("attaName", x.getString("attasName"));
				y.put("attaType", x.getString("attasType"));
				y.put("attaPath", x.getString("url"));
				att.add(y);
			}
			JSONObject rec = new JSONObject(true);
			rec.put("attachmentJsonStr", att);
			o.put("AttachmentRecord", rec);
		} else if (type != 4) {
			o.put("URL", m.getString("formExUrl"));
		}
		r.json(o);
	}

	/** msgStatus 4 删到回收站，5 彻底删除，0/3 从回收站移回收件箱/发件箱；msgId 可为逗号分隔的多条 */
	static void delete(StubServer.Req r) throws IOException {
		int op = parse(r.p("msgStatus"));
		List<JSONObject> boxes = new ArrayList<>();
		for (String id : String.valueOf(r.p("msgId")).split(",")) {
			JSONObject b = box(id, r.p("userName"));
			if (b == null) {
				r.json(fail(404, "消息不存在"));
				return;
			}
			boxes.add(b);
		}
		for (JSONObject b : boxes) {
			if (op == 5) {
				Store.list("msgBoxes").remove(b);
			} else {
				b.put("storageState", op);
			}
		}
		r.json(env());
	}

	/** 发送（draft 0）或存草稿（draft 1）；recId 为所编辑的草稿，attachmentId 为上传所得的附件号（逗号分隔） */
	static void send(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		JSONObject u = Store.user(user);
		boolean draft = "1".equals(r.p("draft"));
		JSONArray to = ids(r.p("remarkUserId")), cc = ids(r.p("remark1UserId")), bcc = ids(r.p("remark2UserId"));
		JSONArray att = new JSONArray();
		for (Object id : ids(r.p("attachmentId"))) {
			JSONObject up = Store.map("uploads").getJSONObject((String) id);
			if (up == null || up.getString("path") == null) {
				r.json(fail(404, "附件不存在"));
				return;
			}
			Object[] f = Store.file(up.getString("path").substring("files/".length()));
			JSONObject a = new JSONObject(true);
			a.put("attasId", id);
			a.put("attasName", up.getString("filename"));
			a.put("attasType", "." + up.getString("filetype"));
			a.put("attasSize", (((byte[]) f[0]).length + 1023) / 1024);
			a.put("url", up.getString("url"));
			att.add(a);
		}
		List<Object> all = new ArrayList<>(to);
		all.addAll(cc);
		all.addAll(bcc);
		String missing = null;
		for (Object id : all) {
			if (Store.user((String) id) == null) {
				missing = (String) id;
			}
		}
		if (u == null || (!draft && to.isEmpty()) || missing != null) {
			r.json(fail(404, u == null ? "用户不存在" : missing != null ? "收件人不存在" : "收件人不能为空"));
			return;
		}
		JSONObject old = box(r.p("recId"), user);
		if (old != null && old.getIntValue("storageState") == 2) {
			Store.list("msgBoxes").remove(old);
		}
		JSONObject m = new JSONObject(true);
		m.put("id", UUID.randomUUID().toString().replace("-", ""));
		m.put("msgType", 0);
		m.put("msgTypeDesc", "消息");
		m.put("title", r.p("title"));
		m.put("content", r.p("content"));
		m.put("sendUserId", user);
		m.put("sendUserName", u.getString("name"));
		m.put("dateTime", System.currentTimeMillis());
		m.put("to", to);
		m.put("cc", cc);
		m.put("bcc", bcc);
		m.put("attachments", att);
		m.put("editType", parse(r.p("editType")));
		m.put("backId", r.p("backId"));
		m.put("records", new JSONArray());
		Store.list("messages").add(m);
		Store.list("msgBoxes").add(newBox(m, user, draft ? 2 : 3, 0));
		if (!draft) {
			Store.putFile(NOTICE_ICON, StartApi.png(48, 48, 0x2D7FD3, null), "image/png");
			String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(m.getLongValue("dateTime")));
			for (Object id : all) {
				if (box(m.getString("id"), (String) id) == null) {
					Store.list("msgBoxes").add(newBox(m, (String) id, 0, 1));
					// 收件人的通知：XMPP normal 消息，主题 7|标题|类型|消息号|发件人|0|类型图标地址|时间，正文 内容|消息号
					XmppServer.deliver((String) id, m.getString("id"), user + "@" + XmppServer.DOMAIN, "normal",
							"7|" + m.getString("title") + "|" + NOTICE_TYPE + "|" + m.getString("id") + "|"
									+ m.getString("sendUserName") + "|0|" + StubServer.FILE_HOST + "files/" + NOTICE_ICON + "|" + stamp,
							m.getString("content") + "|" + m.getString("id"));
				}
			}
		}
		JSONObject o = env();
		o.put("result", 1);
		r.json(o);
	}

	static JSONObject newBox(JSONObject m, String user, int state, int status) {
		JSONObject b = new JSONObject(true);
		b.put("msgId", m.getString("id"));
		b.put("user", user);
		b.put("storageState", state);
		b.put("msgStatus", status);
		return b;
	}

	/** 某用户的某条消息 */
	static JSONObject box(String msgId, String user) {
		for (Object o : Store.list("msgBoxes")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("msgId").equals(msgId) && b.getString("user").equals(user)) {
				return b;
			}
		}
		return null;
	}

	static JSONArray ids(String s) {
		JSONArray a = new JSONArray();
		if (s != null) {
			for (String id : s.split(",")) {
				if (!id.trim().isEmpty()) {
					a.add(id.trim());
				}
			}
		}
		return a;
	}

	static JSONArray names(JSONArray ids) {
		JSONArray a = new JSONArray();
		for (Object id : ids) {
			a.add(Store.user((String) id).getString("name"));
		}
		return a;
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
