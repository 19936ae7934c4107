/*
 * Groups a list of CheckTypeBean items under an id and a name, with a groupSelected flag for the
 * group as a whole. Setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckTypeListBean implements Serializable {
    private String id;
    private String name;
    private List<CheckTypeBean> comList;
    private boolean groupSelected;

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public CheckTypeListBean setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
        return this;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes made through sonIndexList
     * also show in getComList.
     */
    public CheckTypeListBean(String indexId, String indexName, ArrayList<CheckTypeBean> sonIndexList) {
        this.id = indexId;
        this.name = indexName;
        this.comList = sonIndexList;
    }

    /**
     * Leaves comList null until setComList is called, so code that iterates it must check for null
     * first.
     */
    public CheckTypeListBean() {
    }

    public String getId() {
        return id;
    }

    public CheckTypeListBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CheckTypeListBean setName(String name) {
        this.name = name;
        return this;
    }

    public List<CheckTypeBean> getComList() {
        return comList;
    }

    public CheckTypeListBean setComList(List<CheckTypeBean> comList) {
        this.comList = comList;
        return this;
    }
}
