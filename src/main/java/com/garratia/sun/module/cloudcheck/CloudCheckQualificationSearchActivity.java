/*
 * Searches contacts and companies for qualification review using the same text, and pages through
 * the results. Text typed in the header is mirrored into the contact and company inputs. Searching
 * either one resets its page to 1, clears its accumulated list, saves the text to search history
 * and calls CloudCheckHttp; the reply arrives in requestSuccess, keyed by request code. Replies
 * are appended to contactsArrayList or companysArrayList, and onLoadMore asks for the next page.
 * setComponentShowState keeps exactly one of five layers visible. Tapping a result opens the
 * matching qualification detail screen.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchCompanyBean;
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchContactBean;
import com.garratia.sun.module.cloudcheck.CustomListView.QualificationSearchCompanyListView;
import com.garratia.sun.module.cloudcheck.CustomListView.QualificationSearchContactsListView;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.AnimationUtil;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.view._interface.OnRefreshAndLoadListener;

public class CloudCheckQualificationSearchActivity extends SearchBaseActivity implements OnRefreshAndLoadListener {
	/**
	 * Key under which search history is saved, read and cleared; contact and company searches
	 * share it.
	 */
	private static final String QUALIFICATION_SEARCH_HISTORY = "qualification";
	// 搜索历史图层
	private FrameLayout searchHistory;
	// 标记搜索历史列表
	private SearchHistoryListView searchHistoryList;
	// 标记清空搜索历史text
	private TextView clearCloudCheckHistory;
	// 无数据图层
	private ImageView noData;
	// 搜索企业和联系人输入框线性布局
	private LinearLayout searchContactCompanyLinear;
	// 搜索联系人
	private TextView inputSearchContact;
	// 搜索企业
	private TextView inputSearchCompany;
	// 联系人
	private QualificationSearchContactsListView contactList;
	// 企业
	private QualificationSearchCompanyListView companyList;
	// 联系人集合
	private ArrayList<QualificationSearchContactBean> contactsArrayList = new ArrayList<QualificationSearchContactBean>();
	// 企业集合
	private ArrayList<QualificationSearchCompanyBean> companysArrayList = new ArrayList<QualificationSearchCompanyBean>();
	/**
	 * Pages start at 1: a new search resets the page to 1, onLoadMore increments it, and a failed
	 * load-more decrements it.
	 */
	private int contactPage = 1;
	private int companyPage = 1;
	private CloudCheckHttp http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_check_qualification_search_layout);
		// callBack and mHttpUtils are inherited from SearchBaseActivity.
		http = new CloudCheckHttp(this, callBack, mHttpUtils);
		initQualificationView();
	}

	/**
	 * 初始化资质审查的view和监听事件
	 */
	public void initQualificationView() {
		searchHistory = (FrameLayout) findViewById(R.id.search_history);

		searchHistoryList = (SearchHistoryListView) findViewById(R.id.search_history_list);

		clearCloudCheckHistory = (TextView) findViewById(R.id.clear_cloud_check_history);

		noData = (ImageView) findViewById(R.id.no_data);

		searchContactCompanyLinear = (LinearLayout) findViewById(R.id.search_company_contacts_linearlayout);

		inputSearchContact = (TextView) findViewById(R.id.input_search_contact);

		inputSearchCompany = (TextView) findViewById(R.id.input_search_company);

		contactList = (QualificationSearchContactsListView) findViewById(R.id.contact_list);
		// Both lists allow load-more but not refresh, and the single onLoadMore below serves both.
		contactList.setOnRefreshAndLoadListener(this);
		contactList.setCanRefresh(false);
		contactList.setCanLoadMore(true);
		companyList = (QualificationSearchCompanyListView) findViewById(R.id.company_list);
		companyList.setOnRefreshAndLoadListener(this);
		companyList.setCanRefresh(false);
		companyList.setCanLoadMore(true);
		// Runs only after all views are bound, because it switches between the history layer and
		// the empty layer.
		haveSearchHistory();

		setClearCloudCheckHistoryClick();

		setSearchHistoryListClick();

		setListViewItemOnClick();
	}

	/**
	 * 查看是否有搜素历史记录
	 */
	public void haveSearchHistory() {
		// If there are saved entries the history layer is shown; otherwise the no-data image is
		// shown.
		ArrayList<String> searchHistoryArray = getSaveHistory(QUALIFICATION_SEARCH_HISTORY);
		searchHistoryList.setData(searchHistoryArray);
		if (searchHistoryArray.size() > 0) {
			setQualificationSearchHistory();
		} else {
			setQualificationEmptyView();
		}
	}

	/**
	 * 设置搜索历史列表的点击事件
	 */
	public void setSearchHistoryListClick() {
		searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String history = (String) parent.getAdapter().getItem(position);
				// A tapped history entry fills both inputs and shows the input panel; no request
				// is sent here.
				if (history != null && !TextUtils.isEmpty(history)) {
					inputSearchCompany.setText(history);
					inputSearchContact.setText(history);
					showLinearComponent();
				}
			}
		});
	}

	/**
	 * 设置清空搜索历史记录的点击事件
	 */
	public void setClearCloudCheckHistoryClick() {
		clearCloudCheckHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reading the history again after clearing updates both the history list and the
				// visible layer.
				clearHistoryTextClick(QUALIFICATION_SEARCH_HISTORY);

				haveSearchHistory();
			}
		});
	}

	/**
	 * 设置联系人和企业列表的点击事件
	 */
	public void setListViewItemOnClick() {
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QualificationSearchContactBean contactBean = (QualificationSearchContactBean) parent.getAdapter()
						.getItem(position);
				Intent contact = new Intent(CloudCheckQualificationSearchActivity.this,
						CloudCheckContactsQualificationActivity.class);
				contact.putExtra("contact", contactBean);
				startActivity(contact);
			}
		});
		companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QualificationSearchCompanyBean companyBean = (QualificationSearchCompanyBean) parent.getAdapter()
						.getItem(position);
				Intent company = new Intent(CloudCheckQualificationSearchActivity.this,
						CloudCheckCompanyQualificationActivity.class);
				company.putExtra("company", companyBean);
				startActivity(company);
			}
		});
	}

	/**
	 * 设置显示搜素历史记录的view
	 */
	public void setQualificationSearchHistory() {
		setComponentShowState(searchHistory, searchContactCompanyLinear, contactList, companyList, noData);
	}

	/**
	 * 设置显示空view的方法
	 */
	public void setQualificationEmptyView() {
		setComponentShowState(noData, searchContactCompanyLinear, contactList, companyList, searchHistory);
	}

	/**
	 * 搜索联系人的方法
	 * 
	 * @param view
	 */
	public void searchContacts(View view) {
		// A new search starts over with page 1 and an empty list, so rows from an older query are
		// not mixed in.
		contactPage = 1;

		contactsArrayList.clear();

		String searchText = inputSearchContact.getText().toString();
		if (TextUtils.isEmpty(searchText)) {
			ToastManager.showShort(this, "请输入搜索内容");
		} else {
			getContactsData(searchText);
		}
	}

	/**
	 * 根据搜索内容请求联系人数据
	 * 
	 * @param searchString
	 */
	public void getContactsData(String searchString) {
		Log.i("contactPage", "page = " + contactPage);

		// History is saved on every request, load-more pages included. Unlike getCompanyData, this
		// path does not switch layers; the contact list appears only once requestSuccess has rows.
		http.qualificationSearchUserInfo(searchString, contactPage);

		saveHistory(searchString, QUALIFICATION_SEARCH_HISTORY);
	}

	public void searchCompany(View view) {
		companyPage = 1;
		companysArrayList.clear();
		String searchText = inputSearchCompany.getText().toString();
		if (TextUtils.isEmpty(searchText)) {
			ToastManager.showShort(this, "请输入搜索内容");
		} else {
			getCompanyData(searchText);
		}

	}

	/**
	 * 根据搜索内容请求企业数据
	 * 
	 * @param searchString
	 */
	public void getCompanyData(String searchString) {
		http.qualificationSearchProjectInfo(searchString, companyPage);

		saveHistory(searchString, QUALIFICATION_SEARCH_HISTORY);

		Log.i("companyPage", "page = " + companyPage);

		// The company list is shown before the reply arrives.
		showCompanyComponent();
	}

	/**
	 * 联系人页面显示
	 */
	public void showContactsComponent() {
		setComponentShowState(contactList, searchContactCompanyLinear, noData, companyList, searchHistory);
	}

	/**
	 * 企业页面显示
	 */
	public void showCompanyComponent() {
		setComponentShowState(companyList, searchContactCompanyLinear, contactList, noData, searchHistory);
	}

	@Override
	public void setEditTextHint(EditText head_search) {

	}

	@Override
	public void requestSuccess(int enc, ResponseInfo<String> responseInfo) {
		// When JSONUtils returns null, nothing below runs: there is no toast, no layer change and
		// no end to the load-more state.
		JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
		if (jsonObject != null) {
			switch (enc) {
			case CloudCheckHttp.QUALIFICATION_SEARCH_USER_INFO:
				ArrayList<QualificationSearchContactBean> contactArrayList = QualificationSearchContactBean
						.getUserList(jsonObject);
				// An empty page switches the screen to the empty view even if earlier pages are
				// loaded. The accumulated list keeps its rows, and onLoadMoreComplete is not
				// called on this path.
				if (contactArrayList == null || contactArrayList.size() == 0) {
					ToastManager.showShort(this, "搜索结果为空");
					setQualificationEmptyView();
				} else {
					// 加载更多完成
					contactList.onLoadMoreComplete();
					// Pages are treated as 10 rows. A reply with fewer, such as 7 rows on page 3,
					// marks the list as fully loaded. A reply of exactly 10 leaves load-more on,
					// so the next page can come back empty and take the branch above.
					if (contactArrayList.size() < 10) {
						ToastManager.showShort(this, "没有更多数据");
						// 表示到了最后一页
						contactList.setIsLoadAll(true);
					}
					// 添加数据
					contactsArrayList.addAll(contactArrayList);

					contactList.setData(contactsArrayList);

					showContactsComponent();
				}
				break;
			case CloudCheckHttp.QUALIFICATION_SEARCH_PROJECT_INFO:
				ArrayList<QualificationSearchCompanyBean> companyArrayList = QualificationSearchCompanyBean
						.getCompanyList(jsonObject);
				if (companyArrayList == null || companyArrayList.size() == 0) {
					ToastManager.showShort(this, "搜索结果为空");
					setQualificationEmptyView();
				} else {
					// Follows the same paging rule as the contact branch.
					companyList.onLoadMoreComplete();
					if (companyArrayList.size() < 10) {
						ToastManager.showShort(this, "没有更多数据");
						// 表示到了最后一页
						companyList.setIsLoadAll(true);
					}
					companysArrayList.addAll(companyArrayList);

					companyList.setData(companysArrayList);

					showCompanyComponent();
				}
				break;
			}
		}
	}

	@Override
	public void requestFailure(int enc, HttpException e, String s) {
		// A failed load-more gives its page back and ends the loading state, so the next one asks
		// for the same page again. Lists stay as they are.
		switch (enc) {
		case CloudCheckHttp.QUALIFICATION_SEARCH_USER_INFO:
			if (contactPage > 1) {
				contactPage--;
			}
			contactList.onLoadMoreComplete();
			break;
		case CloudCheckHttp.QUALIFICATION_SEARCH_PROJECT_INFO:
			if (companyPage > 1) {
				companyPage--;
			}
			companyList.onLoadMoreComplete();
			break;
		}
		String result = JSONUtils.handleOtherResult(e);
		ToastManager.showShort(this, result);
	}

	@Override
	public void beforeEditTextChange(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onEditTextChange(CharSequence s, int start, int before, int count) {
		// Header text is copied into both inputs on every change, so either search uses what was
		// typed in the header.
		inputSearchContact.setText(s);
		inputSearchCompany.setText(s);
	}

	@Override
	public void afterEditTextChange(Editable s) {
		// Clearing the header returns the screen to the history view or the empty view.
		if (TextUtils.isEmpty(s)) {
			haveSearchHistory();
		}
	}

	@Override
	public void searchClick() {
		// An empty header shakes and shows a toast; otherwise only the input panel is shown and no
		// request is sent.
		if (TextUtils.isEmpty(head_search.getText())) {
			// 头部的搜索栏的震动
			AnimationUtil.leftandRightShake(head_search).start();

			ToastManager.showShort(this, "请输入搜索内容");

		} else {
			showLinearComponent();
		}
	}

	/**
	 * 搜索企业和联系人页面显示
	 */
	public void showLinearComponent() {
		setComponentShowState(searchContactCompanyLinear, companyList, contactList, noData, searchHistory);
	}

	/**
	 * 控制图层的显示
	 * 
	 * @param show
	 * @param hide1
	 * @param hide2
	 * @param hide3
	 * @param hide4
	 */
	public void setComponentShowState(View show, View hide1, View hide2, View hide3, View hide4) {
		// Callers pass the five layers in different orders; whichever comes first becomes the only
		// visible one.
		show.setVisibility(View.VISIBLE);
		hide1.setVisibility(View.GONE);
		hide2.setVisibility(View.GONE);
		hide3.setVisibility(View.GONE);
		hide4.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// setComponentShowState never shows both lists at once, so normally only one of these two
		// branches runs.
		if (contactList.getVisibility() == View.VISIBLE) {
			// The page is raised before the request; requestFailure lowers it again if the request
			// fails.
			contactPage++;
			String searchContactText = inputSearchContact.getText().toString();
			if (TextUtils.isEmpty(searchContactText)) {
				ToastManager.showShort(this, "请输入搜索内容");
				return;
			} else {
				getContactsData(searchContactText);
			}
		}

		if (companyList.getVisibility() == View.VISIBLE) {
			companyPage++;
			String searchCompanyText = inputSearchCompany.getText().toString();
			if (TextUtils.isEmpty(searchCompanyText)) {
				ToastManager.showShort(this, "请输入搜索内容");
			} else {
				getCompanyData(searchCompanyText);
			}
		}
	}
}
