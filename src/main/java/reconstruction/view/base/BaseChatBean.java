/*
 * Chat-list entry that adds a last chat time and an unread count to a contact, and issues the
 * request that fetches the chat list. getChatList signs the request with an MD5 of the device
 * IMEI, the stored membership number and the stored password, and hands the GET result to the
 * callback.
 */
package reconstruction.view.base;

import android.content.Context;

import java.io.Serializable;

import reconstruction.model.chat.BaseContactBean;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class BaseChatBean extends BaseContactBean implements Serializable{

	private static final long  serialVersionUID=2L;
	// 最后一次交流的时间
	private long chatTime;
	// 未读消息数
	private int unReadNum;

	public long getChatTime() {
		return chatTime;
	}

	public void setChatTime(long chatTime) {
		this.chatTime = chatTime;
	}

	/**
	 * Types 1 through 5 count as group chats and any other value does not; the check uses only the
	 * argument, not this bean's state.
	 */
	public boolean isGroupChat(int type) {
		boolean isGroup=false;
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			isGroup=true;
			break;
		default:
			break;
		}
		return isGroup;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public BaseChatBean() {
		super();
	}

	/**
	 * Constructor 
	 * @param id
	 * @param name
	 * @param type
	 * @param isGroup
	 */
	public BaseChatBean(String id,String name ,int type,boolean isGroup) {
		// The parent takes isGroup before type, the reverse of this constructor's order.
		super(id,name,isGroup,type);
	}

	/**
	 * Method for getChatList 获取聊天列表接口
	 * @param context
	 * @param callback
	 * @return void
	 */
	public void getChatList(Context context, CallBack<String> callback) {
		SPAgreement spAgreement = SPAgreement.getInstance(context);
		String imei = DeviceUtils.getImei(context);
		String code = MD5.getMD5("imei=" + imei + "&username=" + spAgreement.getMembershipNum() + "&pwd="
				+ spAgreement.getPassWord());
		String url = String.format("http://chat.example/SunInterface/getglist.do?imei=%s&username=%s&version=1.10.2.10.0&code=%s",
				imei, spAgreement.getMembershipNum(), code);
		new CustomHttpUtils<String>(context).httpGet(url, callback);
	}

}
