/*
 * Holds an id and a name plus a childSelected flag that starts false. Setters return this, so all
 * three values can be set in one chained call.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class CheckTypeBean implements Serializable {
    private String id;
    private String name;
    /**
     * Per-item selection state; CheckTypeListBean holds these items in comList next to its own
     * groupSelected flag.
     */
    private boolean childSelected;

    public boolean isChildSelected() {
        return childSelected;
    }

    public CheckTypeBean setChildSelected(boolean childSelected) {
        this.childSelected = childSelected;
        return this;
    }

    public String getId() {
        return id;
    }

    public CheckTypeBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CheckTypeBean setName(String name) {
        this.name = name;
        return this;
    }
}
