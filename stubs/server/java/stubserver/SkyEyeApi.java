// Part of the replacement of the app's backend (stubs/server): sky eye, business cards, web pages, web login,
// written from the client code that calls them (SkyEyeHttp, AddressBookHttp.getStuffInfoFromSkyEye, business_card
// HttpUtils, XianglanHttp) and the pages its web views open (JG appCheckLog, QY compCardApp, KQ attendanceApp).
// Store keys (seed/skyeye.json): tyAreas (省/市/区), tyProjects (企业的项目: 地区、金额、参建单位、本企业人员与职务、
// 收款、进展/风险/业主评价记录), tyNews; bcCards (个人名片), bcWallpapers, bcHolders (各人的企业名片夹: 收藏与背景墙),
// bcCompanies (企业名片: 管理员、启动页、首页模板、功能导航), bcStartUps, bcIndexTemplates; webLogins (网页版登录二维码,
// 网页一方放入 {state: wait}, 扫码确认后 state=confirmed、username).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.FILE_HOST;
import static stubserver.StubServer.encode;
import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;
import static stubserver.StubServer.signed;

final class SkyEyeApi {
	/** 企业名片查询每页条数 */
	static final int PAGE = 10;
	/** 企业名片页（首页模板标记 fanWenTemplet）；comName 在 companyId 之前，扫码时取 companyId= 之后的全部作企业 ID */
	static final String CARD_PAGE = "http://qy.buildcloud.example/compCardApp/fanWenTemplet?comName=%s&companyId=%s";

	private SkyEyeApi() {
	}

	static void register() {
		route("SunInterface/ty/getPreview.do", SkyEyeApi::preview);
		route("SunInterface/ty/queryDistrict.do", SkyEyeApi::districts);
		route("SunInterface/ty/queryProject.do", SkyEyeApi::queryProject);
		route("SunInterface/ty/getProjectDtl.do", SkyEyeApi::projectDetail);
		route("SunInterface/ty/queryProjectReceipts.do", SkyEyeApi::receipts);
		route("SunInterface/ty/queryProjectUsers.do", SkyEyeApi::projectUsers);
		route("SunInterface/ty/queryProjectNews.do", SkyEyeApi::news);
		route("SunInterface/ty/getNewsDetails.do", SkyEyeApi::newsDetail);
		route("SunInterface/ty/queryProjectProgress.do", SkyEyeApi::progress);
		route("SunInterface/ty/queryUserJobDeatils.do", SkyEyeApi::userJobs);
		route("appCheckLog/schedulePic", SkyEyeApi::schedulePage);
		route("appCheckLog/checkCalendar", SkyEyeApi::calendarPage);

		route("SunInterface/getPersonalInfoV03.do", SkyEyeApi::personalCard);
		route("SunInterface/updatePersonalInfoV03.do", SkyEyeApi::updateCard);
		route("SunInterface/personWallPaper/getWallPaperList.do", SkyEyeApi::wallpapers);
		route("SunInterface/personWallPaper/doSetPersonWallPaper.do", SkyEyeApi::setWallpaper);
		route("SunInterface/getMyEntBusCard.do", SkyEyeApi::myCompanyCards);
		route("SunInterface/entBusCardInfo/queryEntComPany.do", SkyEyeApi::searchCompany);
		route("SunInterface/entBusCardInfo/doCheckIsEntBusCardAdmin.do", SkyEyeApi::checkAdmin);
		route("SunInterface/entBusCardInfo/getEntBusCardInfo.do", SkyEyeApi::companyCardInfo);
		route("SunInterface/entBusCardInfo/getStartUpList.do", r -> templates(r, "bcStartUps", true));
		route("SunInterface/entBusCardInfo/getIndexTempList.do", r -> templates(r, "bcIndexTemplates", false));
		route("SunInterface/entBusCardInfo/doSaveStartUpInfo.do", r -> saveTemplate(r, "bcStartUps", "startUpId"));
		route("SunInterface/entBusCardInfo/doSaveindexTemp.do", r -> saveTemplate(r, "bcIndexTemplates", "indexTempletId"));
		route("SunInterface/entBusCardInfo/getIndexModelList.do", SkyEyeApi::functionModels);
		route("SunInterface/entBusCardInfo/doSaveIndexModelList.do", SkyEyeApi::saveFunctionModels);
		route("compCardApp/fanWenTemplet", SkyEyeApi::companyPage);

		route("SunInterface/getWeblogin.do", SkyEyeApi::webLogin);
		route("attendanceApp/selectOrganization", SkyEyeApi::attendancePage);
	}

