/*
 * Shows one user's work log entries for a chosen project, log type and date, and lets the user
 * change each of the three. Loading runs as a chain through the shared callBack. The project list
 * request fires when the view is created, and its reply selects the first project and requests
 * that project's log types. That reply selects the first type and requests the log content, which
 * fills the list view. The three selections held in fields are the shared state, and content is
 * fetched only when all three are set, whether after a picker change, a pull-to-refresh or the
 * page becoming visible.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.server.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import reconstruction.model.main.index.worklog.LogContentBean;
import reconstruction.model.main.index.worklog.OrgBean;
import reconstruction.model.main.index.worklog.WorkLogTypeBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.main.index.worklog.TriangleIconTextView;
import reconstruction.view.main.index.worklog.WorkLogListView;

/**
 * 工作日志页面
 */
public class WorkLogFragment extends BaseFragment implements View.OnClickListener, OnRefreshAndLoadListener {
	/**
	 * Returned by getFragmentName.
	 */
	private static final String TAG = "WorkLogFragment";
	/**
	 * Request code for the content fetch. onSuccess switches on it next to OrgBean.GET_ORG_LIST
	 * and WorkLogTypeBean.GET_WORKLOG_LOG_TYPE, so it must differ from both for the reply to reach
	 * setWorkLogContentBeans.
	 */
	private static final int GET_WORK_CONTENT = 103;
	/**
	 * Date pattern with the weekday after a space; setWeatherText keeps only the part from that
	 * space on.
	 */
	private static final String DATE_FORMATE = "yyyy-MM-dd E";

	/**
	 * Set in onAttach and used as the Context for requests, toasts and preferences;
	 * setWorkLogContentBeans also checks it for null or finishing before touching views.
	 */
	private Activity mAttachActivity;
	private TextView tvAddUser, tvSupervisor, tvDatePicker, tvWeather, mWeekTV;
	private TriangleIconTextView spinnerProject, logTypeSpinner;
	private ImageView ivEmpty;
	private ViewGroup mWeatherLayout;

	private WorkLogListView workLogListView;

	private CustomHttpUtils mHttpUtils;
	private DatePickerDialog mDateSelectDialog;

	/**
	 * Current project; getLogContent reads its id, so it must be non-null whenever that method
	 * runs.
	 */
	private OrgBean mSelectOrgBean;
	/**
	 * Filled in place by setOrgs with clear then addAll, so the project picker's click positions
	 * index straight into it.
	 */
	private List<OrgBean> mOrgBeans;
	private List<WorkLogTypeBean> mWorkLogTypeBeans;
	private List<LogContentBean> mLogContentBeans;

	/**
	 * Starts as the current moment in onCreate and is replaced from the date picker; only its day,
	 * formatted as yyyy-MM-dd, is sent to the server.
	 */
	private Date mSelectDate;// 用户选中的日期
	private WorkLogTypeBean mSelectWorkLogTypeBean;

	// 下拉刷新进行中时为true
	private boolean isRefreshing = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAttachActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One helper serves all three requests, each tagged by a request code and answered through
		// callBack.
		mHttpUtils = new CustomHttpUtils<String>(mAttachActivity);
		mHttpUtils.setRefresh(true);

		// Today is the default date until the user picks another.
		mSelectDate = new Date();

		mOrgBeans = new ArrayList<OrgBean>();
		mWorkLogTypeBeans = new ArrayList<WorkLogTypeBean>();
		mLogContentBeans = new ArrayList<LogContentBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_worklog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		spinnerProject = (TriangleIconTextView) view.findViewById(R.id.spinner_project);
		logTypeSpinner = (TriangleIconTextView) view.findViewById(R.id.spinner_log_type);

		tvWeather = (TextView) view.findViewById(R.id.tv_worklog_weather);
		mWeatherLayout = (ViewGroup) view.findViewById(R.id.tv_worklog_weatherLayout);
		mWeekTV = (TextView) view.findViewById(R.id.tv_worklog_week);
		tvDatePicker = (TextView) view.findViewById(R.id.tv_worklog_date);

