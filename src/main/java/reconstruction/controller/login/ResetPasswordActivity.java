/*
 * Takes a new password twice, checks it, hashes it with MD5 and sends the hash to the reset
 * request together with the phone number, verification code and session id from the starting
 * intent. The reply is handled in callBack: result 1 saves the number as the login account,
 * returns the plain new password to the caller with RESULT_OK and closes; result 2 reports an
 * expired code; anything else reports failure. Every reply path goes through resetPassworedResult,
 * which hides the progress dialog and shows a toast.
 */
package reconstruction.controller.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.RegisterHttp;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.base.PasswordEditText;

/**
 * 重置密码 输入新密码
 *
 */
public class ResetPasswordActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private String mMobileNum;
    /**
     * The session id and the verification code are sent unchanged with the reset request; if the
     * intent lacks those extras, they stay null.
     */
    private String mHttpSessionId;
    private PasswordEditText mNewPasswordET;
    private PasswordEditText mConfirmPasswordET;
    private CustomProgressDialog mProgressDialog;
    private RegisterHttp mRegisterHttp;
    private String mVericode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        setTitle(R.string.resetpassword);
        mNewPasswordET = (PasswordEditText) findViewById(R.id.reset_password_newPassword);
        mConfirmPasswordET = (PasswordEditText) findViewById(R.id.reset_password_confirmPassword);
        // callBack is a field initializer, so it is set before onCreate runs and can be handed to
        // RegisterHttp here.
        mRegisterHttp = new RegisterHttp(this, callBack);
        mProgressDialog = DialogUtils.getProgressDialog(this,
                getString(R.string.being_resetPassword), true, false);
        // Any dismissal of the progress dialog calls onDismiss, which cancels the request.
        mProgressDialog.setOnDismissListener(this);

        Intent intent = getIntent();
        mMobileNum = intent.getStringExtra("extra_register_mobile_number");
        mHttpSessionId = intent.getStringExtra("extra_register_json_id");
        mVericode = intent.getStringExtra("EXTRA_VERICODE");
    }

    /**
     * 完成按钮点击事件
     *
     * @param view
     */
    public void clickCompleteButton(View view) {
        Editable newPasswordEditable = mNewPasswordET.getText();
        Editable confirmPasswordEditable = mConfirmPasswordET.getText();
        if (TextUtils.isEmpty(newPasswordEditable) || TextUtils.isEmpty(confirmPasswordEditable)) {
            Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPasswordEditable.toString().equals(confirmPasswordEditable.toString())) {
            Toast.makeText(this, R.string.input_password_inconsistent, Toast.LENGTH_SHORT).show();
            return;
        }
        // isPassword is consulted only after the two entries match, and a false result returns
        // here without a toast from this method.
        if (!mNewPasswordET.isPassword()
                || !mConfirmPasswordET.isPassword()) {
            return;
        }
        // The value returned by getMembershipNum is compared with the MD5 of the new entry; an
        // equal value stops the request with the password_consistency toast.
        String oldPassword = SPAgreement.getInstance(this).getMembershipNum();
        String newPassword = MD5.getMD5(newPasswordEditable.toString());
        if (newPassword.equals(oldPassword)) {
            Toast.makeText(this, R.string.password_consistency, Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog.show();
        // The MD5 hash, not the typed text, is what gets sent.
        mRegisterHttp.resetPassword(mMobileNum, newPassword, mVericode,
                mHttpSessionId);
    }

    /**
     * 重置密码回调
     */
    private CallBack<String> callBack = new CallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            // A body that JSONUtils cannot turn into an object takes the generic failure path.
            JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
            if (jsonObject == null) {
                resetPassworedResult(null);
                return;
            }
            try {
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    // The success toast is shown and the dialog hidden first; the number is then
                    // saved as the login account, and the unhashed new password goes back under
                    // passWord before the screen closes.
                    resetPassworedResult(getString(R.string.change_password_success));
                    SPAgreement.getInstance(ResetPasswordActivity.this).setLoginAccount(mMobileNum);
                    Intent intent = new Intent();
                    intent.putExtra("passWord", mNewPasswordET.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result == 2) {
                    resetPassworedResult(getString(R.string.veriCode_expired));
                } else {
                    resetPassworedResult(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resetPassworedResult(null);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            resetPassworedResult(null);
        }
    };

    /**
     * A null or empty message is replaced by change_password_failure, so callers pass null for any
     * failure without a specific text.
     */
    private void resetPassworedResult(String content) {
        DialogUtils.hideDialog(mProgressDialog);
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.change_password_failure);
        }
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mRegisterHttp.cancel();
    }
}
