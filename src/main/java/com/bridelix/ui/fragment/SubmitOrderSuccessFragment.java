/*
 * Shows the order tip passed in the host intent and offers two rows. One row opens
 * UserOrderInfoActivity; the other opens OrderDetailActivity with the order id, needConfirm and
 * tip read from the same intent. Either choice finishes the host activity, so going back does not
 * return here.
 */
package com.bridelix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelix.R;
import com.bridelix.ui.OrderDetailActivity;
import com.bridelix.ui.UserOrderInfoActivity;

public class SubmitOrderSuccessFragment extends Fragment {
	RelativeLayout rl_xiangqing;
	RelativeLayout rl_zhuangtai;
	private String orderId;
	private String needConfirm;
	private String tip;
	TextView tv_tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_submit_order_success, container, false);
		tv_tip = (TextView) v.findViewById(R.id.tv_tip);
		 // Must follow the tv_tip lookup, since fetchData writes the tip into it.
		 fetchData();
		rl_xiangqing= (RelativeLayout) v.findViewById(R.id.rl_xiangqing);
		rl_zhuangtai= (RelativeLayout) v.findViewById(R.id.rl_zhuangtai);
		rl_xiangqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),UserOrderInfoActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
		rl_zhuangtai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
				// The key changes on the way: the id arrives as orderId and is forwarded as
				// order_id.
				intent.putExtra("order_id", orderId);
				intent.putExtra("needConfirm", needConfirm);
				intent.putExtra("tip", tip);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
		return v;
	}
	
	private void fetchData() {
		// The host intent must carry extras; getString returns null for a missing key, so absent
		// values are forwarded as null.
		orderId= getActivity().getIntent().getExtras().getString("orderId");
		needConfirm= getActivity().getIntent().getExtras().getString("needConfirm");
		tip= getActivity().getIntent().getExtras().getString("tip");
		tv_tip.setText(tip);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
