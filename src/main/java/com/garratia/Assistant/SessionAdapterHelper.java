/*
 * Shared view and action logic for chat rows in single and group chats. Long-press actions come in
 * through showdialog, whose listener forwards, resends, deletes, copies or saves the pressed
 * message; delete reaches the list only through the DeleteUpdate callback given to the second
 * constructor. For file messages the send and receive methods hide the text, voice and image views
 * and fill the file row, and OpenFileClickListener decides on each click, by the state label's
 * text, whether to open the file or start a download. sendAgain moves a failed message to the end
 * of the list and resubmits it, by upload for image and voice entries or by a send broadcast
 * otherwise.
 */
package com.garratia.Assistant;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alririo.myview.LongClickDialog;
import com.garratia.components.CreateMeetingManager;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.ChatHolder;
import com.garratia.easyncim.GroupChatHolder;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.custom.NoLineClickSpan;
import com.garratia.sun.module.address.ContactInfoActivity;
import com.garratia.sun.module.address.ForwardingActivity;
import com.garratia.util.CacheTool;
import com.garratia.util.ImageTool;
import com.garratia.util.OpenFileUtil;
import com.garratia.util.Tool;

import java.io.File;
import java.util.List;
import java.util.UUID;

import jsondata.contact.ContactBean;
import jsondata.contact.OrganizationBean;

import reconstruction.utils.DeviceUtils;

/**
 * 对聊天列表的adapter和session的通通用的处理 类
 */
public class SessionAdapterHelper {
    private Context context;
    /**
     * Null when the single-argument constructor was used, in which case delete does nothing.
     */
    private DeleteUpdate update;
    /**
     * Localized open and download labels; besides being shown, they are what OpenFileClickListener
     * compares a label's text with to pick its action.
     */
    private String mOpenString, mDownloadString;
    private OrganizationBean organizationBean;

    public SessionAdapterHelper(Context context) {
        this.context = context;
        mOpenString = context.getString(R.string.open);
        mDownloadString = context.getString(R.string.download);
    }

    public SessionAdapterHelper(Context context, DeleteUpdate update) {
        this.context = context;
        this.update = update;
        mOpenString = context.getString(R.string.open);
        mDownloadString = context.getString(R.string.download);
    }

