// Part of the replacement of the app's backend (stubs/server): cloud check, written from CloudCheckHttp,
// the cloud-check calls of NotificationHttp and the screens that read their answers (module cloudcheck, beans in
// cloudcheck.Bean). Store keys (seed/cloudcheck.json): ccAssociations, ccExperts, ccProjectTypes, ccPersonTypes,
// ccModels, ccPhrases, ccProjects, ccGroups, ccChecks, ccCompanyInfo, ccPersonInfo, ccMessages; messages sent to a
// user also get an inbox row in messages/msgBoxes (MessageApi).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;

final class CloudCheckApi {
	/** 专家组列表每页条数（客户端不足 5 条即认为到底）；资质搜索每页 10 条 */
	static final int GROUP_PAGE = 5, SEARCH_PAGE = 10;
	static final String[] STATUS_NAMES = {"评分中", "待复核", "已复核"};

	private CloudCheckApi() {
	}

	static void register() {
		String p = "creditApp/";
		route(p + "getUserOwnCompany.do", CloudCheckApi::ownCompany);
		route(p + "getManagePowerController.do", r -> r.json(env().fluentPut("isManager", association(r).getJSONArray("managers").contains(r.p("userName")))));
		// 资质查询
		route(p + "seachCompanyInfo.do", CloudCheckApi::searchCompany);
		route(p + "seachPersonInfo.do", CloudCheckApi::searchPerson);
		route(p + "getCompanyAptitudeInfo.do", CloudCheckApi::companyInfo);
		route(p + "getPersonAptitudeInfo.do", CloudCheckApi::personInfo);
		// 发起打分
		route(p + "queryHistoryMark.do", CloudCheckApi::liveOrHistory);
		route(p + "seachprojectByName.do", CloudCheckApi::searchProject);
		route(p + "getProjectDetail.do", CloudCheckApi::projectDetail);
		route(p + "getProjectAndPersons.do", CloudCheckApi::projectAndPersons);
		route(p + "getExpertgroup.do", CloudCheckApi::expertGroups);
		route(p + "getModelList.do", CloudCheckApi::models);
		route(p + "saveNexus.do", CloudCheckApi::saveNexus);
		// 打分
		route(p + "getGroupLeader.do", r -> r.json(env().fluentPut("isGroupLeader", r.p("userName").equals(group(check(r)).getString("leader")))));
		route(p + "getIndexList.do", CloudCheckApi::indexList);
		route(p + "getIndexDetails.do", CloudCheckApi::indexDetail);
		route(p + "queryCommonLangList.do", CloudCheckApi::phrases);
		route(p + "saveIndex.do", CloudCheckApi::saveIndex);
		route(p + "submitMyExpert.do", CloudCheckApi::submit);
		route(p + "cancelMarking.do", r -> {
			Store.list("ccChecks").remove(check(r));
			r.json(env());
		});
		route(p + "geNoGradePersonList.do", r -> r.json(env().fluentPut("list", experts(check(r), true))));
		route(p + "getChakeExpert.do", r -> r.json(env().fluentPut("list", experts(check(r), false))));
		route(p + "queryGroupUsers.do", r -> r.json(env().fluentPut("list", experts(find("ccChecks", "id", r.p("checkId")), false))));
		route(p + "searchExpert.do", CloudCheckApi::searchExpert);
		route(p + "allocationNotScored.do", CloudCheckApi::moveUnscored);
		// 组长复核
		route(p + "getMarkingCollect.do", CloudCheckApi::collect);
		route(p + "getMarkingDetail.do", CloudCheckApi::markingDetail);
		route(p + "walkoutsIndex.do", CloudCheckApi::walkout);
		route(p + "submitAllIndex.do", CloudCheckApi::submitAll);
		route(p + "deleteAddReform.do", CloudCheckApi::deleteReform);
		// 专家组管理
		route(p + "getExpertGroupListController.do", CloudCheckApi::groupList);
		route(p + "getExpertGroupDetailController.do", CloudCheckApi::groupDetail);
		route(p + "getCheckTypeListController.do", r -> r.json(env().fluentPut("list", Store.list("1".equals(r.p("type")) ? "ccProjectTypes" : "ccPersonTypes"))));
		route(p + "saveExpertGroupController.do", r -> saveGroup(r, null));
		route(p + "updateExpertGroupInfoController.do", r -> saveGroup(r, group(r.p("groupId"))));
		route(p + "isDisableGroupController.do", r -> {
			group(r.p("groupId")).put("state", r.p("type"));
			r.json(env());
		});
		route(p + "delGroupController.do", r -> {
			Store.list("ccGroups").remove(group(r.p("groupId")));
			r.json(env());
		});
		route(p + "getGroupModelListController.do", CloudCheckApi::groupModels);
		route(p + "getExpertModelController.do", CloudCheckApi::expertModels);
		route(p + "getModleIndexListController.do", r -> r.json(env().fluentPut("list", indexTree(model(r.p("modelId")), null))));
		route(p + "getExpertIndexListController.do", r -> r.json(env().fluentPut("list",
				indexTree(model(r.p("modelId")), allocation(group(r.p("groupId")), r.p("experName"), r.p("modelId"))))));
		route(p + "allocateIndexController.do", CloudCheckApi::allocate);
		route(p + "deployIndexExpertController.do", CloudCheckApi::deploy);
		// 云检消息（异议、整改）
		route(p + "getMessageContent.do", CloudCheckApi::messageContent);
		route(p + "updateObjectionState.do", CloudCheckApi::objection);
		route(p + "updateIsAcceptance.do", CloudCheckApi::acceptance);
		route(p + "queryObjectInfo.do", CloudCheckApi::rectificationItems);
		route(p + "doModifyReply.do", CloudCheckApi::reply);
	}

	// ---- 查找 ----

	static JSONObject find(String list, String key, String value) {
		return Store.find(list, key, value);
	}

	static JSONObject association(StubServer.Req r) {
		return find("ccAssociations", "id", r.p("associationId"));
	}

	static JSONObject check(StubServer.Req r) {
		return find("ccChecks", "id", r.p("recordedId"));
	}

	static JSONObject group(JSONObject check) {
		return group(check.getString("groupId"));
	}

	static JSONObject group(String id) {
		return find("ccGroups", "id", id);
	}

	static JSONObject model(String id) {
		return find("ccModels", "modelId", id);
	}

	static String name(String userName) {
		JSONObject u = Store.user(userName);
		return u == null ? userName : u.getString("name");
	}

	/** 模型的全部二级指标 */
	static List<JSONObject> sons(JSONObject model) {
		List<JSONObject> l = new ArrayList<>();
		for (Object i : model.getJSONArray("indexes")) {
			for (Object s : ((JSONObject) i).getJSONArray("sonIndexList")) {
				l.add((JSONObject) s);
			}
		}
		return l;
	}

