/*
 * Drives a two-step password reset. First it requests a verification code for the typed phone
 * number and keeps the session_id that the reply returns. Then it sends that session_id with the
 * typed code to the reset endpoint and, on success, opens the login screen. session_id stays null
 * until a code request has succeeded, so the reset depends on that order. After a code is sent, a
 * 30-second TimeCount hides the request button, shows a second label counting down, then restores
 * the button.
 */
package com.bridelix.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.ui.LoginActivity;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.InputCheckUtils;
import com.bridelix.utils.JsonUtils;

import java.util.Map;

import org.apache.http.Header;

public class ResetPasswordFragment extends Fragment {

	private EditText phoneText;
	private EditText verifyText;
	private TextView getVerifyCodeBtn;
	private TextView getVerifyCodeBtnNO;
	private Button resetPswBtn;
	/**
	 * Set from the data object of a successful code reply; sent unchanged as the reset request's
	 * session_id.
	 */
	private String session_id;
	/** The running wait before a new code may be requested; cancelled when the fragment goes. */
	private TimeCount time;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_restpassword, container, false);
	 	return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// Views are looked up through the activity rather than the inflated view, which works
		// because the fragment's view is already attached by the time onActivityCreated runs.
		phoneText = (EditText) activity.findViewById(R.id.phone_number);
		verifyText = (EditText) activity.findViewById(R.id.verify_code_rest_pwd);
		getVerifyCodeBtn = (TextView) activity.findViewById(R.id.btn_getverify_code);
		getVerifyCodeBtnNO = (TextView) activity.findViewById(R.id.btn_getverify_code_no);
		resetPswBtn = (Button) activity.findViewById(R.id.btn_reset_password);
		// Wiring comes last because the listeners use the view fields set just above.
		initListener();
		
	}

	private void initListener() {
		getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// Nothing is sent unless assertNotEmpty accepts the phone field.
				if(InputCheckUtils.assertNotEmpty(phoneText)){
					params.put("telephone", phoneText.getText().toString());
					HttpUtils.get("/user/sendResetPasswordMessage", params, new TextHttpResponseHandler(){

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// A reply that arrives after the user has left the screen is dropped.
							if (getActivity() == null) {
								return;
							}
							new AlertDialog.Builder(getActivity()).setMessage("验证码未发送").setPositiveButton("确定", null).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							if (getActivity() == null) {
								return;
							}
							Map result = JsonUtils.jsonStr2Object(responseString,Map.class);
							Map data = (Map) result.get("data");
							// Only a reply carrying a data object counts as sent; otherwise no
							// dialog appears, and the request button stays shown and active.
							if (data != null) {
								session_id = (String) data.get("session_id");
								new AlertDialog.Builder(getActivity()).setMessage("验证码已发送").setPositiveButton("确定", null).show();
								getVerifyCodeBtn.setVisibility(View.GONE);
								getVerifyCodeBtnNO.setVisibility(View.VISIBLE);
								// 30000 ms in 1000 ms steps, so onTick relabels roughly once a
								// second starting near 30 seconds, and onFinish then brings the
								// request button back.
								time = new TimeCount(30000, 1000); 
								time.start();
							}
						} 
						
						
					});
				}
			}
			
		});
		
		resetPswBtn.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("session_id", session_id);
				// Only the code field is checked here; session_id comes from the earlier code
				// request.
				if(InputCheckUtils.assertNotEmpty(verifyText)){
					params.put("code", verifyText.getText().toString());
					HttpUtils.get("/user/resetPassword", params, new TextHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							if (getActivity() != null) {
								new AlertDialog.Builder(getActivity()).setMessage("重置失败").setPositiveButton("确定", null).show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							if (getActivity() == null) {
								return;
							}
							// Only the code "10000" means the password was reset; any other code
							// shows the server's error and leaves the form as it is.
							Map result = JsonUtils.jsonStr2Object(responseString, Map.class);
							// A reply that fails to parse is shown as a failed reset; a parsed
							// reply with another code shows its error field through
							// String.valueOf, so an absent field reads as null text.
							if (result == null || !Consts.PARAM_API_SUCCESS.equals(result.get("error_code"))) {
								new AlertDialog.Builder(getActivity()).setMessage(result == null ? "重置失败" : String.valueOf(result.get("error")))
										.setPositiveButton("确定", null).show();
								return;
							}
							new AlertDialog.Builder(getActivity()).setMessage("重置成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opening the login screen and then finishing the host
									// activity keeps the reset screen out of the back stack.
									FragmentActivity activity = getActivity();
									Intent intent=new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);
									getActivity().finish();
									
								}
							}).show();
						} 
						
						
					});
				}
			}
			
			
		});
		
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// time is only set once a code has been sent, hence the null check; cancelling stops
		// onTick and onFinish from touching this fragment's views after it is destroyed.
		if (time != null) {
			time.cancel();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Swaps the two views back and makes the request button clickable again for another
			// code.
			getVerifyCodeBtn.setVisibility(View.VISIBLE);
			getVerifyCodeBtnNO.setVisibility(View.GONE);
			getVerifyCodeBtn.setText("重新验证");
			getVerifyCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickable is cleared on every tick, and only onFinish sets it back.
			getVerifyCodeBtn.setClickable(false);
			// Integer division truncates: for example, 29400 ms left shows 29.
			getVerifyCodeBtnNO.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	

}
