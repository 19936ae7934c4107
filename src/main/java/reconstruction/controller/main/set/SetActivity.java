/*
 * Shows the signed-in user's name, bound phone number and avatar above a six-row settings list,
 * and routes each row tap or button click to a handler that opens another screen, shows a dialog
 * or logs out. onCreate wires views and listeners once, while onResume rereads the user name from
 * SPAgreement and reloads the avatar whenever the screen comes back. Results from the password and
 * business-card screens return through onActivityResult, matched by the two request codes. Logout
 * runs only from the right button of the exit confirmation dialog.
 */
package reconstruction.controller.main.set;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CreateMeetingManager;
import com.garratia.components.RecentContactMgr;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.main.HomeBaseActivity;
import reconstruction.controller.main.index.business_card.activity.PersonalBusinessCardActivity;
import reconstruction.controller.main.index.set.AboutAppActivity;
import reconstruction.controller.main.index.set.ChangePasswordActivity;
import reconstruction.controller.main.index.set.DeleteAppCache;
import reconstruction.controller.main.index.set.MessageAlertsSetActivity;
import reconstruction.model.main.index.set.SetItemBean;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.HeadIconCacheUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.enumerate.ChatTextSizeType;
import reconstruction.utils.http.UpgradeUtils;
import reconstruction.utils.user.HeadIconDownUtils;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.main.set.SetListView;

/**
 * 设置页面
 */
