/*
 * Groups one diary type's diaries and cc-and-issue categories, and drives a batch upload of
 * whatever is pending across a list of such groups. uploadAllDiary_1 adds diaries that have no id
 * and updates those that do, then sends edited cc categories through WorkLogHttpUtil. Each
 * finished request, success or failure, raises the shared static counter mNowUploadNum through
 * updateState. When the counter equals DiaryTypeBean.mToatalUploadNum, one synthetic result goes
 * to the caller's callback. Nothing here resets the counter or sets the total, so both must be
 * prepared before a batch starts, and overlapping batches would share them.
 */
package reconstruction.model.main.index.worklog;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.worklog.util.WorkLogHttpUtil;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.view.CustomProgressDialog;

/**
 * 日记分类实体类
 * 加入了分类的类型
 */
public class DiaryCategoryBean extends DiaryTypeBean{
    /**施工内容*/
    private static final int CONSTRUCTION_CONTENT_TYPE = 0;
    /** 上传全部日记的请求码 */
    public static final int UPLOAD_ALL_DIARY = 120;
    /** 已处理的上传数量 */
    public static int mNowUploadNum;

    /**
     * Fixed serialization id. Changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 19L;
    /**分类ID*/
    private String typeId;
    /** 日志实体 */
    private List<DiaryBean> diaryList = null;
    /** 状态是否打开 */
    private boolean isOpen = true;
    /**
     * Set only by the constructor, and there is no setter, so it cannot change after construction.
     */
    private boolean isContruction = false;
    private int interDiaryNum;
    /**抄送与问题列表*/
    private List<CCCategoryBean> ccCategoryList;

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this bean and in
     * later uploads.
     */
    public List<DiaryBean> getDiaryList() {
        return diaryList;
    }

    public List<CCCategoryBean> getCcCategoryList() {
        return ccCategoryList;
    }

