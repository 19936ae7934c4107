/*
 * Models a two-level tree of scoring items and reads it from a JSON object holding a "list" array,
 * with small readers for counters and status values found on the same object. getScoreItemList
 * walks each top-level entry and fills it through setScoreItem. It then reads that entry's
 * "sonList" array into child beans, which are filled the same way. The class is Parcelable:
 * writeToParcel and the Parcel constructor must handle the same six values in the same order, and
 * isCheck and sonList are not among them. The single-key readers return "" or 0 when their key
 * cannot be read.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class ScoreItemListBean implements Parcelable {

    private String indexId;
    private String indexName;
    private String sorce;
    private String isReform;
    private String point;
    /**
     * Selection flag. setScoreItem resets it to false on every bean it fills, and it is not
     * carried through a Parcel.
     */
    private boolean isCheck;
    /**
     * setScoreItem does not fill this field, so beans built from JSON keep 0 unless a caller sets
     * it.
     */
    private int status;

    /**
     * Children of a top-level item. It is null when the item has no "sonList" array, and for any
     * bean rebuilt from a Parcel.
     */
    private ArrayList<ScoreItemListBean> sonList;

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getSorce() {
        return sorce;
    }

    public void setSorce(String sorce) {
        this.sorce = sorce;
    }

    public String getIsReform() {
        return isReform;
    }

    public void setIsReform(String isReform) {
        this.isReform = isReform;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<ScoreItemListBean> getSonList() {
        return sonList;
    }

    public void setSonList(ArrayList<ScoreItemListBean> sonList) {
        this.sonList = sonList;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor; a new
            // field has to be added at the same position in both.
            dest.writeString(indexId);
        dest.writeString(indexName);
        dest.writeString(sorce);
        dest.writeString(isReform);
        dest.writeString(point);
        dest.writeInt(status);

    }

    /**
     * Reads back in exactly the order writeToParcel wrote, so a rebuilt bean has isCheck false and
     * sonList null.
     */
    public ScoreItemListBean(Parcel in){
        indexId = in.readString();
        indexName = in.readString();
        sorce = in.readString();
        isReform = in.readString();
        point = in.readString();
        status = in.readInt();
    }

    public ScoreItemListBean(){
        super();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single beans and bean arrays
     * from a Parcel.
     */
    public static final Creator<ScoreItemListBean> CREATOR = new Creator<ScoreItemListBean>() {
        @Override
        public ScoreItemListBean createFromParcel(Parcel in) {
            return new ScoreItemListBean(in);
        }

        @Override
        public ScoreItemListBean[] newArray(int size) {
            return new ScoreItemListBean[size];
        }
    };


    /**
     * Returns null when JSONUtils.getJsonArray gives no "list" array; otherwise returns a list,
     * possibly empty. If an element fails, for example a non-object entry that makes getJSONObject
     * throw, the loop stops, the trace is printed and the items added so far are returned.
     */
    public static ArrayList<ScoreItemListBean> getScoreItemList(JSONObject jsonObject){
        ArrayList<ScoreItemListBean> scoreItemlist = null;
        JSONArray scoreItemArray = JSONUtils.getJsonArray(jsonObject,"list");
        if(scoreItemArray!=null){
            scoreItemlist = new ArrayList<>();
            try {
                for (int i = 0; i < scoreItemArray.length(); i++) {
                    JSONObject scoreItemObject = scoreItemArray.getJSONObject(i);
                    ScoreItemListBean scoreItemObjectBean = new ScoreItemListBean();



                    setScoreItem(scoreItemObject,scoreItemObjectBean);


                    // Each child gets the same key mapping as its parent; a child's own "sonList"
                    // is never read, so the tree is at most two levels deep.
                    JSONArray sonScoreItemArray = JSONUtils.getJsonArray(scoreItemObject,"sonList");
                    // 设置子bean
                    if(sonScoreItemArray!=null){
                        ArrayList<ScoreItemListBean> sonScoreItemList = new ArrayList<>();
                        for (int j = 0; j < sonScoreItemArray.length(); j++) {
                            ScoreItemListBean secondScoreItem = new ScoreItemListBean();
                            JSONObject sonScoreItemObject = sonScoreItemArray.getJSONObject(j);
                            setScoreItem(sonScoreItemObject,secondScoreItem);
                            sonScoreItemList.add(secondScoreItem);
                        }
                        scoreItemObjectBean.setSonList(sonScoreItemList);
                    }

                    // The parent is added only after all its children are read, so a failure
                    // inside the child loop drops that parent too.
                    scoreItemlist.add(scoreItemObjectBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scoreItemlist;
    }


    /**
     * Copies five string keys onto the bean; the key "sorce" matches the field's spelling, not
     * "score".
     */
    private static void setScoreItem(JSONObject jsonObject,ScoreItemListBean bean){
        bean.setIndexName(JSONUtils.getJsonValue(jsonObject,"indexName"));
        bean.setIndexId(JSONUtils.getJsonValue(jsonObject,"indexId"));
        bean.setIsReform(JSONUtils.getJsonValue(jsonObject,"isReform"));
        bean.setPoint(JSONUtils.getJsonValue(jsonObject,"point"));
        bean.setSorce(JSONUtils.getJsonValue(jsonObject,"sorce"));
        bean.setIsCheck(false);
    }

    /**
     * jsonObject must be non-null, since only JSONException is caught. When "unRatedNum" is
     * absent, the empty string is returned.
     */
    public static String getUnScoreCount(JSONObject jsonObject){
        String unScoreCount = "";
        try {
            unScoreCount = jsonObject.getString("unRatedNum");
        } catch (JSONException e) {
        }
        return unScoreCount;
    }

    /**
     * Returns "" when "targetName" is absent; a null jsonObject is not handled.
     */
    public static String getTargetName(JSONObject jsonObject){
        String targetName = "";
        try {
            targetName = jsonObject.getString("targetName");
        } catch (JSONException e) {
        }
        return targetName;
    }

    /**
     * Returns 0 when "status" is absent or not numeric, so a real 0 cannot be told apart from a
     * missing value.
     */
    public static int getCommitStatus(JSONObject jsonObject){
        int status = 0;
       try{
            status = jsonObject.getInt("status");
        } catch (JSONException e) {
        }
        return  status;
    }

    /**
     * Returns "" when "backReason" is absent, so an empty reason and a missing one look the same.
     */
    public static String getBackReason(JSONObject jsonObject){
        String backReason = "";
        try {
            backReason = jsonObject.getString("backReason");
        } catch (JSONException e) {
        }
        return backReason;
    }

    /**
     * Returns 0 when "unSubmitNum" is absent or not numeric.
     */
    public static int getUnSubmitNum(JSONObject jsonObject){
        int unSubmitNum = 0;
        try {
           unSubmitNum = jsonObject.getInt("unSubmitNum");
        } catch (JSONException e) {
        }
        return  unSubmitNum;
    }
}
