/*
 * First step of the forgotten-password flow: it validates a mobile number, requests a security
 * code from the server and, on success, opens SecurityCodeActivity. clickNextButton checks the
 * input, stores it in Agreement.f_phone, shows the progress dialog and calls
 * RegisterHttp.getSecurityCode. The response arrives in callBack, which either launches the code
 * screen or calls verificationFailure to hide the dialog and show a message. When the code screen
 * returns RESULT_OK, its result intent is passed up to this screen's caller and this screen
 * closes.
 */
package reconstruction.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.SecurityCodeActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.RegisterHttp;
import reconstruction.view.CustomEditText;
import reconstruction.view.CustomProgressDialog;

public class InputMobileNumActivity extends BaseActivity {

    /**
     * Matches the SecurityCodeActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_VERICODE = 1;

    private CustomEditText mMobileNumET;
    private CustomProgressDialog mProgressDialog;
    private RegisterHttp mRegisterHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_mobile_num_layout);
        setTitle(R.string.input_mobile_num);

        mMobileNumET = (CustomEditText) findViewById(R.id.input_mobile_num_editText);

        mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.verification), true, false);
        // callBack is a field initializer, so it already exists when it is handed to RegisterHttp
        // here.
        mRegisterHttp = new RegisterHttp(this, callBack);
    }

    public void clickNextButton(View view) {
        //检查输入的手机号是否合法
        Editable mobileNum = mMobileNumET.getText();
        // An empty entry and a malformed number get different messages; only input accepted by
        // StringUtils.isMobileNumber reaches the network.
        if (TextUtils.isEmpty(mobileNum)) {
            Toast.makeText(this, R.string.mobile_number_cannot_empty, Toast.LENGTH_SHORT).show();
        } else {
            if (StringUtils.isMobileNumber(mobileNum)) {
                Agreement.f_phone = mobileNum.toString();
                mProgressDialog.show();
                mRegisterHttp.getSecurityCode(Agreement.f_phone, 2);
            } else {
                Toast.makeText(this, R.string.not_mobile_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //校验失败
    public void verificationFailure(String msg) {
        DialogUtils.hideDialog(mProgressDialog);
        // A null or empty msg falls back to the generic verification-failure string.
        Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.mobile_num_verification_failure) : msg, Toast.LENGTH_SHORT).show();
    }


    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
            try {
                // Only a "result" of 1 counts as success; any other value goes to the failure
                // branch, and a missing key lands in the JSONException handler.
                if (jsonObject != null && jsonObject.getInt("result") == 1) {
                    DialogUtils.hideDialog(mProgressDialog);
                    Intent intent = new Intent(InputMobileNumActivity.this, SecurityCodeActivity.class);
                    intent.putExtra("extra_register_title_name", getString(R.string.forgetpassword));
                    // Forwards the jsessionid from this response to the code screen together with
                    // the title, the mobile number and the forgot-password control type.
                    intent.putExtra("extra_register_json_id", jsonObject.getString("jsessionid"));
                    intent.putExtra("extra_register_mobile_number", mMobileNumET.getText().toString());
                    intent.putExtra("EXTRA_CONTROLL_TYPE", SecurityCodeActivity.CONTROLL_TYPE_FORGET_PASSWORD);
                    startActivityForResult(intent, REQUEST_CODE_VERICODE);
                } else {
                    // The body is parsed again with the JSONObject constructor, so unparsable text
                    // throws JSONException and is reported below through
                    // verificationFailure(null).
                    JSONObject object = new JSONObject(responseInfo.result);
                    try {
                        // The server's info message is URL-decoded before it is shown.
                        verificationFailure(StringUtils.getUrlDecoderString(object.getString("info")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                verificationFailure(null);
            }
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
            verificationFailure(null);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VERICODE) {
            // Passes success upward with the same data intent, so the caller receives whatever
            // SecurityCodeActivity returned.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