	/** 二级指标 → 它所在的模型 */
	static JSONObject modelOf(String indexId) {
		for (Object m : Store.list("ccModels")) {
			for (JSONObject s : sons((JSONObject) m)) {
				if (s.getString("indexId").equals(indexId)) {
					return (JSONObject) m;
				}
			}
		}
		return null;
	}

	/** 专家在专家组（或改派过的检查，见 assignment）某模型下分到的指标（可写） */
	static JSONArray allocation(JSONObject group, String user, String modelId) {
		JSONObject byModel = group.getJSONObject("allocations").getJSONObject(user);
		if (byModel == null) {
			group.getJSONObject("allocations").put(user, byModel = new JSONObject(true));
		}
		JSONArray ids = byModel.getJSONArray(modelId);
		if (ids == null) {
			byModel.put(modelId, ids = new JSONArray());
		}
		return ids;
	}

	/** 检查的指标分配所在：改派过的检查有自己的一份（allocations），否则是专家组的 */
	static JSONObject assignment(JSONObject check) {
		return check.containsKey("allocations") ? check : group(check);
	}

	/** 一级指标树：ids 为 null 时取全部二级指标，否则只取其中的 */
	static JSONArray indexTree(JSONObject model, List<Object> ids) {
		JSONArray l = new JSONArray();
		for (Object o : model.getJSONArray("indexes")) {
			JSONObject i = (JSONObject) o;
			JSONArray sons = new JSONArray();
			for (Object s : i.getJSONArray("sonIndexList")) {
				JSONObject son = (JSONObject) s;
				if (ids == null || ids.contains(son.getString("indexId"))) {
					sons.add(new JSONObject(true).fluentPut("indexId", son.getString("indexId")).fluentPut("indexName", son.getString("indexName")));
				}
			}
			if (ids == null || !sons.isEmpty()) {
				l.add(new JSONObject(true).fluentPut("indexId", i.getString("indexId")).fluentPut("indexName", i.getString("indexName")).fluentPut("sonIndexList", sons));
			}
		}
		return l;
	}

	/** 某专家在某次检查中的打分记录（indexId → 记录） */
	static JSONObject scores(JSONObject check, String user) {
		JSONObject s = check.getJSONObject("scores").getJSONObject(user);
		if (s == null) {
			check.getJSONObject("scores").put(user, s = new JSONObject(true));
		}
		return s;
	}

	/** 已打分（未被退回）的记录 */
	static boolean scored(JSONObject rec) {
		return rec != null && rec.getIntValue("status") != 2;
	}

	/** 用户所在的（做组长或专家的）专家组 */
	static boolean inGroup(JSONObject group, String user) {
		return user.equals(group.getString("leader")) || group.getJSONArray("experts").contains(user);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String newId(String prefix, String list) {
		return prefix + (Store.list(list).size() + 1) + "_" + Long.toString(System.nanoTime() % 100000, 36);
	}

	// ---- 评价单位、资质查询 ----

	static void ownCompany(StubServer.Req r) throws IOException {
		JSONObject o = env();
		for (Object a : Store.list("ccAssociations")) {
			JSONObject as = (JSONObject) a;
			if (as.getJSONArray("members").contains(r.p("userName"))) {
				o.put("companyId", as.getString("id"));
				o.put("companyName", as.getString("name"));
			}
		}
		r.json(o);
	}

	/** 第 page 页（从 1 起） */
	static List<Object> page(List<Object> all, String page, int size) {
		int p = Math.max(1, Integer.parseInt(page));
		return all.subList(Math.min(all.size(), (p - 1) * size), Math.min(all.size(), p * size));
	}

	static void searchCompany(StubServer.Req r) throws IOException {
		List<Object> l = new ArrayList<>();
		for (Object o : Store.list("companies")) {
			JSONObject c = (JSONObject) o, info = find("ccCompanyInfo", "companyId", c.getString("id"));
			if (info != null && c.getString("name").contains(r.p("seachContent"))) {
				l.add(new JSONObject(true).fluentPut("companyId", c.getString("id")).fluentPut("companyName", c.getString("name"))
						.fluentPut("companyHeaderUrl", info.getString("companyHeaderUrl")));
			}
		}
		r.json(env().fluentPut("list", page(l, r.p("page"), SEARCH_PAGE)));
	}

	static void searchPerson(StubServer.Req r) throws IOException {
		List<Object> l = new ArrayList<>();
		for (Object o : Store.list("ccPersonInfo")) {
			JSONObject p = (JSONObject) o, u = Store.user(p.getString("userName"));
			if (u.getString("name").contains(r.p("seachContent"))) {
				JSONArray certs = p.getJSONArray("certificateList");
				l.add(new JSONObject(true).fluentPut("sysUserDetailId", p.getString("sysUserDetailId")).fluentPut("userName", u.getString("username"))
						.fluentPut("roleName", u.getString("name")).fluentPut("companyName", u.getString("company"))
						.fluentPut("certificate", certs.isEmpty() ? "" : certs.getJSONObject(0).getString("name")).fluentPut("url", p.getString("url")));
			}
		}
		r.json(env().fluentPut("list", page(l, r.p("page"), SEARCH_PAGE)));
	}

	static void companyInfo(StubServer.Req r) throws IOException {
		JSONObject info = find("ccCompanyInfo", "companyId", r.p("companyId"));
		if (info == null) {
			r.json(fail(404, "没有该企业的资质信息"));
			return;
		}
		JSONObject bean = new JSONObject(true).fluentPut("name", Store.company(r.p("companyId")).getString("name"));
		for (String k : new String[]{"contacts", "corporation", "director", "technologyPerson", "entApritude", "contactPhone", "entAddress"}) {
			bean.put(k, info.getString(k));
		}
		r.json(env().fluentPut("bean", bean));
	}

	static void personInfo(StubServer.Req r) throws IOException {
		JSONObject info = find("ccPersonInfo", "sysUserDetailId", r.p("sysUserId"));
		if (info == null || !info.getString("userName").equals(r.p("userName"))) {
			r.json(fail(404, "没有该人员的资质信息"));
			return;
		}
		JSONObject u = Store.user(r.p("userName"));
		r.json(env().fluentPut("name", u.getString("name")).fluentPut("roleName", u.getString("position")).fluentPut("companyName", u.getString("company"))
				.fluentPut("identificationCard", info.getString("identificationCard")).fluentPut("certificateList", info.getJSONArray("certificateList")));
	}

	// ---- 现场/历史打分、发起打分 ----

	/** 用户所在专家组的检查，按项目归组：项目本身的检查在项目行，对项目人员的检查在 userList；status 1 现场（未复核），2 历史 */
	static void liveOrHistory(StubServer.Req r) throws IOException {
		String user = r.p("userName"), key = r.p("seachName");
		boolean history = "2".equals(r.p("status"));
		JSONArray l = new JSONArray();
		for (Object o : Store.list("ccProjects")) {
			JSONObject p = (JSONObject) o;
			if (key != null && !p.getString("projectName").contains(key)) {
				continue;
			}
			JSONObject row = new JSONObject(true).fluentPut("chekId", "").fluentPut("chekTime", "").fluentPut("projectName", p.getString("projectName"))
					.fluentPut("status", "0").fluentPut("statusName", "");
			JSONArray users = new JSONArray();
			for (Object c : Store.list("ccChecks")) {
				JSONObject ch = (JSONObject) c;
				if (!ch.getString("projectId").equals(p.getString("projectId")) || !inGroup(group(ch), user) || (ch.getIntValue("status") >= 2) != history) {
					continue;
				}
				JSONObject item = "1".equals(ch.getString("type")) ? row : new JSONObject(true).fluentPut("roleName", name(ch.getString("targetId")));
				item.put("chekId", ch.getString("id"));
				item.put("chekTime", ch.getString("chekTime"));
				item.put("status", ch.getString("status"));
				item.put("statusName", STATUS_NAMES[ch.getIntValue("status")]);
				if (item != row) {
					users.add(item);
				}
			}
			if (!row.getString("chekId").isEmpty() || !users.isEmpty()) {
				l.add(row.fluentPut("userList", users));
			}
		}
		r.json(env().fluentPut("list", l));
	}

	static void searchProject(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (Object o : Store.list("ccProjects")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("projectName").contains(r.p("projectName"))) {
				l.add(new JSONObject(true).fluentPut("entId", p.getString("entId")).fluentPut("projectId", p.getString("projectId"))
						.fluentPut("projectName", p.getString("projectName")));
			}
		}
		r.json(env().fluentPut("projectlist", l));
	}

