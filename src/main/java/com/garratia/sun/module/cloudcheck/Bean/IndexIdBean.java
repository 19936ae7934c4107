/*
 * A serializable id and name pair for an index, with setters that return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class IndexIdBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public IndexIdBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public IndexIdBean setName(String name) {
        this.name = name;
        return this;
    }
}
