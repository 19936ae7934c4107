/*
 * A serializable phrase entry with an objectId and a name, and a builder that turns the "list"
 * array of a JSON object into a list of these entries.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseBookBean implements Serializable{
    private String objectId;
    private String name;



    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Expects a non-null object. It never returns null: a missing "list" gives an empty list.
     */
    public static ArrayList<PhraseBookBean> getPhraseBookList(JSONObject jsonObject){
        ArrayList<PhraseBookBean> phraseBookBeanArrayList = new ArrayList<>();
        try {
            // getJSONArray throws when "list" is absent or is not an array, and the empty list is
            // returned.
            JSONArray phraseBookArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < phraseBookArray.length(); i++) {
                JSONObject phraseBookJson = phraseBookArray.getJSONObject(i);
                PhraseBookBean phraseBookBean = new PhraseBookBean();
                // getString throws for an entry lacking objectId or name. That stops the loop, so
                // the entries before it are returned and the rest are dropped.
                phraseBookBean.setObjectId(phraseBookJson.getString("objectId"));
                phraseBookBean.setName(phraseBookJson.getString("name"));
                phraseBookBeanArrayList.add(phraseBookBean);
            }
        } catch (JSONException e) {
        }
        return phraseBookBeanArrayList;
    }
}
