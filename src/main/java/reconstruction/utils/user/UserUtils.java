/*
 * Requests a member's personal information over HTTP through one shared CustomHttpUtils set to
 * refresh. The query is signed with an MD5 of the device IMEI, the membership number and the ID.
 */
package reconstruction.utils.user;

import android.content.Context;
import android.text.TextUtils;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class UserUtils extends HeadPortraitUtil {

	/**
	 * Request code handed to httpGet together with the URL and callback.
	 */
	public final static int REQUEST_USER_INFO = 536870913;

	private Context mContext;
	private CustomHttpUtils<String> mHttpUtils;

	private static UserUtils mUserUtils;

	private UserUtils(Context context) {
		mContext = context.getApplicationContext();
		mHttpUtils = new CustomHttpUtils<String>(mContext);
		mHttpUtils.setRefresh(true); // 设置重新刷新网络
	}

	/** 单例 */
	public static synchronized UserUtils getInstance(Context context) {
		if (mUserUtils == null) {
			mUserUtils = new UserUtils(context);
		}
		return mUserUtils;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param membershipNum
	 *            会员号
	 * @param id
	 *            身份证
	 * @param callBack
	 *            回调函数
	 */
	public void getUserInfo(String membershipNum, String id, CallBack<String> callBack) {

		// Nothing is sent, and the callback is not called, when either the membership number or
		// the ID is null or empty.
		if (!TextUtils.isEmpty(membershipNum) && !TextUtils.isEmpty(id)) {
			String imei = DeviceUtils.getImei(mContext);
			// The code parameter is the MD5 of the imei, username and id pairs, joined in the same
			// order that the URL uses.
			String md5 = MD5.getMD5(String.format("imei=%s&username=%s&id=%s",
					imei, membershipNum, id));
			String url = String
					.format("http://ims.example/SunInterface/getPersonalInfo.do?imei=%s&username=%s&id=%s&code=%s&version=1.10.2.10.0",
							imei, membershipNum, id, md5);
			mHttpUtils.httpGet(url, REQUEST_USER_INFO, callBack);
		}

	}

}
