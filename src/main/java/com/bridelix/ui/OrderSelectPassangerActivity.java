/*
 * Hosts OrderingSelectPassangerFragment in the base activity's content frame under the
 * passenger-list title; onResume and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.OrderingSelectPassangerFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 下单时选择常旅客，结果交回 OrderingActivity
 */
public class OrderSelectPassangerActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// A new fragment replaces any fragment already in content_frame on each call.
		fm.beginTransaction().replace(R.id.content_frame, new OrderingSelectPassangerFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.tag_my_passenger);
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
