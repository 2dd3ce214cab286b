/*
 * Shows one stage's course tree in a ListView, lets the user tick lessons for offline caching, and
 * sends start or pause commands to DownloadService. On every resume it fetches the tree with
 * GetCourseTreeAsyncTask. On success the list is saved to CourseHelper on one thread, and another
 * thread reads each node's stored download state. mHandler then builds the tree adapter on the
 * Looper of the thread that constructed the fragment. The host must be a CacheSelectActivity that
 * also implements OnCacheSelectedListener; it receives selection counts, select-all state, the
 * network result and logout calls.
 */
package com.ixleria.kaoyan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.adapter.CacheSelectTreeAdapter;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.home.CacheSelectActivity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetCourseTreeAsyncTask;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.List;

/**
 * Registers itself as the adapter's selection listener so that counts from the tree are forwarded
 * to the activity.
 */
public class CacheSelectFragment extends Fragment implements CacheSelectTreeAdapter.OnAdapterSelectedListener{
    private ListView course_listview;
    /**
     * stageId comes from the "nodeId" argument. It is both the root requested from the server and
     * the stage key for cache paths and stored download states.
     */
    private String subjectId, stageId,userId,sid;
    public interface OnCacheSelectedListener {
        void onCacheSelectCount(int count);
        void onSelected(String selectValue);
        void onNetError();
        void onNetSuccess();
        void onReTry();
    }

    private OnCacheSelectedListener onSelectedListener;
    /**
     * Holds the same object as onSelectedListener, cast to the concrete activity type for logout
     * and onSelectAll.
     */
    private CacheSelectActivity activity;
    public CacheSelectTreeAdapter<CourseNodeEntity> mAdapter;
    /**
     * Stays null until the first successful fetch and is replaced on each later one. The
     * background threads, the handler and getCourseNode all read it.
     */
    private List<CourseNodeEntity> courseNodeList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws for a host that is not a CacheSelectActivity, before the listener check
        // below runs.
        this.activity = (CacheSelectActivity) activity;
        try {
            onSelectedListener = (OnCacheSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectedListener");
        }
        // There is no null check, so creating the fragment without an arguments Bundle fails here.
        Bundle bundle = getArguments();
        stageId = bundle.getString("nodeId");
        subjectId = bundle.getString("subjectId");
        userId = bundle.getString("userId");
        sid = bundle.getString("sid");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_play_course, null);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        course_listview = (ListView) view.findViewById(R.id.course_listview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the tree and builds a new
        // adapter from the fresh list.
        courseRequest(stageId);
    }


