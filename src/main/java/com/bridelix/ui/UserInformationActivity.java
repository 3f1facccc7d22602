/*
 * Edits the logged-in user's profile. UserInformationFragment fills its fields from LoginStatus
 * when its view is built. On save it checks the email, posts name, gender, birthday and email with
 * the session id, and disables the button until a reply arrives. Only a reply carrying the success
 * code copies the sent values back into LoginStatus and closes the screen; an error code or a
 * failed request shows a message and leaves the form open.
 */
package com.bridelix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.UserBaseinfoResult;
import com.bridelix.utils.AlertUtils;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.InputCheckUtils;
import com.bridelix.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 我的信息：姓名、性别、生日、邮箱（手机号只读）
 */
public class UserInformationActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame, new UserInformationFragment()).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.tab_user_base_info);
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

	/**
	 * The gender travels as its code, as LoginStatus keeps it: "1" man, "2" woman.
	 */
	public static final class UserInformationFragment extends Fragment implements View.OnClickListener {
		/**
		 * Bound in onCreateView and read again when the user saves.
		 */
		EditText mName, mBirthday, mEmail;
		RadioGroup mGender;
		Button mSave;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_user_base_info, container, false);
			mName = (EditText) v.findViewById(R.id.name);
			mGender = (RadioGroup) v.findViewById(R.id.gender);
			mBirthday = (EditText) v.findViewById(R.id.birth);
			mEmail = (EditText) v.findViewById(R.id.new_email);
			mSave = (Button) v.findViewById(R.id.base_info_mksure);
			// The fragment listens to this button only, so every click it receives is a save.
			mSave.setOnClickListener(this);

			// The form starts from the values cached in LoginStatus, not from the server.
			LoginStatus loginStatus = LoginStatus.getLoginStatus();
			mName.setText(loginStatus.getName());
			// A gender other than "1" or "2" leaves both radio buttons unchecked.
			if ("1".equals(loginStatus.getGender())) {
				mGender.check(R.id.man);
			} else if ("2".equals(loginStatus.getGender())) {
				mGender.check(R.id.woman);
			}
			mBirthday.setText(loginStatus.getBirthday());
			mEmail.setText(loginStatus.getEmail());
			((TextView) v.findViewById(R.id.tv_user_tel)).setText(loginStatus.getAccount());
			return v;
		}

		@Override
		public void onClick(View v) {
			// A failing email stops the save before any request is made; whether an empty field
			// passes is decided by InputCheckUtils.assertEmail.
			if (!InputCheckUtils.assertEmail(mEmail)) {
				AlertUtils.showMsg(getActivity(), "邮箱格式不正确", null);
				return;
			}
			// The values are read into finals before the request, so the success handler stores
			// exactly what was sent even if the fields change meanwhile.
			final String name = mName.getText().toString();
			// With neither button checked, an empty gender is sent.
			final String gender = mGender.getCheckedRadioButtonId() == R.id.man ? "1"
					: mGender.getCheckedRadioButtonId() == R.id.woman ? "2" : "";
			final String birthday = mBirthday.getText().toString();
			final String email = mEmail.getText().toString();
			HttpParams params = new HttpParams();
			params.put(Consts.PARAM_USRCENTER_SESSIONID, LoginStatus.getLoginStatus().getSessionId());
			params.put(Consts.PARAM_USER_BASEINFO_ACCOUNT, name);
			params.put(Consts.PARAM_USER_BASEINFO_GENDER, gender);
			params.put(Consts.PARAM_USER_BASEINFO_BIRTHDAY, birthday);
			params.put(Consts.PARAM_USER_BASEINFO_EMAIL, email);
			// Blocks a second save while this one is in flight; both handlers re-enable the button
			// first, even when the fragment has since been detached.
			mSave.setClickable(false);
			HttpUtils.post(Consts.URL_USER_BASEINFO_CHANGEPROFILE, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mSave.setClickable(true);
					// A reply that arrives after the user has left the screen is dropped.
					if (getActivity() == null) {
						return;
					}
					AlertUtils.showMsgWithTitle(getActivity(), "错误", "服务器错误", null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					mSave.setClickable(true);
					if (getActivity() == null) {
						return;
					}
					UserBaseinfoResult result = JsonUtils.jsonStr2Object(responseString, UserBaseinfoResult.class);
					// LoginStatus changes only on success, so the cached profile keeps matching
					// what the server accepted.
					if (Consts.PARAM_API_SUCCESS.equals(result.error_code)) {
						LoginStatus.getLoginStatus().setName(name).setGender(gender).setBirthday(birthday).setEmail(email);
						getActivity().finish();
					} else {
						// Shows the server's own error text.
						AlertUtils.showMsgWithTitle(getActivity(), "错误", result.error, null);
					}
				}
			});
		}
	}
}
