/*
 * Drives the home screen under Robolectric against the course server object from TestSupport,
 * whose session map and signed-protocol set the tests change and read to check effects on the
 * server side. Each test starts from TestSupport.resetApp, signs a user in, builds HomeActivity
 * and waits for the subject list, because the dashboard fills in asynchronously. The static
 * helpers openHome and subjects are package-visible so PlayActivityTest can reuse them to reach
 * stages. Started activities are read from the shadow's queue, so taking an intent consumes it.
 */
package com.ixleria.kaoyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleria.kaoyan.LoginActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.buy.SelectYearActivity;
import com.ixleria.kaoyan.cache.MyCacheActivity;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.MyOrderActivity;
import com.ixleria.kaoyan.more.PersonalInfoActivity;
import com.ixleria.kaoyan.more.ProtocolActivity;
import com.ixleria.kaoyan.more.SettingActivity;
import com.ixleria.kaoyan.more.account.MyAccountActivity;
import com.ixleria.kaoyan.utils.AppUpgradeService;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.view.SlideMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.CourseServer;

/** The home dashboard, side menu, logout, protocol signing and the upgrade offer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Refreshed before each test; tests clear or inspect its sessions and signedProtocols to cause
	 * session expiry and to confirm calls reached the server.
	 */
	private CourseServer server;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		server = TestSupport.server();
		// Stores an ignored version for every test; only anUpgradeIsOfferedAndDownloaded resets it
		// to 0 and then expects the upgrade dialog, so this keeps that dialog out of the other
		// tests.
		PreferenceUtils.saveIgnoredVersion(RuntimeEnvironment.getApplication(), 20261201L);
	}

	static HomeActivity openHome() {
		// setup runs create, start and resume, so the dashboard starts loading at once; callers
		// still have to wait for the list.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The subject list once the dashboard has loaded. */
	static ExpandableListAdapter subjects(HomeActivity home) {
		// Polls until the list view can be found, since the dashboard fills in asynchronously, and
		// returns the adapter attached at that moment, so later calls see a reloaded list.
		TestSupport.waitUntil(() -> home.findViewById(R.id.ep_listview) != null);
		android.widget.ExpandableListView list = home.findViewById(R.id.ep_listview);
		return list.getExpandableListAdapter();
	}

	private static String startedClass(android.app.Activity activity) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the next
		// one; null means nothing was started, which theProtocolIsSignedOnce relies on.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeShowsTheServersSubjectsAndReloadsForAnotherSeason() {
		UserEntity user = TestSupport.signIn();
		HomeActivity home = openHome();
		ExpandableListAdapter adapter = subjects(home);
		// Three subjects come back for the default season, with politics first and two stages
		// under it.
		assertEquals(3, adapter.getGroupCount());
		// the season taken by default is stored for my cache
		assertEquals("1&2027&2027考研", PreferenceUtils.getSeason(home, user.getUser_id()));
		SubjectEntity politics = (SubjectEntity) adapter.getGroup(0);
		assertEquals("思想政治理论", politics.getName());
		assertEquals("英语一", ((SubjectEntity) adapter.getGroup(1)).getName());
		assertEquals(2, adapter.getChildrenCount(0));
		View row = adapter.getGroupView(0, false, null, null);
		// Building a group view with null convertView and parent gives a fresh row; its count text
		// is compared exactly, including the double spaces between the three counts.
		assertEquals("4章节  8单元  16课时", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("3", ((TextView) home.findViewById(R.id.tv_subnum)).getText().toString());

		Spinner seasons = home.findViewById(R.id.spinner);
		assertEquals(View.VISIBLE, seasons.getVisibility());
		// Choosing the second season reloads the list; the wait ends when the new data, a single
		// subject, is in place, and its first stage is then checked by name.
		seasons.setSelection(1);
		TestSupport.waitUntil(() -> subjects(home).getGroupCount() == 1);
		assertEquals("导学阶段", ((com.ixleria.kaoyan.entity.StageEntity) subjects(home).getChild(0, 0)).getName());
	}

	@Test
	public void frozenRefundedAndExpiredSubjectsOnlyTellWhy() {
		TestSupport.signIn(TestSupport.STATES_USER, TestSupport.STATES_PASSWORD);
		HomeActivity home = openHome();
		TestSupport.waitUntil(() -> subjects(home).getGroupCount() == 3);
		android.widget.ExpandableListView list = home.findViewById(R.id.ep_listview);
		// One expected prompt per group, in the order the server returns this user's frozen,
		// refunded and expired subjects.
		String[] why = {"课程已冻结", "请到电脑端解锁课程", "课程已过期"};
		for (int group = 0; group < 3; group++) {
			// With every group collapsed, flat position equals the group index, so this clicks
			// group header 0, 1, then 2; each must show a prompt instead of expanding.
			list.performItemClick(null, group, 0);
			// Idling the main looper lets the prompt fragment commit before it is looked up by
			// tag.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View prompt = home.getSupportFragmentManager().findFragmentByTag("promptFragment").getView();
			assertEquals(why[group], ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
			prompt.findViewById(R.id.tv_positive).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Confirming the prompt dismisses it and the group must still be collapsed.
			assertFalse(list.isGroupExpanded(group));
		}
	}

	@Test
	public void theSideMenuOpensEachScreen() {
		TestSupport.signIn();
		HomeActivity home = openHome();
		SlideMenu menu = home.findViewById(R.id.slide_menu);
		// The title bar button opens the slide menu; each menu item must then start its screen, so
		// the two arrays below must stay the same length and in matching order.
		home.findViewById(R.id.title_bar_menu_btn).performClick();
		assertFalse(menu.isMainScreenShowing());
		int[] items = {R.id.btn_person, R.id.btn_download, R.id.btn_buy, R.id.btn_order, R.id.btn_account,
				R.id.btn_setting};
		Class<?>[] screens = {PersonalInfoActivity.class, MyCacheActivity.class, SelectYearActivity.class,
				MyOrderActivity.class, MyAccountActivity.class, SettingActivity.class};
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), startedClass(home));
		}
		// A second tap on the same button closes the menu again.
		home.findViewById(R.id.title_bar_menu_btn).performClick();
		assertTrue(menu.isMainScreenShowing());
	}

	@Test
	public void exitLogsOutOnTheServer() {
		UserEntity user = TestSupport.signIn();
		HomeActivity home = openHome();
		// Waiting for the list makes sure the dashboard finished loading before exit is pressed.
		subjects(home);
		home.findViewById(R.id.btn_exit).performClick();

		// Logout is asynchronous; peek waits without consuming, so the following get still returns
		// the login intent.
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A voluntary exit passes isForced false; the default of true makes a missing extra fail
		// the check.
		assertFalse(login.getBooleanExtra("isForced", true));
		assertNull(UserHelper.getInstance(home).getLoginedUser());
		assertFalse(server.sessions.containsKey(user.getSid()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void anExpiredSessionForcesLogout() {
		TestSupport.signIn();
		// With every server session cleared before home opens, the first request finds the session
		// unknown and must send the user to login with isForced true and the local user removed.
		server.sessions.clear();
		HomeActivity home = openHome();

		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isForced", false));
		assertNull(UserHelper.getInstance(home).getLoginedUser());
	}

	@Test
	public void theProtocolIsSignedOnce() {
		UserEntity user = TestSupport.signIn(TestSupport.PROTOCOL_USER, TestSupport.PROTOCOL_PASSWORD);
		HomeActivity home = openHome();
		// This user has an unsigned protocol, so home starts ProtocolActivity by itself; that
		// intent is used to build the protocol screen.
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());

		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
		((EditText) protocol.findViewById(R.id.et_name)).setText("李四");
		((EditText) protocol.findViewById(R.id.et_code)).setText("110105194912310021");
		((CheckBox) protocol.findViewById(R.id.checkbox)).setChecked(true);
		// The first ID number is rejected with a toast and the screen stays open; the second,
		// differing only in its last character, is accepted and the screen finishes.
		protocol.findViewById(R.id.btn_commit).performClick();
		TestSupport.waitUntil(() -> "身份证输入有误".equals(com.ixleria.kaoyan.LoginActivityTest.toastText()));
		assertFalse(protocol.isFinishing());

		((EditText) protocol.findViewById(R.id.et_code)).setText("11010519491231002X");
		protocol.findViewById(R.id.btn_commit).performClick();
		TestSupport.waitUntil(protocol::isFinishing);
		// The server records the signature under the user id followed by "/301".
		assertTrue(server.signedProtocols.contains(user.getUser_id() + "/301"));

		// A fresh home must load all three subjects without starting any activity, showing the
		// protocol is not requested again.
		HomeActivity again = openHome();
		subjects(again);
		TestSupport.waitUntil(() -> subjects(again).getGroupCount() == 3);
		assertNull(startedClass(again));
	}

	@Test
	public void anUpgradeIsOfferedAndDownloaded() {
		// Setting the ignored version to 0 lets the offer appear, and clearing the static INSTANCE
		// field by reflection keeps an upgrade service from an earlier test from being reused.
		PreferenceUtils.saveIgnoredVersion(RuntimeEnvironment.getApplication(), 0L);
		ReflectionHelpers.setStaticField(AppUpgradeService.class, "INSTANCE", null);
		TestSupport.signIn();
		HomeActivity home = openHome();
		// The offer dialog appears asynchronously under the tag dialogFragment and shows the
		// server's release notes.
		TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialogFragment") != null);
		Fragment offer = home.getSupportFragmentManager().findFragmentByTag("dialogFragment");
		assertEquals("1. 新增课程缓存管理\n2. 修复已知问题",
				((TextView) offer.getView().findViewById(R.id.tv_content_msg)).getText().toString());

		// Accepting must queue exactly one DownloadManager request; its id is read from the
		// "reference" key of the downloadcomplete preferences, default -1, and its URI must be the
		// server base URL plus the apk path.
		offer.getView().findViewById(R.id.tv_upgrade_positive).performClick();
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = home.getSharedPreferences("downloadcomplete", 0).getLong("reference", -1);
		assertEquals(server.baseUrl + "app/download/kaoyan.apk",
				shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
	}
}
