/*
 * A serializable child index, with id, name and a childSelected flag. Unlike the parent bean, its
 * sonIndexList is held as a single string rather than a list.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class ModleIndexListSonControllerBean implements Serializable {

    /**
     * Defaults to false; setChildSelected returns this for chaining.
     */
    private boolean childSelected;
    private String indexId;
    private String indexName;
    /**
     * A String, not a list, so any nested children arrive here as unparsed text.
     */
    private String sonIndexList;

    public boolean isChildSelected() {
        return childSelected;
    }

    public ModleIndexListSonControllerBean setChildSelected(boolean childSelected) {
        this.childSelected = childSelected;
        return this;
    }

    public String getIndexId() {
        return indexId;
    }

    public ModleIndexListSonControllerBean setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    public ModleIndexListSonControllerBean setIndexName(String indexName) {
        this.indexName = indexName;
        return this;
    }

    public String getSonIndexList() {
        return sonIndexList;
    }

    public ModleIndexListSonControllerBean setSonIndexList(String sonIndexList) {
        this.sonIndexList = sonIndexList;
        return this;
    }
}
