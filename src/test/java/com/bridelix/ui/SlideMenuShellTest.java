/*
 * Robolectric tests of the slide-menu shell, using HelpCenterActivity as the host screen. Each
 * test builds an activity, clicks views or sends touch events, and checks which screen would start
 * next, the header texts or the menu's open state. The login state sits behind a static accessor
 * and is reset before every test, so a test that logs in cannot carry that into the next one.
 */
package com.bridelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aretha.slidemenu.SlideMenu;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slide-menu shell every screen shares: menu items, title bar and menu header. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuShellTest {

	@Before
	public void loggedOut() {
		// Clears any login set by an earlier test, so each test starts logged out.
		LoginStatus.getLoginStatus().reset();
	}

	/**
	 * Returns the intent the click started, or null if it started none; Robolectric hands each
	 * started intent out once, so successive clicks are checked one by one.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Works only on intents that name a component, which each intent passed here does.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuItemsAndTitleBarOpenTheirScreens() {
		Activity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();

		Intent today = click(a, R.id.menu_layout_today);
		assertEquals(HomeActivity.class.getName(), target(today));
		// The -1 default tells a missing pageIndex apart from page 0; "today" and "last" open the
		// same screen and differ only in this extra.
		assertEquals(0, today.getIntExtra("pageIndex", -1));
		Intent last = click(a, R.id.menu_layout_last);
		assertEquals(HomeActivity.class.getName(), target(last));
		assertEquals(1, last.getIntExtra("pageIndex", -1));
		assertEquals(LoginActivity.class.getName(), target(click(a, R.id.menu_layout_login)));
		assertEquals(RegisterActivity.class.getName(), target(click(a, R.id.menu_layout_register)));
		assertEquals(ProductSerachHomeActivity.class.getName(), target(click(a, R.id.menu_layout_search)));
		assertEquals(ContactUsActivity.class.getName(), target(click(a, R.id.menu_layout_contact_us)));
		assertEquals(HelpCenterActivity.class.getName(), target(click(a, R.id.menu_layout_help)));

		assertEquals(ProductSerachHomeActivity.class.getName(), target(click(a, R.id.ib_search)));
		Intent login = click(a, R.id.ib_login);
		assertEquals(LoginActivity.class.getName(), target(login));
		// The title-bar login button also passes a class object as the "LOGIN" extra.
		assertEquals(BaseSlideMenuActivity.class, login.getSerializableExtra("LOGIN"));
		// The left title image starts no screen and instead finishes the current one.
		assertNull(click(a, R.id.title_img_left));
		assertTrue(a.isFinishing());
	}

	@Test
	public void headerAndMenuFollowTheLoginState() {
		Activity out = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		assertEquals("登录", ((TextView) out.findViewById(R.id.user_name)).getText().toString());
		assertEquals("注册", ((TextView) out.findViewById(R.id.register_textview)).getText().toString());

		// The state is changed before a second activity is built, and only that new activity's
		// header is checked.
		LoginStatus.getLoginStatus().setLogIn(true).setName("小王");
		Activity in = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		assertEquals("小王", ((TextView) in.findViewById(R.id.user_name)).getText().toString());
		assertEquals("退出", ((TextView) in.findViewById(R.id.register_textview)).getText().toString());
		assertEquals(UserCenterActivity.class.getName(), target(click(in, R.id.menu_layout_login)));
		assertEquals(UserCenterActivity.class.getName(), target(click(in, R.id.ib_login)));
		// logged in, the register item asks to log out instead of opening a screen
		assertNull(click(in, R.id.menu_layout_register));
		// The log-out confirmation is shown as a dialog rather than as a started activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aSwipeOpensTheMenuAndLeavingTheScreenClosesIt() {
		ActivityController<HelpCenterActivity> c = Robolectric.buildActivity(HelpCenterActivity.class).setup();
		SlideMenu menu = ((BaseSlideMenuActivity) c.get()).getSlideMenu();
		assertFalse(menu.isOpen());
		long t = SystemClock.uptimeMillis();
		// A touch down at x=10, then a move to x=200 50 ms later: the swipe covers 190 px, which
		// is expected to exceed the touch slop and open the menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		assertTrue(menu.isOpen());
		// Driving the activity into onPause is what the test expects to close the menu.
		c.pause();
		assertFalse(menu.isOpen());
	}
}
