/*
 * Lists tour products for a chosen departure city under an ad header, showing either current
 * offers or past ones depending on the intent's pageIndex extra. HomeFragment first fetches the ad
 * and, when the process-wide CitySite is still empty, the city list. Filling the spinner makes it
 * select its first city, and each selection stores the index in CitySite and calls loadList, which
 * replaces the adapter's items with the first ten results. onNewIntent swaps the intent, retitles
 * the page and reloads the list in the same fragment, so initContentView must have set the
 * fragment field before a new intent arrives.
 */
package com.bridelix.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.AdResult;
import com.bridelix.data.CitySite;
import com.bridelix.data.CitySiteResult;
import com.bridelix.data.HomeListData;
import com.bridelix.data.LoginStatus;
import com.bridelix.ui.widget.CustomDigitalClock;
import com.bridelix.utils.Consts;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.ImageManager2;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页：按出发城市列出今日特价（pageIndex 0）或往期产品（pageIndex 1），顶部为广告
 */
public class HomeActivity extends BaseSlideMenuActivity {
	/**
	 * Log tag shared by the three request handlers in HomeFragment.
	 */
	private static final String TAG = "HomeActivity";

	/**
	 * Held so onNewIntent can reload this fragment's list instead of building a new one.
	 */
	private HomeFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login / register pop-up greets a visitor who is not logged in, once as the app opens.
		if (savedInstanceState == null && !LoginStatus.getLoginStatus().isLogIn()) {
			openPopuWindow();
		}
	}

	@Override
	protected void initContentView() {
		fragment = new HomeFragment();
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void setTitleText() {
		// pageIndex 1 titles the page as past products; 0, or any other value, titles it as the
		// newest ones.
		mTitleTextView.setText(getPageIndex() == 1 ? R.string.tab_last : R.string.newest_product);
	}

	/**
	 * Defaults to 0 when the intent carries no pageIndex, so a plain launch shows current offers;
	 * HomeFragment reads this to pick the query type.
	 */
	int getPageIndex() {
		return getIntent().getIntExtra("pageIndex", 0);
	}

	/**
	 * The menu reaches a running HomeActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so another page
	 * arrives here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first: getPageIndex reads getIntent(), so without it the title and
		// the reload would still use the old page.
		setIntent(intent);
		setTitleText();
		fragment.loadList();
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

	public static final class HomeFragment extends Fragment implements AdapterView.OnItemSelectedListener {
		private Spinner citySpinner;
		private ListView listView;
		private View head;
		/**
		 * Set on the list once in onCreateView; loadList only swaps its items and notifies it.
		 */
		private final PlanAdapter adapter = new PlanAdapter();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_home, container, false);
			citySpinner = (Spinner) v.findViewById(R.id.citySelected);
			listView = (ListView) v.findViewById(R.id.list_plan);
			// The header is inflated against the list for its layout params but not attached. It
			// is added before setAdapter because older ListView versions require that order.
			head = inflater.inflate(R.layout.home_item_head, listView, false);
			listView.addHeaderView(head);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions count the header row, so the list's getItemAtPosition is used
					// instead of the adapter. For the header at position 0 it returns null, since
					// addHeaderView was given no data, and the tap is ignored.
					Object item = parent.getItemAtPosition(position);
					if (item != null) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("plan_id", ((HomeListData.HomeItem) item).plan_id);
						startActivity(intent);
					}
				}
			});
			citySpinner.setOnItemSelectedListener(this);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			loadAd();
			// CitySite is shared by the whole process and add appends, so the cities are fetched once.
			if (CitySite.get().isEmpty()) {
				loadCities();
			} else {
				showCities();
			}
		}

		private void showCities() {
			// loadList passes the spinner's selected position to CitySite.getCityIdByIdx, so this
			// adapter must list names in CitySite's index order.
			ArrayAdapter<String> cities = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
					CitySite.get().getCitySiteName());
			cities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(cities);
		}

		private void loadCities() {
			HttpUtils.get(Consts.URL_CITYLIST_GET, new HttpParams(), new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.error(TAG, "city list: " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					CitySiteResult result = JsonUtils.jsonStr2Object(responseString, CitySiteResult.class);
					// A reply that arrives after the user has left the screen is dropped.
					if (getActivity() != null && Consts.PARAM_API_SUCCESS.equals(result.error_code) && CitySite.get().isEmpty()) {
						// Emptiness is checked again because add appends: if CitySite was filled
						// while this request was in flight, adding again would list every city
						// twice.
						for (CitySiteResult.citySiteItem city : result.data) {
							CitySite.get().add(city.city_id, city.city_name);
						}
						// Starts on the first city; setting the adapter in showCities then makes
						// the spinner select position 0, which loads the list through
						// onItemSelected.
						CitySite.get().setCurrent(0);
						showCities();
					}
				}
			});
		}

		// Selecting a city, the spinner's first selection included, (re)loads the list.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The chosen index is saved in the shared CitySite; loadList itself reads the
			// spinner's position.
			CitySite.get().setCurrent(position);
			loadList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		void loadList() {
			// Nothing can be queried until the city list has arrived, and onNewIntent may call
			// this before then.
			if (CitySite.get().isEmpty()) {
				return;
			}
			HttpParams params = new HttpParams();
			params.put(Consts.PARAM_CITY, CitySite.get().getCityIdByIdx(citySpinner.getSelectedItemPosition()));
			// pageIndex 1 asks for past products with QUERY_TYPE_PRE; any other value asks for
			// current ones.
			params.put(Consts.QUERY_TYPE, ((HomeActivity) getActivity()).getPageIndex() == 1 ? Consts.QUERY_TYPE_PRE
					: Consts.QUERY_TYPE_NOW);
			// Always the first ten results from offset 0; no further pages are requested.
			params.put(Consts.PARAM_OFFSET, 0);
			params.put(Consts.PARAM_LIMIT, 10);
			HttpUtils.get(Consts.URL_HOME_LIST, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.error(TAG, "home list: " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					HomeListData result = JsonUtils.jsonStr2Object(responseString, HomeListData.class);
					// The list is replaced, not appended, so a reply without data empties it
					// instead of leaving the previous city's items.
					adapter.items = result.data != null ? result.data : new ArrayList<HomeListData.HomeItem>();
					adapter.notifyDataSetChanged();
				}
			});
		}

		private void loadAd() {
			HttpUtils.get(Consts.URL_AD_GET, new HttpParams(), new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.error(TAG, "ads: " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					AdResult result = JsonUtils.jsonStr2Object(responseString, AdResult.class);
					// Nothing happens if the fragment has left its activity or the reply carries
					// no ad.
					if (getActivity() == null || result.data == null || result.data.length == 0) {
						return;
					}
					// Only the first ad is shown in the header.
					final AdResult.adItem ad = result.data[0];
					((TextView) head.findViewById(R.id.tv_head)).setText(ad.ad_name);
					ImageView image = (ImageView) head.findViewById(R.id.header);
					ImageManager2.from(getActivity()).displayImage(image, ad.ad_image, R.drawable.no_img);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cli_url is opened by whichever installed app handles ACTION_VIEW for
							// it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.cli_url)));
						}
					});
				}
			});
		}

		/**
		 * Backs the list rows; loadList replaces items as a whole and never sets it to null.
		 */
		class PlanAdapter extends BaseAdapter {
			List<HomeListData.HomeItem> items = new ArrayList<HomeListData.HomeItem>();

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public HomeListData.HomeItem getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the row id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row still shows the last item it held, so every field below is set
				// again on each call.
				View view = convertView != null ? convertView
						: LayoutInflater.from(getActivity()).inflate(R.layout.home_list_item, parent, false);
				HomeListData.HomeItem item = getItem(position);
				ImageManager2.from(getActivity()).displayImage((ImageView) view.findViewById(R.id.plan_img), item.image,
						R.drawable.no_img);
				((TextView) view.findViewById(R.id.tv_title)).setText(item.title);
				((TextView) view.findViewById(R.id.tag_region)).setText(item.region);
				((TextView) view.findViewById(R.id.tag_time)).setText(item.days + "天" + item.nights + "晚");
				((TextView) view.findViewById(R.id.sale_price)).setText("￥" + item.sale_price);
				TextView market = (TextView) view.findViewById(R.id.market_price);
				market.setText("￥" + item.market_price);
				// Strikes through the market price so it reads as the old price next to the sale
				// price.
				market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) view.findViewById(R.id.leftover)).setText("余位:" + item.leftover);
				((CustomDigitalClock) view.findViewById(R.id.cc)).setEndTime(item.estimate * 1000L);
				return view;
			}
		}
	}
}
