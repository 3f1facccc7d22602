/*
 * Fills in an order through OrderingFragment. It starts with no passengers, and each answer from
 * the passenger selector replaces the fragment with one built from the returned counts and
 * passenger ids. onResume and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.OrderingFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 填写订单：产品信息、常旅客与总价
 */
public class OrderingActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// Opens with 0 for both counts and null passengers, as none has been chosen yet.
		fm.beginTransaction().replace(R.id.content_frame, new OrderingFragment(0, 0, null)).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.order_pay_rightnow);
	}

	/**
	 * The passenger selector (request 200) answers with result 20 and the chosen counts and ids,
	 * which a new OrderingFragment shows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result, such as a selector left without choosing, keeps the current
		// fragment.
		if (requestCode == 200 && resultCode == 20) {
			// Missing count extras fall back to 0, and a fresh fragment replaces the old one
			// instead of updating it.
			OrderingFragment fragment = new OrderingFragment(data.getIntExtra("CCount", 0),
					data.getIntExtra("ACount", 0), data.getStringExtra("passengers"));
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
