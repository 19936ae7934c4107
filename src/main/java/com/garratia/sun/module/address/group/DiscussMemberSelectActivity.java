/*
 * Lets the user pick members of a group for a new discussion group. Member pages are fetched
 * through MyGroupHttp, whose replies arrive on mHandler and are appended to memberList. The list
 * view shows either that list or a filtered copy in searchMemberList. Scrolling to the footer
 * while not searching requests the next batch, starting from the number of members already held.
 * The check button needs at least three selections, hands them and the group id to GroupMgr, and
 * opens GroupCreateNameSetActivity; a RESULT_OK from it closes this screen too.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.adapter.DiscussGroupAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.components.GroupMgr;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.util.ShareTool;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;
import jsondata.groupitem.Groupgroup;

public class DiscussMemberSelectActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "DMSA";

	/**
	 * All members loaded so far, in arrival order; it only grows, and its size is the offset for
	 * the next fetch.
	 */
	private List<GroupMemberBean> memberList = new ArrayList<>();
	/**
	 * Reused buffer for search matches, refilled in place on each search rather than replaced.
	 */
	private List<GroupMemberBean> searchMemberList = new ArrayList<>();

	private MyGroupHttp groupHttp;

	/**
	 * Replaced with a new instance whenever the list switches between all members and search
	 * results; the check button reads selections from whichever instance is current.
	 */
	private DiscussGroupAdapter memberAdapter;

	private EditText etSearch;
	private ListView lvMembers;

	private String groupIdStr;
	
	private CancelableProgressDialog progress;

	/**
	 * Footer shown while a further page loads; it is removed and nulled once every member is
	 * loaded, hence the null checks in the text watcher.
	 */
	private View moreView;

	/**
	 * Index of the last visible row; the footer sits at index memberList.size().
	 */
	private int lastItem;
	/**
	 * Total member count reported by the server; until a reply parses, loadMoreData sets it to the
	 * current list size.
	 */
	private int count;
	protected int pageIndex, pagecount, pagenum;

	/**
	 * True while the search box has text; it blocks paging from the scroll listener.
	 */
	private boolean isSearching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_member_select);
		init();
	}

	private void init() {
		// Cancelling the dialog cancels the request in flight, so groupHttp must exist before the
		// dialog is first shown; it is assigned just below, before loadMoreData runs.
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			
			@Override
			public void doCancel() {
				groupHttp.doCancel();
				
			}
		});
		
		// Group whose members are listed; sent with every page request and later handed to
		// GroupMgr.
		groupIdStr = getIntent().getStringExtra("groupid");

		groupHttp = new MyGroupHttp(this, mHandler);

		LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton ibTitleBack = (ImageButton) vgTitleLayout
				.findViewById(R.id.title_ib_back);
		ibTitleBack.setOnClickListener(this);
		ibTitleBack.setVisibility(View.VISIBLE);

		TextView tvLabel = (TextView) vgTitleLayout
				.findViewById(R.id.title_tv_label);
		tvLabel.setText(getTitle());

		RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout
				.findViewById(R.id.title_vg_back);
		vgTitleBack.setOnClickListener(this);

		Button btnSend = (Button) findViewById(R.id.title_btn_send);
		btnSend.setText(getString(R.string.check));
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);

		lvMembers = (ListView) findViewById(R.id.discuss_member_select_lv_members);
		// 添加“加载更多”按钮
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before resetListAdapter sets the adapter, since older ListView
		// versions reject addFooterView after setAdapter.
		lvMembers.addFooterView(moreView);

		resetListAdapter();

		lvMembers.setOnScrollListener(this);
		// The first fetch starts at offset 0; the reply lands in mHandler.
		loadMoreData(0);

		etSearch = (EditText) findViewById(R.id.discuss_member_select_et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// do search here
					SystemTool.hideKeyboard(etSearch);
					String keyWord = etSearch.getText().toString();
					// An empty query falls back to the full list and leaves the action unhandled,
					// so the IME keeps its default behaviour.
					if (keyWord.length() < 1) {
						resetListAdapter();
					} else {
						// 显示搜索结果
						showSearchResult(keyWord);
						handled = true;
					}
				}
				return handled;
			}
		});
		final Drawable clearIcon = getResources().getDrawable(
				R.drawable.btn_clear_button);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		etSearch.setCompoundDrawables(searchIcon, null, null, null);

		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The right-hand drawable is the clear icon, set only while the box has text;
				// without it, touches pass through.
				if (etSearch.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// An ACTION_UP within the icon's width of the right padding edge counts as a tap
				// on it; e.g. width 600, padding 20, icon 40 means x > 540 clears the text, and
				// clearing fires onTextChanged, which restores the full list.
				if (event.getX() > etSearch.getWidth()
						- etSearch.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
					etSearch.setText("");
					etSearch.setCompoundDrawables(searchIcon, null, null, null);
					lvMembers.requestFocus();
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke re-filters; the footer is hidden in both branches because search
				// results are not paged and the full list is paged only from the scroll listener.
				if (etSearch.getText() != null) {
					if (etSearch.getText().toString().length() < 1) {
						isSearching = false;
						if (moreView != null) {
							moreView.setVisibility(View.GONE);
						}
						etSearch.setCompoundDrawables(searchIcon, null, null, null);
						resetListAdapter();
					} else {
						isSearching = true;
						if (moreView != null) {
							moreView.setVisibility(View.GONE);
						}
						etSearch.setCompoundDrawables(searchIcon, null, clearIcon, null);
						// 显示搜索结果
						showSearchResult(etSearch.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			finish();
			break;
		case R.id.title_btn_send:
			// 提示至少选择3个人
			if(memberAdapter.getSelectList().size()<3){
				Toast.makeText(this, "创建讨论组至少选择3人", Toast.LENGTH_SHORT).show();
				break;
			}
			// GroupMgr carries the selection to GroupCreateNameSetActivity, which reads it back
			// through getSelectMemberList.
			GroupMgr.INSTANCE.setSelectList(memberAdapter.getSelectList());
			GroupMgr.INSTANCE.setGroupId(groupIdStr);
			Intent intent= new Intent(this,GroupCreateNameSetActivity.class);
			// Request code 121 is matched in onActivityResult to close this screen once creation
			// succeeds.
			startActivityForResult(intent, 121);
			break;
		default:
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 121 && arg1 == RESULT_OK) {
			finish();
		} 
	}

	protected void resetListAdapter() {
		memberAdapter = new DiscussGroupAdapter(this, memberList,lvMembers);
		lvMembers.setAdapter(memberAdapter);
	}

	protected void showSearchResult(String key) {
		searchMemberList.removeAll(searchMemberList);
		searchMemberList.clear();
		// Names are HTML-decoded before a case-sensitive substring match; e.g. key "an" matches
		// "Jan" but not "ANNA".
		for (GroupMemberBean data : memberList) {
			String name = Tool.decodeHtmlCode(data.getName());
			if (name.contains(key)) {
				searchMemberList.add(data);
			}
		}
		// Selected members are appended after the matches even when their names do not match, so
		// earlier choices stay in the list.
		for (GroupMemberBean da : memberList) {
			if (da.Isselected()) {
				if (!searchMemberList.contains(da)) {
					searchMemberList.add(da);
				}
			}
		}
		setSearchResultAdapter();
	}

	private void setSearchResultAdapter() {
		memberAdapter = new DiscussGroupAdapter(this, searchMemberList,lvMembers);
		lvMembers.setAdapter(memberAdapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With the footer last, this equals memberList.size() when the footer is on screen; e.g.
		// 20 members, first visible 12 and 9 visible gives 12 + 9 - 1 = 20.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches only when scrolling settles with the footer as the last visible row, outside
		// search mode, and while fewer members are held than the server total.
		if (lastItem == memberList.size() && scrollState == SCROLL_STATE_IDLE
				&& isSearching == false) {
			Log.i(TAG, "拉到最底部");
			if (memberList.size() < count) {
				moreView.setVisibility(View.VISIBLE);
				// Passes the current member count as the position to resume from.
				loadMoreData(memberList.size());
			}
		}
	}

	// 获取群组成员
	protected void loadMoreData(int page) {
		progress.show();
		groupHttp.getGroupMemberhttp(groupIdStr, page);
		// Until the reply sets the real total, count equals the list size, so a scroll before the
		// reply cannot start another fetch.
		count =memberList.size();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each MyGroupHttp reply; the dialog is hidden whatever
			// the message.
			progress.hide();
			switch (msg.what) {
			case MyGroupHttp.TO_GET_GROUP_MEMBERS:
				progress.hide();
				if (msg.obj != null) {
					Groupgroup bean = (Groupgroup) msg.obj;
					List<GroupMemberBean> list = bean.getList();
					// 选中讨论组的创建人
					if(memberList.size()==0){
					String loginUserName = ShareTool.getShareStr(DiscussMemberSelectActivity.this,
							ShareTool.FILE_USER_INFO ,
							Agreement.getaccount(DiscussMemberSelectActivity.this) + ShareTool.KEY_USER_INFO_NAME_POST);
					if(loginUserName!=null && list!=null){
					for(GroupMemberBean memberBean:list){
						if(loginUserName.equals(Tool.decodeHtmlCode(memberBean.getName()))){
							memberBean.setIsselected(true);
							break;
						}
					}
					}
					}
					
					if (list != null) {
						memberList.addAll(list);
						// memberAdapter is whichever adapter is current, so a page that lands
						// during a search shows only once the full list is restored.
						memberAdapter.notifyDataSetChanged();
					}
					// A bad or missing number stops parsing at that field and leaves the later
					// fields at their old values; count is the one that gates paging.
					try{count =Integer.parseInt(bean.getCount());
					pageIndex = Integer.parseInt(bean.getPageIndex());
					pagecount = Integer.parseInt(bean.getPagecount());
					pagenum = Integer.parseInt(bean.getPagenum());} catch (Exception e) {
						Log.e(getClass().getName(), "没有解析到数值bean.getCount()");
					}
				}

				// A null reply leaves count at the size set by loadMoreData, so it also ends
				// paging; e.g. total 45 with 45 loaded removes the footer for good.
				if (memberList.size() >= count) {
					Toast.makeText(DiscussMemberSelectActivity.this, "没有更多数据！", Toast.LENGTH_LONG)
							.show();
					lvMembers.removeFooterView(moreView);
					moreView = null;
				}
				break;
			default:
				break;
			}
		};
	};

}
