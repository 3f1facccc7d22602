/*
 * Shows a phone-number registration form inside the slide-menu activity and submits it to the
 * server. The activity places a RegisterFragment in the content frame and reports resume and pause
 * to MobclickAgent analytics. The fragment binds its fields in onActivityCreated, and a tap on the
 * register button runs doRegister. doRegister checks the account, then the password, then the
 * repeated password through inputCheck, and stops at the first error dialog. When all checks pass
 * it posts the form; a successful reply fills the shared LoginStatus singleton and moves to
 * UserCenterActivity.
 */
package com.bridelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.UserLoginResult;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.Numberic;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class RegisterActivity extends BaseSlideMenuActivity{

	@Override	//put the register fragment into the content frame
	public void initContentView() {
		Fragment fragment = new RegisterFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace, rather than add, removes whatever fragment already sits in content_frame, so
		// the frame holds only the form.
		fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
	}
	
	@Override	//set the text of the title
	protected void setTitleText() {
		mTitleTextView.setText(R.string.title_register);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause so analytics can measure the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	/**
	  * Fragment holding the registration form
	*/
	public static final class RegisterFragment extends Fragment implements View.OnClickListener {
		/**
		 * These stay null until onActivityCreated binds them; the button listener is set there
		 * too, so no click can reach doRegister before they exist.
		 */
		EditText mPhoneEditText,reg_edit_psw_again;
		EditText mPswEditText;
		Button mRegisterButton;
		/**
		 * These codes are passed as the first argument of inputCheck and choose which messages and
		 * rules apply.
		 */
		static final int TYPE_REG_ACCOUNT = 1;
		static final int TYPE_REG_PASSWD_AGAIN = 2;
		static final int TYPE_REG_PASSWD = 3;
		static final int TYPE_REG_INVITECODE = 4;
		
		public static final RegisterFragment newInstance() {
			return new RegisterFragment();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View contentView = inflater.inflate(R.layout.activity_register, container, false);

			return contentView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The lookups go through the activity's view tree; by onActivityCreated the fragment's
			// layout is already attached to content_frame, so these ids resolve.
			mPhoneEditText = (EditText) getActivity().findViewById(R.id.reg_edit_phone);
			reg_edit_psw_again = (EditText) getActivity().findViewById(R.id.reg_edit_psw_again);
			mPswEditText = (EditText) getActivity().findViewById(R.id.reg_edit_psw);
			mRegisterButton = (Button) getActivity().findViewById(R.id.btn_register);
			
			mRegisterButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_register:
				doRegister();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Validates one form field by type and shows an error dialog on the first problem found;
		 * returns false when a dialog was shown. An empty input is an error for every type except
		 * TYPE_REG_INVITECODE, which is optional and returns true at once. TYPE_REG_PASSWD_AGAIN
		 * checks the repeated password against ssInput.
		 */
		private boolean inputCheck(int iInputType, String sInput, String ssInput)
		{
			boolean result = true;
			String sErrInfo = "";
			
			// sInput must not be null; every call in doRegister passes getText().toString(). An
			// empty input takes the type-specific message below.
			int iInputLen = sInput.length();
			if(0 == iInputLen)
			{
				switch(iInputType)
				{
				case TYPE_REG_ACCOUNT:
				{
					sErrInfo = "手机号码不能为空";//账号错误提示
					break;
				}
				case TYPE_REG_PASSWD_AGAIN:
				{
					sErrInfo = "请再次输入密码";
					break;
				}
				case TYPE_REG_PASSWD:
				{
					sErrInfo = "密码不能为空";
					break;
				}
				case TYPE_REG_INVITECODE:
				{
					return true;
				}
				default:
					break;
				}
			}
			else
			{
				// A non-empty account is checked for digits first, then for length Consts.TEL_LEN.
				// For example, "1380013800a" fails the digit check, and a ten-digit string fails
				// the length check.
				if(TYPE_REG_ACCOUNT == iInputType)
				{
					if( !Numberic.isNumber(sInput) )
					{
						sErrInfo = "手机号只能为数字！";
					}
					else if(Consts.TEL_LEN != sInput.length() )
					{
						sErrInfo = "手机号必须为11位！";
					}
				}

				// The repeat is compared with ssInput, the first password. "abc" against "abd"
				// sets the mismatch message.
				if(TYPE_REG_PASSWD_AGAIN == iInputType)
				{
					if( !sInput.equals(ssInput) )
					{
						sErrInfo = "您两次输入的密码不一致！请重输！";
					}
				}
			}
			// A dialog appears only when a message was set. An empty input with a type outside the
			// switch sets no message and passes.
			if(0 != sErrInfo.length() )
			{
				new AlertDialog.Builder(getActivity()).setTitle("错误").setMessage(sErrInfo).
				setPositiveButton("确定",null).show();
				
				result = false;
			}
			return result;
		}
		
		/**
		 * The method to do register. And it will check the input at first.
		 * Then it posts the account and password to the server.
		 */
		private void doRegister()
		{
			HttpParams hpParams = new HttpParams();
			
			// The checks run in the order account, password, repeat. Because of the early return
			// and the short-circuit ||, the user sees at most one dialog per tap, and the repeat
			// is checked only after the password is found non-empty.
			if( !inputCheck(TYPE_REG_ACCOUNT, mPhoneEditText.getText().toString(),"") )
			{
				return;
			}
			hpParams.add("account", mPhoneEditText.getText().toString());
			
			if( !inputCheck(TYPE_REG_PASSWD, mPswEditText.getText().toString(),"") || !inputCheck(TYPE_REG_PASSWD_AGAIN, reg_edit_psw_again.getText().toString(), mPswEditText.getText().toString()) )
			{
				return;
			}
			// The repeat field is sent; inputCheck has just proved it equal to the password field.
			hpParams.add("password", reg_edit_psw_again.getText().toString());

			// Blocks repeat taps while the request is in flight; each reply turns it back on.
			mRegisterButton.setClickable(false);
			HttpUtils.post("/user/register", hpParams, new TextHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					mRegisterButton.setClickable(true);
					// A reply that arrives after the user has left the screen is dropped.
					if (getActivity() == null) {
						return;
					}
					// The reply is parsed into UserLoginResult, and success is decided only by
					// error_code matching Consts.PARAM_API_SUCCESS.
					UserLoginResult regResult = JsonUtils.jsonStr2Object(responseString, UserLoginResult.class);
					if(!regResult.error_code.equals(Consts.PARAM_API_SUCCESS))
					{
						new AlertDialog.Builder(getActivity()).setTitle("错误").setMessage(regResult.error).
						setPositiveButton("确定",new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,int which) {
									// Confirming the server error dialog clears all three fields,
									// so the next attempt starts from an empty form.
									mPhoneEditText.setText("");
									reg_edit_psw_again.setText("");
									mPswEditText.setText("");
							}}).show();
						mRegisterButton.setClickable(true);
					}
					else
					{
						//设置全局LoginStatus参数
						LoginStatus registered = LoginStatus.getLoginStatus();
						// The account comes from the phone field, which still holds the validated
						// number; UserCenterActivity later reads this account and the session id.
						registered.setAccount(mPhoneEditText.getText().toString());
						registered.setSessionId(regResult.data.session_id.toString());
						registered.setAvatar(regResult.getAvator());
						registered.setLogIn(true);
						startActivity(new Intent(getActivity(), UserCenterActivity.class));
						// Finishing removes the form from the back stack, so Back from the user
						// center does not return to registration.
						getActivity().finish();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable)
				{
					mRegisterButton.setClickable(true);
					if (getActivity() == null) {
						return;
					}
					// Transport or HTTP failures show one fixed message whatever the status code
					// or body.
					new AlertDialog.Builder(getActivity()).setTitle("错误").setMessage("服务器错误").setPositiveButton("确定",null).show();
				}
			});	
		}
		private void doGoLogin()
		{
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}
	
}
