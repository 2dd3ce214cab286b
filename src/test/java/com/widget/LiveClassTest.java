package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.TestSupport;
import com.renlania.rtmptclient.AppEvvarelServer;
import com.welmetec.R;
import com.melmenix.ChatEntity;
import com.widget.Interface.RoomParams;
import com.widget.Interface.RoomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	private ChatEntity lastMessage() {
		ListAdapter list = ((ListView) activity.findViewById(R.id.listview_chat)).getAdapter();
		for (int i = list.getCount() - 1; i >= 0; i--) {
			if (list.getItem(i) != null) {
				return (ChatEntity) list.getItem(i);
			}
		}
		return null;
	}

	private int messageCount() {
		ListAdapter list = ((ListView) activity.findViewById(R.id.listview_chat)).getAdapter();
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			n += list.getItem(i) != null ? 1 : 0;
		}
		return n;
	}

	private void send(String text) {
		activity.findViewById(R.id.edt_preSendMsg).performClick();
		((EditText) activity.findViewById(R.id.edt_sendMsg)).setText(text);
		activity.findViewById(R.id.btn_sendMsg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void chatSentAndFromTheTeacherAppearsUnderTheCodesRules() throws InterruptedException {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.edt_preSendMsg).getVisibility() == View.VISIBLE);

		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 201; i++) {
			tooLong.append('字');
		}
		send(tooLong.toString());
		assertEquals("发送内容不能超过200字", ShadowToast.getTextOfLatestToast());
		// within 2 s of the last try
		send("大家好");
		assertEquals("发言太频繁，请稍后再发", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		send("大家好");
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("大家好"));
		assertEquals(-1, lastMessage().getUserType());
		assertEquals("zhangsan", lastMessage().getsName());
		assertEquals(1, room.chat().size());

		room.teacherChat("同学们好");
		TestSupport.waitUntil(() -> lastMessage().getContent().equals("同学们好"));
		assertEquals(1, lastMessage().getUserType());
		assertEquals("王老师", lastMessage().getsName());

		// the teacher-only filter
		activity.findViewById(R.id.chk_msgState).performClick();
		assertEquals(1, messageCount());
		activity.findViewById(R.id.chk_msgState).performClick();
		assertEquals(2, messageCount());

		// praise goes to the teacher, and the count comes back
		activity.findViewById(R.id.btn_sendparise).performClick();
		TestSupport.waitUntil(() -> text(R.id.zan_num).equals("1"));
		assertEquals(1, room.praiseCount("9001"));
	}

	@Test
	public void historyChatArrivesOnEntering() {
		room.teacherEnter();
		room.teacherChat("课前提醒");
		enter();
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("课前提醒"));
		assertEquals(1, lastMessage().getUserType());
	}

	@Test
	public void exitDialogLeavesTheClassWithUserExitClass() {
		enter();
		TestSupport.waitUntil(() -> room.students().size() == 1 && text(R.id.online_num).equals("在线1人"));
		activity.findViewById(R.id.topbar_left).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exitclass_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.isFinishing());
		assertEquals(RoomUtils.ClassStatus.UserExitClass.ordinal(), shadowOf(activity).getResultCode());
		TestSupport.waitUntil(() -> room.students().isEmpty());
	}
}
