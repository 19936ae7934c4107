/*
 * Turns picked or captured files into ConInfo records, broadcasts outgoing chat messages and
 * construction-picture upload results, and rewrites mention markers and call flags in message
 * text. sendFile gets its record from take_folder, builds the file-message content and hands it to
 * SessionUtil for sending, while sendborad fills a ChatEntity from the conversation's initial
 * entity and broadcasts it. The only state is the Context given at construction; take_capture and
 * take_imagvige cast it to Activity, so it must be one for those calls.
 */
package com.garratia.Assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.garratia.im.ChatEntity;
import com.garratia.mytools.MyCamera;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.module.session.TalkingActivity;
import com.garratia.util.ImageTool;
import com.garratia.util.SessionUtil;
import com.garratia.util.ToastManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reconstruction.utils.FileUtils;

public class SessionHelper {
    public static final int BOZHAN_SERVICE = 7;

    public static final int BOZHAN_SERVICE_NOT_SEND = 8;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; a file of exactly this size is still accepted.
     */
    private final static int MAX_SEND_FILE_SIZE = 20 * 1024 * 1024;

    Context context;

    public SessionHelper(Context con) {
        this.context = con;
    }

    /**
     * Returns null after a short toast when no picture path comes back; a record carries only guid
     * and path, with no file type.
     */
    public ConInfo take_capture() {
        String guid = MyCamera.getGuid();
        String picPath = ImageTool.getSelectpicbynofiletype((Activity) context, guid);
        ConInfo coninfo = null;
        if (TextUtils.isEmpty(picPath)) {
            ToastManager.showShort(context, "获取照片失败，请重试！");
        } else {
            coninfo = new ConInfo();
            coninfo.setGuid(guid);
            coninfo.setFilepath(picPath);
        }
        return coninfo;
    }

    public ConInfo take_imagvige(String path) {
        String guid = MyCamera.getGuid();
        String picturePath = ImageTool.getSelectpicbynofiletype((Activity) context, path, null, guid);
        String filetype = "png";
        // The type is whatever follows the last dot, so "/x/a.jpg" gives "jpg"; a path with no dot
        // keeps the "png" default.
        if (picturePath.lastIndexOf(".") != -1) {
            filetype = picturePath.substring(picturePath.lastIndexOf(".") + 1);
        }
        ConInfo coninfo = new ConInfo();
        coninfo.setGuid(guid);
        coninfo.setFileType(filetype);
        coninfo.setFilepath(picturePath);
        return coninfo;
    }

    /**
     * Returns null both when the intent has no Uri and when the file exceeds MAX_SEND_FILE_SIZE;
     * otherwise a fresh guid plus name, path, type and a formatted size string.
     */
    public ConInfo take_folder(Intent data) {
        Uri uri = data.getData();
        ConInfo coninfo = null;
        if (uri != null) {
            String filepath = FileUtils.getPath(context, uri);
            long fileSize = com.garratia.util.FileUtils.getFileSize(filepath);
            if (fileSize <= MAX_SEND_FILE_SIZE) {
                String guid = MyCamera.getGuid();
                String filetype = com.garratia.util.FileUtils.getFileType(filepath);
                coninfo = new ConInfo();
                coninfo.setFileName(com.garratia.util.FileUtils.getFileName(filepath));
                coninfo.setFilepath(filepath);
                coninfo.setFileType(filetype);
                coninfo.setFileSize(com.garratia.util.FileUtils.FormetFileSize(fileSize));
                coninfo.setGuid(guid);
            }
        }
        return coninfo;
    }

    /**
     * Left-pads to four characters and keeps the last four: 7 gives "0007", 12345 gives "2345".
     */
    public String getSec(int i) {
        String numstr = "0000" + String.valueOf(i);
        return numstr.substring(numstr.length() - 4);
    }

    /**
     * 完成上传施工图片.
     *
     * @param gid
     * @param message
     */
    public synchronized void sendUploadConstructionPicComplete(String gid, int event, String message) {
        Intent it = new Intent("uploadConstructionPic");
        it.putExtra("gid", gid);
        it.putExtra("str", message);
        it.putExtra("event", event);
        context.sendBroadcast(it);
    }