    /**
     * chatList and position must name the pressed message, since resend reads
     * chatList.get(position); failures in forward and resend are swallowed silently.
     */
    public void showdialog(final int type, final String text, final int position,
                           final String imagePath, SessionAdapterHelper helper, final Adapter adapter, final List<ChatEntity> chatList
            , final ChatBean chatbean, final SessionHelper sessionhelper, final String username, boolean flag) {
        LongClickDialog dla = new LongClickDialog(context, new LongClickDialog.longclickdialoglistener() {

            @Override
            public void onfarword() {
                try {
                    // Only type 1 (forwarded as image) and type 3 (forwarded as text) are
                    // forwarded; any other type makes forward do nothing.
                    if (type == 1 || type == 3)
                        farword((type == 1) ? "image" : "text", text, imagePath);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSendAgain() {
                try {
                    ChatEntity records = chatList.get(position);
                    // The chat partner's user name is set on the entry before resending, because
                    // sendAgain sends to records.getUsername().
                    records.setUsername(username);
                    sendAgain(adapter, chatList, chatbean, sessionhelper, position, records);
                } catch (Exception e) {

                }
            }

            @Override
            public void ondelete() {
                delete(position);
            }

            @Override
            public void oncopy() {
                copy(text);
            }

            @Override
            public void onSave() {
                ImageTool.saveChatImage(context, text);

            }
        }, type);
        dla.showDialog(flag, chatList, position);
    }


    /**
     * 复制指定文本内容到剪切板
     *
     * @param text 指定文本内容
     */
    @SuppressLint("NewApi")
    private void copy(String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    private void farword(String type, String text, String imagePath) {
        // The payload is stored in the CreateMeetingManager singleton before ForwardingActivity is
        // started with an intent that carries no extras.
        CreateMeetingManager.getInstance().setForwardMessageData(type, text, imagePath);
        Intent intent = new Intent(context, ForwardingActivity.class);
        context.startActivity(intent);
    }

    private void delete(int position) {
        if (update != null)
            update.updatelist(position);
    }


    /**
     * 发送文件在单聊界面要显示的内容
     */
    public void sendFileInSessionTalk(ChatHolder chatHolder, ChatEntity bean, int position) {
        // Hides the text, voice and image views first so that only the file row shows in this
        // reused holder.
        updateVisibility(chatHolder.contentTextView, chatHolder.voices_flash, chatHolder.voices_include,
                chatHolder.voices_seconds, chatHolder.photos, chatHolder.ima_include);
        updateSendFolderInfo(chatHolder.mFolderIcon, chatHolder.mFolderName, chatHolder.mFolderSize, chatHolder.mFolderState, bean,
                chatHolder.mFolderInclude);
    }

    /**
     * 发送文件在群聊界面要显示的内容
     *
     */
    public void sendFileInSessionGroupTalk(GroupChatHolder chatHolder, ChatEntity bean, int position) {
        updateVisibility(chatHolder.contentTextView, chatHolder.voices_flash, chatHolder.voices_include,
                chatHolder.voices_seconds, chatHolder.ivImage, chatHolder.ima_include);
        updateSendFolderInfo(chatHolder.mFolderIcon, chatHolder.mFolderName, chatHolder.mFolderSize, chatHolder.mFolderState, bean,
                chatHolder.mFolderInclude);
    }


    private void updateSendFolderInfo(ImageView folderIconIV, TextView folderNameTV, TextView folderSizeTV, TextView folderStateTV,
                                      ChatEntity bean, ViewGroup sendFolderLayout) {
        sendFolderLayout.setVisibility(View.VISIBLE);
        String path = bean.getFilepath();
        // A sent file is already local at its file path, so the label is always set to open.
        folderIconIV.setImageResource(R.drawable.floder_icon);
        folderNameTV.setText(bean.getFileName());
        folderSizeTV.setText(bean.getFileSize());
        folderStateTV.setText(mOpenString);
        //打开文件
        OpenFileClickListener listener = new OpenFileClickListener(path, null, folderStateTV);
        // One listener serves both the row and the label; for a row click it reads the label's
        // text.
        sendFolderLayout.setOnClickListener(listener);
        folderStateTV.setOnClickListener(listener);
    }

    public class OpenFileClickListener implements View.OnClickListener {
        private String mFilePath;
        private TextView mStateTextView;
        private NoLineClickSpan mNoLineClickSpan;

        public OpenFileClickListener(String path, NoLineClickSpan span, TextView textView) {
            mFilePath = path;
            mNoLineClickSpan = span;
            mStateTextView = textView;
        }

        @Override
        public void onClick(View view) {
            CharSequence charSequence;
            // The label decides the action: a clicked TextView uses its own text, any other view
            // uses the stored label.
            if(view instanceof TextView) {
                charSequence = ((TextView) view).getText();
            }else{
                charSequence = mStateTextView.getText();
            }
            if(TextUtils.isEmpty(charSequence))return;
            // Any text other than the open or download label makes the click do nothing, and
            // download also needs a span to act on.
            if(charSequence.toString().equals(mOpenString)){
                openFile(mFilePath);
            }else if(mDownloadString.equals(charSequence.toString())){
                if(mNoLineClickSpan!=null)
                    mNoLineClickSpan.startDownLoad();
            }
        }
    }

    public void openFile(String path) {
        // A null intent shows a wrong-format toast; an exception thrown by startActivity, for
        // example when no app can handle the intent, shows a toast asking to install one.
        Intent intent = OpenFileUtil.getInstance().openFile(path);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "没有可用程序打开该文件，请下载相应程序打开.",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "文件格式不对", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 发送文件时的一些布局可视性设置
     */
    private void updateVisibility(TextView contentTV, ImageView voiceFlashIV, ViewGroup voiceLayoutVG,
                                  TextView voiceSecondsTV, ImageView sendImageIV, ViewGroup sendImageLayoutVG) {
        contentTV
                .setVisibility(View.GONE);
        voiceFlashIV
                .setVisibility(View.GONE);
        voiceLayoutVG
                .setVisibility(View.GONE);
        voiceSecondsTV
                .setVisibility(View.GONE);
        sendImageIV
                .setVisibility(View.GONE);
        sendImageLayoutVG
                .setVisibility(View.GONE);
    }


    /**
     * 接收文件在单聊界面要显示的内容
     */
    public void receiveFileInSessionTalk(ChatHolder chatHolder, ChatEntity bean, int position, String xpress_str) {
        // Same steps as the sending variant, but the file row is filled for the download state
        // using the holder's progress bar.
        updateVisibility(chatHolder.contentTextView, chatHolder.voices_flash, chatHolder.voices_include,
                chatHolder.voices_seconds, chatHolder.photos, chatHolder.ima_include);
        updateReceiveFolderInfo(chatHolder.mFolderIcon, chatHolder.mFolderName, chatHolder.mFolderSize,
                chatHolder.mFolderState, bean, chatHolder.mFolderInclude,
                chatHolder.mProgressBar, xpress_str);
    }


    /**
     * 接收文件在群聊界面要显示的内容
     */
    public void receiveFileInSessionGroupTalk(GroupChatHolder chatHolder, ChatEntity bean, int position, String xpress_str) {
        updateVisibility(chatHolder.contentTextView, chatHolder.voices_flash, chatHolder.voices_include,
                chatHolder.voices_seconds, chatHolder.ivImage, chatHolder.ima_include);
        updateReceiveFolderInfo(chatHolder.mFolderIcon, chatHolder.mFolderName, chatHolder.mFolderSize, chatHolder.mFolderState, bean, chatHolder.mFolderInclude,
                chatHolder.mProgressBar, xpress_str);
    }


    /**
     * 收到文件要处理的事情
     */
    private void updateReceiveFolderInfo(ImageView folderIconIV,
                                         TextView folderNameTV, TextView folderSizeTV, TextView folderStateTV,
                                         ChatEntity bean,
                                         ViewGroup sendFolderLayout,
                                         ProgressBar progressBar,
                                         String xpress_str) {
        sendFolderLayout.setVisibility(View.VISIBLE);

        NoLineClickSpan span = null;
        folderIconIV.setImageResource(R.drawable.floder_icon);
        String fileName = bean.getFileName();
        folderNameTV.setText(fileName);
        folderSizeTV.setText(bean.getFileSize());
        // Only the last path part of the sender's file name is used, so the download path stays
        // inside the download folder.
        String localName = localFileName(fileName);
        /*下载文件的本地路径*/
        String downloadPath = CacheTool.getDownloadFilePath() + localName;
        /*文件下载完毕，将提示改成“打开”；否则准备下载*/
        if(bean.isDownloadComplete()) {
            folderStateTV.setText(mOpenString);
            progressBar.setVisibility(View.GONE);
            // A row click opens the downloaded copy; the span is null since nothing needs
            // downloading.
            sendFolderLayout.setOnClickListener(new OpenFileClickListener(downloadPath, null, folderStateTV));
        }else{
            String uuid ;
            // Strings of 37 chars or more yield the 32 chars at index 5 to 36 as the id, so a
            // 40-char string gives chars 5 through 36; shorter ones fall back to a fresh random
            // UUID of 36 chars with dashes.
            if(xpress_str.length() < 37) {
                uuid = UUID.randomUUID().toString();
            } else {
                uuid = xpress_str.substring(5, 37);
            }
            // The query carries the id, the logged-in account, the device IMEI and dtype 0, and
            // ends with an open &.
            String urlPrefix = String.format("http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&",
                    uuid, Agreement.account, DeviceUtils.getImei(context), 0);
            span = NoLineClickSpan.getInstance(context, folderStateTV,
                    localName, urlPrefix, progressBar, bean);
            sendFolderLayout.setOnClickListener(new OpenFileClickListener(downloadPath, span, folderStateTV));
            // For a download already running, the span is handed this row's progress bar and label
            // so that progress shows in the current view, which may be a reused holder.
            if(bean.isDownLoading()){
                span.setProgressBar(progressBar);
                span.setTextView(folderStateTV);
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }
        }
        //点击“打开”时
        folderStateTV.setOnClickListener(new OpenFileClickListener(downloadPath, null, null));//点击打开文件文件夹
    }

    /*只保留文件名本身，去掉其中的目录部分*/
    private static String localFileName(String fileName) {
        // Null passes through unchanged.
        if (fileName == null) {
            return null;
        }
        // Backslashes count as separators too, so docs\a.txt and x/y/a.txt both give a.txt.
        String name = new File(fileName.replace('\\', '/')).getName();
        // A name of . or .. would point at the folder itself or its parent, so it becomes _; for
        // example a/.. yields .. and then _.
        if (name.equals(".") || name.equals("..")) {
            return "_";
        }
        return name;
    }

    /*点击聊天界面的用户头像*/
    public void clickUserIcon(String userName, String name, String groupId, int groupType) {
        // The group id goes into the bean's oid field, and the bean travels under the key
        // contactBean.
        Intent intent = new Intent(context, ContactInfoActivity.class);
        Bundle bundle = new Bundle();
        ContactBean contactBean = new ContactBean();
        contactBean.setUsername(userName);
        contactBean.setName(name);
        contactBean.setOid(groupId);
        contactBean.setGroupType(groupType);
        bundle.putSerializable("contactBean", contactBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public void sendAgain(final Adapter adapter, final List<ChatEntity> chatList
            , final ChatBean chatbean, final SessionHelper sessionhelper, int position, ChatEntity records) {
        // Removing and re-adding moves the entry to the end of the list; position must be a valid
        // index, or the removal throws before anything else changes.
        chatList.remove(position);
        // The state is reset to 0 before the entry is resubmitted.
        records.setState(0);
        records.setGuid(records.getGuid());
        // Types 1 and 2 are uploaded again unless getResult_front_part is true; every other entry
        // is resent by broadcast with its stored content.
        if ((records.getMess_type() == 1 || records.getMess_type() == 2)
                && !records.getResult_front_part()) {
            // adapter must be a BaseAdapter, as it is cast to one to refresh the list.
            chatList.add(records);
            ((BaseAdapter) adapter).notifyDataSetChanged();
            // Listener from UploadManager keyed by the entry's guid, passed on to the upload call.
            UploadManager.UploadResult ho = UploadManager.getIntence(
                    context).getlistener(records.getGuid(), records,
                    false);
            if (records.getMess_type() == 1) {
                // Type 1 uploads the image stored under Tool.getChatImagePath for the guid as png
                // with 0 seconds; the other branch uploads the file at getFilepath as amr with its
                // voice seconds.
                HttpThreadFactory.getInstance(context).uploadTempfile(
                        Agreement.getaccount(context), records,
                        records.getUsername(),
                        records.getGuid(), Tool.getChatImagePath(records.getGuid()),
                        "png", 0, "", ho);
                // The stored log row for this guid is deleted before sendborad runs.
                chatbean.deleteOneChatLog(records.getGuid());
                sessionhelper.sendborad(records, 0, 0,
                        records.getGuid(), "", records, false, true);

            } else {
                HttpThreadFactory.getInstance(context).uploadTempfile(
                        Agreement.getaccount(context), records,
                        records.getUsername(),
                        records.getGuid(),
                        new File(records.getFilepath()),
                        "amr", records.getVoice_second(),
                        records.getFilepath(), ho);
                chatbean.deleteOneChatLog(records.getGuid());
                sessionhelper.sendborad(records, 0,
                        records.getVoice_second(),
                        records.getGuid(),
                        records.getFilepath(), records,
                        false, true);
            }
        } else {
            chatList.add(records);
            chatbean.deleteOneChatLog(records.getGuid());
            // Broadcast extras: forsearch with the message guid, to, msg with the content, and the
            // entry itself as chat_MSG.
            Intent i = new Intent("com.garratia.easync.msgsend");
            Bundle extras = new Bundle();
            extras.putString("forsearch", records.getGuid());
            extras.putString("to", records.getUsername());
            extras.putString("msg", records.getContent());
            extras.putSerializable("chat_MSG", records);
            i.putExtras(extras);
            context.sendBroadcast(i);
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }


    /**
     * Implemented by the list owner to remove the row at the given position when delete is chosen.
     */
    public interface DeleteUpdate {
        public void updatelist(int position);
    }

}
