/*
 * Collects a phone number, a user name and a password entered twice, checks them locally, and
 * after the user confirms in a two-button dialog asks the server to text a security code to that
 * number. On a successful reply it hands the entered values and the returned jsessionid to
 * SecurityCodeActivity and waits for its result, which it passes straight back to its own caller
 * before closing. The progress dialog shown before the request is hidden in both callback paths.
 */
package reconstruction.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import org.json.JSONObject;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.InstructionActivity;
import reconstruction.controller.shared.SecurityCodeActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.RegisterHttp;
import reconstruction.view.CustomEditText;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.DoubleButtonDialog;

/**
 * 用户注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements DoubleButtonDialog.OnButtonClickListener {
    /**
     * Request code for SecurityCodeActivity; onActivityResult forwards only results that carry
     * this code.
     */
    private static final int REGISTER = 1;

    private CustomEditText mMobilePhoneET;
    private CustomEditText mUserNameET;
    private CustomEditText mPasswordET;
    private CustomEditText mPasswordAgainET;
    private CheckBox mCheckBox;

    /**
     * Sends the security-code request, and its replies arrive in mGetSecurityCodeCallBack.
     */
    private RegisterHttp mRegisterHttp;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_layout);
        setTitle(R.string.regist);

        mMobilePhoneET = (CustomEditText) findViewById(R.id.register_activity_mobileET);
        mUserNameET = (CustomEditText) findViewById(R.id.register_activity_nameET);
        mPasswordET = (CustomEditText) findViewById(R.id.register_activity_passwordET);
        mPasswordAgainET = (CustomEditText) findViewById(R.id.register_activity_passwordAgainET);
        mCheckBox = (CheckBox) findViewById(R.id.register_activity_checkBox);
        TextView mUserTermsTV = (TextView) findViewById(R.id.register_activity_agreeTV);
        // mGetSecurityCodeCallBack is set by a field initializer, which runs in the constructor
        // before onCreate, so it is already non-null here.
        mRegisterHttp = new RegisterHttp(this, mGetSecurityCodeCallBack);
        mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.networking), true, false);
        mUserTermsTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_activity_agreeTV:
                Intent intent = new Intent(this, InstructionActivity.class);
                intent.putExtra("EXTRA_TITILE_NAME", getString(R.string.user_terms));
                // The terms string is parsed as HTML so that its markup is rendered in
                // InstructionActivity rather than shown as raw tags.
                intent.putExtra("EXTRA_INSTRUCTION_CONTENT", Html.fromHtml(getString(R.string.terms_text)));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 下一步按钮点击事件
     *
     * @param view
     */
    public void clickNextButton(View view) {
        // The checks run in order and stop at the first failure with that failure's own toast, so
        // the user sees one problem at a time; the confirmation dialog appears only when every
        // check passes.
        Editable mobilePhone = mMobilePhoneET.getEditableText();
        if (TextUtils.isEmpty(mobilePhone)) {
            Toast.makeText(this, R.string.mobile_number_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isMobileNumber(mobilePhone.toString())) {
            Toast.makeText(this, R.string.not_mobile_number, Toast.LENGTH_SHORT).show();
            return;
        }
        Editable userName = mUserNameET.getEditableText();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.userName_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Editable password = mPasswordET.getEditableText();
        Editable passwordAgain = mPasswordAgainET.getEditableText();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            Toast.makeText(this, R.string.password_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.toString().equals(passwordAgain.toString())) {
            Toast.makeText(this, R.string.password_twice_inconsistent, Toast.LENGTH_SHORT).show();
            return;
        }
        // Counted in characters on the first entry, which by now equals the second: lengths 8 to
        // 20 pass, so "abcd1234" (8) is accepted while 7 or 21 characters are rejected.
        if (password.length() > 20 || password.length() < 8) {
            Toast.makeText(this, R.string.password_length_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mCheckBox.isChecked()) {
            Toast.makeText(this, R.string.press_agree_terms, Toast.LENGTH_SHORT).show();
            return;
        }
        // The number is formatted into the prompt; no request is sent until the right button is
        // pressed.
        DoubleButtonDialog mDoubleButtonDialog = new DoubleButtonDialog(this,
                getString(R.string.send_security_code_prompt, mobilePhone));
        mDoubleButtonDialog.setOnButtonClickListener(this);
        mDoubleButtonDialog.show();
    }

    @Override
    public void onLeftButtonClick(View view) {
    }

    @Override
    public void onRightButtonClick(View view) {
        // 校验完毕，发送信息获取手机验证码
        mProgressDialog.show();
        // The number is read from the field again here; the reply is handled in
        // mGetSecurityCodeCallBack, which hides this progress dialog.
        mRegisterHttp.getSecurityCode(mMobilePhoneET.getText().toString(), 1);
    }

    /**
     * 发送手机获取短信验证码的回调
     */
    private CallBack<String> mGetSecurityCodeCallBack = new CallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            DialogUtils.hideDialog(mProgressDialog);

            // A null response only hides the progress dialog, and no message is shown.
            if (responseInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    int result = jsonObject.getInt("result");
                    // Both conditions must hold: a success code with any result other than 1 falls
                    // to the else branch and shows the server's URL-decoded info text.
                    if ((JSONUtils.RESULT_CODE_SUCCESS == code) && (1 == result)) {
                        Intent intent = new Intent(RegisterActivity.this, SecurityCodeActivity.class);
                        intent.putExtra("extra_register_mobile_number",
                                mMobilePhoneET.getText().toString());
                        intent.putExtra("extra_register_password",
                                mPasswordET.getText().toString());
                        intent.putExtra("extra_register_user_name",
                                mUserNameET.getText().toString());
                        intent.putExtra("extra_register_json_id", jsonObject.getString("jsessionid"));
                        intent.putExtra("extra_register_title_name", getString(R.string.regist));
                        startActivityForResult(intent, REGISTER);
                    } else {
                        // 手机验证码获取失败，弹出提示框
                        Toast.makeText(RegisterActivity.this,
                                StringUtils.getUrlDecoderString(jsonObject.getString("info")), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or one missing code, result, jsessionid or info,
                    // ends here with a generic request_data_failed toast.
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, R.string.request_data_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure only hides the dialog; the user gets no toast.
            DialogUtils.hideDialog(mProgressDialog);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REGISTER:
                // Whatever result code and data SecurityCodeActivity returns, a cancel included,
                // become this activity's result, and the registration screen then closes.
                setResult(resultCode, data);
                finish();
                break;

            default:
                break;
        }
    }
}
