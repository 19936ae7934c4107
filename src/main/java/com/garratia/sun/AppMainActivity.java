package com.garratia.sun;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CommonDataManager;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.ContactTimeStampMgr;
import com.garratia.components.CreateMeetingManager;
import com.garratia.components.GroupMgr;
import com.garratia.components.HeadMgr;
import com.garratia.components.RecentContactMgr;
import com.garratia.components.RequestMgr;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.easyncim.XmppMsgReceivedManager;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.entity.ServerListEntity;
import com.garratia.sun.module.address.AddressBookActivty;
import com.garratia.sun.module.index.MyIndexActivity;
import com.garratia.sun.module.index.setting.PhoneActivity;
import com.garratia.sun.module.index.user.FunctionAuthApplyActivity;
import com.garratia.sun.module.session.MySessionActivity;
import com.garratia.util.CacheTool;
import com.garratia.util.ShareTool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jsondata.result.CodeInfo;
import jsondata.result.Firstlogin;

import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.main.index.set.PersonalInfoActivity;
import reconstruction.controller.main.set.SetActivity;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;

@SuppressLint("NewApi")
public class AppMainActivity extends TabActivity {

	private static final String TAG = "main";
	public static final int UPDATE_MESSAGE = 0;
	public static final int NEW_MESSAGE = 2;
	public static HashMap<String, Integer> mChatNumMap = new HashMap<String, Integer>();
	public static AppMainActivity weizhanMainActivity;
	public static int assistantnum = 0;
	public static boolean iswhatch_meetingasstian = false;
	public static boolean isstart = false;
	private ArrayList<View> tabViewGroupList = new ArrayList<View>();
	private ArrayList<View> tabImageViewList = new ArrayList<View>();
	private ArrayList<TextView> tabTextViewList = new ArrayList<TextView>();
	//前者为正常的，后者为按下状态
	private int[] tabImgNormal = { R.drawable.sun_index_main_tab_index_normal, R.drawable.sun_index_main_tab_session_normal,
			R.drawable.sun_index_main_tab_address_normal, R.drawable.sun_index_main_tab_my_normal };
	private int[] tabImgPress = { R.drawable.sun_index_main_tab_index_press, R.drawable.sun_index_main_tab_session_press,
			R.drawable.sun_index_main_tab_address_press, R.drawable.sun_index_main_tab_my_press };
	
