/*
 * Reads recordedId and title from the launching intent and asks the server whether the current
 * user leads the expert group for that record. When the answer arrives, it adds a scored-list
 * fragment built with that flag. The request needs recordedId, so initVariable must run before
 * initNetRequest. When recordedId is empty, nothing is requested and no fragment is ever added.
 * Failures show an error toast and dismiss the progress dialog.
 */
package com.garratia.sun.module.cloudcheck;

import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 专家组长查看打分情况
 */

public class CloudCheckExpertLeaderLookOtherExpertScore extends BaseActivityWithCallBack{


    /** 接收当前页面是否是专家组长的参数（true:专家组长,false:专家组员）*/
    public boolean isExpertLeader;

    /**
     * Both are intent extras; recordedId keys the leader query and is passed on to the fragment.
     */
    private String title,recordedId;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_message_main_layout);
    }

    @Override
    public void initVariable() {
        recordedId = getIntent().getStringExtra("recordedId");
        title =  getIntent().getStringExtra("title");
    }

    @Override
    public void initBodyView() {
        setTitle(title);
        // No search is offered on this screen, so the layout's search button is hidden.
        findViewById(R.id.message_main_searchButton).setVisibility(View.GONE);
    }

    @Override
    public void initNetRequest() {
        isExpertGroupLeader();
    }


    /***数据失败的返回** @param result 请求失败的异常* @param action 特有标识
     * @param reqCode 网络请求的请求码*/
    @Override
    public void requestFailure(HttpException result, String action, int reqCode) {
        String error = JSONUtils.handleOtherResult(result);
        ToastManager.showShort(this,error);
        customProgressDialog.dismiss();
    }

    @Override
    public void requestSuccess(ResponseInfo<String> reesult, int reqCode) {
        customProgressDialog.dismiss();
        switch (reqCode) {
            case CloudCheckHttp.CLOUD_CHECK_IS_EXPERT_GROUP_LEADER:// 是否是专家组长
                // A null object means the body held no usable JSON; the user is told and no
                // fragment is added.
                JSONObject object = JSONUtils.getJsonObject(reesult.result);
                if(object == null){
                    ToastManager.showShort(this,"获取数据失败");
                    return;
                }
                try {
                    // If the key is missing or not a boolean, the exception is swallowed and
                    // isExpertLeader keeps its default false, so the member view is built.
                    isExpertLeader =  object.getBoolean("isGroupLeader");
                } catch (Exception e) {
                }

                // The fragment is built only here, once the leader flag it receives is known.
                getSupportFragmentManager().beginTransaction().add(R.id.message_main_fragmentContainer, CloudCheckScoredFragment.getInstance(isExpertLeader,false,recordedId,true)).commit();
                break;
        }
    }


    /**请求是否是专家组长*/
    public void isExpertGroupLeader(){
        if(!TextUtils.isEmpty(recordedId)){
            http.isExpertGroupLeader(recordedId);
            // The dialog is dismissed by both requestSuccess and requestFailure.
            showCustomProgressDialog();
        }

    }







}
