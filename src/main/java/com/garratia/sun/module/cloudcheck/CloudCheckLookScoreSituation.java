/*
 * Shows the scoring progress of one record as ViewPager tabs: unscored, scored, and, for the group
 * leader only, verified. After recordedId is read from the intent, the leader query runs. A leader
 * also fetches the unscored-expert list before the tabs are built, while a member gets two tabs at
 * once. Header clicks and page changes both go through changeSelectView, and the title bar's right
 * button changes with the tab. On tab 0 the leader gets a menu that opens the expert popup once
 * one is built, and on tab 1 a member gets "提交", which submits after a confirmation dialog.
 * Several later callbacks index into the fragments array, so it must be built before they run.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckPopupWindow;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckViewPager;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.AnimationUtil;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.view.DoubleButtonDialog;

/**
 * 查看分数情况
 */

public class CloudCheckLookScoreSituation extends BaseActivityWithCallBack implements CloudCheckPopupWindow.CloudCheckPopupItemClick{

    /**
     * Intent key under which the chosen ExpertListBean is handed to CloudCheckDistributionItem.
     */
    public static final String EXPERTBEAN = "expertBean";
    /** 未打分 */
    private LinearLayout notScoreLinear;
    /** 已打分 */
    private LinearLayout scoreLinear;
    /** 已复核 */
    private LinearLayout verifyLinear;
    /** 布局内容 */
    private CloudCheckViewPager viewPager;
    /**
     * Has three entries for a leader, with the verify fragment at index 2, and two for a member;
     * members cannot reach index 2 because the verify header is hidden for them.
     */
    private Fragment[] fragments;
    /** 黑色 */
    private int mBlackColor;
    /** 选中颜色 */
    private int mBlueColor;
    /** 是否是专家组长(true:专家组长,false:专家组员) */
    private boolean isExpertLeader = false;
    /** 是否隐藏提交按钮 */
    private boolean isRemoveCommitBtn = false;
    /** 是否显示分发按钮 */
    private boolean isRemoveDistributionBtn = true;
    /** 选择专家的弹窗 */
    private PopupWindow choosePeople;
    /** 接收到的指标ID */
    private String recordedId;
    /** 未打分的专家 */
    private ArrayList<ExpertListBean> unScoreExpertList;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_look_score_situation_layout);
    }

    @Override
    public void initVariable() {
        tranferParams();
    }

    @Override
    public void initBodyView() {
        initScoreView();
    }

    @Override
    public void initNetRequest() {
        isExpertGroupLeader();
    }



    /**接受上个页面传值*/
    public void tranferParams(){
        recordedId = getIntent().getStringExtra("recordedId");
        if(recordedId == null || TextUtils.isEmpty(recordedId)){
            ToastManager.showShort(this,"指标为绑定");
            // finish() does not stop the caller; isExpertGroupLeader's empty check then keeps any
            // request from being sent.
            finish();
        }
    }


    public void initScoreView(){
        mBlackColor = getResources().getColor(R.color.black);
        // Both colours must be loaded before the changeSelectView call below, which paints with
        // them.
        mBlueColor = getResources().getColor(R.color.title_background);
        //viewPager
        viewPager = (CloudCheckViewPager)findViewById(R.id.view_pager);
        //未打分
        notScoreLinear = (LinearLayout)findViewById(R.id.not_score_linear);
        notScoreLinear.setOnClickListener(this);
        //已打分
        scoreLinear = (LinearLayout)findViewById(R.id.scored_linear);
        scoreLinear.setOnClickListener(this);
        //已复核
        verifyLinear = (LinearLayout)findViewById(R.id.verify_linear);
        verifyLinear.setOnClickListener(this);

        // Starts with the unscored header highlighted, matching page 0 set later in
        // initViewAdapter.
        changeSelectView(notScoreLinear,scoreLinear,verifyLinear);
    }




    /**是否是专家组长*/
    public void isExpertGroupLeader(){
        if(!TextUtils.isEmpty(recordedId)){
            http.isExpertGroupLeader(recordedId);
            showCustomProgressDialog();
        }
    }



























    /***数据失败的返回** @param result 请求失败的异常* @param action 特有标识
     * @param reqCode 网络请求的请求码*/
    @Override
    public void requestFailure(HttpException result, String action, int reqCode) {
        customProgressDialog.dismiss();
        String error = JSONUtils.handleOtherResult(result);
        ToastManager.showShort(this,error);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> reesult, int reqCode) {
        customProgressDialog.dismiss();
        switch (reqCode) {
            case CloudCheckHttp.CLOUD_CHECK_UNSCORE_EXPERT_LIST_REQUEST_CODE: //未打分专家列表
                if(unScoreExpertList != null && unScoreExpertList.size() > 0){
                    unScoreExpertList.clear();
                }
                unScoreExpertList = ExpertListBean.getExpertList(reesult.result);
                // An empty list only produces a toast; the tabs are still built below.
                if(unScoreExpertList == null || unScoreExpertList.size() == 0){
                    ToastManager.showShort(this,"未打分专家列表为空");
                }
                isShowVerifyView();
                initViewAdapter();
                break;
            case CloudCheckHttp.CLOUD_CHECK_IS_EXPERT_GROUP_LEADER:// 是否是专家组长
                 // Both messages are null, so no toast is shown and no fragment refresh happens;
                 // this matters because the fragments do not exist yet at this point.
                 JSONObject jisExpertGroupLeaderobj = analyzeJsonData(reesult.result,null,null);
                try {
                    // If parsing gave null, getBoolean throws, the catch keeps isExpertLeader
                    // false, and the two-tab member view is built.
                    isExpertLeader =  jisExpertGroupLeaderobj.getBoolean("isGroupLeader");
                } catch (Exception e) {}
                if(isExpertLeader){
                    // A leader's tabs are built only after the unscored list arrives in the case
                    // above.
                    getNoScoreExpertList();
                } else {
                    isShowVerifyView();
                    initViewAdapter();
                }
                break;
            case CloudCheckHttp.CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD_REQUEST_CODE://专家提交打分
                // On a parsed body this toasts success and refreshes tabs 0 and 1 through
                // analyzeJsonData.
                analyzeJsonData(reesult.result,"提交成功","提交失败，请稍后再试！");
                break;
            case CloudCheckHttp.CLOUD_CHECK_CANCEL_SCORE: //取消打分
                JSONObject jobjcancelScore = analyzeJsonData(reesult.result,"取消成功","取消失败，请稍后再试！");
                // A non-null object means the body parsed; the screen closes after the fragments
                // are refreshed.
                if(jobjcancelScore != null){
                    finish();
                }
                break;
        }
    }


    public void getNoScoreExpertList(){
        if(isExpertLeader)
            http.geNoScoreExpertList(recordedId,"","0");
    }


    /**是否展示复核按钮(复核按钮，专家组长展示，专家组员不展示)*/
    public void isShowVerifyView(){
        if(isExpertLeader){
            verifyLinear.setVisibility(View.VISIBLE);
        }else{
            verifyLinear.setVisibility(View.GONE);
        }
    }


    /**适配器*/
    public void initViewAdapter(){

        // Example: a leader gets [unscored, scored, verify]; a member gets [unscored, scored].
        if(isExpertLeader){
            fragments = new Fragment[3];
            fragments[2] = CloudCheckVerifyFragment.getInstance(recordedId);
        } else {
            fragments = new Fragment[2];
        }
        //未打分
        fragments[0] = CloudCheckUnScoreFragment.getInstance(false,recordedId);
        //已打分
        fragments[1] = CloudCheckScoredFragment.getInstance(isExpertLeader,false,recordedId,false);
        //加入viewPager
        viewPager.setViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the headers and the title-bar button in step when the user swipes.
                accordPositionChangeTitleView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
        if(isExpertLeader){
            // Gives the leader the menu on the first tab; accordPositionChangeTitleView re-adds it
            // on later returns to tab 0.
            addTitleRightImageButton(R.drawable.menu_icon);
        }
    }


    /**根据选中的选项卡调整筛选按钮*/
    public void accordPositionChangeTitleView(int position){
        switch (position){
            case 0:
                changeSelectView(notScoreLinear,scoreLinear,verifyLinear);
                // Everything is cleared first so buttons do not stack up, then the menu is
                // re-added if it is still allowed.
                removeTitleRightAllView();
                if(fragments[0] != null && fragments[0] instanceof CloudCheckUnScoreFragment){
                    ((CloudCheckUnScoreFragment)fragments[0]).isShowLoadingDialog();//加载状态显示
                    ((CloudCheckUnScoreFragment)fragments[0]).isShowBackReasonDialog();//是否打开弹框
                }
                if(isExpertLeader && isRemoveDistributionBtn){
                    addTitleRightImageButton(R.drawable.menu_icon);
                }else{
                    removeTitleRightAllView();
                }
                break;
            case 1:
                changeSelectView(scoreLinear,notScoreLinear,verifyLinear);
                if(fragments[1] != null && fragments[1] instanceof CloudCheckScoredFragment){
                    ((CloudCheckScoredFragment)fragments[1]).isShowLoadingDialog();//加载状态显示
                }
                // Example: a leader gets no button; a member gets "提交" unless
                // removeCommitButton(true) was called.
                if(isExpertLeader || isRemoveCommitBtn){
                    removeTitleRightAllView();
                }else{
                    addTitleRightButton("提交");
                }
                break;
            case 2:
                changeSelectView(verifyLinear,notScoreLinear,scoreLinear);
                if(fragments[2] != null && fragments[2] instanceof CloudCheckVerifyFragment){
                    ((CloudCheckVerifyFragment)fragments[2]).isShowLoadingDialog();//加载状态显示
                }
                removeTitleRightAllView();
                break;
        }
    }

    /**移除右侧的分发按钮*/
    public void removeRightDistributionBtn(){
        // The flag persists, so later returns to tab 0 also skip the menu.
        isRemoveDistributionBtn = false;
        removeTitleRightAllView();
    }

    /**按条件筛选窗口*/
    public void initContainCancelWindow(){

        if(unScoreExpertList != null){
            // The cancel entry is prepended only when the first item is not already it, so
            // repeated calls add it once; an empty list also gets it, which makes the size check
            // below pass.
            if(unScoreExpertList.size() == 0 || !unScoreExpertList.get(0).getPersonName().equals("取消打分"))
                unScoreExpertList.add(0,cancelScore());
            if(isExpertLeader && unScoreExpertList.size() > 0) {
                CloudCheckPopupWindow cloudCheckPopupWindow = new CloudCheckPopupWindow();
                cloudCheckPopupWindow.setOnCheckDialogContentClick(this);
                // The popup is 200 wide and as tall as its content; its items report back through
                // onCheckPopupItemClick.
                choosePeople = cloudCheckPopupWindow.getWindow(this, 200, ViewGroup.LayoutParams.WRAP_CONTENT, AnimationUtil.translateAnimation(), unScoreExpertList);
            }
        }
    }

    /**处理返回的参数*/
    public JSONObject analyzeJsonData(String result,String action,String error){
        // Returns null when the body is empty or does not parse, showing error if one is given.
        // With a non-empty action it casts and refreshes fragments[1] and fragments[0], so it must
        // not be called that way before initViewAdapter.
        JSONObject object = null;
        if(TextUtils.isEmpty(result)){
            if(!TextUtils.isEmpty(error))
                ToastManager.showShort(this,error);
        } else {
            object = JSONUtils.getJsonObject(result);
            if(object == null){
                if(!TextUtils.isEmpty(error))
                    ToastManager.showShort(this,error);
            } else if(!TextUtils.isEmpty(action)){
                ToastManager.showShort(this,action);
                ((CloudCheckScoredFragment)fragments[1]).initNetRequest();//刷新
                ((CloudCheckUnScoreFragment)fragments[0]).initNetRequest();//刷新
            }
        }
        return object;
    }



























    /**添加取消打分(只用于列表显示)*/
    public ExpertListBean cancelScore(){
        // Only the name is set; onCheckPopupItemClick tells this entry apart by that name alone.
        ExpertListBean bean = new ExpertListBean();
        bean.setPersonName("取消打分");
        return bean;
    }





    /**
     * 获取筛选条件点击内容
     * @param expertBean 点击的专家对象
     * @param parent
     * 父组件
     * @param view  当前点击的控件
     * @param position 当前点击的位置
     * @param id 当前的id
     */
    @Override
    public void onCheckPopupItemClick(ExpertListBean expertBean, AdapterView<?> parent, View view, int position, long id) {
        //取消打分
        if(expertBean.getPersonName().equals("取消打分")){
            // The cancel entry sends the cancel request instead of navigating; its reply is
            // handled under CLOUD_CHECK_CANCEL_SCORE.
            http.cancelScore(recordedId);
            choosePeople.dismiss();
            return;
        }
        //跳转到分发界面
        Intent intent = new Intent(this, CloudCheckDistributionItem.class);
        intent.putExtra("recordedId",recordedId);
        intent.putExtra(EXPERTBEAN,expertBean);
        startActivity(intent);
    }

    /**
     * 标题右侧按钮点击
     */
    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        // The popup opens only on tab 0 and only once it has been built; its x offset is
        // Agreement.getmywidths minus the popup width.
        if(choosePeople != null && viewPager.getCurrentItem() == 0){
            //显示专家选择弹窗
            choosePeople.showAsDropDown(v, Agreement.getmywidths(this) - choosePeople.getWidth(), 0);
        }
        //点击提交按钮
        if(viewPager.getCurrentItem() == 1){
            String unScoreCount = ((CloudCheckScoredFragment)fragments[1]).getUnScoreCount();
            String content = "";
            // Example: "3" gives the three-unfinished prompt, "0" gives the plain prompt, and
            // "abc" shows "数据异常" with no dialog. A null or empty count leaves content empty, but
            // the dialog is still shown.
            if(unScoreCount != null && !TextUtils.isEmpty(unScoreCount)){
               try {
                   int count = Integer.valueOf(unScoreCount);
                   if(count > 0){
                       content = String.format("还有%s个未完成的打分，是否确定提交”？",unScoreCount);
                   }else{
                       content = "是否确定提交?";
                   }
               } catch (NumberFormatException e) {
                   ToastManager.showShort(this,"数据异常");
                   return;
               }
            }
            final DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(this,"提示",content);
            dialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick(View v) {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick(View v) {
                    // Only the right button submits; the reply arrives under
                    // CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD_REQUEST_CODE.
                    http.submitMyScoreRecordByExpert(recordedId);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



























    /**选中状态改变(选中项文字为深蓝色，底部为深蓝色，其余两项文字为黑色，底部为白色)*/
    public void changeSelectView(LinearLayout select,LinearLayout unSelect,LinearLayout otherUnSelect){
        //选中状况
        TextView selectText = (TextView) select.getChildAt(0);
        // Each header is expected to hold a TextView at child 0 and an underline view at child 1.
        selectText.setTextColor(mBlueColor);
        View selectLine = select.getChildAt(1);
        selectLine.setBackgroundColor(mBlueColor);
        //未选中
        TextView unSelectText = (TextView) unSelect.getChildAt(0);
        unSelectText.setTextColor(mBlackColor);
        View unSelectLine = unSelect.getChildAt(1);
        unSelectLine.setBackgroundColor(Color.WHITE);
        //未选中
        if(otherUnSelect != null){
            TextView otherUnSelectText = (TextView) otherUnSelect.getChildAt(0);
            otherUnSelectText.setTextColor(mBlackColor);
            View otherUnSelectLine = otherUnSelect.getChildAt(1);
            otherUnSelectLine.setBackgroundColor(Color.WHITE);
        }
    }





    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.not_score_linear://未打分
                unScoreClick();
                break;
            case R.id.scored_linear://已打分
                scoredClick();
                break;
            case R.id.verify_linear://已复核
                verifyClick();
                break;
        }
    }

    public void unScoreFragmentNotifyLoaded(){
        // Acts only while tab 0 is showing and its fragment is the unscored type.
        if(fragments[0] != null && fragments[0] instanceof CloudCheckUnScoreFragment && viewPager.getCurrentItem() == 0){
            ((CloudCheckUnScoreFragment)fragments[0]).isShowBackReasonDialog();//是否打开弹框
        }
    }




    /**未打分点击*/
    public void unScoreClick(){
        changeSelectView(notScoreLinear,scoreLinear,verifyLinear);
        viewPager.setCurrentItem(0);
    }
    /**已打分点击*/
    public void scoredClick(){
        changeSelectView(scoreLinear,notScoreLinear,verifyLinear);
        viewPager.setCurrentItem(1);
    }
    /**复核点击*/
    public void verifyClick(){
        changeSelectView(verifyLinear,notScoreLinear,scoreLinear);
        viewPager.setCurrentItem(2);
    }

    /**改标题*/
    public void setTotalTitle(String title){
        setTitle(title);
    }

    /**是否隐藏提交按钮*/
    public void removeCommitButton(boolean isRemove){
       this.isRemoveCommitBtn = isRemove;
       // Passing false only records the flag; the button comes back on the next selection of tab
       // 1.
       if(isRemove){
           removeTitleRightAllView();
       }
    }














}
