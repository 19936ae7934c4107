/*
 * A serializable parent index, with id, name and child index list, plus a groupSelected flag.
 * Together with the child beans' childSelected flags, it holds a two-level selection state.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModleIndexListControllerBean implements Serializable {
    /**
     * Not set by either constructor, so every new bean starts unselected.
     */
    private boolean groupSelected;

    /**
     * Stores the given list itself as sonIndexList, not a copy. Later changes made through the
     * caller's reference show up in this bean.
     */
    public ModleIndexListControllerBean(String indexId, String indexName, ArrayList<ModleIndexListSonControllerBean> sonIndexList) {
        this.indexId = indexId;
        this.indexName = indexName;
        this.sonIndexList = sonIndexList;
    }

    /**
     * Leaves all fields unset. Callers fill them through the chained setters.
     */
    public ModleIndexListControllerBean() {

    }

    private String indexId;
    private String indexName;
    /**
     * Declared as List, so the setter accepts any List, while the constructor takes an ArrayList.
     */
    private List<ModleIndexListSonControllerBean> sonIndexList;

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public ModleIndexListControllerBean setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
        return this;
    }


    public String getIndexId() {
        return indexId;
    }

    public ModleIndexListControllerBean setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    public ModleIndexListControllerBean setIndexName(String indexName) {
        this.indexName = indexName;
        return this;
    }

    public List<ModleIndexListSonControllerBean> getSonIndexList() {
        return sonIndexList;
    }

    public ModleIndexListControllerBean setSonIndexList(List<ModleIndexListSonControllerBean> sonIndexList) {
        this.sonIndexList = sonIndexList;
        return this;
    }
}