    public void setCcCategoryList(List<CCCategoryBean> ccCategoryList) {
        this.ccCategoryList = ccCategoryList;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setDiaryList(List<DiaryBean> diaryList) {
        this.diaryList = diaryList;
    }

    /**
     * Reads this class's own isOpen field, which starts true, rather than any state kept by the
     * parent.
     */
    @Override
    public boolean isOpen() {
        return isOpen;
    }

    public int getInterDiaryNum() {
        return interDiaryNum;
    }

    public void setInterDiaryNum(int interDiaryNum) {
        this.interDiaryNum = interDiaryNum;
    }

    @Override
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isContruction() {
        return isContruction;
    }

    /**
     * 构造函数
     * @param id 分类ID
     * @param typeName 分类名称
     */
    public DiaryCategoryBean(String id, String typeName, String typeId, int type, int interDiaryNum, List<DiaryBean> diaryList) {
        super(id, typeName);
        this.diaryList = diaryList;
        this.typeId = typeId;
        // Type 0 marks construction content. For example, type 0 gives true and type 2 gives
        // false.
        this.isContruction = type == CONSTRUCTION_CONTENT_TYPE;
        this.interDiaryNum = interDiaryNum;
    }

    /**
     * 上传所有未上传的日志以及已编辑的抄送与问题
     */
    @SuppressWarnings("static-access")
    public static void uploadAllDiary_1(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, String orgId, List<DiaryCategoryBean> dataList, CustomProgressDialog progressDialog) {
        // With an empty list nothing is sent and updateState is never reached, so the caller's
        // callback gets no UPLOAD_ALL_DIARY result.
        if (ListUtils.isEmpty(dataList)) {
            return;
        }
        List<DiaryBean> diaryList;
        List<CCCategoryBean> ccCategoryBeanList;

        for (DiaryCategoryBean diaryCategoryBean : dataList) {
            if (null == diaryCategoryBean) {
                continue;
            }
            ccCategoryBeanList = diaryCategoryBean.getCcCategoryList();
            diaryList = diaryCategoryBean.getDiaryList();

            //日记为空，并且抄送与问题为空
            if (ListUtils.isEmpty(diaryList) && ListUtils.isEmpty(ccCategoryBeanList)) {
                continue;
            }

            if (!ListUtils.isEmpty(diaryList)) {
                // 遍历上传的子日志
                for (DiaryBean diary : diaryList) {
                    // Diaries already uploaded or with empty content are skipped.
                    // getUnUploadDiaryNum_1 leaves out the same diaries when counting.
                    if (diary.isUpload() || TextUtils.isEmpty(diary.getDiaryContent())) {
                        continue;
                    }
                    //如果日志ID没有的话，就执行添加数据
                    if (TextUtils.isEmpty(diary.getDiaryId())) {
                        uploadDiary(context, httpUtils, callBack, orgId, progressDialog, diary, dataList);
                    } else {
                        // 反之,执行修改的功能或者日记
                        updateDiary(context, httpUtils, callBack, orgId, progressDialog, diary, dataList);
                    }
                }
            }

            // Runs for every group that has diaries or cc categories. It returns at once when the
            // group has no cc categories.
            uploadConstructionContent(context, httpUtils, callBack, progressDialog, diaryCategoryBean, orgId);
        }
    }

    /**
     * 上传施工内容
     */
    private static void uploadConstructionContent(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, CustomProgressDialog progressDialog, DiaryCategoryBean diaryCategoryBean, String orgId) {
        // Only a group's cc categories are sent here; its diaries are handled in uploadAllDiary_1.
        if (null == diaryCategoryBean || ListUtils.isEmpty(diaryCategoryBean.getCcCategoryList())) {
            return;
        }

        WorkLogHttpUtil util;
        List<CCCategoryBean> ccCategoryBeanList = diaryCategoryBean.getCcCategoryList();
        for (CCCategoryBean ccCategoryBean : ccCategoryBeanList) {
            // Only categories that are marked edited and have at least one item are sent. Null,
            // unedited or empty ones are skipped.
            if (null == ccCategoryBean || !ccCategoryBean.isEdit() || ListUtils.isEmpty(ccCategoryBean.getCCItemList())) {
                continue;
            }
            // Each category gets its own WorkLogHttpUtil and listener, all sharing httpUtils. The
            // listener is bound to that category, so the id in the reply is written back to the
            // right bean.
            util = new WorkLogHttpUtil(context, httpUtils);
            util.setOnLoadListener(new CCUploadListener(callBack, ccCategoryBean, progressDialog));
            try {
                // A JSONException raised while building the request is printed, and the loop moves
                // on to the next category.
                util.addOrEditCC(Agreement.account, orgId,
                        ccCategoryBean.getCreateTime(),
                        ccCategoryBean.getLastEditTime(),
                        ccCategoryBean.isJoinDiaryRecord(),
                        ccCategoryBean.getCCItemList(),
                        false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新上传进度，当已处理数量等于总数时回调上传结果
     * @param callBack 初始化的时候传递进来的回调
     * @param uploadNum 已处理的上传数量
     * @param progressDialog 框
     */
    protected static void updateState(CallBack<String>callBack, int uploadNum, CustomProgressDialog progressDialog) {

        // The check uses equality, so the result is reported once, when the counter reaches the
        // total. For example, with a total of 3 it fires on the third completion.
        if (uploadNum == DiaryTypeBean.mToatalUploadNum) {
            try {
                // The flag placed in the JSON is whether getUnUploadDiaryNum(null) reports zero
                // pending items once the batch ends.
                JSONObject jsonObject = JSONUtils.putJsonObjectInfo(new JSONObject(),
                        getUnUploadDiaryNum(null) == 0);
                // The JSON is wrapped in a ResponseInfo so the caller receives it through
                // onSuccess like an HTTP reply. The request code is set first so the receiver can
                // tell this batch result apart.
                ResponseInfo<String> responseInfo = new ResponseInfo<String>(null, jsonObject.toString(), false);
                callBack.setRequestCode(UPLOAD_ALL_DIARY);
                callBack.onSuccess(responseInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The progress text is refreshed after every completion, the last one included, using
        // mNowUploadNum and the total as format arguments.
        if (null != progressDialog) {
            progressDialog.setMessage(
                    progressDialog.getContext().getString(
                            R.string.being_upload_num,
                            mNowUploadNum,
                            DiaryTypeBean.mToatalUploadNum));
        }

    }

    /**
     * 上传日志
     */
    private static void uploadDiary(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, String orgId, CustomProgressDialog progressDialog, DiaryBean diary, List<DiaryCategoryBean> dataList) {
        // The new DiaryBean is used only to call uploadDiary; the diary to send is passed in. A
        // failure advances the counter just as a success does, so one failed request cannot stall
        // the batch.
        new DiaryBean().uploadDiary(context, httpUtils, diary, new CallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                updateState(callBack, ++mNowUploadNum, progressDialog);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                updateState(callBack, ++mNowUploadNum, progressDialog);
            }
        }, orgId);
    }

    /**
     * 更新日志
     */
    private static void updateDiary(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, String orgId, CustomProgressDialog progressDialog, DiaryBean diary, List<DiaryCategoryBean> dataList) {
        // This mirrors uploadDiary but calls updateDiary, which takes the callback before the
        // diary.
        new DiaryBean().updateDiary(context, httpUtils, new CallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                updateState(callBack, ++mNowUploadNum, progressDialog);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                updateState(callBack, ++mNowUploadNum, progressDialog);
            }
        }, diary, orgId);
    }

    /**
     * 抄送与问题的ID回调
     */
    private static class CCUploadListener implements WorkLogHttpUtil.OnLoadListener {
        private CallBack<String> callBack;
        private CCCategoryBean categoryBean;
        private CustomProgressDialog progressDialog;
        public CCUploadListener(CallBack<String> callBack, CCCategoryBean ccCategoryBean, CustomProgressDialog progressDialog) {

            this.callBack = callBack;
            this.categoryBean = ccCategoryBean;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onSuccess(Message msg, boolean forResult) {
            // On success the edited flag is cleared so the category is not sent again. msg.obj is
            // stored as its id, or null when no message arrives; obj is cast to String.
            categoryBean.setIsEdit(false);
            categoryBean.setId(msg == null ? null : (String) msg.obj);
            updateState(callBack, ++mNowUploadNum, progressDialog);
        }

        @Override
        public void onFailure(Message msg) {
            // On failure isEdit stays true and the id is unchanged, so the category still counts
            // as pending and will be sent again in a later batch.
            updateState(callBack, ++mNowUploadNum, progressDialog);
        }
    }


    /**
     * 获取未上传日记的数目
     */
    public static int getUnUploadDiaryNum_1(List<DiaryCategoryBean> mData) {
        // Counts diaries that are not uploaded and have content, plus cc categories that are local
        // or edited. For example, 3 diaries (one uploaded, one empty, one pending) and 2 cc
        // categories with one edited gives 2.
        if (ListUtils.isEmpty(mData)) {
            return 0;
        }
        int num = 0;
        for (DiaryCategoryBean diaryCategoryBean : mData) {
            if (null == diaryCategoryBean) {
                continue;
            }
            List<DiaryBean> diaryBeans = diaryCategoryBean.getDiaryList();
            List<CCCategoryBean> ccCategoryBeans = diaryCategoryBean.getCcCategoryList();
            if (ListUtils.isEmpty(diaryBeans) && ListUtils.isEmpty(ccCategoryBeans)) {
                continue;
            }
            if (!ListUtils.isEmpty(diaryBeans)) {
                for (DiaryBean diaryBean : diaryBeans) {
                    if (diaryBean.isUpload() || TextUtils.isEmpty(diaryBean.getDiaryContent())) {
                        continue;
                    }
                    ++num;
                }
            }
            if (!ListUtils.isEmpty(diaryCategoryBean.getCcCategoryList())) {
                for (CCCategoryBean ccCategoryBean : diaryCategoryBean.getCcCategoryList()) {
                    if (ccCategoryBean.isLocalDiary() || ccCategoryBean.isEdit()) {
                        ++num;
                    }
                }
            }
        }
        return num;
    }

}
