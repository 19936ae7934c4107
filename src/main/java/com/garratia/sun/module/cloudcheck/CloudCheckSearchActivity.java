/*
 * Searches either projects (mode 1, the default) or scored records (mode 2), chosen by the int
 * extra under CLOUD_CHECK_WHICH_FROM, and switches the screen between a saved-history list and the
 * result list for that mode. As the user types, the text is copied into a tip row. Tapping that
 * row sends the request through CloudCheckHttp, stores the term under a history key for the mode
 * and shows a progress dialog. requestSuccess and requestFailure dismiss the dialog, and a
 * non-empty result replaces the history panel. Tapping a result opens a detail screen; tapping a
 * history entry repeats that search without saving it again.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.module.cloudcheck.Bean.LiveScoreOrHistoryScoreBean;
import com.garratia.sun.module.cloudcheck.Bean.SearchProjectBean;
import com.garratia.sun.module.cloudcheck.CustomListView.LiveScoreExpandableListView;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class CloudCheckSearchActivity extends SearchBaseActivity {

	private TextView tipSearchText;
	private SearchListView searchResultList;
	private LiveScoreExpandableListView searchResultFromHistoryList;
	private ScrollView historyScoreExpandableContainer;
	private FrameLayout searchHistory;
	private SearchHistoryListView searchHistoryList;
	/**
	 * One empty-state image is shared by both result lists, so whichever list is showing can
	 * display it.
	 */
	protected ImageView noDataHint;

	/**
	 * Intent extra key under which a whole SearchProjectBean is handed to
	 * CloudCheckRequestScoreInfo.
	 */
	public static final String REQUEST_SCORE_DETAIL = "detail";

	/**
	 * Separate history keys keep project searches (mode 1) and scored-record searches (mode 2)
	 * apart.
	 */
	public static final String CLOUD_CHECK_SEARCH_HISTORY = "cloudcheck";
	public static final String CLOUD_CHECK_SEARCH_HISTORY_FORM_HISTORY_SCORE = "historyscore";
	public static final String CLOUD_CHECK_WHICH_FROM = "from";
	private CloudCheckHttp http;

	/**
	 * Only 1 and 2 are handled. Any other value matches no switch case, so searching, history
	 * loading and reply handling all do nothing.
	 */
	public int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_check_search_project_layout);
		// The callBack and mHttpUtils passed here come from SearchBaseActivity.
		http = new CloudCheckHttp(this, callBack, mHttpUtils);
		// from must be set here, before onResume calls showSearchHistory, which branches on it.
		getIntentParams();
		initSearchView();
		isShowDivideLine(true);
		showRightImageHideRightText(true);

	}

	public void getIntentParams() {
		Intent intent = getIntent();
		// Defaults to 1 when the extra is absent, so a plain launch searches projects.
		from = intent.getIntExtra(CLOUD_CHECK_WHICH_FROM, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is re-read on every resume, so a term saved by a search shows up when the user
		// comes back from a detail screen.
		showSearchHistory();
	}

	public void initSearchView() {
		tipSearchText = (TextView) findViewById(R.id.tip_search_text);
		noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
		divide_line = findViewById(R.id.divide_line);
		// The tip row shows the typed text (see onEditTextChange), and tapping it runs the same
		// search as searchClick.
		findViewById(R.id.tip_search_linearlayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchClick();
			}
		});
		searchResultList = (SearchListView) findViewById(R.id.list);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchResultListClick(parent, view, position, id);
			}
		});
		searchResultList.setEmptyView(noDataHint);
		// 试图现在是ScrollView
		historyScoreExpandableContainer = (ScrollView) findViewById(R.id.history_score_expandable_container);
		searchResultFromHistoryList = (LiveScoreExpandableListView) findViewById(R.id.history_score_expandable);
		searchResultFromHistoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				searchResultFromHistoryListClick(parent, v, groupPosition, childPosition, id);
				return false;
			}
		});
		// 两种试图共用这一个空假如布局
		searchResultFromHistoryList.setEmptyView(noDataHint);

		searchHistory = (FrameLayout) findViewById(R.id.search_history);
		searchHistoryList = (SearchHistoryListView) findViewById(R.id.search_history_list);
		searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchHistoryListClick(parent, view, position, id);
			}
		});

		// 清空历史记录按钮
		findViewById(R.id.clear_cloud_check_history).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistoryTextClick();
			}
		});

	}

	/**
	 * 搜索结果列表数据
	 * 
	 * @param parent
	 * @param v
	 * @param groupPosition
	 * @param childPosition
	 * @param id
	 */
	public boolean searchResultFromHistoryListClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean isHandled = false;
		ExpandableListAdapter adapter = searchResultFromHistoryList.getExpandableListAdapter();
		if (adapter != null) {
			// Each child is a LiveScoreOrHistoryScoreBean. A blank check id gives only a toast,
			// and the method returns false.
			LiveScoreOrHistoryScoreBean childBean = (LiveScoreOrHistoryScoreBean) adapter.getChild(groupPosition, childPosition);
			if (TextUtils.isEmpty(childBean.getChekId())) {
				ToastManager.showShort(this, "指标未绑定");
			} else {
				// Status is parsed as an integer. Above 1 (for example "2") opens
				// CloudCheckExpertLeaderLookOtherExpertScore; 1 or below opens
				// CloudCheckLookScoreSituation. Both receive the check id as "recordedId".
				if (Integer.valueOf(childBean.getStatus()) > 1) {
					Intent historyIntent = new Intent(CloudCheckSearchActivity.this, CloudCheckExpertLeaderLookOtherExpertScore.class);
					historyIntent.putExtra("recordedId", childBean.getChekId());
					startActivity(historyIntent);
				} else {
					Intent sacoreIntent = new Intent(CloudCheckSearchActivity.this, CloudCheckLookScoreSituation.class);
					sacoreIntent.putExtra("recordedId", childBean.getChekId());
					startActivity(sacoreIntent);
				}
				isHandled = true;
			}
		}
		return isHandled;
	}

	// 直播评分
	public void searchResultListClick(AdapterView<?> parent, View view, int position, long id) {
		// A bean without a project name is ignored. putExtra with a bean compiles only if
		// SearchProjectBean is Serializable or Parcelable.
		SearchProjectBean searchProjectBean = (SearchProjectBean) parent.getAdapter().getItem(position);
		if (searchProjectBean != null && !TextUtils.isEmpty(searchProjectBean.getProjectName())) {
			Intent intent = new Intent(CloudCheckSearchActivity.this, CloudCheckRequestScoreInfo.class);
			intent.putExtra(REQUEST_SCORE_DETAIL, searchProjectBean);
			startActivity(intent);
		}
	}

	// 点击关键字直接请求，不进行文字变化操作
	/**
	 * 搜索结果历史列表数据 不进行文字变化操作
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void searchHistoryListClick(AdapterView<?> parent, View view, int position, long id) {
		String historyText = (String) parent.getAdapter().getItem(position);
		if (historyText != null && !TextUtils.isEmpty(historyText)) {
			// Unlike searchClick, this does not call saveHistory, so re-running a stored term
			// leaves the history as it is.
			switch (from) {
			case 1:
				http.searchProject(historyText);
				break;
			case 2:
				http.getLiveOrHistoryScore(from, historyText);
				break;
			}
			showCustomProgressDialog();
		}
	}

	public void clearHistoryTextClick() {
		switch (from) {
		case 1:
			// Only the current mode's history is cleared. The refresh that follows hides the
			// now-empty panel and reveals that mode's result view.
			clearHistoryTextClick(CLOUD_CHECK_SEARCH_HISTORY);
			break;
		case 2:
			clearHistoryTextClick(CLOUD_CHECK_SEARCH_HISTORY_FORM_HISTORY_SCORE);
			break;
		}
		showSearchHistory();
	}

	/**
	 * 用于刷新历史记录和列表的展示逻辑，删除历史搜索记录和界面返回时均刷新逻辑
	 */
	public void showSearchHistory() {

		// Stays null when from is neither 1 nor 2, and then no view changes.
		ArrayList<String> historyList = null;
		switch (from) {
		case 1:
			historyList = getSaveHistory(CLOUD_CHECK_SEARCH_HISTORY);
			break;
		case 2:
			historyList = getSaveHistory(CLOUD_CHECK_SEARCH_HISTORY_FORM_HISTORY_SCORE);
			break;
		}
		if (historyList != null) {
			// Non-empty history takes priority: every result view is hidden, even if results were
			// on screen.
			if (historyList.size() > 0) {
				searchHistoryList.setData(historyList);

				searchHistory.setVisibility(View.VISIBLE);
				searchHistoryList.setVisibility(View.VISIBLE);

				searchResultList.setVisibility(View.GONE);
				searchResultFromHistoryList.setVisibility(View.GONE);
				historyScoreExpandableContainer.setVisibility(View.GONE);
			} else {
				searchHistoryList.setData(historyList);

				searchHistory.setVisibility(View.GONE);
				searchHistoryList.setVisibility(View.GONE);
				// With no history, the result view of the current mode is shown instead, so its
				// empty image can appear.
				switch (from) {
				case 1:
					searchResultList.setVisibility(View.VISIBLE);
					break;
				case 2:
					historyScoreExpandableContainer.setVisibility(View.VISIBLE);
					searchResultFromHistoryList.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * 显示搜索结果列表
	 */
	public void showSearchResultListView() {
		// Called only after a non-empty reply. Mode 2 toggles both the ScrollView container and
		// the expandable list inside it.
		searchHistory.setVisibility(View.GONE);
		switch (from) {
		case 1:
			searchResultList.setVisibility(View.VISIBLE);
			historyScoreExpandableContainer.setVisibility(View.GONE);
			searchResultFromHistoryList.setVisibility(View.GONE);
			break;
		case 2:
			searchResultList.setVisibility(View.GONE);
			historyScoreExpandableContainer.setVisibility(View.VISIBLE);
			searchResultFromHistoryList.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 重写的抽象方法
	 */
	@Override
	public void setEditTextHint(EditText editText) {
		editText.setHint("搜索项目");
	}

	@Override
	public void beforeEditTextChange(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onEditTextChange(CharSequence s, int start, int before, int count) {
		// Copies each change into the tip row, which acts as a second search button.
		tipSearchText.setText(s);
	}

	@Override
	public void afterEditTextChange(Editable s) {
		// Clearing the box brings back the history. Non-empty text leaves the current view alone.
		if (TextUtils.isEmpty(s)) {
			showSearchHistory();
		}
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void searchClick() {
		// TextUtils.isEmpty does not trim, so text made only of spaces is still searched and
		// saved.
		if (TextUtils.isEmpty(head_search.getText().toString())) {
			ToastManager.showShort(this, "请输入要搜索的项目");
		} else {
			switch (from) {
			case 1:
				// The term is saved under the mode's key right after sending, so the next
				// showSearchHistory lists it whether or not the request succeeds.
				http.searchProject(head_search.getText().toString());
				saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_HISTORY);
				break;
			case 2:
				http.getLiveOrHistoryScore(from, head_search.getText().toString());
				saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_HISTORY_FORM_HISTORY_SCORE);
				break;
			}
			showCustomProgressDialog();
		}
	}

	/**
	 * 请求失败
	 */
	@Override
	public void requestFailure(int requestCode, HttpException error, String message) {
		// The dialog opened by searchClick or searchHistoryListClick is closed first. The error
		// text comes from JSONUtils.handleOtherResult.
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(error);
		ToastManager.showShort(this, result);
	}

	/**
	 * 请求成功
	 */
	@Override
	public void requestSuccess(int requestCode, ResponseInfo<String> response) {
		customProgressDialog.dismiss();
		// The reply is routed by from, not by requestCode, so it is parsed as whatever the current
		// mode expects.
		switch (from) {
		case 1:// 直播评分请求成功
			ArrayList<SearchProjectBean> arrayList = SearchProjectBean.seachprojectByName(response.result);
			// A null list from the parser is treated as a server error. An empty list is still
			// handed to setData, but since showSearchResultListView is not called, the history
			// panel stays visible and only a toast appears.
			if (arrayList == null) {
				ToastManager.showShort(this, "访问服务器异常");
			} else {
				searchResultList.setData(arrayList);
				if (arrayList.size() > 0) {
					showSearchResultListView();
				} else {
					ToastManager.showShort(this, "搜索结果为空");
				}
			}
			break;
		case 2:// 已评分的请求成功
			// Mode 2 first parses the reply into a JSONObject. A null object ends with a failure
			// toast, before any bean parsing.
			JSONObject scoreJson = JSONUtils.getJsonObject(response.result);
			if (scoreJson == null) {
				ToastManager.showShort(this, "获取数据失败");
			} else {
				ArrayList<LiveScoreOrHistoryScoreBean> projectArrayList = LiveScoreOrHistoryScoreBean.getLiveOrHistoryScore(scoreJson);
				searchResultFromHistoryList.setData(projectArrayList);
				if (projectArrayList.size() > 0) {
					showSearchResultListView();
				} else {
					ToastManager.showShort(this, "搜索结果为空");
				}
			}
			break;
		}
	}

}
