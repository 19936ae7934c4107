/*
 * Group chat screen for one group id: it loads paged history from ChatBean, shows it through
 * GroupChatAdapter and keeps the list current from IM broadcasts. msgReceiver turns each relevant
 * broadcast into a handler1 message (codes 0 to 5 or AUTO_SCROLL), so list changes run on the
 * handler's thread rather than inside the receiver. Outgoing text is broadcast with a fresh guid
 * and echoed locally through code 3; the matching send-result broadcast later finds that guid
 * again in forsearch and marks the entry sent or failed. initImdata must run before the list and
 * paging are used, because it fills records, cBean, chatList and the page counters that everything
 * else reads.
 */
package com.garratia.sun.module.session;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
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
import com.garratia.mytools._interface.UpdateViewListener;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgState;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.module.address.group.DiscussInfoActivity;
import com.garratia.sun.module.address.group.DiscussMemberSelectActivity;
import com.garratia.sun.module.address.group.GroupInfoActivity;
import com.garratia.sun.module.address.group.GroupSystemInfoActivity;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群聊天窗口activity.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "ResourceAsColor"})
public class SessionGroupTalkingActivity extends TalkingActivity implements UpdateViewListener {

	// Set in onCreate; onDestroy clears it only if it still points at this instance, so destroying
	// an older screen never drops a newer one.
	public static SessionGroupTalkingActivity sessionGroupTalkingActivity = null;
	// Shared with chatAdapter, oldest message first: older pages are inserted at index 0 and new
	// or sent messages are appended at the end.
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	public GroupChatAdapter chatAdapter = null;
	// Delete callback built in init_adapter and handed to each GroupChatAdapter this screen
	// creates.
	private SessionAdapterHelper.DeleteUpdate update;
	// Replaced in initImdata; it decides the title icon, what tan_info does and which info screen
	// check_info opens.
	private int sessionType = SessionType.GROUP.getValue();
	private SessionHelper sessionhelper;
	/**
	 * 加载历史记录条数
	 */
	private int mLoadNum = 0;
	// Read from the intent extra "groupType", 0 when absent, and stamped on outgoing image
	// entries.
	private int mGroupType;
	/**
	 * 点击的被艾特的最终位置
	 */
	private int mFinalSelectPosition = -1;

	/**
	 * 自动滚动消息 .
	 */
	private static final int AUTO_SCROLL = 1101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: sessionhelper and initImdata must exist before initview, and the
		// receiver is registered last so no broadcast arrives before records is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendtalk_layout);
		sessionGroupTalkingActivity = this;

		/** 初始化工具 */
		sessionhelper = new SessionHelper(this);
		/** 第一环节：得到传递的信息 */
		initImdata();

		/** 第三环节：initview赋值 */
		initview();
		// sessionType is only known after initImdata, so this check cannot move above it.
		if(sessionType == SessionType.DISCUSS.getValue()){
			ivTitleMore.setImageResource(R.drawable.selector_session_person_info);
		}
		/** 第四环节：广播注册 */
		recieve();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title and mention banner are rebuilt here on every resume, not only once in
		// onCreate.
		forwardMessageIfNecessary();
		
		//设置不显示通知栏
		IMService.nomind = true;
		
		/** 设置群标题 */
		String title = Tool.decodeHtmlCode(GroupBean.getGroupName(this, records.getGroupid()));
		// Long names are cut to 10 characters plus "...", so a 14-character name shows its first
		// 10; an empty decoded name falls back to the name carried in records.
		if(!TextUtils.isEmpty(title)){
			tvTitleLabel.setText(title.length() > 10 ? title.substring(0, 10) + "..." : title);
		}else{
			tvTitleLabel.setText(records.getGroupName());
		}

