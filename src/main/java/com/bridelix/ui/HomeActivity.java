package com.bridelix.ui;

import com.bridelix.base.BaseSlideMenuActivity;

public class HomeActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
	}

	@Override
	protected void setTitleText() {
	}
}
