/*
 * Lists the diaries of one category for a chosen user and day, merging the server's list with
 * diaries held in the category bean, and lets the logged-in user create new ones. getIntentData
 * reads the type bean, category index, user and date, shows the cached diaries and requests the
 * server list; callBack routes replies by request code to getDiaryListResult or
 * checkCreateableReuslt. Creating first asks the server whether the date is still open when
 * online, then starts WorkLogCreateOrEditActivity; tapping a row starts WorkLogInfoActivity, and
 * onActivityResult applies the returned addition, change or deletion to the shown list.
 * backToPreviousView hands the category, carrying the current list, back to the caller.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.main.index.worklog.DiaryListView;

public class DiaryListActivity extends WorkLogBaseActivity implements
		AdapterView.OnItemClickListener, OnRefreshAndLoadListener {

	private DiaryListView mDiaryListView;
	private DiaryCategoryBean mCategoryBean;
	private DiaryTypeBean mTypeBean;

	private String mSelectAccount;

	// 被点击的项的position
	private int mClickPosition;
	private OrgUsersBean mSelectOrgUsersBean;
	private int categoryIndex;

	/**
	 * Day of the diaries in milliseconds, read with 0 as default; mSelectDate is its yyyy-MM-dd
	 * form for the server calls.
	 */
	private long mCreateDate;
	// mSelectDate 用于使用远程接口
	private String mSelectDate;
	/**
	 * These two request codes pick the result path in onActivityResult.
	 */
	private static final int REQUEST_CREATE_WORKLOG = 0x1;
	private static final int REQUEST_VIEW_WORKLOG = 0x2;

	/**
	 * True while a pull-to-refresh request is in flight; cleared by getDiaryListResult or a failed
	 * request, each of which also ends the refresh animation.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_list_layout);
		mDiaryListView = (DiaryListView) findViewById(R.id.activity_diary_listView);
		getIntentData();
		// Called on Agreement.account, so a missing account extra simply hides the edit button.
		if (Agreement.account.equals(mSelectAccount)) {
			// 如果当前显示的用户是保存在sp中的用户(证明是本人)
			// 则进一步判断截止日期是否合适
			addTitleRightImageButton(R.drawable.title_edit_icon);
		}
		mDiaryListView.setOnItemClickListener(this);
		mDiaryListView.setOnRefreshAndLoadListener(this);
	}

	@Override
	protected void backToPreviousView() {
		if (mCategoryBean != null) {
			mCategoryBean.setDiaryList(mDiaryListView.getList());
		}
		Intent intent = new Intent();
		intent.putExtra("diaryCategoryBean", mCategoryBean);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onTitleRightButtonClick(View v) {
		// 联网时先检查截止日期是否合格
		// 否则直接创建日志
		super.onTitleRightButtonClick(v);
		// Online, creation waits for the server's deadline check, answered as
		// CHECK_CREATEABLE_STATE; offline, the check is skipped and the editor opens at once.
		if (HttpAgreement.isConnect(this)) {
			DiaryBean.checkDiaryDeadline(mHttpUtils, callBack, mSelectOrgUsersBean == null ? null : mSelectOrgUsersBean
					.getId(), mSelectDate);
		} else {
			createWorklog();
		}

	}

	/**
	 * 点击每项响应事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter position is shifted down by one before lookup, so row 1 maps to list item 0;
		// the shifted index is kept for viewWorklogResult.
		mClickPosition = position - 1;
		DiaryBean diaryBean = mDiaryListView.getItem(mClickPosition);
		// 成功时跳转到activity
		if (diaryBean != null) {
			Intent intent = new Intent(this, WorkLogInfoActivity.class);
			intent.putExtra("EXTRA_USER_ACCOUNT", mSelectAccount);
			intent.putExtra("diaryBean", diaryBean);
			intent.putExtra("diaryCategoryBean", mCategoryBean);
			intent.putExtra("extra_org_user_bean", mSelectOrgUsersBean);
			startActivityForResult(intent, REQUEST_VIEW_WORKLOG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null or empty shown list is replaced by a new ArrayList so the result handlers can add
		// to it.
		List<DiaryBean> list = mDiaryListView.getList();
		if (ListUtils.isEmpty(list)) {
			list = new ArrayList<DiaryBean>();
		}
		switch (requestCode) {
			case REQUEST_CREATE_WORKLOG:
				createWorklogResult(data, list);
				break;
			case REQUEST_VIEW_WORKLOG:
				viewWorklogResult(resultCode, data, list);
				break;
			default:
				break;
		}
	}

	private CallBack<String> callBack = new CallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			// Replies are routed by requestCode to the handler of the request that produced them.
			switch (requestCode) {
				case DiaryBean.CHECK_CREATEABLE_STATE: // 获取得到的日志时间是否合法
					try {
						// JSON or resource errors are printed and dropped, so neither the toast
						// nor the editor appears.
						checkCreateableReuslt(JSONUtils.getJsonObject(responseInfo.result));
					} catch (Resources.NotFoundException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				case DiaryBean.GET_DIARY_LIST: // 获取日志列表
					getDiaryListResult(responseInfo.result);
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// A failed request only ends a pending refresh; the list keeps what it showed.
			if (isRefresh) {
				isRefresh = false;
				mDiaryListView.onRefreshComplete();
			}
		}
	};

	/**
	 * 下拉刷新时重新从服务器加载日志列表
	 */
	@Override
	public void onRefresh() {
		// 防止未刷新完再次进行重复刷新
		if (!isRefresh) {
			// isRefresh is cleared in getDiaryListResult or when a request fails. Until then,
			// further pull-to-refresh calls do nothing.
			isRefresh = true;
			loadInterData();
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 从服务器获取日志列表的结果
	 * 
	 * @param jsonResult
	 */
	private void getDiaryListResult(String jsonResult) {
		// The server list is the base; category diaries not yet uploaded and with no diaryId are
		// appended after it, and the others go through compareDiary, which may swap them in for
		// server entries.
		ArrayList<DiaryBean> diaryList = DiaryBean.resolveJsonResult(jsonResult);
		if (ListUtils.isEmpty(diaryList)) {
			diaryList = new ArrayList<DiaryBean>();
		}
		// The category bean's list holds the diaries passed in, plus any createWorklogResult
		// stored on it.
		List<DiaryBean> intentDiaryList = mCategoryBean.getDiaryList();
		if (!ListUtils.isEmpty(intentDiaryList)) {
			for (DiaryBean diaryBean : intentDiaryList) {
				if ((diaryBean != null) && !diaryBean.isUpload()) {
					// 如果从外部获取到的数据是未上传的数据
					// 则将他与网络数据进行排列，然后显示到界面上，并添加到
					// list中
					if (TextUtils.isEmpty(diaryBean.getDiaryId())) {// 如果diaryId为空，则说明该diary是新建的
						diaryList.add(diaryBean);
					} else {// 否则需要将新建的diary更新为服务器日志列表的diary
						compareDiary(diaryList, diaryBean);
					}
				} else {
					compareDiary(diaryList, diaryBean);
				}
			}
		}
		mDiaryListView.setList(diaryList);
		if (isRefresh) {
			isRefresh = false;
			mDiaryListView.onRefreshComplete();
		}
	}

	/**
	 * 用于将服务器获取到的列表对比本地保存的日志 如果本地保存的日志比服务器保存的新，则使用本地保存的数据
	 * 
	 * @param list
	 * @param newLocalBean
	 */
	private void compareDiary(ArrayList<DiaryBean> list, DiaryBean newLocalBean) {
		// Replaces the server entry with the same diaryId when the local diary time is equal or
		// later; for example server 10:00 and local 10:05 puts the local bean in, local 09:50
		// keeps the server one. With several matches the last one wins, and a local diary with no
		// match is not added.
		Date localTime = new Date(newLocalBean.getDiaryTime());
		int replaceIndex = -1;
		for (int i = 0; i < list.size(); i++) {
			DiaryBean interDiaryBean = list.get(i);
			if (interDiaryBean != null && !TextUtils.isEmpty(interDiaryBean.getDiaryId())) {
				if (interDiaryBean.getDiaryId().equals(newLocalBean.getDiaryId())) {
					Date interTime = new Date(interDiaryBean.getDiaryTime());
					if (!localTime.before(interTime)) {
						replaceIndex = i;
					}
				}
			}
		}
		// 如果需要替换，则说明newLocalBean比服务器日志新
		if (replaceIndex != -1) {
			list.set(replaceIndex, newLocalBean);
		}
	}

	/**
	 * 查看日志详细信息执行结果
	 * 
	 * @param reusltCode
	 * @param data
	 * @param list
	 */
	private void viewWorklogResult(int reusltCode, Intent data, List<DiaryBean> list) {
		// Acts only while the remembered index is inside the list; for example with two diaries
		// and index 2 the result is ignored.
		if (ListUtils.getCount(list) > mClickPosition) {
			// 保证请求是正确的，而且否有可能出现修改为原数据长度
			// 的情况，防止这种导致的数组越界异常
			if (reusltCode == RESULT_DELETE) {
				// 日志已被删除，移除对应位置的bean
				list.remove(mClickPosition);
				// The stored count changes only on delete, since a replacement keeps the list
				// size.
				mCategoryBean.setInterDiaryNum(ListUtils.getCount(list));
			} else {
				if (data != null) {
					// 用返回的日志替换对应位置的bean
					DiaryBean bean = (DiaryBean) data
							.getSerializableExtra("diaryBean");
					list.set(mClickPosition, bean);
				}
			}
			mDiaryListView.setList(list);
		}
	}

	/**
	 * 创建日志结果
	 * 
	 * @param data
	 * @param list
	 */
	private void createWorklogResult(Intent data, List<DiaryBean> list) {
		if (data != null) {
			DiaryBean bean = (DiaryBean) data.getSerializableExtra("diaryBean");
			// A returned bean without a category name is ignored.
			if (bean != null && !TextUtils.isEmpty(bean.getCategoryName())) {
				list.add(bean);// 在末尾追加一项数据
				mDiaryListView.setList(list);
				mCategoryBean.setInterDiaryNum(ListUtils.getCount(list));
				mCategoryBean.setDiaryList(list);
			}
		}
	}

	/**
	 * 判断当前日期是否还可以创建日志，可以则继续创建，否则提示用户
	 * 
	 * @param resultObject
	 * @throws Resources.NotFoundException
	 * @throws JSONException
	 */
	private void checkCreateableReuslt(JSONObject resultObject)
			throws Resources.NotFoundException, JSONException {
		// Only isEffective equal to 1 allows creation; a null object or any other value shows the
		// out-of-date toast.
		if (resultObject != null && resultObject.getInt("isEffective") == 1) {
			// 表示日期可创建
			createWorklog();
		} else {
			Toast.makeText(this, R.string.worklog_outdate_create_info, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 跳转到创建工作日志的activity
	 */
	private void createWorklog() {
		// Without an org user nothing opens.
		if (mSelectOrgUsersBean == null) {
			return;
		}
		// 跳转到创建日志界面
		Intent intent = new Intent(this, WorkLogCreateOrEditActivity.class);
		intent.putExtra("extra_controll_type", CREATE_WORKLOG);
		intent.putExtra("diaryCategoryBean", mCategoryBean);
		intent.putExtra("extra_create_date", mCreateDate);
		intent.putExtra("extra_org_user_bean", mSelectOrgUsersBean);
		startActivityForResult(intent, REQUEST_CREATE_WORKLOG);
	}

	/**
	 * 从上一个activity中获取数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mTypeBean = (DiaryTypeBean) intent.getSerializableExtra("EXTRA_TYPE_BEAN");
		// A missing index defaults to 0, the first category.
		categoryIndex = intent.getIntExtra("EXTRA_CLICK_INDEX", 0);
		mCategoryBean = mTypeBean.getDiaryCategoryList().get(categoryIndex);
		mSelectAccount = intent.getStringExtra("EXTRA_USER_ACCOUNT");
		mSelectOrgUsersBean = (OrgUsersBean) intent
				.getSerializableExtra("extra_org_user_bean");
		// Without an org user the title, cached list, date and server request are all skipped, and
		// mSelectDate stays null.
		if (mSelectOrgUsersBean == null) {
			return;
		}
		if (mCategoryBean != null) {
			setTitle(mCategoryBean.getName());
			mDiaryListView.setList(mCategoryBean.getDiaryList());
		}
		mCreateDate = intent.getLongExtra("extra_create_date", 0);
		mSelectDate = DateTool.getTime(new Date(mCreateDate), "yyyy-MM-dd");
		loadInterData();
	}

	private void loadInterData() {
		// Sends the whole type bean and the category index along with the user id, day and
		// account.
		DiaryBean.getDiaryListFromInter(this, mHttpUtils, callBack, mTypeBean,
				mSelectOrgUsersBean.getId(), mSelectDate, mSelectAccount, categoryIndex);
	}
}
