/*
 * A serializable bean for one company or project choice in the cabinet drop-down lists, with ids,
 * names, type, address and two role flags. It can hold a nested list of the same type in array.
 * Every new instance gets a child list with two fixed labels, added by the constructor. Some
 * setters return this for chaining while others return void, so only part of a setup can be
 * chained.
 */
package com.garratia.sun.module.cabinets.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 档案柜下拉列表工程名称界面
 *
 */
public class MutilCompanyBean implements Serializable {

    private String companyId;
    private String companyName;


    private String orgId;
    private String projectId;
    private String projectName;

    private String projectTypeId;

    private String projectAddress;
    private String projectTypeName;
    /**
     * Boolean objects, so null (never set) stays distinct from false.
     */
    private Boolean fileRole;//权限
    private Boolean picRole;
    /**
     * Nested entries of the same type; null until setArray is called.
     */
    private ArrayList<MutilCompanyBean> array;


    public ArrayList<MutilCompanyBean> getArray() {
        return array;
    }

    public void setArray(ArrayList<MutilCompanyBean> array) {
        this.array = array;
    }

    public Boolean getFileRole() {
        return fileRole;
    }

    public MutilCompanyBean setFileRole(Boolean fileRole) {
        this.fileRole = fileRole;
        return this;
    }

    public Boolean getPicRole() {
        return picRole;
    }

    public MutilCompanyBean setPicRole(Boolean picRole) {
        this.picRole = picRole;
        return this;
    }

    public String getProjectTypeId() {
        return projectTypeId;
    }

    public MutilCompanyBean setProjectTypeId(String projectTypeId) {
        this.projectTypeId = projectTypeId;
        return this;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public MutilCompanyBean setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
        return this;
    }

    public String getProjectTypeName() {
        return projectTypeName;
    }

    public MutilCompanyBean setProjectTypeName(String projectTypeName) {
        this.projectTypeName = projectTypeName;
        return this;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * childString is already non-null here because Java runs field initializers before the
     * constructor body, even though the field is declared further down. Each instance therefore
     * starts with exactly two labels.
     */
    public MutilCompanyBean() {
        childString.add("已存档文件");
        childString.add("工程照片");
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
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

    private ArrayList<String> childString = new ArrayList<>();

    /**
     * Returns the bean's own list, so adding or removing items through it changes this bean.
     */
    public ArrayList<String> getChildString() {
        return childString;
    }

}
