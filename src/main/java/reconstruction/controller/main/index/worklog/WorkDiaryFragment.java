/*
 * Shows one staff member's work-diary categories for a chosen day and unit. The user can pick the
 * day and the unit or staff entry, open or create diaries, and upload diaries that were never
 * sent. Loading starts from the local database and then, when online, refetches units and
 * categories over the network. The chain runs init → setOrgUsers → loadDiaryCategoryList →
 * onDBSuccess → loadInterOrgList → requestSuccess → getDiaryCategroyListResult, which merges
 * unsent local diaries into the network categories and saves them. mStaffDiaryCategoriesBean,
 * mSelectOrgUsersBean, mSelectStaffBean and mSelectDate form the state every handler reads.
 * onActivityResult patches that state from child screens, redraws the list and saves it again.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.worklog.util.WorkLogHttpUtil;
import reconstruction.controller.shared.BaseFragment;
import reconstruction.model.address.StaffBean;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.model.main.index.worklog.StaffDiaryCategoriesBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.main.index.worklog.DiaryTypeListView;
import reconstruction.view.main.index.worklog.ProjectPersonDialog;
import reconstruction.view.main.index.worklog.TriangleIconTextView;

/**
 * The host must be a WorkLogMainActivity, because setOrgUsers casts getActivity() to it to reach
 * its upload button.
 */
