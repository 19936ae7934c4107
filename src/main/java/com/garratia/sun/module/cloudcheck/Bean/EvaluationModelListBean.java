/*
 * Holds a model id, a model name and a check flag, and getModelList builds a list of these from a
 * JSON reply. Unlike the other beans here, its setters return void and it is not Serializable.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class EvaluationModelListBean
{
    public String getModelId()
    {
        return modelId;
    }
    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }
    
    public String getModelName()
    {
        return modelName;
    }
    
    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }
    
    public boolean isCheck()
    {
        return isCheck;
    }
    
    /**
     * The getter is isCheck while the setter is setIsCheck; getModelList never sets the flag, so
     * parsed beans start unchecked.
     */
    public void setIsCheck(boolean isCheck)
    {
        this.isCheck = isCheck;
    }
    String modelId;
    String modelName;
    boolean isCheck;
    
    
    /**
     * Returns null when the text does not parse to a JSON object or has no modelList array;
     * otherwise one bean per element, e.g. {"modelList":[{"modelId":"7","modelName":"A"}]} gives
     * one bean with id 7 and name A.
     */
    public static ArrayList<EvaluationModelListBean> getModelList(String result)
    {
        JSONObject object = JSONUtils.getJsonObject(result);
        if (object == null)
            return null;
        JSONArray modeList = JSONUtils.getJsonArray(object, "modelList");
        ArrayList<EvaluationModelListBean> modeArrayList = null;
        if (modeList != null)
        {
            modeArrayList = new ArrayList<EvaluationModelListBean>();
            try
            {
                // If reading an element throws, the loop stops and the beans built so far are
                // still returned.
                for (int i = 0; i < modeList.length(); i++)
                {
                    JSONObject modeBean = modeList.getJSONObject(i);
                    EvaluationModelListBean bean = new EvaluationModelListBean();
                    bean.setModelId(JSONUtils.getJsonValue(modeBean, "modelId"));
                    bean.setModelName(JSONUtils.getJsonValue(modeBean, "modelName"));
                    modeArrayList.add(bean);
                }
            }
            catch (Exception e)
            {
            }
        }
        if (modeArrayList != null)
        {
            modeArrayList.trimToSize();
        }
        return modeArrayList;
    }
}
