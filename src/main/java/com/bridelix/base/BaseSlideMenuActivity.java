/*
 * Hosts a sliding-menu shell that subclasses fill with their own content and title, wiring a
 * shared title bar and side menu to navigate between screens. Calling setContentView in onCreate
 * makes Android call onContentChanged, which inflates the main content and secondary menu into the
 * SlideMenu and binds the title and menu views; only after that does onCreate call
 * initContentView. The shared LoginStatus singleton drives how the title bar and menu behave:
 * onStart and onUserLoginStatusChanged repaint the user name, register/logout label and login icon
 * from it. Menu clicks build an Intent, let subclasses adjust it through beforeStartActivity, then
 * start it.
 */
package com.bridelix.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aretha.slidemenu.SlideMenu;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.ui.ContactUsActivity;
import com.bridelix.ui.HelpCenterActivity;
import com.bridelix.ui.HomeActivity;
import com.bridelix.ui.LoginActivity;
import com.bridelix.ui.ProductSerachHomeActivity;
import com.bridelix.ui.RegisterActivity;
import com.bridelix.ui.UserCenterActivity;
import com.bridelix.ui.widget.MyPopupWindowLoginDialog;

public abstract class BaseSlideMenuActivity extends FragmentActivity implements OnClickListener {

	protected RelativeLayout mLayoutToday;
	protected RelativeLayout mLayoutRegister;
	protected RelativeLayout mLayoutLogin;
	protected RelativeLayout mLayoutSearch;
	protected RelativeLayout mLayoutLast;
	protected RelativeLayout mLayoutContactUs;
	protected RelativeLayout mLayoutHelp;

	public TextView mTitleTextView;
	public ImageButton ib_login;
	private ImageButton ib_search;
	public TextView userNameText;
	public TextView registerText;
	public ImageButton mTitleLeftBtn;

	public static final String ARG_NUMBER = "_number";

	private SlideMenu mSlideMenu;

	private int width;

	private int height;

	/**
	 * Called from onCreate once setContentView has returned, so the slide menu, title bar and menu
	 * views are already found and wired.
	 */
	protected abstract void initContentView();

