/*
 * Loads the unscored item list of one record for the current membership number and shows it as
 * expandable groups, with the first group opened. The host must be CloudCheckLookScoreSituation,
 * because the success handler casts getActivity() to it to adjust buttons, set the title and
 * report the load. Tapping a child opens CloudCheckScoreDetail for a result, and the list is
 * requested again when that screen returns its RESULT_CODE. isLoading marks an open request, so
 * the progress dialog is shown on the host's call and dismissed only around it. backReason from
 * the reply feeds an optional dialog.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.cloudcheck.CustomListView.UnScoreExpandableListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

/**
 * 未评分界面
 */
public class CloudCheckUnScoreFragment extends BaseFragmentWithCallBack {

	private UnScoreExpandableListView unScoreList;
	/**
	 * Passed to the list to turn its checkboxes on or off.
	 */
	private boolean isShowCheck;
	private String recordedId;
	protected ImageView noDataHint;
	/**
	 * Filled from each successful reply; cleared by the dialog's right button.
	 */
	private String backReason;
	/**
	 * 判断是否是因为数据请求时才显示dialog进行的初始化
	 */
	private boolean isLoading = false;

	/**
	 * Stores both values as arguments under the keys that getTransmitParams reads back.
	 */
	public static CloudCheckUnScoreFragment getInstance(final boolean isShowCheckParams, final String recordedId) {
		final CloudCheckUnScoreFragment fragment = new CloudCheckUnScoreFragment();
		final Bundle bundle = new Bundle();
		bundle.putBoolean("isShowCheck", isShowCheckParams);
		bundle.putString("recordedId", recordedId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 当前fragment请求失败
	 */
	@Override
	public void requestFailure(final HttpException error, final String message, final int requestCode) {
		// The dialog is dismissed only when a load opened it and it exists. isLoading is reset
		// either way, so a later isShowLoadingDialog will not reopen it.
		if (isLoading && customProgressDialog != null) {
			customProgressDialog.dismiss();
		}
		isLoading = false;
		final String result = JSONUtils.handleOtherResult(error);
		ToastManager.showShort(getActivity(), result);
	}

	/**
	 * 当前fragment请求成功
	 */
	@Override
	public void requestSuccess(final ResponseInfo<String> responseInfo, final int requestCode) {
		if (isLoading && customProgressDialog != null) {
			customProgressDialog.dismiss();
		}
		isLoading = false;
		final JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
		if (jsonObject == null) {
			ToastManager.showShort(getActivity(), "返回的数据异常");
		} else {
			// A commit status above 1 removes the host's right distribution button. Otherwise the
			// host sets up its cancel popup.
			if (ScoreItemListBean.getCommitStatus(jsonObject) > 1) {
				((CloudCheckLookScoreSituation) getActivity()).removeRightDistributionBtn();
			} else {
				((CloudCheckLookScoreSituation) getActivity()).initContainCancelWindow();
			}
			// Kept for isShowBackReasonDialog; an empty value stops the dialog from appearing.
			backReason = ScoreItemListBean.getBackReason(jsonObject);
			((CloudCheckLookScoreSituation) getActivity()).setTotalTitle(ScoreItemListBean.getTargetName(jsonObject));
			final ArrayList<ScoreItemListBean> arrayList = ScoreItemListBean.getScoreItemList(jsonObject);
			unScoreList.setData(arrayList);
			// Only the first group is expanded, and only when at least one group exists, because
			// index 0 is absent in an empty list.
			if (arrayList != null && arrayList.size() > 0) {
				unScoreList.expandGroup(0);
			}
			((CloudCheckLookScoreSituation) getActivity()).unScoreFragmentNotifyLoaded();

		}

	}

	@Override
	public void getTransmitParams() {
		// isShowCheck falls back to false, and recordedId is null when the argument is absent.
		isShowCheck = getArguments().getBoolean("isShowCheck", false);
		recordedId = getArguments().getString("recordedId");
	}

	@Override
	public View initBodyView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_cloud_check_unscore_layout, null);
		view.findViewById(R.id.title_station_layout).setVisibility(View.GONE);
		unScoreList = (UnScoreExpandableListView) view.findViewById(R.id.unscore_expandable_list);
		noDataHint = (ImageView) view.findViewById(R.id.cloud_check_nodatahint);
		return view;
	}

