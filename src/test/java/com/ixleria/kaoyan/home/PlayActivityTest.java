/*
 * Opens lessons from the home screen into PlayActivity under Robolectric and checks the trial
 * gate, the mobile-network prompt, the error display, and saving and restoring playback position
 * against the course server. Each test resets the app, signs in and reports an active Wi-Fi
 * connection. openStage then expands a subject on a fresh home screen, clicks a stage and builds
 * PlayActivity from the intent home started. The video view's shadow exposes the URI being played
 * and its position, and the server's progress map, keyed by user id and node id, shows what was
 * saved.
 */
package com.ixleria.kaoyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stub.server.CourseServer;

/** A stage opened from home: the trial gate on lessons, and progress saved and resumed. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private CourseServer server;
	private UserEntity user;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		server = TestSupport.server();
		// Kept so tests can build progress keys of the form user id plus "/" plus node id.
		user = TestSupport.signIn();
		PreferenceUtils.saveIgnoredVersion(RuntimeEnvironment.getApplication(), 20261201L);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi by default so playback starts without asking; aMobileNetworkAsksBeforePlaying
		// replaces it with an LTE mobile network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps stage `child` of subject `group` on a freshly opened home screen. */
	private static ActivityController<PlayActivity> openStage(int group, int child) {
		HomeActivity home = HomeActivityTest.openHome();
		// Waits until the list exists and holds more groups than the requested index, so
		// expandGroup does not hit a missing group.
		TestSupport.waitUntil(() -> HomeActivityTest.subjects(home) != null
				&& HomeActivityTest.subjects(home).getGroupCount() > group);
		ExpandableListView list = home.findViewById(R.id.ep_listview);
		list.expandGroup(group);
		// Item clicks take a flat position, so the packed child position is converted after
		// expanding; for group 0, child 0 the header sits at 0 and the child at flat position 1.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// Consumes the intent home started and builds PlayActivity through setup; the controller
		// is returned so tests can drive pause, stop, restart and destroy.
		return Robolectric.buildActivity(PlayActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private static String playing(PlayActivity play) {
		// Null until the activity has set a video URI.
		return shadowOf(play.mVV).getVideoURIString();
	}

	/**
	 * A non-200 response returns "HTTP " plus the code so a failing assertion shows it; otherwise
	 * the body is read in 4096-byte chunks until read stops returning a positive count, then
	 * decoded as UTF-8.
	 */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			return "HTTP " + c.getResponseCode();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void aFreeLessonPlaysAndALockedOneIsRefused() throws Exception {
		PlayActivity play = openStage(0, 0).get();
		TestSupport.waitUntil(() -> playing(play) != null);
		String url = playing(play);
		// The free first lesson plays node 1003, and the fetched body must begin as an HLS
		// playlist.
		assertTrue(url, url.contains("nodeId=1003") && url.contains("videoId=880001"));
		assertTrue(fetch(url).startsWith("#EXTM3U"));
		assertEquals("第1课时", ((TextView) play.findViewById(R.id.tv_video_name)).getText().toString());

		ListView tree = play.findViewById(R.id.course_listview);
		ListAdapter lessons = tree.getAdapter();
		// Lesson 1006 is found by node id rather than by position; locked stays -1 when no row
		// matches.
		int locked = -1;
		for (int i = 0; i < lessons.getCount(); i++) {
			if ("1006".equals(((CourseNodeEntity) lessons.getItem(i)).getNodeId())) {
				locked = i;
			}
		}
		// Clicking the locked lesson must show the unlock prompt while the earlier URL keeps
		// playing.
		tree.performItemClick(null, locked, 0);
		TestSupport.waitUntil(() -> play.getSupportFragmentManager().findFragmentByTag("promptFragment") != null);
		Fragment refusal = play.getSupportFragmentManager().findFragmentByTag("promptFragment");
		assertEquals(play.getString(R.string.use_pc_unlock),
				((TextView) refusal.getView().findViewById(R.id.tv_message)).getText().toString());
		assertEquals(url, playing(play));
	}

	@Test
	public void aSubjectWithoutTrialPlaysNothingAndSurvivesAReturn() {
		ActivityController<PlayActivity> controller = openStage(2, 0);
		PlayActivity play = controller.get();
		TestSupport.waitUntil(() -> play.findViewById(R.id.course_listview) != null
				&& ((ListView) play.findViewById(R.id.course_listview)).getAdapter() != null);
		// Subject 2 has no trial, so the unlock prompt is already shown once the lesson list is
		// ready.
		Fragment refusal = play.getSupportFragmentManager().findFragmentByTag("promptFragment");
		assertEquals(play.getString(R.string.use_pc_unlock),
				((TextView) refusal.getView().findViewById(R.id.tv_message)).getText().toString());

		// A full background and return cycle must neither start playback nor finish the activity.
		controller.pause().stop().restart().resume();
		assertNull(playing(play));
		assertFalse(play.isFinishing());
	}

	@Test
	public void aMobileNetworkAsksBeforePlaying() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		PlayActivity play = openStage(0, 0).get();
		// On mobile data a confirmation fragment appears and the video stays paused until it is
		// answered.
		TestSupport.waitUntil(() -> play.getSupportFragmentManager().findFragmentByTag("notWifiFragment") != null);
		assertFalse(play.mVV.isPlaying());

		View ask = play.getSupportFragmentManager().findFragmentByTag("notWifiFragment").getView();
		((CheckBox) ask.findViewById(R.id.cb_notwifi)).setChecked(true);
		ask.findViewById(R.id.tv_notwifi_positive).performClick();
		assertTrue(play.mVV.isPlaying());
		assertEquals(1, PreferenceUtils.getUserPlaySelectd(play));
	}

	@Test
	public void aPlaybackErrorKeepsItsMessageOverTheTimeReadout() {
		PlayActivity play = openStage(0, 0).get();
		TestSupport.waitUntil(() -> playing(play) != null && play.mVV.isPlaying());
		// Fires the error listener with error code 1, then advances the main looper by 2000 ms so
		// any pending time update runs; the error text must still be shown.
		shadowOf(play.mVV).getOnErrorListener().onError(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("视频无法播放", ((TextView) play.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void savedProgressComesBackOnReturn() {
		// The server grants "101" to this user before the stage is opened.
		server.grant(user.getUser_id(), "101");
		ActivityController<PlayActivity> first = openStage(0, 0);
		PlayActivity play = first.get();
		TestSupport.waitUntil(() -> playing(play) != null);
		// The position, 12340 ms, is saved when the activity is destroyed; the server holds it in
		// seconds, so 12340 / 1000 gives "12.34".
		play.mVV.seekTo(12340);
		first.pause().stop().destroy();

		// Saving is asynchronous, so the test waits for the user's key for node 1003.
		TestSupport.waitUntil(() -> server.progress.containsKey(user.getUser_id() + "/1003"));
		assertEquals("12.34", server.progress.get(user.getUser_id() + "/1003").get("timeRecord").getAsString());

		HomeActivity home = HomeActivityTest.openHome();
		TestSupport.waitUntil(() -> HomeActivityTest.subjects(home).getGroupCount() == 3);
		// Home now marks subject 0's first stage, stage 1011, as the recorded one.
		StageEntity recent = (StageEntity) HomeActivityTest.subjects(home).getChild(0, 0);
		assertTrue(recent.isRecord());
		assertEquals("1011", recent.getStageId());

		PlayActivity again = openStage(0, 0).get();
		TestSupport.waitUntil(() -> playing(again) != null);
		assertTrue(playing(again).contains("nodeId=1003"));
		// Reopening the same stage resumes lesson 1003 at the saved 12340 ms.
		assertEquals(12340, again.mVV.getCurrentPosition());
	}

	@Test
	public void theRecentLessonResumesAtItsOwnTimeNotTheLocalRecordOfAnother() {
		server.grant(user.getUser_id(), "101");
		ActivityController<PlayActivity> first = openStage(0, 0);
		PlayActivity play = first.get();
		TestSupport.waitUntil(() -> playing(play) != null);
		play.mVV.seekTo(15000);
		first.pause().stop().destroy();
		TestSupport.waitUntil(() -> server.progress.containsKey(user.getUser_id() + "/1003"));

		// another session saves lesson 1010 later on the server
		JsonObject later = server.progress.get(user.getUser_id() + "/1003").deepCopy();
		// A copy of the saved entry rewritten for node 1010 at 42.5 s, with an update time 120000
		// ms, two minutes, ahead of now, so it is the newest record on the server.
		later.addProperty("nodeId", "1010");
		later.addProperty("timeRecord", "42.5");
		later.addProperty("updateTime", String.valueOf(System.currentTimeMillis() + 120000));
		server.progress.put(user.getUser_id() + "/1010", later);

		PlayActivity again = openStage(0, 0).get();
		TestSupport.waitUntil(() -> playing(again) != null);
		// The stage must resume the newer lesson 1010 at 42.5 s, that is 42500 ms, not lesson 1003
		// at its locally saved 15000 ms.
		assertTrue(playing(again).contains("nodeId=1010"));
		assertEquals(42500, again.mVV.getCurrentPosition());
	}
}
