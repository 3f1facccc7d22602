/*
 * Shows the logged-in user's account page inside the slide-menu activity. The activity places a
 * UserCenterFragment in the content frame and creates the static ImageLoader that the fragment
 * later uses for the avatar. In onActivityCreated the fragment fills the phone, e-mail, name and
 * avatar from the shared LoginStatus singleton, then displayUserInfo shows the account and
 * requests /user/profile with the session id to fill in the e-mail. Taps on the rows open other
 * activities. The exit icon asks for confirmation, clears LoginStatus and returns to HomeActivity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.UserCenterResult;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.ImageLoader;
import com.bridelix.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class UserCenterActivity extends BaseSlideMenuActivity {
	/**
	 * The field is static so the static nested fragment can reach it without a reference to the
	 * activity. It holds the context of whichever UserCenterActivity last ran initContentView.
	 */
	private static ImageLoader imageLoader;
	
	@Override
	protected void initContentView() {
		Fragment fragment = new UserCenterFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
		
		// The loader is assigned in the same call that commits the fragment transaction. The
		// fragment reads it only later, in onActivityCreated, so it is already set there.
		imageLoader = new ImageLoader(this);
	}

	/**
	  * Fragment showing the user's account page
	*/
	public static final class UserCenterFragment extends Fragment implements View.OnClickListener {
		/**
		 * Set in onCreateView; every lookup in onActivityCreated goes through it, so those lookups
		 * depend on onCreateView having run first.
		 */
		View rootView;
		RelativeLayout mUserInformation,mUserOrders,mUserpassengers;
		private RelativeLayout rl_contact_us;
		private ImageView iv_exit;
		 TextView tvUsername;
	    ImageView ivAvator;
		
		public static final UserCenterFragment newInstance() {
			return new UserCenterFragment();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.activity_user_center, container, false);
			 // The exit icon is wired in onCreateView, while the row listeners are wired in
			 // onActivityCreated.
			 iv_exit = (ImageView) rootView.findViewById(R.id.iv_exit);
			 iv_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogLogout();
					
				}
			});
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mUserInformation = (RelativeLayout) rootView.findViewById(R.id.my_info);
			mUserOrders = (RelativeLayout) rootView.findViewById(R.id.my_orders);
			mUserpassengers = (RelativeLayout) rootView.findViewById(R.id.my_passenger);
			
			//show the logged-in user's telephone and e-mail
			LoginStatus loginStatus = LoginStatus.getLoginStatus(); 
	        TextView userTel = (TextView) rootView.findViewById(R.id.tv_user_tel);
	        TextView userMail = (TextView) rootView.findViewById(R.id.tv_user_mail);
	        // When the user is logged in, the phone field first shows the stored telephone;
	        // displayUserInfo overwrites it with the account at the end of this method. A null
	        // e-mail shows as blank. When logged out, both fields are blanked.
	        if( loginStatus.isLogIn() )
	        {
	            userTel.setText(loginStatus.getTelephone());
	            userMail.setText( (loginStatus.getEmail() != null)?loginStatus.getEmail():"" );
	        }
	        else
	        {
	            userTel.setText("");
	            userMail.setText("");
	        }
			mUserOrders = (RelativeLayout) rootView.findViewById(R.id.my_orders);
			mUserpassengers = (RelativeLayout) rootView.findViewById(R.id.my_passenger);
			rl_contact_us = (RelativeLayout) rootView.findViewById(R.id.rl_contact_us);//联系我们
			
			mUserInformation.setOnClickListener(this);
			mUserOrders.setOnClickListener(this);
			mUserpassengers.setOnClickListener(this);
			rl_contact_us.setOnClickListener(this);
			 tvUsername = (TextView) rootView.findViewById(R.id.user_center_username);
			 // The name view is hidden when the stored name is null or empty. For example, after
			 // logout the name is "", so the view is GONE.
			 if(LoginStatus.getLoginStatus().getName()!=null&&!LoginStatus.getLoginStatus().getName().equals("")){
			    	tvUsername.setVisibility(View.VISIBLE);
			    }else{
			    	tvUsername.setVisibility(View.GONE);
				}
			 tvUsername.setText(LoginStatus.getLoginStatus().getName());
			 ivAvator = (ImageView) rootView.findViewById(R.id.user_center_avatar);
			 // The avatar address stored in LoginStatus, for example the one set at registration,
			 // is handed to the shared loader, which fills ivAvator.
			 imageLoader.DisplayImage(LoginStatus.getLoginStatus().getAvatar(), ivAvator);
			 // This runs last because it overwrites the phone field and starts the network request
			 // that fills in the e-mail.
			 displayUserInfo();
		}

		@Override
		public void onClick(View v) {
			// Each case sets the target class of this one Intent. The four ids registered with
			// this listener are exactly the four cases, and startActivity then launches the chosen
			// screen.
			Intent intent = new Intent();
			switch(v.getId()) 
			{
			case R.id.my_info:
				{
					//到达UserInformationActivity
					intent.setClass(getActivity(), UserInformationActivity.class);
					break;
				}
			case R.id.my_orders:
				{
					//到达UserOrderInfoActivity
					intent.setClass(getActivity(), UserOrderInfoActivity.class);
					break;
				}
			case R.id.my_passenger:
				{
					//到达UserFrequentPassengerActivity
					intent.setClass(getActivity(), UserFrequentPassengerActivity.class);
					break;
				}
			case R.id.rl_contact_us:
			{
				intent.setClass(getActivity(), ContactUsActivity.class);
				break;
			}
			default:
				break;
			}
			startActivity(intent);
		}

		/**
         * 退出处理
         */
        public void dialogLogout() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("您确定退出吗？亲。。不留下来看看喽？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",
                	new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //进行登出操作
                    	LoginStatus loginStatus = LoginStatus.getLoginStatus();
                    	// The name and the login flag are set explicitly after reset(). Screens
                    	// that check isLogIn or an empty name, such as this fragment, then treat
                    	// the user as logged out.
                    	loginStatus.reset();
                    	 loginStatus.setName("");
                    	loginStatus.setLogIn(false);
                        dialog.dismiss();
                        // Finishing after the launch removes the user center from the back stack,
                        // so Back cannot return to an account page after logout.
                        Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            builder.setNegativeButton("取消",
                	new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            builder.create().show();
        }
		
        /**
         * The method to display user's information
         */
        private void displayUserInfo()
        {
            LoginStatus loginStatus = LoginStatus.getLoginStatus();
            
            //设置当前账号
            TextView userTel = (TextView) getActivity().findViewById(R.id.tv_user_tel);
            userTel.setText(loginStatus.getAccount() );
            
            //Get the information from the server side 
            HttpParams params = new HttpParams();
            // The session id is the one LoginStatus received at login or registration; the server
            // uses it to identify whose profile to return.
            params.add("session_id", loginStatus.getSessionId());
            HttpUtils.get("/user/profile", params, new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					// A reply that arrives after the user has left the page is dropped.
					if (getActivity() == null) {
						return;
					}
					new AlertDialog.Builder(getActivity()).setTitle("错误").setMessage("服务器错误").
				    setPositiveButton("确定",null).show();
					
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					if (getActivity() == null) {
						return;
					}
					// Only a success code writes the e-mail; any other error_code shows the
					// server's error text. The e-mail from the earlier LoginStatus read stays in
					// place if the request fails.
					UserCenterResult ucResult = JsonUtils.jsonStr2Object(responseString, UserCenterResult.class);
		            if(ucResult.error_code.equals(Consts.PARAM_API_SUCCESS))
		            {
		                TextView userMail = (TextView) getActivity().findViewById(R.id.tv_user_mail);
		                userMail.setText(ucResult.data.email.toString() );
		            }
		            else
		            {
		                new AlertDialog.Builder(getActivity()).setTitle("错误").setMessage(ucResult.error.toString() ).
		            		setPositiveButton("确定",null).show();
		            }
				}			
            });
        }

	}
	
	@Override
	public void setTitleText() {
		// Sets the title of the shared slide-menu header to the user-information tag.
		mTitleTextView.setText(R.string.tag_my_info);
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
