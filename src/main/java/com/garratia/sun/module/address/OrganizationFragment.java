/*
 * Displays one address-book group as a list: its sub-groups first, then its staff loaded page by
 * page, with search, refresh, load-more and an optional staff-picking mode. onActivityCreated
 * resolves the group from the host intent or SelectStaffActivity, then initData either shows a
 * supplied list or starts a fetch. All AddressBookHttp replies come back through mHandler. A
 * group-list reply chains into loadStaffList, and each staff-page reply appends to
 * mOriganizationList and caches it per group id. The counters mCurrentLoadPage and
 * mOriganizationNum and the flags isRefreshing and isLoadMore are shared between the request
 * methods and the handler.
 */
package com.garratia.sun.module.address;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.Assistant.SessionHelper;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.CreateMeetingManager;
import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.mytools._interface.OnOrganizationClickListener;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.custom.AddressBookBaseListView;
import com.garratia.sun.custom.OriganizationListView;
import com.garratia.sun.custom.SearchEditText;
import com.garratia.sun.module.index.eye.SkyEyeStuffInfoActivity;
import com.garratia.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jsondata.contact.ContactBean;
import jsondata.im.GroupItem;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.BaseFragment;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

public class OrganizationFragment extends BaseFragment<String> implements OnRefreshAndLoadListener,OnOrganizationClickListener,SearchEditText.OnSearchListener, View.OnClickListener{

	/**
	 * Intent extra key for the GroupItem to show; clickGroupItem uses the same key when opening a
	 * child group.
	 */
	public static final String EXTRA_GROUP_BEAN = "groupBean";
	/**
	 * Argument key; when it is absent the flag defaults to true, so staff are fetched with
	 * getStaffList rather than getGroupMemberhttp.
	 */
	public static final String EXTRA_IS_SYSGROUP = "EXTRA_IS_SYSGROUP";
	public static final String EXTRA_SELECT_STAFF = "isSelectStaff";
	
	private View mFragmentLayoutView;
	private OriganizationListView mOriganizationListView;
	private SearchEditText mSearchEditText;
	private BaseActivity mAttachActivity;
	private AddressBookUtil mAddressBookUtil;
	private AddressBookHttp mAddressBookHttp;
	private GroupItem mGroupBean;
	private ImageView mAllMemberCheckIV;
	private CustomProgressDialog mProgressDialog;
	private OnOrganizationClickListener mClickListener;
	/**
	 * Holds the sub-group entries first, then staff appended page by page; mOriganizationNum
	 * counts the leading group entries, so staff loaded equals size minus mOriganizationNum.
	 */
	private List<AddressBookBaseBean> mOriganizationList = new ArrayList<AddressBookBaseBean>();
	/**
	 * Pre-incremented before each request, so the first request after a reset to 0 asks for page
	 * 1.
	 */
	private int mCurrentLoadPage = 0;
	private int mOriganizationNum = 0;
	private boolean isRefreshing = false;
	private boolean isLoadMore = false;
	private boolean isSelectStaff = false;
	private boolean isSystemGroup = true;
	/**
	 * Copied from SelectStaffActivity only when the fragment has arguments, and compared against
	 * GET_SELECT_STAFF_NAME.
	 */
	private int mControllType = 0;
	
