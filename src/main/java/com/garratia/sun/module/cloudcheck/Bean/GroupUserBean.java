/*
 * A serializable record for a group member, with role name and user name. Whether the member is
 * group leader and whether the member has an index are both held as strings rather than booleans.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class GroupUserBean implements Serializable {
    private String roleName;
    private String userName;
    private String isGroupLeader;   //是否是组长
    private String isHaveIndex;//是否存在指标

    public String getIsHaveIndex() {
        return isHaveIndex;
    }

    /**
     * Returns this, so setters can be chained in one expression.
     */
    public GroupUserBean setIsHaveIndex(String isHaveIndex) {
        this.isHaveIndex = isHaveIndex;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public GroupUserBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public GroupUserBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getIsGroupLeader() {
        return isGroupLeader;
    }

    public GroupUserBean setIsGroupLeader(String isGroupLeader) {
        this.isGroupLeader = isGroupLeader;
        return this;
    }
}