	/**
	 * Called from setTitleLayout inside setContentView, after mTitleTextView is found but before
	 * initContentView runs, so it must not rely on fields set there.
	 */
	protected abstract void setTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_slidemenu);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// Runs after onContentChanged has bound every view, so subclasses may use the inherited
		// fields here.
		initContentView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repainting on each start makes the header match a login or logout done on another screen
		// once this one returns.
		writeStatusToView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the menu on pause means the screen does not reappear with the menu still open.
		if (mSlideMenu.isOpen()) {
			mSlideMenu.close(true);
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Depends on activity_slidemenu holding a view with id slideMenu; the content is inflated
		// first, then the secondary menu, and both are attached to mSlideMenu.
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		setSlideRole(R.layout.activity_base_content);
		setSlideRole(R.layout.layout_secondary_menu);
		mSlideMenu.setSlideMode(1);
		// An empty listener still marks the SlideMenu view as clickable.
		mSlideMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		setTitleLayout();
		setMenuItemLayout();

	}

	/**
	 * For a user logged in as "abc" the header shows "abc", the register label reads logout and
	 * the icon becomes head_login; logged out, it shows the login and register strings with
	 * home_login.
	 */
	private void writeStatusToView() {
		LoginStatus loginStatus = LoginStatus.getLoginStatus();
		if (loginStatus.isLogIn()) {
			userNameText.setText(loginStatus.getName());
			registerText.setText(R.string.btn_logout);
			ib_login.setImageResource(R.drawable.head_login);
		} else {
			userNameText.setText(R.string.login);
			registerText.setText(R.string.register);
			ib_login.setImageResource(R.drawable.home_login);
		}
	}

	/**
	 * Resets the shared LoginStatus before writing, so nothing from the previous user is kept. On
	 * logout the name becomes "" whatever userPhoneNum holds, which is why dialogLogout can pass
	 * null.
	 */
	public void onUserLoginStatusChanged(String userPhoneNum, boolean isLogin) {
		LoginStatus loginStatus = LoginStatus.getLoginStatus();
		loginStatus.reset();
		if (isLogin) {
			loginStatus.setName(userPhoneNum);
			loginStatus.setLogIn(true);
		} else {
			loginStatus.setName("");
			loginStatus.setLogIn(false);
		}
		writeStatusToView();
	}

	/**
	 * 初始化标题栏控件并设置搜索、登录按钮的点击事件
	 */
	private void setTitleLayout() {
		mTitleLeftBtn = (ImageButton) findViewById(R.id.title_img_left);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleTextView = ((TextView) findViewById(R.id.title));
		ib_login = (ImageButton) findViewById(R.id.ib_login);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		userNameText = (TextView) findViewById(R.id.user_name);
		registerText = (TextView) findViewById(R.id.register_textview);

		setTitleText();
		ib_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseSlideMenuActivity.this, ProductSerachHomeActivity.class);
				startActivity(intent);
			}
		});

		ib_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginStatus loginStatus = LoginStatus.getLoginStatus();
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an already running UserCenterActivity or LoginActivity
				// forward instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (loginStatus.isLogIn()) {
					intent.setClass(BaseSlideMenuActivity.this, UserCenterActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(BaseSlideMenuActivity.this, LoginActivity.class);
					// A Class object is Serializable, so the base class itself travels as the
					// LOGIN extra.
					intent.putExtra("LOGIN", BaseSlideMenuActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows a login dialog pinned to the top of the screen; its two image buttons are looked up
	 * once it is showing, and each one both starts its screen and dismisses the dialog.
	 */
	protected void openPopuWindow() {
		final MyPopupWindowLoginDialog dialogDiscuss = new MyPopupWindowLoginDialog(BaseSlideMenuActivity.this);
		Window dialogWindow = dialogDiscuss.getWindow();
		dialogWindow.setGravity(Gravity.TOP); // 对话框显示在顶部
		dialogDiscuss.show();
		ImageView iv_login = (ImageView) dialogDiscuss.findViewById(R.id.iv_login);
		ImageView iv_register = (ImageView) dialogWindow.findViewById(R.id.iv_register);

		iv_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseSlideMenuActivity.this, LoginActivity.class);
				intent.putExtra("LOGIN", BaseSlideMenuActivity.class);
				startActivity(intent);
				dialogDiscuss.dismiss();

			}

		});

		iv_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseSlideMenuActivity.this, RegisterActivity.class);
				startActivity(intent);
				dialogDiscuss.dismiss();
			}
		});

	}

	private void setMenuItemLayout() {
		mLayoutRegister = (RelativeLayout) findViewById(R.id.menu_layout_register);
		mLayoutRegister.setOnClickListener(this);
		mLayoutLast = (RelativeLayout) findViewById(R.id.menu_layout_last);
		mLayoutLast.setOnClickListener(this);
		mLayoutToday = (RelativeLayout) findViewById(R.id.menu_layout_today);
		mLayoutToday.setOnClickListener(this);
		mLayoutLogin = (RelativeLayout) findViewById(R.id.menu_layout_login);
		mLayoutLogin.setOnClickListener(this);
		mLayoutSearch = (RelativeLayout) findViewById(R.id.menu_layout_search);
		mLayoutSearch.setOnClickListener(this);
		mLayoutContactUs = (RelativeLayout) findViewById(R.id.menu_layout_contact_us);
		mLayoutContactUs.setOnClickListener(this);
		mLayoutHelp = (RelativeLayout) findViewById(R.id.menu_layout_help);
		mLayoutHelp.setOnClickListener(this);
	}

	/**
	 * Does nothing when mSlideMenu is null, so a layout without the slideMenu id gets no content
	 * inflated.
	 */
	public void setSlideRole(int res) {
		if (mSlideMenu != null) {
			getLayoutInflater().inflate(res, mSlideMenu, true);
		}
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;

	}

	/**
	 * Confirming marks the user logged out, opens HomeActivity and finishes this screen;
	 * cancelling only closes the dialog.
	 */
	public void dialogLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定退出吗？亲。。不留下来看看喽？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onUserLoginStatusChanged(null, false);
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// The login state is read at click time, so the login and register items pick their target
		// from the current state.
		LoginStatus loginStatus = LoginStatus.getLoginStatus();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		// The left title button finishes the screen and returns at once, skipping the hook and
		// startActivity.
		case R.id.title_img_left:
			finish();
			return;

		case R.id.menu_layout_login:
			if (loginStatus.isLogIn()) {
				intent.setClass(this, UserCenterActivity.class);
			} else {
				intent.setClass(this, LoginActivity.class);
			}
			break;
		// The register item doubles as logout: logged out it opens RegisterActivity, logged in it
		// shows the logout dialog and starts nothing.
		case R.id.menu_layout_register:
			if (!loginStatus.isLogIn()) {
				intent.setClass(this, RegisterActivity.class);
				break;
			} else {
				dialogLogout();
				return;
			}

		case R.id.menu_layout_today:
			intent.setClass(this, HomeActivity.class);
			// Today and last both open HomeActivity with the clicked menu id; pageIndex 0 selects
			// today and 1 selects last.
			intent.putExtra("menu_id", v.getId());
			intent.putExtra("pageIndex", 0);
			break;
		case R.id.menu_layout_last:
			intent.putExtra("menu_id", v.getId());
			intent.setClass(this, HomeActivity.class);
			intent.putExtra("pageIndex", 1);
			break;

		case R.id.menu_layout_search:
			intent.setClass(this, ProductSerachHomeActivity.class);
			break;
		case R.id.menu_layout_contact_us:
			intent.setClass(this, ContactUsActivity.class);
			break;
		case R.id.menu_layout_help:
			intent.setClass(this, HelpCenterActivity.class);
			break;
		}
		// Runs just before startActivity, so a subclass can add extras or flags to any menu
		// Intent.
		beforeStartActivity(intent);
		startActivity(intent);
	}

	/**
	 * Empty by default; subclasses override it to change the Intent before it starts.
	 */
	protected void beforeStartActivity(Intent intent) {

	}

}
