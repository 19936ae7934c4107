/*
 * Drives the cloud-check module end to end under Robolectric. Each test logs a user in, taps
 * through the home grid into a cloud-check screen, then clicks and types as a user would. It
 * asserts both on what the screens show and on the JSON records that Store holds for groups,
 * checks, models and messages. AppRun brackets every test through setUp and tearDown, and its
 * next, result, waitFor and idle calls move from one activity to the next. The static steps at the
 * bottom chain the shared navigation. Some tests also edit Store records directly to set up a
 * case, or post a form to play another user's action.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.garratia.sun.module.cloudcheck.CloudCheckNewPanelPageActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelAlloctedTasksActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelAssignedTasksActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelChooseExpertsActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelHomePageActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelProjectCheckActivity;
import com.garratia.sun.module.cloudcheck.view.CloudCheckPanelListView;
import com.garratia.sun.module.cloudcheck.view.GroupView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CloudCheckChoosePeople;
import com.garratia.sun.module.cloudcheck.CloudCheckChoosePeopleAndProjectActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckDistributionItem;
import com.garratia.sun.module.cloudcheck.CloudCheckDistributionPeople;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.CloudCheckCompanyQualificationActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckLookScoreSituation;
import com.garratia.sun.module.cloudcheck.CloudCheckObjectionSituationActivity;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.index.notifycation.NotificationMessageActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckRequestScoreInfo;
import com.garratia.sun.module.cloudcheck.CloudCheckScoreActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckScoreDetail;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CloudCheckScoreLiveOrHistory;
import com.garratia.sun.module.cloudcheck.CloudCheckSearchActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckContactsQualificationActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckMainActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckQualificationSearchActivity;
import com.garratia.sun.module.cloudcheck.CustomListView.CloudCheckFunctionBlockListView;
import com.garratia.sun.module.cloudcheck.CustomListView.ContactsQualificationListView;
import com.garratia.sun.module.cloudcheck.CustomListView.QualificationSearchCompanyListView;
import com.garratia.sun.module.cloudcheck.CustomListView.QualificationSearchContactsListView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.message.MessageListView;
import stubserver.Store;

/** 云检：从桌面登录后经首页“云检”格进入，结果由 stubs/server 按测试的输入算出 */
@RunWith(RobolectricTestRunner.class)
public class CloudCheckJobsTest {

	/** 张伟（100001，云检用户）首页格子中“云检”的位置；云检首页格子 */
	static final int TILE_CLOUD_CHECK = 6, CC_LIVE = 0, CC_QUALIFICATION = 5, CC_PANEL = 8;

	/**
	 * JUnit runs this before every test method, so each test begins right after AppRun.reset and
	 * does not depend on the order the tests run in.
	 */
	@Before
	public void setUp() {
		AppRun.reset();
	}

	/**
	 * JUnit runs this after every test, including one whose assertion threw, so AppRun.finish
	 * always follows AppRun.reset.
	 */
	@After
	public void tearDown() {
		AppRun.finish();
	}

	// ---- 资质查询 ----

