/*
 * Lets the user pick staff from an organization tree in one of five modes read from the launching
 * intent: creating a group, inviting members to a chat, choosing names inside one group, adding
 * contacts, or a general selection. Clicking a group walks down the tree by swapping fragments and
 * pushing each visited level onto mGroupList, and back pops that stack. Checkbox clicks store each
 * list view's selection in mSelectStaffHM, which is merged into mSelectStaffList without
 * duplicates and drawn through AddressBookUtil. The title's right button then passes the selection
 * on through the AddressBookUtil singleton, a follow-up screen, or an add-member HTTP post whose
 * reply arrives on mHandler.
 */
package com.garratia.sun.module.address;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.Assistant.SessionHelper;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools._interface.OnOrganizationClickListener;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.custom.AddressBookBaseListView;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.address.group.GroupCreateNameSetActivity;
import com.garratia.sun.module.address.group.GroupMemberSelectOnlineActivity;
import com.garratia.util.MD5;
import com.garratia.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jsondata.im.GroupItem;
import jsondata.result.CodeInfo;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.ListUtils;

@SuppressLint({ "ShowToast", "UseSparseArrays" })
public class SelectStaffActivity extends BaseActivity implements OnOrganizationClickListener , OnClickListener{
	
	// Mode values for EXTRA_CONTROLL_TYPE. Some share numbers with the request codes
	// CREATE_GROPU_OR_DISCUSS and REQUEST_GET_REGISTER, but modes are only compared with
	// mControllType and request codes only with requestCode.
	public static final int CREATE_GOUP = 1;
	public static final int INVITE_STAFF = 2;
	public static final int GET_SELECT_STAFF_NAME = 3;
	public static final int SELECT_STAFF = 5;
	public static final int ADD_CONTACT = 4;
	public static final String EXTRA_CONTROLL_TYPE = "selectStaffActivity_controll_type";
	public static final String EXTRA_GROUP_BEAN = "groupBean";

	public static final String EXTRA_GROUP_ID = "extra_group_id";

	
	// Request code for the group name screen; an OK result from it finishes this activity as well.
	private final static int CREATE_GROPU_OR_DISCUSS = 4;
	
	public static final String EXTRA_CREATE_TYPE_KEY = "selectStaffActivity_create_group_type";
	
	public static final String EXTRA_ADD_GROUP_KEY= "addGroupId";
	
