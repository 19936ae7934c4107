// Part of the replacement of the app's backend (stubs/server): work diary — projects and their people,
// diary types and categories, diaries with photos, construction content, the deadline rule and the project daily
// record (JSON for getJournalDetail, HTML for the formLog page), written from the client code that calls them.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;
import static stubserver.StubServer.signed;

final class WorkLogApi {
	private WorkLogApi() {
	}

	static void register() {
		route("serverInterface/getJournalOrg.do", WorkLogApi::journalOrg);
		route("serverInterface/getJournalClassify.do", WorkLogApi::journalClassify);
		route("serverInterface/getJournalDetail.do", WorkLogApi::journalDetail);
		route("formLog/orgDailyRecordDetail", WorkLogApi::dailyRecordPage);
		route("serverInterface/getOrgUsers.do", WorkLogApi::orgUsers);
		route("serverInterface/getDiaryV02.do", WorkLogApi::categories);
		route("serverInterface/checkDiaryDeadline.do", WorkLogApi::deadline);
		route("SunInterface/getDiaryPoint.do", WorkLogApi::point);
		route("serverInterface/getDiaryContentList.do", WorkLogApi::diaryList);
		route("serverInterface/addDiary.do", WorkLogApi::addDiary);
		route("serverInterface/saveDiary.do", WorkLogApi::saveDiary);
		route("serverInterface/deleteDiary.do", WorkLogApi::deleteDiary);
		route("SunInterface/uploadDairyPicFileAction.do", WorkLogApi::uploadFile);
		route("serverInterface/uploadDiaryPhoto.do", WorkLogApi::addPhoto);
		route("serverInterface/getDiaryPhoto.do", WorkLogApi::photos);
		route("serverInterface/saveDiaryPhoto.do", WorkLogApi::describePhotos);
		route("serverInterface/deleteDiaryPhoto.do", WorkLogApi::deletePhoto);
		route("serverInterface/getDiaryContentListInType1.do", WorkLogApi::contentList);
		route("serverInterface/toAddOrUpdateDiaryContentInType1.do", WorkLogApi::contentTemplate);
		route("serverInterface/doAddOrUpdateDiaryContentInType1.do", WorkLogApi::saveContent);
		route("serverInterface/delDiaryItemInType1.do", WorkLogApi::deleteContent);
	}

	// ---- 存储上的小工具 ----

	/** 新编号：前缀 + 该前缀的计数加一 */
	static String newId(String prefix) {
		JSONObject seq = Store.map("wlSeq");
		int n = seq.getIntValue(prefix) + 1;
		seq.put(prefix, n);
		return prefix + n;
	}

	/** 用户所在的项目 */
	static JSONArray orgsOf(String user) {
		JSONArray a = new JSONArray();
		for (Object o : Store.list("wlOrgs")) {
			if (((JSONObject) o).getJSONArray("members").contains(user)) {
				a.add(o);
			}
		}
		return a;
	}

	/** 项目启用的日记类型 */
	static JSONArray typesOf(String orgId) {
		JSONArray a = new JSONArray();
		for (Object o : Store.list("wlTypes")) {
			if (((JSONObject) o).getJSONArray("orgs").contains(orgId)) {
				a.add(o);
			}
		}
		return a;
	}

	/** 分类（在所有类型中按 id 找） */
	static JSONObject category(String id) {
		for (Object t : Store.list("wlTypes")) {
			for (Object c : ((JSONObject) t).getJSONArray("categories")) {
				if (((JSONObject) c).getString("categoryId").equals(id)) {
					return (JSONObject) c;
				}
			}
		}
		return null;
	}

	/** 施工内容子项所属的分类 */
	static JSONObject categoryOfSub(String subId) {
		for (Object t : Store.list("wlTypes")) {
			for (Object c : ((JSONObject) t).getJSONArray("categories")) {
				JSONArray subs = ((JSONObject) c).getJSONArray("subs");
				for (int i = 0; subs != null && i < subs.size(); i++) {
					if (subs.getJSONObject(i).getString("id").equals(subId)) {
						return (JSONObject) c;
					}
				}
			}
		}
		return null;
	}