	@Test
	public void searchCompanyAndPersonQualifications() {
		// CC_QUALIFICATION is 5, so this taps the sixth cell of the cloud-check grid; the generic
		// return is cast to the assigned type, so landing on a different screen throws
		// ClassCastException here.
		CloudCheckQualificationSearchActivity search = open("100001", CC_QUALIFICATION);
		TextView key = search.findViewById(R.id.head_search);
		// The keyword must be set before the search button is clicked, and the company tab is
		// chosen after the search runs.
		key.setText("华建");
		search.findViewById(R.id.search_button_image).performClick();
		search.findViewById(R.id.search_company).performClick();
		QualificationSearchCompanyListView companies = search.findViewById(R.id.company_list);
		// Results arrive asynchronously, so the test polls until the list is shown and has an
		// adapter before counting rows.
		AppRun.waitFor(() -> companies.getVisibility() == View.VISIBLE && companies.getAdapter() != null);
		assertEquals(1, companies.getAdapter().getCount() - 2); // 去掉下拉头和加载尾
		// Position 1 is the first data row, because position 0 is the pull-down header; a null
		// view is enough for this item click.
		companies.performItemClick(null, 1, 1);
		CloudCheckCompanyQualificationActivity company = AppRun.next();
		// The detail activity is created before its data loads, so the test waits for a non-empty
		// name instead of reading the field at once.
		AppRun.waitFor(() -> text(company, R.id.company_name_content).length() > 0);
		assertEquals("华建集团第三工程有限公司", text(company, R.id.company_name_content));
		assertEquals("赵建国", text(company, R.id.company_legal_content));
		// Both qualifications are expected in one text field, joined by a newline, in the order
		// the server returned them.
		assertEquals("建筑工程施工总承包一级\n市政公用工程施工总承包二级", text(company, R.id.company_qualification_content));

		// The same search activity and keyword view are reused for the second search, this time
		// with the contacts tab.
		key.setText("李");
		search.findViewById(R.id.search_button_image).performClick();
		search.findViewById(R.id.search_contacts).performClick();
		QualificationSearchContactsListView people = search.findViewById(R.id.contact_list);
		AppRun.waitFor(() -> people.getVisibility() == View.VISIBLE && people.getAdapter() != null);
		assertEquals(1, people.getAdapter().getCount() - 2);
		// As with companies, row 1 is the single person found, just below the header.
		people.performItemClick(null, 1, 1);
		CloudCheckContactsQualificationActivity person = AppRun.next();
		AppRun.waitFor(() -> text(person, R.id.contact_name_content).length() > 0);
		assertEquals("李娜", text(person, R.id.contact_name_content));
		assertEquals("110108199001020026", text(person, R.id.contact_id_content));
		ContactsQualificationListView certs = person.findViewById(R.id.list);
		assertEquals(1, certs.getAdapter().getCount());
		// The row is built with getView and a null convertView, so its certificate number can be
		// read without laying out or scrolling the list.
		assertEquals("ZL2018110023", ((TextView) certs.getAdapter().getView(0, null, certs).findViewById(R.id.certificate_number_content)).getText().toString());
	}

	// ---- 专家组管理 ----

	@Test
	public void createExpertGroupAssignATaskAndAllocateIndexes() {
		// CC_PANEL is 8, a cell that only exists in a manager's grid; user 100001 is therefore
		// expected to be a manager.
		CloudCheckPanelHomePageActivity home = open("100001", CC_PANEL);
		CloudCheckPanelListView groups = home.findViewById(R.id.panel_Listview);
		// The list must already hold the two seeded groups, so that the refresh below can be
		// checked against a count of 3.
		AppRun.waitFor(() -> groups.getList() != null && groups.getList().size() == 2);

		// 新建：组长默认是本人，组员从专家库选李娜，项目检查选“主体结构”
		home.findViewById(R.id.right_txt).performClick();
		// The right title button of the group list opens the new-group page.
		CloudCheckNewPanelPageActivity page = AppRun.next();
		((GridView) page.findViewById(R.id.groupygridview)).performItemClick(null, 0, 0);
		// Cell 0 of the member grid is the add cell, which opens the expert library.
		CloudCheckPanelChooseExpertsActivity choose = AppRun.next();
		ListView library = choose.findViewById(R.id.listview);
		// The library has 4 entries; position 1 is the expert who is later stored as "100002".
		AppRun.waitFor(() -> library.getAdapter().getCount() == 4);
		library.performItemClick(null, 1, 1);
		choose.findViewById(R.id.right_txt).performClick();
		// AppRun.result is called after the chooser's confirm click, so the page receives the
		// chooser's result before it is used.
		AppRun.result(page, choose);
		page.findViewById(R.id.rl_project_check).performClick();
		CloudCheckPanelProjectCheckActivity types = AppRun.next();
		ListView typeList = types.findViewById(R.id.listview);
		AppRun.waitFor(() -> typeList.getAdapter() != null);
		// The first check type is picked; it is what later shows up as proIds ["11"].
		typeList.performItemClick(null, 0, 0);
		types.findViewById(R.id.right_txt).performClick();
		AppRun.result(page, types);
		((TextView) page.findViewById(R.id.edt_groudname)).setText("质量复查组");
		page.findViewById(R.id.right_txt).performClick();
		// The page finishes only after saving, so waiting for isFinishing means the new group is
		// in Store before it is looked up.
		AppRun.waitFor(page::isFinishing);
		// Store.find matches on the name typed above; state "0" means the group is not yet
		// enabled, which the last step changes to "1".
		JSONObject g = Store.find("ccGroups", "name", "质量复查组");
		assertEquals("100001", g.getString("leader"));
		assertEquals("[\"100002\"]", g.getJSONArray("experts").toJSONString());
		assertEquals("[\"11\"]", g.getJSONArray("proIds").toJSONString());
		assertEquals("0", g.getString("state"));

		// 列表刷新后打开新组，给李娜设置任务“主体结构质量评价模型”，把“混凝土结构”的三个指标分给她
		groups.pull2RefreshManually();
		// Worked positions: the header is at 0 and the groups are at 1 to 3, so after the refresh
		// brings the count to 3, position 3 is the new group.
		AppRun.waitFor(() -> groups.getList().size() == 3);
		groups.performItemClick(null, 3, 3);
		CloudCheckNewPanelPageActivity detail = AppRun.next();
		GridView members = detail.findViewById(R.id.groupygridview);
		// The member grid of the new group shows one cell, the added expert, which is clicked at
		// position 0.
		AppRun.waitFor(() -> members.getAdapter().getCount() == 1);
		members.performItemClick(null, 0, 0);
		CloudCheckPanelAssignedTasksActivity tasks = AppRun.next();
		ListView models = tasks.findViewById(R.id.listview);
		AppRun.waitFor(() -> models.getAdapter() != null);
		// Exactly one evaluation model is offered to this expert.
		assertEquals(1, models.getAdapter().getCount());
		models.performItemClick(null, 0, 0);
		CloudCheckPanelAlloctedTasksActivity allot = AppRun.next();
		ExpandableListView indexes = allot.findViewById(R.id.view_then_task_listview);
		AppRun.waitFor(() -> indexes.getExpandableListAdapter() != null);
		// getGroupView builds the row for group 0 with no convertView; casting it to GroupView
		// reaches its select control, which ticks all three indexes I101, I102 and I103 at once.
		GroupView concrete = (GroupView) indexes.getExpandableListAdapter().getGroupView(0, false, null, indexes);
		concrete.getSelectGroup().performClick();
		allot.findViewById(R.id.txt_bottom_right).performClick();
		// The allot page finishes after the save, so the allocation has been written when the
		// assertion runs.
		AppRun.waitFor(allot::isFinishing);
		// Allocations are keyed first by expert id and then by model id, each holding a list of
		// index ids.
		assertEquals("[\"I101\",\"I102\",\"I103\"]", g.getJSONObject("allocations").getJSONObject("100002").getJSONArray("M01").toJSONString());

		// 启用专家组
		detail.findViewById(R.id.check_qidong).performClick();
		// Enabling is checked only through the stored state, polled until it turns "1".
		AppRun.waitFor(() -> "1".equals(g.getString("state")));
	}

