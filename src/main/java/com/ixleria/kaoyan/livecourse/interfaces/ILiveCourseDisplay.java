/*
 * View-side contract a list screen implements so a loader can replace or extend the course list
 * and switch between loading, empty, error and end-of-data states.
 */
package com.ixleria.kaoyan.livecourse.interfaces;

import com.ixleria.kaoyan.livecourse.entity.LiveCourse;

import java.util.List;

public interface ILiveCourseDisplay {
    public void updateListView(List<LiveCourse.LiveCourseBean> liveCourseList);
    public void loadMoreListView(List<LiveCourse.LiveCourseBean> liveCourseList);
    public void showLoadMore();
    public void stopLoadMore();
    public void showEmpty();
    public void showError();
    public void showNoMoreData();
}
