/*
 * Shows a list of groups, discussion groups, recent contacts or hidden groups, or the child list
 * of a summary group passed in the intent, and sends taps to a chat, a forward dialog or a nested
 * list. onCreate either fills the list from the serialized child list or calls getData with the
 * intent's type. getData starts a request, and its reply arrives on mHandler, which rebuilds
 * mOriganizationList, caches it or restores it from the database, hides the progress dialog and
 * switches between the list and the no-data hint. Forward behaviour depends on the static
 * AddressBookUtil.isForwardSelectStaff flag together with the isForwardingGroup extra.
 */
package com.garratia.sun.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.GroupListItem;
import com.garratia.sun.bean.OrganizationSaveBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.custom.OriganizationListView;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import jsondata.im.GroupItem;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * 我的群组（即会话列表）界面、群组转发界面、以及隐藏群组
 */
public class MyGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnRefreshAndLoadListener {

	private OriganizationListView mOriganizationListView;
	/**
	 * Backing list shared by mHandler and the list view; each reply clears it and refills it
	 * rather than appending.
	 */
	private List<AddressBookBaseBean> mOriganizationList = new ArrayList<AddressBookBaseBean>();

	private CustomProgressDialog mProgressDialog;

	private MyGroupHttp mGroupHttp;
	private AddressBookUtil mAddressBookUtil;

	private View mNoDataHintView;

	/**
	 * When set while forwarding, a tapped group shows the forward dialog, and clickGroupItem
	 * returns the group to the caller with setResult instead of opening a chat.
	 */
	private boolean isForwardingGroup = false;
	private TextView mViewHideGroupButton;

	/**
	 * List kind read from the "type" extra, with a default of 1; it stays 0 in child-list mode. It
	 * is also part of the database cache key "MyGroupAcitivy_" + type.
	 */
	private int type;

	private static final String EXTRA_CHILD_GROUP_LIST = "extra_child_group_list";
	public static final String EXTRA_TITLE_NAME = "EXTRA_TITLE_NAME";

