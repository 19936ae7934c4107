/*
 * Holds an id, a name and a type as strings, with no checks, so unset fields stay null. Setters
 * return this so calls can be chained, and the class is Serializable.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class AssignedTaskBean1 implements Serializable {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public AssignedTaskBean1 setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public AssignedTaskBean1 setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public AssignedTaskBean1 setType(String type) {
        this.type = type;
        return this;
    }
}
