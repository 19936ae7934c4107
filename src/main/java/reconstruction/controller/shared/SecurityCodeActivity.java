/*
 * Checks the SMS code for either registration or a forgotten password, then either finishes
 * registering or opens the password reset screen. onCreate reads the phone number, password and
 * mode from the intent and starts a 120-second resend countdown. clickNextButton sends the entered
 * code, and the shared callback handles both that response and the later register response. Either
 * flow ends by returning RESULT_OK to the caller. In register mode the intent carries the password
 * back, and in reset mode it carries whatever ResetPasswordActivity returned.
 */
package reconstruction.controller.shared;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import org.json.JSONObject;

import reconstruction.controller.login.ResetPasswordActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.RegisterHttp;
import reconstruction.view.CustomProgressDialog;

public class SecurityCodeActivity extends BaseActivity{
	/**
	 * Intent keys read in onCreate and clickNextButton; the mobile, session id and code keys are
	 * reused when starting ResetPasswordActivity.
	 */
	public static final String EXTRA_MOBILE_NUMBER = "extra_register_mobile_number";
	public static final String EXTRA_PASSWORD = "extra_register_password";
	public static final String EXTRA_JSON_ID = "extra_register_json_id";
	public static final String EXTRA_USER_NAME = "extra_register_user_name";
	public static final String EXTRA_TITLE_NAME = "extra_register_title_name";
	public static final String EXTRA_CONTROLL_TYPE = "EXTRA_CONTROLL_TYPE";
    public static final String EXTRA_VERICODE = "EXTRA_VERICODE";
	public static final int CONTROLL_TYPE_REGISTER = 1;
	public static final int CONTROLL_TYPE_FORGET_PASSWORD = 2;
	private TimeCount cutdownTimer;
	private Button mResendButton;
	private static final int REQUEST_CODE_RESET_PASSWORD = 1;
	private String mobileNum, mPassword,mJsessionid;
	/**
	 * Holds the field's Editable itself, so each later toString reads the text as it is at that
	 * moment.
	 */
	private Editable mSecurityCode;
	private int mControllType;
	private RegisterHttp mRegisterHttp;
	private CustomProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_code_activity_layout);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE_NAME));
		mResendButton =(Button)findViewById(R.id.security_code_resend);
		mobileNum = getIntent().getStringExtra(EXTRA_MOBILE_NUMBER);
		mPassword = getIntent().getStringExtra(EXTRA_PASSWORD);
		// A missing mode extra is treated as registration.
		mControllType = getIntent().getIntExtra(EXTRA_CONTROLL_TYPE, CONTROLL_TYPE_REGISTER);
		mRegisterHttp = new RegisterHttp(this, mRequestCallBack);
		mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.registration), true, false);
		// 120 seconds with one tick per second; the resend button stays disabled until onFinish.
		cutdownTimer = new TimeCount(120000, 1000);
		cutdownTimer.start();
		mResendButton.setOnClickListener(this);
	}
	
	public void clickNextButton(View view) {
		mSecurityCode = ((EditText) findViewById(R.id.security_code_securityCode)).getText();
		if (TextUtils.isEmpty(mSecurityCode)) {
			Toast.makeText(this, R.string.regist_validate_hint, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = getIntent();
			if(intent != null) {
				mProgressDialog.show();
				mJsessionid = intent.getStringExtra(EXTRA_JSON_ID);
				// The server receives 1 for registration and 2 for any other mode, together with
				// the session id passed in by the caller.
				mRegisterHttp.sendSecurityCode(mSecurityCode.toString(), mobileNum,mJsessionid,mControllType == CONTROLL_TYPE_REGISTER? 1 : 2);
			}
		}
	
	}
	
	
	private CallBack<String> mRequestCallBack = new CallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> response) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response.result);
					if(jsonObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS){
						// requestCode tells the code-check response apart from the register
						// response, since one callback serves both requests.
						switch (requestCode) {
						case RegisterHttp.SEND_SECURITY_CODE://验证码
							if(mControllType == CONTROLL_TYPE_REGISTER){
								// The progress dialog stays open here; it is hidden only when the
								// REGISTER response or an error arrives.
								register();
							}else{
								Intent intent = new Intent(SecurityCodeActivity.this, ResetPasswordActivity.class);
								intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNum);
								intent.putExtra(EXTRA_JSON_ID, mJsessionid);
                                intent.putExtra(EXTRA_VERICODE,mSecurityCode.toString());
								DialogUtils.hideDialog(mProgressDialog);
								// The reset screen's result is handled in onActivityResult.
								startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD);
							}
							break;
						case RegisterHttp.REGISTER://注册成功
							DialogUtils.hideDialog(mProgressDialog);
							Toast.makeText(SecurityCodeActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							SPAgreement spAgreement = SPAgreement.getInstance(SecurityCodeActivity.this);
							// Saves the mobile number as the login account and returns the
							// password to the caller under "passWord".
							spAgreement.setLoginAccount(mobileNum);
							Intent intent = new Intent();
							intent.putExtra("passWord", mPassword);
							setResult(RESULT_OK,intent);
							finish();
							break;
						}
					}else{
						DialogUtils.hideDialog(mProgressDialog);
						// The server's info message is URL-decoded before it is shown.
						Toast.makeText(SecurityCodeActivity.this, StringUtils.getUrlDecoderString(((jsonObject.getString("info")))), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.hideDialog(mProgressDialog);
				Toast.makeText(SecurityCodeActivity.this, R.string.registration_failed, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			DialogUtils.hideDialog(mProgressDialog);
			Toast.makeText(SecurityCodeActivity.this, R.string.registration_failed, Toast.LENGTH_SHORT).show();
		}
	
	};
	
	private void register(){
		mRegisterHttp.register(mobileNum, mPassword, getIntent().getStringExtra(EXTRA_USER_NAME), mJsessionid, mSecurityCode.toString());
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Asks for a fresh code with the same 1/2 mode mapping, then runs the 120-second countdown
		// again.
		mRegisterHttp.getSecurityCode(mobileNum,mControllType == CONTROLL_TYPE_REGISTER? 1 : 2);
		if(cutdownTimer.getMillisInFuture() == 120000){
			cutdownTimer.start();
		}else{
			cutdownTimer = new TimeCount(120000, 1000);
			cutdownTimer.start();
		}
	}
	
	
	class TimeCount extends CountDownTimer {
		private long millisInFuture;
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.millisInFuture=millisInFuture;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mResendButton.setText("重新获取");
			mResendButton.setBackgroundResource(R.color.gray_fff6f6f6);
			mResendButton.setClickable(true);
		}

		public long getMillisInFuture() {
			return millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mResendButton.setClickable(false);
			mResendButton.setBackgroundResource(R.color.gray_ffcccccc);
			// Example: with 119,400 ms left, 119400 / 1000 = 119, so the button reads "119秒重新发送".
			mResendButton.setText(millisUntilFinished / 1000 + "秒重新发送");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_RESET_PASSWORD && resultCode == RESULT_OK){
			// Passes the reset screen's result data on unchanged to this activity's caller.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so that no further ticks or onFinish update the button after the activity
		// is destroyed.
		cutdownTimer.cancel();
		super.onDestroy();
	}

}
