// Part of the replacement of the app's backend (stubs/server): address book, groups, notices, public accounts,
// written from the client code that calls them (AddressBookHttp, MyAddressBookHttp, MyGroupHttp and the group screens).
//
// Data in the store (seed/address.json):
//   org        公司/部门节点 {id, name, fatherid, companyId}；fatherid "0" 为公司（type 3），其余为部门（type 5）
//   users      人员的 orgId 指向其所在节点
//   groups     {id, name, type (1 群 / 2 讨论组), creator, members [会员号…], parentId (讨论组所属群), hidden}
//   groupNotices {noticeid, groupId, title, content, manager, create_time}（均为原文）
//   publicAccounts {publicId, publicName, publicAccount, type (1 公众号 / 2 服务号), publicActiveStatus (1 = 必关注),
//                   img_path, publicDes, sysId, sysAuthenticate, subscribers [会员号…]}
//   publicArticles {id, publicId, publish_date, list [{id, title, img_path, des, url, content}…]}；运行中 sentTo [已给过的会员号…]
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.decode;
import static stubserver.StubServer.encode;
import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;
import static stubserver.StubServer.signed;

final class AddressApi {
	/** 人员、群成员的分页大小 */
	static final int PAGE = 20;

	private AddressApi() {
	}

	static void register() {
		route("SunInterface/getOrganizationListV02.do", AddressApi::orgList);
		route("SunInterface/getOrganizationList.do", AddressApi::orgTree);
		route("SunInterface/getAllUserListV02.do", AddressApi::staffList);
		route("SunInterface/queryUserByName.do", AddressApi::searchStaff);
		route("SunInterface/getAllUserInfoList.do", AddressApi::searchRegister);
		route("SunInterface/getMyGroupInfoV02.do", AddressApi::myGroups);
		route("SunInterface/getMyGroupInfo.do", AddressApi::myGroups);
		route("SunInterface/getHiddenGroupList.do", AddressApi::hiddenGroups);
		route("SunInterface/getMyGroupUserInfo.do", AddressApi::groupInfo);
		route("SunInterface/getMyGroupUserListPage.do", AddressApi::groupMembers);
		route("SunInterface/getCreateDiscussionGroupMembers.do", AddressApi::discussCandidates);
		route("SunInterface/getDiscussGroupByGid.do", AddressApi::discussOfGroup);
		route("SunInterface/generateDiscussHeadPic.do", AddressApi::discussLogo);
		route("SunInterface/uploadGroupHeadImgAction.do", AddressApi::uploadGroupLogo);
		route("SunInterface/getGroupHeadPic.do", AddressApi::groupLogo);
		route("SunInterface/getGroupNoticeList.do", AddressApi::noticeList);
		route("SunInterface/addGroupNotice.do", AddressApi::noticeAdd);
		route("SunInterface/deleteGroupNotice.do", AddressApi::noticeDelete);
		route("SunInterface/getPublicAccount.do", AddressApi::publicList);
		route("SunInterface/queryPublicAccount.do", AddressApi::publicSearch);
		route("SunInterface/getPublicAccountDes.do", AddressApi::publicInfo);
		route("SunInterface/subscribePublicAccount.do", AddressApi::subscribe);
		route("SunInterface/unsubscribePublicAccount.do", AddressApi::subscribe);
		route("publicArticle", AddressApi::articlePage);
		route("plugins/myservlet/postnewgroupchat", AddressApi::createGroup);
		route("plugins/myservlet/getupdatechatgroupname", AddressApi::renameGroup);
		route("plugins/myservlet/getaddchatgroupuser", AddressApi::addMembers);
		route("plugins/myservlet/getdelchatgroupuser", AddressApi::removeMember);
		route("plugins/myservlet/getexitchatgroup", AddressApi::exitGroup);
		route("plugins/myservlet/getdelchatgroup", AddressApi::closeGroup);
	}

	// ---- 数据 ----

	static String base(StubServer.Req r) {
		return "imei=" + r.p("imei") + "&username=" + r.p("username");
	}

	/** 请求者：username，签名 code = MD5(imei&username[&extra])；不符时回 null */
	static JSONObject me(StubServer.Req r, String extra) {
		JSONObject u = Store.user(r.p("username"));
		return u != null && signed(r, base(r) + extra.replace("%pwd", u.getString("pwd"))) ? u : null;
	}

