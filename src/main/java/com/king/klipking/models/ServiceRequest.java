package com.king.klipking.models;

import java.util.Map;

/**
 * The request parameters, sent as the "params" object.
 */
public class ServiceRequest {

    private Map<String, String> params;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
