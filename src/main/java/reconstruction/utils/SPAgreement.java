/*
 * Wraps one private SharedPreferences file named by USER_INFO behind a lazily created singleton,
 * with typed getters and setters for login, chat, panel and error state. Every read and write goes
 * through getSPKey. It replaces a %s in the key with the current membership number, so those
 * entries are kept per user, while keys without %s are shared by all users. The membership number
 * is cached in a static field and loaded on demand from the unprefixed MEMBERSHIP_NUM key. Call
 * getInstance before any other method, and again after clearStaticCache, because the preferences
 * handle is static and only the constructor sets it.
 */
package reconstruction.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import reconstruction.utils.enumerate.ChatTextSizeType;

/**
 * 当前类是SharedPreferences协议类
 * <p>
 */
public class SPAgreement {
	public static SPAgreement mAgreement = null;
	public static final String USER_INFO = "user_info";
	private static final String LOGIN_ACCOUNT = "%s_login_account";
	private static final String PASSWORD = "%s_password";
	private static final String USER_NAME = "%s_userName";
	private static final String BOUND_MOBILE_NUM = "%s_mobileNum";
	private static final String MEMBERSHIP_NUM = "membership_num";
	private static final String FONT_SIZE = "%s_fontSize";// 字体大小
	private static final String ERROR_INFO = "error_info";// 记录上次回复错误消息
	private static final String ERROR_USER_NAME = "error_userName";// 对哪个用户进行记录
	private static final String OPENFIRE_IP = "%s_openfireIP";
	private static final String CHAT_NUM = "%s_CHAT_NUM";
	private static final String USER_INFO_PHONE_OFFICE_POST = "%s_USER_INFO_PHONE_OFFICE_POST";
	/**
	 * Shared by all accessors and set only in the constructor; it stays null after
	 * clearStaticCache until getInstance runs again.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * In-memory copy of the current membership number, which getSPKey uses for every placeholder
	 * key; an empty value forces a reload from preferences.
	 */
	private static String membershipNum;
	private static final String PLACEHOLDER = "%s";
	/**
	 * Unlike most keys above, these panel keys carry no %s, so one value is shared by every user
	 * on the device.
	 */
	private String MEMBERSHIP_MANAGER = "isManager";
	private String MEMBERSHIP_PANEL_USERNAME = "panel_username";
	private String MEMBERSHIP_PANEL_GROUPID = "panel_groupid";
	private String MEMBERSHIP_PANEL_ISHAVEINDEX = "panel_ishaveindex";
	private String MEMBERSHIP_PANEL_GROUPNAME = "panel_groupname";
	private String MEMBERSHIP_PANEL_GROUPQIDONG = "panel_groupqidong";
	private SPAgreement(Context context) {
		// Uses the application context so the singleton does not keep the calling component alive.
		mSharedPreferences = context.getApplicationContext()
				.getSharedPreferences(USER_INFO, context.MODE_PRIVATE);
	}

	public static SPAgreement getInstance(Context context) {
		if (mAgreement == null) {
			mAgreement = new SPAgreement(context);
		}
		return mAgreement;
	}

	/**
	 * 清除SharedPreferences
	 */
	public void deleteSharedPreferences() {
		// Removes every key for every user, but the cached membershipNum stays in memory, so
		// getMembershipNum keeps returning the old number until clearStaticCache or
		// setMembershipNum runs.
		mSharedPreferences.edit().clear().commit();
	}

	/**
	 * 获取openfire分配的IP
	 * 
	 * @return
	 */
	public String getOpenfireIp() {
		// Zero is the getLong default, meaning no IP was ever stored for this user.
		long updateTime = getOpenfireIPUpdateTime();
		if (updateTime == 0) {
			return null;
		}
		// The stored IP is returned only on the day it was saved; on any later day the caller gets
		// null and must fetch a new one.
		if (DateTool.isToday(new Date(updateTime))) {
			return getString(OPENFIRE_IP);
		}
		return null;
	}

	/**
	 * 设置openfireIp
	 * 
	 * @param ip
	 */
	public void setOpenfireIp(String ip) {

		putString(OPENFIRE_IP, ip);
		setOpenfireIPUpdateTime();

	}

	public void setUnreadChatNum(int chatNum) {
		putInt(CHAT_NUM, chatNum);
	}

	public int getUnreadchatNum() {
		// Returns -1, the getInteger default, when no count has been stored for this user.
		return getInteger(CHAT_NUM);
	}

	private void setOpenfireIPUpdateTime() {
		putLong("%s_ipUpdateTime", new Date().getTime());
	}

