/*
 * Lets the user search company staff online by keyword and tick the ones to add to a group. The
 * ticks are kept in the selection list shared through the AddressBookUtil singleton. init loads
 * that shared selection into the list and wires the title, search box and buttons. Each search
 * goes to MyGroupHttp.doGetSearchRegister with the group id and type, and mHandler filters the
 * reply and fills the list. Each checkbox click refreshes the selected-items bar and counter.
 * Confirming writes the selection back to AddressBookUtil and closes with RESULT_OK, so the caller
 * reads the picks there rather than from the result intent.
 */
package com.garratia.sun.module.address.group;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.mytools._interface.OnOrganizationClickListener;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.AddressBookBaseListView;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.custom.OriganizationListView;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.util.SystemTool;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组中的“联机搜索”，在线查找企业成员，选择要加入到群组中的成员
 */
public class GroupMemberSelectOnlineActivity extends BaseActivity implements View.OnClickListener, OnOrganizationClickListener {
	

	private MyGroupHttp groupHttp;
	private EditText etSearch;
	private OriganizationListView mOrganizationLV;

	private CancelableProgressDialog progress;
	/**
	 * Group id from the groupId extra, sent with each search request.
	 */
	private String groupId;
	
	private LinearLayout vgReceiverContainer;
	private HorizontalScrollView mHorizontalScrollView;
	private TextView tvSelectCount;
	
