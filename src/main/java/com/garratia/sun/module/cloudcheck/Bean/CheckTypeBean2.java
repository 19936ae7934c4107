/*
 * A plain id and name pair, used as the element type of personTypeList and sonList in the list
 * beans; setters return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class CheckTypeBean2 implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public CheckTypeBean2 setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CheckTypeBean2 setName(String name) {
        this.name = name;
        return this;
    }
}
