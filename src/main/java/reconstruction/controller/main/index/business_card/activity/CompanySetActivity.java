/*
 * Settings screen for the business card home. It receives the CompanyMainBean from the caller,
 * shows its wallpaper name and a copy of its card list in a reorderable list view, and opens the
 * wallpaper chooser. Save writes the list view's current order back into the bean and returns the
 * bean with RESULT_OK. Back returns the bean only when the last chooser visit picked a different
 * wallpaper.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import java.util.ArrayList;

import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.controller.main.index.business_card.model.CompanyMainBean;
import reconstruction.controller.main.index.business_card.view.CompanySetListView;

/**
 * <p>
 * 企业设置页面，背景墙更换，拖拽排序
 * </p>
 */
public class CompanySetActivity extends BusinessCardBaseActivity {
	
	/**
	 * 更换背景墙的请求码
	 */
	private static final int REQUEST_CHANGE_WALLPAPER = 3;
	
	/**
	 * 背景墙名称
	 */
	@ViewInject(R.id.activity_company_business_card_set_wallpaperName)
	private TextView mWallpaperNameTV;
	
	/**
	 * 企业名片列表
	 */
	@ViewInject(R.id.activity_company_business_card_setLV)
	private CompanySetListView mSetListView;
	
	/**
	 * 主页信息
	 */
	private CompanyMainBean mCompanyMainBean;
	
	/**
	 * 是否被修改
	 */
	private boolean isWallpaperChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_business_card_set_layout);
		ViewUtils.inject(this);
		
		// 标题和保存按钮
		setTitle(R.string.set);
		// This button saves the settings; its click is handled in onTitleRightButtonClick.
		addTitleRightButton(R.string.save);
		
		// 获取主页信息
		mCompanyMainBean = (CompanyMainBean) getIntent().getSerializableExtra(EXTRA_BEAN);
		// 填写数据
		fillData();
	}
	/**
	 * The list view's order replaces the bean's list only here, so backing out keeps the original
	 * order.
	 */
	@Override
	protected void onTitleRightButtonClick(View v) {
		// 更新数据
		mCompanyMainBean.setDataList(mSetListView.getList());
		// 设置一下返回值
		setResult();
		// 结束页面
		finish();
	}
	
	@Override
	protected void backToPreviousView() {
		// Without a changed wallpaper no result is set, and the caller receives no data.
		if (isWallpaperChanged) {
			setResult();
		}
		super.backToPreviousView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any returned intent whose bean has a different wallpaper id
		// replaces the whole bean.
		if (requestCode == REQUEST_CHANGE_WALLPAPER && data != null) {
			CompanyMainBean mainBean = (CompanyMainBean) data.getSerializableExtra(EXTRA_BEAN);
			// Getting back the same wallpaper id leaves the bean and the flag untouched.
			if (mainBean != null && !mainBean.getWallPaperId().equals(mCompanyMainBean.getWallPaperId())) {
				// 设置背景墙
				mCompanyMainBean = mainBean;
				// 标记背景墙发生了变动
				isWallpaperChanged = true;
				// 重新填写数据
				fillData();
			}
		}
	}

	/**
	 * <p>
	 * 设置返回值
	 * </p>
	 */
	private void setResult() {
		// The bean goes back under EXTRA_BEAN, where the caller's onActivityResult reads it.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_BEAN, mCompanyMainBean);
		setResult(RESULT_OK, intent);
	}

	/**
	 * <p>
	 * 填写数据
	 * </p>
	 */
	private void fillData() {
		if (mCompanyMainBean != null) {
			// 设置背景墙名称
			mWallpaperNameTV.setText(mCompanyMainBean.getWallPaperName());
			// 填写企业名片列表
			ArrayList<CompanyBusinessCardBean> cardList = new ArrayList<CompanyBusinessCardBean>();
			// Copying the list keeps list-view edits away from the bean's own list until save.
			cardList.addAll(mCompanyMainBean.getDataList());
			mSetListView.setList(cardList);
		}
	}
	
	/**
	 * <p>
	 * 点击背景墙
	 * </p>
	 * @param v
	 */
	public void clickWallpaper(View v) {
		// 重置背景墙标记
		isWallpaperChanged = false;
		// The flag was just cleared, so only the wallpaper picked on this visit decides what back
		// returns.
		Intent intent = new Intent(this, WallpaperActivity.class);
		// 企业背景墙更换
		intent.putExtra("EXTRA_TYPE", 1);
		intent.putExtra(EXTRA_BEAN, mCompanyMainBean);
		startActivityForResult(intent, REQUEST_CHANGE_WALLPAPER);
	}
	
}
