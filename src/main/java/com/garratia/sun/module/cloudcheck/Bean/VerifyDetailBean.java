/*
 * Holds one top-level category of a check sheet's score details, and parses a JSON response into a
 * list of them. getVerifyDetailList walks three levels of nesting. Each entry of "scoreList"
 * becomes a VerifyDetailBean, and each entry of its "sonIndexList" becomes a
 * VerifyDetailSonIndexBean. Each entry of that child's "sonIndex" becomes a
 * VerifyDetailSonIndexMarkingUserBean, attached through setMarkingUser. One try block wraps the
 * whole walk, so the first failure at any depth ends it and only the items already added are
 * returned.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * Serializable holder whose fields are filled only through the setters, either by the parser below
 * or by callers.
 */
public class VerifyDetailBean implements Serializable {

    String indexName;  //类别名称
    String indexId;//类别ID
    String score;//类别分数
    int status;
    /**
     * Starts false and the parser never touches it; only setIsCheck changes it.
     */
    boolean isCheck  = false;
    /**
     * Stays null rather than empty when JSONUtils.getJsonArray yields null for "sonIndexList", so
     * readers must check for null.
     */
    ArrayList<VerifyDetailSonIndexBean> sonIndex;

    public String getIndexName() {
        return indexName;
    }
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }
    public String getIndexId() {
        return indexId;
    }
    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }
    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public boolean isCheck() {
        return isCheck;
    }
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public ArrayList<VerifyDetailSonIndexBean> getSonIndex() {
        return sonIndex;
    }
    public void setSonIndex(ArrayList<VerifyDetailSonIndexBean> sonIndex) {
        this.sonIndex = sonIndex;
    }

    /**
     * 获取完整检查表详情,解析出错时返回已解析的部分
     */
    public static ArrayList<VerifyDetailBean> getVerifyDetailList(String jsonResult){
        // Unparseable input gives null rather than an empty list, so callers must handle null
        // separately from an empty result.
        JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
        if (jsonObject == null){
            return null;
        }
        // If this array is null the method also ends with null, not an empty list.
        JSONArray verifyDetailArray = JSONUtils.getJsonArray(jsonObject, "scoreList");
        if (verifyDetailArray != null){
            ArrayList<VerifyDetailBean> verifyDetailList = new ArrayList<>();
            // An item is added to the result only after all of its children are built, so an item
            // that fails partway is dropped whole.
            try {
                for (int i=0; i < verifyDetailArray.length(); i++){
                    JSONObject verifyDetailItemJson = verifyDetailArray.getJSONObject(i);
                    VerifyDetailBean verifyDetailItemObjectBean = new VerifyDetailBean();
                    verifyDetailItemObjectBean.setIndexName(JSONUtils.getJsonValue(verifyDetailItemJson, "indexName"));
                    verifyDetailItemObjectBean.setIndexId(JSONUtils.getJsonValue(verifyDetailItemJson, "indexId"));
                    verifyDetailItemObjectBean.setScore(JSONUtils.getJsonValue(verifyDetailItemJson, "score"));
                    // Unlike the string fields read through JSONUtils, org.json's getInt throws
                    // when "status" is missing or not numeric, so a bad status here ends the
                    // parse.
                    verifyDetailItemObjectBean.setStatus(verifyDetailItemJson.getInt("status"));

                    JSONArray verifyDetailSonIndexArray = JSONUtils.getJsonArray(verifyDetailItemJson, "sonIndexList");
                    if (verifyDetailSonIndexArray != null){
                        ArrayList<VerifyDetailSonIndexBean> sonIndexBeanArray = new ArrayList<>();
                        for (int j=0; j<verifyDetailSonIndexArray.length(); j++){
                            JSONObject verifyDetailSonIndexItemJson = verifyDetailSonIndexArray.getJSONObject(j);
                            VerifyDetailSonIndexBean verifyDetailSonIndexBean =  new VerifyDetailSonIndexBean();
                            verifyDetailSonIndexBean.setIndexName(JSONUtils.getJsonValue(verifyDetailSonIndexItemJson, "indexName"));
                            verifyDetailSonIndexBean.setIndexId(JSONUtils.getJsonValue(verifyDetailSonIndexItemJson, "indexId"));
                            verifyDetailSonIndexBean.setScore(JSONUtils.getJsonValue(verifyDetailSonIndexItemJson, "score"));
                            verifyDetailSonIndexBean.setStatus(verifyDetailSonIndexItemJson.getInt("status"));
                            // At this level isReform and point must be integers, while the
                            // marking-user level below reads the same keys as strings.
                            verifyDetailSonIndexBean.setIsReform(verifyDetailSonIndexItemJson.getInt("isReform"));
                            verifyDetailSonIndexBean.setPoint(verifyDetailSonIndexItemJson.getInt("point"));

                            // The marking users sit under the key "sonIndex", not "sonIndexList"
                            // as one level up.
                            JSONArray verifyDetailSonIndexMarkingUserArray = JSONUtils.getJsonArray(verifyDetailSonIndexItemJson, "sonIndex");
                            if (verifyDetailSonIndexMarkingUserArray != null){
                                ArrayList<VerifyDetailSonIndexMarkingUserBean> markingUserBeanArray = new ArrayList<>();
                                for (int h=0; h<verifyDetailSonIndexMarkingUserArray.length(); h++){
                                    JSONObject verifyDetailSonIndexMarkItemJson = verifyDetailSonIndexMarkingUserArray.getJSONObject(h);
                                    VerifyDetailSonIndexMarkingUserBean verifyDetailSonIndexMarkingUserBean = new VerifyDetailSonIndexMarkingUserBean();
                                    verifyDetailSonIndexMarkingUserBean.setIsReform(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "isReform"));
                                    verifyDetailSonIndexMarkingUserBean.setPoint(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "point"));
                                    verifyDetailSonIndexMarkingUserBean.setScoringRecord(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "scoringRecord"));
                                    verifyDetailSonIndexMarkingUserBean.setRoleName(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "roleName"));
                                    verifyDetailSonIndexMarkingUserBean.setUserName(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "userName"));
                                    verifyDetailSonIndexMarkingUserBean.setPersonalMarking(JSONUtils.getJsonValue(verifyDetailSonIndexMarkItemJson, "personalMarking"));
                                    // status is mandatory at this deepest level as well; one bad
                                    // marking user drops its whole parent category from the
                                    // result.
                                    verifyDetailSonIndexMarkingUserBean.setStatus(verifyDetailSonIndexMarkItemJson.getInt("status"));
                                    markingUserBeanArray.add(verifyDetailSonIndexMarkingUserBean);
                                }
                                verifyDetailSonIndexBean.setMarkingUser(markingUserBeanArray);
                            }
                            sonIndexBeanArray.add(verifyDetailSonIndexBean);
                        }
                        verifyDetailItemObjectBean.setSonIndex(sonIndexBeanArray);
                    }
                    verifyDetailList.add(verifyDetailItemObjectBean);
                }
            }catch (Exception E){
            }
            // Returns an empty list when scoreList exists but has no entries.
            return verifyDetailList;
        }
        return null;
    }
}