		workLogListView = (WorkLogListView) view.findViewById(R.id.worklog_log_list);
		// Only pull-to-refresh is used; onLoadMore stays empty because load more is switched off
		// here.
		workLogListView.setOnRefreshAndLoadListener(this);
		workLogListView.setCanRefresh(true);
		workLogListView.setCanLoadMore(false);

		ivEmpty = (ImageView) view.findViewById(R.id.iv_empty_view);

		tvDatePicker.setOnClickListener(this);
		spinnerProject.setOnClickListener(this);
		logTypeSpinner.setOnClickListener(this);

		// Starts the load chain; the reply comes back in callBack.onSuccess under
		// OrgBean.GET_ORG_LIST.
		OrgBean.getInterOrgs(mAttachActivity, mHttpUtils, callBack);

		// Shows today's date until the picker changes it; the weekday label is filled later by
		// setWeatherText.
		tvDatePicker.setText(DateTool.getTime(mSelectDate, "yyyy-MM-dd"));// 显示当前日期
	}

	/** 获取日志内容 */
	public void getLogContent() {
		// Builds the query from project id, member number, selected day and type id. Both
		// selections are dereferenced, so every caller first checks them for null. The reply
		// arrives in callBack under GET_WORK_CONTENT.
		String membershipNum = SPAgreement.getInstance(mAttachActivity).getMembershipNum();
		String url = String.format("http://if.server.example/serverInterface/getJournalDetail.do?orgId=%s&userName=%s&date=%s&typeId=%s", mSelectOrgBean.getId(), membershipNum, DateTool.getTime(mSelectDate, "yyyy-MM-dd"), mSelectWorkLogTypeBean.getId());
		mHttpUtils.httpGet(url, GET_WORK_CONTENT, callBack);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 时间选择框
		if (id == tvDatePicker.getId()) {
			// The dialog is built on the first click and reused on later ones.
			createDateDialog();
			mDateSelectDialog.show();
		} else if (id == R.id.spinner_log_type) {
			showLogTypePopWindow(v);
		} else if (id == R.id.spinner_project) {
			showProjectPopWindow(v);// 显示项目选择框
		}
	}

	/** 显示日志类型选择窗口 */
	private void showLogTypePopWindow(View v) {
		// Shows nothing while no types have loaded; null entries are left out of the names.
		if (!ListUtils.isEmpty(mWorkLogTypeBeans)) {
			ArrayList<String> mLogTypeList = new ArrayList<String>(mWorkLogTypeBeans.size());
			for (WorkLogTypeBean typeBean : mWorkLogTypeBeans) {
				if (typeBean != null) {
					mLogTypeList.add(typeBean.getName());
				}
			}
			// The popup is as wide as the clicked view's measured width.
			DialogUtils.showPopWindow(v, mLogTypeList, v.getMeasuredWidth(), 0, mLogTypeItemClickListener);
		}
	}

	// 项目名称列表，首次显示时生成
	private ArrayList<String> mProjectNameList = null;

	/** 显示项目选择框 */
	private void showProjectPopWindow(View v) {
		if (ListUtils.isEmpty(mOrgBeans)) {
			Toast.makeText(mAttachActivity, R.string.not_join_project, Toast.LENGTH_SHORT).show();
		} else {
			// Names are built once and cached; setOrgs sets the cache to null so a newly received
			// project list rebuilds it.
			if (ListUtils.isEmpty(mProjectNameList)) {
				mProjectNameList = new ArrayList<String>(mOrgBeans.size());
				for (OrgBean orgBean : mOrgBeans) {
					if (orgBean != null) {
						mProjectNameList.add(orgBean.getName());
					}
				}
			}
			DialogUtils.showPopWindow(v, mProjectNameList, v.getMeasuredWidth(), 0, mProjectItemClickListener);
		}
	}

	/**
	 * 项目选择框中的监听事件
	 */
	private AdapterView.OnItemClickListener mProjectItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 选中某个项目后, 更新对应项目信息
			mSelectOrgBean = mOrgBeans.get(position);
			// Position indexes mOrgBeans directly. Updating the text also requests the new
			// project's log types, whose reply selects a type and reloads the content.
			updateProjectTV();
		}
	};

	/** 日志类型选择框内列表的监听 */
	private AdapterView.OnItemClickListener mLogTypeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes mWorkLogTypeBeans; updateLogTypeTV then reloads the content when a
			// project and a date are also set.
			mSelectWorkLogTypeBean = mWorkLogTypeBeans.get(position);
			updateLogTypeTV();// 更新日志名称
		}
	};

	/**
	 * 选择某个项目后， 更新TextView
	 */
	private void updateProjectTV() {
		if (mSelectOrgBean != null) {
			spinnerProject.setText(mSelectOrgBean.getName());
			// The types reply goes through callBack to setWorkLogTypeBeans, so each project change
			// ends in a new content load.
			WorkLogTypeBean.getInterWorkLogTypes(mAttachActivity, mHttpUtils, callBack, mSelectOrgBean);
		}
	}

	/** 更新日志类型 */
	private void updateLogTypeTV() {
		if (mSelectWorkLogTypeBean != null) {
			logTypeSpinner.setText(mSelectWorkLogTypeBean.getName());
			if (mSelectOrgBean != null && mSelectWorkLogTypeBean != null && mSelectDate != null) {// 判断如果同时存在， 那么获取内容
				getLogContent();
			}
		}
	}

	/**
	 * 创建时间修改框，并设置事件
	 */
	private void createDateDialog() {
		// Lazy creation keeps one dialog and one listener for the fragment's lifetime.
		if (mDateSelectDialog == null) {
			mDateSelectDialog = DialogUtils.getDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				// 修改日期后, 修改TextView里面的文字
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The date is read from the picker view rather than from the three int
					// arguments.
					mSelectDate = DateTool.getDate(view);
					tvDatePicker.setText(DateTool.getTime(mSelectDate, "yyyy-MM-dd"));
					// A change of date alone reloads the content for the current project and type.
					if (mSelectOrgBean != null && mSelectWorkLogTypeBean != null && mSelectDate != null) {// 判断如果同时存在， 那么获取内容
						getLogContent();
					}
				}
			});

		}
	}

	/**
	 * 获取项目信息里面， 默认选择第一个项目
	 * 
	 * @param orgs
	 */
	private void setOrgs(List<OrgBean> orgs) {
		// An empty or null reply leaves the old project list and selection as they are.
		if (!ListUtils.isEmpty(orgs)) {
			// 清除之前的列表
			mOrgBeans.clear();
			mOrgBeans.addAll(orgs);
			// Drops the cached names so the next picker opening rebuilds them from the new list.
			mProjectNameList = null;
			if (!ListUtils.isEmpty(mOrgBeans)) {
				// The first project becomes the selection each time a list arrives, replacing any
				// earlier choice. updateProjectTV then chains on to the type request.
				mSelectOrgBean = mOrgBeans.get(0);
				// 设置默认选择的项目列表
				updateProjectTV();
			}
			setSelectOrgs();
		}
	}

	/** 设置选择的组织 */
	private void setSelectOrgs() {
		// Only fills a missing project selection with the first entry; an existing selection is
		// kept.
		if (mSelectOrgBean == null || mSelectWorkLogTypeBean == null) {
			if (!ListUtils.isEmpty(mOrgBeans)) {
				if (mSelectOrgBean == null) {
					mSelectOrgBean = mOrgBeans.get(0);
				}
			}
		}
	}

	/**
	 * 设置日志类型列表，默认选择第一个类型
	 * 
	 * @param workTypes
	 */
	private void setWorkLogTypeBeans(List<WorkLogTypeBean> workTypes) {
		// An empty or null reply keeps the previous types and selection.
		if (!ListUtils.isEmpty(workTypes)) {
			mWorkLogTypeBeans.clear();
			mWorkLogTypeBeans.addAll(workTypes);
			if (!ListUtils.isEmpty(mWorkLogTypeBeans)) {
				// The first type replaces any earlier choice each time a type list arrives.
				mSelectWorkLogTypeBean = mWorkLogTypeBeans.get(0);
				updateLogTypeTV();
			}
			if (mSelectOrgBean != null && mSelectWorkLogTypeBean != null && mSelectDate != null) {// 判断如果同时存在， 那么获取内容
				getLogContent();
			}
		}
	}

	/**
	 * 获取列表， 设置到ListView上
	 * 
	 * @param logContentBeans
	 */
	private void setWorkLogContentBeans(List<LogContentBean> logContentBeans) {
		// A reply can arrive after the activity has started finishing; returning here avoids
		// touching its views.
		if (mAttachActivity == null || mAttachActivity.isFinishing()) {// 已经finish时， 直接返回
			return;
		}

		// 设置ListView
		workLogListView.setList(logContentBeans);
		// An empty or null reply hides the weather row and the list and shows the empty image.
		// Both branches end the refresh and clear isRefreshing so the next pull can start.
		if (ListUtils.isEmpty(logContentBeans)) {
			// 没有记录， 显示没有任何资料
			mLogContentBeans.clear();
			mWeatherLayout.setVisibility(View.GONE);
			workLogListView.setVisibility(View.GONE);
			ivEmpty.setVisibility(View.VISIBLE);
			workLogListView.onRefreshComplete();
			isRefreshing = false;
		} else {
			// 每次都重新获取集合
			mLogContentBeans.clear();
			// mLogContentBeans holds the reply's entries; the weather shown comes from its first
			// element.
			mLogContentBeans.addAll(logContentBeans);
			// 原来因为没有数据隐藏起来界面类，显示出来
			mWeatherLayout.setVisibility(View.VISIBLE);
			workLogListView.setVisibility(View.VISIBLE);
			ivEmpty.setVisibility(View.GONE);

			// 添加天气
			setWeatherText(mLogContentBeans.get(0).getWeather());// 只取第一条记录的天气
			// 完成刷新状态
			workLogListView.onRefreshComplete();
			// 刷新状态改成false
			isRefreshing = false;
		}
	}

	/**
	 * 设置日期和天气的结果
	 * 
	 * @param weather 天气内容，文本格式 */
	private void setWeatherText(String weather) {
		// 设置日期
		String date = DateTool.getTime(mSelectDate, DATE_FORMATE);
		// Keeps the text from the last space on, so the weekday comes with its leading space; for
		// a Monday in an English locale the result is " Mon".
		date = date.substring(date.lastIndexOf(" "), date.length());// 只需要后面的周数
		// 设置天气
		if (weather == null || "".equals(weather)) {
			// A null or empty weather uses the fixed fallback text. Otherwise the weather string
			// follows the same leading label that the fallback begins with.
			weather = "\u5929\u6c14\uff1a\u6682\u65e0";
		} else {
			weather = "\u5929\u6c14\uff1a" + weather;
		}

		tvWeather.setText(weather);
		// The weekday shown here comes from the selected date, not from the server reply.
		mWeekTV.setText(date);
	}

	/**
	 * listView 回调事件
	 */

	// 刷新日志内容
	@Override
	public void onRefresh() {
		// isRefreshing blocks a second pull while a request is pending. It is cleared by
		// setWorkLogContentBeans, by onFailure, or by a JSON error in the content reply.
		if (!isRefreshing) {
			isRefreshing = true;
			// 判断获取日志内容
			if (mSelectOrgBean != null && mSelectWorkLogTypeBean != null && mSelectDate != null) {// 判断如果同时存在， 那么获取内容
				getLogContent();
			} else {
				// Without all three selections there is nothing to fetch, so the refresh ends at
				// once instead of leaving the indicator spinning.
				isRefreshing = false;
				workLogListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Shared by all three requests. onSuccess chooses the handler by requestCode, a field of
	 * CallBack, to tell project, log type and content replies apart.
	 */
	private CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// Acts only while the fragment is visible. The toast appears only when
			// HttpAgreement.isConnect reports true, and an active refresh is ended either way.
			if (WorkLogFragment.this.isVisible()) {
				// 连接网络以后给提示
				if (HttpAgreement.isConnect(mAttachActivity)) {
					Toast.makeText(mAttachActivity, R.string.refresh_failure, Toast.LENGTH_SHORT).show();
				}
				if (isRefreshing) { // 如果是正在刷新
					isRefreshing = false;// 刷新结束
					workLogListView.onRefreshComplete();
				}
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			switch (requestCode) {
			case OrgBean.GET_ORG_LIST:
				// A JSON error in the project or type reply is only printed, leaving the earlier
				// lists and selections in place.
				try {
					setOrgs(OrgBean.getOrgsFromJsonResult(mAttachActivity, responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WorkLogTypeBean.GET_WORKLOG_LOG_TYPE:
				try {
					setWorkLogTypeBeans(WorkLogTypeBean.getWorkLogTypesFromJSONResult(mAttachActivity, responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_WORK_CONTENT:
				String result = responseInfo.result;
				try {
					// Content is applied only while the fragment is visible; otherwise the reply
					// is dropped.
					if (WorkLogFragment.this.isVisible()) {
						setWorkLogContentBeans(LogContentBean.getWorkLogBeansFromJSONResult(result));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed content reply still ends an active refresh, so the list does not
					// keep its refresh indicator.
					if (isRefreshing) {
						isRefreshing = false;
						workLogListView.onRefreshComplete();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// ************************** 生命周期方法 ************************

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible reloads the content when all three selections exist, so the page
		// fetches its entries again each time it is shown.
		if (isVisibleToUser) {
			// 如果都不为空，返回日志类型显示
			if (mSelectOrgBean != null && mSelectWorkLogTypeBean != null && mSelectDate != null) {
				getLogContent();
			}
			// The null check covers a call that arrives before onCreate has created the list. An
			// empty list, which is also the state before the project reply fills it, shows the
			// no-project toast.
			if (mOrgBeans != null && mOrgBeans.size() == 0) {
				Toast.makeText(mAttachActivity, R.string.not_join_project, Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/** 适配器 */
	public class ProjectSpinnerAdapter extends BaseAdapter {
		/**
		 * Backs spinner rows with a project list and reuses row views through a view holder.
		 */
		private List<OrgBean> lOrgBeans;
		private Context lContext;
		private LayoutInflater inflater;

		public ProjectSpinnerAdapter(Context context, List<OrgBean> orgBeans) {
			lOrgBeans = orgBeans;
			lContext = context;
			inflater = LayoutInflater.from(lContext);
		}

		@Override
		public int getCount() {
			return lOrgBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return lOrgBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrgBeanViewHolder orgHolder = null;
			// A new row is inflated only when there is no recycled view; the holder stored as its
			// tag saves the findViewById lookup on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_item_project, null);

				orgHolder = new OrgBeanViewHolder();
				orgHolder.projectName = (TextView) convertView.findViewById(R.id.tv_spinner_project);

				convertView.setTag(orgHolder);
			} else {
				orgHolder = (OrgBeanViewHolder) convertView.getTag();
			}
			// Each row shows the project's name at that position.
			orgHolder.projectName.setText(lOrgBeans.get(position).getName());
			return convertView;
		}

		public class OrgBeanViewHolder {
			// 项目的名称
			public TextView projectName;
		}

	}
}
