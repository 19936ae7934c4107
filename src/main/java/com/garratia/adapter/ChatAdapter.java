/*
 * Binds a list of chat messages to ListView rows, inflating either a received-message or a
 * sent-message layout and caching its child views in a ChatHolder stored as the row's tag. getView
 * reads each message's content string and picks an image, file, voice or text display from its
 * prefix, wiring click and long-click listeners that share this adapter, chatList, chatbean and
 * sessionhelper. Image rows append to mPicturePathList as they bind, and the whole list is later
 * handed to the big-image activity. Sent rows show their delivery state through send_result; a
 * failed row opens create_dialog, which moves the message to the end of chatList and sends it
 * again by broadcast or by re-upload.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.ChatHolder;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.FileCache;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SessionOnLongClickListener;
import com.garratia.mytools.VoiceClickListener;
import com.garratia.mytools.VoiceLoader;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.sun.module.session.CheckbigMapActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.SessionUtil;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;
import com.garratia.util.VoiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.user.HeadIconDownUtils;

/**
 * Serves two row types; recycled views are matched to their type through getItemViewType, so each
 * ChatHolder always belongs to the layout it was built from.
 */
public class ChatAdapter extends BaseAdapter {
    ListView listview;
    public ImageLoader imageLoader;
    /**
     * Copied onto a failed record just before the resend dialog opens, and passed to every
     * SessionOnLongClickListener built here.
     */
    private String username;// 对方用户名
    private LayoutInflater mInflater;
    private List<ChatEntity> chatList;
    /**
     * Placeholder shown in received image rows until ImageLoader replaces it; it is also passed to
     * the image long-click listeners.
     */
    private Bitmap moreng;// 加载中的默认图片
    /**
     * The view type values must stay between 0 and getViewTypeCount() - 1, as the Android adapter
     * contract requires.
     */
    private final int COME_MSG = 0;
    private final int TO_MSG = 1;
    public static HashMap<String, String> userPhotoUrl = new HashMap<String, String>();
    private Activity context = null;
    private ChatBean chatbean;
    /**
     * Shared by every voice row: received rows register their flag and flash views through
     * addVoiceBean, and all VoiceClickListeners get this same instance.
     */
    private VoiceUtil mVoiceUtil = new VoiceUtil();
    public PlayVoiceManage mVoiceManage;
    /**
     * Grows each time an image row binds and is never cleared here; photo_onclick passes the whole
     * list to CheckbigMapActivity.
     */
    private ArrayList<ImageBean> mPicturePathList = new ArrayList<ImageBean>();
    private SessionAdapterHelper sessionadaterhelper;
    SessionHelper sessionhelper;
    /**
     * Upper bound for text bubble width, set once in the constructor and applied to both layouts
     * when they are inflated.
     */
    private int mMaxContentWid;
    /**
     * Read once and placed in the query string of every received-image download URL.
     */
    private String imei;
    private HeadIconDownUtils iconDownUtils;
    /**
     * Used to prefetch received voice files by id and given only to received-voice click
     * listeners; sent-voice listeners get null.
     */
    VoiceLoader voiceloader;

    /**
     * The context must be an Activity because this adapter starts activities, sends broadcasts and
     * shows dialogs through it; chatList is kept by reference, so the caller's list and this
     * adapter share the same messages.
     */
    public ChatAdapter(Activity context, String username,
            List<ChatEntity> chatList, ListView listview,
            SessionAdapterHelper.DeleteUpdate upT, SessionHelper sessionhelper) {
        mVoiceManage = new PlayVoiceManage(context);
        mInflater = LayoutInflater.from(context);
        sessionadaterhelper = new SessionAdapterHelper(context, upT);
        iconDownUtils = HeadIconDownUtils.getInstance(context);
        voiceloader = new VoiceLoader(context);
        this.context = context;
        this.listview = listview;
        imageLoader = new ImageLoader(context.getApplicationContext());
        this.username = username;
        this.chatList = chatList;
        this.chatbean = new ChatBean(context);
        this.sessionhelper = sessionhelper;
        // The cast below requires photo_moli to resolve to a BitmapDrawable; any other drawable
        // type throws ClassCastException in the constructor.
        Drawable bitmapDrawable = context.getResources().getDrawable(
                R.drawable.photo_moli);
        BitmapDrawable bd = (BitmapDrawable) bitmapDrawable;
        moreng = bd.getBitmap();
        // Scales both sides to 70%, so a 100x100 source becomes a 70x70 placeholder; the filter
        // flag smooths the downscale.
        Matrix m = new Matrix();
        m.postScale(0.7f, 0.7f); // 长和宽放大缩小的比例
        moreng = Bitmap.createBitmap(moreng, 0, 0,
                moreng.getWidth(), moreng.getHeight(), m, true);
        // Screen width minus 122 dp; for example, if dip2px gives 366 px, a 1080 px wide screen
        // leaves bubbles at most 714 px wide.
        mMaxContentWid = DeviceUtils.getDeviceWid(context)
                - SystemTool.dip2px(context, 122);
        imei = DeviceUtils.getImei(context);
    }