	// ---- 专家打分 ----

	@Test
	public void expertScoresBothIndexesOfAProjectAndCommits() throws Exception {
		// Project index 1 of the live list is opened; the user is a plain member of its group.
		CloudCheckLookScoreSituation look = openLiveCheck("100001", 1); // 城北快速路桥梁工程，安全检查组的组员
		score(look, "临边防护", "40");
		score(look, "脚手架", "45");
		// commit waits until the scored tab holds both saved indexes before it opens the confirm
		// dialog.
		DoubleButtonDialog confirm = commit(look, 2);
		assertEquals("是否确定提交?", confirm.getPromptContent().toString());
		confirm.findViewById(R.id.double_button_dialog_right_btn).performClick();
		AppRun.waitFor(() -> check("C01").getIntValue("status") == 1); // 组里分到指标的专家都已提交：待复核
		JSONObject mine = check("C01").getJSONObject("scores").getJSONObject("100001");
		// Scores are entered as "40" and "45" but stored as decimal strings, hence "40.0" and
		// "45.0".
		assertEquals("40.0", mine.getJSONObject("I301").getString("score"));
		assertEquals("45.0", mine.getJSONObject("I302").getString("score"));
		// After commit each scored index has status 1; the cancel test below expects 0 for an
		// index that was saved but not committed.
		assertEquals(1, mine.getJSONObject("I302").getIntValue("status"));
	}

	/** 还有未打分的指标就提交：提示还有几项未打，取消则什么也不提交 */
	@Test
	public void committingWithAnUnscoredIndexWarnsAndCancelSubmitsNothing() throws Exception {
		CloudCheckLookScoreSituation look = openLiveCheck("100001", 1);
		score(look, "临边防护", "40");
		// Only one index is scored, so the prompt counts one unscored index.
		DoubleButtonDialog confirm = commit(look, 1);
		assertEquals("还有1个未完成的打分，是否确定提交”？", confirm.getPromptContent().toString());
		// The left button cancels the dialog.
		confirm.findViewById(R.id.double_button_dialog_left_btn).performClick();
		// idle runs any pending work, so a submit that went out anyway would show in Store before
		// the assertions.
		AppRun.idle();
		// I301 was saved by score, yet its status stays 0 because cancel sends nothing.
		assertEquals(0, check("C01").getJSONObject("scores").getJSONObject("100001").getJSONObject("I301").getIntValue("status"));
		assertEquals(0, check("C01").getIntValue("status"));
	}

