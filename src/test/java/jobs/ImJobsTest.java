/*
 * Robolectric tests that drive the app's instant-messaging screens end to end against a local XMPP
 * server. The app logs in through AppRun and its IMService is built by hand, while each Peer is a
 * plain Smack client standing in for another user's device. setUp clears the harness, closes every
 * server connection and rewrites the IM static fields listed in STATICS, so a previous test's
 * connection, user or activity references cannot leak in; tearDown destroys the service and all
 * peer connections under a watchdog. Tests log in with loginApp, open peers with peer, drive
 * views, and poll with waitLong, which pumps the main looper while background threads deliver
 * packets.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.components.PullDownView;
import com.garratia.easyncim.IMService;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.module.session.FriendtalkReacordActivity;
import com.garratia.sun.module.session.HistoryQueryActivity;
import com.garratia.sun.module.session.MySessionActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.XmppServer;

/** 即时消息：应用登录为一方，另一方是普通的 Smack 3.1 客户端，都经本机的 XMPP 服务器 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

	/** 上一个任务留在进程里的 IM 静态状态：类名, 字段=值… */
	static final String[][] STATICS = {
			{"com.garratia.easyncim.IMService", "connection", "mychat", "nowusername=", "username=", "pwd=", "nomind=false",
					"backgroundrun=true", "receiveoffline=true", "checklogincode=false", "rechecklogintime=0"},
			{"com.garratia.easyncim.ReceiptIm", "receipt"},
			{"com.garratia.Assistant.Sendstatus", "sendstatus"},
			{"com.garratia.Assistant.UploadManager", "manager"},
			{"com.garratia.util.SessionUtil", "mInstance"},
			{"com.garratia.httpclient.HttpThreadFactory", "threadFactory"},
			{"com.garratia.sun.module.session.MySessionActivity", "sessionActivity"},
			{"com.garratia.sun.module.session.SessionTalkingActivity", "sessionTalkingActivity"},
			{"com.garratia.sun.module.session.SessionGroupTalkingActivity", "sessionGroupTalkingActivity"},
			{"com.garratia.dao.DBOperator", "helper"},
			{"com.PelviRo.DownLoadLog", "helper"},
	};

	/**
	 * Built in loginApp; stays null in a test that never logs in, which is why tearDown checks it
	 * before destroying.
	 */
	private ServiceController<IMService> im;
	/**
	 * Every connection opened through peer() is recorded here so tearDown can disconnect it;
	 * copy-on-write lets it be iterated safely from the disconnect block.
	 */
	private final List<XMPPConnection> peers = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The harness and any server connections left open are dropped before the statics are
		// rewritten, so no old session keeps running against the reset fields.
		AppRun.reset();
		XmppServer.closeAll();
		// Each STATICS row is a class name followed by field specs: a spec without '=' sets the
		// static field to null, and "name=value" converts value by the field's declared type,
		// boolean and int being parsed and any other type getting the raw string. For example
		// "nomind=false" assigns Boolean.FALSE and "rechecklogintime=0" assigns Integer 0.
		for (String[] s : STATICS) {
			Class<?> c = Class.forName(s[0]);
			for (int i = 1; i < s.length; i++) {
				// The limit of 2 keeps a value that itself contains '=' in one piece.
				String[] kv = s[i].split("=", 2);
				// getDeclaredField finds only fields declared on that exact class, and set(null,
				// ...) works only for static fields; a misspelt name throws and fails setUp before
				// any test runs.
				Field f = c.getDeclaredField(kv[0]);
				f.setAccessible(true);
				f.set(null, kv.length == 1 ? null : f.getType() == boolean.class ? (Object) Boolean.valueOf(kv[1])
						: f.getType() == int.class ? (Object) Integer.valueOf(kv[1]) : kv[1]);
			}
		}
		// Offline queues are emptied in place so messages stored during an earlier test are not
		// replayed at the next login.
		com.garratia.easyncim.XmppMsgReceivedManager.offlineList.clear();
		com.garratia.easyncim.XmppMsgReceivedManager.groupofflineList.clear();
	}

	/** Smack 3.1 的 disconnect 在读线程阻塞于 read 时会等它的锁：若几秒内没断开，就从服务端关掉连接 */
	static void unblocking(Runnable disconnect) {
		// A daemon watchdog sleeps five seconds and then closes every server-side connection,
		// which makes a disconnect stuck waiting for the reader thread's lock return; being a
		// daemon it can never keep the JVM alive.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				XmppServer.closeAll();
			} catch (InterruptedException e) {
				// 已正常断开
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		disconnect.run();
		// When the disconnect finished within five seconds, this interrupt wakes the sleep and the
		// catch ends the watchdog without closing anything on the server.
		watchdog.interrupt();
	}

	@After
	public void tearDown() throws InterruptedException {
		// The flag is cleared before the service is destroyed; setUp sets it back to true for the
		// next test through STATICS.
		IMService.backgroundrun = false;
		// Service and peer disconnects share one watchdog, so a single blocked disconnect costs
		// about five seconds rather than hanging tearDown.
		unblocking(() -> {
			if (im != null) {
				im.destroy();
			}
			for (XMPPConnection p : peers) {
				p.disconnect();
			}
		});
		// Closes whatever connections remain, including ones the watchdog never had to close.
		XmppServer.closeAll();
		AppRun.finish();
	}

	// ---------------------------------------------------------------- 任务

	@Test
	public void aTextFromZhangWeiShowsInLiNasChatsTabAndChatWindowWithHisNameAndHerReplyReachesHim() {
		// The app is logged in as 100002 first so the peer's chat message is delivered live rather
		// than stored offline.
		TabActivity main = loginApp("100002");
		Peer zhang = peer("100001");
		zhang.send("100002@lx-pc", "李娜你好，图纸已更新");

		// 底部"消息"标签出现未读数，消息页列出张伟和这条消息
		TextView badge = main.findViewById(R.id.main_tv_tab_session_new_num);
		// Fifteen seconds because the message travels through the IM service's background threads
		// before the tab badge shows a count of 1.
		waitLong(() -> "1".equals(badge.getText().toString()), 15);
		main.findViewById(R.id.main_vg_tab_session).performClick();
		// Running the main looper lets the session tab inflate and load its list before it is
		// fetched.
		AppRun.idle();
		MySessionActivity chats = AppRun.currentTab(main);
		ListView list = chats.findViewById(R.id.session_lv_record);
		// Both the adapter count and a laid-out child are awaited, because row() reads ListView
		// children, which exist only after layout.
		waitLong(() -> list.getAdapter().getCount() > 0 && row(list, 0) != null, 10);
		assertEquals("张伟", ((TextView) row(list, 0).findViewById(R.id.textViewName)).getText().toString());
		assertEquals("李娜你好，图纸已更新", ((TextView) row(list, 0).findViewById(R.id.textViewsay)).getText().toString());

		// 点这一行进入与张伟的聊天窗口：标题是他的名字，列表里是他的消息
		list.performItemClick(row(list, 0), 1, 0);
		// next() skips any other started activities and starts the first intent aimed at the chat
		// window.
		SessionTalkingActivity talk = next(SessionTalkingActivity.class);
		assertEquals("张伟", ((TextView) talk.findViewById(R.id.title_tv_label)).getText().toString());
		// The newest message is the adapter's last item, so count - 1 picks the one just received.
		ChatEntity got = (ChatEntity) talk.chatAdapter.getItem(talk.chatAdapter.getCount() - 1);
		assertEquals("李娜你好，图纸已更新", got.getContent());
		assertEquals("张伟", got.getName());

		// 回复，张伟收到，主题里带着发送人李娜
		((TextView) talk.findViewById(R.id.talk_et_content)).setText("收到，马上看");
		talk.findViewById(R.id.btn_send).performClick();
		// await polls the peer's received messages for up to ten seconds.
		Message reply = zhang.await("收到，马上看");
		// The From address carries the full JID, so only its first six characters, the account
		// number, are compared.
		assertEquals("100002", reply.getFrom().substring(0, 6));
		// The subject is '|'-separated and the test expects the sender's display name in its
		// second field, index 1.
		assertEquals("李娜", reply.getSubject().split("\\|")[1]);
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		loginApp("100002");
		Peer zhang = peer("100001");
		SessionTalkingActivity talk = openChat("100001", "张伟");
		((TextView) talk.findViewById(R.id.talk_et_content)).setText("   ");
		// A whitespace-only body is sent first; since both sends go over the same connection in
		// order, the peer holding exactly one message once the later text arrives shows the blank
		// one never left.
		talk.findViewById(R.id.btn_send).performClick();
		((TextView) talk.findViewById(R.id.talk_et_content)).setText("好的");
		talk.findViewById(R.id.btn_send).performClick();
		zhang.await("好的");
		assertEquals(1, zhang.messages.size());
		// The send runs on a worker thread that posts back to the main thread, so the adapter is
		// polled instead of read at once.
		AppRun.waitFor(() -> talk.chatAdapter.getCount() > 0);// 发送线程经主线程把消息加进列表
		assertEquals(1, talk.chatAdapter.getCount());
	}

	/** 聊天记录按文字查：查的字带半个括号也照字面找到那条消息 */
	@Test
	public void theChatRecordFindsAMessageByTextWithABracketInIt() {
		loginApp("100002");
		Peer zhang = peer("100001");
		SessionTalkingActivity talk = openChat("100001", "张伟");
		zhang.send("100002@lx-pc", "图纸(二版)已更新");
		AppRun.waitFor(() -> talk.chatAdapter.getCount() == 1);
		// The left title button opens the chat record screen, which AppRun.next then starts.
		talk.button_left();
		FriendtalkReacordActivity record = AppRun.next();
		record.findViewById(R.id.rl_talk_reacord_more).performClick();
		// The record screen's "more" control shows a popup window whose option leads to the
		// search-mode dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.history_info_real1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 按文字查
		HistoryQueryActivity query = AppRun.next();
		((TextView) query.findViewById(R.id.history_query_activity_et1)).setText("(二版");
		query.findViewById(R.id.history_query_activity_commit).performClick();
		// AppRun.result hands the query screen's result back to the record screen, which then
		// filters its list.
		AppRun.result(record, query);
		ListView found = record.findViewById(R.id.list);
		// The search text holds an unmatched '(' and a single hit is expected, so it has to be
		// matched as literal text.
		assertEquals(1, found.getAdapter().getCount());
	}

	/** 模板消息的类型码读回来仍是模板消息 */
	@Test
	public void templateMessageCodesReadBackAsTemplates() {
		// valueOf(int) is expected to map codes 100 and 101 back to the two template types.
		assertEquals(ChatMsgType.TEMPLATE_NORMAL, ChatMsgType.valueOf(100));
		assertEquals(ChatMsgType.TEMPLATE_MAX, ChatMsgType.valueOf(101));
	}

	/** 聊天列表底部“查看更多”：加载中再点、已无更多时再点，都不再加载 */
	@Test
	public void theMoreFooterStartsNoSecondLoad() {
		// The view is built on the application context alone; no activity is needed to exercise
		// its footer.
		PullDownView pull = new PullDownView(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener count onLoadMore calls.
		int[] loads = new int[1];
		pull.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}
		});
		// The clickable footer is the parent of the footer text view.
		View footer = (View) pull.getFooterTextView().getParent();
		footer.performClick();
		// The second click lands while the first load has not been reported finished, and the
		// count must stay at 1.
		footer.performClick();
		assertEquals(1, loads[0]);
		// Passing true marks the load finished in the state the test treats as no more data, after
		// which a further click must still not call onLoadMore.
		pull.notifyDidLoadMore(true);
		footer.performClick();
		assertEquals(1, loads[0]);
	}

	@Test
	public void aPictureOrFileSentFromTheChatWindowIsUploadedAndTheOtherSideDownloadsIt() throws Exception {
		loginApp("100002");
		Peer zhang = peer("100001");
		SessionTalkingActivity talk = openChat("100001", "张伟");
		// The file lives in the app cache directory so its file: URI can be handed back as the
		// picker's result.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "施工图说明.txt");
		byte[] bytes = "二层梁配筋按变更单 B-12 施工".getBytes("UTF-8");
		java.nio.file.Files.write(file.toPath(), bytes);

		// 点"文件"，在系统的文件选择里选这个文件
		talk.findViewById(R.id.talk_send_file).performClick();
		// Clicking "file" starts a picker for result; the test feeds it RESULT_OK with the file's
		// URI instead of running a real picker.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(talk).getNextStartedActivityForResult();
		shadowOf(talk).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));

		// 张伟收到文件消息：):)14 + 标识 + 0000#文件名#类型#大小，按标识从服务器取回的正是这个文件
		Message m = zhang.awaitPrefix("):)14");
		// Split on '#', parts[1] is the file name and parts[3] the size in bytes, e.g. "21" for a
		// 21-byte file.
		String[] parts = m.getBody().split("#");
		assertEquals("施工图说明.txt", parts[1]);
		assertEquals(String.valueOf(bytes.length), parts[3]);
		// parts[0] is the 5-character prefix "):)14", a 32-character identifier and "0000", so
		// characters 5 to 36 are the identifier used to fetch the file.
		String id = parts[0].substring(5, 37);
		// The download goes straight to the stub HTTP server as the receiving account 100001 and
		// must return the uploaded bytes unchanged.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://ims.corp.example/SunInterface/getChatFileAction.do?id=" + id + "&username=100001&imei=1&dtype=0").openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(java.util.Arrays.equals(bytes, c.getInputStream().readAllBytes()));
	}

	@Test
	public void aFileOver20MbIsRefusedAndNothingIsSent() throws Exception {
		loginApp("100002");
		Peer zhang = peer("100001");
		SessionTalkingActivity talk = openChat("100001", "张伟");
		java.io.File big = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "全套图纸.zip");
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
			// 20 * 1024 * 1024 + 1 = 20971521 bytes, one byte over the limit; setLength sizes the
			// file without writing data.
			f.setLength(20 * 1024 * 1024 + 1);
		}
		talk.findViewById(R.id.talk_send_file).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(talk).getNextStartedActivityForResult();
		shadowOf(talk).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(big)));
		// Idling lets the refusal toast be posted before it is read.
		AppRun.idle();
		assertEquals("发送的文件不能大于20M", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, talk.chatAdapter.getCount());
		((TextView) talk.findViewById(R.id.talk_et_content)).setText("图纸太大，明天拷给你");
		talk.findViewById(R.id.btn_send).performClick();
		zhang.await("图纸太大，明天拷给你");
		// Exactly one message, the later text, reached the peer, so the oversized file produced
		// nothing.
		assertEquals(1, zhang.messages.size());
	}

	@Test
	public void aGroupMessageReachesEveryMemberAndTheReplyToo() {
		TabActivity main = loginApp("100002");
		Peer zhang = peer("100001");
		Peer wang = peer("100003");
		// The chat-type message goes to group 2001's address rather than to a user, and the server
		// fans it out to the members.
		zhang.send("2001@msgsendgroup.lx-pc", "周五前把资料交齐");

		// 李娜的消息页出现"工程部协调群"，点开后是张伟的这条消息
		TextView badge = main.findViewById(R.id.main_tv_tab_session_new_num);
		waitLong(() -> "1".equals(badge.getText().toString()), 15);
		// The other member receives the relay typed as groupchat.
		Message atWang = wang.await("周五前把资料交齐");
		assertEquals("groupchat", atWang.getType().toString());
		main.findViewById(R.id.main_vg_tab_session).performClick();
		MySessionActivity chats = AppRun.currentTab(main);
		ListView list = chats.findViewById(R.id.session_lv_record);
		// Only a laid-out first row is awaited here; the badge wait above already showed the
		// conversation arrived.
		waitLong(() -> row(list, 0) != null, 10);
		assertEquals("工程部协调群", ((TextView) row(list, 0).findViewById(R.id.textViewName)).getText().toString());
		list.performItemClick(row(list, 0), 1, 0);
		SessionGroupTalkingActivity group = next(SessionGroupTalkingActivity.class);
		ChatEntity got = (ChatEntity) group.chatAdapter.getItem(group.chatAdapter.getCount() - 1);
		assertEquals("周五前把资料交齐", got.getContent());
		assertEquals("张伟", got.getName());

		// 李娜在群里回复，张伟和王强都收到，主题带群号、发送人和群名
		((TextView) group.findViewById(R.id.talk_et_content)).setText("好的");
		group.findViewById(R.id.btn_send).performClick();
		// Both members get the same subject, carrying the group number, the sender's name and the
		// group name among its '|' fields.
		assertEquals("5|2001|李娜|1|1|工程部协调群", zhang.await("好的").getSubject());
		assertEquals("5|2001|李娜|1|1|工程部协调群", wang.await("好的").getSubject());
	}

	@Test
	public void aMessageForwardedToAGroupReachesItsMembers() {
		loginApp("100002");
		Peer zhang = peer("100001");
		Peer wang = peer("100003");
		SessionTalkingActivity talk = openChat("100001", "张伟");
		zhang.send("100002@lx-pc", "明早九点项目部开会");
		// Waits until the received message is both in the adapter and laid out as a row, since the
		// long-click needs the row's view.
		waitLong(() -> talk.chatAdapter.getCount() == 1 && row(chatList(talk), 0) != null, 10);

		// 长按消息选"转发"，在转发页选"选择群组"，在群组列表里选中"工程部协调群"
		row(chatList(talk), 0).findViewById(R.id.tv_content).performLongClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.longclick_forward).performClick();
		com.garratia.sun.module.address.ForwardingActivity forwarding = next(com.garratia.sun.module.address.ForwardingActivity.class);
		// Item position 1 is the "choose group" entry; it starts the group picker for result.
		forwarding.onItemClick(null, null, 1, 1);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(forwarding).getNextStartedActivityForResult();
		// The picker's result is built directly as a GroupItem for group 2001 instead of driving
		// the group list.
		jsondata.im.GroupItem group = new jsondata.im.GroupItem("2001", "工程部协调群", null, 1, false, true);
		shadowOf(forwarding).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("groupBean", group));
		SessionGroupTalkingActivity groupTalk = next(SessionGroupTalkingActivity.class);

		// 群聊窗口打开时把消息发到群里：张伟、王强都收到
		assertEquals("5|2001|李娜|1|1|工程部协调群", wang.await("明早九点项目部开会").getSubject());
		Message atZhang = zhang.await("明早九点项目部开会");
		assertEquals("groupchat", atZhang.getType().toString());
		// The group window holds exactly the one forwarded message.
		assertEquals(1, groupTalk.chatAdapter.getCount());
	}

	@Test
	public void aMessageSentWhileOfflineArrivesWithItsTimeAtLogin() throws Exception {
		// The peer sends before the app logs in, so account 100002 is offline and the server
		// stores the message.
		Peer zhang = peer("100001");
		// Rounded down to whole seconds, e.g. 12345 ms becomes 12000, so a received time truncated
		// to seconds still satisfies t >= before.
		long before = System.currentTimeMillis() / 1000 * 1000;
		zhang.send("100002@lx-pc", "今天的日报记得提交");
		// The 2.5-second gap makes login time clearly later than send time, so t < login tells the
		// two apart.
		Thread.sleep(2500);
		long login = System.currentTimeMillis();
		TabActivity main = loginApp("100002");

		// 登录后离线消息补到：消息页、聊天窗口里的时间是发送时的时间，而不是登录的时间
		TextView badge = main.findViewById(R.id.main_tv_tab_session_new_num);
		// Thirty seconds because, per waitLong's note, the client handles offline messages only
		// every ten seconds.
		waitLong(() -> "1".equals(badge.getText().toString()), 30);
		SessionTalkingActivity talk = openChat("100001", "张伟");
		ChatEntity got = (ChatEntity) talk.chatAdapter.getItem(0);
		assertEquals("今天的日报记得提交", got.getContent());
		assertEquals("张伟", got.getName());
		long t = got.getChatTime().getTime();
		assertTrue("sent " + before + " got " + t, t >= before && t < login);
	}

	@Test
	public void aSecondLoginElsewhereForcesThisOneOut() {
		TabActivity main = loginApp("100002");
		// A second client logs in with the same account the app is using, which forces the app's
		// session out.
		peer("100002");

		// 被挤下线：提示框，确定后回到登录页，保存的密码已清掉
		String text = main.getString(R.string.app_account_force_logout);
		// Waits for the newest alert dialog whose message equals the force-logout string, ignoring
		// any other dialog.
		waitLong(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10);
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(reconstruction.controller.login.LoginActivity.class.getName(),
				AppRun.nextIntent().getComponent().getClassName());
		assertEquals("", reconstruction.utils.SPAgreement.getInstance(main).getPassWord());
	}

	@Test
	public void theServiceDeskTakesAWaitingCustomerAndHandsHimToAColleague() {
		TabActivity main = loginApp("100002");
		Peer customer = peer("100001");
		Peer wang = peer("100003");
		// The customer writes to the service account jl29, which should create a waiting record in
		// the stub store.
		customer.send("jl29@lx-pc", "请问工地门禁卡怎么办理？");

		// 客服台"未处理"页列出等待的客户张伟，受理
		waitLong(() -> stubserver.Store.find("cscCustomers", "customNo", "100001") != null, 10);
		// 首页最后一格是客服台：客服平台认出李娜是客服号 jl29 的客服人员
		android.widget.GridView tiles = AppRun.currentTab(main).findViewById(R.id.index_gridview);
		// The desk is the last tile, so the click position is count - 1.
		tiles.performItemClick(null, tiles.getCount() - 1, 0);
		Activity desk = next(com.garratia.sun.module.server.ServerActivity.class);
		ListView waiting = desk.findViewById(R.id.s_fud_list);
		waitLong(() -> row(waiting, 0) != null, 10);
		assertEquals("张伟", ((TextView) row(waiting, 0).findViewById(R.id.sdf_name_tv)).getText().toString());
		waiting.performItemClick(row(waiting, 0), 1, 0);
		// The confirm dialog's "sure" button accepts the waiting customer.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.out_dia_sure).performClick();

		// 进入与客户的会话，自动问候以客服号的名义到达客户
		SessionTalkingActivity talk = next(SessionTalkingActivity.class);
		// Accepting sends an automatic greeting from the service account, checked by the From
		// prefix on the next line.
		Message hello = customer.awaitPrefix("您好，客服");
		assertEquals("jl29", hello.getFrom().substring(0, 4));
		// After acceptance the customer's store record is in state "deal".
		assertEquals("deal", stubserver.Store.find("cscCustomers", "customNo", "100001").getString("state"));

		// 转交给在线的同事王强：他收到转交通知，客户回到等待并指定由他受理
		talk.findViewById(R.id.server_iv_more).performClick();
		Activity change = next(com.garratia.sun.module.server.ServerChangeActivity.class);
		ListView staff = change.findViewById(R.id.aus_list);
		// Exactly one online colleague, 100003, is expected in the transfer list.
		waitLong(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 1 && row(staff, 0) != null, 10);
		assertEquals("客服100003", ((TextView) row(staff, 0).findViewById(R.id.waiter_name)).getText().toString());
		staff.performItemClick(row(staff, 0), 0, 0);
		change.findViewById(R.id.title_btn_send).performClick();
		// The colleague receives a notice naming this staff member and the customer number.
		assertTrue(wang.awaitPrefix("fromStaff:100002").getBody().contains("customNo:100001"));
		waitLong(() -> "wait".equals(stubserver.Store.find("cscCustomers", "customNo", "100001").getString("state")), 10);
		// After the transfer the customer's record goes back to "wait" with handTo set to the
		// chosen colleague.
		assertEquals("100003", stubserver.Store.find("cscCustomers", "customNo", "100001").getString("handTo"));
	}

	// ---------------------------------------------------------------- 工具

	/** 从桌面登录，并像 Android 那样建立 AppMainActivity 启动的 IMService */
	TabActivity loginApp(String user) {
		// AppRun.login drives the login screen and returns the main tab activity.
		TabActivity main = AppRun.login(user, "123456");
		Intent service = null;
		// Robolectric only records started services, so all recorded service intents are drained
		// and the last one aimed at IMService is kept.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(IMService.class.getName())) {
				service = i;
			}
		}
		// The service is created and started by hand with flags 0 and start id 1, as the system
		// would do.
		im = Robolectric.buildService(IMService.class, service).create().startCommand(0, 1);
		// Login is complete only once the XMPP server reports the user online.
		waitLong(() -> XmppServer.online(user), 10);
		AppRun.idle();
		return main;
	}

	/** 像通讯录"发消息"那样打开与某人的聊天窗口 */
	private SessionTalkingActivity openChat(String user, String name) {
		// The ChatEntity goes in the "chat_MSG" extra, which is how the chat window learns whom it
		// talks to.
		ChatEntity bean = new ChatEntity();
		bean.setUserImage(1);
		bean.setName(name);
		bean.setUsername(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionTalkingActivity.class);
		intent.putExtra("chat_MSG", bean);
		return AppRun.start(intent);
	}

	/** 跟到下一个被启动的某类活动（前面先启动的其他活动，如选文件、选群组，已由测试按结果处理） */
	private static <T extends Activity> T next(Class<T> c) {
		// One-element holder so the polling lambda can return the matched intent.
		Intent[] i = new Intent[1];
		waitLong(() -> {
			Intent x;
			// Intents for other classes are taken off the queue and discarded; polling stops at
			// the first match so later intents stay queued.
			while ((x = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (x.getComponent() != null && x.getComponent().getClassName().equals(c.getName())) {
					i[0] = x;
					return true;
				}
			}
			return false;
		}, 10);
		// If no match appeared, waitLong has already thrown, so i[0] is set here.
		return AppRun.start(i[0]);
	}

	private static ListView chatList(Activity talk) {
		// The chat list sits inside a PullDownView, which exposes its ListView.
		return ((com.garratia.components.PullDownView) talk.findViewById(R.id.talk_pull_down_view)).getListView();
	}

	private static android.view.View row(ListView list, int position) {
		// Turns an adapter position into a child index: with one header and first visible position
		// 0, position 0 is child 1; it returns null until that row is laid out.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	Peer peer(String user) {
		// The connection is registered so tearDown disconnects it.
		Peer p = new Peer(user);
		peers.add(p.connection);
		return p;
	}

	/** 空转主线程直到条件成立（离线消息由客户端每 10 秒处理一次，比 AppRun.waitFor 等得久） */
	static void waitLong(BooleanSupplier condition, int seconds) {
		// seconds * 1000L is computed in long, so large values cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is checked before every pump, so an already-true condition returns without
		// idling.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			// Advances the main looper by 20 ms so posted tasks run, then sleeps 20 ms of real
			// time so server and Smack threads make progress.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 另一台设备上的普通 Smack 3.1 客户端，像应用一样登录（无 SASL）并发带 imei 的在线状态 */
	static class Peer {
		/**
		 * Logged-in Smack connection; peer() also adds it to the list tearDown disconnects.
		 */
		final XMPPConnection connection;
		/**
		 * Every packet received, including presences; messages alone go into the list below.
		 */
		final List<Packet> packets = new CopyOnWriteArrayList<>();
		final List<Message> messages = new CopyOnWriteArrayList<>();

		Peer(String user) {
			try {
				// Connects to the local server on port 5222 with service name "im".
				ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, "im");
				// SASL, roster loading and reconnection are all switched off, so login is a plain
				// non-SASL login and a closed connection stays closed.
				c.setSASLAuthenticationEnabled(false);
				c.setRosterLoadedAtLogin(false);
				c.setReconnectionAllowed(false);
				connection = new XMPPConnection(c);
				connection.connect();
				// Logs in with the resource "myim" and a fixed password digest.
				connection.login(user, "e10adc3949ba59abbe56e057f20f883e", "myim");
				// A null filter passes every packet to the listener.
				connection.addPacketListener(p -> {
					packets.add(p);
					if (p instanceof Message) {
						messages.add((Message) p);
					}
				}, null);
				// The available presence carries an imei property unique to this peer and is
				// addressed to the user's own JID.
				Presence presence = new Presence(Presence.Type.available);
				presence.setProperty("imei", "peer-" + user);
				presence.setTo(user + "@lx-pc");
				connection.sendPacket(presence);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		void send(String to, String body) {
			// Always sent as a chat-type message, even to a group address.
			Message m = new Message(to, Message.Type.chat);
			m.setBody(body);
			connection.sendPacket(m);
		}

		/** 等收到正文以 prefix 开头的消息 */
		Message awaitPrefix(String prefix) {
			// Returns the first message in arrival order whose body starts with prefix; bodiless
			// packets are skipped; waits up to fifteen seconds.
			Message[] m = new Message[1];
			waitLong(() -> {
				for (Message x : messages) {
					if (x.getBody() != null && x.getBody().startsWith(prefix)) {
						m[0] = x;
						return true;
					}
				}
				return false;
			}, 15);
			return m[0];
		}

		/** 等收到正文为 body 的消息 */
		Message await(String body) {
			// Matches the whole body exactly and returns the earliest such message, waiting up to
			// ten seconds.
			Message[] m = new Message[1];
			waitLong(() -> {
				for (Message x : messages) {
					if (body.equals(x.getBody())) {
						m[0] = x;
						return true;
					}
				}
				return false;
			}, 10);
			return m[0];
		}
	}
}
