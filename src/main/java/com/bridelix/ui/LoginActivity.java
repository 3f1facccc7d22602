/*
 * Shows a login form, posts the account and password to the server, and on success stores the
 * user's profile in the shared login status before closing the screen. The activity only places
 * LoginFragment in the content frame. The fragment checks the input, locks the login button and
 * shows a waiting toast. Its HTTP handler parses the reply and hands it, with the toast and the
 * fragment, to PostLoginRunnable, which a Handler then runs. The button stays unclickable from the
 * moment of sending until a failure or the runnable turns it back on.
 */
package com.bridelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.UserLoginResult;
import com.bridelix.utils.AlertUtils;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class LoginActivity extends BaseSlideMenuActivity{
	private static final String TAG = "LoginActivity";

	@Override
	protected void initContentView() {
		// Replace rather than add, so each call leaves exactly one login form in content_frame.
		Fragment v = LoginFragment.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame,v).commit();
	}
	
	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.title_login);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below so the analytics session covers only
		// the time this screen is in front.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

	public static final class LoginFragment extends Fragment implements View.OnClickListener{

		Button mLoginButton;
		EditText mPhoneEditText;
		EditText mPswEditText;
		TextView mResetPsw;
		TextView mRegister;
		
		public static final LoginFragment newInstance() {
			return new LoginFragment();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_login, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Views are looked up on the activity, not on the fragment's own view, so the ids must
			// be unique across the activity's whole view tree.
			super.onActivityCreated(savedInstanceState);
			//获得控件
			mPhoneEditText = (EditText) getActivity().findViewById(
					R.id.login_edit_phone);
			mPswEditText = (EditText) getActivity().findViewById(
					R.id.login_edit_psw);
			mResetPsw = (TextView) getActivity().findViewById(
					R.id.reset_psw);
			mRegister = (TextView) getActivity().findViewById(
					R.id.go_register);
			mLoginButton = (Button) getActivity().findViewById(
					R.id.btn_login);
			//添加监听器
			mLoginButton.setOnClickListener(this);
			mResetPsw.setOnClickListener(this);
			mRegister.setOnClickListener(this);
		}
		
		/**
		 * A login tap returns early and starts nothing; the two text links set the target class
		 * and break out to startActivity.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_login:
				if (inputCheck()) {
					doLogin();
				} 
				return;
			case R.id.reset_psw:
				intent.setClass(getActivity(), ResetPasswordActivity.class);
				break;
			case R.id.go_register:
				intent.setClass(getActivity(), RegisterActivity.class);
				break;
			default:
				break;
			}
			getActivity().startActivity(intent);
		}
		
		/**
		 * Only zero-length text is rejected, so spaces alone count as filled; for example, an
		 * empty phone with password "abc" shows the alert and returns false, and the dialog's
		 * button just dismisses it.
		 */
		private boolean inputCheck() {
			//用户名和密码是否都不为空
			if (mPhoneEditText.getText().toString().length() == 0
					|| mPswEditText.getText().toString().length() == 0) {
				new AlertDialog.Builder(getActivity())
						.setTitle("")
						.setMessage("用户名和密码不能为空")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				return false;
			}
			return true;
		}

		private void doLogin() {
			// Blocks repeat taps so only one request is in flight; onFailure or PostLoginRunnable
			// makes it clickable again.
			mLoginButton.setClickable(false);
			// 组装post字段
			HttpParams params = new HttpParams();
			params.add("account", mPhoneEditText.getText().toString());
			params.add("password", mPswEditText.getText().toString());
			
			// LENGTH_LONG is the longest a toast shows; PostLoginRunnable.run cancels it on success
			// and onFailure on a failed request.
			Toast toast = Toast.makeText(getActivity(), R.string.login_tip, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			
			// The toast and fragment are set now, while the parsed result is only set in onSuccess
			// just before the runnable is posted.
			final PostLoginRunnable r = new PostLoginRunnable();
			r.setToast(toast);
			r.setFragment(this);
			//发送请求
			HttpUtils.post("/user/login", params,
					new TextHttpResponseHandler() {

						// 当请求失败时
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Unlock the button and drop the waiting toast first; the alert is
							// shown only while the fragment still has an activity.
							mLoginButton.setClickable(true);
							toast.cancel();
							if (getActivity() != null) {
								AlertUtils.showMsgWithTitle(getActivity(), "登录失败", getString(R.string.alertdialog_server_error), null);
							}
						}

						// 当请求成功时
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							LogUtils.debug(TAG, "onSuccess ~" + responseString);
							// The reply text becomes a UserLoginResult, which run() reads for
							// error_code, error and the profile fields.
							UserLoginResult lr = JsonUtils
									.jsonStr2Object(responseString,
											UserLoginResult.class);
							r.setLoginResult(lr);
							
							Handler handler = new Handler();
							handler.post(r);
						}
					});
		}

	}
	
	/**
	 * Carries the toast, fragment and parsed reply from the HTTP callback to the screen updates;
	 * the two-argument constructor sets the fragment and result but leaves the toast unset.
	 */
	static class PostLoginRunnable implements Runnable{
		private Toast toast;
		LoginFragment fragment;
		UserLoginResult loginResult;
		
		public PostLoginRunnable(LoginFragment fragment, UserLoginResult lr) {
			super();
			this.fragment = fragment;
			loginResult = lr;
		}
		public PostLoginRunnable() {
		}
		public void setFragment(LoginFragment fragment) {
			this.fragment = fragment;
		}
		public void setLoginResult(UserLoginResult loginResult) {
			this.loginResult = loginResult;
		}
		public void setToast(Toast toast) {
			this.toast = toast;
		}
		@Override
		public void run() {
			// A reply that arrives after the user has left the screen is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			// The password field is cleared on both success and failure.
			fragment.mPswEditText.setText("");
			// Any code other than CODE_LOGIN_SUCCESS counts as failure and shows the server's
			// error text; when the code is CODE_USERNAME_ERROR, dismissing the alert also clears
			// the phone field.
			if (!loginResult.error_code.equals(Consts.CODE_LOGIN_SUCCESS)) {
				AlertUtils.showMsgWithTitle(
						fragment.getActivity(),
						"登录失败",
						loginResult.error,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (loginResult.error_code.equals(Consts.CODE_USERNAME_ERROR)) {
									fragment.mPhoneEditText.setText("");
								}
							}
						});
				fragment.mLoginButton.setClickable(true);
			}else{
				// The account is read from the phone field rather than from the reply; every other
				// profile value comes from the parsed result.
				LoginStatus
						.getLoginStatus()
						.setLogIn(true)
						.setAccount(fragment.mPhoneEditText.getText().toString())
						.setAvatar(loginResult.getAvator())
						.setBirthday(loginResult.getBirthday())
						.setEmail(loginResult.getEmail())
						.setGender(loginResult.getGender())
						.setName(loginResult.getName())
						.setSessionId(loginResult.getSessionId())
						.setTelephone(loginResult.getTelephone());
				
				// Reads the intent that opened this screen to learn where to go after logging in.
				Intent intent = fragment.getActivity().getIntent();
				
				toast.cancel();
				fragment.mLoginButton.setClickable(true);
				
				// A "LOGIN" extra equal to BaseSlideMenuActivity.class opens UserCenterActivity
				// before this screen closes. Any other caller, one whose extras lack "LOGIN"
				// included, is returned to by finish alone.
				if (intent.getExtras() != null
						&& BaseSlideMenuActivity.class
								.equals(intent.getExtras().get("LOGIN"))) {
					intent = new Intent(fragment.getActivity(),
							UserCenterActivity.class);
					fragment.startActivity(intent);
				}
				
				fragment.getActivity().finish();				
			} 
			
		}
		
	}

}
