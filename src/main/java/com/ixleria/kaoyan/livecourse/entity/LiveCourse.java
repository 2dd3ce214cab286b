/*
 * Gson model of the live-course list response. parseLiveCourse maps the JSON onto the nested
 * classes by field name. LiveCourseBean and LivesBean are both Serializable, so a course with its
 * list of sessions can be put into an Intent in one piece.
 */
package com.ixleria.kaoyan.livecourse.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 直播课程列表：服务器返回的整个应答 {code, obj:{data:[直播课程]}}
 */
public class LiveCourse {

    /**
     * Null when the response has no "obj" key, so callers must check it before reading data.
     */
    public ObjBean obj;

    public static class ObjBean {
        public List<LiveCourseBean> data;
    }

    /**
     * 直播课程（status: 0 未开播, 1 直播中, -1 已结束），作为 Intent 参数传递
     */
    public static class LiveCourseBean implements Serializable {
        /**
         * The private fields have no setters. Gson fills them by reflection, so their names must
         * stay equal to the JSON keys.
         */
        private String pic;
        private int status;
        private String beginTime;
        private int currNum;
        private int totalNum;
        private String groupName;
        private String teacherName;
        /**
         * The course's sessions. The list is serialized along with the course, which is why
         * LivesBean is Serializable too.
         */
        private List<LivesBean> lives;

        public String getPic() {
            return pic;
        }

        public int getStatus() {
            return status;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public int getCurrNum() {
            return currNum;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public List<LivesBean> getLives() {
            return lives;
        }

        /**
         * 课时
         */
        public static class LivesBean implements Serializable {
            private String liveId;
            private String name;
            private String dateTime;
            private String teacherName;
            /**
             * The shown code does not define the meaning of a session's status.
             */
            private int status;
            /**
             * Gson leaves this false when the key is missing.
             */
            private boolean canReplay;

            public String getLiveId() {
                return liveId;
            }

            public String getName() {
                return name;
            }

            public String getDateTime() {
                return dateTime;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public int getStatus() {
                return status;
            }

            public boolean isCanReplay() {
                return canReplay;
            }
        }
    }

    /**
     * A new Gson is built on each call. Malformed JSON throws Gson's JsonSyntaxException, and a
     * null or empty string gives null.
     */
    public static LiveCourse parseLiveCourse(String liveData) {
        return new Gson().fromJson(liveData, LiveCourse.class);
    }
}
