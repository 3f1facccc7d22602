/*
 * Opens DetailActivity for plan ids served by the ApiStandIn server and checks what each page
 * shows and does. The open helper starts the activity with a plan_id extra and waits for the page
 * to be bound, since the detail arrives asynchronously. The lines and joined helpers flatten a
 * container's rows into strings, so whole sections can be compared as lists. Dialogs, toasts and
 * started Intents are read through Robolectric shadows, and login state is driven through the
 * shared LoginStatus, using helpers imported from AccountsTest.
 */
package com.bridelix.ui;

import static com.bridelix.ui.AccountsTest.dialog;
import static com.bridelix.ui.AccountsTest.message;
import static com.bridelix.ui.AccountsTest.press;
import static com.bridelix.ui.AccountsTest.target;
import static com.bridelix.ui.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridelix.ApiStandIn;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.OrderCreateBaseInfo;
import com.bridelix.data.ProductDetailResult;

import example.travel.TravelApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Product detail against the stand-in's catalogue: tabs, countdown, comments, share, consult call, booking. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private TravelApiServer server;

	@Before
	public void standIn() throws Exception {
		server = ApiStandIn.start();
	}

	static DetailActivity open(String planId) {
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("plan_id", planId))
				.setup().get();
		// Until the reply is bound, the pay button may be missing and the title empty, so the wait
		// requires both.
		ApiStandIn.await("the detail of " + planId, () -> a.findViewById(R.id.btn_pay_caller) != null
				&& text(a, R.id.detail_title).length() > 0);
		return a;
	}

	/** The text of each row under a container, its TextViews joined. */
	static List<String> lines(View container) {
		List<String> lines = new ArrayList<String>();
		// Throws ClassCastException if the container is not a ViewGroup. Each direct child yields
		// exactly one string, even an empty one.
		ViewGroup group = (ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++) {
			lines.add(joined(group.getChildAt(i)));
		}
		return lines;
	}

	private static String joined(View v) {
		// A TextView, including a Button, is a leaf. Groups are walked depth-first with their
		// texts concatenated without a separator, and any other view adds nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(joined(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static List<String> part(DetailActivity a, int partId) {
		// The notice, sign and discuss sections each hold an inner list with the same id, so the
		// section id selects which one is searched.
		return lines(a.findViewById(partId).findViewById(R.id.list));
	}

	private static List<Integer> shownTabs(DetailActivity a) {
		List<Integer> shown = new ArrayList<Integer>();
		// Collects the visible tab bodies, so an expected list with one id also proves the other
		// three are hidden.
		for (int id : new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 }) {
			if (a.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(id);
			}
		}
		return shown;
	}

	@Test
	public void routeDaysComeBackFromTheIntentsParcel() {
		DetailActivity a = open("1001");
		// Writing the Intent to a Parcel and reading it back makes its extras go through real
		// marshalling, so the route days DetailActivity puts in its own intent must survive that.
		Parcel parcel = Parcel.obtain();
		a.getIntent().writeToParcel(parcel, 0);
		// The position must be rewound to 0 before reading what was just written.
		parcel.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(parcel);
		// The extras hold the app's Parcelable classes, which need the app's class loader to be
		// recreated.
		back.setExtrasClassLoader(ProductDetailResult.class.getClassLoader());
		Parcelable[] route = back.getParcelableArrayExtra("route");
		assertEquals(3, route.length);
		assertEquals("蜈支洲岛", ((ProductDetailResult.RouteItem) route[1]).visit);
	}

	@Test
	public void aProductTheServerDoesNotKnowShowsNoDataAndLeavingEarlyIsSafe() throws Exception {
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("plan_id", "9999")).setup().get();
		ApiStandIn.await("the no-data panel", () -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		// dialogLoading is static and shared across pages, so it must be hidden even after a
		// failed load.
		assertFalse(DetailActivity.dialogLoading.isShowing());

		// Holding the stand-in's lock keeps its reply back until the user has left the page.
		synchronized (server) {
			// The page is destroyed while its detail request is held. After settle, the late reply
			// must not reopen the shared loading dialog.
			Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("plan_id", "1001")).setup().pause().stop()
					.destroy();
		}
		ApiStandIn.settle();
		assertFalse(DetailActivity.dialogLoading.isShowing());

		ApiStandIn.registerAndLogIn();
		ActivityController<DetailActivity> commented = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("plan_id", "1001")).setup();
		ApiStandIn.await("the detail", () -> text(commented.get(), R.id.detail_title).length() > 0);
		synchronized (server) {
			// The comment is posted while the server is held and the page is then destroyed, so no
			// toast may follow the late reply.
			openCommentBox(commented.get(), "想去");
			commented.pause().stop().destroy();
		}
		ApiStandIn.settle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void detailShowsHeaderTabsAndCountdown() {
		DetailActivity a = open("1001");
		assertEquals("三亚5天4晚自由行", text(a, R.id.detail_title));
		assertEquals("2999", text(a, R.id.detail_sale_price));
		// For plan 1001, the market price of 3999 minus the sale price of 2999 gives the saving of
		// 1000 shown below. The market-price text ends with a space.
		assertEquals("￥3999 ", text(a, R.id.detail_market_price));
		assertEquals("节省:  1000", text(a, R.id.detail_offprice));
		assertEquals("余位:  20", text(a, R.id.detail_leftover));

		List<String> base = lines(a.findViewById(R.id.plan_detail_baseinfo_list));
		assertEquals(5, base.size());
		assertEquals("产品编号: 【1001】", base.get(0));
		assertEquals("旅游形式: 5天4夜 — 常规团", base.get(3));
		assertEquals(List.of("1. 入住海景房，推窗见海", "2. 含蜈支洲岛门票"), lines(a.findViewById(R.id.plan_detail_feature_list)));
		assertEquals("李导", text(a, R.id.plan_detail_travel_host_name));

		// The price container holds two sections, each with its own inner list, and they are read
		// by position.
		ViewGroup price = (ViewGroup) a.findViewById(R.id.detail_price_container);
		assertEquals(List.of("1. 往返机票，含税", "2. 4晚酒店住宿"), lines(price.getChildAt(0).findViewById(R.id.list)));
		assertEquals(List.of("1. 单房差", "2. 个人消费"), lines(price.getChildAt(1).findViewById(R.id.list)));
		List<String> route = lines(a.findViewById(R.id.route_container));
		assertEquals(3, route.size());
		// Each route row is one day block; the second starts with its day number and names its
		// visit.
		assertTrue(route.get(1), route.get(1).startsWith("第 2 天") && route.get(1).contains("蜈支洲岛"));
		assertEquals(List.of("1. 请携带有效身份证件。", "2. 出发前一天18点前确认航班。"), part(a, R.id.notice));
		assertEquals(List.of("1. 国内游无需签证。"), part(a, R.id.sign));

		// a tap on either tab bar shows that tab alone, and the other bar follows
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// A second TabHost with an app id exists besides the standard one, and the two are kept on
		// the same tab index in both directions.
		TabHost pinned = (TabHost) a.findViewById(R.id.tabhost);
		assertEquals(List.of("基本信息", "费用说明", "行程安排", "预订须知"), lines(tabs.getTabWidget()));
		assertEquals(List.of(R.id.tab1), shownTabs(a));
		// Index 2 is the third tab, so only tab3 stays visible and the pinned bar moves to 2.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(List.of(R.id.tab3), shownTabs(a));
		assertEquals(2, pinned.getCurrentTab());
		pinned.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(List.of(R.id.tab1), shownTabs(a));

		// The countdown reads days, then hh:mm:ss, and plan 1001 must have two whole days left,
		// for example 2天05:07:09.
		assertTrue(text(a, R.id.plan_detail_timer_text).matches("2天\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, a.findViewById(R.id.yishouqing).getVisibility());
	}

	@Test
	public void soldOutAndExpiredProductsShowTheSoldOutImage() {
		// Both plans must show the sold-out image and hide the timer.
		for (String planId : new String[] { "1003", "1004" }) {
			DetailActivity a = open(planId);
			assertEquals(View.VISIBLE, a.findViewById(R.id.yishouqing).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.plan_detail_timer_text).getVisibility());
		}
	}

	private static Dialog openCommentBox(DetailActivity a, String content) {
		a.findViewById(R.id.iv_discuss).performClick();
		// The latest dialog right after the click is the comment box, which has the input and
		// submit views.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_discuss)).setText(content);
		box.findViewById(R.id.tv_disscuss_add).performClick();
		return box;
	}

	@Test
	public void commentsAreListedNewestFirstAndAddedWhenLoggedIn() throws Exception {
		DetailActivity empty = open("1002");
		// Plan 1002 has no comments, so the list shows a single placeholder row.
		ApiStandIn.await("the empty text", () -> part(empty, R.id.discuss).equals(List.of("您还没有评论哦。。。亲。。。。")));

		String phone = ApiStandIn.registerAndLogIn();
		// One comment is posted straight to the server first, so plan 1005 opens with a single
		// entry whose row starts with the commenter's phone and a colon.
		ApiStandIn.post("/product/addComment?plan_id=1005&session_id=" + LoginStatus.getLoginStatus().getSessionId(),
				"content=第一条");
		DetailActivity a = open("1005");
		ApiStandIn.await("the comment", () -> part(a, R.id.discuss).get(0).startsWith(phone + ":"));

		// An empty comment is refused with a toast and the box stays open; it is dismissed by hand
		// before the next try.
		Dialog box = openCommentBox(a, "");
		assertEquals("您好像没填写内容哦！亲..", ShadowToast.getTextOfLatestToast());
		assertTrue(box.isShowing());
		box.dismiss();

		openCommentBox(a, "风景很好");
		// Newest first: the new comment takes row 0 and pushes the earlier one to row 1.
		ApiStandIn.await("the new comment", () -> part(a, R.id.discuss).size() == 2);
		assertTrue(part(a, R.id.discuss).get(0).contains("风景很好"));
		assertTrue(part(a, R.id.discuss).get(1).contains("第一条"));
	}

	@Test
	public void loggedOutTheCommentBoxLogsInAndComesBack() throws Exception {
		String phone = ApiStandIn.registerAndLogIn();
		LoginStatus.setStatus(new LoginStatus());
		DetailActivity a = open("1005");
		openCommentBox(a, "想去");
		// While logged out, submitting a comment starts LoginActivity. That Intent is then used to
		// build the login, and its extras make it return instead of opening anything.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), target(login));

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.login_edit_phone)).setText(phone);
		((EditText) l.findViewById(R.id.login_edit_psw)).setText("secret1");
		l.findViewById(R.id.btn_login).performClick();
		ApiStandIn.await("the login", () -> l.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
		assertTrue(LoginStatus.getLoginStatus().isLogIn());
	}

	@Test
	public void shareHandsEachPlatformItsTextInTheSetOrder() {
		DetailActivity a = open("1001");
		a.findViewById(R.id.btn_share).performClick();
		String[] shared = message(dialog()).split("\n");
		assertEquals("WEIXIN_CIRCLE: 三亚5天4晚自由行", shared[0]);
		assertEquals("http://m.travel-site.example/g/1001", shared[1]);
		assertEquals("SINA: 我在@乐游旅游网  看到这款超值特价：三亚5天4晚自由行", shared[2]);
		assertEquals("推荐你也来看看：http://www.travel-site.example/g/1001", shared[3]);
		assertEquals("WEIXIN: 三亚5天4晚自由行", shared[4]);
		assertEquals("TENCENT: 我在@乐游旅讯  看到这款超值特价：三亚5天4晚自由行", shared[6]);
	}

	@Test
	public void consultCallsTheNumberWithoutDashes() {
		DetailActivity a = open("1001");
		a.findViewById(R.id.btn_phone_caller).performClick();
		assertEquals("咨询产品:1001", String.valueOf(shadowOf(dialog()).getTitle()));
		assertEquals("400-820-6688", message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialog shows the dashed number, while the call Intent's tel URI carries it with
		// every dash removed.
		assertEquals(Uri.parse("tel:4008206688"), call.getData());
	}

	@Test
	public void bookOpensOrderingWhenLoggedInAndOnSaleOnly() throws Exception {
		DetailActivity out = open("1001");
		out.findViewById(R.id.btn_pay_caller).performClick();
		// While logged out, booking starts the login screen instead of ordering.
		assertEquals(LoginActivity.class.getName(), target(shadowOf(out).getNextStartedActivity()));

		ApiStandIn.registerAndLogIn();
		DetailActivity a = open("1001");
		a.findViewById(R.id.btn_pay_caller).performClick();
		Intent ordering = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderingActivity.class.getName(), target(ordering));
		// The order base info carries the plan id, adult and child prices and the day count, which
		// is 3 for plan 1001, the same as its three route days.
		OrderCreateBaseInfo info = ordering.getParcelableExtra("order_create_base_info");
		assertEquals("1001", info.plan_id);
		assertEquals(2999.0, info.adult_price, 0);
		assertEquals(1999.0, info.child_price, 0);
		assertEquals(3, info.days);

		DetailActivity soldOut = open("1003");
		soldOut.findViewById(R.id.btn_pay_caller).performClick();
		// A sold-out plan shows a toast and starts nothing, even when logged in.
		assertEquals("已经抢光了，请选择其他产品吧！亲！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(soldOut).getNextStartedActivity());
	}
}
