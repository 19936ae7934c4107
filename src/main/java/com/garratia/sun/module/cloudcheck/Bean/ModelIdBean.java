/*
 * A serializable id and name pair for a model, with setters that return this for chaining.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class ModelIdBean implements Serializable{
    private String id;//:"313bbf567242f6e77ce5542838dd901f",
    private String name;//:"工业企业安全性评估模型1"

    public String getId() {
        return id;
    }

    public ModelIdBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ModelIdBean setName(String name) {
        this.name = name;
        return this;
    }
}
