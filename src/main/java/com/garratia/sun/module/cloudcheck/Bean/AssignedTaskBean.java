/*
 * Holds a type, a model id and a model name as plain strings. Each setter returns the same
 * instance, so the fields can be filled in one chained expression, e.g. new
 * AssignedTaskBean().setType(t).setModelId(id).
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

public class AssignedTaskBean implements Serializable {
    private String type;
    private String modelId;
    private String modelName;

    public String getType() {
        return type;
    }

    public AssignedTaskBean setType(String type) {
        this.type = type;
        return this;
    }

    public String getModelId() {
        return modelId;
    }

    public AssignedTaskBean setModelId(String modelId) {
        this.modelId = modelId;
        return this;
    }

    public String getModelName() {
        return modelName;
    }

    public AssignedTaskBean setModelName(String modelName) {
        this.modelName = modelName;
        return this;
    }
}
