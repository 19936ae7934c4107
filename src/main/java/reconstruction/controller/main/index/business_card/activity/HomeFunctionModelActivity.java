/*
 * Loads a company's function-model list into a pull-to-refresh list view and lets the user save
 * the edited list, closing the screen with RESULT_OK once the save succeeds. onCreate wraps the
 * inherited mHttpUtils and the shared callBack in an HttpUtils helper, shows a progress dialog and
 * starts the first load. The title's right button serializes the list and posts it. callBack
 * handles both requests, and the isRefreshing flag pairs each pull-to-refresh with its response.
 * Dismissing either progress dialog calls cancel on mHttpUtils.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.FunctionModelBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.main.index.business_card.view.HomeFuntionModelListView;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

public class HomeFunctionModelActivity extends BusinessCardBaseActivity implements
		OnRefreshAndLoadListener, DialogInterface.OnDismissListener
{
	@ViewInject(R.id.activity_home_function_model_listView)
	private HomeFuntionModelListView mModelListView;
	private String mCompanyId;
	/**
	 * Set by onRefresh and cleared when the list response or failure arrives, so at most one
	 * refresh request is pending and the initial load, which runs with it false, never ends a
	 * refresh.
	 */
	private boolean isRefreshing = false;
	private HttpUtils httpUtils;
	private CustomProgressDialog progressDialog;
	private CallBack<String> callBack = new CallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			super.onSuccess(responseInfo);
			DialogUtils.hideDialog(progressDialog);
			JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
			if (jsonObject == null && requestCode == HttpUtils.GET_FUNCTION_MODEL_LIST)
			{
				finishRefresh();
			}
			if (jsonObject != null)
			{
				// Responses are told apart by requestCode. 1209 replaces the list from "dataList";
				// 1210 closes the screen with RESULT_OK. When the body is not valid JSON only a
				// running pull-to-refresh is ended.
				switch (requestCode)
				{
				case HttpUtils.GET_FUNCTION_MODEL_LIST:
					try
					{
						// The refresh is ended before parsing, so if "dataList" is missing and
						// getString throws JSONException, the spinner still stops and the old list
						// stays shown.
						if (isRefreshing)
						{
							isRefreshing = false;
							mModelListView.onRefreshComplete();
						}
						mModelListView.setList(JSON.parseArray(jsonObject.getString("dataList"), FunctionModelBean.class));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case HttpUtils.SAVE_FUNCTION_MODEL_LIST:
					setResult(RESULT_OK);
					finish();
					break;
				}

			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			super.onFailure(error, msg);
			// A failed save is ignored here, so the screen stays open and the user can press save
			// again.
			if (requestCode == HttpUtils.GET_FUNCTION_MODEL_LIST)
			{
				finishRefresh();
			}
		}
	};

	/**
	 * Does nothing unless a pull-to-refresh is running, so responses to the first load or to a
	 * save leave the list view alone.
	 */
	private void finishRefresh()
	{
		if (isRefreshing)
		{
			isRefreshing = false;
			mModelListView.onRefreshComplete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_function_model_layout);
		ViewUtils.inject(this);
		setTitle(R.string.function_model_set);
		addTitleRightButton(R.string.save);
		mCompanyId = getIntent().getStringExtra("EXTRA_COMPANY_ID");
		mHttpUtils.setRefresh(true);
		// Must be built before loadData, which sends its request through this helper.
		httpUtils = new HttpUtils(this, mHttpUtils, callBack);
		progressDialog = DialogUtils.showProgressDialog(HomeFunctionModelActivity.this,
				getString(R.string.being_load), true, false);
		progressDialog.setOnDismissListener(this);
		loadData();
		// The listener is attached after the first load has started, and that load is not treated
		// as a refresh.
		mModelListView.setOnRefreshAndLoadListener(this);
	}

	@Override
	protected void onTitleRightButtonClick(View v)
	{
		progressDialog = DialogUtils.showProgressDialog(HomeFunctionModelActivity.this,
				getString(R.string.being_save), true, false);
		progressDialog.setOnDismissListener(this);
		// Sends the list as the view currently holds it, in its current order, serialized to a
		// JSON array by fastjson.
		httpUtils.saveFunctionModelList(mCompanyId, JSON.toJSONString(mModelListView.getList()));
	}

	private void loadData()
	{
		httpUtils.getFunctionModelList(mCompanyId);
	}

	@Override
	public void onRefresh()
	{
		// Extra pulls while a refresh is pending are ignored, so only one reload request is sent.
		if (!isRefreshing)
		{
			isRefreshing = true;
			loadData();
		}
	}

	@Override
	public void onLoadMore()
	{
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// mHttpUtils is the request object inherited from the base activity, and it is the same
		// one the HttpUtils helper uses.
		if (mHttpUtils != null)
		{
			mHttpUtils.cancel();
		}
	}

}
