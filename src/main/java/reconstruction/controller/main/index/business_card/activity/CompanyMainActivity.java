/*
 * Builds the company business card home screen. onCreate injects the views and calls init, which
 * creates the database helper, sets up the title buttons and picks a data source: the server card
 * list when a network is available, otherwise the CompanyMainBean saved locally under getDbKey().
 * Both sources, and the bean returned by the settings screen, go through fillData. fillData
 * applies the wallpaper, stamps the bean with the database key and passes it to
 * synchronizeOpenState, which merges open states, saves the bean and its list, and fills the list
 * view. mDbUtils lives from init until onDestroy closes it.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.controller.main.index.business_card.model.CompanyMainBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.main.index.business_card.view.CompanyMainListView;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.database.DBAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;

/**
 * <p>
 * 企业名片首页
 * </p>
 */
public class CompanyMainActivity extends BusinessCardBaseActivity {
	
	/**
	 * 请求码
	 */
	private static final int REQUEST_SET = 1;
	
	/**
	 * 查询图标
	 */
	private ImageView mSearchIV;
	/**
	 * 设置图标
	 */
	private ImageView mSetIV;
	/**
	 * 根布局
	 */
	private View mParentVG;
	
	/**
	 * 设置好的内容
	 */
	private CompanyMainBean mMainBean;
	/**
	 * 背景墙加载器
	 */
	private BitmapUtil mBitmapUtil;
	
	@ViewInject(R.id.activity_company_main_titleLayout)
	private ViewGroup mTitleLayoutVG;
	@ViewInject(R.id.activity_company_main_listView)
	private CompanyMainListView mCompanyLV;
	
	/**
	 * 数据库操作对象
	 */
	private DbUtils mDbUtils;
	
