package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ixleria.kaoyan.TestSupport;
import com.renlania.rtmptclient.AppEvvarelServer;
import com.welmetec.R;
import com.widget.Interface.RoomParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.room.ClassRoom;

/** Entering a live class and its class screen, the teacher played through the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

	private ClassRoom room;
	private ActivityController<KooMainActivity> controller;
	private KooMainActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		ClassRoom.reset();
		room = ClassRoom.of("10003");
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, AppEvvarelServer.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppEvvarelServer.class),
				Robolectric.buildService(AppEvvarelServer.class, bind).create().get().onBind(bind));
	}

	@After
	public void tearDown() {
		if (controller != null && !activity.isFinishing()) {
			activity.onBackPressed();
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(activity.isFinishing());
		}
	}

	/** Enters class 10003 as the data file's user, as LiveCourseDetailActivity starts it. */
	private void enter() {
		RoomParams params = new RoomParams();
		params.classId = "10003";
		params.p = "K10003|L102|10001|zhangsan|1";
		params.customer = "koo";
		Bundle bundle = new Bundle();
		bundle.putSerializable(RoomParams.SERIAL_KEY, params);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KooMainActivity.class).putExtras(bundle);
		controller = Robolectric.buildActivity(KooMainActivity.class, intent).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void enteringReachesTheClassScreenWithTeacherAndOnlineCount() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		TestSupport.waitUntil(() -> text(R.id.tf_userName_teacher).equals("主讲:王老师"));
		assertEquals("考研政治直播课", text(R.id.topbar_middle));
		assertEquals(1, room.students().size());
	}
}