		// If the stored notification target is this group, it is cleared and notification id 2 is
		// cancelled.
		if (records.getGroupid().equals(SettingInfo.getNotification(this))) {
			SettingInfo.setNotification(this, "");
			if (XMPPMindBean.mNotificationManager != null) {
				XMPPMindBean.mNotificationManager.cancel(2);
			}
		}
		if(chatListView != null){
			chatListView.invalidateViews();
		}
		// Mention banner: for nick "Ann" and content "hi" the text is "Ann：hi", with only the
		// first 3 characters coloured red.
		if (SettingInfo.isSomebodyCallMe(SessionGroupTalkingActivity.this, records)) {
			String nick = SettingInfo.getCallMeName(SessionGroupTalkingActivity.this, records.getGroupid());
			mSessionInfoTV.setVisibility(View.VISIBLE);
			SpannableStringBuilder ssb = new SpannableStringBuilder(nick + "：" + SettingInfo.getCallMeContent(this, records.getGroupid()));
			ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, nick.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mSessionInfoTV.setText(ssb);
		}else{
			mSessionInfoTV.setVisibility(View.GONE);
		}
	}

	@Override
	public void tan_info(View v) {
		// Plain groups and system groups use the superclass behaviour; any other type, such as a
		// discussion, opens its info screen through check_info.
		if(sessionType == SessionType.GROUP.getValue()||SessionType.valueOf(sessionType) == SessionType.GROUP_SYSTEM_COMPANY){ // 群聊天||系统通知群聊
			super.tan_info(v);
		}else{
			check_info();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.friendtalk_session_info: // 群聊新消息提示
			// Tapping the mention banner starts the AUTO_SCROLL chain from the last row, arg1 =
			// count - 1.
			handler1.sendMessage(handler1.obtainMessage(AUTO_SCROLL, chatAdapter.getCount() - 1,0));
			break;
		default:
			break;
		}
	}
	

	/**
	 * 自动加载群聊历史记录.
	 */
	private void autoLoadNewData() {

		// Runs only while a mention message id is known. It loads the next older page, prepends
		// it, counts it in mLoadNum, looks for the mentioned guid in that page and then re-enters
		// AUTO_SCROLL.
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(mCallMeMessageId)) {
					// When no older page is left, the counters are reset so a later tap starts
					// again from a clean state.
					if (nowpage < totalpage) {
						List<ChatEntity> list;
						list = cBean.getChatLoglist(records.getGroupid(), ++nowpage, VIEW_COUNT, true);
						if (list != null && list.size() != 0) {
							mLoadNum++;
							chatList.addAll(0, list);
							chatAdapter.notifyDataSetChanged();
							handler1.post(new Runnable() {

								@Override
								public void run() {
									chatAdapter.notifyDataSetChanged();
									mPullDownView.notifyDidRefresh(chatList.isEmpty());
									// If VIEW_COUNT were 20, with 40 rows after one extra page
									// (mLoadNum 1) the selection goes to 40 - 20 - 1 = 19, the row
									// just above the newly prepended block.
									chatListView.setSelection(chatAdapter.getCount() - mLoadNum * VIEW_COUNT- 1);
								}
							});
							for (int i = 0; i < list.size(); i++) {
								if (mCallMeMessageId.equals(list.get(i).getGuid())) {
									// Because the page was just inserted at index 0, i is also
									// this message's index in chatList, and it becomes the row
									// where AUTO_SCROLL stops.
									mFinalSelectPosition = i;
									handler1.post(new Runnable() {

										@Override
										public void run() {
											mSessionInfoTV.setVisibility(View.GONE);
										}
									});
								}
							}
							// Scrolling resumes from the first row of the page just added, so the
							// upward walk continues through the new history.
							handler1.sendMessage(handler1.obtainMessage(AUTO_SCROLL, chatAdapter.getCount()- 1 - mLoadNum * VIEW_COUNT, 0));
						}
					} else {
						mLoadNum = 0;
						mFinalSelectPosition = -1;
					}
				}
			}
		});
	}

	@Override
	public void recieve() {
		/** 广播注册 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garratia.easync.msggroupchat");
		filter.addAction("com.garratia.easync.msgsendResult");
		filter.addAction("com.garratia.easync.calllogmsgsystem");
		filter.addAction("com.garratia.easync.friendfeedbackmsgsystem");
		filter.addAction("com.garratia.easync.clearchatlog");
		filter.addAction("com.garratia.easync.msggroupchatoffline");
		filter.addAction("com.garratia.easync.exitmsgchatgroup");
		filter.addAction("com.garratia.easync.conflict");
		
		// Registered with a broadcast permission, so only senders holding it are delivered here;
		// onDestroy unregisters the receiver.
		registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
	}

	@Override
	public void initImdata() {
		/** 唯一标识 */
		records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		mCallMeMessageId = SettingInfo.getCallMeMessageId(this, records);
		mGroupType = getIntent().getIntExtra("groupType", 0);
		// A non-zero group type carried on the record wins; otherwise the type stored for the
		// group id is looked up.
		sessionType = records.getGroupType() != 0 ? records.getGroupType():GroupBean.getGroupType(this, records.getGroupid());
		cBean = new ChatBean(this);
		// The first page to show is taken from the inherited page counter as it stands at this
		// point.
		chatList = cBean.getChatLoglist(records.getGroupid(), nowpage,
				VIEW_COUNT, true);
		int totalnum = cBean.getRecordcount(records.getGroupid());
		// Page count rounds up and is never below 1: if VIEW_COUNT were 20, 45 records give 3
		// pages, 40 give 2 and 0 give 1.
		if (totalnum % VIEW_COUNT == 0) {
			totalpage = totalnum / VIEW_COUNT;
			if (totalpage < 1) {
				totalpage = 1;
			}
		} else {
			totalpage = totalnum / VIEW_COUNT + 1;
		}
		// The service is told which conversation is open and is given the nomind flag for it.
		IMService.nowusername = records.getGroupid();
		IMService.nomind = true;
	}

	@Override
	public void update_item(ChatEntity chatEntity) {
		// Incoming entries are stamped with this group's id and type before display, whatever they
		// carried.
		chatEntity.setGroupid(records.getGroupid());
		chatEntity.setGroupType(records.getGroupType());
		chatList.add(chatEntity);
		// Creates the adapter lazily if init_adapter has not run yet, then always scrolls to the
		// newest row.
		if (chatAdapter == null) { // 添加后查看
			chatAdapter = new GroupChatAdapter(this, UserName_ForRecord,
					chatList, chatListView, update, sessionhelper,mCallMeMessageId);
			chatListView.setAdapter(chatAdapter);
		} else {
			chatAdapter.notifyDataSetChanged();
		}
		
		chatAdapter.setUpdateViewListener(this);
		chatListView.setSelection(chatAdapter.getCount() - 1);
	}

	@SuppressWarnings("static-access")
	@Override
	public void init_adapter() {
		update = new SessionAdapterHelper.DeleteUpdate() {
			@Override
			public void updatelist(int pos) {
				// last is true when the removed row was the final one. oldbean is the row that
				// preceded it, or null when row 0 was removed, and both are passed to
				// cBean.deletethelast.
				boolean last = false;
				if (chatList.size() - 1 == pos) {
					last = true;
				}

				ChatEntity beans = chatList.remove(pos);
				chatAdapter.notifyDataSetChanged();
				ChatEntity oldbean = null;
				if (pos - 1 >= 0 && chatList.size() > pos - 1) {
					oldbean = chatList.get(pos - 1);
				}

				cBean.deletethelast(beans.getGuid(), oldbean, last);
			}
		};
		UserName_ForRecord = records.getGroupid();
		// Adapter over the shared chatList, opened at the bottom; pull-down refresh loads older
		// pages and load-more is turned off.
		chatAdapter = new GroupChatAdapter(this, UserName_ForRecord, chatList,chatListView, update, sessionhelper,mCallMeMessageId);
		chatAdapter.setUpdateViewListener(this);
		chatListView.setAdapter(chatAdapter);
		chatListView.setDivider(null);
		chatListView.setSelection(chatAdapter.getCount() - 1);

		mPullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						// Pulling down prepends the next older page through getMoreData.
						getMoreData();
					}

					@Override
					public void onLoadMore() {

					}
				});
		mPullDownView.enableAutoFetchMore(false, 0);
		mPullDownView.enableLoadMore(false);
		mPullDownView.notifyDidDataLoad(false);
	}

	/**
	 * 得到聊天的更多数据.
	 */
	private List<ChatEntity> getMoreData() {

		// Once nowpage reaches totalpage no query runs and null is returned, but the refresh is
		// still reported so the pull-down indicator finishes.
		List<ChatEntity> list = null;
		if (nowpage < totalpage) { // 判断是否应该在加载数据
			nowpage++; // 页数加1
			list = cBean.getChatLoglist(records.getGroupid(), nowpage, VIEW_COUNT, true);
			chatList.addAll(0, list);
		}
		chatAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidRefresh(chatList.isEmpty());
		return list;
	}

	@Override
	public void send_intent(String sendContent, String showContent) {
		/** 广播信息到服务 */
		Intent i = new Intent("com.garratia.easync.msgsend");
		Bundle extras = new Bundle();
		// The guid is a dashless UUID, 32 hex characters. It goes into the "forsearch" extra and
		// into the local echo, so the later send-result broadcast can find this entry in
		// forsearch.
		String guids = UUID.randomUUID().toString().replaceAll("-", "");
		// records itself is changed and sent, so the last guid, content and sender stay on it
		// after the call.
		records.setGuid(guids);
		records.setMess_type(0);
		records.setContent(sendContent);
		extras.putString("to", records.getUsername());
		extras.putString("msg", sendContent);
		extras.putString("forsearch", guids);
		records.setWhophoto(Agreement.getaccount(SessionGroupTalkingActivity.this));

		records.toString();
		extras.putSerializable("chat_MSG", records);
		i.putExtras(extras);
		sendBroadcast(i);
		send(showContent, guids);
	}

	/**
	 * 发送信息
	 * 
	 * @param sendContent 显示的内容
	 * @param guid 消息标识
	 */
	public void send(final String sendContent, final String guid) {
		// The worker thread only posts code 3; addmessages then runs on handler1's thread.
		new Thread() {
			public void run() {
				Message msg = new Message();
				ConInfo bean = new ConInfo();
				bean.setContent(sendContent);
				bean.setGuid(guid);
				msg.obj = bean;
				msg.what = 3; // 消息显示
				handler1.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void check_info() {
		// Each known session type opens its own info screen with records as "chat_MSG"; any other
		// value is only logged.
		switch (SessionType.valueOf(sessionType)) {
			case GROUP:
				Intent groupinfo = new Intent(SessionGroupTalkingActivity.this,GroupInfoActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("chat_MSG", records);
				groupinfo.putExtras(extras);
				startActivity(groupinfo);
				break;
			case DISCUSS:
				Intent groupDiscussInfo = new Intent(SessionGroupTalkingActivity.this,DiscussInfoActivity.class);
				Bundle extrasDiscuss = new Bundle();
				extrasDiscuss.putSerializable("chat_MSG", records);
				groupDiscussInfo.putExtras(extrasDiscuss);
				startActivity(groupDiscussInfo);
				break;
			case GROUP_SYSTEM_COMPANY:
				Intent groupSystemInfo = new Intent(SessionGroupTalkingActivity.this,GroupSystemInfoActivity.class);
				Bundle extrasSys = new Bundle();
				extrasSys.putSerializable("chat_MSG", records);
				groupSystemInfo.putExtras(extrasSys);
				startActivity(groupSystemInfo);
				break;
			default:
				Log.e(SessionGroupTalkingActivity.class.getName(), "解析会话类型出错");
				break;
		}
	}

	// Codes: 0 append an incoming message, 1 and 2 send success or failure for a guid, 3 show a
	// local send, 4 clear the list, 5 offline batch, AUTO_SCROLL mention scrolling.
	public Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ChatEntity bean = (ChatEntity) msg.obj;
				update_item(bean);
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
				addmessages(false, (ConInfo) msg.obj, "", null, 0, 1, "", 0);
				break;
			case 4: // 收到清除聊天记录

				chatList.clear();
				chatAdapter.notifyDataSetChanged();
				break;
			case 5: // 收到离线消息
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) msg.obj;
				String name = records.getName();
				// Offline entries are shown only if their username equals this conversation's
				// username, and they are labelled with records' name.
				if (runlist != null) {
					for (int i = 0; i < runlist.size(); i++) {
						ChatEntity beanChatEntity = runlist.get(i);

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
			case AUTO_SCROLL: // 新消息提示栏自动滚动
				// Steps up one row every 800 ms until arg1 reaches the mention row: from 25 to
				// target 10 that is 15 steps. With no target and the banner visible, it loads an
				// older page instead, which sends AUTO_SCROLL again.
				if(mFinalSelectPosition >= 0 && msg.arg1 != mFinalSelectPosition){
					chatListView.setSelection(msg.arg1 - 1);
					handler1.sendMessageDelayed(handler1.obtainMessage(AUTO_SCROLL,msg.arg1 - 1, 0), 800);
				}else if(mSessionInfoTV.getVisibility() == View.VISIBLE){
					autoLoadNewData();
				}
				break;
			}
		}
	};

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/** 接受的广播消息 */
			String action = intent.getAction();
			if (action.equals("com.garratia.easync.msgsendResult")) {

				try {
					// Result codes map through ChatMsgState: SUCCESS becomes code 1 and FAILURE
					// code 2; other states and any exception are silently ignored.
					int result = intent.getIntExtra("result", -1);
					String forsearch = intent.getStringExtra("forsearch");
					Message msg = Message.obtain();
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
				

			} else if (action.equals("com.garratia.easync.msggroupchat")) {
				ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG"); 
				// Messages for other groups, and ones with null content, are dropped here.
				if (bean.getGroupid().equals(records.getGroupid())) {
					if (bean.getContent() == null) {
						return;
					}
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = bean;
					handler1.sendMessage(msg);
				}
			} else if (action.equals("com.garratia.easync.clearchatlog")) { // 清除记录
				String mobile = intent.getStringExtra("mobile");
				if (mobile.equals(records.getGroupid())) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = mobile;
					handler1.sendMessage(msg);
				}
			} else if (action.equals("com.garratia.easync.msggroupchatoffline")) { // 离线消息
				// The offline batch is forwarded without filtering; handler1 case 5 filters it by
				// username.
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) intent.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = runlist;
				handler1.sendMessage(msg);
			}
			
			// This check is a separate if, so it runs after the chain above for every action, not
			// only when no earlier branch matched.
			if (intent.getAction().equals("com.garratia.easync.exitmsgchatgroup")) {
				String groupid = intent.getStringExtra("groupid");
				if (groupid.equals(records.getGroupid())) {
					Toast.makeText(SessionGroupTalkingActivity.this, "你已经退出该群", Toast.LENGTH_SHORT).show();
					finish();
				}
			}else if(action.equals("com.garratia.easync.conflict")){//重连冲突提示下线
				SessionGroupTalkingActivity.this.finish();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The attachment panel is hidden after every result, even a cancelled one.
		rgg.setVisibility(View.GONE);
		if (resultCode == RESULT_OK) {
			String guids;
			switch (requestCode) {
				case 101:
					ConInfo coninfo = sessionhelper.take_capture();
					if (coninfo != null) {
						guids = coninfo.getGuid();
						// Code 101, camera capture: the entry's content is built from a fixed
						// prefix, the guid and a fixed suffix, and the file is sent as jpg.
						ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1,"):)10" + guids + "0000", ChatMsgType.IMAGE.getValue());
						chatEntity.setGroupType(mGroupType);
						SessionUtil.getInstance(getApplicationContext()).sendChatFile(chatEntity, guids, coninfo.getFilepath(), records, sessionhelper, "jpg", true, true);
					}
					break;
				case 202:
					if (data != null) {
						// Code 202, picked images: one message and one upload per path, all
						// sharing the isArtwork flag; code 303 passes a chosen file to
						// sessionhelper.
						ArrayList<String> pathList = data.getStringArrayListExtra("uploadList");
						boolean isArtwork = data.getBooleanExtra("isArtwork", false);
						if (pathList != null) {
							for (String path : pathList) {
								ConInfo coninfo2 = sessionhelper.take_imagvige(path);
								guids = coninfo2.getGuid();
								ChatEntity chatEntity2 = addmessages(false,coninfo2, "", null, 0, 1, "):)10" + guids + "0000",ChatMsgType.IMAGE.getValue());
								chatEntity2.setGroupType(mGroupType);
								SessionUtil.getInstance(getApplicationContext()).sendChatFile(chatEntity2, guids, path, records, sessionhelper, coninfo2.getFileType(), true, isArtwork);
							}
						}
					}
					break;
				case 303:
					sessionhelper.sendFile(SessionGroupTalkingActivity.this, data,true, records);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		if (sessionGroupTalkingActivity == this) {
			sessionGroupTalkingActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the nomind flag set in onResume and initImdata, and stops any voice that is
		// playing.
		IMService.nomind = false;
		PlayVoiceManage mPlayVoiceManage = chatAdapter.mVoiceManage;
		if(mPlayVoiceManage != null){
			mPlayVoiceManage.stop();
		}
	}

	/**
	 * 状态改变
	 */
	public void forsearch(String forsearch, int state) {
		Log.e("状态改变", "===>群聊状态改变");
		// Walks from the end, where recent sends are. Every entry whose guid matches is updated:
		// state 1 sets the front-part result true, and any other state sets it false and state 2.
		for (int i = chatList.size() - 1; i >= 0; i--) {
			String guid = chatList.get(i).getGuid();
			if (guid != null) {
				if (guid.equals(forsearch)) {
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
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

   /**
	* 录音完成回调
    */
	@Override
	public void onFinishedRecord(String guid, String audioPath, int sec) {
		ConInfo coninfo = new ConInfo();
		coninfo.setGuid(guid);
		coninfo.setSec(sec);
		coninfo.setFilepath(audioPath);
		
		// The voice content string is a fixed prefix, the guid and sessionhelper.getSec(sec). The
		// upload and the broadcast happen only when both the entry and an upload listener exist.
		ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1,"):)11" + guid + sessionhelper.getSec(sec),ChatMsgType.VOICE.getValue());
		UploadManager.UploadResult uploadResult = UploadManager.getIntence(SessionGroupTalkingActivity.this).getlistener(guid, records, true);
		if (chatEntity != null && uploadResult != null) {
			HttpThreadFactory.getInstance(SessionGroupTalkingActivity.this).uploadTempfile(Agreement.getaccount(SessionGroupTalkingActivity.this), chatEntity, records.getUsername(), guid, new File(audioPath), "amr", sec, audioPath, uploadResult);
			
			sessionhelper.sendborad(chatEntity, 0, sec, guid, audioPath,records, true,true);
		}
	}

	@Override
	protected void forwardImage(ConInfo info, String imageID) {
		// A forwarded image reuses the given imageID in its content and is broadcast with no local
		// file path.
		ChatEntity chatEntity = addmessages(false, info, "", null, 0, 1,"):)10" + imageID + "0000",ChatMsgType.IMAGE.getValue());
		sessionhelper.sendborad(chatEntity, 0, 0, info.getGuid(),"", records, true, false);
	}

	@Override
	public void button_left() {
		// Opens member selection for this group id and closes this chat.
		Intent go = new Intent(this,DiscussMemberSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("groupid", records.getGroupid());// 目标
		go.putExtras(bundle);
		startActivity(go);
		finish();
	}

	@Override
	public void stopPlayVoice() {
		if(chatAdapter.mVoiceManage != null){
			chatAdapter.mVoiceManage.stop();
		}
	}
	
	@Override
	public void setViewVisibilty(boolean isShow) {
		// Callback through UpdateViewListener that lets the adapter show or hide the mention
		// banner.
		mSessionInfoTV.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
