/*
 * Lists the hidden groups the current account can open. onCreate builds MyGroupHttp around an
 * inline handler, then initview sends the hidden-list request, shows a cancelable progress dialog,
 * binds the list adapter to itemlist and adds a floating letter view for the side index bar. The
 * reply turns each GroupListItem into a ChatEntity marked as a hidden group (type 3) and appends
 * it to itemlist, which the adapter shares. Tapping a row opens the hidden group session with that
 * entity and closes this list. onDestroy hides the dialog and removes the floating view.
 */
package com.garratia.sun.module.address.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alririo.myview.SideBar;
import com.garratia.adapter.GroupHiddenListAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.GroupListItem;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.session.SessionGroupHiddenTalkingActivity;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GroupHiddenListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	static final String SERKEY_STRING = "record_person";
	public static final String MYSESSIONCLEAR = "com.garratia.mysession.clear";
	static final String TAG = "RecordActivity";
	@Deprecated
	private List<ChatEntity> itemlist = new ArrayList<ChatEntity>();
	private MyGroupHttp groupHiddenHttp;
	private GroupHiddenListAdapter adapter;
	private CancelableProgressDialog progress;
	private TextView mDialogText;
	private SideBar indexBar;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		// The handler uses adapter, indexBar and progress, which initview sets, so the reply must
		// be handled after initview returns.
		groupHiddenHttp = new MyGroupHttp(this, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
					case MyGroupHttp.TO_GET_GROUP_HIDDEN_LIST:
						
						// A null reply shows a toast; break still reaches the progress.hide below.
						if(msg.obj == null) {
							ToastManager.showLong(GroupHiddenListActivity.this, "没有掩藏群数据");
							break;
						}
						
						List<GroupListItem> groupList = (List<GroupListItem>) msg.obj;
						Iterator<GroupListItem> iter = groupList.iterator();
						while(iter.hasNext()) {
							GroupListItem next = iter.next();
							// Each entity carries the group id, name and image path, and the
							// current account as username.
							ChatEntity bean = new ChatEntity();
							bean.setGroupid(next.getId());
							bean.setIsgroupchat(true);
							bean.setUsername(Agreement.getaccount(GroupHiddenListActivity.this));
							bean.setName(next.getName());
							bean.setFilepath(next.getImg_path());
							bean.setGroupType(3);		// 隐藏群类型。
							itemlist.add(bean);
						}
						// With no items the index bar is hidden, and break skips the sort and the
						// adapter refresh.
						if(itemlist.size() == 0) {
							indexBar.setVisibility(View.GONE);
							break;
						}
						indexBar.setVisibility(View.VISIBLE);
						
						// Collections.sort is stable and every comparison returns 0, so the items
						// keep the order the server sent.
						Collections.sort(itemlist, new Comparator<ChatEntity>() {
				            public int compare(ChatEntity lhs, ChatEntity rhs) {
								String str1 = "0";
								String str2 = "0";
								System.out.println("===>" + str1 + " " + str2);
				                return str1.compareTo(str2);
				            }
				        });
						
						adapter.notifyDataSetChanged();
						break;

				}
                // Reached after every case, so any reply dismisses the dialog.
                progress.hide();
            }
        });
		initview();
	}

	private void initview() {
		@SuppressWarnings("unused")
		ChatBean bean = new ChatBean(this);
		// The request is sent before the dialog and adapter exist, which is why the handler must
		// run later.
		groupHiddenHttp.getGroupHiddenListhttp();
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
            @Override
            public void doCancel() {
                groupHiddenHttp.doCancel();
            }
        });
		progress.show();
		ListView listView = (ListView) this.findViewById(R.id.chatlistView);
		// 取消分割线
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		// The adapter gets the itemlist reference, not a copy made here.
		adapter = new GroupHiddenListAdapter(this, this, itemlist, listView);
		listView.setAdapter(adapter);
		
		// 标题栏
		LinearLayout station = (LinearLayout) findViewById(R.id.title_station_layout);
		TextView title_label = (TextView) station.findViewById(R.id.title_tv_label);
		title_label.setText(getString(R.string.address_group_hidden));
		ImageButton back_btn = (ImageButton) station.findViewById(R.id.title_ib_back);
		back_btn.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) station.findViewById(R.id.title_vg_back);
		back.setOnClickListener(this);
		
		// 为分组排序所用
		indexBar = (SideBar)findViewById(R.id.group_list_sb_index);
		 // The letter view is added to the window as its own overlay, not touchable and not
		 // focusable, so touches pass through. The side bar writes the selected letter into it.
		 mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_bar, null);
		 mDialogText.setVisibility(View.INVISIBLE);
		 
		 WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		   WindowManager.LayoutParams.WRAP_CONTENT,
		   WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
		   WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		   PixelFormat.TRANSLUCENT);
		 // This window view stays attached until onDestroy removes it.
		 mWindowManager.addView(mDialogText, lp);
		 indexBar.setTextView(mDialogText);
		 indexBar.setListView(listView);
	}

	public String getname(ChatEntity bean) {
		return GroupBean.getGroupName(this, bean.getGroupid());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Starts a thread that logs the list size and posts a timestamped text with what 0 to the
	 * given handler.
	 */
	public void initDB(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, String.valueOf(itemlist.size()));
				handler.obtainMessage(0, "New Text " + System.currentTimeMillis()).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		if (progress != null) {
			progress.hide();
		}
		super.onDestroy();
		WindowManager mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		if(mWindowManager != null && mDialogText != null){
			// Removes the overlay added in initview; removeViewImmediate detaches it before this
			// call returns.
			mWindowManager.removeViewImmediate(mDialogText);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 跳到隐藏群会话界面。
		Intent it = new Intent(this, SessionGroupHiddenTalkingActivity.class);
		Bundle bundle = new Bundle();
		// position indexes itemlist directly. The entity travels under "chat_MSG" with its
		// position under "itemid", and finish takes this list off the back stack.
		bundle.putSerializable("chat_MSG", itemlist.get(position));
		bundle.putInt("itemid", position);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	private void button_left() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		// Both the back area and the back button close the screen.
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			finish();
			break;
		}
	}
}