	private long getOpenfireIPUpdateTime() {
		return getLong("%s_ipUpdateTime");
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的membershipNum的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 获取当前用户的membershipNum
	 * 
	 * @return
	 */
	public String getMembershipNum() {
		// Serves the cached value when present; otherwise it reads MEMBERSHIP_NUM. That key must
		// never contain %s, because getSPKey calls back into this method and a placeholder there
		// would recurse without end. When nothing is stored the result is an empty string, not
		// null.
		if (!TextUtils.isEmpty(membershipNum)) {
			return membershipNum;
		} else {
			membershipNum = getString(MEMBERSHIP_NUM);
			return membershipNum;
		}
	}
	
	/**
	 * 移动考勤签到使用
	 * @return
	 */
	public String getCloudCheckCompanyId(String company){
		String companyId = null;
		// The argument itself is the key. The stored value holds fields joined by '&', e.g.
		// "42&Main Road" yields "42"; a missing value, an empty value or an empty first field
		// yields null.
		String CompanyIdAddress = getString(company);
		if (!TextUtils.isEmpty(CompanyIdAddress)) {
			String[] parms = CompanyIdAddress.split("&");
			if (parms.length!=0&&!TextUtils.isEmpty(parms[0])) {
				companyId = parms[0];
			}
		}
		return companyId;
	}

	/**
	 * 清除SPAgreement在内存中缓存的数据。注意该方法不是清除SP。而是清除在内存中缓存的SP对应的数据
	 */
	public void clearStaticCache() {
		// Only drops in-memory state and leaves the file untouched; a caller holding the old
		// instance must call getInstance again before any read or write.
		membershipNum = null;
		mSharedPreferences = null;
		mAgreement = null;
	}

	/**
	 * 设置当前用户的membershipNum
	 */
	public void setMembershipNum(String num) {
		// Updating the cache first means later per-user keys resolve to the new number at once;
		// MEMBERSHIP_NUM has no %s, so the number itself is stored under one shared key.
		membershipNum = num;
		putString(MEMBERSHIP_NUM, num);
	}

	public void setisManager(Boolean isManager) {
		putBoolean(MEMBERSHIP_MANAGER, isManager);
	}

	public Boolean getisManager() {
		return getBoolean(MEMBERSHIP_MANAGER);
	}
	
	//新增面板账户
	
	public void setPanelUsername(String username) {
		putString(MEMBERSHIP_PANEL_USERNAME, username);
	}
	
	public String getPanelUsername() {
		return getString(MEMBERSHIP_PANEL_USERNAME);
	}
		
	//面板群组名称
	public void setPanelGroupname(String groupName) {
		putString(MEMBERSHIP_PANEL_GROUPNAME, groupName);
	}
	
	public String getPanelGroupname() {
		return getString(MEMBERSHIP_PANEL_GROUPNAME);
	}
	
	//面板群组是否有按钮下次直接进群组
	
	
	public void setPanelisHaveIndex(String isHaveIndex) {
		putString(MEMBERSHIP_PANEL_ISHAVEINDEX, isHaveIndex);
	}
	
	public String getPanelisHaveIndex() {
		return getString(MEMBERSHIP_PANEL_ISHAVEINDEX);
	}
	
	// 暂存面板群组ID
	public void setPanelGroupId(String groupId) {
		putString(MEMBERSHIP_PANEL_GROUPID, groupId);
	}
	
	public String getPanelGroupId() {
		return getString(MEMBERSHIP_PANEL_GROUPID);
	}
	
	//面板群启动用 需要登陆的情况下登陆完毕需要发启动按钮
	public void setPanelGroupQiDong(String state) {
		putString(MEMBERSHIP_PANEL_GROUPQIDONG, state);
	}
	public String getPanelGroupIdQiDong() {
		return getString(MEMBERSHIP_PANEL_GROUPQIDONG);
	}	
	
	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的fontSize的读写器
	// 字体控制
	// ///////////////////////////////////////////////////////////////////////////
	public void setFontSize(int size) {
		putInt(FONT_SIZE, size);
	}

	public int getFontSize() {
		// Falls back to the small chat text size when this user has no stored value.
		return mSharedPreferences.getInt(getSPKey(FONT_SIZE),
				ChatTextSizeType.SMALL.getValue());
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的errorInfo的增删查器
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void clearErrorInfo() {
		// Both entries are removed in one commit, so the error text and its user are cleared
		// together.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(ERROR_INFO);
		editor.remove(ERROR_USER_NAME);
		editor.commit();
	}

	public void setErrorInfo(String errorInfo) {
		putString(ERROR_INFO, errorInfo);
	}

	public String getErrorInfo() {
		// Reads the key directly and defaults to null rather than the empty string getString would
		// return.
		return mSharedPreferences.getString(ERROR_INFO, null);
	}

	/**
	 * 统一记录错误信息时的用户名，默认记录为当前登录用户membershipNum
	 * 
	 * @param membershipNum
	 */
	public void setErrorNum(String membershipNum) {
		putString(ERROR_USER_NAME, membershipNum);
	}

	public String getErrorNum() {
		// When no user was recorded for the error, the current membership number is returned
		// instead.
		return mSharedPreferences.getString(ERROR_USER_NAME, getMembershipNum());
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的userName的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 设置用户名
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		putString(USER_NAME, userName);
	}

	public String getUserName() {
		return getString(USER_NAME);
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的boundMobileNum的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 设置绑定手机号码
	 * 
	 * @param mobileNum
	 */
	public void setBoundMobileNum(String mobileNum) {
		putString(BOUND_MOBILE_NUM, mobileNum);
	}

	public String getBoundMobileNum() {
		return getString(BOUND_MOBILE_NUM);
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的loginAccount的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 获取登录账号
	 * 
	 * @return
	 */
	public String getLoginAccount() {
		return getString(LOGIN_ACCOUNT);
	}

	/**
	 * 设置登录账号
	 * 
	 * @param loginAccount
	 *            登录账号
	 */
	public void setLoginAccount(String loginAccount) {
		putString(LOGIN_ACCOUNT, loginAccount);
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的password的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	public String getPassWord() {
		return getString(PASSWORD);
	}

	public void setPassword(String password) {
		// Stores an MD5 hash, or an empty string for null or empty input, so getPassWord returns
		// the hash and never the plain text.
		putString(PASSWORD, TextUtils.isEmpty(password) ? "" : MD5
				.getMD5(password));
	}
	public void setMysuccess(boolean loginState) {
		putBoolean("loginState",loginState);
	}
	// ///////////////////////////////////////////////////////////////////////////
	//
	// SharedPreferences的LastUpdated的读写器
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void setLastUpdated(Context context, String updateTime) {
		// The key is the Class toString, "class " plus the fully qualified name, so each screen
		// class keeps its own value, shared by all users.
		putString(context.getClass().toString(), updateTime);
	}

	public String getLastUpdated(Context context) {
		return getString(context.getClass().toString());
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// 以下是SharedPreferences操作的基本方法
	//
	// ///////////////////////////////////////////////////////////////////////////
//	模块级别的 SharePreference 数据协议，提供获取，保存工具方法
	
	/**
	 * 保存字符串类型到SharedPreferences中
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return
	 */
	public boolean putString(String key, String value) {
		// commit writes synchronously and returns whether the write succeeded; the other put
		// methods also commit but discard that result.
		return mSharedPreferences.edit().putString(getSPKey(key), value)
				.commit();
	}

	public void putLong(String key, long value) {
		mSharedPreferences.edit().putLong(getSPKey(key), value).commit();
	}

	/**
	 * 获取字符串类型的Shared
	 * 
	 * @param key
	 *            键
	 * @return
	 */
	public String getString(String key) {
		return mSharedPreferences.getString(getSPKey(key), "");
	}

	public long getLong(String key) {
		return mSharedPreferences.getLong(getSPKey(key), 0l);
	}

	/**
	 * Missing ints read as -1, while missing strings read as "", longs as 0 and booleans as false.
	 */
	public int getInteger(String key) {
		return mSharedPreferences.getInt(getSPKey(key), -1);
	}

	public void putInt(String key, int value) {
		mSharedPreferences.edit().putInt(getSPKey(key), value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(getSPKey(key),value).commit();
	}
	public boolean getBoolean(String key) {
		return mSharedPreferences.getBoolean(getSPKey(key),false);
	}

	/**
	 * 获取SP在当前内存中对应的key。该方法的作用是如果我key需要%s占位符
	 * 如%s_USER_INFO_PHONE_OFFICE_POST，需要替换%s
	 * @param key
	 * @return
	 */
	private String getSPKey(String key) {
		// Only keys containing %s are formatted. With membership number "1001", "%s_fontSize"
		// becomes "1001_fontSize"; with no stored number it becomes "_fontSize", one key shared
		// whenever the number is empty.
		if (!TextUtils.isEmpty(key) && key.contains(PLACEHOLDER)) {
			return String.format(Locale.CHINA, key, getMembershipNum());
		} else {
			return key;
		}
	}

	public void saveMyPhoneList(List<String> phoneList) {
		StringBuilder stringBuilder = new StringBuilder();
		// Joins entries with '&' and no trailing separator, e.g. ["123","456"] becomes "123&456";
		// an empty list stores "". An entry containing '&' comes back split in two.
		for (int i = 0; i < phoneList.size(); i++) {
			stringBuilder.append(phoneList.get(i));
			if (i != phoneList.size() - 1) {
				stringBuilder.append("&");
			}
		}
		putString(USER_INFO_PHONE_OFFICE_POST, stringBuilder.toString());
	}

	public List<String> getMyPhoneList() {
		List<String> phones = new ArrayList<String>();
		String phonesText = getString(USER_INFO_PHONE_OFFICE_POST);
		// Text without '&' comes back as a one-element list, so a single number survives, but an
		// unset value also yields one empty string; empty segments from split are skipped.
		if (phonesText != null && phonesText.contains("&")) {
			String[] phoneArray = phonesText.split("&");
			for (String phone : phoneArray) {
				if (phone.length() > 0) {
					phones.add(phone);
				}
			}
		} else
			phones.add(phonesText);
		return phones;
	}
	

}
