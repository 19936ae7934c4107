/*
 * Public-account entry stored as a staff bean with two follow flags, plus an HTTP request for the
 * account's public-account list. The request puts only the membership number in the query and tags
 * the response with GET_PUBLIC_NUM_LIST for the shared callback.
 */
package reconstruction.model.address;

import android.content.Context;

import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class PublicNumBean extends StaffBean {

	private static final long serialVersionUID = 8L;

	/** 是否是关注的，True表示关注 */
	private boolean isActiveInterest;

	/** 是否是关注的，True表示关注 */
	private boolean isAttention;

	public boolean isActiveInterest() {
		return isActiveInterest;
	}

	public void setActiveInterest(boolean isActiveInterest) {
		this.isActiveInterest = isActiveInterest;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public PublicNumBean(String mPublicId, String mPublicName,
			String mPublicMemberNum,int type, boolean isActiveInterest, boolean isAttention) {
		// Reuses the StaffBean fields, mapping the public account's id, name and member number
		// onto them.
		super(mPublicId, mPublicName, mPublicMemberNum, null,type);
		this.isActiveInterest = isActiveInterest;
		this.isAttention = isAttention;
	}
	
	/**
	 * 获取公众号列表
	 */
	public static void getPublicNumList(Context context, CallBack<String> callBack) {
		// Unlike the GroupBean requests, this sends no IMEI or signing code, only the membership
		// number.
		String url = String.format("http://im-server.example/SunInterface/getPublicAccount.do?username=%s", SPAgreement.getInstance(context).getMembershipNum());
		new CustomHttpUtils<String>(context).httpGet(url, GET_PUBLIC_NUM_LIST, callBack);
	}

}