	/** list 中 orgId、date、categoryId 相符（user 为 null 时不论是谁写的）的记录，按时间排序 */
	static JSONArray records(String list, String orgId, String user, String date, String categoryId) {
		JSONArray a = new JSONArray();
		for (Object o : Store.list(list)) {
			JSONObject d = (JSONObject) o;
			if (d.getString("orgId").equals(orgId) && d.getString("date").equals(date)
					&& d.getString("categoryId").equals(categoryId) && (user == null || d.getString("userName").equals(user))) {
				a.add(d);
			}
		}
		a.sort((x, y) -> Long.compare(((JSONObject) x).getLongValue("timeStamp"), ((JSONObject) y).getLongValue("timeStamp")));
		return a;
	}

	static JSONArray photosOf(String itemId) {
		JSONArray a = new JSONArray();
		for (Object o : Store.list("wlPhotos")) {
			if (((JSONObject) o).getString("itemId").equals(itemId)) {
				a.add(o);
			}
		}
		a.sort((x, y) -> Integer.compare(((JSONObject) x).getIntValue("index"), ((JSONObject) y).getIntValue("index")));
		return a;
	}

	/** 请求中的 code = MD5(imei=<该用户登录时的 imei>&username=<会员号>) */
	static boolean signedBy(StubServer.Req r, String user) {
		JSONObject u = Store.user(user);
		return u != null && signed(r, "imei=" + u.getString("imei") + "&username=" + user);
	}

	static String name(String user) {
		JSONObject u = Store.user(user);
		return u == null ? user : u.getString("name");
	}

	static void notFound(StubServer.Req r, String msg) throws IOException {
		r.json(fail(404, msg));
	}

	// ---- 项目、人员、类型 ----

	/** 用户所在项目 list[{orgId,orgName}] */
	static void journalOrg(StubServer.Req r) throws IOException {
		JSONArray list = new JSONArray();
		for (Object o : orgsOf(r.p("userName"))) {
			JSONObject org = (JSONObject) o, item = new JSONObject(true);
			item.put("orgId", org.getString("orgId"));
			item.put("orgName", org.getString("orgName"));
			list.add(item);
		}
		JSONObject res = env();
		res.put("list", list);
		r.json(res);
	}

	/** 项目的日志类型 list[{dailyId,dailyName}]（须是项目成员） */
	static void journalClassify(StubServer.Req r) throws IOException {
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		if (org == null || !org.getJSONArray("members").contains(r.p("userName"))) {
			notFound(r, "没有该项目的权限");
			return;
		}
		JSONArray list = new JSONArray();
		for (Object o : typesOf(org.getString("orgId"))) {
			JSONObject item = new JSONObject(true);
			item.put("dailyId", ((JSONObject) o).getString("typeId"));
			item.put("dailyName", ((JSONObject) o).getString("typeName"));
			list.add(item);
		}
		JSONObject res = env();
		res.put("list", list);
		r.json(res);
	}

	/** 用户所在项目及其人员 orglist[{orgId,orgName,isChief,userlist[{userName,realName}]}] */
	static void orgUsers(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		if (!signedBy(r, user)) {
			notFound(r, "校验码错误");
			return;
		}
		JSONArray list = new JSONArray();
		for (Object o : orgsOf(user)) {
			JSONObject org = (JSONObject) o, item = new JSONObject(true);
			item.put("orgId", org.getString("orgId"));
			item.put("orgName", org.getString("orgName"));
			item.put("isChief", user.equals(org.getString("chief")) ? 1 : 0);
			JSONArray users = new JSONArray();
			for (Object m : org.getJSONArray("members")) {
				JSONObject u = new JSONObject(true);
				u.put("userName", m);
				u.put("realName", name((String) m));
				users.add(u);
			}
			item.put("userlist", users);
			list.add(item);
		}
		JSONObject res = env();
		res.put("orglist", list);
		r.json(res);
	}

