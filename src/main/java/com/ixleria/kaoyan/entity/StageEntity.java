/*
 * Represents one stage of a subject with its cache counts, size and selection flags, and orders
 * stages by stageId so lists of them can be sorted. Counts are kept as Strings; every value is set
 * through the constructor or setters without checks.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;

public class StageEntity implements Serializable, Comparable<StageEntity> {

    /**
     * Counts are Strings, so any arithmetic on them needs parsing by the caller; each starts at
     * "0" rather than null.
     */
    private String cacheingCount = "0";
    private String cacheFailedCount = "0";
    public String subjectId;
    public String stageId;
    private String hadCacheCount = "0";
    /**
     * Not set by the constructor, so it stays null until setFileSize is called.
     */
    private String fileSize;
    /**
     * Public as well as reachable through isChecked and setChecked, so it can be changed either
     * way.
     */
    public boolean isChecked; //设置单个存储页面的条目是否被选中
    private boolean isRecord; //判断是是否是上次播放记录
    private boolean isAutoPlayRecord; //判断是否自动播放上次的记录
    public String isNew;
    public String name;

    public StageEntity(String subjectId, String stageId, String isNew, String name) {
        super();
        this.subjectId = subjectId;
        this.stageId = stageId;
        this.isNew = isNew;
        this.name = name;
    }


    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getStageId() {
        return stageId;
    }


    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public boolean isAutoPlayRecord() {
        return isAutoPlayRecord;
    }

    public void setAutoPlayRecord(boolean isAutoPlayRecord) {
        this.isAutoPlayRecord = isAutoPlayRecord;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getHadCacheCount() {
        return hadCacheCount;
    }

    public void setHadCacheCount(String hadCacheCount) {
        this.hadCacheCount = hadCacheCount;
    }

    public String getCacheingCount() {
        return cacheingCount;
    }

    public void setCacheingCount(String cacheingCount) {
        this.cacheingCount = cacheingCount;
    }

    public String getCacheFailedCount() {
        return cacheFailedCount;
    }

    public void setCacheFailedCount(String cacheFailedCount) {
        this.cacheFailedCount = cacheFailedCount;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Compares stageId as text, not as a number: ids "1", "2", "10" sort to "1", "10", "2". A null
     * stageId on either side throws NullPointerException.
     */
    @Override
    public int compareTo(StageEntity arg0) {
        return this.getStageId().compareTo(arg0.getStageId());
    }
}