    /**
     * 返回列表长度
     */
    public int getCount() {
        // Reads chatList live, so any change the caller makes to the list must be followed by
        // notifyDataSetChanged.
        return chatList.size();
    }

    /**
     * 返回list中对应位置的item
     */
    public Object getItem(int position) {
        return chatList.get(position);
    }

    /**
     * 返回列表中id
     */
    public long getItemId(int position) {
        // Ids are row positions, so they move when create_dialog removes a message and appends it
        // again.
        return position;
    }

    /**
     * 该消息是否来自对方
     */
    @Override
    public int getItemViewType(int position) {
        // Only isComeMsg decides the layout; content type never changes which layout a row uses.
        return chatList.get(position).isComeMsg() ? COME_MSG : TO_MSG;
    }

    /**
     * 聊天记录视图类型数量
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Builds or reuses the holder, hides rows whose content is empty, then splits by direction.
     * Within each direction it picks a content kind from prefixes in the content string, sets
     * visibility on every part, and finishes with the time header and the head icon.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatHolder mChatHolder = null;
        final ChatEntity bean = chatList.get(position);
        final int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
            case COME_MSG:
                mChatHolder = new ChatHolder();
                // The layout is inflated with no parent, so its root's layout parameters from XML
                // are not applied against the ListView.
                convertView = mInflater.inflate(R.layout.chat_from_item, null);
                // 记录发送时间
                mChatHolder.timeTextView = ((TextView) convertView
                        .findViewById(R.id.tv_time));
                TextView tvcontent = (TextView) convertView
                        .findViewById(R.id.tv_content);
                // Text width is capped once at inflation; recycled rows keep this limit.
                tvcontent.setMaxWidth(mMaxContentWid);
                mChatHolder.contentTextView = tvcontent;

                mChatHolder.userImageView = (RoundTextView) convertView
                        .findViewById(R.id.iv_user_image);
                mChatHolder.ima_include = (RelativeLayout) convertView
                        .findViewById(R.id.tv_imainclude);
                mChatHolder.photos = (ImageView) convertView
                        .findViewById(R.id.face_photos);
                mChatHolder.include_time = (LinearLayout) convertView
                        .findViewById(R.id.linear_tv_time);
                mChatHolder.voices_include = (RelativeLayout) convertView
                        .findViewById(R.id.voices_imainclude);
                mChatHolder.mVoicePlayFlag = (ImageView) convertView
                        .findViewById(R.id.chat_voices_flag);
                mChatHolder.voices_flash = (ImageView) convertView
                        .findViewById(R.id.voices_flashing);
                mChatHolder.voices_seconds = (TextView) convertView
                        .findViewById(R.id.voices_seconds);
                mChatHolder.root = (RelativeLayout) convertView
                        .findViewById(R.id.to_root);

                mChatHolder.mFolderIcon = (ImageView) convertView
                        .findViewById(R.id.folderIcon);
                mChatHolder.mFolderInclude = (RelativeLayout) convertView
                        .findViewById(R.id.chat_from_folderLayout);
                mChatHolder.mFolderName = (TextView) convertView
                        .findViewById(R.id.folderName);
                mChatHolder.mFolderSize = (TextView) convertView
                        .findViewById(R.id.folderSize);
                mChatHolder.mFolderState = (TextView) convertView
                        .findViewById(R.id.folderState);
                // Only the received layout stores mProgressBar; progress, send_fail and
                // send_status exist only in the sent layout, which is why send_result runs only
                // for sent rows.
                mChatHolder.mProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.folder_info_progressBar);
                // The tag keeps the holder so later calls skip the findViewById lookups.
                convertView.setTag(mChatHolder);
                break;
            case TO_MSG:
                mChatHolder = new ChatHolder();
                convertView = mInflater.inflate(R.layout.chat_to_item, null);
                /**
                 * 记录发送时间
                 */
                mChatHolder.timeTextView = ((TextView) convertView
                        .findViewById(R.id.tv_time));
                TextView tvcontent1 = (TextView) convertView
                        .findViewById(R.id.tv_content);
                tvcontent1.setMaxWidth(mMaxContentWid);
                mChatHolder.contentTextView = tvcontent1;

