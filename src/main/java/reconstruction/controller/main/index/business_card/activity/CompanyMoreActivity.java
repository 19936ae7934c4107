/*
 * Shows the company's start-page and home templates and opens their editors. onCreate reads the
 * company id and requests the card info. The response fills in both template names and builds one
 * CompanyMainBean for each template, holding its id, name and url. Each editor is started for a
 * result with the company id and, for the template screens, the current bean. A returned bean with
 * a different wallpaper id replaces the stored one and sets isChanged, as does any OK result from
 * the function-mode screen. On back, isChanged decides whether RESULT_OK reaches the caller.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.CompanyMainBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.http.CallBack;

/**
 * <p>
 * 更多
 * </p>
 */
public class CompanyMoreActivity extends BusinessCardBaseActivity {
	
	/**
	 * 请求码
	 */
	private static final int REQUEST_HOME_TEMPLATE = 10;
	/**
	 * The three request codes tell onActivityResult which screen has returned.
	 */
	private static final int REQUEST_START_PAGE_TEMPLATE = 11;
	private static final int REQUEST_FUNCTION_MODEL = 12;
	
	/**
	 * 启动页模板名称
	 */
	@ViewInject(R.id.activity_company_business_card_startPageTemplate)
	private TextView mStartPageTemplateTV;
	/**
	 * 首页模板名称
	 */
	@ViewInject(R.id.activity_company_business_card_homeTemplate)
	private TextView mHomeTemplateTV;
	/**
	 * 是否发生了改变
	 */
	private boolean isChanged = false;
	
	/**
	 * 启动页模板
	 */
	private CompanyMainBean mStartPageWallpaperBean;
	/**
	 * 首页模板
	 */
	private CompanyMainBean mHomeWallpaperBean;
	/**
	 * 企业ID
	 */
	private String mCompanyId;
	
	/**
	 * Fills the names and template beans from the card-info response.
	 */
	private CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			super.onSuccess(response);
			// When the result is not a JSON object, the names and both beans stay unset.
			JSONObject jsonObject = JSONUtils.getJsonObject(response.result);
			if (jsonObject != null) {
				try {
					// getString throws when a key is missing, which skips every later assignment
					// in this block, so the beans can end up partly built or unset.
					String startUpName = jsonObject.getString("startUpName"); // 启动页名称
					String indexTempletName = jsonObject.getString("indexTempletName"); // 首页模板名称
					mStartPageTemplateTV.setText(startUpName);
					mHomeTemplateTV.setText(indexTempletName);
					
					// 保存启动页
					mStartPageWallpaperBean = new CompanyMainBean();
					mStartPageWallpaperBean.setWallPaperId(jsonObject.getString("startUpId")); // 启动页ID
					mStartPageWallpaperBean.setWallPaperName(startUpName);
					mStartPageWallpaperBean.setWallPaperUrl(jsonObject.getString("startUpUrl")); // 启动页地址
					// 保存首页
					mHomeWallpaperBean = new CompanyMainBean();
					mHomeWallpaperBean.setWallPaperId(jsonObject.getString("indexTempletId")); // 首页ID
					mHomeWallpaperBean.setWallPaperName(indexTempletName);
					mHomeWallpaperBean.setWallPaperUrl(jsonObject.getString("indexTempletUrl")); // 首页地址
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_business_card_more_layout);
		ViewUtils.inject(this);

		setTitle(R.string.more);
		
		// 获取企业ID
		mCompanyId = getIntent().getStringExtra(EXTRA_COMPANY_ID);
		// The screen shows nothing until this request succeeds.
		new HttpUtils(this, mHttpUtils, callBack).getEntBusCardInfo(mCompanyId);
		
	}
	
	@Override
	protected void backToPreviousView() {
		// With no change, no result is set, so the caller gets its default result and does not
		// reload.
		if (isChanged) {
			setResult(RESULT_OK);
		}
		super.backToPreviousView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from the function-mode screen counts as a change on its own; its data is not read.
		if (requestCode == REQUEST_FUNCTION_MODEL && resultCode == RESULT_OK) {
			isChanged = true;
		} else if (resultCode == RESULT_OK && data != null) {
			// 背景墙变更
			CompanyMainBean companyMainBean = (CompanyMainBean) data.getSerializableExtra(EXTRA_BEAN);
			if (companyMainBean != null) {
				String wallpaperId = companyMainBean.getWallPaperId();
				if (!TextUtils.isEmpty(wallpaperId)) {
					// 模板更改
					if (requestCode == REQUEST_START_PAGE_TEMPLATE && !wallpaperId.equals(mStartPageWallpaperBean.getWallPaperId())) {
						mStartPageWallpaperBean = companyMainBean;
						mStartPageTemplateTV.setText(companyMainBean.getWallPaperName());
						isChanged = true;
					} else if (requestCode == REQUEST_HOME_TEMPLATE && !wallpaperId.equals(mHomeWallpaperBean.getWallPaperId())) {
						mHomeWallpaperBean = companyMainBean;
						mHomeTemplateTV.setText(companyMainBean.getWallPaperName());
						isChanged = true;
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * 启动页模板设置
	 * </p>
	 * @param v
	 */
	public void enterStartPageTemplate(View v) {
		// 跳转到启动页模板设置
		Intent intent = new Intent(this, StartPageTemplateActivity.class);
		// This bean is null until the card-info response has arrived.
		intent.putExtra(EXTRA_BEAN, mStartPageWallpaperBean);
		intent.putExtra(EXTRA_COMPANY_ID, mCompanyId);
		startActivityForResult(intent, REQUEST_START_PAGE_TEMPLATE);
	}
	
	/**
	 * <p>
	 * 首页模板设置
	 * </p>
	 * @param v
	 */
	public void enterHomeTemplate(View v) {
		// 跳转到首页模板设置
		Intent intent = new Intent(this, HomeTemplateActivity.class);
		intent.putExtra(EXTRA_BEAN, mHomeWallpaperBean);
		intent.putExtra(EXTRA_COMPANY_ID, mCompanyId);
		startActivityForResult(intent, REQUEST_HOME_TEMPLATE);
	}
	
	/**
	 * <p>
	 * 企业习惯
	 * </p>
	 * @param v
	 */
	public void enterHomeFunctionalMode(View v) {
		// 跳转到首页功能模式设置
		Intent intent = new Intent(this, HomeFunctionModelActivity.class);
		// Only the company id is passed; the result is handled by the REQUEST_FUNCTION_MODEL
		// branch.
		intent.putExtra(EXTRA_COMPANY_ID, mCompanyId);
		startActivityForResult(intent, REQUEST_FUNCTION_MODEL);
	}
	
}
