/*
 * Uploads a chat file or a work-log photo in 1 MiB fragments, in two steps. A request method first
 * stores the file's type, size, fragment count and encoded name through initParams, then posts
 * them to register the upload under REQUEST_UPLOAD_FILE. handleEvent(String,int,int) receives that
 * reply and, on success, starts cutFileUpload. For work-log photos this object receives each
 * fragment reply itself, counts successes and reports to mUploadObserve under SYNCPHOTOUPLOAD;
 * chat fragment replies go straight to mUploadObserve. The fields carry state from request to
 * callbacks, so a second upload started before the first finishes overwrites them.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.httpclient.UploadObserve;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.PhotoList;
import com.garratia.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadFileHttp implements HttpObserve, UploadObserve {
    public final static int REQUEST_UPLOAD_FILE = 1011;// 获取图片guid
    public final static int START_UPLOAD_FILE = 1012;// 图片上传
    public final static int UPLOAD_SESSION_FILE = 1013;// 图片上传完成
    public final static int UPLOAD_SITE_PICTURES = 1014;// 上传现场照片
    public final static int UPLOAD_WORKLOG_PICTURES = 1015; // 上传工作照片
    /**
     * Request id reported to mUploadObserve for every work-log photo outcome, in place of the
     * internal ids.
     */
    public final static int SYNCPHOTOUPLOAD = 7008;
    private static final String TAG = "fupload";
    private String mGuid;// 上传图片使用的guid
    private String mFileName;
    private String mFileType;
    private String mFilePath;
    private long mFileSize;
    /**
     * Ceiling of mFileSize over 1 MiB, set by initParams; the fragment callback compares the
     * success count against it.
     */
    private int mFragmentNum;
    private Context mContext;
    private UploadObserve mUploadObserve;
    private HttpThreadFactory mHttpThreadFactory;
    private int mUploadType;
    /**
     * Guards the fragment counter in the six-argument handleEvent, which, unlike the registration
     * handler, is not synchronized.
     */
    private Lock lock;
    private boolean isArtwork;
   
    /**
     * Incremented once per non-empty fragment reply.
     */
    private int mUploadSuccessNum; //成功上传次数;

    private PhotoList mPhotoList;
    private ChatEntity mChatEntity;
    private String mWorkLogUploadUrl;

    public UpLoadFileHttp(Context context, UploadObserve uploadObserve, boolean isArtwork) {
        mUploadObserve = uploadObserve;
        mContext = context;
        // Each instance gets its own factory, which receives the isArtwork flag before splitting
        // starts.
        mHttpThreadFactory = new HttpThreadFactory(context);
        this.isArtwork = isArtwork;
        lock = new ReentrantLock();
    }

    /**
     * mUploadType is not set here. On a new instance it is 0, so the callbacks take the chat
     * branches and pass mChatEntity back to the caller.
     */
    public void requesSessiontUploadFile(String username, String dialogname, final String guid, String filepath,
            ChatEntity chatEntity) {
        // The guid argument becomes mGuid, which is sent here and again with each fragment.
        initParams(guid, filepath, "");

        mChatEntity = chatEntity;
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", Agreement.getimei(mContext));
        params.addBodyParameter("username", username);
        params.addBodyParameter("filetype", mFileType);
        params.addBodyParameter("filename", mFileName);
        params.addBodyParameter("fragmentCount", String.valueOf(mFragmentNum));
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("touser", dialogname); // 好友请填写帐户 ， 群请填写群id

        mHttpThreadFactory.doPost("http://server.example/SunInterface/doChatFileFragmentAppAction.do", params, this,
                REQUEST_UPLOAD_FILE);
    }

    public void requesWorklogPicturesUploadFile(String guid, PhotoList sitePictures) {
        this.mUploadType = UPLOAD_WORKLOG_PICTURES;
        this.mPhotoList = sitePictures;
        // The photo's name becomes mGuid, and the method's guid argument is sent separately as
        // orgid.
        initParams(sitePictures.getName(), sitePictures.getLocalPath(), "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", Agreement.getimei(mContext));
        params.addBodyParameter("username", Agreement.account);
        params.addBodyParameter("filetype", sitePictures.getType());
        params.addBodyParameter("filename", sitePictures.getDescribtion());
        params.addBodyParameter("fragmentCount", String.valueOf(mFragmentNum));
        params.addBodyParameter("guid", mGuid);
        params.addBodyParameter("fragmentType", "diaryFile");// (日志图片传参diaryFile)
        params.addBodyParameter("path", "");
        params.addBodyParameter("orgid", guid);
        mHttpThreadFactory.doPost("http://server.example/SunInterface/doChatFileFragmentAppAction.do", params, this,
                REQUEST_UPLOAD_FILE);
    }
    
   
    
    /**
     * Sends the same registration request as requesWorklogPicturesUploadFile, with the same
     * fields.
     */
    public void requesWorklogPicturesUploadFile2(String guid, PhotoList sitePictures) {
        this.mUploadType = UPLOAD_WORKLOG_PICTURES;
        this.mPhotoList = sitePictures;
        initParams(sitePictures.getName(), sitePictures.getLocalPath(), "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", Agreement.getimei(mContext));
        params.addBodyParameter("username", Agreement.account);
        params.addBodyParameter("filetype", sitePictures.getType());
        params.addBodyParameter("filename", sitePictures.getDescribtion());
        params.addBodyParameter("fragmentCount", String.valueOf(mFragmentNum));
        params.addBodyParameter("guid", mGuid);
        params.addBodyParameter("fragmentType", "diaryFile");// (日志图片传参diaryFile)
        params.addBodyParameter("path", "");
        params.addBodyParameter("orgid", guid);
        mHttpThreadFactory.doPost("http://server.example/SunInterface/doChatFileFragmentAppAction.do", params, this,
                REQUEST_UPLOAD_FILE);
    }

    private void initParams(String guid, String filepath, String username) {
        this.mGuid = guid;
        mFilePath = filepath;
        // 返回图片类型
        mFileType = FileUtils.getFileType(filepath);
        // 返回图片大小
        mFileSize = FileUtils.getUploadImageSize(isArtwork, filepath);
        // 返回分块数量（每块1MB）
        mFragmentNum = (int) (mFileSize / 1048576L);
        // Rounds up: 2,621,440 bytes gives 2 whole MiB plus a remainder of 524,288, so 3
        // fragments. Exactly 1,048,576 bytes gives 1 fragment, and 0 bytes gives 0.
        mFragmentNum = mFileSize % 1048576L > 0 ? mFragmentNum + 1 : mFragmentNum;
        // 返回图片文件名
        try {
            // If encoding fails, mFileName keeps its previous value, which is null on a new
            // instance.
            mFileName = URLEncoder.encode(FileUtils.getFileName(filepath), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public boolean isArtwork() {
        return isArtwork;
    }

    public void setArtwork(boolean isArtwork) {
        this.isArtwork = isArtwork;
    }

    /**
     * 根据文件地址获取文件上传文件分片数量
     */
    public int getFileFragmentNum(String filepath) {
        // Uses FileUtils.getFileSize rather than the getUploadImageSize(isArtwork, …) value that
        // initParams uses, with the same round-up.
        long filesize = FileUtils.getFileSize(filepath);
        int model = (int) (filesize / 1048576L);
        model = (filesize % 1048576L > 0) ? model + 1 : model;
        return model;
    }

    @Override
    public synchronized void handleEvent(String result, int success, int requestid) {
        switch (requestid) {
            case REQUEST_UPLOAD_FILE:
                // A success of 0 means registration was accepted, and only then does fragment
                // upload begin.
                if (success == 0) {
                    mHttpThreadFactory.setArtwork(isArtwork);
                    if (mUploadType == UPLOAD_WORKLOG_PICTURES) {
                        // Passing this as observer routes every work-log fragment reply to the
                        // six-argument handleEvent for counting. No chat entity is given.
                        mHttpThreadFactory.cutFileUpload(mContext, this, mFileType, mFilePath, mGuid, START_UPLOAD_FILE,
                                mFileName, null, mFileSize, 0);
                    } else {
                        // Chat fragments report straight to the caller's observer, carrying
                        // mChatEntity.
                        mHttpThreadFactory.cutFileUpload(mContext, mUploadObserve, mFileType, mFilePath, mGuid,
                                START_UPLOAD_FILE, mFileName, mChatEntity, mFileSize, 0);
                    }

                } else if (mUploadType == UPLOAD_WORKLOG_PICTURES) {
                    // A failed registration of a work-log photo is reported with the photo id in
                    // the guid slot and no path, so the caller can match it.
                    mUploadObserve.handleEvent(result, null, success, SYNCPHOTOUPLOAD,
                            String.valueOf(mPhotoList.getId()), null);
                } else {
                    mUploadObserve.handleEvent(result, mChatEntity, success, requestid, mGuid, mFilePath);
                }
                break;
            default:
                // Any other request id is logged. Work-log uploads then stop silently, while chat
                // uploads forward the event unchanged.
                Log.e(this.getClass().getSimpleName(), "整张图片未开始上传就失败");
                if (mUploadType == UPLOAD_WORKLOG_PICTURES) {
                    return;
                } else {
                    mUploadObserve.handleEvent(result, mChatEntity, success, requestid, mGuid, mFilePath);
                }
                break;
        }
    }

    @Override
    public void progress(int position, int totalSize) {
    }

    @Override
    public void handleEvent(String result, ChatEntity chatEntity, int success, int requestid, String guid,
            String filepath) {

        switch (requestid) {
            case START_UPLOAD_FILE:
                lock.lock();
                // An empty or null reply is ignored and not counted, so it never advances
                // completion.
                if (!TextUtils.isEmpty(result)) {
                    String id = String.valueOf(mPhotoList.getId());
                    Log.i("tag", result);
                    try {
                        mUploadSuccessNum += 1;
                        // With 3 fragments, the third non-empty reply reports completion with its
                        // path. An earlier reply with code 200 and isAllFinish true also reports
                        // completion.
                        if (mUploadSuccessNum == mFragmentNum) {   //分块全部上传成功
                            JSONObject jsonObject = new JSONObject(result);
                            mUploadObserve.handleEvent(result, chatEntity, success, SYNCPHOTOUPLOAD, id,
                                    jsonObject.getString("path"));
                        } else {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                if (jsonObject.getBoolean("isAllFinish")) { //最后一片成功则终止上传
                                    mUploadObserve.handleEvent(result, chatEntity, success, SYNCPHOTOUPLOAD, id,
                                            jsonObject.getString("path"));
                                }
                            }
                        }
                    } catch (JSONException e) { // 上传失败
                        // A reply that fails to parse, or lacks a needed key, is reported with a
                        // null path. The counter has already been incremented by then.
                        mUploadObserve.handleEvent(result, chatEntity, success, SYNCPHOTOUPLOAD, id, null);
                    }
                }
                lock.unlock();
                break;
        }
    }
}
