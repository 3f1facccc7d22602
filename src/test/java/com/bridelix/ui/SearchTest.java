/*
 * Checks the search home and the search list against the TravelApiServer that ApiStandIn starts
 * before each test. The home fills a grid of hot regions, and tapping one, or searching typed text
 * with the chosen filters, starts SerachListActivity, whose state, month and order spinners each
 * rerun the search. Results are read as one string per row, so each expected list gives title,
 * prices and the on-sale or sold-out badge in order.
 */
package com.bridelix.ui;

import static com.bridelix.ui.AccountsTest.target;
import static com.bridelix.ui.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelix.ApiStandIn;
import com.bridelix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search home with its hot regions, and the search list with its filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void standIn() throws Exception {
		ApiStandIn.start();
	}

	private static List<String> regions(GridView grid) {
		List<String> names = new ArrayList<String>();
		// The adapter is null until the regions have loaded; the loop then yields an empty list
		// and await keeps waiting.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.region_keyword)).getText()
					.toString());
		}
		return names;
	}

	/** Each result row as "title price market badge". */
	private static List<String> results(ListView list) {
		// The list wraps its adapter with header or footer views, so unwrapping reads result rows
		// only.
		ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			View row = items.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.serach_item_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.serach_item_price)).getText()
					+ ((TextView) row.findViewById(R.id.serach_item_market_price)).getText() + " "
					+ (row.findViewById(R.id.serach_item_image_sale).getVisibility() == View.VISIBLE ? "销售中" : "")
					+ (row.findViewById(R.id.serach_item_image_sale_over).getVisibility() == View.VISIBLE ? "售罄" : ""));
		}
		return rows;
	}

	private static SerachListActivity openList(Intent intent, List<String> expected) {
		SerachListActivity a = Robolectric.buildActivity(SerachListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.serach_list);
		// Waits until the rows equal the expected list in both content and order.
		ApiStandIn.await("the results " + expected, () -> results(list).equals(expected));
		return a;
	}

	@Test
	public void searchHomeListsHotRegionsAndOpensTheirSearch() {
		ProductSerachHomeActivity home = Robolectric.buildActivity(ProductSerachHomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gv_search);
		ApiStandIn.await("the hot regions", () -> regions(grid).equals(List.of("桂林", "三亚", "九寨沟", "丽江", "东京")));

		// Position 1 is 三亚, and tapping its image starts a list search for that region, which also
		// shows in the list's input.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.region_img).performClick();
		Intent region = shadowOf(home).getNextStartedActivity();
		assertEquals(SerachListActivity.class.getName(), target(region));
		SerachListActivity list = openList(region, List.of("三亚5天4晚自由行 ￥2999/￥3999 销售中"));
		assertEquals("三亚", ((TextView) list.findViewById(R.id.serach_list_input)).getText().toString());

		type(home, R.id.serach_input, "东京");
		home.findViewById(R.id.btn_product_serach).performClick();
		openList(shadowOf(home).getNextStartedActivity(), List.of("东京5天4晚自由行 ￥4599/￥5999 售罄"));

		// the filters chosen here hold on the list, for its first search and the ones its spinners start
		type(home, R.id.serach_input, "5天4晚");
		((Spinner) home.findViewById(R.id.serach_option_state)).setSelection(1); // 销售中
		((Spinner) home.findViewById(R.id.serach_option_order)).setSelection(1); // 由高到低
		home.findViewById(R.id.btn_product_serach).performClick();
		List<String> expected = List.of("九寨沟5天4晚 ￥3299/￥4299 销售中", "三亚5天4晚自由行 ￥2999/￥3999 销售中");
		SerachListActivity filtered = openList(shadowOf(home).getNextStartedActivity(), expected);
		// Settling lets any search the list's spinners start on their own finish, and the results
		// must still match afterwards.
		ApiStandIn.settle();
		assertEquals(expected, results((ListView) filtered.findViewById(R.id.serach_list)));
		assertEquals(1, ((Spinner) filtered.findViewById(R.id.serach_option_state)).getSelectedItemPosition());
		// The month spinner stays at position 0, as it was not set on the home.
		assertEquals(0, ((Spinner) filtered.findViewById(R.id.serach_option_month)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) filtered.findViewById(R.id.serach_option_order)).getSelectedItemPosition());
	}

	@Test
	public void searchListFiltersOrdersAndSaysWhenNothingMatches() {
		// the list is always opened with a search option; none means an unfiltered search
		SerachListActivity a = openList(new Intent().putExtra("serach_option", (Parcelable) null), List.of("桂林阳朔4天3晚 ￥1899/￥2599 售罄",
				"三亚5天4晚自由行 ￥2999/￥3999 销售中", "九寨沟5天4晚 ￥3299/￥4299 销售中",
				"丽江大理6天5晚包团游 ￥3599/￥4599 销售中", "东京5天4晚自由行 ￥4599/￥5999 售罄"));
		// Unfiltered, the five products come cheapest first: 1899, 2999, 3299, 3599, 4599.
		ListView list = (ListView) a.findViewById(R.id.serach_list);

		((Spinner) a.findViewById(R.id.serach_option_state)).setSelection(1); // 销售中
		// State position 1 keeps the three products on sale, still cheapest first, so 三亚 at 2999
		// leads.
		ApiStandIn.await("on sale only", () -> results(list).size() == 3 && results(list).get(0).startsWith("三亚"));
		((Spinner) a.findViewById(R.id.serach_option_order)).setSelection(1); // 由高到低
		// Order position 1 reverses the price order, so 丽江 at 3599 leads the same three.
		ApiStandIn.await("dearest first", () -> results(list).size() == 3 && results(list).get(0).startsWith("丽江"));
		((Spinner) a.findViewById(R.id.serach_option_state)).setSelection(2); // 抢光啦
		// State position 2 keeps the two sold-out products, still dearest first.
		ApiStandIn.await("sold out only", () -> results(list).equals(
				List.of("东京5天4晚自由行 ￥4599/￥5999 售罄", "桂林阳朔4天3晚 ￥1899/￥2599 售罄")));

		ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 1 is the 桂林 product, whose plan id 1004 is passed to DetailActivity.
		items.getView(1, null, list).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), target(detail));
		assertEquals("1004", detail.getStringExtra("plan_id"));

		type(a, R.id.serach_list_input, "火星");
		a.findViewById(R.id.btn_serach_list).performClick();
		// A search with no match hides the list and shows the three no-result views instead.
		ApiStandIn.await("no results", () -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_no).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_nos).getVisibility());
	}
}
