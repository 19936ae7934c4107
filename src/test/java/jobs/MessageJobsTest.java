/*
 * Robolectric tests for the message-centre screens: writing a notice with recipients and
 * attachments, reading it and downloading its attachment, searching, the process record, and a
 * notice delivered over IM. Each test logs in through AppRun, reaches the inbox through the first
 * home tile and drives the views, then checks what the stub server's Store saved in its messages,
 * msgBoxes and offline collections. The helpers below chain in a fixed order: openInbox before
 * openWrite, and pickStaff and attachFile on the write screen. The IM-delivered notice borrows
 * ImJobsTest's setUp and tearDown so IM statics and server connections are reset around it.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.sun.R;
import com.garratia.sun.custom.AddressBookBaseListView;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.index.notifycation.NotificationActivity;
import com.garratia.sun.module.index.notifycation.NotificationDownLoadFile;
import com.garratia.sun.module.index.notifycation.NotificationMessageActivity;
import com.garratia.sun.module.index.notifycation.NotificationWriteMessageActivity;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.controller.main.message.MessageProcessRecordActivity;
import reconstruction.controller.main.message.MessageSearchActivity;
import reconstruction.view.message.MessageListView;
import reconstruction.view.message.MessageProcessRecordListView;
import stubserver.Store;
import stubserver.XmppServer;

/** 消息中心：从桌面登录后经首页“信息提醒”进入，结果由 stubs/server 按测试的输入算出 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	@Before
	public void setUp() {
		// Only the harness is reset; the IM statics are reset only by the test that runs
		// ImJobsTest's setUp.
		AppRun.reset();
	}

	@After
	public void tearDown() {
		AppRun.finish();
	}

	// ---- 写消息 ----

	@Test
	public void writeNoticeWithAttachmentToColleague() throws Exception {
		// Account 100001 is the sender; the recipient is picked on the staff screen.
		MessageMainActivity main = openInbox("100001");
		NotificationWriteMessageActivity write = openWrite(main);
		write.findViewById(R.id.add_receive).performClick();
		SelectStaffActivity pick = AppRun.next();
		pickStaff(pick, "华建集团第三工程有限公司", "技术质量部", "李娜");
		// Returns the picker's result to the write screen so the chosen person becomes the
		// recipient.
		AppRun.result(write, pick);
		((EditText) write.findViewById(R.id.add_theme)).setText("二期主体结构验收安排");
		((EditText) write.findViewById(R.id.original_message_inputET)).setText("周五上午九点现场验收，请带齐资料。");
		byte[] file = "验收清单：钢筋、模板、混凝土试块".getBytes(StandardCharsets.UTF_8);
		attachFile(write, "验收清单.txt", file);

		write.findViewById(R.id.construction_site_take_picture_certain).performClick();
		// Sending runs asynchronously; the screen finishing marks its completion.
		AppRun.waitFor(write::isFinishing);
		assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());

		// 服务器存下消息与附件，李娜的收件箱里有一封未读，并给她发了 XMPP 通知（不在线，存为离线）
		JSONObject m = Store.find("messages", "title", "二期主体结构验收安排");
		assertEquals("100001", m.getString("sendUserId"));
		// The stored recipient list holds exactly the picked person's account, 100002.
		assertEquals("[\"100002\"]", m.getJSONArray("to").toJSONString());
		JSONObject att = m.getJSONArray("attachments").getJSONObject(0);
		assertEquals("验收清单.txt", att.getString("attasName"));
		// The Store key is the URL part after "/files/", 7 characters long, e.g.
		// ".../files/upload/A900.txt" gives "upload/A900.txt"; element 0 of the stored entry holds
		// the bytes.
		assertArrayEquals(file, (byte[]) Store.file(att.getString("url").substring(att.getString("url").indexOf("/files/") + 7))[0]);
		// The recipient's box and the sender's box are separate records, checked for msgStatus 1
		// and storageState 3 respectively.
		assertEquals(1, box(m.getString("id"), "100002").getIntValue("msgStatus"));
		assertEquals(3, box(m.getString("id"), "100001").getIntValue("storageState"));
		// The recipient is not logged in to IM, so the push is stored as an offline record whose
		// subject begins with "7|" and the title.
		JSONObject push = Store.find("offline", "to", "100002");
		assertTrue(push.getString("subject").startsWith("7|二期主体结构验收安排|"));
	}

	@Test
	public void removingAnAttachmentKeepsTheFileOnThePhone() throws Exception {
		NotificationWriteMessageActivity write = openWrite(openInbox("100001"));
		attachFile(write, "验收清单.txt", "验收清单".getBytes(StandardCharsets.UTF_8));
		AdapterView<?> accessories = write.findViewById(R.id.send_message_accessory_list);
		// Clicking an attachment opens a dialog whose first item removes it from the notice.
		accessories.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// With no attachment left the counter text is cleared.
		assertEquals("", ((TextView) write.findViewById(R.id.accessory_num)).getText().toString());
		// 只从附件里去掉，手机上的原文件还在
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "验收清单.txt").exists());
	}

	// ---- 收件箱、阅读、下载附件、处理记录 ----

	@Test
	public void readIncomingNoticeDownloadAttachmentAndSeeReadInProcessRecord() throws Exception {
		byte[] file = "分部验收资料目录".getBytes(StandardCharsets.UTF_8);
		// Message M3001 is already in the seed data; only its attachment is added here.
		seedAttachment("M3001", "资料目录.txt", file);
		MessageMainActivity main = openInbox("100002");
		MessageListView list = main.findViewById(R.id.message_fragment_ListView);
		// Account 100002's inbox holds exactly this one message, still unread.
		AppRun.waitFor(() -> list.getList().size() == 1);
		MessageBean row = list.getList().get(0);
		assertEquals("关于二期主体结构验收资料的报送", row.getMessageTitle());
		assertEquals(MessageBean.STATE_UNREAD, row.getMsgStatus());

		// The click uses the adapter view at position 1 together with position 1, and opens the
		// reading screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		NotificationMessageActivity read = AppRun.next();
		TextView content = read.findViewById(R.id.message_content);
		AppRun.waitFor(() -> content.getText().length() > 0);
		assertEquals("请于本周五前报送二期主体结构分部验收资料，由质量部汇总。", content.getText().toString());
		// Opening the message updates the reader's box on the server to msgStatus 0.
		assertEquals(0, box("M3001", "100002").getIntValue("msgStatus"));

		// 附件：点行，选“打开”，本地没有则进下载页，点开始，下载后打开文件
		ListView accessories = read.findViewById(R.id.accessory_list);
		accessories.getAdapter().getView(0, null, accessories).performClick();
		// Item 0 is "open"; the file is not on the phone yet, so the download screen starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		NotificationDownLoadFile down = AppRun.next();
		down.findViewById(R.id.notification_download_file_startorstop).performClick();
		// The download screen finishes after fetching, then starts an ACTION_VIEW intent for the
		// local copy.
		AppRun.waitFor(down::isFinishing);
		Intent open = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The viewed file's bytes must equal the seeded attachment.
		assertArrayEquals(file, Files.readAllBytes(new File(open.getData().getPath()).toPath()));

		// 底部“处理记录”：发起之后是李娜的已读
		menuButton(read, "处理记录").performClick();
		MessageProcessRecordActivity record = AppRun.next();
		MessageProcessRecordListView records = record.findViewById(R.id.message_process_record_listView);
		// Header and footer rows are excluded, leaving two entries: the sending and the read.
		assertEquals(2, records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount());
		// headerCount + 1 is the second entry, the reader's "read" record.
		View last = records.getAdapter().getView(records.getHeaderViewsCount() + 1, null, records);
		assertEquals("李娜", ((TextView) last.findViewById(R.id.process_record_userName)).getText().toString());
		assertEquals("已读", ((TextView) last.findViewById(R.id.process_record_des)).getText().toString());
	}

	@Test
	public void searchFindsNoticeByWordInTitle() throws Exception {
		// A second notice is sent over HTTP so the search has two candidates to pick from.
		sendNotice("100001", "100002", "周五停水通知", "周五全天项目部停水。");
		MessageMainActivity main = openInbox("100002");
		main.findViewById(R.id.message_main_searchButton).performClick();
		MessageSearchActivity search = AppRun.next();
		((EditText) search.findViewById(R.id.activity_search_base_headSearchET)).setText("验收资料");
		search.findViewById(R.id.activity_search_base_searchButton).performClick();
		AppRun.idle();
		MessageListView found = search.findViewById(R.id.message_fragment_ListView);
		AppRun.waitFor(() -> found.getList() != null);
		assertEquals(1, found.getList().size());
		// "验收资料" matches only the seeded message M3001.
		assertEquals("M3001", found.getList().get(0).getId());

		// 再搜一次：新结果换下旧结果，不叠在它上面
		((EditText) search.findViewById(R.id.activity_search_base_headSearchET)).setText("停水");
		search.findViewById(R.id.activity_search_base_searchButton).performClick();
		AppRun.idle();
		// The list view is fetched again in case the search replaced it.
		MessageListView again = search.findViewById(R.id.message_fragment_ListView);
		AppRun.waitFor(() -> again.getList() != null);
		// One result means the second search replaced the first rather than appending to it.
		assertEquals(1, again.getList().size());
		assertEquals("周五停水通知", again.getList().get(0).getMessageTitle());
	}

	// ---- 经 IM 到达的通知：状态栏通知打开收件箱，本地通知列表里也有它 ----

	@Test
	public void noticeArrivingOverImOpensInboxFromStatusBarAndShowsInLocalList() throws Exception {
		// A plain instance whose setUp and tearDown are called by hand, since JUnit does not run
		// them for another class.
		ImJobsTest im = new ImJobsTest(); // 借用 IM 任务测试的准备与收尾（服务器连接、IM 静态状态、后台线程）
		im.setUp();
		TabActivity app = AppRun.login("100002", "123456");
		// Consumes the service intent recorded by this login and waits until the user is online.
		ServiceController<IMService> service = startIm("100002");
		try {
			sendNotice("100001", "100002", "周五停水通知", "周五全天项目部停水，请提前储水。");
			// 通知经 IMService 的离线消息线程（每 10 秒一轮）发到状态栏
			ImJobsTest.waitLong(() -> XMPPMindBean.mNotificationManager != null
					&& shadowOf(XMPPMindBean.mNotificationManager).getNotification(0) != null, 25);
			// Notification id 0's content intent is a PendingIntent; its saved Intent is started
			// directly to stand in for tapping it.
			Intent open = shadowOf(shadowOf(XMPPMindBean.mNotificationManager).getNotification(0).contentIntent).getSavedIntent();
			MessageMainActivity inbox = AppRun.start(open);
			MessageListView list = inbox.findViewById(R.id.message_fragment_ListView);
			// The inbox holds the seeded message and the new one, and the new one is expected
			// first and unread.
			AppRun.waitFor(() -> list.getList() != null && list.getList().size() == 2);
			assertEquals("周五停水通知", list.getList().get(0).getMessageTitle());
			assertEquals(MessageBean.STATE_UNREAD, list.getList().get(0).getMsgStatus());

			// Opens the local notification list for type "1" directly instead of navigating to it.
			Intent local = new Intent(app, NotificationActivity.class).putExtra("typeCode", "1").putExtra("typeName", "信息提醒");
			NotificationActivity notices = AppRun.start(local);
			ListView rows = notices.findViewById(R.id.notification_list);
			assertEquals(1, rows.getAdapter().getCount());
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals("周五停水通知", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
			assertEquals("周五全天项目部停水，请提前储水。", ((TextView) row.findViewById(R.id.notification_text)).getText().toString());
		} finally {
			// The flag is cleared and the service destroyed under the watchdog before ImJobsTest's
			// tearDown closes the server connections and the harness.
			IMService.backgroundrun = false;
			ImJobsTest.unblocking(service::destroy);
			im.tearDown();
		}
	}

	// ---- 检查：没有收件人不发送 ----

	@Test
	public void noticeWithoutRecipientIsNotSent() throws Exception {
		NotificationWriteMessageActivity write = openWrite(openInbox("100001"));
		((EditText) write.findViewById(R.id.add_theme)).setText("无人收件");
		((EditText) write.findViewById(R.id.original_message_inputET)).setText("这条消息没有收件人");
		// Title and body are filled but no recipient is picked.
		write.findViewById(R.id.construction_site_take_picture_certain).performClick();
		AppRun.idle();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		// The screen stays open and nothing with this title reaches the store.
		assertFalse(write.isFinishing());
		assertNull(Store.find("messages", "title", "无人收件"));
	}

	// ---- 步骤 ----

	/** 登录后点首页第一格“信息提醒”，等收件箱第一页 */
	private static MessageMainActivity openInbox(String account) {
		// Every account here uses the same password.
		TabActivity app = AppRun.login(account, "123456");
		Activity home = AppRun.currentTab(app);
		GridView tiles = home.findViewById(R.id.index_gridview);
		// Item 0 of the home grid is the message tile.
		tiles.performItemClick(null, 0, 0);
		MessageMainActivity main = AppRun.next();
		MessageListView list = main.findViewById(R.id.message_fragment_ListView);
		// The inbox is returned only after its first page has loaded, so getList() is non-null for
		// callers.
		AppRun.waitFor(() -> list.getList() != null);
		return main;
	}

	/** 标题栏菜单第一项“写消息” */
	private static NotificationWriteMessageActivity openWrite(MessageMainActivity main) {
		// The title's right button opens a popup whose content view is itself the menu ListView.
		main.findViewById(R.id.base_title_rightBtnId).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("写消息", menu.getAdapter().getItem(0));
		menu.performItemClick(null, 0, 0);
		return AppRun.next();
	}

	/** 选人页：按名字逐级点开公司、部门，勾选最后一个名字的人，点确定 */
	private static void pickStaff(SelectStaffActivity pick, String... path) {
		for (int i = 0; i < path.length; i++) {
			String name = path[i];
			// One-element holders let the polling lambda hand back the list view and the matched
			// index.
			AddressBookBaseListView[] lv = new AddressBookBaseListView[1];
			int[] at = {-1};
			AppRun.waitFor(() -> {
				// The organization list id is tried first, falling back to the main organization
				// list id.
				lv[0] = pick.findViewById(R.id.organization_fragment_listView);
				if (lv[0] == null) {
					lv[0] = pick.findViewById(R.id.organization_main_fragment_listView);
				}
				at[0] = -1;
				// The loop does not stop at a match, so with duplicate names the last one wins.
				for (int j = 0; lv[0] != null && lv[0].getList() != null && j < lv[0].getList().size(); j++) {
					if (name.equals(lv[0].getList().get(j).getName())) {
						at[0] = j;
					}
				}
				// 等这一级的人员也加载完（进度框关掉）再点下一级，否则它的回应会落到下一级上
				return at[0] >= 0 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			});
			// Intermediate levels open through onItemClick; for the last name its row's check
			// control is clicked, using the unwrapped adapter so at[0] needs no header offset.
			if (i < path.length - 1) {
				lv[0].onItemClick(lv[0], null, at[0], 0);
				AppRun.idle();
			} else {
				Adapter a = lv[0].getAdapter() instanceof HeaderViewListAdapter
						? ((HeaderViewListAdapter) lv[0].getAdapter()).getWrappedAdapter() : lv[0].getAdapter();
				a.getView(at[0], null, lv[0]).findViewById(R.id.origanizaiton_arrowFlag).performClick();
			}
		}
		// The title's right button confirms the selection and sends the result back.
		pick.findViewById(R.id.base_title_rightBtnId).performClick();
	}

	/** 附件面板里“选文件”：系统选择器返回一个文件 */
	private static void attachFile(NotificationWriteMessageActivity write, String name, byte[] bytes) throws Exception {
		// The file is written into the cache directory, replacing any earlier one with the same
		// name.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), bytes);
		// Clicking the counter opens the attachment panel, whose folder button starts the system
		// chooser.
		write.findViewById(R.id.accessory_num).performClick();
		write.findViewById(R.id.notification_choose_folder).performClick();
		Intent chooser = AppRun.nextIntent();
		shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// Expects a count of "1", so it is meant for the first attachment of a notice.
		assertEquals("1", ((TextView) write.findViewById(R.id.accessory_num)).getText().toString());
	}

	/** 内容页底部菜单里文字为 label 的按钮 */
	private static View menuButton(NotificationMessageActivity read, String label) {
		View[] b = new View[1];
		// Retries until the pager has inflated its bottom menu; if several buttons share the label
		// the last one is returned.
		AppRun.waitFor(() -> {
			ViewPager pager = read.findViewById(R.id.cabinets_view_pager);
			ViewGroup menu = pager.findViewById(R.id.buttom_container_linear);
			for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
				if (label.equals(((TextView) menu.getChildAt(i).findViewById(R.id.buttom_words)).getText().toString())) {
					b[0] = menu.getChildAt(i);
				}
			}
			return b[0] != null;
		});
		return b[0];
	}

	/** 像 AppMainActivity 那样启动的 IMService，等它登上 XMPP 服务器 */
	private static ServiceController<IMService> startIm(String user) {
		Intent service = null;
		// Drains every recorded service intent and keeps the last one aimed at IMService, as
		// loginApp does.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(IMService.class.getName())) {
				service = i;
			}
		}
		ServiceController<IMService> im = Robolectric.buildService(IMService.class, service).create().startCommand(0, 1);
		AppRun.waitFor(() -> XmppServer.online(user));
		return im;
	}

	/** 另一台设备上的发件人：直接向服务器发一条消息 */
	private static void sendNotice(String from, String to, String title, String content) throws Exception {
		// Writing a body after setDoOutput(true) makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://ims.corp.example/SunInterface/msg/sendMessage.do").openConnection();
		c.setDoOutput(true);
		// Title and content are URL-encoded; the other form fields are fixed.
		String body = "userName=" + from + "&remarkUserId=" + to + "&msgType=0&draft=0&editType=0&title="
				+ URLEncoder.encode(title, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Reading the response code sends the request and checks it succeeded.
		assertEquals(200, c.getResponseCode());
	}

	// ---- 数据 ----

	/** 某用户的某条消息的信箱记录 */
	private static JSONObject box(String msgId, String user) {
		// Linear scan of every box record; returns null when none matches both ids.
		for (Object o : Store.list("msgBoxes")) {
			JSONObject b = (JSONObject) o;
			if (msgId.equals(b.getString("msgId")) && user.equals(b.getString("user"))) {
				return b;
			}
		}
		return null;
	}

	/** 给种子中的消息挂一个已在服务器上的附件 */
	private static void seedAttachment(String msgId, String name, byte[] bytes) {
		// Stores the bytes under "upload/A900.txt", the same key the url below yields after
		// "/files/".
		Store.putFile("upload/A900.txt", bytes, "text/plain");
		// Passing true gives fastjson an ordered object, keeping keys in insertion order.
		JSONObject a = new JSONObject(true);
		a.put("attasId", "A900");
		a.put("attasName", name);
		a.put("attasType", ".txt");
		a.put("attasSize", 1);
		a.put("url", "http://file.corp.example/files/upload/A900.txt");
		// Appends to the attachments array of the message found by id in the store.
		Store.find("messages", "id", msgId).getJSONArray("attachments").add(a);
	}
}
