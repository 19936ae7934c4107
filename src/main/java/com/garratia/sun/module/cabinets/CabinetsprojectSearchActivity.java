/*
 * Searches a project list held in CabinetsUtil by a typed or remembered keyword, shows the
 * matches, and from a match opens archive, process-folder or picture screens. searchClick and
 * searchHistoryListClick fill projectserArray by substring match. They attach a
 * CabinetsCompanyProjectSearchAdapter that is given this activity and http, so row actions can
 * call back into chickfile or chickphone. Those show a progress dialog and start a CabinetsHttp
 * request, whose reply arrives in mHandler keyed by message code. Participation replies trigger a
 * second request before the dialog closes and the next screen opens. Search history is read, saved
 * and cleared through the base class under CLOUD_CHECK_SEARCH_PANEL__SCORE.
 */
package com.garratia.sun.module.cabinets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.cabinets.adapter.CabinetsCompanyProjectSearchAdapter;
import com.garratia.sun.module.cabinets.bean.ArchiveBean;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;
import com.garratia.sun.module.cabinets.bean.ProcessFoldBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import reconstruction.utils.JSONUtils;

public class CabinetsprojectSearchActivity extends SearchBaseActivity {

	/**
	 * Key passed to saveHistory, getSaveHistory and clearHistoryTextClick, so every history
	 * operation here works on one shared stored list.
	 */
	public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE = "cabinetsproject";
	protected ImageView noDataHint;
	private LinearLayout tipSearchLinearlayout;
	private SearchHistoryListView searchHistoryList;
	private FrameLayout searchHistory;
	private TextView tipSearchText;
	private TextView clearHistory;
	private ListView searchResultList;
	public static final String REQUEST_SCORE_DETAIL = "detail";
	private CabinetsHttp http;
	private CustomProgressDialog mProgressDialog;
	private CabinetsUtil utils;
	private String entId;
	private PartBean partBean;
	private String orgId;
	private String projectId;
	/**
	 * Static list that is cleared and refilled in place by each local search. Adapters receive
	 * this same list object, and being static it outlives the activity instance.
	 */
	public static ArrayList<MutilCompanyBean> projectserArray = new ArrayList<>();
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity.
	 * CabinetsHttp was given this handler, and every reply is dispatched here by msg.what.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// First leg of the process-folder chain: keep the participants, prepend the
				// unrestricted entry, then request folders for orgId. The dialog stays up until
				// GET_PROCESS_FOLD_LIST arrives.
				case CabinetsHttp.GET_PARTICIPATION_PROCESS_LIST:
					partBean = (PartBean) msg.obj;
					addAll();
					http.getProcessFoldList(orgId, null);
					break;
				// Second leg of the archive chain; it relies on orgId and projectId having been
				// stored by chickfile before the first request's reply.
				case CabinetsHttp.GET_ARCHIVE_DIR_LIST:
					ArchiveBean bean=(ArchiveBean)msg.obj;
					hideProgressAndSetUtilsNull();
					CabinetsArchiveActivity.startArchiveActivity(CabinetsprojectSearchActivity.this, orgId, projectId, bean,partBean,null,null,entId);
					break;
				case CabinetsHttp.GET_PROCESS_FOLD_LIST:
					ProcessFoldBean processBean=(ProcessFoldBean)msg.obj;
					hideProgressAndSetUtilsNull();
					ProcessingFolderActivity.startProcessActivity(CabinetsprojectSearchActivity.this,orgId,processBean,partBean);
					break;
				case CabinetsHttp.GET_PART_PICTURE_LIST:
					PartPictureBean partPictureBean=(PartPictureBean)msg.obj;
					hideProgressAndSetUtilsNull();
					ProjectPicActivity.startProjectPicActivity(CabinetsprojectSearchActivity.this,partPictureBean);
					break;
				// Server-side search result. An empty list only shows noDataHint and leaves the
				// current adapter and list visibility as they were.
				case CabinetsHttp.GET_SEARCH_PROJECT:
					ArrayList<MutilCompanyBean> projectArray = (ArrayList<MutilCompanyBean>) msg.obj;
					hideProgressAndSetUtilsNull();
					if (projectArray.size() > 0) {
						noDataHint.setVisibility(View.GONE);
						showSearchResultListView();
						searchResultList.setAdapter(new CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity.this, projectArray, CabinetsprojectSearchActivity.this, http));
					} else {
						noDataHint.setVisibility(View.VISIBLE);
					}
					break;
				// Reply to getPartArchiveList from chickfile; after prepending the unrestricted
				// entry it issues getArchiveDirList, so opening archives takes two round trips.
				case CabinetsHttp.GET_PARTICIPATION_ARCHIVE_LIST:
					partBean = (PartBean) msg.obj;
					addAll();
					http.getArchiveDirList(orgId, null, null,false);
					break;
				default:
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cabinets_project_search);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; entid
		// is later forwarded to the archive screen.
		entId=getIntent().getExtras().getString("entid");
		http=new CabinetsHttp(this, mHandler);
		utils = new CabinetsUtil(this);
		initSearchView();
		isShowDivideLine(true);
		showRightImageHideRightText(true);
	}
	/**
	 * Inserts at index 0 a participant named 不限 with null org id and type, so lists built from
	 * partBean start with an unrestricted choice. It needs partBean and its part array to be
	 * non-null, and each call adds one more such entry.
	 */
	public void addAll()
	{
		PartBean bean=new PartBean();
		bean.setCompanyName("不限");
		bean.setFromOrgId(null);
		bean.setOrgTypeName(null);
		partBean.getPartArray().add(0,bean);
	}
	@Override
	protected void onResume() {
		super.onResume();
		showSearchHistory();
	}
	/**
	 * The title 已存档文件 starts the archive chain and stores orgId and projectId for the handler. Any
	 * other title requests project pictures. The dialog is shown only when utils exists.
	 */
	public void chickfile(int position,ArrayList<MutilCompanyBean> array,String title)
	{
		if(utils!=null){
			mProgressDialog = utils.showProgressDialog(this);
		}
		if("已存档文件".equals(title)){
			http.getPartArchiveList(array.get(position).getProjectId());
			orgId=array.get(position).getOrgId();
			projectId=array.get(position).getProjectId();
		}else {
			http.getPartPictrueInfo(array.get(position).getProjectId(), array.get(position).getOrgId());
		}

	}
	/**
	 * Despite the name, this only hides mProgressDialog; utils is left untouched.
	 */
	public void hideProgressAndSetUtilsNull()
	{
		if (utils != null) {
			utils.hideProgressDialog(mProgressDialog);
		}
	}
	/**
	 * Same picture request as the non-archive branch of chickfile, but utils is used without a
	 * null check.
	 */
	public void chickphone(int position,ArrayList<MutilCompanyBean> array)
	{
		mProgressDialog = utils.showProgressDialog(this);
		http.getPartPictrueInfo(array.get(position).getProjectId(), array.get(position).getOrgId());
	}
	/**
	 * 初始化searchView
	 */
	public void initSearchView() {
		head_search.setHint("搜索项目");
		tipSearchLinearlayout = (LinearLayout) findViewById(R.id.tip_search_linearlayout);
		tipSearchText = (TextView) findViewById(R.id.tip_search_text);
		noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
		divide_line = findViewById(R.id.divide_line);
		tipSearchLinearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchClick();
			}
		});
		searchResultList = (ListView) findViewById(R.id.listview);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchResultListClick(parent, view, position, id);
			}
		});
		searchHistory = (FrameLayout) findViewById(R.id.search_history);
		searchHistoryList = (SearchHistoryListView) findViewById(R.id.search_history_list);
		searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchHistoryListClick(parent, view, position, id);
			}
		});
		clearHistory = (TextView) findViewById(R.id.clear_cloud_check_history);
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHistoryTextClick();
			}
		});
	}

	/**
	 * Mirrors the typed text into the tip row, so tapping that row runs searchClick on the same
	 * text.
	 */
	@Override
	public void onEditTextChange(CharSequence s, int start, int before, int count) {
		tipSearchText.setText(s);
	}

	@Override
	public void setEditTextHint(EditText editText) {
		editText.setHint("搜索项目");
	}

	@Override
	public void beforeEditTextChange(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Emptying the field switches back to the history panel.
	 */
	@Override
	public void afterEditTextChange(Editable s) {
		if (TextUtils.isEmpty(s)) {
			showSearchHistory();
		}
	}


	public void searchResultListClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Re-runs the local filter with a stored keyword without saving it again. Matching uses
	 * company name, address and project name joined with no separator. For example, a company
	 * ending in A followed by an address starting with B matches the keyword AB.
	 */
	public void searchHistoryListClick(AdapterView<?> parent, View view, int position, long id) {
		String history = (String) parent.getAdapter().getItem(position);
		if (history == null || TextUtils.isEmpty(history)) {
			return;
		} else {
			projectserArray.clear();
			for (int i = 0; i < utils.projectArray.size(); i++) {
				String str=utils.projectArray.get(i).getCompanyName()+utils.projectArray.get(i).getProjectAddress()
						+utils.projectArray.get(i).getProjectName();
				if (str.contains(history)) {
					projectserArray.add(utils.projectArray.get(i));
				}
			}
			if (projectserArray.size() > 0) {
				noDataHint.setVisibility(View.GONE);
				showSearchResultListView();
				searchResultList.setAdapter(new CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity.this, projectserArray, CabinetsprojectSearchActivity.this, http));
			} else {
				// An adapter is still set on no match, so rows from the previous search are
				// replaced by the now-empty list.
				searchResultList.setAdapter(new CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity.this, projectserArray, CabinetsprojectSearchActivity.this, http));
				noDataHint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void searchClick() {
		// TextUtils.isEmpty does not trim, so input of only spaces passes this check and is
		// searched as typed.
		if (TextUtils.isEmpty(head_search.getText().toString())) {
			ToastManager.showShort(this, "请输入要搜索的项目");
		} else {
			projectserArray.clear();
			for (int i = 0; i < utils.projectArray.size(); i++) {
				String str=utils.projectArray.get(i).getCompanyName()+utils.projectArray.get(i).getProjectAddress()
						+utils.projectArray.get(i).getProjectName();
				if (str.contains(head_search.getText().toString())) {
					projectserArray.add(utils.projectArray.get(i));
				}
			}
			if (projectserArray.size() > 0) {
				noDataHint.setVisibility(View.GONE);
				showSearchResultListView();
				searchResultList.setAdapter(new CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity.this, projectserArray, CabinetsprojectSearchActivity.this, http));
			} else {
				searchResultList.setAdapter(new CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity.this, projectserArray, CabinetsprojectSearchActivity.this, http));
				noDataHint.setVisibility(View.VISIBLE);
			}
			// The keyword is saved whether or not anything matched.
			saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE);
			//关闭软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void requestSuccess(int requestCode, ResponseInfo<String> responseInfo) {

	}

	/**
	 * Clears the stored list, then refreshes so the emptied history panel is hidden.
	 */
	public void clearHistoryTextClick() {
		clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE);
		showSearchHistory();
	}

	/**
	 * A null list leaves every view unchanged. A non-empty list shows history and hides results.
	 * An empty list hides the history panel but does not touch the results list.
	 */
	public void showSearchHistory() {
		ArrayList<String> historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE);
		if (historyList != null) {
			if (historyList.size() > 0) {
				searchHistoryList.setData(historyList);
				searchHistory.setVisibility(View.VISIBLE);
				searchHistoryList.setVisibility(View.VISIBLE);
				searchResultList.setVisibility(View.GONE);
			} else {
				searchHistoryList.setData(historyList);
				searchHistory.setVisibility(View.GONE);
				searchHistoryList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Used after any search that finds matches; only the history frame is hidden, and noDataHint
	 * is set by the callers.
	 */
	public void showSearchResultListView() {
		searchHistory.setVisibility(View.GONE);
		searchResultList.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the exception into a message through JSONUtils and shows it as a toast after closing
	 * the base class dialog.
	 */
	@Override
	public void requestFailure(int requestCode, HttpException exception, String s) {
		customProgressDialog.dismiss();
		String obj = JSONUtils.handleOtherResult(exception);
		ToastManager.showShort(this, obj);
	}
}
