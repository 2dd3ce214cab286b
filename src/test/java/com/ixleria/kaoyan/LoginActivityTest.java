/*
 * Robolectric tests of the login screen against the test course server. A successful login stores
 * the user, creates a server session and opens home. A wrong password keeps the form and stores
 * nothing. An empty field disables the button. A stored user skips the form, and a forced-logout
 * intent shows a notice instead. Each test begins with resetApp, so no stored user, database
 * singleton or server session carries over from an earlier test. Server replies arrive through the
 * main looper, so the tests poll with waitUntil rather than asserting right after a click.
 */
package com.ixleria.kaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher: login against the stub server, auto-login and the forced-logout notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	private static LoginActivity open(Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist before the
		// test uses them.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void fill(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.et_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
	}

	/**
	 * Reads the latest toast's text through its custom layout's message view; returns null when no
	 * toast has been shown or the toast has no custom view.
	 */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	@Test
	public void loginStoresTheUserAndOpensHome() {
		LoginActivity activity = open(null);
		fill(activity, TestSupport.USER, TestSupport.PASSWORD);
		activity.findViewById(R.id.btn_login).performClick();

		// peek leaves the started intent in place for the get call below, which takes it.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		UserEntity user = UserHelper.getInstance(activity).getLoginedUser();
		assertEquals("10001", user.getUser_id());
		// The session id the app stored must map to this same user id on the server.
		assertEquals("10001", TestSupport.server().sessions.get(user.getSid()));
		assertEquals("登录成功", toastText());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusalAndStays() {
		LoginActivity activity = open(null);
		fill(activity, TestSupport.USER, "wrong");
		activity.findViewById(R.id.btn_login).performClick();

		// Waiting for the refusal toast makes sure the reply has been handled, so the negative
		// checks below cannot pass just because nothing has happened yet.
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(toastText()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertNull(UserHelper.getInstance(activity).getLoginedUser());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
		assertTrue(TestSupport.server().sessions.isEmpty());
	}

	@Test
	public void anEmptyFieldKeepsTheButtonOff() {
		LoginActivity activity = open(null);
		Button login = activity.findViewById(R.id.btn_login);
		fill(activity, TestSupport.USER, "");
		assertFalse(login.isEnabled());
		fill(activity, "", TestSupport.PASSWORD);
		assertFalse(login.isEnabled());
		fill(activity, TestSupport.USER, TestSupport.PASSWORD);
		assertTrue(login.isEnabled());
		((EditText) activity.findViewById(R.id.et_password)).setText("");
		// Clearing one field after both were filled disables the button again, so the button state
		// follows every text change.
		assertFalse(login.isEnabled());

		// Calling login directly, past the disabled button, checks that the method itself rejects
		// an empty password and opens no server session.
		activity.login();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.server().sessions.isEmpty());
	}

	@Test
	public void aStoredUserSkipsTheForm() {
		// With a user already stored, the activity starts home during setup, with no click and no
		// waiting.
		TestSupport.signIn();
		LoginActivity activity = open(null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aForcedLogoutShowsTheNotice() {
		// isForced set to true in the launch intent makes the activity show its prompt fragment
		// with the forced-logout message and start nothing.
		LoginActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("isForced", true));
		Fragment notice = activity.getSupportFragmentManager().findFragmentByTag("promptFragment");
		TextView message = notice.getView().findViewById(R.id.tv_message);
		assertEquals(activity.getString(R.string.forced_logout), message.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
