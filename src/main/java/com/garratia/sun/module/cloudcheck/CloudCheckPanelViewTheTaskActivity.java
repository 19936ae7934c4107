/*
 * Shows the index groups of one model for the current panel group in an expandable list, and
 * offers a menu whose three entries open the task-allocation screen. Each onResume sends one
 * request built from the panel group id and user name stored in SPAgreement, plus the modelId
 * extra. requestSuccess parses the reply, fills the list view and replaces the contents of the
 * shared HostViewUtil.modleIndexList. The menu button opens a popup of mMenuList, and the chosen
 * position becomes the "type" extra for CloudCheckPanelAlloctedTasksActivity. The menu is hidden
 * when the stored start state is "1".
 */
package com.garratia.sun.module.cloudcheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTaskBean;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTasksContentBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.view.CloudCheckTaskListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * 查看任务列表, 菜单提供 新增任务/删除任务/调配专家
 */

public class CloudCheckPanelViewTheTaskActivity extends BaseActivityCloudCheckPanel
		implements
			ExpandableListView.OnChildClickListener,
			OnRefreshAndLoadListener,
			DoubleButtonDialog.OnButtonClickListener,
			DialogInterface.OnDismissListener,View.OnClickListener,CloudCheckTaskListView.OnChildIconClickListener{
	private ImageView menu;

	private CloudCheckTaskListView  listview;
	private CloudCheckTasksContentBean mTasksContentBean;
	private int mClickGroupIndex;
	private int mClickChildIndex;
	/**
	 * Popup entries in a fixed order; mItemClickListener maps positions 0, 1 and 2 to these three
	 * entries in the same order.
	 */
	private ArrayList<String> mMenuList = new ArrayList<String>(3);
	private String groupId;
	private String experName;
	private String state;

	private List<CloudCheckTaskBean> list=new ArrayList<>();
	private List<ModleIndexListControllerBean> indexGroupList=new ArrayList<>();
	/**
	 * Stays empty unless getIntentParment finds a modelId extra; it is sent as is in requestServer
	 * and forwarded to the allocation screen.
	 */
	private  String modelId="";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_view_the_task);
		getIntentParment();
		initview();
		mMenuList.add("新增任务");
		mMenuList.add("删除任务");
		mMenuList.add("调配专家");
	}

	private void initview() {
		menu=(ImageView) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(this);
		
		listview=(CloudCheckTaskListView) findViewById(R.id.view_then_task_listview);
		// The list here is read-only, with no pull-to-refresh and no check boxes.
		listview.setCanRefresh(false);
		listview.setshowcheckbox(false);
	}

	@Override
	public void initVariable() {
	}
	//获取前一个界面传过来的信息(modelId)
	private void getIntentParment(){
		if(getIntent().hasExtra("modelId")){
			modelId=getIntent().getExtras().getString("modelId");
		}
	}
	@Override
	public void initBodyView() {
		// The groupId and experName read here are the parameters that requestServer sends.
		groupId = SPAgreement.getInstance(this).getPanelGroupId();
		experName = SPAgreement.getInstance(this).getPanelUsername();
		state = SPAgreement.getInstance(this).getPanelGroupIdQiDong();
		title_txt.setText("查看任务");
		right_txt.setVisibility(View.GONE);
		// initview has already made the menu visible; only state "1" hides it, and any other
		// value, null included, shows it.
		if ("1".equals(state)) {
			// 状态为"1"时隐藏菜单
			menu.setVisibility(View.GONE);
		}else{
			menu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initNetRequest() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the list again each time the screen returns to the foreground, including after
		// the allocation screen closes.
		requestServer();
	}
	/**
	 * 发送网络请求
	 */
	public void requestServer() {
		http.getExpertIndexListController(groupId,experName,modelId);
		// The progress dialog is dismissed by both requestSuccess and requestFailure.
		showCustomProgressDialog();
	}
	@Override
	public void requestFailure(HttpException exception, String msg, int requestCode) {
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(exception);
		ToastManager.showShort(this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> responseInfo, int requstCode) {
		customProgressDialog.dismiss();
		switch (requstCode) {
		case CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_INDEX_LIST_CONTROLLER:
			// A null or empty body skips parsing and shows the empty-data toast.
			if(!"".equals(responseInfo.result)&&null!=responseInfo.result){
				try {
					JSONTokener jsonParser = new JSONTokener(responseInfo.result);
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code=obj.getString("code");
					String info=obj.getString("info");
					// Both fields must match: code "200" together with info "success". Any other
					// pair shows the failure toast. A missing field or a reply that is not an
					// object also ends in that toast, through the catch block.
					if("success".equals(info)&&"200".equals(code)){
						String data= obj.getString("list");
						// fastjson turns the "list" JSON array into beans; the same list goes to
						// the view and is copied into the static HostViewUtil list.
						indexGroupList=JSON.parseArray(data,ModleIndexListControllerBean.class);
						listview.setList(indexGroupList);
						//保存页面list集合的bean信息
						HostViewUtil.modleIndexList.clear();
						HostViewUtil.modleIndexList.addAll(indexGroupList);
					}else{
						ToastManager.showShort(this, "返回数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showShort(this, "返回数据失败");
				}
				
			}else{
				ToastManager.showShort(this, "数据为空");
			}
			break;
		}
	}
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which,
				long id) {
			Intent intent=new Intent(CloudCheckPanelViewTheTaskActivity.this,CloudCheckPanelAlloctedTasksActivity.class);
			Bundle b=new Bundle();
			// Positions follow the order of mMenuList; a position outside 0..2 sends no type
			// extra.
			if(which==0){
				b.putString("type", "0");
			}else if(which==1){
				b.putString("type", "1");
			}else if(which==2){
				b.putString("type", "2");
			}
			// Forwards the "key" extra this activity received, together with modelId.
			b.putString("key", getIntent().getExtras().getString("key"));
			b.putString("modelId", modelId);
			intent.putExtras(b);
			startActivity(intent);
		}
	};
	@Override
	public void onLeftButtonClick(View view) {
	}
	@Override
	public void onRightButtonClick(View view) {
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CloudCheckTaskBean typeBean = list.get(groupPosition);
		CloudCheckTasksContentBean bean = typeBean.getItems().get(childPosition);
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		Intent intent = new Intent();
		return true;
	}
	@Override
	public void onClickIconClick(View view, int groupPosition, int childPosition) {
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		if (mTasksContentBean == null) {
			return;
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.menu:
			// Shows mMenuList in a popup anchored at the menu icon, passing half the screen width
			// as an argument; a tap is handled by mItemClickListener.
			DialogUtils.showPopWindow(v, mMenuList, DeviceUtils.getDeviceWid(this) / 2, 0, mItemClickListener);
			break;

		default:
			break;
		}
	}
}
