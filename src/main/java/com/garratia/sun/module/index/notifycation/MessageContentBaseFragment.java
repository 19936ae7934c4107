/*
 * Base fragment that shows one notification message: it fetches the message detail over HTTP,
 * fills the header views and builds a bottom action bar whose items reply, forward, edit, move,
 * delete or accept or reject a project request. Every request goes through one NotificationHttp
 * instance whose shared callBack dispatches on the request code and then hides the progress
 * dialog. The order of calls matters: onAttach reads the "bean" argument and creates the helpers,
 * findView must run from the subclass's onCreateView before any result arrives, and only then can
 * handleShowView and showDetail touch the views. parenrtBean holds the parsed detail and is null
 * until a detail request succeeds.
 */
package com.garratia.sun.module.index.notifycation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.dao.DBOperator;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.bean.MessageType;
import com.garratia.sun.module.index.notifycation.bean.NotificationCommonBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationIncomeProcessBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationParenrtBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationDialogUtils;
import com.garratia.sun.module.index.notifycation.utils.NotificationHttp;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.controller.main.message.MessageProcessRecordActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.base.NoScrollListView;

/**
 * Subclasses supply the layout and call findView; they may override handleShowView and
 * getProjectModifyReplyInfo to add content and handle the reply-info result.
 */
public abstract class MessageContentBaseFragment extends Fragment implements View.OnClickListener, DoubleButtonDialog.OnButtonClickListener {

    /**
     * 根布局
     */
    protected View mParentView;

    /**
     * 邮件标题
     */
    private TextView messageTitle;

    /**
     * 邮件打开之后的发件人
     */
    private TextView messageSender;

    /**
     * 查看详情
     */
    private TextView showDetail;

    /**
     * 附件数量
     */
    private TextView accessoryNum;

    /**
     * 底部菜单
     */
    protected LinearLayout buttom_container_linear;

    /**
     * 点击详情收缩布局
     */
    private RelativeLayout clickDetailHideRelative;

    /**
     * 发件人
     */
    private TextView messageSenderName;

    /**
     * 点击展开详情点击关闭
     */
    private TextView hideDetail;

    /**
     * 接收时间
     */
    private TextView messageReceiveTime;

    /**
     * 接收人
     */
    private TextView messageReceiveName;

    /**
     * cc人
     */
    private TextView messageCcName;

    /**
     * 点击详情展开布局
     */
    private LinearLayout clickDetailShowLinear;

    /**
     * 邮件附件布局
     */
    private LinearLayout messageAccessoryLayout;

    /**
     * 邮件附件名
     */
    private NoScrollListView messageAccessoryName;

    /**
     * cc布局
     */
    private LinearLayout messageCcLinear;

    /**
     * 邮件详情数据
     */
    protected NotificationParenrtBean parenrtBean;

    /**
     * 邮件类型Bean
     */
    protected MessageBean messageBean;

    /**
     * 访问网络请求类
     */
    protected NotificationHttp<String> http;

    /**
     * 数据库操作类
     */
    protected DBOperator mDbOperator;

    /**
     * Obtained in onAttach from SPAgreement.getInstance with the host activity.
     */
    protected SPAgreement mSpAgreement;

    /**
     * 消息界面删除邮件后的回调
     */
    protected Activity mAttachActivity;

    /**
     * 等待对话框
     */
    protected CustomProgressDialog progressDialog;

    /**
     * 是否是移动邮件操作
     */
    protected boolean isMoveMessage = false;

    /**
     * 密送布局
     */
    private ViewGroup mBCCLayout;

    private TextView mBCCTextView;

