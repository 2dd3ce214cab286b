/*
 * Plays downloaded videos from their local cache paths. It starts from the node, user and course
 * tree passed in the intent. The three-level tree is flattened into nodeList so previous, next and
 * completion can step to the neighbouring leaf of type "2". Progress is written as a subject
 * record in onPause and before every switch.
 */
package com.ixleria.kaoyan.cache;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.SubjectRecordHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.SubjectRecordEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.PlayerBaseActivity;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;

/**
 * 缓存播放页面
 */
public class CachePlayActivity extends PlayerBaseActivity implements PlayerBaseActivity.OnPlayControlListener {

    /**
     * courseNodeList is the tree as received; nodeList holds only its third-level nodes, in tree
     * order.
     */
    private ArrayList<CourseNodeEntity> courseNodeList;
    private ArrayList<CourseNodeEntity> nodeList;

    private UserEntity userEntity;
    /**
     * Current video: it is replaced by playPrevious and playNext and used for both the file path
     * and the progress record.
     */
    private CourseNodeEntity selectedCourseEntity;// 选中的视频节点信息

    private String subjectId;
    private String stageId;
    private String stageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantsUtils.addActivity(this);
        setPlayControlListener(this);

        setOfflineFullScreen(true);
        // Playback starts inside init before nodeList is built; nodeList is only needed once the
        // user navigates.
        init();
        getAllVideoNode();
    }

    /**
     * 初始化播放
     */
    private void init() {
        subjectId = getIntent().getStringExtra("subjectId");
        stageId = getIntent().getStringExtra("stageId");
        stageName = getIntent().getStringExtra("stageName");

        selectedCourseEntity = (CourseNodeEntity) getIntent().getSerializableExtra("node");
        userEntity = (UserEntity) getIntent().getSerializableExtra("userEntity");
        courseNodeList = (ArrayList<CourseNodeEntity>) getIntent().getSerializableExtra("courseNodeList");

        // Uses getPath rather than getLocalPath, so no download-state check is made before
        // playing.
        String path = CacheUtils.getPath(userEntity.getUser_id(), subjectId, stageId, selectedCourseEntity.getNodeId());
        startPlay(Uri.parse(path), selectedCourseEntity.getName(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMaxSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause records the position whenever the player leaves the foreground.
        saveProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantsUtils.removeActivity(this);
    }

    public void saveProgressForLocal() {
    }

    /**
     * 报读科目记录
     */
    private void saveProgressForSubject() {
        // Each save builds a fresh record with the current player position and time, marked as
        // playing.
        int currentTime = mVV.getCurrentPosition();
        long record_update_time = System.currentTimeMillis();
        SubjectRecordEntity recordEntity = new SubjectRecordEntity(userEntity.getUser_id(), subjectId, stageId, stageName,
                selectedCourseEntity.getNodeId(), currentTime, record_update_time,
                SubjectRecordEntity.PlayState.PLAYING.getValue());
        SubjectRecordHelper.getInstance(this).insert(recordEntity);
    }

    /**
     * 保存该条课程记录
     */
    public void saveProgress() {
        saveProgressForLocal();
        saveProgressForSubject();
    }

    /**
     * 获得所有视频节点信息
     */
    private void getAllVideoNode() {
        // Takes exactly the third level, in order. Example: 2 chapters, each with 2 units of 3
        // nodes, give 12 entries, chapter one's first.
        nodeList = new ArrayList<CourseNodeEntity>();
        for (int i = 0; i < courseNodeList.size(); i++) {
            CourseNodeEntity chapter = courseNodeList.get(i);
            for (int j = 0; j < chapter.getChildren().size(); j++) {
                CourseNodeEntity unit = (CourseNodeEntity) chapter.getChildren().get(j);
                for (int k = 0; k < unit.getChildren().size(); k++) {
                    CourseNodeEntity node = (CourseNodeEntity) unit.getChildren().get(k);
                    nodeList.add(node);
                }
            }
        }
    }

    @Override
    public void onPreviousVideo() {
        // Progress is saved before selectedCourseEntity changes, so the record belongs to the
        // video being left.
        saveProgress();
        playPrevious();
    }

    @Override
    public void onNextVideo() {
        saveProgress();
        playNext();
    }

    @Override
    public void onPauseVideo() {

    }

    @Override
    public void onStartVideo() {
        restorePlay();
    }

    /**
     * Finishing a video advances automatically. After the last one, only the toast appears.
     */
    @Override
    public void onCompletion() {
        saveProgress();
        playNext();
    }

    /**
     * 播放上一个视频
     */
    private void playPrevious() {
        // Finds the current video among leaf type-"2" nodes, then scans backwards for the nearest
        // such node. Example: [a(2), b(other), c(2, current)] skips b and plays a. If nothing is
        // found, the first-course toast is shown.
        for (int i = 0; i < nodeList.size(); i++) {
            CourseNodeEntity node = nodeList.get(i);
            if (node.isLeaf() && node.getType().equals("2")) {
                if (node.getNodeId().equals(selectedCourseEntity.getNodeId())) {
                    for (int j = i - 1; j > -1; j--) {
                        CourseNodeEntity unitNode = nodeList.get(j);
                        if (unitNode.isLeaf() && unitNode.getType().equals("2")) {
                            selectedCourseEntity = unitNode;
                            String video_path = CacheUtils.getPath(userEntity.getUser_id(),
                                    subjectId, stageId, selectedCourseEntity.getNodeId());
                            startPlay(Uri.parse(video_path), selectedCourseEntity.getName(), 0);
                            return;
                        }
                    }
                    break;
                }
            }
        }
        // 没有更多就 toast 提示
        Toast.makeText(this, R.string.first_course, Toast.LENGTH_SHORT).show();
    }

    /**
     * 播放下一个视频
     */
    private void playNext() {
        // Mirror of playPrevious scanning forwards. If the current node is last or not found, the
        // loop falls through to the last-course toast.
        for (int i = 0; i < nodeList.size(); i++) {
            CourseNodeEntity node = nodeList.get(i);
            if (node.isLeaf() && node.getType().equals("2")) {
                if (node.getNodeId().equals(selectedCourseEntity.getNodeId())) {
                    for (int j = i + 1; j < nodeList.size(); j++) {
                        CourseNodeEntity unitNode = nodeList.get(j);
                        if (unitNode.isLeaf() && unitNode.getType().equals("2")) {
                            selectedCourseEntity = unitNode;
                            String video_path = CacheUtils.getPath(userEntity.getUser_id(),
                                    subjectId, stageId, selectedCourseEntity.getNodeId());
                            startPlay(Uri.parse(video_path), selectedCourseEntity.getName(), 0);
                            return;
                        }
                    }
                    break;
                }
            }
        }

        // 没有更多就 toast 提示
        Toast.makeText(CachePlayActivity.this, R.string.last_course, Toast.LENGTH_SHORT).show();
    }

}
