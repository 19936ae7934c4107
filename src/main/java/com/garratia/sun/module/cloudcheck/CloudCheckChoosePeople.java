/*
 * Two-step chooser that links the object being scored to an expert group and an evaluation model.
 * initNetRequest fetches the expert groups. With more than one group a single-choice grid appears,
 * and with exactly one it is taken automatically; either way the model list request follows and
 * switches the screen to a single-choice model list. The title's right button advances the current
 * step, and the double-submit-guarded save opens the score view with the returned record id, then
 * finishes. All three responses arrive in requestSuccess by request code, which also dismisses the
 * progress dialog.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.EvaluationModelListBean;
import com.garratia.sun.module.cloudcheck.Bean.ExpertGroupBean;
import com.garratia.sun.module.cloudcheck.Bean.StartScoreProjectAndPeopleBean;
import com.garratia.sun.module.cloudcheck.CustomListView.ChooseModelListView;
import com.garratia.sun.module.cloudcheck.CustomListView.CloudCheckChooseExpertGridView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 选择专家组和评价模型
 * 
 */
public class CloudCheckChoosePeople extends BaseActivityWithCallBack {
	
	/**
	 * Read from the "scoredObject" extra in initVariable; its type picks the target id and is sent
	 * with every request.
	 */
	private StartScoreProjectAndPeopleBean bean;
	
	private LinearLayout people;
	
	private LinearLayout model;
	
	private CloudCheckChooseExpertGridView grid;
	
	private ChooseModelListView list;
	
	public static final String EXPERT_GROUP_ID = "groupId";
	
	/**
	 * Set by isChooseExpert, or directly when the server returns a single group; sent with the
	 * model list and save requests.
	 */
	private String expertGroupId;
	
	private String modelId;
	
