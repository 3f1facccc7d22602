/*
 * Drives the booking flow through Robolectric-built activities against the TravelApiServer
 * returned by ApiStandIn.start, with a logged-in session set up before each test. Helpers create
 * passengers and orders by posting straight to the server, then open screens the way the app does:
 * the detail page's booking button leads to OrderingActivity, whose passenger selector is started
 * for a result and answered with receiveResult. Replies are waited for with ApiStandIn.await or
 * drained with ApiStandIn.settle, and synchronizing on the server lets a test leave a screen
 * before its reply lands. AliPay's recorded request and paid answer are reset around each test.
 */
package com.bridelix.ui;

import static com.bridelix.ui.AccountsTest.dialog;
import static com.bridelix.ui.AccountsTest.message;
import static com.bridelix.ui.AccountsTest.press;
import static com.bridelix.ui.AccountsTest.target;
import static com.bridelix.ui.AccountsTest.text;
import static com.bridelix.ui.AccountsTest.type;
import static com.bridelix.ui.DetailActivityTest.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.bridelix.ApiStandIn;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;

import example.travel.TravelApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Booking and orders against the stand-in, from the detail page's booking button to payment and my orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Used only as the lock object for the synchronized blocks below.
	 */
	private TravelApiServer server;

	@Before
	public void loggedIn() throws Exception {
		// Runs before every test, so each one starts with the server up and a logged-in session,
		// which the posting helpers need for their session_id.
		server = ApiStandIn.start();
		ApiStandIn.registerAndLogIn();
		// Cleared so that a test can tell whether a payment request was made during it.
		AliPay.lastPayInfo = null;
	}

	@After
	public void unpaid() {
		// Puts the payment answer back to unpaid, so a test that switched it on cannot carry that
		// into the next one.
		AliPay.answerPaidForTest(false);
	}

	/** Creates a passenger on the stand-in and returns its id. */
	private static String passenger(String name, String menType) throws Exception {
		String reply = ApiStandIn.post("/passenger/create?session_id=" + LoginStatus.getLoginStatus().getSessionId(),
				"name=" + name + "&men_type=" + menType + "&identifiy_type=1&identifiy_number=3101&telephone=13800138000");
		// Keeps only the captured id from a one-line JSON reply; if the key is missing the pattern
		// does not match and the whole reply comes back unchanged.
		return reply.replaceAll(".*\"passenger_id\":\"(\\w+)\".*", "$1");
	}

	private static String order(String planId, String passengerIds) throws Exception {
		String reply = ApiStandIn.post("/order/create", "session_id=" + LoginStatus.getLoginStatus().getSessionId()
				+ "&plan_id=" + planId + "&passenger_ids=" + passengerIds);
		// Same extraction for order_id; passengerIds is sent as given, so several ids go in
		// comma-joined.
		return reply.replaceAll(".*\"order_id\":\"(\\w+)\".*", "$1");
	}

	/** The ordering page, opened from the detail page's booking button. */
	private static OrderingActivity ordering(String planId) {
		DetailActivity detail = DetailActivityTest.open(planId);
		detail.findViewById(R.id.btn_pay_caller).performClick();
		// The intent the booking button started is used to build OrderingActivity, so the page
		// gets whatever extras the detail page put on it.
		return Robolectric.buildActivity(OrderingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	private static OrderSelectPassangerActivity selector(Intent intent, int rows) {
		OrderSelectPassangerActivity a = Robolectric.buildActivity(OrderSelectPassangerActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.passanger_list);
		// Footer rows are taken off the count, so rows means real passengers; await returns once
		// that many have arrived from the server.
		ApiStandIn.await(rows + " passengers", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return a;
	}

	private static List<Boolean> ticks(OrderSelectPassangerActivity a) {
		ListView list = (ListView) a.findViewById(R.id.passanger_list);
		List<Boolean> ticks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Builds each row afresh and reads its check box, so the ticks reflect the state the
			// adapter holds rather than a recycled view.
			ticks.add(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.passenger_check)).isChecked());
		}
		return ticks;
	}

	private static void tick(OrderSelectPassangerActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.passanger_list);
		// Passing a real row view lets the list's item click listener act on it as if the user had
		// tapped it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Chooses passengers on the selector that the ordering page opens, and hands the result back. */
	private static void choose(OrderingActivity ordering, int rows, int... positions) {
		ordering.findViewById(R.id.passangers).performClick();
		// Tapping the passengers field must start the selector for a result with request code 200.
		ShadowActivity.IntentForResult request = shadowOf(ordering).getNextStartedActivityForResult();
		assertEquals(200, request.requestCode);
		OrderSelectPassangerActivity selector = selector(request.intent, rows);
		for (int position : positions) {
			tick(selector, position);
		}
		selector.findViewById(R.id.btn_order_create).performClick();
		// Confirm sets result code 20, and the ordering page reads the selector's result intent to
		// update its counts and prices.
		assertEquals(20, shadowOf(selector).getResultCode());
		shadowOf(ordering).receiveResult(request.intent, 20, shadowOf(selector).getResultIntent());
		// Cleared so that a later getNextStartedActivity on the ordering page sees only what
		// starts after this point, not the selector.
		shadowOf(ordering).clearNextStartedActivities();
		// Runs work posted to the main looper so the ordering page has redrawn before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderingShowsTheProductAndTotalsTheChosenPassengers() throws Exception {
		// Men type 1 makes an adult and 2 a child, as the counts below show: two adults and one
		// child.
		passenger("甲", "1");
		passenger("乙", "1");
		passenger("丙", "2");
		OrderingActivity a = ordering("1005");
		assertEquals("九寨沟5天4晚", text(a, R.id.order_paln_title));
		assertEquals(List.of("产品编号:1005", "行程天数:2 天"), lines(a.findViewById(R.id.order_plan_info)).subList(0, 2));
		assertEquals("￥3299.0", text(a, R.id.adult_price));
		assertEquals("￥2299.0", text(a, R.id.child_price));

		// With no passengers chosen, Next is refused with a dialog instead of moving on.
		a.findViewById(R.id.btn_order_next).performClick();
		assertEquals("您还没有选择常旅客哦！亲！", message(dialog()));

		choose(a, 3, 0, 1, 2);
		assertEquals("2", text(a, R.id.adult_count));
		assertEquals("1", text(a, R.id.children_count));
		// Two adults at 3299 plus one child at 2299 gives 6598 + 2299 = 8897.
		assertEquals("￥8897.0", text(a, R.id.total_price));
		assertEquals(View.GONE, a.findViewById(R.id.single_room_price).getVisibility());
		a.findViewById(R.id.btn_order_next).performClick();
		// Passengers are now set but the agreement box is unticked, so Next stops with a toast
		// instead.
		assertEquals("您忘了勾选协议喽！亲！", ShadowToast.getTextOfLatestToast());

		// The selector reopens with the three earlier choices ticked, so tapping row 1 unticks the
		// second adult, leaving one adult and one child.
		choose(a, 3, 1);
		assertEquals("1", text(a, R.id.adult_count));
		// With a single adult the single-room line appears; it was hidden while there were two.
		assertEquals(View.VISIBLE, a.findViewById(R.id.single_room_price).getVisibility());
		assertEquals("￥700.0", text(a, R.id.single_room_price));

		a.findViewById(R.id.tv_yueduxieyi).performClick();
		assertEquals(ReadCenterActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void selectorTicksUntilConfirmedAndKeepsEarlierChoices() throws Exception {
		String first = passenger("甲", "1");
		String second = passenger("乙", "2");
		// The passengerids extra pre-ticks the matching row, here the first.
		OrderSelectPassangerActivity a = selector(new Intent().putExtra("passengerids", first), 2);
		assertEquals(List.of(true, false), ticks(a));
		tick(a, 1);
		assertEquals(List.of(true, true), ticks(a));
		tick(a, 1);
		assertEquals(List.of(true, false), ticks(a));
		tick(a, 0); // the earlier choice, unticked, stays so when ticks() draws the rows again
		assertEquals(List.of(false, false), ticks(a));
		tick(a, 1);
		// Only the second passenger, a child, is ticked on confirm, so the result carries its id
		// with zero adults and one child.
		a.findViewById(R.id.btn_order_create).performClick();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(second, result.getStringExtra("passengers"));
		assertEquals(0, result.getIntExtra("ACount", -1));
		assertEquals(1, result.getIntExtra("CCount", -1));
	}

	@Test
	public void selectorAddsEditsAndDeletesPassengers() throws Exception {
		passenger("甲", "1");
		ActivityController<OrderSelectPassangerActivity> c = Robolectric.buildActivity(OrderSelectPassangerActivity.class).setup();
		OrderSelectPassangerActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.passanger_list);
		ApiStandIn.await("the passenger", () -> ticks(a).size() == 1);

		list.getAdapter().getView(1, null, list).performClick(); // the footer
		ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		// The selector is paused and stopped while the form is open, as it would be when the form
		// covers it.
		c.pause().stop();
		UserFrequentPassengerAddnewActivity form = Robolectric.buildActivity(UserFrequentPassengerAddnewActivity.class,
				add.intent).setup().get();
		type(form, R.id.frequent_passenger_addnew_name, "丁");
		form.findViewById(R.id.frequent_passenger_child_button).performClick();
		form.findViewById(R.id.frequent_passenger_addnew_save).performClick();
		ApiStandIn.await("the new passenger", () -> form.isFinishing());
		c.restart().start(); // back on the selector, which refetches
		// The form's result is delivered between start and resume, the order Android uses when
		// returning to an activity that asked for a result.
		shadowOf(a).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		c.resume();
		// The new passenger is listed after 甲 and comes back ticked, while 甲 stays unticked.
		ApiStandIn.await("the new passenger listed", () -> ticks(a).equals(List.of(false, true)));

		list.getAdapter().getView(0, null, list).findViewById(R.id.bianji).performClick();
		c.pause().stop();
		UserFrequentPassengerAddnewActivity edit = Robolectric.buildActivity(UserFrequentPassengerAddnewActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Idling lets the form fill in the passenger's current details before the name is
		// replaced.
		shadowOf(Looper.getMainLooper()).idle();
		type(edit, R.id.frequent_passenger_addnew_name, "甲二");
		edit.findViewById(R.id.frequent_passenger_addnew_save).performClick();
		ApiStandIn.await("the edit", () -> edit.isFinishing());
		c.restart().start().resume();
		// The row label joins the name with the type in brackets, so the edit shows as 甲二(成人).
		ApiStandIn.await("the edited name", () -> ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.user_type_info)).getText().toString().equals("甲二(成人)"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// Delete asks first, and only the positive button sends the removal.
		press(AlertDialog.BUTTON_POSITIVE);
		ApiStandIn.await("one left", () -> ticks(a).size() == 1);
	}

	@Test
	public void submitOpensPaymentOrTheConfirmationPage() throws Exception {
		passenger("甲", "1");
		OrderingActivity a = ordering("1005");
		choose(a, 1, 0);
		a.findViewById(R.id.iv_xieyi).performClick();
		a.findViewById(R.id.btn_order_next).performClick();
		// Submitting waits for the server's reply and then starts the next screen; for product
		// 1005 that screen is the payment page.
		Intent detail = AccountsTest.awaitStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), target(detail));
		OrderDetailActivity pay = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		// The payment button shows once the order loads, with a countdown of about thirty minutes
		// written as days, then hours:minutes:seconds.
		ApiStandIn.await("the payment button and its countdown", () -> pay.findViewById(R.id.btbt).getVisibility() == View.VISIBLE
				&& text(pay, R.id.plan_detail_timer_text_pay).matches("0天00:(29|30):\\d\\d"));

		// Product 1002 leads to SubmitOrderSuccessActivity instead, from which the details row
		// opens my orders and the status row opens that order's detail.
		OrderingActivity group = ordering("1002");
		choose(group, 1, 0);
		group.findViewById(R.id.iv_xieyi).performClick();
		group.findViewById(R.id.btn_order_next).performClick();
		Intent success = AccountsTest.awaitStarted(group);
		assertEquals(SubmitOrderSuccessActivity.class.getName(), target(success));
		SubmitOrderSuccessActivity s = Robolectric.buildActivity(SubmitOrderSuccessActivity.class, success).setup().get();
		assertTrue(text(s, R.id.tv_tip).contains("旅行社确认后方可付款"));
		s.findViewById(R.id.rl_xiangqing).performClick();
		assertEquals(UserOrderInfoActivity.class.getName(), target(shadowOf(s).getNextStartedActivity()));
		s.findViewById(R.id.rl_zhuangtai).performClick();
		Intent orderDetail = shadowOf(s).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), target(orderDetail));
		// The success page passes on the order id it received as orderId, under the key order_id.
		assertEquals(success.getStringExtra("orderId"), orderDetail.getStringExtra("order_id"));
	}

	@Test
	public void orderDetailShowsTheOrderAndPaysThroughThePaymentService() throws Exception {
		// One adult and one child on product 1005, so the total is 3299 + 2299 = 5598.
		String orderId = order("1005", passenger("甲", "1") + "," + passenger("丙", "2"));
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_id", orderId)).setup().get();
		ApiStandIn.await("the order", () -> ((ViewGroup) a.findViewById(R.id.order_passanger_list)).getChildCount() == 2);
		List<String> order = lines(a.findViewById(R.id.order_info));
		assertEquals("订单编号:" + orderId, order.get(0));
		assertEquals("订单总额:￥5598.0", order.get(2));
		// Entries 0, 2 and 3 of the product block are compared, and entry 1 is left unchecked.
		assertEquals(List.of("产品编号:1005", "行程天数:2 天", "出发城市:北京"),
				List.of(lines(a.findViewById(R.id.product_info)).get(0), lines(a.findViewById(R.id.product_info)).get(2),
						lines(a.findViewById(R.id.product_info)).get(3)));
		assertEquals(List.of("成人姓        名:甲手机号码:13800138000证件类型:身份证证件编号:3101", "儿童姓        名:丙手机号码:13800138000证件类型:身份证证件编号:3101"),
				lines(a.findViewById(R.id.order_passanger_list)));

		a.findViewById(R.id.btbt).performClick();
		// The first press hands a payment string to AliPay, and that string must name the order
		// and the 5598 total.
		ApiStandIn.await("the payment request", () -> AliPay.lastPayInfo != null);
		assertTrue(AliPay.lastPayInfo, AliPay.lastPayInfo.contains("order_id=" + orderId) && AliPay.lastPayInfo.contains("5598"));
		// The answer is still unpaid, so once the reply is handled the page stays open and starts
		// nothing.
		ApiStandIn.settle();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Once the payment service reports paid, the page opens my orders and finishes itself.
		AliPay.answerPaidForTest(true);
		a.findViewById(R.id.btbt).performClick();
		Intent orders = AccountsTest.awaitStarted(a);
		assertEquals(UserOrderInfoActivity.class.getName(), target(orders));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theSelectorCopesWithNoListYetTheFooterAndARefusedList() throws Exception {
		passenger("甲", "1");
		OrderSelectPassangerActivity early;
		// Holding the stand-in's lock keeps the list back until confirm has been pressed.
		synchronized (server) {
			early = Robolectric.buildActivity(OrderSelectPassangerActivity.class).setup().get();
			// Confirm pressed before the list has arrived still returns code 20, with an empty
			// passenger string.
			early.findViewById(R.id.btn_order_create).performClick();
		}
		assertEquals(20, shadowOf(early).getResultCode());
		assertEquals("", shadowOf(early).getResultIntent().getStringExtra("passengers"));

		OrderSelectPassangerActivity a = selector(new Intent(), 1);
		ListView list = (ListView) a.findViewById(R.id.passanger_list);
		// The last adapter position is the footer, and a long click there is declined by returning
		// false.
		int footer = list.getAdapter().getCount() - 1;
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(footer, null, list), footer, 0));

		// A session id the server does not accept makes the list request fail, and the screen
		// reports it with a toast.
		LoginStatus.getLoginStatus().setSessionId("expired");
		Robolectric.buildActivity(OrderSelectPassangerActivity.class).setup();
		ApiStandIn.await("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
		String orderId = order("1005", passenger("甲", "1"));
		Intent orderIntent = new Intent().putExtra("order_id", orderId);
		// Holding the stand-in's lock keeps its replies back until the user has left each screen.
		synchronized (server) {
			// Both screens are destroyed before their first replies can arrive.
			Robolectric.buildActivity(OrderDetailActivity.class, orderIntent).setup().pause().stop().destroy();
			Robolectric.buildActivity(UserOrderInfoActivity.class).setup().pause().stop().destroy();
		}
		// Lets the held-back replies arrive after the screens are gone.
		ApiStandIn.settle();

		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Records any uncaught exception on other threads, so a late reply that touches a dead
		// screen shows up as a crash; the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			ActivityController<OrderDetailActivity> pay = Robolectric.buildActivity(OrderDetailActivity.class, orderIntent).setup();
			ApiStandIn.await("the payment button", () -> pay.get().findViewById(R.id.btbt).getVisibility() == View.VISIBLE);
			synchronized (server) {
				pay.get().findViewById(R.id.btbt).performClick();
				// The pay request is sent and the page destroyed while replies are held, so no
				// payment request may reach AliPay afterwards.
				pay.pause().stop().destroy();
			}
			ApiStandIn.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
		assertNull(AliPay.lastPayInfo);

		DetailActivity detail = DetailActivityTest.open("1005");
		detail.findViewById(R.id.btn_pay_caller).performClick();
		ActivityController<OrderingActivity> submit = Robolectric.buildActivity(OrderingActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		choose(submit.get(), 1, 0);
		submit.get().findViewById(R.id.iv_xieyi).performClick();
		synchronized (server) {
			// The order submit is likewise left unanswered until the ordering page is gone, after
			// which no next screen may be started.
			submit.get().findViewById(R.id.btn_order_next).performClick();
			submit.pause().stop().destroy();
		}
		ApiStandIn.settle();
		assertNull(shadowOf(submit.get()).getNextStartedActivity());
	}

	@Test
	public void myOrdersListsNewestFirstAndOpensEachDetail() throws Exception {
		UserOrderInfoActivity none = Robolectric.buildActivity(UserOrderInfoActivity.class).setup().get();
		ViewGroup empty = (ViewGroup) none.findViewById(R.id.order_list_container);
		// With no orders the container holds a single no-data view, which has no detail button.
		ApiStandIn.await("the no-data view", () -> empty.getChildCount() == 1);
		assertNull(empty.findViewById(R.id.btn_order_detail));

		String older = order("1005", passenger("甲", "1"));
		// Created after the first order, so it must be listed first.
		String newer = order("1002", passenger("乙", "1"));
		UserOrderInfoActivity a = Robolectric.buildActivity(UserOrderInfoActivity.class).setup().get();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.order_list_container);
		ApiStandIn.await("two orders", () -> list.getChildCount() == 2);
		String first = DetailActivityTest.lines(list.getChildAt(0)).toString();
		// The newer order, on product 1002 at 3599, comes first, and its status and button differ
		// from those of the older 1005 order, in line with the two submit paths tested above.
		assertTrue(first, first.contains("丽江大理6天5晚包团游") && first.contains("金        额:3599")
				&& first.contains("订单编号:" + newer) && first.contains("订单状态:待确认") && first.contains("查看详情"));
		String second = DetailActivityTest.lines(list.getChildAt(1)).toString();
		assertTrue(second, second.contains("订单编号:" + older) && second.contains("订单状态:待付款") && second.contains("去付款"));

		// The older order's button opens OrderDetailActivity with its id as order_id.
		list.getChildAt(1).findViewById(R.id.btn_order_detail).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), target(detail));
		assertEquals(older, detail.getStringExtra("order_id"));
	}
}
