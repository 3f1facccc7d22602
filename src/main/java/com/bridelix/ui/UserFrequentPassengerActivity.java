/*
 * Shows the signed-in user's frequent passengers in a list and lets them add, edit or delete
 * entries. The activity only places FrequentPassengerFragment in the content frame. Each time the
 * fragment starts it requests "/passenger/list" with the login session id and passes a successful
 * reply to PassengerAdapter, which draws one row per passenger above an add-new footer. A delete
 * goes through a confirmation dialog, then "/passenger/delete", then a fresh list request, so the
 * rows always come from the server rather than from local removal.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.UserBaseinfoResult;
import com.bridelix.data.UserFrequentPassengerInfo;
import com.bridelix.data.UserFrequentPassengerResult;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.StringUtils;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class UserFrequentPassengerActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		Fragment newContent = new FrequentPassengerFragment();
		Bundle args = new Bundle();
		args.putInt("_number", 0);
		newContent.setArguments(args);
		FragmentManager fManager = getSupportFragmentManager();
		// replace, not add, so calling this again leaves a single fragment in the frame.
		fManager.beginTransaction().replace(R.id.content_frame, newContent).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText(R.string.tag_my_passenger);
	
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // The Umeng onResume/onPause pair brackets the time this screen is visible for analytics;
	  // each call must be matched by the other.
	  MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
	
	/**
	 * Owns the list, its adapter and both network calls; the activity supplies only the container.
	 */
	public static class FrequentPassengerFragment extends Fragment implements View.OnClickListener {
		private ListView lvView;	
		public static final FrequentPassengerFragment newInstance(){
			return new FrequentPassengerFragment();
			
		}
		
		TextView tvPassengerName;
		TextView tvPassengerId;
		PassengerAdapter passengerAdapter;
		View vAddnewButton;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.frequent_passenger, container, false);
			lvView = (ListView) v.findViewById(R.id.frequent_passenter_list);								
			
			RelativeLayout footView = (RelativeLayout) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.frequent_passenger_addnew_footer, null);		
			// The footer is the only view in this fragment that uses this fragment as its click
			// listener, so onClick always means "add a new passenger".
			footView.setOnClickListener(this);
			// The footer is attached before the adapter is set; older ListView versions accept
			// footers only before setAdapter.
			lvView.addFooterView(footView);
			passengerAdapter=new PassengerAdapter();
			lvView.setAdapter(passengerAdapter);
			return v;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// Fetching in onStart rather than onCreateView reloads the list whenever the user
			// comes back from the add or edit screen.
			getFrequentPassengerList();
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			tvPassengerName=(TextView) getActivity().findViewById(R.id.frequent_passenger_name);
			tvPassengerId=(TextView) getActivity().findViewById(R.id.frequent_passenger_id);
		}		
		
		@Override
		public void onClick(View v) {
			// No extras are added here, unlike the edit path in getView, which adds a passenger
			// and a "bianji" extra.
			Intent addnew = new Intent(getActivity(),
					UserFrequentPassengerAddnewActivity.class);
			startActivity(addnew);
		}	
		
		/*
		获取常用乘车人信息
		url：“/passenger/list”
		参数：session_id
		*/
		final void getFrequentPassengerList(){
			HttpParams hpPassengerList=new HttpParams();
			// The session id comes from the shared LoginStatus; the server identifies whose
			// passengers to return by it.
			hpPassengerList.add("session_id", LoginStatus.getLoginStatus().getSessionId());
			HttpUtils.get("/passenger/list", hpPassengerList, new TextHttpResponseHandler(){

				private UserFrequentPassengerInfo[] users;

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// The dialog is built from getActivity(), so a response arriving after the
					// fragment has detached is dropped.
					if (getActivity() == null) {
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.alertdialog_error)).setMessage(getString(R.string.alertdialog_server_error))
							.setPositiveButton(getString(R.string.alertdialog_mksure), null).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					UserFrequentPassengerResult urprResult = JsonUtils.jsonStr2Object(responseString,
							UserFrequentPassengerResult.class);
					Log.i("DD",responseString);
					// Only a reply whose error_code equals Consts.PARAM_API_SUCCESS changes the
					// adapter; any other code leaves the rows already shown in place.
					if (urprResult.error_code.equals(Consts.PARAM_API_SUCCESS)) {
						users=urprResult.data;
						// setItems swaps in the new array, and notifyDataSetChanged makes the
						// ListView call getCount and getView again.
						passengerAdapter.setItems(users);
						passengerAdapter.notifyDataSetChanged();
					}
				}
				
			});
		}

		class PassengerAdapter extends BaseAdapter{

			/**
			 * Null until the first successful list reply.
			 */
			UserFrequentPassengerInfo[] users;
			
			@Override
			public int getCount() {
				// While users is null the list has zero rows and shows only the add-new footer.
				return users!=null? users.length : 0;
			}

			@Override
			public Object getItem(int position) {
				// The ListView asks only for positions below getCount, so the footer never reaches
				// this array lookup.
				return users[position];
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 // The Holder stored in the view's tag keeps findViewById to the first inflation
				 // of each row; recycled rows reuse it.
				 Holder holder = null;
		            
		            if (convertView == null) {
		            	convertView = LayoutInflater.from(getActivity()).inflate(R.layout.frequent_passenger_simplelist, null);
		            	holder = new Holder();
		            	holder.bianji= (TextView) convertView.findViewById(R.id.bianji);
		                holder.delete = (TextView) convertView.findViewById(R.id.delete);
		    			holder.nameText = (TextView) convertView.findViewById(R.id.frequent_passenger_name);
		    			holder.idText = (TextView) convertView.findViewById(R.id.frequent_passenger_id);
		                convertView.setTag(holder);
		            } 
		            else {
		                holder = (Holder) convertView.getTag();
		            }
		           final UserFrequentPassengerInfo user = (UserFrequentPassengerInfo)getItem(position);
		           // Listeners are set again on every call because a recycled row may now show a
		           // different passenger, and each closure captures this position's user.
		           convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							dialogDelete(user.passenger_id);
								return true;
						}
					});
		            // A long press on the row and a tap on the delete text both open the same
		            // confirmation for the same passenger_id.
		            holder.delete.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							dialogDelete(user.passenger_id);
						}});
		            
		            holder.bianji.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// 打开编辑页面并带上当前乘车人
							Intent intent=new Intent();
							intent.setClass(getActivity(), UserFrequentPassengerAddnewActivity.class);
							Bundle bundle=new Bundle();
							// This path opens the same activity as the footer, told apart only by
							// the passenger under "users" and the "bianji" extra.
							bundle.putSerializable("users", user);
							intent.putExtras(bundle);
							intent.putExtra("bianji", "bianji");
							getActivity().startActivity(intent);
						}});
		            
		            // For example, a name "A" with men_type "B" shows as "A(B)", and the second
		            // line joins identifiy_type and identifiy_number with a colon.
		            holder.nameText.setText(users[position].name+"("+users[position].men_type+")");
		            holder.idText.setText(users[position].identifiy_type+":"+users[position].identifiy_number);
				return convertView;
			}
			
			public void setItems(UserFrequentPassengerInfo[] users) {
	            this.users = users;
	        }
			
			class Holder {
	            TextView nameText;
	            TextView idText;
	            TextView delete;
	            TextView bianji;
	        }
			}	
		/**
		 * id is final so the positive-button listener can capture it; nothing is sent unless the
		 * user confirms.
		 */
		public void dialogDelete(final String id){
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setMessage("您确定要删除吗？亲。。");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog closes before the request starts; the row stays on screen until
					// the list reloads after the reply.
					deletePassangers(id);

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		final void deletePassangers(String passId){
			HttpParams hpPassengerdelete=new HttpParams();
			hpPassengerdelete.add("session_id", LoginStatus.getLoginStatus().getSessionId());
			// The server needs both the session id and the passenger id to delete one entry.
			hpPassengerdelete.add("passenger_id", passId);
			HttpUtils.get("/passenger/delete", hpPassengerdelete, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// The failure toast needs an attached activity for its context, so a failure
					// after the user has left shows nothing.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getString(R.string.alertdialog_server_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// The list is fetched again, and the success toast is shown only for the code
					// "10000"; any other code shows the server's error. A reply that arrives after
					// the user has left the screen is dropped.
					UserBaseinfoResult result = JsonUtils.jsonStr2Object(StringUtils.unicodeToUtf8(responseString),
							UserBaseinfoResult.class);
					if (getActivity() == null) {
						return;
					}
						getFrequentPassengerList();
						Toast.makeText(getActivity(), Consts.PARAM_API_SUCCESS.equals(result.error_code) ? "删除成功喽！亲。。" : result.error, Toast.LENGTH_SHORT).show();
				}
				
			});
		}
		
	}
}
