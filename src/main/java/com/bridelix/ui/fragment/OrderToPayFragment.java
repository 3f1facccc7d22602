/*
 * Shows one order loaded from the server and, while the order can still be paid, lets the user pay
 * it through the AliPay SDK. Once the activity exists, fetchData reads the order_id extra,
 * requests /order/detail and sets which payment controls are visible. It then posts a
 * PostFetchRunnable that calls render to fill the order, product and passenger sections. A button
 * click reuses the stored orderId to request /order/appPay. On success a PayThread hands the
 * returned info to AliPay and posts the SDK's answer back to the main looper as a PayRunnable,
 * which may open UserOrderInfoActivity.
 */
package com.bridelix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.OrderDetailResult;
import com.bridelix.data.OrderGetPayinfoResult;
import com.bridelix.ui.UserOrderInfoActivity;
import com.bridelix.ui.widget.CustomDigitalClock;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.bridelix.utils.TimeUtil;

import org.apache.http.Header;

public class OrderToPayFragment extends Fragment implements View.OnClickListener {

	private TextView orderTitle;
	private TextView order_title_time;
	private OrderGetPayinfoResult result;
	private LinearLayout orderLayout;
	private LinearLayout productLayout;
	private LinearLayout passangerList;
	private CustomDigitalClock countdown;
	private Button button;
	private String payReturnInfo;
	/**
	 * Set by fetchData from the activity's extras; onClick only requests payment data once this is
	 * non-null.
	 */
	private String orderId = null;
	TextView tv_xianshi;
	private Handler handler = new Handler();