    public void courseRequest(String nodeId) {
        new GetCourseTreeAsyncTask(getActivity(), subjectId, sid, nodeId, new
                BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                courseNodeList = (List<CourseNodeEntity>) object;
                // The list is cached to the database only when a user id is known. The insert runs
                // on its own thread, and showCourse does not wait for it.
                if (userId != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CourseHelper.getInstance(CacheSelectFragment.this.getActivity())
                                    .insertList(userId, courseNodeList);
                        }
                    }).start();
                }
                showCourse();
            }

            @Override
            public void onAsyncTaskFailure(Throwable arg0, int errorNo, String strMsg) {
                // An invalid session logs the user out instead of reporting a network error.
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    activity.logout(true);
                }else {
                    onSelectedListener.onNetError();
                }

            }
        });
    }

    public void showCourse(){
        // With no list loaded nothing is posted, so the handler never builds an adapter.
        if (null != courseNodeList){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each state is looked up by user, subject, stage and node id and written into
                    // the entity, so the adapter can draw it.
                    for (int i = 0; i < courseNodeList.size(); i++) {
                        CourseNodeEntity courseNodeEntity = courseNodeList.get(i);
                        int state = CourseHelper.getInstance(activity)
                                .getCourseDownloadState(userId, subjectId, stageId, courseNodeEntity.getNodeId());
                        courseNodeEntity.setDownloadState(state);
                    }
                    // The message's content is ignored; the handler only needs the signal and
                    // reads courseNodeList directly.
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                mAdapter = new CacheSelectTreeAdapter<>(course_listview, getActivity(), courseNodeList, 3,CacheSelectFragment.this);


                mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                    @Override
                    public void onClick(CourseNodeEntity node, int position) {
                        // Only level-3 nodes toggle. node.getParent().getParent() requires every
                        // such node to have both a parent and a grandparent.
                        if (node.getLevel() == 3){
                            boolean isChecked = node.isChecked();
                            node.setChecked(!isChecked);
                            // Unticking clears both ancestors and the activity's select-all,
                            // because a group cannot be fully selected while one child is off.
                            if (!node.isChecked()){
                                node.getParent().setChecked(false);
                                node.getParent().getParent().setChecked(false);
                                activity.onSelectAll(false);
                            }else{
                                // Ticking propagates upward. For example, ticking the last
                                // unticked of three siblings makes isSelectedAll true, which ticks
                                // the parent. The grandparent is ticked only if all its children
                                // are ticked, and select-all only if the whole courseNodeList
                                // passes isSelectedAll.
                                List<CourseNodeEntity> list2 = node.getParent().getChildren();
                                boolean result2 = mAdapter.isSelectedAll(list2);
                                if (result2)node.getParent().setChecked(true);
                                List<CourseNodeEntity> list3 = node.getParent().getParent().getChildren();
                                boolean result3 = mAdapter.isSelectedAll(list3);
                                if (result3)node.getParent().getParent().setChecked(true);
                                boolean resultAll = mAdapter.isSelectedAll(courseNodeList);
                                if (resultAll)activity.onSelectAll(true);
                            }
                            // The reported count is the size of the adapter's selected list after
                            // the change.
                            onSelectedCount(mAdapter.getSelected().size());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Success is reported only if the adapter was built without an exception.
                // Otherwise a network error is reported and setAdapter is skipped.
                onSelectedListener.onNetSuccess();
            }catch (Exception e){
                e.printStackTrace();
                onSelectedListener.onNetError();
                return;
            }
            // Reached only when the try block finished without an exception.
            course_listview.setAdapter(mAdapter);
        }
    };

    public void startDownLoad(CourseNodeEntity courseNodeEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        DownLoadCourseInfo downLoadCourseInfo = null;
        int state = 0;
        // Each node gets its own cache directory keyed by user, subject, stage and node. The
        // playlist file name is the node id plus ".m3u8".
        String cache_url = Utils.getVideoCacheDir(userId, subjectId, stageId,courseNodeEntity.getNodeId());

        CourseNodeEntity courseNode = CourseHelper.getInstance(getActivity())
                .query(userId, subjectId, courseNodeEntity.getNodeId());
        // The stored row decides the toggle: 3 or 6 becomes 4 (pause), and 4 or 7 becomes 6 (add).
        // For example, a stored 4 sends flag 6. A stored 5 only shows a toast and sends nothing.
        // Any other value leaves state 0 and sends flag 0.
        if (null != courseNode){
            int downloadState = courseNode.getDownloadState();
            if (downloadState == 3) {
                //暂停下载
                state = 4;
                courseNode.setDownloadState(4);
            }else if(downloadState == 6)
            {
                state = 4;
                courseNode.setDownloadState(4);

            }else if(downloadState == 4)
            {
                courseNode.setDownloadState(6);
                state = 6;
            }else if (downloadState == 7)
            {
                state = 6;
                courseNode.setDownloadState(6);
            }else if (downloadState == 5){
                Toast.makeText(getActivity(), "已下载完成", Toast.LENGTH_SHORT).show();
                return;
            }

            // A request built from a stored row carries its saved progress and count, so the
            // service receives where the download stood.
            downLoadCourseInfo = new DownLoadCourseInfo(userId,sid,
                    subjectId ,stageId,
                    courseNodeEntity.getNodeId(),
                    courseNodeEntity.getVideoId(),
                    state,courseNodeEntity.getVideoUrl(),
                    courseNode.getDownloadProgress(),
                    courseNode.getDownloadCount(), 0, cache_url, courseNodeEntity.getNodeId()
                    + ".m3u8");
        }else {
            // With no stored row, a new download is added from zero progress. The in-memory node
            // is marked 6 and inserted, so the next call finds a row.
            state = 6;
            downLoadCourseInfo = new DownLoadCourseInfo(userId,sid,
                    subjectId, stageId,
                    courseNodeEntity.getNodeId(),
                    courseNodeEntity.getVideoId(),
                    6,courseNodeEntity.getVideoUrl(),
                    0, 0, 0, cache_url, courseNodeEntity.getNodeId()
                    + ".m3u8");
            // getCourseNode returns null when the id is not in courseNodeList.
            CourseNodeEntity node = getCourseNode(courseNodeEntity.getNodeId());
            node.setDownloadState(6);
            CourseHelper.getInstance(getActivity()).insert(userId,node);
        }
        /**
         *  flag下载标识 4 暂停下载  6添加下载
         */
        intent.putExtra("DownLoadCourseInfo", downLoadCourseInfo);
        intent.putExtra("flag", state);
        getActivity().startService(intent);
    }

    /**
     * Queues a node in the paused state (flag 4) with zero progress, without reading any stored
     * row first, and inserts the in-memory node with state 4.
     */
    public void addDownloadToPause(CourseNodeEntity courseNodeEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        String cache_url = Utils.getVideoCacheDir(userId, subjectId, stageId,courseNodeEntity.getNodeId());
        DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(userId,sid,
                subjectId, stageId,
                courseNodeEntity.getNodeId(),
                courseNodeEntity.getVideoId(),
                4,courseNodeEntity.getVideoUrl(),
                0, 0, 0, cache_url, courseNodeEntity.getNodeId()
                + ".m3u8");
        //保存暂停到数据库
        CourseNodeEntity node = getCourseNode(courseNodeEntity.getNodeId());
        node.setDownloadState(4);
        CourseHelper.getInstance(getActivity()).insert(userId, node);

        /**
         *  flag下载标识 4 暂停下载  6添加下载
         */
        intent.putExtra("DownLoadCourseInfo", downLoadCourseInfo);
        intent.putExtra("flag", 4);
        getActivity().startService(intent);
    }
    /**
     * Sends only flag 4 and the given string under "url"; no DownLoadCourseInfo is attached.
     */
    public void stopDownload(String courseNodeEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        intent.putExtra("flag", 4);
        intent.putExtra("url", courseNodeEntity);
        getActivity().startService(intent);
    }
    /**
     * Linear search that returns the first node whose id equals nodeId, or null if none matches.
     * courseNodeList must already be loaded.
     */
    public CourseNodeEntity getCourseNode(String nodeId) {
        for (int i = 0; i < courseNodeList.size(); i++) {
            CourseNodeEntity courseNodeEntity = courseNodeList.get(i);
            if (courseNodeEntity.getNodeId().equals(nodeId)){
                return courseNodeEntity;
            }
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSelectedCount(int count) {
        onSelectedListener.onCacheSelectCount(count);
    }
}
