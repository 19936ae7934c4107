/*
 * Login screen that validates the account and password, hashes the password with MD5 and passes it
 * to LoginBaseActivity.startLogin. Once a LoginFailureBean reports three or more failures, a
 * security-code row appears with an image loaded from the bean's URL. Later logins must then
 * include the matching code and the bean's session id. Tapping the image requests a fresh code
 * through callBack, which updates the bean and reloads the image. The registration and
 * forgotten-password screens return a new password that is used to log in at once, and a
 * successful login saves the account and password before starting the main screen.
 */
package reconstruction.controller.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.AnimationUtil;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.login.LoginFailureBean;
import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.CustomEditText;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_REGISTER = 2;
    private static final int REQUEST_CODE_FORGET_PASSWORD = 3;

    private CustomEditText mLoginAccountET;
    private CustomEditText mPasswordET;

    private CustomEditText mSecurityCodeET;
    private ImageView mSecurityCodeIV;

    /**
     * Set only once the failure threshold is reached; while it is non-null, clickLoginButton
     * requires a security code.
     */
    private LoginFailureBean mFailureBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        mHttpUtils.setRefresh(true);
        mLoginAccountET = (CustomEditText) findViewById(R.id.login_account_editText);
        mPasswordET = (CustomEditText) findViewById(R.id.login_password_editText);
        mSecurityCodeET = (CustomEditText) findViewById(R.id.login_activity_securityCode);
        mSecurityCodeIV = (ImageView) findViewById(R.id.login_activity_securityCodeIcon);
        SPAgreement agreement = SPAgreement.getInstance(this);
        String loginAccount = agreement.getLoginAccount();
        // Prefills the last saved account and moves focus to the password field.
        if (!TextUtils.isEmpty(loginAccount)) {
            mLoginAccountET.setText(loginAccount);
            mPasswordET.requestFocus();
        }

        Intent intent = getIntent();
        // A failure bean may arrive with the launching intent, so the security-code row can
        // already be showing when the screen opens.
        LoginFailureBean failureBean = (LoginFailureBean) intent.getSerializableExtra(EXTRA_LOGIN_FAILURE_BEAN);
        loginFailureResult(failureBean);

        mSecurityCodeIV.setOnClickListener(this);
    }

    private void loginFailureResult(LoginFailureBean failureBean) {
        // Threshold example: a count of 2 leaves the row hidden, while 3 or more shows it and
        // keeps the bean; a null bean changes nothing, so an earlier bean stays in place.
        if (failureBean != null && failureBean.getFailureCount() >= 3) {
            mFailureBean = failureBean;
            findViewById(R.id.login_activity_securityCodeLayout).setVisibility(View.VISIBLE);
            BitmapUtil.getInstance(this).getBitmapFromUrl(mSecurityCodeIV, failureBean.getSecurityCodeImageURL(),
                    null, true, FileUtils.getFileName(failureBean.getSecurityCodeImageURL()));
        }
    }

    /**
     * 忘记密码
     *
     * @param view
     */
    public void forgetPassword(View view) {
        Intent intent = new Intent(this, InputMobileNumActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FORGET_PASSWORD);
    }

    /**
     * 登录按钮
     *
     * @param view
     */
    public void clickLoginButton(View view) {
        // Connectivity is checked before any field validation, so an offline user sees only the
        // network message.
        if (!HttpAgreement.isConnect(this)) {
            Toast.makeText(this, R.string.network_link_unavailable, Toast.LENGTH_SHORT).show();
        } else {

            Editable loginAccount = mLoginAccountET.getText();
            Editable password = mPasswordET.getText();
            // The account is checked before the password, and each empty field shakes itself; the
            // null check covers AnimationUtil returning no animator.
            if (TextUtils.isEmpty(loginAccount)) {
                ObjectAnimator shakeAnimator = AnimationUtil.leftandRightShake(mLoginAccountET);
                if (shakeAnimator != null) {
                    shakeAnimator.start();
                }

                Toast.makeText(this, R.string.login_account_empty, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                ObjectAnimator shakeAnimator = AnimationUtil.leftandRightShake(mPasswordET);
                if (shakeAnimator != null) {
                    shakeAnimator.start();
                }
                Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
            } else {
                if (mFailureBean == null) {
                    // With no failure bean, the session id and security code are sent as empty
                    // strings.
                    startLogin(loginAccount.toString(), MD5.getMD5(password.toString()), true, "", "");
                } else {
                    Editable securityCode = mSecurityCodeET.getText();
                    if (TextUtils.isEmpty(securityCode)) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else if (!mFailureBean.getSecurityCode().equalsIgnoreCase(securityCode.toString())) {
                        Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends the bean's session id together with the code that was checked.
                        startLogin(loginAccount.toString(), MD5.getMD5(password.toString()), true, mFailureBean.getJsessionId(), mFailureBean.getSecurityCode());
                    }
                }
            }
        }
    }


    /**
     * 注册按钮
     *
     * @param view
     */
    public void clickRegisterButton(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REGISTER:
            case REQUEST_CODE_FORGET_PASSWORD:
                // Both child flows are handled alike: the account comes from SPAgreement and the
                // plain password from the "passWord" extra. Filling the fields first lets
                // loginSuccess save them.
                if (resultCode == RESULT_OK && data != null) {
                    SPAgreement agreement = SPAgreement.getInstance(this);
                    String loginName = agreement.getLoginAccount();
                    String passWord = data.getStringExtra("passWord");
                    mLoginAccountET.setText(loginName);
                    mPasswordET.setText(passWord);
                    startLogin(loginName, MD5.getMD5(passWord), true, "", "");
                }
                break;
        }
    }

    @Override
    protected void loginSuccess(JSONObject result) {
        try {
            //保存登录的账号和密码
            SPAgreement agreement = SPAgreement.getInstance(this);
            // Saves the text currently in the fields, so the plain password is stored rather than
            // the MD5 value sent to the server.
            agreement.setLoginAccount(mLoginAccountET.getText().toString());
            agreement.setPassword(mPasswordET.getText().toString());
            startMainActivity(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loginFailure(JSONObject jsonObject) {
        // getLoginFailureBean returns null for a null or incomplete response, and in that case
        // loginFailureResult leaves the screen as it is.
        loginFailureResult(getLoginFailureBean(jsonObject));
    }

    /**
     * Handles the answer to a security-code refresh: it replaces the bean's code and image URL and
     * reloads the image, while a null body or missing keys leave the bean unchanged.
     */
    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
            if (jsonObject != null) {
                try {
                    mFailureBean.setSecurityCode(jsonObject.getString("randomCode"));
                    mFailureBean.setSecurityCodeImageURL(jsonObject.getString("url"));
                    BitmapUtil.getInstance(LoginActivity.this).getBitmapFromUrl(mSecurityCodeIV, mFailureBean.getSecurityCodeImageURL(),
                            null, true, FileUtils.getFileName(mFailureBean.getSecurityCodeImageURL()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            super.onFailure(exception, error);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_activity_securityCodeIcon:
                Editable loginAccount = mLoginAccountET.getText();
                // A code is requested for a specific account, so an empty account is rejected
                // first.
                if (TextUtils.isEmpty(loginAccount)) {
                    Toast.makeText(this, R.string.input_loginAccount, Toast.LENGTH_SHORT).show();
                } else {
                    // The requested width and height come from dimension resources in pixels, and
                    // the account is Uri-encoded before it goes into the query string.
                    int wid = getResources().getDimensionPixelOffset(R.dimen.sun_100);
                    int height = getResources().getDimensionPixelOffset(R.dimen.sun_50);
                    mHttpUtils.httpGet(String.format("http://api.example/SunInterface/getRandomImg.do?w=%s&h=%s&username=%s", wid, height, Uri.encode(loginAccount.toString())),
                            callBack);
                }
                break;
        }
    }
}
