/*
 * Holds the shared result of many API calls, with code, info and result first and the login and
 * profile fields after them. Several fields, such as id, username, upgrade and the update times,
 * have only setters here, so they can be filled but not read back through this class. The static
 * getCodeInfo builds an instance from the locally saved profile rather than from a response. It
 * reads the current account and looks up each field under that account's key in the user-info
 * preference file.
 */
package jsondata.result;

import android.content.Context;

import com.garratia.mytools.Agreement;
import com.garratia.util.ShareTool;

import java.util.HashMap;

/**
 * 接口的通用结果：code、info、result，以及登录、个人信息等接口附带的字段
 */
public class CodeInfo {

	private int code;
	private String info;
	private int result;
	private String id;
	private String username;
	private String name;
	private String mobile;
	private String tel;
	private String email;
	private String fax;
	private String company;
	private String position;
	private String address;
	private String postCode;
	private String idCard;
	/** 是否已绑定手机："1" 是，"0" 否 */
	private String isBoundMobile;
	private int index_pic;
	private int upgrade;
	private String upgradeContent;
	private int maxgroupnum;
	private int offlinemsgmind;
	private int isCreateGroup;
	private String isOpenCompany;
	private String userupdatetime;
	private String orgupdatetime;
	/** 附带的其它值，如 jsessionid */
	private HashMap<String, String> valueMap;

	/**
	 * 读取本地保存的当前账号个人信息（AppMainActivity 从服务器取得后保存在 ShareTool.FILE_USER_INFO 中）
	 */
	public static CodeInfo getCodeInfo(Context context) {
		// Each profile key is the account followed by a fixed suffix, so profiles saved for
		// different accounts sit under different keys. For account "u1", the name is read under
		// "u1" plus KEY_USER_INFO_NAME_POST.
		String account = Agreement.getaccount(context);
		// Only profile fields are filled; code, info, result and the other response fields keep
		// their defaults of 0 or null.
		CodeInfo c = new CodeInfo();
		c.name = get(context, account + ShareTool.KEY_USER_INFO_NAME_POST);
		c.email = get(context, account + ShareTool.KEY_USER_INFO_EMAIL_POST);
		c.mobile = get(context, account + ShareTool.KEY_USER_INFO_PHONE_POST);
		c.position = get(context, account + ShareTool.KEY_USER_INFO_POSITION_POST);
		c.idCard = get(context, account + ShareTool.KEY_USER_INFO_ID_POST);
		c.company = get(context, account + ShareTool.KEY_USER_INFO_COMPANY_POST);
		// Unlike the other fields, tel is not read by an account-prefixed key: it is the first
		// entry of the phone list stored in the user-info file.
		c.tel = ShareTool.getMyPhoneList(context, ShareTool.FILE_USER_INFO).get(0);
		c.fax = get(context, account + ShareTool.KEY_USER_INFO_FAX_POST);
		c.address = get(context, account + ShareTool.KEY_USER_INFO_ADDRESS_POST);
		c.postCode = get(context, account + ShareTool.KEY_USER_INFO_POSTCODE_POST);
		// 还没从服务器取过（新登录）时按未绑定算，AppMainActivity 据此去取个人信息
		c.isBoundMobile = get(context, account + ShareTool.KEY_USER_INFO_BOUND_MOBILE_POST).isEmpty() ? "0" : get(context, account + ShareTool.KEY_USER_INFO_BOUND_MOBILE_POST);
		return c;
	}

	/**
	 * Reads one string from ShareTool.FILE_USER_INFO under the given full key; every field in
	 * getCodeInfo except tel goes through this lookup.
	 */
	private static String get(Context context, String key) {
		return ShareTool.getShareStr(context, ShareTool.FILE_USER_INFO, key);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIsBoundMobile() {
		return isBoundMobile;
	}

	public void setIsBoundMobile(String isBoundMobile) {
		this.isBoundMobile = isBoundMobile;
	}

	public int getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(int index_pic) {
		this.index_pic = index_pic;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}

	public void setUpgradeContent(String upgradeContent) {
		this.upgradeContent = upgradeContent;
	}

	public void setMaxgroupnum(int maxgroupnum) {
		this.maxgroupnum = maxgroupnum;
	}

	public void setOfflinemsgmind(int offlinemsgmind) {
		this.offlinemsgmind = offlinemsgmind;
	}

	public void setIsCreateGroup(int isCreateGroup) {
		this.isCreateGroup = isCreateGroup;
	}

	public void setIsOpenCompany(String isOpenCompany) {
		this.isOpenCompany = isOpenCompany;
	}

	public void setUserupdatetime(String userupdatetime) {
		this.userupdatetime = userupdatetime;
	}

	public void setOrgupdatetime(String orgupdatetime) {
		this.orgupdatetime = orgupdatetime;
	}

	public HashMap<String, String> getValueMap() {
		return valueMap;
	}

	public void setValueMap(HashMap<String, String> valueMap) {
		this.valueMap = valueMap;
	}
}