	// ---- 公用 ----

	static long millis(String day) {
		try {
			return new SimpleDateFormat(day.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(day).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad date " + day, e);
		}
	}

	static JSONObject list(List<?> items) {
		JSONObject o = env();
		o.put("list", items);
		return o;
	}

	static JSONObject project(String id) {
		return Store.find("tyProjects", "projectId", id);
	}

	static JSONObject area(JSONObject p) {
		for (Object o : Store.list("tyAreas")) {
			for (Object d : ((JSONObject) o).getJSONArray("districts")) {
				if (((JSONObject) d).getString("districtId").equals(p.getString("districtId"))) {
					return (JSONObject) o;
				}
			}
		}
		throw new IllegalStateException("no area for " + p.getString("projectId"));
	}

	/** 企业 entId 的项目；只给该企业的人看 */
	static List<JSONObject> projects(String username, String entId) {
		List<JSONObject> out = new ArrayList<>();
		JSONObject u = Store.user(username);
		if (u != null && u.getString("companyId").equals(entId)) {
			for (Object o : Store.list("tyProjects")) {
				if (entId.equals(((JSONObject) o).getString("entId"))) {
					out.add((JSONObject) o);
				}
			}
		}
		return out;
	}

	static int percent(double part, double total) {
		return total <= 0 ? 0 : (int) Math.round(part * 100 / total);
	}

	static double received(JSONObject p) {
		double sum = 0;
		for (Object o : p.getJSONArray("receipts")) {
			sum += ((JSONObject) o).getDoubleValue("amt");
		}
		return sum;
	}

	/** 某类记录（progress 进展、risk 风险、comment 业主评价）按日期新的在前 */
	static List<JSONObject> records(JSONObject p, String kind) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : p.getJSONArray("records")) {
			if (kind.equals(((JSONObject) o).getString("kind"))) {
				out.add((JSONObject) o);
			}
		}
		out.sort(Comparator.comparing((JSONObject o) -> o.getString("date")).reversed());
		return out;
	}

	static List<JSONObject> projectNews(String projectId) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : Store.list("tyNews")) {
			if (((JSONObject) o).getString("projectId").equals(projectId)) {
				out.add((JSONObject) o);
			}
		}
		out.sort(Comparator.comparing((JSONObject o) -> o.getString("date")).reversed());
		return out;
	}

	/** 详情里的"最新一条"：{id,title,date(毫秒),imgUrl} */
	static JSONObject latest(List<JSONObject> items) {
		if (items.isEmpty()) {
			return null;
		}
		JSONObject i = items.get(0);
		JSONObject o = new JSONObject(true);
		o.put("id", i.getString("id"));
		o.put("title", i.getString("title"));
		o.put("date", millis(i.getString("date")));
		o.put("imgUrl", i.getString("imgUrl"));
		return o;
	}

	static void html(StubServer.Req r, int status, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
		r.bytes(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- 天眼 ----

	/** 本企业项目按省、市汇总：省名 URL 编码，城市带项目数 */
	static void preview(StubServer.Req r) throws IOException {
		Map<String, JSONObject> provinces = new LinkedHashMap<>();
		for (JSONObject p : projects(r.p("username"), r.p("entId"))) {
			JSONObject a = area(p);
			JSONObject prov = provinces.computeIfAbsent(a.getString("provinceId"), k -> {
				JSONObject o = new JSONObject(true);
				o.put("provinceId", k);
				o.put("provinceName", encode(a.getString("provinceName")));
				o.put("dtlList", new JSONArray());
				return o;
			});
			JSONObject city = null;
			for (Object c : prov.getJSONArray("dtlList")) {
				if (((JSONObject) c).getString("cityId").equals(a.getString("cityId"))) {
					city = (JSONObject) c;
				}
			}
			if (city == null) {
				city = new JSONObject(true);
				city.put("cityId", a.getString("cityId"));
				city.put("city", a.getString("city"));
				city.put("proNum", 0);
				prov.getJSONArray("dtlList").add(city);
			}
			city.put("proNum", city.getIntValue("proNum") + 1);
		}
		r.json(list(new ArrayList<>(provinces.values())));
	}

	static void districts(StubServer.Req r) throws IOException {
		JSONObject a = Store.find("tyAreas", "cityId", r.p("cityId"));
		r.json(list(a == null ? new JSONArray() : a.getJSONArray("districts")));
	}

	/** 按项目名（包含）、省、市、区筛本企业的项目 */
	static void queryProject(StubServer.Req r) throws IOException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : projects(r.p("username"), r.p("entId"))) {
			JSONObject a = area(p);
			if ((r.p("projName") == null || p.getString("projectName").contains(r.p("projName")))
					&& (r.p("provinceId") == null || r.p("provinceId").equals(a.getString("provinceId")))
					&& (r.p("cityId") == null || r.p("cityId").equals(a.getString("cityId")))
					&& (r.p("districtId") == null || r.p("districtId").equals(p.getString("districtId")))) {
				JSONObject o = new JSONObject(true);
				o.put("projectId", p.getString("projectId"));
				o.put("projectName", p.getString("projectName"));
				o.put("orgId", p.getString("orgId"));
				out.add(o);
			}
		}
		r.json(list(out));
	}

	static void projectDetail(StubServer.Req r) throws IOException {
		JSONObject p = project(r.p("projectId"));
		if (p == null || Store.user(r.p("username")) == null) {
			r.json(fail(404, "项目不存在"));
			return;
		}
		JSONObject b = new JSONObject(true);
		b.put("projectName", p.getString("projectName"));
		b.put("id", p.getString("projectId"));
		for (String k : new String[]{"investmentVa", "scope", "startDate", "planEndDate"}) {
			b.put(k, p.getString(k));
		}
		b.put("orgUserNum", p.getJSONArray("users").size());
		b.put("receiptAmtPercent", percent(received(p), p.getDoubleValue("totalAmt")) + "%");
		String[][] latest = {{"projectProgress", "progress"}, {"riskWarning", "risk"}, {"propietorComment", "comment"}};
		for (String[] l : latest) {
			JSONObject o = latest(records(p, l[1]));
			if (o != null) {
				b.put(l[0], o);
			}
		}
		JSONObject n = latest(projectNews(p.getString("projectId")));
		if (n != null) {
			b.put("projectNews", n);
		}
		JSONArray parts = new JSONArray();
		for (Object o : p.getJSONArray("parts")) {
			JSONObject part = (JSONObject) o;
			JSONObject q = new JSONObject(true);
			q.put("orgId", part.getString("orgId"));
			q.put("orgName", part.getString("orgName"));
			q.put("orgdti", part.getJSONArray("units"));
			parts.add(q);
		}
		b.put("partList", parts);
		JSONObject o = env();
		o.put("bean", b);
		r.json(o);
	}

	/** 收款：总额、已收、百分比与明细；没有日期的明细 date 为 "null"（键名照客户端） */
	static void receipts(StubServer.Req r) throws IOException {
		JSONObject p = project(r.p("projectId"));
		if (p == null) {
			r.json(fail(404, "项目不存在"));
			return;
		}
		JSONArray dtl = new JSONArray();
		for (Object o : p.getJSONArray("receipts")) {
			JSONObject i = (JSONObject) o;
			JSONObject d = new JSONObject(true);
			d.put("date", i.getString("date") == null ? "null" : (Object) millis(i.getString("date")));
			d.put("name", i.getString("name"));
			d.put("amt", i.getString("amt"));
			dtl.add(d);
		}
		double got = received(p);
		JSONObject b = new JSONObject(true);
		b.put("totalAmt", p.getString("totalAmt"));
		b.put("totalReceptedAmt", got == Math.rint(got) ? String.valueOf((long) got) : String.valueOf(got));
		b.put("totalReceptedPercen", percent(got, p.getDoubleValue("totalAmt")) + "%");
		b.put("dtlListl", dtl);
		JSONObject o = env();
		o.put("bean", b);
		r.json(o);
	}

	/** 项目中本企业的人员：姓名、电话取自用户表，职务为项目上的（逗号连接） */
	static void projectUsers(StubServer.Req r) throws IOException {
		JSONObject p = project(r.p("projectId"));
		List<JSONObject> out = new ArrayList<>();
		for (Object o : p == null ? new JSONArray() : p.getJSONArray("users")) {
			JSONObject pu = (JSONObject) o;
			JSONObject u = Store.user(pu.getString("userName"));
			JSONObject i = new JSONObject(true);
			i.put("userName", u.getString("username"));
			i.put("realName", u.getString("name"));
			i.put("headImgUrl", u.getString("headPic").isEmpty() ? "" : FILE_HOST + "files/" + u.getString("headPic"));
			i.put("telphone", u.getString("mobile").isEmpty() ? "null" : u.getString("mobile"));
			i.put("userJob", pu.getString("userJob"));
			out.add(i);
		}
		r.json(list(out));
	}

	static void news(StubServer.Req r) throws IOException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : projectNews(r.p("projectId"))) {
			JSONObject o = new JSONObject(true);
			o.put("id", n.getString("id"));
			o.put("title", n.getString("title"));
			o.put("date", millis(n.getString("date")));
			o.put("imgUrl", n.getString("imgUrl"));
			out.add(o);
		}
		r.json(list(out));
	}

	static void newsDetail(StubServer.Req r) throws IOException {
		JSONObject n = Store.find("tyNews", "id", r.p("id"));
		if (n == null) {
			r.json(fail(404, "新闻不存在"));
			return;
		}
		JSONObject o = env();
		o.put("id", n.getString("id"));
		o.put("newsTitle", n.getString("title"));
		o.put("newsDate", n.getString("date"));
		o.put("imgpath", n.getString("imgUrl"));
		o.put("newsContent", n.getString("content"));
		r.json(o);
	}

	static void progress(StubServer.Req r) throws IOException {
		JSONObject p = project(r.p("projectId"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : p == null ? new ArrayList<JSONObject>() : records(p, "progress")) {
			JSONObject o = new JSONObject(true);
			for (String k : new String[]{"title", "content", "date", "imgUrl"}) {
				o.put(k, i.getString(k));
			}
			out.add(o);
		}
		r.json(list(out));
	}

	/** 人员在天眼各项目中的职务（通讯录里点人时看）：bean 与顶层 list 都带项目列表 */
	static void userJobs(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONArray projects = new JSONArray();
		for (Object o : Store.list("tyProjects")) {
			JSONObject p = (JSONObject) o;
			for (Object x : p.getJSONArray("users")) {
				JSONObject pu = (JSONObject) x;
				if (pu.getString("userName").equals(u.getString("username"))) {
					JSONObject j = new JSONObject(true);
					j.put("projectname", p.getString("projectName"));
					j.put("userprojectjob", pu.getString("userJob"));
					projects.add(j);
				}
			}
		}
		JSONObject b = new JSONObject(true);
		b.put("username", u.getString("username"));
		b.put("realName", u.getString("name"));
		b.put("mobile", u.getString("mobile"));
		b.put("email", u.getString("email"));
		b.put("roleNote", u.getString("position"));
		b.put("prolist", JSON.parseArray(projects.toJSONString()));
		JSONObject o = list(projects);
		o.put("bean", b);
		r.json(o);
	}

	static JSONObject projectByOrg(String orgId) {
		return Store.find("tyProjects", "orgId", orgId);
	}

	/** 形象进度：项目部的进展记录与图片 */
	static void schedulePage(StubServer.Req r) throws IOException {
		JSONObject p = projectByOrg(r.p("orgId"));
		if (p == null) {
			html(r, 404, "无此项目部", "<p>无此项目部</p>");
			return;
		}
		StringBuilder b = new StringBuilder("<h3>" + p.getString("projectName") + "</h3><ul>");
		for (JSONObject i : records(p, "progress")) {
			b.append("<li>").append(i.getString("date")).append(' ').append(i.getString("title"))
					.append("：").append(i.getString("content")).append("</li>");
		}
		html(r, 200, "形象进度", b.append("</ul>").toString());
	}

	/** 施工日志日历：有记录的日期 */
	static void calendarPage(StubServer.Req r) throws IOException {
		JSONObject p = projectByOrg(r.p("orgId"));
		if (p == null) {
			html(r, 404, "无此项目部", "<p>无此项目部</p>");
			return;
		}
		StringBuilder b = new StringBuilder("<h3>" + p.getString("projectName") + "</h3><ul>");
		List<JSONObject> all = new ArrayList<>();
		for (Object o : p.getJSONArray("records")) {
			all.add((JSONObject) o);
		}
		all.sort(Comparator.comparing((JSONObject o) -> o.getString("date")));
		for (JSONObject i : all) {
			b.append("<li>").append(i.getString("date")).append(' ').append(i.getString("title")).append("</li>");
		}
		html(r, 200, "施工日志", b.append("</ul>").toString());
	}

	// ---- 个人名片 ----

	static JSONObject card(String username) {
		JSONObject u = Store.user(username);
		if (u == null) {
			return null;
		}
		JSONObject c = Store.find("bcCards", "userName", username);
		if (c == null) {
			c = new JSONObject(true);
			c.put("userName", username);
			c.put("visitCount", 0);
			Store.list("bcCards").add(c);
		}
		// 名片上没填的取个人资料
		String[][] defaults = {{"realName", "name"}, {"position", "position"}, {"companyName", "company"},
				{"email", "email"}, {"fax", "fax"}, {"telePhone1", "tel"}};
		for (String[] d : defaults) {
			if (c.getString(d[0]) == null) {
				c.put(d[0], u.getString(d[1]));
			}
		}
		return c;
	}

	static JSONObject wallpaper(String id) {
		return Store.find("bcWallpapers", "id", id);
	}

	static String fileUrl(String key, String color) throws IOException {
		if (Store.file(key) == null) {
			Store.putFile(key, StartApi.png(360, 640, Integer.parseInt(color.substring(1), 16), null), "image/png");
		}
		return FILE_HOST + "files/" + key;
	}

	/** 名片：isScan=1 且不是看自己的，访问数加一 */
	static void personalCard(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		JSONObject u = Store.user(user);
		JSONObject c = card(user);
		if (c == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		if ("1".equals(r.p("isScan")) && !user.equals(r.p("fromUserName"))) {
			c.put("visitCount", c.getIntValue("visitCount") + 1);
		}
		JSONObject o = env();
		o.put("id", user);
		o.put("userName", user);
		for (String k : new String[]{"realName", "position", "companyName", "description", "telePhone1", "telePhone2",
				"telePhone3", "email", "fax", "visitCount", "wallPaperId", "wallPaperName", "wallPaperUrl"}) {
			o.put(k, c.get(k) == null ? "" : c.get(k));
		}
		o.put("regTelePhone", u.getString("mobile"));
		JSONArray phones = new JSONArray();
		for (String k : new String[]{"telePhone1", "telePhone2", "telePhone3"}) {
			if (c.getString(k) != null && !c.getString(k).isEmpty()) {
				phones.add(c.getString(k));
			}
		}
		o.put("phoneList", phones);
		r.json(o);
	}

	static void updateCard(StubServer.Req r) throws IOException {
		JSONObject c = card(r.p("userName"));
		if (c == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		if (r.p("realName") == null || r.p("realName").trim().isEmpty()) {
			r.json(fail(404, "姓名不能为空"));
			return;
		}
		for (String k : new String[]{"realName", "position", "companyName", "description", "telePhone1", "telePhone2",
				"telePhone3", "email", "fax"}) {
			if (r.p(k) != null) {
				c.put(k, r.p(k));
			}
		}
		r.json(env());
	}

	/** 背景墙列表：第一格是"自定义"（上传的图，没有时地址为空），其后为系统背景墙；type 0 个人、1 企业名片夹 */
	static void wallpapers(StubServer.Req r) throws IOException {
		String user = r.p("userName"), type = r.p("type");
		if (Store.user(user) == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONArray out = new JSONArray();
		JSONObject custom = new JSONObject(true);
		custom.put("id", "custom" + type + "_" + user);
		custom.put("name", "自定义");
		custom.put("url", uploaded("personWallPaperFile", "userName", user, type));
		custom.put("defFlag", 1);
		out.add(custom);
		for (Object o : Store.list("bcWallpapers")) {
			JSONObject w = (JSONObject) o;
			out.add(item(w, fileUrl("wallpaper/" + w.getString("id") + ".png", w.getString("color"))));
		}
		JSONObject o = env();
		o.put("dataList", out);
		r.json(o);
	}

	static JSONObject item(JSONObject w, String url) {
		JSONObject i = new JSONObject(true);
		i.put("id", w.getString("id"));
		i.put("name", w.getString("name"));
		i.put("url", url);
		i.put("defFlag", 0);
		i.put("linkAddress", w.getString("linkAddress") == null ? "" : w.getString("linkAddress"));
		return i;
	}

	/** 最近一次按 fragmentType 上传给 owner 的图（PhotoApi 的分片上传记在 uploads 里），没有时为空串 */
	static String uploaded(String fragmentType, String ownerKey, String owner, String type) {
		String url = "";
		for (Object o : Store.map("uploads").values()) {
			JSONObject up = (JSONObject) o;
			if (fragmentType.equals(up.getString("fragmentType")) && owner.equals(up.getString(ownerKey))
					&& (type == null || type.equals(up.getString("type"))) && up.getString("url") != null) {
				url = up.getString("url");
			}
		}
		return url;
	}

	/** 换背景墙：type 0 换个人名片的，1 换自己企业名片夹的 */
	static void setWallpaper(StubServer.Req r) throws IOException {
		String user = r.p("userName"), id = r.p("wallPaperId");
		JSONObject w = wallpaper(id);
		String name = w != null ? w.getString("name") : id != null && id.startsWith("custom") ? "自定义" : null;
		JSONObject target = "1".equals(r.p("type")) ? holder(user) : card(user);
		if (target == null || name == null) {
			r.json(fail(404, "背景墙不存在"));
			return;
		}
		target.put("wallPaperId", id);
		target.put("wallPaperName", name);
		target.put("wallPaperUrl", r.p("wallPaperUrl"));
		r.json(env());
	}

	// ---- 企业名片 ----

	/** 某人的企业名片夹：收藏的企业（默认是自己的企业）与背景墙 */
	static JSONObject holder(String username) {
		JSONObject u = Store.user(username);
		if (u == null) {
			return null;
		}
		JSONObject h = Store.find("bcHolders", "userName", username);
		if (h == null) {
			h = new JSONObject(true);
			h.put("userName", username);
			JSONArray fav = new JSONArray();
			if (Store.find("bcCompanies", "id", u.getString("companyId")) != null) {
				fav.add(u.getString("companyId"));
			}
			h.put("favorites", fav);
			Store.list("bcHolders").add(h);
		}
		return h;
	}

	static JSONObject company(String id) {
		return Store.find("bcCompanies", "id", id);
	}

	static JSONObject cardBean(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("id", c.getString("id"));
		o.put("name", c.getString("name"));
		o.put("logo", c.getString("logo"));
		o.put("url", String.format(CARD_PAGE, encode(c.getString("name")), c.getString("id")));
		o.put("address", c.getString("address"));
		o.put("visitCount", c.getIntValue("visitCount"));
		o.put("isOpen", true);
		return o;
	}

	static void myCompanyCards(StubServer.Req r) throws IOException {
		JSONObject h = holder(r.p("userName"));
		if (h == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONArray list = new JSONArray();
		for (Object id : h.getJSONArray("favorites")) {
			list.add(cardBean(company((String) id)));
		}
		JSONObject o = env();
		for (String k : new String[]{"wallPaperId", "wallPaperName", "wallPaperUrl"}) {
			o.put(k, h.getString(k) == null ? "" : h.getString(k));
		}
		o.put("dataList", list);
		r.json(o);
	}

	/** 按名称（包含）查企业名片，每页 PAGE 条，page 从 1 起 */
	static void searchCompany(StubServer.Req r) throws IOException {
		String key = r.p("name") == null ? "" : r.p("name").trim();
		int page = Math.max(1, Integer.parseInt(r.p("page")));
		List<JSONObject> hits = new ArrayList<>();
		for (Object o : Store.list("bcCompanies")) {
			if (((JSONObject) o).getString("name").contains(key)) {
				hits.add(cardBean((JSONObject) o));
			}
		}
		JSONObject o = env();
		o.put("dataList", hits.subList(Math.min(hits.size(), (page - 1) * PAGE), Math.min(hits.size(), page * PAGE)));
		o.put("totalCnt", hits.size());
		r.json(o);
	}

	static void checkAdmin(StubServer.Req r) throws IOException {
		JSONObject c = company(r.p("entId"));
		if (c == null) {
			r.json(fail(404, "企业不存在"));
			return;
		}
		JSONObject o = env();
		o.put("hasPermission", String.valueOf(c.getJSONArray("admins").contains(r.p("userName"))));
		r.json(o);
	}

	/** 模板的图：种子里的颜色生成 */
	static String templateUrl(String list, JSONObject t) throws IOException {
		return fileUrl(list + "/" + t.getString("id") + ".png", t.getString("color"));
	}

	static void companyCardInfo(StubServer.Req r) throws IOException {
		JSONObject c = company(r.p("entId"));
		if (c == null) {
			r.json(fail(404, "企业不存在"));
			return;
		}
		JSONObject s = Store.find("bcStartUps", "id", c.getString("startUpId"));
		JSONObject t = Store.find("bcIndexTemplates", "id", c.getString("indexTempletId"));
		JSONObject o = env();
		o.put("startUpName", s.getString("name"));
		o.put("startUpId", s.getString("id"));
		o.put("startUpUrl", templateUrl("bcStartUps", s));
		o.put("indexTempletName", t.getString("name"));
		o.put("indexTempletId", t.getString("id"));
		o.put("indexTempletUrl", templateUrl("bcIndexTemplates", t));
		r.json(o);
	}

	/** 启动页模板（第一格"自定义"：上传的启动页）与首页模板列表 */
	static void templates(StubServer.Req r, String list, boolean custom) throws IOException {
		if (company(r.p("entId")) == null) {
			r.json(fail(404, "企业不存在"));
			return;
		}
		JSONArray out = new JSONArray();
		if (custom) {
			JSONObject i = new JSONObject(true);
			i.put("id", "custom_" + r.p("entId"));
			i.put("name", "自定义");
			i.put("url", uploaded("entBuscardStartIndex", "entId", r.p("entId"), null));
			i.put("defFlag", 1);
			out.add(i);
		}
		for (Object o : Store.list(list)) {
			out.add(item((JSONObject) o, templateUrl(list, (JSONObject) o)));
		}
		JSONObject o = env();
		o.put("dataList", out);
		r.json(o);
	}

	static void saveTemplate(StubServer.Req r, String list, String field) throws IOException {
		JSONObject c = company(r.p("entId"));
		String id = r.p("tempId");
		if (c == null || (Store.find(list, "id", id) == null && !("custom_" + r.p("entId")).equals(id))) {
			r.json(fail(404, "模板不存在"));
			return;
		}
		c.put(field, id);
		r.json(env());
	}

	static void functionModels(StubServer.Req r) throws IOException {
		JSONObject c = company(r.p("entId"));
		if (c == null) {
			r.json(fail(404, "企业不存在"));
			return;
		}
		JSONObject o = env();
		o.put("dataList", c.getJSONArray("models"));
		r.json(o);
	}

	/** 保存功能导航（isShow 0 显示、1 关闭；按给出的顺序）：只认已有的功能名 */
	static void saveFunctionModels(StubServer.Req r) throws IOException {
		JSONObject c = company(r.p("entId"));
		JSONArray models;
		try {
			models = JSON.parseArray(r.p("jsonData"));
		} catch (RuntimeException e) {
			models = null;
		}
		if (c == null || models == null || models.size() != c.getJSONArray("models").size()) {
			r.json(fail(404, "参数错误"));
			return;
		}
		JSONArray saved = new JSONArray();
		for (Object o : models) {
			JSONObject m = (JSONObject) o;
			boolean known = false;
			for (Object k : c.getJSONArray("models")) {
				known |= ((JSONObject) k).getString("name").equals(m.getString("name"));
			}
			if (!known) {
				r.json(fail(404, "没有该功能：" + m.getString("name")));
				return;
			}
			JSONObject s = new JSONObject(true);
			s.put("name", m.getString("name"));
			s.put("isShow", m.getIntValue("isShow"));
			s.put("order", m.getIntValue("order"));
			saved.add(s);
		}
		c.put("models", saved);
		r.json(env());
	}

	/** 企业名片首页：首页模板、显示的功能导航（isShow 为 0 的）；每次打开访问数加一 */
	static void companyPage(StubServer.Req r) throws IOException {
		JSONObject c = company(r.p("companyId"));
		if (c == null) {
			html(r, 404, "企业名片", "<p>该企业没有名片</p>");
			return;
		}
		c.put("visitCount", c.getIntValue("visitCount") + 1);
		JSONObject t = Store.find("bcIndexTemplates", "id", c.getString("indexTempletId"));
		StringBuilder b = new StringBuilder("<div class=\"" + (t == null ? "custom" : t.getString("id")) + "\"><h2>"
				+ c.getString("name") + "</h2><p>" + c.getString("address") + "</p><p>访问量 " + c.getIntValue("visitCount")
				+ "</p><ul>");
		for (Object o : c.getJSONArray("models")) {
			if (((JSONObject) o).getIntValue("isShow") == 0) {
				b.append("<li>").append(((JSONObject) o).getString("name")).append("</li>");
			}
		}
		html(r, 200, c.getString("name"), b.append("</ul></div>").toString());
	}

	// ---- 扫码登录网页版 ----

	/** qrcode 为网页版二维码去掉 #weblogin# 后的 32 位；code = MD5(imei&username&key=密码 MD5) */
	static void webLogin(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		String base = "imei=" + r.p("imei") + "&username=" + r.p("username") + "&key=";
		if (u == null || !(signed(r, base + u.getString("pwd")) || signed(r, base + u.getString("pwd").toUpperCase()))) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONObject q = Store.map("webLogins").getJSONObject(r.p("qrcode"));
		if (q == null || !"wait".equals(q.getString("state"))) {
			r.json(fail(201, "二维码不存在"));
			return;
		}
		q.put("state", "confirmed");
		q.put("username", u.getString("username"));
		JSONObject o = env();
		o.put("result", 1);
		r.json(o);
	}

	// ---- 移动考勤 ----

	/** 选择考勤的项目部：列出该人所在的天眼项目；页面调 positionInter.getPosition() 取位置，客户端回调 setAndroidAdd */
	static void attendancePage(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		if (Store.user(user) == null) {
			html(r, 404, "移动考勤", "<p>用户不存在</p>");
			return;
		}
		StringBuilder b = new StringBuilder("<p id=\"position\">正在定位…</p><ul>");
		for (Object o : Store.list("tyProjects")) {
			JSONObject p = (JSONObject) o;
			for (Object x : p.getJSONArray("users")) {
				if (((JSONObject) x).getString("userName").equals(user)) {
					b.append("<li data-org=\"").append(p.getString("orgId")).append("\">").append(p.getString("projectName"))
							.append("</li>");
				}
			}
		}
		b.append("</ul><script>function setAndroidAdd(s){document.getElementById('position').innerHTML=s;}"
				+ "function appGoBack(){history.back();}positionInter.getPosition();</script>");
		html(r, 200, "移动考勤", b.toString());
	}
}
