/*
 * Shared login flow for the login screens: subclasses call startLogin, LoginHttp sends the
 * request, and loginCallBack routes the answer to the abstract loginSuccess or loginFailure. On
 * success the membership number is saved first. startMainActivity then copies the server's user
 * data into SPAgreement, ShareTool, SettingInfo and Agreement static fields, opens AppMainActivity
 * and finishes. startLogin creates mProgressDialog, and the callback's failure paths and
 * startMainActivity hide it. getLoginFailureBean turns a failure response into the bean that
 * subclasses use for the security-code step.
 */
package reconstruction.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.util.ShareTool;
import com.garratia.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.login.LoginFailureBean;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.LoginHttp;
import reconstruction.utils.http.MyCookieStore;
import reconstruction.view.CustomProgressDialog;

public abstract class LoginBaseActivity extends Activity {

    protected static final int REQUEST_CODE_LOGIN = 0x01;
    protected static final int REQUEST_CODE_OPENFIRE_IP = 0x02;
    protected static final String EXTRA_LOGIN_FAILURE_BEAN = "extra_login_failure_bean";

    /**
     * Created in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected CustomHttpUtils<String> mHttpUtils;

    protected CustomProgressDialog mProgressDialog;

    //登录失败的次数
    protected int mLoginFailureCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttpUtils = new CustomHttpUtils<>(this);
    }

    /**
     * 开始请求登录
     */
    protected void startLogin(String userName, String passWord, boolean isShowProgressDialog, String jsession, String securityCode) {
        // Clears the shared cookie store so a new login does not start with the previous session's
        // cookies.
        if (MyCookieStore.cookieStore != null) {
            MyCookieStore.cookieStore = null;
        }
        // A new dialog is created on each call and replaces the field; passing false leaves any
        // earlier dialog in the field.
        if (isShowProgressDialog) {
            mProgressDialog = DialogUtils.getProgressDialog(LoginBaseActivity.this, getString(R.string.being_login), true, false);
            mProgressDialog.show();
        }

        LoginHttp loginHttp = new LoginHttp(this);
        loginHttp.startLogin(loginCallBack, userName, passWord, jsession, securityCode);
    }

    /**
     * 登录成功，启动主界面
     */
    protected void startMainActivity(JSONObject result) {
        try {
            SPAgreement agreement = SPAgreement.getInstance(this);
            // Each flag is true only for the value 1; a missing key throws JSONException, which
            // hides the dialog and calls loginFailure(null).
            boolean isNeedUpgrade = result.getInt("upgrade") == 1;
            boolean isCanCreateGroup = result.getInt("isCreateGroup") == 1;
            String userName = result.getString("name");
            agreement.setUserName(userName);
            agreement.setBoundMobileNum(result.getString("telePhone"));
            // The key joins the membership number with a fixed suffix, so each account gets its
            // own name entry.
            ShareTool.setShareStr(LoginBaseActivity.this, ShareTool.FILE_USER_INFO,
                    agreement.getMembershipNum() + ShareTool.KEY_USER_INFO_NAME_POST, userName);
            saveOldVersionInfo(result, isCanCreateGroup, isNeedUpgrade);
            DialogUtils.hideDialog(mProgressDialog);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtils.hideDialog(mProgressDialog);
            loginFailure(null);
        }
    }

