/*
 * A serializable name and url pair whose setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class PanelGroupBean implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public PanelGroupBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public PanelGroupBean setUrl(String url) {
        this.url = url;
        return this;
    }
}