	static void projectDetail(StubServer.Req r) throws IOException {
		JSONObject p = find("ccProjects", "projectId", r.p("projectId"));
		JSONObject bean = new JSONObject(true);
		for (String k : new String[]{"entId", "projectAddress", "projectId", "projectName", "projectScale", "projectType", "projectTypeId", "majordomoName", "entCompany"}) {
			bean.put(k, p.getString(k));
		}
		bean.put("URL", "cloudcheck:" + p.getString("projectId"));
		r.json(env().fluentPut("bean", bean));
	}

	/** 对象（项目或人员）当前未复核的检查：没有为 "0"（可发起），本人所在组的为 "1"（看打分），别的组的为 "2" */
	static void putStruts(JSONObject o, String targetId, String user) {
		o.put("recordedId", "");
		o.put("struts", "0");
		for (Object c : Store.list("ccChecks")) {
			JSONObject ch = (JSONObject) c;
			if (ch.getString("targetId").equals(targetId) && ch.getIntValue("status") < 2) {
				o.put("recordedId", ch.getString("id"));
				o.put("struts", inGroup(group(ch), user) ? "1" : "2");
			}
		}
	}

	static void projectAndPersons(StubServer.Req r) throws IOException {
		JSONObject p = find("ccProjects", "projectId", r.p("projectId"));
		JSONObject o = env().fluentPut("entId", p.getString("entId")).fluentPut("projectId", p.getString("projectId"))
				.fluentPut("projectName", p.getString("projectName")).fluentPut("type", "1");
		putStruts(o, p.getString("projectId"), r.p("userName"));
		JSONArray l = new JSONArray();
		for (Object x : p.getJSONArray("persons")) {
			JSONObject u = (JSONObject) x, row = new JSONObject(true).fluentPut("entId", p.getString("entId")).fluentPut("position", u.getString("position"))
					.fluentPut("roleName", u.getString("roleName")).fluentPut("userName", u.getString("userName")).fluentPut("type", "2");
			putStruts(row, u.getString("userName"), r.p("userName"));
			l.add(row);
		}
		r.json(o.fluentPut("uList", l));
	}

