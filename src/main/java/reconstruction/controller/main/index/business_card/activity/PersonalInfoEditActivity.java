/*
 * Lets the user edit their own business-card profile, prefilled from the PersonalInfoBean passed
 * in as EXTRA_BEAN, and returns the edited bean and any new head image path to the caller. Saving
 * runs in two steps through one shared callback. First the text fields are validated and sent with
 * updatePersonInfo. Only after that reply parses does uploadHeadIcon upload the picked image, or
 * finish at once when there is none. Picking a head image and choosing a wallpaper both come back
 * through onActivityResult, which fills mCutFilePath or replaces mInfoBean, and a scroll listener
 * tints the title bar once the header is scrolled past.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.PersonalInfoBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.HeadIconCacheUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.utils.bitmap.SelectImageUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.user.HeadIconDownUtils;
import reconstruction.utils.user.UserUtils;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.PhoneListView;
import reconstruction.view.TakePictureBottomMenu;
import reconstruction.view.base.ObservableScrollView;

/**
 * 编辑个人信息界面
 */
public class PersonalInfoEditActivity extends BusinessCardBaseActivity implements ObservableScrollView.OnScrollViewListener{
	
	/**
	 * Request code for WallpaperActivity; onActivityResult matches on it to take the returned
	 * bean.
	 */
	public static final int REQUEST_WALLPAPER_LIST = 10;
	
	@ViewInject(R.id.activity_personal_info_edit_headIcon)
	private RoundTextView mHeadIconRTV;
	@ViewInject(R.id.activity_personal_info_edit_userName)
	private EditText mUserNameTV;
	@ViewInject(R.id.activity_personal_info_edit_position)
	private EditText mPositionTV;
	@ViewInject(R.id.activity_personal_info_edit_companyName)
	private EditText mCompanyNameTV;
	@ViewInject(R.id.activity_personal_info_edit_wallpaperName)
	private TextView mWallpaperNameTV;
	@ViewInject(R.id.activity_personal_info_edit_phoneLayout)
	private PhoneListView mPhoneLV;
	@ViewInject(R.id.activity_personal_info_edit_registerPhone)
	private TextView mRegisterPhoneTV;
	@ViewInject(R.id.activity_personal_info_edit_email)
	private EditText mEmailTV;
	@ViewInject(R.id.activity_personal_info_edit_fax)
	private EditText mFaxTV;
	@ViewInject(R.id.activity_personal_info_edit_account)
	private TextView mAccountTV;
	@ViewInject(R.id.activity_personal_info_edit_signature)
	private EditText mSingatureTV;
	@ViewInject(R.id.activity_personal_info_edit_scrollView)
	private ObservableScrollView mScrollView;
	@ViewInject(R.id.activity_personal_info_edit_headLayout)
	private FrameLayout mHeadLayout;
	@ViewInject(R.id.activity_personal_info_edit_titleLayout)
	private View mTitleLayout;
	
	/**
	 * Scroll offset at which the title bar turns opaque: the header height set in init minus the
	 * title layout's height at that moment.
	 */
	private int mHeadLayoutHei;
	
	private HttpUtils httpUtils;
	
