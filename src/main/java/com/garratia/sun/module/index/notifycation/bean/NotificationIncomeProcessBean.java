/*
 * Describes an incoming-letter processing notification: a form id, a form URL and a list of
 * processing records. setFormRecord takes the records as a JSON array string and parses each
 * element into an IncomeProcessRecordList, which getFormRecord then returns.
 */
package com.garratia.sun.module.index.notifycation.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIncomeProcessBean extends NotificationParenrtBean {
    private String formExId;
    private String formExUrl;
    /**
     * Null until setFormRecord sees a non-empty array.
     */
    private ArrayList<IncomeProcessRecordList> formRecord;

    public void setFormExId(String formExId) {
        this.formExId = formExId;
    }

    /**
     * An empty array leaves formRecord unchanged, so it stays null if it was never filled, and a
     * non-empty array replaces any earlier list. The fresh list is assigned before the loop, so
     * when a later element lacks a key the JSONException is caught and the records parsed up to
     * then are kept.
     */
    public void setFormRecord(String JSONformRecord) {
        try {
            JSONArray jsonArray = new JSONArray(JSONformRecord);
            if (jsonArray.length() > 0) {
                formRecord = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    IncomeProcessRecordList incomeProcessRecordList = new IncomeProcessRecordList();
                    // Each element must be an object with id, date, user, description, entName and
                    // processType readable as strings; getString throws for a missing key.
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    incomeProcessRecordList.setId(id);
                    String date = object.getString("date");
                    incomeProcessRecordList.setDate(date);
                    String user = object.getString("user");
                    incomeProcessRecordList.setUser(user);
                    String description = object.getString("description");
                    incomeProcessRecordList.setDescription(description);
                    incomeProcessRecordList.setEntName(object.getString("entName"));
                    incomeProcessRecordList.setProcessType(object.getString("processType"));
                    formRecord.add(incomeProcessRecordList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFormExUrl(String formExUrl) {
        this.formExUrl = formExUrl;
    }

    public String getFormExId() {
        return formExId;
    }

    public ArrayList<IncomeProcessRecordList> getFormRecord() {
        return formRecord;
    }

    public String getFormExUrl() {
        return formExUrl;
    }

    /**
     * A non-static inner class, so each record holds a reference to the bean that created it; here
     * records are built only by setFormRecord.
     */
    public class IncomeProcessRecordList implements Serializable {
        private String id;
        private String date;
        private String user;
        private String description;
        private String entName;
        private String processType;

        public void setId(String id) {
            this.id = id;
        }

        public String getEntName() {
            return entName;
        }

        public void setEntName(String entName) {
            this.entName = entName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getProcessType() {
            return processType;
        }

        public void setProcessType(String processType) {
            this.processType = processType;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getUser() {
            return user;
        }

        public String getDescription() {
            return description;
        }
    }
}
