/*
 * Holds an id, a name and personTypeList, a list of CheckTypeBean2 id and name pairs. Setters
 * return this for chaining, and the list is stored as given, so it stays null until set.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.List;

public class CheckTypeListBean2 implements Serializable {
    private String id;
    private String name;
    private List<CheckTypeBean2> personTypeList;

    public String getId() {
        return id;
    }

    public CheckTypeListBean2 setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CheckTypeListBean2 setName(String name) {
        this.name = name;
        return this;
    }

    public List<CheckTypeBean2> getPersonTypeList() {
        return personTypeList;
    }

    public CheckTypeListBean2 setPersonTypeList(List<CheckTypeBean2> personTypeList) {
        this.personTypeList = personTypeList;
        return this;
    }
}
