package com.ixleria.kaoyan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ixleria.downloader.DownloadService;
import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.downloader.manager.DownLoadM3U8Manager;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetCourseTreeAsyncTask;
import com.ixleria.kaoyan.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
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
    private static final String SUBJECT = "101";
    private static final String STAGE = "1011";

    private Application app;
    private CourseServer server;
    private UserEntity user;
    private List<CourseNodeEntity> tree;
    private ServiceController<DownloadService> service;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        server.reset();
        CacheApi.reset();
        user = TestSupport.signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the stage's tree, loaded and stored as the cache selection screen does
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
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
        CourseHelper.getInstance(app).insertList(user.getUser_id(), tree);
    }

    @After
    public void tearDown() throws Exception {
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
    }

    @Test
    public void twoLessonsDownloadedEndToEnd() throws Exception {
        start("1003", 0);
        start("1004", 0);
        waitFor(() -> state("1003") == 5 && state("1004") == 5, 30000);

        for (String nodeId : new String[] {"1003", "1004"}) {
            assertPlayableOffline(nodeId);
            CourseNodeEntity row = CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId);
            assertEquals(100, row.getDownloadProgress());
        }
        // the cached tab's tree: chapter 1001 > unit 1002 > both lessons
        List<CourseNodeEntity> cached = CourseHelper.getInstance(app).getDownloadedCourse(user.getUser_id(), SUBJECT, STAGE, 5);
        assertEquals("1001", cached.get(0).getNodeId());
        List<CourseNodeEntity> lessons = cached.get(0).getChildren().get(0).getChildren();
        assertEquals(2, lessons.size());
    }

    @Test
    public void pauseThenResumeFinishesTheLesson() throws Exception {
        CacheApi.slowSegments(server, "880002", 400);
        start("1004", 0);
        waitFor(() -> state("1004") == 3 && count("1004") >= 1, 15000);

        start("1004", 4);
        waitFor(() -> state("1004") == 4, 5000);
        int paused = count("1004");
        assertTrue(paused < 4);
        idle(2000);
        assertEquals(4, state("1004"));
        assertEquals(paused, count("1004"));

        start("1004", 6);
        waitFor(() -> state("1004") == 5, 20000);
        assertPlayableOffline("1004");
    }

    @Test
    public void failedSegmentFailsTheLessonAndTheQueueGoesOn() throws Exception {
        CacheApi.failSegments(server, "880001", 1);
        start("1003", 0);
        start("1004", 0);
        waitFor(() -> state("1003") == 7 && state("1004") == 5, 30000);
        assertPlayableOffline("1004");
    }

    /** Sends the service a lesson with the flag, as the cache screens do (stored progress and count). */
    private void start(String nodeId, int flag) {
        CourseNodeEntity node = find(nodeId);
        CourseNodeEntity row = CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId);
        DownLoadCourseInfo info = new DownLoadCourseInfo(user.getUser_id(), user.getSid(), SUBJECT, STAGE, nodeId,
                node.getVideoId(), row.getDownloadState(), node.getVideoUrl(), row.getDownloadProgress(),
                row.getDownloadCount(), 0, Utils.getVideoCacheDir(user.getUser_id(), SUBJECT, STAGE, nodeId), nodeId + ".m3u8");
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("DownLoadCourseInfo", info);
        intent.putExtra("flag", flag);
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
        for (String line : Files.readAllLines(m3u8.toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                File segment = new File(m3u8.getParentFile(), line);
                assertTrue(line, segment.isFile());
                assertEquals(188 * 16, segment.length());
                segments++;
            }
        }
        assertEquals(nodeId.equals("1003") ? 3 : 4, segments);
    }

    private CourseNodeEntity find(String nodeId) {
        for (CourseNodeEntity node : tree) {
            if (node.getNodeId().equals(nodeId)) {
                return node;
            }
        }
        throw new AssertionError(nodeId);
    }

    private int state(String nodeId) {
        return CourseHelper.getInstance(app).getCourseDownloadState(user.getUser_id(), SUBJECT, STAGE, nodeId);
    }

    private int count(String nodeId) {
        return CourseHelper.getInstance(app).query(user.getUser_id(), SUBJECT, nodeId).getDownloadCount();
    }

    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Lets the downloader's threads run while the main looper delivers the state broadcasts. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
