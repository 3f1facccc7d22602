package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.UserOrderFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单
 */
public class UserOrderInfoActivity extends BaseSlideMenuActivity {

	/**
	 * replace keeps a single UserOrderFragment in content_frame, however often this runs.
	 */
	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame, new UserOrderFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.tag_my_orders);
	}

	/**
	 * MobclickAgent.onResume pairs with onPause below, each after its super call.
	 */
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
