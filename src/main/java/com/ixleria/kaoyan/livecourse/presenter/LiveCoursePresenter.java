/*
 * Loads the live course list page by page for a display: requestData starts a
 * LiveGetCourseAsyncTask, and its callback pushes the results into the ILiveCourseDisplay,
 * replacing the list on refresh and appending to it on load more. mPageNo holds the page the next
 * load more will ask for. mIsLoading stays true from the start of a request until either callback
 * runs.
 */
package com.ixleria.kaoyan.livecourse.presenter;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.livecourse.LiveCourseFragment;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.ixleria.kaoyan.livecourse.interfaces.ILiveCourseDisplay;
import com.ixleria.kaoyan.livecourse.task.LiveGetCourseAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.ConstantsUtils;

public class LiveCoursePresenter {
    public static final int PAGE_SIZE = 32;//每页条数

    private ILiveCourseDisplay mUi;
    private BaseActivity mContext;
    /**
     * Starts at 2 because a refresh always asks for page 1. For example, a refresh loads page 1, a
     * load more then asks for page 2, and a successful load more moves this to 3.
     */
    private int mPageNo = 2;//请求页码
    public boolean mIsLoading = false; //(主要用于加载更多时)是否正在请求服务器获取数据

    public LiveCoursePresenter(ILiveCourseDisplay present, LiveCourseFragment liveCourseFragment) {
        this.mUi = present;
        // The fragment must be attached to a BaseActivity here, because the cast needs it and this
        // context is later used for logout and for the task.
        mContext = (BaseActivity) liveCourseFragment.getActivity();
    }

    /**
     * 请求数据
     *
     * @param isLoadMore 是否是加载更多
     * @param isLoading  是否显示加载对话框
     * @param sid        用户身份id
     * @param seasonId   直播季节id
     */
    public synchronized void requestData(final boolean isLoadMore, boolean isLoading, String sid, String seasonId) {
        mIsLoading = true;
        int pageNum = 1;
        if (isLoadMore) {
            mUi.showLoadMore();
            // A refresh never shows the load-more indicator and always asks for page 1.
            pageNum = mPageNo;
        }
        new LiveGetCourseAsyncTask(mContext, sid, seasonId, String.valueOf(pageNum), String.valueOf(PAGE_SIZE),
                isLoading, new BaseAsyncTask.AsyncTaskCallBack<LiveCourse>() {

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                mIsLoading = false;
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    mContext.logout(true);
                }
                mUi.stopLoadMore();
                mUi.showError();

            }

            @Override
            public void onAsyncTaskSucces(LiveCourse liveCourse) {
                mIsLoading = false;
                // A null response, a null obj or an empty data list all fall to the else branch,
                // which shows no more data or an empty list instead of updating.
                if (liveCourse != null && (liveCourse == null || liveCourse.obj != null)
                        && (liveCourse == null || liveCourse.obj == null || liveCourse.obj.data.size() != 0)) {
                    if (isLoadMore) {
                        // Only a non-empty load more advances the page. A failed or empty one
                        // leaves mPageNo unchanged, so the same page is asked for next time.
                        mPageNo++;
                        mUi.stopLoadMore();
                        mUi.loadMoreListView(liveCourse.obj.data);
                    } else {
                        mPageNo = 2;
                        mUi.updateListView(liveCourse.obj.data);
                    }
                } else {
                    if (isLoadMore) {
                        mUi.showNoMoreData();
                    } else {
                        mUi.showEmpty();
                    }
                }
            }
        });
    }


}
