/*
 * Carries seven values about a protocol to be signed, set together by the one constructor and
 * afterwards read or changed one at a time through getters and setters. The fields are private, so
 * these accessors are the only way in; no value is checked or derived.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;

/**
 * Serializable holds because all fields are boolean or String.
 */
public class Protocol implements Serializable {

    /**
     * Read through isNeedSign rather than a get-prefixed getter, the usual form for a boolean
     * property.
     */
    private boolean needSign;
    private String name;
    private String userName;
    private String userCode;
    private String signURL;
    private String protocolId;
    private String memberProductId; //会员购买的功能id

    /**
     * Stores each argument as given; nulls are accepted and come back unchanged from the getters.
     */
    public Protocol(boolean needSign, String name, String userName, String userCode, String signURL, String protocolId, String memberProductId) {
        super();
        this.needSign = needSign;
        this.name = name;
        this.userName = userName;
        this.userCode = userCode;
        this.signURL = signURL;
        this.protocolId = protocolId;
        this.memberProductId = memberProductId;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSignURL() {
        return signURL;
    }

    public void setSignURL(String signURL) {
        this.signURL = signURL;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public String getMemberProductId() {
        return memberProductId;
    }

    public void setMemberProductId(String memberProductId) {
        this.memberProductId = memberProductId;
    }
}
