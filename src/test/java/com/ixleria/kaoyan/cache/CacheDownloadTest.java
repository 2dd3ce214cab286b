/*
 * Runs the real DownloadService under Robolectric against the stub course server and checks what
 * lands on disk and in the course table. setUp resets the server, signs in and reports a connected
 * Wi-Fi network. It then loads the stage's course tree through GetCourseTreeAsyncTask and stores
 * it with CourseHelper, so each lesson has a row whose state, progress and count the tests poll.
 * Lessons reach the service either from start, which builds a DownLoadCourseInfo itself, or from
 * screen clicks whose queued service starts runStartedServices replays into one shared
 * ServiceController. waitFor and idle alternate main-looper runs with sleeps so the downloader's
 * threads and its state broadcasts both move on; tearDown nulls the singletons between tests.
 */
package com.ixleria.kaoyan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixleria.downloader.DownloadProgressBroadcastReceiver;
import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.downloader.entities.DownloadTsInfo;
import com.ixleria.downloader.manager.DownLoadM3U8Manager;
import com.ixleria.downloader.manager.DownLoadManager;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.cache.fragment.CacheingFragment;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.StageHelper;
import com.ixleria.kaoyan.database.SubjectHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.CacheSelectActivity;
import com.ixleria.kaoyan.more.HostListActivity;
import com.ixleria.kaoyan.more.SettingActivity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetCourseTreeAsyncTask;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.CacheApi;
import stub.server.CourseServer;

