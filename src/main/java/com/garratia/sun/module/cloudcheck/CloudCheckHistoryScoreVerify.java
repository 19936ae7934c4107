/*
 * Hosts the verify fragment for one record, with recordedId and the title taken from the launching
 * intent. It sends no requests of its own, so its network callbacks are empty and all loading is
 * left to the fragment.
 */
package com.garratia.sun.module.cloudcheck;

import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

/**
 * 历史评分复核
 */

public class CloudCheckHistoryScoreVerify extends BaseActivityWithCallBack{

    /**
     * Intent key for the title; recordedId uses the literal key "recordedId".
     */
    public static final String TITLE = "title";

    private String title,recordedId;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_message_main_layout);
    }

    @Override
    public void initVariable() {
        recordedId = getIntent().getStringExtra("recordedId");
        if(TextUtils.isEmpty(recordedId)){
            ToastManager.showShort(this,"指标为绑定");
            // finish() does not return from this method, so the title is still read afterwards.
            finish();
        }
        title = getIntent().getStringExtra(TITLE);
    }

    @Override
    public void initBodyView() {
        setTitle(title);
        findViewById(R.id.message_main_searchButton).setVisibility(View.GONE);
        // Relies on recordedId having been set in initVariable before this runs.
        getSupportFragmentManager().beginTransaction().add(R.id.message_main_fragmentContainer, CloudCheckVerifyFragment.getInstance(recordedId)).commit();
    }

    @Override
    public void initNetRequest() {

    }

    @Override
    public void requestFailure(HttpException result, String action, int reqCode) {

    }

    @Override
    public void requestSuccess(ResponseInfo<String> reesult, int reqCode) {

    }


}
