/*
 * Organization group node, marked as a group through the superclass constructor, with a parent id,
 * head-office and leaf flags, and static HTTP calls that fetch group data. Each request builds a
 * code by passing a string of the device IMEI and membership number to MD5.getMD5 (getMyGroupList
 * also appends the password). It puts these values in the query string and hands the URL to
 * CustomHttpUtils with a request code, so a shared callback can tell the responses apart.
 */
package reconstruction.model.address;

import android.content.Context;
import android.text.TextUtils;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

/**
 * 组织架构javaBean
 */
public class GroupBean extends BaseAddressBookBean{

	private static final long serialVersionUID = 8L;

	/** 更高级的组织ID */
	private String higerAuthoritiesId;

	/** 是否是总公司，True表示是 */
	private boolean isHeadOffice;
	
	/** 是否是叶子节点 */
	private boolean isLeaf;
	
	
	public String getHigerAuthoritiesId() {
		return higerAuthoritiesId;
	}

	public void setHigerAuthoritiesId(String higerAuthoritiesId) {
		this.higerAuthoritiesId = higerAuthoritiesId;
	}

	public boolean isHeadOffice() {
		return isHeadOffice;
	}

	public void setHeadOffice(boolean isHeadOffice) {
		this.isHeadOffice = isHeadOffice;
	}

	
	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public GroupBean(String id, String name, String higerAuthoritiesId,int type,
			boolean isHeadOffice, boolean isLeaf) {
		// Passes true for the group flag, so every GroupBean built here counts as a group.
		super(id,name,true,type);
		this.higerAuthoritiesId = higerAuthoritiesId;
		this.isHeadOffice = isHeadOffice;
		this.isLeaf = isLeaf;
	
	}

	/**
	 * Leaves every field at its default.
	 */
	public GroupBean() {
	}

	/**
	 * 获取获取隐藏群组
	 */
	public static void getGroupHiddenListhttp(Context context, CallBack<String> callBack) {
		String imei = DeviceUtils.getImei(context);
		String mMembershipNum = SPAgreement.getInstance(context)
				.getMembershipNum();
		// The hashed text repeats the imei and username query parameters in the same order.
		String code = MD5.getMD5("imei=" + imei + "&username="
				+ mMembershipNum);
		
		String url = String
				.format("http://im-server.example/SunInterface/getHiddenGroupList.do?imei=%s&username=%s&version=1.10.2.10.0&code=%s",
						imei, mMembershipNum, code);
		new CustomHttpUtils<String>(context).httpGet(url, GET_HIDDEN_GROUP_LIST, callBack);
	
	}

	/**
	 * 获取获取我的群聊列表
	 * 
	 */
	public static void getMyGroupList(Context context, int mType,
			CallBack<String> callBack) {

		String imei = DeviceUtils.getImei(context);
		String mMembershipNum = SPAgreement.getInstance(context)
				.getMembershipNum();
		// The password is appended directly after the membership number with no separator.
		String code = MD5.getMD5("imei=" + imei + "&username="
				+ mMembershipNum + ""
				+ SPAgreement.getInstance(context).getPassWord());
		String url = String.format(
				"http://im-server.example/SunInterface/getMyGroupInfo.do?imei=%s&username=%s&gtype=%s&code=%s&version=1.10.2.10.0", imei, mMembershipNum,
				mType, code);
		new CustomHttpUtils<String>(context).httpGet(url, GET_MYGROUP_LIST,
				callBack);
	}

	/**
	 * 根据公司ID获取组织架构
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void getGroupList(final Context context, int type,
			String companyId, CallBack<String> callBack) {

		// Null becomes empty, because String.format writes a null argument as the text "null".
		if (TextUtils.isEmpty(companyId)) {
			companyId = "";
		}
		String imei = DeviceUtils.getImei(context);
		String mMembershipNum = SPAgreement.getInstance(context)
				.getMembershipNum();
		String code = MD5.getMD5("imei=" + imei + "&username="
				+ mMembershipNum);

		String url = String
				.format("http://im-server.example/SunInterface/getOrganizationListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&version=1.10.2.10.0",
						imei, mMembershipNum, code, type == 0 ? ""
								: String.valueOf(type), companyId);
		// Tagged GET_GROUP_LIST so the callback can recognize this response.
		new CustomHttpUtils<String>(context).httpGet(url, GET_GROUP_LIST,
				callBack);
	}
}
