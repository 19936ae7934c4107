/*
 * Entry screen that routes the user: if Agreement.account is already set, it opens the main screen
 * at once; otherwise it shows a splash image and, on each resume, looks up saved credentials on a
 * background thread. With both an account and a password and a network connection, it starts a
 * login through the inherited startLogin, whose outcome returns in loginSuccess or loginFailure.
 * Offline it opens the main screen, and with credentials missing it opens LoginActivity.
 */
package reconstruction.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Toast;

import com.garratia.mytools.Agreement;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;

import org.json.JSONObject;

import reconstruction.model.login.LoginFailureBean;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.HttpAgreement;

public class WelcomeActivity extends LoginBaseActivity {
    /**
     * Kept so that onDestroy can release the splash image's drawable.
     */
    private ImageView mParentLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(Agreement.account)) {
            Intent intent = new Intent(this, AppMainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing inside onCreate makes Android skip onResume, so no login thread starts on
            // this path.
            finish();
        } else {
            mParentLayoutView = (ImageView) LayoutInflater.from(
                    this).inflate(R.layout.activity_welcome_layout, null);
            setContentView(mParentLayoutView);
            // Resets the inherited failure counter for this fresh launch.
            mLoginFailureCount = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new Runnable() {

            @Override
            public void run() {
                SPAgreement spAgreement = SPAgreement.getInstance(WelcomeActivity.this);
                // The saved page index is reset to 0 on every resume.
                spAgreement.putInt("KEY_PAGE_INDEX", 0);
                // The account falls back from the login account to getMembershipNum and then to
                // Agreement, and the password falls back from SPAgreement to Agreement.
                String account = spAgreement.getLoginAccount();
                if (TextUtils.isEmpty(account)) {
                    account = spAgreement.getMembershipNum();
                }
                if (TextUtils.isEmpty(account)) {
                    account = Agreement.getaccount(WelcomeActivity.this);
                }
                String pwd = spAgreement.getPassWord();
                if (TextUtils.isEmpty(pwd)) {
                    pwd = Agreement.getPwd(WelcomeActivity.this);
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A login is tried only when both values are non-empty; a missing one sends the
                // user to LoginActivity.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    if (HttpAgreement.isConnect(WelcomeActivity.this)) {
                        startLogin(account, pwd, false, "", "");
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, AppMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    startLoginActivity(null);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        BitmapUtil.getInstance(this).recycleImageDrawable(mParentLayoutView);
        super.onDestroy();
    }

    protected void startLoginActivity(LoginFailureBean checkResultBean) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The bean is null when no credentials were found; loginFailure passes the server's
        // failure details instead.
        intent.putExtra("extra_login_failure_bean", checkResultBean);
        startActivity(intent);
        finish();
    }

    @Override
    protected void loginSuccess(JSONObject jsonObject) {
        startMainActivity(jsonObject);
    }

    @Override
    protected void loginFailure(JSONObject jsonObject) {
        // A failed automatic login shows a fixed server-error toast, then opens LoginActivity with
        // the failure details parsed from the reply.
        Toast.makeText(this, "服务器异常，请稍后再试 。", Toast.LENGTH_SHORT).show();
        LoginFailureBean bean = getLoginFailureBean(jsonObject);
        startLoginActivity(bean);
    }

}