	/** 标准分空着的勾选指标：勾上按 0 分算，保存得 0 分 */
	@Test
	public void checkingAnIndexWithAnEmptyStandardScoreScoresZero() throws Exception {
		// Walks model M02 to its first index group and that group's first child index; this is the
		// index the test scores below.
		JSONObject edge = Store.find("ccModels", "modelId", "M02").getJSONArray("indexes").getJSONObject(0).getJSONArray("sonIndexList").getJSONObject(0);
		// Store is edited before the check is opened, so the detail page loads the changed score
		// type and the empty standard score.
		edge.put("gradeScoreType", "4"); // 临边防护改成勾选得标准分，标准分空着
		edge.put("standardScore", "");
		CloudCheckLookScoreSituation look = openLiveCheck("100001", 1);
		AppRun.waitFor(() -> look.findViewById(R.id.unscore_expandable_list) != null);
		ExpandableListView unscored = look.findViewById(R.id.unscore_expandable_list);
		// A one-element array is used because the lambda may only capture effectively final
		// locals; waitFor's lambda writes the found packed position into it.
		long[] at = new long[1];
		AppRun.waitFor(() -> (at[0] = find(unscored, "临边防护")) != -1);
		// find has already expanded the group, which the child needs in order to have a flat
		// position; getFlatListPosition turns the packed position into a row index.
		unscored.performItemClick(null, unscored.getFlatListPosition(at[0]), 0);
		CloudCheckScoreDetail detail = AppRun.next();
		View box = detail.findViewById(R.id.get_score);
		// The check box only appears for this score type, so its visibility shows the edited model
		// was loaded.
		AppRun.waitFor(() -> box.getVisibility() == View.VISIBLE);
		box.performClick();
		detail.findViewById(R.id.base_title_rightBtnId).performClick();
		AppRun.waitFor(detail::isFinishing);
		// With an empty standard score the checked box yields 0, stored as "0.0".
		assertEquals("0.0", check("C01").getJSONObject("scores").getJSONObject("100001").getJSONObject("I301").getString("score"));
	}

	// ---- 组长看各专家的打分并复核 ----