	@Override
	public void initInstallView() {
		// Checkbox mode is set here, before the child-click listener is attached.
		unScoreList.isShowCheckBox(isShowCheck);
		unScoreList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
				return unScoreListChildClick(parent, v, groupPosition, childPosition, id);
			}
		});
		unScoreList.setEmptyView(noDataHint);
	}

	@Override
	public void initNetRequest() {
		// The flag is raised right after the request is sent, so isShowLoadingDialog shows the
		// dialog only while a load is pending.
		http.getScoreItemList(SPAgreement.getInstance(getActivity()).getMembershipNum(), recordedId, "0");
		isLoading = true;
	}

	/**
	 * listview点击子项加载下一个Activity
	 * 
	 * @param parent
	 * @param v
	 * @param groupPosition
	 * @param childPosition
	 * @param id
	 * @return 是否已处理点击
	 */
	public boolean unScoreListChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
		boolean isHandled = false;
		final ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
		if (expandableListAdapter != null) {
			// The child is taken from the group's getSonList by childPosition, not from
			// adapter.getChild. An empty son list gives a toast and returns false.
			final ScoreItemListBean scoreItemListBean = (ScoreItemListBean) expandableListAdapter.getGroup(groupPosition);
			if (scoreItemListBean != null) {
				final ArrayList<ScoreItemListBean> arrayList = scoreItemListBean.getSonList();
				if (arrayList.size() == 0) {
					ToastManager.showShort(getActivity(), "子项列表为空");
				} else {
					final ScoreItemListBean bean = arrayList.get(childPosition);
					if (bean == null) {
						ToastManager.showShort(getActivity(), "子项列表不可用");
					} else {
						final Intent intent = new Intent(getActivity(), CloudCheckScoreDetail.class);
						intent.putExtra("username", SPAgreement.getInstance(getActivity()).getMembershipNum());
						intent.putExtra("indexId", bean.getIndexId());
						intent.putExtra("recordedId", recordedId);
						// The request code lets onActivityResult reload the list only for this
						// screen's result.
						startActivityForResult(intent, CloudCheckScoreDetail.REQUEST_CODE);
						isHandled = true;
					}
				}
			}
		}
		return isHandled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, but only while the fragment is visible, so a hidden fragment
		// sends no request.
		if (isVisible()) {
			initNetRequest();
		}
	}

	/**
	 * 展示退回原因的自定义对话框
	 */
	public void showBackReasonCustomDialog() {
		final CloudCheckCustomDialog dialog = new CloudCheckCustomDialog(getActivity(), "说明", "退回原因：" + backReason, true);
		dialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {

			@Override
			public void onLeftButtonClick(final View view) {
				dialog.dismiss();
			}

			@Override
			public void onRightButtonClick(final View view) {
				dialog.dismiss();
				// Only the right button clears the reason, so isShowBackReasonDialog stays silent
				// until a new reply sets one. The left button just closes the dialog.
				backReason = "";
			}
		});
		dialog.show();
	}

	/**
	 * 判断是显示退回原因
	 */
	public void isShowBackReasonDialog() {
		if (backReason != null && !TextUtils.isEmpty(backReason)) {
			showBackReasonCustomDialog();
		}
	}

	/**
	 * 判断是否显示dialog
	 */
	public void isShowLoadingDialog() {
		if (isLoading) {
			showCustomProgressDialog();
		}
	}

	/**
	 * 评分详情界面返回后刷新未评分列表
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request or result codes are ignored. A match sends the same request as
		// initNetRequest and marks the load as pending.
		if (requestCode == CloudCheckScoreDetail.REQUEST_CODE && resultCode == CloudCheckScoreDetail.RESULT_CODE) {
			http.getScoreItemList(SPAgreement.getInstance(getActivity()).getMembershipNum(), recordedId, "0");
			isLoading = true;
		}
	}

}
