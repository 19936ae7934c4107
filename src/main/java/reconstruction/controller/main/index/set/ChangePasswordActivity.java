/*
 * Runs a two-step password change. The first step checks the typed current password by comparing
 * its MD5 digest with the one stored in SPAgreement. On a match it hides that field, shows the
 * new-password layout and turns the next button into a confirm button. The second step validates
 * the two new entries and sends an HTTP GET carrying the stored old digest and the new digest. The
 * shared callback closes the progress dialog and, on result 1, clears remembered passwords and
 * goes to login, while back navigation undoes the step switch instead of closing.
 */
package reconstruction.controller.main.index.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.CustomEditText;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.base.PasswordEditText;

/**
 * 功能说明：修改密码页<br/>
 */
public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Supplies the stored password digest that is compared and sent here, and the membership
	 * number used as the user name.
	 */
	private SPAgreement mSpAgreement;
	private CustomEditText mNowPasswordET;
	private PasswordEditText mNewPasswordET;
	private PasswordEditText mNewPasswordRepeatET;
	private Button mNextButton;
	private View mNewPasswordLayout;
	/**
	 * Created only when a request is sent; both callback paths hide it.
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity_layout);
		mNowPasswordET = (CustomEditText) findViewById(R.id.change_password_oldPasswordET);
		mNewPasswordLayout = findViewById(R.id.change_password_newPasswordLayout);
		mNewPasswordET = (PasswordEditText) findViewById(R.id.change_password_newPasswordET);
		mNewPasswordRepeatET = (PasswordEditText) findViewById(R.id.change_password_repeatNewPasswordET);
		mNextButton = (Button)findViewById(R.id.change_password_nextButton);
		mSpAgreement = SPAgreement.getInstance(this);
		setTitle(R.string.change_password);
		// The activity is its own listener; onClick routes this button to next.
		mNextButton.setOnClickListener(this);
	}

	/**
	 * 功能：下一步按钮点击事件
	 * @param v
	 */
	private void next(View v) {
		// The active step is read from view visibility rather than a flag, so next and
		// backToPreviousView must toggle the same two views together.
		if(mNowPasswordET.getVisibility() == View.VISIBLE) {
			Editable getNowPassword = mNowPasswordET.getText();
			if(TextUtils.isEmpty(getNowPassword)) {
				Toast.makeText(this, R.string.input_now_password, Toast.LENGTH_SHORT).show();
			} else {
				// Only digests are compared, so getPassWord is expected to hold the MD5 of the
				// password.
				if(!MD5.getMD5(getNowPassword.toString()).equals(mSpAgreement.getPassWord())) {
					Toast.makeText(this, R.string.input_password_error, Toast.LENGTH_SHORT).show();
				} else {
					mNewPasswordLayout.setVisibility(View.VISIBLE);
					mNowPasswordET.setVisibility(View.GONE);
					mNextButton.setText(R.string.determine);
				}
			}
		} else if(mNewPasswordLayout.getVisibility() == View.VISIBLE) {
			Editable getNewPassword = mNewPasswordET.getText();
			Editable getNewPasswordRepeat =  mNewPasswordRepeatET.getText();
			// Checks run in order and stop at the first failure: empty new, empty repeat,
			// mismatch, then the PasswordEditText format check.
			if(TextUtils.isEmpty(getNewPassword)) {
				Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(getNewPasswordRepeat)){
				Toast.makeText(this, R.string.input_new_password_again, Toast.LENGTH_SHORT).show();
			} else if(!getNewPassword.toString().equals(getNewPasswordRepeat.toString())){
				Toast.makeText(this, R.string.input_password_inconsistent, Toast.LENGTH_SHORT).show();
			} else if(!mNewPasswordET.isPassword() || !mNewPasswordRepeatET.isPassword()){
			} else {
				String encryptNewPW = MD5.getMD5(getNewPassword.toString());
			    String encryptOldPW = mSpAgreement.getPassWord();
				// A new password whose digest equals the stored one is rejected, so a request is
				// sent only when the password changes.
				if(encryptNewPW.equals(encryptOldPW)){
					Toast.makeText(this, R.string.password_consistency, Toast.LENGTH_SHORT).show();
				}else{
					mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_modified), true, false);
					mProgressDialog.show();
					// Hashing the same text again yields the same digest as encryptNewPW.
					changePassword(MD5.getMD5(getNewPassword.toString()), mSpAgreement.getPassWord());
				}
			}
		}
	}

	/**
	 * 功能：修改密码
	 * @param newPassowrd	新密码
	 * @param nowPassword	原密码
	 */
	private void changePassword(String newPassowrd, String nowPassword) {
		String userName = mSpAgreement.getMembershipNum();
		// The old digest goes as pwd and the new digest as np; code comes from HttpAgreement using
		// the user name and old digest.
		String getChangePasswordString = String.format("http://ims.example/SunInterface/getSetPwd.do?imei=%s&username=%s&pwd=%s&np=%s&code=%s&version=1.10.2.10.0",
				DeviceUtils.getImei(this), userName, nowPassword, newPassowrd, HttpAgreement.getCode(this, userName, nowPassword));
		// mHttpUtils comes from BaseActivity; the outcome arrives in callBack.
		mHttpUtils.httpGet(getChangePasswordString, callBack);
	}

	private CallBack<String> callBack = new CallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfos) {
			super.onSuccess(responseInfos);
			DialogUtils.hideDialog(mProgressDialog);
			// An unparseable body gives null here and falls through to the failure toast.
			JSONObject jsonObject = JSONUtils.getJsonObject(responseInfos.result);
			if(jsonObject != null) {
				try {
					// Only result 1 counts as success; any other value, a missing key raising
					// JSONException, or a null object reach the failure toast below.
					if(jsonObject.getInt("result") == 1) {
						Toast.makeText(ChangePasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
						mSpAgreement.setPassword(mNewPasswordET.getText().toString());
						// Clears the remembered passwords so the old one is not refilled at login.
						SettingInfo.Remberitempass(ChangePasswordActivity.this, "");
						SettingInfo.RemberMypass(ChangePasswordActivity.this, "");
						startActivity(new Intent(ChangePasswordActivity.this,LoginActivity.class));
						setResult(RESULT_OK);
						finish();
						// Returning skips the failure toast shown on every other path.
						return ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_failure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
			DialogUtils.hideDialog(mProgressDialog);
			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_failure, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 功能：返回
	 */
	@Override
	protected void backToPreviousView() {
		// In the second step, back returns to the first step and restores the button label; from
		// the first step it closes the activity.
		if(mNewPasswordLayout.getVisibility() == View.VISIBLE) {
			mNextButton.setText(R.string.next);
			mNowPasswordET.setVisibility(View.VISIBLE);
			mNewPasswordLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * 功能说明：点击事件<br/>
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.change_password_nextButton:
				next(v);
				break;

			default:
				break;
		}
	}
}
