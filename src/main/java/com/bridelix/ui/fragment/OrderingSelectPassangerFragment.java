/*
 * Lets the user tick passengers from their saved list and hands the choice back to the calling
 * screen. onStart fetches the list from the server and fills PassangerSelectArrayAdapter, which
 * pre-checks ids passed in by the caller or returned by the add screen. Taps toggle each item's
 * check state. A long press or the row's delete link asks for confirmation, deletes on the server
 * and then refetches. The footer opens the add screen, and the order button puts the selected ids
 * and counts into the result, stores the ids in preferences and finishes the activity.
 */
package com.bridelix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.PassangerSelectItem;
import com.bridelix.data.UserBaseinfoResult;
import com.bridelix.data.UserFrequentPassengerInfo;
import com.bridelix.data.UserFrequentPassengerResult;
import com.bridelix.ui.OrderingActivity;
import com.bridelix.ui.UserFrequentPassengerAddnewActivity;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.bridelix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also serves as the click listener for the list footer, through onClick.
 */
@SuppressLint("ValidFragment")
public class OrderingSelectPassangerFragment extends Fragment implements View.OnClickListener{
	private View containerView;
	private PassangerSelectArrayAdapter adapter;
	private ListView listView;
	/**
	 * Last passenger array received from /passenger/list, replaced on each fetch that returns
	 * data.
	 */
	private UserFrequentPassengerInfo[] users;
	/**
	 * Parsed reply of the latest list fetch, assigned before its data is checked, so it also holds
	 * replies that carried no data.
	 */
	@SuppressLint("ValidFragment")
	private UserFrequentPassengerResult urprResult;