	/** 某人某日在项目下的日记类型与分类，dailyNum = 已写的日记（施工内容为记录）条数 */
	static void categories(StubServer.Req r) throws IOException {
		JSONObject data = JSON.parseObject(r.p("data"));
		String user = data.getString("userName"), orgId = data.getString("orgId"), date = data.getString("date");
		JSONArray list = new JSONArray();
		for (Object o : typesOf(orgId)) {
			JSONObject type = (JSONObject) o, item = new JSONObject(true);
			item.put("typeId", type.getString("typeId"));
			item.put("typeName", type.getString("typeName"));
			JSONArray cats = new JSONArray();
			for (Object c : type.getJSONArray("categories")) {
				JSONObject cat = (JSONObject) c, ci = new JSONObject(true);
				String id = cat.getString("categoryId");
				ci.put("categoryId", id);
				ci.put("categoryName", cat.getString("categoryName"));
				ci.put("type", cat.getIntValue("type"));
				ci.put("dailyNum", records(cat.getIntValue("type") == 0 ? "wlContents" : "wlDiaries", orgId, user, date, id).size());
				cats.add(ci);
			}
			item.put("list", cats);
			list.add(item);
		}
		JSONObject res = env();
		res.put("userName", user);
		res.put("list", list);
		r.json(res);
	}

	/** 截止规则：日期不晚于今天，且不早于今天减去项目的 deadlineDays 天 */
	static void deadline(StubServer.Req r) throws IOException {
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		boolean ok = false;
		if (org != null && r.p("date") != null) {
			long days = ChronoUnit.DAYS.between(LocalDate.parse(r.p("date")), LocalDate.now());
			ok = days >= 0 && days <= org.getIntValue("deadlineDays");
		}
		JSONObject res = ok ? env() : fail(400, "已超过日记填写截止时间");
		res.put("isEffective", ok ? 1 : 0);
		r.json(res);
	}

	/** 分类的填写指引 */
	static void point(StubServer.Req r) throws IOException {
		JSONObject cat = category(r.p("classifyId"));
		if (cat == null) {
			notFound(r, "没有该分类");
			return;
		}
		JSONObject res = env();
		res.put("remark", cat.getString("point"));
		r.json(res);
	}

	// ---- 日记 ----

	static void diaryList(StubServer.Req r) throws IOException {
		JSONArray list = new JSONArray();
		for (Object o : records("wlDiaries", r.p("orgId"), r.p("userName"), r.p("date"), r.p("typeId"))) {
			JSONObject d = (JSONObject) o, item = new JSONObject(true);
			item.put("id", d.getString("id"));
			item.put("content", d.getString("content"));
			item.put("hasPhoto", photosOf(d.getString("id")).isEmpty() ? 0 : 1);
			item.put("timeStamp", d.getLongValue("timeStamp"));
			item.put("isJoinDailyRecord", d.getIntValue("isJoinDailyRecord"));
			list.add(item);
		}
		JSONObject res = env();
		res.put("list", list);
		r.json(res);
	}

	static void addDiary(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		JSONObject cat = category(r.p("dairyCategoryId"));
		if (!signedBy(r, user)) {
			notFound(r, "校验码错误");
		} else if (org == null || !org.getJSONArray("members").contains(user) || cat == null) {
			notFound(r, "没有该项目或分类");
		} else if (r.p("diaryContent") == null || r.p("diaryContent").trim().isEmpty()) {
			notFound(r, "日记内容不能为空");
		} else {
			JSONObject d = new JSONObject(true);
			d.put("id", newId("D"));
			d.put("orgId", org.getString("orgId"));
			d.put("userName", user);
			d.put("date", r.p("date"));
			d.put("categoryId", cat.getString("categoryId"));
			d.put("content", r.p("diaryContent"));
			d.put("timeStamp", Long.parseLong(r.p("timeStamp")));
			d.put("isJoinDailyRecord", "1".equals(r.p("isJoinDailyRecord")) ? 1 : 0);
			Store.list("wlDiaries").add(d);
			JSONObject res = env();
			res.put("itemId", d.getString("id"));
			r.json(res);
		}
	}

	static void saveDiary(StubServer.Req r) throws IOException {
		JSONObject d = Store.find("wlDiaries", "id", r.p("itemId"));
		if (d == null) {
			notFound(r, "日记不存在");
			return;
		}
		d.put("content", r.p("diaryContent"));
		d.put("timeStamp", Long.parseLong(r.p("timeStamp")));
		d.put("isJoinDailyRecord", "1".equals(r.p("isJoinDailyRecord")) ? 1 : 0);
		r.json(env());
	}

	static void deleteDiary(StubServer.Req r) throws IOException {
		JSONObject d = Store.find("wlDiaries", "id", r.p("itemId"));
		if (d == null || !signedBy(r, d.getString("userName"))) {
			notFound(r, d == null ? "日记不存在" : "校验码错误");
			return;
		}
		Store.list("wlDiaries").remove(d);
		Store.list("wlPhotos").removeAll(photosOf(d.getString("id")));
		r.json(env());
	}

