/*
 * Lists an expert's score items in an expandable list, opens a detail screen for a tapped item,
 * and lets the expert submit the whole record. initVariable reads the recordedId, expert and
 * isShowCheckBox extras. That has to happen before initBodyView and onResume, which call methods
 * on expertListBean directly. Each onResume requests the score item list, so returning from
 * CloudCheckScoreDetail reloads it. The list reply sets both the list contents and whether a "提交"
 * title button shows. Tapping that button confirms through a dialog and submits; a parseable
 * submit reply requests the list again.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomListView.ScoredExpandableListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.DoubleButtonDialog;

/**
 * 
 * 打分界面
 * 
 */
public class CloudCheckScoreActivity extends BaseActivityWithCallBack {

	/**
	 * Record id from the intent. It is sent with the list request, passed to CloudCheckScoreDetail
	 * and used on submit.
	 */
	private String recordedId;
	/**
	 * 从上个界面传进来的参数，用来设置是否显示checkbox，未传入时为false
	 */
	private boolean isShowCheckBox;

	private ScoredExpandableListView scoredExpandableList;

	/**
	 * Expert from the "expert" parcelable. Its user name keys the list request and is compared
	 * with the logged-in membership number.
	 */
	private ExpertListBean expertListBean;

	/**
	 * Unscored count text from the last list reply; null until a reply arrives.
	 */
	private String unScoreCount;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_scored_layout);
	}

	@Override
	public void initVariable() {
		getTranferParams();
	}

	@Override
	public void initBodyView() {
		initScoredExpandableList();
		setTitle(expertListBean.getPersonName());
	}

	@Override
	public void initNetRequest() {
	}

	@Override
	protected void onResume() {
		// The list is requested here rather than in initNetRequest, so it reloads each time the
		// screen comes back into view.
		super.onResume();
		/**获取考评项目对象的考评项目*/
		http.getScoreItemList(expertListBean.getUserName(), recordedId,"1");
	}

	/**
	 * 初始化自定义可展开列表
	 */
	public void initScoredExpandableList() {
		// 获取无数据提示的view
		ImageView nodataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
		// 获取已打分的可展开listview
		scoredExpandableList = (ScoredExpandableListView) findViewById(R.id.scored_expandable_list);
		//显示checkbox
		scoredExpandableList.isShowCheckBox(isShowCheckBox);
		// The listener forwards to scoredExpandableListChildClick, which looks up the tapped item
		// through the adapter.
		scoredExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return scoredExpandableListChildClick(parent, v, groupPosition, childPosition, id);
			}
		});
		// 设置无数据提示
		scoredExpandableList.setEmptyView(nodataHint);
	}

	
	/** 考评列表的子条目点击事件 */
	public boolean scoredExpandableListChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		ExpandableListAdapter adapter = scoredExpandableList.getExpandableListAdapter();
		if (adapter != null) {
			// Each child is cast to ScoreItemListBean. The detail screen gets recordedId, the
			// item's indexId and the expert's user name.
			ScoreItemListBean bean = (ScoreItemListBean) adapter.getChild(groupPosition, childPosition);
			if (bean != null) {
				Intent intent = new Intent(this, CloudCheckScoreDetail.class);
				intent.putExtra("recordedId", recordedId);
				intent.putExtra("indexId", bean.getIndexId());
				intent.putExtra("username", expertListBean.getUserName());
				startActivity(intent);
			}
		}
		// Returns false, telling ExpandableListView the click was not consumed.
		return false;
	}

	/**
	 * 获取上个页面传进来的参数
	 */
	public void getTranferParams() {
		isShowCheckBox = getIntent().getBooleanExtra("isShowCheckBox", false);
		recordedId = getIntent().getStringExtra("recordedId");
		// The "expert" extra must be supplied, since initBodyView and onResume use it without a
		// null check.
		expertListBean = getIntent().getParcelableExtra("expert");
	}


	/**
	 * 点击提交按钮
	 */
	@Override
	protected void onTitleRightButtonClick(View v) {
		super.onTitleRightButtonClick(v);
		// 弹出对话框提示
		String content = "";
		// The dialog text comes from unScoreCount. "3" gives the pending-count question and "0"
		// the plain confirmation. A non-numeric value toasts "数据异常" and shows no dialog. A null or
		// empty count leaves the dialog text empty.
		if (unScoreCount != null &&!TextUtils.isEmpty(unScoreCount)) {
			try {
				if (Integer.valueOf(unScoreCount) > 0) {
					content = String.format("还有%s个未完成的打分，是否确定提交”？",unScoreCount);
				}else {
					content = "是否确定提交?";
				}
			} catch (NumberFormatException e) {
				ToastManager.showShort(CloudCheckScoreActivity.this, "数据异常");
				return;
			}
		}
		//弹出双按钮提示框
		final DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(this, "提示", content);
		dialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
			
			@Override
			public void onRightButtonClick(View v) {
				// The reply arrives in requestSuccess under the commit request code.
				http.submitMyScoreRecordByExpert(recordedId);
				dialog.dismiss();
			}
			
			@Override
			public void onLeftButtonClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}

	@Override
	public void requestFailure(HttpException arg0, String arg1, int requestCode) {
		String errorHint = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(CloudCheckScoreActivity.this, errorHint);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
		switch (requestCode) {
		// 获取打分列表
		case CloudCheckHttp.CLOUD_CHECK_GET_INDEX_LIST_REQUEST_CODE:
			
			// An unparseable reply only toasts, leaving the list and the button as they were.
			JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
			if (jsonObject == null) {
				ToastManager.showShort(CloudCheckScoreActivity.this, "返回数据异常");
				break;
			}
			ArrayList<ScoreItemListBean> scoreItemListArray = ScoreItemListBean.getScoreItemList(jsonObject);
			unScoreCount = ScoreItemListBean.getUnScoreCount(jsonObject);
			ScoreItemListBean.getTargetName(jsonObject);
			final int submitstatus =  ScoreItemListBean.getCommitStatus(jsonObject);
			
			
			// A null array skips the button and list updates. Otherwise the button shows only when
			// the expert is the logged-in user, at least one item is unsubmitted and the commit
			// status is below 2. For example, submitNum 2 with status 1 shows it, and status 2
			// removes it.
			if (scoreItemListArray != null) {
				//获取未提交数
				int submitNum = ScoreItemListBean.getUnSubmitNum(jsonObject);
				//当前登录人是该专家、有未提交的且提交状态小于2时，才显示提交按钮
				if (expertListBean.getUserName().equals(SPAgreement.getInstance(this).getMembershipNum())&&submitNum >0 && submitstatus <2) {
					addTitleRightButton("提交");
				}else {
					removeTitleRightAllView();
				}
				scoredExpandableList.setData(scoreItemListArray);
				
				// Group 0 is expanded only when it exists, which keeps an empty list from getting
				// an out-of-range group position.
				if (scoreItemListArray.size() >0) {
					//默认展开第一组
					scoredExpandableList.expandGroup(0);
				}
				
			}
			// Null and empty results share this toast.
			if (scoreItemListArray == null || scoreItemListArray.size() == 0) {
				ToastManager.showShort(CloudCheckScoreActivity.this, "已打分列表为空");
			}
			break;
		// 提交打分
		case CloudCheckHttp.CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD_REQUEST_CODE:
			// A parseable reply toasts success and requests the list again, so the button is
			// recomputed from fresh counts.
			analyzeJsonData(arg0.result, "提交成功", "提交失败，请稍后再试！");
			break;

		default:
			break;
		}

	}
	
	/**
	 * 解析请求回来的数据并给与提示
	 * @param result 请求返回的数据
	 * @param successMessage 提醒成功时的message
	 * @param mistakeMessage 提醒失败时的message
	 * @return 解析得到的JSONObject，失败时为null
	 */
	public JSONObject analyzeJsonData(String result,String successMessage,String mistakeMessage){
		JSONObject jsonObject = null;
		// Empty and unparseable results both return null, toasting mistakeMessage when it is
		// non-empty.
		if(TextUtils.isEmpty(result)){
			if(!TextUtils.isEmpty(mistakeMessage)){
				ToastManager.showShort(CloudCheckScoreActivity.this, mistakeMessage);
			}
			return jsonObject;
		}
		jsonObject = JSONUtils.getJsonObject(result);
		if (jsonObject == null) {
			if(!TextUtils.isEmpty(mistakeMessage)){
				ToastManager.showShort(CloudCheckScoreActivity.this, mistakeMessage);
			}
			return jsonObject;
		}
		// Any JSON that parses counts as success; none of its fields are read. An empty
		// successMessage returns the object without refreshing the list or toasting.
		if(TextUtils.isEmpty(successMessage)){
			return jsonObject;
		}
		/**获取考评项目对象的考评项目*/
		http.getScoreItemList(expertListBean.getUserName(), recordedId,"1");
		ToastManager.showShort(CloudCheckScoreActivity.this, successMessage);
		return jsonObject;
		
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHttpUtils belongs to the base class and is null-checked before cancel.
		if (mHttpUtils != null) {
			mHttpUtils.cancel();
		}
	}

}
