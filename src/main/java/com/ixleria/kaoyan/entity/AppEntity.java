/*
 * Holds eight values describing an app release. They are fixed at construction and then read or
 * replaced through paired getters and setters, or directly, since every field is also public.
 * Nothing here validates, parses or relates the values; they are stored exactly as passed.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;

/**
 * Serializable works here because every field is an int or a String, and both are serializable. A
 * new field of a non-serializable type would make serializing an instance fail with
 * NotSerializableException.
 */
public class AppEntity implements Serializable {

    public int status;
    public String downloadPath;
    public String iconPath;
    public String description;
    /**
     * Kept as a String, so any version ordering has to parse it; plain String comparison would
     * rank "10" below "9".
     */
    public String sysVersion;
    public String appId;
    public String publishDate;
    public int forceUpdateStatus;

    public AppEntity(int status, String downloadPath, String iconPath, String description, String sysVersion, String appId, String publishDate, int forceUpdateStatus) {
        super();
        this.status = status;
        this.downloadPath = downloadPath;
        this.iconPath = iconPath;
        this.description = description;
        this.sysVersion = sysVersion;
        this.appId = appId;
        this.publishDate = publishDate;
        this.forceUpdateStatus = forceUpdateStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public int getForceUpdateStatus() {
        return forceUpdateStatus;
    }

    public void setForceUpdateStatus(int forceUpdateStatus) {
        this.forceUpdateStatus = forceUpdateStatus;
    }
}