	/** 专家组能用的评价模型：模型的检查类别在组的项目检查或人员检查类别中 */
	static List<JSONObject> groupModelList(JSONObject group, String type) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : Store.list("ccModels")) {
			JSONObject m = (JSONObject) o;
			String t = m.getString("checkType");
			boolean has = group.getJSONArray("proIds").contains(t);
			for (Object pos : group.getJSONArray("posIds")) {
				has |= String.valueOf(pos).startsWith(t + "_");
			}
			if (has && (type == null || type.equals(m.getString("type")))) {
				l.add(m);
			}
		}
		return l;
	}

	/** 发起打分时可选的专家组：本评价单位中已启用、由本人任组长、有此类对象的评价模型的组 */
	static void expertGroups(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (Object o : Store.list("ccGroups")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("associationId").equals(r.p("associationId")) && "1".equals(g.getString("state"))
					&& r.p("userName").equals(g.getString("leader")) && !groupModelList(g, r.p("type")).isEmpty()) {
				l.add(new JSONObject(true).fluentPut("groupId", g.getString("id")).fluentPut("groupName", g.getString("name")));
			}
		}
		r.json(env().fluentPut("groupList", l));
	}

	static void models(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (JSONObject m : groupModelList(group(r.p("groupId")), r.p("type"))) {
			l.add(new JSONObject(true).fluentPut("modelId", m.getString("modelId")).fluentPut("modelName", m.getString("modelName")));
		}
		r.json(env().fluentPut("modelList", l));
	}

	/** 保存打分关系：为对象建一条评分中的检查 */
	static void saveNexus(StubServer.Req r) throws IOException {
		String type = r.p("tarType"), target = r.p("targetId");
		JSONObject p = find("ccProjects", "projectId", r.p("projectId"));
		if (model(r.p("modelId")) == null || group(r.p("groupId")) == null || p == null) {
			r.json(fail(404, "专家组或评价模型不存在"));
			return;
		}
		JSONObject c = new JSONObject(true);
		c.put("id", newId("C", "ccChecks"));
		c.put("type", type);
		c.put("projectId", p.getString("projectId"));
		c.put("targetId", target);
		c.put("targetName", "1".equals(type) ? p.getString("projectName") : name(target));
		c.put("groupId", r.p("groupId"));
		c.put("modelId", r.p("modelId"));
		c.put("associationId", r.p("associationId"));
		c.put("status", 0);
		c.put("chekTime", today());
		c.put("scores", new JSONObject(true));
		c.put("backReasons", new JSONObject(true));
		c.put("reforms", new JSONArray());
		Store.list("ccChecks").add(c);
		r.json(env().fluentPut("recored", c.getString("id")));
	}

	// ---- 打分 ----

	/** struts 0 未打分、1 已打分的指标（userName 为被查看的专家），附未打分数、未提交数、检查状态、对象名和退回原因 */
	static void indexList(StubServer.Req r) throws IOException {
		JSONObject c = check(r), m = model(c.getString("modelId"));
		String user = r.p("userName");
		JSONArray mine = allocation(assignment(c), user, c.getString("modelId"));
		JSONObject s = scores(c, user);
		boolean done = "1".equals(r.p("struts"));
		int unRated = 0, unSubmit = 0;
		JSONArray l = new JSONArray();
		for (Object o : m.getJSONArray("indexes")) {
			JSONObject i = (JSONObject) o;
			JSONArray sons = new JSONArray();
			for (Object x : i.getJSONArray("sonIndexList")) {
				JSONObject son = (JSONObject) x, rec = s.getJSONObject(son.getString("indexId"));
				if (!mine.contains(son.getString("indexId"))) {
					continue;
				}
				unRated += scored(rec) ? 0 : 1;
				unSubmit += scored(rec) && rec.getIntValue("status") == 0 ? 1 : 0;
				if (scored(rec) == done) {
					sons.add(item(son, rec));
				}
			}
			if (!sons.isEmpty()) {
				l.add(item(i, null).fluentPut("point", sum(i.getJSONArray("sonIndexList"), "standardScore")).fluentPut("sonList", sons));
			}
		}
		String back = c.getJSONObject("backReasons").getString(user);
		r.json(env().fluentPut("unRatedNum", unRated).fluentPut("unSubmitNum", unSubmit).fluentPut("status", c.getIntValue("status"))
				.fluentPut("targetName", c.getString("targetName")).fluentPut("backReason", back == null ? "" : back).fluentPut("list", l));
	}

	static JSONObject item(JSONObject index, JSONObject rec) {
		return new JSONObject(true).fluentPut("indexId", index.getString("indexId")).fluentPut("indexName", index.getString("indexName"))
				.fluentPut("sorce", scored(rec) ? rec.getString("score") : "").fluentPut("point", index.getString("standardScore"))
				.fluentPut("isReform", scored(rec) ? rec.getString("isReform") : "0").fluentPut("status", rec == null ? 0 : rec.getIntValue("status"));
	}

	static String sum(List<?> items, String key) {
		BigDecimal t = BigDecimal.ZERO;
		for (Object o : items) {
			String v = ((JSONObject) o).getString(key);
			t = t.add(v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v));
		}
		return t.stripTrailingZeros().toPlainString();
	}

	/** 一个二级指标的定义和该专家的打分；已提交的记录 stauts 为 "3"（只读） */
	static void indexDetail(StubServer.Req r) throws IOException {
		JSONObject c = find("ccChecks", "id", r.p("recoredId"));
		JSONObject son = null;
		for (JSONObject s : sons(model(c.getString("modelId")))) {
			son = s.getString("indexId").equals(r.p("indexId")) ? s : son;
		}
		if (son == null) {
			r.json(fail(404, "指标不存在"));
			return;
		}
		JSONObject rec = scores(c, r.p("userName")).getJSONObject(son.getString("indexId"));
		JSONObject bean = new JSONObject(true).fluentPut("assessmentId", son.getString("indexId"));
		for (String k : new String[]{"assessmentContent", "scoringCriteria", "standardScore", "gradeScoreType", "algorthm", "highScore", "lowScore",
				"isRulesOne", "rulesOneScoreOne", "rulesOneScoreTwo", "isRulesTwo", "rulesTwoScore"}) {
			bean.put(k, son.getString(k) == null ? "" : son.getString(k));
		}
		boolean has = scored(rec);
		bean.put("score", has ? rec.getString("score") : "");
		bean.put("rate", has ? rec.getString("rate") : "");
		bean.put("isReform", has ? rec.getString("isReform") : "0");
		bean.put("commonCount", has ? rec.getString("comment") : "");
		bean.put("stauts", has && rec.getIntValue("status") == 1 ? "3" : "0");
		bean.put("checkStauts", c.getIntValue("status"));
		r.json(env().fluentPut("bean", bean));
	}

	static void phrases(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (Object o : Store.list("ccPhrases")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("indexId").isEmpty() || p.getString("indexId").equals(r.p("indexId"))) {
				l.add(new JSONObject(true).fluentPut("objectId", p.getString("objectId")).fluentPut("name", p.getString("name")));
			}
		}
		r.json(env().fluentPut("list", l));
	}

	/** 保存一个指标的打分：只能打分到自己分到的指标，已提交的和已复核的检查不能改 */
	static void saveIndex(StubServer.Req r) throws IOException {
		JSONObject c = find("ccChecks", "id", r.p("checkId"));
		String user = r.p("userName"), index = r.p("indexId");
		JSONObject rec = c == null ? null : scores(c, user).getJSONObject(index);
		if (c == null || !allocation(assignment(c), user, c.getString("modelId")).contains(index)) {
			r.json(fail(403, "该指标未分配给您"));
		} else if (c.getIntValue("status") >= 2 || rec != null && rec.getIntValue("status") == 1) {
			r.json(fail(400, "评分已提交，不能修改"));
		} else {
			if (rec == null) {
				scores(c, user).put(index, rec = new JSONObject(true).fluentPut("id", newId("S", "ccChecks") + index));
			}
			rec.put("rate", r.p("markingNumber"));
			rec.put("score", r.p("score"));
			rec.put("isReform", r.p("isReform"));
			rec.put("comment", r.p("Phrasebook"));
			rec.put("status", 0);
			r.json(env());
		}
	}

	/** 专家提交已打的分；组内每位专家分到的指标都已提交时检查转为待复核 */
	static void submit(StubServer.Req r) throws IOException {
		JSONObject c = check(r);
		int n = 0;
		for (Object o : scores(c, r.p("userName")).values()) {
			JSONObject rec = (JSONObject) o;
			if (rec.getIntValue("status") == 0) {
				rec.put("status", 1);
				n++;
			}
		}
		if (n == 0) {
			r.json(fail(400, "没有可提交的打分"));
			return;
		}
		c.getJSONObject("backReasons").remove(r.p("userName"));
		boolean all = true;
		JSONObject alloc = assignment(c).getJSONObject("allocations");
		for (String u : alloc.keySet()) {
			for (Object id : allocation(assignment(c), u, c.getString("modelId"))) {
				JSONObject rec = scores(c, u).getJSONObject((String) id);
				all &= rec != null && rec.getIntValue("status") == 1;
			}
		}
		if (all && c.getIntValue("status") == 0) {
			c.put("status", 1);
		}
		r.json(env());
	}

	/** 组内分到了指标的专家；unscored 时只要还有未打分指标的 */
	static JSONArray experts(JSONObject c, boolean unscored) {
		JSONArray l = new JSONArray();
		JSONObject g = group(c);
		Set<String> users = new LinkedHashSet<>();
		users.add(g.getString("leader"));
		for (Object u : g.getJSONArray("experts")) {
			users.add((String) u);
		}
		for (String u : users) {
			JSONArray mine = allocation(assignment(c), u, c.getString("modelId"));
			int left = 0;
			for (Object id : mine) {
				left += scored(scores(c, u).getJSONObject((String) id)) ? 0 : 1;
			}
			if (!mine.isEmpty() && (!unscored || left > 0)) {
				l.add(new JSONObject(true).fluentPut("personId", u).fluentPut("personName", name(u)).fluentPut("userName", u));
			}
		}
		return l;
	}

	static void searchExpert(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (Object o : Store.list("ccExperts")) {
			JSONObject e = (JSONObject) o;
			if (e.getString("associationId").equals(r.p("associationId")) && e.getString("personName").contains(r.p("searchName"))) {
				l.add(new JSONObject(true).fluentPut("personId", e.getString("userName")).fluentPut("personName", e.getString("personName"))
						.fluentPut("userName", e.getString("userName")));
			}
		}
		r.json(env().fluentPut("list", l));
	}

	/** 把专家在这次检查中未打分的指标改派给另一位专家：检查第一次改派时取专家组分配的一份副本，只改它 */
	static void moveUnscored(StubServer.Req r) throws IOException {
		JSONObject c = check(r);
		String modelId = c.getString("modelId");
		if (!c.containsKey("allocations")) {
			c.put("allocations", JSON.parseObject(group(c).getJSONObject("allocations").toJSONString()));
		}
		JSONArray from = allocation(c, r.p("expertId"), modelId), to = allocation(c, r.p("greadExpertId"), modelId);
		for (String id : r.p("indexId").split(",")) {
			if (!id.isEmpty() && from.remove(id) && !to.contains(id)) {
				to.add(id);
			}
		}
		r.json(env());
	}

	// ---- 组长复核 ----

	/** 一个二级指标的得分：各专家已打分的平均 */
	static BigDecimal average(JSONObject c, String indexId) {
		BigDecimal t = BigDecimal.ZERO;
		int n = 0;
		for (String u : c.getJSONObject("scores").keySet()) {
			JSONObject rec = scores(c, u).getJSONObject(indexId);
			if (scored(rec)) {
				t = t.add(new BigDecimal(rec.getString("score")));
				n++;
			}
		}
		return n == 0 ? null : t.divide(BigDecimal.valueOf(n), 2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
	}

	/** 评分汇总：一级指标得分、最终得分、检查结果、整改项（专家标了要整改的，和组长补充的） */
	static void collect(StubServer.Req r) throws IOException {
		JSONObject c = check(r), m = model(c.getString("modelId"));
		BigDecimal total = BigDecimal.ZERO;
		JSONArray scoreList = new JSONArray();
		for (Object o : m.getJSONArray("indexes")) {
			JSONObject i = (JSONObject) o;
			BigDecimal t = BigDecimal.ZERO;
			for (Object s : i.getJSONArray("sonIndexList")) {
				BigDecimal a = average(c, ((JSONObject) s).getString("indexId"));
				t = a == null ? t : t.add(a);
			}
			total = total.add(t);
			scoreList.add(item(i, null).fluentPut("sorce", t.stripTrailingZeros().toPlainString())
					.fluentPut("point", sum(i.getJSONArray("sonIndexList"), "standardScore")).fluentPut("status", c.getIntValue("status")));
		}
		JSONObject o = env().fluentPut("status", String.valueOf(c.getIntValue("status"))).fluentPut("finalScore", total.stripTrailingZeros().toPlainString())
				.fluentPut("comment", c.getString("comment") == null ? "" : c.getString("comment"))
				.fluentPut("chakeResult", total.compareTo(new BigDecimal(m.getString("passScore"))) >= 0 ? "合格" : "不合格")
				.fluentPut("scoreList", scoreList).fluentPut("rectificationList", reforms(c));
		if (c.getString("isAgreeStatus") != null) {
			o.put("isAgreeStatus", c.getString("isAgreeStatus"));
		}
		r.json(o);
	}

	/** 整改项：专家打分时标了整改的指标（checkItemId 为指标）在前，组长补充的（isAddReform 1）在后 */
	static JSONArray reforms(JSONObject c) {
		JSONArray l = new JSONArray();
		for (Object o : model(c.getString("modelId")).getJSONArray("indexes")) {
			JSONObject i = (JSONObject) o;
			for (Object x : i.getJSONArray("sonIndexList")) {
				JSONObject son = (JSONObject) x;
				StringBuilder why = new StringBuilder();
				for (String u : c.getJSONObject("scores").keySet()) {
					JSONObject rec = scores(c, u).getJSONObject(son.getString("indexId"));
					if (scored(rec) && "1".equals(rec.getString("isReform"))) {
						why.append(why.length() == 0 ? "" : "；").append(rec.getString("comment"));
					}
				}
				if (why.length() > 0) {
					String note = c.getJSONObject("reformComments") == null ? null : c.getJSONObject("reformComments").getString(son.getString("indexId"));
					l.add(new JSONObject(true).fluentPut("checkItemId", son.getString("indexId")).fluentPut("indexName", son.getString("indexName"))
							.fluentPut("indexId", son.getString("indexId")).fluentPut("parentModelIndexId", i.getString("indexId"))
							.fluentPut("rectificationExplain", note == null || note.isEmpty() ? why.toString() : note).fluentPut("status", String.valueOf(c.getIntValue("status")))
							.fluentPut("isAddReform", 0));
				}
			}
		}
		for (Object o : c.getJSONArray("reforms")) {
			JSONObject a = (JSONObject) o;
			l.add(new JSONObject(true).fluentPut("checkItemId", a.getString("id")).fluentPut("indexName", "补充整改项").fluentPut("indexId", a.getString("id"))
					.fluentPut("parentModelIndexId", "").fluentPut("rectificationExplain", a.getString("explain")).fluentPut("status", String.valueOf(c.getIntValue("status")))
					.fluentPut("isAddReform", 1));
		}
		return l;
	}

	/** 评分明细：一级指标 → 二级指标 → 各专家的打分记录（scoringRecord 为记录 id，退回用） */
	static void markingDetail(StubServer.Req r) throws IOException {
		JSONObject c = check(r);
		JSONArray l = new JSONArray();
		for (Object o : model(c.getString("modelId")).getJSONArray("indexes")) {
			JSONObject i = (JSONObject) o;
			JSONArray sons = new JSONArray();
			BigDecimal t = BigDecimal.ZERO;
			for (Object x : i.getJSONArray("sonIndexList")) {
				JSONObject son = (JSONObject) x;
				JSONArray marks = new JSONArray();
				for (String u : c.getJSONObject("scores").keySet()) {
					JSONObject rec = scores(c, u).getJSONObject(son.getString("indexId"));
					if (rec != null) {
						marks.add(new JSONObject(true).fluentPut("isReform", rec.getString("isReform")).fluentPut("point", son.getString("standardScore"))
								.fluentPut("scoringRecord", rec.getString("id")).fluentPut("roleName", name(u)).fluentPut("userName", u)
								.fluentPut("personalMarking", rec.getString("score")).fluentPut("status", rec.getIntValue("status")));
					}
				}
				BigDecimal a = average(c, son.getString("indexId"));
				t = a == null ? t : t.add(a);
				sons.add(new JSONObject(true).fluentPut("indexName", son.getString("indexName")).fluentPut("indexId", son.getString("indexId"))
						.fluentPut("score", a == null ? "" : a.toPlainString()).fluentPut("status", c.getIntValue("status")).fluentPut("isReform", marks.isEmpty() ? 0 : 1)
						.fluentPut("point", Integer.parseInt(son.getString("standardScore"))).fluentPut("sonIndex", marks));
			}
			l.add(new JSONObject(true).fluentPut("indexName", i.getString("indexName")).fluentPut("indexId", i.getString("indexId"))
					.fluentPut("score", t.stripTrailingZeros().toPlainString()).fluentPut("status", c.getIntValue("status")).fluentPut("sonIndexList", sons));
		}
		r.json(env().fluentPut("status", c.getIntValue("status")).fluentPut("scoreList", l));
	}

	/** 组长退回打分记录让专家重打：记录转为退回，记下退回原因，检查回到评分中 */
	static void walkout(StubServer.Req r) throws IOException {
		JSONObject c = check(r);
		int n = 0;
		for (String u : c.getJSONObject("scores").keySet()) {
			for (Object o : scores(c, u).values()) {
				JSONObject rec = (JSONObject) o;
				if (Arrays.asList(r.p("indexId").split(",")).contains(rec.getString("id"))) {
					rec.put("status", 2);
					c.getJSONObject("backReasons").put(u, r.p("walkoutsReason"));
					n++;
				}
			}
		}
		if (n == 0 || c.getIntValue("status") >= 2) {
			r.json(fail(400, "没有可退回的打分"));
			return;
		}
		c.put("status", 0);
		r.json(env());
	}

	/** 组长提交复核：记下整改说明和补充整改项，检查转为已复核，通知被检查方的质量负责人（核查完成、有整改项时发起整改） */
	static void submitAll(StubServer.Req r) throws IOException {
		JSONObject c = check(r);
		if (c.getIntValue("status") >= 2) {
			r.json(fail(400, "该检查已复核"));
			return;
		}
		JSONObject notes = new JSONObject(true);
		for (Object o : JSON.parseArray(r.p("commentJsona") == null ? "[]" : r.p("commentJsona"))) {
			JSONObject n = (JSONObject) o;
			notes.put(n.getString("checkItemId"), n.getString("comment"));
		}
		c.put("reformComments", notes);
		for (String s : String.valueOf(r.p("newReformArray")).split("@_#_@")) {
			if (!s.isEmpty() && !"null".equals(s)) {
				c.getJSONArray("reforms").add(new JSONObject(true).fluentPut("id", newId("R", "ccChecks") + c.getJSONArray("reforms").size()).fluentPut("explain", s));
			}
		}
		c.put("status", 2);
		JSONObject p = find("ccProjects", "projectId", c.getString("projectId"));
		String to = "1".equals(c.getString("type")) ? p.getString("qualityManager") : c.getString("targetId");
		String leader = group(c).getString("leader");
		send(34, "核查完成通知", c.getString("targetName") + "的云检已完成复核，请确认检查结果", leader, to, c, null);
		if (!reforms(c).isEmpty()) {
			send(40, "整改通知", c.getString("targetName") + "有" + reforms(c).size() + "项需要整改，请整改后回复", leader, to, c, null);
		}
		r.json(env());
	}

	static void deleteReform(StubServer.Req r) throws IOException {
		for (Object o : Store.list("ccChecks")) {
			JSONObject c = (JSONObject) o;
			for (Object a : c.getJSONArray("reforms")) {
				if (((JSONObject) a).getString("id").equals(r.p("reformItemId")) && c.getIntValue("status") < 2) {
					c.getJSONArray("reforms").remove(a);
					r.json(env().fluentPut("isDelete", true).fluentPut("recordedId", c.getString("id")));
					return;
				}
			}
		}
		r.json(env().fluentPut("isDelete", false).fluentPut("recordedId", ""));
	}

	// ---- 专家组管理 ----

	static JSONObject member(String user, boolean leader, JSONObject g) {
		boolean has = false;
		JSONObject byModel = g.getJSONObject("allocations").getJSONObject(user);
		for (Object ids : byModel == null ? new JSONObject().values() : byModel.values()) {
			has |= !((JSONArray) ids).isEmpty();
		}
		return new JSONObject(true).fluentPut("roleName", name(user)).fluentPut("userName", user).fluentPut("isGroupLeader", leader ? "1" : "0")
				.fluentPut("isHaveIndex", has ? "1" : "0");
	}

	static JSONArray members(JSONObject g) {
		JSONArray l = new JSONArray();
		l.add(member(g.getString("leader"), true, g));
		for (Object u : g.getJSONArray("experts")) {
			l.add(member((String) u, false, g));
		}
		return l;
	}

	/** 专家组的检查类别名称 */
	static String examType(JSONObject g) {
		List<String> names = new ArrayList<>();
		for (Object id : g.getJSONArray("proIds")) {
			names.add(find("ccProjectTypes", "id", (String) id).getString("name"));
		}
		for (Object o : Store.list("ccPersonTypes")) {
			for (Object x : ((JSONObject) o).getJSONArray("comList")) {
				JSONObject t = (JSONObject) x;
				if (g.getJSONArray("posIds").contains(t.getString("id") + "_" + ((JSONObject) o).getString("id"))) {
					names.add(t.getString("name"));
				}
			}
		}
		return String.join("、", names);
	}

	static void groupList(StubServer.Req r) throws IOException {
		List<Object> l = new ArrayList<>();
		String key = r.p("seachName");
		for (Object o : Store.list("ccGroups")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("associationId").equals(r.p("associationId")) && (key == null || g.getString("name").contains(key))) {
				JSONArray m = members(g);
				l.add(new JSONObject(true).fluentPut("size", String.valueOf(m.size()))
						.fluentPut("g", new JSONObject(true).fluentPut("creatDate", g.getString("creatDate")).fluentPut("name", g.getString("name"))
								.fluentPut("id", g.getString("id")).fluentPut("state", g.getString("state")))
						.fluentPut("examType", examType(g)).fluentPut("relaList", m).fluentPut("groupLeadName", name(g.getString("leader"))));
			}
		}
		r.json(env().fluentPut("list", page(l, r.p("pageIndex"), GROUP_PAGE)));
	}

	static void groupDetail(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("groupId"));
		if (g == null) {
			r.json(fail(404, "专家组不存在"));
			return;
		}
		JSONArray pro = new JSONArray(), per = new JSONArray();
		for (Object id : g.getJSONArray("proIds")) {
			pro.add(find("ccProjectTypes", "id", (String) id));
		}
		for (Object o : Store.list("ccPersonTypes")) {
			JSONObject cat = (JSONObject) o;
			JSONArray chosen = new JSONArray();
			for (Object x : cat.getJSONArray("comList")) {
				if (g.getJSONArray("posIds").contains(((JSONObject) x).getString("id") + "_" + cat.getString("id"))) {
					chosen.add(x);
				}
			}
			if (!chosen.isEmpty()) {
				per.add(new JSONObject(true).fluentPut("id", cat.getString("id")).fluentPut("name", cat.getString("name")).fluentPut("personTypeList", chosen));
			}
		}
		JSONArray exer = new JSONArray();
		if (!pro.isEmpty()) {
			exer.add(new JSONObject(true).fluentPut("id", "P").fluentPut("name", "项目检查").fluentPut("sonList", JSON.parseArray(pro.toJSONString())));
		}
		for (Object o : per) {
			JSONObject cat = (JSONObject) o;
			exer.add(new JSONObject(true).fluentPut("id", cat.getString("id")).fluentPut("name", cat.getString("name")).fluentPut("sonList", JSON.parseArray(cat.getJSONArray("personTypeList").toJSONString())));
		}
		r.json(env().fluentPut("groupUserList", members(g)).fluentPut("exerList", exer).fluentPut("projectCheckType", pro)
				.fluentPut("userCheckType", per).fluentPut("URL", StubServer.FILE_HOST + "creditApp/addExpertUserController.do?groupId=" + g.getString("id"))
				.fluentPut("groupState", g.getString("state")));
	}

	static List<Object> ids(String s) {
		List<Object> l = new ArrayList<>();
		for (String x : String.valueOf(s).split(",")) {
			if (!x.isEmpty() && !"null".equals(x) && !l.contains(x)) {
				l.add(x);
			}
		}
		return l;
	}

	/** 新建（g 为 null）或修改专家组：组名、组长、专家、项目检查和人员检查类别都要有；改组时留下仍在组内专家的分工 */
	static void saveGroup(StubServer.Req r, JSONObject g) throws IOException {
		String leader = r.p("leaderId"), name = r.p("name");
		List<Object> experts = ids(r.p("expertsIds"));
		experts.remove(leader);
		if (name == null || name.trim().isEmpty() || leader == null || leader.isEmpty() || ids(r.p("proIds")).isEmpty() && ids(r.p("posIds")).isEmpty()) {
			r.json(fail(400, "专家组信息不完整").fluentPut("result", "0"));
			return;
		}
		for (Object o : Store.list("ccGroups")) {
			if (o != g && ((JSONObject) o).getString("name").equals(name)) {
				r.json(fail(400, "专家组名称已存在").fluentPut("result", "0"));
				return;
			}
		}
		if (g == null) {
			g = new JSONObject(true).fluentPut("id", newId("G", "ccGroups")).fluentPut("associationId", r.p("associationId")).fluentPut("state", "0")
					.fluentPut("creatDate", today()).fluentPut("allocations", new JSONObject(true));
			Store.list("ccGroups").add(g);
		}
		g.put("name", name);
		g.put("leader", leader);
		g.put("experts", new JSONArray(experts));
		g.put("proIds", new JSONArray(ids(r.p("proIds"))));
		g.put("posIds", new JSONArray(ids(r.p("posIds"))));
		g.getJSONObject("allocations").keySet().removeIf(u -> !u.equals(leader) && !experts.contains(u));
		r.json(env().fluentPut("result", "1"));
	}

	/** 专家组的全部任务（评价模型） */
	static void groupModels(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		for (JSONObject m : groupModelList(group(r.p("groupId")), null)) {
			l.add(new JSONObject(true).fluentPut("type", m.getString("type")).fluentPut("modelId", m.getString("modelId")).fluentPut("modelName", m.getString("modelName")));
		}
		r.json(env().fluentPut("modelList", l));
	}

	/** 专家已分到指标的任务 */
	static void expertModels(StubServer.Req r) throws IOException {
		JSONArray l = new JSONArray();
		JSONObject g = group(r.p("groupId"));
		for (JSONObject m : groupModelList(g, null)) {
			if (!allocation(g, r.p("expertName"), m.getString("modelId")).isEmpty()) {
				l.add(new JSONObject(true).fluentPut("id", m.getString("modelId")).fluentPut("name", m.getString("modelName")).fluentPut("type", m.getString("type")));
			}
		}
		r.json(env().fluentPut("modelList", l));
	}

	/** 为专家分派指标：type "add" 追加（模型由指标得出），否则把该模型下的指标换成 indexIds */
	static void allocate(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("groupId"));
		List<Object> want = ids(r.p("indexIds"));
		String modelId = "add".equals(r.p("type")) && !want.isEmpty() ? modelOf((String) want.get(0)).getString("modelId") : r.p("modelId");
		if (g == null || model(modelId) == null || !inGroup(g, r.p("expertName"))) {
			r.json(fail(400, "分派失败"));
			return;
		}
		JSONArray mine = allocation(g, r.p("expertName"), modelId);
		if (!"add".equals(r.p("type"))) {
			mine.clear();
		}
		for (Object id : want) {
			if (!mine.contains(id)) {
				mine.add(id);
			}
		}
		r.json(env());
	}

	/** 把专家的指标调配给本组的其他专家（每位都分到这些指标） */
	static void deploy(StubServer.Req r) throws IOException {
		JSONObject g = group(r.p("groupId"));
		List<Object> moved = ids(r.p("indexIds"));
		if (moved.isEmpty()) {
			r.json(fail(400, "请选择指标"));
			return;
		}
		String modelId = modelOf((String) moved.get(0)).getString("modelId");
		allocation(g, r.p("expertName"), modelId).removeAll(moved);
		for (Object u : ids(r.p("deployExpertName"))) {
			JSONArray to = allocation(g, (String) u, modelId);
			for (Object id : moved) {
				if (!to.contains(id)) {
					to.add(id);
				}
			}
		}
		r.json(env());
	}

	// ---- 云检消息 ----

	/** 发一条云检消息：记在 ccMessages，并在收件人的收件箱（messages/msgBoxes）里加一行，relationId 指向它 */
	static JSONObject send(int type, String title, String content, String from, String to, JSONObject check, JSONObject about) {
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject(true).fluentPut("id", newId("CM", "ccMessages")).fluentPut("type", type).fluentPut("title", title)
				.fluentPut("content", content).fluentPut("sendUser", from).fluentPut("to", to).fluentPut("sendTime", now)
				.fluentPut("checkId", check.getString("id")).fluentPut("state", "0").fluentPut("readState", "0")
				.fluentPut("isAgree", about == null ? null : about.getString("isAgree")).fluentPut("disagreeReason", about == null ? null : about.getString("disagreeReason"))
				.fluentPut("isAccept", null).fluentPut("rejectReason", null).fluentPut("replies", new JSONArray());
		Store.list("ccMessages").add(m);
		String inboxId = newId("CCM", "messages");
		Store.list("messages").add(new JSONObject(true).fluentPut("id", inboxId).fluentPut("msgType", type).fluentPut("msgTypeDesc", "云检消息")
				.fluentPut("title", title).fluentPut("content", content).fluentPut("sendUserId", from).fluentPut("sendUserName", name(from))
				.fluentPut("dateTime", now).fluentPut("to", new JSONArray(Arrays.asList((Object) to))).fluentPut("cc", new JSONArray())
				.fluentPut("bcc", new JSONArray()).fluentPut("attachments", new JSONArray()).fluentPut("editType", 0).fluentPut("formExUrl", "")
				.fluentPut("relationId", m.getString("id")).fluentPut("records", new JSONArray()));
		Store.list("msgBoxes").add(new JSONObject(true).fluentPut("msgId", inboxId).fluentPut("user", to).fluentPut("storageState", 0).fluentPut("msgStatus", 1));
		return m;
	}

	/** 带 null 值输出（客户端把 null 读作 "null" 表示未处理） */
	static void jsonWithNulls(StubServer.Req r, JSONObject o) throws IOException {
		r.bytes(200, "application/json;charset=UTF-8", JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	/** 收件人的云检消息（relationId）；别人的消息不给看 */
	static JSONObject message(StubServer.Req r, String key) {
		JSONObject m = find("ccMessages", "id", r.p(key));
		return m != null && m.getString("to").equals(r.p("userName")) ? m : null;
	}

	static void messageContent(StubServer.Req r) throws IOException {
		JSONObject m = message(r, "relationId");
		if (m == null) {
			r.json(fail(404, "消息不存在"));
			return;
		}
		m.put("readState", "1");
		JSONObject c = find("ccChecks", "id", m.getString("checkId"));
		JSONObject bean = new JSONObject(true);
		for (String k : new String[]{"id", "type", "readState", "state", "title", "content", "isAgree", "disagreeReason", "sendTime", "isAccept", "rejectReason"}) {
			bean.put(k, m.get(k));
		}
		bean.put("check", new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("status", c.getIntValue("status")).fluentPut("targetName", c.getString("targetName")));
		bean.put("msgType", m.getIntValue("type"));
		bean.put("URL", "");
		bean.put("sendUserName", name(m.getString("sendUser")));
		bean.put("dateTime", m.getLongValue("sendTime"));
		jsonWithNulls(r, env().fluentPut("msgBean", bean));
	}

	/** 质量负责人对核查结果表态：state 1 有异议（须写原因，通知组长），0 无异议；只能表态一次 */
	static void objection(StubServer.Req r) throws IOException {
		JSONObject m = message(r, "messageId"), c = find("ccChecks", "id", r.p("checkId"));
		if (m == null || c == null || m.getIntValue("type") != 34 || !c.getString("id").equals(m.getString("checkId"))) {
			r.json(fail(404, "消息不存在"));
			return;
		}
		if (c.getString("isAgreeStatus") != null) {
			r.json(new JSONObject(true).fluentPut("code", 400).fluentPut("info", "该核查结果已确认过"));
			return;
		}
		boolean objects = "1".equals(r.p("state"));
		if (objects && (r.p("disagreeReason") == null || r.p("disagreeReason").trim().isEmpty())) {
			r.json(fail(400, "请说明异议原因"));
			return;
		}
		c.put("isAgreeStatus", r.p("state"));
		c.put("disagreeReason", r.p("disagreeReason"));
		m.put("state", "1");
		m.put("isAgree", r.p("state"));
		m.put("disagreeReason", r.p("disagreeReason"));
		if (objects) {
			send(36, "核查异议", name(r.p("userName")) + "对" + c.getString("targetName") + "的核查结果有异议：" + r.p("disagreeReason"),
					r.p("userName"), group(c).getString("leader"), c, m);
		}
		r.json(env());
	}

	/** 组长受理（state 1）或不受理（0，附原因）异议，通知提出异议的人 */
	static void acceptance(StubServer.Req r) throws IOException {
		JSONObject m = message(r, "messageId");
		if (m == null || m.getIntValue("type") != 36 || m.getString("isAccept") != null) {
			r.json(fail(400, "该异议不能处理"));
			return;
		}
		boolean ok = "1".equals(r.p("state"));
		m.put("isAccept", r.p("state"));
		m.put("rejectReason", r.p("rejectReason"));
		JSONObject c = find("ccChecks", "id", m.getString("checkId"));
		send(38, ok ? "异议已受理" : "异议不受理", ok ? "您对" + c.getString("targetName") + "核查结果的异议已受理" : "您的异议不受理：" + r.p("rejectReason"),
				r.p("userName"), m.getString("sendUser"), c, m);
		r.json(env());
	}

	/** 整改通知的整改项 */
	static void rectificationItems(StubServer.Req r) throws IOException {
		JSONObject m = message(r, "relationId");
		if (m == null) {
			r.json(fail(404, "消息不存在"));
			return;
		}
		JSONObject c = find("ccChecks", "id", m.getString("checkId"));
		JSONArray items = new JSONArray();
		for (Object o : reforms(c)) {
			JSONObject x = (JSONObject) o;
			items.add(new JSONObject(true).fluentPut("indexName", x.getString("indexName")).fluentPut("id", x.getString("checkItemId"))
					.fluentPut("desc", x.getString("rectificationExplain")).fluentPut("indexId", x.getString("indexId")).fluentPut("attachList", new JSONArray()));
		}
		r.json(env().fluentPut("msgBean", new JSONObject(true).fluentPut("modifyItemList", items).fluentPut("totalAttachList", new JSONArray())
				.fluentPut("objId", c.getString("targetId")).fluentPut("objName", c.getString("targetName"))));
	}

	/** 被检查方回复整改情况：记下回复，通知组长 */
	static void reply(StubServer.Req r) throws IOException {
		JSONObject m = message(r, "messageId");
		if (m == null || m.getIntValue("type") != 40) {
			r.json(fail(404, "消息不存在"));
			return;
		}
		m.getJSONArray("replies").add(r.p("messageContent"));
		m.put("state", "1");
		JSONObject c = find("ccChecks", "id", m.getString("checkId"));
		send(42, "整改回复", c.getString("targetName") + "整改回复：" + r.p("messageContent"), r.p("userName"), m.getString("sendUser"), c, null);
		r.json(env());
	}
}
