/*
 * Lets the user choose a business-card wallpaper for either a person or a company, depending on
 * the EXTRA_TYPE extra, and hands the edited bean back to the caller. On start it reads the
 * current wallpaper id and URL from the EXTRA_BEAN extra. When online it loads the grid from the
 * server; when offline it loads the local wallpaper table filtered by account. Tapping the first
 * grid item opens a camera/gallery menu whose picked file is uploaded, and tapping any other item
 * asks the server to switch to it. Every server reply goes through one shared callback that
 * dispatches on the request code and hides the shared progress dialog.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.CompanyMainBean;
import reconstruction.controller.main.index.business_card.model.PersonalInfoBean;
import reconstruction.controller.main.index.business_card.model.WallpaperBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.main.index.business_card.view.WallpaperGV;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.TakePicture;
import reconstruction.utils.database.DBAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.BottomMenuView;
import reconstruction.view.CustomProgressDialog;

public class WallpaperActivity extends
		BusinessCardBaseActivity implements
		BottomMenuView.OnMenuItemClickListener,AdapterView.OnItemClickListener {
	public static final int TYPE_PERSON = 0;
	public static final int TYPE_COMPANY = 1;
	public static final String EXTRA_TYPE = "EXTRA_TYPE";

	/**
	 * Set from the intent in init and sent with every list, switch and upload request.
	 */
	private int type;
	/**
	 * Pending selection, filled from the bean in init and from the tapped item in switchWallpaper;
	 * it reaches the grid only after the server confirms a switch.
	 */
	protected String mSelectWallpaperId;
	protected String mSelectWallpaperUrl;
	protected String mSelectWallpaperName;
	private PersonalInfoBean mInfoBean; // 用戶名片信息
	private CompanyMainBean mCompanyBean;
	protected WallpaperGV mWallpaperGV;
	private BottomMenuView mBottomMenuView; // 上传照片选择

	/**
	 * Shared by list loading, switching and uploading; each request replaces the reference, and
	 * the callback hides whichever dialog is current.
	 */
	protected CustomProgressDialog progressDialog;

	private HttpUtils httpUtils;

	protected DbUtils mDbUtils;

	/**
	 * Root of the inflated layout, kept as the anchor for showing the bottom menu.
	 */
	private View mParentView;
	private int mClickIndex;// 壁纸选择的下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mParentView = LayoutInflater.from(this).inflate(
				R.layout.activity_personal_wallpaper_layout, null);
		setContentView(mParentView);

		mWallpaperGV = (WallpaperGV) findViewById(R.id.activity_personal_wallpaper_wallpaperGV);
		mWallpaperGV.setOnItemClickListener(this);

		// The callback given here receives the reply to every request made through httpUtils.
		httpUtils = new HttpUtils(this, mHttpUtils, callBack);

		// Opened here and closed in onDestroy; in this class it serves only the offline list read.
		mDbUtils = DBAgreement.create(this);

		init();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbUtils.close();
		List<WallpaperBean> list = mWallpaperGV.getList();
		if(!ListUtils.isEmpty(list)) list.clear();
	}

	protected void init() {
		setTitle(R.string.business_card_wallpaper);
		// Defaults to person when the extra is absent; any value other than 0 or 1 loads no bean,
		// so the selection stays null.
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PERSON);
		if(type==TYPE_PERSON)initPersonInfo();
		else if(type==TYPE_COMPANY)initCompanyIfo();

		// Only the id reaches the grid here, before any list is set; no name is passed.
		mWallpaperGV.setSelectWallpaperId(mSelectWallpaperId);

		if(HttpAgreement.isConnect(this)) {
			// Hidden in the callback when the list reply or a failure arrives.
			progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.being_load), true, false);
			httpUtils.getWallpaperList(Agreement.account,type);
		} else {
			// 无网络时从本地数据库读取壁纸列表
			try {
				// Reads the wallpapers cached under the current account; on a database error the
				// exception is logged and the grid keeps its previous list.
				List<WallpaperBean> list = mDbUtils.findAll(Selector.from(WallpaperBean.class)
						.where("account","=",Agreement.account));
				mWallpaperGV.setList(list);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}


	private void initPersonInfo(){
		mInfoBean=(PersonalInfoBean) getIntent().getSerializableExtra("EXTRA_BEAN");
		if (mInfoBean != null) {
			mSelectWallpaperId = mInfoBean.getWallPaperId();
			mSelectWallpaperUrl = mInfoBean.getWallPaperUrl();
		}
	}

	private void initCompanyIfo(){
		mCompanyBean =(CompanyMainBean)getIntent().getSerializableExtra("EXTRA_BEAN");

		if (mCompanyBean != null) {
			mSelectWallpaperId = mCompanyBean.getWallPaperId();
			mSelectWallpaperUrl = mCompanyBean.getWallPaperUrl();
		}
	}

	@Override
	protected void backToPreviousView() {

		// A result is set only when the grid reports a selected name; init passes no name to the
		// grid, so the name comes from a later switch or upload. Otherwise the caller receives no
		// RESULT_OK.
		if (!TextUtils.isEmpty(mWallpaperGV.getSelectWallpaperName())) {

			// Read again from the intent, with the same default as in init.
			int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PERSON);
			Intent intent = new Intent();

			if(type==TYPE_PERSON){//个人
				if (mInfoBean != null) {
					mInfoBean.setWallPaperId(mWallpaperGV.getSelectWallpaperId());
					mInfoBean.setWallPaperUrl(mWallpaperGV.getSelectWallpaperUrl());
					mInfoBean.setWallPaperName(mWallpaperGV.getSelectWallpaperName());
				}
				// If the bean extra was absent, the result carries a null under this key.
				intent.putExtra("EXTRA_BEAN", mInfoBean);
			}else{//企业
				if(mCompanyBean!=null){
					mCompanyBean.setWallPaperId(mWallpaperGV.getSelectWallpaperId());
					mCompanyBean.setWallPaperUrl(mWallpaperGV.getSelectWallpaperUrl());
					mCompanyBean.setWallPaperName(mWallpaperGV.getSelectWallpaperName());
				}
				intent.putExtra("EXTRA_BEAN", mCompanyBean);
			}
			setResult(RESULT_OK, intent);
		}
		super.backToPreviousView();
	}

	@Override
	@OnItemClick(R.id.activity_personal_wallpaper_wallpaperGV)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WallpaperBean bean = mWallpaperGV.getItem(position);
		if (bean != null) {
			mClickIndex = position;
			String wallpaperId = bean.getId();
			// Position 0 is the upload slot: it opens the camera/gallery menu, which is created
			// once and then reused.
			if (position == 0) {
				if (mBottomMenuView == null) {
					mBottomMenuView = new BottomMenuView(this, new int[] {
							R.string.session_tack_pic,
							R.string.session_pick_gallery });
					mBottomMenuView.setOnMenuItemClickListener(this);
				}
				mBottomMenuView.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
			} else if (!TextUtils.isEmpty(wallpaperId)&& !wallpaperId.equals(mWallpaperGV.getSelectWallpaperId())) {
				switchWallpaper(bean);
			}
		}

	}

	/**
	 * 修改壁纸
	 * @param wallpaperBean
	 */
	protected void switchWallpaper(WallpaperBean wallpaperBean) {

		// Held until the server replies; swtichWallpaperSuccess then hands these values to the
		// grid.
		mSelectWallpaperUrl = wallpaperBean.getUrl();
		mSelectWallpaperId = wallpaperBean.getId();
		mSelectWallpaperName = wallpaperBean.getName();

		progressDialog = DialogUtils.showProgressDialog(this,getString(R.string.being_switch), true, false);

		updateWallpaper(wallpaperBean);
	}

	protected void updateWallpaper(WallpaperBean wallpaperBean){
		httpUtils.updateWallpaper(Agreement.account,
				wallpaperBean.getId(),
				wallpaperBean.getUrl(),
				type);
	}

	private CallBack<String> callBack = new CallBack<String>() {

		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);

			// 1204: 上传壁纸
			if(requestCode==HttpUtils.UPLOAD_WALLPAPER){
				uploadWallpaperSuccess();
				DialogUtils.hideDialog(progressDialog);
			}else{

				// For the other requests, a body that is not a JSON object only hides the dialog.
				JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);

				if(jsonObject==null) {
					DialogUtils.hideDialog(progressDialog);
					return;
				}

				// Request codes not listed here just hide the dialog.
				switch (requestCode) {
					case HttpUtils.GET_WALLPAPER_LIST:// 壁纸列表
						resolveWallpaperListResult(responseInfo.result);
						break;
					case HttpUtils.UPDATE_WALLPAPER:// 切换壁纸
						swtichWallpaperSuccess();
						break;
				}

				DialogUtils.hideDialog(progressDialog);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			DialogUtils.hideDialog(progressDialog);
			// Shows the failure message from the HTTP layer for every kind of request.
			ToastManager.showShort(WallpaperActivity.this, msg);
		}


	};

	/**
	 * 解析壁纸列表结果
	 * @param result
	 */
	private void resolveWallpaperListResult(String result) {
		JSONObject jsonObject = JSONUtils.getJsonObject(result);
		if(jsonObject!=null) {
			try {
				// Expects the array under dataList; a missing key throws JSONException, which is
				// logged and leaves the grid unchanged.
				List<WallpaperBean> list = JSON.parseArray(jsonObject.getString("dataList"),WallpaperBean.class);
				mWallpaperGV.setList(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void swtichWallpaperSuccess(){
		mWallpaperGV.updateSelectInfo(
				mSelectWallpaperId,
				mSelectWallpaperName,
				mSelectWallpaperUrl);
	}

	/**
	 * Points the first item, the upload slot, at the local file path instead of a server URL,
	 * selects it and sets the list on the grid again. An empty list changes nothing.
	 */
	protected void uploadWallpaperSuccess(){
		List<WallpaperBean> list = mWallpaperGV.getList();
		if(!ListUtils.isEmpty(list)){
			WallpaperBean bean = list.get(0);
			bean.setUrl(mWallpaperLocalPath);
			mWallpaperGV.setSelectWallpaperId(bean.getId());
			mWallpaperGV.setSelectWallpaperName(bean.getName());
			mWallpaperGV.setSelectWallpaperUrl(mWallpaperLocalPath);
			mWallpaperGV.setList(list);
		}
	}

	private String mWallpaperLocalPath;// 壁纸本地地址

	/**
	 * When offline, the path is stored but nothing is uploaded and no message is shown.
	 */
	private void uploadWallpaper(String path) {
		mWallpaperLocalPath = path;
		if(HttpAgreement.isConnect(this)) {
			progressDialog = DialogUtils.showProgressDialog(this,getString(R.string.being_upload), true, false);
			startUploadWallpaper(mWallpaperLocalPath);
		}
	}

	protected void startUploadWallpaper(String path){
		httpUtils.uploadWallpaper(path,type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String scanPath = null;
		switch (requestCode) {
			case TakePicture.REQUEST_CODE_CAMERA:// 拍照
				if (resultCode == RESULT_OK) {
					// The camera writes to the URI that TakePicture holds, so the result intent is
					// not read; the URI's encoded path is uploaded as a file path.
					Uri uri = TakePicture.cameraUri;
					if (uri != null)
						uploadWallpaper(uri.getEncodedPath());
				}

				break;
			case TakePicture.REQUEST_CODE_GALLERY:// 相册
				// Without result data nothing is uploaded.
				if (data == null)
					break;
				try {
					Uri uri = data.getData();
					if (uri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// Resolves the content URI to a file path through the media store DATA
						// column. Any exception on the way, such as a missing column, shows the
						// format-error toast instead of uploading.
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						scanPath = cursor.getString(columnIndex);
						uploadWallpaper(scanPath);
					} else {

						Toast.makeText(this, "照片没找到", Toast.LENGTH_SHORT).show();
					}
				}

				catch (Exception e) {

					Toast.makeText(this, "对不起，您选择的文件格式有误！",
							Toast.LENGTH_SHORT).show();

				}
				break;

		}
	}

	@Override
	public void onClick(View v, int which) {
		// which is the index into the menu items built in onItemClick: 0 is the camera, 1 is the
		// gallery.
		switch (which) {
			case 0:// 拍摄照片
				TakePicture.takeFromCamera(this);
				break;
			case 1:// 相册选取
				TakePicture.takeFromGallery(this);
				break;
		}

	}
}