	@Test
	public void leaderSeesTheExpertsScoresAndVerifies() throws Exception {
		// Project index 0 is a check whose group the user leads, so the leader's tabs are shown.
		CloudCheckLookScoreSituation look = openLiveCheck("100001", 0); // 滨江花园二期住宅工程，主体结构检查组组长
		AppRun.waitFor(() -> look.findViewById(R.id.unscore_expandable_list) != null); // 组长的各页已建好
		// The scored tab, for a leader, lists each expert of the group instead of the leader's own
		// scores.
		look.findViewById(R.id.scored_linear).performClick();
		ListView experts = look.findViewById(R.id.leader_look_other);
		// Two experts are listed; position 0 is the expert whose scores are opened.
		AppRun.waitFor(() -> experts.getAdapter() != null && experts.getAdapter().getCount() == 2);
		experts.performItemClick(null, 0, 0);
		CloudCheckScoreActivity lina = AppRun.next();
		assertEquals("李娜", ((TextView) lina.findViewById(R.id.title_center_name_id)).getText().toString());
		ExpandableListView items = lina.findViewById(R.id.scored_expandable_list);
		AppRun.waitFor(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(3, items.getExpandableListAdapter().getChildrenCount(0));
		// Child 2 of the single group is the third index; getSorce is the bean's getter as it
		// stands.
		ScoreItemListBean formwork = (ScoreItemListBean) items.getExpandableListAdapter().getChild(0, 2);
		assertEquals("模板工程", formwork.getIndexName());
		assertEquals("10", formwork.getSorce());

		// 复核：各指标取专家打分的平均，合计 85 分合格；补一条整改项后提交
		look.findViewById(R.id.verify_linear).performClick();
		TextView total = look.findViewById(R.id.get_score);
		// Worked length: the label before the number is 5 characters long, so a length above 5
		// means the total has arrived, as in the 7-character text asserted next.
		AppRun.waitFor(() -> total.getText().length() > 5);
		assertEquals("最终得分：85", total.getText().toString());
		assertEquals("检查结果：合格", text(look, R.id.check_result));
		((TextView) look.findViewById(R.id.rectification_item_edit)).setText("楼梯间临时扶手未安装");
		look.findViewById(R.id.commit_score_result).performClick();
		((DoubleButtonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.double_button_dialog_right_btn).performClick();
		// Status 2 marks the check as verified, after status 1 set by the experts' commit.
		AppRun.waitFor(() -> check("C02").getIntValue("status") == 2);
		assertEquals("楼梯间临时扶手未安装", check("C02").getJSONArray("reforms").getJSONObject(0).getString("explain"));
		// The commit button is hidden once the submit has returned.
		AppRun.waitFor(() -> look.findViewById(R.id.commit_score_result).getVisibility() == View.GONE);
		// 项目质量负责人李娜收到核查完成通知和整改通知（两项整改：模板工程、补充的一项）
		assertEquals("[34, 40]", inboxTypes("100002").toString());
		// The count of 2 comes from the index scored low plus the rectification item typed in by
		// hand.
		assertTrue(Store.find("ccMessages", "type", "40").getString("content").contains("2项需要整改"));
	}

	// ---- 质量异议、整改回复 ----

	@Test
	public void qualityManagerObjectsToTheResultAndRepliesToTheRectification() throws Exception {
		// 组长已复核滨江花园二期的检查（服务器给项目质量负责人李娜发了核查完成和整改通知）
		post("submitAllIndex.do", "userName", "100001", "associationId", "A01", "recordedId", "C02", "isReform", "0", "commentJsona", "[]", "newReformArray", "");
		MessageMainActivity inbox = openInbox("100002");
		MessageListView list = inbox.findViewById(R.id.message_fragment_ListView);
		// The inbox is expected to hold three messages by now.
		AppRun.waitFor(() -> list.getList().size() == 3);

		// 核查完成通知：看检查结果，提出异议并说明原因，组长收到异议
		tapMessage(list, 34);
		// Tapping the type-34 message opens the objection screen for the check.
		CloudCheckObjectionSituationActivity objection = AppRun.next();
		AppRun.waitFor(() -> text(objection, R.id.get_score).length() > 0);
		assertEquals("最终结果：85", text(objection, R.id.get_score));
		objection.findViewById(R.id.have_objection_button).performClick();
		CloudCheckCustomDialog why = (CloudCheckCustomDialog) ShadowDialog.getLatestDialog();
		// The dialog's text field is found by walking its decor view, so the test does not depend
		// on the field's id.
		firstEdit(why.getWindow().getDecorView()).setText("模板工程已于复查前整改完毕");
		why.findViewById(R.id.double_button_dialog_right_btn).performClick();
		// The objection button is hidden once the objection is stored, which is what the test
		// waits on.
		AppRun.waitFor(() -> objection.findViewById(R.id.have_objection_button).getVisibility() == View.GONE);
		// isAgreeStatus "1" records that the result was disputed.
		assertEquals("1", check("C02").getString("isAgreeStatus"));
		// The leader has received only the objection notice, type 36.
		assertEquals("[36]", inboxTypes("100001").toString());
		assertTrue(Store.find("ccMessages", "type", "36").getString("content").endsWith("有异议：模板工程已于复查前整改完毕"));

		// 整改通知：列出要整改的指标，回复整改情况，组长收到整改回复
		tapMessage(list, 40);
		// Tapping the type-40 message opens the notification screen with the list of indexes to
		// fix.
		NotificationMessageActivity read = AppRun.next();
		AppRun.waitFor(() -> read.findViewById(R.id.verify_list) != null);
		ListView items = read.findViewById(R.id.verify_list);
		// One index to fix is listed.
		AppRun.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
		read.findViewById(R.id.btn).performClick();
		CloudCheckCustomDialog reply = (CloudCheckCustomDialog) ShadowDialog.getLatestDialog();
		firstEdit(reply.getWindow().getDecorView()).setText("模板拼缝已用密封条处理");
		reply.findViewById(R.id.double_button_dialog_right_btn).performClick();
		// The leader's inbox reaching two entries shows that the reply notice was delivered.
		AppRun.waitFor(() -> inboxTypes("100001").size() == 2);
		assertEquals("[36, 42]", inboxTypes("100001").toString());
		// The reply text is kept on the type-40 message itself, in its replies array.
		assertEquals("[\"模板拼缝已用密封条处理\"]", Store.find("ccMessages", "type", "40").getJSONArray("replies").toJSONString());
	}

	/** 组长从搜索发起对项目的打分：选项目、对象，唯一的专家组自动选中，再选评价模型，建一条评分中的检查；
	 *  在这条检查里把李娜未打分的“钢筋工程”改派给王强，同组已打分的滨江花园二期检查里李娜的指标不变 */
	@Test
	public void leaderStartsScoringAProjectFoundBySearch() throws Exception {
		// CC_LIVE is 0, the live scoring screen, whose search button starts the flow.
		CloudCheckScoreLiveOrHistory live = open("100001", CC_LIVE);
		live.findViewById(R.id.search).performClick();
		CloudCheckSearchActivity search = AppRun.next();
		((TextView) search.findViewById(R.id.head_search)).setText("宏远");
		search.findViewById(R.id.search_button_image).performClick();
		ListView found = search.findViewById(R.id.list);
		// The keyword matches one project.
		AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		CloudCheckRequestScoreInfo info = AppRun.next();
		AppRun.waitFor(() -> ((ListView) info.findViewById(R.id.list)).getAdapter() != null);
		info.findViewById(R.id.button).performClick();
		CloudCheckChoosePeopleAndProjectActivity pick = AppRun.next();
		ListView targets = pick.findViewById(R.id.start_score_list);
		// The target list offers the project and its project manager; position 0 is the project.
		AppRun.waitFor(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 2); // 项目和它的项目经理
		targets.performItemClick(null, 0, 0);
		CloudCheckChoosePeople choose = AppRun.next();
		ListView models = choose.findViewById(R.id.model_list);
		// The group is chosen without a tap because there is only one, so only the single model
		// has to be picked.
		AppRun.waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 1);
		models.performItemClick(null, 0, 0);
		choose.findViewById(R.id.base_title_rightBtnId).performClick();
		CloudCheckLookScoreSituation look = AppRun.next();
		// Worked index: C01 and C02 are at positions 0 and 1 of ccChecks, so the check just
		// created is at position 2.
		JSONObject started = Store.list("ccChecks").getJSONObject(2);
		// The check screen is opened with the new check's id as its recordedId extra.
		assertEquals(started.getString("id"), look.getIntent().getStringExtra("recordedId"));
		assertEquals("P03", started.getString("targetId"));
		assertEquals("G01", started.getString("groupId"));
		assertEquals("M01", started.getString("modelId"));
		// Status 0 means the new check is still being scored.
		assertEquals(0, started.getIntValue("status"));

		// 菜单 › 李娜 › 勾第二个未打分指标 › 分配 › 选王强 › 完成
		AppRun.waitFor(() -> look.findViewById(R.id.unscore_expandable_list) != null
				&& ((ExpandableListView) look.findViewById(R.id.unscore_expandable_list)).getExpandableListAdapter() != null);
		// The title's right button opens a popup menu of the group's experts, read here through
		// the Robolectric application shadow.
		look.findViewById(R.id.base_title_rightBtnId).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Menu item 1 is the expert whose index is reassigned.
		assertEquals("李娜", ((ExpertListBean) menu.getAdapter().getItem(1)).getPersonName());
		menu.performItemClick(null, 1, 1);
		CloudCheckDistributionItem item = AppRun.next();
		ExpandableListView unscored = item.findViewById(R.id.unscore_expandable_list);
		AppRun.waitFor(() -> unscored.getExpandableListAdapter() != null && unscored.getExpandableListAdapter().getGroupCount() == 1);
		unscored.expandGroup(0);
		// Child 1 of group 0 is I102, the second unscored index.
		assertEquals("I102", ((ScoreItemListBean) unscored.getExpandableListAdapter().getChild(0, 1)).getIndexId());
		// The real child view is built and passed in, so the click reaches the row's own check
		// state; its flat position is taken from the packed child position.
		unscored.performItemClick(unscored.getExpandableListAdapter().getChildView(0, 1, false, null, unscored),
				unscored.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
		item.findViewById(R.id.base_title_rightBtnId).performClick();
		CloudCheckDistributionPeople people = AppRun.next();
		ListView experts = people.findViewById(R.id.expandable_list);
		AppRun.waitFor(() -> experts.getAdapter() != null && experts.getAdapter().getCount() == 2);
		assertEquals("王强", ((ExpertListBean) experts.getAdapter().getItem(1)).getPersonName());
		// Position 1 of the expert list is the expert who receives I102.
		experts.performItemClick(experts.getAdapter().getView(1, null, experts), 1, 1);
		people.findViewById(R.id.base_title_rightBtnId).performClick();
		// The page finishes only after the reassignment is saved.
		AppRun.waitFor(people::isFinishing);
		JSONObject moved = started.getJSONObject("allocations");
		// Worked lists: I102 is taken from [I101, I102, I103], leaving [I101, I103], and appended
		// to [I201, I202], giving [I201, I202, I102].
		assertEquals("[\"I101\",\"I103\"]", moved.getJSONObject("100002").getJSONArray("M01").toJSONString());
		assertEquals("[\"I201\",\"I202\",\"I102\"]", moved.getJSONObject("100003").getJSONArray("M01").toJSONString());

		// 同组的滨江花园二期（李娜三项都已打分提交）：李娜仍是三项
		ExpandableListView checks = live.findViewById(R.id.live_score_expandable);
		// The live list is reloaded on the first screen that is still open, and group 0 is the
		// other project of the same group.
		AppRun.waitFor(() -> checks.getExpandableListAdapter() != null && checks.getExpandableListAdapter().getGroupCount() > 0);
		checks.expandGroup(0);
		checks.performItemClick(null, checks.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		CloudCheckLookScoreSituation other = AppRun.next();
		// The second check opened is C02, whose allocation must be untouched.
		assertEquals("C02", other.getIntent().getStringExtra("recordedId"));
		AppRun.waitFor(() -> other.findViewById(R.id.unscore_expandable_list) != null);
		other.findViewById(R.id.scored_linear).performClick();
		ListView others = other.findViewById(R.id.leader_look_other);
		AppRun.waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 2);
		others.performItemClick(null, 0, 0);
		CloudCheckScoreActivity lina = AppRun.next();
		ExpandableListView items = lina.findViewById(R.id.scored_expandable_list);
		AppRun.waitFor(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() == 1);
		// Still three indexes for that expert, so the reassignment changed only the new check.
		assertEquals(3, items.getExpandableListAdapter().getChildrenCount(0));
	}

	/** 只有评价单位的管理员有“专家组管理”格 */
	@Test
	public void onlyAManagerGetsTheExpertGroupTile() {
		// Worked count: 8 cells cover positions 0 to 7, so CC_PANEL at position 8 does not exist
		// for user 100002.
		assertEquals(8, mainGrid("100002").getAdapter().getCount());
	}

	// ---- 步骤 ----

	/** 云检首页的一格，返回打开的页面 */
	static <T extends Activity> T open(String account, int function) {
		// The same value is passed as both position and id.
		mainGrid(account).performItemClick(null, function, function);
		return AppRun.next();
	}

	/** 登录后点首页“云检”，等评价单位和管理权限查完、功能格出来 */
	static CloudCheckFunctionBlockListView mainGrid(String account) {
		// Logs in with the shared test password; currentTab gives the activity on the tab shown
		// after login.
		Activity home = AppRun.currentTab(AppRun.login(account, "123456"));
		((GridView) home.findViewById(R.id.index_gridview)).performItemClick(null, TILE_CLOUD_CHECK, TILE_CLOUD_CHECK);
		// The cloud-check home is the activity started by tapping the TILE_CLOUD_CHECK cell.
		CloudCheckMainActivity main = AppRun.next();
		CloudCheckFunctionBlockListView grid = main.findViewById(R.id.cloud_check_index_gridview);
		// The grid's adapter is set only after the async lookups finish, so it is polled for.
		AppRun.waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/** 现场打分列表中第 project 个项目的检查 */
	static <T extends Activity> T openLiveCheck(String account, int project) {
		CloudCheckScoreLiveOrHistory live = open(account, CC_LIVE);
		ExpandableListView list = live.findViewById(R.id.live_score_expandable);
		// The wait needs groupCount above project so that expandGroup(project) is in range; for
		// project 1 that means at least two groups.
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > project);
		// The group must be expanded before its first child has a flat position to click.
		list.expandGroup(project);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(project, 0)), 0);
		return AppRun.next();
	}

