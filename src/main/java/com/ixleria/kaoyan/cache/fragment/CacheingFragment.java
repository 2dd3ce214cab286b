/*
 * Shows the in-progress cache tree (chapter, unit, video) for one user, subject and stage, keeps
 * it in step with the download service and sends pause, start and cancel commands to that service.
 * onAttach reads the arguments and registers the progress receiver. onCreateView builds the UI and
 * calls showLocalData, whose worker thread runs getLocalData to load and prune the tree from the
 * database. The tree is then either refetched through courseRequest when a video id is empty, or
 * handed through mHandler to showData, which rebuilds the adapter. Download broadcasts come back
 * through the DownloadProgressListener methods, which find the video by nodeId, update it, refresh
 * the list and write the new state to CourseHelper.
 */
package com.ixleria.kaoyan.cache.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.downloader.DownloadProgressBroadcastReceiver;
import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.dao.DownloadDAO;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.downloader.interfaces.DownloadProgressListener;
import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.CacheManagerActivity;
import com.ixleria.kaoyan.cache.adapter.CacheingTreeAdapter;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.dialog.CleanCourseCacheDialogFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetCourseTreeAsyncTask;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.FileSizeUtil;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class CacheingFragment extends Fragment implements DownloadProgressListener,
        CacheingTreeAdapter.OnAdapterSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ListView course_listview;
    private CacheManagerActivity activity;
    /**
     * Replaced by a new adapter on every successful showData run; getLocalData reads its
     * originalList so that chapter expand flags survive a rebuild.
     */
    public CacheingTreeAdapter<CourseNodeEntity> mAdapter; // Adapter
    /**
     * Three-level tree: chapters hold units and units hold videos. It is assigned on a worker
     * thread in getLocalData and read on the main thread by showData, getCourseNode and the
     * listener callbacks.
     */
    private List<CourseNodeEntity> courseNodeList;
    private TextView tv_cache_size;
    private LinearLayout btn_clearcache, btn_pauseall, btn_startall;
    private String subjectId;
    private String stageId;
    private String user_id;
    private DownloadProgressBroadcastReceiver broadcastReceiver;
    private OnSelectedListener onSelectedListener;
    /**
     * Set while getLocalData prunes the tree when any video lacks an id, and cleared again before
     * the refetch starts, so each load starts with it false.
     */
    private boolean hasNullVideoId;
    private String sid;
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; getLocalData sends it an empty message so that showData runs there
     * instead of on the loading thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showData();
        };
    };

    /**
     * The host activity must implement this; in this class only onNetError is called, with 1, when
     * the loaded tree is empty.
     */
    public interface OnSelectedListener {
        public void onSelected(String nodeId);

        public void onReTry();

        public void onNetError(int value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CacheManagerActivity, because clearCache, downloaded and
        // courseRequest call showTitleCount and logout on it; any other host fails here with a
        // ClassCastException.
        this.activity = (CacheManagerActivity) activity;
        try {
            onSelectedListener = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's name so a wrongly wired activity is easy to spot.
            throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
        }
        // The fragment must be created with arguments; a null bundle would fail on the next line.
        // Any key that is missing becomes null, and a null user_id stops courseRequest from
        // storing the fetched tree.
        Bundle args = getArguments();
        subjectId = args.getString("subjectId");
        stageId = args.getString("stageId");
        user_id = args.getString("user_id");
        sid = args.getString("sid");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixleria.downloader.state");
        // The receiver passes state broadcasts to the listener methods of this fragment; onDetach
        // unregisters it from the same activity.
        broadcastReceiver = new DownloadProgressBroadcastReceiver(this);
        // From API 33 a receiver must declare whether it is exported, so it is registered as not
        // exported. Older versions instead require the sender to hold a permission named after
        // this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); // 注册BroadCast Receiver
        } else {
            activity.registerReceiver(broadcastReceiver, intentFilter, activity.getPackageName() + ".permission.DOWNLOADER_STATE", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the layout's root are ignored and
        // the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.ft_cacheing, null);
        initUI(view);
        // Runs before any data is loaded, because it only reads the database.
        updateBtn();
        showLocalData();
        return view;
    }

    private void initUI(View view) {
        course_listview = (ListView) view.findViewById(R.id.course_listview);
        tv_cache_size = (TextView) view.findViewById(R.id.tv_cache_size);
        tv_cache_size.setVisibility(View.GONE);
        btn_pauseall = (LinearLayout) view.findViewById(R.id.btn_pauseall);
        btn_startall = (LinearLayout) view.findViewById(R.id.btn_startall);
        btn_clearcache = (LinearLayout) view.findViewById(R.id.btn_clearcache);
        btn_pauseall.setOnClickListener(this);
        btn_startall.setOnClickListener(this);
        btn_clearcache.setOnClickListener(this);
    }

    /**
     * Exactly one of pause-all and start-all is visible: pause-all while the database reports a
     * running download for this user, subject and stage, start-all otherwise.
     */
    private void updateBtn() {
        boolean hasDownloading = CourseHelper.getInstance(getActivity()).hasDownloading(user_id, subjectId, stageId);
        if (hasDownloading) {
            btn_pauseall.setVisibility(View.VISIBLE);
            btn_startall.setVisibility(View.GONE);
        } else {
            btn_pauseall.setVisibility(View.GONE);
            btn_startall.setVisibility(View.VISIBLE);
        }
    }

    // 从数据库中获取离线缓存数据
    public void showLocalData() {
        // The database read runs off the main thread. Any exception is printed and swallowed, so a
        // failed load leaves the previous tree and list on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLocalData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从数据库中获取课程列表数据，并根据条件，移除冗余数据项
     */
    private void getLocalData() {
        // Each level is pruned in place. After a remove the index is stepped back one, so the
        // element that slides into the freed slot is still visited.
        List<CourseNodeEntity> courseNodeList = CourseHelper.getInstance(getActivity()).getDowloadingList(user_id, subjectId, stageId);
        for (int i = 0; i < courseNodeList.size(); i++) {
            CourseNodeEntity chapterNodeEntity = courseNodeList.get(i);
            // 保留原有的展开状态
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

            // A chapter with no units is dropped. Example: in [A(empty), B], A is removed, i goes
            // from 0 to -1 and then back to 0, so B is checked at index 0.
            if (chapterNodeEntity.getChildren() == null || chapterNodeEntity.getChildren().size() == 0) {
                courseNodeList.remove(chapterNodeEntity);
                i--;
            } else {
                List<CourseNodeEntity> unitList = chapterNodeEntity.getChildren();
                for (int j = 0; j < unitList.size(); j++) {
                    CourseNodeEntity unitNodeEntity = unitList.get(j);
                    // A unit with no videos is dropped. Removing index 0 leaves j at -1, which the
                    // j >= 0 guard below must skip before the next get(j).
                    if (unitNodeEntity.getChildren() == null || unitNodeEntity.getChildren().size() == 0) {
                        // 如果子集为空，则移除该集合
                        unitList.remove(unitNodeEntity);
                        j--;
                    }

                    // 判断每个视频的videoId是否有空值
                    // 如果有空值，则需要获取在线数据
                    if (j >= 0) {
                        // After a removal at j > 0, get(j) reads the preceding unit, which has
                        // already passed the check, so its videos are scanned a second time.
                        List<CourseNodeEntity> videoList = unitList.get(j).getChildren();
                        for (int m = 0; m < videoList.size(); m++) {
                            CourseNodeEntity videoNodeEntity = videoList.get(m);
                            if (StringUtils.isEmpty(videoNodeEntity.getVideoId())) {
                                hasNullVideoId = true;
                                LogUtil.i("=====", "videoId有空值，需要刷新");
                                // The break only ends the scan of this unit's videos; the pruning
                                // of the remaining units and chapters goes on.
                                break;
                            }
                        }
                    }

                }
                // 如果遍历结束后列表为空，则该节点为多余节点，移除该节点，i--
                if (unitList.size() == 0) {
                    courseNodeList.remove(chapterNodeEntity);
                    i--;
                }
            }
        }

        // After this point every remaining chapter and unit has at least one child, so showData,
        // getCourseNode and the long-click handlers walk the tree without null or empty checks.
        this.courseNodeList = courseNodeList;
        // A missing video id sends the whole tree back to the server instead of drawing it. On
        // success courseRequest stores the result and runs getLocalData again, and that run
        // decides again whether to draw or refetch.
        if (hasNullVideoId) {
            hasNullVideoId = false;
            // 重新调用获取章节列表，取得空值
            courseRequest(null);
        } else {
            // The redraw is passed to mHandler because showData touches views and must run on the
            // handler's thread.
            mHandler.sendEmptyMessage(0);
        }
    }

    // 初始化数据
    public void showData() {
        // On an empty tree the host is told through onNetError(1), and the adapter and list are
        // left as they were.
        if (courseNodeList == null || courseNodeList.size() == 0) {
            onSelectedListener.onNetError(1);
        } else {
            // Every chapter is expanded on the first build; later rebuilds keep the flags
            // getLocalData copied.
            for (int i = 0; i < courseNodeList.size(); i++) {
                // mAdapter is null only before the first successful build, so only that first
                // build forces every chapter open.
                if (mAdapter == null) courseNodeList.get(i).setExpand(true);
            }
            try {
                mAdapter = new CacheingTreeAdapter<CourseNodeEntity>(course_listview, getActivity(), courseNodeList, 3, this, this);
                mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                    @Override
                    public void onClick(CourseNodeEntity node, int position) {
                        // Only leaf nodes of type "2" react to a click; the same test marks
                        // downloadable items in stopDownload, stopAllForTest and startAll.
                        if (node.isLeaf() && node.getType().equals("2")) {
                            int courseDownloadState = CourseHelper.getInstance(getActivity()).getCourseDownloadState(
                                    user_id, subjectId, stageId, node.getNodeId());
                            // State 3 goes straight to videoFilesRequest without checking the
                            // network, because startDownLoad turns a stored state 3 into a pause.
                            if (courseDownloadState == 3) {
                                videoFilesRequest(node);
                            } else {
                                int netWorkType = NetUtil.getNetWorkType(getActivity());
                                // Network type 4 starts at once and type 0 shows the no-network
                                // toast. Any other type looks up the user's getOnlyWifiDownload
                                // setting: when it is 1 the item is paused and a warning is shown,
                                // otherwise the download starts.
                                if (4 == netWorkType) {
                                    videoFilesRequest(node);
                                } else if (netWorkType == 0) {
                                    Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT).show();
                                } else {
                                    int checkNotWifiDown = SettingHelper.getInstance(getActivity()).getOnlyWifiDownload(user_id);
                                    if (checkNotWifiDown == 1) {
                                        stopDownload(node);
                                        CustomToast.makeText(getActivity(), R.drawable.ic_tanhao,
                                                R.string.cache_notwifi_msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        videoFilesRequest(node);
                                    }
                                }
                            }

                        }
                    }
                });
                // A long press clears three kinds of item: a video leaf, a level-1 node of type
                // "1" or a level-2 node of type "1". Each confirmed case marks the node, and for
                // the node types every descendant too, as checked, then clears whatever
                // mAdapter.getSelected() returns.
                mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

                    @Override
                    public void onItemLongClick(final CourseNodeEntity node, int position) {
                        if (node.isLeaf() && node.getType().equals("2")) {
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
                                        @Override
                                        public void doPositive() {
                                            node.setChecked(true);
                                            List<CourseNodeEntity> dataList = mAdapter.getSelected();
                                            clearCache(dataList);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });

                        } else if (node.getType().equals("1") && node.getLevel() == 1) {
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_chapter_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
                                        @Override
                                        public void doPositive() {
                                            // The nested loops rely on the pruning in
                                            // getLocalData, which leaves every chapter and unit
                                            // with a non-null, non-empty child list.
                                            node.setChecked(true);
                                            List<CourseNodeEntity> unitList = node.getChildren();
                                            for (int i = 0; i < unitList.size(); i++) {
                                                CourseNodeEntity unitCourse = unitList.get(i);
                                                unitCourse.setChecked(true);
                                                List<CourseNodeEntity> courseList = unitCourse.getChildren();
                                                for (int j = 0; j < courseList.size(); j++) {
                                                    CourseNodeEntity courseNodeEntity = courseList.get(j);
                                                    courseNodeEntity.setChecked(true);
                                                }
                                            }
                                            List<CourseNodeEntity> dataList = mAdapter.getSelected();
                                            clearCache(dataList);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });
                        } else if (node.getType().equals("1") && node.getLevel() == 2) {
                            Utils.showCleanCourseFragment(getActivity(), R.string.clean_unit_msg, false,
                                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
                                        @Override
                                        public void doPositive() {
                                            // Only the unit and its own videos are checked, so the
                                            // rest of the chapter stays cached.
                                            node.setChecked(true);
                                            List<CourseNodeEntity> courseList = node.getChildren();
                                            for (int i = 0; i < courseList.size(); i++) {
                                                CourseNodeEntity courseNodeEntity = courseList.get(i);
                                                courseNodeEntity.setChecked(true);
                                            }
                                            List<CourseNodeEntity> dataList = mAdapter.getSelected();
                                            clearCache(dataList);
                                        }

                                        @Override
                                        public void doNegative() {

                                        }
                                    });
                        }
                    }
                });
            } catch (Exception e) {
                // If building the adapter throws, the error is only printed and setAdapter below
                // receives the previous adapter, or null on the first build.
                e.printStackTrace();
            }
            course_listview.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pauseall) {
            // The buttons are swapped locally without re-reading the database.
            stopAllForTest();
            btn_pauseall.setVisibility(View.GONE);
            btn_startall.setVisibility(View.VISIBLE);
        }
        if (v.getId() == R.id.btn_startall) {
            int netWorkType = NetUtil.getNetWorkType(getActivity());
            // The same network rules as a single-item click apply: type 4 starts, type 0 shows a
            // toast, and any other type depends on the only-WiFi setting.
            if (4 == netWorkType) {
                startAll();
                btn_pauseall.setVisibility(View.VISIBLE);
                btn_startall.setVisibility(View.GONE);
            } else if (netWorkType == 0) {
                Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT).show();
            } else {
                int checkNotWifiDown = SettingHelper.getInstance(getActivity()).getOnlyWifiDownload(user_id);
                // With the setting on, every item is paused instead and the buttons keep their
                // current state.
                if (checkNotWifiDown == 1) {
                    stopAllForTest();
                    CustomToast.makeText(getActivity(), R.drawable.ic_tanhao, R.string.cache_notwifi_msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    startAll();
                    btn_pauseall.setVisibility(View.VISIBLE);
                    btn_startall.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.btn_clearcache) {
            // 確認是否清除
            Utils.showCleanCourseFragment(getActivity(), R.string.clean_msg, false,
                    new CleanCourseCacheDialogFragment.CleanCourseCacheDialogListener() {
                @Override
                public void doPositive() {

                    // Before the first tree is built there is nothing to select, so confirming
                    // does nothing.
                    if (mAdapter == null) {
                        return;
                    }
                    // Everything in the tree is selected so that getSelected returns every node
                    // and the whole cache is cleared.
                    mAdapter.selectAll(true);
                    List<CourseNodeEntity> dataList = mAdapter.getSelected();
                    clearCache(dataList);
                }

                @Override
                public void doNegative() {

                }
            });
        }
    }

    /**
     * 
     * 取消下载任务
     * 
     */
    public void cancelDownload(CourseNodeEntity courseNodeEntity) {
        // The service receives flag 9 both inside the info object and as the intent extra, with no
        // URL or cache directory; progress and count are taken from the node.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId, stageId,
                courseNodeEntity.getNodeId(), courseNodeEntity.getVideoId(), 9,
                null, courseNodeEntity.getDownloadProgress(), courseNodeEntity.getDownloadCount(), 0, null, null);
        intent.putExtra("DownLoadCourseInfo", downLoadCourseInfo);
        intent.putExtra("flag", 9);
        getActivity().startService(intent);
    }

    /**
     * Each item is cancelled in the service, removed from CourseHelper and from DownloadDAO, and
     * its cache folder is deleted. Subject and stage come from the node itself, not from the
     * fragment's fields. Even an empty list reloads the tree and shows the success toast.
     */
    public void clearCache(List<CourseNodeEntity> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            CourseNodeEntity courseNodeEntity = dataList.get(i);
            // 取消下载并删除数据库
            cancelDownload(courseNodeEntity);
            CourseHelper.getInstance(getActivity()).deleteByNodeId(user_id, courseNodeEntity.getSubjectId(),
                    courseNodeEntity.getStageId(), courseNodeEntity.getNodeId());
            // 删除下载记录
            DownloadDAO.getInstance(getActivity()).delete(user_id);
            CommonUtils.DeleteFolder(Utils.getCourseCacheDir(user_id, courseNodeEntity.getSubjectId(),
                    courseNodeEntity.getStageId(), courseNodeEntity.getNodeId()));
        }
        // 重新显示数据
        showLocalData();
        activity.showTitleCount();
        CustomToast.makeText(getActivity(), R.drawable.ic_right, "清除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the first video matching the node's id from each unit. It neither prunes emptied units
     * nor refreshes the adapter, and courseNodeList must be non-null.
     */
    public void removeDeleteCourse(CourseNodeEntity node) {
        for (int i = 0; i < courseNodeList.size(); i++) {
            CourseNodeEntity chapterCourseEntity = courseNodeList.get(i);
            List<CourseNodeEntity> unitCourseList = chapterCourseEntity.getChildren();
            if (unitCourseList != null) {
                for (int j = 0; j < unitCourseList.size(); j++) {
                    CourseNodeEntity unitCourseEntity = unitCourseList.get(j);
                    List<CourseNodeEntity> courseList = unitCourseEntity.getChildren();
                    if (courseList != null) {
                        for (int k = 0; k < courseList.size(); k++) {
                            CourseNodeEntity courseNodeEntity = courseList.get(k);
                            if (courseNodeEntity.getNodeId().equals(node.getNodeId())) {
                                courseList.remove(courseNodeEntity);
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    // 获取视频地址验证
    public void videoFilesRequest(CourseNodeEntity node) {
        // Without a videoId, the tree is fetched again first. Once the refreshed data is stored,
        // courseRequest calls back into this method with the reloaded node when it has a videoId.
        if (StringUtils.isEmpty(node.getVideoId())) {
            // 执行刷新
            courseRequest(node);
        } else {
            // startDownLoad decides from the stored state whether this tap starts, resumes or
            // pauses the item.
            startDownLoad(node);
            // Waits 500 ms off the main thread, then recomputes the buttons from the database on
            // the UI thread, but only if the fragment is still visible.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isVisible()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBtn();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drives the adapter's select-all from a checkbox and enables the clear button only while
        // at least one node is selected.
        mAdapter.selectAll(isChecked);
        int size = mAdapter.getSelected().size();
        if (size > 0) {
            btn_clearcache.setEnabled(true);
        } else {
            btn_clearcache.setEnabled(false);
        }
    }

    public void onSelectAll(boolean select) {
    }

    /**
     * The adapter calls this with its current selection count, since this fragment is passed to it
     * as the selection listener in showData.
     */
    @Override
    public void onSelectedCount(int count) {
        if (count > 0) {
            btn_clearcache.setEnabled(true);
        } else {
            btn_clearcache.setEnabled(false);
        }
    }

    /**
     * Turns a tap into a command for DownloadService, choosing the flag from the state stored for
     * this node in CourseHelper. The query is by user, subject and nodeId only. State changes are
     * made on the queried copy; this method writes nothing to the database itself.
     */
    public void startDownLoad(CourseNodeEntity nodeEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        // The video goes into a per-node cache folder under the file name nodeId + ".m3u8"; for
        // nodeId "a1" that is "a1.m3u8".
        String cache_dir = Utils.getVideoCacheDir(user_id, subjectId, stageId, nodeEntity.getNodeId());
        // Any stored state other than 3, 4, 5, 6 and 7, such as 2 written by downloadStart, leaves
        // the flag at 0 and the state unchanged.
        int flag = 0;
        CourseNodeEntity courseNodeEntity = CourseHelper.getInstance(getActivity()).query(user_id, subjectId, nodeEntity.getNodeId());
        DownLoadCourseInfo downLoadCourseInfo = null;
        // 如果之前该条记录已经存在
        if (courseNodeEntity != null) {
            int state = courseNodeEntity.getDownloadState();
            if (state == 3) {
                // 下载中 -> 暂停
                courseNodeEntity.setDownloadState(4);
                flag = 4;
            } else if (state == 6) {
                // 等待中 -> 暂停
                courseNodeEntity.setDownloadState(4);
                flag = 4;
            } else if (state == 4) {
                // 暂停 -> 等待下载
                courseNodeEntity.setDownloadState(6);
                flag = 6;
            } else if (state == 7) {
                // 失败 -> 等待下载
                flag = 6;
                courseNodeEntity.setDownloadState(6);
            } else if (state == 5) {
                Toast.makeText(getActivity(), "已下载完成", Toast.LENGTH_SHORT).show();
                // A finished item only shows a toast, and no intent is sent.
                return; // 下载完成直接返回
            }
            // The video id and progress come from the stored record, while the URL comes from the
            // tapped node.
            downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId, stageId, nodeEntity.getNodeId(),
                    courseNodeEntity.getVideoId(), flag, nodeEntity.getVideoUrl(),
                    courseNodeEntity.getDownloadProgress(), courseNodeEntity.getDownloadCount(), 0, cache_dir,
                    nodeEntity.getNodeId() + ".m3u8");
        } else {
            // A node with no record is started with zero progress and count.
            flag = 6; // 启动下载
            downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId, stageId, nodeEntity.getNodeId(),
                    nodeEntity.getVideoId(), 6, nodeEntity.getVideoUrl(), 0, 0, 0,
                    cache_dir, nodeEntity.getNodeId() + ".m3u8");
        }

        intent.putExtra("DownLoadCourseInfo", downLoadCourseInfo);
        intent.putExtra("flag", flag);
        getActivity().startService(intent);
    }

    /**
     * 
     * 暂停下载
     * 
     */
    private void stopDownload(CourseNodeEntity courseNodeEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        String cache_dir = Utils.getVideoCacheDir(user_id, subjectId, stageId, courseNodeEntity.getNodeId());
        // Nodes that are not video leaves are ignored without sending anything.
        if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
            DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId, stageId,
                    courseNodeEntity.getNodeId(), courseNodeEntity.getVideoId(), 4,
                    null, courseNodeEntity.getDownloadProgress(), courseNodeEntity.getDownloadCount(), 0,
                    cache_dir, courseNodeEntity.getNodeId() + ".m3u8");
            intent.putExtra("DownLoadCourseInfo", downLoadCourseInfo);
            intent.putExtra("flag", 4);
            getActivity().startService(intent);
        }
    }

    /**
     * 
     * 停止所有下载任务
     * 
     */
    private void stopAll() {
        // Sends flag 8 with no list, whereas stopAllForTest sends flag 8 together with an explicit
        // list of items.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        intent.putExtra("flag", 8);
        getActivity().startService(intent);
    }

    // 全部暂停
    public void stopAllForTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        if (mAdapter != null) {
            mAdapter.selectAll(true);
            List<CourseNodeEntity> dataList = mAdapter.getSelected();
            ArrayList<DownLoadCourseInfo> courseInfoList = new ArrayList<DownLoadCourseInfo>();
            for (int i = 0; i < dataList.size(); i++) {
                CourseNodeEntity courseNodeEntity = dataList.get(i);
                String cache_dir = Utils
                        .getVideoCacheDir(user_id, subjectId, stageId, courseNodeEntity.getNodeId());
                if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
                    DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId,
                            stageId, courseNodeEntity.getNodeId(), courseNodeEntity.getVideoId(),
                            4, null, courseNodeEntity.getDownloadProgress(),
                            courseNodeEntity.getDownloadCount(), 0, cache_dir,
                            courseNodeEntity.getNodeId() + ".m3u8");
                    courseInfoList.add(downLoadCourseInfo);
                }
            }

            intent.putExtra("DownLoadCourseInfoList", courseInfoList);
            intent.putExtra("flag", 8);
            getActivity().startService(intent);
            mAdapter.selectAll(false);
        }
    }

    // 全部开始
    public void startAll() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        if (mAdapter != null) {
            mAdapter.selectAll(true);
            List<CourseNodeEntity> dataList = mAdapter.getSelected();
            ArrayList<DownLoadCourseInfo> courseInfoList = new ArrayList<DownLoadCourseInfo>();
            for (int i = 0; i < dataList.size(); i++) {
                CourseNodeEntity courseNodeEntity = dataList.get(i);
                String cache_dir = Utils
                        .getVideoCacheDir(user_id, subjectId, stageId, courseNodeEntity.getNodeId());
                if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
                    DownLoadCourseInfo downLoadCourseInfo = new DownLoadCourseInfo(user_id, sid, subjectId,
                            stageId, courseNodeEntity.getNodeId(), courseNodeEntity.getVideoId(),
                            6, null, courseNodeEntity.getDownloadProgress(),
                            courseNodeEntity.getDownloadCount(), 0, cache_dir,
                            courseNodeEntity.getNodeId() + ".m3u8");
                    courseInfoList.add(downLoadCourseInfo);
                }
            }

            intent.putExtra("DownLoadCourseInfoList", courseInfoList);
            intent.putExtra("flag", 11);
            getActivity().startService(intent);
            mAdapter.selectAll(false);
        }
    }

    /**
     * Pauses by URL alone, with flag 4 and no info object.
     */
    public void stopDownload(String m3u8Url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownloadService.class);
        intent.putExtra("flag", 4);
        intent.putExtra("url", m3u8Url);
        getActivity().startService(intent);
    }

    /**
     * 获取当前节点
     * 
     * @param nodeId
     * @return
     */
    public CourseNodeEntity getCourseNode(String nodeId) {
        if (courseNodeList != null) {
            for (int i = 0; i < courseNodeList.size(); i++) {
                CourseNodeEntity chapterEntity = courseNodeList.get(i);
                // 单元下所有课程
                List<CourseNodeEntity> unitList = chapterEntity.getChildren();
                for (int j = 0; j < unitList.size(); j++) {
                    CourseNodeEntity unitCourseNodeEntity = unitList.get(j);
                    // 单元下的所有课程
                    List<CourseNodeEntity> courseList = unitCourseNodeEntity.getChildren();
                    for (int k = 0; k < courseList.size(); k++) {
                        CourseNodeEntity entity = courseList.get(k);
                        // 课程的处理逻辑
                        if (entity.getNodeId().equals(nodeId)) {
                            return entity;
                        }
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        getActivity().unregisterReceiver(broadcastReceiver); // 取消注册
    }

    @Override
    public void downloadStart(String subjectId, String nodeId, String downloadUrl, int downloadProgress, int downloadCount) {
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadState(2);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // 同步数据库中数据
            CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                    String.valueOf(downloadProgress), String.valueOf(2), downloadCount);
        }
    }

    @Override
    public void downloading(String subjectId, String nodeId, String downloadUrl, int downloadProgress, int downloadCount) {
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            // A lower progress than the one already shown does not move the local bar back, but
            // the reported value is still written. Example: shown 40, reported 35: the UI keeps 40
            // while the database gets 35.
            if (downloadProgress >= courseNodeEntity.getDownloadProgress()) {
                courseNodeEntity.setDownloadProgress(downloadProgress);
                courseNodeEntity.setDownloadState(3);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // 同步数据库中数据
                CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                        String.valueOf(downloadProgress), String.valueOf(3), downloadCount);
            } else {
                courseNodeEntity.setDownloadState(3);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // 同步数据库中数据
                CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                        String.valueOf(downloadProgress), String.valueOf(3), downloadCount);
            }
        }
    }

    @Override
    public void downloadPause(String subjectId, String nodeId, String downloadUrl, int downloadProgress, int downloadCount) {
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadState(4);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // 同步数据库中数据
            CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                    String.valueOf(downloadProgress), String.valueOf(4), downloadCount);
        }
    }

    @Override
    public void downloadWait(String subjectId, String nodeId, String downloadUrl, int downloadProgress,
            int downloadCount) {
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadState(6);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // 同步数据库中数据
            CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                    String.valueOf(downloadProgress), String.valueOf(6), downloadCount);
        }
    }

    @Override
    public void downloaded(String subjectId, String nodeId, String downloadUrl, int downloadProgress, int downloadCount) {
        // Unlike the other callbacks, this one also stores the count and reloads the tree, so the
        // finished item can leave the list, and then updates the activity's title count.
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadState(5);
            courseNodeEntity.setDownloadCount(downloadCount);
            // 同步数据库中数据
            CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                    String.valueOf(downloadProgress), String.valueOf(5), downloadCount);
            showLocalData();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            activity.showTitleCount();
        }
    }

    @Override
    public void downloadFailed(String subjectId, String nodeId, String downloadUrl, int downloadProgress, int downloadCount) {
        // Only the state changes locally; the reported progress is written to the database but not
        // shown.
        CourseNodeEntity courseNodeEntity = getCourseNode(nodeId);
        if (courseNodeEntity != null) {
            courseNodeEntity.setDownloadState(7);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // 同步数据库中数据
            CourseHelper.getInstance(getActivity()).updateCourseDownloadState(user_id, subjectId, nodeId,
                    String.valueOf(downloadProgress), String.valueOf(7), downloadCount);
        }
    }

    /**
     * Adds up the cache folder sizes of the checked videos under the given chapters, measured with
     * FileSizeUtil in mode 3 and summed into an int. Paths use the fragment's subjectId and
     * stageId.
     */
    public int getDeleteFileSize(List<CourseNodeEntity> list) {
        int totalsize = 0;
        for (int i = 0; i < list.size(); i++) {
            CourseNodeEntity nodeEntity = list.get(i);
            List<CourseNodeEntity> unitList = nodeEntity.getChildren();
            if (unitList != null) {
                for (int j = 0; j < unitList.size(); j++) {
                    List<CourseNodeEntity> courseList = unitList.get(j).getChildren();
                    if (courseList != null) {
                        for (int k = 0; k < courseList.size(); k++) {
                            CourseNodeEntity courseEntity = courseList.get(k);
                            if (courseEntity.isChecked()) {
                                int fileSize = FileSizeUtil.getFileOrFilesSize(
                                        Utils.getCourseCacheDir(user_id, subjectId, stageId,
                                                courseEntity.getNodeId()), 3);
                                totalsize += fileSize;
                            }
                        }
                    }
                }
            }
        }
        return totalsize;
    }

    private void pauseDownloadingTask() {
    }

    /**
     * 从服务器获取课程列表信息
     */
    public void courseRequest(final CourseNodeEntity node) {
        new GetCourseTreeAsyncTask(getActivity(), subjectId, sid, stageId, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                final List<CourseNodeEntity> netList = (List<CourseNodeEntity>) object;
                // With no user_id the fetched tree is neither stored nor shown.
                if (user_id != null) {
                    // 更新cache数据
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            CourseHelper.getInstance(getActivity()).insertList(user_id, netList);
                            // Runs synchronously on this thread, so courseNodeList is already
                            // replaced when getCourseNode looks up the fresh node below; the
                            // reload may itself start another refresh or post a redraw.
                            getLocalData();

                            if (node != null) {
                                final CourseNodeEntity freshNode = getCourseNode(node.getNodeId());
                                if (freshNode != null && !StringUtils.isEmpty(freshNode.getVideoId())) {
                                    // Posted to mHandler so that startDownLoad and the later
                                    // button update start from the handler's thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoFilesRequest(freshNode);
                                        }
                                    });
                                }
                            }

                        }
                    }).start();
                }
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                // An invalid session logs the user out. Other failures show a toast only when a
                // tap started the request; a background refresh fails silently and leaves the tree
                // undrawn.
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    activity.logout(true);
                } else {
                    if (node != null) {
                        Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
