/*
 * Fills an expandable list of check types for the personnel check of an expert group, with refresh
 * turned off and checkboxes hidden. When HostViewUtil.properid is "0" (a new group), the list is
 * copied from the shared HostViewUtil.personellist and no network call is made. Otherwise the
 * check type list is requested with type "2", and on success the parsed "list" array replaces the
 * local list shown in the view. Child and icon clicks only record the group and child indexes that
 * were tapped.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTasksContentBean;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.view.CloudCheckPanelPersoneListView;
import com.garratia.sun.module.cloudcheck.view.CloudCheckTaskListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

public class CloudCheckPanelPersonelCheckActivity extends BaseActivityCloudCheckPanel implements ExpandableListView.OnChildClickListener,
		OnRefreshAndLoadListener, DoubleButtonDialog.OnButtonClickListener, DialogInterface.OnDismissListener, View.OnClickListener,
		CloudCheckTaskListView.OnChildIconClickListener {
	private List<CheckTypeListBean> list=new ArrayList<CheckTypeListBean>();
	private CloudCheckPanelPersoneListView listview;
	/**
	 * Group and child indexes of the last tapped child row, written by both click handlers.
	 */
	private int mClickGroupIndex;
	private int mClickChildIndex;
	private CloudCheckTasksContentBean mTasksContentBean;
	/**
	 * Type value sent with the check type list request in edit mode.
	 */
	private String type="2";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_persone_check);
		initview();
	}

	@Override
	public void initVariable() {

	}
	
	private void initview() {
		listview=(CloudCheckPanelPersoneListView)findViewById(R.id.listview);
		// Refresh is off and onRefresh and onLoadMore do nothing, so the data is loaded once, from
		// initNetRequest.
		listview.setCanRefresh(false);
		listview.setshowcheckbox(false);
	}

	@Override
	public void initBodyView() {
		title_txt.setText("人员检查");
		right_txt.setText("取消");
		right_txt.setVisibility(View.GONE);
	}

	@Override
	public void initNetRequest() {
		requestServer();
	}
	public void requestServer()
	{
		if(HostViewUtil.properid.equals("0"))// 新增
		{
			// Entries are copied one by one into this activity's own list, so clearing it later
			// never empties the shared personnel list.
			list.clear();
			for(int i=0;i<HostViewUtil.personellist.size();i++)
			{
				list.add(HostViewUtil.personellist.get(i));
			}
			listview.setList(list);
		}else// 编辑
		{
			// The progress dialog is shown only in edit mode, since the new-group branch never
			// reaches a callback that would dismiss it.
			http.getCheckTypeListController(type);
			showCustomProgressDialog();	
		}	
	}		
	@Override
	public void requestFailure(HttpException arg0, String arg1,int requestCode) {
		// The failure toast shows the handled error text for any request code.
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0,int requestCode) {
		customProgressDialog.dismiss();
		switch (requestCode) {
		case CloudCheckHttp.CLOUD_CHECK_PANEL_CHECK_TYPE_LIST_CONTROLLER:
			// A null result gets past the empty-string check and falls to the else branch with the
			// "data is empty" toast.
			if (!"".equals(arg0.result) && arg0.result != null) {
				try {
					//获取json
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code=obj.getString("code");
					String info=obj.getString("info");
					// Rows are replaced only when info is "success" and code is "200"; any other
					// answer, or a parse error, keeps the current list and shows a toast.
					if("success".equals(info)&&"200".equals(code))
					{
						String data = obj.getString("list");
						// The parsed list becomes the new list object, so later click positions
						// index the server data and not the copied shared list.
						list=JSON.parseArray(data, CheckTypeListBean.class);
						listview.setList(list);
					}else
					{
						ToastManager.showShort(this, "返回数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showShort(this, "返回数据失败");
				}

			} else {
				ToastManager.showShort(this, "数据为空");

			}
			break;
		default:
			break;
		}		
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
	public void onLeftButtonClick(View view) {
		
	}

	@Override
	public void onRightButtonClick(View view) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
	
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CheckTypeListBean bean = list.get(groupPosition);
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		Intent intent = new Intent();
		// Returning true marks the child click as handled, so the list does not process it
		// further.
		return true;
	}

	@Override
	public void onClickIconClick(View v, int groupPosition, int childPosition) {
		mClickGroupIndex = groupPosition;
		mClickChildIndex = childPosition;
		// Without a task content bean the icon click only records the indexes and returns.
		if (mTasksContentBean == null) {
			return;
		}		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		
	}
	
}
