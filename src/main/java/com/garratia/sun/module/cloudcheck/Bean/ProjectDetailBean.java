/*
 * Holds one project's details as strings and builds them from a server JSON reply whose fields sit
 * under a "bean" object. getProjectDetailBean parses the text, creates the bean and copies ten
 * keys into it through the setters, so the parser decides which JSON key feeds which field. The
 * class is Serializable, so a whole instance can go through Java serialization.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class ProjectDetailBean implements Serializable {

    String entId;
    String projectAddress;
    String projectId;
    String projectName;
    String projectScale;
    String projectType;
    String projectTypeId;
    //项目总负责人
    String majordomoName;
    //企业名称
    String entCompany;

    //二维码地址
    String codeAddress;

    public String getEntCompany() {
        return entCompany;
    }

    /**
     * Returns this so the call can be chained, as setMajordomoName does; every other setter here
     * returns void and cannot be chained.
     */
    public ProjectDetailBean setEntCompany(String entCompany) {
        this.entCompany = entCompany;
        return this;
    }

    public String getMajordomoName() {
        return majordomoName;
    }

    public ProjectDetailBean setMajordomoName(String majordomoName) {
        this.majordomoName = majordomoName;
        return this;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectScale() {
        return projectScale;
    }

    public void setProjectScale(String projectScale) {
        this.projectScale = projectScale;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getProjectTypeId() {
        return projectTypeId;
    }

    public void setProjectTypeId(String projectTypeId) {
        this.projectTypeId = projectTypeId;
    }

    public String getCodeAddress() {
        return codeAddress;
    }

    /**
     * Filled by getProjectDetailBean from the JSON key "URL", not from a key named after this
     * field.
     */
    public void setCodeAddress(String codeAddress) {
        this.codeAddress = codeAddress;
    }

    /**
     * 获取到项目bean  from json
     */
    public static ProjectDetailBean getProjectDetailBean(String jsonResult){
        // Stays null only on the early-return paths; once the text parses into an object, a bean
        // is always returned.
        ProjectDetailBean bean = null;
        // TextUtils.isEmpty treats null and "" alike, so both give null without calling JSONUtils.
        if(!TextUtils.isEmpty(jsonResult)){
            JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
            // A null here means JSONUtils produced no object from the text, and the caller gets
            // null.
            if(jsonObject==null){
                return null;
            }

            // The bean is created before the try, so if "bean" is missing or not an object,
            // getJSONObject throws and the catch discards the error. The caller then gets a bean
            // whose fields are all null instead of null. A failure partway through the copy leaves
            // the earlier fields set.
            bean = new ProjectDetailBean();

            try {
                JSONObject jsonBean = jsonObject.getJSONObject("bean");
                bean.setEntId(JSONUtils.getJsonValue(jsonBean,"entId"));
                bean.setProjectAddress(JSONUtils.getJsonValue(jsonBean,"projectAddress"));
                bean.setProjectId(JSONUtils.getJsonValue(jsonBean,"projectId"));
                bean.setProjectName(JSONUtils.getJsonValue(jsonBean,"projectName"));
                bean.setProjectScale(JSONUtils.getJsonValue(jsonBean,"projectScale"));
                bean.setProjectType(JSONUtils.getJsonValue(jsonBean,"projectType"));
                bean.setProjectTypeId(JSONUtils.getJsonValue(jsonBean,"projectTypeId"));
                bean.setMajordomoName(JSONUtils.getJsonValue(jsonBean,"majordomoName"));
                bean.setEntCompany(JSONUtils.getJsonValue(jsonBean,"entCompany"));
                // The key read here is "URL", while the field and its setter are named
                // codeAddress.
                bean.setCodeAddress(JSONUtils.getJsonValue(jsonBean,"URL"));

            } catch (Exception e) {
            }




        }else{
            return null;
        }
        return bean;
    }

}
