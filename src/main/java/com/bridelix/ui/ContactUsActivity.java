/*
 * Shows a static contact page: initContentView places a ContactUsFragment in the base activity's
 * content frame, setTitleText sets the title, and onResume and onPause report the page to Umeng
 * analytics.
 */
package com.bridelix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame, new ContactUsFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.contact_us);
	}

	public static final class ContactUsFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself; attaching it here as well would add it twice.
			return inflater.inflate(R.layout.activity_contact_us, container, false);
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