	/**
	 * Guards onRefresh against overlapping requests; mHandler clears it once a reply has been
	 * shown.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * Becomes false after the first load so that later onResume calls trigger a manual refresh
	 * instead of repeating the initial load.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_activity_layout);

		mAddressBookUtil = AddressBookUtil.getInstance(this);

		isForwardingGroup = getIntent().getBooleanExtra("isForwardingGroup",
				false);

		mOriganizationListView = (OriganizationListView) findViewById(R.id.my_group_listView);
		// Every path sets the whole list at once with setIsLoadAll(true), so paging is never used.
		mOriganizationListView.setCanLoadMore(false);

		mGroupHttp = new MyGroupHttp(this, mHandler);

		// The dialog is shown before any data is requested; each handler branch and the default
		// branch of getData hide it.
		mProgressDialog = ProgressDialogUtil.showCustomProgressDialog(this,
				getString(R.string.being_load), true, false);

		mNoDataHintView = findViewById(R.id.my_group_noDataHint);

		setTitle(getIntent().getStringExtra(EXTRA_TITLE_NAME));

		// A summary group's children arrive ready-made, so no request is sent and pull-to-refresh
		// is turned off.
		if (getIntent().getSerializableExtra(EXTRA_CHILD_GROUP_LIST) != null) {
			isFirstLoad = false;
			OrganizationSaveBean bean = (OrganizationSaveBean) getIntent()
					.getSerializableExtra(EXTRA_CHILD_GROUP_LIST);
			mOriganizationList.addAll(bean.getList());
			mOriganizationListView.setList(mOriganizationList);
			mOriganizationListView.setCanRefresh(false);
			mProgressDialog.hide();

			// 添加隐藏群组按钮。
			mViewHideGroupButton = addTitleRightButton(R.string.hidden_group);
		} else {
			// A missing extra falls back to 1, which getData treats as one of the AddressBookUtil
			// kinds.
			type = getIntent().getIntExtra("type", 1);
			getData(type);
		}

		mOriganizationListView.setOnItemClickListener(this);
		mOriganizationListView.setOnRefreshAndLoadListener(this);

		setTitleCenter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume because onCreate has already loaded the data.
		if (!isFirstLoad) {
			mOriganizationListView.pull2RefreshManually();
		}
	}

	public void getData(int type) {
		isFirstLoad = false;
		switch (type) {
		case AddressBookUtil.MY_GROUP: // 我的群组（会话列表）
			mViewHideGroupButton = addTitleRightButton(R.string.hidden_group);
			mGroupHttp.getGroupListhttp(MyGroupHttp.TYPE_GROUP);
			break;
		case AddressBookUtil.MY_DISCUSS:
			mGroupHttp.getGroupListhttp(MyGroupHttp.TYPE_DISCUSS);
			break;
		case AddressBookUtil.LATEST_CONTACTS:
			mAddressBookUtil.getRecentContactList(mHandler);
			break;
		case AddressBookUtil.HIDDEN_GROUP:
			mGroupHttp.getGroupHiddenListhttp();
			break;
		default:
			// An unknown type sends no request, so no reply will arrive; the dialog and the
			// refresh indicator are closed here, and isFirstLoad is set back to true so onResume
			// does not refresh again.
			isFirstLoad = true;
			mProgressDialog.hide();
			mOriganizationListView.onRefreshComplete();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyGroupHttp.TO_GET_GROUP_LIST:
				mOriganizationList.clear();
				// arg1 == 0 means success; any other value restores the last list saved under the
				// same "MyGroupAcitivy_" + type key.
				if (msg.arg1 == 0) {
					List<GroupItem> list = (List<GroupItem>) msg.obj;
					for (GroupItem item : list) {
						// 非转发时跳过我的群组中的讨论组，并始终跳过类型 7 的群组。
						if (!(!AddressBookUtil.isForwardSelectStaff
								&& item.getGroupType() == SessionType.DISCUSS
										.getValue()
								&& type == AddressBookUtil.MY_GROUP
								|| item.getGroupType() == 7)) {
							// Because && binds tighter than ||, a discuss-type item in the
							// MY_GROUP list is dropped only when not forwarding, while a type-7
							// item is dropped in every mode.
							mOriganizationList.add(item);
						}
					}
					mOriganizationListView.setList(mOriganizationList);
					// 保存到数据库中。
					mAddressBookUtil.saveOrganizationToDB(MyGroupActivity.this,
							mOriganizationList, "MyGroupAcitivy_" + type);
					mOriganizationListView.setIsLoadAll(true);
					mProgressDialog.hide();
				} else {
					mOriganizationList.addAll(mAddressBookUtil
							.getOrganizationListFromDB(MyGroupActivity.this,
									"MyGroupAcitivy_" + type));
					mOriganizationListView.setList(mOriganizationList);
					mOriganizationListView.setIsLoadAll(true);
					mProgressDialog.hide();
				}
				break;
			case MyGroupHttp.TO_GET_GROUP_HIDDEN_LIST:
				mOriganizationList.clear();
				List<AddressBookBaseBean> hiddenList = (List<AddressBookBaseBean>) msg.obj;
				// A null hidden list leaves the list empty, so the no-data hint is shown below.
				if (hiddenList != null) {
					mOriganizationList.addAll(hiddenList);
				}
				mOriganizationListView.setList(mOriganizationList);
				mOriganizationListView.setIsLoadAll(true);
				mProgressDialog.hide();
				break;
			case AddressBookUtil.GET_RECENT_CONTACT_LOCAL:
				mOriganizationList.clear();
				List<AddressBookBaseBean> recentContactList = (List<AddressBookBaseBean>) msg.obj;
				mOriganizationList.addAll(recentContactList);
				mOriganizationListView.setList(mOriganizationList);
				mOriganizationListView.setIsLoadAll(true);
				mProgressDialog.hide();
				break;
			}

			// The pull-to-refresh indicator stays open until a reply of any handled kind arrives.
			if (isRefreshing) {
				isRefreshing = false;
				mOriganizationListView.onRefreshComplete();
			}

			// Swaps the list for the hint view after every message, including message kinds that
			// left the list unchanged.
			if (mOriganizationList == null || mOriganizationList.size() == 0) {
				mNoDataHintView.setVisibility(View.VISIBLE);
				mOriganizationListView.setVisibility(View.GONE);
			} else {
				mNoDataHintView.setVisibility(View.GONE);
				mOriganizationListView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * In forward mode the group travels as "groupBean"; otherwise a ChatEntity is built and sent
	 * as "chat_MSG".
	 */
	protected void clickGroupItem(final GroupItem bean) {
		Intent intent = new Intent(this, SessionGroupTalkingActivity.class);
		if (AddressBookUtil.isForwardSelectStaff) {
			intent.putExtra("groupBean", bean);
			if (isForwardingGroup) {
				// 返回上一个群组会话
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Request code 1200 identifies this forward-selection chat when its result comes
				// back.
				startActivityForResult(intent, 1200);
			}
		} else {
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setIsgroupchat(true);
			chatEntity.setGroupName(bean.getName());
			chatEntity.setGroupid(bean.getId());
			// 隐藏群组的行（GroupListItem）不带群类型，按群聊打开
			chatEntity.setGroupType(bean instanceof GroupListItem ? SessionType.GROUP.getValue() : bean.getGroupType());
			intent.putExtra("chat_MSG", chatEntity);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row is either a staff member or a group, so the cast depends on isStaff().
		AddressBookBaseBean bean = mOriganizationListView.getBaseBean(position);
		if (bean.isStaff()) {// 注意bean只有可能是员工或者群组对象
			// 不管是转发还是选择联系人列表界面，点击后都直接弹出对话框，产生转发或者跳转。
			if (AddressBookUtil.isForwardSelectStaff) {
				mAddressBookUtil.showForwardingDialog(this, bean);
			} else {
				mAddressBookUtil.clickStaffItem(this, (StaffBean) bean);
			}
		} else {// 点击的是群组
			GroupItem groupItem = (GroupItem) bean;
			// A summary group opens a new instance of this activity in child-list mode, with its
			// children wrapped in a serializable OrganizationSaveBean.
			if (groupItem.isSum()) { // 汇总的群组生成一个新的列表界面。
				ArrayList<AddressBookBaseBean> list = new ArrayList<AddressBookBaseBean>();
				list.addAll(groupItem.getChildList());
				Intent intent = new Intent(this, MyGroupActivity.class);
				intent.putExtra(EXTRA_CHILD_GROUP_LIST, new OrganizationSaveBean(list));
				intent.putExtra(EXTRA_TITLE_NAME, groupItem.getName());
				startActivity(intent);
			} else {
				// While forwarding to a group, the dialog confirms the forward instead of
				// returning the group through clickGroupItem.
				if (AddressBookUtil.isForwardSelectStaff && isForwardingGroup) {
					mAddressBookUtil.showForwardingDialog(this, bean);
				} else {
					clickGroupItem((GroupItem) bean);
				}
			}
		}
	}

	@Override
	protected void onTitleRightButtonClick(View v) {
		// Opens the hidden-group list as a new instance and carries the forwarding flag over, so
		// taps there behave the same way.
		Intent intent = new Intent(this, MyGroupActivity.class);
		intent.putExtra("isForwardingGroup", isForwardingGroup);
		intent.putExtra("type", AddressBookUtil.HIDDEN_GROUP);
		intent.putExtra(EXTRA_TITLE_NAME, getString(R.string.hidden_group));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pulls made while a request is still in flight are ignored; the flag resets in mHandler.
		if (!isRefreshing) {
			isRefreshing = true;
			getData(type);
		}
	}

	/**
	 * Left empty because load-more is turned off in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}

}
