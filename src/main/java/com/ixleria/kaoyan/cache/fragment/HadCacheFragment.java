/*
 * Lists the logged-in user's downloaded courses for one subject and stage as a three-level tree of
 * chapter, unit and course, and lets the user play or delete them. onCreateView builds the views
 * and calls getLocalDbData, which loads and prunes the tree on a worker thread and posts it
 * through mHandler to showData on the main thread. showData builds a fresh HadCacheTreeAdapter and
 * binds it. Clicking a level-3 leaf opens CachePlayActivity; long clicks and the clear button
 * confirm in a dialog, mark nodes checked and pass the adapter's selection to clearCache, which
 * deletes database rows and cache folders and then reloads through the same path. onAttach must
 * run first, since it supplies the ids and user that every later step reads.
 */
package com.ixleria.kaoyan.cache.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.downloader.dao.DownloadDAO;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.CacheManagerActivity;
import com.ixleria.kaoyan.cache.CachePlayActivity;
import com.ixleria.kaoyan.cache.adapter.HadCacheTreeAdapter;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.dialog.CleanCourseCacheDialogFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.FileSizeUtil;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已下载的视频
 */
public class HadCacheFragment extends Fragment implements View.OnClickListener,
        HadCacheTreeAdapter.OnAdapterSelectedListener {



    /**
     * Host activity, cast in onAttach; clearCache calls its showTitleCount after each round of
     * deletion.
     */
    private CacheManagerActivity activity;
    private ListView course_listview;
    /**
     * subjectId, stageId and stageName come from the fragment arguments and scope both the
     * database query and the extras sent to the player.
     */
    private String subjectId;
    private String stageId;
    private String stageName;
    private LinearLayout btn_clearcache;
    private TextView tv_cache_size;
    /**
     * Chapter list last delivered by mHandler; it is replaced wholesale on every reload and read
     * by showData and by the play intent.
     */
    private List<CourseNodeEntity> courseNodeList;
    /**
     * Rebuilt on every showData call; getLocalDbData reads its originalList to carry each
     * chapter's expand state into the next load, and a null value marks the first load.
     */
    private HadCacheTreeAdapter<CourseNodeEntity> mAdapter;
    /**
     * The host seen as CacheingFragment's listener; showData reports an empty tree through its
     * onNetError.
     */
    private CacheingFragment.OnSelectedListener onSelectedListener;
    private CourseNodeEntity currentNodeEntity;
    /**
     * The logged-in user, read once in onAttach; its id keys every query, deletion and cache path
     * in this class.
     */
    private UserEntity userEntity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts need the host to be a CacheManagerActivity that also implements
        // OnSelectedListener; the first throws a plain ClassCastException, the second is rethrown
        // with a readable message.
        this.activity = (CacheManagerActivity) activity;

        try {
            onSelectedListener = (CacheingFragment.OnSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
        }

        // getArguments must be non-null here, so the fragment has to be created with a Bundle
        // holding these three keys.
        Bundle arguments = getArguments();
        subjectId = arguments.getString("subjectId");
        stageId = arguments.getString("stageId");
        stageName = arguments.getString("stageName");
        userEntity = UserHelper.getInstance(getActivity()).getLoginedUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params on the root of ft_hadcache are not applied
        // against container.
        View view = inflater.inflate(R.layout.ft_hadcache, null);
        initUI(view);
        // Starts the asynchronous load; the list appears later, when mHandler delivers it.
        getLocalDbData();

        return view;
    }

    private void initUI(View view) {
        course_listview = (ListView) view.findViewById(R.id.course_listview);
        btn_clearcache = (LinearLayout) view.findViewById(R.id.btn_clearcache);
        btn_clearcache.setOnClickListener(this);
        tv_cache_size = (TextView) view.findViewById(R.id.tv_cache_size);
        // The size label starts hidden, and nothing in this class shows it again.
        tv_cache_size.setVisibility(View.GONE);
    }

    public void getLocalDbData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread and builds a new list; the handler message afterwards
                // hands it to the main thread, which replaces courseNodeList, so views are only
                // touched in showData. A null logged-in user fails here, off the main thread.
                List<CourseNodeEntity> courseNodeList = CourseHelper.getInstance(getActivity()).getDownloadedCourse(userEntity.getUser_id(),
                        subjectId, stageId, 5);
                // Pruning removes entries while iterating by index, so each removal is followed by
                // a decrement that revisits the same slot. For example, with [A, B] and A empty, i
                // becomes -1 after removing A, the loop's i++ returns it to 0, and B is checked
                // next.
                for (int i = 0; i < courseNodeList.size(); i++) {
                    CourseNodeEntity chapterNodeEntity = courseNodeList.get(i);
                    // Copies isExpand from the previous adapter's node with the same id, so a
                    // reload after deletion keeps chapters open or closed as the user left them;
                    // on the first load mAdapter is null and nothing is copied.
                    if (mAdapter != null) {
                        List<CourseNodeEntity> originalList = mAdapter.originalList;
                        if (originalList != null) {
                            for (int k = 0; k < originalList.size(); k++) {
                                CourseNodeEntity originalEnity = originalList.get(k);
                                if (originalEnity.getNodeId().equals(chapterNodeEntity.getNodeId())) {
                                    chapterNodeEntity.setExpand(originalEnity.isExpand);
                                }
                            }
                        }
                    }

                    // A unit with no course leaves is dropped, and a chapter is dropped when it
                    // had no units or all its units were dropped, so only branches ending in a
                    // downloaded course reach the tree.
                    if (chapterNodeEntity.getChildren() != null && chapterNodeEntity.getChildren().size() != 0) {
                        List<CourseNodeEntity> unitList = chapterNodeEntity.getChildren();
                        for (int j = 0; j < unitList.size(); j++) {
                            CourseNodeEntity unitNodeEntity = unitList.get(j);
                            if (unitNodeEntity.getChildren() == null || unitNodeEntity.getChildren().size() == 0) {
                                unitList.remove(unitNodeEntity);
                                j--;
                            }
                        }
                        if (unitList.size() == 0) {
                            courseNodeList.remove(chapterNodeEntity);
                            i--;
                        }
                    } else {
                        courseNodeList.remove(chapterNodeEntity);
                        i--;
                    }
                }
                // The handler does not check the what value of 0; the list travels as msg.obj.
                mHandler.obtainMessage(0, courseNodeList).sendToTarget();
            }
        }).start();

    }

    /**
     * Created during field initialisation without an explicit Looper, so it posts to the thread
     * constructing the fragment, normally the main thread, where showData may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unchecked cast; the only sender in this class puts a List<CourseNodeEntity> here.
            courseNodeList = (List<CourseNodeEntity>) msg.obj;
            showData();
        }
    };

    private void showData() {
        // A null or empty result goes to the else branch and is reported to the host, without
        // replacing the list view's adapter.
        if (!(courseNodeList == null || courseNodeList.size() == 0)) {
            for (int i = 0; i < courseNodeList.size(); i++) {
                // Only on the first build is every chapter expanded; later builds keep the states
                // copied in getLocalDbData.
                if (mAdapter == null) courseNodeList.get(i).setExpand(true);
            }
            try {
                // A new adapter replaces the old one on each load; if construction throws, the
                // stack trace is printed and setAdapter below receives whatever mAdapter held
                // before.
                mAdapter = new HadCacheTreeAdapter<CourseNodeEntity>(course_listview, getActivity(), courseNodeList, 3,
                        this, this);
                mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                    @Override
                    public void onClick(final CourseNodeEntity node, int position) {
                        // Only level-3 leaves, the courses, are playable; clicks on chapters and
                        // units do nothing in this listener.
                        if (node.isLeaf() && node.getLevel() == 3) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("courseID", node.getNodeId());
                            map.put("status", "offline");
                            // Logs an offline play event with the course id to Umeng analytics
                            // before launching.
                            MobclickAgent.onEvent(getActivity(), "kaoyan_Play", map);
                            currentNodeEntity = node;
                            int playState = node.getPlayState();
                            node.getRecordTime();
                            if (playState == CourseNodeEntity.PlayState.DONE.getValue()) {
                            }

                            // The player gets the full chapter list along with the clicked node,
                            // the user and the stage ids; the cast needs courseNodeList to be an
                            // ArrayList at runtime, or a ClassCastException ends the click.
                            Intent mIntent = new Intent(getActivity(), CachePlayActivity.class);
                            mIntent.putExtra("subjectId", subjectId);
                            mIntent.putExtra("stageId", stageId);
                            mIntent.putExtra("stageName", stageName);
                            mIntent.putExtra("node", node);
                            mIntent.putExtra("userEntity", userEntity);
                            mIntent.putExtra("courseNodeList", (ArrayList<CourseNodeEntity>) courseNodeList);
                            startActivityForResult(mIntent, 0);
                        }

                    }
                });
                mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

                    // 长按事件
                    @Override
                    public void onItemLongClick(final CourseNodeEntity node, int position) {
                        // A type "2" leaf removes one course; type "1" at level 1 removes a
                        // chapter and at level 2 a unit; other nodes get no dialog.
                        if (node.isLeaf() && node.getType().equals("2")) {// 课的删除
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {

                                        @Override
                                        public void doPositive() {
                                            // The node is checked only after the user confirms, so
                                            // cancelling leaves the selection unchanged;
                                            // clearCache then acts on whatever the adapter's
                                            // getSelected reports.
                                            node.setChecked(true);
                                            List<CourseNodeEntity> selected = mAdapter.getSelected();
                                            clearCache(selected);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });

                        } else if (node.getType().equals("1") && node.getLevel() == 1) {// 章的删除
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_chapter_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {

                                        @Override
                                        public void doPositive() {
                                            node.setChecked(true);
                                            // The loop dereferences each unit's children list; the
                                            // pruning in getLocalDbData keeps only units whose
                                            // list is non-empty.
                                            List<CourseNodeEntity> unitList = node.getChildren();
                                            for (int i = 0; i < unitList.size(); i++) {
                                                CourseNodeEntity unitCourse = unitList.get(i);
                                                unitCourse.setChecked(true);
                                                List<CourseNodeEntity> courseList = unitCourse.getChildren();
                                                for (int j = 0; j < courseList.size(); j++) {
                                                    CourseNodeEntity course = courseList.get(j);
                                                    course.setChecked(true);
                                                }
                                            }
                                            List<CourseNodeEntity> selected = mAdapter.getSelected();
                                            clearCache(selected);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });
                        } else if (node.getType().equals("1") && node.getLevel() == 2) {// 节点位的删除
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_unit_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {

                                        @Override
                                        public void doPositive() {
                                            node.setChecked(true);
                                            // Same marking as the chapter case, one level down:
                                            // the unit and each of its courses.
                                            List<CourseNodeEntity> courseList = node.getChildren();
                                            for (int i = 0; i < courseList.size(); i++) {
                                                CourseNodeEntity course = courseList.get(i);
                                                course.setChecked(true);
                                            }
                                            List<CourseNodeEntity> selected = mAdapter.getSelected();
                                            clearCache(selected);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            course_listview.setAdapter(mAdapter);
        } else {
            onSelectedListener.onNetError(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clear-all button: after confirmation every node is selected and deleted.
        if (v.getId() == R.id.btn_clearcache) {

            Utils.showCleanCourseFragment(getActivity(), R.string.clean_msg, false,
                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {

                        @Override
                        public void doPositive() {
                            // Before the first non-empty load no adapter exists, so confirming
                            // does nothing.
                            if (mAdapter == null) {
                                return;
                            }
                            mAdapter.selectAll(true);
                            List<CourseNodeEntity> selected = mAdapter.getSelected();
                            clearCache(selected);
                        }

                        @Override
                        public void doNegative() {

                        }
                    });
        }
    }

    /**
     * Works one selected entry at a time; an empty list still triggers the reload, the title
     * update and the success toast.
     */
    public void clearCache(List<CourseNodeEntity> selected) {
        for (int i = 0; i < selected.size(); i++) {
            CourseNodeEntity courseNodeEntity = selected.get(i);
            // Deletion uses each entry's own subject and stage ids, not this fragment's fields,
            // both for the rows and for the folder path.
            CourseHelper.getInstance(getActivity()).deleteByNodeId(userEntity.getUser_id(), courseNodeEntity.getSubjectId(),
                    courseNodeEntity.getStageId(), courseNodeEntity.getNodeId());

            // Called once per selected entry, with only the user id as argument.
            DownloadDAO.getInstance(getActivity()).delete(userEntity.getUser_id());
            CommonUtils.DeleteFolder(Utils.getCourseCacheDir(userEntity.getUser_id(), courseNodeEntity.getSubjectId(),
                    courseNodeEntity.getStageId(), courseNodeEntity.getNodeId()));

        }
        // The reload runs asynchronously, so the rebuilt tree arrives through mHandler after this
        // method, including the title update and toast, has returned.
        getLocalDbData();
        activity.showTitleCount();
        CustomToast.makeText(getActivity(), R.drawable.ic_right, "清除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sums the cache sizes of checked course leaves found under each chapter's units, skipping
     * null child lists. Unlike clearCache, it builds paths from this fragment's subjectId and
     * stageId. For example, two checked courses measuring 10 and 25 return 35, in whatever unit
     * getFileOrFilesSize reports.
     */
    public int getDeleteFileSize(List<CourseNodeEntity> list) {
        int totalsize = 0;
        for (int i = 0; i < list.size(); i++) {
            CourseNodeEntity chapterEntity = list.get(i);
            List<CourseNodeEntity> unitList = chapterEntity.getChildren();
            if (unitList != null) {
                for (int j = 0; j < unitList.size(); j++) {
                    CourseNodeEntity unitEntity = unitList.get(j);
                    List<CourseNodeEntity> courseList = unitEntity.getChildren();
                    if (courseList != null) {
                        for (int k = 0; k < courseList.size(); k++) {
                            CourseNodeEntity courseEntity = courseList.get(k);
                            if (courseEntity.isChecked()) {
                                int fileSize = FileSizeUtil.getFileOrFilesSize(Utils.getCourseCacheDir(userEntity.getUser_id(),
                                        subjectId,
                                        stageId, courseEntity.getNodeId()), 3);
                                totalsize = totalsize + fileSize;
                            }
                        }
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Selection callback required by OnAdapterSelectedListener; this fragment ignores the count.
     */
    @Override
    public void onSelectedCount(int count) {
    }
}
