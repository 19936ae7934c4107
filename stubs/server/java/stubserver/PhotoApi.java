// Part of the replacement of the app's backend (stubs/server): site photos, document cabinet, data centre,
// and the fragmented upload that every area uses, written from the client code that calls them.
// Store keys (seed/photo.json): photoProjects, photoUnits (参建单位: members, roles, photo types and items),
// photos, archiveDirs, archiveFiles, processFiles, dailyPhotos, idolTypes, idolDirs, idolFiles, userSamples;
// uploads (guid → announced fields, received bytes, result) is made at run time.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.StubServer.FILE_HOST;
import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;
import static stubserver.StubServer.signed;

final class PhotoApi {
	/** 照片列表每页条数（getProjectPic 的 pageNum、queryProjectPhotoList 的 pageIndex） */
	static final int PAGE = 20;

	private PhotoApi() {
	}

	static void register() {
		route("SunInterface/getMyProjectList.do", PhotoApi::myProjects);
		route("SunInterface/getProjectPic.do", PhotoApi::projectPic);
		route("SunInterface/doChatFileFragmentAppAction.do", PhotoApi::announce);
		route("SunInterface/doChatFileFragmentAction.do", PhotoApi::fragment);
		route("SunInterface/ty/getMyEnts.do", PhotoApi::myEnts);
		route("orgform/queryOrgListByEntId.do", r -> r.json(list(myUnits(r.p("userName"), r.p("entId"), null))));
		route("orgform/queryProject.do", r -> r.json(list(myUnits(r.p("userName"), r.p("entId"), r.p("projectName")))));
		route("orgform/queryPartList.do", PhotoApi::partList);
		route("orgform/getFilePowers.do", PhotoApi::filePowers);
		route("orgform/queryArchiveDirList.do", PhotoApi::archiveDirs);
		route("orgform/queryArchiveFileList.do", r -> r.json(list(files("archiveFiles", r.p("orgId"), null, r.p("fileName")))));
		route("orgform/queryUnArchiveFileList.do", r -> r.json(list(files("processFiles", r.p("orgId"), r.p("fromOrgId"), null))));
		route("orgform/seachUnArchiveFile.do", r -> r.json(list(files("processFiles", r.p("orgId"), null, r.p("fileName")))));
		route("orgform/queryOrgPhotosList.do", PhotoApi::orgPhotos);
		route("orgform/queryProjectPhotoList.do", PhotoApi::photoList);
		route("orgform/searchProjectPhotoList.do", PhotoApi::searchPhotos);
		route("orgform/queryDailyRecordList.do", PhotoApi::dailyPhotos);
		route("orgform/seachDailyRecordList.do", PhotoApi::dailyPhotos);
		route("serverInterface/getFirstTypeContoller.do", PhotoApi::idolTypes);
		route("serverInterface/getFileDirectoryContoller.do", PhotoApi::idolDirectory);
		route("serverInterface/queryUserUploadContoller.do", PhotoApi::userSamples);
	}

