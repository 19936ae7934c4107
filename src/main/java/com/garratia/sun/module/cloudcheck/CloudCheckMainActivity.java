/*
 * Checks that the signed-in user belongs to an evaluation company, then builds the cloud-check
 * function grid according to whether the user is a manager. initNetRequest starts the company
 * request, and requestSuccess chains to the manager-permission request once a company is found.
 * The second reply sets isManager and posts message 1 to the handler, which fills the grid and
 * routes item clicks to gridViewClick. Any failed request, or a reply without a company, closes
 * the activity.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.UserEvaluationCompanyBean;
import com.garratia.sun.module.cloudcheck.CustomListView.CloudCheckFunctionBlockListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.sun.module.index.scan.ScanningActivity;
import com.garratia.util.ToastManager;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

public class CloudCheckMainActivity extends BaseActivityWithCallBack{
	/**
	 * Preference key whose value is "companyId&companyName"; for id "17" and name "North Depot"
	 * the stored string is "17&North Depot".
	 */
	public static final String USER_OWN_COMPANY = "cloudCheckCompany";
	public static final String FROM = "comeFrom";
	public static final String SCORE_TYPE = "scoreType";
	CloudCheckFunctionBlockListView mGridView;
	/**
	 * Filled from the permission reply and read by the handler. It stays false when that reply
	 * cannot be parsed.
	 */
	public Boolean isManager = false;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_main_layout);
	}

	@Override
	public void initVariable() {
		
	}

	@Override
	public void initBodyView() {
		setTitleLogo(R.drawable.cloud_check_logo);
		mGridView = (CloudCheckFunctionBlockListView) findViewById(R.id.cloud_check_index_gridview);
	}
	/**
	 * Maps a grid position to a screen. Positions 0 and 2 open the same score activity with
	 * different score types, and position 4 does nothing. Positions 1, 6 and 7, and any position
	 * above 8, reach the default toast.
	 */
	public void gridViewClick(AdapterView<?> parent, View view, int position, long id){
		switch(position){
				case 0://实时评价
					Intent liveIntent = new Intent(CloudCheckMainActivity.this,
							CloudCheckScoreLiveOrHistory.class);
					// The literal "scoreType" matches SCORE_TYPE.
					liveIntent.putExtra("scoreType", CloudCheckScoreLiveOrHistory.LIVE_SCORE);
					startActivity(liveIntent);
					break;
				case 2://历史评价
					Intent historyIntent = new Intent(CloudCheckMainActivity.this,
							CloudCheckScoreLiveOrHistory.class);
					historyIntent.putExtra("scoreType", CloudCheckScoreLiveOrHistory.HISTORY_SCORE);
					startActivity(historyIntent);
					break;
				case 3://扫一扫
					Intent scanIntent = new Intent(this,ScanningActivity.class);
					// The literal "comeFrom" matches FROM.
					scanIntent.putExtra("comeFrom", true);
					startActivity(scanIntent);
					break;
				case 4://考核表下载
					
					break;
				case 5://企业资质查询
					Intent qualificationIntent = new Intent(CloudCheckMainActivity.this,
							CloudCheckQualificationSearchActivity.class);
					startActivity(qualificationIntent);
					break;
				case 8://重大质量事故曝光台
					Intent cloudCheckPanel = new Intent(CloudCheckMainActivity.this,
							CloudCheckPanelHomePageActivity.class);
					startActivity(cloudCheckPanel);
					break;
				default:
					Toast.makeText(CloudCheckMainActivity.this, "该功能正在开发中...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initNetRequest() {
		// 获取中间的评价单位公共方法
		showCustomProgressDialog();
		// This reply has no case of its own in requestSuccess, so it is handled by the default
		// branch there.
		http.getUserOwnCompany();
	}

	@Override
	public void requestFailure(HttpException error, String msg,
			int requestCode) {
		// Every failed request, whichever it was, dismisses the dialog, shows the error text and
		// finishes the screen.
		customProgressDialog.dismiss();
		String string = JSONUtils.handleOtherResult(error);
		ToastManager.showShort(CloudCheckMainActivity.this, string);
		finish();
	}

	@Override
	public void requestSuccess(ResponseInfo<String> responseInfo,
			int requestCode) {
		switch(requestCode){
		case CloudCheckHttp.CLOUD_CHECK_PANEL_MANAGE_POWER_CONTROLLER:
			// With an empty or null body, only a toast appears, and the handler never runs. The
			// grid then gets no data and no click listener.
			if(!"".equals(responseInfo.result)&&responseInfo.result != null){
				try {
					JSONTokener jsonParser = new JSONTokener(responseInfo.result);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					String code = json.getString("code");
					// The in-memory flag takes the parsed value even when code or info shows
					// failure. Only the persisted copy is gated by the check below.
					isManager = json.getBoolean("isManager");
					String info = json.getString("info");
					if("success".equals(info)&&"200".equals(code)){
						SPAgreement.getInstance(CloudCheckMainActivity.this).setisManager(isManager);
					}
					// Grid setup runs in the handler, so it happens only after a 100031 reply. An
					// unreadable reply falls back to the non-manager grid.
					Message m =new Message();
					m.what = 1;
					handler.sendMessage(m);
				}catch(Exception e){
					e.printStackTrace();
					isManager = false;
					handler.sendEmptyMessage(1);
				}
			}else{
				ToastManager.showShort(CloudCheckMainActivity.this, "数据为空");
			}
			break;
		default:
			
			// The progress dialog is dismissed here, before the permission request is sent, so no
			// dialog shows while that second call runs.
			customProgressDialog.dismiss();
			UserEvaluationCompanyBean bean = UserEvaluationCompanyBean.getUserEvaluationCompany(responseInfo.result);
			// If the reply has no parsable company, or its name or id is empty, the user is told
			// they belong to no evaluation company and the activity closes before any permission
			// check.
			if(bean == null){
				ToastManager.showShort(this, "您不属于任何评价单位");
				this.finish();
				break;
			}
			if(TextUtils.isEmpty(bean.getCompanyName()) || TextUtils.isEmpty(bean.getCompanyId())){
				ToastManager.showShort(this, "您不属于任何评价单位");
				this.finish();
				break;
			} 
			// companyId&companyName
			String userOwnCompany = bean.getCompanyId()+"&"+bean.getCompanyName();
			// Stored before the permission request so that other screens can read the user's
			// company.
			SPAgreement.getInstance(this).putString(USER_OWN_COMPANY, userOwnCompany);
			
			// The reply to this call arrives under CLOUD_CHECK_PANEL_MANAGE_POWER_CONTROLLER and
			// triggers the grid setup.
			http.getManagePowerController();
			
		}
		
		
	}
	/**
	 * Created during activity construction, so it is bound to the main looper and grid changes run
	 * on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(isManager){
					// "0" selects the manager item set and "1" the ordinary one. Both branches
					// clear the selector highlight and forward clicks to gridViewClick.
					mGridView.setGridViewData("0");
					mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							gridViewClick(parent, view, position, id);
						}
					});
				}else{
					mGridView.setGridViewData("1");
					mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							gridViewClick(parent, view, position, id);
						}
					});
				}
				break;
			}
		}
	};

}