	/** 等“未打分”页列出名为 index 的指标，点它，输入分值并保存，回到打分情况页 */
	static void score(CloudCheckLookScoreSituation look, String index, String value) throws Exception {
		AppRun.waitFor(() -> look.findViewById(R.id.unscore_expandable_list) != null);
		ExpandableListView unscored = look.findViewById(R.id.unscore_expandable_list);
		long[] at = new long[1];
		// find returns -1 until the list holds the index, so the wait keeps polling until then.
		AppRun.waitFor(() -> (at[0] = find(unscored, index)) != -1);
		unscored.performItemClick(null, unscored.getFlatListPosition(at[0]), 0);
		CloudCheckScoreDetail detail = AppRun.next();
		TextView input = detail.findViewById(R.id.input_score);
		// The input is waited on until it is both visible and focused before the text is typed.
		AppRun.waitFor(() -> input.getVisibility() == View.VISIBLE && input.isFocused());
		input.setText(value);
		detail.findViewById(R.id.base_title_rightBtnId).performClick();
		AppRun.waitFor(detail::isFinishing);
		// The detail's result is handed to the check screen after the detail has finished.
		AppRun.result(look, detail);
		// resume then reloads the check screen's pages, so the next score call or commit sees the
		// saved score.
		resume(look);
	}

