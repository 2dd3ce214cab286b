/*
 * Robolectric tests of the replay screen KooVodMainActivity, reached from the live course list and
 * fed by the bound PlayBackEvvarelServer service. setUp binds that service. replay signs in, opens
 * the first course from live.json and taps its play button. It then builds the started replay
 * activity and waits until the seek bar is enabled. Most tests then check the page counter, the
 * whiteboard shapes, the seek bar as the clock, pausing, stored progress or the full-screen
 * whiteboard. The last test starts the replay directly for a class with no recording. tearDown
 * backs out of any replay still open.
 */
package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.livecourse.LiveCourseDetailActivity;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.melmenix.WhiteBoard.drawings.DrawRect;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.rtmptclient.PlayBackEvvarelServer;
import com.utils.PlayBackProgressManager;
import com.welmetec.R;
import com.widget.Interface.GKExternalInterface;
import com.widget.Interface.RoomParams;
import com.widget.Interface.RoomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLAdapterJni;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.server.CourseServer;

/** Replaying recorded class 10003 (stub.room vod.json) through the playback screen and the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class ClassPlaybackTest {

	/**
	 * Set by replay or by the last test, so tearDown can close whichever replay is open.
	 */
	private KooVodMainActivity activity;
	/**
	 * Kept so tests can drive the activity through pause and resume.
	 */
	private ActivityController<KooVodMainActivity> controller;

	@Before
	public void setUp() {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, PlayBackEvvarelServer.class);
		// Registers the service's binder for that component, so a bindService call for
		// PlayBackEvvarelServer gets this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayBackEvvarelServer.class),
				Robolectric.buildService(PlayBackEvvarelServer.class, bind).create().get().onBind(bind));
	}

	@After
	public void tearDown() {
		// Two back presses are sent, then the main looper is idled for 100 ms before waiting for
		// the activity to finish.
		if (activity != null && !activity.isFinishing()) {
			activity.onBackPressed();
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestSupport.waitUntil(() -> activity.isFinishing());
		}
	}

	/** Taps "watch replay" of the finished lesson L101 (class 10003) in the live course screen, and waits until the replay's data is ready. */
	private void replay() {
		TestSupport.signIn();
		JsonObject live = JsonParser.parseReader(new InputStreamReader(
				CourseServer.class.getResourceAsStream("live.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		// Only the first course of live.json is used, and its first unit row is the one played.
		LiveCourse.LiveCourseBean course = new Gson().fromJson(live.getAsJsonArray("courses").get(0),
				LiveCourse.LiveCourseBean.class);
		Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), LiveCourseDetailActivity.class)
				.putExtra("liveCourse", course);
		LiveCourseDetailActivity detail = Robolectric.buildActivity(LiveCourseDetailActivity.class, detailIntent)
				.setup().get();
		ListView units = (ListView) detail.findViewById(com.ixleria.kaoyan.R.id.lv_live_course_detail);
		// The play click starts the replay asynchronously, so the test waits for a started intent
		// before checking its class.
		units.getAdapter().getView(0, null, units).findViewById(com.ixleria.kaoyan.R.id.tv_play).performClick();
		TestSupport.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(KooVodMainActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(KooVodMainActivity.class, started).setup();
		activity = controller.get();
		// An enabled seek bar is taken as the sign that the replay data is ready.
		TestSupport.waitUntil(() -> seekBar().isEnabled());
	}

	private SeekBar seekBar() {
		// The search is scoped to layVodCtrl, because the full-screen whiteboard has its own
		// barSeekCtrl under layWBVodCtrl.
		return (SeekBar) activity.findViewById(R.id.layVodCtrl).findViewById(R.id.barSeekCtrl);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shapes drawn on the whiteboard (views beside the page image). */
	private int shapesOnBoard() {
		// Counts only DrawRect children of the page image's parent, so the image itself and other
		// views are not counted.
		ViewGroup board = (ViewGroup) activity.findViewById(R.id.Img_whiteboard).getParent();
		int n = 0;
		for (int i = 0; i < board.getChildCount(); i++) {
			if (board.getChildAt(i) instanceof DrawRect) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void replayReachesDataReadyAndShowsTheRecordedFirstPage() {
		replay();
		assertEquals("考研政治直播课", text(R.id.topbar_middle));
		// "1/2" is page one of two; the page ID and the 30-second end time come from the recorded
		// class.
		TestSupport.waitUntil(() -> "1/2".equals(text(R.id.wb_shuye)));
		assertEquals("D0010001", KooData.getInstance().getWbPageID());
		assertEquals("00:00:30", text(R.id.labEndTime));
	}

	@Test
	public void aShapeIsOnTheBoardOnceTheClockPassesIt() {
		replay();
		TestSupport.waitUntil(() -> "1/2".equals(text(R.id.wb_shuye)));
		// Right after the first page shows there is no shape; one appears once the clock passes
		// it, at progress 2 or later.
		assertEquals(0, shapesOnBoard());
		TestSupport.waitUntil(() -> shapesOnBoard() == 1);
		assertTrue(seekBar().getProgress() >= 2);
	}

	@Test
	public void seekingShowsThatSecondsPageAndShapes() {
		replay();
		SeekBar bar = seekBar();
		// setProgress alone does not seek; the stop-tracking callback is called by hand, as a drag
		// release would call it.
		bar.setProgress(9);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Second 9 shows the second page with one shape; by the time of the check the progress may
		// have moved past 9.
		TestSupport.waitUntil(() -> "2/2".equals(text(R.id.wb_shuye)) && shapesOnBoard() == 1);
		assertEquals("D0010002", KooData.getInstance().getWbPageID());
		assertTrue(bar.getProgress() >= 9);
	}

	@Test
	public void seekingIntoTheLastSecondsEndsTheReplay() {
		replay();
		SeekBar bar = seekBar();
		// A seek to 21 of 30 runs on to the end: the start label and the bar both reach 30, and no
		// stream is left playing.
		bar.setProgress(21);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		TestSupport.waitUntil(() -> "00:00:30".equals(text(R.id.labStartTime)));
		assertEquals(30, bar.getProgress());
		assertNull(SDLAdapterJni.playingStream());
	}

	@Test
	public void pauseStopsTheClock() throws InterruptedException {
		replay();
		TestSupport.waitUntil(() -> seekBar().getProgress() >= 1);
		activity.findViewById(R.id.layVodCtrl).findViewById(R.id.play_btn).performClick();
		int paused = seekBar().getProgress();
		// The real 2.5 s sleep would let a running clock move at least two seconds, so an
		// unchanged progress shows the pause held.
		Thread.sleep(2500);
		TestSupport.waitUntil(() -> true);
		assertEquals(paused, seekBar().getProgress());
	}

	@Test
	public void aPausedReplayStaysPausedAfterAPauseAndResume() {
		replay();
		TestSupport.waitUntil(() -> seekBar().getProgress() >= 1);
		// A pause and resume while playing must not stop the clock, which still reaches 2
		// afterwards.
		controller.pause().resume();
		TestSupport.waitUntil(() -> seekBar().getProgress() >= 2);
		activity.findViewById(R.id.layVodCtrl).findViewById(R.id.play_btn).performClick();
		int paused = seekBar().getProgress();
		// Pausing and resuming the activity while the replay is paused keeps vodIsPlay false and
		// the progress fixed.
		controller.pause().resume();
		assertFalse(BaseClassParams.vodIsPlay);
		long end = System.currentTimeMillis() + 3000;
		// Polls a deadline 3 s ahead so that wall-clock time passes before the comparison.
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(paused, seekBar().getProgress());
	}

	@Test
	public void cleanCacheRemovesTheStoredProgress() {
		replay();
		SeekBar bar = seekBar();
		bar.setProgress(9);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Seeking to 9 stores progress in gk_playback.xml in the files directory, and page images
		// reach ImageLoader's disk cache.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gk_playback.xml");
		TestSupport.waitUntil(file::exists);
		File images = ImageLoader.getInstance().getDiskCache().getDirectory();
		TestSupport.waitUntil(() -> images.list() != null && images.list().length > 0);
		// The cached files are listed before cleanCache, so each one can be checked as deleted
		// afterwards.
		File[] cached = images.listFiles();
		// Rereading the XML makes the check use what was written to the file.
		PlayBackProgressManager.getInstance().readXmlFromFile();
		assertEquals(9, PlayBackProgressManager.getInstance().getProgressByClassId("10003"));

		GKExternalInterface.cleanCache();
		assertFalse(file.exists());
		for (File image : cached) {
			assertFalse(image.exists());
		}
		PlayBackProgressManager.getInstance().readXmlFromFile();
		// After cleanCache, the reread progress for class 10003 is 0.
		assertEquals(0, PlayBackProgressManager.getInstance().getProgressByClassId("10003"));
	}

	@Test
	public void whiteboardFullScreenKeepsInStepWithTheReplay() {
		replay();
		TestSupport.waitUntil(() -> "1/2".equals(text(R.id.wb_shuye)));
		View board = activity.findViewById(R.id.Img_whiteboard);
		// The board is clicked twice before the full-screen whiteboard is expected to have
		// started.
		board.performClick();
		board.performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(KooVodWhiteBFullSActivity.class.getName(), full.getComponent().getClassName());
		// windowFocusChanged(true) is sent after setup; the full-screen window has no title
		// feature.
		KooVodWhiteBFullSActivity wb = Robolectric.buildActivity(KooVodWhiteBFullSActivity.class, full).setup()
				.windowFocusChanged(true).get();
		assertTrue(wb.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Idling 600 ms lets the full-screen view pick up the current page; the shape is then
		// waited for separately.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("1/2", ((TextView) wb.findViewById(R.id.wb_shuye)).getText().toString());
		ViewGroup wbBoard = (ViewGroup) wb.findViewById(R.id.Img_whiteboard).getParent();
		TestSupport.waitUntil(() -> {
			for (int i = 0; i < wbBoard.getChildCount(); i++) {
				if (wbBoard.getChildAt(i) instanceof DrawRect) {
					return true;
				}
			}
			return false;
		});
		// The full-screen seek bar follows the same replay clock and is at 2 or more once the
		// shape is shown.
		SeekBar wbBar = (SeekBar) wb.findViewById(R.id.layWBVodCtrl).findViewById(R.id.barSeekCtrl);
		assertTrue(wbBar.getProgress() >= 2);
		wb.onBackPressed();
		assertTrue(wb.isFinishing());
	}

	@Test
	public void aClassNotRecordedYetEndsTheReplayWithItsMessage() {
		// RoomParams are built by hand for class 10004 instead of going through replay; activity
		// is assigned, so tearDown still sees this screen.
		RoomParams params = new RoomParams();
		params.classId = "10004";
		params.p = "K10003|L101|10001|zhangsan|1";
		params.customer = "koo";
		Bundle bundle = new Bundle();
		bundle.putSerializable(RoomParams.SERIAL_KEY, params);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KooVodMainActivity.class).putExtras(bundle);
		activity = Robolectric.buildActivity(KooVodMainActivity.class, intent).setup().get();
		// The screen closes on its own. It shows the recodernostart text as a toast and sets its
		// result code to the ordinal of LoginFailure.
		TestSupport.waitUntil(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.recodernostart), ShadowToast.getTextOfLatestToast());
		assertEquals(RoomUtils.ClassStatus.LoginFailure.ordinal(), shadowOf(activity).getResultCode());
	}
}
