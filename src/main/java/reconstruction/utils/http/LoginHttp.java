/*
 * Logs in with a two-step sequence. It posts the credentials to the login endpoint, and when a
 * JSON body comes back it makes sure the IM server address is known before reporting success. That
 * address is taken from the stored preference, from Agreement.IM_IP, or from a cluster-node
 * lookup. A single internal callback handles both requests and branches on the request code.
 * isLogin and loginSuccessResult carry the login reply across the lookup so it can be delivered
 * once the address arrives. startLogin must come first because it sets mCallBack, which the
 * success paths call.
 */
package reconstruction.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

/**
 * 登录类
 * 
 */
public class LoginHttp {

	/**
	 * Request codes that let the shared callback tell the login POST from the IM address GET.
	 */
	public static final int REQUEST_CODE_IP = 1049169;
	public static final int REQUEST_CODE_LOGIN = 1049170;

	private String userName;
	private String passWord;
	private String securityCode;   // 验证码
	private String jessionId;

	private Context mContext;
	private CallBack<String> mCallBack;
	private CustomHttpUtils<String> mHttpUtils;

	/** 是否在登录的请求中 */
	private boolean isLogin = false;
	/**
	 * Login reply held while the address lookup runs, then handed to mCallBack once the lookup
	 * succeeds.
	 */
	private ResponseInfo<String> loginSuccessResult; 

	private CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			super.onSuccess(arg0);
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				if (!TextUtils.isEmpty(arg0.result)) {
					JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
					if (jsonObject != null) {
						loginSuccessResult = arg0;
						// Tags the caller's callback with REQUEST_CODE_IP, even when a known
						// address is reused and no lookup is made.
						setRequestCode(REQUEST_CODE_IP);
						String openfireIP = SPAgreement.getInstance(mContext).getOpenfireIp();
						// A network lookup is needed only when neither the static nor the stored
						// address exists. Returning here defers success to the REQUEST_CODE_IP
						// branch.
						if (TextUtils.isEmpty(Agreement.IM_IP) && TextUtils.isEmpty(openfireIP)) {
							getOpenfireIp();
							return ;
						}
						// A stored address takes precedence over any value already in
						// Agreement.IM_IP.
						if (!TextUtils.isEmpty(openfireIP)) {
							Agreement.IM_IP = openfireIP; 
						}
						setIM_HOST();
						mCallBack.onSuccess(arg0);
					} else {
						// A body that does not parse as JSON is still passed to the caller as
						// success, leaving its meaning to the caller.
						mCallBack.onSuccess(arg0);
						break;
					}
				} else if (mCallBack != null) {
					// An empty body is reported as a generic failure.
					mCallBack.onFailure(new HttpException("request failure"), null);
				}
				break;
			case REQUEST_CODE_IP:
				JSONObject jsonObject;
				try {
					// Expects a body like {"code":0,"msg":"success","ip":...}. Any other code or
					// msg, or a parse error, reaches the failure report below.
					jsonObject = new JSONObject(arg0.result);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					if (code == 0 && "success".equals(msg)) {
						Agreement.IM_IP = jsonObject.getString("ip");
						setIM_HOST();
						SPAgreement.getInstance(mContext).setOpenfireIp(Agreement.IM_IP);
	
						// The saved login reply is replayed only while a login started by
						// startLogin is pending.
						if (isLogin) {
							isLogin = false;
							if (!TextUtils.isEmpty(loginSuccessResult.result)) {
								mCallBack.onSuccess(loginSuccessResult);
							}
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mCallBack != null) {
					mCallBack.onFailure(new HttpException("request failure"), null);
				}
				break;
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			// Login failures are passed through unchanged, while lookup failures are replaced by a
			// generic exception.
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				if (mCallBack != null) {
					mCallBack.onFailure(arg0, arg1);
				}
				break;
			case REQUEST_CODE_IP:
				if (mCallBack != null) {
					mCallBack.onFailure(new HttpException("request failure"), null);
				}
				break;
			}
		}
	};

	public LoginHttp(Context context) {
		mContext = context;
		mHttpUtils = new CustomHttpUtils<String>(mContext);
		// Login requests use a 10000 ms timeout.
		mHttpUtils.setCustomHttpTimeOut(10000, false);
	}

	/**
	 * 获取openfire 地址
	 */
	public void getOpenfireIp() {
		// Uses a separate client, so the lookup skips the timeout and refresh settings of
		// mHttpUtils.
		CustomHttpUtils<String> tempHttpUtils = new CustomHttpUtils<String>(mContext);
		String url = "http://clusternode.service.example/ClusterNode/servlet/assignLoginIpServlet";
		tempHttpUtils.httpGet(url, REQUEST_CODE_IP, callBack);
	}

	/**
	 * 开始登录
	 * @param callBack 回调
	 */
	public void startLogin(CallBack<String> callBack, String userName, String passWord, 
			              String jessionId, String securityCode) {
		this.userName = userName;
		this.passWord = passWord;
		this.jessionId = jessionId;
		this.securityCode = securityCode;
		
		// Set before the request so the lookup branch knows it must replay the login reply.
		isLogin = true;
		mCallBack = callBack;

		login();
	}
	
	/**
	 * Only the caller's callback is tagged; nothing happens before startLogin has set it.
	 */
	private void setRequestCode(int requestCode) {
		if (mCallBack != null) {
			mCallBack.setRequestCode(requestCode);
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		setRequestCode(REQUEST_CODE_LOGIN);
		mHttpUtils.setRefresh(true);
		RequestParams params = new RequestParams();
		// A null or empty session id is sent as an empty string.
		params.addBodyParameter("jsessionid", TextUtils.isEmpty(jessionId) ? "" : jessionId);
		params.addBodyParameter("imei", DeviceUtils.getImei(mContext));
		params.addBodyParameter("username", userName);
		// The code field is derived from the user name and password by HttpAgreement.getCode; the
		// password itself is not a parameter.
		params.addBodyParameter("code", HttpAgreement.getCode(mContext, userName, passWord));
		params.addBodyParameter("randomCode", securityCode);
		params.addBodyParameter("version", "1.10.2.10.0");
		mHttpUtils.httpPost("http://ims.service.example/SunInterface/getLoginV02.do?", params, REQUEST_CODE_LOGIN, callBack);
	}

	private void setIM_HOST() {
		Agreement.IM_HOST = "http://" + Agreement.IM_IP + ":9090/";
	}
}
