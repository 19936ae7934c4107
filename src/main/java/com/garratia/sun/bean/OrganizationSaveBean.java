/*
 * Serializable wrapper around a list of address-book beans, kept as given; serializing succeeds
 * only if the list and its elements are serializable.
 */
package com.garratia.sun.bean;

import java.io.Serializable;
import java.util.List;

public class OrganizationSaveBean implements Serializable {

    private static final long serialVersionUID = 307582020L;

    public List<AddressBookBaseBean> getList() {
        return list;
    }

    private List<AddressBookBaseBean> list;

    public OrganizationSaveBean(List<AddressBookBaseBean> list) {
        super();
        this.list = list;
    }

}
