/*
 * Parses a project search reply into a list of beans that carry only the enterprise id, project id
 * and project name. seachprojectByName reads the "projectlist" array and copies those three keys
 * from each element into a new bean.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 根据项目名 查询到项目的bean
 */
public class SearchProjectBean implements Serializable {

    String entId;
    String projectId;
    String projectName;

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * 根据项目名称查询到项目对象 list
     */
    public static ArrayList<SearchProjectBean> seachprojectByName(String jsonString){
        // Returns null when the text does not parse into an object or when JSONUtils finds no
        // "projectlist" array; an empty array gives an empty list.
        JSONObject jsonObject = JSONUtils.getJsonObject(jsonString);
        if(jsonObject==null){
            return null;
        }

        ArrayList<SearchProjectBean> projectArray = null ;
        JSONArray projectJsonArray = JSONUtils.getJsonArray(jsonObject,"projectlist");
        if(projectJsonArray!=null) {

            projectArray = new ArrayList<>();

            // Every exception in the loop is swallowed, so a bad element ends the scan and the
            // projects read before it are returned.
            try {
                for (int i = 0; i < projectJsonArray.length(); i++) {
                    JSONObject projectItemJson = projectJsonArray.getJSONObject(i);
                    SearchProjectBean searchProjectBean = new SearchProjectBean();

                    searchProjectBean.setEntId(JSONUtils.getJsonValue(projectItemJson,"entId"));
                    searchProjectBean.setProjectId(JSONUtils.getJsonValue(projectItemJson,"projectId"));
                    searchProjectBean.setProjectName(JSONUtils.getJsonValue(projectItemJson,"projectName"));

                    projectArray.add(searchProjectBean);

                }
            } catch (Exception e) {
            }
        }
        return projectArray;
    }

}