	// ---- 日记图片 ----

	/** 图片文件上传（multipart，信息在请求头）：存入文件区，返回 path（FILE 主机 + path 即可访问） */
	static void uploadFile(StubServer.Req r) throws IOException {
		byte[] b = r.files.get("file");
		String user = r.header("username");
		if (b == null || b.length == 0 || Store.user(user) == null) {
			JSONObject res = fail(404, "上传失败");
			res.put("isAllFinish", "false");
			r.json(res);
			return;
		}
		String type = String.valueOf(r.header("filetype")).toLowerCase();
		String key = "diary/" + r.header("orgid") + "/" + user + "/" + r.header("filename");
		Store.putFile(key, b, type.contains("png") ? "image/png" : "image/jpeg");
		JSONObject res = env();
		res.put("isAllFinish", "true");
		res.put("path", "files/" + key);
		r.json(res);
	}

	/** 把已上传的文件登记为日记的图片 */
	static void addPhoto(StubServer.Req r) throws IOException {
		JSONObject d = Store.find("wlDiaries", "id", r.p("itemId"));
		if (d == null) {
			notFound(r, "日记不存在");
			return;
		}
		JSONObject p = new JSONObject(true);
		p.put("photoId", newId("P"));
		p.put("itemId", d.getString("id"));
		p.put("url", r.p("uploadUrl"));
		p.put("name", r.p("photoName"));
		p.put("type", r.p("type"));
		p.put("size", Long.parseLong(r.p("size")));
		p.put("index", Integer.parseInt(r.p("identification")));
		Store.list("wlPhotos").add(p);
		JSONObject res = env();
		res.put("photoId", p.getString("photoId"));
		r.json(res);
	}

	static void photos(StubServer.Req r) throws IOException {
		JSONArray list = new JSONArray();
		for (Object o : photosOf(JSON.parseObject(r.p("data")).getString("itemId"))) {
			JSONObject p = (JSONObject) o, item = new JSONObject(true);
			String url = p.getString("url");
			int at = url.indexOf("/files/");
			item.put("photoId", p.getString("photoId"));
			item.put("url", url);
			item.put("isExist", at >= 0 && Store.file(url.substring(at + 7)) != null ? 1 : 0);
			item.put("name", p.getString("name"));
			item.put("type", p.getString("type"));
			item.put("size", p.getLongValue("size"));
			list.add(item);
		}
		JSONObject res = env();
		res.put("photoList", list);
		r.json(res);
	}

	/** 修改图片描述：data = {"data":[{photoId,photoName}]} */
	static void describePhotos(StubServer.Req r) throws IOException {
		JSONArray data = JSON.parseObject(r.p("data")).getJSONArray("data");
		for (int i = 0; i < data.size(); i++) {
			JSONObject p = Store.find("wlPhotos", "photoId", data.getJSONObject(i).getString("photoId"));
			if (p == null) {
				notFound(r, "图片不存在");
				return;
			}
			p.put("name", data.getJSONObject(i).getString("photoName"));
		}
		r.json(env());
	}

	static void deletePhoto(StubServer.Req r) throws IOException {
		JSONObject p = Store.find("wlPhotos", "photoId", r.p("photoId"));
		if (p == null) {
			r.text(404, "no such photo");
			return;
		}
		Store.list("wlPhotos").remove(p);
		r.json(env());
	}

	// ---- 施工内容（分类 type 0：一条记录由若干子项组成） ----

	/** 记录 → CCCategoryBean 的 JSON：{id,diaryCategoryName,isJoinDailyRecord,timeStamp,diarySubList[{id,name,itemId,content}]} */
	static JSONObject contentJson(JSONObject cat, JSONObject rec) {
		JSONObject o = new JSONObject(true);
		o.put("id", rec == null ? "" : rec.getString("id"));
		o.put("diaryCategoryName", cat.getString("categoryName"));
		o.put("isJoinDailyRecord", rec == null ? 1 : rec.getIntValue("isJoinDailyRecord"));
		o.put("timeStamp", rec == null ? System.currentTimeMillis() : rec.getLongValue("timeStamp"));
		JSONArray subs = new JSONArray();
		for (Object s : cat.getJSONArray("subs")) {
			JSONObject sub = (JSONObject) s, item = new JSONObject(true);
			item.put("id", sub.getString("id"));
			item.put("name", sub.getString("name"));
			JSONObject filled = rec == null ? null : item(rec, "subId", sub.getString("id"));
			if (filled != null) {
				item.put("itemId", filled.getString("itemId"));
				item.put("content", filled.getString("content"));
			}
			subs.add(item);
		}
		o.put("diarySubList", subs);
		return o;
	}

