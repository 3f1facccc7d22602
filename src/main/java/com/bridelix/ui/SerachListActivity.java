/*
 * Hosts SerachListFragment in the base activity's content frame under the search title; onResume
 * and onPause report the page to Umeng analytics.
 */
package com.bridelix.ui;

import android.support.v4.app.FragmentManager;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.ui.fragment.SerachListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索结果列表；搜索条件由 intent 的 serach_option 带入
 */
public class SerachListActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		// Each call commits a new fragment, replacing the frame's current one.
		fm.beginTransaction().replace(R.id.content_frame, new SerachListFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.title_serach);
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
