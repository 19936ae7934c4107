/*
 * Models one cc-and-issue category with its item list, time values and edit flag, and parses
 * server JSON into such categories. dealJsonResult reads the top-level "dataList" array and passes
 * each object to resolveJson. resolveJson reads the category's own fields and hands its
 * "diarySubList" array to CCBean.resolveJsonResult. The isEdit flag and isLocalDiary are what
 * DiaryCategoryBean reads to decide whether a category still needs uploading.
 */
package reconstruction.model.main.index.worklog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;

/**
 * 抄送与问题
 */
public class CCCategoryBean extends BaseBean{
    /**创建时间*/
    private String mCreateTime;
    /** 加入工作日志 */
    private boolean isJoinDiaryRecord;
    /** 抄送条目列表 */
    private List<CCBean> cCItemList;
    /** 区间时间 */
    private long interTime;
    /** 最后编辑时间*/
    private long lastEditTime;
    /** 是否已编辑*/
    private boolean isEdit;

    /**
     * mCreateTime, lastEditTime and isEdit are not set here, so they start as null, 0 and false. A
     * parsed category therefore starts out unedited.
     */
    public CCCategoryBean(String id, String categoryName, boolean isJoinDiaryRecord, long interTime, List<CCBean> cCItemList) {
        super(id, categoryName);
        this.isJoinDiaryRecord = isJoinDiaryRecord;
        this.cCItemList = cCItemList;
        this.interTime = interTime;
    }

    public CCCategoryBean() {
    }


    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * A category with no items counts as local whatever its id. Otherwise it counts as local only
     * when it has no id. For example, items present with id "abc" gives false.
     */
    public boolean isLocalDiary() {
        return ListUtils.isEmpty(cCItemList) ? true : TextUtils.isEmpty(this.getId());
    }

    public long getInterTime() {
        return interTime;
    }

    public void setInterTime(long interTime) {
        this.interTime = interTime;
    }

    public long getLastEditTime() {
        return lastEditTime;
    }

    public void setLastEditTime(long lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isJoinDiaryRecord() {
        return isJoinDiaryRecord;
    }

    public void setIsJoinDiaryRecord(boolean isJoinDiaryRecord) {
        this.isJoinDiaryRecord = isJoinDiaryRecord;
    }

    public List<CCBean> getCCItemList() {
        return cCItemList;
    }

    public void setcCItemList(List<CCBean> cCItemList) {
        this.cCItemList = cCItemList;
    }

    /**
     * Returns null, not an empty list, when the string does not parse to an object or has no
     * "dataList" array. Otherwise the list is sized to the array, and entries that are not JSON
     * objects are skipped. No state of this instance is used.
     */
    public ArrayList<CCCategoryBean> dealJsonResult(String jsonStr) throws JSONException {

        ArrayList<CCCategoryBean> categoryBeans = null;

        JSONObject jsonObject = JSONUtils.getJsonObject(jsonStr);

        if (null == jsonObject) {
            return categoryBeans;
        }

        JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, "dataList");

        if (null == jsonArray) {
            return categoryBeans;
        }

        categoryBeans = new ArrayList<CCCategoryBean>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonBean = jsonArray.optJSONObject(i);

            if (null == jsonBean) {
                continue;
            }

            CCCategoryBean categoryBean = resolveJson(jsonBean);

            if (null == categoryBean) {
                continue;
            }
            categoryBeans.add(categoryBean);
        }

        return categoryBeans;
    }

    public CCCategoryBean resolveJson(JSONObject jsonBean) throws JSONException {

        if (null == jsonBean) {
            return null;
        }

        // getString, getInt and getLong throw JSONException when a key is missing. One incomplete
        // entry therefore aborts the whole dealJsonResult call. "isJoinDailyRecord" is true only
        // for the value 1; for example, 0 or 2 gives false.
        return new CCCategoryBean(jsonBean.getString("id"),
                jsonBean.getString("diaryCategoryName"),
                jsonBean.getInt("isJoinDailyRecord") == 1,
                jsonBean.getLong("timeStamp"),
                CCBean.resolveJsonResult(JSONUtils.getJsonArray(jsonBean, "diarySubList")));
    }
}