    /**
     * Runs before any view exists, so it only prepares data and helpers. The arguments must carry
     * a serializable MessageBean under "bean", as newInstance in subclasses puts it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a NotificationMessageActivity host is kept, so later code can treat a non-null
        // mAttachActivity as that type; on any other host it stays null.
        if (activity instanceof NotificationMessageActivity) {
            mAttachActivity = activity;
        }

        messageBean = (MessageBean) getArguments().getSerializable("bean");
        // callBack is a field initializer and already exists here, because field initializers run
        // when the fragment is constructed, before onAttach.
        http = new NotificationHttp<String>(getActivity(), callBack);
        mDbOperator = new DBOperator(getActivity());

        mSpAgreement = SPAgreement.getInstance(getActivity());
        // Created once per attach and reused for every "不受理" click.
        editDialog = new CloudCheckCustomDialog(getActivity(), "说明", "请输入不受理原因");
    }

    /**
     * 请求成功返回结果
     */
    protected CallBack<String> callBack = new CallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            super.onSuccess(arg0);
            // A null jsonObject is treated as a failed operation in the branches that check it.
            JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
            // requestCode identifies which NotificationHttp call produced this response, so one
            // callback can serve every request type.
            switch (requestCode) {
                case NotificationHttp.GET_MESSAGE_CONTENT://获取邮件详情信息
                    getMessageContentResult(jsonObject);
                    break;

                case NotificationHttp.REQUEST_DELETE_MESSAGE://删除邮件
                    if (jsonObject == null) {
                        Toast.makeText(getActivity(), isMoveMessage ? R.string.message_move_failure : R.string.message_delete_failure,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), isMoveMessage ? R.string.message_move_success : R.string.message_delete_success,
                                Toast.LENGTH_SHORT).show();

                        // The host list activity removes the message itself; otherwise the hosting
                        // activity is closed with RESULT_OK so the caller can refresh.
                        if ((mAttachActivity != null) && (mAttachActivity instanceof NotificationMessageActivity)) {
                            ((NotificationMessageActivity) mAttachActivity).deleteMessage(messageBean);
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                    break;

                case NotificationHttp.GET_CLOUD_CHECK_MESSAGE_CONTENT://获取云审图邮件 (项目协同)
                    getClouCheckMessageContentResult(jsonObject);
                    break;

                case NotificationHttp.CHANGE_ACCEPT_STATE:
                    if (null != jsonObject) {
                        ToastManager.showShort(getActivity(), "操作成功");
                        // After a successful accept or reject, the action bar is hidden so the
                        // same decision cannot be sent twice.
                        buttom_container_linear.setVisibility(View.GONE);

                    } else {
                        ToastManager.showShort(getActivity(), "操作失败");
                    }
                    break;
                case NotificationHttp.QUERY_PROJECT_MODIFY_REPLY_INFO://project_procotol_modify_reply
                    getProjectModifyReplyInfo(jsonObject);
                    break;
                case NotificationHttp.RECTIFICATION_REPLY:
                    if (null != jsonObject) {
                        ToastManager.showShort(getActivity(), "操作成功");
                    }
                    break;
                default:
                    break;
            }
            // Runs after every branch, including unknown codes, so the dialog from
            // showProgressDialog is always closed.
            DialogUtils.hideDialog(progressDialog);
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            if (progressDialog != null) {
                DialogUtils.hideDialog(progressDialog);
            }
            // The failure toast appears only when the host is a NotificationMessageActivity.
            if (mAttachActivity != null) {
                Toast.makeText(mAttachActivity, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    protected CloudCheckCustomDialog editDialog;

    /**
     * Cancel in the delete confirmation does nothing, and the message stays as it is.
     */
    @Override
    public void onLeftButtonClick(View v) {

    }

    /**
     * Confirm in the delete dialog: when the message list source is the recycle bin, the message
     * is deleted for good (DELETE_COMPLETELE); from any other source it goes to the recycle bin
     * (DELETE_RECYCLE_BINT).
     */
    @Override
    public void onRightButtonClick(View v) {
        deleteMessage(((NotificationMessageActivity) getActivity()).mMessageSource != MessageMainActivity.MESSAGE_TYPE_RECYCLE ? NotificationHttp.DELETE_RECYCLE_BINT
                : NotificationHttp.DELETE_COMPLETELE);
    }

    /**
     * Cancels any pending request once the views are gone, so no result is delivered to views that
     * no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        http.cancelHttpRequest();
    }

    /**
     * Click handler attached to each bottom-menu item by setButtomMenuBox; it picks the action by
     * the item's label text, not by its index.
     */
    public class ButtomMenuOnClickListener implements View.OnClickListener {

        private int position;

        public ButtomMenuOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The label is read from child 1 of the clicked LinearLayout, so the menu item layout
            // must keep its TextView at that index and its text must match one of these strings
            // exactly; any other text falls through to default.
            if (v instanceof LinearLayout) {
                TextView textView = (TextView) ((LinearLayout) v).getChildAt(1);
                String content = textView.getText().toString();
                switch (content) {
                    case "回复":
                        replyOrForwardMessage(NotificationWriteMessageActivity.SEND_TYPE_REPLY, getString(R.string.reply));
                        break;
                    case "转发":
                        replyOrForwardMessage(NotificationWriteMessageActivity.SEND_TYPE_FORWARD, getString(R.string.forward));
                        break;
                    case "编辑":
                        replyOrForwardMessage(NotificationWriteMessageActivity.SEND_TYPE_EDIT, getString(R.string.edit));
                        break;
                    case "处理记录":
                        Intent recordIntent = new Intent(getActivity(), MessageProcessRecordActivity.class);
                        // The cast assumes a "处理记录" item is offered only when parenrtBean is a
                        // NotificationIncomeProcessBean.
                        recordIntent.putExtra("EXTRA_RECORD_LIST", ((NotificationIncomeProcessBean) parenrtBean).getFormRecord());
                        startActivity(recordIntent);
                        break;
                    case "移动":
                        showMoveMenu(v);
                        break;
                    case "删除":
                        DoubleButtonDialog deleteDialog = DialogUtils.getDoubleButtonDialog(getActivity(), R.string.delete_hint,
                                ((NotificationMessageActivity) getActivity()).mMessageSource != MessageMainActivity.MESSAGE_TYPE_RECYCLE ?
                                        R.string.delete_message_hintContent : R.string.recycleBin_delete_message_hintContent);
                        deleteDialog.setOnButtonClickListener(MessageContentBaseFragment.this);
                        deleteDialog.show();
                        break;
                    case "受理":
                        // Accept sends an empty reason with flag true; the result is handled in
                        // the CHANGE_ACCEPT_STATE branch.
                        http.changeProjectAcceptState(messageBean.getRelationId(), messageBean.getId(), "", true);
                        break;
                    case "不受理":
                        // The dialog is shown before the listener is set; the listener is replaced
                        // on each click, so only the latest one is active.
                        editDialog.show();
                        editDialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftButtonClick(View v) {
                                editDialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick(View v) {
                                String reason = editDialog.getEditTextContent();
                                // An empty reason keeps the dialog open and plays its empty-input
                                // animation; no request is sent.
                                if (TextUtils.isEmpty(reason)) {
                                    ToastManager.showShort(getActivity(), "请输入内容");
                                    editDialog.emptyMessageAnimation();
                                } else {
                                    http.changeProjectAcceptState(messageBean.getRelationId(), messageBean.getId(), reason, false);
                                    editDialog.dismiss();
                                }

                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens a list dialog built from R.array.message_move; choosing an entry sends a move through
     * deleteMessage.
     */
    private void showMoveMenu(View v) {

        NotificationDialogUtils dialogUtils = new NotificationDialogUtils(getActivity(), "移动至");
        dialogUtils.setWithoutButtonListener(new NotificationDialogUtils.DialogWithoutButtonListener() {

            @Override
            public void dialogItemClicklistener(DialogInterface dialog, int which) {
                // The first entry maps to type 0 and any other entry to type 3; deleteMessage
                // counts both as moves, so the progress text and result toast say "move".
                deleteMessage((which == 0) ? 0 : 3);
            }
        });
        Dialog dialog = dialogUtils.createDialogWithoutButton(R.array.message_move);
        dialog.show();
    }

    /**
     * Toggles the header between the collapsed row and the expanded detail block.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_detail:
                showDetail();
                break;

            // Collapsing only when the detail block is visible keeps a repeated tap from changing
            // anything.
            case R.id.header_message_hideDetail:
                if (clickDetailShowLinear.getVisibility() == View.VISIBLE) {
                    clickDetailHideRelative.setVisibility(View.VISIBLE);
                    clickDetailShowLinear.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取邮件详情
     */
    public void getMessageDetail() {
        showProgressDialog(R.string.being_load);
        http.GetMessageContent(messageBean.getId());
    }

    /**
     * 获取云审图留言
     */
    public void getCloudCheckObjectionMessageDetail() {
        showProgressDialog(R.string.being_load);

        // Sends the relation id and the message id; the answer is parsed in
        // getClouCheckMessageContentResult.
        http.getCloudCheckMessage(messageBean.getRelationId(), messageBean.getId());
    }

    /**
     * 删除邮件操作
     *
     * @param type
     */
    protected void deleteMessage(int type) {
        // Types 0 and 3 come from the move menu; any other type, such as the two delete modes from
        // onRightButtonClick, is a delete.
        if (type == 0 || type == 3) {
            isMoveMessage = true;
        } else {
            isMoveMessage = false;
        }

        showProgressDialog(isMoveMessage ? R.string.being_move : R.string.being_delete);
        http.deleteMessage(messageBean.getId(), type);
    }

    /**
     * 显示进度对话框
     *
     * @param strResId
     */
    private void showProgressDialog(int strResId) {
        // The returned dialog is stored so callBack can hide it when the request finishes or
        // fails.
        progressDialog = DialogUtils.showProgressDialog(getActivity(), getString(strResId), true, false);
    }

    /**
     * 显示邮件详情 发件人 收件时间 收件人 抄送人
     */
    private void showDetail() {
        // The attachment block is shown only when parsed detail exists and has at least one
        // attachment; before any detail has loaded, it stays hidden.
        if (parenrtBean != null && !ListUtils.isEmpty(parenrtBean.getAttList())) {
            messageAccessoryLayout.setVisibility(View.VISIBLE);
            setShowAccessoryNameAdapter();
        } else {
            messageAccessoryLayout.setVisibility(View.GONE);
        }

        // Expanding swaps the collapsed row for the detail block; tapping again while expanded
        // leaves it as it is.
        if (clickDetailShowLinear.getVisibility() != View.VISIBLE) {
            clickDetailHideRelative.setVisibility(View.GONE);
            clickDetailShowLinear.setVisibility(View.VISIBLE);
        }
        // The sender, receivers and time are filled only after the detail has been parsed; before
        // that, the block expands with empty fields.
        if (messageBean != null && parenrtBean != null) {
            messageSenderName.setText(messageBean.getSender());
            // Only COMMON messages show CC and BCC; for those, parenrtBean must be a
            // NotificationCommonBean or the cast fails.
            switch (MessageType.valueOf(messageBean.getMessageType())) {
                case COMMON: //普通邮件收件人
                    NotificationCommonBean commonBean = (NotificationCommonBean) parenrtBean;
                    String cc = commonBean.getCc();
                    if (TextUtils.isEmpty(cc)) {
                        messageCcLinear.setVisibility(View.GONE);
                    } else {
                        messageCcLinear.setVisibility(View.VISIBLE);
                        messageCcName.setText(commonBean.getCc());
                    }
                    messageReceiveName.setText(parenrtBean.getAddressee());
                    //只有密送的邮件才显示
                    ArrayList<String> bccList = commonBean.getRemark2List();
                    // The BCC row appears only when a name in the list equals "我". Otherwise its
                    // visibility is not changed here and stays as the layout set it.
                    if (!ListUtils.isEmpty(bccList)) {
                        for (String userName : bccList) {
                            if ("我".equals(userName)) {
                                mBCCTextView.setText(userName);
                                mBCCLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
                default:
                    // For non-common types, an empty addressee is shown as "我".
                    messageReceiveName.setText(TextUtils.isEmpty(parenrtBean.getAddressee()) ? "我" : parenrtBean.getAddressee());
                    break;
            }
            messageReceiveTime.setText(messageBean.getTime());
        }

    }


    /**
     * 设置附件列表
     */
    protected void setShowAccessoryNameAdapter() {
        ArrayList<String> accessoryName = new ArrayList<String>();
        if (!ListUtils.isEmpty(parenrtBean.getAttList())) {
            for (AccessoryBean bean : parenrtBean.getAttList()) {
                accessoryName.add(bean.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.message_accessory_item_layout,
                    R.id.message_accessory_item_textView, accessoryName);
            messageAccessoryName.setAdapter(adapter);
        }
    }

    /**
     * 回复 转发 编辑邮件
     *
     * @param type
     * @param title
     */
    private void replyOrForwardMessage(int type, CharSequence title) {
        Intent intent = new Intent(getActivity(), NotificationWriteMessageActivity.class);
        intent.putExtra("EXTRA_MESSAGE_BEAN", parenrtBean);
        intent.putExtra("EXTRA_SEND_TYPE", type);
        intent.putExtra("EXTRA_ORIGINAL_ID", messageBean.getId());
        intent.putExtra("EXTRA_ACTIVITY_TITLE", title);
        startActivity(intent);
    }

    /**
     * 处理邮件详情信息
     *
     * @param jsonObject
     */
    private void getMessageContentResult(JSONObject jsonObject) {
        // A successful detail fetch of an unread message marks it read, both locally and on the
        // in-memory bean, before the content is parsed.
        if (messageBean != null && messageBean.getMsgStatus() == MessageBean.STATE_UNREAD) {
            //标记为已读
            mDbOperator.modifyNotifyReadState(null);
            messageBean.setMsgStatus(MessageBean.STATE_READ);
        }
        if (null != jsonObject) {
            try {
                // The message type is taken from the response, and
                // NotificationUtils.getMessageData picks the bean subclass to parse with it. A
                // missing key or a parse error is caught and printed, and the views are left
                // unfilled.
                int msgType = jsonObject.getInt("msgType");
                parenrtBean = NotificationUtils.getMessageData(mAttachActivity, msgType, jsonObject);
                if (parenrtBean != null) {
                    handleShowView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取云审图的项目协议的结果进行处理
     *
     * @param jsonObject
     */
    private void getClouCheckMessageContentResult(JSONObject jsonObject) {
        if (messageBean != null && messageBean.getMsgStatus() == MessageBean.STATE_UNREAD) {
            //标记为已读
            mDbOperator.modifyNotifyReadState(null);
            messageBean.setMsgStatus(MessageBean.STATE_READ);
        }

        if (null != jsonObject) {
            try {
                JSONObject msgBean = jsonObject.getJSONObject("msgBean");
                int msgType = messageBean.getMessageType();
                parenrtBean = NotificationUtils.getMessageData(mAttachActivity, msgType, msgBean);
                if (parenrtBean != null) {
                    handleShowView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty here; subclasses that request QUERY_PROJECT_MODIFY_REPLY_INFO override it to handle
     * the reply data.
     */
    protected void getProjectModifyReplyInfo(JSONObject jsonObject) {
    }

    /**
     * 处理布局
     */
    protected void handleShowView() {
        messageSender.setText(messageBean.getSender());
        messageTitle.setText(parenrtBean.getTitle());
        ArrayList<Object[]> menusList = NotificationUtils.getButtomMenu(messageBean.getMessageType(),
                ((NotificationMessageActivity) getActivity()).mMessageSource, parenrtBean);

        if (buttom_container_linear != null) {
            if (ListUtils.isEmpty(menusList)) {
                buttom_container_linear.setVisibility(View.GONE);
            } else {
                // getButtomMenu returns parallel arrays: entry 0 holds the labels and entry 1
                // holds the drawable ids, matched by index.
                String[] strs = (String[]) menusList.get(0);
                Integer[] integers = (Integer[]) menusList.get(1);
                setButtomMenuBox(strs, integers);
            }
        }
    }


    /**
     * 设置底部菜单
     *
     * @param menuName
     * @param menuIcon
     */
    protected void setButtomMenuBox(String[] menuName, Integer[] menuIcon) {
        //平分屏幕宽度
        int averageWidth = Agreement.getmywidths(getActivity()) / menuName.length;
        for (int i = 0; i < menuName.length; i++) {
            View buttomMenu = LayoutInflater.from(getActivity()).inflate(R.layout.notification_buttom_menu_list_layout, null);
            ImageView photo = (ImageView) buttomMenu.findViewById(R.id.buttom_photo);
            photo.setImageDrawable(getResources().getDrawable(menuIcon[i]));
            TextView word = (TextView) buttomMenu.findViewById(R.id.buttom_words);
            word.setText(menuName[i]);
            LinearLayout linear = (LinearLayout) buttomMenu.findViewById(R.id.buttom_menu);
            linear.setOnClickListener(new ButtomMenuOnClickListener(i));
            ViewGroup.LayoutParams params = buttomMenu.getLayoutParams();
            // Inflating with a null parent normally leaves no layout params, so each item gets the
            // even width and the full container height.
            if (params == null) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(averageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                buttomMenu.setLayoutParams(param);
            }

            buttom_container_linear.addView(buttomMenu);
        }
        buttom_container_linear.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every header view from the given root and then wires the show/hide clicks; subclasses
     * call it from onCreateView before any request result can arrive.
     */
    protected void findView(View v) {
        messageTitle = (TextView) v.findViewById(R.id.message_title);
        messageSender = (TextView) v.findViewById(R.id.message_sender);
        accessoryNum = (TextView) v.findViewById(R.id.accessory_num);

        showDetail = (TextView) v.findViewById(R.id.show_detail);
        buttom_container_linear = (LinearLayout) v.findViewById(R.id.buttom_container_linear);
        clickDetailHideRelative = (RelativeLayout) v.findViewById(R.id.show_relative);
        messageSenderName = (TextView) v.findViewById(R.id.header_message_send_name);
        hideDetail = (TextView) v.findViewById(R.id.header_message_hideDetail);
        messageReceiveTime = (TextView) v.findViewById(R.id.header_message_receive_time);
        messageReceiveName = (TextView) v.findViewById(R.id.header_message_receive_name);
        messageCcName = (TextView) v.findViewById(R.id.header_message_cc_name);
        clickDetailShowLinear = (LinearLayout) v.findViewById(R.id.message_detail);
        messageAccessoryLayout = (LinearLayout) v.findViewById(R.id.header_message_accessory_layout);
        messageAccessoryName = (NoScrollListView) v.findViewById(R.id.header_message_accessory_name);
        messageCcLinear = (LinearLayout) v.findViewById(R.id.header_message_cc_linear);

        mBCCLayout = (ViewGroup) v.findViewById(R.id.message_common_header_bccLayout);
        mBCCTextView = (TextView) v.findViewById(R.id.message_common_header__bcc);
        setMyClickListener();
    }

    /**
     * Shows the attachment count badge only for a positive count; zero or a negative count hides
     * it.
     */
    protected void setAccessoryList(NotificationParenrtBean parenrtBean) {
        if (parenrtBean.getAttsize() <= 0) {
            accessoryNum.setVisibility(View.GONE);
        } else {
            accessoryNum.setVisibility(View.VISIBLE);
            accessoryNum.setText(String.valueOf(parenrtBean.getAttsize()));
        }
    }

    protected void setMyClickListener() {
        showDetail.setOnClickListener(this);
        hideDetail.setOnClickListener(this);
    }
}