	/**
	 * Receives replies from AddressBookHttp, which gets this handler at construction, and from
	 * searchFromDB; in the staff, search and info cases arg1 == 0 marks success.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			// group list loaded
			case AddressBookHttp.GET_ADDRESS_BOOK_LIST:
				List<GroupItem> mGroupList = (List<GroupItem>) msg.obj;
				// Clearing first makes a refresh replace the groups; a null list leaves it empty,
				// yet staff loading still proceeds.
				mOriganizationList.clear();
				if(mGroupList != null){
					mOriganizationNum = mGroupList.size();
					mOriganizationList.addAll(mGroupList);
					mOriganizationListView.setList(mOriganizationList);
				}
				// Every group-list reply, initial or refresh, continues with a staff page; during
				// a refresh loadStaffList first resets the page counter.
				loadStaffList();
				break;
			// staff info from sky eye loaded
			case AddressBookHttp.GET_STAFF_INFO:
				if(msg.arg1 == 0){
					ContactBean bean = (ContactBean) msg.obj;
					Intent in = new Intent(getActivity(),SkyEyeStuffInfoActivity.class);
					in.putExtra("bean", bean);
					startActivity(in);
				}
				break;
			// staff list page loaded
			case AddressBookHttp.GET_STAFF_LIST:
				// A leaf group has no group entries to keep, so a first page or refresh replaces
				// the contents; for other groups, the groups added above stay at the head.
				if(mGroupBean.isLeaf() && !isLoadMore){
					mOriganizationList.clear();
				}
				if(msg.arg1 == 0){
					// Only the first page in name-picking mode switches the list view to
					// message-sending mode.
					if(mCurrentLoadPage == 1 && mControllType == SelectStaffActivity.GET_SELECT_STAFF_NAME){
						mOriganizationListView.setSendMessage(true);
					}
					List<StaffBean> mStaffList = (List<StaffBean>) msg.obj;
					// An empty page is taken as the end of data, so load-more is switched off.
					if(mStaffList == null || mStaffList.size() == 0){
						mOriganizationListView.setList(mOriganizationList,isRefreshing);
						mOriganizationListView.setIsLoadAll(true);
					}else if(mStaffList != null){
						mOriganizationList.addAll(mStaffList);
						mOriganizationListView.setList(mOriganizationList,isRefreshing);
						// Example: 3 groups plus 20 staff gives 23 entries, and 23 - 3 = 20; if
						// the server reports 45 staff, 20 < 45 keeps load-more enabled.
						if(mOriganizationList.size() - mOriganizationNum < mAddressBookHttp.getTotalStaffNum()){
							mOriganizationListView.setIsLoadAll(false);
						}else{
							mOriganizationListView.setIsLoadAll(true);
						}
					}
					if(isLoadMore){
						isLoadMore = false;
						mOriganizationListView.onLoadMoreComplete();
					}
					// Caches the whole list under this group's id; the failure branch below reads
					// this cache back.
					mAddressBookUtil.saveOrganizationToDB(mAttachActivity,mOriganizationList, mGroupBean.getId());
					if(isRefreshing){
						mOriganizationListView.onRefreshComplete();
						isRefreshing = false;
					}
					mProgressDialog.hide();
				}else{
					// On failure, the cached list is shown, but mOriganizationList is left
					// unchanged, so a later successful page appends to the in-memory data.
					mOriganizationListView.setList(mAddressBookUtil.getOrganizationListFromDB(mAttachActivity, mGroupBean.getId()));
					if(isLoadMore){
						isLoadMore = false;
						mOriganizationListView.onLoadMoreComplete();
					}
					if(isRefreshing){
						mOriganizationListView.onRefreshComplete();
						isRefreshing = false;
					}
					mOriganizationListView.setIsLoadAll(true);
					mProgressDialog.hide();
				}
				// Hides the list entirely when nothing is displayed.
				if(mOriganizationListView.getCount() == 0){
					mOriganizationListView.setVisibility(View.GONE);
				}else{
					mOriganizationListView.setVisibility(View.VISIBLE);
				}
				break;
			// search result
			case AddressBookHttp.SEARCH_STAFF_BY_KEY:
				if(msg.arg1 == 0){
					List<StaffBean> mResultList = (List<StaffBean>) msg.obj;
					// When a successful reply carries a null list, a toast is shown and the case
					// exits before the search-complete and dialog-hide calls below.
					if(mResultList != null){
						// Refresh stays disabled while results are shown; onSearch with an empty
						// key turns it back on.
						mOriganizationListView.setCanRefresh(false);
						mOriganizationListView.setStaffList(mResultList);
						mOriganizationListView.setSearchStaff(true);
						mOriganizationListView.setIsLoadAll(true);
					}else{
						Toast.makeText(mAttachActivity, R.string.network_not_force, Toast.LENGTH_SHORT).show();
						break;
					}
				}
				mSearchEditText.setSearchComplete();
				mProgressDialog.hide();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept because onActivityCreated looks up child views in it.
		mFragmentLayoutView = inflater.inflate(R.layout.organization_fragment_layout, null);
		return mFragmentLayoutView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws.
		mAttachActivity = (BaseActivity)getActivity();
		mAddressBookUtil = AddressBookUtil.getInstance(mAttachActivity);
		mProgressDialog = DialogUtils.getProgressDialog(mAttachActivity, getString(R.string.being_load),true,false);
		mOriganizationListView = (OriganizationListView) mFragmentLayoutView.findViewById(R.id.organization_fragment_listView);
		mSearchEditText = (SearchEditText) mFragmentLayoutView.findViewById(R.id.organization_fragment_searchET);
		mAddressBookHttp = new AddressBookHttp(mAttachActivity,mFragmentHttpUtils,mHandler);
		// Must run before initData, because it sets mGroupBean, mControllType and isSystemGroup.
		isSelectStaff();
		mOriganizationListView.setOnRefreshAndLoadListener(this);
		mSearchEditText.setOnSearchListener(this);
		mOriganizationListView.setOnOrganizationClickListener(this);
		// A null list with no history flag leads to a network fetch, unless the group is null or
		// is the latest-contacts type.
		initData(null,false);
	};

	/**
	 * Takes the group from the intent extra, falling back to SelectStaffActivity.getGroupItem().
	 * In picking mode with arguments, name-pick mode shows the all-member row and shows search
	 * only for system groups.
	 */
	private void isSelectStaff() {
		mGroupBean = (GroupItem) mAttachActivity.getIntent().getSerializableExtra(EXTRA_GROUP_BEAN);
		if(mAttachActivity instanceof SelectStaffActivity){
			isSelectStaff = true;
			if(mGroupBean == null){
				mGroupBean = ((SelectStaffActivity)mAttachActivity).getGroupItem();
			}
			Bundle bundle = getArguments();
			if(bundle != null){
				mControllType = ((SelectStaffActivity)mAttachActivity).mControllType;
				if(mControllType == SelectStaffActivity.GET_SELECT_STAFF_NAME){
					View mAllMemberView = mFragmentLayoutView.findViewById(R.id.organization_allMemberLayout);
					ImageView mAllMemberIconIV = (ImageView) mFragmentLayoutView.findViewById(R.id.origanizaiton_headIcon);
					mAllMemberCheckIV = (ImageView) mFragmentLayoutView.findViewById(R.id.origanizaiton_arrowFlag);
					TextView mAllMemberNameTV = (TextView) mFragmentLayoutView.findViewById(R.id.origanizaiton_name);
					mAllMemberIconIV.setImageResource(R.drawable.grouphead);
					mAllMemberNameTV.setText("@全体成员");
					mAllMemberCheckIV.setVisibility(View.GONE);
					mAllMemberView.setOnClickListener(this);
					mAllMemberView.setVisibility(View.VISIBLE);
					if(new SessionHelper(mAttachActivity).isSystemGroup(mGroupBean.getGroupType())){
						mSearchEditText.setVisibility(View.VISIBLE);
					}else{
						mSearchEditText.setVisibility(View.GONE);
					}
				}
				isSystemGroup = bundle.getBoolean(EXTRA_IS_SYSGROUP,true);
			}
		}
		if(mGroupBean == null && isSelectStaff){
			mGroupBean = ((SelectStaffActivity)mAttachActivity).getGroupItem();
		}
	}
	