/**
 * The download service end to end against the stand-in server: playlist and segments on disk, the
 * state broadcasts stored in the course table, pause and resume, and a failing segment.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadTest {
    /**
     * The subject and stage that the stored tree, every cache path and every state lookup are
     * keyed on.
     */
    private static final String SUBJECT = "101";
    private static final String STAGE = "1011";

    private Application app;
    private CourseServer server;
    private UserEntity user;
    /**
     * The course tree fetched in setUp; start and find read video ids and urls from it.
     */
    private List<CourseNodeEntity> tree;
    /**
     * One controller per test, created by the first start and reused afterwards, as one running
     * service would be.
     */
    private ServiceController<DownloadService> service;
    /**
     * Incremented on every startCommand, so each command gets its own start id.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        server.reset();
        CacheApi.reset();
        user = TestSupport.signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is the default so downloads can run; the mobile test swaps it
        // later.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the stage's tree, loaded and stored as the cache selection screen does
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The task runs on its own; the callback only fills tree, so a failure leaves it null and
        // the wait below unmet.
        new GetCourseTreeAsyncTask(activity, SUBJECT, user.getSid(), STAGE, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskSucces(Object object) {
                tree = (List<CourseNodeEntity>) object;
            }

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
        TestSupport.waitUntil(() -> tree != null);
        // start, state and count all read these stored rows back.
        CourseHelper.getInstance(app).insertList(user.getUser_id(), tree);
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before its managers' singletons are nulled.
        if (service != null) {
            service.destroy();
        }
        // the downloader and the helpers are process singletons: start the next test afresh
        reset(DownLoadM3U8Manager.class, "sManager");
        reset(com.ixleria.downloader.manager.DownLoadManager.class, "sManager");
        reset(com.ixleria.downloader.manager.DBManager.class, "sManager");
        reset(com.ixleria.downloader.dao.DownloadDAO.class, "instance");
        reset(CourseHelper.class, "courseHelper");
        reset(com.ixleria.kaoyan.database.UserHelper.class, "userHelper");
        reset(SettingHelper.class, "courseHelper");
        reset(SubjectHelper.class, "courseHelper");
        reset(StageHelper.class, "courseHelper");
    }

    @Test
    public void chosenLessonsDownloadAndShowUnderCached() throws Exception {
        Intent intent = new Intent(app, CacheSelectActivity.class).putExtra("subjectId", SUBJECT)
                .putExtra("nodeId", STAGE).putExtra("titleName", "基础阶段");
        CacheSelectActivity select = Robolectric.buildActivity(CacheSelectActivity.class, intent).setup().get();
        ListView tree = (ListView) select.findViewById(R.id.course_listview);
        // The tree loads asynchronously; more than three rows means the lessons under chapter 1001
        // and unit 1002 are shown.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 3, 10000);
        // chapter 1001 and unit 1002 open: rows 2 and 3 are lessons 1003 and 1004
        tree.performItemClick(null, 2, 0);
        tree.performItemClick(null, 3, 0);
        // Start queues a service start and finishes the selection screen; runStartedServices then
        // feeds those starts to the service.
        select.findViewById(R.id.btn_start).performClick();
        assertTrue(select.isFinishing());
        runStartedServices();
        // State 5 for both lessons is the same state download waits for.
        waitFor(() -> state("1003") == 5 && state("1004") == 5, 30000);

        for (String nodeId : new String[] {"1003", "1004"}) {
            assertPlayableOffline(nodeId);
            // A finished lesson's stored progress is 100.
            assertEquals(100, CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId).getDownloadProgress());
        }
        ListView cached = cachedList(openManager());
        // cachedList has opened the unit, so the chapter and unit rows sit above the two lessons.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), rows(cached));
    }

    @Test
    public void pauseAndResumeFromTheCachingTab() throws Exception {
        // Delaying each segment of video 880002 by 400 ms keeps lesson 1004 downloading long
        // enough to act on it.
        CacheApi.slowSegments(server, "880002", 400);
        start("1004", 0);
        // At least one segment counted shows the download is under way.
        waitFor(() -> state("1004") == 3 && count("1004") >= 1, 15000);

        CacheManagerActivity manager = openManager();
        ListView caching = cachingList(manager);
        assertEquals(Arrays.asList("1001", "1002", "1004"), rows(caching));
        // Row 2 is lesson 1004 under the opened unit; the tap queues a service command, replayed
        // on the next line.
        caching.performItemClick(null, 2, 0);
        runStartedServices();
        waitFor(() -> state("1004") == 4, 5000);
        int paused = count("1004");
        // Fewer than its four segments shows the pause came before the end.
        assertTrue(paused < 4);
        idle(2000);
        assertEquals(4, state("1004"));
        // Two more seconds with the same state and count show no segment kept arriving.
        assertEquals(paused, count("1004"));

        // A second tap on the same row sends the command that lets the lesson run to state 5.
        caching.performItemClick(null, rows(caching).indexOf("1004"), 0);
        runStartedServices();
        waitFor(() -> state("1004") == 5, 20000);
        assertPlayableOffline("1004");
    }

    @Test
    public void deletingAPausedLessonLeavesTheDownloadingOneGoing() throws Exception {
        // Both lessons are slowed so each is still in flight when the next step acts.
        CacheApi.slowSegments(server, "880001", 400);
        CacheApi.slowSegments(server, "880002", 400);
        start("1003", 0);
        start("1004", 0);
        waitFor(() -> state("1003") == 3 && count("1003") >= 1, 15000);
        // 1003 is sent again with flag 4 once it has a segment, after which 1004 is awaited in
        // state 3.
        start("1003", 4);
        waitFor(() -> state("1004") == 3 && count("1004") >= 1, 15000);

        CacheManagerActivity manager = openManager();
        ListView caching = cachingList(manager);
        // Deleting 1003 through the caching tab must not stop 1004, which then runs to state 5.
        longPressDelete(manager, caching, "1003");
        runStartedServices();
        waitFor(() -> state("1004") == 5, 20000);
        assertPlayableOffline("1004");
    }

    @Test
    public void aStateArrivingBeforeTheCachingListIsShownIsKept() throws Exception {
        // A stored download state for 1004 puts its row on the caching tab before any broadcast
        // arrives.
        CourseHelper.getInstance(app).updateCourseDownloadState(user.getUser_id(), SUBJECT, "1004", "25", "3", 1);
        CacheManagerActivity manager = openManager();
        ((RadioButton) manager.findViewById(R.id.rb_cacheing)).setChecked(true);
        manager.getSupportFragmentManager().executePendingTransactions();
        CacheingFragment caching = (CacheingFragment) manager.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // the list is read, its showing still waits on the main looper
        while (!caching.mHandler.hasMessages(0)) {
            Thread.sleep(10);
        }
        Intent state = new Intent(DownLoadM3U8Manager.DOWNLOAD_PROGRESS_ACTION).putExtra("downloadState", 3)
                .putExtra("nodeId", "1004").putExtra("subjectId", SUBJECT).putExtra("downloadProgress", 50)
                .putExtra("downloadCount", 2);
        // The broadcast goes by hand only to the receiver whose listener is this fragment, so it
        // lands inside that window.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof DownloadProgressBroadcastReceiver
                    && ((DownloadProgressBroadcastReceiver) w.getBroadcastReceiver()).progressListener == caching) {
                w.getBroadcastReceiver().onReceive(manager, state);
            }
        }
        // Running the looper now shows the list, which must keep the 50 from the broadcast rather
        // than the value read earlier.
        idle(100);
        assertEquals(50, caching.getCourseNode("1004").getDownloadProgress());
        // The count from the broadcast has also been written to the course table.
        assertEquals(2, count("1004"));
    }

    @Test
    public void choosingTheOtherLineMovesTheQueuedSegmentsAndTheyFinish() throws Exception {
        // The host list is opened from settings so that its result goes back to SettingActivity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_host).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        HostListActivity hosts = Robolectric.buildActivity(HostListActivity.class, intent).setup().get();
        ListView list = (ListView) hosts.findViewById(R.id.listview);
        // Two lines are offered; row 1 is the second.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);

        CacheApi.slowSegments(server, "880002", 1500);
        start("1004", 0);
        start("1003", 0);
        // More than two queued segments ensure some are still waiting when the line changes.
        waitFor(() -> DownLoadManager.waitDlTsQueue.size() > 2, 15000);
        list.performItemClick(null, 1, 1);
        hosts.findViewById(R.id.iv_close).performClick();
        // Only the result code is handed back, with no data intent; the queue check below proves
        // the switch took place.
        shadowOf(settings).receiveResult(intent, shadowOf(hosts).getResultCode(), null);
        // The test holds the queue's lock while iterating, since the downloader's threads also
        // work on it.
        synchronized (DownLoadManager.waitDlTsQueue) {
            assertFalse(DownLoadManager.waitDlTsQueue.isEmpty());
            for (DownloadTsInfo ts : DownLoadManager.waitDlTsQueue) {
                // Each waiting segment must now point at the new line's path for video 880002.
                assertTrue(ts.getDownloadPath(), ts.getDownloadPath().startsWith("http://localhost:8134/class/video/ts/880002/"));
            }
        }
        // The moved segments must still finish and make both lessons whole.
        waitFor(() -> state("1004") == 5 && state("1003") == 5, 30000);
        assertPlayableOffline("1004");
        assertPlayableOffline("1003");
    }

    @Test
    public void cachedLessonPlaysItsLocalPlaylist() throws Exception {
        download("1003");
        CacheManagerActivity manager = openManager();
        ListView cached = cachedList(manager);
        // Tapping a cached lesson starts the offline player.
        cached.performItemClick(null, rows(cached).indexOf("1003"), 0);
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals(CachePlayActivity.class.getName(), play.getComponent().getClassName());
        CachePlayActivity player = Robolectric.buildActivity(CachePlayActivity.class, play).setup().get();
        String path = CacheUtils.getPath(user.getUser_id(), SUBJECT, STAGE, "1003");
        // The player's video view is given the local playlist path.
        assertEquals(path, shadowOf(player.mVV).getVideoURIString());
        assertPlayableOffline("1003");
    }

    @Test
    public void longPressDeletesTheCachedLesson() throws Exception {
        download("1003", "1004");
        CacheManagerActivity manager = openManager();
        ListView cached = cachedList(manager);
        longPressDelete(manager, cached, "1003");
        // Gives the delete time to run on the main looper.
        idle(200);

        assertFalse(new File(Utils.getCourseCacheDir(user.getUser_id(), SUBJECT, STAGE, "1003")).exists());
        // Deleting removes the lesson's row as well as its files.
        assertEquals(null, CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, "1003"));
        assertPlayableOffline("1004");
        cached = cachedList(manager);
        // The unit's other lesson stays listed and playable.
        assertEquals(Arrays.asList("1001", "1002", "1004"), rows(cached));
    }

    @Test
    public void longPressOnAChapterDeletesItsLessons() throws Exception {
        download("1003", "1004");
        CacheManagerActivity manager = openManager();
        ListView cached = cachedList(manager);
        // A chapter row's delete reaches every lesson under it.
        longPressDelete(manager, cached, "1001");
        idle(200);

        assertFalse(new File(Utils.getCourseCacheDir(user.getUser_id(), SUBJECT, STAGE, "1003")).exists());
        assertFalse(new File(Utils.getCourseCacheDir(user.getUser_id(), SUBJECT, STAGE, "1004")).exists());
    }

    @Test
    public void mobileNetworkPausesCachingWhenWifiOnly() throws Exception {
        // The setting row is stored before the download starts, so the connectivity change below
        // finds it.
        SettingHelper.getInstance(app).insert(user.getUser_id(), 0, 1);
        CacheApi.slowSegments(server, "880002", 400);
        start("1004", 0);
        waitFor(() -> state("1004") == 3, 15000);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what the downloader receives; setting the network info
        // only changes what it will read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // Any service start the broadcast queued is replayed.
        runStartedServices();
        waitFor(() -> state("1004") == 4, 5000);
        int paused = count("1004");
        idle(1500);
        assertEquals(4, state("1004"));
        // State and count unchanged after 1.5 s show the download stays paused on the mobile
        // network.
        assertEquals(paused, count("1004"));
    }

    @Test
    public void myCacheListsTheSubjectThenItsStagesThenTheManager() throws Exception {
        download("1003");
        // the dashboard's subject and stage rows, as the home screen stores them
        StageEntity stage = new StageEntity(SUBJECT, STAGE, "0", "基础阶段");
        SubjectHelper.getInstance(app).insert(user.getUser_id(), new SubjectEntity(SUBJECT, "1", SUBJECT, "0", "1", "0",
                "思想政治理论", "", "", STAGE, "0", new ArrayList<StageEntity>(Arrays.asList(stage)), "2", "4", "8"));
        StageHelper.getInstance(app).insert(user.getUser_id(), stage);
        // The season preference selects whose subjects My cache asks the server for.
        PreferenceUtils.saveSeason(app, user.getUser_id(), "1&2027&2027考研");

        MyCacheActivity mine = openMyCache();
        ListView subjects = (ListView) mine.findViewById(R.id.cache_listview);
        assertEquals(1, subjects.getAdapter().getCount());
        // One lesson is cached, so the subject counts 1.
        assertEquals("1", ((SubjectEntity) subjects.getAdapter().getItem(0)).getHadCacheCount());
        subjects.performItemClick(null, 0, 0);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(SubjectStageCacheActivity.class.getName(), next.getComponent().getClassName());

        SubjectStageCacheActivity stages = Robolectric.buildActivity(SubjectStageCacheActivity.class, next).setup().get();
        ListView stageList = (ListView) stages.findViewById(R.id.cache_subject_listview);
        waitFor(() -> stageList.getAdapter() != null, 5000);
        // The stage counts its one cached lesson too.
        assertEquals("1", ((StageEntity) stageList.getAdapter().getItem(0)).getHadCacheCount());
        stageList.performItemClick(null, 0, 0);
        next = shadowOf(stages).getNextStartedActivity();
        assertEquals(CacheManagerActivity.class.getName(), next.getComponent().getClassName());
        // The manager opens for that stage.
        assertEquals(STAGE, next.getStringExtra("stageId"));
    }

    @Test
    public void myCacheOpensNoSubjectOfAFrozenCourse() throws Exception {
        // The user field is replaced so the subject rows below are stored under the new user.
        user = TestSupport.signIn(TestSupport.STATES_USER, TestSupport.STATES_PASSWORD);
        for (String courseId : new String[] {"101", "201"}) {
            SubjectHelper.getInstance(app).insert(user.getUser_id(), new SubjectEntity(courseId, "1", courseId, "0", "1",
                    "0", "思想政治理论", "", "", "", "0", new ArrayList<StageEntity>(), "2", "4", "8"));
        }
        PreferenceUtils.saveSeason(app, user.getUser_id(), "1&2027&2027考研");
        MyCacheActivity mine = openMyCache();
        // Course 101 opens nothing; a toast with a custom view carries the message.
        assertEquals(null, openSubject(mine, "101"));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg);
        assertEquals("课程已冻结", toast.getText().toString());

        // Under another season, course 201 opens normally.
        PreferenceUtils.saveSeason(app, user.getUser_id(), "2&2028&2028考研");
        Intent next = openSubject(openMyCache(), "201");
        assertEquals(SubjectStageCacheActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedSegmentFailsTheLessonAndTheQueueGoesOn() throws Exception {
        // One failure on video 880001 must end lesson 1003 in state 7, while 1004 still finishes.
        CacheApi.failSegments(server, "880001", 1);
        start("1003", 0);
        start("1004", 0);
        waitFor(() -> state("1003") == 7 && state("1004") == 5, 30000);
        assertPlayableOffline("1004");
    }

    /** Downloads the lessons through the service and waits for state 5. */
    private void download(String... nodeIds) throws InterruptedException {
        // All lessons are sent first so they queue together, then all are awaited.
        for (String nodeId : nodeIds) {
            start(nodeId, 0);
        }
        waitFor(() -> {
            for (String nodeId : nodeIds) {
                if (state(nodeId) != 5) {
                    return false;
                }
            }
            return true;
        }, 30000);
    }

    /** Hands the service the intents the screens started, as the system would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first start creates the service; later ones reuse it with the new intent, as
            // start does.
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            } else {
                service.withIntent(intent);
            }
            service.startCommand(0, ++startId);
        }
    }

    /** The stage's cache manager, as the stage list opens it. */
    private CacheManagerActivity openManager() {
        Intent intent = new Intent(app, CacheManagerActivity.class).putExtra("subjectName", "思想政治理论")
                .putExtra("stageName", "基础阶段").putExtra("stageId", STAGE).putExtra("subjectId", SUBJECT)
                .putExtra("user_id", user.getUser_id()).putExtra("sid", user.getSid());
        // The extras are those the stage list passes; the manager takes user and sid from them.
        return Robolectric.buildActivity(CacheManagerActivity.class, intent).setup().get();
    }

    /** My cache once its local list and the season's subjects from the server are in. */
    private MyCacheActivity openMyCache() throws InterruptedException {
        MyCacheActivity mine = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
        ListView subjects = (ListView) mine.findViewById(R.id.cache_listview);
        // The loading fragment going away marks the server's subject list as merged in.
        waitFor(() -> subjects.getAdapter() != null
                && mine.getSupportFragmentManager().findFragmentByTag("loadingFragment") == null, 5000);
        return mine;
    }

    /** Clicks the cached subject's row; the screen it started, or null. */
    private static Intent openSubject(MyCacheActivity mine, String courseId) {
        ListView subjects = (ListView) mine.findViewById(R.id.cache_listview);
        // Each matching row is clicked; with no match nothing starts and the result is null.
        for (int row = 0; row < subjects.getAdapter().getCount(); row++) {
            if (((SubjectEntity) subjects.getAdapter().getItem(row)).getCourseId().equals(courseId)) {
                subjects.performItemClick(null, row, 0);
            }
        }
        return shadowOf(mine).getNextStartedActivity();
    }

    /** The cached tab's list with the first unit opened. */
    private ListView cachedList(CacheManagerActivity manager) throws InterruptedException {
        ListView cached = (ListView) manager.findViewById(R.id.course_listview);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() > 0, 5000);
        // Two rows means only the chapter and the closed unit show, so tapping row 1 opens the
        // unit.
        if (cached.getAdapter().getCount() == 2) {
            cached.performItemClick(null, 1, 0);
        }
        return cached;
    }

    /** The caching tab's list (chapter and the lesson's unit) with the unit opened. */
    private static ListView cachingList(CacheManagerActivity manager) throws InterruptedException {
        ((RadioButton) manager.findViewById(R.id.rb_cacheing)).setChecked(true);
        idle(100);
        ListView caching = (ListView) manager.findViewById(R.id.course_listview);
        // Exactly the chapter and unit rows are expected before the unit is opened.
        waitFor(() -> caching.getAdapter() != null && caching.getAdapter().getCount() == 2, 5000);
        caching.performItemClick(null, 1, 0);
        return caching;
    }

    /** Long-presses the node's row and confirms the delete dialog. */
    private static void longPressDelete(CacheManagerActivity manager, ListView list, String nodeId) {
        // The listener is called directly with a null view, at the position rows gives for the
        // node.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf(nodeId), 0);
        // Running the looper shows the confirm dialog fragment before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        manager.getSupportFragmentManager().findFragmentByTag("cleanCourseFragment").getView()
                .findViewById(R.id.tv_cleancache_positive).performClick();
    }

    private static List<String> rows(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to CourseNodeEntity and listed by node id.
            ids.add(((CourseNodeEntity) list.getAdapter().getItem(i)).getNodeId());
        }
        return ids;
    }

    /** Sends the service a lesson with the flag, as the cache screens do (stored progress and count). */
    private void start(String nodeId, int flag) {
        // Video id and url come from the fetched tree; state, progress and count come from the
        // stored row, so a second start carries what was stored.
        CourseNodeEntity node = find(nodeId);
        CourseNodeEntity row = CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId);
        DownLoadCourseInfo info = new DownLoadCourseInfo(user.getUser_id(), user.getSid(), SUBJECT, STAGE, nodeId,
                node.getVideoId(), row.getDownloadState(), node.getVideoUrl(), row.getDownloadProgress(),
                row.getDownloadCount(), 0, Utils.getVideoCacheDir(user.getUser_id(), SUBJECT, STAGE, nodeId), nodeId + ".m3u8");
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("DownLoadCourseInfo", info);
        intent.putExtra("flag", flag);
        // The first start creates the service; later ones reuse it, as runStartedServices does.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, intent).create();
        } else {
            service.withIntent(intent);
        }
        service.startCommand(0, ++startId);
    }

    /** The local playlist names only files of the lesson folder, each a whole segment. */
    private void assertPlayableOffline(String nodeId) throws Exception {
        File m3u8 = new File(CacheUtils.getPath(user.getUser_id(), SUBJECT, STAGE, nodeId));
        int segments = 0;
        // Each line that is neither empty nor a # tag names a segment relative to the playlist's
        // folder.
        for (String line : Files.readAllLines(m3u8.toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                File segment = new File(m3u8.getParentFile(), line);
                assertTrue(line, segment.isFile());
                // 188 × 16 = 3008 bytes each, so a cut-off segment fails here.
                assertEquals(188 * 16, segment.length());
                segments++;
            }
        }
        // Lesson 1003 has three segments, the others four.
        assertEquals(nodeId.equals("1003") ? 3 : 4, segments);
    }

    private CourseNodeEntity find(String nodeId) {
        for (CourseNodeEntity node : tree) {
            if (node.getNodeId().equals(nodeId)) {
                return node;
            }
        }
        // A node missing from the tree fails the test with its id.
        throw new AssertionError(nodeId);
    }

    private int state(String nodeId) {
        // Read from the course table, where the state broadcasts are stored.
        return CourseHelper.getInstance(app).getCourseDownloadState(user.getUser_id(), SUBJECT, STAGE, nodeId);
    }

    private int count(String nodeId) {
        return CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId).getDownloadCount();
    }

    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // An unmet condition past the deadline fails the test; between checks the looper runs for
        // about 20 ms.
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Lets the downloader's threads run while the main looper delivers the state broadcasts. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs the looper at least once, however small ms is.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The fields are static, so the receiver is null.
        f.set(null, null);
    }
}
