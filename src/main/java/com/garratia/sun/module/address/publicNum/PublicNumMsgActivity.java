/*
 * Chat screen for one public account, built on TalkingActivity, with the bottom input bar hidden.
 * onCreate loads the first page of stored history through ChatBean and works out the page count
 * before building the view. It then registers a receiver for IM broadcasts. The receiver turns
 * each broadcast into a message for handler1, which changes chatList and the adapter on the main
 * thread. Those messages append new messages, update send state by guid, clear the log, add
 * offline batches, or close the screen. Pulling down prepends older pages, and onResume sets the
 * title and clears a matching notification.
 */
package com.garratia.sun.module.address.publicNum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.Assistant.ConInfo;
import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.adapter.PublicNumChatAdapter;
import com.garratia.components.PullDownView;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgState;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.module.session.TalkingActivity;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PublicNumMsgActivity extends TalkingActivity {
	
	/**
	 * Static pointer to the live instance. onDestroy clears it only if it still points here, so an
	 * older instance cannot wipe a newer one's entry.
	 */
	public static PublicNumMsgActivity publicNumMsgActivity = null;
	private ChatBean cBean;
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	public PublicNumChatAdapter chatAdapter=null;
	private SessionHelper sessionhelper;
	private SessionAdapterHelper.DeleteUpdate update;
	/**
	 * Request code for the info screen. Any RESULT_OK returned from it closes this chat.
	 */
	private static final int REQUEST_GO_INFO = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendtalk_layout);
		publicNumMsgActivity = this;
		sessionhelper = new SessionHelper(PublicNumMsgActivity.this);
		// Runs before initview so that records, chatList and the page counters are set before the
		// list is built.
		initImdata();
		initview();
		ivTitleMore.setImageResource(R.drawable.selector_session_person_info);
		recieve();
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
	}

	@Override
	public void tan_info(View view) {
		this.check_info();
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
		// Only senders holding this permission can deliver to the receiver. onDestroy unregisters
		// it.
		registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
	}

	@Override
	public void initImdata() {
		records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		mCallMeMessageId = SettingInfo.getCallMeMessageId(this, records);
		cBean = new ChatBean(this);
		// When the entry arrives without a username and carries this exact name, a fixed username
		// is filled in, so the history lookup below has a key.
		if (TextUtils.isEmpty(records.getUsername())) {
			String name = records.getName();
			if (!TextUtils.isEmpty(name) && name.equals("大太阳资讯")) {
				records.setUsername("1000");
			}
		}
		chatList = cBean.getChatLoglist(records.getUsername(), nowpage,
				VIEW_COUNT,true);
		int totalnum = cBean.getRecordcount(records.getGroupid());
		// totalpage is the ceiling of totalnum / VIEW_COUNT, with a minimum of 1. For example,
		// with a page size of 10: 25 records give 3 pages, 20 give 2, and 0 gives 1.
		if (totalnum % VIEW_COUNT == 0) {
			totalpage = totalnum / VIEW_COUNT;
			if (totalpage < 1){
				totalpage = 1;
			}
		} else{
			totalpage = totalnum / VIEW_COUNT + 1;
		}
		// These statics are shared with IMService. nomind is set false in onPause and true again
		// in onResume.
		IMService.nowusername = records.getGroupid();
		IMService.nomind = true;
	}
	@Override
	public void update_item(ChatEntity chatEntity) {
		// The incoming entity is tagged with this chat's group id. The adapter is rebuilt around
		// the grown list and scrolled to the last row.
		chatEntity.setGroupid(records.getGroupid());
		chatList.add(chatEntity);
		chatAdapter = new PublicNumChatAdapter( this, UserName_ForRecord,chatList,
				chatListView, update,sessionhelper,mCallMeMessageId);
		chatListView.setAdapter(chatAdapter);
		chatListView.setSelection(chatAdapter.getCount() - 1);

	}
	
	@Override
	public void init_adapter() {
		update = new SessionAdapterHelper.DeleteUpdate() {

			@Override
			public void updatelist(int position) {
				// islast must be computed before the removal. The entry above the deleted one is
				// read afterwards and passed to deletethelast. For example, deleting position 2 of
				// 3 entries gives islast true, with index 1 as the neighbour.
				boolean islast = chatList.size() - 1 == position;
				ChatEntity beans = chatList.remove(position);
				chatAdapter.notifyDataSetChanged();
				ChatEntity oldbean = null;
				if (position - 1 >= 0) {
					if (chatList.size() > position - 1)
						oldbean = chatList.get(position - 1);
				}

				cBean.deletethelast(beans.getGuid(), oldbean,islast);
			}
		};
		UserName_ForRecord = records.getGroupid();
		chatAdapter = new PublicNumChatAdapter( this, UserName_ForRecord,chatList,
				chatListView, update,sessionhelper,mCallMeMessageId);
		chatListView.setAdapter(chatAdapter);
		chatListView.setDivider(null);
		chatListView.setSelection(chatAdapter.getCount() - 1);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				getMoreData();
			}
			@Override
			public void onLoadMore() {
			}
		});
		// Only pull-down refresh is active; auto-fetch and load-more are turned off.
		mPullDownView.enableAutoFetchMore(false, 0);
		mPullDownView.enableLoadMore(false);
		mPullDownView.notifyDidDataLoad(false);
	}
	
	private void getMoreData() {
		// An older page is loaded only while pages remain, and it is inserted at index 0 so it
		// shows above the current rows. The refresh indicator is finished either way.
		if (nowpage < totalpage) {
			nowpage++;
			List<ChatEntity> list = cBean.getChatLoglist(records.getGroupid(),
					nowpage, VIEW_COUNT,true);
			chatList.addAll(0, list);
		}
		chatAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidRefresh(chatList.isEmpty());
	}

	@Override
	public void send_intent(String sendContent, String showContent) {
		Intent i = new Intent("com.garratia.easync.msgsend");
		Bundle extras = new Bundle();
		// A random UUID without dashes becomes the message guid. It is sent as "forsearch", so the
		// later send-result broadcast can be matched back to this row in forsearch.
		String guids = UUID.randomUUID().toString().replaceAll("-", "");
		records.setGuid(guids);
		records.setMess_type(0);
		records.setContent(sendContent);
		extras.putString("to", records.getUsername());
		extras.putString("msg", sendContent);
		extras.putString("forsearch", guids);
		// records is both the chat descriptor and the outgoing message object, so guid, type and
		// content stay set on it after sending.
		records.setWhophoto(Agreement.getaccount(this));
		records.toString();
		extras.putSerializable("chat_MSG", records);
		i.putExtras(extras);
		sendBroadcast(i);
		send(showContent, guids);

	}

	/**
	 * The ConInfo is posted as message 3, so addmessages runs on the main thread through handler1.
	 */
	public void send(final String sendContent, final String guid) {
		new Thread() {
			public void run() {
					Message msg = new Message();
					ConInfo bean = new ConInfo();
					bean.setContent(sendContent);
					bean.setGuid(guid);
					msg.obj = bean;
					msg.what = 3;
					handler1.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void check_info() {
		Intent groupinfo = new Intent(PublicNumMsgActivity.this,
				PublicNumInfoActivity.class);
		groupinfo.putExtra("chat_MSG", records);
		// The status extra this screen received is passed on, with 0 when it was absent.
		groupinfo.putExtra("publicActiveStatus",getIntent().getIntExtra("publicActiveStatus", 0));
		startActivityForResult(groupinfo, REQUEST_GO_INFO);
	}

	public Handler handler1 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Message 0 is an incoming message and 3 is a local outgoing one. 1 and 2 are send
			// success and failure by guid, 4 clears the log, and 5 is an offline batch.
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
				addmessages(false, (ConInfo) msg.obj, "",null, 0, 1, "",0);
				break;

			case 4:
				chatList.clear();
				chatAdapter.notifyDataSetChanged();
				break;
			case 5:
				List<ChatEntity>	runlist = (ArrayList<ChatEntity>) msg.obj;
				String name = records.getName();
				if(runlist!=null){
					for(int i = 0;i<runlist.size();i++){
						ChatEntity beanChatEntity = runlist.get(i);
						// Only offline entries whose username matches this chat are added. They
						// are added as received, with the chat name as the sender.
						if(beanChatEntity.getUsername().equals(records.getUsername())){
							ConInfo cons = new ConInfo();
							cons.setContent(beanChatEntity.getContent());
							addmessages(true, cons, name,beanChatEntity.getChatTime(), beanChatEntity.getNnid(), beanChatEntity.getUserImage(),"",0);
						}
					}
				}
				break;
			}
		};
	};


	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.garratia.easync.msgsendResult")) {
				try {
					// A missing result defaults to -1. Any exception from the state lookup is
					// swallowed, and states other than SUCCESS and FAILURE send nothing.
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
					}
				} catch (Exception e) {
				}
			} else if (action.equals("com.garratia.easync.msggroupchat")) {
				ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG");
				// Only messages for this chat's group that carry content are forwarded to the
				// handler.
				if (bean.getGroupid().equals(records.getGroupid())
						&& bean.getContent() != null) {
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
				List<ChatEntity> runlist = (ArrayList<ChatEntity>) intent
						.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = runlist;
				handler1.sendMessage(msg);
			}
			// This check starts a second if-chain, so it runs for every action, including those
			// already handled above.
			if (intent.getAction().equals("com.garratia.easync.exitmsgchatgroup")) {
				String groupid = intent.getStringExtra("groupid");
				if (groupid.equals(records.getGroupid())) {
					Toast.makeText(PublicNumMsgActivity.this, "你已经退出该群", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else if (action.equals("com.garratia.easync.conflict")) {
				PublicNumMsgActivity.this.finish();
			}
		}
	};


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IMService.nomind = false;
		//聊天主页失去焦点时，停止播放声音
		PlayVoiceManage mPlayVoiceManage = chatAdapter.mVoiceManage;
		if (mPlayVoiceManage != null) {
			mPlayVoiceManage.stop();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		forwardMessageIfNecessary();
		IMService.nomind = true;
		// The stored group name is preferred and cut to 10 characters plus "...". Without it, the
		// URL-decoded entry name is cut to 10 characters with no ellipsis and set through
		// setTitle.
		String titleString = Tool.decodeHtmlCode(GroupBean.getGroupName(this, records.getGroupid()));
		if(TextUtils.isEmpty(titleString)) {
			String name = "";
			try {
				name = URLDecoder.decode(records.getName(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(name.length()>10) {
				name = name.substring(0,10);
			}
			setTitle(name);
		} else {
			tvTitleLabel.setText(titleString.length() > 10 ? (titleString.substring(0,10)+"...") : titleString);
		}
		//初始化消息提示显示
		if(records.getGroupid().equals(SettingInfo.getNotification(this))) {
			//清空
			SettingInfo.setNotification(this, "");
			//取消在状态栏的提示
			if(XMPPMindBean.mNotificationManager!=null) 
			{
				XMPPMindBean.mNotificationManager.cancel(2);
			}
		}
		if(chatListView!=null) chatListView.invalidateViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		// Compared before clearing, so only this instance's own entry is removed.
		if (publicNumMsgActivity == this) {
			publicNumMsgActivity = null;
		}
		super.onDestroy();
	}


	public void forsearch(String forsearch, int state) {
		Log.e("状态改变", "===>群聊状态改变");
			// Scans from the newest message backwards and sets the state (1 success, 2 failure) on
			// every row whose guid matches. Rows without a guid are skipped.
			for (int i = chatList.size() - 1; i >= 0; i--) {
				String guid = chatList.get(i).getGuid();
				if (guid == null)
					continue;
				if (guid.equals(forsearch)) {
					chatList.get(i).setState(state);
					chatAdapter.notifyDataSetChanged();
				}
			}
	}

	@Override
	public void button_left() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result from the info screen closes this chat.
		if(resultCode == RESULT_OK){
			finish();
		}
	}

	@Override
	protected void forwardImage(ConInfo info,String imageID) {
		// The image id is embedded in the message content. The same entity is then broadcast
		// through sessionhelper with records as the target chat.
		ChatEntity chatEntity = addmessages(false, info, "", null, 0, 1, "):)10"+imageID+"0000", ChatMsgType.IMAGE.getValue());
		sessionhelper.sendborad(chatEntity, 0, 0, info.getGuid(), "", records, true, false);
	}

	@Override
	public void onFinishedRecord(String guid, String audioPath, int sec) {
	}
	
	@Override
	public void stopPlayVoice() {
		//离开聊天主页，停止播放声音
		if (chatAdapter.mVoiceManage != null) {
			chatAdapter.mVoiceManage.stop();
		}
	}

}