	private ImageView ivIndex,ivSession;
	private TextView tvTabIndex,tvTabSession,tvTabSessionNewNum;
	private TabHost mTabHost;
	private Intent indexIntent, sesssionIntent, addressIntent,emailIntent;
	public static final String index_meetingnum_action = "com.garratia.corporatemeet.indexmeetingnum";
	//会话的通知指示
	public static final String index_sessionnum_action = "com.garratia.corporatemeet.indexsessionnum";
	private NotificationManager notifier = null, notiManager;
	private List<ServerListEntity> listum = new ArrayList<ServerListEntity>();
	private Map<String, Integer> count = new HashMap<String, Integer>();
	private WeizhanApplication app;
	private String mUpgradeContent;
	private final static int NOTIFY_1 = 0x1001;
	private Handler shandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 处理服务器通知消息
			case UPDATE_MESSAGE:
				try {
					if (app.isServer) {
						String str = msg.obj.toString();
						String myaccount = SettingInfo
								.HasmyAccount(AppMainActivity.this);
						Pattern pattern1 = Pattern.compile(myaccount);
						Pattern pattern2 = Pattern.compile("fromStaff:");
						Pattern pattern3 = Pattern.compile("to=\"" + myaccount);
						Pattern pattern4 = Pattern.compile("from=\"");
						boolean right1 = pattern1.matcher(str).find();
						boolean right2 = pattern2.matcher(str).find();
						boolean right3 = pattern3.matcher(str).find();
						boolean right4 = pattern4.matcher(str).find();
						if (right1 && right2) {
							// 设置通知栏
							// 设置参数
							Notification notify = new Notification();
							notify.icon = R.drawable.logo;
							notify.tickerText = getText(R.string.status_bar_notifications_happy_message);
							notify.defaults = Notification.DEFAULT_SOUND;
							notify.defaults = Notification.DEFAULT_VIBRATE;
							notify.defaults = Notification.DEFAULT_ALL;
							notify.when = System.currentTimeMillis();
							notify.number++;
							notify.flags |= Notification.FLAG_AUTO_CANCEL;
							// 增加打开app
							Intent toLaunch = new Intent(AppMainActivity.this,
									com.garratia.sun.AppMainActivity.class);
							PendingIntent intentBack = PendingIntent
									.getActivity(AppMainActivity.this, 0,
											toLaunch, 0);
							notify.setLatestEventInfo(AppMainActivity.this,
									"点击查看", getText(R.string.server_notification_str),
									intentBack);
							notifier.notify(NOTIFY_1, notify);
						}
					}
				} catch (Exception e) {

				}
				break;
			case 3100:
				app.showToast("网络异常，请稍候再试！");
				break;
			default:
				break;
			}

		}

	};

	// ----------------界面跳转的接口
	private int mClickPosition = 0;

	private View vgSession;
	View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.main_vg_tab_index:
				case R.id.main_iv_tab_index:
					click_down(0);
					break;
				case R.id.main_vg_tab_session:
				case R.id.main_iv_tab_session:
					//企业功能已开通才可进入，否则弹出功能开通提示
					if(ShareTool.getShareStr(AppMainActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(AppMainActivity.this)+ShareTool.KEY_USER_INFO_IS_OPEN_COMPANY_POST).equals("1"))
					{
						click_down(1);
					}else
					{
						final Dialog dialogWorklog = new Dialog(AppMainActivity.this, R.style.dialogUpload);
						dialogWorklog.setContentView(R.layout.dialog_function_auth);
						dialogWorklog.findViewById(R.id.dialog_function_auth_tv_cancle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogWorklog.dismiss();
							}
						});
						dialogWorklog.findViewById(R.id.dialog_function_auth_tv_check).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent applyIntent = new Intent(AppMainActivity.this,FunctionAuthApplyActivity.class);
								startActivity(applyIntent);
								dialogWorklog.dismiss();
							}
						});
						dialogWorklog.show();
					}

					break;
				case R.id.main_vg_tab_address:
				case R.id.main_iv_tab_address:
					//企业功能已开通才可进入，否则弹出功能开通提示
					if(ShareTool.getShareStr(AppMainActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(AppMainActivity.this)+ShareTool.KEY_USER_INFO_IS_OPEN_COMPANY_POST).equals("1"))
					{
						click_down(2);
					}else
					{
						final Dialog dialogAddress = new Dialog(AppMainActivity.this, R.style.dialogUpload);
						dialogAddress.setContentView(R.layout.dialog_function_auth);
						dialogAddress.findViewById(R.id.dialog_function_auth_tv_cancle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogAddress.dismiss();
							}
						});
						dialogAddress.findViewById(R.id.dialog_function_auth_tv_check).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent applyIntent = new Intent(AppMainActivity.this,FunctionAuthApplyActivity.class);
								startActivity(applyIntent);
								dialogAddress.dismiss();
							}
						});
						dialogAddress.show();
					}

					break;
				case R.id.main_vg_tab_email:
				case R.id.main_iv_tab_email:
					click_down(3);
					break;
			}
		}
	};
	Handler getAdminInfo = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case CommonDataManager.TO_GET_MY_INFO_LIST:
					final CodeInfo mCodeInfo = (CodeInfo) msg.obj;
					if(mCodeInfo != null){
						dealwithServerUserInfo(mCodeInfo);
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		isstart = true;

		init();
		weizhanMainActivity = this;
		notiManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garratia.easync.msgchat");
		filter.addAction("com.garratia.easync.msgchatoffline");
		filter.addAction("com.garratia.easync.msggroupchatoffline");
		filter.addAction("com.garratia.easync.msggroupchat");
		filter.addAction("com.garratia.easync.calllogmsgsystem");
		filter.addAction("com.garratia.easync.friendfeedbackmsgsystem");
		filter.addAction("com.garratia.easync.frommeetingmsgsystem");
		filter.addAction("com.garratia.easync.clearchattabnum");
		filter.addAction("com.garratia.easync.clearfriendtabnum");
		filter.addAction("com.garratia.easync.goimactivity");
		filter.addAction("com.garratia.easync.correttabnum");
		filter.addAction("com.garratia.easync.conflict");
		filter.addAction("com.garratia.easync.infoemail");
		filter.addAction("com.garratia.qixinim.killallactivity");
		filter.addAction("com.garratia.easync.exitmsgchatgroup");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(msgReceiver, filter);
		doMsgNotification(getIntent());
		sendbroad();

		// 下载文件夹初始化
		addDownloadFolder("EnterpriseIM");

		receiveData(getIntent());

		if (Agreement.update == 1) {
			showUpdateDialog();
		}

		//更新服务器管理员信息
		CodeInfo codeInfo = CodeInfo.getCodeInfo(this);
		if(TextUtils.isEmpty(codeInfo.getName()) || codeInfo.getIsBoundMobile().equals("0")){
			CreateMeetingHttp userHttp = new CreateMeetingHttp(this, getAdminInfo);
			userHttp.getMyInfo();
		}

		showFirstLoginDialog();

		//启动服务
		Intent serverIntent = new Intent(this, IMService.class);
		startService(serverIntent);
		Intent loginIntent = new Intent("com.garratia.easync.login");
		sendBroadcast(loginIntent);
	}

	/**
	 * [显示第一次登录的弹窗]
	 */
	private void showFirstLoginDialog() {
		if(ShareTool.getShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_IS_FIRST_LOGIN_POST)
				.equals("1")) {
			final Dialog dialog = new Dialog(this, R.style.dialogUpload);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_user_info_check);

			TextView tvInfo = ((TextView) dialog.findViewById(R.id.user_info_dialog_bound_mobile_tv_info));
			tvInfo.setText(getString(R.string.user_info_dialog_first_login_info));

			dialog.findViewById(R.id.dialog_user_info_check_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ShareTool.setShareStr(AppMainActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(AppMainActivity.this) + ShareTool
							.KEY_USER_INFO_IS_FIRST_LOGIN_POST,
							"0");
				}
			});
			dialog.findViewById(R.id.dialog_user_info_check_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ShareTool.setShareStr(AppMainActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(AppMainActivity.this) + ShareTool
							.KEY_USER_INFO_IS_FIRST_LOGIN_POST,
							"0");

					Intent intent = new Intent(AppMainActivity.this, PersonalInfoActivity.class);
					startActivity(intent);


				}
			});

			dialog.show();
		}

	}

	/**
	 * [绑定手机弹窗]
	 */
	private void isBoundMobileDialog() {
		if(ShareTool.getShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_BOUND_MOBILE_POST).equals
				("")) {
			CreateMeetingHttp userHttp = new CreateMeetingHttp(this, getAdminInfo);
			userHttp.getMyInfo();
		}
	}

	/**
	 * [接受登录传入参数]
	 */
	private void receiveData(Intent intent) {
		try {
			Serializable object = intent.getSerializableExtra("firstlogin");
			if (object != null && SettingInfo.getFirstlogin(this) == 1) {
				Firstlogin firstlogin = (jsondata.result.Firstlogin) object;
				SettingInfo.setQixinSecretaryUserName(this,
						firstlogin.getUsername());
				XmppMsgReceivedManager.doFirstloginMSG(this, firstlogin);
			}
			boolean backToMainMeetingTab = intent.getBooleanExtra(
					"backToMainMeetingTab", false);
			if (backToMainMeetingTab) {
				onCheckedChanged(tabViewGroupList.get(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * [初始化布局控件并设置监听器]
	 */
	public void init() {
		app = (WeizhanApplication) getApplication();
		count.clear();
		notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		initDataManager();

		//切换页
		indexIntent = new Intent(this, MyIndexActivity.class);
		sesssionIntent = new Intent(this, MySessionActivity.class);
		addressIntent = new Intent(this, AddressBookActivty.class);
		mUpgradeContent = getIntent().getStringExtra("upgradeContent");
		emailIntent = new Intent(this,SetActivity.class);
		emailIntent.putExtra("IS_NEED_UPGRADE", Agreement.update == 1);
		emailIntent.putExtra("extra_upgrade_content", mUpgradeContent);
		//控件监听
		View vgIndex = this.findViewById(R.id.main_vg_tab_index);
		vgSession = this.findViewById(R.id.main_vg_tab_session);
		View vgAdress = this.findViewById(R.id.main_vg_tab_address);
		View vgEmail = this.findViewById(R.id.main_vg_tab_email);
		tabViewGroupList.add(vgIndex);
		tabViewGroupList.add(vgSession);
		tabViewGroupList.add(vgAdress);
		tabViewGroupList.add(vgEmail);

		ivIndex = (ImageView) this.findViewById(R.id.main_iv_tab_index);
		ivSession = (ImageView) this.findViewById(R.id.main_iv_tab_session);
		ImageView ivAddress = (ImageView) this.findViewById(R.id.main_iv_tab_address);
		ImageView ivEmail = (ImageView) this.findViewById(R.id.main_iv_tab_email);
		tabImageViewList.add(ivIndex);
		tabImageViewList.add(ivSession);
		tabImageViewList.add(ivAddress);
		tabImageViewList.add(ivEmail);

		tvTabIndex = (TextView) this.findViewById(R.id.main_tv_tab_index);
		tvTabSession = (TextView) this.findViewById(R.id.main_tv_tab_session);
		TextView tvTabAddress = (TextView) this.findViewById(R.id.main_tv_tab_address);
		TextView tvTabEmail = (TextView) this.findViewById(R.id.main_tv_tab_email);
		tabTextViewList.add(tvTabIndex);
		tabTextViewList.add(tvTabSession);
		tabTextViewList.add(tvTabAddress);
		tabTextViewList.add(tvTabEmail);
		tvTabSessionNewNum = (TextView) this.findViewById(R.id.main_tv_tab_session_new_num);

		for (View v : tabViewGroupList) {
			v.setOnClickListener(OnClickListener);
		}
		for(View v : tabImageViewList){
			v.setOnClickListener(OnClickListener);
		}
		setupIntent();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		doMsgNotification(intent);
		setIntent(intent);
	}
	
	/**
	 * 初始化各个dataManager
	 */
	private void initDataManager() {
		RecentContactMgr.INSTANCE.init(getApplicationContext());
		RequestMgr.INSTANCE.init(getApplicationContext());
		GroupMgr.INSTANCE.init(getApplicationContext());
		CommonDataManager.getInstance().initManager(getApplicationContext());
		ContactTimeStampMgr.INSTANCE.init(getApplicationContext());
		CreateMeetingManager.getInstance().initManager(getApplicationContext()); //会议机制初始化
		HeadMgr.INSTANCE.init(getApplicationContext());
	}

	private void setupIntent() {
		mTabHost = this.getTabHost();

		TabHost localTabHost = this.mTabHost;

		String firstPage = this.getString(R.string.app_label);
		String sessionPage = this.getString(R.string.session_chat);
		String addressPage = this.getString(R.string.address_label);
		String infoPage = this.getString(R.string.my_info);
		//添加组件
		localTabHost.addTab(buildTabSpec(firstPage, firstPage, R.drawable.sun_index_main_tab_index_normal, indexIntent));
		localTabHost.addTab(buildTabSpec(sessionPage, sessionPage, R.drawable.sun_index_main_tab_session_normal, sesssionIntent));
		localTabHost.addTab(buildTabSpec(addressPage, addressPage, R.drawable.sun_index_main_tab_address_normal, addressIntent));
		localTabHost.addTab(buildTabSpec(infoPage, infoPage, R.drawable.sun_index_main_tab_my_normal, emailIntent));

		int index = SPAgreement.getInstance(this).getInteger(KEY_PAGE_INDEX);
		click_down(index);
	}

	public static final String KEY_PAGE_INDEX = "KEY_PAGE_INDEX";

	/**
	 * [构造TabHost]
	 * 
	 * @param tag
	 *            标签
	 * @param resLabel
	 *            显示Label
	 * @param resIcon
	 *            显示图标
	 * @param content
	 *            具体Intent
	 * @return 构造失败时为null
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, Intent content) {
		try {
			return mTabHost.newTabSpec(tag).setIndicator(resLabel, getResources().getDrawable(resIcon)).setContent(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 处理从通知进入时的跳转
	 */
	private void doMsgNotification(Intent intent) {
		if (intent != null) {
			int from = intent.getIntExtra("from", 0);
			notiManager.cancel(0);
			switch (from) {
				case 1: // from im
					onCheckedChanged(vgSession);
					break;
				case 2: // from meeting
					iswhatch_meetingasstian = true;
					break;
			}
		}
	}

	public void onCheckedChanged(View view) {
		// 先将所有全变成灰色
		for(int i = 0;i < tabImgNormal.length;i++){
			tabImageViewList.get(i).setBackgroundResource(tabImgNormal[i]);
		}
		for(TextView v : tabTextViewList){
			v.setTextColor(getResources().getColor(R.color.main_bottom_tab_unclick_textcolor));
		}

		switch (view.getId()) {
			case R.id.main_vg_tab_index:
				mClickPosition = 0;
				mTabHost.setCurrentTabByTag(this.getString(R.string.app_label));
				ivIndex.setBackgroundResource(R.drawable.sun_index_main_tab_index_press);
				tvTabIndex.setTextColor(getResources().getColor(R.color.title_background));
				break;
			case R.id.main_vg_tab_session:
				mClickPosition = 1;
				mTabHost.setCurrentTabByTag(this.getString(R.string.session_chat));
				ivSession.setBackgroundResource(R.drawable.sun_index_main_tab_session_press);
				tvTabSession.setTextColor(getResources().getColor(R.color.title_background));
				break;
		}
	}

	private void click_down(int position) {
		if (mClickPosition != position) {
			switchBottomButton(mClickPosition, false); // 原先选择的变成灰色
			switchBottomButton(position, true); // 现在选择的变成蓝色
			mClickPosition = position;
			mTabHost.setCurrentTab(position);
		}
	}

	private void switchBottomButton(int position, boolean isLight) {
		if (position != -1) {
			if (isLight) {
				tabImageViewList.get(position).setBackgroundResource(tabImgPress[position]);
				tabTextViewList.get(position).setTextColor(getResources().getColor(R.color.title_background));
			} else {
				tabImageViewList.get(position).setBackgroundResource(tabImgNormal[position]);
				tabTextViewList.get(position).setTextColor(getResources().getColor(R.color.main_bottom_tab_unclick_textcolor));
			}
		}
	}

	/**
	 * [停止服务]
	 */
	private void stopService() {
		Intent serverIntent = new Intent(getApplicationContext(),
				IMService.class);
		stopService(serverIntent);
		XMPPMindBean.DestroyNotificationManager();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IMService.backgroundrun = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		tabImageViewList.clear();
		tabTextViewList.clear();
		tabViewGroupList.clear();
		weizhanMainActivity = null;
		unregisterReceiver(msgReceiver);
		isstart = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void sendbroad() {
		ChatBean chatBean = new ChatBean(this);
		List<ChatEntity> itemlist = chatBean.getChatUserlist();
		int num = chatBean.getChatNum(itemlist);
		if(num == 0){
			num = -1;
		}
		Intent i = new Intent("com.garratia.easync.msgchatoffline");
		i.putExtra("chat_NUM", num);
		sendBroadcast(i);
	}
	
	private int getChatNum(){
		if(!mChatNumMap.containsKey(Agreement.account)){
			return 0;
		}else{
			return mChatNumMap.get(Agreement.account);
		}
	}

	/**
	 * [广播首页会议数量]
	 * 
	 * @param num
	 */
	public void Synchronous_meeting(int num) {
		Intent go = new Intent(index_meetingnum_action);
		go.putExtra("index_meeting_num", num);
		sendBroadcast(go);
	}

	public void clear_info(TextView view, int nums) {
		if (nums <= 0) {
			view.setText("");
			view.setVisibility(View.GONE);
		} else {
			if (nums >= 100) {
				view.setText("N");
			} else {
				view.setText(String.valueOf(nums));
			}
			view.setVisibility(View.VISIBLE);
		}

	}

	public void deal_info(TextView view, int nums) {
		mChatNumMap.put(Agreement.account, nums);
		if (nums <= 0) {
			view.setText("");
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			if (nums >= 100) {
				view.setText("N");
			} else {
				view.setText(String.valueOf(nums));
			}
		}
	}

	public void out_work() {
		WeizhanApplication app = (WeizhanApplication) getApplication();
		app.sLoginMark = false;
		app.isServer = false;
		SettingInfo.Remberitempass(this, "");
		SettingInfo.RemberMypass(this, "");
		SettingInfo.setMyAccount(this, "");
		SPAgreement.getInstance(this).putInt(KEY_PAGE_INDEX, 0);
		Agreement.account = "";
		Intent broadcast = new Intent("com.garratia.easync.loginout");
		sendBroadcast(broadcast);
		RecentContactMgr.INSTANCE.clearCache();
		CreateMeetingManager.getInstance().clear();
		SPAgreement spAgreement = SPAgreement.getInstance(this);
		spAgreement.setPassword("");
		spAgreement.clearStaticCache();
		BitmapUtil.getInstance(this).clearCache(); 
	}

	private void showConflictDialog() {
		out_work();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.force_logout_dialog_title));
		dialog.setMessage(getString(R.string.app_account_force_logout));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.check),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AppMainActivity.this,
								LoginActivity.class);
						startActivity(intent);
						AppMainActivity.this.finish();
					}
				});
		dialog.show();
	}

	private void showUpdateDialog() {
		CommonPopupDialog dialog = new CommonPopupDialog(this, "检测到新版本",
				mUpgradeContent == null ? "新版本能为您带来更好的体验，建议更新"
						: mUpgradeContent, getString(R.string.cancel),
				getString(R.string.update),
				new CommonPopupDialog.CommonPopupDialogListener() {

					@Override
					public void onRightClick(View view) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								String url = CommonDataManager
										.packUpdateURL(getApplicationContext());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										//判断是否系统下载管理器是禁用状态
										int state = getPackageManager()
												.getApplicationEnabledSetting(
														"com.android.providers.downloads");
										if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
												|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
												|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
											Toast.makeText(AppMainActivity.this, "下载管理器不可用，请在（设置-->应用管理-->下载管理器）开启下载管理器",
													Toast.LENGTH_LONG).show();
										}else{
											WeizhanApplication app = (WeizhanApplication) getApplication();
											app.isNowDownloading = true;
											updateByDownloadManager(
													url,
													"正在下载升级包，您可在通知栏里查看下载进度",
													getString(R.string.app_label),
													"bozhan.apk");
										}
									}
								});
							}
						}).start();
					}

					@Override
					public void onLeftClick(View view) {

					}
				});
		dialog.show();
	}


	private DownloadManager downloadManager;

	/**
	 * [通过系统下载管理器下载]
	 * 
	 * @param apkUrl
	 *            需要下载的apk地址
	 * @param toastContent
	 *            下载时候弹出的toast
	 * @param notifyContent
	 *            Notification通知栏内容
	 * @param fileName
	 *            本地文件名称
	 */
	private void updateByDownloadManager(String apkUrl,
			final String toastContent, String notifyContent, String fileName) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppMainActivity.this, toastContent,
						Toast.LENGTH_SHORT).show();
			}
		});
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		try {
			//已存在同名文件则先删除
			File file = new File(CacheTool.getDownloadFilePath(), fileName);
			if(file.exists() && !file.isDirectory()) {
				file.delete();
			}
			downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			request.setDestinationInExternalPublicDir(CacheTool.getDownloadPath(), fileName);
		} catch (IllegalStateException e1) {
			//捕捉操作异常处理
			String reNewPath = CacheTool.getDownloadFilePath();
			if (!TextUtils.isEmpty(reNewPath)) {
				try {
					request.setDestinationInExternalPublicDir(CacheTool.getDownloadPath(), fileName);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		request.setTitle(getString(R.string.app_label));
		request.setDescription(notifyContent);
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
		WeizhanApplication app = (WeizhanApplication) getApplication();
		app.apkFile = new File(Environment.getExternalStoragePublicDirectory(CacheTool.getDownloadPath()), fileName).getAbsolutePath();
		app.downloadId = downloadManager.enqueue(request);
	}

	/**
	 * [下载管理器需要使用的文件夹，不存在则创建]
	 * 
	 * @param folderName
	 *            文件名称
	 * @return 文件夹是否可用
	 */
	boolean addDownloadFolder(String folderName) {
		File folder = Environment.getExternalStoragePublicDirectory(folderName);
		return folder.exists() && folder.isDirectory() ? true : folder.mkdirs();
	}

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//下载的广播
			if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				DownloadManager.Query query = new DownloadManager.Query();
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(downloadId);
				Cursor c = null;
				try {
					c = downloadManager.query(query);
					if (c != null && c.moveToFirst()) {
						int status = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						String fileName = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						if (TextUtils.isEmpty(fileName))
							return;
						switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							break;
						case DownloadManager.STATUS_FAILED:
							//清空该下载
							downloadManager.remove(downloadId);
							Toast.makeText(context,
									fileName + "下载失败",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}else if(action.equals("com.garratia.easync.getalreadyread")){
				try {
					String msg1 = intent.getStringExtra("msg1");
					Message msg = Message.obtain();
					msg.what = UPDATE_MESSAGE;
					msg.obj = msg1;
					shandler.sendMessage(msg);
				} catch (Exception ex) {
				}
			}
			if (action.equals("com.garratia.easync.goimactivity")) {
				onCheckedChanged(vgSession);
			} else if (action.equals("com.garratia.easync.frommeetingmsgsystem")) {
				AppMainActivity.assistantnum = intent.getIntExtra("chat_NUM", 0);
				Synchronous_meeting(AppMainActivity.assistantnum);
			} else if(action.equals("com.garratia.easync.clearfriendtabnum")){
				AppMainActivity.assistantnum = 0;
			} else if(action.equals("com.garratia.easync.clearchattabnum")){
				int num = intent.getIntExtra("num", 0);
				int chatnum = getChatNum();
				chatnum-=num;
				if(chatnum <= 0){
					chatnum = 0;
				}
				clear_info(tvTabSessionNewNum , chatnum);
			} else if (action.equals("com.garratia.easync.msgchatoffline") || action
					.equals("com.garratia.easync.msggroupchatoffline")) {
				int num = intent.getIntExtra("chat_NUM", 1);
				int nums = getChatNum();
				if(nums <= 0){
					nums = 0;
				}
				nums = num + nums;
				deal_info(tvTabSessionNewNum, nums);
				// 用于消息列表显示的数据
				List<ChatEntity> listdata = (ArrayList<ChatEntity>) intent
						.getSerializableExtra("chat_MSG");
				app.offline_msg = listdata;
				app.SERVER_MSG_COUTN = num;
			} else if (action.equals("com.garratia.easync.msgchat")) {
				ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG");
				if(IMService.nomind && IMService.nowusername.endsWith(bean.getUsername())){
					
				}else{
					int nums = getChatNum();
					if(nums <= 0){
						nums = 0;
					}
					nums += 1;
					deal_info(tvTabSessionNewNum, nums);
				}
			} else if(action.equals("com.garratia.easync.msggroupchat")){
				ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG");
				// 消息类型为1时不计数
				if(bean.getMsgtype() == 1)
				{
					
				}
				else{
					if(IMService.nomind && IMService.nowusername.endsWith(bean.getGroupid())){
						
					}else{
						int nums = getChatNum();
						if(nums <= 0){
							nums = 0;
						}
						nums += 1;
						deal_info(tvTabSessionNewNum, nums);
					}
				}
			} else if(action.equals("com.garratia.easync.correttabnum")){
				int nums = intent.getIntExtra("num", 0);
				deal_info(tvTabSessionNewNum, nums);
			} else if(action.equals("com.garratia.easync.conflict")){
				showConflictDialog();
			} else if(action.equals("com.garratia.qixinim.killallactivity")){
				out_work();
			} else if(action.equals("com.garratia.easync.infoemail")){
				
			} else if(action.equals("com.garratia.easync.exitmsgchatgroup")){
				mChatNumMap.put(Agreement.account, 0);
				sendbroad();
			}
		}
	};

	private static final String mCreditPlatFormFileName = "xinyong.apk";

	private void dealwithServerUserInfo(CodeInfo bean) {
		// 保存昵称
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_NAME_POST, bean.getName());
		// 保存邮箱
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_EMAIL_POST, bean.getEmail());
		// 保存手机
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_PHONE_POST, bean.getMobile());
		ShareTool.getShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_PHONE_POST);
		// 保存职务
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_POSITION_POST, bean.getPosition());
		// 保存身份证
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_ID_POST, bean.getIdCard());
		// 保存公司
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_COMPANY_POST, bean.getCompany());
		// 存储联系电话
		ArrayList<String> list = new ArrayList<String>();
		list.add(bean.getTel());
		ShareTool.saveMyPhoneList(this, ShareTool.FILE_USER_INFO, list);
		// 存储传真
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_FAX_POST, bean.getFax());
		// 存储地址
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_ADDRESS_POST, bean.getAddress());
		// 存储邮政编码
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_POSTCODE_POST, bean.getPostCode());
		//存储是否绑定手机
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_BOUND_MOBILE_POST, bean.getIsBoundMobile());

		//用户发信手机是否确认
		if(bean.getIsBoundMobile().equals("0")) {
			showBoundMobileDialog();
		}
		SPAgreement.getInstance(this).putBoolean("%s_KEY_IS_BOUND", bean.getIsBoundMobile().equals("1"));
	}

	/**
	 * [绑定手机和验证码]
	 */
	private void showBoundMobileDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialogUpload);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_user_info_check);

		dialog.findViewById(R.id.dialog_user_info_check_close).setVisibility(View.GONE);
		String mobile = ShareTool.getShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_PHONE_POST);
		TextView tvInfo = ((TextView) dialog.findViewById(R.id.user_info_dialog_bound_mobile_tv_info));
		if(mobile.length() == 11) {
			String codeMobile = getString(R.string.user_info_dialog_bound_mobile, mobile.subSequence(0, 3) + "****" + mobile.substring(7, 11));
			tvInfo.setText(codeMobile);
		} else {
			String codeMobile = getString(R.string.user_info_dialog_bound_mobile, "");
			tvInfo.setText(codeMobile);
		}

		dialog.findViewById(R.id.dialog_user_info_check_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(AppMainActivity.this, PhoneActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 10:
				//退出用户
				if(resultCode != RESULT_OK) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra(EXTRA_UN_BOUND_MOBILE, true);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	public static final String EXTRA_UN_BOUND_MOBILE = "unBoundMobile";

	/**声音提醒*/

	public void soundRemind(String tickerText,String contentText,int noti_type){

		// 设置参数

		Notification notify = new Notification();
		notify.icon = R.drawable.logo;
		notify.tickerText = tickerText;
		notify.defaults = Notification.DEFAULT_SOUND;
		notify.defaults = Notification.DEFAULT_VIBRATE;
		notify.defaults = Notification.DEFAULT_ALL;
		notify.when = System.currentTimeMillis();
		notify.number++;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// 增加打开app
		Intent toLaunch = new Intent(this,
				AppMainActivity.class);
		PendingIntent intentBack = PendingIntent.getActivity(
				this, 0, toLaunch, 0);
		notify.setLatestEventInfo(this, "点击查看", contentText,
				intentBack);
		notifier.notify(noti_type, notify);

	}

}
