/*
 * Drives a student through live class 10003 on Robolectric while the tests play the teacher's side
 * through the ClassRoom object. setUp readies the course server, resets the rooms and registers an
 * AppEvvarelServer binder. Each test scripts the room (teacherEnter, teacherChat, changeShape,
 * startVote and so on) and enters through KooMainActivity. TestSupport.waitUntil then idles the
 * main looper until the screen shows the effect. Assertions check both what the screen shows and
 * what the room recorded: students, chat, praise and the calls in toTeacher. tearDown backs out of
 * any class a test left open.
 */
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
import android.view.ViewGroup;
import android.view.Window;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.TestSupport;
import com.renlania.rtmptclient.AppEvvarelServer;
import com.welmetec.R;
import com.melmenix.ChatEntity;
import com.melmenix.WhiteBoard.drawings.DrawLine;
import com.melmenix.WhiteBoard.drawings.DrawRect;
import com.melmenix.WhiteBoard.drawings.DrawText;
import com.utils.ImageSpanUtil;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.room.ClassRoom;
import stub.server.LiveApi;

/** Entering a live class and its class screen, the teacher played through the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

	/**
	 * Class 10003's room, taken after the reset in setUp. Tests call its teacher methods and read
	 * back what the student sent.
	 */
	private ClassRoom room;
	/**
	 * Stays null until enter() runs, which is how tearDown tells that no activity was built.
	 */
	private ActivityController<KooMainActivity> controller;
	private KooMainActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		// Called before of(), so the room this test takes does not carry state from an earlier
		// test.
		ClassRoom.reset();
		room = ClassRoom.of("10003");
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, AppEvvarelServer.class);
		// Robolectric does not create services for bindService. Registering this binder lets the
		// activity's bind to AppEvvarelServer connect to a created service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppEvvarelServer.class),
				Robolectric.buildService(AppEvvarelServer.class, bind).create().get().onBind(bind));
	}

	@After
	public void tearDown() {
		// Runs only when a test entered the class and did not already leave it.
		if (controller != null && !activity.isFinishing()) {
			// Two presses plus 200 ms of looper time must bring the class screen to finishing,
			// which the assertion checks, so no class is left open for the next test.
			activity.onBackPressed();
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(activity.isFinishing());
		}
	}

	/** Enters class 10003 as the data file's user, as LiveCourseDetailActivity starts it. */
	private void enter() {
		RoomParams params = new RoomParams();
		// p carries the user name zhangsan, which the chat test later expects as the sender of the
		// student's own message.
		params.classId = "10003";
		params.p = "K10003|L102|10001|zhangsan|1";
		params.customer = "koo";
		Bundle bundle = new Bundle();
		// KooMainActivity takes its room parameters from this Serializable extra under
		// RoomParams.SERIAL_KEY.
		bundle.putSerializable(RoomParams.SERIAL_KEY, params);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KooMainActivity.class).putExtras(bundle);
		// setup() runs the activity up to visible, but the room connection completes later, so
		// every test waits on the looper after calling this.
		controller = Robolectric.buildActivity(KooMainActivity.class, intent).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks back from the end and skips null adapter items. It returns the newest ChatEntity, or
	 * null when the list holds none.
	 */
	private ChatEntity lastMessage() {
		ListAdapter list = ((ListView) activity.findViewById(R.id.listview_chat)).getAdapter();
		for (int i = list.getCount() - 1; i >= 0; i--) {
			if (list.getItem(i) != null) {
				return (ChatEntity) list.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Counts only non-null items, the same ones lastMessage considers, so the filter checks see
	 * real messages only.
	 */
	private int messageCount() {
		ListAdapter list = ((ListView) activity.findViewById(R.id.listview_chat)).getAdapter();
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			n += list.getItem(i) != null ? 1 : 0;
		}
		return n;
	}

	private void send(String text) {
		// The pre-send field is tapped first, as a user does, before the real input gets the text.
		activity.findViewById(R.id.edt_preSendMsg).performClick();
		((EditText) activity.findViewById(R.id.edt_sendMsg)).setText(text);
		activity.findViewById(R.id.btn_sendMsg).performClick();
		// A single idle lets the send's toast or list update happen before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enteringReachesTheClassScreenWithTeacherAndOnlineCount() {
		room.teacherEnter();
		enter();
		// Two online means the teacher plus this student. room.students() lists only the student,
		// hence 1 below.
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
		// 201 characters is one over the 200-character limit the toast names.
		for (int i = 0; i < 201; i++) {
			tooLong.append('字');
		}
		send(tooLong.toString());
		assertEquals("发送内容不能超过200字", ShadowToast.getTextOfLatestToast());
		// within 2 s of the last try
		send("大家好");
		assertEquals("发言太频繁，请稍后再发", ShadowToast.getTextOfLatestToast());
		// Waits 2.1 s of real time so the next send falls outside the 2 s spacing that rejected
		// the previous try.
		Thread.sleep(2100);
		send("大家好");
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("大家好"));
		// The screen gives the student's own message user type -1 and the teacher's type 1.
		assertEquals(-1, lastMessage().getUserType());
		assertEquals("zhangsan", lastMessage().getsName());
		// Neither the over-long nor the too-frequent try reached the room: exactly one chat line
		// is recorded there.
		assertEquals(1, room.chat().size());

		room.teacherChat("同学们好");
		TestSupport.waitUntil(() -> lastMessage().getContent().equals("同学们好"));
		assertEquals(1, lastMessage().getUserType());
		assertEquals("王老师", lastMessage().getsName());

		// the teacher-only filter
		activity.findViewById(R.id.chk_msgState).performClick();
		// With the teacher-only filter on, only the teacher's line of the two remains. A second
		// click brings both back.
		assertEquals(1, messageCount());
		activity.findViewById(R.id.chk_msgState).performClick();
		assertEquals(2, messageCount());

		// praise goes to the teacher, and the count comes back
		activity.findViewById(R.id.btn_sendparise).performClick();
		// The count shown comes back from the room, which holds one praise under "9001".
		TestSupport.waitUntil(() -> text(R.id.zan_num).equals("1"));
		assertEquals(1, room.praiseCount("9001"));
	}

	@Test
	public void historyChatArrivesOnEntering() {
		room.teacherEnter();
		// The teacher chats before the student enters, so this line can reach the screen only as
		// history delivered on entering.
		room.teacherChat("课前提醒");
		enter();
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("课前提醒"));
		assertEquals(1, lastMessage().getUserType());
	}

	/**
	 * Builds one whiteboard shape as the map the room hands to the app. Every shape has the box at
	 * 20,30 sized 100 by 60, a 2-thick line of colour 0xE03030 and full alpha. The factory suffix
	 * picks the shape kind, and definition holds kind-specific data, or null for none.
	 */
	private static Map<String, Object> shape(String id, String factory, Object definition) {
		Map<String, Object> property = new HashMap<String, Object>();
		property.put("lineThickness", 2);
		property.put("lineColor", 0xE03030);
		property.put("alpha", 1.0);
		Map<String, Object> sharp = new HashMap<String, Object>();
		sharp.put("shapeID", id);
		sharp.put("factoryID", "com.adobe.coreUI.controls.whiteboardClasses.shapes::" + factory);
		sharp.put("x", 20.0);
		sharp.put("y", 30.0);
		sharp.put("width", 100.0);
		sharp.put("height", 60.0);
		sharp.put("rotation", 0);
		sharp.put("propertyData", property);
		sharp.put("definitionData", definition);
		return sharp;
	}

	@Test
	public void pageWithTwoShapesShownThenCleared() {
		Map<String, Object> line = new HashMap<String, Object>();
		line.put("basePercentX", 0.0);
		line.put("basePercentY", 0.0);
		line.put("headPercentX", 1.0);
		line.put("headPercentY", 1.0);
		room.teacherEnter();
		// Both shapes are added to page D0010002 before entering, so they come with the page once
		// it is shown.
		room.changeShape("D0010002", "shapeAdd", shape("s1", "WBSimpleShapeFactory", null));
		room.changeShape("D0010002", "shapeAdd", shape("s2", "WBArrowShapeFactory", line));
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		FrameLayout board = (FrameLayout) activity.findViewById(R.id.whiteboard_layout);
		// Counts the children already on the board so that the shapes can be counted on top of
		// them.
		int views = board.getChildCount();

		room.showPage("D0010002");
		// The simple shape becomes a DrawRect and the arrow, whose line runs from 0,0 to 1,1 as
		// fractions of its box, a DrawLine. They are stacked in the order they were added.
		TestSupport.waitUntil(() -> board.getChildCount() == views + 2);
		assertEquals("2/3", text(R.id.wb_shuye));
		assertTrue(((ImageView) activity.findViewById(R.id.Img_whiteboard)).getDrawable() instanceof BitmapDrawable);
		assertTrue(board.getChildAt(views) instanceof DrawRect);
		assertTrue(board.getChildAt(views + 1) instanceof DrawLine);

		room.clearPage("D0010002");
		// Clearing the page removes exactly the shape views, back to the count before the page was
		// shown.
		TestSupport.waitUntil(() -> board.getChildCount() == views);
	}

	@Test
	public void handUpIsSentAndTheCountdownTakesItDown() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		// The only student is this test's user, whose id each hand-up call must carry as its
		// sender.
		String me = room.students().get(0);
		Button handUp = (Button) activity.findViewById(R.id.btn_handup);
		handUp.performClick();
		// The raised hand reaches the teacher as HandUp with value "1", and the button flips to
		// its cancel text.
		TestSupport.waitUntil(() -> room.toTeacher.size() > 0 && "1".equals(last(room.toTeacher, "HandUp")));
		assertEquals("取消举手", handUp.getText().toString());

		// 46 s of looper time runs out the hand-up countdown. The countdown then sends HandUp "0"
		// and restores the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		TestSupport.waitUntil(() -> "0".equals(last(room.toTeacher, "HandUp")));
		assertEquals("举手", handUp.getText().toString());
		assertEquals(me, lastCall(room.toTeacher, "HandUp")[1]);
	}

	/**
	 * Each recorded call is an array of method name, sender and value. This returns the newest
	 * call with the given name, or null if there is none.
	 */
	private static Object[] lastCall(List<Object[]> calls, String method) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(method)) {
				return calls.get(i);
			}
		}
		return null;
	}

	/**
	 * Value slot of the newest call of that name, or null when that method was never called.
	 */
	private static Object last(List<Object[]> calls, String method) {
		Object[] call = lastCall(calls, method);
		return call == null ? null : call[2];
	}

	@Test
	public void voteAnsweredShowsItsResultAndClosesOnStop() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		room.startVote("1");
		// The vote makes the class screen start the question screen for a result. Robolectric only
		// records that start, so the test builds the screen from the captured intent.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(KooQuestionSelectActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<KooQuestionSelectActivity> questionScreen = Robolectric.buildActivity(KooQuestionSelectActivity.class, started).setup();
		KooQuestionSelectActivity question = questionScreen.get();

		// The result table stays hidden until an answer is sent.
		assertEquals(View.GONE, question.findViewById(R.id.table_result).getVisibility());
		((RadioButton) question.findViewById(R.id.radio_two)).setChecked(true);
		question.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(() -> "B".equals(last(room.toTeacher, "voteDecide")));
		// With the single answer counted, option 2 shows 100%, option 1 shows 0%, and one
		// responder is reported.
		TestSupport.waitUntil(() -> ((TextView) question.findViewById(R.id.lab_itemPercent2)).getText().toString().equals("100%"));
		assertEquals("0%", ((TextView) question.findViewById(R.id.lab_itemPercent1)).getText().toString());
		assertEquals("共有1人作答", ((TextView) question.findViewById(R.id.lab_description)).getText().toString());

		room.stopVote();
		TestSupport.waitUntil(() -> question.isFinishing());
		questionScreen.destroy();
		// After the question screen is destroyed, no receiver for action.answerQuestion may remain
		// registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action.answerQuestion")).isEmpty());
	}

	@Test
	public void fullScreenWhiteboardOpensInStepAndComesBack() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		activity.findViewById(R.id.wb_FullScreenBtn).performClick();
		// The full-screen whiteboard is started for a result and, as with the vote, is built here
		// from the intent.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(KooWhiteBFullSActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<KooWhiteBFullSActivity> full = Robolectric.buildActivity(KooWhiteBFullSActivity.class, started).setup();
		// Window focus is delivered by hand before the checks on the full screen's window and
		// counter.
		full.get().onWindowFocusChanged(true);
		assertTrue(full.get().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("在线人数:2人", ((TextView) full.get().findViewById(R.id.online_num)).getText().toString());

		// the main screen keeps it in step
		room.teacherLeave();
		// The teacher leaving drops the count to 1, and the full screen shows it while the main
		// screen stays behind.
		TestSupport.waitUntil(() -> ((TextView) full.get().findViewById(R.id.online_num)).getText().toString().equals("在线人数:1人"));

		full.get().onBackPressed();
		assertTrue(full.get().isFinishing());
		// The full screen's result is handed back to the class screen by hand, as Robolectric does
		// not return it itself.
		shadowOf(activity).receiveResult(started, shadowOf(full.get()).getResultCode(), shadowOf(full.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!activity.isFinishing());
		// After returning, the view 0x01234321 must sit inside the SDL video player again.
		assertEquals(activity.findViewById(0x01234321).getParent(), activity.findViewById(R.id.SDLVideoPlayerId));
	}

	@Test
	public void lineChosenReachesTheServiceAndThePlayer() {
		room.teacherEnter();
		// Media is switched on before entering, so a stream plays once inside.
		// SDLAdapterJni.playingStream() reports the URL the player opened.
		room.teacherMedia(true, true);
		enter();
		TestSupport.waitUntil(() -> SDLAdapterJni.playingStream() != null);
		assertTrue(SDLAdapterJni.playingStream().startsWith("rtmp://127.0.0.1:1937/mediaserver/liveV"));

		activity.findViewById(R.id.switchLine_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lines = (ListView) dialog.findViewById(R.id.linelist);
		// Two lines are offered. Item 1 is line two, whose stream is served on port 1938 instead
		// of 1937.
		assertEquals(2, lines.getAdapter().getCount());
		shadowOf(lines).performItemClick(1);
		assertEquals("正在切换到线路二", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> SDLAdapterJni.playingStream() != null
				&& SDLAdapterJni.playingStream().startsWith("rtmp://127.0.0.1:1938/mediaserver/liveV"));
	}

	@Test
	public void exitDialogLeavesTheClassWithUserExitClass() {
		enter();
		// Without a teacher, the count shows only this student.
		TestSupport.waitUntil(() -> room.students().size() == 1 && text(R.id.online_num).equals("在线1人"));
		activity.findViewById(R.id.topbar_left).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exitclass_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.isFinishing());
		// The result code is UserExitClass's ordinal, telling how the class was left.
		assertEquals(RoomUtils.ClassStatus.UserExitClass.ordinal(), shadowOf(activity).getResultCode());
		// Leaving also removes the student from the room.
		TestSupport.waitUntil(() -> room.students().isEmpty());
	}

	@Test
	public void theTeachersChatFliesAsBarrage() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		// topbar_right is clicked before any chat arrives. The test then expects the teacher's
		// line to fly across Barrage_layout.
		activity.findViewById(R.id.topbar_right).performClick();
		// the lines taken down after their flight that had begun to move
		List<String> flown = new ArrayList<String>();
		((ViewGroup) activity.findViewById(R.id.Barrage_layout)).setOnHierarchyChangeListener(
				new ViewGroup.OnHierarchyChangeListener() {
					@Override
					public void onChildViewAdded(View parent, View child) {
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
						// Only a TextView whose animation had started counts. A line removed
						// without flying therefore leaves the list empty and fails the test.
						if (child instanceof TextView && child.getAnimation() != null && child.getAnimation().hasStarted()) {
							flown.add(((TextView) child).getText().toString());
						}
					}
				});
		room.teacherChat("同学们好");
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("同学们好"));
		// 9 s of looper time outlasts the 8 s flight, so the line has been removed by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(Arrays.asList("同学们好"), flown);
	}

	@Test
	public void leavingFullScreenSoonAfterABarrageDoesNotCrash() {
		room.teacherEnter();
		room.teacherMedia(true, true);
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		activity.findViewById(R.id.topbar_right).performClick();
		activity.findViewById(R.id.topTools_changeVideo).performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<KooVideoFullSActivity> full = Robolectric.buildActivity(KooVideoFullSActivity.class, started).setup();
		ViewGroup barrage = (ViewGroup) full.get().findViewById(R.id.vBarrage_layout);
		// frames follow the clock only, so the barrage's 8 s flight does not run out by itself
		ShadowChoreographer.setPaused(true);
		room.teacherChat("同学们好");
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("同学们好"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The line is still on the full-screen barrage when that screen is left, so its flight is
		// unfinished.
		assertEquals(1, barrage.getChildCount());

		full.get().onBackPressed();
		// The full screen is torn down mid-flight. The 9 s that follow let any pending end of
		// flight run, and the class screen must still be open afterwards.
		full.pause().stop().destroy();
		shadowOf(activity).receiveResult(started, shadowOf(full.get()).getResultCode(), shadowOf(full.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void aGiftInTheChatPlaysItsAnimationButPlainChatDoesNot() {
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		room.teacherChat("同学们好");
		TestSupport.waitUntil(() -> lastMessage() != null && lastMessage().getContent().equals("同学们好"));
		// Plain chat leaves the gift sender label empty.
		assertEquals("", text(R.id.sendNameId));

		Map<String, Object> account = new HashMap<String, Object>();
		account.put("vip", 0);
		Map<String, Object> gift = new HashMap<String, Object>();
		// The gift is a chat broadcast whose message holds the flower gif tag, sent as from
		// another user, lisi.
		gift.put("chatMsg", ImageSpanUtil.getHtmlbyContent("<KOOPICTAG>gif/flower.gif</KOOPICTAG>"));
		gift.put("userName", "lisi");
		gift.put("userType", "0");
		gift.put("userId", "20002");
		gift.put("userAccount", account);
		room.broadcast("ChatBC", gift);
		TestSupport.waitUntil(() -> lastMessage().getsName().equals("lisi"));
		// Only the gift fills the sender label, as the name followed by 送:.
		assertEquals("lisi送:", text(R.id.sendNameId));
	}

	@Test
	public void aTextShapeWithoutHtmlTextIsDrawnOnThePage() {
		room.teacherEnter();
		// A text shape with null definition, so it carries no html text, must still be drawn as a
		// DrawText.
		room.changeShape("D0010002", "shapeAdd", shape("t1", "WBTextShapeFactory", null));
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		FrameLayout board = (FrameLayout) activity.findViewById(R.id.whiteboard_layout);
		int views = board.getChildCount();

		room.showPage("D0010002");
		TestSupport.waitUntil(() -> board.getChildCount() == views + 1);
		assertTrue(board.getChildAt(views) instanceof DrawText);
	}

	@Test
	public void aMicGrantPublishesToTheTestedMediaServerAndTheLogServerHearsIt() {
		// LiveApi.log is cleared so that the match below sees only this test's lines.
		LiveApi.log.clear();
		room.teacherEnter();
		enter();
		TestSupport.waitUntil(() -> text(R.id.online_num).equals("在线2人"));
		// Granting media to this test's student makes the app publish. The mic url it logs must
		// point at the media server on port 1936.
		room.permitStudentMedia(room.students().get(0), "1");
		TestSupport.waitUntil(() -> LiveApi.log.stream().anyMatch(line -> line.contains("mic url :")));
		assertTrue(LiveApi.log.stream().anyMatch(line -> line.contains("mic url :rtmp://127.0.0.1:1936/mediaserver/liveV")));
	}
}
