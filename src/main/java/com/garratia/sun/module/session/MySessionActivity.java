/*
 * Main message tab listing recent conversations from the local chat store, with unread counts.
 * Tapping a row opens the matching chat screen, and swiping reveals a delete action. The list is
 * reloaded from ChatBean in onResume, after every delete, and whenever one of the registered IM
 * broadcasts arrives. Clearing a session's unread count updates the store and broadcasts the count
 * so the bottom tab badge can subtract it. The static sessionActivity exposes the live instance;
 * onDestroy clears it only if it still points here.
 */
package com.garratia.sun.module.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.address.group.GroupCreateNameSetActivity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garratia.adapter.SessionAdapter;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.IMService;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.module.address.publicNum.PublicNumMsgActivity;
import com.garratia.sun.module.address.serviceNum.ServiceNumMsgActivity;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.main.HomeBaseActivity;
import reconstruction.view.base.SwipeListView;

/**
 * 消息页（主界面第二个标签）：最近会话列表，显示未读数，点一行进入对应的聊天窗口，左滑删除会话。
 */
public class MySessionActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener {

	/** 当前的会话页，头像更新等处用它刷新列表 */
	public static MySessionActivity sessionActivity;

	private SwipeListView mListView;
	private View mNoRecordView;
	private SessionAdapter mAdapter;
	private ChatBean mChatBean;
	/**
	 * notifyRedraw replaces this field and hands the new list to the adapter together, so the
	 * positions the delete callback reads stay in step with the rows shown.
	 */
	private List<ChatEntity> mList = new ArrayList<ChatEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);
		hiddenTitleBackButton();
		setTitle(R.string.session_chat);
		// 标题右侧“建群”：选人建群
		addTitleRightImageButton(R.drawable.per_create_group_btn);
		sessionActivity = this;
		mChatBean = new ChatBean(this);
		mListView = (SwipeListView) findViewById(R.id.session_lv_record);
		mNoRecordView = findViewById(R.id.session_vg_no_record);
		mAdapter = new SessionAdapter(this, this, mList, mListView, mListView.getRightViewWidth());
		mAdapter.setOnRightItemClickListener(new SessionAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// Position indexes mList, the list most recently given to the adapter.
				deleteSession(mList.get(position));
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(IMService.IM_GET_CHATMSG);
		filter.addAction(IMService.IM_GET_GroupCHATMSG);
		filter.addAction(IMService.IM_GET_OfflineCHATMSG);
		filter.addAction(IMService.IM_GET_OfflineGroupCHATMSG);
		filter.addAction(IMService.ACTION_BROADCAST_IM_SEN_DMSG_RESULT);
		filter.addAction(IMService.IM_EXIT_GROUPMSG);
		filter.addAction(IMService.IM_ClEAR_CHATLOG);
		// Only broadcasts from senders holding the app's IM permission are delivered. Every listed
		// action, from a new message to a cleared log, triggers the same full reload.
		registerReceiver(mReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, which picks up changes made in a chat screen while this one was
		// hidden, such as messages read there.
		notifyRedraw();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(mReceiver);
		// A newer instance may already have taken the static field, so only this instance's own
		// reference is cleared.
		if (sessionActivity == this) {
			sessionActivity = null;
		}
		super.onDestroy();
	}

	/** 从本地库重读会话列表并刷新 */
	public void notifyRedraw() {
		// getChatUserlist supplies the list that replaces mList, and the empty-view toggle below
		// is based on that list.
		mList = mChatBean.getChatUserlist();
		mAdapter.setItemlist(mList);
		mAdapter.notifyDataSetChanged();
		mNoRecordView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void deleteSession(ChatEntity bean) {
		// Unread is cleared before the log is deleted, so the tab badge drops by this session's
		// count first.
		clearUnread(bean);
		// Group sessions are keyed by group id and one-to-one sessions by user name.
		mChatBean.delAllChatLog(bean.isIsgroupchat() ? bean.getGroupid() : bean.getUsername());
		notifyRedraw();
	}

	/** 清掉该会话的未读数，并让底部标签的数字减去它 */
	private void clearUnread(ChatEntity bean) {
		int num = bean.getNewnum();
		// Zero unread sends nothing. A session with 3 unread broadcasts num=3, and the tab badge
		// drops by 3.
		if (num > 0) {
			mChatBean.delChatnum(bean);
			Intent intent = new Intent(IMService.IM_ClEAR_CHATTABNUM);
			intent.putExtra("num", num);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatEntity bean = (ChatEntity) parent.getItemAtPosition(position);
		clearUnread(bean);
		Class<?> cls;
		// Order matters here. Group type 8 is tested before the group flag, so such a session
		// opens PublicNumMsgActivity even if it is marked as a group chat. Service numbers are
		// checked only for non-group sessions.
		if (bean.getGroupType() == 8) {
			cls = PublicNumMsgActivity.class;
		} else if (bean.isIsgroupchat()) {
			cls = SessionGroupTalkingActivity.class;
		} else if (ChatBean.isServiceNum(bean.getGroupType(), bean.getUsername())) {
			cls = ServiceNumMsgActivity.class;
		} else {
			cls = SessionTalkingActivity.class;
		}
		Intent intent = new Intent(this, cls);
		// The whole ChatEntity travels under chat_MSG, with its group type passed separately.
		intent.putExtra("chat_MSG", bean);
		intent.putExtra("groupType", bean.getGroupType());
		startActivity(intent);
	}

	@Override
	protected void onTitleRightButtonClick(View v) {
		Intent intent = new Intent(this, SelectStaffActivity.class);
		// Opens staff selection in create-group mode, asking for an ordinary group.
		intent.putExtra(SelectStaffActivity.EXTRA_CONTROLL_TYPE, SelectStaffActivity.CREATE_GOUP);
		intent.putExtra(SelectStaffActivity.EXTRA_CREATE_TYPE_KEY, GroupCreateNameSetActivity.TYPE_GROUP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * The action and payload are ignored; any matching broadcast simply means reload.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyRedraw();
		}
	};
}
