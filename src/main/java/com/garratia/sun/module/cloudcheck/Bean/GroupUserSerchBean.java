/*
 * A serializable record for a person in a group-user search, holding user name, person id and
 * person name.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class GroupUserSerchBean implements Serializable{
    private String userName;
    private String personId;
    private String personName;

    public String getPersonId() {
        return personId;
    }

    /**
     * Setters return this, so a result can be filled in one chained expression.
     */
    public GroupUserSerchBean setPersonId(String personId) {
        this.personId = personId;
        return this;
    }

    public String getPersonName() {
        return personName;
    }

    public GroupUserSerchBean setPersonName(String personName) {
        this.personName = personName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public GroupUserSerchBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