	// ---- 公用 ----

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad time " + time, e);
		}
	}

	static boolean has(JSONObject o, String key, String value) {
		JSONArray a = o.getJSONArray(key);
		return a != null && a.contains(value);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	static List<JSONObject> all(String list, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : Store.list(list)) {
			if (p.test((JSONObject) o)) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	static JSONObject list(List<JSONObject> items) {
		JSONObject o = env();
		o.put("list", items);
		return o;
	}

	static JSONObject unit(String orgId) {
		return Store.find("photoUnits", "orgId", orgId);
	}

	/** 文件地址：FILE_HOST/files/<key> */
	static String url(String key) {
		return FILE_HOST + "files/" + key;
	}

	/** 照片地址：上传的照片有文件；种子中的照片没有文件（地址照给，取不到时客户端显示默认图） */
	static String picUrl(JSONObject p) {
		return url(p.containsKey("key") ? p.getString("key") : "photo/" + p.getString("id") + ".jpg");
	}

	static String fileUrl(JSONObject f) {
		return f.containsKey("key") ? url(f.getString("key")) : url("cabinet/" + f.getString("id") + f.getString("type"));
	}

	/**
	 * 照片对某人是否可见：上传者本人总可见；state 1 参建单位可见，0 本企业可见（看的人所在企业与上传者相同），
	 * 2 现场人员可见（看的人在项目的现场人员中）
	 */
	static boolean visible(JSONObject photo, String user, String entId) {
		if (user != null && user.equals(photo.getString("username"))) {
			return true;
		}
		switch (photo.getIntValue("state")) {
			case 1:
				return true;
			case 0:
				return entId != null && entId.equals(photo.getString("entId"));
			default:
				JSONObject project = Store.find("photoProjects", "projectId", unit(photo.getString("orgId")).getString("projectId"));
				return user != null && has(project, "sitePersons", user);
		}
	}

	static String entOf(String user) {
		JSONObject u = Store.user(user);
		return u == null ? null : u.getString("companyId");
	}

	static List<JSONObject> photos(String orgId, String typeId, String itemId, String user, String entId) {
		List<JSONObject> out = all("photos", p -> (orgId == null || orgId.equals(p.getString("orgId")))
				&& (empty(typeId) || typeId.equals(p.getString("typeId")))
				&& (empty(itemId) || itemId.equals(p.getString("itemId")))
				&& visible(p, user, entId));
		out.sort(Comparator.comparing((JSONObject p) -> p.getString("time")).reversed());
		return out;
	}

	static <T> List<T> page(List<T> l, String page) {
		int from = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	// ---- 工地拍照 ----

	/** 我的项目：我所在的参建单位（id = 单位 orgId），各带照片分类 flist（picNum = 我可见的张数）和分项 orgItemList */
	static void myProjects(StubServer.Req r) throws IOException {
		String user = r.p("username");
		if (!signed(r, StartApi.base(r))) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject u : all("photoUnits", u -> has(u, "members", user))) {
			JSONObject project = Store.find("photoProjects", "projectId", u.getString("projectId"));
			JSONObject p = new JSONObject(true);
			p.put("id", u.getString("orgId"));
			p.put("name", project.getString("projectName"));
			p.put("address", project.getString("projectAddress"));
			JSONArray flist = new JSONArray();
			for (Object t : u.getJSONArray("picTypes")) {
				JSONObject f = new JSONObject(true);
				f.put("id", ((JSONObject) t).getString("typeId"));
				f.put("name", ((JSONObject) t).getString("typeName"));
				f.put("isProgress", ((JSONObject) t).getIntValue("isProgress"));
				f.put("picNum", photos(u.getString("orgId"), f.getString("id"), null, user, entOf(user)).size());
				flist.add(f);
			}
			p.put("flist", flist);
			p.put("orgItemList", u.getJSONArray("items"));
			list.add(p);
		}
		r.json(list(list.toJavaList(JSONObject.class)));
	}

	/** 文件夹（分类 typeId，可带分项 ItemId）中我可见的照片，新的在前，按页 */
	static void projectPic(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		JSONArray list = new JSONArray();
		for (JSONObject p : page(photos(null, r.p("typeId"), r.p("ItemId"), user, entOf(user)), r.p("pageNum"))) {
			JSONObject o = new JSONObject(true);
			o.put("id", p.getString("id"));
			o.put("name", p.getString("name"));
			o.put("picDate", millis(p.getString("time")));
			o.put("picUrl", picUrl(p));
			o.put("picBreUrl", picUrl(p));
			o.put("photoTime", p.getString("photoTime"));
			o.put("photoAddress", p.getString("address"));
			list.add(o);
		}
		r.json(list(list.toJavaList(JSONObject.class)));
	}

	// ---- 分片上传：先报文件，再按序收片，收齐后按 fragmentType 入库 ----

	static void announce(StubServer.Req r) throws IOException {
		String guid = r.p("guid"), type = r.p("fragmentType");
		String user = r.p("username") != null ? r.p("username") : r.p("userName");
		boolean own = "projectFile".equals(type) || "materialSortFile".equals(type);
		if (empty(guid) || (own && Store.user(user) == null)) {
			r.json(fail(404, "参数错误"));
			return;
		}
		if ("materialSortFile".equals(type) && !canUpload(user, r.p("orgId"))) {
			r.json(fail(404, "没有上传文件权限"));
			return;
		}
		JSONObject up = new JSONObject(true);
		up.putAll(r.p);
		Store.map("uploads").put(guid, up);
		parts.put(guid, new TreeMap<>());
		JSONObject o = env();
		o.put("guid", guid);
		r.json(o);
	}

	/** 各 guid 已收到的片：片号 → 字节（不进 JSON 存储） */
	static final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<>();

	/** 收一片（头 guid、fragmentnum、fileSize，正文 file）；片可乱序到，字节数够 fileSize 即收齐 */
	static void fragment(StubServer.Req r) throws IOException {
		String guid = r.header("guid");
		TreeMap<Integer, byte[]> got = guid == null ? null : parts.get(guid);
		byte[] b = r.files.get("file");
		if (got == null || b == null) {
			r.json(fail(404, "上传失败"));
			return;
		}
		got.put(Integer.parseInt(r.header("fragmentnum")), b);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : got.values()) {
			all.write(part);
		}
		JSONObject o = env();
		if (all.size() < Long.parseLong(r.header("fileSize"))) {
			o.put("isAllFinish", "false");
		} else {
			o.put("isAllFinish", "true");
			o.putAll(finish(guid, Store.map("uploads").getJSONObject(guid), all.toByteArray()));
			parts.remove(guid);
		}
		r.json(o);
	}

	/** 收齐一个文件：存文件，按 fragmentType 记入相应列表；回 path（相对 FILE_HOST）、url、attatId */
	static JSONObject finish(String guid, JSONObject up, byte[] bytes) {
		String type = up.getString("filetype") != null ? up.getString("filetype") : up.getString("fileType");
		type = empty(type) ? "" : type.replace(".", "");
		String key = "upload/" + guid + (type.isEmpty() ? "" : "." + type);
		Store.putFile(key, bytes, "jpg".equals(type) || "jpeg".equals(type) ? "image/jpeg"
				: "png".equals(type) ? "image/png" : "application/octet-stream");
		String user = up.getString("username") != null ? up.getString("username") : up.getString("userName");
		String id = UUID.randomUUID().toString().replace("-", "");
		if ("projectFile".equals(up.getString("fragmentType"))) {
			JSONObject p = new JSONObject(true);
			p.put("id", id);
			p.put("orgId", up.getString("orgId"));
			p.put("typeId", up.getString("fid"));
			p.put("itemId", empty(up.getString("orgitemId")) ? "" : up.getString("orgitemId"));
			p.put("name", up.getString("filename"));
			p.put("time", now());
			p.put("photoTime", empty(up.getString("uploadTime")) ? now() : up.getString("uploadTime"));
			p.put("address", empty(up.getString("someWhere")) ? "" : up.getString("someWhere"));
			p.put("desc", empty(up.getString("desc")) ? "" : up.getString("desc"));
			p.put("state", up.getIntValue("state"));
			p.put("username", user);
			p.put("entId", entOf(user));
			p.put("key", key);
			Store.list("photos").add(p);
		} else if ("materialSortFile".equals(up.getString("fragmentType"))) {
			JSONObject f = new JSONObject(true);
			f.put("id", id);
			f.put("name", up.getString("filename"));
			f.put("type", "." + type);
			f.put("dirId", up.getString("parId"));
			f.put("orgId", up.getString("orgId"));
			f.put("time", now());
			f.put("username", user);
			f.put("key", key);
			Store.list("archiveFiles").add(f);
		}
		JSONObject o = new JSONObject(true);
		o.put("path", "files/" + key);
		o.put("url", url(key));
		o.put("attatId", guid);
		o.put("result", "1");
		up.putAll(o);
		return o;
	}

	// ---- 资料柜 ----

	/** 我所在的企业 */
	static void myEnts(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("userName"));
		List<JSONObject> list = new ArrayList<>();
		if (u != null) {
			JSONObject c = Store.company(u.getString("companyId"));
			JSONObject e = new JSONObject(true);
			e.put("entId", c.getString("id"));
			e.put("entName", c.getString("name"));
			list.add(e);
		}
		r.json(list(list));
	}

	/** 我在企业 entId 下参与的项目（我所在的参建单位），name 不空时按项目名包含查 */
	static List<JSONObject> myUnits(String user, String entId, String name) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : all("photoUnits", u -> has(u, "members", user) && u.getString("entId").equals(entId))) {
			JSONObject project = Store.find("photoProjects", "projectId", u.getString("projectId"));
			if (name != null && !project.getString("projectName").contains(name)) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("orgId", u.getString("orgId"));
			o.putAll(project);
			o.remove("sitePersons");
			o.put("fileRole", has(u, "fileRoles", user));
			o.put("picRole", has(u, "picRoles", user));
			out.add(o);
		}
		return out;
	}

	/** 项目的参建单位 */
	static void partList(StubServer.Req r) throws IOException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject u : all("photoUnits", u -> u.getString("projectId").equals(r.p("projectID")))) {
			JSONObject o = new JSONObject(true);
			o.put("orgId", u.getString("orgId"));
			o.put("companyName", u.getString("companyName"));
			o.put("orgTypeId", u.getString("orgTypeId"));
			o.put("orgTypeName", u.getString("orgTypeName"));
			list.add(o);
		}
		r.json(list(list));
	}

	static boolean canUpload(String user, String orgId) {
		JSONObject u = unit(orgId);
		return u != null && has(u, "fileAdmins", user);
	}

	static void filePowers(StubServer.Req r) throws IOException {
		JSONObject o = env();
		o.put("powers", canUpload(r.p("userName"), r.p("orgId")));
		r.json(o);
	}

	/** 项目 projectId 中（fromOrgId 不空时只算该单位上传的）某目录下及其子目录下的文件 */
	static List<JSONObject> dirFiles(String projectId, String dirId, String fromOrgId) {
		return all("archiveFiles", f -> inDir(f.getString("dirId"), dirId)
				&& projectId.equals(unit(f.getString("orgId")).getString("projectId"))
				&& (empty(fromOrgId) || fromOrgId.equals(f.getString("orgId"))));
	}

	static boolean inDir(String dir, String ancestor) {
		while (!empty(dir)) {
			if (dir.equals(ancestor)) {
				return true;
			}
			dir = Store.find("archiveDirs", "dirId", dir).getString("parentId");
		}
		return false;
	}

	static JSONObject fileItem(JSONObject f) {
		JSONObject o = new JSONObject(true);
		o.put("id", f.getString("id"));
		o.put("name", f.getString("name"));
		o.put("type", f.getString("type"));
		o.put("url", fileUrl(f));
		o.put("date", f.containsKey("time") ? millis(f.getString("time")) : 0);
		return o;
	}

	/** 已存档文件：parentDirId 下的子目录（带文件数）与文件 */
	static void archiveDirs(StubServer.Req r) throws IOException {
		JSONObject u = unit(r.p("orgId"));
		if (u == null) {
			r.json(fail(404, "项目不存在"));
			return;
		}
		String projectId = u.getString("projectId"), parent = r.p("parentDirId"), from = r.p("fromOrgId");
		JSONArray dirs = new JSONArray(), forms = new JSONArray();
		for (JSONObject d : all("archiveDirs", d -> projectId.equals(d.getString("projectId"))
				&& (empty(parent) ? empty(d.getString("parentId")) : parent.equals(d.getString("parentId"))))) {
			JSONObject o = new JSONObject(true);
			o.put("dirId", d.getString("dirId"));
			o.put("dirName", d.getString("dirName"));
			o.put("fileNum", String.valueOf(dirFiles(projectId, d.getString("dirId"), from).size()));
			dirs.add(o);
		}
		for (JSONObject f : dirFiles(projectId, parent, from)) {
			if (f.getString("dirId").equals(parent)) {
				forms.add(fileItem(f));
			}
		}
		JSONObject o = env();
		o.put("dirList", dirs);
		o.put("formList", forms);
		r.json(o);
	}

	/** 项目（由单位 orgId 得出）的文件：fromOrgId 不空时只要该单位的，name 不空时按文件名包含查 */
	static List<JSONObject> files(String list, String orgId, String fromOrgId, String name) {
		JSONObject u = unit(orgId);
		List<JSONObject> out = new ArrayList<>();
		if (u == null) {
			return out;
		}
		for (JSONObject f : all(list, f -> u.getString("projectId").equals(unit(f.getString("orgId")).getString("projectId"))
				&& (empty(fromOrgId) || fromOrgId.equals(f.getString("orgId")))
				&& (empty(name) || f.getString("name").contains(name)))) {
			out.add(fileItem(f));
		}
		return out;
	}

	/** 工程照片：项目的各参建单位及其照片分类（picNum = 从 orgId 所在企业看可见的张数）、分项（itemNum） */
	static void orgPhotos(StubServer.Req r) throws IOException {
		JSONObject me = unit(r.p("orgId"));
		String ent = me == null ? null : me.getString("entId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject u : all("photoUnits", u -> u.getString("projectId").equals(r.p("projectId")))) {
			JSONObject o = new JSONObject(true);
			o.put("orgId", u.getString("orgId"));
			o.put("orgName", u.getString("companyName"));
			o.put("orgTypeId", u.getString("orgTypeId"));
			o.put("orgTypeName", u.getString("orgTypeName"));
			o.put("entLogo", u.getString("entLogo"));
			JSONArray types = new JSONArray();
			for (Object t : u.getJSONArray("picTypes")) {
				JSONObject type = (JSONObject) t, to = new JSONObject(true);
				String typeId = type.getString("typeId");
				to.put("typeId", typeId);
				to.put("typeName", type.getString("typeName"));
				to.put("picNum", photos(u.getString("orgId"), typeId, null, null, ent).size());
				to.put("isProgress", type.getIntValue("isProgress"));
				JSONArray items = new JSONArray();
				for (Object i : u.getJSONArray("items")) {
					JSONObject item = ((JSONObject) i).clone();
					item.put("itemNum", String.valueOf(empty(item.getString("id")) ? 0
							: photos(u.getString("orgId"), typeId, item.getString("id"), null, ent).size()));
					items.add(item);
				}
				to.put("orgItemList", items);
				types.add(to);
			}
			o.put("projectPicTypeList", types);
			if (u == me) {
				list.add(0, o);
			} else {
				list.add(o);
			}
		}
		r.json(list(list));
	}

	static JSONObject picItem(JSONObject p) {
		JSONObject o = new JSONObject(true);
		JSONObject u = Store.user(p.getString("username"));
		o.put("picName", p.getString("name"));
		o.put("picBreUrl", picUrl(p));
		o.put("picDate", p.getString("time").substring(0, 10));
		o.put("picDesc", p.getString("desc"));
		o.put("upDateUser", u == null ? "" : u.getString("name"));
		o.put("picUrl", picUrl(p));
		o.put("picAddress", p.getString("address"));
		o.put("photoDate", p.getString("photoTime"));
		return o;
	}

	/** 单位 orgId 某分类（可带分项）中 userName 可见的照片，新的在前，按页 */
	static void photoList(StubServer.Req r) throws IOException {
		String user = r.p("userName");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : page(photos(r.p("orgId"), r.p("typeId"), r.p("itemId"), user, entOf(user)), r.p("pageIndex"))) {
			list.add(picItem(p));
		}
		r.json(list(list));
	}

	/** 按描述或文件名查照片（从 orgId 所在企业看可见的） */
	static void searchPhotos(StubServer.Req r) throws IOException {
		JSONObject me = unit(r.p("orgId"));
		String name = r.p("fileName");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : photos(r.p("orgId"), r.p("typeId"), null, null, me == null ? null : me.getString("entId"))) {
			if (p.getString("name").contains(name) || p.getString("desc").contains(name)) {
				list.add(picItem(p));
			}
		}
		r.json(list(list));
	}

	/** 日常管理（工程日志）中的照片：单位 orgId 的，fileName 给出时按描述查，否则按页 */
	static void dailyPhotos(StubServer.Req r) throws IOException {
		String name = r.p("fileName");
		List<JSONObject> all = all("dailyPhotos", p -> p.getString("orgId").equals(r.p("orgId"))
				&& (name == null || p.getString("desc").contains(name) || p.getString("name").contains(name)));
		all.sort(Comparator.comparing((JSONObject p) -> p.getString("time")).reversed());
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : name == null ? page(all, r.p("pageIndex")) : all) {
			list.add(picItem(p));
		}
		r.json(list(list));
	}

	// ---- 资料中心 ----

	static void idolTypes(StubServer.Req r) throws IOException {
		JSONObject o = env();
		o.put("Type1list", Store.list("idolTypes"));
		r.json(o);
	}

	static JSONObject idolFile(JSONObject f) {
		JSONObject o = new JSONObject(true);
		o.put("fileId", f.getString("fileId"));
		o.put("fileName", f.getString("fileName"));
		o.put("fileURL", url("idol/" + f.getString("fileId") + "." + f.getString("fileType")));
		o.put("createTime", f.getString("createTime"));
		o.put("fileType", f.getString("fileType"));
		return o;
	}

	/** 资料目录：某一级/二级分类在 parentId 下的目录与文件；seachName 不空时在该分类全部文件中按名查 */
	static void idolDirectory(StubServer.Req r) throws IOException {
		String parent = r.p("parentId"), name = r.p("seachName"), ent = r.p("entId");
		Predicate<JSONObject> inType = d -> d.getString("firstTypeId").equals(r.p("firstTypeId"))
				&& d.getString("orgTypeId").equals(r.p("orgTypeId"));
		JSONArray dirs = new JSONArray(), files = new JSONArray();
		if (empty(name)) {
			for (JSONObject d : all("idolDirs", d -> inType.test(d) && (empty(parent) ? empty(d.getString("parentId"))
					: parent.equals(d.getString("parentId"))))) {
				JSONObject o = new JSONObject(true);
				o.put("dirId", d.getString("dirId"));
				o.put("dirName", d.getString("dirName"));
				dirs.add(o);
			}
		}
		for (JSONObject f : all("idolFiles", f -> inType.test(f) && (empty(f.getString("entId")) || f.getString("entId").equals(ent))
				&& (empty(name) ? (empty(parent) ? empty(f.getString("dirId")) : parent.equals(f.getString("dirId")))
				: f.getString("fileName").contains(name)))) {
			files.add(idolFile(f));
		}
		JSONObject o = env();
		o.put("dirList", dirs);
		o.put("fileList", files);
		r.json(o);
	}

	/** 用户范本：企业 entId 的用户上传的范本，seachName 不空时按名查 */
	static void userSamples(StubServer.Req r) throws IOException {
		String name = r.p("seachName");
		JSONArray files = new JSONArray();
		for (JSONObject f : all("userSamples", f -> f.getString("entId").equals(r.p("entId"))
				&& (empty(name) || f.getString("fileName").contains(name)))) {
			files.add(idolFile(f));
		}
		JSONObject o = env();
		o.put("fileList", files);
		r.json(o);
	}
}
