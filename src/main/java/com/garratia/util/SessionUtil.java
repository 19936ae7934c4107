/*
 * Chat session helpers: a lazily created singleton holding the application context for sending
 * files, plus static methods that keep a caller-owned list of sent pictures ordered by send time.
 * addPictureInfo asks addPosition for an insertion index, and a result of -1 marks a duplicate, so
 * nothing is added. sendChatFile gets an upload result callback, then uses a single upload for
 * files of at most 1 MiB and a chunked upload for larger ones.
 */
package com.garratia.util;

import android.content.Context;
import android.util.Log;

import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.httpbackground.UpLoadFileHttp;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.custom.NoLineClickSpan;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionUtil {
    private static SessionUtil mInstance;

    private Context mContext;

    private static HashMap<String, SoftReference<NoLineClickSpan>> mDownloadCacheMap = new HashMap<>();

    private SessionUtil(Context context) {
        // Holds the application context, so the singleton does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    public static SessionUtil getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (mInstance == null) {
            mInstance = new SessionUtil(context);
        }
        return mInstance;
    }

    /**
     * list为保存发送图片信息，按发送时间计算每次插入的位置
     */

    //记录发送图片信息
    public static synchronized void addPictureInfo(String path, String serverId, ChatEntity chatEntity,ArrayList<ImageBean> mPicturePathList) {
        // The method is synchronized on the class, so it guards the list only among callers that
        // go through this method.
        int listSize = mPicturePathList.size();
        long sendTime = chatEntity.getChatTime().getTime();
        // An empty list is handled here because addPosition's loop does not run on an empty list
        // and would return -1, which would drop the first picture.
        if (listSize == 0) {
            mPicturePathList.add(new ImageBean(path,serverId,chatEntity.getChatTime().getTime()));
        } else {
            int targetPosition = addPosition(sendTime, path, mPicturePathList);
            // -1 means an entry with the same time and path already exists, so the duplicate is
            // skipped.
            if (targetPosition != -1) {
                mPicturePathList.add(targetPosition, new ImageBean(path, serverId, sendTime));
            }
        }
    }

    /**
     * Scans from the last entry downward. It returns -1 when an entry with the same time and a
     * case-insensitively equal path is met before a stop. It returns the upper neighbour's index
     * when sendTime lies strictly between two adjacent times. On reaching the front it returns the
     * list size when sendTime is newer than the last entry, and 0 otherwise.
     * Example: times [10,20,30] with sendTime 25 give 2, and sendTime 40 gives 3.
     */
    private static int addPosition(long sendTime, String path, ArrayList<ImageBean> mPicturePathList) {
        int targetPosition = -1;
        int size = mPicturePathList.size();
        int previous = -1;
        for (int i = size - 1; i >= 0; i--) {
            // Both gap comparisons are strict, so a time equal to a neighbour's never matches a
            // gap.
            previous = i - 1;
            if (sendTime == getTime(i,mPicturePathList) && mPicturePathList.get(i).getPicturePath().equalsIgnoreCase(path)) {
                targetPosition = -1;
                break;
            } else if (i == 0) {
                // Also reached when no gap matched. For example, times [10,20,30] with sendTime 20
                // and a new path return 0, so the picture goes to the front.
                targetPosition = sendTime > getTime(size - 1, mPicturePathList) ? size : i;
                break;
            } else if (previous >= 0 && sendTime < getTime(i,mPicturePathList) && sendTime > getTime(previous,mPicturePathList)) {
                targetPosition = i;
                break;
            }
        }
        return targetPosition;
    }

    private static long getTime(int position,ArrayList<ImageBean> mPicturePathList) {
        return mPicturePathList.get(position).getSendTime();
    }

    /**
     * 发送文件
     */
    public void sendChatFile(ChatEntity chatEntity, String guid, String path, ChatEntity records, SessionHelper sessionhelper, String fileType,boolean isGroup,boolean isArtwork) {
        // The callback is fetched before branching, so both upload paths report through the same
        // result object.
        UploadManager.UploadResult uploadResult = UploadManager.getIntence(mContext).getlistener(guid, records,isGroup);
        // 1024 * 1024 is 1,048,576 bytes, so a file of exactly that size still takes the single
        // upload.
        if (FileUtils.getFileSize(path) <= 1024 * 1024) {
            HttpThreadFactory factory = HttpThreadFactory.getInstance(mContext);
            factory.setArtwork(isArtwork);
            Log.e(getClass().getSimpleName(), "小于1M图片");
            factory.uploadTempfile(Agreement.getaccount(mContext), chatEntity, records.getUsername(), guid, new File(path), fileType, 0, "", uploadResult);
        } else {
            UpLoadFileHttp upLoadFileHttp = new UpLoadFileHttp(mContext, uploadResult,isArtwork);
            upLoadFileHttp.setArtwork(isArtwork);
            Log.e(getClass().getSimpleName(), "大于1M图片，碎片上传");
            // This branch reads the Agreement.account field directly, while the small-file branch
            // calls Agreement.getaccount(mContext).
            upLoadFileHttp.requesSessiontUploadFile(Agreement.account, records.getUsername(), guid, path, chatEntity);
        }
    }
}