	public static final String SEARCH_ONLINE_KEY= "search_online";
	private TextView mNextButton;
	private TextView mSelectNumTV;
	private TextView mSearchOnlineTV;
	private LinearLayout mSelectNameLL;
	private HorizontalScrollView mHorizontalScrollView;
	private OrganizationFragment mOrganizationFragment;
	private OrganizationMainFragment mOrganizationMainFragment;
	// True while the main fragment fills the container; only read when isLoadOrganization is true.
	private boolean isMainFragment = true;
	// Navigation stack with one entry per opened group, holding that group and a copy of the list
	// on screen when it was clicked, so back can show that level again.
	private List<HistoryGroupBean> mGroupList = new ArrayList<HistoryGroupBean>();
	// Union of every selected bean in mSelectStaffHM with duplicates removed;
	// updateSelectStaffList rebuilds it in place.
	private List<SelectStaffBean> mSelectStaffList =  new ArrayList<SelectStaffBean>();
	private GroupItem mGroupItem;
	private int mCreateGroupType;
	// Selections per source. The key is the id of the bean whose checkbox was clicked, or a fixed
	// key for seeded or online-search lists; a later put under the same key replaces that source's
	// list.
	private HashMap<String, List<SelectStaffBean>> mSelectStaffHM =  new HashMap<String, List<SelectStaffBean>>();;
	private CustomProgressDialog mProgressDialog;
	// True when the main fragment is the root, which is every mode except GET_SELECT_STAFF_NAME;
	// false means one OrganizationFragment shows mGroupItem's group from the start.
	private boolean isLoadOrganization  = false;
	public int mControllType = CREATE_GOUP;
	private ArrayList<String> searchResultList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_staff_layout);
		mNextButton= addTitleRightButton("");
		mNextButton.setVisibility(View.VISIBLE);
		
		
		mSelectNumTV = (TextView) findViewById(R.id.select_staff_num);
		mSearchOnlineTV = (TextView) findViewById(R.id.select_staff_searchInternet);
		mSelectNameLL  = (LinearLayout) findViewById(R.id.select_staff_nameList);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.select_staff_horizontalScrollView);
		initData();
		// Created after initData and shown only while an invite request is running.
		mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(SelectStaffActivity.this, "成员添加中...", true, false);
		mSearchOnlineTV.setOnClickListener(this);
	}
	
	
	private void initData() {
		// Falls back to CREATE_GOUP when the extra is absent.
		mControllType = getIntent().getIntExtra(EXTRA_CONTROLL_TYPE, CREATE_GOUP);
		
		switch (mControllType) {
		case SELECT_STAFF:
		{
			// Seeds the map with the list held by the AddressBookUtil singleton so earlier picks
			// show as selected; null becomes an empty list so the merge loop can iterate it.
			List<SelectStaffBean> mSelectStaffList = AddressBookUtil.getInstance(SelectStaffActivity.this).getSelectStaffList();
			if(mSelectStaffList == null){
				mSelectStaffList = new ArrayList<SelectStaffBean>();
			}
			mSelectStaffHM.put("选人",mSelectStaffList);
			updateSelectInfo("选人");
		}
			// falls through: selecting staff uses the same screen setup as inviting
		case INVITE_STAFF:
			mNextButton.setText(R.string.check);
			setTitle(R.string.address_discuss_plus);
			mSearchOnlineTV.setVisibility(View.VISIBLE);
			isLoadOrganization = true;
			break;

		case CREATE_GOUP:
			mNextButton.setText(R.string.next);
			setTitle(R.string.address_select_person);
			mCreateGroupType = getIntent().getIntExtra(EXTRA_CREATE_TYPE_KEY, 0);
			mSearchOnlineTV.setVisibility(View.VISIBLE);
			isLoadOrganization = true;
			break;
		case GET_SELECT_STAFF_NAME:
			isLoadOrganization = false;
			mNextButton.setText(R.string.check);
			setTitle(R.string.address_select_person);
			mSearchOnlineTV.setVisibility(View.GONE);
			// This mode needs a GroupItem in the intent, because getNewOrganizationFragment reads
			// its group type just below.
			mGroupItem = (GroupItem) getIntent().getSerializableExtra(EXTRA_GROUP_BEAN);
			break;
		case ADD_CONTACT:
			List<SelectStaffBean> mSelectStaffList = AddressBookUtil.getInstance(SelectStaffActivity.this).getSelectStaffList();
			if(mSelectStaffList == null){
				mSelectStaffList = new ArrayList<SelectStaffBean>();
			}
			mSelectStaffHM.put("联系人", mSelectStaffList);
			updateSelectInfo("联系人");
			
			mNextButton.setText(R.string.complete);
			setTitle(R.string.add_contact);
			mSearchOnlineTV.setVisibility(View.VISIBLE);
			isLoadOrganization = true;
			break;
		default:
			break;
		}
		
		if(!isLoadOrganization){
			getNewOrganizationFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.select_staff_fragmentContainer, mOrganizationFragment).commit();
			mOrganizationFragment.setOnOrganizationClickListener(this);
		}else{
			mOrganizationMainFragment = new OrganizationMainFragment();
			mOrganizationMainFragment.setSelectStaff(true);
			getSupportFragmentManager().beginTransaction().add(R.id.select_staff_fragmentContainer, mOrganizationMainFragment).commit();
			mOrganizationMainFragment.setOnOrganizationClickListener(this);
		}
		
		setTitleCenter();
	}
	
	public void getNewOrganizationFragment(){
		mOrganizationFragment = new OrganizationFragment();
		Bundle bundle = new Bundle();
		// Tells the fragment whether the current group is a system group according to
		// SessionHelper; mGroupItem must be non-null when this runs.
		bundle.putBoolean("EXTRA_IS_SYSGROUP", new SessionHelper(this).isSystemGroup(mGroupItem.getGroupType()));
		mOrganizationFragment.setArguments(bundle);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Staff rows are ignored here because they are chosen through onCheckBoxClick; every other
		// row is cast to GroupItem and opened.
		AddressBookBaseListView abl = (AddressBookBaseListView) parent;
		AddressBookBaseBean baseBean = abl.getBaseBean(position);
		if (isLoadOrganization)
		{
			// First step down from the main fragment: the main list is saved so back can hand it
			// to setCacheList, then the container switches to a new OrganizationFragment.
			if (isMainFragment && !baseBean.isStaff()) {
				List<AddressBookBaseBean> list = new ArrayList<AddressBookBaseBean>();
				list.addAll(abl.getList());
				mGroupItem = (GroupItem) baseBean;
				mGroupList.add(new HistoryGroupBean(mGroupItem, list));
				replaceFragment();

				isMainFragment = false;
			} else if (!baseBean.isStaff()) {
				mGroupItem = (GroupItem) baseBean;

				List<AddressBookBaseBean> list = new ArrayList<AddressBookBaseBean>();
				if (!ListUtils.isEmpty(abl.getList())) {
					list.addAll(abl.getList());
				}
				HistoryGroupBean historyGroupBean = new HistoryGroupBean(mGroupItem, list); 
				mGroupList.add(historyGroupBean);
				mOrganizationFragment.setGroupBean(historyGroupBean , false);
			}
		} else {
			if (!baseBean.isStaff()) {
				mGroupItem = (GroupItem) baseBean;

				List<AddressBookBaseBean> list = new ArrayList<AddressBookBaseBean>();
				if(!ListUtils.isEmpty(abl.getList())){
				list.addAll(abl.getList());
				}
				HistoryGroupBean historyGroupBean = new HistoryGroupBean(mGroupItem, list);
				mGroupList.add(historyGroupBean);
				mOrganizationFragment.setGroupBean(historyGroupBean , false);
			}
		}
		
	}

	// Returns a new list, so changes by the caller do not touch mSelectStaffList.
	public List<SelectStaffBean> getSelectStaffList() {
		List<SelectStaffBean> list = new ArrayList<SelectStaffBean>();
		list.addAll(mSelectStaffList);
		return list;
	}

	private void replaceFragment() {
		getNewOrganizationFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.select_staff_fragmentContainer, mOrganizationFragment).commit();
		mOrganizationFragment.setOnOrganizationClickListener(this);
	}
	
	// Replaces the reference; the next updateSelectStaffList clears and refills whichever list was
	// set here.
	public void setSelectStaffList(List<SelectStaffBean> list){
		mSelectStaffList = list;
	}

	public GroupItem getGroupItem() {
		return mGroupItem;
	}

	public void setGroupItem(GroupItem groupItem) {
		this.mGroupItem = groupItem;
	}

	@Override
	public void onCheckBoxClick(AddressBookBaseListView listView, View view,
			AddressBookBaseBean bean) {
		// The list view reports its whole current selection, which overwrites the earlier entry
		// for this key.
		mSelectStaffHM.put(bean.getId(),listView.getSelectStaffList());
		
		updateSelectInfo(bean.getId());
	}

	private void updateSelectInfo(String mapKey) {
		updateSelectStaffList(mapKey);
		
		// Hands the merged list, the count and name views, and mHandler to AddressBookUtil, which
		// redraws the selection strip.
		AddressBookUtil.getInstance(SelectStaffActivity.this).updateSelectInfo(SelectStaffActivity.this,mSelectNumTV,mHorizontalScrollView,mSelectNameLL,mHandler,mSelectStaffList);
	}


	// Example: source A holds x (selected) and y (unselected), source B holds x (selected) and z
	// (selected); the result is x and z, in HashMap iteration order.
	private void updateSelectStaffList(String mapKey) {
		mSelectStaffList.clear();
		Iterator<Map.Entry<String, List<SelectStaffBean>>> iterator = mSelectStaffHM.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, List<SelectStaffBean>> entry =iterator.next();
			if(entry  != null){
				List<SelectStaffBean> nowCompanyList = entry.getValue();
				for(SelectStaffBean selectStaffBean : nowCompanyList){
					boolean isUnContain = true;
					for(SelectStaffBean staffBean : mSelectStaffList){
						// Duplicates are matched by staff member number against entries already
						// accepted, so each pair of lists costs a nested scan.
						if(staffBean.getStaffBean().getStaffMemberNum().equals(selectStaffBean.getStaffBean().getStaffMemberNum())){
							isUnContain = false;
							break;
						}
					}
					if(isUnContain){
						// Unselected beans are skipped, so a member stays in the result as long as
						// any source still marks it selected.
						if(selectStaffBean.getStaffBean().isSelected()){
							mSelectStaffList.add(selectStaffBean);
						}
					}
				}
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 200 means success: RESULT_OK is set and the screen closes. Anything else keeps
			// the screen open and shows the server's info, or a network message when no CodeInfo
			// arrived.
			case MyGroupHttp.TO_ADD_GROUP_MEMBER:
				CodeInfo codeInfo = (CodeInfo) msg.obj;
				if (codeInfo != null && codeInfo.getCode() == 200) {
					setResult(RESULT_OK);
					mProgressDialog.dismiss();
					finish();
					
				} else {
					mProgressDialog.dismiss();
					Toast.makeText(
							SelectStaffActivity.this,
							codeInfo == null ? getString(R.string.network_not_force)
									: codeInfo.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		};
	};
	// Passes the current selection to the online search screen through the singleton, with an
	// empty group id and type 0; the answer returns under REQUEST_GET_REGISTER.
	private void searchOnlineUser() {
		AddressBookUtil.getInstance(this).setSelectStaffList(getSelectStaffList());
		Intent intent = new Intent(SelectStaffActivity.this,
				GroupMemberSelectOnlineActivity.class);
		intent.putExtra("groupId", "");
		intent.putExtra("groupType", 0);
		startActivityForResult(intent, REQUEST_GET_REGISTER);
	}
	private void clickNextButton(){
		// An empty selection never leaves the screen; the toast text depends on whether the mode
		// is ADD_CONTACT.
		if (mSelectStaffList.size() == 0) {
			Toast.makeText(SelectStaffActivity.this,
					mControllType == ADD_CONTACT ? "请选择收件人":"请选择群成员" , Toast.LENGTH_SHORT).show();
		} else {
			switch (mControllType) {
			case CREATE_GOUP:
				// The name screen reads the members from the singleton, not from the intent.
				AddressBookUtil.getInstance(SelectStaffActivity.this).setSelectStaffList(mSelectStaffList);
				Intent intent = new Intent(SelectStaffActivity.this,
						GroupCreateNameSetActivity.class);
				intent.putExtra("type", mCreateGroupType);
				intent.putExtra("groupid", getIntent().getStringExtra(EXTRA_GROUP_ID));
				startActivityForResult(intent, CREATE_GROPU_OR_DISCUSS);
				break;

			case INVITE_STAFF:
			{
				mProgressDialog.show();
				// The target chat arrives as a ChatEntity under EXTRA_ADD_GROUP_KEY; the reply
				// comes back on mHandler as TO_ADD_GROUP_MEMBER, which dismisses the dialog.
				ChatEntity chatEntity = (ChatEntity) getIntent()
						.getSerializableExtra(EXTRA_ADD_GROUP_KEY);
				if (chatEntity != null) {
					// Joins member numbers with commas and no trailing comma, so members 101, 102
					// and 103 give "101,102,103".
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mSelectStaffList.size(); i++) {
						SelectStaffBean staffBean = mSelectStaffList.get(i);
						sb.append(staffBean.getStaffBean().getStaffMemberNum());
						if (i != mSelectStaffList.size() - 1) {
							sb.append(",");
						}
					}
					MyGroupHttp http = new MyGroupHttp(SelectStaffActivity.this,
							mHandler);
					// Form-style body whose code field is the MD5 of the imei, username and key
					// string, computed for each request.
					String content = String
							.format("imei=%s&username=%s&id=%s&participator=%s&code=%s&version=%s&gtype=%s",
									Agreement.getimei(SelectStaffActivity.this),
									Agreement.account,
									chatEntity.getGroupid(),
									sb.toString(),
									MD5.getMD5("imei="
											+ Agreement
													.getimei(SelectStaffActivity.this)
											+ "&username="
											+ Agreement
													.getaccount(SelectStaffActivity.this)
											+ "&key=" + Agreement.pass),
									"1.10.2.10.0", chatEntity.getGroupType());
					http.doPostAddGroupChatMember(content);
				}
			}
				break;
			case SELECT_STAFF:
			case GET_SELECT_STAFF_NAME:
			case ADD_CONTACT:
				// These modes return the selection only through the singleton; the caller gets
				// RESULT_OK with no data intent.
				AddressBookUtil.getInstance(SelectStaffActivity.this).setSelectStaffList(mSelectStaffList);
				
				setResult(RESULT_OK);
				finish();	
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up the navigation stack instead of closing; the method returns true for every
		// key code, so no key event reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backToForwardView();
			}
		}
		return true;
	}
	
	private void backToForwardView(){
		// Example with two groups opened: the first back passes entry 1 with true and removes it;
		// the second, at size 1 in organization modes, restores the main fragment with its saved
		// list; the third, with an empty stack, finishes.
		int size = mGroupList.size();
		if (size != 0) {
			if (size == 1) {
				if(isLoadOrganization){
					isMainFragment = true;
					mOrganizationMainFragment.setCacheList(mGroupList.get(0).getList());
					getSupportFragmentManager().beginTransaction()
						.replace(R.id.select_staff_fragmentContainer, mOrganizationMainFragment)
						.commit();
				}else{
					// GET_SELECT_STAFF_NAME has no main fragment, so its last level also goes
					// through setGroupBean.
					mOrganizationFragment.setGroupBean(mGroupList.get(size - 1),true);
				}
			} else {
				mOrganizationFragment.setGroupBean(mGroupList.get(size - 1),true);
			}
			mGroupList.remove(size-1);
		} else {
			finish();
		}
	}
	
	@Override
	protected void backToPreviousView() {
		backToForwardView();
	}
	
	@Override
	protected void onTitleRightButtonClick(View v) {
		super.onTitleRightButtonClick(v);
		clickNextButton();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_staff_searchInternet:
			searchOnlineUser();
			break;
		
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_GET_REGISTER:
				// The search screen was seeded with the full selection, so every per-source entry
				// is dropped and replaced by the single list it returns.
				mSelectStaffHM.clear();
				mSelectStaffHM.put(SEARCH_ONLINE_KEY, AddressBookUtil.getInstance(this).getSelectStaffList());
				updateSelectInfo(SEARCH_ONLINE_KEY);
				break;
			case CREATE_GROPU_OR_DISCUSS: 
				finish();
				break;
				
			default:
				break;
			}
		}
	}
	
	public static final String EXTRA_GET_REGISTER = "extra.get.register";
	public static final String EXTRA_GET_REGISTER_CHECK = "extra.get.check";
	public static final String EXTRA_GET_REGISTER_NAME = "extra.get.register.name";
	// Request code for the online search screen.
	public static final int REQUEST_GET_REGISTER = 5;
	
	// One stack entry: a group and the list shown when it was opened. As an inner class, each
	// instance keeps a reference to the activity.
	public class HistoryGroupBean{
		private GroupItem groupItem;
		private List<AddressBookBaseBean> list;
		public GroupItem getGroupItem() {
			return groupItem;
		}
		public void setGroupItem(GroupItem groupItem) {
			this.groupItem = groupItem;
		}
		public List<AddressBookBaseBean> getList() {
			return list;
		}
		public void setList(List<AddressBookBaseBean> list) {
			this.list = list;
		}
		public HistoryGroupBean(GroupItem groupItem,
				List<AddressBookBaseBean> list) {
			super();
			this.groupItem = groupItem;
			this.list = list;
		}
		
		
	}
}
