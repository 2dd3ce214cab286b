/*
 * Carries the playback parameters for a course unit. parseSDKEntity builds it from a JSON string,
 * with Gson mapping keys onto the five fields by name. Absent keys leave a string field null and
 * providerType 0.
 */
package com.ixleria.kaoyan.livecourse.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class SDKEntity implements Serializable {

    private String customer;
    private String exStr;
    private String p;
    private String providerId;
    private int providerType;

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getExStr() {
        return exStr;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    /**
     * Builds a new Gson on each call. Malformed JSON makes fromJson throw JsonSyntaxException
     * rather than return a partial object.
     */
    public static SDKEntity parseSDKEntity(String sdkData) {
        Gson gson = new Gson();
        SDKEntity sdkEntity = gson.fromJson(sdkData, SDKEntity.class);
        return sdkEntity;
    }

    @Override
    public String toString() {
        // Prints all five fields, providerType first, with string values in single quotes.
        return "SDKEntity{" +
                "providerType=" + providerType +
                ", providerId='" + providerId + '\'' +
                ", customer='" + customer + '\'' +
                ", p='" + p + '\'' +
                ", exStr='" + exStr + '\'' +
                '}';
    }
}
