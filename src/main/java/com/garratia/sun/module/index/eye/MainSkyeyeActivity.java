/*
 * Hosts two pages in a ViewPager, a ProjectFragment at index 0 and a StaffFragment at index 1.
 * Either the two title buttons or a swipe switches pages, and changeSelectButton keeps the
 * highlighted button in step with the page both ways. The isProject flag is set by the
 * ProjectFragment.CallBack getData call. While it is set, a back press from the title or the
 * hardware key reloads the province view through getProvinceInfo with the saved company id instead
 * of closing. onCreate must run init before changeSelectButton and initViewPager, since both use
 * the buttons, colours and pager found there.
 */
package com.garratia.sun.module.index.eye;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.bean.SkyeyeProjectBean;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.DeviceUtil;

/**
 * 天眼Activity
 */
public class MainSkyeyeActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, ProjectFragment.CallBack {
    protected interface onTitleButtonClickListener {
        void onBackButtonClick(View v);
    }

    private ViewPager mViewPager;
    /**
     * True once getData has reported project data; each back press that returns to the province
     * view clears it.
     */
    private boolean isProject = false;
    private int mBlueColor;
    private int mWhiteColor;
    private Fragment[] mFragments;
    private Button mProjectCB;
    private Button mStaffCB;
    private SetPersonInfo set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_skyeye_layout);
        init();
        changeSelectButton(mProjectCB, mStaffCB);
        initViewPager();
    }

    /**
     * 初始化頭部信息
     **/
    private void init() {
        set = new SetPersonInfo(this);
        Resources resources = this.getResources();
        mWhiteColor = resources.getColor(R.color.white);
        mBlueColor = resources.getColor(R.color.title_background);
        mViewPager = (ViewPager) findViewById(R.id.main_skyeye_viewPager);
        LinearLayout titleButtonLayout = (LinearLayout) findViewById(R.id.head_center_doubleBtnLayout);
        mProjectCB = (Button) findViewById(R.id.head_center_leftButton);
        mStaffCB = (Button) findViewById(R.id.head_center_rightButton);
        vgTitleBack.setVisibility(View.GONE);
        findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
        titleButtonLayout.setVisibility(View.VISIBLE);
        // Sets the centre button pair's width to half of element 1 of the array from
        // getScreenSizePX.
        int wid = DeviceUtil.getScreenSizePX(this)[1] / 2;
        LayoutParams layoutParams = titleButtonLayout.getLayoutParams();
        layoutParams.width = wid;
        // Both title buttons are handled in onClick, which selects the matching page.
        mProjectCB.setOnClickListener(this);
        mStaffCB.setOnClickListener(this);
    }

    /**
     * 初始化ViewPager
     **/
    private void initViewPager() {
        mFragments = new Fragment[2];
        // Index 0 must stay a ProjectFragment, because onClick, onKeyDown and showFragmentDialog
        // all cast mFragments[0] to that type.
        mFragments[0] = ProjectFragment.getInstance();
        mFragments[1] = new StaffFragment();
        ViewPagerAdapter adapter = new ViewPagerAdapter(
                getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // Swipes reach onPageSelected, which recolours the buttons to match the new page.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                // The first back press after project data has been shown clears the flag and
                // reloads provinces; the next back press finishes the activity.
                if (isProject) {
                    isProject = false;
                    ((ProjectFragment) mFragments[0]).getProvinceInfo(set.getSkyEyeSaveCompanyEntId());
                } else {
                    finish();
                }
                break;
            case R.id.head_center_leftButton:
                changeSelectButton(mProjectCB, mStaffCB);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.head_center_rightButton:
                changeSelectButton(mStaffCB, mProjectCB);
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void getData(SkyeyeProjectBean data, int page) {
        // The data and page arguments are not read; the call only marks that a project is being
        // shown.
        isProject = true;
    }

    public boolean onKeyDown(int keyCode,KeyEvent event){
        // With no project shown, the back key finishes the activity and returns true. With a
        // project shown, it clears the flag, reloads provinces and returns false.
        if((keyCode == KeyEvent.KEYCODE_BACK) && !isProject){
            finish();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            isProject = false;
            ((ProjectFragment) mFragments[0]).getProvinceInfo(set.getSkyEyeSaveCompanyEntId());
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private void changeSelectButton(Button nowSelectButton,
                                    Button olderSelectButton) {
        // The unselected button gets white text, and the selected one gets the title_background
        // colour with its selected state set.
        olderSelectButton.setSelected(false);
        olderSelectButton.setTextColor(mWhiteColor);
        nowSelectButton.setSelected(true);
        nowSelectButton.setTextColor(mBlueColor);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 or 1 leaves the buttons unchanged.
        switch (position) {
            case 0:
                changeSelectButton(mProjectCB, mStaffCB);
                break;
            case 1:
                changeSelectButton(mStaffCB, mProjectCB);
                break;
            default:
                break;
        }
    }

    public void showFragmentDialog() {
        ((ProjectFragment) mFragments[0]).showProgressDialog();
    }

}
