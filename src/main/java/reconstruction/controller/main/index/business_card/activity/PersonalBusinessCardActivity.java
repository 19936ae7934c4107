/*
 * Shows a personal business card, either the user's own or one decoded from a scanned QR code, and
 * lets a scanned card be saved to the phone's contacts. init chooses the account from the intent
 * or from the logged-in account. It then fetches the profile over the network, or reads the cached
 * row from the local database when offline, and fillData renders whichever bean arrives and keeps
 * it in mInfoBean. An own card offers an edit button whose result re-renders the card and may
 * replace the head icon. A scanned card offers an add-contact button. The contact checks and the
 * save run on background threads, which post result codes to mSaveHandler so that toasts and
 * dialogs are shown on the main thread.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.ManagerContact;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.ToastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.model.PersonInfoListBean;
import reconstruction.controller.main.index.business_card.model.PersonalInfoBean;
import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.main.index.business_card.view.PersonInfoListView;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.HeadIconCacheUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.bitmap.QrCodeUtils;
import reconstruction.utils.database.DBAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.user.HeadIconDownUtils;
import reconstruction.view.DoubleButtonDialog;

public class PersonalBusinessCardActivity extends BusinessCardBaseActivity
{
	@ViewInject(R.id.activity_person_business_card_headIcon)
	private RoundTextView mHeadIconRTV;
	@ViewInject(R.id.activity_person_business_card_scrollView)
	private ScrollView mScrollView;
	@ViewInject(R.id.activity_person_business_card_namePosition)
	private TextView mNamePositionTV;
	@ViewInject(R.id.activity_person_business_card_company)
	private TextView mCompanyTV;
	@ViewInject(R.id.activity_person_business_card_Des)
	private TextView mDesTV;
	@ViewInject(R.id.activity_person_business_card_scanNum)
	private TextView mScanNumTV;
	@ViewInject(R.id.activity_person_business_card_addNum)
	private TextView mAddNumTV;
	@ViewInject(R.id.activity_person_business_card_infoList)
	private PersonInfoListView mInfoLV;
	@ViewInject(R.id.activity_person_business_card_addContact)
	private TextView mAddContactTV;
	@ViewInject(R.id.activity_person_business_card_qrCode)
	private ImageView mQrCodeIV;
	private View mParentLayout;
	/**
	 * Boolean intent extra; when true the screen decodes the "EXTRA_S_V_CARD" text and shows the
	 * card as a scanned, read-only card.
	 */
	public static final String EXTRA_FROM_SCAN = "EXTRA_FROM_SCAN";
	private boolean isFromScan = false;
	private String account;
	private String mHeadIconPath;
	/**
	 * Opened in init after the QR check passes and closed in onDestroy; it stays null when QR
	 * parsing fails, which is why onDestroy checks it.
	 */
	private DbUtils mDbUtils;
	private static final int EDIT_PERSONAL_INFO = 1;
	/**
	 * These are message codes for mSaveHandler and the code above is an activity request code, so
	 * sharing the value 1 with EDIT_PERSONAL_INFO causes no clash.
	 */
	private static final int HANDLER_DUPLICATE_NAME = 1;
	private static final int HANDLER_DUPLICATE_PHONE = 2;
	private static final int HANDLER_SAVE_CONTACT_SUCCESS = 3;
	private static final int HANDLER_SAVE_CONTACT_FAILURE = 4;
	/**
	 * Last bean passed to fillData; the edit button and the contact save both read it, and it is
	 * null until a non-null bean has been rendered.
	 */
	private PersonalInfoBean mInfoBean;
	private Handler mSaveHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Sent when the name check in saveContact returns false; the screen closes without
			// adding the contact.
			case HANDLER_DUPLICATE_NAME:
				ToastManager.showLong(PersonalBusinessCardActivity.this,
						getString(R.string.scan_result_personal_result_had_data));
				finish();
				break;
			case HANDLER_DUPLICATE_PHONE:
				// msg.obj holds the name of the existing contact with the same phone number; in
				// the dialog "no" saves anyway and "yes" deletes that contact before saving.
				String contactName = (String) msg.obj;
				DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(PersonalBusinessCardActivity.this,
						getString(R.string.notice), "通讯录中已包含具有相同号码的联系人    " + contactName + "，是否要删除该联系人");
				dialog.setLeftButton(getString(R.string.no));
				dialog.setRightButton(getString(R.string.yes));
				dialog.setOnButtonClickListener(new SaveContactListener(contactName));
				dialog.show();
				break;
			case HANDLER_SAVE_CONTACT_SUCCESS:
				DialogUtils.hideDialog(mProgressDialog);
				ToastManager.showLong(getApplicationContext(),
						getString(R.string.scan_result_personal_result_succuss));
				finish();
				break;
			// Unlike success, a failure keeps the screen open so the user can tap add-contact
			// again.
			case HANDLER_SAVE_CONTACT_FAILURE:
				DialogUtils.hideDialog(mProgressDialog);
				ToastManager.showLong(getApplicationContext(), getString(R.string.save_failure));
				break;
			}
		}
	};
	private CallBack<String> callBack = new CallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			super.onSuccess(responseInfo);
			JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
			if (jsonObject != null)
			{
				// The JSONObject is used only to check that the body parses; the bean itself is
				// read by fastjson from the raw string.
				PersonalInfoBean infoBean = JSON.parseObject(responseInfo.result, PersonalInfoBean.class);
				fillData(infoBean, false);
				try
				{
					// Deleting by id and then saving replaces the cached row; offline loading in
					// init looks rows up by account, so this copy is found there when its id
					// equals the account.
					mDbUtils.deleteById(PersonalInfoBean.class, infoBean.getId());
					mDbUtils.save(infoBean);
				} catch (DbException e)
				{
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			super.onFailure(error, msg);
		}
	};
	/**
	 * Name drawn with the head icon; it comes from the QR "N" field or the saved user name, and is
	 * reused when the icon is reloaded after an edit.
	 */
	String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mParentLayout = LayoutInflater.from(this).inflate(R.layout.activity_person_business_card_layout, null);
		setContentView(mParentLayout);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void backToPreviousView()
	{
		// A head path is returned only after the edit screen reported a new head icon, so the
		// caller is told to refresh its icon only in that case.
		if (!TextUtils.isEmpty(mHeadIconPath))
		{
			Intent intent = new Intent();
			intent.putExtra("EXTRA_HEAD_PATH", mHeadIconPath);
			setResult(RESULT_OK, intent);
		}
		super.backToPreviousView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mDbUtils != null)
		{
			mDbUtils.close();
		}
		mInfoBean = null;
		BitmapUtil bitmapUtil = BitmapUtil.getInstance(this);
		bitmapUtil.recycleImageDrawable(mQrCodeIV);
		bitmapUtil.recycleBackgroundDrawable(mParentLayout);
	}

	private void init()
	{
		isFromScan = getIntent().getBooleanExtra(EXTRA_FROM_SCAN, false);
		mProgressDialog = DialogUtils.showProgressDialog(PersonalBusinessCardActivity.this, getString(R.string.being_load), true, false);
		if (isFromScan)
		{
			// 从扫描过来
			HashMap<String, String> map = parseQrCode(getIntent().getStringExtra("EXTRA_S_V_CARD"));
			account = map.get("HEAD_URL");
			realName = map.get("N");
			// Returns before the database is opened and before any request is sent, so nothing is
			// loaded and mDbUtils stays null.
			if (TextUtils.isEmpty(account))
			{
				ToastManager.showShort(this, "解析二维码信息失败，请重试");
				return;
			}
		} else
		{
			realName = SPAgreement.getInstance(this).getUserName();
			addTitleRightButton(R.string.alter);
			account = Agreement.account;
		}
		mDbUtils = DBAgreement.create(this);
		HeadIconDownUtils.getInstance(this)
				.reloadHeadIcon(mHeadIconRTV, account, realName, false, null);
		if (HttpAgreement.isConnect(this))
		{
			// 有网
			new HttpUtils(this, mHttpUtils, callBack).getPersonalInfo(account, Agreement.account,
					isFromScan);
		} else
		{
			// 无网
			try
			{
				// findById can return null when no copy was cached; fillData then does nothing, so
				// the card stays unfilled.
				PersonalInfoBean infoBean = mDbUtils.findById(PersonalInfoBean.class, account);
				fillData(infoBean, false);
			} catch (DbException e)
			{
				e.printStackTrace();
			}
		}

		// The title bar is made transparent so the wallpaper set in fillData shows behind it.
		findViewById(R.id.activity_person_business_card_titleLayout).setBackgroundColor(
				Color.TRANSPARENT);
		mTitlebarBackIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTitlebarBackIV.setImageResource(R.drawable.business_card_back);

	}

	/**
	 * Splits each line at its first colon, so "HEAD_URL:abc:1" maps HEAD_URL to "abc:1"; lines
	 * without a colon are skipped, and a repeated key keeps its last value.
	 */
	private HashMap<String, String> parseQrCode(String qrcode)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		StringReader sr = new StringReader(qrcode);
		BufferedReader br = new BufferedReader(sr);
		String temp = null;
		try
		{
			while ((temp = br.readLine()) != null)
			{
				int index = temp.indexOf(":");
				if (index < 0)
				{
					continue;
				}
				hashMap.put(temp.substring(0, index), temp.substring(index + 1, temp.length()));
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}

	@Override
	protected void onTitleRightButtonClick(View v)
	{
		Intent intent = new Intent(PersonalBusinessCardActivity.this,
				PersonalInfoEditActivity.class);
		// The edit screen gets the currently shown bean and sends back its edited copy as
		// "EXTRA_BEAN".
		intent.putExtra("EXTRA_BEAN", mInfoBean);
		startActivityForResult(intent, EDIT_PERSONAL_INFO);
	}

	@OnClick(R.id.activity_person_business_card_addContact)
	public void saveContact(View v)
	{
		mProgressDialog = DialogUtils.showProgressDialog(PersonalBusinessCardActivity.this,
				getString(R.string.save), false, false);
		// The name and phone lookups run on a worker thread, and every outcome reaches the UI only
		// through mSaveHandler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ManagerContact managerContact = new ManagerContact();
				// mInfoBean is filled at this point because the add-contact button is made visible
				// only by fillData.
				if (managerContact.getContactPeople(PersonalBusinessCardActivity.this,
						mInfoBean.getRealName()))
				{
					String contactName = ManagerContact.getContactNameByPhoneNumber(
							PersonalBusinessCardActivity.this, mInfoBean.getRegTelePhone());
					if (!TextUtils.isEmpty(contactName))
					{
						mSaveHandler.sendMessage(mSaveHandler.obtainMessage(HANDLER_DUPLICATE_PHONE,
								contactName));
					} else
					{
						startSaveContact();
					}
				} else
				{
					mSaveHandler.sendEmptyMessage(HANDLER_DUPLICATE_NAME);
				}
			}
		}).start();

	}

	/**
	 * Runs on a worker thread. The head icon is attached only when the view holds a
	 * BitmapDrawable, otherwise a null bitmap is passed, and the insert result is posted as a
	 * success or failure code.
	 */
	private void startSaveContact()
	{
		Bitmap headIconBitmap = null;
		Drawable drawable = mHeadIconRTV.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable)
		{
			headIconBitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		ManagerContact con = new ManagerContact();
		mSaveHandler.sendEmptyMessage(con.InsertContact(PersonalBusinessCardActivity.this, mInfoBean,
				headIconBitmap) ? HANDLER_SAVE_CONTACT_SUCCESS : HANDLER_SAVE_CONTACT_FAILURE);
	}

	private class SaveContactListener implements
			DoubleButtonDialog.OnButtonClickListener
	{
		/**
		 * Name of the existing contact to delete, taken from the duplicate-phone message; it
		 * differs from the outer realName field.
		 */
		private String realName;

		public SaveContactListener(String realName)
		{
			this.realName = realName;
		}

		@Override
		public void onLeftButtonClick(View view)
		{
			startSaveContact();
		}

		@Override
		public void onRightButtonClick(View view)
		{

			mProgressDialog = DialogUtils.showProgressDialog(PersonalBusinessCardActivity.this,
					getString(R.string.save), false, false);
			// Deleting the old contact and saving the new one happen in order on one worker
			// thread, so the save starts only after the delete returns.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					ManagerContact con = new ManagerContact();
					con.delContact(PersonalBusinessCardActivity.this, realName);
					startSaveContact();
				}
			}).start();
		}
	}

	/**
	 * isActivityResult picks the wallpaper placeholder: after an edit the current background is
	 * kept while loading, so the card does not flash back to the default image.
	 */
	private void fillData(PersonalInfoBean infoBean, boolean isActivityResult)
	{
		if (infoBean != null)
		{
			mInfoBean = infoBean;
			mNamePositionTV.setText(getString(R.string.name_position, infoBean.getRealName(),
					infoBean.getPosition()));
			if (!TextUtils.isEmpty(infoBean.getCompanyName()))
			{
				mCompanyTV.setText(infoBean.getCompanyName());
				mCompanyTV.setVisibility(View.VISIBLE);
			} else
			{
				mCompanyTV.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(infoBean.getDescription()))
			{
				mDesTV.setText(infoBean.getDescription());
				mDesTV.setVisibility(View.VISIBLE);
			} else
			{
				mDesTV.setVisibility(View.GONE);
			}
			mScanNumTV.setText(String.valueOf(infoBean.getVisitCount()));
			// The animation plays only for scanned cards while online, when the fetch counts as a
			// visit.
			showAddScanNumAnimation();
			if (isFromScan)
			{
			}
			String wallpaperUrl = infoBean.getWallPaperUrl();
			if (!TextUtils.isEmpty(wallpaperUrl))
			{
				BitmapUtils bitmapUtils = BitmapUtil.getInstance(this)
						.getBitmapUtils();
				Drawable defaultWallpaper;
				if (!isActivityResult)
				{
					defaultWallpaper = getResources().getDrawable(R.drawable.business_card_background);
				} else
				{
					defaultWallpaper = mParentLayout.getBackground();
				}
				bitmapUtils.configDefaultLoadFailedImage(defaultWallpaper);
				bitmapUtils.configDefaultLoadingImage(defaultWallpaper);
				// The wallpaper is loaded into the whole layout's background, and the same
				// drawable is shown while loading and on failure.
				bitmapUtils.display(mParentLayout, wallpaperUrl);
			}
			if (!isFromScan)
			{
				mAddContactTV.setVisibility(View.GONE);
				QrCodeUtils.getInstance(this).displayQrCode(
						mQrCodeIV,
						infoBean.getRealName(),
						infoBean.getPosition(),
						infoBean.getCompanyName(),
						"",
						account,
						infoBean.getTelePhone1(),
						infoBean.getRegTelePhone(),
						infoBean.getFax(),
						infoBean.getEmail());
			} else
			{
				mAddContactTV.setVisibility(View.VISIBLE);
				mQrCodeIV.setVisibility(View.GONE);
			}
			// 类型：1 电话，2 传真，3 邮箱
			ArrayList<PersonInfoListBean> infoList = new ArrayList<PersonInfoListBean>();
			// The first phone is always listed, even when empty; the other phones, the email and
			// the fax are added only when non-empty, in the order phones, email, fax.
			infoList.add(new PersonInfoListBean(infoBean.getTelePhone1(), 1));
			if (!TextUtils.isEmpty(infoBean.getTelePhone2()))
			{
				infoList.add(new PersonInfoListBean(infoBean.getTelePhone2(), 1));
			}
			if (!TextUtils.isEmpty(infoBean.getTelePhone3()))
			{
				infoList.add(new PersonInfoListBean(infoBean.getTelePhone3(), 1));
			}
			if (!TextUtils.isEmpty(infoBean.getEmail()))
			{
				infoList.add(new PersonInfoListBean(infoBean.getEmail(), 3));
			}
			if (!TextUtils.isEmpty(infoBean.getFax()))
			{
				infoList.add(new PersonInfoListBean(infoBean.getFax(), 2));
			}
			mInfoLV.setList(infoList);
			mScrollView.setVisibility(View.VISIBLE);
			// The progress dialog is hidden only after a bean has been rendered.
			DialogUtils.hideDialog(mProgressDialog);
		}
	}

	private void showAddScanNumAnimation()
	{
		if (isFromScan && HttpAgreement.isConnect(this))
		{
			mAddNumTV.setVisibility(View.VISIBLE);
			// Moves the "+1" label up by its parent's height over 1.5 seconds, and fillAfter keeps
			// it at the end position.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, -1);
			animation.setDuration(1500);
			animation.setFillAfter(true);
			mAddNumTV.startAnimation(animation);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from the edit screen that carries an intent is
		// applied, and a return without one changes nothing.
		if (requestCode == EDIT_PERSONAL_INFO && data != null)
		{
			mProgressDialog = DialogUtils.showProgressDialog(PersonalBusinessCardActivity.this,
					getString(R.string.update), true, false);
			String headIconPath = data.getStringExtra("EXTRA_HEAD_PATH");
			if (!TextUtils.isEmpty(headIconPath))
			{
				// 更换过个人头像
				mHeadIconPath = headIconPath;
				// The new icon is read from the cache for the logged-in account, and downloaded
				// again only when no cached drawable exists.
				Drawable headIconDrawable = HeadIconCacheUtils.getInstance(this)
						.getRoundDrawable(Agreement.account);
				if (headIconDrawable != null)
				{
					mHeadIconRTV.setImageDrawable(headIconDrawable);
				} else
				{
					HeadIconDownUtils.getInstance(this).reloadHeadIcon(mHeadIconRTV,
							Agreement.account, realName, false, null);
				}
			}
			PersonalInfoBean infoBean = (PersonalInfoBean) data.getSerializableExtra("EXTRA_BEAN");
			fillData(infoBean, true);
		}
	}
}
