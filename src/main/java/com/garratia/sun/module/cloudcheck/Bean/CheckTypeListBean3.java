/*
 * Same shape as CheckTypeListBean2, an id and a name over a list of CheckTypeBean2, but here the
 * list field is sonList. The list is stored by reference and stays null until setSonList runs.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.List;

public class CheckTypeListBean3 implements Serializable {
    private String id;
    private String name;
    private List<CheckTypeBean2> sonList;

    public String getId() {
        return id;
    }

    public CheckTypeListBean3 setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CheckTypeListBean3 setName(String name) {
        this.name = name;
        return this;
    }

    public List<CheckTypeBean2> getSonList() {
        return sonList;
    }

    public CheckTypeListBean3 setSonList(List<CheckTypeBean2> sonList) {
        this.sonList = sonList;
        return this;
    }
}
