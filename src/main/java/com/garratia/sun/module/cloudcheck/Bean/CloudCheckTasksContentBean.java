/*
 * Holds one content string and a childSelected flag that starts false, the per-entry selection
 * beneath CloudCheckTaskBean's groupSelected. Setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class CloudCheckTasksContentBean implements Serializable {
    private String content;
    private boolean childSelected;

    public boolean isChildSelected() {
        return childSelected;
    }

    public CloudCheckTasksContentBean setChildSelected(boolean childSelected) {
        this.childSelected = childSelected;
        return this;
    }

    public String getContent() {
        return content;
    }

    public CloudCheckTasksContentBean setContent(String content) {
        this.content = content;
        return this;
    }
}
