/*
 * Shows a one-to-one chat for the conversation passed in the intent as "chat_MSG", and keeps its
 * message list in sync with IM broadcasts. Local history is loaded in pages from ChatBean. In
 * "flag" mode, pulling down fetches pages from the server through ServerHttp instead. Every
 * broadcast is turned into a handler1 message with a numeric code, and handler1 then changes
 * chatList and refreshes the adapter on the main thread. Sent text goes out as a "msgsend"
 * broadcast carrying a fresh guid, and later "msgsendResult" broadcasts use that guid to mark the
 * entry as sent or failed.
 */
package com.garratia.sun.module.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garratia.Assistant.ConInfo;
import com.garratia.Assistant.Sendstatus;
import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.adapter.ChatAdapter;
import com.garratia.components.PullDownView;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.httpbackground.ServerHttp;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.GenVariable;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgState;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.module.server.ServerChangeActivity;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-chat screen on top of TalkingActivity; its own click listener interface is declared, but
 * the title and back buttons use anonymous listeners.
 */
public class SessionTalkingActivity extends TalkingActivity implements
		View.OnClickListener {
	// 带有用户头像的聊天界面
	public static final int CHAT_HAVE_USER_PHOTO = 1;

	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points to this
	 * instance, so a closing older screen does not wipe a newer one.
	 */
	public static SessionTalkingActivity sessionTalkingActivity;

	/**
	 * Backing list shared with chatAdapter; every change to it is followed by a notify or an
	 * adapter rebuild.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();// 聊天数据

	public ChatAdapter chatAdapter = null;
	private SessionHelper sessionhelper;
	public ImageView ivTitleMore;
	private ImageButton serverBack;
	/**
	 * From the "flag" extra; true switches the screen to server-history mode and swaps the title
	 * buttons.
	 */
	private boolean flag = false;
	/**
	 * Server history page counter; it starts at -1 because getServerHistory increments before use,
	 * so the first request asks for page 0.
	 */
	private int count = -1;
	/**
	 * Scratch list for one GET_HISTORY response; it is cleared before parsing and after the
	 * entries are moved into chatList.
	 */
	private List<ChatEntity> hisList = new ArrayList<ChatEntity>();
	private Sendstatus status;
	private boolean mark = false;
	/**
	 * Set when "mark" is on at startup and cleared after the first server batch, so the greeting
	 * is sent only once.
	 */
	private boolean umark = false;
	private SessionAdapterHelper mSessionAdapterHelper;
	private SessionAdapterHelper.DeleteUpdate update;
	private int icount = 0;
	/**
	 * Size of chatList just before the first server batch was appended; pull-down refresh in mark
	 * mode trims the list back to this boundary.
	 */
	private int ctsize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendtalk_layout);
		sessionTalkingActivity = this;

		sessionhelper = new SessionHelper(this);
		mSessionAdapterHelper = new SessionAdapterHelper(this);

		// Must run before initview, which reads records (group type, etc.) set here.
		initImdata();

		// 初始化控件
		initview();

		// Registers msgReceiver; the matching unregister happens in onDestroy.
		recieve();
		issingtalk = true;

	}

	@Override
	public void initImdata() {
		// 获取value 添加集合
		records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		// Defaults to 0 when the extra is absent.
		itemid = getIntent().getIntExtra("itemid", 0);

		// 将数据添加到聊天记录
		cBean = new ChatBean(this);
		// Loads page nowpage of local history for this user; nowpage and VIEW_COUNT come from the
		// parent class.
		chatList = cBean.getChatLoglist(records.getUsername(), nowpage, VIEW_COUNT,
				true);
		int totalnum = cBean.getRecordcount(records.getUsername());
		// Ceiling division for page count, e.g. 25 records with VIEW_COUNT 10 gives 3 pages, 20
		// gives 2, and 0 gives 0, which is then raised to 1.
		if (totalnum % VIEW_COUNT == 0) {
			totalpage = totalnum / VIEW_COUNT;
			if (totalpage < 1) {
				totalpage = 1;
			}
		} else {
			totalpage = totalnum / VIEW_COUNT + 1;
		}

		// Static IM service fields naming the open conversation; nomind is set back to false in
		// onPause and true again in onResume.
		IMService.nowusername = records.getUsername();
		IMService.nomind = true;
		// Starts the shared Sendstatus worker for this user; incoming messages are offered to it
		// in handler1 case 0, and onDestroy stops it with setIsrun(false).
		status = Sendstatus.getIntance();
		status.setIsrun(true);
		status.startthethread(records.getUsername());

	}

	@Override
	public void initview() {
		super.initview();
		flag = getIntent().getBooleanExtra("flag", false);
		mark = getIntent().getBooleanExtra("mark", false);

		int gType = records.getGroupType();
		// Group type 8 hides the bottom input bar, so nothing can be typed there.
		findViewById(R.id.rl_bottom).setVisibility(gType == 8 ? View.GONE : View.VISIBLE);
		// Server mode: hides the normal "more" icon, shows the server icon that opens
		// ServerChangeActivity, and makes back return RESULT_OK with action "2".
		if (flag) {
			ivTitleMore = (ImageView) findViewById(R.id.title_iv_more);
			final ImageView img_right = (ImageView) findViewById(R.id.server_iv_more);
			final ImageButton ibTitleBack = (ImageButton) findViewById(R.id.title_ib_back);
			ivTitleMore.setVisibility(View.GONE);
			img_right.setVisibility(View.VISIBLE);
			img_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SessionTalkingActivity.this,
							ServerChangeActivity.class);
					startActivity(intent);
				}
			});
			ibTitleBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SessionTalkingActivity.this.setResult(RESULT_OK,
							new Intent().setAction("2"));
					SessionTalkingActivity.this.finish();
				}
			});
			// With mark, the first server history page is requested immediately; umark makes
			// handler1 append it after local messages and send the greeting.
			if (mark) {
				umark = true;
				getServerHistory();
			}
		}
	}

	@Override
	public void recieve() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garratia.easync.msgchatoffline");
		filter.addAction("com.garratia.easync.getalreadyread");
		filter.addAction("com.garratia.easync.msgsendResult");
		filter.addAction("com.garratia.easync.calllogmsgsystem");
		filter.addAction("com.garratia.easync.msgchat");
		filter.addAction("com.garratia.easync.friendfeedbackmsgsystem");
		filter.addAction("com.garratia.easync.clearchatlog");
		filter.addAction("com.garratia.easync.conflict");
		filter.addAction(GenVariable.CHANGESUCCESSFULLY);
		// The permission argument means only broadcasters holding that permission reach
		// msgReceiver.
		registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
	}

	@Override
	public void tan_info(View view) {

		super.tan_info(view);
	}

	/**
	 * 初始化聊天列表适配器及下拉刷新
	 */
	@Override
	public void init_adapter() {
		// Deletion callback for the adapter: deletelast is computed before removal, then ChatBean
		// gets the removed guid, the preceding entry (null when position is 0) and whether the
		// last entry went.
		update = new SessionAdapterHelper.DeleteUpdate() {
			@Override
			public void updatelist(int position) {
				boolean deletelast = chatList.size() - 1 == (position);
				final ChatEntity beans = chatList.remove(position);
				chatAdapter.notifyDataSetChanged();

				ChatEntity oldbean = null;
				// After removing a valid position p ≥ 1 the list still has at least p entries, so
				// p-1 is in range; e.g. deleting position 3 of 5 passes the entry now at 2.
				if (((position - 1) >= 0)
						&& (chatList.size() > (position - 1) ? true : false)) {
					oldbean = chatList.get(position - 1);
				}
				cBean.deletethelast(beans.getGuid(), oldbean, deletelast);
			}
		};

		UserName_ForRecord = records.getUsername();

		chatAdapter = new ChatAdapter(SessionTalkingActivity.this,
				UserName_ForRecord, chatList, chatListView, update,
				sessionhelper);
		chatListView.setAdapter(chatAdapter);
		chatListView.setDivider(null);
		// Scrolls to the newest message at the bottom.
		chatListView.setSelection(chatAdapter.getCount() - 1);

		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// In mark mode, removes every entry with index above ctsize before loading more,
				// e.g. ctsize 5 and 12 entries removes indices 11 down to 6, leaving 6.
				if (mark) {
					try {
						if (chatList != null) {
							for (int i = chatList.size() - 1; i > ctsize; i--) {
								chatList.remove(i);
							}
							chatAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
				getMoreData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Pull-up loading is switched off; older messages come only through pull-down refresh.
		mPullDownView.enableAutoFetchMore(false, 0);
		mPullDownView.enableLoadMore(false);
		mPullDownView.notifyDidDataLoad(false);

	}

	/**
	 * PullDownView滑动加载消息
	 */
	private void getMoreData() {
		// Local mode prepends the next older page until nowpage reaches totalpage. Server mode
		// only sends a request, whose result reaches handler1 later, so the notify below does not
		// include it yet.
		if (!flag) {
			if (nowpage < totalpage) {
				nowpage++;
				List<ChatEntity> list = cBean.getChatLoglist(records.getUsername(),
						nowpage, VIEW_COUNT, true);
				chatList.addAll(0, list);
			}
		} else {
			getServerHistory();
		}
		chatAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidRefresh(chatList.isEmpty());
	}

	/**
	 * 将已读的消息标识更新为已读状态
	 *
	 * @param message 以逗号分隔的消息标识
	 */
	public void updatestatus(String message) {
		// Builds a map of guids from the comma list and marks each matching entry with state 3. A
		// guid is removed after its first match, so a duplicate guid in chatList is updated only
		// once.
		if (!TextUtils.isEmpty(message)) {
			String[] bodylist = message.split(",");
			HashMap<String, String> mapdata = new HashMap<String, String>();
			if (bodylist.length != 0) {
				for (String guid : bodylist) {
					mapdata.put(guid, guid);
				}
				for (int i = 0; i < chatList.size(); i++) {
					ChatEntity bean = chatList.get(i);
					if (mapdata.containsKey(bean.getGuid())) {
						bean.setState(3);
						chatList.set(i, bean);
						mapdata.remove(bean.getGuid());
					}
				}
				chatAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so every case runs on the main thread.
	 * Codes: 0 incoming, 1/2 send result, 3 own text, 4 clear, 5 offline batch, 6 read receipts,
	 * GET_HISTORY server page.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				case 4:// 清空聊天记录
				{
					chatList.clear();
					chatAdapter.notifyDataSetChanged();
					break;
				}
				case 0: {

					// Shows the incoming message, then queues it on Sendstatus.
					ChatEntity bean = (ChatEntity) msg.obj;
					update_item(bean);
					status.offer(bean);
					break;
				}
				case 1: {
					String forsearch_success = (String) msg.obj;
					forsearch(forsearch_success, 1);
					break;
				}
				case 2: {
					String forsearch_faild = (String) msg.obj;
					forsearch(forsearch_faild, 2);
					break;
				}
				case 3: {
					// Adds the locally sent text built by send(), with an empty name, no time and
					// message type 0.
					addmessages(false, (ConInfo) msg.obj, "", null, 0, 1, "", 0);
					break;
				}

				case 5: {

					// The offline batch arrives unfiltered; only entries for this conversation are
					// shown, and each uses the conversation name as sender.
					List<ChatEntity> runlist = (ArrayList<ChatEntity>) msg.obj;
					String name = records.getName();
					ChatEntity beanChatEntity;
					if (runlist != null) {
						for (int i = 0; i < runlist.size(); i++) {
							beanChatEntity = runlist.get(i);
							if (beanChatEntity.getUsername().equals(
									records.getUsername())) {

								ConInfo cons = new ConInfo();
								cons.setContent(beanChatEntity.getContent());

								addmessages(true, cons, name,  beanChatEntity.getChatTime(),
										beanChatEntity.getNnid(), beanChatEntity.getUserImage(), "", 0);

							}
						}
					}

					break;
				}
				case 6:

					try {
						String message = (String) msg.obj;
						updatestatus(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Expects JSON with boolean "rs" and a "msgList" array; the array is walked from
				// its end, so hisList holds the server order reversed.
				case ServerHttp.GET_HISTORY:
					try {
						hisList.clear();
						String s = msg.obj.toString();
						if (s != "" && s != null) {
							JSONObject obj = new JSONObject(s);
							if (obj.getBoolean("rs")) {
								JSONArray arr = new JSONArray(obj.getString("msgList"));
								if (arr != null && arr.length() > 0) {
									for (int i = arr.length() - 1; i >= 0;i--) {
										JSONObject data = arr.getJSONObject(i);
										records.getName();
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
												Locale.CHINA);
										Date date = sdf.parse(data
												.getString("creationDateStr"));
										ChatEntity ce = new ChatEntity();
										ce.setChatTime(date);
										ce.setContent(data.getString("content"));
										// A userName starting with "jl" is shown as outgoing
										// (comeMsg false); any other name is shown as incoming.
										if (data
												.getString("userName")
												.substring(0, 2).equals("jl")) {
											ce.setName(data
													.getString("userName"));
											ce.setComeMsg(false);
										} else {
											ce.setName(data
													.getString("userName"));
											ce.setComeMsg(true);
										}
										hisList.add(ce);

									}
									// The first batch in mark mode goes after the local messages,
									// records the boundary in ctsize and sends the greeting with
									// the current account; every later batch is prepended as older
									// history.
									if(mark && umark){
										if (chatList != null) {
											ctsize = chatList.size();
											chatList.addAll(hisList);
											chatAdapter.notifyDataSetChanged();
											final String myaccount = SettingInfo.HasmyAccount(SessionTalkingActivity.this);
											String text = "您好，客服"+myaccount+"为您服务！";
											send_intent(text, text);
											umark = false;
										}
									} else if (chatList != null) {
										chatList.addAll(0, hisList);
										chatAdapter.notifyDataSetChanged();
									}
									hisList.clear();

								}
							}
						}
					} catch (Exception e) {
						// A parse failure only logs; chatList is left as it was, and the next
						// response clears hisList first.
						Log.e("SessionTalkingActivity", "server history parse error", e);
					}


					break;
				default:
					break;
			}
		}
	};

	/**
	 * 接收广播 聊天记录
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Not part of the else-if chain below, but a CHANGESUCCESSFULLY action matches none of
			// those branches; only msg 1 closes the screen.
			if (action.equals(GenVariable.CHANGESUCCESSFULLY)) {
				try {
					final int msg = intent.getIntExtra("msg", 0);
					if (msg == 1) {
						finish();
					}
				} catch (Exception e) {

				}
			}
			// 聊天消息发送状态
			if (action.equals("com.garratia.easync.msgsendResult")) {
				try {
					int result = intent.getIntExtra("result", -1);
					String forsearch = intent.getStringExtra("forsearch");
					Message msg = Message.obtain();
					// 改变消息通知状态
					switch (ChatMsgState.valueOf(result)) {
						case SUCCESS:
							msg.what = 1;
							msg.obj = forsearch;
							handler1.sendMessage(msg);
							break;
						case FAILURE:
							msg.what = 2;
							msg.obj = forsearch;
							handler1.sendMessage(msg);
							break;
						default:
							break;
					}
				} catch (Exception e) {

				}
			} // 点到点聊天消息
			else if (action.equals("com.garratia.easync.msgchat")) {
				ChatEntity bean = (ChatEntity) intent
						.getSerializableExtra("chat_MSG");
				// Only messages for this conversation with non-null content are forwarded.
				if (bean.getUsername().equals(records.getUsername()) && bean.getContent() != null) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = bean;
					handler1.sendMessage(msg);
				}
			} else if(action.equals("com.garratia.easync.clearchatlog")){
				String mobile = intent.getStringExtra("mobile");
				// Clears the screen only when the cleared log belongs to this conversation.
				if(mobile.equals(records.getUsername())) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = mobile;
					handler1.sendMessage(msg);
				}
			}
			else if (action.equals("com.garratia.easync.msgchatoffline")) {
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) intent
						.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = runlist;
				handler1.sendMessage(msg);

			} else if (action.equals("com.garratia.easync.getalreadyread")) {

				String hasread = intent.getStringExtra("hasreadguid");

				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = hasread;
				handler1.sendMessage(msg);
			} else if (action.equals("com.garratia.easync.conflict")) {

				// A conflict broadcast closes the screen.
				finish();

			}

		}

	};

	@Override
	protected void onDestroy() {
		// Stops receiving broadcasts and stops the Sendstatus worker started in initImdata.
		unregisterReceiver(msgReceiver);
		status.setIsrun(false);
		if (sessionTalkingActivity == this) {
			sessionTalkingActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 改变消息推送状态
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 恢复消息通知
		IMService.nomind = false;
		// 停止播放语音
		PlayVoiceManage mPlayVoiceManage = chatAdapter.mVoiceManage;
		if (mPlayVoiceManage != null) {
			mPlayVoiceManage.stop();
		}
	}

	@Override
	protected void onResume() {
		IMService.nomind = true;
		super.onResume();
		forwardMessageIfNecessary();

		// If a pending notification was recorded for this conversation, clears the record and
		// cancels notification id 2.
		if (records.getUsername().equals(SettingInfo.getNotification(this))) {
			SettingInfo.setNotification(this, "");
			if (XMPPMindBean.mNotificationManager != null) {
				XMPPMindBean.mNotificationManager.cancel(2);
			}
		}

		// Title uses the decoded conversation name, or a fixed single-chat label when the name is
		// empty.
		if (!TextUtils.isEmpty(records.getName())) {
			tvTitleLabel.setText(Tool.decodeHtmlCode(records.getName()));
		} else {
			tvTitleLabel.setText("单聊");
		}
		if (chatListView != null) {
			chatListView.invalidateViews();
		}
	}

	/**
	 * 根据标识更新消息发送状态
	 *
	 * @param forsearch
	 * @param state     1发送成功，2发送失败
	 */
	public void forsearch(String forsearch, int state) {
		Log.e("状态改变", "===>单聊状态改变:" + state);
		// Scans from the newest entry backwards and updates every entry whose guid matches;
		// success sets result_front_part true and state 1, failure sets false and state 2.
		for (int i = chatList.size() - 1; i >= 0; i--) {
			String guid = chatList.get(i).getGuid();
			if (guid != null && guid.equals(forsearch)) {
				chatList.get(i).setState(state);

				if (state == 1) {
					chatList.get(i).setResult_front_part(true);
					chatList.get(i).setState(1);
				} else {
					chatList.get(i).setResult_front_part(false);
					chatList.get(i).setState(2);
				}
				chatAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 隐藏选项
		rgg.setVisibility(View.GONE);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 聊天照相
				case 101: {
					ConInfo coninfo = sessionhelper.take_capture();
					if (coninfo != null) {
						// Adds the image entry with a content string built around the capture's
						// guid and IMAGE type, then hands the file to SessionUtil for sending.
						ChatEntity chatEntity = addmessages(false, coninfo, "",
								null, 0, 1, ")" + ":)10" + coninfo.getGuid()
										+ "0000", ChatMsgType.IMAGE.getValue());
						SessionUtil.getInstance(SessionTalkingActivity.this.getApplicationContext()).sendChatFile(chatEntity, coninfo.getGuid(), coninfo.getFilepath(), records, sessionhelper, "jpg", false, true);
					}
					break;
				}
				// 聊天图片选择
				case 202: {
					if (data != null) {
						// Each path in "uploadList" becomes its own image message and upload;
						// "isArtwork" is passed through to every send.
						ArrayList<String> pathList = data.getStringArrayListExtra("uploadList");
						boolean isArtwork = data.getBooleanExtra("isArtwork", false);
						if (pathList != null) {
							for (String path : pathList) {
								ConInfo coninfo = sessionhelper.take_imagvige(path);
								ChatEntity chatEntity = addmessages(false, coninfo,
										"", null, 0, 1, ")" + ":)10" + coninfo.getGuid()
												+ "0000", ChatMsgType.IMAGE.getValue());
								SessionUtil.getInstance(SessionTalkingActivity.this.getApplicationContext()).sendChatFile(chatEntity,
										coninfo.getGuid(), path, records, sessionhelper, coninfo.getFileType(), false, isArtwork);
							}
						}
					}
					break;
				}
				case 303: {
					sessionhelper.sendFile(this, data, false, records);
					break;
				}
			}
		}
	}

	public String getPath(Context context, Uri uri) {
		String path = null;
		// A content URI is resolved through the MediaStore DATA column and a file URI returns its
		// path. Any other scheme, an empty cursor or a failed query returns null; the cursor is
		// closed in finally.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		return path;
	}

	@Override
	public void update_item(ChatEntity chatEntity) {
		// 缺少名称时使用会话名称

		if (chatEntity.getName() == null || chatEntity.getName().equals("")) {
			chatEntity.setName(records.getName());
		}

		chatList.add(chatEntity);
		// Instead of notifying, creates a new ChatAdapter over the same list and reattaches it,
		// then scrolls to the last entry.
		chatAdapter = new ChatAdapter(SessionTalkingActivity.this,
				UserName_ForRecord, chatList, chatListView, update,
				sessionhelper);
		chatListView.setAdapter(chatAdapter);
		chatListView.setSelection(chatAdapter.getCount() - 1);
	}

	@Override
	public void button_left() {
		// 查看聊天记录

		Intent go = new Intent(this, FriendtalkReacordActivity.class);
		go.putExtra("mobile", UserName_ForRecord);
		startActivity(go);

	}

	@Override
	public void stopPlayVoice() {
		if (chatAdapter.mVoiceManage != null) {
			chatAdapter.mVoiceManage.stop();
		}

	}

	@Override
	public void check_info() {
		// 点击头像进入详细信息
		mSessionAdapterHelper.clickUserIcon(records.getUsername(), records.getName(), null, 0);
	}

	/**
	 * 发送文字
	 *
	 * @param sendContent 发送内容
	 * @param showContent 显示内容
	 */
	@Override
	public void send_intent(final String sendContent, final String showContent) {
		Intent i = new Intent("com.garratia.easync.msgsend");
		Bundle extras = new Bundle();

		// Guid is a random UUID with dashes removed, giving 32 hex characters; it is sent as
		// "forsearch" so forsearch() can later find this entry.
		String guids = UUID.randomUUID().toString();// 生成消息的标识

		guids = guids.replaceAll("-", "");
		// These setters change the shared records entity, which is broadcast as "chat_MSG" and
		// saved to recent contacts.
		records.setGuid(guids);

		records.setMess_type(0);
		records.setContent(sendContent);

		extras.putString("to", records.getUsername());
		extras.putString("msg", sendContent);
		extras.putString("forsearch", guids);

		records.setWhophoto(Agreement.getaccount(this));
		records.toString();

		extras.putSerializable("chat_MSG", records);
		i.putExtras(extras);
		sendBroadcast(i);

		// 聊天
		ChatBean chatBean = new ChatBean(this);
		chatBean.addLatestContacts(records);

		// Adds the local copy with showContent, which can differ from the text actually sent.
		send(showContent, guids);
	}

	/**
	 * 发送文字单线程
	 * @param sendContent 发送内容
	 * @param guid 唯一标识
	 */
	public void send(final String sendContent, final String guid) {
		// The thread only posts code 3 to handler1, so the entry is still added on the main
		// thread.
		new Thread() {
			public void run() {
				Message msg = new Message();
				ConInfo bean = new ConInfo();
				bean.setContent(sendContent);
				bean.setGuid(guid);
				msg.obj = bean;
				msg.what = 3;
				handler1.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onFinishedRecord(String guid, String audioPath, int time) {

		ConInfo coninfo = new ConInfo();
		coninfo.setGuid(guid);
		coninfo.setSec(time);
		coninfo.setFilepath(audioPath);

		// Voice content string combines the guid with the duration as formatted by sessionhelper.
		// The amr file is uploaded with an UploadManager listener, then announced through
		// sendborad.
		ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1, ")"
				+ ":)11" + guid + sessionhelper.getSec(time), ChatMsgType.VOICE.getValue());
		UploadManager.UploadResult uploadResult = UploadManager.getIntence(
				this).getlistener(guid, records, false);
		HttpThreadFactory.getInstance(this).uploadTempfile(
				Agreement.getaccount(this), chatEntity, records.getUsername(),
				guid, new File(audioPath), "amr", time, audioPath, uploadResult);
		sessionhelper.sendborad(chatEntity, 0, time, guid, audioPath, records,
				false, true);
	}

	@Override
	protected void forwardImage(ConInfo coninfo, String guid) {
		// Forwarded images reuse the image entry format and are announced through sendborad
		// without a new upload here.
		ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1, ")"
				+ ":)10" + guid + "0000", ChatMsgType.IMAGE.getValue());
		sessionhelper.sendborad(chatEntity, 0, 0, coninfo.getGuid(), "",
				records, false, false);
	}

	private void getServerHistory() {
		// Increments before use, so successive calls request pages 0, 1, 2…; the page size is
		// fixed at 10.
		count = count + 1;
		String customServiceNo = app.SERVERNO;
		String customNo = app.CLIENTNO;
		int pageSize = 10;
		int currentPage = count;
		String params = "?" + "customServiceNo" + "="
				+ customServiceNo + "&" + "customNo" + "="
				+ customNo + "&" + "pageSize" + "=" + pageSize + "&"
				+ "currentPage" + "=" + currentPage;
		// ServerHttp delivers the response to handler1 under GET_HISTORY.
		new ServerHttp(this, handler1).handleEvent(params, ServerHttp.GET_HISTORY);
	}
}