	/** 列表中名为 name 的指标（展开它的分组），返回打包的位置，没有则 -1 */
	static long find(ExpandableListView list, String name) {
		// A null adapter ends the loop at once and yields -1, which keeps a waitFor polling.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Every child is cast to ScoreItemListBean, and the first child whose index name
				// matches wins.
				if (name.equals(((ScoreItemListBean) a.getChild(g, c)).getIndexName())) {
					// The group is expanded so that the packed position can later be turned into a
					// flat list position.
					list.expandGroup(g);
					return ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
		}
		return -1;
	}

	/** 等“已打分”页刷新出 scored 项后点它的“提交”，返回确认框 */
	static DoubleButtonDialog commit(CloudCheckLookScoreSituation look, int scored) {
		ExpandableListView list = look.findViewById(R.id.scored_expandable_list);
		// The scored list exists before its tab is shown, so the test waits for the expected
		// number of scored children in group 0.
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
				&& list.getExpandableListAdapter().getChildrenCount(0) == scored);
		look.findViewById(R.id.scored_linear).performClick();
		// The title's right button is waited on before it is clicked.
		AppRun.waitFor(() -> look.findViewById(R.id.base_title_rightBtnId) != null);
		look.findViewById(R.id.base_title_rightBtnId).performClick();
		// The confirm dialog is taken as the latest dialog Robolectric recorded after the click.
		return (DoubleButtonDialog) ShadowDialog.getLatestDialog();
	}

	/** 子界面关闭后回到前台（各页重新加载） */
	static void resume(Activity a) throws Exception {
		// Pause and then resume are driven in the order Android uses when a covering activity
		// closes.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		// onPostResume is protected on Activity, so it is reached through reflection with
		// setAccessible.
		Method post = Activity.class.getDeclaredMethod("onPostResume");
		post.setAccessible(true);
		post.invoke(a);
		// idle runs the reloads that resume started.
		AppRun.idle();
	}

	/** 某用户收件箱里的云检消息类型（按收到的先后） */
	static List<Integer> inboxTypes(String user) {
		List<Integer> types = new ArrayList<>();
		// Boxes are read in stored order, so the list follows delivery order.
		for (Object o : Store.list("msgBoxes")) {
			// Each box entry is joined to its message through msgId.
			JSONObject b = (JSONObject) o, m = Store.find("messages", "id", b.getString("msgId"));
			// Only boxes of the given user whose message type is 34 or higher are kept.
			if (b.getString("user").equals(user) && m.getIntValue("msgType") >= 34) {
				types.add(m.getIntValue("msgType"));
			}
		}
		return types;
	}

	/** 登录后点首页第一格“信息提醒”，等收件箱第一页 */
	static MessageMainActivity openInbox(String account) {
		Activity home = AppRun.currentTab(AppRun.login(account, "123456"));
		((GridView) home.findViewById(R.id.index_gridview)).performItemClick(null, 0, 0);
		MessageMainActivity main = AppRun.next();
		MessageListView list = main.findViewById(R.id.message_fragment_ListView);
		AppRun.waitFor(() -> list.getList() != null);
		return main;
	}

	/** 点收件箱中某类型的消息 */
	static void tapMessage(MessageListView list, int type) {
		// Adapter row n holds message n - 1, because the header takes row 0.
		int row = 1; // 第 0 行是下拉刷新头
		// The scan moves down until the matching message type is found; if the first message
		// matches, row stays 1.
		while (list.getList().get(row - 1).getMessageType() != type) {
			row++;
		}
		// The row view is built with getView and passed to the click, together with the adapter
		// row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	/**
	 * Depth-first search for the first EditText under v, returning v itself when it is one.
	 */
	static EditText firstEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// The loop runs only when v is a ViewGroup; children are tried in order, and the first
		// match found in any subtree is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		// null means no EditText anywhere below v.
		return null;
	}

	/** 直接向云检服务器提交一个表单（别的用户在别处做的操作） */
	static void post(String path, String... kv) throws Exception {
		// kv holds key, value, key, value and so on; only values are URL-encoded, as UTF-8, and
		// pairs are joined with "&".
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/creditApp/" + path).openConnection();
		// setDoOutput makes the connection send the form as a request body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// The whole response is read and parsed as JSON, and its code field, not the HTTP status,
		// must equal 200.
		assertEquals(200, JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getIntValue("code"));
	}

	/**
	 * Reads the text of the view with this id, cast to TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up a check in ccChecks by its id.
	 */
	static JSONObject check(String id) {
		return Store.find("ccChecks", "id", id);
	}
}
