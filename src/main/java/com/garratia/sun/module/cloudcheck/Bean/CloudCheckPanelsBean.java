/*
 * Holds a creation date, a name, an id and a state, all as raw strings; nothing here parses the
 * date or checks the state. Setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class CloudCheckPanelsBean implements Serializable {
    /**
     * Kept as text in the form it was set, so any comparison by date has to parse it first.
     */
    private String creatDate;
    private String name;
    private String id;
    private String state;

    public String getCreatDate() {
        return creatDate;
    }

    public CloudCheckPanelsBean setCreatDate(String creatDate) {
        this.creatDate = creatDate;
        return this;
    }

    public String getId() {
        return id;
    }

    public CloudCheckPanelsBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CloudCheckPanelsBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getState() {
        return state;
    }

    public CloudCheckPanelsBean setState(String state) {
        this.state = state;
        return this;
    }
}
