/*
 * Builds GET URLs for the account endpoints: requesting a security code, verifying it, registering
 * and resetting a password. Each goes through one CustomHttpUtils with its own request code, so
 * the single callback given to the constructor can tell responses apart. Each request carries the
 * device IMEI and a signature over chosen parameters. The verify, register and reset calls put the
 * server session id in the path as ;jsessionid=. cancel() stops requests on the shared client.
 */
package reconstruction.utils.http;

import android.content.Context;
import android.net.Uri;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;

/**
 * 用户注册
 *
 */
public class RegisterHttp {
	/**
	 * Request codes passed with each call, used by the shared callback to identify responses.
	 */
	public static final int GET_SECURITY_CODE = 200;
	public static final int SEND_SECURITY_CODE = 201;
	public static final int REGISTER = 203;
	public static final int RESET_PASSWORD = 204;

	/**
	 * IMEI read once at construction. register signs with this cached value while its URL reads
	 * the IMEI again.
	 */
	private String mImei;								// 手机IMEI码
	private Context mContext;
	private CallBack<String> mRequestCallBack;		// 回调
	private CustomHttpUtils<String> mHttpUtils;		// 网络请求
	
	public RegisterHttp(Context context, CallBack<String> requestCallBack) {
		this.mImei = DeviceUtils.getImei(context);
		this.mContext = context;
		this.mRequestCallBack = requestCallBack;
		mHttpUtils = new CustomHttpUtils<String>(context);
	}
	
	/**
	 * 获取安全验证码
	 */
	public void getSecurityCode(String userName, int type) {
		// The signature is the MD5 of the literal string "imei=<imei>&username=<name>". Changing
		// the order or spelling of its parts changes the hash.
		String code = MD5.getMD5("imei=" + mImei + "&username=" + userName);
		String methodUrl = String.format("http://ims.service.example/SunInterface/getForgetPwd.do?imei=%s&username=%s&code=%s&type=%s&version=1.10.2.10.0",
				mImei, userName, code, String.valueOf(type));
		
		mHttpUtils.httpGet(methodUrl, GET_SECURITY_CODE, mRequestCallBack);
	}
	
	/**
	 * 发送安全验证码
	 * @param securityCode 安全验证码
	 * @param userName 用户登录名（手机）
	 * @param jessionId 会话id
	 * @param type 类型
	 */
	public void sendSecurityCode(String securityCode, String userName, String jessionId, int type) {
		String imei = DeviceUtils.getImei(mContext);
		// Same signature scheme, with the entered code appended as vericode.
		String code = MD5.getMD5("imei=" + imei + "&username=" + userName + "&vericode=" + securityCode);
		String methodUrl = String.format("http://ims.service.example/SunInterface/getAuthCode.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&code=%s&type=%s&version=1.10.2.10.0", 
			    jessionId, imei, userName, securityCode, code, String.valueOf(type));
		
		mHttpUtils.httpGet(methodUrl, SEND_SECURITY_CODE, mRequestCallBack);
	}
	
	/**	
	 * 注册
	 * @param phoneNum 输入的手机号码
	 * @param pwd 密码
	 * @param companyName 用户姓名	
	 * @param securityCode 安全验证码
	 */
	public void register(String phoneNum, String pwd,
			 String companyName, String jessionId, String securityCode) {
		// The password is hashed once, and the hash is used both inside the signature and as the
		// pwd parameter.
		String mdPwd = MD5.getMD5(pwd);
		String code = MD5.getMD5("imei=" + mImei + "&mobile=" + phoneNum + "&pwd=" + mdPwd + "&vericode=" + securityCode);
		// Only companyName is URI-encoded, and it is sent as both name and name_group. The phone
		// number and codes are inserted as given.
		String methodUrl = String.format("http://ims.service.example/SunInterface/userRegister.do;jsessionid=%s?imei=%s&mobile=%s&name=%s&tokenid=0&code=%s&pwd=%s&name_group=%s&vericode=%s&version=1.10.2.10.0",
				jessionId, DeviceUtils.getImei(mContext), phoneNum,
				Uri.encode(companyName), code, mdPwd, Uri.encode(companyName),
				securityCode); 
		mHttpUtils.httpGet(methodUrl, REGISTER, mRequestCallBack);
	}
	
	/**
	 * 重置密码
	 * @param phoneNum 手机号码
	 * @param newPasswd 新密码
	 * @param verifyCode 获取到的安全验证码
	 */
	public void resetPassword(String phoneNum, String newPasswd, String verifyCode, String jessionId) {
		// Signed with HttpAgreement.getCode, as login is, rather than with an MD5 string built
		// here. The np parameter carries newPasswd exactly as passed.
		String code = HttpAgreement.getCode(mContext, phoneNum, newPasswd);
		
		String methodUrl = String.format("http://ims.service.example/SunInterface/getResetPwd.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&np=%s&code=%s&version=1.10.2.10.0", 
				jessionId, DeviceUtils.getImei(mContext), phoneNum,
				verifyCode, newPasswd, code);
		mHttpUtils.httpGet(methodUrl, RESET_PASSWORD, mRequestCallBack);
	}	
	
	public void cancel() {
		mHttpUtils.cancel();
	}

}