                mChatHolder.userImageView = (RoundTextView) convertView
                        .findViewById(R.id.iv_user_image);
                mChatHolder.ima_include = (RelativeLayout) convertView
                        .findViewById(R.id.tv_imainclude);
                mChatHolder.photos = (ImageView) convertView
                        .findViewById(R.id.face_photos);
                // These three views are what send_result toggles to show pending, delivered, read
                // or failed state.
                mChatHolder.progress = (ProgressBar) convertView
                        .findViewById(R.id.down_pb);
                mChatHolder.include_time = (LinearLayout) convertView
                        .findViewById(R.id.linear_tv_time);
                mChatHolder.send_fail = (ImageView) convertView
                        .findViewById(R.id.send_fail);
                mChatHolder.voices_include = (RelativeLayout) convertView
                        .findViewById(R.id.voices_imainclude);
                mChatHolder.voices_flash = (ImageView) convertView
                        .findViewById(R.id.voices_flashing);
                mChatHolder.voices_seconds = (TextView) convertView
                        .findViewById(R.id.voices_seconds);
                mChatHolder.send_status = (ImageView) convertView
                        .findViewById(R.id.send_status);
                mChatHolder.root = (RelativeLayout) convertView
                        .findViewById(R.id.to_root);

                mChatHolder.mFolderIcon = (ImageView) convertView
                        .findViewById(R.id.folderIcon);
                mChatHolder.mFolderInclude = (RelativeLayout) convertView
                        .findViewById(R.id.chat_to_folderImainclude);
                mChatHolder.mFolderName = (TextView) convertView
                        .findViewById(R.id.folderName);
                mChatHolder.mFolderSize = (TextView) convertView
                        .findViewById(R.id.folderSize);
                mChatHolder.mFolderState = (TextView) convertView
                        .findViewById(R.id.folderState);
                convertView.setTag(mChatHolder);
                break;
            }
        } else {
            // The ListView only passes back a view of the same type, so the tag is the holder
            // built for that layout.
            switch (type) {
            case COME_MSG:
                mChatHolder = (ChatHolder) convertView.getTag();
                break;
            case TO_MSG:
                mChatHolder = (ChatHolder) convertView.getTag();
                break;
            }
        }

        String content = bean.getContent();
        // A null or empty message returns the row hidden, without rebinding any of its parts.
        if (TextUtils.isEmpty(content)) { // 不显示空消息
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        // Needed because a recycled row may have been hidden by an earlier empty message.
        convertView.setVisibility(View.VISIBLE);
        String username_of_to_displayed_head_image;
        switch (type) {
        case COME_MSG:// 来自对方的消息
            // The play flag starts hidden on every received row; addVoiceBean hands it to
            // mVoiceUtil for voice rows.
            mChatHolder.mVoicePlayFlag.setVisibility(android.view.View.GONE);
            // Received messages pass false, so picture_onclick opens the profile for the sender's
            // username.
            mChatHolder.userImageView
                    .setOnClickListener(new picture_onclick(bean, false));
            // Spaces are stripped before prefix and length checks, so "):)10 abc" is tested as
            // "):)10abc"; the text branch still renders the original content.
            String xpress_str = content.replaceAll(" ", "");
            // A received image is exactly 41 characters: a 5-character prefix, a 32-character id
            // at indexes 5 to 36, and four trailing characters this branch does not read.
            if (xpress_str.length() == 41 && xpress_str.startsWith("):)10")) {
                mChatHolder.contentTextView.setVisibility(View.GONE);
                mChatHolder.photos.setVisibility(View.VISIBLE);
                mChatHolder.ima_include.setVisibility(View.VISIBLE);
                mChatHolder.voices_flash.setVisibility(View.GONE);
                mChatHolder.voices_include.setVisibility(View.GONE);
                mChatHolder.voices_seconds.setVisibility(View.GONE);
                mChatHolder.mFolderInclude.setVisibility(View.GONE);
                String id = xpress_str.substring(5, 37);
                // The download URL carries the 32-character id, the account, the device IMEI and
                // dtype 0; "1" is appended for the displayed image, while addPictureInfo gets the
                // prefix without it.
                String urlPrefix = String.format(
                        "http://chat.example/SunInterface/getChatFileAction.do?"
                                + "id=%s&username=%s&imei=%s&dtype=%s&",
                        id, Agreement.account, imei, 0);
                String photos_url = urlPrefix + "1";
                SessionUtil.addPictureInfo(urlPrefix, id, bean, mPicturePathList);

                // Setting the placeholder first stops a recycled row from briefly showing the
                // previous message's image while the new one loads.
                mChatHolder.photos.setImageBitmap(moreng);
                imageLoader.DisplayImage(photos_url, xpress_str.substring(5, 37),
                        mChatHolder.photos, true, true);
                mChatHolder.photos
                        .setOnClickListener(new photo_onclick(
                                mChatHolder.photos, bean));
                // Kind 1 marks an image action keyed by the id; the null file path and false flag
                // mark it as a received image with no local file.
                mChatHolder.photos
                        .setOnLongClickListener(new SessionOnLongClickListener(
                                context, 1, xpress_str.substring(5, 37),
                                position, sessionadaterhelper, null, moreng,
                                this, chatList, chatbean, sessionhelper,
                                username, false));
            } else if (xpress_str.startsWith("):)14")) { // 接收一般文件
                // Received files are recognised by prefix only, with no length check; the helper
                // gets the holder and the space-stripped string and does all of the binding
                // itself.
                sessionadaterhelper.receiveFileInSessionTalk(mChatHolder, bean,
                        position, xpress_str);
            } else if (xpress_str.length() == 41
                    && xpress_str.startsWith("):)11")) {// 接收语音来自对方
                mChatHolder.contentTextView.setVisibility(View.GONE);
                mChatHolder.mFolderInclude.setVisibility(View.GONE);
                mChatHolder.voices_flash.setVisibility(View.VISIBLE);
                mChatHolder.voices_include.setVisibility(View.VISIBLE);
                mChatHolder.voices_seconds.setVisibility(View.VISIBLE);
                mChatHolder.photos.setVisibility(View.GONE);
                mChatHolder.ima_include.setVisibility(View.GONE);
                // Seconds are read from the space-stripped string, so a space inside the text
                // does not shift the index.
                int seconds = Integer.parseInt(xpress_str.substring(
                        37));
                // Tool.change_leng gets the bubble layout and the duration in seconds.
                Tool.change_leng(mChatHolder.voices_include, seconds,
                        context);
                mChatHolder.voices_seconds.setText(seconds + "''");
                mChatHolder.voices_include
                        .setOnClickListener(new VoiceClickListener(
                                mChatHolder.voices_flash, bean, mVoiceUtil,
                                false, mVoiceManage, voiceloader));
                // Kind 2 with an empty key is the voice action; false marks the row as received.
                mChatHolder.voices_include
                        .setOnLongClickListener(new SessionOnLongClickListener(
                                context, 2, "", position,
                                sessionadaterhelper, this, chatList,
                                chatbean, sessionhelper, username, false));
                mVoiceUtil.addVoiceBean(mChatHolder.mVoicePlayFlag,
                        mChatHolder.voices_flash, bean);
                // Starts fetching the voice file while the row binds, keyed by the same
                // 32-character id.
                voiceloader.downloadIMVoice(xpress_str.substring(5,
                        37));
            } else { // 接收文本消息来自对方
                try {
                    // The pattern matches "):_" followed by either three digits and a whitespace
                    // character or two digits, such as "):_05"; the original content, spaces
                    // included, is used so that the three-digit form keeps its trailing space.
                    SpannableString str = ExpressionUtil.getExpressionString(
                            context,
                            sessionhelper.dealReceiveString(content),
                            "\\):_(\\d{3}\\s|\\d{2})",
                            mChatHolder.contentTextView);
                    mChatHolder.contentTextView
                            .setOnLongClickListener(new SessionOnLongClickListener(
                                    context, 3, content, position,
                                    sessionadaterhelper, this, chatList,
                                    chatbean, sessionhelper, username, false));
                    mChatHolder.mFolderInclude.setVisibility(View.GONE);
                    mChatHolder.contentTextView.setVisibility(View.VISIBLE);
                    mChatHolder.photos.setVisibility(View.GONE);
                    mChatHolder.ima_include.setVisibility(View.GONE);
                    mChatHolder.voices_flash.setVisibility(View.GONE);
                    mChatHolder.voices_include.setVisibility(View.GONE);
                    mChatHolder.voices_seconds.setVisibility(View.GONE);
                    mChatHolder.contentTextView.setText(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Positions 0 and 1 always show the time. Later rows hide it when the message came
            // less than 60000 ms after the previous row; for example, 10:00:00 then 10:00:45
            // differ by 45000 ms, so the header is hidden.
            if (position >= 2) {
                if (bean.getChatTime().getTime()
                        - chatList.get(position - 1).getChatTime().getTime() < 60 * 1000) {
                    mChatHolder.include_time.setVisibility(View.GONE);
                } else {
                    String times = DateTool.getChatTime(bean.getChatTime());
                    mChatHolder.timeTextView.setText(times);
                    mChatHolder.include_time.setVisibility(View.VISIBLE);
                }
            } else {
                String times = DateTool.getChatTime(bean.getChatTime());
                mChatHolder.timeTextView.setText(times);
                mChatHolder.include_time.setVisibility(View.VISIBLE);
            }

            // Uses whophoto when it is set and falls back to username; when both are null, no icon
            // download is requested.
            if (bean.getWhophoto() == null) {
                username_of_to_displayed_head_image = bean.getUsername();
            } else {
                username_of_to_displayed_head_image = bean.getWhophoto();
            }
            if (username_of_to_displayed_head_image != null) {
                // The last argument is true for received rows and false for sent rows.
                iconDownUtils.downHeadIcon(mChatHolder.userImageView,
                        username_of_to_displayed_head_image, bean.getName(),
                        true);
            }
            break;
        case TO_MSG:// 来自自己的响应
            // Sent messages pass true, so picture_onclick opens the profile for whophoto.
            mChatHolder.userImageView
                    .setOnClickListener(new picture_onclick(bean, true));
            // Sent images are matched by prefix only on the raw content, with no space stripping
            // and no length check.
            if (content.startsWith("):)10")) {// 发送图片来自自己
                // All image binding, including send state and listeners, happens only while
                // external storage is mounted.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    mChatHolder.contentTextView.setVisibility(View.GONE);
                    mChatHolder.photos.setVisibility(View.VISIBLE);
                    mChatHolder.ima_include.setVisibility(View.VISIBLE);
                    mChatHolder.voices_flash.setVisibility(View.GONE);
                    mChatHolder.voices_include.setVisibility(View.GONE);
                    mChatHolder.voices_seconds.setVisibility(View.GONE);
                    mChatHolder.mFolderInclude.setVisibility(View.GONE);
                    String guid = bean.getGuid();
                    UploadManager.UploadResult result = (UploadManager.UploadResult) UploadManager
                            .getIntence(context).getho(guid);

                    // When the message has no path, the file is looked up in FileCache by the
                    // 32-character id and the path is stored back on the bean, so later binds and
                    // photo_onclick reuse it.
                    String filePath = bean.getFilepath();
                    if (TextUtils.isEmpty(filePath)) {
                        FileCache fileCache = new FileCache(context);
                        File f = fileCache.getFile(content.substring(5, 37));
                        filePath = f.getPath();

                        bean.setFilepath(filePath);
                    }

                    // Decodes from the local path and rounds the corners with radius 8 before
                    // display.
                    Bitmap bm = BitmapUtils.decodeUriAsBitmap(filePath, context);
                    bm = BitmapUtils.toRoundCorner(bm, 8);
                    mChatHolder.photos.setImageBitmap(bm);
                    // Sent images record their local path with a null id, whereas received images
                    // record the URL prefix and the id.
                    if (filePath != null) {
                        SessionUtil.addPictureInfo(filePath, null, bean,
                                mPicturePathList);// 添加图片路径
                    }
                    mChatHolder.photos.setImageBitmap(bm);
                    // Passing false shows the progress spinner while the message is pending (state
                    // 0).
                    send_result(mChatHolder, position, false);
                    mChatHolder.photos.setOnClickListener(new photo_onclick(
                            mChatHolder.photos, bean));
                    // Same image action as received rows, but with the local file path and true
                    // for a sent message.
                    mChatHolder.photos
                            .setOnLongClickListener(new SessionOnLongClickListener(
                                    context, 1, content.substring(5, 37),
                                    position, sessionadaterhelper, filePath,
                                    moreng, this, chatList, chatbean,
                                    sessionhelper, username, true));
                }
            } else {
                // Message type 0 is tested before any prefix, so a type-0 message is shown as text
                // whatever its content looks like.
                if (bean.getMess_type() == 0) { // 发送文本来自自己
                    mChatHolder.mFolderInclude.setVisibility(View.GONE);
                    try {
                        SpannableString str = ExpressionUtil
                                .getExpressionString(
                                        context,
                                        sessionhelper.dealReceiveString(content),
                                        "\\):_(\\d{3}\\s|\\d{2})",
                                        mChatHolder.contentTextView);
                        mChatHolder.contentTextView
                                .setOnLongClickListener(new SessionOnLongClickListener(
                                        context, 3, content, position,
                                        sessionadaterhelper, this, chatList,
                                        chatbean, sessionhelper, username, true));
                        mChatHolder.contentTextView.setVisibility(View.VISIBLE);
                        mChatHolder.photos.setVisibility(View.GONE);
                        mChatHolder.ima_include.setVisibility(View.GONE);
                        mChatHolder.progress.setVisibility(View.GONE);
                        mChatHolder.voices_flash.setVisibility(View.GONE);
                        mChatHolder.voices_include.setVisibility(View.GONE);
                        mChatHolder.voices_seconds.setVisibility(View.GONE);
                        // Passing true hides the spinner for pending text, so only the status and
                        // fail icons change.
                        send_result(mChatHolder, position, true);
                        mChatHolder.contentTextView.setText(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (content.length() == 41
                        && content.startsWith("):)11")) { // 发送语音来自自己
                    mChatHolder.contentTextView.setVisibility(View.GONE);
                    mChatHolder.mFolderInclude.setVisibility(View.GONE);
                    mChatHolder.voices_flash.setVisibility(View.VISIBLE);
                    mChatHolder.voices_include.setVisibility(View.VISIBLE);
                    mChatHolder.voices_seconds.setVisibility(View.VISIBLE);
                    mChatHolder.photos.setVisibility(View.GONE);
                    mChatHolder.ima_include.setVisibility(View.GONE);
                    send_result(mChatHolder, position, false);
                    int seconds = bean.getVoice_second();
                    Tool.change_leng(mChatHolder.voices_include, seconds,
                            context);
                    mChatHolder.voices_seconds.setText(String.valueOf(seconds)
                            + "''");
                    mChatHolder.voices_include
                            .setOnClickListener(new VoiceClickListener(
                                    mChatHolder.voices_flash, bean, mVoiceUtil,
                                    true, mVoiceManage, null));
                    mChatHolder.voices_include
                            .setOnLongClickListener(new SessionOnLongClickListener(
                                    context, 2, "", position,
                                    sessionadaterhelper, this, chatList,
                                    chatbean, sessionhelper, username, true));
                } else if (content.startsWith("):)14")) {// 发送文件
                    // The helper binds the sent file row and send_result then applies the state
                    // icons; a message matching no branch here keeps its recycled views.
                    sessionadaterhelper.sendFileInSessionTalk(mChatHolder,
                            bean, position);
                    send_result(mChatHolder, position, false);
                }
            }

            // Same one-minute rule as received rows; the extra null checks here send a missing
            // time to the else branch.
            if (position >= 2) {
                if (bean != null
                        && bean.getChatTime() != null
                        && bean.getChatTime().getTime()
                                - chatList.get(position - 1).getChatTime()
                                        .getTime() < 60 * 1000) {
                    mChatHolder.include_time.setVisibility(View.GONE);
                } else {
                    String times = DateTool.getChatTime(bean.getChatTime());
                    mChatHolder.timeTextView.setText(times);
                    mChatHolder.include_time.setVisibility(View.VISIBLE);
                }
            } else {
                String times = DateTool.getChatTime(bean.getChatTime());
                mChatHolder.timeTextView.setText(times);
                mChatHolder.include_time.setVisibility(View.VISIBLE);
            }

            if (bean.getWhophoto() == null) {
                username_of_to_displayed_head_image = bean.getUsername();
            } else {
                username_of_to_displayed_head_image = bean.getWhophoto();
            }
            if (username_of_to_displayed_head_image != null) {
                String userName;
                // When the message has no display name, the locally stored user name is used
                // instead; it is also kept as the icon view's tag.
                if (TextUtils.isEmpty(bean.getName())) {
                    userName = SPAgreement.getInstance(context).getUserName();
                } else {
                    userName = bean.getName();
                }
                mChatHolder.userImageView.setTag(userName);

                iconDownUtils.downHeadIcon(mChatHolder.userImageView,
                        username_of_to_displayed_head_image, userName, false);
            }
            break;
        }
        return convertView;
    }

    /**
     * Maps the message state to the status views: 0 pending, with a spinner only when isreceive is
     * false; 1 and 3 show send_status with two different drawables; 2 shows the fail icon, which
     * opens the resend dialog. Any other value leaves the views unchanged.
     */
    private void send_result(ChatHolder holder, final int position,
            boolean isreceive) {
        int state = chatList.get(position).getState();
        switch (state) {
        case 0:
            holder.send_fail.setVisibility(View.GONE);
            holder.send_status.setVisibility(View.GONE);
            if (isreceive) {
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(android.view.View.VISIBLE);
            }
            break;
        case 1:
            holder.send_fail.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.send_status.setVisibility(View.VISIBLE);
            holder.send_status
                    .setBackgroundResource(R.drawable.session_reach);
            break;
        case 2:
            holder.progress.setVisibility(android.view.View.GONE);
            holder.send_status.setVisibility(View.GONE);
            holder.send_fail.setVisibility(android.view.View.VISIBLE);
            // The listener keeps the position and reads the record only when clicked, so it uses
            // whatever message sits at that index at that moment.
            holder.send_fail.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final ChatEntity records = chatList.get(position);
                    // The resend broadcast and uploads read the recipient from the record, so it
                    // is set to this conversation's user first.
                    records.setUsername(username);
                    create_dialog(records, position);
                }
            });
            break;
        case 3:
            holder.send_fail.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.send_status.setVisibility(View.VISIBLE);
            holder.send_status.setBackgroundResource(R.drawable.session_read);
            break;
        }
    }

    /**
     * Shows the dialog before replacing its window content with the custom layout; this order is
     * kept so the custom view takes the place of the default dialog body.
     */
    private void create_dialog(final ChatEntity records, final int position) {
        final android.app.AlertDialog dlg = new AlertDialog.Builder(context)
                .create();
        try {
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Window window = dlg.getWindow();
        window.setContentView(R.layout.out_dialayout);
        Button ok = (Button) window.findViewById(R.id.out_dia_sure);
        TextView tv = (TextView) window.findViewById(R.id.out_dia_message);
        tv.setText("消息发送不成功,是否重新发送!");
        ok.setOnClickListener(new View.OnClickListener() { // 确定
            public void onClick(View v) {
                dlg.cancel();
                // Removing and appending moves the message to the end of the list; resetting state
                // to 0 makes it rebind as pending.
                chatList.remove(position);
                records.setState(0);

                // Types 1 and 2 carry files. When getResult_front_part is true, only the message
                // is sent again, just like text; otherwise the file is uploaded again.
                if (records.getMess_type() == 1
                        || records.getMess_type() == 2) {
                    if (records.getResult_front_part()) {
                        chatList.add(records);
                        // The stored log entry is deleted by guid before the resend, so the new
                        // send does not leave a duplicate record.
                        chatbean.deleteOneChatLog(records.getGuid());
                        // The resend goes out as a broadcast with the guid under "forsearch", the
                        // recipient under "to", the content under "msg" and the whole record under
                        // "chat_MSG".
                        Intent intent = new Intent("com.garratia.easync.msgsend");
                        Bundle bundle = new Bundle();
                        bundle.putString("forsearch", records.getGuid());
                        bundle.putString("to", records.getUsername());
                        bundle.putString("msg", records.getContent());
                        bundle.putSerializable("chat_MSG", records);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                        notifyDataSetChanged();
                    } else {
                        chatList.add(records);
                        notifyDataSetChanged();
                        // The upload listener is fetched by guid with this record, then handed to
                        // the upload call so it can report the outcome.
                        UploadManager.UploadResult result = UploadManager
                                .getIntence(context).getlistener(
                                        records.getGuid(), records, false);
                        // Type 1 uploads a png from Tool.getChatImagePath(guid) with 0 seconds.
                        // The other file type uploads an amr from the record's file path with its
                        // voice duration.
                        if (records.getMess_type() == 1) {
                            HttpThreadFactory.getInstance(
                                    context).uploadTempfile(
                                    Agreement.getaccount(context), records,
                                    records.getUsername(), records.getGuid(),
                                    Tool.getChatImagePath(records.getGuid()),
                                    "png", 0, "", result);
                            chatbean.deleteOneChatLog(records.getGuid());
                            sessionhelper.sendborad(records, 0, 0,
                                    records.getGuid(), "", records, false, true);

                        } else {
                            HttpThreadFactory.getInstance(context)
                                    .uploadTempfile(
                                            Agreement.getaccount(context),
                                            records,
                                            records.getUsername(),
                                            records.getGuid(),
                                            new File(records.getFilepath()),
                                            "amr",
                                            records.getVoice_second(),
                                            records.getFilepath(),
                                            result);
                            chatbean.deleteOneChatLog(records.getGuid());
                            sessionhelper.sendborad(records, 0,
                                    records.getVoice_second(),
                                    records.getGuid(), records.getFilepath(),
                                    records, false, true);
                        }
                    }
                } else {
                    // Messages of any other type take the same broadcast resend path as text.
                    chatList.add(records);
                    chatbean.deleteOneChatLog(records.getGuid());
                    Intent intent = new Intent("com.garratia.easync.msgsend");
                    Bundle bundle = new Bundle();
                    bundle.putString("forsearch", records.getGuid());
                    bundle.putString("to", records.getUsername());
                    bundle.putString("msg", records.getContent());
                    bundle.putSerializable("chat_MSG", records);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                    notifyDataSetChanged();
                }
            }

        });
        // Cancelling only closes the dialog; the message stays in state 2 and keeps its fail icon.
        Button cancel = (Button) window.findViewById(R.id.out_dia_cancel);
        cancel.setOnClickListener(new View.OnClickListener() { // 取消
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Opens the full-size image view, passing the content, the isComeMsg flag under the key
     * "ismuself", the local path, and every image collected so far in mPicturePathList.
     */
    class photo_onclick implements View.OnClickListener {
        ImageView iv;
        ChatEntity bean;

        public photo_onclick(ImageView iv, ChatEntity bean) {
            this.iv = iv;
            this.bean = bean;
        }

        public void onClick(View v) {
            Intent intent = new Intent(context, CheckbigMapActivity.class);
            intent.putExtra("photo", bean.getContent());
            intent.putExtra("ismuself", bean.isComeMsg());
            intent.putExtra("filePath", bean.getFilepath());
            intent.putExtra("list", mPicturePathList);
            context.startActivity(intent);
        }
    }

    /**
     * Head icon click; it acts only when the adapter is hosted in SessionTalkingActivity, and then
     * opens the helper's user view for whophoto on sent rows or username on received rows.
     */
    class picture_onclick implements View.OnClickListener {
        ChatEntity bean;
        boolean ismeself;

        public picture_onclick(ChatEntity bean, boolean ismeself) {
            this.bean = bean;
            this.ismeself = ismeself;
        }

        @Override
        public void onClick(View v) {
            if (context != null && context instanceof SessionTalkingActivity) {
                sessionadaterhelper.clickUserIcon(ismeself ? bean.getWhophoto()
                        : bean.getUsername(), bean.getName(), null, 0);
            }
        }
    }
}