    /**
     * 保存旧版本的信息
     *
     * @param result
     * @param isCanCreateGroup
     * @param isNeedUpgrade
     */
    private void saveOldVersionInfo(JSONObject result, boolean isCanCreateGroup, boolean isNeedUpgrade) throws JSONException{
        // Reads back the membership number that loginCallBack saved before loginSuccess ran, and
        // uses it for Agreement.account and several per-account keys.
        SPAgreement agreement = SPAgreement.getInstance(this);
        String loginAccount = agreement.getLoginAccount();
        String membershipNum = agreement.getMembershipNum();
        String upgradeContent = result.getString("upgradeContent");
        Agreement.account = membershipNum;
        SettingInfo.setMyAccount(this, loginAccount);
        ShareTool.setIsGroupCreate(this, Agreement.account, isCanCreateGroup);
        Agreement.update = isNeedUpgrade ? 1 : 0;
        ShareTool.setShareStr(LoginBaseActivity.this, ShareTool.FILE_USER_INFO,
                membershipNum + ShareTool.KEY_USER_INFO_IS_OPEN_COMPANY_POST, result.getString("isOpenCompany"));
        ((WeizhanApplication) getApplication()).loadGroupSlienceList(membershipNum);
        SettingInfo.setisneedremberpass(this, true);
        SettingInfo.RemberMyAccount(this, loginAccount);
        SettingInfo.RemberMypass(this, agreement.getPassWord());
        SettingInfo.Remberitempass(this, agreement.getPassWord());
        // isCreditUser is optional: when it is absent, 0 is stored instead of failing the login.
        try{
            int isCreditUser = result.getInt("isCreditUser");
            SettingInfo.setIsCreditUser(this, isCreditUser);
        }catch (JSONException e){
            SettingInfo.setIsCreditUser(this, 0);
            e.printStackTrace();
        }
        Intent intent = new Intent(LoginBaseActivity.this, AppMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("upgradeContent", upgradeContent);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish() removes the login screen, so Back from the main screen does not return to it.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private CallBack<String> loginCallBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Only responses tagged with LoginHttp.REQUEST_CODE_LOGIN are handled; all others are
            // ignored.
            if (requestCode == LoginHttp.REQUEST_CODE_LOGIN) {
                try {
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        // A null result from JSONUtils.getJsonObject is treated as a refused
                        // login. The body is then parsed directly to read its URL-encoded info
                        // message and the failure details.
                        JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
                        if (jsonObject != null) {

                            String membershipNum = jsonObject.getString("username");
                            SPAgreement agreement = SPAgreement.getInstance(LoginBaseActivity.this);
                            agreement.setMembershipNum(membershipNum);
                            // The dialog is not hidden here; in LoginActivity, loginSuccess
                            // reaches startMainActivity, which hides it.
                            loginSuccess(jsonObject);
                        } else {
                            jsonObject = new JSONObject(responseInfo.result);
                            Toast.makeText(LoginBaseActivity.this, StringUtils.getUrlDecoderString(jsonObject.getString("info")), Toast.LENGTH_SHORT).show();
                            loginFailure(jsonObject);
                            DialogUtils.hideDialog(mProgressDialog);
                        }
                    } else {
                        DialogUtils.hideDialog(mProgressDialog);
                        loginFailure(null);
                    }
                } catch (Exception e) {
                    // Any exception, including a missing "username" or an unparsable body, ends in
                    // loginFailure(null) with the dialog hidden.
                    e.printStackTrace();
                    DialogUtils.hideDialog(mProgressDialog);
                    loginFailure(null);
                }
            }
        }

        @Override
        public void onFailure(HttpException exception, String error) {
            DialogUtils.hideDialog(mProgressDialog);
            loginFailure(null);
            // The toast text comes from JSONUtils.handleOtherResult for the HTTP exception.
            ToastManager.showShort(LoginBaseActivity.this, JSONUtils.handleOtherResult(exception));
        }
    };

    /**
     * 登录失败
     */
    protected abstract void loginFailure(JSONObject jsonObject);

    /**
     * 登录成功
     *
     * @param jsonObject
     */
    protected abstract void loginSuccess(JSONObject jsonObject);


    /**
     * Returns null when the response is null or lacks any of count, imgPath, jsessionid or
     * randomCode. For example, a body with all four keys and "count":3 yields a bean with a
     * failure count of 3.
     */
    protected LoginFailureBean getLoginFailureBean(JSONObject jsonObject) {
        LoginFailureBean failureBean = null;
        try {
            if (jsonObject != null) {
                failureBean = new LoginFailureBean(jsonObject.getInt("count"), jsonObject.getString("imgPath"),
                        jsonObject.getString("jsessionid"), jsonObject.getString("randomCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return failureBean;
    }
}
