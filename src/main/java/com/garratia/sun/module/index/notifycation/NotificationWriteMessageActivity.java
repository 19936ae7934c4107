/*
 * A compose screen for writing, replying to, forwarding or editing a draft of a notification-style
 * message, with addressee, cc and bcc contact rows and up to five attachments. The overridden
 * setContentView looks up the views, wires listeners and the adapter, then prefills the form from
 * the intent's message bean according to the send type. The contact pickers and attachment pickers
 * report back through onActivityResult; picked staff travel both ways through the AddressBookUtil
 * singleton. Sending and saving a draft both go through NotificationHttp, whose shared callBack
 * hides the progress dialog, shows a toast, sets the result code and finishes.
 */
package com.garratia.sun.module.index.notifycation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.HorizontalListView;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationCommonBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationParenrtBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationDialogUtils;
import com.garratia.sun.module.index.notifycation.utils.NotificationHttp;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;
import com.garratia.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.TakePictureActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.base.KeyboardLinearLayout;

/**
 * 写消息-通知
 * 
 */
@SuppressWarnings("deprecation")
public class NotificationWriteMessageActivity extends BaseActivity implements
		KeyboardLinearLayout.onKybdsChangeListener
{
	/** 启动该界面的intent携带的参数。该值是activity类型（写/转/回复/编辑草稿）。具体类型请参考该activity的最上边的常量（SEND_TYPE_XXX）。 */
	public static final String EXTRA_SEND_TYPE = "EXTRA_SEND_TYPE";
	/** 编辑草稿 */
	public static final int SEND_TYPE_EDIT = 3;
	/** 转发 */
	public static final int SEND_TYPE_FORWARD = 2;
	/** 回复 */
	public static final int SEND_TYPE_REPLY = 1;
	/** 写消息 */
	public static final int SEND_TYPE_WRITE = 0;
	/** 启动该界面的intent携带的参数。该值是标题。 */
	public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";
	/** 启动该界面的intent携带的参数。该值是消息的ID。 */
	public static final String EXTRA_ORIGINAL_ID = "EXTRA_ORIGINAL_ID";
	/** 添加附件。添加文件回调。 */
	public static final int ADD_ACCESSORY_FILE = 0xdd;
	/** 添加附件。添加图片回调 */
	public static final int ADD_ACCESSORY_IMAGE = 0xee;
	/** 添加附件。照相回调。 */
	public static final int ADD_ACCESSORY_PHOTO = 0xff;
	/** 启动该界面的intent携带的参数。该值是该消息类型。 */
	public static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";
	/** intent携带的参数。该参数是NotificationParenrtBean对象。可能为空。 */
	public static final String EXTRA_MESSAGE_BEAN = "EXTRA_MESSAGE_BEAN";
	/** 选择联系人回调。添加收件人 */
	private static final int ADD_ADDRESSEE = 0x3e8;
	/** 选择联系人回调。添加密送人 */
	private static final int ADD_BCC = 0x3ea;
	/** 选择联系人回调。添加抄送人 */
	private static final int ADD_CC = 0x3e9;
	/** 每次最多发送多少个附件 */
	private static final int MAX_ACCESSORY_NUM = 5;
	/** 收件人 */
	private CustomContactsComponent addresseeContainer;
	/** 密送人 */
	private CustomContactsComponent bccContainer;
	/** 附件的view */
	protected FrameLayout accessoryLayout;
	/** 附件数量 */
	protected TextView accessoryNum;
	/** 显示附件的布局 */
	protected HorizontalListView accessoryList;
	/** 添加密送人按钮 */
	protected ImageView addBcc;
	/** 抄送人 */
	private CustomContactsComponent ccContainer;
	/** 添加抄送人按钮 */
	protected ImageView addCc;
	/** 添加收件人按钮 */
	protected ImageView addReceive;
	/** 取消按钮 */
	protected Button cancel;
	/** 确定按钮 */
	protected Button certain;
	int j = 0;
	/**
	 * Camera, gallery picker and file picker buttons; their clicks start the activities whose
	 * results reach addAccessoryResult.
	 */
	protected ImageView takePicture, choosePicture, chooseFolder;
	/** 展示附件列表的adapter */
	protected NotificationAccessoryListAdapter adapter;
	/** 附件数组 */
	protected ArrayList<AccessoryBean> accessoryArray = new ArrayList<AccessoryBean>();
	/** 添加密送人布局 */
	protected LinearLayout bccLinear;
	/** 密送人布局 */
	protected LinearLayout bcc_Container;
	/** 选择抄送人布局 */
	protected LinearLayout ccLinear;
	/** 网络请求 */
	protected NotificationHttp<String> mHttp;
	/** 键盘管理 */
	protected InputMethodManager inputMethodManager = null;
	/** 消息内容 */
	protected EditText messageContent;
	/** 原始消息信息，如发送人、发送时间等 */
	protected TextView originalMessageInfo;
	/** 主题 */
	protected EditText writeTheme;
	/** 原始消息内容。 */
	protected TextView originalMessageText;
	/**
	 * Shows sender info and the original text; initData makes it visible for reply and forward but
	 * not for draft editing.
	 */
	protected ViewGroup originalMessageLayout;
	/**
	 * File the camera is told to write to; addAccessoryResult reads it back for the photo result,
	 * and the remove-attachment dialog compares against it before deleting a file.
	 */
	protected File mCameraSaveFile;
	/**
	 * Created afresh on each send and passed to mHttp; callBack hides it on both success and
	 * failure.
	 */
	protected CustomProgressDialog mProgressDialog;
	/** 选择的联系人 */
	private List<SelectStaffBean> mSelectStaffList = null;
	/** 主题栏布局 */
	private ViewGroup mTitleLayout;

	/** 处理是保存草稿还是发送消息 */
	private boolean isSendDraft = false;
	/** 该activity的类型（写/转/回复/编辑草稿）。具体类型请参考该activity的最上边的常量（SEND_TYPE_XXX）。 */
	private int mEditType = 0;

	/** 通知、公告、邮件的对象 */
	private NotificationParenrtBean mMessageBean;
	/**
	 * Baseline texts that clickCancel compares against; a reply sets the theme to the reply prefix
	 * plus the original title and leaves content empty, so an untouched reply closes without the
	 * save-draft prompt.
	 */
	private CharSequence mDefaultTheme = "", mDefaultContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The real setup runs inside the overridden setContentView, which this call reaches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_write_message_layout);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// The steps below run in this order because findView must fill the view fields before the
		// listeners, focus clearing, adapter and prefill touch them; callBack is a field
		// initializer, so it is already set when mHttp is built here.
		super.setContentView(layoutResID);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra(EXTRA_ACTIVITY_TITLE));
		mMessageBean = (NotificationParenrtBean) intent.getSerializableExtra(EXTRA_MESSAGE_BEAN);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mHttp = new NotificationHttp<String>(this, callBack);
		findView();
		setMyClickListener();
		clearAllEditFocus();
		setAccessoryAdapter();
		initData();
	}

	private void initData()
	{
		// Without a message bean the form stays blank and mEditType stays SEND_TYPE_WRITE; the
		// send type is read only when a bean is present, defaulting to SEND_TYPE_WRITE.
		if (mMessageBean != null)
		{
			mEditType = getIntent().getIntExtra(EXTRA_SEND_TYPE, SEND_TYPE_WRITE);
			if (mEditType == SEND_TYPE_REPLY)
			{
				/** 回复 */
				NotificationCommonBean news = (NotificationCommonBean)mMessageBean;
				// A reply is addressed to the original sender alone; the row is marked as a reply
				// and the add-recipient button is hidden so it cannot be changed.
				mSelectStaffList = new ArrayList<SelectStaffBean>();
				SelectStaffBean bean = new SelectStaffBean(new StaffBean(news.getSendUserName(), news
						.getSendUserId(), true, null), null);
				mSelectStaffList.add(bean);
				addresseeContainer.setName(mSelectStaffList);
				addresseeContainer.setIsReply(true);
				addReceive.setVisibility(View.GONE);
				mDefaultTheme = getString(R.string.reply) + "："+news.getTitle();
				writeTheme.setText(mDefaultTheme);
			}
			else if (mEditType == SEND_TYPE_EDIT)
			{
				/** 编辑草稿 */
				mDefaultTheme = mMessageBean.getTitle();
				mDefaultContent = mMessageBean.getContent();
				// The bean's three name/user-id/org-id list groups map in order to the addressee,
				// cc and bcc rows.
				addresseeContainer.setName(getSelectStaffList(mMessageBean.getRemarkList(), mMessageBean
						.getRemarkUserIdList(), mMessageBean.getRemarkOrgIdList()));
				ccContainer.setName(getSelectStaffList(mMessageBean.getRemark1List(), mMessageBean
						.getRemark1UserIdList(), mMessageBean.getRemark1OrgIdList()));
				// The bcc row is only revealed when the draft has bcc names, which also relabels
				// the cc row.
				if (!ListUtils.isEmpty(mMessageBean.getRemark2List()))
				{
					showBccComponent();
					bccContainer.setName(getSelectStaffList(mMessageBean.getRemark2List(), mMessageBean
							.getRemark2UserIdList(), mMessageBean.getRemark2OrgIdList()));
				}
				writeTheme.setText(mMessageBean.getTitle());
				messageContent.setText(mMessageBean.getContent());
			}
			else
			{
				/** 写消息 */
				if (mEditType == SEND_TYPE_WRITE)
				{
					// A new message with a bean only inherits attachments; both exits return
					// early, skipping the shared attachment and original-message steps below. It
					// returns with nothing copied when the list count is zero and the attachment
					// size is not positive.
					if (ListUtils.getCount(mMessageBean.getAttList()) <= 0
							&& mMessageBean.getAttsize() <= 0)
					{
						return;
					}
					accessoryArray.addAll(mMessageBean.getAttList());
					setShowAccessoryFlagAndNum();
					return;
				}
				/** 转发 */
				mDefaultTheme = getString(R.string.forward) + "："+ mMessageBean.getTitle() ;
				writeTheme.setText(mDefaultTheme);
			}

			// Forward and draft editing carry the original attachments over, but only when the
			// bean reports an attachment size above zero; reply never does.
			if (mEditType != SEND_TYPE_REPLY && mMessageBean.getAttsize() > 0)
			{
				accessoryArray.addAll(mMessageBean.getAttList());
				setShowAccessoryFlagAndNum();
			}

			// Reply and forward show the original message below the input; a draft is itself the
			// message, so it gets no such panel.
			if (mEditType != SEND_TYPE_EDIT)
			{
				originalMessageLayout.setVisibility(View.VISIBLE);
				originalMessageInfo.setText(NotificationUtils.getOriMessageInfo(this, mMessageBean, true));
				originalMessageText.setText(mMessageBean.getContent());
			}
		}
	}

	public ArrayList<SelectStaffBean> getSelectStaffList(List<String> nameList, List<String> userIDs,
			List<String> orgIds)
	{
		// Returns null when the names or user ids are empty or their counts differ; otherwise it
		// pairs them by index. For names [A, B] and ids [1, 2] it yields A/1 and B/2, each with
		// the org id at the same index, or null when getItem yields null.
		ArrayList<SelectStaffBean> list = null;
		if (!ListUtils.isEmpty(nameList) && !ListUtils.isEmpty(userIDs)
				&& ListUtils.getCount(nameList) == ListUtils.getCount(userIDs))
		{
			list = new ArrayList<SelectStaffBean>(nameList.size());
			for (int i = 0; i < nameList.size(); i++)
			{
				Object idObj = ListUtils.getItem(orgIds, i);
				list.add(new SelectStaffBean(new StaffBean(nameList.get(i), userIDs.get(i),
						idObj == null ? null : (String) idObj), null));
			}
		}
		return list;
	}

	protected void findView()
	{
		mTitleLayout = (ViewGroup) findViewById(R.id.write_message_titleLayout);
		scroll_linearLayout = (KeyboardLinearLayout) findViewById(R.id.scroll_linearLayout);
		receive_linear = (LinearLayout) findViewById(R.id.receive_linear);
		ccLinear = (LinearLayout) findViewById(R.id.cc_container);
		bccLinear = (LinearLayout) findViewById(R.id.bcc_linear);
		bcc_Container = (LinearLayout) findViewById(R.id.bcc_container);
		addReceive = (ImageView) findViewById(R.id.add_receive);
		addCc = (ImageView) findViewById(R.id.add_cc);
		addBcc = (ImageView) findViewById(R.id.add_bcc);
		writeTheme = (EditText) findViewById(R.id.add_theme);
		messageContent = (EditText) findViewById(R.id.original_message_inputET);
		// The title bar's back control is hidden; closing goes through the cancel and send buttons
		// instead.
		findViewById(R.id.title_vg_back).setVisibility(View.GONE);
		cancel = (Button) findViewById(R.id.construction_site_take_picture_cancel);
		cancel.setVisibility(View.VISIBLE);
		certain = (Button) findViewById(R.id.construction_site_take_picture_certain);
		certain.setVisibility(View.VISIBLE);
		certain.setText(R.string.send);
		cancel.setTextColor(getResources().getColorStateList(R.color.email_setting_state));
		certain.setTextColor(getResources().getColorStateList(R.color.email_setting_state));
		accessoryNum = (TextView) findViewById(R.id.accessory_num);
		originalMessageText = (TextView) findViewById(R.id.original_message_content);
		originalMessageLayout = (ViewGroup) findViewById(R.id.notification_write_originalLayout);
		originalMessageInfo = (TextView) findViewById(R.id.original_message_info);
		accessoryLayout = (FrameLayout) findViewById(R.id.show_accessory_layout);
		takePicture = (ImageView) findViewById(R.id.notification_take_picture);
		choosePicture = (ImageView) findViewById(R.id.notification_choose_picture);
		chooseFolder = (ImageView) findViewById(R.id.notification_choose_folder);
		accessoryList = (HorizontalListView) findViewById(R.id.send_message_accessory_list);
		// Each contact row is built over its layout with a leading label and the width of its add
		// button.
		addresseeContainer = new CustomContactsComponent(this, receive_linear,
				getString(R.string.receiver_attr), addReceive.getMeasuredWidth());
		// The cc row starts with the combined cc/bcc label; showBccComponent and hideBccComponent
		// switch it between that and cc only.
		ccContainer = new CustomContactsComponent(this, ccLinear, "抄送/密送：", addCc.getMeasuredWidth());
		bccContainer = new CustomContactsComponent(this, bcc_Container, "密送：", addBcc.getMeasuredWidth());
	}

	/***
	 * 清空所有编辑框的焦点，不然会在该界面自动弹出软键盘
	 */
	protected void clearAllEditFocus()
	{
		writeTheme.clearFocus();
		messageContent.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(writeTheme.getWindowToken(), 0);
		imm.hideSoftInputFromInputMethod(messageContent.getWindowToken(), 0);
	}

	/** 显示密送布局 */
	protected void showBccComponent()
	{
		// Reveals the separate bcc row and its separator, then relabels the cc row as cc only,
		// since bcc now has its own row.
		bccLinear.setVisibility(View.VISIBLE);
		findViewById(R.id.bcc_separator).setVisibility(View.VISIBLE);
		TextView attrTV = ccContainer.getFirstTextView();
		if (null != attrTV)
		{
			attrTV.setText("抄送：");
		}
	}

	/** 隐藏密送布局 */
	protected void hideBccComponent()
	{
		// Only collapses when the bcc row holds no children, so chosen bcc contacts are never
		// hidden; the cc label reverts to the combined one.
		if (bcc_Container.getChildCount() <= 0)
		{
			bccLinear.setVisibility(View.GONE);
			findViewById(R.id.bcc_separator).setVisibility(View.GONE);
			TextView attrTV = ccContainer.getFirstTextView();
			if (null != attrTV)
			{
				attrTV.setText("抄送/密送：");
			}
		}
	}

	/** 隐藏附件layout */
	protected void hideAccessoryLayout()
	{
		if (accessoryLayout.getVisibility() == View.VISIBLE)
		{
			accessoryLayout.setVisibility(View.GONE);
		}
	}

	/** 设置附件数量显示 */
	protected void setShowAccessoryFlagAndNum()
	{
		// The count shows as text only when there are attachments, so zero shows as an empty label
		// rather than "0".
		if (accessoryArray.size() > 0)
		{
			accessoryNum.setText(accessoryArray.size() + "");
		}
		else
		{
			accessoryNum.setText("");
		}
	}

	/***
	 * 设置点击事件
	 */
	protected void setMyClickListener()
	{
		addReceive.setOnClickListener(this);
		addCc.setOnClickListener(this);
		addBcc.setOnClickListener(this);
		cancel.setOnClickListener(this);
		certain.setOnClickListener(this);
		accessoryNum.setOnClickListener(this);
		takePicture.setOnClickListener(this);
		choosePicture.setOnClickListener(this);
		chooseFolder.setOnClickListener(this);
		accessoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position,
					long id)
			{
				// Long-lived per-item dialog titled with the attachment's name; its options come
				// from the operation_accessory array resource.
				NotificationDialogUtils tool = new NotificationDialogUtils(
						NotificationWriteMessageActivity.this, accessoryArray.get(position).getName());
				Dialog dialog = tool.createDialogWithoutButton(R.array.operation_accessory);
				tool.setWithoutButtonListener(new NotificationDialogUtils.DialogWithoutButtonListener()
				{
					@Override
					public void dialogItemClicklistener(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case 0:
							// The first dialog item removes the attachment and deletes the file at
							// its url only if it is the camera photo. Other items do nothing.
							AccessoryBean bean = accessoryArray.remove(position);
							if (mCameraSaveFile != null
									&& mCameraSaveFile.getAbsolutePath().equals(bean.getUrl()))
							{
								FileUtils.deleteSingleFile(bean.getUrl());
							}
							// The adapter holds accessoryArray itself, so after the removal it
							// only needs a refresh.
							setAccessoryAdapter();
							setShowAccessoryFlagAndNum();
							break;

						default:
							break;
						}
					}
				});
				dialog.show();
			}
		});
		// 键盘监听
		scroll_linearLayout.setOnkbdStateListener(this);
	}

	/**
	 * 初始化附件列表的adapter
	 */
	protected void setAccessoryAdapter()
	{
		// The adapter is created once over accessoryArray, so later changes to the list only need
		// notifyDataSetChanged.
		if (adapter == null)
		{
			adapter = new NotificationAccessoryListAdapter(this, accessoryArray);
			accessoryList.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	private void selectStaff(int requestCode)
	{
		// The current selection is handed to the AddressBookUtil singleton before the picker
		// starts, and onActivityResult reads the picker's result back from the same singleton.
		Intent intent = new Intent(this, SelectStaffActivity.class);
		AddressBookUtil.getInstance(this).setSelectStaffList(mSelectStaffList);
		intent.putExtra("selectStaffActivity_controll_type", 4);
		startActivityForResult(intent, requestCode);
	}

	/***
	 * 点击取消
	 */
	private void clickCancel()
	{
		// Closes silently when both fields are empty, or when both still equal the defaults set by
		// initData; for example a forward with the prefilled theme and empty content finishes at
		// once.
		if (TextUtils.isEmpty(messageContent.getText()) && TextUtils.isEmpty(writeTheme.getText()))
		{
			finish();
		}
		else if (mDefaultTheme.toString().equals(writeTheme.getText().toString())
				&& mDefaultContent.toString().equals(messageContent.getText().toString()))
		{
			finish();
		}
		else
		{
			// Otherwise asks whether to keep a draft: saving sends with the draft flag and
			// finishing waits for the success callback, while the other button finishes without
			// saving.
			NotificationDialogUtils tool = new NotificationDialogUtils(this, "提示");
			Dialog dialog = tool.createDialogWithButton("是否保存草稿？", "删除草稿", "保存草稿");
			tool.setDialogButtonListener(new NotificationDialogUtils.DialogButtonListener()
			{
				@Override
				public void dialogCertainButonListener(DialogInterface dialog, int which)
				{
					/** 保存草稿 */
					sendMessage(true);
				}

				@Override
				public void dialogCancelButtonListener(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back is routed to the same check as the cancel button and consumed so the activity is
		// not closed directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			clickCancel();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.add_receive:
			// The row's current names become the picker's starting selection; the same field then
			// receives the result.
			mSelectStaffList = addresseeContainer.getNameList();
			selectStaff(ADD_ADDRESSEE);
			break;
		case R.id.add_cc:
			// The first cc click while the bcc row is hidden only reveals that row; the picker
			// opens on the next click.
			if (bccLinear.getVisibility() == View.VISIBLE)
			{
				mSelectStaffList = ccContainer.getNameList();
				selectStaff(ADD_CC);
			}
			else
			{
				// 显示密送布局
				showBccComponent();
			}
			break;
		case R.id.add_bcc:
			mSelectStaffList = bccContainer.getNameList();
			selectStaff(ADD_BCC);
			break;
		case R.id.accessory_num:
			/** 点击显示附件布局 */
			if (accessoryLayout.getVisibility() != View.VISIBLE)
			{
				accessoryLayout.setVisibility(View.VISIBLE);
			}
			/** 弹出附件列表，如果键盘没有收起就强收键盘 */
			if (isKeyboardShow)
			{
				inputMethodManager.hideSoftInputFromWindow(writeTheme.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(messageContent.getWindowToken(), 0);
			}
			break;
		case R.id.notification_take_picture:
			// The save path is kept in a field because the camera result does not carry it back.
			mCameraSaveFile = CacheTool.getCameraPictureSavePath();
			Uri uri = Uri.fromFile(mCameraSaveFile);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra("orientation", 0);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(takePictureIntent, ADD_ACCESSORY_PHOTO);
			break;
		case R.id.notification_choose_picture:
			Intent chooseIntent = new Intent(this, TakePictureActivity.class);
			// Limits the gallery pick to the remaining slots, e.g. with two attachments already
			// added the picker may return at most three.
			chooseIntent.putExtra("EXTRA_MAX_SELECT_PICTURE_NUM",
					MAX_ACCESSORY_NUM - ListUtils.getCount(accessoryArray));
			startActivityForResult(chooseIntent, ADD_ACCESSORY_IMAGE);
			break;
		case R.id.notification_choose_folder:
			reconstruction.utils.FileUtils.getFileFromLocal(this, ADD_ACCESSORY_FILE);
			break;
		case R.id.construction_site_take_picture_cancel:
			clickCancel();
			break;
		case R.id.construction_site_take_picture_certain:
			sendMessage(false);
		}
	}

	private void sendMessage(boolean isSendDraft)
	{
		// Stored in a field because callBack reads it later to pick the toast text and the result
		// code.
		this.isSendDraft = isSendDraft;
		mProgressDialog = DialogUtils.getProgressDialog(this, getString(isSendDraft ? R.string.being_save
				: R.string.being_send), true, false);
		mHttp.setProgressDialog(mProgressDialog);
		// Draft editing passes the original ID in the draft-id position and null as the original
		// ID; every other type passes it the other way round.
		if (mEditType == SEND_TYPE_EDIT)
		{
			mHttp.sendMessage(this, writeTheme.getText(), messageContent.getText(),
					addresseeContainer.getNameList(), ccContainer.getNameList(), bccContainer.getNameList(),
					accessoryArray, mEditType, null, getIntent().getStringExtra(EXTRA_ORIGINAL_ID),
					isSendDraft);
		}
		else
		{
			mHttp.sendMessage(this, writeTheme.getText(), messageContent.getText(),
					addresseeContainer.getNameList(), ccContainer.getNameList(), bccContainer.getNameList(),
					accessoryArray, mEditType, getIntent().getStringExtra(EXTRA_ORIGINAL_ID), null,
					isSendDraft);
		}

	}

	/** 键盘是否弹出 */
	private boolean isKeyboardShow = false;
	private KeyboardLinearLayout scroll_linearLayout;
	protected LinearLayout receive_linear;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean result = true;
		// On a down touch, the attachment panel's top edge is taken as screen height minus panel
		// height. With a 1920-pixel screen and a 600-pixel panel, a tap between the title bar's
		// bottom and y 1320 closes the panel and returns true without calling super, so that tap
		// reaches no other view.
		int mobileHeight = Agreement.getmyheights(this);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			float y = ev.getRawY();
			/** 点击的不是附件布局和主题布局 */
			if (accessoryLayout.getVisibility() == View.VISIBLE)
			{
				int accessoryLayoutY = mobileHeight - accessoryLayout.getHeight();
				if (y < accessoryLayoutY && y > mTitleLayout.getHeight())
				{
					hideAccessoryLayout();
					return result;
				}
			}
			// An empty visible bcc row collapses when a tap lands outside a band from one row
			// height above its top to its bottom, the band covering the bcc row and roughly the cc
			// row above it.
			if (bccLinear.getVisibility() == View.VISIBLE && bcc_Container.getChildCount() == 0)
			{
				int[] xy = new int[2];
				bccLinear.getLocationOnScreen(xy);
				int bccLinearButtomY = xy[1] + bccLinear.getHeight() + 1;
				int ccLinearTopY = xy[1] - bccLinear.getHeight() - 1;
				if (y > bccLinearButtomY || y < ccLinearTopY)
				{
					hideBccComponent();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void addAccessoryResult(int requestCode, int resultCode, Intent data)
	{
		String accessoryUrl = null;
		switch (requestCode)
		{
		// A file pick gives its URI's path; a camera result uses the saved file; both then pass
		// the single-item capacity check below.
		case ADD_ACCESSORY_FILE:
			Uri uri = data.getData();
			accessoryUrl = uri.getPath();
			break;
		case ADD_ACCESSORY_IMAGE:
			ArrayList<String> fileUrl = data
					.getStringArrayListExtra("extra_select_picture_path");
			// A gallery batch is all-or-nothing: if the whole batch would exceed the limit, a
			// toast shows and none are added.
			if (!isCanAddAccessory(ListUtils.getCount(fileUrl)) || ListUtils.isEmpty(fileUrl))
			{
				return;
			}
			for (String path : fileUrl)
			{
				AccessoryBean bean = new AccessoryBean();
				bean.setUrl(path);
				// Each attachment records its path, a formatted size, a file type and a name, all
				// derived from the path.
				bean.setSize(reconstruction.utils.FileUtils.formetFileSize(reconstruction.utils.FileUtils.getFileSize(path)));
				bean.setType(reconstruction.utils.FileUtils.getFileType(path));
				bean.setName(reconstruction.utils.FileUtils.getFileName(path));
				accessoryArray.add(bean);
			}
			setAccessoryAdapter();
			setShowAccessoryFlagAndNum();
			return;
		case ADD_ACCESSORY_PHOTO:
			if (mCameraSaveFile != null)
			{
				accessoryUrl = mCameraSaveFile.getAbsolutePath();
			}
			break;
		}
		if (!TextUtils.isEmpty(accessoryUrl) && isCanAddAccessory(1))
		{
			AccessoryBean bean = new AccessoryBean();
			bean.setUrl(accessoryUrl);
			bean.setSize(reconstruction.utils.FileUtils.formetFileSize(reconstruction.utils.FileUtils.getFileSize(accessoryUrl)));
			bean.setType(reconstruction.utils.FileUtils.getFileType(accessoryUrl));
			bean.setName(reconstruction.utils.FileUtils.getFileName(accessoryUrl));
			accessoryArray.add(bean);
			setAccessoryAdapter();
			setShowAccessoryFlagAndNum();
		}
	}

	/***
	 * 是否还能添加新的附件
	 * 
	 * @param addNum
	 *            添加多少个
	 * @return true 可以添加。 反之。
	 */
	private boolean isCanAddAccessory(int addNum)
	{
		boolean result = true;
		// For example, four attachments plus two new gives 6, above 5, so a toast shows and false
		// is returned; three plus two gives exactly 5 and is allowed.
		if (ListUtils.getCount(accessoryArray) + addNum > MAX_ACCESSORY_NUM)
		{
			ToastManager.showShort(this, "每次最多可上传" + MAX_ACCESSORY_NUM + "个附件");
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled picker or camera adds
		// nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case ADD_ACCESSORY_FILE:
			case ADD_ACCESSORY_IMAGE:
			case ADD_ACCESSORY_PHOTO:
				addAccessoryResult(requestCode, resultCode, data);
				break;
			case ADD_ADDRESSEE:
				// The picker leaves its selection in the AddressBookUtil singleton that
				// selectStaff filled before starting it.
				mSelectStaffList = AddressBookUtil.getInstance(this).getSelectStaffList();
				addresseeContainer.setName(mSelectStaffList);
				break;
			case ADD_CC:
				mSelectStaffList = AddressBookUtil.getInstance(this).getSelectStaffList();
				// Once the bcc row is visible, the cc row's label is set to cc only before the
				// names are applied.
				if (bccLinear.getVisibility() == View.VISIBLE)
				{
					ccContainer.setAttr("抄送：");
				}
				ccContainer.setName(mSelectStaffList);
				break;
			case ADD_BCC:
				mSelectStaffList = AddressBookUtil.getInstance(this).getSelectStaffList();
				bccContainer.setName(mSelectStaffList);
				break;
			}
		}
	}

	private CallBack<String> callBack = new CallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			super.onSuccess(responseInfo);
			DialogUtils.hideDialog(mProgressDialog);
			// Success here means the response parses as a JSON object via JSONUtils; otherwise the
			// server's "info" text is shown, or a generic failure toast when that field cannot be
			// read.
			JSONObject obj = JSONUtils.getJsonObject(responseInfo.result);
			if (obj != null)
			{
				Toast.makeText(NotificationWriteMessageActivity.this, isSendDraft ? "草稿保存成功" : "消息发送成功",
						Toast.LENGTH_SHORT).show();
				if (!isSendDraft)
				{
					/** 如果本次发送不是草稿，则根据消息类型设置返回结果 */
					int editType = getIntent().getIntExtra(EXTRA_MESSAGE_TYPE,
							SEND_TYPE_WRITE);
					if (editType == SEND_TYPE_WRITE)
					{
						if (!addresseeContainer.isSendSelf()
								&& !ccContainer.isSendSelf()
								&& !bccContainer.isSendSelf())
						{
							setResult(RESULT_CANCELED);
						}
						else
						{
							setResult(RESULT_OK);
						}
					}
					else if (editType == SEND_TYPE_FORWARD)
					{
						setResult(2);
					}
				}
				else
				{
					setResult(RESULT_OK);
				}
				finish();
			}
			else
			{
				try
				{
					JSONObject obj1 = new JSONObject(responseInfo.result);
					String msg = obj1.getString("info");
					Toast.makeText(NotificationWriteMessageActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
					Toast.makeText(NotificationWriteMessageActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			super.onFailure(error, msg);
			// Any transport failure closes the progress dialog and leaves the screen open so the
			// user can retry.
			DialogUtils.hideDialog(mProgressDialog);
			Toast.makeText(NotificationWriteMessageActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onKeyBoardStateChange(int state)
	{
		// Keeps isKeyboardShow current so the attachment-count click knows whether to force the
		// keyboard down.
		switch (state)
		{
		case KeyboardLinearLayout.KEYBOARD_STATE_SHOW:
			// 键盘弹出
			isKeyboardShow = true;
			break;
		case KeyboardLinearLayout.KEYBOARD_STATE_HIDE:
			// 键盘收起
			isKeyboardShow = false;
			break;
		}
	}
}
