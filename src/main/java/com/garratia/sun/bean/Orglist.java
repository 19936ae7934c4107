/*
 * Organization node for a choice list. It extends ItemBean and routes ItemBean's id and name
 * accessors to its own orgId and orgName, so generic item code reads and writes the organization
 * fields. It also carries the staff under the organization and a chief flag.
 */
package com.garratia.sun.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

public class Orglist extends ItemBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list; the four-argument constructor and setUserlist replace it with the
     * caller's list as given, null included.
     */
    private List<Userlist> userlist = new ArrayList<Userlist>();// 该组织下人员信息
    private Integer isChief;// 是否主管
    private String orgId;// 单位ID
    private String orgName;// 单位名称


    /**
     * Passes everything to ItemBean; userlist keeps its empty default and isChief stays null.
     */
    public Orglist(String id, String name, String content, boolean isClick, List<floderBean> flist) {
        super(id, name, content, isClick, flist);
    }

    public Orglist(List<Userlist> userlist, Integer isChief, String orgId, String orgName) {
        super();
        this.userlist = userlist;
        this.isChief = isChief;
        this.orgId = orgId;
        this.orgName = orgName;
    }

    public List<Userlist> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<Userlist> userlist) {
        this.userlist = userlist;
    }

    public Integer getIsChief() {
        return isChief;
    }

    public void setIsChief(Integer isChief) {
        this.isChief = isChief;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public String getId() {
        return getOrgId();
    }

    @Override
    public void setId(String id) {
        setOrgId(id);
    }

    @Override
    public String getName() {
        return getOrgName();
    }

    @Override
    public void setName(String name) {
        setOrgName(name);
    }

}
