/*
 * Shows a form for adding or editing a frequent passenger and sends it to the server. The activity
 * puts one fragment in its content frame. The fragment fills the form from a "users" or "item"
 * extra on the activity's intent, and its listeners keep the chosen passenger type and card code
 * in fields. On save it checks the input, then posts the form to the update or create endpoint,
 * depending on the "bianji" extra. A successful reply closes the screen; a create also returns the
 * new passenger id to the caller.
 */
package com.bridelix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.NewAddPassengerInfo;
import com.bridelix.data.PassangerSelectItem;
import com.bridelix.data.UserFrequentPassengerInfo;
import com.bridelix.data.UserFrequentPassengerResultUpdate;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.bridelix.utils.Numberic;
import com.bridelix.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class UserFrequentPassengerAddnewActivity extends BaseSlideMenuActivity {
	@Override
	protected void initContentView() {
		// The fragment reads its data from the activity's intent, not from these arguments.
		Fragment frequentFragment = new FrequentPassengerAddnewInfoFragment();
		Bundle args = new Bundle();
		args.putInt("_number", 0);
		frequentFragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace() swaps out whatever fragment is already in content_frame.
		fragmentManager.beginTransaction().replace(R.id.content_frame, frequentFragment).commit();

	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.tab_user_addnew);
	}

	public static class FrequentPassengerAddnewInfoFragment extends Fragment implements
			View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

		/**
		 * Set in onActivityCreated and used for view lookups and the error dialog, so inputCheck
		 * needs onActivityCreated to have run first.
		 */
		Activity aRootActivity;

		private EditText etPassengerName;
		private RadioGroup rgPassengerType;
		private EditText etCardId;
		private RadioButton frequent_passenger_adult_button;
		private RadioButton frequent_passenger_child_button;
		private Spinner sCardTypeSpinner;
		private EditText etTelephone;
		Button bSaveButton;
		private Intent intent;
		private UserFrequentPassengerInfo passenger;

		private String pid;
		private PassangerSelectItem item;

		/**
		 * iPassengerType is sent as men_type and only takes these values. It starts as INVALID
		 * until a radio button is checked.
		 */
		final int PASSENGER_TYPE_ADULT = 1;
		final int PASSENGER_TYPE_CHILD = 2;
		final int PASSENGER_TYPE_INVALID = 0;
		private int iPassengerType = PASSENGER_TYPE_INVALID;

		/**
		 * These match spinner positions in R.array.passenger_cardtype. onItemSelected turns each
		 * one into a different server code.
		 */
		final int CARD_TYPE_PASSPORT = 0;
		final int CARD_TYPE_ID = 1;
		final int CARD_TYPE_HKMA = 2;
		final int CARD_TYPE_TAIWAN = 3;
		/**
		 * Code sent as identifiy_type until the spinner reports a selection. After that,
		 * onItemSelected overwrites it.
		 */
		private String sCardtype = "0";

		public static final FrequentPassengerAddnewInfoFragment newInstance() {
			return new FrequentPassengerAddnewInfoFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View vRootView = inflater.inflate(R.layout.frequent_passenger_add_info, container,
					false);
			// The extras come from the hosting activity's intent, so the caller chooses edit data
			// by what it puts in that intent.
			intent = getActivity().getIntent();
			item = (PassangerSelectItem) intent.getSerializableExtra("item");
			passenger = (UserFrequentPassengerInfo) intent.getSerializableExtra("users");
			return vRootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			aRootActivity = getActivity();

			etPassengerName = (EditText) aRootActivity
					.findViewById(R.id.frequent_passenger_addnew_name);
			rgPassengerType = (RadioGroup) aRootActivity.findViewById(R.id.frequent_passenger_type);
			// The listener is registered before the setChecked calls below, so prefilling a
			// passenger also sets iPassengerType through onCheckedChanged.
			rgPassengerType.setOnCheckedChangeListener(this);

			frequent_passenger_adult_button = (RadioButton) aRootActivity
					.findViewById(R.id.frequent_passenger_adult_button);
			frequent_passenger_child_button = (RadioButton) aRootActivity
					.findViewById(R.id.frequent_passenger_child_button);

			sCardTypeSpinner = (Spinner) getActivity().findViewById(R.id.frequent_passenger_card);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(aRootActivity,
					R.array.passenger_cardtype, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sCardTypeSpinner.setAdapter(adapter);
			// Registered before the prefill setSelection calls, so a prefilled card type reaches
			// sCardtype through onItemSelected.
			sCardTypeSpinner.setOnItemSelectedListener(this);

			etCardId = (EditText) aRootActivity.findViewById(R.id.frequent_passenger_craid);
			etTelephone = (EditText) aRootActivity.findViewById(R.id.frequent_passenger_telephone);

			bSaveButton = (Button) aRootActivity.findViewById(R.id.frequent_passenger_addnew_save);
			bSaveButton.setOnClickListener(this);

			// Fills the form for an existing passenger and keeps its id in pid for the update URL.
			// A men_type other than the fixed label checks the child button.
			if (passenger != null) {
				etPassengerName.setText(passenger.name);
				if (passenger.men_type.equals("成人")) {
					frequent_passenger_adult_button.setChecked(true);
				} else {
					frequent_passenger_child_button.setChecked(true);
				}
				if (passenger.identifiy_type.equals("身份证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_ID, true);
				} else if (passenger.identifiy_type.equals("身份证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_PASSPORT, true);
				} else if (passenger.identifiy_type.equals("港澳通行证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_HKMA, true);
				} else if (passenger.identifiy_type.equals("台湾通行证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_TAIWAN, true);
				}

				// pid stays null when neither extra is present, which only matters on the update
				// path.
				etCardId.setText(passenger.identifiy_number);
				etTelephone.setText(passenger.telephone);
				pid = passenger.passenger_id;
			}
			// This runs after the passenger block, so when both extras are present the values from
			// item win, including pid.
			if (item != null) {
				etPassengerName.setText(item.name);
				if (item.men_type.equals("成人")) {
					frequent_passenger_adult_button.setChecked(true);
				} else {
					frequent_passenger_child_button.setChecked(true);
				}
				if (item.cardType.equals("身份证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_ID, true);
				} else if (item.cardType.equals("身份证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_PASSPORT, true);
				} else if (item.cardType.equals("港澳通行证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_HKMA, true);
				} else if (item.cardType.equals("台湾通行证")) {
					sCardTypeSpinner.setAdapter(adapter);
					sCardTypeSpinner.setSelection(CARD_TYPE_TAIWAN, true);
				}

				etCardId.setText(item.cardNumber);
				etTelephone.setText(item.telephone);
				pid = item.id;
			}
		}

		@Override
		public void onClick(View v) {
			if (inputCheck()) {
				// Blocks repeat taps while a request is in flight. Each callback below enables the
				// button again.
				bSaveButton.setClickable(false);
				String bianji = "";

				// Without extras, bianji stays empty and the create endpoint is used.
				if (null != intent.getExtras()) {
					bianji = intent.getExtras().getString("bianji");
				}

				HttpParams hpParams = new HttpParams();
				hpParams.add("name", etPassengerName.getText().toString());
				// iPassengerType is 1 or 2 here, because inputCheck rejects the invalid value.
				hpParams.add("men_type", Integer.toString(iPassengerType));
				hpParams.add("identifiy_type", sCardtype);
				hpParams.add("identifiy_number", etCardId.getText().toString());
				hpParams.add("telephone", etTelephone.getText().toString());
				String sUrl;
				if ("bianji".equals(bianji)) {
					sUrl = "/passenger/update?passenger_id=" + pid + "&session_id="
							+ LoginStatus.getLoginStatus().getSessionId();
					LogUtils.debug("UPDATE", "/passenger/update?passenger_id=" + pid);

					// The session id goes in the query string and the form fields go in the POST
					// body.
					HttpUtils.post(sUrl, hpParams, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtils.debug("UPDATE", responseString);
							bSaveButton.setClickable(true);
							// The fragment may be detached by the time the reply arrives, so the
							// Toast needs a live activity.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.alertdialog_server_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							// A reply that arrives after the user has left the screen is dropped.
							if (getActivity() == null) {
								return;
							}
							UserFrequentPassengerResultUpdate uurprResult = JsonUtils
									.jsonStr2Object(responseString,
											UserFrequentPassengerResultUpdate.class);

							// The screen closes only when error_code is "10000". Any other code
							// shows the server's error and leaves it open with the button enabled
							// again.
							if (uurprResult.error_code.equals(Consts.PARAM_API_SUCCESS)) {
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), uurprResult.error, Toast.LENGTH_SHORT).show();
							}
							bSaveButton.setClickable(true);
						}
					});
				} else {
					sUrl = "/passenger/create?session_id="
							+ LoginStatus.getLoginStatus().getSessionId();
					
					HttpUtils.post(sUrl, hpParams, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// String.valueOf guards the log call, since the failure body can be
							// null.
							Log.i("urprResult", String.valueOf(responseString));
							bSaveButton.setClickable(true);
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.alertdialog_server_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Log.i("urprResult", responseString);
							if (getActivity() == null) {
								return;
							}
							NewAddPassengerInfo urprResult = JsonUtils
									.jsonStr2Object(responseString, NewAddPassengerInfo.class);
							if (urprResult.error_code.equals(Consts.PARAM_API_SUCCESS)) {
								// On success the caller gets result code 110 and the new passenger
								// id under "CardId_add", then the screen closes.
								Intent intent = new Intent();
								intent.putExtra("CardId_add", urprResult.data.passenger_id);
								getActivity().setResult(110, intent);
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), urprResult.error, Toast.LENGTH_SHORT).show();
							}
							bSaveButton.setClickable(true);
						}
					});
				}

			}

		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than the two buttons resets the type to INVALID, and inputCheck
			// then blocks saving.
			switch (checkedId) {
			case R.id.frequent_passenger_adult_button:
				iPassengerType = PASSENGER_TYPE_ADULT;
				break;
			case R.id.frequent_passenger_child_button:
				iPassengerType = PASSENGER_TYPE_CHILD;
				break;
			default:
				iPassengerType = PASSENGER_TYPE_INVALID;
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// With ArrayAdapter, id equals position. For example, picking position 2 sends "3" and
			// position 0 sends "2", so the sent code is not the position.
			if (CARD_TYPE_PASSPORT == id) {
				sCardtype = "2";
			} else if (CARD_TYPE_ID == id) {
				sCardtype = "1";
			} else if (CARD_TYPE_HKMA == id) {
				sCardtype = "3";
			} else if (CARD_TYPE_TAIWAN == id) {
				sCardtype = "4";
			} else {
				// Positions outside 0 to 3 fall back to the same code as position 0.
				sCardtype = "2";
			}

		}

		/**
		 * With no selection, sCardtype keeps its last value.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/**
		 * Returns true when the form may be sent. Otherwise it shows a dialog with only the first
		 * failed check, in this order: name, type, telephone.
		 */
		private boolean inputCheck() {
			boolean bPass = true;
			String sError = null;

			// passenger name
			if (StringUtils.isEmptyOrNull(etPassengerName.getText().toString())) {
				sError = getString(R.string.frequent_passenger_error_name_empty);
			}
			// passenger type
			else if (iPassengerType == PASSENGER_TYPE_INVALID) {
				sError = getString(R.string.frequent_passenger_error_type_unselected);
			}
			// passenger telephone number
			else {
				String sTel = etTelephone.getText().toString();
				// An empty telephone passes. A non-empty one must be all digits and exactly
				// Consts.TEL_LEN characters long.
				if (!StringUtils.isEmptyOrNull(sTel)) {
					if (!Numberic.isNumber(sTel) || Consts.TEL_LEN != sTel.length()) {
						sError = getString(R.string.frequent_passenger_error_telnum);
					}
				}
			}

			// error
			if (!StringUtils.isEmptyOrNull(sError)) {
				new AlertDialog.Builder(aRootActivity).setTitle(getString(R.string.alertdialog_error))
						.setMessage(sError)
						.setPositiveButton(getString(R.string.alertdialog_mksure), null).show();

				bPass = false;
			}
			return bPass;
		}
	}
	
	
	// 页面统计代码
	@Override
	public void onResume() {
		super.onResume();
		// Each onResume call to the analytics agent is paired with onPause below, so the screen's
		// visible time is recorded per session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
