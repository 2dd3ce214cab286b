/*
 * Exercises the live course tab: a LiveCourseFragment is added to a plain BaseActivity with a
 * season argument, its list loads from the course server, and a row click starts
 * LiveCourseDetailActivity, whose unit rows start a player picked by provider. Rows are built
 * directly through the adapter's getView, so each call yields a fresh row whose views are read,
 * laid out or clicked. The second test removes the session on the server so the first load fails,
 * then restores it and uses the retry button.
 */
package com.ixleria.kaoyan.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.belroria.EplayerPluginLibary.util.ActivityUtil;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.entity.UserEntity;
import com.widget.Interface.RoomParams;
import com.widget.KooMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live tab's course list and a course's units, against the stand-in course server. */
@RunWith(RobolectricTestRunner.class)
public class LiveCourseTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView makes the adapter build a new row instead of reusing one.
		View row = list.getAdapter().getView(position, null, list);
		return row;
	}

	/** The row laid out at phone width, as the list would lay it out. */
	private static View laidOut(View row) {
		// Measures at an exact width of 480 px with unbounded height, then lays out at the
		// measured size, so view tops and bottoms can be compared.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	private static LiveCourseFragment liveTab(BaseActivity home) {
		LiveCourseFragment fragment = new LiveCourseFragment();
		Bundle args = new Bundle();
		// The fragment gets its season through the "season" argument, which has to be set before
		// the fragment is attached.
		args.putSerializable("season", new Season("1", "2017", "2017考研"));
		fragment.setArguments(args);
		// commitNow attaches the fragment synchronously, so getView works as soon as this returns.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void listThenUnitsThenTheRightPlayer() {
		TestSupport.signIn();
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		LiveCourseFragment fragment = liveTab(home);

		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_live_course);
		// two courses of the season, then the footer
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		View first = row(list, 0);
		assertEquals("政治强化直播班", text(first, R.id.tv_kecheng_name));
		// The first row's fields come from the season's first course, and its live-now badge is
		// visible.
		assertEquals("2/5次", text(first, R.id.tv_play_count));
		assertEquals("主讲：王老师", text(first, R.id.tv_course_teacher));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_live_status_now).getVisibility());

		first.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		LiveCourseDetailActivity units = Robolectric.buildActivity(LiveCourseDetailActivity.class, detail).setup().get();
		assertEquals("政治强化直播班", ((TextView) units.findViewById(R.id.title_name)).getText().toString());
		ListView lives = (ListView) units.findViewById(R.id.lv_live_course_detail);
		// This course has three units: an ended one with a replay button, a live one, and one
		// whose button is invisible.
		assertEquals(3, lives.getAdapter().getCount());
		assertEquals("观看回放", text(row(lives, 0), R.id.tv_play));
		// the button sits below the status badge, ended or live
		View ended = laidOut(row(lives, 0));
		assertTrue(ended.findViewById(R.id.tv_play).getTop() >= ended.findViewById(R.id.tv_live_status_end).getBottom());
		View now = laidOut(row(lives, 1));
		assertTrue(now.findViewById(R.id.tv_play).getTop() >= now.findViewById(R.id.tv_live_status_now).getBottom());
		assertEquals(View.INVISIBLE, row(lives, 2).findViewById(R.id.tv_play).getVisibility());

		// a live unit of this SDK enters the class room
		View live = row(lives, 1);
		assertEquals("进入直播", text(live, R.id.tv_play));
		live.findViewById(R.id.tv_play).performClick();
		TestSupport.waitUntil(() -> shadowOf(units).peekNextStartedActivity() != null);
		Intent room = shadowOf(units).getNextStartedActivity();
		assertEquals(KooMainActivity.class.getName(), room.getComponent().getClassName());
		// The room settings arrive as a serializable extra; classId and the joined p string must
		// match the server's data for this unit.
		RoomParams params = (RoomParams) room.getExtras().getSerializable(RoomParams.SERIAL_KEY);
		assertEquals("10003", params.classId);
		assertEquals("K10003|L102|10001|zhangsan|1", params.p);

		// the other provider goes to the third-party player
		row(list, 1).performClick();
		LiveCourseDetailActivity other = Robolectric
				.buildActivity(LiveCourseDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView otherLives = (ListView) other.findViewById(R.id.lv_live_course_detail);
		row(otherLives, 0).findViewById(R.id.tv_play).performClick();
		// The other provider's player records its launch in ActivityUtil.lastPlayer, which is
		// polled until set.
		TestSupport.waitUntil(() -> ActivityUtil.lastPlayer != null);
		assertEquals("SN2001", ActivityUtil.lastPlayer.liveClassroomId);
		assertEquals("suneng", ActivityUtil.lastPlayer.customer);
	}

	@Test
	public void retryAfterAFailedLoadShowsTheRows() {
		UserEntity user = TestSupport.signIn();
		// the server refuses the list once (the session is gone), then knows the session again
		TestSupport.server().sessions.remove(user.getSid());
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		LiveCourseFragment fragment = liveTab(home);
		View error = fragment.getView().findViewById(R.id.ic_error);
		// The error view turns visible once the refused load returns.
		TestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);

		// Putting the sid back maps it to the user id again, so the retry succeeds; the list must
		// then hold two courses plus the footer and the error view must be gone.
		TestSupport.server().sessions.put(user.getSid(), user.getUser_id());
		error.findViewById(R.id.iv_retry_txt).performClick();
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_live_course);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, error.getVisibility());
	}
}
