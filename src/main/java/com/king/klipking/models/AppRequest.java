package com.king.klipking.models;

/**
 * The body of every request: {"serviceRequest":{"params":{...}}}.
 */
public class AppRequest {

    private ServiceRequest serviceRequest;

    public void setServiceRequest(ServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