	/** 只带会员号、不签名的接口（username 或 userName） */
	static JSONObject who(StubServer.Req r) {
		return Store.user(r.p("username") != null ? r.p("username") : r.p("userName"));
	}

	static List<JSONObject> all(String list, String key, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : Store.list(list)) {
			if (value == null || value.equals(((JSONObject) o).getString(key))) {
				l.add((JSONObject) o);
			}
		}
		return l;
	}

	/** 节点的类型：公司 3，部门 5 */
	static int type(JSONObject node) {
		return "0".equals(node.getString("fatherid")) ? 3 : 5;
	}

	static JSONObject orgJson(JSONObject n) {
		JSONObject o = new JSONObject(true);
		o.put("id", n.getString("id"));
		o.put("name", n.getString("name"));
		o.put("fatherid", n.getString("fatherid"));
		o.put("type", type(n));
		o.put("isfathercode", type(n) == 3 ? 1 : 0);
		o.put("isleaf", all("org", "fatherid", n.getString("id")).isEmpty() ? 1 : 0);
		return o;
	}

	static JSONObject staffJson(JSONObject u, int type) {
		JSONObject o = new JSONObject(true);
		o.put("oid", u.getString("orgId"));
		o.put("name", u.getString("name"));
		o.put("username", u.getString("username"));
		o.put("position", u.getString("position"));
		o.put("email", u.getString("email"));
		o.put("mobile", u.getString("mobile"));
		o.put("type", type);
		return o;
	}

	/** 节点及其下所有节点的 id */
	static List<String> subtree(String id) {
		List<String> ids = new ArrayList<>();
		ids.add(id);
		for (int i = 0; i < ids.size(); i++) {
			for (JSONObject c : all("org", "fatherid", ids.get(i))) {
				ids.add(c.getString("id"));
			}
		}
		return ids;
	}

	/** 人员列表的一页（page 从 1 起），带总数 uTotal */
	static JSONObject page(List<JSONObject> users, int page, int type) {
		JSONObject o = env();
		o.put("uTotal", users.size());
		JSONArray list = new JSONArray();
		int from = (Math.max(page, 1) - 1) * PAGE;
		for (int i = from; i < Math.min(users.size(), from + PAGE); i++) {
			list.add(staffJson(users.get(i), type));
		}
		o.put("list", list);
		return o;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean matches(JSONObject u, String key) {
		return u.getString("name").contains(key) || u.getString("mobile").contains(key) || u.getString("username").contains(key);
	}

	static JSONObject group(String id) {
		return Store.find("groups", "id", id);
	}

	static JSONArray members(JSONObject g) {
		return g.getJSONArray("members");
	}

	static String newId(String list, String key, long min) {
		long max = min;
		for (Object o : Store.list(list)) {
			max = Math.max(max, Long.parseLong(((JSONObject) o).getString(key)));
		}
		return String.valueOf(max + 1);
	}

	/** openfire 插件的回复：客户端原样显示 info，不做 URL 解码 */
	static JSONObject plugin(int code, String info) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("info", info);
		return o;
	}

	// ---- 组织架构与人员 ----

	/** 组织列表：companyId 为空 = 本人所在公司；否则该节点的下级部门 */
	static void orgList(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "");
		if (u == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		String id = r.p("companyId");
		List<JSONObject> nodes = id == null || id.isEmpty() ? all("org", "id", u.getString("companyId")) : all("org", "fatherid", id);
		JSONArray list = new JSONArray();
		for (JSONObject n : nodes) {
			list.add(orgJson(n));
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 本人公司的整棵组织树（平铺），t = 组织更新时间 */
	static void orgTree(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "");
		if (u == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (String id : subtree(u.getString("companyId"))) {
			list.add(orgJson(Store.find("org", "id", id)));
		}
		JSONObject o = env();
		JSONObject c = Store.company(u.getString("companyId"));
		o.put("t", c == null ? "" : c.getString("orgupdatetime"));
		o.put("list", list);
		r.json(o);
	}

	/** 节点下的人员（直属该节点），分页 */
	static void staffList(StubServer.Req r) throws IOException {
		if (me(r, "") == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		r.json(page(all("users", "orgId", r.p("companyId")), num(r.p("page"), 1), num(r.p("type"), 0)));
	}

	/** 按姓名、手机、会员号搜人：companyId 节点之下，为空则本人公司之内；queryStr 经两次 URL 编码 */
	static void searchStaff(StubServer.Req r) throws IOException {
		JSONObject u = who(r);
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		String key = decode(String.valueOf(r.p("queryStr")));
		String root = r.p("companyId") == null || r.p("companyId").isEmpty() ? u.getString("companyId") : r.p("companyId");
		List<String> ids = subtree(root);
		List<JSONObject> found = new ArrayList<>();
		for (Object o : Store.list("users")) {
			JSONObject s = (JSONObject) o;
			if (ids.contains(s.getString("orgId")) && matches(s, key)) {
				found.add(s);
			}
		}
		r.json(page(found, 1, num(r.p("type"), 0)));
	}

	/** 加群时在线搜索注册用户（不分公司），不含 groupId 群里已有的成员 */
	static void searchRegister(StubServer.Req r) throws IOException {
		if (who(r) == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		String key = decode(String.valueOf(r.p("queryStr")));
		JSONObject g = group(r.p("groupId"));
		JSONArray list = new JSONArray();
		for (Object o : Store.list("users")) {
			JSONObject s = (JSONObject) o;
			if (!key.isEmpty() && matches(s, key) && (g == null || !members(g).contains(s.getString("username")))) {
				list.add(staffJson(s, 0));
			}
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	// ---- 群组 ----

	/** 我的群组：gtype 2 = 讨论组，否则全部（客户端自己滤掉讨论组）；不含隐藏群 */
	static void myGroups(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "&pwd=%pwd");
		if (u == null) {
			u = me(r, "%pwd"); // getMyGroupInfo.do 的签名串漏了 "&pwd="
		}
		if (u == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		boolean discuss = "2".equals(r.p("gtype"));
		JSONArray glist = new JSONArray();
		for (Object o : Store.list("groups")) {
			JSONObject g = (JSONObject) o;
			if (members(g).contains(u.getString("username")) && !g.getBooleanValue("hidden")
					&& (!discuss || g.getIntValue("type") == 2)) {
				JSONObject i = new JSONObject(true);
				i.put("id", g.getString("id"));
				i.put("name", encode(g.getString("name")));
				i.put("type", g.getIntValue("type"));
				i.put("isSum", 0);
				glist.add(i);
			}
		}
		JSONObject o = env();
		o.put("glist", glist);
		r.json(o);
	}

	static void hiddenGroups(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "");
		if (u == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (Object o : Store.list("groups")) {
			JSONObject g = (JSONObject) o;
			if (g.getBooleanValue("hidden") && members(g).contains(u.getString("username"))) {
				JSONObject i = new JSONObject(true);
				i.put("id", g.getString("id"));
				i.put("name", g.getString("name"));
				i.put("img_path", "");
				list.add(i);
			}
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 群资料：群主、名称、类型、成员数、最新公告、所属群 */
	static void groupInfo(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("id"));
		if (g == null) {
			r.json(fail(404, "群组不存在"));
			return;
		}
		JSONObject o = env();
		o.put("creator", g.getString("creator"));
		o.put("groupName", g.getString("name"));
		o.put("gtype", g.getIntValue("type"));
		List<JSONObject> notices = all("groupNotices", "groupId", g.getString("id"));
		if (!notices.isEmpty()) {
			o.put("newgroupnotice", notices.get(notices.size() - 1));
		}
		String parent = g.getString("parentId");
		o.put("parentId", parent == null ? "" : parent);
		o.put("parentName", group(parent) == null ? "" : group(parent).getString("name"));
		o.put("relationId", g.getString("id"));
		o.put("totalcount", members(g).size());
		r.json(o);
	}

	/** 一页群成员：pageIndex 从 1 起（0 也当第 1 页） */
	static JSONObject memberPage(List<String> usernames, int pageIndex) {
		int page = Math.max(pageIndex, 1);
		JSONObject o = env();
		o.put("count", String.valueOf(usernames.size()));
		o.put("pageIndex", String.valueOf(page));
		o.put("pagecount", String.valueOf((usernames.size() + PAGE - 1) / PAGE));
		o.put("pagenum", String.valueOf(PAGE));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(usernames.size(), page * PAGE); i++) {
			JSONObject u = Store.user(usernames.get(i));
			JSONObject m = new JSONObject(true);
			m.put("username", usernames.get(i));
			m.put("name", u == null ? usernames.get(i) : u.getString("name"));
			m.put("position", u == null ? "" : u.getString("position"));
			JSONObject dept = u == null ? null : Store.find("org", "id", u.getString("orgId"));
			m.put("department", dept == null ? "" : dept.getString("name"));
			m.put("company", u == null ? "" : u.getString("company"));
			list.add(m);
		}
		o.put("list", list);
		return o;
	}

	static void groupMembers(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("id"));
		if (g == null) {
			r.json(fail(404, "群组不存在"));
			return;
		}
		r.json(memberPage(members(g).toJavaList(String.class), num(r.p("pageIndex"), 1)));
	}

	/** 建讨论组或给讨论组加人时可选的人：群 gid 的成员中不在讨论组 disGroupId 里的 */
	static void discussCandidates(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("gid"));
		JSONObject d = group(r.p("disGroupId"));
		if (g == null) {
			r.json(fail(404, "群组不存在"));
			return;
		}
		List<String> l = new ArrayList<>();
		for (String m : members(g).toJavaList(String.class)) {
			if (d == null || !members(d).contains(m)) {
				l.add(m);
			}
		}
		r.json(memberPage(l, num(r.p("pageIndex"), 1)));
	}

	/** 群下的讨论组 id */
	static void discussOfGroup(StubServer.Req r) throws IOException {
		if (me(r, "") == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : all("groups", "parentId", r.p("groupId"))) {
			list.add(d.getString("id"));
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 建群 / 讨论组：成员 = 建群人 + participator；群（gtype 1）要有建群权限；讨论组挂在 parentId 群下 */
	static void createGroup(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "&key=%pwd");
		String title = r.p("title");
		int type = num(r.p("gtype"), 1);
		if (u == null) {
			r.json(plugin(403, "校验码错误"));
		} else if (title == null || title.trim().isEmpty()) {
			r.json(plugin(404, "名称不能为空"));
		} else if (type == 1 && u.getIntValue("canCreateGroup") != 1) {
			r.json(plugin(403, "您没有创建群组的权限"));
		} else {
			JSONObject g = new JSONObject(true);
			g.put("id", newId("groups", "id", 2000));
			g.put("name", title);
			g.put("type", type);
			g.put("creator", u.getString("username"));
			JSONArray m = new JSONArray();
			m.add(u.getString("username"));
			g.put("members", m);
			g.put("parentId", r.p("parentId") == null ? "" : r.p("parentId"));
			g.put("hidden", false);
			addUsers(g, r.p("participator"));
			Store.list("groups").add(g);
			JSONObject o = plugin(200, "success");
			o.put("id", g.getString("id"));
			o.put("name", encode(title));
			r.json(o);
		}
	}

	/** participator "a,b,c" 中已注册、尚未在群里的加入；回加入的人数 */
	static int addUsers(JSONObject g, String participator) {
		int n = 0;
		for (String p : String.valueOf(participator).split(",")) {
			if (Store.user(p.trim()) != null && !members(g).contains(p.trim())) {
				members(g).add(p.trim());
				n++;
			}
		}
		return n;
	}

	/** 插件接口的公共检查：签名（key = 登录密码的 MD5）、群存在、请求者在群里；不通过时已回复 */
	static JSONObject memberOf(StubServer.Req r, JSONObject[] user) throws IOException {
		JSONObject u = me(r, "&key=%pwd");
		JSONObject g = group(r.p("id"));
		if (u == null) {
			r.json(plugin(403, "校验码错误"));
		} else if (g == null) {
			r.json(plugin(404, "群组不存在"));
		} else if (!members(g).contains(u.getString("username"))) {
			r.json(plugin(403, "您不是该群成员"));
		} else {
			user[0] = u;
			return g;
		}
		return null;
	}

	static boolean isCreator(JSONObject g, JSONObject u) {
		return u.getString("username").equals(g.getString("creator"));
	}

	/** 改名：群只有群主能改，讨论组成员都能改 */
	static void renameGroup(StubServer.Req r) throws IOException {
		JSONObject[] u = new JSONObject[1];
		JSONObject g = memberOf(r, u);
		String name = r.p("name");
		if (g == null) {
			return;
		}
		if (g.getIntValue("type") != 2 && !isCreator(g, u[0])) {
			r.json(plugin(403, "只有群主可以修改群名称"));
		} else if (name == null || name.trim().isEmpty()) {
			r.json(plugin(404, "名称不能为空"));
		} else {
			g.put("name", name);
			r.json(plugin(200, "success"));
		}
	}

	static void addMembers(StubServer.Req r) throws IOException {
		JSONObject[] u = new JSONObject[1];
		JSONObject g = memberOf(r, u);
		if (g == null) {
			return;
		}
		if (addUsers(g, r.p("participator")) == 0) {
			r.json(plugin(404, "所选人员已在群中"));
		} else {
			r.json(plugin(200, "success"));
		}
	}

	/** 移除成员：只有群主，不能移除群主自己 */
	static void removeMember(StubServer.Req r) throws IOException {
		JSONObject[] u = new JSONObject[1];
		JSONObject g = memberOf(r, u);
		String p = r.p("participator");
		if (g == null) {
			return;
		}
		if (!isCreator(g, u[0])) {
			r.json(plugin(403, "只有群主可以移除成员"));
		} else if (p == null || p.equals(g.getString("creator")) || !members(g).remove(p)) {
			r.json(plugin(404, "该成员不在群中"));
		} else {
			r.json(plugin(200, "success"));
		}
	}

	/** 退出：群主不能退出自己的群（只能解散）；讨论组的人走光即删除 */
	static void exitGroup(StubServer.Req r) throws IOException {
		JSONObject[] u = new JSONObject[1];
		JSONObject g = memberOf(r, u);
		if (g == null) {
			return;
		}
		if (g.getIntValue("type") != 2 && isCreator(g, u[0])) {
			r.json(plugin(403, "群主不能退出群组，请解散该群"));
			return;
		}
		members(g).remove(u[0].getString("username"));
		if (members(g).isEmpty()) {
			Store.list("groups").remove(g);
		}
		r.json(plugin(200, "success"));
	}

	/** 解散：只有群主；连同其下的讨论组和群公告一起删除 */
	static void closeGroup(StubServer.Req r) throws IOException {
		JSONObject[] u = new JSONObject[1];
		JSONObject g = memberOf(r, u);
		if (g == null) {
			return;
		}
		if (!isCreator(g, u[0])) {
			r.json(plugin(403, "只有群主可以解散群组"));
			return;
		}
		String id = g.getString("id");
		Store.list("groups").remove(g);
		Store.list("groups").removeAll(all("groups", "parentId", id));
		Store.list("groupNotices").removeAll(all("groupNotices", "groupId", id));
		r.json(plugin(200, "success"));
	}

	// ---- 群头像 ----

	/** 讨论组头像：以讨论组号生成一张图 */
	static void discussLogo(StubServer.Req r) throws IOException {
		String id = r.p("groupId");
		if (group(id) == null) {
			r.json(fail(404, "群组不存在"));
			return;
		}
		Store.putFile("grouplogo/" + id, StartApi.png(100, 100, 0x6FA8DC, id), "image/png");
		r.json(env());
	}

	/** 群主上传群头像：请求头 username、groupId，正文 part "file"；result "0" 为失败 */
	static void uploadGroupLogo(StubServer.Req r) throws IOException {
		JSONObject g = group(r.header("groupId"));
		byte[] b = r.files.get("file");
		JSONObject o = env();
		if (g == null || b == null || b.length == 0 || !String.valueOf(r.header("username")).equals(g.getString("creator"))) {
			o.put("result", "0");
		} else {
			String type = String.valueOf(r.header("filetype")) + r.header("filename");
			Store.putFile("grouplogo/" + g.getString("id"), b, type.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
			o.put("result", "1");
		}
		r.json(o);
	}

	/** 群头像图片；没有时 404（客户端显示默认群头像） */
	static void groupLogo(StubServer.Req r) throws IOException {
		Object[] f = Store.file("grouplogo/" + r.p("groupId"));
		if (f == null) {
			r.text(404, "no group logo");
		} else {
			r.bytes(200, (String) f[1], (byte[]) f[0]);
		}
	}

	// ---- 群公告 ----

	/** 公告列表（新的在前）：title、content、create_time 编码一次，manager 编码两次 */
	static void noticeList(StubServer.Req r) throws IOException {
		if (me(r, "") == null) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : all("groupNotices", "groupId", r.p("groupId"))) {
			JSONObject o = new JSONObject(true);
			o.put("noticeid", n.getString("noticeid"));
			o.put("title", encode(n.getString("title")));
			o.put("content", encode(n.getString("content")));
			o.put("manager", encode(encode(n.getString("manager"))));
			o.put("create_time", encode(n.getString("create_time")));
			list.add(0, o);
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 发布公告：只有群主；manager、title、content 经两次 URL 编码 */
	static void noticeAdd(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "");
		JSONObject g = group(r.p("groupId"));
		String title = r.p("title") == null ? "" : decode(r.p("title"));
		String content = r.p("content") == null ? "" : decode(r.p("content"));
		if (u == null) {
			r.json(fail(404, "校验码错误"));
		} else if (g == null || !isCreator(g, u)) {
			r.json(fail(403, "只有群主可以发布公告"));
		} else if (title.isEmpty() || content.isEmpty()) {
			r.json(fail(404, "标题和内容不能为空"));
		} else {
			JSONObject n = new JSONObject(true);
			n.put("noticeid", newId("groupNotices", "noticeid", 3000));
			n.put("groupId", g.getString("id"));
			n.put("title", title);
			n.put("content", content);
			n.put("manager", r.p("manager") == null ? u.getString("name") : decode(r.p("manager")));
			String time = r.p("publicTime");
			n.put("create_time", time == null || time.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : time);
			Store.list("groupNotices").add(n);
			r.json(env());
		}
	}

	/** 删除公告：只有该群群主 */
	static void noticeDelete(StubServer.Req r) throws IOException {
		JSONObject u = me(r, "");
		JSONObject n = Store.find("groupNotices", "noticeid", r.p("noticeid"));
		JSONObject g = n == null ? null : group(n.getString("groupId"));
		if (u == null) {
			r.json(fail(404, "校验码错误"));
		} else if (n == null) {
			r.json(fail(404, "公告不存在"));
		} else if (g == null || !isCreator(g, u)) {
			r.json(fail(403, "只有群主可以删除公告"));
		} else {
			Store.list("groupNotices").remove(n);
			r.json(env());
		}
	}

	// ---- 公众号 ----

	static boolean subscribed(JSONObject a, String username) {
		return a.getIntValue("publicActiveStatus") == 1 || a.getJSONArray("subscribers").contains(username);
	}

	/** 列表项：名称、图片地址 URL 编码（客户端解码） */
	static JSONObject publicJson(JSONObject a, String username) {
		JSONObject o = new JSONObject(true);
		o.put("publicId", a.getString("publicId"));
		o.put("publicName", encode(a.getString("publicName")));
		o.put("publicAccount", a.getString("publicAccount"));
		o.put("publicStatus", subscribed(a, username) ? 1 : 0);
		o.put("publicActiveStatus", a.getIntValue("publicActiveStatus"));
		o.put("img_path", encode(a.getString("img_path")));
		o.put("type", a.getIntValue("type"));
		return o;
	}

	/** 已关注的公众号（含必关注的） */
	static void publicList(StubServer.Req r) throws IOException {
		JSONObject u = who(r);
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONArray list = new JSONArray();
		for (Object o : Store.list("publicAccounts")) {
			if (subscribed((JSONObject) o, u.getString("username"))) {
				list.add(publicJson((JSONObject) o, u.getString("username")));
			}
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 按名称或账号搜公众号（queryStr 经两次 URL 编码；空串列出全部） */
	static void publicSearch(StubServer.Req r) throws IOException {
		JSONObject u = who(r);
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		String key = decode(String.valueOf(r.p("queryStr")));
		JSONArray list = new JSONArray();
		for (Object o : Store.list("publicAccounts")) {
			JSONObject a = (JSONObject) o;
			if (a.getString("publicName").contains(key) || a.getString("publicAccount").contains(key)) {
				list.add(publicJson(a, u.getString("username")));
			}
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	static void publicInfo(StubServer.Req r) throws IOException {
		JSONObject u = who(r);
		JSONObject a = Store.find("publicAccounts", "publicId", r.p("publicId"));
		if (u == null || a == null) {
			r.json(fail(404, "公众号不存在"));
			return;
		}
		JSONObject o = env();
		o.put("publicName", encode(a.getString("publicName")));
		o.put("publicImg", a.getString("img_path"));
		o.put("sysId", a.getString("sysId"));
		o.put("publicDes", a.getString("publicDes"));
		o.put("sysAuthenticate", a.getString("sysAuthenticate"));
		o.put("publicStatus", subscribed(a, u.getString("username")) ? 1 : 0);
		r.json(o);
	}

	/** 关注 / 取消关注：客户端只看 HTTP 是否成功；必关注的公众号不能取消 */
	static void subscribe(StubServer.Req r) throws IOException {
		JSONObject u = who(r);
		JSONObject a = Store.find("publicAccounts", "publicId", r.p("publicId"));
		boolean on = r.path.endsWith("/subscribePublicAccount.do");
		if (u == null || a == null) {
			r.json(404, fail(404, "公众号不存在"));
		} else if (!on && a.getIntValue("publicActiveStatus") == 1) {
			r.json(403, fail(403, "该公众号不能取消关注"));
		} else {
			JSONArray s = a.getJSONArray("subscribers");
			s.remove(u.getString("username"));
			if (on) {
				s.add(u.getString("username"));
			}
			r.json(env());
		}
	}

	/**
	 * 会话开始时（XmppServer 在客户端带 imei 的在线状态之后、补发离线消息之前调用）：他关注的公众号的文章中还没给过他的，
	 * 以公众号账号的名义存为他的离线消息，每篇只给一次。格式按 XmppMsgReceivedManager：normal，
	 * 主题 30|模板（1 单图文 / 2 多图文）|公众号名|公众号 id，正文 {publish_date, list [{id, title, img_path, des, url}…]}
	 */
	static void articles(String user) {
		synchronized (Store.class) {
			for (Object o : Store.list("publicArticles")) {
				JSONObject m = (JSONObject) o;
				JSONObject a = Store.find("publicAccounts", "publicId", m.getString("publicId"));
				if (!m.containsKey("sentTo")) {
					m.put("sentTo", new JSONArray());
				}
				if (a == null || !subscribed(a, user) || m.getJSONArray("sentTo").contains(user)) {
					continue;
				}
				m.getJSONArray("sentTo").add(user);
				JSONArray list = new JSONArray();
				for (Object i : m.getJSONArray("list")) {
					JSONObject e = new JSONObject(true);
					for (String k : new String[]{"id", "title", "img_path", "des", "url"}) {
						e.put(k, ((JSONObject) i).getString(k));
					}
					list.add(e);
				}
				JSONObject body = new JSONObject(true);
				body.put("publish_date", m.getString("publish_date"));
				body.put("list", list);
				XmppServer.deliver(user, "article" + m.getString("id") + "-" + user, a.getString("publicAccount") + "@" + XmppServer.DOMAIN,
						"normal", "30|" + (list.size() == 1 ? 1 : 2) + "|" + a.getString("publicName") + "|" + a.getString("publicId"),
						body.toJSONString());
			}
		}
	}

	/** 文章的网页（文章的 url） */
	static void articlePage(StubServer.Req r) throws IOException {
		for (Object o : Store.list("publicArticles")) {
			for (Object i : ((JSONObject) o).getJSONArray("list")) {
				JSONObject e = (JSONObject) i;
				if (e.getString("id").equals(r.p("id"))) {
					SkyEyeApi.html(r, 200, XmppServer.esc(e.getString("title")), "<h3>" + XmppServer.esc(e.getString("title"))
							+ "</h3><p>" + XmppServer.esc(e.getString("content")) + "</p>");
					return;
				}
			}
		}
		SkyEyeApi.html(r, 404, "文章不存在", "<p>文章不存在</p>");
	}
}
