/*
 * Shows the current expert groups as a paged list with pull-to-refresh, load-more and per-item
 * delete. Refresh, load-more, first load and resume all go through requestServer, which asks for
 * one page by pageIndex; requestSuccess then appends the parsed page to the local list, or clears
 * the list first after a refresh. Both callbacks dismiss the shared progress dialog and use
 * isRefresh/isLoadMore to tell the list view that its pending gesture has finished. Static flags
 * and lists in HostViewUtil are shared with the other panel screens: one forces a reload on
 * resume, and the others are emptied before a new group is created.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckPanelBean;
import com.garratia.sun.module.cloudcheck.adapter.CloudCheckPanelAdapter;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.view.CloudCheckPanelListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * Decription：专家组列表管理<br>
 */

public class CloudCheckPanelHomePageActivity extends BaseActivityCloudCheckPanel implements CloudCheckPanelListView.OnItemControllListener,
		OnRefreshAndLoadListener, AdapterView.OnItemLongClickListener, View.OnClickListener, MessageMainActivity.OnTitleButtonClickListener {
	private CloudCheckPanelListView listview;
	private CloudCheckPanelAdapter cloudCheckPanelAdapter;
	private CustomProgressDialog mProgressDialog;
	private TextView search;
	/**
	 * Request code kept for reading messages.
	 */
	private static final int REQUEST_READ_MESSAGE = 1;
	
	
	private int mCurrentPage = 0;
	/**
	 * Index of the row whose delete is in flight, kept until the delete response arrives.
	 */
	private int mRemovePosition = -1;
	private int mRemoveCount = 0;
	/**
	 * Set by onRefresh and cleared by either callback, so that only a user refresh finishes the
	 * refresh animation and replaces the list.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;	
	private int pageIndex = 1;
	/**
	 * True once a page came back short and load-more was turned off, so a later refresh or resume
	 * knows to turn it back on.
	 */
	private boolean iscolse=false;
	private List<CloudCheckPanelBean> list=new ArrayList<CloudCheckPanelBean>();
	
	@Override
	public void onDelete(View v, int position) {
		mRemovePosition = position;
		// The group id is read from the list view's own data, and only the position is kept for
		// removal when the server confirms.
		deleteGroup(listview.getList().get(position).getG().getId());
		
	}

	@Override
	public void onChecked(int chooseNum, boolean isCanCheck) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, CloudCheckNewPanelPageActivity.class);
		// Type "1" opens an existing group for editing, while the title button sends "0" for a new
		// group.
		intent.putExtra("type", "1");
		// The clicked position is one ahead of the list index, so row position 1 maps to
		// list.get(0); the same group's id and name are also saved in SPAgreement for the next
		// screen.
		intent.putExtra("id", list.get(position - 1).getG().getId());
		SPAgreement.getInstance(this).setPanelGroupId(list.get(position - 1).getG().getId());
		SPAgreement.getInstance(this).setPanelGroupname(
				list.get(position - 1).getG().getName());
		
		startActivity(intent);		
	}

	@Override
	public void onRefresh() {
		if(iscolse)
		{
			iscolse=false;
			listview.setCanLoadMore(true);
		}
		isRefresh = true;
		// A refresh always restarts at page 1, and requestSuccess clears the old rows because
		// isRefresh is set.
		pageIndex = 1;
		requestServer();	
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page is advanced before the request, and requestFailure steps it back if the request
		// fails.
		pageIndex++;
		requestServer();	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	public void onLeftButtonClick(View view) {
		
	}

	@Override
	public void onRightButtonClick(View view) {
		
	}

	/**
	 * 删除信息
	 * 
	 * @param groupid
	 */
	private void deleteGroup(String groupid) {
		// An empty id sends no request and shows no progress dialog.
		if (!TextUtils.isEmpty(groupid)) {
			showCustomProgressDialog();
			http.delGroupController(groupid);
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_home_page);	
		initview();
	}
	
	private void initview() {
		
		listview=(CloudCheckPanelListView)this.findViewById(R.id.panel_Listview);
		listview.setEmptyView(findViewById(R.id.message_fragment_emptyHintView));
		listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setOnItemControllListener(this);
		listview.setOnItemLongClickListener(this);
		listview.setOnRefreshAndLoadListener(this);
	}
	
	@Override
	public void initVariable() {

	}

	@Override
	public void initBodyView() {
		search=(TextView)findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(CloudCheckPanelHomePageActivity.this,CloudCheckPanelSearchActivity.class);
				startActivity(intent);
			}
		});
		title_txt.setText("当前专家组");
	}

	@Override
	public void initNetRequest() {
		requestServer();

	}
	@Override
	protected void onResume() {
		// On this path isRefresh stays false, so the old rows are cleared in requestSuccess by the
		// same preshuaxin flag, which is reset there so that later resumes do not reload again.
		super.onResume();
		// The page index is reset and the list reloaded only while HostViewUtil.preshuaxin is set.
		if(HostViewUtil.preshuaxin){
			pageIndex = 1;
			if(iscolse)
			{
				iscolse=false;
				listview.setCanLoadMore(true);
			}
			requestServer();	
		}
	}
	public void requestServer()
	{
		
		// The page number is sent as a string with an empty second argument; the progress dialog
		// is shown after the call and dismissed by whichever callback runs.
		http.getExpertGroupListController(pageIndex+"", "");
		showCustomProgressDialog();
	}		
	@Override
	public void requestFailure(HttpException arg0, String arg1,int requestCode) {
		customProgressDialog.dismiss();
		if (requestCode == CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER) {
			if (isRefresh) {
				isRefresh = false;
				listview.onRefreshComplete();
			}
			if (isLoadMore) {
				isLoadMore = false;
				listview.onLoadMoreComplete();
				// Undoing the increment from onLoadMore means the next load-more asks for the same
				// page again; for example, 3 goes back to 2 and is retried as 3.
				pageIndex--;
			}
		}
		// Every failure, whatever its request code, ends with the handled error text shown as a
		// toast.
		String result = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0,int requestCode) {
		customProgressDialog.dismiss();
		switch (requestCode) {
		case CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER:
			if(isRefresh)
			{
				isRefresh=false;
				listview.onRefreshComplete();
				list.clear();
			
			}
			if(isLoadMore)
			{
				isLoadMore =false;
				listview.onLoadMoreComplete();
			}
			// The empty-string check comes first, but a null result still reaches the else branch,
			// because the null comparison runs only after it.
			if (!"".equals(arg0.result) && arg0.result != null) {
				if(HostViewUtil.preshuaxin){
					HostViewUtil.preshuaxin=false;
					list.clear();
				}			
				List<CloudCheckPanelBean> resultList = new ArrayList<CloudCheckPanelBean>();
				try {
					//获取json
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String data = obj.getString("list");
					List<CloudCheckPanelBean> panelList = new ArrayList<CloudCheckPanelBean>();
					panelList = JSON.parseArray(data, CloudCheckPanelBean.class);
					// A page with fewer than 5 entries is taken as the last page; for example, 3
					// entries turn off load-more and set iscolse, so onRefresh or onResume can
					// turn it on again.
					if(panelList.size()<5)
					{
						listview.setCanLoadMore(false);
						iscolse=true;
						ToastManager.showShort(this, "数据全部加载");
					}
					list.addAll(panelList);
					listview.setData(list);
				} catch (Exception e) {
					e.printStackTrace();
					listview.setData(list);
				}

			} else {
				ToastManager.showShort(this, "数据为空");
			}
			break;
		case CloudCheckHttp.CLOUD_CHECK_PANEL_DEL_CONTROLLER:
			if (!TextUtils.isEmpty(arg0.result)) {
				try {
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code = obj.getString("code");
					String info = obj.getString("info");
					// A delete counts as done only when info is "success" and code is "200"; any
					// other answer leaves the list unchanged.
					if ("success".equals(info) && "200".equals(code)) {
						ToastManager.showShort(this, "删除成功");
						list.remove(list.get(mRemovePosition));
						listview.setData(list);

					} else {
						ToastManager.showShort(this, "删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				ToastManager.showShort(this, "请求失败");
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
		case R.id.right_txt:
			// The shared HostViewUtil lists are emptied so that the new-group screen opened with
			// type "0" starts with no projects or personnel.
			HostViewUtil.newoldprojectlist.clear();
			HostViewUtil.newoldpersonellist.clear();
			HostViewUtil.projectlist.clear();
			HostViewUtil.personellist.clear();
			Intent intent =new Intent(this,CloudCheckNewPanelPageActivity.class);
			intent.putExtra("type", "0");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
