/*
 * End-to-end tests of the address book, group, discussion, notice and public-account screens, run
 * under Robolectric against the stub server. Each test logs in through AppRun, moves between
 * screens by tapping list rows, title buttons and popup menus, and follows each newly started
 * activity with AppRun.next. Each test checks both the visible texts and the records in Store.
 * Tests that need instant messaging borrow an ImJobsTest instance, whose setUp and tearDown run
 * around every test here. The helpers at the end find list rows by the text of one TextView,
 * building row views from the adapter and waiting until a match appears.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.components.PullDownView;
import com.garratia.sun.R;
import com.garratia.sun.module.address.ContactInfoActivity;
import com.garratia.sun.module.address.MyGroupActivity;
import com.garratia.sun.module.address.OriganizationActivity;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.address.group.DiscussMemberSelectActivity;
import com.garratia.sun.module.address.group.GroupCreateNameSetActivity;
import com.garratia.sun.module.address.group.GroupInfoActivity;
import com.garratia.sun.module.address.group.GroupMemberListActivity;
import com.garratia.sun.module.address.group.GroupNameChangeActivity;
import com.garratia.sun.module.address.group.GroupNoticeCreateActivity;
import com.garratia.sun.module.address.group.GroupNoticeListActivity;
import com.garratia.sun.module.address.publicNum.PublicNumInfoActivity;
import com.garratia.sun.module.address.publicNum.PublicNumListActivity;
import com.garratia.sun.module.address.publicNum.PublicNumMsgActivity;
import com.garratia.sun.module.address.publicNum.PublicNumPlusListActivity;
import com.garratia.sun.module.address.serviceNum.ServiceNumMsgActivity;
import com.garratia.sun.module.index.dailyInfo.EverydayNewsDetailWebActivity;
import com.garratia.sun.module.session.MySessionActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 通讯录、名片、群组与讨论组、群公告、公众号：从桌面登录后经“通讯录”标签进入，结果由 stubs/server 算出 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	/** 要收发 IM 的任务：应用的 IMService 与另一方的 Smack 客户端（同 ImJobsTest） */
	private final ImJobsTest im = new ImJobsTest();

	/**
	 * Delegates the shared setup to the IM fixture, then clears the static fields listed below. A
	 * renamed class or field makes every test fail here.
	 */
	@Before
	public void setUp() throws Exception {
		im.setUp();
		// 缓存了上一个测试的 Context 的单例
		for (String[] s : new String[][]{{"com.garratia.sun.module.address.AddressBookUtil", "mAddressBookUtil"},
				{"com.garratia.httpclient.HttpThreadFactory", "threadFactory"}}) {
			// The field is static, so both the receiver passed to set and the new value are null.
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Delegates teardown to the IM fixture.
	 */
	@After
	public void tearDown() throws InterruptedException {
		im.tearDown();
	}

	// ---- 组织架构一级级点到人 ----

	@Test
	public void readOrganisationTreeDownToAPerson() {
		// Each tap on a unit starts a new organisation screen, which AppRun.next builds, so the
		// walk goes company, department, project site and then a person's card.
		Activity book = addressBook();
		tap(book.findViewById(R.id.organization_main_fragment_listView), "华建集团第三工程有限公司");
		OriganizationActivity company = AppRun.next();
		tap(company.findViewById(R.id.organization_fragment_listView), "工程管理部");
		OriganizationActivity dept = AppRun.next();
		ListView sub = dept.findViewById(R.id.organization_fragment_listView);
		waitRow(sub, "张伟"); // 直属工程管理部的人排在下级部门之后
		tap(sub, "滨江花园项目部");
		OriganizationActivity site = AppRun.next();
		ListView staff = site.findViewById(R.id.organization_fragment_listView);
		waitRow(staff, "孙涛");
		tap(staff, "赵敏");
		ContactInfoActivity card = AppRun.next();
		// The card's fields arrive by a background request. The test waits for the phone text, and
		// the other fields are asserted only after that.
		AppRun.waitFor(() -> "13800138005".equals(text(card, R.id.text_phone)));
		assertEquals("赵敏", text(card, R.id.textName));
		assertEquals("施工员", text(card, R.id.textPosition));
		assertEquals("zhaomin@huajian3.example", text(card, R.id.text_mail));
	}

	// ---- 搜人，打开名片，打电话、写邮件 ----

	@Test
	public void searchContactThenCallAndMail() {
		Activity book = addressBook();
		((EditText) book.findViewById(R.id.organization_mainfragment_searchET)).setText("李");
		tap(book.findViewById(R.id.organization_main_fragment_listView), "李娜");
		ContactInfoActivity card = AppRun.next();
		AppRun.waitFor(() -> "13800138002".equals(text(card, R.id.text_phone)));
		assertEquals("质量工程师", text(card, R.id.textPosition));

		card.findViewById(R.id.make_phonecall).performClick();
		// Only the started intent is inspected; no activity is built for the call.
		Intent call = AppRun.nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138002", call.getDataString());
		card.findViewById(R.id.sent_mail).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, and the
		// assertions check that inner intent.
		Intent mail = AppRun.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:lina@huajian3.example", mail.getDataString());
	}

	// ---- 在群里选人建讨论组，在“我的讨论组”里看到它 ----

	@Test
	public void createDiscussionFromSelectedMembersAndSeeItInMyDiscussions() {
		Activity book = addressBook();
		MyGroupActivity groups = myGroups(book, "我的群组");
		Activity chat = openChat(groups, "工程部协调群");
		menu(chat, R.id.session_persion_history_icon);
		DiscussMemberSelectActivity select = AppRun.next();
		ListView members = select.findViewById(R.id.discuss_member_select_lv_members);
		// row returns a view freshly made by the adapter, so this click goes through whatever
		// listener getView attached to that checkbox.
		row(members, R.id.discuss_name, "李娜").findViewById(R.id.discuss_checkbox).performClick();
		// 连自己只选了 2 人：提示至少 3 人，不往下走
		select.findViewById(R.id.title_btn_send).performClick();
		assertEquals("创建讨论组至少选择3人", ShadowToast.getTextOfLatestToast());
		row(members, R.id.discuss_name, "王强").findViewById(R.id.discuss_checkbox).performClick();
		select.findViewById(R.id.title_btn_send).performClick();
		GroupCreateNameSetActivity name = AppRun.next();
		((EditText) name.findViewById(R.id.group_title)).setText("质量安全讨论");
		name.findViewById(R.id.base_title_rightBtnId).performClick();
		AppRun.waitFor(name::isFinishing);

		// type 2 and parentId tie the discussion to the group it was created from. The creator is
		// the logged-in account. The members are that account plus the two picks, in this order.
		JSONObject d = Store.find("groups", "name", "质量安全讨论");
		assertEquals(2, d.getIntValue("type"));
		assertEquals("2001", d.getString("parentId"));
		assertEquals("100001", d.getString("creator"));
		assertEquals(Arrays.asList("100001", "100002", "100003"), d.getJSONArray("members"));
		// Re-entering from the address book builds a new list screen, which loads the discussions
		// again.
		MyGroupActivity discussions = myGroups(book, "我的讨论组");
		waitRow(discussions.findViewById(R.id.my_group_listView), "质量安全讨论");
	}

	/** 会话页“+”打开选人建群，从组织架构勾选同事；群名为空时只提示 */
	@Test
	public void createGroupFromSelectedStaffAndSeeItInMyGroups() {
		// Logs in directly because this flow starts from the session tab, not the address book.
		TabActivity main = AppRun.login("100001", "123456");
		main.findViewById(R.id.main_vg_tab_session).performClick();
		Activity chats = AppRun.currentTab(main);
		chats.findViewById(R.id.base_title_rightBtnId).performClick();
		SelectStaffActivity pick = AppRun.next();
		// No AppRun.next between these taps: each level loads into the same picker screen,
		// replacing the list's contents.
		tap(pick.findViewById(R.id.organization_main_fragment_listView), "华建集团第三工程有限公司");
		tap(pick.findViewById(R.id.organization_fragment_listView), "工程管理部");
		tap(pick.findViewById(R.id.organization_fragment_listView), "滨江花园项目部");
		ListView staff = pick.findViewById(R.id.organization_fragment_listView);
		// In the picker, the arrow flag on a person's row is what selects that person.
		waitRow(staff, "赵敏").findViewById(R.id.origanizaiton_arrowFlag).performClick();
		waitRow(staff, "孙涛").findViewById(R.id.origanizaiton_arrowFlag).performClick();
		pick.findViewById(R.id.base_title_rightBtnId).performClick();
		GroupCreateNameSetActivity name = AppRun.next();
		// The group count is taken before the click on an empty name, so the next assertion shows
		// that no create request reached the server.
		int before = Store.list("groups").size();
		name.findViewById(R.id.base_title_rightBtnId).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Store.list("groups").size());
		((EditText) name.findViewById(R.id.group_title)).setText("滨江项目群");
		name.findViewById(R.id.base_title_rightBtnId).performClick();
		AppRun.waitFor(name::isFinishing);

		JSONObject g = Store.find("groups", "name", "滨江项目群");
		// Type 1 marks an ordinary group, where the earlier discussion had type 2.
		assertEquals(1, g.getIntValue("type"));
		assertEquals("100001", g.getString("creator"));
		assertEquals(Arrays.asList("100001", "100005", "100006"), g.getJSONArray("members"));
		// Reuses the same logged-in main screen instead of logging in a second time.
		MyGroupActivity groups = myGroups(addressBook(main), "我的群组");
		waitRow(groups.findViewById(R.id.my_group_listView), "滨江项目群");
	}

	/** “我的群组”标题栏的“隐藏群组”：列出隐藏群，点开进群聊，发的消息群里的人收到 */
	@Test
	public void hiddenGroupsListOpensGroupChat() {
		// The peer is a separate IM client for account 100003, used to receive what the app sends.
		TabActivity main = im.loginApp("100001");
		ImJobsTest.Peer wang = im.peer("100003");
		MyGroupActivity groups = myGroups(addressBook(main), "我的群组");
		// The title button on the group list opens another MyGroupActivity that lists the hidden
		// groups.
		groups.findViewById(R.id.base_title_rightBtnId).performClick();
		MyGroupActivity hidden = AppRun.next();
		tap(hidden.findViewById(R.id.my_group_listView), "2023年度评优小组");
		// The intent is read first so its ChatEntity extra can be checked, then built with
		// AppRun.start.
		Intent chat = AppRun.nextIntent();
		assertEquals("2004", ((com.garratia.im.ChatEntity) chat.getSerializableExtra("chat_MSG")).getGroupid());
		SessionGroupTalkingActivity group = AppRun.start(chat);
		assertEquals("2023年度评优小组", text(group, R.id.title_tv_label));
		((EditText) group.findViewById(R.id.talk_et_content)).setText("评优材料周三前交齐");
		group.findViewById(R.id.btn_send).performClick();
		// The subject of the message the peer receives holds the group's fields joined by '|'.
		assertEquals("5|2004|张伟|1|1|2023年度评优小组", wang.await("评优材料周三前交齐").getSubject());
	}

	// ---- 改群名，加人，移除成员 ----

	@Test
	public void renameGroupAddAndRemoveMembers() {
		GroupInfoActivity info = groupInfo(myGroups(addressBook(), "我的群组"), "工程部协调群");
		// The group starts with 3 members. Later steps expect 4 after the addition and 3 after the
		// removal.
		AppRun.waitFor(() -> "3".equals(text(info, R.id.group_info_tv_member)));

		info.findViewById(R.id.group_info_vg_member_name_container).performClick();
		GroupNameChangeActivity rename = AppRun.next();
		((EditText) rename.findViewById(R.id.fix_groupname_editText)).setText("工程部周例会群");
		rename.findViewById(R.id.title_btn_send).performClick();
		AppRun.waitFor(rename::isFinishing);
		// Robolectric does not deliver activity results, so this passes the rename screen's result
		// back to the info screen.
		AppRun.result(info, rename);
		assertEquals("工程部周例会群", text(info, R.id.group_info_tv_name));
		// g is not looked up again below. The member checks after the add and the remove read this
		// same object.
		JSONObject g = Store.find("groups", "id", "2001");
		assertEquals("工程部周例会群", g.getString("name"));

		// 从组织架构里勾选赵敏加入
		info.findViewById(R.id.group_info_btn_member_plus).performClick();
		SelectStaffActivity pick = AppRun.next();
		tap(pick.findViewById(R.id.organization_main_fragment_listView), "华建集团第三工程有限公司");
		tap(pick.findViewById(R.id.organization_fragment_listView), "工程管理部");
		tap(pick.findViewById(R.id.organization_fragment_listView), "滨江花园项目部");
		waitRow(pick.findViewById(R.id.organization_fragment_listView), "赵敏").findViewById(R.id.origanizaiton_arrowFlag).performClick();
		pick.findViewById(R.id.base_title_rightBtnId).performClick();
		AppRun.waitFor(pick::isFinishing);
		AppRun.result(info, pick);
		AppRun.waitFor(() -> "4".equals(text(info, R.id.group_info_tv_member)));
		assertTrue(g.getJSONArray("members").contains("100005"));

		// 群主在成员列表里进入删除状态，移除王强
		info.findViewById(R.id.group_info_vg_member_container).performClick();
		GroupMemberListActivity list = AppRun.next();
		ListView lv = list.findViewById(R.id.group_member_lv_items);
		// The first lookup waits for the member list to load. The row is built again after the
		// title button switches to delete mode, so that the new view shows the delete control.
		View wang = row(lv, R.id.group_detail_adapter_name, "王强");
		list.findViewById(R.id.base_title_rightBtnId).performClick();
		wang = row(lv, R.id.group_detail_adapter_name, "王强");
		wang.findViewById(R.id.group_delete).performClick();
		// Footers are excluded from the count. That leaves the creator, the remaining original
		// member and the person just added.
		AppRun.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 3);
		assertEquals(Arrays.asList("100001", "100002", "100005"), g.getJSONArray("members"));
	}

	// ---- 退出别人的群，解散自己的群 ----

	@Test
	public void exitOneGroupAndCloseOwnGroup() {
		MyGroupActivity groups = myGroups(addressBook(), "我的群组");
		GroupInfoActivity other = groupInfo(groups, "技术质量交流群");
		AppRun.waitFor(() -> "3".equals(text(other, R.id.group_info_tv_member)));
		assertEquals(View.VISIBLE, other.findViewById(R.id.group_info_btn_exit).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.group_info_vg_common).getVisibility());
		other.findViewById(R.id.group_info_btn_exit).performClick();
		// Confirms the dialog's prompt through its right button.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		AppRun.waitFor(other::isFinishing);
		assertFalse(Store.find("groups", "id", "2003").getJSONArray("members").contains("100001"));

		GroupInfoActivity own = groupInfo(groups, "工程部协调群");
		AppRun.waitFor(() -> own.findViewById(R.id.group_info_vg_common).getVisibility() == View.VISIBLE);
		own.findViewById(R.id.group_info_btn_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		AppRun.waitFor(own::isFinishing);
		assertNull(Store.find("groups", "id", "2001"));
		assertNull(Store.find("groups", "id", "2002")); // 群下的讨论组一并解散
		// The closed group's notices are removed too.
		assertNull(Store.find("groupNotices", "groupId", "2001"));

		// Refreshes directly, without a pull gesture. The no-data hint is expected to appear, so
		// the reloaded list must be empty.
		groups.onRefresh();
		AppRun.waitFor(() -> groups.findViewById(R.id.my_group_noDataHint).getVisibility() == View.VISIBLE);
	}

	// ---- 写群公告，再删掉 ----

	@Test
	public void writeAndDeleteGroupNotice() {
		GroupInfoActivity info = groupInfo(myGroups(addressBook(), "我的群组"), "工程部协调群");
		// The info screen shows the newest notice's title as its summary.
		AppRun.waitFor(() -> "本周安全检查安排".equals(text(info, R.id.group_info_tv_notice)));
		info.findViewById(R.id.group_info_vg_notice).performClick();
		GroupNoticeListActivity list = AppRun.next();
		ListView lv = list.findViewById(R.id.group_notice_list_lv_items);
		row(lv, R.id.adapter_group_notice_tv_title, "本周安全检查安排");

		list.findViewById(R.id.base_title_rightBtnId).performClick();
		GroupNoticeCreateActivity create = AppRun.next();
		// 没填内容：提示，不发请求
		((EditText) create.findViewById(R.id.group_notice_et_title)).setText("周五停电通知");
		create.findViewById(R.id.title_btn_send).performClick();
		assertEquals("请填写完信息！", ShadowToast.getTextOfLatestToast());
		// Still the single notice from the seed, so the incomplete form sent nothing.
		assertEquals(1, Store.list("groupNotices").size());
		((EditText) create.findViewById(R.id.group_notice_et_content)).setText("周五 8:00-12:00 工地停电 & 检修");
		create.findViewById(R.id.title_btn_send).performClick();
		AppRun.waitFor(create::isFinishing);
		// Passes back the create screen's result, then pauses and resumes the list as happens when
		// it returns to the front, so the list can show the new notice.
		AppRun.result(list, create);
		resume(list);
		View row = row(lv, R.id.adapter_group_notice_tv_title, "周五停电通知");
		assertEquals("张伟", ((TextView) row.findViewById(R.id.adapter_group_notice_tv_name)).getText().toString());
		JSONObject n = Store.find("groupNotices", "title", "周五停电通知");
		assertEquals("周五 8:00-12:00 工地停电 & 检修", n.getString("content"));
		assertEquals("张伟", n.getString("manager"));

		// 长按第一行（新的在前）删除
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.work_log_dialog_confirm_btn).performClick();
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Store.find("groupNotices", "title", "周五停电通知"));
		// Back to the one seeded notice after the delete.
		assertEquals(1, lv.getAdapter().getCount());
	}

	// ---- 搜公众号并关注，在公众号列表里看到它 ----

	@Test
	public void searchAndFollowPublicAccountThenSeeItInTheList() {
		Activity book = addressBook();
		tap(book.findViewById(R.id.organization_main_fragment_listView), "公众号");
		PublicNumListActivity list = AppRun.next();
		ListView lv = list.findViewById(R.id.service_number_list_lv_members);
		row(lv, R.id.adapter_service_num_tv_title, "华建集团");
		// Before following, exactly one public account is listed.
		assertEquals(1, lv.getAdapter().getCount());

		list.findViewById(R.id.title_iv_plus).performClick();
		PublicNumPlusListActivity plus = AppRun.next();
		((EditText) plus.findViewById(R.id.search_service_num_et_key)).setText("安全");
		plus.findViewById(R.id.search_service_num_btn_check).performClick();
		ListView found = plus.findViewById(R.id.search_service_num_lv_data);
		// The follow button lives inside the search result row, and its label changes once the
		// request succeeds.
		TextView follow = row(found, R.id.adapter_service_num_tv_title, "安全生产月报").findViewById(R.id.adapter_service_num_attention);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		AppRun.waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertTrue(Store.find("publicAccounts", "publicId", "5003").getJSONArray("subscribers").contains("100001"));

		// Resuming the list makes it reload; the new subscription raises the count to 2.
		resume(list);
		row(lv, R.id.adapter_service_num_tv_title, "安全生产月报");
		assertEquals(2, lv.getAdapter().getCount());
	}

	/** 公众号详情页：看介绍、关注、再取消；结果交回搜索列表那一行 */
	@Test
	public void publicAccountDetailsFollowAndUnfollow() {
		Activity book = addressBook();
		tap(book.findViewById(R.id.organization_main_fragment_listView), "公众号");
		PublicNumListActivity list = AppRun.next();
		list.findViewById(R.id.title_iv_plus).performClick();
		PublicNumPlusListActivity plus = AppRun.next();
		((EditText) plus.findViewById(R.id.search_service_num_et_key)).setText("每日");
		plus.findViewById(R.id.search_service_num_btn_check).performClick();
		ListView found = plus.findViewById(R.id.search_service_num_lv_data);
		// Calls the item-click listener directly with the matched row as the view.
		found.getOnItemClickListener().onItemClick(found, row(found, R.id.adapter_service_num_tv_title, "每日资讯"), 0, 0);
		PublicNumInfoActivity info = AppRun.next();
		AppRun.waitFor(() -> "每天推送建筑行业新闻".equals(text(info, R.id.service_num_info_tv_desc)));
		assertEquals("每日资讯", text(info, R.id.service_num_info_tv_name));
		assertEquals("建筑云资讯中心", text(info, R.id.service_num_info_tv_auth));
		TextView button = info.findViewById(R.id.service_num_info_btn_subscribe);
		assertEquals("关注", button.getText().toString());

		button.performClick();
		AppRun.waitFor(() -> "取消关注".equals(button.getText().toString()));
		assertTrue(Store.find("publicAccounts", "publicId", "5002").getJSONArray("subscribers").contains("100001"));
		button.performClick();
		AppRun.waitFor(() -> "关注".equals(button.getText().toString()));
		assertFalse(Store.find("publicAccounts", "publicId", "5002").getJSONArray("subscribers").contains("100001"));
		// After the unfollow, the result extra must be 0. The -1 default makes a missing extra
		// fail the assertion.
		assertEquals(0, shadowOf(info).getResultIntent().getIntExtra("attentionStatus", -1));
	}

	/**
	 * 关注的公众号在会话开始时送来文章：“消息”页有它一行，点开是它的文章；通讯录“公众号”里点开也看到，
	 * 点一篇打开它的网页。关注的服务号“客服中心”的窗口也能打开
	 */
	@Test
	public void followedPublicAccountsArticlesOpenTheirPages() {
		// Uses account 100003, whose subscriptions provide the articles pushed at session start.
		TabActivity main = im.loginApp("100003");
		main.findViewById(R.id.main_vg_tab_session).performClick();
		AppRun.idle();
		MySessionActivity chats = AppRun.currentTab(main);
		ListView sessions = chats.findViewById(R.id.session_lv_record);
		ImJobsTest.waitLong(() -> indexOf(sessions, R.id.textViewName, "每日资讯") >= 0, 30); // 离线消息客户端每 10 秒处理一次
		// performItemClick with a null view works because the listener here receives the position
		// found by indexOf.
		sessions.performItemClick(null, indexOf(sessions, R.id.textViewName, "每日资讯"), 0);
		PublicNumMsgActivity fromChats = AppRun.next();
		// Two messages: one single-article item and one two-article item.
		assertEquals(2, fromChats.chatAdapter.getCount());
		resume(chats); // 回到消息页：未读已清，这一行读它的草稿
		row(sessions, R.id.textViewName, "每日资讯");

		Activity book = addressBook(main);
		tap(book.findViewById(R.id.organization_main_fragment_listView), "公众号");
		PublicNumListActivity list = AppRun.next();
		ListView lv = list.findViewById(R.id.service_number_list_lv_members);
		row(lv, R.id.adapter_service_num_tv_title, "每日资讯");
		lv.performItemClick(null, indexOf(lv, R.id.adapter_service_num_tv_title, "每日资讯"), 0);
		PublicNumMsgActivity news = AppRun.next();
		assertEquals("每日资讯", text(news, R.id.title_tv_label));
		// 一条单图文、一条两篇的多图文
		ListView chat = ((PullDownView) news.findViewById(R.id.talk_pull_down_view)).getListView();
		assertEquals(2, news.chatAdapter.getCount());
		// The loop stops at the first chat item whose view contains the multi-article list. The
		// two titles checked after it come from that nested list.
		ListView items = null;
		for (int i = 0; items == null; i++) {
			items = news.chatAdapter.getView(i, null, chat).findViewById(R.id.chat_sys_template_more_lv_item);
		}
		row(items, R.id.chat_template_more_tv_title, "雨季施工基坑检查要点");
		row(items, R.id.chat_template_more_tv_title, "装配式建筑新开工面积同比增长两成");
		// Clicking the single article's title opens the web page screen. The URL assertion checks
		// that the page loaded that article's id.
		row(chat, R.id.chat_template_normal_tv_title, "新版建筑施工安全检查标准6月起实施").performClick();
		EverydayNewsDetailWebActivity page = AppRun.next();
		assertEquals("http://ims.buildcloud.example/publicArticle?id=600101",
				shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		lv.performItemClick(null, indexOf(lv, R.id.adapter_service_num_tv_title, "客服中心"), 0);
		// Built directly rather than through AppRun.start, so the window is not in AppRun's opened
		// list. That is why it is closed by hand at the end.
		ActivityController<ServiceNumMsgActivity> service = Robolectric.buildActivity(ServiceNumMsgActivity.class,
				AppRun.nextIntent()).setup();
		assertEquals("客服中心", text(service.get(), R.id.title_tv_label));
		service.pause().stop().destroy(); // 关掉窗口：注销它的广播、停掉状态线程
	}

	/** 不是群主：点群名不能改名，群公告列表没有“创建” */
	@Test
	public void nonCreatorCannotRenameGroupOrWriteNotices() {
		GroupInfoActivity info = groupInfo(myGroups(addressBook(), "我的群组"), "技术质量交流群");
		AppRun.waitFor(() -> "3".equals(text(info, R.id.group_info_tv_member)));
		// The group's creator is another account, which is the premise of this test.
		assertEquals("100002", Store.find("groups", "id", "2003").getString("creator"));
		// If this click started the rename screen, next below would build that screen first, and
		// the cast to the notice list screen would fail.
		info.findViewById(R.id.group_info_vg_member_name_container).performClick();
		info.findViewById(R.id.group_info_vg_notice).performClick();
		GroupNoticeListActivity list = AppRun.next(); // 点群名没有打开改名界面
		assertNull(list.findViewById(R.id.base_title_rightBtnId));
	}

	// ---- 工具 ----

	/** 登录后点底部“通讯录”标签，返回标签里的 AddressBookActivty */
	private Activity addressBook() {
		// Each call logs in again, through the whole launch path, as account 100001.
		return addressBook(AppRun.login("100001", "123456"));
	}

	private static Activity addressBook(TabActivity main) {
		// The tab click is idled first so the tab host has switched before currentTab reads its
		// current tab.
		main.findViewById(R.id.main_vg_tab_address).performClick();
		AppRun.idle();
		return AppRun.currentTab(main);
	}

	/** 通讯录首页的“我的群组”“我的讨论组” */
	private static MyGroupActivity myGroups(Activity book, String entry) {
		tap(book.findViewById(R.id.organization_main_fragment_listView), entry);
		return AppRun.next(); // 它在 onCreate 与 onResume 各加载一次，next 等两次都答复完
	}

	private static Activity openChat(MyGroupActivity groups, String name) {
		tap(groups.findViewById(R.id.my_group_listView), name);
		return AppRun.next();
	}

	/** 群聊窗口标题栏“更多”里的“详细信息” */
	private static GroupInfoActivity groupInfo(MyGroupActivity groups, String name) {
		menu(openChat(groups, name), R.id.session_persion_info_icon);
		return AppRun.next();
	}

	private static void menu(Activity chat, int item) {
		chat.findViewById(R.id.title_iv_more).performClick();
		// The chat's "more" menu is a popup window. Its item is found in the application's latest
		// popup and clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		AppRun.idle();
	}

	/** 等列表里出现名为 name 的一行（组织架构、群组列表的行） */
	private static View waitRow(ListView list, String name) {
		// Organisation rows and group list rows share this name view id, so one lookup serves
		// both.
		return row(list, R.id.origanizaiton_name, name);
	}

	/** 等列表里出现 textId 的文字为 text 的一行，返回这一行的视图 */
	private static View row(ListView list, int textId, String text) {
		// The one-element array carries the found view out of the lambda. waitFor then lets the
		// screen settle before returning.
		View[] row = new View[1];
		AppRun.waitFor(() -> (row[0] = find(list, textId, text)) != null);
		return row[0];
	}

	private static View find(ListView list, int textId, String text) {
		int i = indexOf(list, textId, text);
		// Passing a null convertView makes the adapter build a new view, so the result is not the
		// child shown on screen.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/** textId 的文字为 text 的那一行在列表里的位置（含表头），没有则 -1 */
	private static int indexOf(ListView list, int textId, String text) {
		// Walks every adapter position, headers included, so the index matches the positions given
		// to item-click calls. A null adapter or a view without the text id simply does not match.
		// Each call builds a view for every row.
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = v == null ? null : v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 像手指点那一行，先等已发出的请求都答复完并在主线程处理掉。应用对迟到的答复照单全收：HttpThreadFactory 共用一个回调、
	 * 只记最后登记的界面（“我的群组”第二次加载的群列表会落进随后打开的隐藏群组列表），选人界面的 OrganizationFragment
	 * 把任何一页人员都当作当前部门的（上一级“工程管理部”的张伟会清掉并顶替下一级项目部的人）
	 */
	private static void tap(ListView list, String name) {
		// settle first, so replies to requests already sent have landed before the row is looked
		// up. The javadoc above explains why late replies matter here.
		AppRun.settle();
		waitRow(list, name).performClick();
		AppRun.idle();
	}

	/** 子界面关闭后回到前台 */
	private static void resume(Activity a) {
		// Pausing before resuming keeps the lifecycle order valid for an activity that is already
		// resumed.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		AppRun.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
