/*
 * Shows one contact's profile from the ContactBean passed in the intent extra "bean": name,
 * position, phone, email, a list of the projects they belong to, and their head image. onCreate
 * creates the head downloader before init, because init ends by requesting the image. setViewInfo
 * must run before setHeadImage, because it sets userName. The download listener and the head-image
 * click handler share the loading and failure flags, which decide whether a tap waits, retries or
 * opens the full-size image. A broadcast receiver registered in init and unregistered in onDestroy
 * closes the screen on the "finishallpopupactivity" action.
 */
package com.garratia.sun.module.index.eye;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.HeadDownloader;
import com.garratia.components.HeadMgr;
import com.garratia.components.RecentContactMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.BaseBackActivity;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.session.CheckbigMapActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.garratia.util.DrawableTool;

import java.util.ArrayList;

import jsondata.contact.ContactBean;

public class SkyEyeStuffInfoActivity extends BaseBackActivity implements View.OnClickListener
{
	TextView nameTextView, positionTextView, phoneTextView, messageNameTextView, emailTextView;
	ContactBean contactBean;
	boolean hasData;
	RelativeLayout make_phonecall, make_bozhan, sent_email;
	ListView no_scroll_list;
	private String userName;
	ImageView mHeadIconIV;
	private CustomProgressDialog mProgressDialog;
	HeadDownloader headDownloader;

	/**
	 * True from the moment setHeadImage asks for the image until either listener callback runs;
	 * while it is set, tapping the head only shows a toast.
	 */
	private boolean isHeadIconLoading = false;
	/**
	 * Set by a failed download and cleared by a successful one; while it is set, tapping the head
	 * retries the download behind the progress dialog.
	 */
	private boolean isHeadIconLoadFailure = false;
	private ContentValues values = null;
	private static final String TAG = "info";
	