	private void setTitleName(){
		// In picking mode the title is left to the host activity.
		if(mGroupBean != null && !isSelectStaff){
			mAttachActivity.setTitle(mGroupBean.getName());
		}
	}
	
	private void initData(List<AddressBookBaseBean> list,boolean isLoadHistory){
		// Resets paging so the next fetch starts at page 1 and no group entries are counted.
		mCurrentLoadPage = 0;
		mOriganizationNum = 0;
		if(mAttachActivity instanceof SelectStaffActivity){
			mOriganizationListView.setSelectStaffList(((SelectStaffActivity)mAttachActivity).getSelectStaffList());
			isSelectStaff = true;
		}else{
			isSelectStaff = false;
		}
		setTitleName();
		mOriganizationListView.setSelectStaff(isSelectStaff);
		// History navigation, a missing group and latest contacts display the supplied list
		// without any request.
		if(isLoadHistory || mGroupBean == null || mGroupBean.getGroupType() == AddressBookUtil.LATEST_CONTACTS){
			if(ListUtils.isEmpty(list)){
				// With an empty or null list, load-more is disabled because there are no pages to
				// request.
				mOriganizationListView.setCanLoadMore(false);
				mOriganizationListView.setList(list);
			}else{
				if(mOriganizationListView.getVisibility() != View.VISIBLE){
					mOriganizationListView.setVisibility(View.VISIBLE);
				}
				mOriganizationListView.setList(list);
			}
		}else{
			mProgressDialog.show();
			// Leaf groups go straight to staff paging; otherwise the group-list reply chains into
			// loadStaffList from the handler.
			if(mGroupBean.isLeaf()){
				loadStaffList();
			}else{
				mAddressBookHttp.getGroupList(String.valueOf(mGroupBean.getGroupType()),mGroupBean.getId());
			}
		}
	}
	
