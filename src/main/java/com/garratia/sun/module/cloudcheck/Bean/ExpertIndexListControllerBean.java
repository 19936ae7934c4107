/*
 * A serializable record that links an id and a user id to an index and a model, each held as an id
 * and name pair.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class ExpertIndexListControllerBean implements Serializable {
    private String id;
    private String userId;
    private IndexIdBean indexId;    //: {"id":"491cdad2ec0379d5978ad1ff4c8b4ee0","name":"设备安全"}
    private ModelIdBean modelId;    //: {"id":"313bbf567242f6e77ce5542838dd901f","name":"工业企业安全性评估模型1"}

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this, so a bean can be filled in one chain, such as new
     * ExpertIndexListControllerBean().setId(a).setUserId(b).setIndexId(index).
     */
    public ExpertIndexListControllerBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ExpertIndexListControllerBean setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public IndexIdBean getIndexId() {
        return indexId;
    }

    public ExpertIndexListControllerBean setIndexId(IndexIdBean indexId) {
        this.indexId = indexId;
        return this;
    }

    public ModelIdBean getModelId() {
        return modelId;
    }

    public ExpertIndexListControllerBean setModelId(ModelIdBean modelId) {
        this.modelId = modelId;
        return this;
    }


}