	/**
	 * 回调对象
	 */
	private CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// Only the card-list response is handled; any other request code on this callback is
			// ignored.
			super.onSuccess(response);
			switch (requestCode) {
			case HttpUtils.GET_COMAPNY_CARD_LIST:
				// If parsing yields null, fillData only clears mMainBean and changes nothing on
				// screen.
				CompanyMainBean mainBean = JSON.parseObject(response.result, CompanyMainBean.class);
				try {
					// 解析完成，填写数据
					fillData(mainBean, true);
				} catch (DbException e) {
					// A database failure is only printed, and because the saves come before
					// setList, the list view is then left unfilled.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept in mParentVG because fillData loads the wallpaper into it and
		// onDestroy recycles it.
		mParentVG = LayoutInflater.from(this).inflate(R.layout.activity_company_main_layout, null);
		setContentView(mParentVG);
		// Injection must come before init, which already uses the injected mTitleLayoutVG.
		ViewUtils.inject(this);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// These ids are assigned in init, which is what lets one click handler tell the two title
		// images apart.
		if (v.getId() == mSearchIV.getId()) {
			// 查询
			Intent intent = new Intent(this, CompanySearchActivity.class);
			startActivity(intent);
		} else if (v.getId() == mSetIV.getId()) {
			// 设置
			Intent intent = new Intent(this, CompanySetActivity.class);
			// The current bean goes to the settings screen, and the edited bean comes back through
			// onActivityResult under REQUEST_SET.
			intent.putExtra(EXTRA_BEAN, mMainBean);
			startActivityForResult(intent, REQUEST_SET);
		}
	}

	/**
	 * 条目点击
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.activity_company_main_listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 打开对应的Url
		CompanyBusinessCardBean cardBean = mCompanyLV.getItem(position - 1);
		// The adapter position is shifted down by one before lookup; when getItem gives null,
		// nothing is opened.
		if (cardBean != null) {
			Intent intent = new Intent(this, EnterCompanyWebViewActivity.class);
			intent.putExtra("EXTRA_OPEN_URL", cardBean.getUrl());
			// EnterCompanyWebViewActivity reads this under its own constant, which has the same
			// "EXTRA_COMPANY_ID" value.
			intent.putExtra(EXTRA_COMPANY_ID, cardBean.getId());
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 关闭数据库连接
		mDbUtils.close();
		// 清空列表
		List<CompanyBusinessCardBean> companyCardList = mCompanyLV.getList();
		if (!ListUtils.isEmpty(companyCardList)) {
			companyCardList.clear();
		}
		// 回收背景墙
		BitmapUtil.getInstance(this).recycleBackgroundDrawable(mParentVG);
		
		// 置空对象引用
		mCompanyLV = null;
		mBitmapUtil = null;
		mSearchIV = null;
		mSetIV = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned intent carrying a bean is shown; isUpdate
		// false keeps the order chosen on the settings screen instead of merging it.
		if (requestCode == REQUEST_SET) {
			// 设置完成后，刷新页面
			if (data != null) {
				try {
					CompanyMainBean mainBean = (CompanyMainBean) data.getSerializableExtra(EXTRA_BEAN);
					fillData(mainBean, false);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * <p>
	 * 填写数据
	 * </p>
	 * @param mainBean 企业名片信息
	 * @param isUpdate 是否需要更新本地数据，即是否是从服务器获取的数据
	 * @throws DbException 
	 */
	private void fillData(CompanyMainBean mainBean, boolean isUpdate) throws DbException {
		// 企业名片信息
		mMainBean = mainBean;
		if (mainBean != null) {
			// 设置背景墙
			if (!TextUtils.isEmpty(mainBean.getWallPaperUrl())) {
				BitmapUtils bitmapUtils = BitmapUtil.getInstance(this).getBitmapUtils();
				Drawable defaultWallpaper = mParentVG.getBackground();
				// The current background is reused only when it is a bitmap, otherwise the bundled
				// image is used, so the screen keeps an image while the new wallpaper loads or if
				// it fails.
				if (defaultWallpaper == null || !(defaultWallpaper instanceof BitmapDrawable)) {
					defaultWallpaper = getResources().getDrawable(R.drawable.business_card_background);
				}
				bitmapUtils.configDefaultLoadFailedImage(defaultWallpaper);
				bitmapUtils.configDefaultLoadingImage(defaultWallpaper);
				mBitmapUtil.display(mParentVG, mainBean.getWallPaperUrl());
			}
			
			// 获取数据库检索Key
			String key = getDbKey();
			// The fixed key is what lets init find this same row with findById when offline.
			mainBean.setId(key);
			// 保存数据库企业名片信息
			synchronizeOpenState(mainBean, isUpdate);
		}
	}
	
	/**
	 * <p>
	 * 本地是否打开和服务器同步
	 * </p>
	 * @param mainBean
	 * @param isUpdate
	 * @throws DbException
	 */
	private void synchronizeOpenState(CompanyMainBean mainBean, boolean isUpdate) throws DbException {
		List<CompanyBusinessCardBean> interList = mainBean.getDataList();
		// 服务器有需要更新的数据, 将更新后的数据，其他数据放入最后面
		if (isUpdate && !ListUtils.isEmpty(interList)) {
			// 获取本地数据库的内容
			List<CompanyBusinessCardBean> localList = mDbUtils.findAll(CompanyBusinessCardBean.class);
			if (!ListUtils.isEmpty(localList)) {
				// 本地有数据, 同步操作
				List<CompanyBusinessCardBean> tempList = new ArrayList<CompanyBusinessCardBean>();
				tempList.addAll(interList);
				tempList.addAll(localList);
				int size = ListUtils.getCount(localList);
				for (int i = 0; i < size; i++) {
					CompanyBusinessCardBean localBean = localList.get(i);
					for(CompanyBusinessCardBean interBean : interList) {
						if (localBean.getId().equals(interBean.getId())) {
							// 对应的条目存在，设置其打开状态
							interBean.setIsOpen(localBean.isOpen());
							tempList.remove(interBean);
							tempList.add(interBean);
							// Only the first server item with a matching id takes the local open
							// state.
							break;
						}
					}
					// 删除重复
					if (tempList.contains(localBean)) {
						tempList.remove(localBean);
					}
				}
				interList = tempList;
			}
		}
		mainBean.setDataList(interList);
		// 保存企业信息
		mDbUtils.saveOrUpdate(mainBean);
		// 保存企业名片列表信息
		mDbUtils.saveOrUpdateAll(interList);
		// 设置到listView中
		mCompanyLV.setList(interList);
	}

	/**
	 * <p>
	 * 初始化
	 * </p>
	 */
	private void init() {
		// 数据库操作对象初始化
		mDbUtils = DBAgreement.create(this);
		// title设置
		mTitleLayoutVG.setBackgroundColor(Color.TRANSPARENT);
		mTitlebarBackIV.setScaleType(ScaleType.CENTER_INSIDE);
		mTitlebarBackIV.setImageResource(R.drawable.business_card_back);
		
		// Index 0 is the search image and index 1 is the settings image, in the order of the
		// resource array.
		ImageView[] rightIVs = addTitleRightImageButtons(new int[]{R.drawable.business_card_search, R.drawable.business_card_set}, 0);
		mSearchIV = rightIVs[0];
		mSetIV = rightIVs[1];
		mSearchIV.setScaleType(ScaleType.CENTER_INSIDE);
		mSetIV.setScaleType(ScaleType.CENTER_INSIDE);
		mSearchIV.setId(R.id.title_search_id);
		mSetIV.setId(R.id.title_set_id);
		
		// 背景墙加载器
		mBitmapUtil = BitmapUtil.getInstance(this);
		
		// 点击事件
		mSearchIV.setOnClickListener(this);
		mSetIV.setOnClickListener(this);
		
		// 有网络时从网络请求数据
		if (HttpAgreement.isConnect(this)) {
			new HttpUtils(this, mHttpUtils, callBack).getCompanyBusinessCardList();
		} else {
			// 没有网络从本地加载数据
			try {
				// With nothing saved yet, findById gives null and fillData leaves the screen
				// empty.
				fillData(mDbUtils.findById(CompanyMainBean.class, getDbKey()), false);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
}