	// 避免 重复提交
	private boolean avoidRepeatClick = false;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_choose_people_layout);
	}

	@Override
	public void initVariable() {
		bean = (StartScoreProjectAndPeopleBean) getIntent().getSerializableExtra("scoredObject");
	}
	
	@Override
	public void initNetRequest() {
		http.getExpertgroup(getTargetId(), bean.getType());
		showCustomProgressDialog();
	}
	
	@Override
	public void initBodyView() {
		addTitleRightButton(getResources().getString(R.string.check));
		setTitle("\u9009\u62e9\u4e13\u5bb6\u7ec4");
		model = (LinearLayout) findViewById(R.id.model);
		people = (LinearLayout) findViewById(R.id.people);
		grid = (CloudCheckChooseExpertGridView) findViewById(R.id.people_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cloudCheckChooseExpertGridViewClick(parent, view, position, id);
			}
		});
		list = (ChooseModelListView) findViewById(R.id.model_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseModelListViewClick(parent, view, position, id);
			}
		});
	}
	
	public void cloudCheckChooseExpertGridViewClick(AdapterView<?> parent, View view,
			int position, long id){
		// This local bean shadows the field. Tapping a checked item unchecks it, and tapping an
		// unchecked one checks it and unchecks all others, so at most one stays checked. For
		// example, with A checked, tapping C leaves only C checked.
		ExpertGroupBean bean = (ExpertGroupBean) parent.getItemAtPosition(position);
		if (bean !=null){
			if(bean.isCheck()){
				bean.setIsCheck(false);
			}else{
				bean.setIsCheck(true);
				for (int i=0;i<parent.getAdapter().getCount();i++){
					ExpertGroupBean item = (ExpertGroupBean) parent.getItemAtPosition(i);
					if (i != position) {
						item.setIsCheck(false);
					}
				}
			}
			grid.refreshAdapter();
		}
	}
	
	public void chooseModelListViewClick(AdapterView<?> parent, View view,
			int position, long id){
		// Same single-choice toggle as the expert grid, applied to the model list.
		EvaluationModelListBean bean = (EvaluationModelListBean) parent.getItemAtPosition(position);
		if (bean !=null){
			if(bean.isCheck()){
				bean.setIsCheck(false);
			}else{
				bean.setIsCheck(true);
				for (int i=0;i<parent.getAdapter().getCount();i++){
					EvaluationModelListBean item = (EvaluationModelListBean) parent.getItemAtPosition(i);
					if (i != position) {
						item.setIsCheck(false);
					}
				}
			}
			list.refreshAdapter();
		}
	}
	
	@Override
	protected void onTitleRightButtonClick(View v) {
		super.onTitleRightButtonClick(v);
		if(people.getVisibility() == View.VISIBLE){
			if(isChooseExpert()){
				http.getModelList(expertGroupId, bean.getType(), getTargetId());
			}else{
				ToastManager.showShort(this, "\u8bf7\u9009\u62e9\u4e00\u4e2a\u4e13\u5bb6");
			}
		}
		if (model.getVisibility() == View.VISIBLE) {
			if (isChooseModel()) {
				String targetId = null;
				switch (bean.getType()) {
				case "1":
					targetId = bean.getProjectId();
					break;
				case "2":
					targetId = bean.getUserName();
					break;
				default:
					break;
				}
				// Set before the save request and cleared in both requestSuccess and
				// requestFailure, so a second tap while it is pending only shows a toast.
				if (!avoidRepeatClick) {
					avoidRepeatClick = true;
					http.saveNexus(bean.getProjectId(), targetId, expertGroupId, modelId, bean.getEntId(), bean.getType());
					showCustomProgressDialog();
				}else{
					ToastManager.showShort(this, "\u6b63\u5728\u8bf7\u6c42\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u7b49...");
				}
			}else{
				ToastManager.showShort(this, "\u8bf7\u9009\u62e9\u4e00\u4e2a\u6a21\u677f");
			}
		}
	}
	
	/**
	 * Type "1" targets the project id, "2" the user name, and any other type gives null; a null
	 * type throws NullPointerException in the String switch.
	 */
	public String getTargetId(){
		String targetId = null;
		switch (bean.getType()) {
		case "1":
			targetId = bean.getProjectId();
			break;
		case "2":
			targetId = bean.getUserName();
			break;
		default:
			break;
		}
		return targetId;
	}
	
	/**
	 * Stops at the first checked item and stores its group id as a side effect; it returns true
	 * only when that id is non-empty, so a checked item without an id counts as no choice.
	 */
	public boolean isChooseExpert(){
		boolean flag = false;
		ListAdapter adapter = grid.getAdapter();
		if (adapter != null) {
			for (int j=0;j<adapter.getCount();j++){
				if (((ExpertGroupBean)adapter.getItem(j)).isCheck()){
					expertGroupId = ((ExpertGroupBean)adapter.getItem(j)).getGroupId();
					if (!TextUtils.isEmpty(expertGroupId)){
						flag = true;
					}
					break;
				}
			}
		}
		return flag;
	}
	
	public boolean isChooseModel(){
		boolean flag = false;
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			for (int j=0;j<adapter.getCount();j++){
				if (((EvaluationModelListBean)adapter.getItem(j)).isCheck()){
					modelId = ((EvaluationModelListBean)adapter.getItem(j)).getModelId();
					if (!TextUtils.isEmpty(modelId)){
						flag = true;
					}
					break;
				}
			}
		}
		return flag;
	}
	
	@Override
	public void requestFailure(HttpException exception, String msg,
			int requestCode) {
		// Cleared for every request code, including the group and model requests that never set
		// it.
		avoidRepeatClick = false;
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(exception);
		ToastManager.showShort(this, result);
	}
	
	@Override
	public void requestSuccess(ResponseInfo<String> responseInfo,
			int requestCode) {
		avoidRepeatClick = false;
		customProgressDialog.dismiss();
		switch (requestCode) {
		case CloudCheckHttp.CLOUD_CHECK_GET_EXPERT_GROUP:
			ArrayList<ExpertGroupBean> expertGroupList = ExpertGroupBean.getExpertGroupList(responseInfo.result);
			// Three groups fill the grid for the user to pick; one group skips the grid and
			// requests its models directly; zero groups only show a toast.
			if (expertGroupList.size()>1){
				people.setVisibility(View.VISIBLE);
				model.setVisibility(View.GONE);
				grid.setData(expertGroupList);
			}else{
				if (expertGroupList.size() == 1){
					expertGroupId = expertGroupList.get(0).getGroupId();
					http.getModelList(expertGroupId, bean.getType(), getTargetId());
				}else{
					ToastManager.showShort(this, "\u4e13\u5bb6\u7ec4\u5217\u8868\u4e3a\u7a7a");
				}
			}
			break;
		case CloudCheckHttp.CLOUD_CHECK_GET_EVALUATION_MODE_LIST:
			setTitle("\u9009\u62e9\u8bc4\u4ef7\u6a21\u578b");
			people.setVisibility(View.GONE);
			model.setVisibility(View.VISIBLE);
			ArrayList<EvaluationModelListBean> modeBeanList = EvaluationModelListBean.getModelList(responseInfo.result);
			list.setData(modeBeanList);
			break;
		case CloudCheckHttp.CLOUD_CHECK_SAVE_RELATIONSHIP:
			// A null parse result only shows a toast. Otherwise a non-empty "recored" value is
			// passed on as recordedId and this activity closes.
			JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
			if (jsonObject == null) {
				ToastManager.showShort(this, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\uff0c\u6b63\u5728\u62a2\u4fee");
				return;
			}
			String recordedId = JSONUtils.getJsonValue(jsonObject, "recored");
			if (!TextUtils.isEmpty(recordedId)){
				Intent intent = new Intent(this, CloudCheckLookScoreSituation.class);
				intent.putExtra("recordedId", recordedId);
				startActivity(intent);
				finish();
			}else{
				ToastManager.showShort(this, "\u6307\u6807\u7ed1\u5b9a\u5931\u8d25");
			}
			break;

		default:
			break;
		}
	}
}
