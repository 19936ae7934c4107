/*
 * Groups a list of CloudCheckTasksContentBean entries under a name, with a groupSelected flag for
 * the group. Setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudCheckTaskBean implements Serializable {
    private String name;
    private List<CloudCheckTasksContentBean> items;
    private boolean groupSelected;

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public CloudCheckTaskBean setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
        return this;
    }

    public List<CloudCheckTasksContentBean> getItems() {
        return items;
    }

    public CloudCheckTaskBean setItems(List<CloudCheckTasksContentBean> items) {
        this.items = items;
        return this;
    }

    /**
     * Stores taskName itself as items, not a copy, so the caller's list and this bean see the same
     * changes.
     */
    public CloudCheckTaskBean(String indexName, ArrayList<CloudCheckTasksContentBean> taskName) {
        this.name = indexName;
        this.items = taskName;
    }

    /**
     * Leaves items null and groupSelected false until the setters are called.
     */
    public CloudCheckTaskBean() {
    }

    public String getName() {
        return name;
    }

    public CloudCheckTaskBean setName(String name) {
        this.name = name;
        return this;
    }
}
