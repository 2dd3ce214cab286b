/*
 * Records one user's playback position in a stage: ids, a stage name, an int progress value, a
 * long update time and an int play state. PlayState names the three state codes, but playState is
 * a plain int, so callers convert with getValue when storing.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;

public class SubjectRecordEntity implements Serializable {

    private String user_id;
    private String subjectId;
    private String stageId;
    private String stageName;
    private String courseId;
    private int recordTime; //记录播放的进度
    private long recordUpdateTime; //记录最新的修改时间
    //0:未开始  1:正在播放  2:已播完
    private int playState;
    /**
     * getValue supplies the stored code; for example, PlayState.DONE.getValue() gives 2. There is
     * no lookup from an int back to a constant, and setPlayState accepts any int, including ones
     * outside 0 to 2.
     */
    public static enum PlayState {
        NOTPLAY (0),
        PLAYING (1),
        DONE (2);
        private final int value;

        private PlayState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };
    /**
     * recordUpdateTime is taken as passed; nothing here reads the clock or updates it when other
     * setters run.
     */
    public SubjectRecordEntity(String user_id, String subjectId, String stageId, String stageName, String courseId,
                               int recordTime, long recordUpdateTime, int playState) {
        super();
        this.user_id = user_id;
        this.subjectId = subjectId;
        this.stageId = stageId;
        this.stageName = stageName;
        this.courseId = courseId;
        this.recordTime = recordTime;
        this.recordUpdateTime = recordUpdateTime;
        this.playState = playState;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;

    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getRecordTime() {
        return recordTime;
    }

    /**
     * Changing recordTime does not touch recordUpdateTime; the two are set separately.
     */
    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public long getRecordUpdateTime() {
        return recordUpdateTime;
    }

    public void setRecordUpdateTime(long recordUpdateTime) {
        this.recordUpdateTime = recordUpdateTime;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
