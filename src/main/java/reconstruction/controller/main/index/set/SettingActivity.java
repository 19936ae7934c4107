/*
 * Settings screen that shows the stored user name, bound phone and portrait, and leads to the
 * profile, password, alerts, about and cache screens. The public methods taking a View are click
 * handlers; the head views are wired to onClick in onCreate. Logging out goes through a two-button
 * dialog whose right button runs out_work, which clears login state and opens LoginActivity, and
 * then wipes the stored password and static cache. A successful password change finishes this
 * screen with RESULT_OK.
 */
package reconstruction.controller.main.index.set;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CreateMeetingManager;
import com.garratia.components.RecentContactMgr;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;

import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.utils.enumerate.ChatTextSizeType;
import reconstruction.utils.http.UpgradeUtils;
import reconstruction.view.DoubleButtonDialog;

public class SettingActivity extends BaseActivity implements
        DoubleButtonDialog.OnButtonClickListener {

    /**
     * This is the only request code onActivityResult acts on.
     */
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 1;

    private ImageView mHeadIconIV;

    private SPAgreement mSPAgreement = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity_layout);
        setTitle(R.string.set);

        View mHeadIconLayout = findViewById(R.id.set_activity_headLayout);
        mHeadIconIV = (ImageView) findViewById(R.id.set_activity_headIcon);
        TextView mUserNameTV = (TextView) findViewById(R.id.set_activity_useName);
        TextView mTelPhoneTV = (TextView) findViewById(R.id.set_activity_phone);

        mSPAgreement = SPAgreement.getInstance(this);
        mUserNameTV.setText(mSPAgreement.getUserName());
        mTelPhoneTV.setText(mSPAgreement.getBoundMobileNum());

        mHeadIconLayout.setOnClickListener(this);
        mHeadIconIV.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a portrait changed in PersonalInfoActivity shows here; that
        // screen is started without a result, so its EXTRA_ICON_CHANGED extra is not read.
        HeadPortraitUtil.setUserHeadPortrait(mHeadIconIV,
                mSPAgreement.getMembershipNum(), false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.set_activity_headLayout: {
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            }
            case R.id.set_activity_headIcon: {
                HeadPortraitUtil.clickHeadIcon(this, mSPAgreement.getMembershipNum());
                break;
            }
            default:
                break;
        }
    }

    /**
     * 点击退出按钮
     *
     * @param view
     */
    public void clickExitButton(View view) {
        DoubleButtonDialog exitDialog = DialogUtils.getDoubleButtonDialog(this,
                R.string.app_hintTitle, R.string.logout);
        exitDialog.setOnButtonClickListener(this);
        exitDialog.show();
    }

    /**
     * 点击检测更新
     *
     * @param view
     */
    public void clickUpdateVersion(View view) {
        // No version check is made here: the answer comes from IS_NEED_UPGRADE and
        // extra_upgrade_content in the Intent that started this screen, and without them the
        // screen reports the latest version.
        boolean isNeedUpgrade = getIntent().getBooleanExtra("IS_NEED_UPGRADE", false);
        if (isNeedUpgrade) {
            new UpgradeUtils(this).isNeedUpgrade(true,
                    getIntent().getStringExtra("extra_upgrade_content"));
        } else {
            Toast.makeText(this, R.string.latest_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击关于我们
     *
     * @param view
     */
    public void clickAboutApp(View view) {
        startActivity(new Intent(this, AboutAppActivity.class));
    }

    /**
     * 点击修改密码
     *
     * @param view
     */
    public void clickChangePassword(View view) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
    }

    public void clickMessageAlerts(View view) {
        startActivity(new Intent(this, MessageAlertsSetActivity.class));
    }

    public void clickFontSize(View view) {
        final Dialog dialog = new Dialog(this, R.style.dialogUpload);
        dialog.setContentView(R.layout.dialog_setting_chat_textsize);
        dialog.show();
        // One listener serves all four buttons: each size button stores its ChatTextSizeType
        // value, cancel reaches the default case, and every click dismisses the dialog.
        final View.OnClickListener textsizeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.chat_textsize_small:
                        mSPAgreement.setFontSize(ChatTextSizeType.SMALL.getValue());
                        break;
                    case R.id.chat_textsize_normal:
                        mSPAgreement.setFontSize(ChatTextSizeType.NORMAL.getValue());
                        break;
                    case R.id.chat_textsize_large:
                        mSPAgreement.setFontSize(ChatTextSizeType.LARGE.getValue());
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        Button tvSmall = (Button) dialog.findViewById(R.id.chat_textsize_small);
        tvSmall.setOnClickListener(textsizeListener);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX, so each button is drawn at the size
        // it selects.
        tvSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_small));
        Button tvNormal = (Button) dialog.findViewById(R.id.chat_textsize_normal);
        tvNormal.setOnClickListener(textsizeListener);
        tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_normal));
        Button tvLarge = (Button) dialog.findViewById(R.id.chat_textsize_large);
        tvLarge.setOnClickListener(textsizeListener);
        tvLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_large));
        dialog.findViewById(R.id.chat_textsize_cancel_operation).setOnClickListener(textsizeListener);
    }

    public void deleteCache(View view) {
        startActivity(new Intent(this, DeleteAppCache.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful password change closes this screen and passes RESULT_OK to its caller;
        // other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_PASSWORD:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onLeftButtonClick(View view) {
        return;
    }

    @Override
    public void onRightButtonClick(View view) {
        // 真正的退出操作
        out_work();
        // These run after out_work has already called finish and started LoginActivity; finish
        // does not stop this method, so the password and static cache are still cleared.
        SPAgreement spAgreement = SPAgreement.getInstance(this);
        spAgreement.setPassword("");
        spAgreement.clearStaticCache();
    }

    /**
     * Clears the login flags on the application, the remembered passwords and account, and
     * Agreement.account, then broadcasts the logout, empties the recent-contact and meeting
     * caches, and finishes the main activity held in a static field before opening LoginActivity
     * with isLoginOut set.
     */
    private void out_work() {

        WeizhanApplication app = (WeizhanApplication) getApplication();
        app.sLoginMark = false;
        app.isServer = false;
        SettingInfo.Remberitempass(this, "");
        SettingInfo.RemberMypass(this, "");
        SettingInfo.setMyAccount(this, "");
        Agreement.account = "";
        // 发送退出登录广播
        Intent intent = new Intent("com.garratia.easync.loginout");
        sendBroadcast(intent);
        RecentContactMgr.INSTANCE.clearCache();
        CreateMeetingManager.getInstance().clear();
        // The static reference is set to null after finishing, so later checks of it see no main
        // activity.
        if (AppMainActivity.weizhanMainActivity != null) {
            AppMainActivity.weizhanMainActivity.finish();
            AppMainActivity.weizhanMainActivity = null;
        }

        Intent goLogin = new Intent(this, LoginActivity.class);
        goLogin.putExtra("isLoginOut", true);
        startActivity(goLogin);
        finish();
    }
}
