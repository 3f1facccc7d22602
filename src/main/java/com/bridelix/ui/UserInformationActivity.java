package com.bridelix.ui;

import com.bridelix.base.BaseSlideMenuActivity;

public class UserInformationActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
	}

	@Override
	protected void setTitleText() {
	}
}
