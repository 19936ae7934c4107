/*
 * Entry screen that hosts a MainViewPager of fragments above four bottom tab buttons. A tab click
 * goes through onClick, which adjusts the title bar and calls updateBottomButtonState. That method
 * moves the pager and swaps the pressed and normal backgrounds, text styles and top icons of the
 * new and previous tab, tracking the choice in mLastClickIndex. On creation the screen also passes
 * the upgrade flag and text from the launching intent to UpgradeUtils. A RESULT_OK reply to
 * REQUEST_CODE_SET closes the screen.
 */
package reconstruction.controller.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.http.UpgradeUtils;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.main.MainViewPager;

/***
 * 首页（入口）
 *
 */
public class MainActivity extends BaseActivity implements
        DoubleButtonDialog.OnButtonClickListener {
    /**
     * Request code whose RESULT_OK reply closes this screen in onActivityResult.
     */
    private static final int REQUEST_CODE_SET = 1;

    /**
     * Intent extra that holds the upgrade text read in init; it is paired with the boolean extra
     * "IS_NEED_UPGRADE".
     */
    public static final String EXTRA_UPGRADE_CONTENT = "extra_upgrade_content";

    // ----------------底部导航栏--------------------
    /**
     * 首页布局
     */
    private MainViewPager mViewPager;
    /**
     * 底部导航按钮
     */
    private TextView[] mBottomTVs = null;

    /**
     * Background resources for the selected and the unselected tab, set in onCreate.
     */
    private int mClickBGRes;

    private int mUnclickBGRes;
    /**
     * Index of the selected tab. It starts at 0, so the first tab counts as selected before any
     * click, and tapping it first changes nothing.
     */
    private int mLastClickIndex = 0;

    // ----------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        addTitleRightImageButton(R.drawable.index_setup_btn);
        setTitleLogo(R.drawable.index_logo);
        mClickBGRes = R.drawable.daohang_down;
        mUnclickBGRes = R.drawable.daohang_up;

        mViewPager = (MainViewPager) findViewById(R.id.main_viewPager);
        TextView mBottomIndexTV = (TextView) findViewById(R.id.main_index);
        TextView mBottomChatTV = (TextView) findViewById(R.id.main_chat);
        TextView mBottomAddressTV = (TextView) findViewById(R.id.main_address);
        TextView mBottomEmailTV = (TextView) findViewById(R.id.main_email);

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setFragments(getSupportFragmentManager());
        // The array order fixes the tab indices 0 to 3 that onClick passes on and that
        // updateButtomButtonDrawable switches on.
        mBottomTVs = new TextView[]{mBottomIndexTV, mBottomChatTV,
                mBottomAddressTV, mBottomEmailTV};
        init();
        // 首页
        mBottomIndexTV.setOnClickListener(this);
        // 消息
        mBottomChatTV.setOnClickListener(this);
        // 通讯录
        mBottomAddressTV.setOnClickListener(this);
        // 邮箱（待定）
        mBottomEmailTV.setOnClickListener(this);
    }

    /***
     * 初始化入口
     */
    private void init() {
        String mUpgradeContent = getIntent()
                .getStringExtra(EXTRA_UPGRADE_CONTENT);
        // The flag defaults to false when the launching intent lacks it; both values go to
        // UpgradeUtils, which decides what to do with them.
        boolean isNeedUpgrade = getIntent().getBooleanExtra(
                "IS_NEED_UPGRADE", false);
        UpgradeUtils upgreUtils = new UpgradeUtils(this);
        upgreUtils.isNeedUpgrade(isNeedUpgrade, mUpgradeContent);
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: another request code or a cancelled result leaves the screen
        // open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SET) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // 首页
        if (id == R.id.main_index) {
            // Only the first tab keeps the title bar's right button visible and shows the logo.
            // The other tabs hide the button with INVISIBLE, which keeps its space, and show a
            // text title instead.
            mTitlebarRightLayout.setVisibility(View.VISIBLE);
            updateBottomButtonState(0);
            setTitleLogo(R.drawable.index_logo);
        }
        // 消息
        else if (id == R.id.main_chat) {
            mTitlebarRightLayout.setVisibility(View.INVISIBLE);
            updateBottomButtonState(1);
            setTitle(R.string.session_chat);
        }
        // 通讯录
        else if (id == R.id.main_address) {
            mTitlebarRightLayout.setVisibility(View.INVISIBLE);
            updateBottomButtonState(2);
            setTitle(R.string.address_book);
        }
        // 邮箱（待定）
        else if (id == R.id.main_email) {
            // The fourth tab only shows a toast and never changes the selected tab or the pager.
            Toast.makeText(this, "功能研发中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 底部导航条按钮状态修改
     *
     * @param index 索引
     */
    private void updateBottomButtonState(int index) {
        // Tapping the tab that is already selected does nothing. Example: with tab 0 selected,
        // clicking tab 2 moves the pager to page 2 and gives tab 2 the pressed background, text
        // style and icon. It then reverts tab 0 to the normal ones and records 2.
        if (index != mLastClickIndex) {
            mViewPager.setCurrentItem(index);

            mBottomTVs[index].setBackgroundResource(mClickBGRes);
            mBottomTVs[index].setTextAppearance(this,
                    R.style.index_textcolor_down);
            updateButtomButtonDrawable(index, true);
            mBottomTVs[mLastClickIndex].setBackgroundResource(mUnclickBGRes);
            mBottomTVs[mLastClickIndex].setTextAppearance(this,
                    R.style.index_textcolor);
            updateButtomButtonDrawable(mLastClickIndex, false);
            // Updated last, because the lines above still need the old index to reset the previous
            // tab.
            mLastClickIndex = index;
        }
    }

    private void updateButtomButtonDrawable(int index, boolean isClick) {
        TextView clickTV = mBottomTVs[index];
        // Each index has its own pressed and normal icon pair, placed as the top compound
        // drawable; the left, right and bottom slots are cleared.
        if (index == 0) {// 首页
            clickTV.setCompoundDrawables(
                    null,
                    getCompoundDrawable(isClick ? R.drawable.sun_index_main_tab_index_press
                            : R.drawable.sun_index_main_tab_index_normal), null, null);
        } else if (index == 1) {// 消息
            clickTV.setCompoundDrawables(
                    null,
                    getCompoundDrawable(isClick ? R.drawable.sun_index_main_tab_session_press
                            : R.drawable.sun_index_main_tab_session_normal), null, null);
        } else if (index == 2) {// 通讯录
            clickTV.setCompoundDrawables(
                    null,
                    getCompoundDrawable(isClick ? R.drawable.sun_index_main_tab_address_press
                            : R.drawable.sun_index_main_tab_address_normal), null,
                    null);
        } else if (index == 3) {// 邮箱
            clickTV.setCompoundDrawables(
                    null,
                    getCompoundDrawable(isClick ? R.drawable.sun_index_main_tab_email_press
                            : R.drawable.sun_index_main_tab_email_normal), null, null);
        }
    }

    private Drawable getCompoundDrawable(int resid) {
        Drawable drawable = getResources().getDrawable(resid);
        // setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to
        // the intrinsic size here; without this the icon has empty bounds and does not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public void onLeftButtonClick(View view) {
    }

    @Override
    public void onRightButtonClick(View view) {
    }
}
