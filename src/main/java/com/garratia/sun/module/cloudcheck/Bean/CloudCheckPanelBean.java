/*
 * Carries one panel entry: a CloudCheckPanelsBean record, an exam type, a size, the member list
 * and the leader's name. All setters return this, so a bean can be filled in one chained
 * expression.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专家小组实体类（用于展示专家小组类型 - 专家小组 - 专家小组人员）
 */

public class CloudCheckPanelBean implements Serializable {
    /**
     * Kept as a string, so it must be parsed before any counting is done with it; nothing here
     * ties it to the length of relaList.
     */
    private String size;
    private CloudCheckPanelsBean g;
    private String examType;
    private List<GroupUserBean> relaList;       //该专家小组中的所有人员（包括领导和普通人员）
    private String groupLeadName;               //该专家小组领导的名称

    public List<GroupUserBean> getRelaList() {
        return relaList;
    }

    public String getGroupLeadName() {
        return groupLeadName;
    }

    public CloudCheckPanelBean setGroupLeadName(String groupLeadName) {
        this.groupLeadName = groupLeadName;
        return this;
    }

    public CloudCheckPanelBean setRelaList(List<GroupUserBean> relaList) {
        this.relaList = relaList;
        return this;
    }

    public String getExamType() {
        return examType;
    }

    public CloudCheckPanelBean setExamType(String examType) {
        this.examType = examType;
        return this;
    }

    public CloudCheckPanelsBean getG() {
        return g;
    }

    public CloudCheckPanelBean setG(CloudCheckPanelsBean g) {
        this.g = g;
        return this;
    }

    public String getSize() {
        return size;
    }

    public CloudCheckPanelBean setSize(String size) {
        this.size = size;
        return this;
    }
}
