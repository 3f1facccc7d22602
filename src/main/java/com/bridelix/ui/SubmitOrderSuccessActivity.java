/*
 * Hosts SubmitOrderSuccessFragment in the base activity's content frame under the confirm title;
 * onResume and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.SubmitOrderSuccessFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 需要旅行社确认的订单提交后的提示页
 */
public class SubmitOrderSuccessActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// Each call commits a new fragment, replacing the frame's current one.
		fm.beginTransaction().replace(R.id.content_frame, new SubmitOrderSuccessFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.confirm_title);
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
