/*
 * Shows the logged-in user's order list. When the view is created, it requests the first page of
 * orders for the current session and parses the JSON reply into an OrderListResult. It then posts
 * a runnable that inflates one row per order into the container, or a no-data view when the list
 * is empty. Each row's button opens OrderDetailActivity for that order. The rootLayout field is
 * the state shared between view creation and the later rendering, so it must be set before the
 * request goes out.
 */
package com.bridelix.ui.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.OrderListResult;
import com.bridelix.ui.OrderDetailActivity;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.TimeUtil;
import com.tencent.mm.sdk.platformtools.Log;

import org.apache.http.Header;

/**
 * 我的订单
 *
 */
public class UserOrderFragment extends Fragment {
	private LinearLayout rootLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_user_order, container, false);
		// This must be assigned before loadOrder runs, because the runnable posted from the reply
		// appends its rows to this container.
		rootLayout = (LinearLayout)v.findViewById(R.id.order_list_container);
		this.loadOrder();
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * load order list.
	 */
	private void loadOrder(){
		HttpParams params = new HttpParams();
		// The session id ties the list to the logged-in user; HttpParams has already added the
		// version parameter.
		params.put(Consts.ORDER_HTTP_PARAM_SESSIONID, LoginStatus.getLoginStatus().getSessionId());
		// Offset 0 with limit 10 asks for only the first ten orders, and no later page is
		// requested here.
		params.put(Consts.PARAM_OFFSET, String.valueOf(0));
		params.put(Consts.PARAM_LIMIT, String.valueOf(10));
		// This returns at once; one of the two callbacks below runs when the reply arrives.
		HttpUtils.get(Consts.URL_ORDER_LIST, params, 
			new TextHttpResponseHandler(){
				private OrderListResult orderResult;

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// On failure the reply is only logged, so the container stays blank, without
					// even the no-data view.
					Log.i("urprResult", String.valueOf(responseString));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.i("urprResult", responseString);
					orderResult = JsonUtils.jsonStr2Object(responseString, OrderListResult.class);
					// A Handler made with no arguments is bound to the looper of the thread
					// running onSuccess, so the rows are built on that queue after this callback
					// returns.
					Handler handler = new Handler();
					handler.post(new PostOrderLoadRunnable(orderResult));
				}
				
			});
	}
	
	/**
	 * Fills one name/value pair: root must contain TextViews with the ids name and value, which
	 * are looked up inside root, not in the whole row.
	 */
	private void setNV(String name, String value, View root){
		TextView t = (TextView)root.findViewById(R.id.name);
		t.setText(name);
		TextView v = (TextView)root.findViewById(R.id.value);
		v.setText(value);
	}
	
	/**
	 * Carries the parsed result from the network callback to the code that draws it, after the
	 * callback has finished.
	 */
	class PostOrderLoadRunnable implements Runnable{
		OrderListResult orderResult;
		
		public PostOrderLoadRunnable(OrderListResult orderResult) {
			this.orderResult = orderResult;
		}
		
		@Override
		public void run() {
			// Nothing to draw into once the user has left the screen.
			if (getActivity() == null) {
				return;
			}
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null data field and an empty array both fall through to the no-data view.
			if(orderResult.data != null && orderResult.data.length > 0){
				final OrderListResult.OrderItem [] items = orderResult.data;
				for(int i = 0; i < items.length; i++){
					final OrderListResult.OrderItem item = items[i];
					// Passing the container with attach set to false gives the row its layout
					// params without adding it; addView below attaches it.
					RelativeLayout itemLayout = (RelativeLayout)inflater.inflate(R.layout.order_list_item, rootLayout, false);
					TextView orderTitle = (TextView)itemLayout.findViewById(R.id.order_title);
					orderTitle.setText(item.title);
					TextView  orderIndex = (TextView)itemLayout.findViewById(R.id.order_index_no);
					// The numeric sum is formed before the string concatenation, so the first row
					// (i = 0) shows 1.
					orderIndex.setText(i + 1 + "");
					View orderNo = itemLayout.findViewById(R.id.nvp_order_no);
					View orderCharge =  itemLayout.findViewById(R.id.nvp_order_charge);
					View orderTime = itemLayout.findViewById(R.id.nvp_order_time);
					View orderState = itemLayout.findViewById(R.id.nvp_order_state);
					setNV("金        额:", item.price, orderCharge);
					setNV("订单编号:", item.order_id, orderNo);
					// order_time is treated as seconds; for example, 86400 becomes 86400000 ms
					// before it is formatted as a yyyy-MM-dd day.
					String ots = TimeUtil.format(item.order_time * 1000L);
					setNV("下单时间:", ots, orderTime);
					setNV("订单状态:", item.status, orderState);
					final Button button = (Button)itemLayout.findViewById(R.id.btn_order_detail);
					// Orders that can still be paid get a 去付款 (go to pay) button in the confirm
					// colour; the others read 查看详情 (view details).
					if(item.can_pay){
						button.setText("去付款");
						button.setBackgroundResource(R.color.color_makesure_button);
					}else{
						button.setText("查看详情");
					}
					rootLayout.addView(itemLayout);
					// Whichever way the button is labelled, a click opens OrderDetailActivity for
					// this row's order.
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent;
							if(item.can_pay == true) {
								intent = new Intent(getActivity(), OrderDetailActivity.class);
							} else {
								intent = new Intent(getActivity(), OrderDetailActivity.class);
							}

							// The order id travels to the detail screen as an extra under
							// Consts.ORDER_ORDERID.
							intent.putExtra(Consts.ORDER_ORDERID, item.order_id);
							getActivity().startActivity(intent);
						}});
				}
			}else{
				// A single no-data layout stands in for the list when there are no orders.
				RelativeLayout itemLayout = (RelativeLayout)inflater.inflate(R.layout.activity_nodata, rootLayout, false);
				rootLayout.addView(itemLayout);
			}
		}
	}
}
