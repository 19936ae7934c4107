/*
 * Turns notification JSON into bean objects, builds the bottom action menus for a message view,
 * and formats quoted-message headers and attachment icons. getMessageData dispatches on the
 * numeric message type to one parser per message family. commonMessageJsonResolve is shared by
 * common messages and their quoted originals, and getStringArrayList reads every recipient list.
 * Recipient names equal to the logged-in user's name from SPAgreement are replaced by the literal
 * "我" at parse time, and getOriMessageInfo's blind-copy line depends on that substitution.
 * getButtomMenu picks a menu first by mailbox and, for the inbox, by message type and the parsed
 * bean's fields. Every member is static and no mutable state is kept between calls.
 */
package com.garratia.sun.module.index.notifycation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckMessageBean;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.MessageType;
import com.garratia.sun.module.index.notifycation.bean.NotificationCommonBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationEndOfFileTransferBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationIncomeProcessBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationParenrtBean;
import com.garratia.util.CacheTool;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.utils.DateTool;
import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;

public class NotificationUtils {
    /**
     * Button labels placed into the menu arrays below; each menu pairs these labels by position
     * with drawable resource ids.
     */
    public static final String CONTROLL_TYPE_REPLY = "回复";
    public static final String CONTROLL_TYPE_FORWARDING = "转发";
    public static final String CONTROLL_TYPE_DELETE = "删除";
    public static final String CONTROLL_TYPE_ACCEPT = "受理";
    public static final String CONTROLL_TYPE_UNACCEPT = "不受理";
    public static final String CONTROLL_TYPE_EDIT = "编辑";
    public static final String CONTROLL_TYPE_PROCESS_RECORD = "处理记录";
    public static final String CONTROLL_TYPE_MOVE = "移动";

