package com.garratia.sun.common;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garratia.components.CommonDataManager;
import com.garratia.components.CreateMeetingManager;
import com.garratia.components.GroupMgr;
import com.garratia.components.HeadMgr;
import com.garratia.components.RecentContactMgr;
import com.garratia.components.RequestMgr;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.entity.ServerListEntity;
import com.garratia.util.ShareTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder for login, unread-count and download state. The static instance is assigned
 * in onCreate, so getInstance() returns null before the application is created.
 */
public class WeizhanApplication extends Application
{
	public static final String strKey = "YOUR_MAP_API_KEY";
	public static String LOG_TAG = "debug";

	// 定位到是否座席
	public boolean sLoginMark = false;

	public boolean isServer = false;

	public static Context context;

	public static boolean isSessionListRefresh = false;
	  
	public long downloadId;

	// 当前登录用户信息
	public ContentValues userInfo = new ContentValues();

	/** 当前登陆坐席会话ID **/
	public String SSESSIONID = "";
	/** 服务器序号 **/
	public String SERVERNO = "";

	/** 客户号 **/
	public String CLIENTNO = "";

	public String FROMUSERNAME = "";

	// 未处理离线会话消息总数
	public int SERVER_MSG_COUTN = 0;

	public List<ChatEntity> offline_msg = new ArrayList<ChatEntity>();
	// 待处理会话用户列表
	public List<ServerListEntity> listum = new ArrayList<ServerListEntity>();

	// 按用户编号区分未读信息数仓
	public Map<String, Integer> count = new HashMap<String, Integer>();

	/** 上次该用户未阅读消息数 **/
	public Map<String, Integer> LASTCOUNT = new HashMap<String, Integer>();
	/** 当前该用户消息未阅读数 **/
	public Map<String, Integer> THISCOUNT = new HashMap<String, Integer>();
	// 按会话ID区分
	public Map<String, Integer> RCCOUNT = new HashMap<String, Integer>();

	public Map<String, String> RCMSG = new HashMap<String, String>();
	public Map<String, String> RCTIME = new HashMap<String, String>();

	// 首次进入设置用户时记录条目数
	public int ICOUNT = 0;

	/** 第二次进入设置用户时判断增加条目数 **/
	public int NEWI = 0;

	// 用于断网时判断是否可用标识
	public boolean CONFLICT = false;

	/**
	 * Returns "0.0.0" when the package info lookup fails.
	 */
	public String getVersion() {
		String version = "0.0.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
               version = pInfo.versionName;
               return version;
           } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return version;
	}
	
	// 记录是否已检测网络
	boolean isChecknet = false;

	public boolean isConnect() {
		return false;
	}

	public void setChecknet(boolean isChecknet) {
		this.isChecknet = isChecknet;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The shared ImageLoader is configured once here, before any component requests an image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		instance = this;
		context = getApplicationContext();
		// Each manager singleton gets the application context, which lives as long as the process,
		// rather than an activity context.
		CreateMeetingManager.getInstance().context = getApplicationContext();
		CommonDataManager.getInstance().context = getApplicationContext();
		GroupMgr.INSTANCE.context = getApplicationContext();
		HeadMgr.INSTANCE.context = getApplicationContext();
		RecentContactMgr.INSTANCE.context = getApplicationContext();
		RequestMgr.INSTANCE.context = getApplicationContext();
	}
	
	public void showToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	private static WeizhanApplication instance;

	public static WeizhanApplication getInstance() {
		return instance;
	}
	
	//模块内需要缓存的变量
	private List<String> slienceGroupIdList = new ArrayList<String>();
	
	/**
	 * Replaces the cached muted-group ids with those stored for this user. Duplicates are dropped
	 * and the stored order is kept.
	 */
	public void loadGroupSlienceList(String userName) {
		List<String> list = ShareTool.getGroupSlienceList(instance, userName);
		slienceGroupIdList.removeAll(slienceGroupIdList);
		slienceGroupIdList.clear();
		for (String id : list) {
			if (!slienceGroupIdList.contains(id)) {
				slienceGroupIdList.add(id);
			}
		}
	}
	
	public boolean isGroupSlience(String groupId) {
		if (slienceGroupIdList == null) {
			return false;
		}
		return slienceGroupIdList.contains(groupId);
	}
	
	/**
	 * Muting persists through ShareTool only when the id is new to the cache. Unmuting changes
	 * only the in-memory list.
	 */
	public void addGroupSlienceItem(Context context, String groupId, boolean isSlience) {
		if (isSlience) {
			if (!slienceGroupIdList.contains(groupId)) {
				slienceGroupIdList.add(groupId);
				String userName = Agreement.getaccount(context);
				ShareTool.addGroupSlienceItem(context, groupId, userName, isSlience);
			}
		} else {
			slienceGroupIdList.remove(groupId);
		}
	}

	public String apkFile="";
	public boolean isNowDownloading=false;
}
