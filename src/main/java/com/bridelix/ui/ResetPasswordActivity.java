/*
 * Hosts ResetPasswordFragment in the base activity's content frame under the reset-password title;
 * onResume and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.ResetPasswordFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码
 */
public class ResetPasswordActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// Each call commits a new fragment, replacing the frame's current one.
		fm.beginTransaction().replace(R.id.content_frame, new ResetPasswordFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.reset_password);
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
