/*
 * Describes one subject with its status flags, learning position, counters and the list of its
 * stages as StageEntity objects. The constructor fills fifteen values; the three cache counts
 * start at "0", while fileSize and isChecked keep their defaults until their setters run. Every
 * value is stored as given and returned unchanged by its getter.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes stageList, so the list object must itself be
 * serializable; StageEntity already is.
 */
public class SubjectEntity implements Serializable {
    private String subjectId;
    /**
     * Status values such as available, expired, hasTry, isFinished and onLearning are Strings, not
     * booleans, so callers compare the text themselves.
     */
    private String available;
    private String courseId;
    private String expired;
    private String hasTry;
    private String isFinished;
    private String name;
    private String onLearning;
    private String onLearningDate;
    /**
     * Nothing here checks that this id matches a stageId in stageList.
     */
    private String onStageId;
    private String process;
    /**
     * Same String counters as in StageEntity, starting at "0"; no code here sums them from the
     * stages.
     */
    private String cacheingCount = "0";
    private String cacheFailedCount = "0";
    private String hadCacheCount = "0";
    /**
     * Not a constructor parameter, so a new instance starts with false.
     */
    private boolean isChecked; //设置单个存储页面的条目是否被选中
    private String fileSize;
    /**
     * May be null, since neither the constructor nor the setter checks it.
     */
    private List<StageEntity> stageList;
    /**
     * These counts arrive as Strings from the constructor and are never parsed here.
     */
    private String chapterCount;
    private String unitCount;
    private String classCount;

    /**
     * The parameter order differs from the field declarations: stageList comes after process, and
     * the cache fields are absent.
     */
    public SubjectEntity(String subjectId, String available, String courseId,
                         String expired, String hasTry, String isFinished, String name,
                         String onLearning, String onLearningDate, String onStageId,
                         String process, List<StageEntity> stageList, String chapterCount, String unitCount, String classCount) {
        super();
        this.subjectId = subjectId;
        this.available = available;
        this.courseId = courseId;
        this.expired = expired;
        this.hasTry = hasTry;
        this.isFinished = isFinished;
        this.name = name;
        this.onLearning = onLearning;
        this.onLearningDate = onLearningDate;
        this.onStageId = onStageId;
        this.process = process;
        // The list reference itself is kept, not a copy, so later changes the caller makes to that
        // list show up in this entity.
        this.stageList = stageList;
        this.chapterCount = chapterCount;
        this.unitCount = unitCount;
        this.classCount = classCount;
    }


    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getHasTry() {
        return hasTry;
    }

    public void setHasTry(String hasTry) {
        this.hasTry = hasTry;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnLearning() {
        return onLearning;
    }

    public void setOnLearning(String onLearning) {
        this.onLearning = onLearning;
    }

    public String getOnLearningDate() {
        return onLearningDate;
    }

    public void setOnLearningDate(String onLearningDate) {
        this.onLearningDate = onLearningDate;
    }

    public boolean isChecked() {
        return isChecked;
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

    public String getOnStageId() {
        return onStageId;
    }

    public void setOnStageId(String onStageId) {
        this.onStageId = onStageId;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    /**
     * Returns the stored list itself; adding or removing stages through it changes this entity,
     * and it is null if null was passed in.
     */
    public List<StageEntity> getStageList() {
        return stageList;
    }

    /**
     * Replaces the reference outright; the old list is not altered.
     */
    public void setStageList(List<StageEntity> stageList) {
        this.stageList = stageList;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(String unitCount) {
        this.unitCount = unitCount;
    }

    public String getClassCount() {
        return classCount;
    }

    public void setClassCount(String classCount) {
        this.classCount = classCount;
    }
}