public class SetActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener,
        DoubleButtonDialog.OnButtonClickListener, View.OnClickListener {

    /**
     * Filled in onResume, not onCreate, so a name edited on another screen shows on return.
     */
    private TextView mRealNameTV;
    private RoundTextView mHeadIconTV;
    /**
     * Read from SPAgreement on each resume and passed to the avatar reload.
     */
    private String userName;
    /**
     * Request codes let onActivityResult tell which launched screen answered.
     */
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 1;
    private static final int REQUEST_VIEW_PERSONINFO = 2;
    /**
     * Set in onCreate; every handler that reads it relies on onCreate having run first.
     */
    private SPAgreement mSPAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_layout);
        mSPAgreement = SPAgreement.getInstance(this);
        findViewById(R.id.activity_set_exitBtn).setOnClickListener(this);
        mRealNameTV = (TextView) findViewById(R.id.activity_set_userName);
        TextView phoneTV = (TextView) findViewById(R.id.activity_set_phone);
        phoneTV.setText(mSPAgreement.getBoundMobileNum());
        mHeadIconTV = (RoundTextView) findViewById(R.id.activity_set_headIcon);
        SetListView listView = (SetListView) findViewById(R.id.activity_set_listView);
        // Divider positions are indexes into the rows from getItemList, so they must be kept in
        // step if rows move.
        listView.addDividerIndex(0);
        listView.addDividerIndex(2);
        // Row order here fixes the positions that onItemClick switches on.
        listView.setList(getItemList());

        mHeadIconTV.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        userName = mSPAgreement.getUserName();
        mRealNameTV.setText(userName);
        // Reloads the avatar for the current account each resume, after the name is refreshed.
        HeadIconDownUtils.getInstance(this).reloadHeadIcon(mHeadIconTV, Agreement.account, userName, false, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_set_exitBtn:
                clickExitButton(v);
                break;

            case R.id.activity_set_headIcon:
                clickHeadIcon(v);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow getItemList order: 0 password, 1 alerts, 2 update, 3 about, 4 font
        // size, 5 cache. Adding or reordering a row means changing both places; any other position
        // does nothing.
        switch (position) {
            case 0:
                clickChangePassword();
                break;
            case 1:
                clickMessageAlerts();
                break;
            case 2:
                clickUpdateVersion();
                break;
            case 3:
                clickAboutApp();
                break;
            case 4:
                clickFontSize();
                break;
            case 5:
                deleteCache();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_PASSWORD:
                // Only a successful password change closes this screen, passing RESULT_OK on to
                // its own caller; other result codes leave it open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Runs whatever the result code. The cached round drawable for the account wins;
            // otherwise the "EXTRA_HEAD_PATH" extra is shown if present, and if neither exists the
            // avatar stays as it was.
            case REQUEST_VIEW_PERSONINFO:
                HeadIconCacheUtils cacheUtils = HeadIconCacheUtils.getInstance(this);
                Drawable drawable = cacheUtils.getRoundDrawable(Agreement.account);
                if (drawable != null) {
                    mHeadIconTV.setImageDrawable(drawable);
                } else if (data != null) {
                    String headIconPath = data.getStringExtra("EXTRA_HEAD_PATH");
                    if (!TextUtils.isEmpty(headIconPath)) {
                        BitmapUtil.getInstance(this).display(mHeadIconTV, headIconPath);
                    }
                }
                break;
        }

    }

    /**
     * The left (cancel) button takes no action here.
     */
    @Override
    public void onLeftButtonClick(View view) {
    }

    @Override
    public void onRightButtonClick(View view) {
        // exitAccount calls startActivity and finish, but neither stops this method, so the
        // password and cache clearing below still runs afterwards.
        exitAccount();
        SPAgreement spAgreement = SPAgreement.getInstance(this);
        spAgreement.setPassword("");
        spAgreement.clearStaticCache();
        BitmapUtil.getInstance(this).clearCache();
    }

    @Override
    protected void initTitleView() {
    }

    /**
     * Resets the application's login flags, blanks remembered passwords, the account and
     * Agreement.account, resets the stored page index to 0, broadcasts the logout action, clears
     * recent contacts and meeting members, closes the main screen, then opens login with
     * "isLoginOut" set and finishes.
     */
    private void exitAccount() {
        WeizhanApplication app = (WeizhanApplication) getApplication();
        app.sLoginMark = false;
        app.isServer = false;
        // 清除连续登录的密码
        SettingInfo.Remberitempass(this, "");
        SettingInfo.RemberMypass(this, "");
        // 清除连接登录的帐号
        SettingInfo.setMyAccount(this, "");
        SPAgreement instance = SPAgreement.getInstance(this);
        // Stored page index goes back to 0 for the next session.
        instance.putInt("KEY_PAGE_INDEX", 0);
        Agreement.account = "";
        // Any receiver registered for this action string hears about the logout.
        Intent intent = new Intent("com.garratia.easync.loginout");
        SetActivity.this.sendBroadcast(intent);
        RecentContactMgr.INSTANCE.clearCache();
        // 清空创建成员的内存
        CreateMeetingManager.getInstance().clear();
        // 关闭主页面
        if (AppMainActivity.weizhanMainActivity != null) {
            AppMainActivity.weizhanMainActivity.finish();
            // Clearing the static reference after finish keeps later code from finishing or using
            // the closed screen.
            AppMainActivity.weizhanMainActivity = null;
        }
        Intent goLogin = new Intent(this, LoginActivity.class);
        goLogin.putExtra("isLoginOut", true);
        startActivity(goLogin);
        finish();
    }

    // **********************************************************************************************
    // 数据源
    // ***********************************************************************************************

    private List<SetItemBean> getItemList() {
        // Icons and titles pair one to one; index in this list is the click position.
        List<SetItemBean> list = new ArrayList<SetItemBean>();
        list.add(new SetItemBean(R.drawable.sun_set_fixpwd, getString(R.string.change_password)));
        list.add(new SetItemBean(R.drawable.sun_set_news, getString(R.string.message_alerts)));
        list.add(new SetItemBean(R.drawable.setting_update_bg, getString(R.string.version_update)));
        list.add(new SetItemBean(R.drawable.sun_set_about, getString(R.string.about_apps)));
        list.add(new SetItemBean(R.drawable.sun_set_font, getString(R.string.font_size)));
        list.add(new SetItemBean(R.drawable.sun_set_clear_cache, getString(R.string.delete_cache)));
        return list;
    }

    // ****************************************************************************************************************
    // 点击事件
    // ****************************************************************************************************************

    /**
     * 点击退出
     */
    public void clickExitButton(View view) {
        // This activity is the dialog's listener, so confirming reaches onRightButtonClick and
        // logout.
        DoubleButtonDialog exitDialog = DialogUtils.getDoubleButtonDialog(this, R.string.app_hintTitle, R.string.logout);
        exitDialog.setOnButtonClickListener(this);
        exitDialog.show();
    }

    /**
     * 检查更新
     */
    public void clickUpdateVersion() {
        // Whether an upgrade exists comes from the login answer, handed on by AppMainActivity as extras
        // of the Me tab's intent. No check is made here.
        boolean isNeedUpgrade = getIntent().getBooleanExtra("IS_NEED_UPGRADE", false);
        // A missing extra defaults to false, so the "latest version" toast shows.
        if (isNeedUpgrade) {
            // 更新
            new UpgradeUtils(SetActivity.this).isNeedUpgrade(true, getIntent().getStringExtra("extra_upgrade_content"));
        } else {
            Toast.makeText(SetActivity.this, R.string.latest_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击关于我们
     */
    public void clickAboutApp() {
        startActivity(new Intent(this, AboutAppActivity.class));
    }

    /**
     * 点击修改密码
     */
    public void clickChangePassword() {
        startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CODE_CHANGE_PASSWORD);
    }

    /**
     * 消息提醒设置
     */
    public void clickMessageAlerts() {
        startActivity(new Intent(this, MessageAlertsSetActivity.class));
    }

    /**
     * 字体大小设置
     */
    public void clickFontSize() {
        // The dialog's views exist only after setContentView, so the buttons are looked up after
        // it.
        final Dialog dialog = new Dialog(this, R.style.dialogUpload);
        dialog.setContentView(R.layout.dialog_setting_chat_textsize);
        dialog.show();

        // One listener serves all four buttons: a size button stores its ChatTextSizeType value,
        // while cancel matches no case and only dismisses.
        View.OnClickListener textsizeListener = new View.OnClickListener() {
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
                }
                dialog.dismiss();
            }
        };

        Button tvSmall = (Button) dialog.findViewById(R.id.chat_textsize_small);
        tvSmall.setOnClickListener(textsizeListener);
        // getDimension returns pixels, so COMPLEX_UNIT_PX keeps them unscaled; each button
        // previews its size in its own text.
        tvSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_small));

        Button tvNormal = (Button) dialog.findViewById(R.id.chat_textsize_normal);
        tvNormal.setOnClickListener(textsizeListener);
        tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_normal));

        Button tvLarge = (Button) dialog.findViewById(R.id.chat_textsize_large);
        tvLarge.setOnClickListener(textsizeListener);
        tvLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_textsize_large));
        // Cancel shares the listener so it also dismisses without saving.
        dialog.findViewById(R.id.chat_textsize_cancel_operation).setOnClickListener(textsizeListener);
    }

    /**
     * 删除缓存
     */
    public void deleteCache() {
        // Cache clearing happens on its own screen, not here.
        startActivity(new Intent(this, DeleteAppCache.class));
    }

    public void clickHeadIcon(View v) {
        // The reply is handled in the REQUEST_VIEW_PERSONINFO branch, which refreshes the avatar.
        startActivityForResult(new Intent(this, PersonalBusinessCardActivity.class), REQUEST_VIEW_PERSONINFO);
    }
}
