/*
 * Collects what is needed to create an order for a travel plan and submits it. The adult and child
 * counts and the passenger id string come in through the constructor. The plan details come from
 * the activity's order_create_base_info extra, read in onCreateView. onActivityCreated writes the
 * counts into their text views, builds the plan rows and computes the total from those views. The
 * next-step button checks for at least one passenger and a ticked agreement before calling
 * submitOrder, which requests /order/create and opens the next screen according to need_confirm.
 */
package com.bridelix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.CreateOrderResult;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.OrderCreateBaseInfo;
import com.bridelix.ui.OrderDetailActivity;
import com.bridelix.ui.OrderSelectPassangerActivity;
import com.bridelix.ui.ReadCenterActivity;
import com.bridelix.ui.SubmitOrderSuccessActivity;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.StringUtils;
import com.bridelix.utils.TimeUtil;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class OrderingFragment extends Fragment {
	TextView adultPrice;
	TextView chaldPrice;
	TextView adultCount;
	TextView childrenCount;
	TextView addPassenger;
	TextView totalPrice;
	TextView singleRoomPrice;
	TextView titleView;
	ImageView iv_xieyi;
	/**
	 * Starts true; the agreement image toggles it, and the next-step button refuses to submit
	 * while it is true.
	 */
	boolean agreementUnticked = true;

	LinearLayout planInfoLayout;
	TextView singleRoom;
	Button btn_next_step;
	@SuppressLint("ValidFragment")
	OrderCreateBaseInfo baseInfo;
	LinearLayout passangers, passangers_add;
	/**
	 * Set by the constructor and not changed here; these counts feed the count views, the
	 * passenger check and the single-room rule.
	 */
	int ccount = 0;
	int acount = 0;
	/**
	 * Passenger id string passed unchanged to the selection screen as passengerids and to
	 * /order/create as passenger_ids.
	 */
	String passengers;
	TextView tv_yueduxieyi; // 阅读协议

	/**
	 * Stores the values that onActivityCreated and the click handlers read later; the
	 * ValidFragment suppression covers this argument-taking constructor.
	 */
	public OrderingFragment(int ccount, int acount, String passengers) {
		super();
		this.acount = acount;
		this.ccount = ccount;
		this.passengers = passengers;

	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_order_pay, container,
				false);
		titleView = (TextView) view.findViewById(R.id.order_paln_title);
		planInfoLayout = (LinearLayout) view.findViewById(R.id.order_plan_info);
		adultPrice = (TextView) view.findViewById(R.id.adult_price);
		chaldPrice = (TextView) view.findViewById(R.id.child_price);
		btn_next_step = (Button) view.findViewById(R.id.btn_order_next);

		adultCount = (TextView) view.findViewById(R.id.adult_count);
		childrenCount = (TextView) view.findViewById(R.id.children_count);

		singleRoomPrice = (TextView) view.findViewById(R.id.single_room_price);
		singleRoom = (TextView) view.findViewById(R.id.text1);
		totalPrice = (TextView) view.findViewById(R.id.total_price);
		addPassenger = (TextView) view.findViewById(R.id.add);
		passangers = (LinearLayout) view.findViewById(R.id.passangers);
		passangers_add = (LinearLayout) view.findViewById(R.id.passangers_add);
		iv_xieyi = (ImageView) view.findViewById(R.id.iv_xieyi);
		tv_yueduxieyi = (TextView) view.findViewById(R.id.tv_yueduxieyi);
		initListener();
		// baseInfo must be present in the activity's extras, because writePlanInfo,
		// updateTotalPrice, submitOrder and the passenger click handlers all dereference it.
		baseInfo = (OrderCreateBaseInfo) getActivity().getIntent().getExtras()
				.get("order_create_base_info");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Counts are written as text first because updateTotalPrice reads them back from these
		// views, not from the fields.
		adultCount.setText(acount + "");
		childrenCount.setText(ccount + "");
		writePlanInfo();
		updateTotalPrice();
	}

	private void initListener() {

		tv_yueduxieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ReadCenterActivity.class);
				getActivity().startActivity(intent);
			}
		});

		btn_next_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: no passengers shows the dialog, an unticked agreement shows
				// a toast, and only after both pass is the order submitted, without the
				// confirmation dialog.
				if (acount + ccount == 0) {
					dialogNoPassenger();
				} else if (agreementUnticked == true) {
					Toast.makeText(getActivity(), "您忘了勾选协议喽！亲！",
							Toast.LENGTH_SHORT).show();
				} else {
					submitOrder();
				}
			}
		});

		iv_xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The image and the flag are switched together so the checkmark shown always
				// matches what the next-step check sees.
				if (agreementUnticked == true) {
					iv_xieyi.setBackgroundResource(R.drawable.andriod_youdui);
					agreementUnticked = false;
				} else {
					iv_xieyi.setBackgroundResource(R.drawable.andriod_wudui);
					agreementUnticked = true;
				}
			}
		});

		// Both passenger areas open the same selection screen with request code 200 through the
		// activity, so the result goes to the activity's onActivityResult rather than this
		// fragment's.
		passangers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(),
						OrderSelectPassangerActivity.class);
				intent.putExtra("plan_id", baseInfo.plan_id);
				intent.putExtra("passengerids", passengers);

				getActivity().startActivityForResult(intent, 200);

			}
		});
		passangers_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(),
						OrderSelectPassangerActivity.class);
				intent.putExtra("plan_id", baseInfo.plan_id);
				intent.putExtra("passengerids", passengers);

				getActivity().startActivityForResult(intent, 200);

			}
		});

	}

	public void dialogNoPassenger() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage("您还没有选择常旅客哦！亲！");

		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Confirmation dialog: the positive button dismisses it and submits the order, and the
	 * negative button only dismisses.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage("您确定提交订单吗？亲！");

		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitOrder();

					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.create().show();

	}

	/**
	 * Sends the session id, plan id and passenger id string to /order/create.
	 */
	private void submitOrder() {
		HttpParams params = new HttpParams();
		params.put("session_id", LoginStatus.getStatus().getSessionId());
		params.put("plan_id", baseInfo.plan_id);
		params.put("passenger_ids", passengers);
		HttpUtils.get("/order/create", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				StringUtils.unicodeToUtf8(responseString);
				// A reply that arrives after the user has left the screen is dropped.
				if (getActivity() == null) {
					return;
				}
				new AlertDialog.Builder(getActivity()).setMessage("提交订单失败!")
						.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (getActivity() == null) {
					return;
				}
				// The body goes through unicodeToUtf8 before parsing, and result.data must be
				// present for the fields below.
				CreateOrderResult result = JsonUtils.jsonStr2Object(
						StringUtils.unicodeToUtf8(responseString),
						CreateOrderResult.class);
				String orderId = result.data.order_id;
				boolean needConfirm = result.data.need_confirm;
				String tip = result.data.tip;

				Intent intent;
				// An order needing no confirmation opens OrderDetailActivity with an order_id
				// extra; one needing confirmation opens SubmitOrderSuccessActivity with orderId,
				// needConfirm and tip. Either way this activity then finishes, so going back does
				// not return to the form.
				if (!needConfirm) {
					intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("order_id", orderId);
				} else {
					intent = new Intent(getActivity(),
							SubmitOrderSuccessActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("needConfirm", needConfirm);
					intent.putExtra("tip", tip);
				}
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
	}

	// *************************
	// 填写套餐详情
	// *************************
	private void writePlanInfo() {

		adultPrice.setText("￥" + baseInfo.adult_price);
		chaldPrice.setText("￥" + baseInfo.child_price);
		// An odd adult count shows the single-room price, and an even one (zero included) hides
		// it. For example, 3 adults gives 3 % 2 = 1, so it is shown; 2 adults gives 0, so it is
		// hidden.
		if (this.acount % 2 == 0) {
			singleRoom.setVisibility(View.GONE);
			singleRoomPrice.setVisibility(View.GONE);
		} else {
			singleRoomPrice.setText("￥" + baseInfo.single_room_price);
			singleRoom.setVisibility(View.VISIBLE);
			singleRoomPrice.setVisibility(View.VISIBLE);
		}

		String names[] = { "产品编号:", "行程天数:", "出发日期:", "归来日期:", "出发城市:" };

		// Times arrive in seconds and are scaled to milliseconds for TimeUtil; each name lines up
		// with the value at the same index.
		String values[] = { baseInfo.plan_id, baseInfo.days + " 天",
				TimeUtil.format(baseInfo.start_time * 1000L),
				TimeUtil.format(baseInfo.end_time * 1000L), baseInfo.from_city };

		titleView.setText(baseInfo.title);
		LayoutInflater infalter = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows use order_item_nvp and are appended to planInfoLayout, so each call adds another
		// set of plan rows.
		for (int i = 0; i < names.length; i++) {
			View view = infalter.inflate(R.layout.order_item_nvp,
					planInfoLayout, false);
			TextView nt = (TextView) view.findViewById(R.id.name);
			nt.setText(names[i]);
			TextView vt = (TextView) view.findViewById(R.id.value);
			vt.setText(values[i]);
			planInfoLayout.addView(view);
		}
	}

	/**
	 * Returns 0 when the text is not an integer, such as an empty string, so a bad view still lets
	 * the total be computed.
	 */
	private int getCurrentCount(TextView text) {
		int i = 0;
		try {
			String s = text.getText().toString();
			i = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * The total is adults times adult_price plus children times child_price, using the counts
	 * shown in the views: 2 adults at 1000 and 1 child at 500 show ￥2500. The single-room price is
	 * not part of this sum.
	 */
	private void updateTotalPrice() {

		int acount = getCurrentCount(adultCount);
		int ccount = getCurrentCount(childrenCount);
		totalPrice.setText("￥"
				+ (acount * baseInfo.adult_price + ccount * baseInfo.child_price));
	}
}
