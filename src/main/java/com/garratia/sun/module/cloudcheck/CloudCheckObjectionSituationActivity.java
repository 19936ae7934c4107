/*
 * Shows a quality objection message for one cloud check and lets the quality lead accept the
 * expert scores or object to them with a reason. The message bean from the launching intent drives
 * a detail request through notificationHttp; its callback stores the message id in beanId and the
 * check id in checkId. If the check status is at least 2, the score summary is requested through
 * http, and requestSuccess fills the views through setValue. The objection buttons send the
 * decision with beanId and checkId, so they do nothing until the detail has been parsed. The
 * submit result returns to requestSuccess, which hides the buttons once the server reports success
 * or code 400.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckVerifyContainLinear;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyAddOrDeleteListView;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyScoreResultListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationHttp;
import com.garratia.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomEditText;

/**
 * 云检专家-质量跟踪-质量负责人质量异议处理界面
 */
public class CloudCheckObjectionSituationActivity extends BaseActivityWithCallBack {

    private Button haveObjection, withoutObjection;  //有异议、无异议
    private VerifyScoreResultListView score_result; //打分结果
    private CloudCheckVerifyContainLinear item_rectification; //整改项
    private VerifyAddOrDeleteListView add_delete_item; //补正项
    private ImageView score_result_image, rectification_image; //打分结果和整改项的开关按钮
    private RelativeLayout score_result_relativelayout, rectification_relativelayout; //打分结果和整改项点击区域
    private TextView get_score, check_result;
    private CloudCheckCustomDialog dialog;