    /**
     *根据后缀名，获取对应的提示图片
     */
    public static void getImageDrawable(String suffix, ImageView image,Context context) {
        // A null or empty suffix becomes "" because a string switch throws NullPointerException on
        // null; "" then falls to the default unknown-file icon.
        if (TextUtils.isEmpty(suffix)) {
            suffix = "";
        }
        // Matching is exact and case-sensitive with the leading dot included: ".pdf" gets the PDF
        // icon, while ".PDF", "pdf" or ".xlsx" all get the unknown icon.
        switch (suffix) {
            case ".xls":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_xls));
                break;
            case ".doc":
            case ".docx":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_doc));
                break;
            case ".pdf":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_pdf));
                break;
            case ".mod":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_mod));
                break;
            case ".ppt":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_ppt));
                break;
            case ".jpg":
            case ".png":
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_img));
                break;
            default:
                image.setImageDrawable(getDrawable(context, R.drawable.cabinets_folder_unkown));
                break;
        }
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        // Goes through the context's Resources with the single-argument getDrawable, so the
        // drawable is loaded without a theme.
        return context.getResources().getDrawable(drawableId);
    }

    /**
     *初始化图片配置
     */
    public static BitmapDisplayConfig getInitBitmapDisplayConfig(Context mContext, int width, int height) {
        BitmapDisplayConfig mBitmapDisplayConfig = new BitmapDisplayConfig();
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888,
        // so transparent areas of loaded images are not kept.
        mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        mBitmapDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.item_pic_no_exist_flag));
        mBitmapDisplayConfig.setLoadingDrawable(BitmapUtil.getInstance(mContext).getLoadingDrawable());
        // Caps the decoded bitmap at width by height so large images are scaled down before they
        // are displayed.
        mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(width,
                height));
        return mBitmapDisplayConfig;
    }

    /**
     *xutil 获取bitmapUtils
     */
    public static BitmapUtils getInitBitmapUtils(Context mContext) {
        // Creates a new BitmapUtils on every call, pointed at the image directory from CacheTool;
        // callers that want to reuse it must keep the returned instance.
        return new BitmapUtils(mContext, CacheTool.getImageSavePath());
    }


    public static String getFileName(String url) {
        int position;
        // With no slash, lastIndexOf gives -1 and the substring starts at 0, so the whole string
        // comes back: "a/b/c.pdf" gives "c.pdf", "c.pdf" stays "c.pdf", and a trailing slash gives
        // "". A null url throws NullPointerException.
        position = url.lastIndexOf("/");


        String name = url.substring(position + 1);

        return name;
    }

    /**
     * Each case assigns bean only after all of its required reads succeed. Any JSONException that
     * escapes a case therefore leaves the result null, and callers must handle null. Message types
     * not listed here go to the system-message parser.
     */
    public static NotificationParenrtBean getMessageData(Context context, int messageType, JSONObject jsonObject) {

        NotificationParenrtBean bean = null;
        try {
            switch (MessageType.valueOf(messageType)) {

                case INCOMING_PROCESSING:
                    NotificationIncomeProcessBean incomeProcessBean = new NotificationIncomeProcessBean();
                    String content = jsonObject.getString("content");
                    incomeProcessBean.setContent(content);
                    String title = jsonObject.getString("title");
                    incomeProcessBean.setTitle(title);
                    String formExId = jsonObject.getString("formExId");
                    incomeProcessBean.setFormExId(formExId);
                    int msgType = jsonObject.getInt("msgType");
                    incomeProcessBean.setMsgType(msgType);
                    String formRecord = jsonObject.getString("formRecord");
                    incomeProcessBean.setFormRecord(formRecord);
                    String formExUrl = jsonObject.getString("formExUrl");
                    incomeProcessBean.setFormExUrl(formExUrl);
                    // AttachmentRecord is required, and getJSONObject throws when it is absent,
                    // which makes the method return null. If the inner attachment array is
                    // missing, attList and attsize stay unset.
                    JSONObject attJsonObject = jsonObject.getJSONObject("AttachmentRecord");
                    JSONArray attArray = JSONUtils.getJsonArray(attJsonObject, "attachmentJsonStr");
                    if (attArray != null) {
                        ArrayList<AccessoryBean> list = new ArrayList<>(attArray.length());
                        for (int i = 0; i < attArray.length(); i++) {
                            JSONObject attObject = attArray.getJSONObject(i);
                            String id = attObject.getString("id");
                            String name = attObject.getString("attaName");
                            String type = attObject.getString("attaType");
                            String url = attObject.getString("attaPath");
                            // The size argument is null because this payload carries no attachment
                            // size.
                            list.add(new AccessoryBean(id, name, null, type, url));
                        }
                        incomeProcessBean.setAttList(list);
                        incomeProcessBean.setAttsize(list.size());
                    }
                    bean = incomeProcessBean;
                    break;
                case COMMON:

                    NotificationCommonBean commonbean;

                    commonbean = new NotificationCommonBean();
                    commonMessageJsonResolve(context, commonbean, jsonObject);

                    // attlist is read only when attsize is above zero, and the list is only set
                    // when the array is non-empty. An attsize of 0 therefore leaves attList unset
                    // rather than empty.
                    int attsize = jsonObject.getInt("attsize");
                    commonbean.setAttsize(attsize);
                    if (attsize > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("attlist");
                        if (jsonArray.length() > 0) {
                            ArrayList<AccessoryBean> AccessorBeanList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AccessoryBean AccessoryBean = new AccessoryBean();
                                JSONObject attarray = jsonArray.getJSONObject(i);

                                String attasId = attarray.getString("attasId");
                                AccessoryBean.setId(attasId);

                                String attasName = attarray.getString("attasName");
                                AccessoryBean.setName(attasName);

                                String attasType = attarray.getString("attasType");
                                AccessoryBean.setType(attasType);

                                int size = attarray.getInt("attasSize");
                                // attasSize is multiplied by 1024 before formatting, so it is read
                                // as a count of 1024-byte units; for example, 3 becomes 3072
                                // bytes.
                                size = size * 1024;
                                String formetFileSize = FileUtils.formetFileSize(size);
                                AccessoryBean.setSize(formetFileSize);

                                String url = attarray.getString("url");

                                AccessoryBean.setUrl(url);

                                AccessorBeanList.add(AccessoryBean);
                            }
                            commonbean.setAttList(AccessorBeanList);

                        }
                    }

                    // editType is required for common messages; if it is missing, the whole parse
                    // returns null even though the bean is already mostly filled.
                    int editType = jsonObject.getInt("editType");


                    commonbean.setEditType(editType);

                    // With editType 1, the quoted message is parsed by the same resolver into a
                    // separate bean, and quoteMsg must then be present or the method returns null.
                    // commonMessageJsonResolve has already copied the quote's summary into
                    // commonbean's original* fields.
                    if (editType == 1) {
                        JSONObject quoteMsg = jsonObject.getJSONObject("quoteMsg");
                        NotificationCommonBean notificationCommonBean = new NotificationCommonBean();

                        commonMessageJsonResolve(context, notificationCommonBean, quoteMsg);

                        commonbean.setQuoteMsgBeanBean(notificationCommonBean);
                    }


                    bean = commonbean;

                    break;
                case FILE_TRASFER_END:
                    NotificationEndOfFileTransferBean endOfFileTransferBean = new NotificationEndOfFileTransferBean();

                    String endOfFile_content = jsonObject.getString("content");
                    endOfFileTransferBean.setContent(endOfFile_content);

                    String endOfFile_title = jsonObject.getString("title");
                    endOfFileTransferBean.setTitle(endOfFile_title);

                    long endOfFile_dateTime = jsonObject.getLong("dateTime");
                    endOfFileTransferBean.setDateTime(endOfFile_dateTime);

                    String endOfFile_sendUserId = jsonObject.getString("sendUserId");
                    endOfFileTransferBean.setSendUserId(endOfFile_sendUserId);

                    String endOfFile_sendUserName = jsonObject.getString("sendUserName");
                    endOfFileTransferBean.setSendUserName(endOfFile_sendUserName);

                    String endOfFile_formExUrl = jsonObject.getString("formExUrl");
                    endOfFileTransferBean.setFormExUrl(endOfFile_formExUrl);

                    bean = endOfFileTransferBean;

                    break;

                case PROJECT_CHECK_OBJECTION_CASE://云检提出异议提醒
                case PROJECT_OBJECTION_ACCEPTED_CASE://云检异议受理提醒(异议受理、不受理)
                case PROJECT_RECTIFICATION_CASE://积分整改提醒
                case PROJECT_RECTIFICATION_REPLY_CASE://整改回复提醒
                    CloudCheckMessageBean messageBean = new CloudCheckMessageBean();
                    String id = jsonObject.getString("id");
                    messageBean.setId(id);
                    // type and sendTime are optional. A missing or non-numeric value is swallowed
                    // and the bean keeps its default, unlike the other string fields, which are
                    // required.
                    try {
                        messageBean.setMsgType(jsonObject.getInt("type"));
                    } catch (Exception e) {
                    }
                    messageBean.setReadState(jsonObject.getString("readState"));
                    messageBean.setState(jsonObject.getString("state"));
                    messageBean.setTitle(jsonObject.getString("title"));
                    messageBean.setContent(jsonObject.getString("content"));
                    messageBean.setIsAgree(jsonObject.getString("isAgree"));
                    messageBean.setDisagreeReason(jsonObject.getString("disagreeReason"));
                    try {
                        messageBean.setDateTime(jsonObject.getLong("sendTime"));
                    } catch (Exception e) {
                    }
                    messageBean.setIsAccept(jsonObject.getString("isAccept"));
                    messageBean.setRejectReason(jsonObject.getString("rejectReason"));
                    // The check object itself is required, and its absence makes the method return
                    // null; only the id lookup inside it is optional.
                    JSONObject checkObject  = jsonObject.getJSONObject("check");
                    try{
                        String checkId = checkObject.getString("id");
                        messageBean.setCheckId(checkId);
                    }catch (Exception e){
                    }
                    bean = messageBean;
                    break;
                default:
                    // Every message type not matched above, including unknown ones, is parsed as a
                    // plain system message.
                    bean = getSystemMessageResult(context, jsonObject);
                    break;

            }


        } catch (JSONException e) {
            // The exception is only printed; bean is still null at this point, so null is
            // returned.
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * 系统消息
     */
    private static NotificationParenrtBean getSystemMessageResult(Context context, JSONObject jsonObject) throws JSONException {
        // Every key read here except remarkList is required, so one missing key throws to
        // getMessageData, which then returns null. remarkList comes from getStringArrayList, which
        // gives an empty list when no array is found.
        NotificationParenrtBean bean = new NotificationParenrtBean();
        ArrayList<String> remarkList = getStringArrayList(context, jsonObject, "remarkList");
        bean.setRemarkList(remarkList);
        String title = jsonObject.getString("title");
        bean.setTitle(title);
        int msgType = jsonObject.getInt("msgType");
        bean.setMsgType(msgType);
        // The link key is the upper-case "URL" here, unlike the camel-case keys used elsewhere.
        String url = jsonObject.getString("URL");
        bean.setContentUrl(url);
        String sendUserName = jsonObject.getString("sendUserName");
        bean.setSendUserName(sendUserName);
        long dateTime = jsonObject.getLong("dateTime");
        bean.setDateTime(dateTime);
        return bean;
    }

    /**
     * @param messageType  消息类型
     * @param messageSource  发件箱；回收站；收件箱；草稿箱
     * @param parenrtBean
     * @return 底部的按钮数组
     */
    public static ArrayList<Object[]> getButtomMenu(int messageType, int messageSource, NotificationParenrtBean parenrtBean) {
        // An unrecognised messageSource returns this empty list, while the inbox path returns null
        // for types without buttons, so callers must handle both cases.
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        switch (messageSource) {
            case MessageMainActivity.MESSAGE_TYPE_DRAFT://草稿箱
                buttomMenuList = getDraftsMenuList();
                break;
            case MessageMainActivity.MESSAGE_TYPE_SENT://发件箱
                buttomMenuList = getOutboxMenuList();
                break;
            case MessageMainActivity.MESSAGE_TYPE_RECEIVE://收件箱
                buttomMenuList = getInboxMenuList(messageType, parenrtBean);
                break;
            case MessageMainActivity.MESSAGE_TYPE_RECYCLE://垃圾箱
                buttomMenuList = getRecycleMenuList();
                break;
        }
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getOutboxMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        // Each menu list holds two parallel arrays: String labels at index 0 and Integer drawable
        // ids at index 1, matched by position.
        buttomMenuList.add(new String[]{CONTROLL_TYPE_FORWARDING, CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.message_forwarding_icon, R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getRecycleMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_MOVE, CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.message_move_icon, R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getDraftsMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_EDIT, CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.message_edit_icon, R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getInboxMenuList(int messageType, NotificationParenrtBean parenrtBean) {

        // parenrtBean is inspected only in the objection branch. There it must be a
        // CloudCheckMessageBean, which is what getMessageData builds for that type.
        if (MessageType.valueOf(messageType) == MessageType.COMMON)//通用消息
            return getCommonMessageMenuList();
        else if (MessageType.valueOf(messageType) == MessageType.INCOMING_PROCESSING)//来件处理
            return getInComeMessageMenuList();
        else if (MessageType.valueOf(messageType) == MessageType.PROJECT_RECTIFICATION_REPLY_CASE)//整改回复
        {
            return getDeleteMessageList();
        }else if (MessageType.valueOf(messageType) == MessageType.PROJECT_CHECK_OBJECTION_CASE)//异议提醒
        {
            // Accept and reject buttons appear only when isAgree parses to 1 and isAccept is the
            // string "null". For example, isAgree "1" with isAccept "null" gives the accept menu,
            // while isAgree "0" or isAccept "1" gives delete only. isAgree must be "null" or an
            // integer string, otherwise Integer.valueOf throws NumberFormatException.
            if(!((CloudCheckMessageBean) parenrtBean).getIsAgree().equals("null") && Integer.valueOf(((CloudCheckMessageBean) parenrtBean).getIsAgree()) == 1) {
                if(((CloudCheckMessageBean) parenrtBean).getIsAccept().equals("null")){
                    return getAcceptMessageMenuList();
                }else{
                    return getDeleteMessageList();
                }
            }
            return getDeleteMessageList();
        } else {
            // Every other type, including system messages, gets the null from getOthersMenuList.
            return getOthersMenuList();
        }

    }

    private static ArrayList<Object[]> getCommonMessageMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_REPLY, CONTROLL_TYPE_FORWARDING, CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.message_reply_icon, R.drawable.message_forwarding_icon, R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getDeleteMessageList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getAcceptMessageMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_ACCEPT, CONTROLL_TYPE_UNACCEPT});
        buttomMenuList.add(new Integer[]{R.drawable.message_accept_icon, R.drawable.message_unaccept_icon});
        return buttomMenuList;
    }

    private static ArrayList<Object[]> getInComeMessageMenuList() {
        ArrayList<Object[]> buttomMenuList = new ArrayList<>(2);
        buttomMenuList.add(new String[]{CONTROLL_TYPE_PROCESS_RECORD, CONTROLL_TYPE_DELETE});
        buttomMenuList.add(new Integer[]{R.drawable.notification_process_record, R.drawable.message_delete_icon});
        return buttomMenuList;
    }

    //系统的消息没有底部按钮
    private static ArrayList<Object[]> getOthersMenuList() {
        // Returns null rather than an empty list, so callers must null-check before reading the
        // two arrays.
        return null;
    }

    /*
        * 通用报文解析，具体业务按照通用报文的方式来处理解析，项目有特殊的具体对待
        * */
    public static void commonMessageJsonResolve(Context context, NotificationCommonBean commonbean, JSONObject jsonObject) {
        // All reads share one try block, so the first missing required key stops parsing. Later
        // fields such as title, dateTime and the sender are then left unset, and the caller gets a
        // partly filled bean with no error.
        try {
            String content = jsonObject.getString("content");
            commonbean.setContent(content);

            // These four lists are read unconditionally; getStringArrayList turns a missing array
            // into an empty list.
            ArrayList<String> remarkList = getStringArrayList(context, jsonObject, "remarkList");
            commonbean.setRemarkList(remarkList);
            ArrayList<String> remarkIdList = getStringArrayList(context, jsonObject, "remarkIdList");
            commonbean.setRemarkUserIdList(remarkIdList);
            ArrayList<String> remark1IdList = getStringArrayList(context, jsonObject, "remarkId1List");
            commonbean.setRemark1UserIdList(remark1IdList);
            ArrayList<String> remark2IdList = getStringArrayList(context, jsonObject, "remarkId2List");
            commonbean.setRemark2UserIdList(remark2IdList);

            // The org lists and the cc and bcc name lists are set only when the key is present and
            // non-null; otherwise the bean's fields keep their previous values.
            if (!jsonObject.isNull("remarkOrgList")) {
                ArrayList<String> remark = getStringArrayList(context, jsonObject, "remarkOrgList");
                commonbean.setRemarkOrgIdList(remark);

            }

            if (!jsonObject.isNull("remark1OrgList")) {
                ArrayList<String> remark1 = getStringArrayList(context, jsonObject, "remark1OrgList");
                commonbean.setRemark1OrgIdList(remark1);
            }

            if (!jsonObject.isNull("remark2OrgList")) {
                ArrayList<String> remark2 = getStringArrayList(context, jsonObject, "remark2OrgList");
                commonbean.setRemark2OrgIdList(remark2);
            }


            if (!jsonObject.isNull("remark1List")) {
                ArrayList<String> remark1List = getStringArrayList(context, jsonObject, "remark1List");
                commonbean.setRemark1List(remark1List);
            }

            if (!jsonObject.isNull("remark2List")) {
                ArrayList<String> remark2List = getStringArrayList(context, jsonObject, "remark2List");
                commonbean.setRemark2List(remark2List);
            }

            if (!jsonObject.isNull("quoteMsg")) {
                JSONObject quoteMsgBean = jsonObject.getJSONObject("quoteMsg");
                commonbean.setIsHaveOriMessage(true);

                // The quoted message's dateTime is turned into display text here, while the
                // message's own dateTime is stored below as a raw long.
                commonbean.setOriginalDateTime(DateTool.getChatTime(new Date(quoteMsgBean.getLong("dateTime"))));
                commonbean.setOriginalMessageContent(quoteMsgBean.getString("content"));
                commonbean.setOriginalMessageTitle(quoteMsgBean.getString("title"));
                commonbean.setOriginalSenderName(quoteMsgBean.getString("sendUserName"));
                commonbean.setOriginalRemarkList(getStringArrayList(context, quoteMsgBean, "remarkList"));
            }

            String title = jsonObject.getString("title");
            commonbean.setTitle(title);
            long dateTime = jsonObject.getLong("dateTime");
            commonbean.setDateTime(dateTime);
            commonbean.setSendUserId(jsonObject.getString("sendUserId"));
            String sendUserName = jsonObject.getString("sendUserName");
            commonbean.setSendUserName(sendUserName);

            String sendUserId = jsonObject.getString("sendUserId");
            commonbean.setSendUserId(sendUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *feature：显示或者写邮件时，邮件信息
     *param: isWrite 是写邮件
     **/
    public static SpannableStringBuilder getOriMessageInfo(Context context, NotificationParenrtBean bean, boolean isWrite) {
        // When isWrite is true, any bean works and its own header fields are shown. Otherwise only
        // a NotificationCommonBean yields lines, taken from its original* fields, and any other
        // bean gives an empty builder.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String name = SPAgreement.getInstance(context).getUserName();

        if (isWrite) {
            ssb.append(getOriginalMessageInfo("发件人：", bean.getSendUserName())).append("\n");
            ssb.append(getOriginalMessageInfo("发送时间：", bean.getDateTime())).append("\n");
            ssb.append(getOriginalMessageInfo("收件人：", getName(context, bean.getRemarkList()))).append("\n");

            //抄送人
            String remark = getName(context, bean.getRemark1List());
            // The cc line is added only when the joined names are non-empty. The bcc line shows
            // only the literal "我", and only when remark2List contains it, which is the marker
            // getStringArrayList writes for the current user, so other blind-copy names are never
            // shown.
            if (!TextUtils.isEmpty(remark))
                ssb.append(getOriginalMessageInfo("抄送人：", remark)).append("\n");
            //密送人
            if (!ListUtils.isEmpty(bean.getRemark2List()) && bean.getRemark2List().contains("我"))
                ssb.append(getOriginalMessageInfo("密送人：", "我")).append("\n");

            ssb.append(getOriginalMessageInfo("主题：", bean.getTitle()));
        } else if (!isWrite && bean instanceof NotificationCommonBean) {
            NotificationCommonBean commonBean = (NotificationCommonBean) bean;
            ssb.append(getOriginalMessageInfo("发件人：", commonBean.getOriginalSenderName())).append("\n");
            ssb.append(getOriginalMessageInfo("发送时间：", commonBean.getOriginalDateTime())).append("\n");
            ssb.append(getOriginalMessageInfo("收件人：", getName(context, commonBean.getOriginalRemarkList()))).append("\n");
            ssb.append(getOriginalMessageInfo("主题：", commonBean.getOriginalMessageTitle()));
        }
        return ssb;
    }

    /**获取原邮件的格式化信息*/
    private static Spanned getOriginalMessageInfo(CharSequence attr, CharSequence value) {
        // Each line is the label in gray #979797 followed by the value in black, built as HTML
        // font tags and parsed into a Spanned.
        return Html.fromHtml("<font color=\"#979797\">" + attr + "</font>" + "<font color=\"black\">" + value + "</font>");
    }

    /**收件人为人名*/
    private static String getName(Context context, ArrayList<String> data) {
        // A null or empty list gives "", which the caller uses to skip the cc line.
        if (ListUtils.isEmpty(data))
            return "";

        String name = SPAgreement.getInstance(context).getUserName();
        StringBuilder builder = new StringBuilder();
        String child;
        for (int i = 0; i < data.size(); i++) {
            child = data.get(i);
            // Entries equal to the stored user name become "我". Lists from getStringArrayList
            // already carry that substitution, so for them this test changes nothing.
            if (name.equals(child))
                builder.append("我");
            else
                builder.append(child);
            
            // Entries are joined with a comma and no space, with nothing after the last one; for
            // example, ["A","B","C"] gives "A,B,C".
            if (i != data.size() - 1)
                builder.append(",");
        }
        return builder.toString();
    }


    /**
     * Returns an empty list, never null, when JSONUtils finds no array for the key. An entry whose
     * getString fails is skipped with only a stack trace. The user name is replaced only when it
     * is non-empty: with user name "A" and array ["A","B"], the result is ["我","B"].
     */
    private static ArrayList<String> getStringArrayList(Context context, JSONObject jsonObject, String key) {
        ArrayList<String> remark = new ArrayList<>();
        JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, key);
        String name = SPAgreement.getInstance(context).getUserName();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String item = jsonArray.getString(i);
                    if (!(TextUtils.isEmpty(name)) && name.equals(item))
                        remark.add("我");
                    else//不是我
                        remark.add(item);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return remark;
    }

}