public class WorkDiaryFragment extends BaseFragment<String> implements ExpandableListView.OnChildClickListener,OnRefreshAndLoadListener,
	DoubleButtonDialog.OnButtonClickListener,DialogInterface.OnDismissListener,View.OnClickListener,DiaryTypeListView.OnChildIconClickListener, WorkLogHttpUtil.OnLoadListener{
	private static final String TAG = "WorkDiaryFragment";
	/**
	 * Has the same value as Activity.RESULT_OK, which onActivityResult compares against.
	 */
	private static final int RESULT_OK = -1;
    private static final String DATE_FORMATE = "yyyy-MM-dd";
    
    /**
     * Request codes for child activities that onActivityResult dispatches on; the
     * construction-content screen uses the literal 3 instead.
     */
    private static final int REQUEST_CREATE_WORKLOG = 111;
    private static final int REQUEST_VIEW_WORKLOG = 112;
    private static final int REQUEST_SET = 113;
    private static final int REQUEST_VIEW_DIARY_LIST = 114;
    
    
	private TriangleIconTextView mDatePickerSB;
	private TriangleIconTextView mOrgUsersSB;
	/**
	 * Inflated once and kept across view re-creation; see onCreateView.
	 */
	private View mParentView;
    private DiaryTypeListView mCategoriesListView;
    private DiaryCategoryBean mDiaryCategoryBean;
    private WorkLogHttpUtil mLogHttpUtil;
	
	/**
	 * Starts as today in init, and is sent on as a yyyy-MM-dd string or as epoch milliseconds
	 * depending on the target screen.
	 */
	private Date mSelectDate;
	private OrgUsersBean mSelectOrgUsersBean;//选择的单位对象
	/**
	 * Null when no categories are known; onActivityResult and the upload confirmation both stop on
	 * null.
	 */
	private StaffDiaryCategoriesBean mStaffDiaryCategoriesBean;//选择的组织下的工作日志集合
	/**
	 * Staff entry chosen inside mSelectOrgUsersBean; its member number is the account whose
	 * diaries are loaded.
	 */
	private StaffBean mSelectStaffBean;
	private DatePickerDialog mDateSelectDialog;
	private ProjectPersonDialog mOrgUsersDialog;
	/**
	 * Group and child position of the last clicked category, set by onChildClick and
	 * onClickIconClick and read back when a created diary or construction entry returns.
	 */
	private int mClickGroupIndex;
	private int mClickChildIndex;
	/**
	 * Kept as one list object that is cleared and refilled, so a picker dialog built from it sees
	 * the latest units.
	 */
	ArrayList<OrgUsersBean> mOrgUsersList = new ArrayList<OrgUsersBean>();
	/**
	 * Set while a pull-to-refresh runs, so a second pull is ignored and loadComplete or
	 * requestFailure can end the refresh animation.
	 */
	private boolean isRefreshing = false;
	private CustomHttpUtils mHttpUtils;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here, before any view exists, because init already issues requests through
		// callBack; the same helper is shared with WorkLogHttpUtil, whose results come back
		// through onSuccess.
		mHttpUtils = new CustomHttpUtils<String>(activity);
		
		mLogHttpUtil = new WorkLogHttpUtil(activity,mHttpUtils);
		mLogHttpUtil.setOnLoadListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its load chain are built only once; when the fragment is shown again, the
		// cached view is first removed from its old parent, since a view can have only one parent.
		if(mParentView == null){
			init(inflater);
		}else{
			ViewGroup viewParent = (ViewGroup)mParentView.getParent();
			if(viewParent != null){
				viewParent.removeAllViews();
			}
		}
		return mParentView;
	}
	
	@Override
	protected void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
		// Parsed up front but used only by the creatable-check and upload cases; the other cases
		// parse responseInfo.result themselves.
		JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
		switch (requestCode) {
		case StaffDiaryCategoriesBean.GET_DIARY_CATEGORIES:
			// A late network reply is dropped when the fragment is no longer visible or attached,
			// so the list and dialogs are not touched.
			if(isVisible() && isAdded()){
				getDiaryCategroyListResult(responseInfo);
			}
			break;
		case OrgUsersBean.GET_ORG_USERS_LIST:
			try {
				if(isVisible()){
					List<OrgUsersBean> orgUsersList = OrgUsersBean.getOrgUsersList(getActivity(), responseInfo.result);
					// true marks the units as network data, so an empty answer ends loading with a
					// hint instead of asking the network again.
					setOrgUsers(orgUsersList,true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DiaryBean.CHECK_CREATEABLE_STATE:
			try {
				// A JSONException here, such as a missing isEffective key, is only logged, so no
				// worklog screen opens and no hint appears.
				checkCreateableReuslt(jsonObject);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DiaryCategoryBean.UPLOAD_ALL_DIARY:
			uploadAllDiaryResult(jsonObject);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void requestFailure(HttpException exception, String msg,
			int requestCode) {
		// The toast appears only when a connection exists, that is, when the request itself failed
		// rather than the device being offline; the progress dialog is hidden in every case.
		if(isRefreshing){
			if(HttpAgreement.isConnect(getActivity())){
				Toast.makeText(getActivity(), R.string.refresh_failure, Toast.LENGTH_SHORT).show();
			}
			isRefreshing = false;
			mCategoriesListView.onRefreshComplete();
		}
		DialogUtils.hideDialog(mProgressDialog);
	}
	
	/**
	 * One callback serves both database reads and HTTP requests; the requestCode it sees tells
	 * which request answered, and network replies are forwarded to requestSuccess and
	 * requestFailure.
	 */
	private CallBack<String> callBack = new CallBack<String>(){
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			requestSuccess(responseInfo,requestCode);
		}
		
		@Override
		public void onFailure(HttpException exception, String msg) {
			super.onFailure(exception, msg);
			requestFailure(exception,msg,requestCode);
		}
		
		@Override
		public void onDBSuccess(List<Object[]> dataList) {
			List<OrgUsersBean> orgUsersList;
			switch (requestCode) {
			case StaffDiaryCategoriesBean.GET_DIARY_CATEGORIES:
				if(!ListUtils.isEmpty(dataList)){
					mStaffDiaryCategoriesBean = StaffDiaryCategoriesBean.change(dataList);
				}else{
					mStaffDiaryCategoriesBean = null;
				}
				// Offline, the local categories are final and are shown at once; online, they are
				// only kept so getDiaryCategroyListResult can merge them into the network answer.
				if(!HttpAgreement.isConnect(getActivity())){
					mCategoriesListView.setList(mStaffDiaryCategoriesBean != null?mStaffDiaryCategoriesBean.getDiaryTypeList():null);
				}
				// The chain continues either way: when connected, loadInterOrgList refetches
				// units, which leads to a network category load; offline, it just ends loading.
				loadInterOrgList();
				break;
			case OrgUsersBean.GET_ORG_USERS_LIST:
				orgUsersList = OrgUsersBean.change(dataList);
				if(isVisible() && !isDetached() && !isRemoving()){
					// false marks the units as local data, so an empty local list falls through to
					// a network fetch.
					setOrgUsers(orgUsersList,false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void init(LayoutInflater inflater) {
		// Inflated with no parent; onCreateView returns it for the container to attach.
		mParentView = inflater.inflate(R.layout.fragment_workdiary, null);
		mProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.being_load), true, false);
		
		mDatePickerSB = (TriangleIconTextView)mParentView.findViewById(R.id.worklog_main_datePicker);
		mOrgUsersSB = (TriangleIconTextView)mParentView.findViewById(R.id.worklog_main_orgUsersPicker);
		mCategoriesListView = (DiaryTypeListView)mParentView.findViewById(R.id.worklog_main_listView);
		mCategoriesListView.setCanRefresh(true);
		mCategoriesListView.setOnChildIconClickListener(this);
		
		mSelectDate = new Date();
		// The picker label and all requests use the yyyy-MM-dd form of the date.
		mDatePickerSB.setText(DateTool.getTime(mSelectDate, DATE_FORMATE));
		
		
		// Starts the load chain with the units stored for the logged-in account; the dialog stays
		// up until loadComplete, requestFailure or the early return in loadDiaryCategoryList hides
		// it.
		mProgressDialog.show();
		OrgUsersBean.getLocalOrgUsersList(getActivity(),callBack,Agreement.account);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mOrgUsersSB.setOnClickListener(this);
		mDatePickerSB.setOnClickListener(this);
		
		mCategoriesListView.setOnChildClickListener(this);
		mCategoriesListView.setOnRefreshAndLoadListener(this);
		
	}
	
	private void createWorklog(){
		// Needs a selected unit; mDiaryCategoryBean is the category chosen in onClickIconClick,
		// and the create date goes over as epoch milliseconds.
		if(mSelectOrgUsersBean == null || !isVisible()){
			return;
		}
		Intent intent = new Intent(getActivity(),WorkLogCreateOrEditActivity.class);
		intent.putExtra("extra_controll_type", WorkLogBaseActivity.CREATE_WORKLOG);
		intent.putExtra("diaryCategoryBean", mDiaryCategoryBean);
		intent.putExtra("extra_create_date", mSelectDate.getTime());
		intent.putExtra("extra_org_user_bean",mSelectOrgUsersBean);
		startActivityForResult(intent,REQUEST_CREATE_WORKLOG);
	}
	
	public void startSettingActivity(){
		if(getActivity() != null ){
			// The type list is handed over through a static field rather than the intent, so
			// SettingActivity receives this same list object; on RESULT_OK, onActivityResult saves
			// and redraws it.
			if(mStaffDiaryCategoriesBean != null && !ListUtils.isEmpty(mStaffDiaryCategoriesBean.getDiaryTypeList())){
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				SettingActivity.mDiaryTypeList = mStaffDiaryCategoriesBean.getDiaryTypeList();
				// The project id is null when no unit is chosen.
				intent.putExtra("EXTRA_PROJECT_ID", mSelectOrgUsersBean == null?null:mSelectOrgUsersBean.getId());
				startActivityForResult(intent,REQUEST_SET);
				
			}else{
				ToastManager.showShort(getActivity(), R.string.worklog_type_empty_hint);
			}
		}
	}
	
	/**
	 * 查看工作日志
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		List<DiaryTypeBean> list = mCategoriesListView.getList();
		DiaryTypeBean typeBean = list.get(groupPosition);
		DiaryCategoryBean categoryBean = typeBean.getDiaryCategoryList().get(childPosition);
		// Stored so viewWorklogListResult can put the returned type back at the same group
		// position.
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		
		Intent intent = new Intent();
		intent.putExtra("extra_org_user_bean",mSelectOrgUsersBean);
		intent.putExtra("EXTRA_TYPE_BEAN", typeBean);
		// An empty account string is sent when no staff entry is chosen.
		intent.putExtra("EXTRA_USER_ACCOUNT", mSelectStaffBean == null ? "":mSelectStaffBean.getStaffMemberNum());
		intent.putExtra("EXTRA_CLICK_INDEX", childPosition);
		// Construction categories open a content list that takes the date as a yyyy-MM-dd string;
		// other categories open a diary list that takes epoch milliseconds.
		if(categoryBean.isContruction()){
			intent.setClass(getActivity(), ConstructionContentListActivity.class);
			intent.putExtra("extra_create_date",DateTool.getTime(mSelectDate, DATE_FORMATE));
		}else{
			intent.setClass(getActivity(), DiaryListActivity.class);
			intent.putExtra("extra_create_date",mSelectDate.getTime());
		}
		startActivityForResult(intent, REQUEST_VIEW_DIARY_LIST);
		
		// Returning true marks the click as handled by this listener.
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered only on the upload progress dialog, so closing it after an upload saves the
		// changed upload states and redraws the list.
		updateData();
	}
	
	/**
	 * 保存到数据库并刷新视图
	 */
	private void updateData() {
		// insertDB needs the unit id and date along with the categories, so nothing is saved or
		// drawn without them.
		if(mStaffDiaryCategoriesBean == null || mSelectOrgUsersBean == null){
			return;
		}
		StaffDiaryCategoriesBean.insertDB(getActivity(),mStaffDiaryCategoriesBean,mSelectOrgUsersBean.getId(),mSelectDate);
		mCategoriesListView.setList(mStaffDiaryCategoriesBean.getDiaryTypeList());
	}
	
	private void loadDiaryCategoryList(boolean isConnect){
		try {
			// Without a selected unit and staff entry, for example when no staff entry matched the
			// stored membership number, loading stops here and only the progress dialog is hidden.
			if(mSelectOrgUsersBean == null || mSelectStaffBean == null){
				DialogUtils.hideDialog(mProgressDialog);
				return;
			}
			// Both paths answer through callBack with GET_DIARY_CATEGORIES: the network path in
			// requestSuccess, the local path in onDBSuccess.
			if(isConnect){
				StaffDiaryCategoriesBean.getInterDiaryCategoryList(getActivity(),mHttpUtils,callBack,DateTool.getTime(mSelectDate, DATE_FORMATE), 
						mSelectOrgUsersBean.getId(),mSelectStaffBean.getStaffMemberNum(),false);
			}else{
				StaffDiaryCategoriesBean.getLocalDiaryCategories(getActivity(), mSelectStaffBean.getStaffMemberNum(), mSelectOrgUsersBean.getId(), 
						DateTool.getTime(mSelectDate, DATE_FORMATE), callBack);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onRefresh() {
		// A pull that arrives while one is already running is ignored.
		if(isRefreshing){
			return;
		}
		isRefreshing = true;
		// Reads the local categories first; onDBSuccess then continues to the network refresh when
		// connected.
		loadDiaryCategoryList(false);

	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onLeftButtonClick(View v) {
		
	}
	
	@Override
	public void onRightButtonClick(View v) {
		// The upload stops with a toast when there are no categories, no unit is chosen, or
		// getUnUploadDiaryNum counts zero unsent diaries.
		if(mStaffDiaryCategoriesBean == null){
			Toast.makeText(getActivity(), "该用户没有对应的日志分类", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mSelectOrgUsersBean == null){
			Toast.makeText(getActivity(), "未选择用户", Toast.LENGTH_SHORT).show();
			return;
		}
		int unUploadDiaryCount = DiaryTypeBean.getUnUploadDiaryNum(mStaffDiaryCategoriesBean.getDiaryTypeList());
		if(unUploadDiaryCount == 0){
			Toast.makeText(getActivity(), "无未上传日记", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new progress dialog showing 0 of 0 is passed to uploadAllDiary; its dismiss listener
		// makes onDismiss save and redraw once the upload ends.
		mProgressDialog = DialogUtils.getProgressDialog(getActivity(), 
				getString(R.string.being_upload_num,0,0), true, false);
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.show();
		DiaryTypeBean.uploadAllDiary(getActivity(),mHttpUtils,callBack,mSelectOrgUsersBean.getId(),mStaffDiaryCategoriesBean.getDiaryTypeList(),mProgressDialog);
	}
	
	private void createDateDialog(){
		// Built once and reused on later clicks; the chosen date is read from the DatePicker view
		// itself.
		mDateSelectDialog = DialogUtils.getDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mSelectDate = DateTool.getDate(view);
				mDatePickerSB.setText(DateTool.getTime(mSelectDate, DATE_FORMATE));
				mProgressDialog = DialogUtils.getProgressDialog(getActivity(),getString(R.string.being_load), true, false);
				mProgressDialog.show();
				// A new day loads the local categories first, and the chain refreshes from the
				// network when connected.
				loadDiaryCategoryList(false);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.worklog_main_datePicker){
			if(mDateSelectDialog == null){
				createDateDialog();
			}
			mDateSelectDialog.show();
		}else if(v.getId() == R.id.worklog_main_orgUsersPicker){
			// With no units there is nothing to choose, so a hint is shown; otherwise a fresh
			// dialog is built each time, opened at position 0.
			if(ListUtils.isEmpty(mOrgUsersList)){
				Toast.makeText(getActivity(), R.string.not_join_project, Toast.LENGTH_LONG).show();
			}else{
				createOrgUsersDialog(0);
				mOrgUsersDialog.show();
			}
		}
		
	}
	
	/**
	 * Keeps an existing selection whose staff entry has a name. Otherwise it picks, in list order,
	 * the first unit containing a staff entry whose member number equals the stored membership
	 * number. If none matches, the selection stays null and the label is left as it was.
	 */
	private void setOrgUsers(){
		String membershipNum = SPAgreement.getInstance(getActivity()).getMembershipNum();
		if(mSelectOrgUsersBean == null || mSelectStaffBean == null || TextUtils.isEmpty(mSelectStaffBean.getName())){
			if(ListUtils.isEmpty(mOrgUsersList)){
				return;
			}
			// The label lets a match leave both loops at once, so the first match wins.
			outer:
			for(int i = 0;i < mOrgUsersList.size();i++){
				OrgUsersBean item = mOrgUsersList.get(i);
				List<StaffBean> staffList = item.getStaffList();
				for(int j = 0;j < staffList.size();j++){
					StaffBean staffBean = staffList.get(j);
					if(staffBean.getStaffMemberNum().equals(membershipNum)){
						mSelectOrgUsersBean = mOrgUsersList.get(i);
						mSelectStaffBean = staffList.get(j);
						break outer;
					}
				}
			}
		}
		setOrgUsersText(mSelectOrgUsersBean,mSelectStaffBean);
	}
	
	private void setOrgUsersText(OrgUsersBean mSelectOrgUsersBean,StaffBean staffBean) {
		if(mSelectOrgUsersBean ==null || staffBean == null){
			return;
		}
		// The label reads staff name, a slash, then unit name, e.g. "Staff/Unit".
		mOrgUsersSB.setText(staffBean.getName()+"/"+mSelectOrgUsersBean.getName());
	}
	
	private void setOrgUsers(List<OrgUsersBean> orgUsersList, boolean isLoadInter){
		WorkLogMainActivity activity = (WorkLogMainActivity) getActivity();
		// An empty network list means the account is in no project: loading ends, the host's
		// upload button stops taking clicks and the list is cleared. An empty local list asks the
		// network instead.
		if(ListUtils.isEmpty(orgUsersList)){
			if(isLoadInter){
				Toast.makeText(activity, R.string.not_join_project, Toast.LENGTH_SHORT).show();
				
				if(activity != null){
					activity.mUploadButton.setClickable(false);
				}
				DialogUtils.hideDialog(mProgressDialog);
				mCategoriesListView.setList(null);
			}else{
				loadInterOrgList();
			}
		}else{
			// Refilled in place so the picker sees the new units; categories are then loaded from
			// the same source the units came from.
			mOrgUsersList.clear();
			mOrgUsersList.addAll(orgUsersList);
			setOrgUsers();
			loadDiaryCategoryList(isLoadInter);
		}
	}
	
	
	
	private void createOrgUsersDialog(int showPosition) {
		mOrgUsersDialog = new ProjectPersonDialog(getActivity(),showPosition,mOrgUsersList);
		mOrgUsersDialog.setOnSelectItemListener(new ProjectPersonDialog.OnSelectItemListener() {
			
			@Override
			public void onSelectItem(OrgUsersBean org,StaffBean staffBean) {
				// Choosing a unit and staff entry loads that account's local categories, and the
				// network refresh follows as in onDBSuccess.
				mProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.being_load), true, false);
				mProgressDialog.show();
				mSelectOrgUsersBean = org;
				mSelectStaffBean = staffBean;
				setOrgUsersText(mSelectOrgUsersBean,mSelectStaffBean);
				loadDiaryCategoryList(false);
			}
		});
		
		// Shown as a bottom sheet spanning the full screen width and half its height.
		WindowManager.LayoutParams lp = mOrgUsersDialog.getWindow().getAttributes();
		mOrgUsersDialog.getWindow().setGravity(Gravity.BOTTOM);
		lp.width = DeviceUtils.getDeviceWid(getActivity());
		lp.height = DeviceUtils.getDeviceHei(getActivity())/2;
		mOrgUsersDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Picks the toast from the local state after the upload, not from the reply contents. Any
	 * diary with empty content, any diary not marked uploaded or lacking a server id, or any
	 * construction entry still edited or local counts as a failure. Example: a category with one
	 * uploaded diary that has an id, plus one diary with empty content, gives the empty-content
	 * message.
	 */
	private void uploadAllDiaryResult(JSONObject jsonObject) {
		boolean isAllUploadSuccess = true;
		boolean isContentEmpty = false;
		List<DiaryTypeBean> diaryTypeBeans = mStaffDiaryCategoriesBean.getDiaryTypeList();
		for(DiaryTypeBean typeBean:diaryTypeBeans){
			if(typeBean == null){
				continue;
			}
			List<DiaryCategoryBean> categoryBeans = typeBean.getDiaryCategoryList();
			for(DiaryCategoryBean categoryBean:categoryBeans){
				if(ListUtils.isEmpty(categoryBean.getDiaryList()) &&
						ListUtils.isEmpty(categoryBean.getCcCategoryList())){
					continue;
				}
				if(!ListUtils.isEmpty(categoryBean.getDiaryList())){
					List<DiaryBean> diaryBeans = categoryBean.getDiaryList();
					for(DiaryBean diaryBean:diaryBeans){
						if(TextUtils.isEmpty(diaryBean.getDiaryContent())) {
							isContentEmpty = true;
							isAllUploadSuccess = false;
							// Stops at the first bad diary in this category; later categories are
							// still scanned and can still set isContentEmpty.
							break;
						}
						if(!diaryBean.isUpload() || TextUtils.isEmpty(diaryBean.getDiaryId())){
							isAllUploadSuccess = false;
							break;
						}
					}
				}
				if(isHasUnuploadCCDiary(categoryBean)){
					isAllUploadSuccess = false;
				}
			}
		}
		// Success also needs a non-null reply object.
		if(jsonObject != null && isAllUploadSuccess){
			Toast.makeText(getActivity(), "所有未上传的日记上传成功！", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), isContentEmpty?"有部分没有填写日记内容，上传失败":"有部分日记上传失败", Toast.LENGTH_SHORT).show();
		}
		DialogUtils.hideDialog(mProgressDialog);
	}

	/**
	 * Returns true as soon as one construction entry is marked edited or local; returns false for
	 * a null category or an empty list.
	 */
	private boolean isHasUnuploadCCDiary(DiaryCategoryBean categoryBean) {
		boolean result = false;
		if(categoryBean != null && !ListUtils.isEmpty(categoryBean.getCcCategoryList())){
			List<CCCategoryBean> list = categoryBean.getCcCategoryList();
			for(CCCategoryBean ccCategoryBean:list){
				if(ccCategoryBean.isEdit() || ccCategoryBean.isLocalDiary()){
					return true;
				}
			}
		}
		return result;
	}

	private void checkCreateableReuslt(JSONObject jsonObject)throws Resources.NotFoundException, JSONException{
		// Creating is allowed only when the reply's isEffective equals 1; a null reply or any
		// other value shows the out-of-date hint.
		if(jsonObject == null || jsonObject.getInt("isEffective") != 1){
			Toast.makeText(getActivity(), R.string.worklog_outdate_create_info, Toast.LENGTH_SHORT).show();
		}else{
			createWorklog();
		}
	}
	
	/**
	 * 用本地分类的日记数据更新网络分类中对应的分类
	 * @param categoriesBean
	 * @param localTypeBean 
	 * @param localCategoryBean
	 * @return 找到并更新的网络分类，没有找到返回null
	 */
	public DiaryCategoryBean updateInterCategoryBean(StaffDiaryCategoriesBean categoriesBean,DiaryTypeBean localTypeBean,DiaryCategoryBean localCategoryBean){
		if(categoriesBean == null || localCategoryBean == null || localTypeBean == null){
			return null;
		}
		String localTypeId = localTypeBean.getId();
		String localCategoryId = localCategoryBean.getId();
		List<DiaryTypeBean> typeList = categoriesBean.getDiaryTypeList();
		for(DiaryTypeBean typeBean:typeList){
			if(typeBean == null || ListUtils.isEmpty(typeBean.getDiaryCategoryList())){
				continue;
			}
			// Matches first by type id, then by category id within that type. The matched network
			// category takes over the local diary and construction lists and a recomputed count,
			// so unsent local work survives the refresh.
			if(localTypeId.equals(typeBean.getId())){
				List<DiaryCategoryBean> categoryList = typeBean.getDiaryCategoryList();
				for(DiaryCategoryBean categoryBean:categoryList){
					if(categoryBean != null && localCategoryId.equals(categoryBean.getId())){
						categoryBean.setInterDiaryNum(calculateDiaryNum(categoryBean,localCategoryBean));
						categoryBean.setDiaryList(localCategoryBean.getDiaryList());
						categoryBean.setCcCategoryList(localCategoryBean.getCcCategoryList());
						return categoryBean;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds to the network count one per local diary that is neither uploaded nor has a server id.
	 * Construction entries are counted only when the diary list is empty, one per entry that is
	 * both edited and local. Example: a network count of 3 with local diaries [not uploaded, no
	 * id] and [uploaded, id] gives 4.
	 */
	private int calculateDiaryNum(DiaryCategoryBean interCategoryBean,
			DiaryCategoryBean localCategoryBean) {
		int interDiaryNum = interCategoryBean.getInterDiaryNum();
		if(localCategoryBean != null){
			if(!ListUtils.isEmpty(localCategoryBean.getDiaryList())){
				List<DiaryBean> localDiaryList = localCategoryBean.getDiaryList();
				for(DiaryBean localDiaryBean:localDiaryList){
					if(localDiaryBean == null){
						continue;
					}
					if(!localDiaryBean.isUpload() && TextUtils.isEmpty(localDiaryBean.getDiaryId())){
						interDiaryNum ++;
					}
				}
			}else if(localCategoryBean.isContruction()){
				if(!ListUtils.isEmpty(localCategoryBean.getCcCategoryList())){
					List<CCCategoryBean> list = localCategoryBean.getCcCategoryList();
					for(CCCategoryBean ccCategoryBean:list){
						if(ccCategoryBean == null){
							continue;
						}
						if(ccCategoryBean.isEdit() && ccCategoryBean.isLocalDiary()){
							interDiaryNum ++;
						}
					}
				}
			}
		}
		return interDiaryNum;
	}

	
	
	
	private void getDiaryCategroyListResult(ResponseInfo<String> responseInfo){
		try {
			StaffDiaryCategoriesBean interSDCB = StaffDiaryCategoriesBean.getStaffDiaryCategoryList(getActivity(),responseInfo.result, mSelectOrgUsersBean != null? mSelectOrgUsersBean.getId():null,mSelectDate);
			// The edit icon is shown only when the chosen staff entry is the logged-in account.
			mCategoriesListView.setShowEditIcon(Agreement.account.equals(mSelectStaffBean == null ? "":mSelectStaffBean.getStaffMemberNum()));
			// There are three outcomes. With no network categories, the list is cleared with a
			// hint. With local categories present, they are merged into the network ones, which
			// are then saved. Otherwise the network categories are taken as they are.
			if(interSDCB == null || ListUtils.isEmpty(interSDCB.getDiaryTypeList())){
				loadComplete();
				ToastManager.showShort(getActivity(), R.string.worklog_type_empty_hint);
				mCategoriesListView.setList(null);
			}else if(mStaffDiaryCategoriesBean != null && !ListUtils.isEmpty(mStaffDiaryCategoriesBean.getDiaryTypeList())){
				// The first element tells the stored layout: categories directly at the top level
				// are the old layout, types holding categories the current one.
				Object o = mStaffDiaryCategoriesBean.getDiaryTypeList().get(0);
				if(o instanceof DiaryCategoryBean){
					updateOldVersionDiaryList(mStaffDiaryCategoriesBean,interSDCB);
				}else if(o instanceof DiaryTypeBean){
					List<DiaryTypeBean> localTypeList = mStaffDiaryCategoriesBean.getDiaryTypeList();
					for(DiaryTypeBean localTypeBean:localTypeList){
						if(localTypeBean == null || ListUtils.isEmpty(localTypeBean.getDiaryCategoryList())){
							continue;
						}
						List<DiaryCategoryBean> localCategoryList = localTypeBean.getDiaryCategoryList();
						for(DiaryCategoryBean localCategoryBean:localCategoryList){
							if(localCategoryBean == null){
								continue;
							}
							updateInterCategoryBean(interSDCB,localTypeBean,localCategoryBean);
						}
					}
				}
				// The network object, now carrying the local diaries, becomes the shown state;
				// updateData saves it and sets the list.
				mStaffDiaryCategoriesBean = interSDCB;
				updateData();
				loadComplete();
			}else{
				mStaffDiaryCategoriesBean = interSDCB;
				loadComplete();
				mCategoriesListView.setList(interSDCB.getDiaryTypeList());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadComplete();
		}
	}
	
	  /**
     * 【注】本方法仅做老版本兼容用
     */
	public void updateOldVersionDiaryList(StaffDiaryCategoriesBean localBean, StaffDiaryCategoriesBean interBean) {
    	// Old-layout local data lists categories directly. Each one with diaries is matched by id
    	// against categories in every network type, skipping network categories without an id, and
    	// its diaries are merged through updateDiaryList. Type ids are not compared here.
    	List<DiaryTypeBean> oldBeans = localBean.getDiaryTypeList();

		for(int i = 0;i < ListUtils.getCount(oldBeans);i++){
			DiaryCategoryBean localCategoryBean = (DiaryCategoryBean) oldBeans.get(i);
			if(localCategoryBean == null){
				continue;
			}
			List<DiaryTypeBean> interTypeBean= interBean.getDiaryTypeList();
			for(DiaryTypeBean typeBean:interTypeBean){
				List<DiaryCategoryBean> interCategoryBean = typeBean.getDiaryCategoryList();
				if(!ListUtils.isEmpty(interCategoryBean)){
					for(int j = 0;j < interCategoryBean.size();j++){
						DiaryCategoryBean tempCategoryBean = interCategoryBean.get(j);
						if(tempCategoryBean == null){
							continue;
						}
						if(TextUtils.isEmpty(tempCategoryBean.getId())){
							continue;
						}
						if(!localCategoryBean.getId().equals(tempCategoryBean.getId())){
							continue;
						}
						if(ListUtils.isEmpty(localCategoryBean.getDiaryList())){
							continue;
						}
						tempCategoryBean.setDiaryList(updateDiaryList(localCategoryBean,tempCategoryBean));
					}
				}
				
			}
		}
	} 

	
    /**
     * Merges local diaries into the network list and returns it, creating an empty list when the
     * network had none. Diaries with no server id are appended and counted. Diaries with an id
     * that are not uploaded are counted only when compareDiary replaced an older network copy.
     * Example: a network count of 2, plus a local diary with no id and a newer unsent local id 7,
     * gives a count of 4.
     */
    private List<DiaryBean> updateDiaryList(DiaryCategoryBean sdcb,
			DiaryCategoryBean interDiaryCategoryBean) {
		List<DiaryBean> diaryList = sdcb.getDiaryList();
		List<DiaryBean> interList = interDiaryCategoryBean.getDiaryList();
		if(interList == null){
			interList = new ArrayList<DiaryBean>();
		}
		for(DiaryBean diaryBean:diaryList){
			if(TextUtils.isEmpty(diaryBean.getDiaryId())){
				//新建未上传的日记需要累加本地数量
				interDiaryCategoryBean.setInterDiaryNum(interDiaryCategoryBean.getInterDiaryNum() + 1);
				interList.add(diaryBean);
			}else if(!diaryBean.isUpload() && !ListUtils.isEmpty(interList) && compareDiary(diaryBean,interList)){
				//需要更新的未上传日记，需要先查找，找到再更新
				interDiaryCategoryBean.setInterDiaryNum(interDiaryCategoryBean.getInterDiaryNum() + 1);
			}
		}
		return interList;
	}
	
	/**
	 * -查找到覆盖插入
	 * -否则不变
	 * @param diaryBean
	 * @param diaryBeans
	 * @return true:插入数据，需要叠加上传数量,false不叠加
	 */
	private boolean compareDiary(DiaryBean diaryBean, List<DiaryBean> diaryBeans){
		// Scans for entries with the same id; the first one whose time is earlier than the local
		// diary's is overwritten in place and the scan stops. Equal or later times leave the list
		// unchanged and return false.
		DiaryBean tempBean;
		boolean isHaveReplace = false;
		for(int i = 0;i < diaryBeans.size();i++){
			tempBean = diaryBeans.get(i);
			if(tempBean.getDiaryId().equals(diaryBean.getDiaryId())){
				Date newDate = new Date(diaryBean.getDiaryTime());
				Date oldDate = new Date(tempBean.getDiaryTime());
				if(newDate.after(oldDate)){
					isHaveReplace = true;
					diaryBeans.set(i, diaryBean);
					break;
				}
			}
		}
		return isHaveReplace;
	}
	
	private void loadComplete() {
		// Ends a running pull-to-refresh and always hides the progress dialog.
		if(isRefreshing){
			isRefreshing = false;
			mCategoriesListView.onRefreshComplete();
		}
		DialogUtils.hideDialog(mProgressDialog);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and only once categories are loaded, because every
		// handler edits mStaffDiaryCategoriesBean.
		if(resultCode != RESULT_OK || mStaffDiaryCategoriesBean == null){
			return;
		}
		switch (requestCode) {
		case REQUEST_VIEW_DIARY_LIST:
			viewWorklogListResult(data);
			break;
		case REQUEST_SET:
			// SettingActivity worked on the same type list, so it is saved and redrawn as it now
			// stands.
			StaffDiaryCategoriesBean.insertDB(getActivity(),mStaffDiaryCategoriesBean,mSelectOrgUsersBean.getId(),mSelectDate);
			mCategoriesListView.setList(mStaffDiaryCategoriesBean.getDiaryTypeList());
			break;
		case REQUEST_CREATE_WORKLOG:
			createWorklogResult(data);
			break;
		// 3 is the request code startActivity uses for the construction-content screen.
		case 3:
			createCCResult(data);
			break;

		default:
			break;
		}
	}

	/**
	 * 查看日记内容回调
	 * @param data
	 */
	private void viewWorklogListResult(Intent data){
		if(data != null){
			// The returned extra is either a single category, merged in by ids, or a whole type,
			// which replaces the group at the last clicked position and is then shown and saved.
			DiaryTypeBean typeBean =  (DiaryTypeBean) data.getSerializableExtra("diaryCategoryBean");
			if(typeBean != null){
				List<DiaryTypeBean> diaryTypeBeans = mStaffDiaryCategoriesBean.getDiaryTypeList();
				if(typeBean instanceof DiaryCategoryBean){
					if(!ListUtils.isEmpty(diaryTypeBeans)){
						updateCategoryBean(diaryTypeBeans, (DiaryCategoryBean) typeBean);
					}
				}else{
					diaryTypeBeans.set(mClickGroupIndex,typeBean);
					mCategoriesListView.setList(diaryTypeBeans);
					mStaffDiaryCategoriesBean.setDiaryTypeList(diaryTypeBeans);
					StaffDiaryCategoriesBean.insertDB(getActivity(),mStaffDiaryCategoriesBean,mSelectOrgUsersBean.getId(),mSelectDate);
				}
			}
		}
	}

	/**
	 * Finds the type whose id equals the category's type id and replaces the category with the
	 * same id. If nothing matches, nothing is replaced, but the list is still redrawn and saved.
	 */
	private void updateCategoryBean(List<DiaryTypeBean> diaryTypeBeans,
			DiaryCategoryBean newCategoryBean) {
		if(ListUtils.isEmpty(diaryTypeBeans) || newCategoryBean == null){
			return;
		}
		for(DiaryTypeBean diaryTypeBean:diaryTypeBeans){
			if(diaryTypeBean == null){
				continue;
			}
			if(diaryTypeBean.getId().equals(newCategoryBean.getTypeId())){
				int replaceIndex = -1;
				List<DiaryCategoryBean> categoryBeanList = diaryTypeBean.getDiaryCategoryList();
				if(!ListUtils.isEmpty(categoryBeanList)){
					for(int i = 0;i < categoryBeanList.size();i++){
						DiaryCategoryBean categoryBean = categoryBeanList.get(i);
						if(categoryBean.getId().equals(newCategoryBean.getId())){
							replaceIndex = i;
							break;
						}
					}
					if(replaceIndex != -1){
						categoryBeanList.set(replaceIndex, newCategoryBean);
					}
				}
			}
		}
		mCategoriesListView.setList(diaryTypeBeans);
		StaffDiaryCategoriesBean.insertDB(getActivity(),mStaffDiaryCategoriesBean,mSelectOrgUsersBean.getId(),mSelectDate);
	}

	
	/**
	 * 创建日记
	 * @param data
	 */
	private void createWorklogResult(Intent data) {
		if(data != null){
			Serializable s = data.getSerializableExtra("diaryBean");
			if(s != null){
				// The category at the positions stored by onClickIconClick gets the new diary
				// appended and its count raised by one, then is written back into the shown
				// categories.
				DiaryCategoryBean categoryBean = mCategoriesListView.getChildItem(mClickGroupIndex,mClickChildIndex);
				if(categoryBean != null){
					List<DiaryBean> diaryBeans = categoryBean.getDiaryList();
					if(ListUtils.isEmpty(diaryBeans)){
						diaryBeans = new ArrayList<DiaryBean>();
					}
					categoryBean.setInterDiaryNum(categoryBean.getInterDiaryNum() + 1);
					diaryBeans.add((DiaryBean)s);
					categoryBean.setDiaryList(diaryBeans);
					
					List<DiaryTypeBean> diaryTypeBeans = mStaffDiaryCategoriesBean.getDiaryTypeList();
					if(!ListUtils.isEmpty(diaryTypeBeans)){
						updateCategoryBean(diaryTypeBeans, categoryBean);
					}
				}
				
			}
		}
	}
	
	/**
	 * 创建施工内容回调
	 * @param data
	 */
	private void createCCResult(Intent data) {
		if(data != null){
			Serializable s = data.getSerializableExtra("EXTRA_CCCATEGORYBEAN");
			if(s!= null){
				// Same steps as createWorklogResult, but for a construction entry returned under
				// EXTRA_CCCATEGORYBEAN.
				DiaryCategoryBean categoryBean = mCategoriesListView.getChildItem(mClickGroupIndex,mClickChildIndex);
				if(categoryBean != null){
					categoryBean.setInterDiaryNum(categoryBean.getInterDiaryNum() + 1);
					List<CCCategoryBean> ccCategoryBeanList = categoryBean.getCcCategoryList();
					if(ccCategoryBeanList == null){
						ccCategoryBeanList = new ArrayList<CCCategoryBean>();
					}
					ccCategoryBeanList.add((CCCategoryBean)s);
					categoryBean.setCcCategoryList(ccCategoryBeanList);
					
					
					List<DiaryTypeBean> diaryTypeBeans = mStaffDiaryCategoriesBean.getDiaryTypeList();
					if(!ListUtils.isEmpty(diaryTypeBeans)){
						updateCategoryBean(diaryTypeBeans, categoryBean);
					}
				}
			}
		}
	}

	/**
	 * Shows the upload confirmation; its right button runs onRightButtonClick, which starts the
	 * upload.
	 */
	public void clickUploadButton(){
		if(getActivity() != null){
			DoubleButtonDialog uploaDialog = DialogUtils.getDoubleButtonDialog(getActivity(),R.string.worklog_title_upload,R.string.worklog_main_upload_info);
			uploaDialog.setOnButtonClickListener(this);
			uploaDialog.show();
		}
	}
	
	private void loadInterOrgList() {
		// Offline, the local data already shown is final, so loading just ends; a failure to build
		// the request shows a toast instead.
		if(HttpAgreement.isConnect(getActivity())){
			try {
				OrgUsersBean.getInterOrgUsersList(getActivity(),mHttpUtils,callBack);
			} catch (Exception e) {
				ToastManager.showShort(getActivity(), "加载数据异常");
			}
		}else{
			loadComplete();
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClickIconClick(View v,int groupPosition , int childPosition) {
		// Construction categories fetch a content template through WorkLogHttpUtil, which answers
		// in onSuccess. Other categories, when online, first ask the server whether the date still
		// accepts entries and create only if checkCreateableReuslt allows it; offline they create
		// directly.
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		mDiaryCategoryBean = mCategoriesListView.getChildItem(groupPosition,childPosition);
		if(mDiaryCategoryBean != null){
			if(mDiaryCategoryBean.isContruction()){
				mLogHttpUtil.requestCCTemplateList(mDiaryCategoryBean.getId(),mSelectOrgUsersBean.getId(),DateTool.getTime(mSelectDate, DATE_FORMATE),mSelectStaffBean.getStaffMemberNum());
			}else{
				if(HttpAgreement.isConnect(getActivity())){
					DiaryBean.checkDiaryDeadline(mHttpUtils,callBack,mSelectOrgUsersBean == null?null:mSelectOrgUsersBean.getId(),DateTool.getTime(mSelectDate, DATE_FORMATE));					
				}else{
					createWorklog();
				}
			}
		}
	}

	@Override
	public void onSuccess(Message message, boolean isLocal) {
		CCCategoryBean bean ;
		switch (message.what) {
		case WorkLogHttpUtil.GET_CONSTRUCTION_TEMPLATE_LIST:
			// The template may be null and still opens the construction screen in create mode;
			// only a template that came from the network is written to the database.
			bean = message.obj == null ?null:(CCCategoryBean)message.obj;
			startActivity(bean,true);
			if(!isLocal){
				mLogHttpUtil.insertConstructionTemplateDB(mDiaryCategoryBean.getId(),mSelectOrgUsersBean.getId(),DateTool.getTime(mSelectDate, DATE_FORMATE),bean);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(Message message) {  }
	
	public void startActivity(CCCategoryBean bean, boolean isCreate){
		// Request code 3 routes the result to createCCResult in onActivityResult.
		Intent intent = new Intent(getActivity(),ConstructionContentActivity.class);
		intent.putExtra("EXTRA_CCCATEGORYBEAN", bean);
		intent.putExtra("EXTRA_ORGID", mSelectOrgUsersBean.getId());
		intent.putExtra("EXTRA_USER_ACCOUNT", mSelectStaffBean.getStaffMemberNum());
		intent.putExtra("EXTRA_CREATE_CONSTRUCTION", isCreate);
		intent.putExtra("extra_create_date", DateTool.getTime(mSelectDate, DATE_FORMATE));
		
		startActivityForResult(intent,3);
	}
}