	/**
	 * Set once a wallpaper result arrives, so cancelling still hands the updated bean back to the
	 * caller.
	 */
	private boolean isWallpaperChanged = false;
	/**
	 * Set only after the server accepts the new head image; cancel uses it to decide whether to
	 * drop the cached head icon, and uploadHeadIcon uses it to skip a second upload.
	 */
	private boolean isHeadUpdateSuccess = false;
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Local path of the picked head image from SelectImageUtils; empty or null means there is no
	 * new image to upload.
	 */
	private String mCutFilePath;
	/**
	 * Bean edited on this screen; save overwrites its fields from the inputs, and a wallpaper
	 * result replaces it as a whole.
	 */
	private PersonalInfoBean mInfoBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_edit_layout);
		// Injection must run after setContentView so the @ViewInject fields and @OnClick handlers
		// bind to the inflated views before init reads them.
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void initTitleView() {
		
	}
	
	/**
	 * 点击背景图的响应事件
	 * @param v
	 */
	public void clickWallpaper(View v) {
		Intent intent = new Intent(this, WallpaperActivity.class);
		// The current bean goes along so the wallpaper screen can mark the present choice and hand
		// back an updated copy.
		intent.putExtra("EXTRA_BEAN", mInfoBean);
		// 表示我的名片的背景列表
		intent.putExtra("EXTRA_TYPE", 0);
		startActivityForResult(intent, REQUEST_WALLPAPER_LIST);
	}
	
	/**
	 * 点击取消的响应事件
	 * @param v
	 */
	@OnClick(R.id.businessCard_title_left)
	public void clickCancel(View v) {
		// Without a confirmed upload, the account's cached head icon is removed; after a
		// successful upload the cache keeps the image stored by dealUploadHeadIconResult.
		if(!isHeadUpdateSuccess) // 当返回时未上传头像成功
			HeadIconCacheUtils.getInstance(this).delete(Agreement.account);
		// A result is set only when the wallpaper changed; otherwise the caller gets the default
		// result.
		if(isWallpaperChanged)
			setResult();
		finish();
	}
	
	/**
	 * 点击头像的响应事件
	 * @param v
	 */
	@OnClick(R.id.activity_personal_info_edit_headIcon)
	public void clickHeadIcon(View v) {
		// The menu is created on the first tap and reused afterwards.
		if(mBottomMenuView == null){
			mBottomMenuView = getBottomMenuView();
		}
		mBottomMenuView.show();
	}
	
	/**
	 * 获取拍照和添加图片的底部菜单
	 * @return
	 */
	private TakePictureBottomMenu getBottomMenuView() {
		return new TakePictureBottomMenu(findViewById(R.id.activity_personal_info_edit_parentLayout), 
				new int[]{R.string.session_tack_pic, R.string.session_pick_gallery});
	}
	
	TakePictureBottomMenu mBottomMenuView;

	/**
	 * 返回到上一个界面
	 */
	private void setResult() {
		Intent intent = new Intent();
		// mCutFilePath is null or empty when no image was picked, and the caller receives it as it
		// is.
		intent.putExtra("EXTRA_HEAD_PATH", mCutFilePath);
		intent.putExtra("EXTRA_BEAN", mInfoBean);
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * 点击保存按钮的响应事件。保存数据，并做一些必要的界面显示工作
	 */
	@OnClick(R.id.activity_personal_info_edit_save)
	public void clickSave(View v){
		// The dialog is shown before validation, so each early return below must hide it again.
		progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.being_save), true, false);
		boolean isInfoUpdateSuccess = false;
		if(!isInfoUpdateSuccess) {
			// Position and company are copied before the checks, so the bean can hold these edits
			// even when the save is rejected below.
			mInfoBean.setPosition(mPositionTV.getText().toString());
			mInfoBean.setCompanyName(mCompanyNameTV.getText().toString());
			String realName = mUserNameTV.getText().toString();
			// The name is required; an empty name stops the save with a toast.
			if(TextUtils.isEmpty(realName)) {
				ToastManager.showShort(this, R.string.userName_cannot_empty);
				DialogUtils.hideDialog(progressDialog);
				return;
			} else {
				mInfoBean.setRealName(realName);
			}
			String email = mEmailTV.getText().toString();
			mInfoBean.setEmail(email);
			// Email is optional: only a non-empty value is checked with StringUtils.isEmail.
			if(!TextUtils.isEmpty(email) && !StringUtils.isEmail(email)) {
				ToastManager.showShort(this, R.string.email_malformed);
				DialogUtils.hideDialog(progressDialog);
				return;
			}
			mInfoBean.setFax(mFaxTV.getText().toString());
			mInfoBean.setDescription(mSingatureTV.getText().toString());
			mInfoBean.setPhoneList(mPhoneLV.getPhoneList());
			// The reply arrives in callBack under HttpUtils.UPDATE_PERSONAL_INFO, which then
			// continues with uploadHeadIcon.
			httpUtils.updatePersonInfo(mInfoBean);
		} else {
			uploadHeadIcon();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Taking or picking a picture uses request codes that SelectImageUtils recognises; the
		// returned path is shown in the head view and blurred into the header background.
		if(SelectImageUtils.isTakePicture(requestCode)) {
			mCutFilePath = SelectImageUtils.onActivityResult(this, requestCode, resultCode, data, true);
			if(!TextUtils.isEmpty(mCutFilePath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(mCutFilePath);
				mHeadIconRTV.setImageBitmap(bitmap);
				BitmapUtil.blur(bitmap, mHeadLayout);
			}
		} else if(requestCode == REQUEST_WALLPAPER_LIST) { // 返回背景界面
			if(resultCode == RESULT_OK) {
				// The returned bean replaces mInfoBean, so later saves send its wallpaper fields;
				// the flag and the label change only when it is non-null.
				mInfoBean = (PersonalInfoBean)data.getSerializableExtra("EXTRA_BEAN");
				if(mInfoBean != null) {
					isWallpaperChanged = true;
					mWallpaperNameTV.setText(mInfoBean.getWallPaperName());
				}
			}
		}
	}
	
	/**
	 * 上传头像
	 */
	private void uploadHeadIcon() {
		// Nothing new to upload, or already uploaded: report success, return the result and close.
		if (TextUtils.isEmpty(mCutFilePath) || isHeadUpdateSuccess) {
			ToastManager.showShort(getApplicationContext(), R.string.save_success);
        	setResult();
        	finish();
		} else {
			// The upload reply comes back through callBack under
			// HeadPortraitUtil.REQUEST_UPLOAD_HEADER.
			HeadPortraitUtil.uploadPersonalHeadIcon(this, mCutFilePath, callBack);
		}
	}
	
	/**
	 * 处理更新头像后的返回结果
	 * @param arg0
	 */
	private void dealUploadHeadIconResult(ResponseInfo<String> arg0) {
		try {
			JSONObject jobj = new JSONObject(arg0.result);
			// A result field other than "0" takes the success path; "0", a missing field or
			// unparsable JSON falls through to uploadHeadIconFailure.
			if(!jobj.getString("result").equals("0")) {
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
				Bitmap source = BitmapFactory.decodeFile(mCutFilePath);
				// The uploaded file is turned into a round bitmap sized to the head view's
				// measured width and stored in the head icon cache under the account key.
				Bitmap bitmap = ((BitmapDrawable)HeadIconCacheUtils.getInstance(this).
						getRoundDrawable(Agreement.account, source, mHeadIconRTV.getMeasuredWidth())).getBitmap();
				HeadIconCacheUtils.getInstance(this).put(Agreement.account, bitmap);
				// Marks the upload as done so that cancel keeps this cache entry.
				isHeadUpdateSuccess = true;
				setResult();
				finish();
				return;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uploadHeadIconFailure();
	}

	private void uploadHeadIconFailure() {
		// Restores the head view from the account's stored portrait, replacing the picked image
		// shown there.
		UserUtils.setUserHeadPortrait(mHeadIconRTV, Agreement.account, false);
		Toast.makeText(this, R.string.save_failure, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 滑动监听
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Example: with a threshold of 640 and y = 700 the bar gets the title colour; scrolling
		// back to y = 100 makes it fully transparent again (0x00).
		if(y >= mHeadLayoutHei) {
			mTitleLayout.setBackgroundColor(getResources().getColor(R.color.title_background));
		}else{
			mTitleLayout.setBackgroundColor(0x00);
		}
	}

	/**
	 * One callback serves both requests; its requestCode tells which one finished, and the
	 * progress dialog is hidden first in every case.
	 */
	private CallBack<String> callBack = new CallBack<String>(){
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			super.onSuccess(arg0);
			DialogUtils.hideDialog(progressDialog);
			switch (requestCode) {
			case HeadPortraitUtil.REQUEST_UPLOAD_HEADER: // 上传头像
				dealUploadHeadIconResult(arg0);
				break;
			case HttpUtils.UPDATE_PERSONAL_INFO: // 更新个人信息
				// Any reply that parses as a JSON object counts as success here; the user name is
				// saved locally before the head image step.
				if(JSONUtils.getJsonObject(arg0.result) != null) {
					SPAgreement.getInstance(PersonalInfoEditActivity.this)
					.setUserName(mUserNameTV.getText().toString());
					uploadHeadIcon();
				} else {
					ToastManager.showShort(PersonalInfoEditActivity.this, R.string.save_failure);
				}
				break;
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			DialogUtils.hideDialog(progressDialog);
			// For other request codes, hiding the dialog is all that happens.
			if(requestCode == HeadPortraitUtil.REQUEST_UPLOAD_HEADER)
				uploadHeadIconFailure();
			else if(requestCode == HttpUtils.UPDATE_PERSONAL_INFO)
				ToastManager.showShort(PersonalInfoEditActivity.this, R.string.save_failure);
		}
	};
	
	/**
	 * 初始化
	 */
	private void init() {
		// HttpUtils is bound to callBack, so every request it sends reports back there.
		httpUtils = new HttpUtils(this, mHttpUtils, callBack);
		mInfoBean = (PersonalInfoBean)getIntent().getSerializableExtra("EXTRA_BEAN");
		// Without a bean, none of the views are filled and the scroll listener is not attached.
		if(mInfoBean != null) {
			ViewGroup.LayoutParams params = mHeadLayout.getLayoutParams();
			// The header takes a third of the device height and the full width; for example, a
			// device 1920 pixels tall gives a 640-pixel header.
			params.height = DeviceUtils.getDeviceHei(this)/3 ;
			params.width = DeviceUtils.getDeviceWid(this);
			mHeadLayout.setLayoutParams(params);
			
			mHeadLayoutHei = params.height - mTitleLayout.getHeight();
			
			// When loading yields no bitmap or fails, the head view shows the account's text head
			// instead; a loaded bitmap is also blurred into the header.
			HeadIconDownUtils.getInstance(this).reloadHeadIcon(mHeadIconRTV, 
					mInfoBean.getUserName(), 
					mInfoBean.getRealName(), false, new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							RoundTextView headIconRTV = (RoundTextView)container;
							if(bitmap == null)
								HeadIconDownUtils.getInstance(PersonalInfoEditActivity.this).setHeadIconText(headIconRTV, Agreement.account);
							else {
								headIconRTV.setImageBitmap(bitmap);
								BitmapUtil.blur(bitmap, mHeadLayout);
							}
						}
	
						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
							RoundTextView headIconRTV = (RoundTextView)container;
							HeadIconDownUtils.getInstance(PersonalInfoEditActivity.this).setHeadIconText(headIconRTV, Agreement.account);
						}
				
			});
			String realName = mInfoBean.getRealName(); // 姓名
			mUserNameTV.setText(realName);
			if (!TextUtils.isEmpty(realName)) {
				// The cursor goes to the end of a prefilled name, and the name field takes focus.
				mUserNameTV.setSelection(realName.length());
				mUserNameTV.requestFocus();
			}
			mPositionTV.setText(mInfoBean.getPosition());  // 职位
			mCompanyNameTV.setText(mInfoBean.getCompanyName());  // 公司名
			mEmailTV.setText(mInfoBean.getEmail()); // 邮箱
			mFaxTV.setText(mInfoBean.getFax());  // 传真
			mSingatureTV.setText(mInfoBean.getDescription());  // 描述
			mWallpaperNameTV.setText(mInfoBean.getWallPaperName());  // 背景名称
			mRegisterPhoneTV.setText(mInfoBean.getRegTelePhone());      // 注册电话
			mAccountTV.setText(mInfoBean.getUserName());          // 用户账号
			// The listener is attached last, after the header sizes above are set.
			mPhoneLV.setPhoneList(mInfoBean.getPhoneList());
			mScrollView.setOnScrollViewListener(this);
		}
	}
}
