/*
 * Shows one order's details through OrderToPayFragment in the base activity's content frame under
 * the go_detail title; onResume and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.OrderToPayFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单详情；可付款的订单在此付款
 */
public class OrderDetailActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// Each call commits a fresh fragment, replacing whatever content_frame held.
		fm.beginTransaction().replace(R.id.content_frame, new OrderToPayFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.go_detail);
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
