/*
 * Reuses the wallpaper picker to choose a company's start-page template. init reads the company id
 * and current CompanyMainBean from the intent, preselects its wallpaper id and URL in the grid and
 * requests the template list. Listing, switching and uploading all go through one HttpUtils bound
 * to callBack, which dispatches on requestCode and hides the progress dialog on each path. Leaving
 * writes the grid's selection back into the bean and returns it with RESULT_OK.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.CompanyMainBean;
import reconstruction.controller.main.index.business_card.model.WallpaperBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.http.CallBack;

/**
 * 编辑启动页和模板的Activity。
 */
public class StartPageTemplateActivity extends WallpaperActivity {

	protected HttpUtils httpUtils;

	/**
	 * Company whose templates are listed, switched and uploaded; it is passed with every request.
	 */
	protected String mCompanyId;
	
	/**
	 * Bean from EXTRA_BEAN, possibly null; it supplies the initial selection and carries the final
	 * one back.
	 */
	protected CompanyMainBean mWallpaperBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.start_page_template);// 表示启动页设置
	}
	
	@Override
	protected void init() {
		mCompanyId = getIntent().getStringExtra("EXTRA_COMPANY_ID");
		mWallpaperBean = (CompanyMainBean) getIntent().getSerializableExtra(
				"EXTRA_BEAN");
		// With no bean, the grid gets whatever the selection fields already hold.
		if (mWallpaperBean != null) {
			mSelectWallpaperId = mWallpaperBean.getWallPaperId(); // 获取上次选中的背景图id
			mSelectWallpaperUrl = mWallpaperBean.getWallPaperUrl(); // 获取上次选中的背景图Url
		}
		mWallpaperGV.setSelectWallpaperId(mSelectWallpaperId);
		mWallpaperGV.setSelectWallpaperUrl(mSelectWallpaperUrl);
		
		// Created before getWallpaperList, which sends its request through it.
		httpUtils = new HttpUtils(this, mHttpUtils, callBack);
		getWallpaperList();
	}
	
	@Override
	protected void backToPreviousView() {
		Intent intent = new Intent();
		// RESULT_OK is returned even when the bean is null, in which case the extra is null.
		if(mWallpaperBean != null) {
			mWallpaperBean.setWallPaperId(mWallpaperGV.getSelectWallpaperId());
			mWallpaperBean.setWallPaperUrl(mWallpaperGV.getSelectWallpaperUrl()); 
			mWallpaperBean.setWallPaperName(mWallpaperGV.getSelectWallpaperName());
		}
		intent.putExtra("EXTRA_BEAN", mWallpaperBean);
		// 将数据返回修改页面
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 获取列表
	 */
	protected void getWallpaperList() {
		httpUtils.getStartPageTemplateList(mCompanyId);
	}
	
	/**
	 * 网络请求的回调
	 */
	protected CallBack<String> callBack = new CallBack<String>(){
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			super.onSuccess(arg0);
			// Upload replies are not parsed; any success response counts as a successful upload.
			if(requestCode == HttpUtils.UPLOAD_WALLPAPER) { // 上传自定义模板
				uploadWallpaperSuccess();
				DialogUtils.hideDialog(progressDialog);
			} else {
				// arg0 may be null here; a null or unparsable body shows the failure toast for
				// this request.
				JSONObject jsonObject = JSONUtils.getJsonObject(arg0 == null ? null : arg0.result);
				if(jsonObject == null) {
					showToast(requestCode);
					DialogUtils.hideDialog(progressDialog);
				} else {
					switch (requestCode) {
					case HttpUtils.GET_WALLPAPER_LIST: // 获取模板列表
						resolveTemplateList(jsonObject);
						break;
					case HttpUtils.UPDATE_WALLPAPER: // 切换模板
						swtichWallpaperSuccess();
						break;
					}
					DialogUtils.hideDialog(progressDialog);
				}
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			DialogUtils.hideDialog(progressDialog);
			showToast(requestCode);
		}
	};
	
	/**
	 * 更新壁纸
	 */
	@Override
	protected void updateWallpaper(WallpaperBean bean) {
		httpUtils.updateStartPageTemplate(bean.getId(), mCompanyId);
	}
	
	/**
	 * 开始上传
	 */
	@Override
	protected void startUploadWallpaper(String cutFilePath) {
		httpUtils.uploadStartPageTemplate(cutFilePath, mCompanyId);
	}
	
	/**
	 * 解析壁纸列表
	 * 
	 * @param jsonObject
	 *            返回的String转换成JSONObject后的对象
	 */
	protected void resolveTemplateList(JSONObject jsonObject) {
		try {
			// Templates come from the "dataList" string, parsed by fastjson; if that key is
			// missing, getString throws and the grid keeps its old list.
			List<WallpaperBean> cardList = JSON.parseArray(jsonObject.getString("dataList"), WallpaperBean.class);
			mWallpaperGV.setList(cardList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request codes other than these three show no toast.
	 */
	private void showToast(int requestCode) {
		switch(requestCode) {
		case HttpUtils.GET_WALLPAPER_LIST:
			ToastManager.showShort(this, "获取模板列表失败，请重试");
			break;
		case HttpUtils.UPDATE_WALLPAPER:
			ToastManager.showShort(this, "切换模板失败，请重试");
			break;
		case HttpUtils.UPLOAD_WALLPAPER:
			ToastManager.showShort(this, "上传自定义模板失败，请重试");
			break;
		}
	}
}
