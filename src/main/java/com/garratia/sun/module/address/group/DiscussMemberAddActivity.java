/*
 * Screen for picking members of a parent group to invite into an existing discussion group. It
 * pages group members from the server into memberList and drops users already in the discussion.
 * Text typed in the search box filters that list live. The send button posts the chosen usernames,
 * and mHandler turns each network result into list updates, a local chat record plus broadcast, or
 * a jump to a discussion chat. Every request shows the progress dialog, and every reply hides it
 * first.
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
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.Guid;
import com.garratia.util.MD5;
import com.garratia.util.ShareTool;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;
import jsondata.groupitem.Groupgroup;
import jsondata.im.GroupItem;

/**
 * 讨论组添加成员页面
 * 
 */
public class DiscussMemberAddActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
	private static final String TAG = "DMSA";
	private EditText etSearch;
	private ListView lvMembers ;
	private View moreView;
	//讨论组id
	private String discussId;
	
	/**
	 * Index of the last visible row, refreshed by onScroll and compared against memberList.size()
	 * to detect that the footer row is showing.
	 */
	private int lastItem;
	private DiscussGroupAdapter memberAdapter;
	
	CancelableProgressDialog progress;
	private List<GroupMemberBean> memberList = new ArrayList<GroupMemberBean>();
	private String participatorName;
	
	//搜索结果的列表
	private List<GroupMemberBean> searchMemberList = new ArrayList<GroupMemberBean>();
	
	/**
	 * True while the search box holds text; it blocks paging so scrolling a filtered list never
	 * triggers a server load.
	 */
	private boolean isSearching;
	private MyGroupHttp https;
	private String parentId;//群id
	public static final String PARENT_GROUP = "groupid";
	//当前已加载成员数
	private int loadedNum = 0;
	/**
	 * Paging figures copied from each member-list reply; only count feeds the load-more decisions
	 * in this class.
	 */
	protected int pageIndex;
	protected int pagecount;
	protected int pagenum;
	/**
	 * Total record count reported by the server; stays 0 until a reply parses, so loadedNum >=
	 * count holds at first.
	 */
	private int count;
	/**已经是讨论组成员的usernameList*/
	private ArrayList<String> memberUsernameList;
	public static final String MEMBER_USERNAME_LIST = "memberUsernameList";
	
	public static final String DISCUSS_ID = "discussId";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化UI及数据绑定
		setContentView(R.layout.activity_discuss_member_select);
		// discussId and parentId are both sent with every member request, and discussId also tags
		// the invite record and request.
		discussId=getIntent().getStringExtra(DISCUSS_ID);
		//群id
		parentId= getIntent().getStringExtra(PARENT_GROUP);
		//已经是讨论组成员的usernameList
		memberUsernameList = getIntent().getStringArrayListExtra(MEMBER_USERNAME_LIST);
		init();
	}
	
	//初始化
	private void init() {
		
		// Cancelling the dialog aborts the pending request through https, which is assigned just
		// below and is set before any dialog is shown.
		progress=new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			@Override
			public void doCancel() {
				https.doCancel();
			}
		});
		// mHandler is a field initialised at construction, so it already exists when handed to the
		// HTTP helper here.
		https = new MyGroupHttp(DiscussMemberAddActivity.this, mHandler);
		
		LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
		ibTitleBack.setOnClickListener(this);
		ibTitleBack.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
		tvTitle.setText(getTitle());
		RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
		vgTitleBack.setOnClickListener(this);
		
		Button btnSend = (Button) findViewById(R.id.title_btn_send);
		btnSend.setText(getString(R.string.check));
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);
		
		lvMembers = (ListView) findViewById(R.id.discuss_member_select_lv_members);
		
		moreView=this.getLayoutInflater().inflate(R.layout.load, null);
		// The footer sits at adapter index memberList.size(), right after the last member, which
		// is what onScrollStateChanged tests for.
		lvMembers.addFooterView(moreView);

		// 初始化加载当前分组的所有成员
 		memberAdapter = new DiscussGroupAdapter(this, memberList, lvMembers);
		lvMembers.setAdapter(memberAdapter);
		lvMembers.setOnScrollListener(this);
		// First page request with offset 0; later pages pass loadedNum as the offset.
		loadMoreData(0);
		
		etSearch = (EditText) findViewById(R.id.discuss_member_select_et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isActionDone = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SystemTool.hideKeyboard(etSearch);
					String keyWord = etSearch.getText().toString();
					if (keyWord.length() < 1) {
						//搜索框内容为空时，恢复列表适配器数据
						resetListAdapter();
					} else {
						//搜索内容在集合中进行匹配并将结果显示在列表中
						showSearchResult(keyWord);
						isActionDone = true;
					}
				}
				// Returns true only for a non-empty search, so an empty one still gets the
				// keyboard's default handling after the list is reset.
				return isActionDone;
			}
		});
		
		//显示删除键的背景设置
		final Drawable clearIcon = getResources().getDrawable(R.drawable.btn_clear_button);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
		// setCompoundDrawables draws with the bounds already set on each drawable, so they are
		// sized to their intrinsic dimensions first.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0 ,searchIcon.getIntrinsicWidth() ,searchIcon.getIntrinsicHeight());
		etSearch.setCompoundDrawables(searchIcon, null, null, null);
		//删除键的监听
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCancelSearch = false;
				// Index 2 is the right-hand drawable; it is only present while the box holds text,
				// so taps on an empty box are ignored.
				if (etSearch.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A release to the right of width minus right padding minus icon width
						// lands on the clear icon; e.g. width 400, padding 10, icon 40 means x
						// above 350.
						if (event.getX() > etSearch.getWidth() - etSearch.getPaddingRight()
								- clearIcon.getIntrinsicWidth()) {
							// Clearing the text fires onTextChanged, which resets the adapter to
							// the full list and clears isSearching.
							etSearch.setText("");
							etSearch.setCompoundDrawables(searchIcon, null, null, null);
							lvMembers.requestFocus();//取消搜索后将焦点移动到listView
							isCancelSearch = true;
						}
					}
				}
				return isCancelSearch;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etSearch.getText() != null) {
					if (etSearch.getText().toString().length() < 1) {
						isSearching = false;
						if (moreView!=null) {
							moreView.setVisibility(View.GONE);
						}
						
						etSearch.setCompoundDrawables(searchIcon, null, null, null);
						resetListAdapter();
					} else {
						// Every keystroke re-filters memberList, and the footer is hidden whether
						// text is added or removed.
						isSearching = true;
						if (moreView!=null) {
							moreView.setVisibility(View.GONE);
						}
						
						etSearch.setCompoundDrawables(searchIcon, null, clearIcon, null);
						showSearchResult(etSearch.getText().toString());
					}
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});		
	}
	/**
	 * Called on a successful creation reply: stores the group locally, opens its chat with the new
	 * ChatEntity under "chat_MSG", then closes this screen.
	 */
	private void createDiscussChatSuccess(GroupItem groupItem) {
		//保存群讨论组信息到本地
		GroupBean.setGroupItem(this,groupItem);
		Intent it = new Intent(this, SessionGroupTalkingActivity.class);
		Bundle extras = new Bundle();
		//创建讨论组聊天会话
		ChatBean bean=new ChatBean(this);
		ChatEntity entity = bean.createDiscusschat(this, groupItem.getId(), groupItem.getName());
		
		extras.putSerializable("chat_MSG", entity);
		it.putExtras(extras);
		startActivity(it);
		
		finish();
	}
	
	/**
	 * Removes, in place, members whose username is in memberUsernameList, so already-joined users
	 * are never offered.
	 */
	protected void filterDiscussmember(List<GroupMemberBean> list) {
		Iterator<GroupMemberBean> iterator=list.iterator();
		
		while(iterator.hasNext()){
			GroupMemberBean member = iterator.next();
			if (memberUsernameList.contains(member.getUsername())) {
				iterator.remove();
			}
		}	
	}
	
	//Handler 对象
		private Handler mHandler = new Handler() {
			// Runs on the main thread for each MyGroupHttp reply; the dialog is hidden before any
			// branch runs.
			@Override
			public void handleMessage(Message msg) {
				progress.hide();
				switch (msg.what) {
				
				// Invite succeeded: builds a local text record naming the invitees from
				// participatorName, saves it to the chat log, and broadcasts it.
				case MyGroupHttp.TO_ADD_GROUP_MEMBER:
					String record = getString(R.string.address_discuss_info_member_plus_record, participatorName);
					ChatEntity chat=new ChatEntity();
					chat.setMsgtype(0);
					chat.setGuid(Guid.getGuid());
					chat.setChatTime(new Date());
					chat.setComeMsg(true);
					chat.setContent(record);
					chat.setUsername(Agreement.getaccount(DiscussMemberAddActivity.this));
					chat.setIsgroupchat(true);
					chat.setGroupid(discussId);
					chat.setNnid(0);
					chat.setState(1);
					chat.setSex(1);
					chat.setName(ShareTool.getShareStr(DiscussMemberAddActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(DiscussMemberAddActivity.this)+ShareTool.KEY_USER_INFO_NAME_POST));
					chat.setMsgtype(1);
					chat.setGroupType(SessionType.DISCUSS.getValue());
					new ChatBean(DiscussMemberAddActivity.this).addChatLog(chat);
					
					//广播通知消息
					Intent i=new Intent("com.garratia.easync.msggroupchat");
					// The broadcast carries the record under "chat_MSG", the same key used when
					// opening a chat in createDiscussChatSuccess.
					Bundle b=new Bundle();
					b.putSerializable("chat_MSG", chat);
					i.putExtras(b);
					sendBroadcast(i);
					
					// RESULT_OK tells the caller that members were added before this screen
					// closes.
					setResult(RESULT_OK);
					finish();
					break;
				case MyGroupHttp.TO_CREATE_DISCUSS:
					//创建讨论组
					GroupItem groupItem = (GroupItem) msg.obj;
					// A null result shows the network message; otherwise code 200 opens the new
					// chat, 404 shows a fixed failure text, and any other code shows the server's
					// info text.
					if(groupItem!=null){
						switch (groupItem.getCode()) {
						case 200://创建成功
							createDiscussChatSuccess(groupItem);
							break;
						case 404://创建失败
							Toast.makeText(DiscussMemberAddActivity.this, "创建讨论组失败", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(DiscussMemberAddActivity.this, groupItem.getInfo(), Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						Toast.makeText(DiscussMemberAddActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
						
					}		
					break;
					
				// Member page reply: loadedNum grows by the raw page size before filtering, so it
				// stays a server offset; e.g. a page of 20 with 3 existing members moves loadedNum
				// by 20 but adds 17 rows.
				case MyGroupHttp.TO_GET_DISCUSS_MEMBERS_PLUS_LIST: // 获取群成员列表
					progress.hide();
					Groupgroup bean = null;
					if (msg.obj != null) {
						bean = (Groupgroup) msg.obj;
						List<GroupMemberBean> list = bean.getList();// 获取群成员列表
						if (list!=null) {
							//加载更多成功，更新当前已加载成员数
							loadedNum += list.size();
							//从list集合中删除已是讨论组成员的用户
							filterDiscussmember(list);
							// 每加载完后将新的数据添加到memberList
							memberList.addAll(list);
						// notifyDataSetChanged goes to the adapter in use; while searching that is
						// the filtered adapter, and the new rows appear when the full list is
						// restored.
						memberAdapter.notifyDataSetChanged();
						}

						// 记录分页数据
						try {
							// If any field fails to parse, the remaining ones keep their old
							// values; with count still 0 the end-of-data branch below runs.
							count = Integer.parseInt(bean.getCount());// 总记录数
							pageIndex = Integer.parseInt(bean.getPageIndex());
							pagecount = Integer.parseInt(bean.getPagecount());
							pagenum = Integer.parseInt(bean.getPagenum());
						} catch (Exception e) {
							Log.e(getClass().getName(), "没有解析到数值bean.getCount()");
						}
					}
					// 已加载数达到总记录数时停止加载
					if (loadedNum >= count) {
						// 没有更多数据时移除底部加载视图
						Toast.makeText(DiscussMemberAddActivity.this, "没有更多数据！", Toast.LENGTH_LONG)
								.show();
						// Once all records are loaded, the footer is removed and moreView is
						// nulled, so the null checks in onTextChanged skip it.
						lvMembers.removeFooterView(moreView);
						moreView = null;
					}
					Log.i(TAG, "加载更多数据");
					break;
				default:
					break;
				}
			}

		};
		
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Back icon and its surrounding area both just close the screen.
		switch (v.getId()) {
		case R.id.title_ib_back:
		case R.id.title_vg_back:
			finish();
			break;
		case R.id.title_btn_send:
			//完成选择
			StringBuilder sb = new StringBuilder();
			StringBuilder sbName = new StringBuilder();
			// Only memberList is scanned; search results hold the same member objects, so a
			// selected state stored on them counts here too.
			for (GroupMemberBean gb : memberList) {
				if (gb.Isselected()) {
					sb.append(gb.getUsername()+",");
					try {
						sbName.append(URLDecoder.decode(gb.getName(), "UTF-8")+",");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// The trailing comma is trimmed from each list, e.g. users a and b give "a,b"; the
			// decoded names go into participatorName for the invite record.
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
				sbName.deleteCharAt(sbName.length()-1);
				participatorName=sbName.toString();
				//对讨论组邀请群成员
				String code = MD5.getMD5("imei="+Agreement.getimei(this)
						+ "&username="+Agreement.getaccount(this)
						+ "&key="+Agreement.getPwd(this));
				// The request signs imei, username and key with MD5 in code, then sends the
				// discussion id, gtype=2 and the participator list.
				String params="imei="+Agreement.getimei(this)
						+ "&username="+Agreement.getaccount(this)
						+ "&id="+discussId
						+ "&gtype=2"
						+ "&participator="+sb.toString()
						+ "&code="+code
						+ "&version=1.10.2.10.0";
				// The reply arrives in mHandler as TO_ADD_GROUP_MEMBER.
				https.doPostAddGroupChatMember(params);
			}else{
				Toast.makeText(this, R.string.address_discuss_invite_info, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重设列表适配器数据为搜索前的内容
	 */
	protected void resetListAdapter() {
		// A new adapter over the full memberList replaces the search adapter, so memberAdapter
		// always refers to the adapter currently shown.
		memberAdapter = new DiscussGroupAdapter(DiscussMemberAddActivity.this, memberList, lvMembers);
		lvMembers.setAdapter(memberAdapter);
	}

	/**
	 * 将搜索结果显示在listView中
	 * @param key 搜索内容
	 */
	protected void showSearchResult(String key) {
		// The result list is emptied, then refilled by a substring match on each member's
		// HTML-decoded name; e.g. key "Li" matches "Li Na" but not "li".
		searchMemberList.removeAll(searchMemberList);
		searchMemberList.clear();
		for (GroupMemberBean data : memberList) {
			String name = Tool.decodeHtmlCode(data.getName());
			if (name.contains(key) ) {
				searchMemberList.add(data);
			}
		}
		setSearchResultAdapter();
	}

	/**
	 * 设置搜索结果适配器
	 */
	private void setSearchResultAdapter() {
		memberAdapter = new DiscussGroupAdapter(DiscussMemberAddActivity.this, searchMemberList, lvMembers);
		lvMembers.setAdapter(memberAdapter);

	}
	/**
	 * lastItem is first visible plus visible count minus one; e.g. rows 10 to 17 visible means
	 * lastItem 17, which equals memberList.size() when 17 members precede the footer.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//计算最后可以见的条目
		lastItem = firstVisibleItem+visibleItemCount-1;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(TAG, "scrollState="+scrollState);
		// Loads only when the list comes to rest with the footer as the last visible row and no
		// search is active.
		if(lastItem == memberList.size() && !(scrollState!=SCROLL_STATE_IDLE||isSearching)){
			Log.i(TAG, "拉到最底部");
			//当前已加载的成员数小于总成员数
			if(loadedNum<count){
				moreView.setVisibility(View.VISIBLE);
				loadMoreData(loadedNum);
			}
		}
	}
	
	//加载更多分页数据
	protected void loadMoreData(int page) {
		// The dialog stays up until mHandler receives the member-list reply.
		progress.show();
		https.getCreateDiscussionGroupMembershttp(parentId, discussId, page);
	}
}