    /**
     * Assigned only when the score-summary response arrives; the item click handlers and setValue
     * read it after that.
     */
    private ExpertLookScoreAllRecordBean bean;
    private MessageBean messageBean; //消息传递对象
    /**
     * Both ids stay null until getClouCheckMessageContentResult parses the message detail; the
     * submit paths test beanId for emptiness before using either one.
     */
    private String checkId; //云检记录id
    private String beanId; //云检消息id

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_objection_layout);
    }

    @Override
    public void initVariable() {
        // The field initializer for notificationCallBack has already run at this point, so it is
        // non-null here; message-detail responses go to that callback, not to requestSuccess.
        notificationHttp = new NotificationHttp<>(this, notificationCallBack);
        mDbOperator = new DBOperator(this);
        getTranferParams();
    }

    @Override
    public void initBodyView() {
        setTitle("项目名称");
        initObjectionView();
        setViewClickEvent();
        initCustomDialog();
    }

    @Override
    public void initNetRequest() {
        // Needs messageBean, read from the intent by getTranferParams, to be non-null. The
        // progress dialog shown next is dismissed by whichever callback answers.
        getMessageDetail();
        showCustomProgressDialog();
    }

    public void getTranferParams(){
        // Yields null if the launching intent carries no Serializable extra under this key.
        messageBean = (MessageBean) getIntent().getSerializableExtra("messageBean");
    }

    /**
     * 方法描述：请求云检异议消息详情
     */
    public void getMessageDetail(){
        notificationHttp.getCloudCheckMessage(messageBean.getRelationId(), messageBean.getId());
    }

    /**
     * 初始化ObjectionView
     */
    public void initObjectionView(){
        score_result = (VerifyScoreResultListView) findViewById(R.id.score_result);
        get_score = (TextView) findViewById(R.id.get_score);
        check_result = (TextView) findViewById(R.id.check_result);

        item_rectification = (CloudCheckVerifyContainLinear) findViewById(R.id.item_rectification);
        add_delete_item = (VerifyAddOrDeleteListView) findViewById(R.id.add_delete_item); //添加

        CustomEditText rectification_item_edit = (CustomEditText) findViewById(R.id.rectification_item_edit);

        score_result_relativelayout = (RelativeLayout) findViewById(R.id.score_result_relativelayout);
        rectification_relativelayout = (RelativeLayout) findViewById(R.id.rectification_relativelayout);

        score_result_image = (ImageView) findViewById(R.id.score_result_image);
        rectification_image = (ImageView) findViewById(R.id.rectification_image);

        haveObjection = (Button) findViewById(R.id.have_objection_button);
        withoutObjection = (Button) findViewById(R.id.without_objection_button);
    }

    /**
     * 显示设置点击监听器
     */
    public void setViewClickEvent(){
        score_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CloudCheckObjectionSituationActivity.this, CloudCheckVerifyRescoreItemActivity.class);
                intent.putExtra("position",position);
                intent.putExtra("recordedId",checkId);
                // The back button is shown only for records whose status parses to below 2. For
                // example, "1" gives true and "3" gives false. A status that is not an integer
                // string throws NumberFormatException.
                intent.putExtra("showBackBtn", Integer.valueOf(bean.getStatus()) < 2);
                startActivity(intent);
            }
        });

        item_rectification.setChildClickListener(new CloudCheckVerifyContainLinear.ChildClickListener() {
            @Override
            public void childClick(ExpertLookScoreAllRecordBean rec, int position) {
                Intent intent = new Intent(CloudCheckObjectionSituationActivity.this, CloudCheckVerifyRescoreItemActivity.class);
                intent.putExtra("verify_item", rec);
                intent.putExtra("recordedId",checkId);
                // Unlike the score list, this uses the clicked record's own status, not the whole
                // summary's.
                intent.putExtra("showBackBtn", Integer.valueOf(rec.getStatus()) < 2);
                startActivity(intent);
            }
        });

        rectification_relativelayout.setOnClickListener(this);
        score_result_relativelayout.setOnClickListener(this);
        haveObjection.setOnClickListener(this);
        withoutObjection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.score_result_relativelayout:
                // The score section toggles only its list. The rectification section toggles
                // add_delete_item together with the item_rectification container.
                toggleImageSrc(score_result,null,null,score_result_image);
                break;
            case R.id.rectification_relativelayout:
                toggleImageSrc(add_delete_item, item_rectification,null, rectification_image);
                break;
            case R.id.have_objection_button:
                // Only opens the reason dialog; the objection is sent from its right button.
                dialog.show();
                break;
            case R.id.without_objection_button:
                // Accepting sends an empty reason with the flag false. Before the message detail
                // has set beanId, a tap is ignored silently.
                if (!TextUtils.isEmpty(beanId)) {
                    http.changeProjectObjectionState(checkId, beanId, messageBean.getRelationId(), "", false);
                }
                break;
        }
    }

    public void initCustomDialog() {
        dialog = new CloudCheckCustomDialog(this,"说明","请说明退回原因");
        dialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(View v) {
                String message = dialog.getEditTextContent();
                // An empty reason keeps the dialog open and plays its empty-message animation, so
                // an objection can never be sent without a reason.
                if (message == null || TextUtils.isEmpty(message)) {
                    dialog.emptyMessageAnimation();
                } else {
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(beanId)) {
                        http.changeProjectObjectionState(checkId, beanId, messageBean.getRelationId(), message,true);
                        // The progress dialog is shown only on the objection path; requestSuccess
                        // or requestFailure dismisses it.
                        showCustomProgressDialog();
                    }
                }
            }
        });
    }

    /**
     * 控制有异议、无异议按钮是否显示
     */
    public void setButtonVisible(boolean isShow){
        if (isShow){
            haveObjection.setVisibility(View.VISIBLE);
            withoutObjection.setVisibility(View.VISIBLE);
        }else {
            haveObjection.setVisibility(View.GONE);
            withoutObjection.setVisibility(View.GONE);
        }
    }

    /**
     * 改变打分结果和整改项的开关状态
     */
    public void toggleImageSrc(ListView listViewItem, LinearLayout container, LinearLayout addView, ImageView imageView){
        // The current state is read from isShown(), which is false whenever the list or any
        // ancestor is hidden. In that case the call opens the section: for example, a hidden
        // add_delete_item gets the opening icon, and both it and its container become VISIBLE.
        if (listViewItem.isShown()){
            imageView.setImageResource(R.drawable.item_switch_closing);
            listViewItem.setVisibility(View.GONE);
            if (container != null){
                container.setVisibility(View.GONE);
            }
            if (addView != null){
                addView.setVisibility(View.GONE);
            }
        }else {
            imageView.setImageResource(R.drawable.item_switch_opening);
            listViewItem.setVisibility(View.VISIBLE);
            if (container != null){
                container.setVisibility(View.VISIBLE);
            }
            if (addView != null){
                addView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果请求正在进行则取消请求
        if (mHttpUtils != null) {
            // Cancels a request still in flight so its callback does not touch a destroyed
            // activity.
            mHttpUtils.cancel();
        }
    }

    @Override
    public void requestFailure(HttpException error, String msg, int requestCode) {
        // The toast text comes from JSONUtils.handleOtherResult(error), not from msg.
        String failureMsg = JSONUtils.handleOtherResult(error);
        ToastManager.showShort(this,failureMsg);
        customProgressDialog.dismiss();
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        // Dismissed before dispatch, so every response code closes the progress dialog, including
        // the accept path that never showed it.
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_EXPERT_LEADER_LOOK_SCORE_COLLECT_REQUEST_CODE:  //获取专家打分结果
                bean = ExpertLookScoreAllRecordBean.getExpertLookScoreAllRecord(responseInfo.result);
                setValue();
                break;

            case CloudCheckHttp.CHANGE_MESSAGE_OBJECTION_STATE: //提交异议处理状态
                if (TextUtils.isEmpty(responseInfo.result)) {
                    ToastManager.showShort(this, "数据异常，提交失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // Code 200 with info "success" counts as success. Code 400 shows the
                        // server's info text but also hides the buttons. Any other code shows a
                        // generic failure and leaves the buttons visible for another try. Missing
                        // keys throw JSONException, which is only printed, with no toast.
                        if (jsonObject.getInt("code") == 200 && "success".equals(jsonObject.getString("info"))) {
                            ToastManager.showShort(this, "提交成功");
                            setButtonVisible(false);
                        } else if (jsonObject.getInt("code") == 400) {
                            ToastManager.showShort(this, jsonObject.getString("info"));
                            setButtonVisible(false);
                        } else {
                            ToastManager.showShort(this, "提交失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 设置界面显示值
     */
    public void setValue(){

        score_result.setData(bean.getScoreList());
        item_rectification.accordListAddVerifyChildView(bean.getRectificationList(), false);

        if (bean.getFinalScore() !=null && !TextUtils.isEmpty(bean.getFinalScore())){
            SpannableString score = new SpannableString("最终结果："+bean.getFinalScore());
            // The prefix "最终结果：" is 5 characters long, so the span from 5 to the end colours only
            // the score. For example, score "85" gives a length of 7, and the span 5..7 covers
            // "85".
            StringUtils.setForegroundColorSpan(score,5,score.length(),Color.RED);
            get_score.setText(score);
        }

        if (bean.getChakeResult() != null && !TextUtils.isEmpty(bean.getChakeResult())){
            check_result.setText("检查结果："+bean.getChakeResult());
        }

        //如果已经点击无异议或有异议按钮，则不可用，否则可用
        if (bean.getIsAgreeStatus()!=null && !bean.getIsAgreeStatus().equals("null")){
            setButtonVisible(false);
        }else {
            setButtonVisible(true);
        }

        if (bean.getExpertAddVerifyList()!=null){
            add_delete_item.setData(bean.getExpertAddVerifyList());
        }
        // The delete button is hidden whether or not a verify list arrived, so the list stays
        // read-only on this screen.
        add_delete_item.isShowDeleteButton(false);

        // The warning appears only when both lists are null or empty; one non-empty list
        // suppresses it.
        if ((bean.getRectificationList()==null || bean.getRectificationList().size() == 0) &&
                (bean.getScoreList()==null || bean.getScoreList().size() == 0) ){
            ToastManager.showShort(this, "打分结果和整改项为空");
        }
    }

    protected NotificationHttp<String> notificationHttp;
    protected CallBack<String> notificationCallBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
            customProgressDialog.dismiss();
            // Only the message-detail request code is handled. Other codes just dismiss the
            // progress dialog.
            switch (requestCode) {
                case 20251026://云检消息详情
                    getClouCheckMessageContentResult(jsonObject);
                    break;
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            customProgressDialog.dismiss();
            // The toast shows the exception code directly followed by the exception message.
            ToastManager.showShort(CloudCheckObjectionSituationActivity.this, "错误代码" + error.getExceptionCode() + error.getMessage());
        }
    };
    protected DBOperator mDbOperator;

    private void getClouCheckMessageContentResult(JSONObject jsonObject) {
        // The message is marked read before the null check below, so it is marked even when the
        // response body is unusable. The bean's status is updated too, so a repeated call does not
        // write again.
        if (messageBean != null && messageBean.getMsgStatus() == MessageBean.STATE_UNREAD) {//设置为已读
            mDbOperator.modifyNotifyReadState(null);
            messageBean.setMsgStatus(MessageBean.STATE_READ);
        }
        // On a null body the screen stays empty: the progress dialog is already dismissed and no
        // score request follows.
        if (jsonObject == null)
            return;
        try {
            JSONObject msgBean=jsonObject.getJSONObject("msgBean");
            beanId = msgBean.getString("id");
            JSONObject cloudCheckObject=msgBean.getJSONObject("check");
            checkId=cloudCheckObject.getString("id");
            // A missing msgBean, check, id or status throws into the catch below. The exception is
            // only printed, the screen stays empty, and checkId may already be set.
            int status=cloudCheckObject.getInt("status");
            //当前云检数据状态不支持异议处理时提示无效消息
            if(status<2){
                showInvalidCustomDialog();
                return;
            }
            if(!TextUtils.isEmpty(checkId)) {
                // The score summary is requested by checkId alone, with an empty second argument.
                // Its response returns to requestSuccess under the expert-leader score-collect
                // code.
                http.expertLeaderLookScoreCollect(checkId, "");
                showCustomProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses its own local dialog, not the objection dialog field. Its right button closes the
     * activity, and its left button only closes the dialog, leaving the empty screen open.
     */
    public void showInvalidCustomDialog() {
        final CloudCheckCustomDialog dialog = new CloudCheckCustomDialog(this, "说明", "无效消息", true);
        dialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