    /**
     * Changes bean before broadcasting it: the recipient and username always come from initbean, a
     * group send copies the group id, and a one-to-one send fills a blank name.
     */
    public synchronized void sendborad(final ChatEntity bean, int event, int requestid,
                                       String guid, String filepath, ChatEntity initbean,
                                       boolean isgroup, boolean isprocess) {
        Log.e(SessionHelper.class.getName(), "通过广播发送消息,guid=>" + guid);
        Intent it = new Intent("com.garratia.easync.msgsend");
        Bundle bundle = new Bundle();
        bundle.putString("to", initbean.getUsername());
        // A null or empty filepath sends the bean's content as the body; otherwise the body is a
        // fixed prefix, the guid and the getSec-padded request id, with the file passed in the sec
        // and filepath extras.
        if (filepath == null || filepath.equals("")) {
            bundle.putString("msg", bean.getContent());
        } else {
            bundle.putString("msg", "):)11" + guid + getSec(requestid));
            bundle.putInt("sec", requestid);
            bundle.putString("filepath", filepath);
        }
        bundle.putString("forsearch", guid);
        if (isgroup) {
            bean.setGroupid(initbean.getGroupid());
            bean.setIsgroupchat(true);
        } else {
            if (bean.getName() == null || bean.getName().equals("")) {
                bean.setName(initbean.getName());
            }
        }
        bean.setUsername(initbean.getUsername());
        // With isprocess the flag is passed on and the state left alone; otherwise event 0 gives
        // state 1 with result_front_part true, and any other event state 2 with false.
        if (isprocess) {
            bundle.putBoolean("isprocess", isprocess);
        } else {
            if (event == 0) {
                bean.setResult_front_part(true);
                bean.setState(1);
            } else {
                bean.setResult_front_part(false);
                bean.setState(2);
            }
        }
        bundle.putSerializable("chat_MSG", bean);
        it.putExtras(bundle);
        context.sendBroadcast(it);
    }

    /**
     * 发送文件
     *
     * @param activity
     * @param data
     * @param isGroup
     * @param chatEntity
     */
    public void sendFile(TalkingActivity activity, Intent data,
                            boolean isGroup,ChatEntity chatEntity) {
        // Null also results from a missing Uri, and the same size-limit toast is shown then.
        ConInfo cInfo = take_folder(data);
        if (cInfo == null) {
            Toast.makeText(context, "发送的文件不能大于20M", Toast.LENGTH_SHORT).show();
        } else {
            // '#'分割标示
            String splitFlag = "#";
            // 添加文件发送消息
            ChatEntity chatEntity3 = activity.addmessages(false, cInfo, "", null, 0, 1,
                    "):)14" + cInfo.getGuid() + "0000" + splitFlag
                            + com.garratia.util.FileUtils.getFileName(cInfo.getFilepath()) + splitFlag + cInfo.getFileType() + splitFlag
                            + com.garratia.util.FileUtils.getFileSize(cInfo.getFilepath()), 1);
            // The content added above is a fixed prefix, the guid, "0000", then name, type and raw
            // byte count separated by '#'; the size here is unformatted, unlike the record's
            // display string.
            SessionUtil.getInstance(activity).sendChatFile(chatEntity3, cInfo.getGuid(), cInfo.getFilepath(),
                    chatEntity, this, cInfo.getFileType(), isGroup, true);
        }
    }
    /**
     * 处理接收的消息字符串
     *
     * @param content
     * @return
     */
    public String dealReceiveString(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("#:#15")) {
                if (!content.contains("$")) {
                    // With no '$' anywhere, each marker prefix becomes '@' and every " #" in the
                    // string is removed: "hi #:#15Tom #" becomes "hi @Tom".
                    content = content.replaceAll("#:#15", "@").replaceAll(" #", "");
                } else {
                    Pattern pattern = Pattern.compile("#:#15[^ #]+ #");
                    Matcher matcher = pattern.matcher(content);
                    // The matcher scans the original string, so reassigning content does not shift
                    // its positions, and String.replace swaps every copy of a marker at once.
                    while (matcher.find()) {
                        String matcherStr = matcher.group();
                        // The name ends at the first '$', else before the trailing " #":
                        // "#:#15Tom$42 #" has '$' at 8 and yields "@Tom ", and "#:#15Ann #"
                        // (length 10) ends at 8 and yields "@Ann ".
                        int end = matcherStr.indexOf("$");
                        if (end == -1) {
                            end = matcherStr.length() - 2;
                        }
                        content = content.replace(matcherStr, "@" + matcherStr.subSequence(5, end) + " ");
                    }
                }
            }
        }
        return content;
    }

    /**
     * 是否发给我的消息前面加@效果
     *
     * @param content
     * @param isShowCallFlag
     * @return
     */
    public SpannableStringBuilder isSendMe(CharSequence content, boolean isShowCallFlag) {
        SpannableStringBuilder sp;
        // Otherwise a fixed bracketed flag is prefixed and only its characters turn red;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        if (TextUtils.isEmpty(content) || !isShowCallFlag) {
            sp = new SpannableStringBuilder(content);
        } else {
            String flag = "[有人@我]";
            if (isShowCallFlag) {
                sp = new SpannableStringBuilder(flag + content);
                sp.setSpan(new ForegroundColorSpan(Color.RED), 0, flag.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp = new SpannableStringBuilder(content);
            }
        }
        return sp;
    }

    /**
     * 是否系统群
     *
     * @param entity
     * @return
     */
    public boolean isSystemGroup(ChatEntity entity) {
        // Null entities and non-group chats are never system groups.
        if (entity != null && entity.isIsgroupchat()) {
            return isSystemGroup(entity.getGroupType());
        }
        return false;
    }

    /**
     * 是否系统群
     *
     * @param groupType
     * @return
     */
    public boolean isSystemGroup(int groupType) {
        // Any type other than GROUP and DISCUSS counts as a system group.
        return (groupType != SessionType.GROUP.getValue() && groupType != SessionType.DISCUSS.getValue());
    }

}