	/**
	 * Receives the result of every setHeadImage request and updates the loading and failure flags
	 * that onClick reads.
	 */
	private ImageDownloadListener listener = new ImageDownloadListener()
	{

		@Override
		public void onImageDownloadSuccessfully(int reqId, String url, String tag, Bitmap bmp)
		{
			// The progress dialog is only shown for a retry after a failure, so the failure flag
			// still being set here means this result answers that retry and the dialog must close.
			if (isHeadIconLoadFailure)
				mProgressDialog.hide();

			isHeadIconLoading = false;
			isHeadIconLoadFailure = false;

			// A successful callback with no bitmap still falls back to the default head drawable,
			// so the image view never keeps a stale picture.
			if (bmp == null)
			{
				mHeadIconIV.setImageResource(R.drawable.default_headimage);
			} else
			{
				mHeadIconIV.setImageBitmap(bmp);
			}
		}

		@Override
		public void onImageDownloadFailed(int reqId, String url, String tag)
		{
			// As on success, the dialog is closed only when this failure answers a retry; the flag
			// is then set again so the next tap retries once more.
			if (isHeadIconLoadFailure)
				mProgressDialog.hide();

			isHeadIconLoading = false;
			isHeadIconLoadFailure = true;
			Toast.makeText(SkyEyeStuffInfoActivity.this, R.string.headIcon_load_failure, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_person_info);
		// Created before init because init ends with setHeadImage, which uses this downloader.
		headDownloader = new HeadDownloader(listener);
		init();
		setLeftTitle(getTitle());
	}

	// 自定义初始化
	private void init()
	{
		final WeizhanApplication myapplication = (WeizhanApplication) getApplication();
		DrawableTool.setBackgroud(this, findViewById(R.id.rootView), R.drawable.nolist_bg);
		IntentFilter filter = new IntentFilter();
		// Any component broadcasting this action closes this screen; the matching unregister is in
		// onDestroy.
		filter.addAction("finishallpopupactivity");
		registerReceiver(msgReceiver, filter);

		findViewById(R.id.title_station_layout).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);

		nameTextView = (TextView) findViewById(R.id.userName);
		positionTextView = (TextView) findViewById(R.id.position);
		phoneTextView = (TextView) findViewById(R.id.text_phone);
		messageNameTextView = (TextView) findViewById(R.id.text_name);
		emailTextView = (TextView) findViewById(R.id.text_mail);
		no_scroll_list = (ListView) findViewById(R.id.no_scroll_list);
		mHeadIconIV = (ImageView) findViewById(R.id.imageView2);

		make_phonecall = (RelativeLayout) findViewById(R.id.make_phonecall);
		make_phonecall.setOnClickListener(this);

		make_bozhan = (RelativeLayout) findViewById(R.id.make_bozhan);

		sent_email = (RelativeLayout) findViewById(R.id.sent_mail);
		sent_email.setOnClickListener(this);

		Intent intent = getIntent();
		// The contact is required: the lines below dereference it without a null check.
		contactBean = (ContactBean) intent.getSerializableExtra("bean");

		// 如果是我自己，就不显示发微信
		if (!contactBean.getUsername().equals(Agreement.account))
		{
			// The message row is clickable only for other people; for the signed-in account itself
			// the row is removed from the layout.
			make_bozhan.setOnClickListener(this);
		} else
		{
			make_bozhan.setVisibility(View.GONE);
		}

		mHeadIconIV.setOnClickListener(this);

		// Order matters: setViewInfo assigns userName, which setHeadImage passes to the
		// downloader.
		setViewInfo();
		setHeadImage();
		initBackButton();
	}

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("finishallpopupactivity"))
			{
				finish();
			}
		}
	};

	// 发微信
	private void sendMessage()
	{
		Log.i(TAG, "account:" + SettingInfo.HasmyAccount(this));
		Log.i(TAG, "帐号:" + SettingInfo.GetMyAccount(this));
		Log.i(TAG, "QixinSecretaryUserName:" + SettingInfo.getQixinSecretaryUserName(this));
		Log.i(TAG, "myLogpic:" + SettingInfo.getMylogo_pic(this));
		Log.i(TAG, "首页图片:" + SettingInfo.getMyindex_pic(this));
		Log.i(TAG, "是否存储了微站联系人:" + SettingInfo.getMyContacts(this));
		// The chat screen reads the ChatEntity stored in the bundle under "chat_MSG", with the
		// contact's name, username and the current account.
		Intent intent = new Intent(this, SessionTalkingActivity.class);// 启动聊天页面
		Bundle mBundle = new Bundle();
		ChatEntity chat_MSG = new ChatEntity();
		chat_MSG.setUserImage(1);

		if (contactBean != null)
			chat_MSG.setName(contactBean.getName());
		chat_MSG.setUsername(contactBean.getUsername());
		chat_MSG.setWhophoto(Agreement.getaccount(this));
		mBundle.putSerializable("chat_MSG", chat_MSG);
		intent.putExtras(mBundle);
		startActivity(intent);

		// 更新最近通讯人
		RecentContactMgr.INSTANCE.add(chat_MSG.getUsername());
	}

	// 发邮件
	private void sendMail()
	{
		String mailStr = emailTextView.getText().toString();
		// The address is read back from the text view, so a contact whose email was the literal
		// "null" shows an empty field and nothing is launched.
		if (mailStr.length() > 0 && !TextUtils.isEmpty(mailStr))
		{
			Uri uri = Uri.parse("mailto:" + mailStr);
			String[] email =
			{ mailStr };
			// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the same address
			// is also put in the CC extra.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_CC, email); // 抄送人
			it.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
			it.putExtra(Intent.EXTRA_TEXT, ""); // 正文

			startActivity(Intent.createChooser(it, "请选择邮件类应用"));
		}
	}

	// 打电话
	private void makePhoneCall()
	{
		String phoneStr = phoneTextView.getText().toString();
		// Reads the displayed number, so a mobile stored as the text "null" arrives here as empty
		// and produces the toast instead of a call.
		if (phoneStr.length() > 0 && !TextUtils.isEmpty(phoneStr))
		{
			// ACTION_CALL dials directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
			startActivity(intent);
		} else
		{
			Toast.makeText(this, "该人员电话为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void setHeadImage()
	{
		isHeadIconLoading = true;
		// userName must already be set by setViewInfo; the flag is cleared only by the listener
		// callbacks.
		headDownloader.getHeadImage(mHeadIconIV, userName, 0, true);
	}

	private void setViewInfo()
	{
		Log.e(getClass().getName(), "===>数据填充到界面");
		if (contactBean != null)
		{
			nameTextView.setText(contactBean.getName());
			positionTextView.setText(Utility.isEqualsNull(contactBean.getPosition()));
			// The bean stores the text "null" for missing values, so each such field is shown as
			// an empty string instead.
			if (contactBean.getMobile().equals("null"))
			{
				phoneTextView.setText("");
			} else
			{
				phoneTextView.setText(contactBean.getMobile());
			}
			if (contactBean.getEmail().equals("null"))
			{
				emailTextView.setText("");
			} else
			{
				emailTextView.setText(contactBean.getEmail());
			}

			if (contactBean.getName().equals("null"))
			{
				messageNameTextView.setText("");
			} else
			{
				messageNameTextView.setText(contactBean.getName());
			}

			userName = contactBean.getUsername();
			
			// Each map in the bean's project list fills one row: the "projectname" value goes into
			// project_text and "userprojectjob" into position_text.
			SimpleAdapter newAdapter = new SimpleAdapter(SkyEyeStuffInfoActivity.this, contactBean.getArray(),
					R.layout.sky_eye_stuff_join_project_info, new String[]
					{ "projectname", "userprojectjob" }, new int[]
					{ R.id.project_text, R.id.position_text });
			no_scroll_list.setAdapter(newAdapter);
			Log.i(TAG, "groupname2:" + userName);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.hide();
		}

		// Pairs with the registerReceiver call in init.
		unregisterReceiver(msgReceiver);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.make_phonecall:
			makePhoneCall();
			break;
		case R.id.sent_mail:
			sendMail();
			break;
		case R.id.make_bozhan:
			sendMessage();
			break;
		case R.id.imageView2:
			// Tapping the head has three outcomes, chosen by the listener's flags: wait while
			// loading, retry after a failure, otherwise open the full-size viewer.
			try
			{
				if (isHeadIconLoading)
				{
					Toast.makeText(this, R.string.headIcon_loading, Toast.LENGTH_SHORT).show();
				} else if (isHeadIconLoadFailure)
				{
					if (mProgressDialog == null)
						mProgressDialog = CustomProgressDialog.createDialog(this);
					mProgressDialog.show();
					setHeadImage();
				} else
				{

					Intent in = new Intent(this, CheckbigMapActivity.class);
					// The viewer gets the local file path the downloader uses for this user's head
					// image, wrapped as a one-item ImageBean list, plus the contact's phone and
					// email.
					String headIconPath = HeadDownloader.constructFilePathForDownloading(HeadMgr
							.getHeadImageName(userName));
					ArrayList<ImageBean> list = new ArrayList<ImageBean>();
					list.add(new ImageBean(headIconPath,null,null));
					in.putExtra("phone", contactBean.getMobile());
					in.putExtra("mail", contactBean.getEmail());
					in.putExtra("flag", true);
					in.putExtra("list", list);
					startActivity(in);
				}
			} catch (Exception e)
			{
				System.out.println(e);
			}
			break;
		}
	}
}