	/**
	 * Binds every view before fetchData runs, since its callback and render write to them. The
	 * order_info id is looked up inside order_container only. Both countdown listener callbacks
	 * are empty, so reaching the end time changes nothing here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_to_pay, container,
				false);
		orderTitle = (TextView) v.findViewById(R.id.order_title);
		order_title_time = (TextView) v.findViewById(R.id.order_title_time);
		orderLayout = (LinearLayout) v.findViewById(R.id.order_container)
				.findViewById(R.id.order_info);
		productLayout = (LinearLayout) v.findViewById(R.id.product_info);
		passangerList = (LinearLayout) v
				.findViewById(R.id.order_passanger_list);
		countdown = (CustomDigitalClock) v.findViewById(R.id.plan_detail_timer_text_pay);
		countdown.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void timeEnd() {
			}

			@Override
			public void remainFiveMinutes() {
			}
		});
		tv_xianshi = (TextView) v.findViewById(R.id.tv_xianshi);
		button = (Button) v.findViewById(R.id.btbt);
		button.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetching here relies on the views already being bound in onCreateView and on
		// getActivity() being non-null for the intent lookup.
		fetchData();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	final long currentTime = System.currentTimeMillis();

	/**
	 * Expects the host activity's intent to carry an order_id string extra. The session id is sent
	 * as LoginStatus returns it.
	 */
	private void fetchData() {
		orderId = getActivity().getIntent().getExtras().getString("order_id");
		HttpParams params = new HttpParams();
		params.put("order_id", orderId);
		params.put("session_id", LoginStatus.getLoginStatus().getSessionId());
		HttpUtils.get("/order/detail", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				OrderDetailResult detailResult = JsonUtils.jsonStr2Object(
						responseString, OrderDetailResult.class);

				// When data is null, nothing on screen changes and nothing is rendered.
				if (detailResult.data != null) {

					// There are three visibility states. If the order is not payable and awaits
					// confirmation, the pay controls are hidden and order_title_time is shown only
					// for a non-empty order_tip; otherwise that view keeps its layout visibility.
					// If it is not payable for any other reason, all four views are hidden. If it
					// is payable, the outcome depends on the expiry check below.
					if (!detailResult.data.can_pay) {
						if (detailResult.data.need_confirm) {
							button.setVisibility(View.GONE);
							countdown.setVisibility(View.GONE);
							tv_xianshi.setVisibility(View.GONE);
							if (!detailResult.data.order_tip.equals("")) {
								order_title_time.setVisibility(View.VISIBLE);
							}
						} else {
							button.setVisibility(View.GONE);
							countdown.setVisibility(View.GONE);
							tv_xianshi.setVisibility(View.GONE);
							order_title_time.setVisibility(View.GONE);
						}
					} else {
						long nowtime = System.currentTimeMillis();
						// expire_time is in seconds, so it is scaled to milliseconds before
						// comparing with the clock: 5000 becomes 5,000,000 ms. A difference of
						// zero or less counts as expired and replaces the pay button and timer
						// with the sold-out text.
						if ((detailResult.data.expire_time * 1000L - nowtime) <= 0L) {

							button.setVisibility(View.GONE);
							countdown.setVisibility(View.GONE);
							tv_xianshi.setVisibility(View.VISIBLE);
							tv_xianshi.setText("抢光了！亲！下次抓紧哦！");
							order_title_time.setVisibility(View.GONE);
						} else {
							button.setVisibility(View.VISIBLE);
							countdown.setVisibility(View.VISIBLE);
							tv_xianshi.setVisibility(View.VISIBLE);
							order_title_time.setVisibility(View.GONE);
						}
					}
					// A Handler made with no arguments is bound to the calling thread's looper, so
					// render runs in a later pass of that thread's loop, after the visibility
					// changes above.
					Handler handler = new Handler();
					handler.post(new PostFetchRunnable(detailResult));

				}

			}
		});

	}

	/**
	 * Rows are appended to the three containers rather than replacing existing ones, so each call
	 * adds another full set. The countdown receives expire_time scaled to milliseconds.
	 */
	private void render(OrderDetailResult result) {
		orderTitle.setText(result.data.title);
		countdown.setEndTime(result.data.expire_time * 1000L);

		OrderDetailResult.ResultItem data = result.data;

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String names[];
		String values[];
		// The order section has five rows for a payable order that needs no confirmation, and six
		// rows (adding the status) in every other case. Names and values stay index-aligned.
		if (!data.need_confirm && data.can_pay) {
			names = new String[] { "订单编号:", "下单时间:", "订单总额:", "已付金额:",
					"本次应付:" };
			values = new String[] {
					data.order_id,
					TimeUtil.format(data.order_time * 1000L,
							"yyyy-MM-dd HH:mm:ss"), "￥" + data.total_price,
					"￥" + data.paid_price, "￥" + data.pay_total };
		} else {
			names = new String[] { "订单编号:", "下单时间:", "订单总额:", "已付金额:",
					"本次应付:", "订单状态:" };
			values = new String[] {
					data.order_id,
					TimeUtil.format(data.order_time * 1000L,
							"yyyy-MM-dd HH:mm:ss"), "￥" + data.total_price,
					"￥" + data.paid_price, "￥" + data.pay_total, data.status };

		}

		String pnames[] = { "产品编号:", "往返日期:", "行程天数:", "出发城市:" };
		// Start and end times are seconds scaled to milliseconds and shown as one date range
		// joined by 至.
		String pvalues[] = { data.plan_id,
				TimeUtil.format(data.start_time * 1000L, "yyyy-MM-dd") + " 至 "
						+ TimeUtil.format(data.end_time * 1000L, "yyyy-MM-dd"),
				data.route_days + " 天", data.from_city };

		addLines(inflater, orderLayout, names, values);
		addLines(inflater, productLayout, pnames, pvalues);

		OrderDetailResult.Passenger passangers[] = result.data.passengers;
		String passengerNames[] = new String[] { "姓        名:", "手机号码:", "证件类型:",
				"证件编号:" };
		// Each passenger gets its own inflated item whose header shows men_type and whose four
		// rows come from addLines. The passengers array must be non-null for this loop.
		for (OrderDetailResult.Passenger p : passangers) {
			String passengerValues[] = new String[] { p.name, p.telephone,
					p.identifiy_type, p.identifiy_number };
			View passangerItemView = inflater.inflate(
					R.layout.order_passanger_item, passangerList, false);
			TextView passanger_type = (TextView) passangerItemView
					.findViewById(R.id.passanger_type);
			passanger_type.setText(p.men_type);

			LinearLayout passageLayout = (LinearLayout) passangerItemView
					.findViewById(R.id.passanger_info);
			addLines(inflater, passageLayout, passengerNames, passengerValues);
			passangerList.addView(passangerItemView);

		}
		
		
		
	}

	/**
	 * Holds the parsed detail result between the response callback and the posted render.
	 */
	class PostFetchRunnable implements Runnable {

		OrderDetailResult detailResult;

		public PostFetchRunnable(OrderDetailResult result) {
			detailResult = result;
		}

		@Override
		public void run() {
			// Nothing to draw into once the user has left the screen.
			if (getActivity() != null) {
				render(detailResult);
			}
		}
	}

	/**
	 * Inflates one order_item_nvps row per entry of names, pairing names[i] with values[i], and
	 * adds the rows to parent in array order. values must be at least as long as names; an empty
	 * names array adds nothing.
	 */
	private void addLines(LayoutInflater inflater, ViewGroup parent,
			String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			View view = inflater.inflate(R.layout.order_item_nvps, parent,
					false);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView value = (TextView) view.findViewById(R.id.value);
			name.setText(names[i]);
			value.setText(values[i]);
			parent.addView(view);
		}

	}

	/**
	 * Sends a null session id when the user is not logged in. Clicks before fetchData has set
	 * orderId do nothing.
	 */
	@Override
	public void onClick(View v) {
		String sessionId = null;

		if (LoginStatus.getLoginStatus().isLogIn()) {
			sessionId = LoginStatus.getLoginStatus().getSessionId();
		}
		if (orderId != null) {
			getPayData(orderId, sessionId);
		}
	}

	/**
	 * Requests payment info for the order; the parsed reply is kept in the result field before
	 * being checked.
	 */
	private void getPayData(String orderId, String sessionId) {
		HttpParams params = new HttpParams();
		params.add("session_id", sessionId);
		params.add("order_id", orderId);
		HttpUtils.get("/order/appPay", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				result = JsonUtils.jsonStr2Object(responseString,
						OrderGetPayinfoResult.class);
				// Only error code "10000" starts payment, and only while the fragment is attached:
				// a reply that arrives after the user has left is dropped. Any other code gives the
				// user no feedback.
				if (result.error_code.equals(Consts.PARAM_API_SUCCESS) && getActivity() != null) {
					new PayThread(result.data.info, getActivity()).start();
				}
			}
		});
	}

	/**
	 * Runs on the main looper with the string returned by AliPay.pay. Only when the text before
	 * the first semicolon equals resultStatus={9000} does it open UserOrderInfoActivity and finish
	 * the current activity. The string is logged in every case.
	 */
	static class PayRunnable implements Runnable {

		private String info;
		Activity activity;

		public PayRunnable(String info, Activity activity) {
			
			this.info = info;
			this.activity = activity;
		}

		@Override
		public void run() {
		
			if (info.split(";")[0].equals("resultStatus={9000}")) {
				Intent intent = new Intent(activity, UserOrderInfoActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			LogUtils.debug("AliPay", info);
		}
	}

	/**
	 * The handler is bound to the activity's main looper, not to this thread, so the AliPay
	 * instance and the posted PayRunnable both deliver to the UI thread. pay itself runs on this
	 * worker thread, and its return value is logged and passed on.
	 */
	static class PayThread extends Thread {
		Activity activity;
		private String payInfo;
		String payReturnInfo;

		public PayThread(String info, Activity activity) {
			this.payInfo = info;
			this.activity = activity;
		}

		@Override
		public void run() {
			Handler handler = new Handler(activity.getMainLooper());
			AliPay alipay = new AliPay(activity, handler);
			LogUtils.debug("BeginPay", payInfo);

			payReturnInfo = alipay.pay(payInfo);
			LogUtils.debug("EndPay", payReturnInfo);
			handler.post(new PayRunnable(payReturnInfo, activity));
			

		}
	}
}