	static JSONObject item(JSONObject rec, String key, String value) {
		for (Object i : rec.getJSONArray("items")) {
			if (value != null && value.equals(((JSONObject) i).getString(key))) {
				return (JSONObject) i;
			}
		}
		return null;
	}

	/** 含某子项内容 id 的记录 */
	static JSONObject recordOfItem(String itemId) {
		for (Object o : Store.list("wlContents")) {
			if (item((JSONObject) o, "itemId", itemId) != null) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static void contentList(StubServer.Req r) throws IOException {
		JSONObject cat = category(r.p("typeId"));
		if (cat == null || cat.getIntValue("type") != 0) {
			notFound(r, "不是施工内容分类");
			return;
		}
		JSONArray list = new JSONArray();
		for (Object o : records("wlContents", r.p("orgId"), r.p("userName"), r.p("date"), cat.getString("categoryId"))) {
			list.add(contentJson(cat, (JSONObject) o));
		}
		JSONObject res = env();
		res.put("dataList", list);
		r.json(res);
	}

	/** 新建施工内容用的空白模板 */
	static void contentTemplate(StubServer.Req r) throws IOException {
		JSONObject cat = category(r.p("diaryCategoryId"));
		if (cat == null || cat.getIntValue("type") != 0) {
			notFound(r, "不是施工内容分类");
			return;
		}
		JSONObject res = env();
		res.putAll(contentJson(cat, null));
		r.json(res);
	}

	/** 保存施工内容：jsonData=[{diaryCategoryId(子项),itemId,content}]；带 itemId 的改原记录，否则新建记录 */
	static void saveContent(StubServer.Req r) throws IOException {
		JSONArray items = JSON.parseArray(r.p("jsonData"));
		String user = r.p("userName");
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		JSONObject cat = items.isEmpty() ? null : categoryOfSub(items.getJSONObject(0).getString("diaryCategoryId"));
		if (org == null || !org.getJSONArray("members").contains(user) || cat == null) {
			notFound(r, "没有该项目或分类");
			return;
		}
		JSONObject rec = null;
		for (int i = 0; i < items.size() && rec == null; i++) {
			rec = recordOfItem(items.getJSONObject(i).getString("itemId"));
		}
		if (rec == null) {
			rec = new JSONObject(true);
			rec.put("id", newId("R"));
			rec.put("orgId", org.getString("orgId"));
			rec.put("userName", user);
			rec.put("date", r.p("date"));
			rec.put("categoryId", cat.getString("categoryId"));
			rec.put("items", new JSONArray());
			Store.list("wlContents").add(rec);
		}
		rec.put("isJoinDailyRecord", "1".equals(r.p("isJoinDailyRecord")) ? 1 : 0);
		long time = Long.parseLong(r.p("timeStamp"));
		rec.put("timeStamp", time > 0 ? time : System.currentTimeMillis());
		for (int i = 0; i < items.size(); i++) {
			JSONObject in = items.getJSONObject(i);
			JSONObject it = item(rec, "subId", in.getString("diaryCategoryId"));
			if (it == null) {
				it = new JSONObject(true);
				it.put("itemId", newId("I"));
				it.put("subId", in.getString("diaryCategoryId"));
				rec.getJSONArray("items").add(it);
			}
			it.put("content", in.getString("content") == null ? "" : in.getString("content"));
		}
		JSONObject res = env();
		res.put("id", rec.getString("id"));
		r.json(res);
	}

	/** 删除施工内容：itemId 为记录中任一子项内容的 id，整条记录删除 */
	static void deleteContent(StubServer.Req r) throws IOException {
		JSONObject rec = recordOfItem(r.p("itemId"));
		if (rec == null) {
			notFound(r, "施工内容不存在");
			return;
		}
		Store.list("wlContents").remove(rec);
		r.json(env());
	}

	// ---- 项目日志：某项目某类型某日，所有人加入工作日志的日记与施工内容 ----

	/** list[{itemName,weather,addUserName,supervisionEngineer,contentList[{content}]}]，每个有内容的分类一项 */
	static JSONArray dailyRecord(JSONObject org, String typeId, String date) {
		JSONArray list = new JSONArray();
		JSONObject type = Store.find("wlTypes", "typeId", typeId);
		if (org == null || type == null) {
			return list;
		}
		String weather = Store.map("wlWeather").getJSONObject(org.getString("orgId")) == null ? ""
				: Store.map("wlWeather").getJSONObject(org.getString("orgId")).getString(date);
		for (Object c : type.getJSONArray("categories")) {
			JSONObject cat = (JSONObject) c;
			boolean cc = cat.getIntValue("type") == 0;
			JSONArray contents = new JSONArray();
			StringBuilder users = new StringBuilder();
			for (Object o : records(cc ? "wlContents" : "wlDiaries", org.getString("orgId"), null, date, cat.getString("categoryId"))) {
				JSONObject d = (JSONObject) o;
				if (d.getIntValue("isJoinDailyRecord") != 1) {
					continue;
				}
				String who = name(d.getString("userName"));
				if (users.indexOf(who) < 0) {
					users.append(users.length() == 0 ? "" : "、").append(who);
				}
				StringBuilder text = new StringBuilder();
				if (cc) {
					for (Object s : cat.getJSONArray("subs")) {
						JSONObject it = item(d, "subId", ((JSONObject) s).getString("id"));
						if (it != null && !it.getString("content").isEmpty()) {
							text.append(((JSONObject) s).getString("name")).append("：").append(it.getString("content")).append("；");
						}
					}
				} else {
					text.append(d.getString("content"));
					for (Object p : photosOf(d.getString("id"))) {
						text.append("<br/><img src=\"").append(((JSONObject) p).getString("url")).append("\" alt=\"")
								.append(((JSONObject) p).getString("name")).append("\"/>");
					}
				}
				JSONObject content = new JSONObject(true);
				content.put("content", "<b>" + who + "</b>：" + text);
				contents.add(content);
			}
			if (contents.isEmpty()) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("itemName", cat.getString("categoryName"));
			item.put("weather", weather == null ? "" : weather);
			item.put("addUserName", users.toString());
			item.put("supervisionEngineer", org.getString("supervisionEngineer"));
			item.put("contentList", contents);
			list.add(item);
		}
		return list;
	}

	static void journalDetail(StubServer.Req r) throws IOException {
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		if (org == null || !org.getJSONArray("members").contains(r.p("userName"))) {
			notFound(r, "没有该项目的权限");
			return;
		}
		JSONObject res = env();
		res.put("list", dailyRecord(org, r.p("typeId"), r.p("date")));
		r.json(res);
	}

	/** 项目日志页（WebView）：orgId、dailyTypeId、orgDailyRecordDate */
	static void dailyRecordPage(StubServer.Req r) throws IOException {
		JSONObject org = Store.find("wlOrgs", "orgId", r.p("orgId"));
		JSONObject type = Store.find("wlTypes", "typeId", r.p("dailyTypeId"));
		String date = r.p("orgDailyRecordDate");
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>项目日志</title></head><body>");
		if (org == null || type == null) {
			h.append("<p>没有该项目或日志类型</p>");
		} else {
			h.append("<h2>").append(org.getString("orgName")).append(" ").append(type.getString("typeName")).append("</h2><p>")
					.append(date).append("</p>");
			JSONArray list = dailyRecord(org, type.getString("typeId"), date);
			if (list.isEmpty()) {
				h.append("<p>当日没有日志</p>");
			}
			for (Object o : list) {
				JSONObject item = (JSONObject) o;
				h.append("<h3>").append(item.getString("itemName")).append("</h3><p>填写人：").append(item.getString("addUserName"))
						.append(" 天气：").append(item.getString("weather")).append(" 监理工程师：")
						.append(item.getString("supervisionEngineer")).append("</p>");
				for (Object c : item.getJSONArray("contentList")) {
					h.append("<p>").append(((JSONObject) c).getString("content")).append("</p>");
				}
			}
		}
		r.bytes(200, "text/html;charset=UTF-8", h.append("</body></html>").toString().getBytes("UTF-8"));
	}
}