	/**
	 * Lets the host switch this fragment to another group, such as a history entry. isSystemGroup
	 * is recomputed from the group type, checked staff are cleared, and the list is reloaded. It
	 * needs onActivityCreated to have run first.
	 */
	public void setGroupBean(SelectStaffActivity.HistoryGroupBean historyGroupBean,boolean isLoadHistory) {
		this.mGroupBean = historyGroupBean.getGroupItem();
		this.isSystemGroup = new SessionHelper(mAttachActivity).isSystemGroup(mGroupBean.getGroupType());
		mOriganizationListView.clearSelectStaffList();
		initData(historyGroupBean.getList(),isLoadHistory);
	}

	@Override
	public void onLoadMore() {
		// Blocks a second page request while one is in flight; the flag is cleared when a
		// staff-page reply arrives.
		if(!isLoadMore){
			isLoadMore = true;
			loadStaffList();
		}
	}

	@Override
	public void onRefresh() {
		// Makes the next loadStaffList restart at page 1; the staff reply clears the flag.
		isRefreshing = true;
		mAddressBookHttp.getGroupList(String.valueOf(mGroupBean.getGroupType()), mGroupBean.getId());
	}
	
	private void loadStaffList(){
		if(isRefreshing){
			mCurrentLoadPage = 0;
		}
		// System groups page through getStaffList by type and id; other groups page through
		// getGroupMemberhttp by id.
		if(isSystemGroup){
			mAddressBookHttp.getStaffList(mGroupBean.getGroupType(), mGroupBean.getId(),++mCurrentLoadPage);
		}else{
			mAddressBookHttp.getGroupMemberhttp(mGroupBean.getId(), ++mCurrentLoadPage);
		}
	}

	@Override
	protected void requestSuccess(ResponseInfo<String> arg0, int arg1) {
		
	}

	@Override
	protected void requestFailure(HttpException arg0, String arg1, int arg2) {
		
	}
	
