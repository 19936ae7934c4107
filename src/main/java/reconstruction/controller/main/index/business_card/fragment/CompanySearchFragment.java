/*
 * Shows paged company search results and opens a company's web page when a result is tapped. A
 * caller sets the search key, which resets paging and fetches page 1. Pull-to-refresh also
 * restarts at page 1, and load-more fetches the next page. The isRefreshing and isLoading flags
 * record which gesture a reply belongs to. This lets requestSuccess replace the list, append to
 * it, or replace it for a fresh search, and lets finishPending close an open gesture after a
 * failure or an unparseable reply.
 */
package reconstruction.controller.main.index.business_card.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.activity.EnterCompanyWebViewActivity;
import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.main.index.business_card.view.CompanySearchListView;
import reconstruction.controller.shared.BaseFragment;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * 搜索结果
 */
public class CompanySearchFragment extends BaseFragment<String> implements OnRefreshAndLoadListener, AdapterView.OnItemClickListener {

	private CompanySearchListView mSearchListView;

	private Activity mAttachActivity;
	private HttpUtils mSearchHttpUtils;
	private boolean isRefreshing;
	private boolean isLoading;
	/**
	 * Last requested page. loadData increments it before sending, so 0 means the next request asks
	 * for page 1.
	 */
	private int mPage = 0;
	private String mSearchKey;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAttachActivity = activity;
		// loadData relies on this helper and on the dialog built below, so setSearchKey works only
		// after attach.
		mSearchHttpUtils = new HttpUtils(activity,mFragmentHttpUtils,callBack);
		mProgressDialog = DialogUtils.getProgressDialog(activity, getString(R.string.being_search), true, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSearchListView = (CompanySearchListView) inflater.inflate(R.layout.fragment_company_business_card_search_layout, null);
		mSearchListView.setOnRefreshAndLoadListener(this);
		mSearchListView.setOnItemClickListener(this);
		return mSearchListView;
	}

	@Override
	protected void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
		DialogUtils.hideDialog(mProgressDialog);

		JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
		if(jsonObject==null) {
			finishPending();
			return;
		}

		try {
			// A missing dataList or totalCnt throws JSONException, which closes any pending
			// gesture and keeps the old list.
			List<CompanyBusinessCardBean> list = JSON.parseArray(jsonObject.getString("dataList"), CompanyBusinessCardBean.class);
			mSearchListView.setTotalCount(jsonObject.getInt("totalCnt"));
			// A refresh replaces the list and a load-more appends to it. With neither pending, the
			// reply comes from setSearchKey and also replaces the list.
			if(isRefreshing) {
				isRefreshing = false;
				mSearchListView.onRefreshComplete();
				mSearchListView.setList(list);
			} else if(isLoading) {
				isLoading = false;
				mSearchListView.onLoadMoreComplete();
				mSearchListView.addList(list);
			} else
				mSearchListView.setList(list);

		} catch (JSONException e) {
			e.printStackTrace();
			finishPending();
		}
	}

	@Override
	protected void requestFailure(HttpException error, String msg, int requestCode) {
		DialogUtils.hideDialog(mProgressDialog);
		ToastManager.showShort(getActivity(),R.string.search_failure);
		finishPending();
	}

	/**
	 * Clears whichever gesture flag is set and tells the view that gesture finished, so a later
	 * refresh or load-more is accepted again.
	 */
	private void finishPending() {
		if(isRefreshing) {
			isRefreshing = false;
			mSearchListView.onRefreshComplete();
		}
		if(isLoading) {
			isLoading = false;
			mSearchListView.onLoadMoreComplete();
		}
	}

	@Override
	protected String getFragmentName() {
		return null;
	}

	@Override
	public void onRefresh() {
		// A refresh that arrives while one is pending is ignored.
		if(!isRefreshing) {
			isRefreshing = true;
			mPage=0;
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
		// The flag blocks a second load-more while one is pending. The flags are cleared when the
		// request completes, whether it succeeds or fails.
		if(!isLoading) {
			isLoading=true;
			loadData();
		}
	}

	private void loadData() {
		if(mProgressDialog!=null&&!mProgressDialog.isShowing())
			mProgressDialog.show();
		// For example, setSearchKey sets mPage to 0 and requests page 1; two load-mores then
		// request pages 2 and 3.
		mSearchHttpUtils.searchCompany(mSearchKey, ++mPage);
	}

	/**
	 * Starts a new search without touching the gesture flags, so its reply replaces the list
	 * unless a gesture is still pending.
	 */
	public void setSearchKey(String searchKey) {
		this.mSearchKey = searchKey;
		mPage=0;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks up the bean one position before the clicked row; a null bean opens nothing.
		CompanyBusinessCardBean bean = mSearchListView.getItem(position - 1);
		if(bean!=null) {
			Intent intent = new Intent(mAttachActivity, EnterCompanyWebViewActivity.class);
			intent.putExtra("EXTRA_OPEN_URL",bean.getUrl());
			intent.putExtra("EXTRA_COMPANY_ID",bean.getId()); //companyId
			startActivity(intent);
		}
	}


}
