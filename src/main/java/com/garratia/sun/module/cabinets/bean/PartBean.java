/*
 * A serializable bean for one participating organization: its type id and name, company name, the
 * org id used as fromOrgId in list requests, and an optional nested list of the same type that
 * CabinetsUtil.PartAdapter shows as rows.
 */
package com.garratia.sun.module.cabinets.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PartBean implements Serializable {
	private String orgTypeId;
	private String companyName;
	/**
	 * When non-null, PartAdapter prefixes it in parentheses: type "A" with company "B" shows
	 * "(A)B".
	 */
	private String orgTypeName;
	private String fromOrgId;
	/**
	 * Rows for PartAdapter; it must be non-null before that adapter counts rows.
	 */
	private ArrayList<PartBean> partArray;

    public String getFromOrgId() {
        return fromOrgId;
    }

    public void setFromOrgId(String fromOrgId) {
        this.fromOrgId = fromOrgId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public String getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(String orgTypeId) {
        this.orgTypeId = orgTypeId;
    }
    public String getOrgTypeName() {
        return orgTypeName;
    }

    public void setOrgTypeName(String orgTypeName) {
        this.orgTypeName = orgTypeName;
    }

    public ArrayList<PartBean> getPartArray() {
        return partArray;
    }

    public void setPartArray(ArrayList<PartBean> partArray) {
        this.partArray = partArray;
    }
}