	/**
	 * Opens the child group in a new OriganizationActivity; while forwarding, it is started for a
	 * result so a picked staff member can come back.
	 */
	private void clickGroupItem(GroupItem bean){
		Intent intent = new Intent(mAttachActivity,OriganizationActivity.class);
		intent.putExtra(OrganizationFragment.EXTRA_GROUP_BEAN, bean);
		if(AddressBookUtil.isForwardSelectStaff){
			startActivityForResult(intent, AddressBookUtil.START_ORIGANIZATION_GET_STAFF);
		}else{
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		final AddressBookBaseBean bean = mOriganizationListView.getBaseBean(position);
		// In picking mode with a listener attached, the click is delegated entirely.
		if(isSelectStaff && mClickListener != null){
			mClickListener.onItemClick(arg0,view,position,id);
		}else{
			if(bean.isStaff()){
				if(AddressBookUtil.isForwardSelectStaff){
					String mMessageType = CreateMeetingManager.getInstance().getForwardMessageType();
					String mMessage = CreateMeetingManager.getInstance().getForwardMessageMessage();
					// For image forwards, a fixed confirmation text replaces the message body in
					// the dialog.
					mMessage = mMessageType.equals("image")?"确认转发":mMessage;
					CommonPopupDialog mPopupDialog = new CommonPopupDialog(mAttachActivity, getString(R.string.forwarding_hint), mMessage, getString(R.string.cancel), getString(R.string.check), new CommonPopupDialog.CommonPopupDialogListener() {
						
						@Override
						public void onRightClick(View v) {
							// Only the right button acts; the left button just dismisses.
							mAddressBookUtil.clickStaffItem(mAttachActivity, (StaffBean)bean);
						}
						
						@Override
						public void onLeftClick(View v) {
							
						}
					});
					mPopupDialog.show(bean);
				}else{
					// Sky-eye groups fetch staff details over the network; the GET_STAFF_INFO
					// reply opens SkyEyeStuffInfoActivity.
					if(mGroupBean.isFromSkyEye()){
						StaffBean mStaffBean = (StaffBean)bean;
						mAddressBookHttp.getStuffInfoFromSkyEye(mStaffBean.getStaffMemberNum());
					}else{
						mAddressBookUtil.clickStaffItem(mAttachActivity, (StaffBean)bean);
					}
				}
			}else{
				clickGroupItem((GroupItem)bean);
			}
		}
	}

	@Override
	public void onCheckBoxClick(AddressBookBaseListView arg0, View arg1,AddressBookBaseBean bean) {
		if(mClickListener != null){
			// Passes this fragment's list view to the listener instead of the one it received.
			mClickListener.onCheckBoxClick(mOriganizationListView, arg1, bean);
		}
	}

	@Override
	protected String getFragmentName() {
		return null;
	}
	
	public void setOnOrganizationClickListener(OnOrganizationClickListener listener){
		this.mClickListener = listener;
	}
	
	public interface OnCheckBoxClickListener{
		
		public void onCheckBoxClick(AddressBookBaseListView listView,View view,AddressBookBaseBean bean);
	}

	@Override
	public void onSearch(EditText editT, CharSequence oldKey) {
		// Index 2 of getCompoundDrawables is the right-hand drawable; the full list is restored
		// only when that drawable is present.
		Drawable mDelectDrawable = editT.getCompoundDrawables()[2];
		if(TextUtils.isEmpty(oldKey)){
			mOriganizationListView.setCanRefresh(true);
			if(mDelectDrawable != null){
				mOriganizationListView.setSearchStaff(false);
				mOriganizationListView.setList(mOriganizationList);
			}
		}else{
			String mKey = oldKey.toString();
			mOriganizationListView.setSearchStaff(true);
			// Online, the server is searched within this group; offline, the local database is
			// searched and given mHandler for its reply.
			if(NetUtil.isConnect(mAttachActivity)){
				try {
					mAddressBookHttp.searchStaff(mKey, mGroupBean.getId(), mGroupBean.getGroupType());
				} catch (UnsupportedEncodingException e) {
					// An encoding failure is only printed, so no reply reaches the handler and the
					// search and dialog states stay as they are.
					e.printStackTrace();
				}
			}else{
				mAddressBookUtil.searchFromDB(mAttachActivity, mKey, mHandler);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.organization_allMemberLayout:
			SelectStaffActivity mSelectStaffActivity = ((SelectStaffActivity)mAttachActivity);
			List<SelectStaffBean> mSelectStaffList = mSelectStaffActivity.getSelectStaffList();
			if(mSelectStaffList != null){
				mSelectStaffList.clear();
				mSelectStaffList.add(new SelectStaffBean(new StaffBean("全体成员", "00000", true, mGroupBean.getName()), mAllMemberCheckIV));
			}
			mAddressBookUtil.setSelectStaffList(mSelectStaffList);
			mSelectStaffActivity.setResult(SelectStaffActivity.RESULT_OK);
			mSelectStaffActivity.finish();
			break;
		}
	}

	
}
