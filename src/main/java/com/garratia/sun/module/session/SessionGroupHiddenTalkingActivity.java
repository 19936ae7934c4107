/*
 * Shows a group chat as a read-only conversation. onCreate takes the group's ChatEntity from the
 * launching intent, loads its stored log a page at a time through ChatBean, disables the input
 * controls, hides the bottom bar and registers a receiver for IM broadcasts. The receiver turns
 * each broadcast into a Message code. handler1 applies it to chatList on the main thread: 0
 * appends, 1 or 2 sets a send state, 3 echoes a sent text, 4 clears and 5 adds offline messages.
 * The static IMService fields are set on create and resume, and nomind is cleared on pause.
 */
package com.garratia.sun.module.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.Assistant.ConInfo;
import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.adapter.GroupChatAdapter;
import com.garratia.components.PullDownView;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.module.address.group.GroupHiddenInfoActivity;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群聊天
 */
public class SessionGroupHiddenTalkingActivity extends TalkingActivity {
	/**
	 * Set in onCreate. onDestroy clears it only while it still points to this instance, so a newer
	 * instance keeps its own reference.
	 */
	public static SessionGroupHiddenTalkingActivity sessionGroupHiddenTalkingActivity = null;
	private ChatBean cBean;
	private SessionHelper sessionhelper;
	/**
	 * Shared backing list for chatAdapter, the pull-down paging, the delete callback and handler1.
	 * Each change to it is followed by notifyDataSetChanged or a new adapter.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	public GroupChatAdapter chatAdapter = null;

	private SessionAdapterHelper.DeleteUpdate update;

	private static final int SESSION_TYPE_GROUP = 1;// 群聊
	private static final int SESSION_TYPE_DISCUSS = 2;// 讨论组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendtalk_layout);
		sessionGroupHiddenTalkingActivity = this;
		sessionhelper = new SessionHelper(this);
		// initImdata fills records, chatList and the page counts that the later steps read, so it
		// must run first.
		initImdata();
		initview();

		// The send, expression, voice, photo and face controls are switched off, and the bottom
		// bar is hidden below, so this screen can only show messages.
		findViewById(R.id.btn_send).setEnabled(false);
		findViewById(R.id.team_singlechat_id_expression).setEnabled(false);
		findViewById(R.id.team_void_text_turn).setEnabled(false);
		findViewById(R.id.photo_add_button).setEnabled(false);
		findViewById(R.id.face_add_button).setEnabled(false);
		findViewById(R.id.team_singlechat_id_expression)
				.setEnabled(false);

		recieve();// 消息通知接收

		findViewById(R.id.rl_bottom).setVisibility(
				View.GONE);// 隐藏底部栏
	}

	@Override
	public void tan_info(View view) {
		check_info();

	}

	@Override
	public void recieve() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garratia.easync.msggroupchat");
		filter.addAction("com.garratia.easync.msgsendResult");
		filter.addAction("com.garratia.easync.calllogmsgsystem");
		filter.addAction("com.garratia.easync.friendfeedbackmsgsystem");
		filter.addAction("com.garratia.easync.clearchatlog");
		filter.addAction("com.garratia.easync.msggroupchatoffline");
		filter.addAction("com.garratia.easync.exitmsgchatgroup");
		filter.addAction("com.garratia.easync.conflict");
		// Only senders that hold this permission can deliver these actions. The registration is
		// undone in onDestroy.
		registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
	}

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.garratia.easync.msgsendResult")) {
				try {
					// A missing result defaults to -1, which matches neither case, so no send
					// state is posted.
					int result = intent.getIntExtra("result", -1);
					String forsearch = intent.getStringExtra("forsearch");
					Message msg = Message.obtain();
					switch (result) {
					case 1:
						msg.what = 1;
						msg.obj = forsearch;
						handler1.sendMessage(msg);
						break;

					case 2:
						msg.what = 2;
						msg.obj = forsearch;
						handler1.sendMessage(msg);
						break;
					}
				} catch (Exception e) {
				}

			} else if (action.equals("com.garratia.easync.msggroupchat")) {

				ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG");
				// Drops messages from other groups and messages with null content.
				if (bean.getGroupid().equals(records.getGroupid()) && bean.getContent() != null) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = bean;
					handler1.sendMessage(msg);
				}

			} else if (action.equals("com.garratia.easync.clearchatlog")) {
				String mobile = intent.getStringExtra("mobile");
				if (mobile.equals(records.getGroupid())) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = mobile;
					handler1.sendMessage(msg);
				}

			} else if (action.equals("com.garratia.easync.msggroupchatoffline")) {
				// The offline list is posted without a group check. handler1 case 5 filters it by
				// username.
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) intent.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = runlist;
				handler1.sendMessage(msg);
			}
			// A separate if chain. The actions are distinct, so at most one branch of either chain
			// runs for a broadcast.
			if (intent.getAction().equals("com.garratia.easync.exitmsgchatgroup")) {
				String groupid = intent.getStringExtra("groupid");
				if (groupid.equals(records.getGroupid())) {
					Toast.makeText(SessionGroupHiddenTalkingActivity.this,
							"你已经退出该群", Toast.LENGTH_SHORT).show();
					finish();
				}
			}else if (action.equals("com.garratia.easync.conflict")) {
				finish();
			}
		}
	};

	@Override
	public void initImdata() {
		// The group ChatEntity from the intent. Its groupid keys every query, filter and
		// notification check in this class.
		records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		mCallMeMessageId = SettingInfo.getCallMeMessageId(this, records);
		GroupBean.getGroupType(this, records.getGroupid());
		itemid = getIntent().getIntExtra("itemid", 0);
		cBean = new ChatBean(SessionGroupHiddenTalkingActivity.this);
		chatList = cBean.getChatLoglist(records.getGroupid(), nowpage,
				VIEW_COUNT, true);

		// Page count is rounded up, with a minimum of one. For example, with a VIEW_COUNT of 20,
		// 45 records give 45/20+1 = 3 pages, 40 give 2 and 0 give 1.
		int totalnum = cBean.getRecordcount(records.getGroupid());
		if (totalnum % VIEW_COUNT == 0) {
			totalpage = totalnum / VIEW_COUNT;
			if (totalpage < 1)
				totalpage = 1;
		} else {
			totalpage = totalnum / VIEW_COUNT + 1;
		}

		// Static IMService flags. nomind is set true here and in onResume, and set false in
		// onPause.
		IMService.nowusername = records.getGroupid();
		IMService.nomind = true;

	}

	@Override
	public void update_item(ChatEntity chatEntity) {
		// Tags the entity with this group, rebuilds the adapter over the same list, then scrolls
		// to the new last row.
		chatEntity.setGroupid(records.getGroupid());
		chatList.add(chatEntity);
		chatAdapter = new GroupChatAdapter(this, UserName_ForRecord, chatList,
				chatListView, update, sessionhelper, mCallMeMessageId);
		chatListView.setAdapter(chatAdapter);
		chatListView.setSelection(chatAdapter.getCount() - 1);
	}

	@Override
	public void init_adapter() {
		update = new SessionAdapterHelper.DeleteUpdate() {
			@Override
			public void updatelist(int position) {
				// z records whether the removed row was the last one. oldbean is the row just
				// before it, or null when row 0 is deleted. Both go to deletethelast along with
				// the removed guid.
				boolean z = chatList.size() - 1 == position;
				final ChatEntity beans = chatList.remove(position);
				chatAdapter.notifyDataSetChanged();
				ChatEntity oldbean = null;
				if (position - 1 >= 0 && chatList.size() > position - 1) {
					oldbean = chatList.get(position - 1);
				}
				cBean.deletethelast(beans.getGuid(), oldbean, z);

			}
		};

		UserName_ForRecord = records.getGroupid();
		chatAdapter = new GroupChatAdapter(this, UserName_ForRecord, chatList,
				chatListView, update, sessionhelper, mCallMeMessageId);
		chatListView.setAdapter(chatAdapter);
		chatListView.setDivider(null);
		chatListView.setSelection(chatAdapter.getCount() - 1);
		// Pulling down loads older history. Load-more and auto-fetch are disabled, so onLoadMore
		// is never needed.
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				getMoreData();
			}

			@Override
			public void onLoadMore() {

			}

		});
		mPullDownView.enableAutoFetchMore(false, 0);// 禁止自动加载更多
		mPullDownView.enableLoadMore(false);// 取消上拉加载功能
		mPullDownView.notifyDidDataLoad(false);// 通知数据加载完毕
	}

	private void getMoreData() {
		// Pages advance only up to totalpage. Each older page is inserted at index 0, above the
		// rows already shown. notifyDidRefresh still runs when nothing is left to load, so the
		// pull-down indicator always ends.
		if (nowpage < totalpage) {
			nowpage++;
			List<ChatEntity> list = cBean.getChatLoglist(records.getGroupid(),
					nowpage, VIEW_COUNT, true);// 获取聊天记录
			chatList.addAll(0, list);
		}
		chatAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidRefresh(chatList.isEmpty() ? true : false);

	}

	@Override
	public void send_intent(String sendContent, String showContent) {
		Intent i = new Intent("com.garratia.easync.msgsend");
		Bundle extras = new Bundle();
		// A 32-character guid made by stripping the dashes from a random UUID. It is sent as
		// forsearch and also used as the local row's guid, so a later msgsendResult can find the
		// row through forsearch().
		String guids = UUID.randomUUID().toString().replaceAll("-", "");
		// records is mutated and reused as the outgoing payload, so its guid and content hold the
		// last message sent.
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
		// The broadcast carries sendContent, while the local row shows showContent.
		send(showContent, guids);

	}

	public void send(final String sendContent, final String guid) {
		// The thread only posts what = 3. The row itself is added on the main thread by handler1.
		new Thread() {
			@Override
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
	public void button_left() {

	}

	@Override
	public void check_info() {
		Intent groupinfo = new Intent(SessionGroupHiddenTalkingActivity.this,
				GroupHiddenInfoActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("chat_MSG", records);
		groupinfo.putExtras(extras);
		startActivity(groupinfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bottom panel is hidden for every result, including cancelled ones. Only RESULT_OK
		// results are processed.
		rgg.setVisibility(View.GONE);
		if (resultCode == Activity.RESULT_OK) {
			ChatEntity chatEntity;
			switch (requestCode) {
			case 101:
				ConInfo coninfo = sessionhelper.take_capture();
				if (coninfo != null) {
					// The image row's content uses the same prefix, guid and suffix pattern as
					// forwardImage, and the file is then sent through SessionUtil.
					chatEntity = addmessages(false,
							coninfo, "", null, 0, 1,
							"):)10" + coninfo.getGuid() + "0000", ChatMsgType.IMAGE.getValue());
					SessionUtil.getInstance(getApplicationContext())
							.sendChatFile(chatEntity, coninfo.getGuid(),
									coninfo.getFilepath(), records, sessionhelper,
									"jpg", true,true);
				}
				break;

			case 202:// 上传图片
				// Without result data there is no path list, so nothing is sent.
				if (data == null) {
					return;
				}
				ArrayList<String> pathList = data.getStringArrayListExtra("uploadList");
				boolean isArtwork = data.getBooleanExtra("isArtwork", false);
				if (pathList != null) {
					// Each selected path becomes its own image row and upload, and all of them
					// share the same isArtwork flag.
					for (String path : pathList) {
						coninfo = sessionhelper.take_imagvige(path);
						chatEntity = addmessages(false,
								coninfo, "", null, 0, 1,
								"):)10" + coninfo.getGuid() + "0000", ChatMsgType.IMAGE.getValue());
						SessionUtil.getInstance(getApplicationContext())
								.sendChatFile(chatEntity, coninfo.getGuid(), path,
										records, sessionhelper,
										coninfo.getFileType(), true,isArtwork);
					}
				}
				break;
			case 303:
				sessionhelper.sendFile(this, data, true, records);
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. This makes it safe to change chatList and the adapter here.
	 */
	public Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String name;
			switch (msg.what) {
			case 0:
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				update_item(chatEntity);
				break;
			case 1:
				String forsearch_success = (String) msg.obj;
				forsearch(forsearch_success, 1);
				break;
			case 2:
				String forsearch_faild = (String) msg.obj;
				forsearch(forsearch_faild, 2);
				break;
			case 3:
				ConInfo conInfo = (ConInfo) msg.obj;
				addmessages(false, conInfo, "", null, 0, 1, "", 0);
				break;
			case 4:
				// Clears only the displayed list. Stored records are not touched here.
				chatList.clear();
				chatAdapter.notifyDataSetChanged();
				break;
			case 5:
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) msg.obj;
				name = records.getName();
				if (runlist != null) {
					for (int i = 0; i < runlist.size(); i++) {
						ChatEntity beanChatEntity = runlist.get(i);
						// Only offline messages whose username matches records are added, using
						// the group name as the display name.
						if (beanChatEntity.getUsername().equals(
								records.getUsername())) {
							ConInfo cons = new ConInfo();
							cons.setContent(beanChatEntity.getContent());
							addmessages(true, cons, name,
									beanChatEntity.getChatTime(),
									beanChatEntity.getNnid(),
									beanChatEntity.getUserImage(), "", 0);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(msgReceiver);
		if (sessionGroupHiddenTalkingActivity == this) {
			sessionGroupHiddenTalkingActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops voice playback so audio does not continue after the screen is left. This assumes
		// chatAdapter was already created.
		IMService.nomind = false;
		PlayVoiceManage mPlayVoiceManage = chatAdapter.mVoiceManage;
		if (mPlayVoiceManage != null)
			mPlayVoiceManage.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		forwardMessageIfNecessary();
		IMService.nomind = true;
		String titleString = Tool.decodeHtmlCode(GroupBean.getGroupName(this, records.getGroupid()));
		// Titles longer than 10 characters are cut to their first 10 characters plus "...". For
		// example, a 14-character name shows 10 characters and the ellipsis.
		tvTitleLabel.setText(titleString.length()>10 ? (titleString.substring(0,10)+"..."):titleString);
		// 清除通知
		if(records.getGroupid().equals(SettingInfo.getNotification(this))){
			SettingInfo.setNotification(this, "");
			if(XMPPMindBean.mNotificationManager!=null)
			XMPPMindBean.mNotificationManager.cancel(2);
			// 把通知栏中的消息数全部清除
		}
		if(chatListView!=null)
			chatListView.invalidateViews();
	}

	public void forsearch(String forsearch, int state) {
		// Scans from newest to oldest and updates every row whose guid matches. state is 1 for a
		// success result and 2 for a failure result.
		for (int i = chatList.size() - 1; i >= 0; i--) {
			String guid = chatList.get(i).getGuid();
			if (guid != null && guid.equals(forsearch)) {
				chatList.get(i).setState(state);
				chatAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFinishedRecord(String guid, String audioPath, int sec) {
		ConInfo coninfo = new ConInfo();
		coninfo.setGuid(guid);
		coninfo.setSec(sec);
		coninfo.setFilepath(audioPath);
		// A voice row is added locally, its amr file is uploaded with the duration through a
		// listener keyed by guid, and sendborad then broadcasts it.
		ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1, "):)11"
				+ guid + sessionhelper.getSec(sec), ChatMsgType.VOICE.getValue());
		File file = new File(audioPath);
		UploadManager.UploadResult uploadResult = UploadManager.getIntence(this).getlistener(guid,records,true);
		HttpThreadFactory.getInstance(this).uploadTempfile(
				Agreement.getaccount(this), chatEntity, records.getUsername(), guid, file,
				"amr", sec, audioPath, uploadResult);
		sessionhelper.sendborad(chatEntity, 0, sec, guid, audioPath, records, true,true);

	}

	@Override
	protected void forwardImage(ConInfo info, String imageID) {
		ChatEntity chatEntity;
		// A forwarded image reuses the existing imageID, so nothing is uploaded. It is broadcast
		// with an empty path and zero duration.
		chatEntity = addmessages(false, info, "", null, 0, 1,
				"):)10"+ imageID +"0000", ChatMsgType.IMAGE.getValue());
		sessionhelper.sendborad(chatEntity, 0, 0, info.getGuid(), "", records, true,false);
	}

	@Override
	public void stopPlayVoice() {
		if(chatAdapter.mVoiceManage!=null)
			chatAdapter.mVoiceManage.stop();
	}





}
