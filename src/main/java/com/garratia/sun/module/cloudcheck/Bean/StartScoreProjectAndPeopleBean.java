/*
 * Represents either a project or one of its people when scoring starts, and builds one mixed list
 * of both from a single JSON reply. getProjectAndPersons first adds a project-level bean read from
 * top-level keys. It then appends one bean per element of the "uList" array. Both kinds of entry
 * share the same fields, so the project entry is identified only by sitting at index 0, and only
 * when its block succeeds.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class StartScoreProjectAndPeopleBean implements Serializable {

    String projectId;//项目ID

    String entId;//项目企业ID

    String position;//职位

    String roleName;//角色名

    String recordedId;//是否记分人员

    String userName;//用户名字

    /**
     * Read from the JSON key "struts" for the project entry and for each person.
     */
    String struts;
    String type;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRecordedId() {
        return recordedId;
    }

    public void setRecordedId(String recordedId) {
        this.recordedId = recordedId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStruts() {
        return struts;
    }

    public void setStruts(String struts) {
        this.struts = struts;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 根据jsonstring得到项目以及项目人员和项目信息bean列表
     */
    public static ArrayList<StartScoreProjectAndPeopleBean> getProjectAndPersons(String jsonResult){
        JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
        if(jsonObject==null){
            return null;
        }

        // Created before any parsing, so a reply that parses always gives a list, never null,
        // though it may be empty if both blocks fail at once.
        ArrayList<StartScoreProjectAndPeopleBean> list = new ArrayList<>();

        // 设置项目信息
        StartScoreProjectAndPeopleBean projectBean = null;
        try {
             // The project entry takes its values from the top level of the reply, not from a
             // nested object.
             projectBean = new StartScoreProjectAndPeopleBean();

            projectBean.setEntId(JSONUtils.getJsonValue(jsonObject,"entId"));
            projectBean.setRecordedId(JSONUtils.getJsonValue(jsonObject,"recordedId"));
            projectBean.setProjectId(JSONUtils.getJsonValue(jsonObject,"projectId"));
            projectBean.setType(JSONUtils.getJsonValue(jsonObject,"type"));
            // The project's name is stored in roleName, since the bean has no project-name field;
            // callers read the name from roleName on the first entry.
            projectBean.setRoleName(JSONUtils.getJsonValue(jsonObject,"projectName"));
            projectBean.setStruts(JSONUtils.getJsonValue(jsonObject,"struts"));

            // Added first, so on success it sits at index 0, ahead of all people.
            list.add(projectBean);
        } catch (Exception e) { }
        // A second, separate try means a failure in the project block does not stop the people
        // from being read.
        try {


        // 设置项目人员信息
        JSONArray peopleArray = JSONUtils.getJsonArray(jsonObject,"uList");
        if(peopleArray!=null){
            for (int i = 0; i < peopleArray.length(); i++) {
                JSONObject peopleItemJson = peopleArray.getJSONObject(i);
                StartScoreProjectAndPeopleBean startScorePeopleBean = new StartScoreProjectAndPeopleBean();
                // projectId comes from the top-level object, so every person carries the project's
                // id, while entId comes from each element.
                startScorePeopleBean.setProjectId(JSONUtils.getJsonValue(jsonObject,"projectId"));
                startScorePeopleBean.setEntId(JSONUtils.getJsonValue(peopleItemJson,"entId"));
                startScorePeopleBean.setPosition(JSONUtils.getJsonValue(peopleItemJson,"position"));
                startScorePeopleBean.setRoleName(JSONUtils.getJsonValue(peopleItemJson,"roleName"));
                startScorePeopleBean.setRecordedId(JSONUtils.getJsonValue(peopleItemJson,"recordedId"));
                startScorePeopleBean.setUserName(JSONUtils.getJsonValue(peopleItemJson,"userName"));
                startScorePeopleBean.setStruts(JSONUtils.getJsonValue(peopleItemJson,"struts"));
                startScorePeopleBean.setType(JSONUtils.getJsonValue(peopleItemJson,"type"));
                // If an element fails, the loop stops and the entries added so far are returned.
                list.add(startScorePeopleBean);
            }
        }
        } catch (Exception e) {

        }
        return list;
    }
}
