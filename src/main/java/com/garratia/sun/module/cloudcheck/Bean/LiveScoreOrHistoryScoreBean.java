/*
 * Turns the "list" array of a JSON response into project beans. Each project bean's userList
 * starts with a copy of the project row, followed by one bean per entry of the project's own
 * userList array. The class thus serves as both the project row and the user row. Any
 * JSONException ends the whole parse, and the projects added so far are returned.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreOrHistoryScoreBean implements Serializable{
    private String chekId;
    private String projectName;
    private String status;
    private String checkTime;
    private String statusName;

    private ArrayList<LiveScoreOrHistoryScoreBean> userList;//专家列表

    public String getChekId() {
        return chekId;
    }

    public void setChekId(String chekId) {
        this.chekId = chekId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }


    public ArrayList<LiveScoreOrHistoryScoreBean> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<LiveScoreOrHistoryScoreBean> userList) {
        this.userList = userList;
    }


    /**
     * Expects a non-null object. For a project with a non-empty chekId and two users, the
     * project's userList holds three beans: the project copy whose projectName is "项目", then the
     * two users.
     */
    public static ArrayList<LiveScoreOrHistoryScoreBean> getLiveOrHistoryScore(
            JSONObject
            jsonObject) {
        // Starts empty, so a missing "list" key, which makes getJSONArray throw, yields an empty
        // list rather than null.
        ArrayList<LiveScoreOrHistoryScoreBean> projectList = new ArrayList<>();
        try {
            JSONArray projectJsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < projectJsonArray.length(); i++) {
                JSONObject projectJsonItem = projectJsonArray.getJSONObject(i);
                LiveScoreOrHistoryScoreBean projectItem = new
                        LiveScoreOrHistoryScoreBean();
                // Fills the outer bean; the same JSON is read again below to build a separate copy
                // for the head of userList.
                getProjectData(projectJsonItem, projectItem);
                ArrayList<LiveScoreOrHistoryScoreBean> userList = new ArrayList<>();
                // The project copy is prepended only when chekId is non-empty. A missing chekId
                // leaves only that field null.
                if (!TextUtils.isEmpty(projectItem.getChekId())) {
                    // A separate instance, so renaming its projectName to "项目" leaves the outer
                    // bean's real project name untouched.
                    LiveScoreOrHistoryScoreBean firstItem = new LiveScoreOrHistoryScoreBean();
                    getProjectData(projectJsonItem, firstItem);
                    firstItem.setProjectName("项目");
                    userList.add(firstItem);
                }
                // A project without a userList array throws here, so that project and all later
                // ones are dropped, while earlier projects are kept.
                JSONArray userJsonArray = projectJsonItem.getJSONArray("userList");
                for (int j = 0; j < userJsonArray.length(); j++) {
                    LiveScoreOrHistoryScoreBean userItem = new LiveScoreOrHistoryScoreBean();
                    JSONObject userItemJson = userJsonArray.getJSONObject(j);
                    // User beans take their projectName from roleName, so in a list the same field
                    // shows the role under the project copy.
                    getUserData(userItemJson, userItem);
                    userList.add(userItem);
                }
                projectItem.setUserList(userList);
                // The project is added only after its users have parsed, so a partly read project
                // is never returned.
                projectList.add(projectItem);

            }
        } catch (JSONException e) {
        }
        return projectList;

    }

    /**
     * Each missing key leaves only its own field null. The time key is spelled chekTime.
     */
    public static void getProjectData(JSONObject jsonObject, LiveScoreOrHistoryScoreBean bean) {

        try {
            bean.setChekId(jsonObject.has("chekId") ? jsonObject.getString("chekId") : null);
            bean.setCheckTime(jsonObject.has("chekTime") ? jsonObject.getString("chekTime") : null);
            bean.setProjectName(jsonObject.has("projectName") ? jsonObject.getString("projectName") : null);
            bean.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : null);
            bean.setStatusName(jsonObject.has("statusName") ? jsonObject.getString("statusName") : null);
        } catch (JSONException e) {
        }


    }


    /**
     * Reads the same keys as getProjectData, except roleName is stored in projectName. The first
     * missing key throws, leaving that field and every later one null.
     */
    public static void getUserData(JSONObject jsonObject, LiveScoreOrHistoryScoreBean bean) {

        try {
            bean.setChekId(jsonObject.getString("chekId"));
            bean.setCheckTime(jsonObject.getString("chekTime"));
            bean.setProjectName(jsonObject.getString("roleName"));
            bean.setStatus(jsonObject.getString("status"));
            bean.setStatusName(jsonObject.getString("statusName"));
        } catch (JSONException e) {
        }

    }

}