	PassangerSelectItem passangerSelectItem;
	private CheckBox cb; 
	/**
	 * Comma-separated ids from the activity's "passengerids" extra; stays null when the intent has
	 * no extras.
	 */
	private String passengerIds;
	String values;
	/**
	 * Result of splitting passengerIds, overwritten for each item in setItems.
	 */
	private String[] ids;
	/**
	 * Id returned by the add screen in onActivityResult; setItems checks the row whose id equals
	 * it.
	 */
	String addedCardId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the preselected ids before the view is built, so they are in place for the first
		// fetch in onStart.
		Intent intent = getActivity().getIntent();
		if(intent.getExtras() != null){
			this.passengerIds = intent.getExtras().getString("passengerids");
		}
		View view = inflater.inflate(R.layout.activity_order_select_passanger,
				container, false);
		this.containerView = view;
		this.listView = (ListView) view.findViewById(R.id.passanger_list);
		// Footer row that opens the add screen; this fragment handles its click.
		RelativeLayout foot = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.frequent_passenger_addnew_footer, null);
		
		foot.setOnClickListener(this);
		// Added before setAdapter, which older platform versions require for footer views.
		listView.addFooterView(foot);
		adapter = new PassangerSelectArrayAdapter();
		this.listView.setAdapter(adapter);
		this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = listView
						.getItemAtPosition(position);
				// The footer row has no item and nothing to delete.
				if (obj == null) {
					return false;
				}
				PassangerSelectItem passangerSelectItem = (PassangerSelectItem) obj;
				dialogDelete(passangerSelectItem.id);
				// Consumes the long press, so no click follows and the row's tick stays as it was.
				return true;
			}
		});
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles both the visible checkbox and the item. getView later redraws the box
				// from the item, so the item is what keeps the state when rows are recycled.
				Object obj = listView
						.getItemAtPosition(position);
				if (obj != null) {
					CheckBox cb=(CheckBox) view
							.findViewById(R.id.passenger_check);
					PassangerSelectItem passangerSelectItem = (PassangerSelectItem) obj;
					if(passangerSelectItem.isChecked()){
						cb.setChecked(false);
						passangerSelectItem.setChecked(false);
					}
					else{
							cb.setChecked(true);
							passangerSelectItem.setChecked(true);
					}
				}
			}});
		
		Button btn_create_order = (Button)view.findViewById(R.id.btn_order_create);
		btn_create_order.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // acount and ccount count selected items whose men_type equals the first or the
				 // second literal; an item matching neither is counted in neither.
				 int acount = 0 ;
				 int ccount = 0 ;
				 List<PassangerSelectItem> passangers = adapter.getSelectedItems();
				 LogUtils.debug("D",passangers.size()+"");
					for (PassangerSelectItem pSelectItem : passangers) {
						if(pSelectItem.men_type.equals("成人")){
							acount ++;
						}
						if(pSelectItem.men_type.equals("儿童")){
							ccount ++;
						}
					}

					// Joins the selected ids with commas and drops the final comma, so ids 12 and
					// 15 give "12,15" and no selection gives an empty string.
					StringBuilder sb = new StringBuilder();
					for(PassangerSelectItem item : passangers){
						sb.append(item.id).append(",");
					}
					if(sb.length() > 0)
						sb.deleteCharAt(sb.length()-1);
					// commit writes synchronously, so the ids are stored before the activity
					// finishes.
					SharedPreferences sp = getActivity().getSharedPreferences("Order",Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putString("passID",sb.toString());
					et.commit();
					
					Intent data = new Intent(getActivity(),OrderingActivity.class);
					data.putExtra("ACount",acount);
					data.putExtra("CCount",ccount);
					data.putExtra("passengers", sb.toString());
					// Result code 20 carries both counts and the same id string as the stored
					// preference.
					getActivity().setResult(20,data);
					getActivity().finish();
			}
		});
		
		return view;
	}

	/**
	 * Refetches each time the fragment starts, so the list reflects changes made on other screens
	 * once this one is started again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		fetchPassangers();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends the delete as a GET to /passenger/delete with the session id and the passenger id
	 * confirmed in dialogDelete.
	 */
	private void deletePassangers(String passId) {
		HttpParams hpPassengerdelete = new HttpParams();
		hpPassengerdelete.add("session_id", LoginStatus.getLoginStatus()
				.getSessionId());
		hpPassengerdelete.add("passenger_id", passId);
		HttpUtils.get("/passenger/delete", hpPassengerdelete,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure only a toast is shown, and only while attached; the list is
						// not refetched.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The delete reply goes through unicodeToUtf8 before parsing, unlike the
						// list reply.
						UserBaseinfoResult result = JsonUtils
								.jsonStr2Object(StringUtils
										.unicodeToUtf8(responseString),
										UserBaseinfoResult.class);
						
						// After a delete the list is refetched, so the deleted row disappears. The
						// success toast is shown only for the code "10000"; any other code shows
						// the server's error. A reply that arrives after the user has left the
						// screen is dropped.
						if (getActivity() == null) {
							return;
						}
						fetchPassangers();
						Toast.makeText(getActivity(), Consts.PARAM_API_SUCCESS.equals(result.error_code) ? "删除成功喽！亲。。" : result.error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Requests the passengers of the logged-in session and rebuilds the adapter's items from the
	 * reply.
	 */
	private void fetchPassangers() {
		HttpParams hpPassengerList = new HttpParams();
		hpPassengerList.add("session_id", LoginStatus.getLoginStatus()
				.getSessionId());
		HttpUtils.get("/passenger/list", hpPassengerList,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failed request keeps the current items on screen.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						urprResult = JsonUtils
								.jsonStr2Object(responseString,
										UserFrequentPassengerResult.class);
						// An error reply without data, or a body that doesn't parse, leaves the
						// list as it is and shows the server's error.
						if (urprResult == null || urprResult.data == null) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), urprResult == null ? "服务器错误！" : urprResult.error,
										Toast.LENGTH_SHORT).show();
							}
							return;
						}
						users = urprResult.data;

						// Sized to the reply; each passenger becomes one item, in reply order.
						List<PassangerSelectItem> list = new ArrayList<PassangerSelectItem>(
								users.length);
						for (UserFrequentPassengerInfo u : users) {
							PassangerSelectItem item = new PassangerSelectItem();
							item.men_type = u.men_type;
							item.telephone = u.telephone;
							item.name = u.name;
							item.cardType = u.identifiy_type;
							item.cardNumber = u.identifiy_number;
							// Display strings are built here: name N and type T give "N(T)", and
							// card type C with number 9 gives "C:9".
							item.typeInfo = u.name + "(" + u.men_type + ")";
							item.cardInfo = u.identifiy_type + ":"
									+ u.identifiy_number;
							item.id = u.passenger_id;
							list.add(item);
						}
						// Replaces the whole list. Checked state lives in the items, so checks
						// made before the refresh are lost, except those the ids restore in
						// setItems.
						adapter.setItems(list);
						adapter.notifyDataSetChanged();
					}
				});
	}
	/**
	 * Asks before finishing the host activity; cancelling only closes the dialog.
	 */
	public void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您确定退出吗？亲。。不留下来看看喽？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().finish();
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
	/**
	 * Asks for confirmation before deleting the passenger with this id. The request is sent only
	 * on confirm, and cancelling changes nothing.
	 */
	public void dialogDelete(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您确定要删除吗？亲。。");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePassangers(id);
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

	/**
	 * Handles the footer click by opening the add screen in select mode with request code 150,
	 * whose result onActivityResult reads.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(),UserFrequentPassengerAddnewActivity.class);
	    intent.putExtra("bianji", "");
	    intent.putExtra("select", "select");
	    startActivityForResult(intent,150);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, such as a cancelled add screen, is ignored.
		if(requestCode == 150 && resultCode == 110){
			// Only stores the id. The row becomes checked when the list is refetched in onStart.
			addedCardId = data.getStringExtra("CardId_add");
		}
	}
	/**
	 * Adapter over the fetched items. Its list is null until the first fetch that returns data,
	 * and getCount and getSelectedItems allow for that.
	 */
	class PassangerSelectArrayAdapter extends BaseAdapter {
		List<PassangerSelectItem> passangerList;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;
			// Inflates a row and caches its views in a Holder only when there is no recycled view
			// to reuse.
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.passanger_list_select_item, null);
				holder = new Holder();
				holder.bianji = (TextView) view.findViewById(R.id.bianji);
				holder.delete = (TextView) view.findViewById(R.id.delete);
				holder.cardText = (TextView) view
						.findViewById(R.id.user_idcard_info);
				holder.typeText = (TextView) view
						.findViewById(R.id.user_type_info);
				holder.check = (CheckBox) view
						.findViewById(R.id.passenger_check);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			// Listeners are set again on every call because a recycled row may now show a
			// different item.
			final PassangerSelectItem item = getItem(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogDelete(item.id);
				}
			});
			// Opens the edit screen with this item serialized as "item". It is started without a
			// request code, so onActivityResult is not called for it.
			holder.bianji.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							UserFrequentPassengerAddnewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					intent.putExtra("bianji", "bianji");
					intent.putExtra("select", "select");
					getActivity().startActivity(intent);
				}
			});
			
			// Sets the box from the item on every call, so a recycled row does not keep the
			// previous item's tick.
			holder.check.setChecked(item.isChecked());
			holder.cardText.setText(item.cardInfo);
			holder.typeText.setText(item.typeInfo);

			return view;
		}

		@Override
		public int getCount() {
			return passangerList != null ? passangerList.size() : 0;
		}

		@Override
		public PassangerSelectItem getItem(int position) {
			return passangerList.get(position);
		}

		/**
		 * Every row reports id 0, so the handlers look items up by position rather than by id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends to the current list, so setItems must have run first.
		 */
		public void addItem(PassangerSelectItem item) {
			passangerList.add(item);
		}

		public void setItems(List<PassangerSelectItem> items) {
			passangerList = items;
			// Checks once per fetched list, so unchecking one of these by tap holds when its row
			// is drawn again.
			for (PassangerSelectItem item : items) {
				if (item.id.equals(addedCardId)) {
					item.setChecked(true);
				}
				// Ids passed in as "passengerids" by the caller are checked on every fetch.
				if (passengerIds != null) {
					// For example, "12,15" splits into ["12","15"].
					ids = passengerIds.split(",");
					for(int i=0;i<ids.length;i++){
						if(item.id.equals(ids[i])){
							item.setChecked(true);
						}
					}
				}
			}
		}

		/**
		 * Collects the items whose selected field is true, in list order.
		 */
		public List<PassangerSelectItem> getSelectedItems() {
			List<PassangerSelectItem> ps = new ArrayList<PassangerSelectItem>();
			// Nothing is selected while no list has been loaded yet, for example when the button is
			// pressed before the fetch completes or after it failed.
			if (passangerList == null) {
				return ps;
			}
			for (PassangerSelectItem item : passangerList) {
				if (item.selected) {
					ps.add(item);
				}
			}
			return ps;
		}

		/**
		 * Sets the selected field that getSelectedItems reads, for the item at position.
		 */
		public void setChecked(int position, boolean checked) {
			passangerList.get(position).selected = checked;
		}

		/**
		 * Holds the row's views in the view's tag, so findViewById runs once per inflated row.
		 */
		class Holder {
			TextView bianji;
			TextView delete;
			CheckBox check;
			TextView typeText;
			TextView cardText;
		}

	}

}
