/*
 * Drives the account screens through Robolectric against the TravelApiServer returned by
 * ApiStandIn.start before each test. Each test clicks real buttons and then waits for the
 * asynchronous result: a started Intent, a finishing screen or the latest AlertDialog. Login state
 * lives in the LoginStatus reached through static getLoginStatus and setStatus, which the tests
 * reset with logOut and inspect after each flow. Most tests begin with ApiStandIn.registerAndLogIn
 * for a fresh account that is then logged in with secret1. The static helpers here are also
 * imported by DetailActivityTest.
 */
package com.bridelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelix.ApiStandIn;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;

import example.travel.TravelApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Accounts against the stand-in: register, log in, reset the password, user centre, my information, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Kept so tests can read the last SMS the server sent to a number, and lock the server object
	 * to hold its replies back.
	 */
	private TravelApiServer server;

	@Before
	public void standIn() throws Exception {
		server = ApiStandIn.start();
	}

	/**
	 * Uses setText, so any TextWatcher the screen registers fires as it would for typed input.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null until some AlertDialog has been shown, so callers that poll must check for null
	 * first.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * String.valueOf turns a missing message into the text "null" instead of throwing, so a
	 * comparison simply fails.
	 */
	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses a button of the latest dialog; its listener runs from the main looper. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		// Without the idle, the state the listener changes would not yet be visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent awaitStarted(Activity a) {
		// A one-element array lets the lambda keep the Intent it polled, since lambdas capture
		// only effectively final locals. getNextStartedActivity consumes the Intent, so the caller
		// gets the very one the poll saw.
		Intent[] started = new Intent[1];
		ApiStandIn.await("a started screen", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	static String target(Intent intent) {
		// Throws NullPointerException for an implicit Intent that has no component.
		return intent.getComponent().getClassName();
	}

	private static void logOut() {
		// Replacing the shared status with a fresh object only clears local state; the account
		// remains on the server, and isLogIn reads false afterwards.
		LoginStatus.setStatus(new LoginStatus());
	}

	private LoginActivity logIn(Intent intent, String phone, String password) {
		// The intent's extras decide where LoginActivity goes after a successful login. The click
		// only sends the request, so callers must wait for its outcome.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(a, R.id.login_edit_phone, phone);
		type(a, R.id.login_edit_psw, password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	private String accountOf(String phone) throws Exception {
		// Probes whether an account exists by logging in with a dummy password. The tests read a
		// reply containing 20001 as meaning no account was created.
		return ApiStandIn.post("/user/login", "account=" + phone + "&password=none");
	}

	@Test
	public void registerLandsInTheUserCentreOnceOnly() {
		// newPhone gives a number not used before, so the first registration succeeds and the
		// second, with the same number, gets the server's duplicate error.
		String phone = ApiStandIn.newPhone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.reg_edit_phone, phone);
		type(a, R.id.reg_edit_psw, "pw1234");
		type(a, R.id.reg_edit_psw_again, "pw1234");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals(UserCenterActivity.class.getName(), target(awaitStarted(a)));
		// Registration both starts the user centre and finishes the form, so the form is not left
		// behind on the back stack.
		assertTrue(a.isFinishing());
		assertTrue(LoginStatus.getLoginStatus().isLogIn());
		assertEquals(phone, LoginStatus.getLoginStatus().getAccount());

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.reg_edit_phone, phone);
		type(again, R.id.reg_edit_psw, "pw1234");
		type(again, R.id.reg_edit_psw_again, "pw1234");
		again.findViewById(R.id.btn_register).performClick();
		// dialog() can still be null while the reply is pending, hence the null check before
		// message is called.
		ApiStandIn.await("the server's error", () -> dialog() != null && message(dialog()).equals("该手机号已注册"));
	}

	@Test
	public void registerChecksTheFormBeforePostingAnything() throws Exception {
		String valid = ApiStandIn.newPhone();
		// Each row holds phone, password, repeated password and the expected dialog text. The five
		// cases are an empty phone, 10 digits, 11 characters containing a letter, an empty repeat
		// and a mismatched repeat.
		String[][] cases = { { "", "pw", "pw", "手机号码不能为空" }, { "1380013800", "pw", "pw", "手机号必须为11位！" },
				{ "1380013800a", "pw", "pw", "手机号只能为数字！" }, { valid, "pw", "", "请再次输入密码" },
				{ valid, "pw", "pw2", "您两次输入的密码不一致！请重输！" } };
		for (String[] c : cases) {
			RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			type(a, R.id.reg_edit_phone, c[0]);
			type(a, R.id.reg_edit_psw, c[1]);
			type(a, R.id.reg_edit_psw_again, c[2]);
			a.findViewById(R.id.btn_register).performClick();
			// The message is read right after the click with no wait, so validation must show its
			// dialog synchronously.
			assertEquals(c[3], message(dialog()));
			// Once settled, the probe must still find no account for the phone, showing the
			// invalid form posted nothing.
			ApiStandIn.settle();
			assertTrue(accountOf(c[0]).contains("20001"));
		}
	}

	@Test
	public void loginFromTheTitleBarGoesOnToTheUserCentreAndShowsInTheMenu() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		logOut();
		ActivityController<HelpCenterActivity> menu = Robolectric.buildActivity(HelpCenterActivity.class).setup();
		assertEquals("注册", text(menu.get(), R.id.register_textview));

		// A LOGIN extra naming BaseSlideMenuActivity makes a successful login continue to the user
		// centre instead of just closing.
		LoginActivity a = logIn(new Intent().putExtra("LOGIN", BaseSlideMenuActivity.class), phone, "secret1");
		assertEquals(UserCenterActivity.class.getName(), target(awaitStarted(a)));
		assertTrue(a.isFinishing());
		assertEquals(phone, LoginStatus.getLoginStatus().getAccount());
		// Cycling the menu screen through stop, restart and resume makes it read LoginStatus
		// again, so the register label turns into the log-out label.
		menu.pause().stop().restart().start().resume();
		assertEquals("退出", text(menu.get(), R.id.register_textview));
	}

	@Test
	public void loginOpenedByAnotherScreenJustReturnsToIt() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		logOut();
		// A caller extra such as the comment fragment makes the login simply finish, with nothing
		// new started.
		LoginActivity a = logIn(new Intent().putExtra("discuss", DetailActivity.DiscussFragment.class), phone, "secret1");
		ApiStandIn.await("the login", () -> a.isFinishing());
		assertTrue(LoginStatus.getLoginStatus().isLogIn());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedLoginsSayWhy() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		logOut();
		// An empty password is refused locally, so the dialog is read at once without waiting.
		logIn(new Intent(), phone, "");
		assertEquals("用户名和密码不能为空", message(dialog()));

		logIn(new Intent(), phone, "wrong");
		// A wrong password is refused by the server, so the test waits for that reply. The
		// dialog's title then marks the login as failed, and the status stays logged out.
		ApiStandIn.await("the refusal", () -> message(dialog()).equals("密码错误"));
		assertEquals("登录失败", String.valueOf(shadowOf(dialog()).getTitle()));
		assertFalse(LoginStatus.getLoginStatus().isLogIn());

		LoginActivity unknown = logIn(new Intent(), ApiStandIn.newPhone(), "secret1");
		ApiStandIn.await("the refusal", () -> message(dialog()).equals("用户不存在"));
		// Confirming the unknown-user dialog clears the phone field, which the next assertion
		// checks.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(unknown, R.id.login_edit_phone));
	}

	@Test
	public void resetPasswordBySms() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		logOut();
		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(a, R.id.phone_number, phone);
		// Requesting a code for a registered number makes the countdown view visible, and its
		// label ends with the seconds-left text.
		a.findViewById(R.id.btn_getverify_code).performClick();
		ApiStandIn.await("the code", () -> dialog() != null && message(dialog()).equals("验证码已发送"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_getverify_code_no).getVisibility());
		assertTrue(text(a, R.id.btn_getverify_code_no).endsWith("秒后重新获取"));

		// "0" is used as a code the server rejects before the real code is typed.
		type(a, R.id.verify_code_rest_pwd, "0");
		a.findViewById(R.id.btn_reset_password).performClick();
		ApiStandIn.await("the refusal", () -> message(dialog()).equals("验证码错误"));
		// Stripping every non-digit from the last SMS leaves just the code.
		type(a, R.id.verify_code_rest_pwd, server.lastSms(phone).replaceAll("\\D", ""));
		a.findViewById(R.id.btn_reset_password).performClick();
		ApiStandIn.await("the reset", () -> message(dialog()).equals("重置成功"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));

		// After the reset, the latest SMS to the number holds the new password, again read by
		// keeping only its digits.
		String newPassword = server.lastSms(phone).replaceAll("\\D", "");
		LoginActivity login = logIn(new Intent(), phone, newPassword);
		ApiStandIn.await("the login", () -> login.isFinishing());
		assertTrue(LoginStatus.getLoginStatus().isLogIn());

		String unknown = ApiStandIn.newPhone();
		ResetPasswordActivity b = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(b, R.id.phone_number, unknown);
		b.findViewById(R.id.btn_getverify_code).performClick();
		// For an unregistered number, no SMS is recorded and the countdown view stays gone.
		ApiStandIn.settle();
		assertNull(server.lastSms(unknown));
		assertEquals(View.GONE, b.findViewById(R.id.btn_getverify_code_no).getVisibility());
	}

	@Test
	public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		// Holding the stand-in's lock keeps its replies back until the user has left each screen.
		synchronized (server) {
			ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
			// Each screen is destroyed while its request is still held, so any reply that arrives
			// later must not open a dialog on a dead screen.
			centre.pause().stop().destroy();
			logOut();
			ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
			type(login.get(), R.id.login_edit_phone, phone);
			type(login.get(), R.id.login_edit_psw, "secret1");
			login.get().findViewById(R.id.btn_login).performClick();
			login.pause().stop().destroy();
			ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
			type(reset.get(), R.id.phone_number, phone);
			reset.get().findViewById(R.id.btn_getverify_code).performClick();
			reset.pause().stop().destroy();
			ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
			type(register.get(), R.id.reg_edit_phone, ApiStandIn.newPhone());
			type(register.get(), R.id.reg_edit_psw, "pw1234");
			type(register.get(), R.id.reg_edit_psw_again, "pw1234");
			register.get().findViewById(R.id.btn_register).performClick();
			register.pause().stop().destroy();
		}
		// Releasing the lock lets the held replies through. The recorded SMS proves the requests
		// did reach the server, and the second settle lets their callbacks run before the check
		// that no dialog appeared.
		ApiStandIn.settle();
		assertNotNull(server.lastSms(phone));
		ApiStandIn.settle();
		assertNull(dialog());

		// A new account and session are set up first, because logOut above cleared the shared
		// status.
		ApiStandIn.registerAndLogIn();
		synchronized (server) {
			ActivityController<UserInformationActivity> info = Robolectric.buildActivity(UserInformationActivity.class).setup();
			type(info.get(), R.id.name, "李四");
			type(info.get(), R.id.new_email, "li@example.com");
			info.get().findViewById(R.id.base_info_mksure).performClick();
			info.pause().stop().destroy();
		}
		ApiStandIn.settle();
		assertNull(dialog());
	}

	@Test
	public void userCentreShowsTheAccountAndOpensEachRow() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		// The profile is changed directly on the server, URL-encoded, so the e-mail shown later
		// can only come from the server. The name is set locally and is shown without waiting,
		// while the e-mail needs a wait.
		ApiStandIn.post("/user/changeProfile", "session_id=" + LoginStatus.getLoginStatus().getSessionId()
				+ "&name=%E5%BC%A0%E4%B8%89&email=zhang%40example.com");
		LoginStatus.getLoginStatus().setName("张三");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(phone, text(a, R.id.tv_user_tel));
		assertEquals("张三", text(a, R.id.user_center_username));
		ApiStandIn.await("the e-mail", () -> text(a, R.id.tv_user_mail).equals("zhang@example.com"));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.my_info, R.id.my_orders, R.id.my_passenger, R.id.rl_contact_us };
		Class<?>[] screens = { UserInformationActivity.class, UserOrderInfoActivity.class,
				UserFrequentPassengerActivity.class, ContactUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), target(shadowOf(a).getNextStartedActivity()));
		}
	}

	@Test
	public void myInformationSavesNameAndEmail() throws Exception {
		ApiStandIn.registerAndLogIn();
		UserInformationActivity a = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
		type(a, R.id.name, "李四");
		type(a, R.id.new_email, "li@example.com");
		// Choosing woman is stored as gender "2", as the later assertion checks.
		a.findViewById(R.id.woman).performClick();
		a.findViewById(R.id.base_info_mksure).performClick();
		ApiStandIn.await("the save", () -> a.isFinishing());
		assertEquals("李四", LoginStatus.getLoginStatus().getName());
		assertEquals("li@example.com", LoginStatus.getLoginStatus().getEmail());
		assertEquals("2", LoginStatus.getLoginStatus().getGender());
		// The server profile is fetched to confirm the save reached the server, not just
		// LoginStatus.
		String profile = ApiStandIn.post("/user/profile", "session_id=" + LoginStatus.getLoginStatus().getSessionId());
		assertTrue(profile, profile.contains("\"name\":\"李四\"") && profile.contains("li@example.com"));

		UserInformationActivity b = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
		assertEquals("李四", text(b, R.id.name));
		// An address without @ fails the local check. The dialog appears at once, the screen stays
		// open and the server keeps the earlier address.
		type(b, R.id.new_email, "li-at-example.com");
		b.findViewById(R.id.base_info_mksure).performClick();
		assertEquals("邮箱格式不正确", message(dialog()));
		ApiStandIn.settle();
		assertFalse(b.isFinishing());
		assertTrue(ApiStandIn.post("/user/profile", "session_id=" + LoginStatus.getLoginStatus().getSessionId())
				.contains("li@example.com"));
	}

	@Test
	public void logOutFromTheUserCentreAndFromTheMenu() throws Exception {
		ApiStandIn.registerAndLogIn();
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.iv_exit).performClick();
		// Cancelling the confirmation keeps the session; only the positive button logs out and
		// starts HomeActivity.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(LoginStatus.getLoginStatus().isLogIn());
		centre.findViewById(R.id.iv_exit).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(LoginStatus.getLoginStatus().isLogIn());
		assertEquals(HomeActivity.class.getName(), target(shadowOf(centre).getNextStartedActivity()));

		ApiStandIn.registerAndLogIn();
		HelpCenterActivity menu = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		menu.findViewById(R.id.menu_layout_register).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(LoginStatus.getLoginStatus().isLogIn());
		menu.findViewById(R.id.menu_layout_register).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(LoginStatus.getLoginStatus().isLogIn());
		assertEquals(HomeActivity.class.getName(), target(shadowOf(menu).getNextStartedActivity()));
		// Unlike in the user-centre case, the menu screen must also finish after logging out.
		assertTrue(menu.isFinishing());
	}
}
