/*
 * Builds the home grid as two parallel lists, an icon bean and the Intent it opens, and then loads
 * the gallery ads over HTTP. A tile click starts that tile's Intent, except for the service-desk
 * tile, whose Intent is null. That click asks the server for the user's service number, and a
 * Handler opens the desk page only when the reply's rs is true. Tile order sets the grid
 * positions, so the cloud-check tile, which is added only for credit users, shifts every later
 * tile by one.
 */
package com.garratia.sun.module.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;

import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.Assistant.IndexBean;
import com.garratia.adapter.IndexAdapter;
import com.garratia.adapter.IndexGalleryAdapter;
import com.garratia.httpbackground.ServerHttp;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.module.cabinets.CabinetsMainActivity;
import com.garratia.sun.module.cloudcheck.CloudCheckMainActivity;
import com.garratia.sun.module.idolcenter.IdolcenterMainActivity;
import com.garratia.sun.module.index.eye.MainSkyeyeActivity;
import com.garratia.sun.module.index.scan.ScanningActivity;
import com.garratia.sun.module.index.takePicure.ChoiceItemActivity;
import com.garratia.sun.module.server.ServerActivity;

import java.util.ArrayList;
import java.util.List;

import jsondata.indexgallery.IndexGalleryBean;
import org.json.JSONObject;
import reconstruction.controller.main.HomeBaseActivity;
import reconstruction.controller.main.index.business_card.activity.CompanyMainActivity;
import reconstruction.controller.main.index.workattendance.WorkAttendanceWebView;
import reconstruction.controller.main.index.worklog.WorkLogMainActivity;
import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;

/**
 * 首页（主界面第一个标签）：上方广告画廊，下方功能格，点格子进入各项业务的入口页。
 * 云检只对云检用户（登录时保存的 isCreditUser 为 1）显示。
 */
public class MyIndexActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Icon beans for the grid adapter; entry i must match entry i of mTargets.
	 */
	private List<IndexBean> mList = new ArrayList<IndexBean>();
	/** 与 mList 同序：每格打开的页面 */
	private List<Intent> mTargets = new ArrayList<Intent>();
	/**
	 * The list handed to the gallery adapter; the ad request refills it in place so the adapter
	 * keeps the same list object.
	 */
	private List<IndexGalleryBean> mAdList = new ArrayList<IndexGalleryBean>();
	private IndexGalleryAdapter mGalleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexlayout);
		hiddenTitleBackButton();
		setTitle(R.string.app_label);

		addTile(R.drawable.index_chat_btn, MessageMainActivity.class);
		addTile(R.drawable.index_photo_btn, ChoiceItemActivity.class);
		addTile(R.drawable.index_worklog_btn, WorkLogMainActivity.class);
		addTile(R.drawable.index_cabinets_btn, CabinetsMainActivity.class);
		addTile(R.drawable.index_idolcenter_btn, IdolcenterMainActivity.class);
		addTile(R.drawable.index_sky_eye_btn, MainSkyeyeActivity.class);
		// With this tile the scanner sits at position 7 (chat 0 through sky eye 5, cloud check 6);
		// without it the scanner is at position 6.
		if (SettingInfo.getIsCreditUser(this) == 1) {
			addTile(R.drawable.index_cloud_check_btn, CloudCheckMainActivity.class);
		}
		addTile(R.drawable.index_scanner_btn, ScanningActivity.class);
		addTile(R.drawable.index_company_btn, CompanyMainActivity.class);
		// 移动考勤是网页：从考勤站点的选择项目部页进入
		Intent attendance = new Intent(this, WorkAttendanceWebView.class);
		// The page address is built from the attendance base address plus the current account, and
		// is read once when the activity is created.
		attendance.putExtra(WebViewActivity.EXTRA_OPEN_URL, Agreement.WORK_ATTENDACE + "attendanceApp/selectOrganization?userName=" + Agreement.getaccount(this));
		attendance.putExtra(WebViewActivity.EXTRA_ACTIVITY_TITLE, "移动考勤");
		// Added directly rather than through addTile because its Intent carries extras.
		mList.add(new IndexBean(R.drawable.index_attendance_btn, 0));
		mTargets.add(attendance);
		// 客服台：客服平台按账号查到本人所在的客服号才进入
		mList.add(new IndexBean(R.drawable.index_server_btn, 0));
		// A null target marks the service-desk tile for onItemClick.
		mTargets.add(null);
		GridView gridView = (GridView) findViewById(R.id.index_gridview);
		gridView.setAdapter(new IndexAdapter(this, mList));
		gridView.setOnItemClickListener(this);

		Gallery gallery = (Gallery) findViewById(R.id.index_gallery);
		mGalleryAdapter = new IndexGalleryAdapter(this, gallery, mAdList, DeviceUtils.getDeviceWid(this));
		gallery.setAdapter(mGalleryAdapter);
		// The request carries the device IMEI, the membership number and a code. Only onSuccess is
		// overridden here, so a failed request leaves the gallery as it was.
		String url = String.format(HttpAgreement.URL_ADVERTISING_HTTP, DeviceUtils.getImei(this),
				SPAgreement.getInstance(this).getMembershipNum(), HttpAgreement.getCode(this));
		mHttpUtils.httpGet(url, new CallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body that is not a JSON object, or a parsed list that is null, is ignored, so
				// the earlier ads stay on screen.
				if (JSONUtils.getJsonObject(responseInfo.result) != null) {
					List<IndexGalleryBean> list = NormalResult.getCommonJsonObjList(responseInfo.result, IndexGalleryBean.class);
					if (list != null) {
						mAdList.clear();
						mAdList.addAll(list);
						mGalleryAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Keeps both lists in step, with one bean and one Intent per tile.
	 */
	private void addTile(int drawable, Class<?> target) {
		mList.add(new IndexBean(drawable, 0));
		mTargets.add(new Intent(this, target));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null target means the service desk; the reply arrives later in mDeskHandler.
		if (mTargets.get(position) == null) {
			new ServerHttp(this, mDeskHandler).handleEvent("?userName=" + Agreement.getaccount(this), ServerHttp.GET_VALIDATE);
			return;
		}
		startActivity(mTargets.get(position));
	}

	/**
	 * Receives the validate reply as a JSON string in msg.obj. For example,
	 * {"rs":true,"serviceNo":"…"} stores the number on the application object and opens
	 * ServerActivity. When rs is false, the server's msg is shown. Unparsable text or a missing
	 * key falls through to the generic error toast.
	 */
	private Handler mDeskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WeizhanApplication app = (WeizhanApplication) getApplication();
			try {
				JSONObject obj = new JSONObject((String) msg.obj);
				if (obj.getBoolean("rs")) {
					app.SERVERNO = obj.getString("serviceNo");
					startActivity(new Intent(MyIndexActivity.this, ServerActivity.class));
				} else {
					app.showToast(obj.getString("msg"));
				}
			} catch (Exception e) {
				app.showToast(R.string.unknow_server_error);
			}
		}
	};
}