	/**
	 * Group type from the groupType extra, 0 when absent, sent with each search request.
	 */
	private int mGroupType;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_member_plus_online);
		groupId = getIntent().getStringExtra("groupId");
		mGroupType = getIntent().getIntExtra("groupType", 0);
		init();
	}

	private void init() {
		vgReceiverContainer = (LinearLayout) findViewById(R.id.group_member_plus_online_vg_selected_container);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.group_member_plus_online_sv_selected_items);
		tvSelectCount = (TextView) findViewById(R.id.group_member_plus_online_tv_selected_count);
		
		// Cancelling the dialog cancels the pending request; groupHttp is assigned just below,
		// before any request can start.
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {

			@Override
			public void doCancel() {
				groupHttp.doCancel();
			}
		});

		groupHttp = new MyGroupHttp(this, mHandler);

		LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
		ibTitleBack.setOnClickListener(this);
		ibTitleBack.setVisibility(View.VISIBLE);
		TextView tvLabel = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
		tvLabel.setText(getTitle());
		RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
		vgTitleBack.setOnClickListener(this);

		Button btnSend = (Button) findViewById(R.id.title_btn_send);
		btnSend.setText(getString(R.string.check));
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);

		mOrganizationLV = (OriganizationListView) findViewById(R.id.group_member_plus_online_lv_members);
		// Seeds the list with the selection already held in AddressBookUtil, so picks made earlier
		// stay ticked, then draws the selected-items bar from it.
		mOrganizationLV.setSelectStaffList(AddressBookUtil.getInstance(this).getSelectStaffList());
		mOrganizationLV.setSelectStaff(true);
		AddressBookUtil.getInstance(this).updateSelectInfo(this, tvSelectCount, mHorizontalScrollView, vgReceiverContainer, mHandler, mOrganizationLV.getSelectStaffList());
		
		Button btnSearch = (Button) findViewById(R.id.group_member_plus_online_btn_search);
		btnSearch.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.group_member_plus_online_et_search);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean keyHandle = false;
				// The keyboard search key clears the list and searches the raw text, without the
				// empty and short-number checks that the search button applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyHandle = true;
					// search
					SystemTool.hideKeyboard(etSearch);
					String keyWord = etSearch.getText().toString();
					mOrganizationLV.clearData();
					showSearchResult(keyWord);
				}
				return keyHandle;
			}
		});

		// setCompoundDrawables draws nothing without bounds, so both icons get their intrinsic size
		// here.
		final Drawable clearIcon = getResources().getDrawable(R.drawable.btn_clear_button);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		etSearch.setCompoundDrawables(searchIcon, null, null, null);

		// 点击清除图标时清空搜索内容
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable, which the text watcher sets only while the box
				// has text, so taps on an empty box are not consumed.
				if (etSearch.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// True when the touch lands in the right-hand strip as wide as the clear
						// icon. Example: width 600, right padding 20, icon 40 means x above 540.
						boolean tappedX = event.getX() > (etSearch.getWidth() - etSearch.getPaddingRight() - clearIcon.getIntrinsicWidth());
						if (tappedX) {
							// Resets the icons, moves focus to the list and empties it; returning
							// true consumes the touch.
							etSearch.setText("");
							etSearch.setCompoundDrawables(searchIcon, null, null, null);
							mOrganizationLV.requestFocus();
							mOrganizationLV.clearData();
							return true;
						}
					}
				} else {

					return false;
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 显示 删除图标
				if (etSearch.getText() != null) {
					// Shows the clear icon on the right only while the box holds text.
					if (etSearch.getText().toString().length() < 1) {
						etSearch.setCompoundDrawables(searchIcon, null, null, null);
					} else {
						etSearch.setCompoundDrawables(searchIcon, null, clearIcon, null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		findViewById(R.id.group_member_plus_online_btn_search_local).setOnClickListener(this);
		mOrganizationLV.setOnOrganizationClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden for every message, before its type is checked.
			progress.hide();
			switch (msg.what) {
				case MyGroupHttp.TO_GET_SEARCH_REGISTER:
					// 在线联机搜索成功显示
					
					if (msg.obj != null) {
						// tempList is a field reused across replies, so it is emptied before
						// refilling.
						List<StaffBean> list = (List<StaffBean>) msg.obj;
						mOrganizationLV.clearData();
						tempList.clear();
						for(int i = 0;i < list.size(); i++){
							// Drops entries whose name equals the signed-in account returned by
							// Agreement.getaccount.
							if(!list.get(i).getName().equals(Agreement.getaccount(GroupMemberSelectOnlineActivity.this))){
								tempList.add(list.get(i));
							}
						}
						// Copied into a list of the base type that setList takes.
						List<AddressBookBaseBean> mAddressBookList = new ArrayList<AddressBookBaseBean>();
						mAddressBookList.addAll(tempList);
						mOrganizationLV.setList(mAddressBookList, true);
						mOrganizationLV.setIsLoadAll(true);
						// Checks the unfiltered size, so a reply holding only the user's own entry
						// shows an empty list without this toast.
						if (list.size() == 0) {
							Toast.makeText(GroupMemberSelectOnlineActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						// A null reply is reported as a network failure.
						Toast.makeText(GroupMemberSelectOnlineActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};
	};
	
	List<StaffBean> tempList = new ArrayList<StaffBean>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The confirm button and the local-search button both store the selection and close.
			case R.id.title_btn_send:
			case R.id.group_member_plus_online_btn_search_local: {
				finishSearch();
			}
				break;
			case R.id.title_vg_back: // title返回按钮
			case R.id.title_ib_back:
				finish();
				break;
			case R.id.group_member_plus_online_btn_search: {
				SystemTool.hideKeyboard(etSearch);
				String keyWord = etSearch.getText().toString();
				// check key word
				if (keyWord.length() < 1) {
					mOrganizationLV.clearData();
					return;
				}
				// All-digit input shorter than 7 characters is refused with a hint. For example,
				// 12345 is refused, while 1234567 or a name is searched.
				if (TextUtils.isDigitsOnly(keyWord) && keyWord.length() < 7) {
					ToastManager.showLong(this, "请您输入7位以上手机号码或客户姓名");
					return;
				}
				showSearchResult(keyWord);
			}
				break;
		}
	}
	
	/**
	 * 显示搜索结果
	 * @param key
	 *            网络搜索关健字
	 */
	protected void showSearchResult(String key) {
		// Only sends the request; results arrive in mHandler as TO_GET_SEARCH_REGISTER.
		groupHttp.doGetSearchRegister(key, groupId, mGroupType);
	}
	
	/**
	 * 群组选择好成员后
	 */
	private void finishSearch() {
		// The selection is stored before setResult, so it is in place when the caller handles
		// RESULT_OK.
		AddressBookUtil.getInstance(this).setSelectStaffList(mOrganizationLV.getSelectStaffList());
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Row taps do nothing here; selection changes arrive through onCheckBoxClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

	}

	@Override
	public void onCheckBoxClick(AddressBookBaseListView adapter, View view, AddressBookBaseBean baseStaff) {
		// Rebuilds the counter and selected-items bar from the list's current selection after each
		// tick.
		AddressBookUtil.getInstance(this).updateSelectInfo(this, tvSelectCount, mHorizontalScrollView, vgReceiverContainer, mHandler, mOrganizationLV.getSelectStaffList());
	}
}
