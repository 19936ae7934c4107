/*
 * Shows a group's members in a list that loads more rows each time the user scrolls to a loading
 * footer. The group creator can also remove members, and in select mode the activity returns the
 * chosen names to the caller. Each request goes through MyGroupHttp, and its reply comes back on
 * mHandler. The handler appends pages, stores the server's total in count, and on a successful
 * removal saves and broadcasts a chat notice. The datas list is given to the adapter, and each
 * change to it is followed by notifyDataSetChanged.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.adapter.GroupMemberListAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.easyncim.ChatBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.util.Guid;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;
import jsondata.groupitem.Groupgroup;
import jsondata.result.CodeInfo;

import reconstruction.controller.shared.BaseActivity;

public class GroupMemberListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Member rows given to the adapter; each page reply appends to it and a confirmed delete
	 * removes one entry.
	 */
	private List<GroupMemberBean> datas = new ArrayList<GroupMemberBean>();
	private View moreView;
	private ListView lvMember;
	
	private GroupMemberListAdapter myAdapter;
	private MyGroupHttp https;
	/**
	 * Index of the last visible row. The footer sits after the member rows, so this equals
	 * datas.size() exactly when the footer is on screen.
	 */
	private int lastItem;
	/**
	 * Total member count reported by the server. While a request is pending it holds the row count
	 * from before that request (see loadMoreData).
	 */
	private int count;
	private String groupId = "";
	CancelableProgressDialog progress;
	/**
	 * Member named in the latest delete request, read again when the reply arrives to build the
	 * notice and remove the row.
	 */
	private GroupMemberBean delMemberBean;
	private boolean isSelectPeople = false;
	/**
	 * 群组创建者的用户名
	 */
	private String createrUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
		boolean isGroupCreator = getIntent().getBooleanExtra(
				"EXTRA_GROUP_CREATOR", false);
		createrUsername = getIntent().getStringExtra("EXTRA_GROUP_CREATOR_ID");
		isSelectPeople = getIntent().getBooleanExtra("SELECT_PEOPLE", false);
		progress = new CancelableProgressDialog(GroupMemberListActivity.this,
				false, "", new CancelableCallBack() {

					@Override
					public void doCancel() {
						https.doCancel();
					}
				});

		// The right title button confirms the selection in select mode and toggles delete mode
		// otherwise; it is hidden unless the user is the creator or is selecting.
		TextView btnSend = addTitleRightButton(isSelectPeople ? getString(R.string.check) : "删除");
		btnSend.setVisibility(isGroupCreator || isSelectPeople ? View.VISIBLE : View.INVISIBLE);
		setTitle("群组成员列表");
		https = new MyGroupHttp(this, mHandler);
		lvMember = (ListView) findViewById(R.id.group_member_lv_items);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		lvMember.addFooterView(moreView);
		lvMember.setAdapter(myAdapter = createAdapter());
		lvMember.setOnScrollListener(this);
		setTitleCenter();
		// The first load starts at offset 0; later loads pass the current row count as the offset.
		loadMoreData(0);
	}

	private GroupMemberListAdapter createAdapter() {
		return new GroupMemberListAdapter(GroupMemberListActivity.this, datas,
				false, mHandler, lvMember, createrUsername, isSelectPeople);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 12 with 9 rows visible gives 20, which with 20 members is the
		// footer row.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next rows only when scrolling stops with the footer visible and fewer rows are
		// loaded than the total.
		if (lastItem == datas.size() && scrollState == SCROLL_STATE_IDLE) {
			if (datas.size() < count) {
				moreView.setVisibility(View.VISIBLE);
				loadMoreData(datas.size());
			}
		}
	}

	/**
	 * The parameter is a row offset, not a page number. Setting count to the current size right
	 * after the request blocks further loads until the reply sets the real total. If the reply has
	 * no readable total, count keeps this value, so the footer is removed.
	 */
	protected void loadMoreData(int page) {
		progress.show();
		https.getGroupMemberhttp(groupId, page);
		count = datas.size();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.hide();
		}
	}

	@Override
	protected void onTitleRightButtonClick(View v) {
		if (!isSelectPeople) {
			// Flips the adapter's delete mode and redraws every row in the new mode.
			myAdapter.setIsdelete(!myAdapter.isIsdelete());
			myAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent();
			// Select mode: returns the adapter's selected names to the caller and closes.
			intent.putStringArrayListExtra("selectPeopleList", myAdapter.getSelectMemberNameList());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Remembers the member at this position and asks the server to remove it by username; the row
	 * stays until the reply confirms.
	 */
	public void deleteGroupMember(int position) {
		progress.show();
		delMemberBean = myAdapter.getGroupMemberBean(position);
		https.doGetDeleteGroupMember(delMemberBean.getUsername(), groupId);
	}

	/**
	 * Created when the activity is constructed, so it already exists when onCreate passes it to
	 * MyGroupHttp and the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyGroupHttp.TO_GET_GROUP_MEMBERS:
				progress.hide();
				if (msg.obj != null) {
					Groupgroup bean = (Groupgroup) msg.obj;
					List<GroupMemberBean> list = bean.getList();
					if (list != null) {
						datas.addAll(list);
						myAdapter.notifyDataSetChanged();
					}
					try {
						count = Integer.parseInt(bean.getCount());
					} catch (Exception e) {
						Log.e(getClass().getName(), "没有解析到数值bean.getCount()");
					}
				}
				// Also reached when the reply is null; count then still holds the row count from
				// before the request, so the footer goes away.
				if (datas.size() >= count) {
					lvMember.removeFooterView(moreView);
				}
				break;
			case MyGroupHttp.TO_DELETE_GROUP_MEMBER:
				progress.hide();
				CodeInfo codeInfo = (CodeInfo) msg.obj;
				if (codeInfo != null) {
					// On code 200 the removal is stored as a group-chat record through ChatBean
					// and broadcast under chat_MSG, and then the member leaves count and datas.
					if (codeInfo.getCode() == 200) {

						ChatEntity bean = new ChatEntity();
						bean.setMsgtype(0);
						bean.setGuid(Guid.getGuid());
						bean.setChatTime(new Date());
						bean.setComeMsg(true);
						bean.setContent(getString(
								R.string.address_group_info_member_remove_record,
								Tool.decodeHtmlCode(delMemberBean.getName() == null ? ""
										: delMemberBean.getName())));
						bean.setUsername(Agreement.getaccount(GroupMemberListActivity.this));
						bean.setIsgroupchat(true);
						bean.setGroupid(groupId);
						bean.setNnid(0);
						bean.setState(1);
						bean.setSex(1);
						String groupName = getIntent().getStringExtra(
								"EXTRA_GROUP_NAME");
						if (!TextUtils.isEmpty(groupName)) {
							bean.setGroupName(groupName);
						}
						bean.setMsgtype(1);
						bean.setGroupType(1);
						(new ChatBean(GroupMemberListActivity.this))
								.addChatLog(bean);
						Intent i = new Intent(
								"com.garratia.easync.msggroupchat");
						Bundle b = new Bundle();
						b.putSerializable("chat_MSG", bean);
						i.putExtras(b);
						sendBroadcast(i);
						// Decrementing keeps count in step with datas so the paging check in
						// onScrollStateChanged stays correct.
						count--;
						datas.remove(delMemberBean);
						myAdapter.notifyDataSetChanged();
					} else {
						progress.hide();
						Toast.makeText(GroupMemberListActivity.this,
								codeInfo.getInfo(), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
		}

	};

}
