/*
 * Opens HomeActivity with a pageIndex extra and reads the product list as plan ids, skipping rows
 * whose item is null. The tests check which plans each page and city shows, what tapping a product
 * or the ad header starts, and when the login pop-up appears. ApiStandIn is started before each
 * test. The open helper waits for at least one product because the list fills asynchronously.
 */
package com.bridelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelix.ApiStandIn;
import com.bridelix.R;
import com.bridelix.data.HomeListData;
import com.bridelix.data.LoginStatus;
import com.bridelix.ui.widget.MyPopupWindowLoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The start: products by departure city, today's and past pages, the ad header and the login pop-up. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void standIn() throws Exception {
		ApiStandIn.start();
	}

	private static ListView list(HomeActivity a) {
		return (ListView) a.findViewById(R.id.list_plan);
	}

	private static List<String> planIds(HomeActivity a) {
		List<String> ids = new ArrayList<String>();
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) {
				ids.add(((HomeListData.HomeItem) item).plan_id);
			}
		}
		return ids;
	}

	private static HomeActivity open(int pageIndex) {
		Intent intent = new Intent().putExtra("pageIndex", pageIndex);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		ApiStandIn.await("the product list", () -> !planIds(a).isEmpty());
		return a;
	}

	@Test
	public void startListsTheFirstCitysCurrentProductsUnderTheAd() {
		HomeActivity a = open(0);
		// The first city in the spinner is selected by default, and its current page lists plans
		// 1001, 1002 and 1003 in order.
		assertEquals("上海", ((Spinner) a.findViewById(R.id.citySelected)).getSelectedItem());
		assertEquals(List.of("1001", "1002", "1003"), planIds(a));
		ApiStandIn.await("the ad", () -> "春季海岛特惠".equals(((TextView) a.findViewById(R.id.tv_head)).getText().toString()));

		// 往期 (pageIndex 1) reaches the running screen through onNewIntent
		a.onNewIntent(new Intent().putExtra("pageIndex", 1));
		ApiStandIn.await("the past page", () -> planIds(a).equals(List.of("1004")));
		// The title changes with the page once the past page has loaded.
		assertEquals("往期回顾", ((TextView) a.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void choosingTheOtherCityListsItsProductsOnly() {
		HomeActivity a = open(0);
		((Spinner) a.findViewById(R.id.citySelected)).setSelection(1);
		ApiStandIn.await("the Beijing list", () -> planIds(a).equals(List.of("1005")));
	}

	@Test
	public void aProductOpensItsDetailAndTheAdItsLink() {
		HomeActivity a = open(0);
		ListView list = list(a);
		list.performItemClick(null, 1, 0); // row 0 is the ad header
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Position 1 is the first product, plan 1001, passed to DetailActivity as its plan_id
		// extra.
		assertEquals("1001", detail.getStringExtra("plan_id"));

		// The wait makes sure the ad data is bound before the header is tapped; the tap then
		// starts a VIEW Intent for the ad's link.
		ApiStandIn.await("the ad", () -> ((TextView) a.findViewById(R.id.tv_head)).length() > 0);
		a.findViewById(R.id.header).performClick();
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("http://m.sample-travel.example/topic/spring", ad.getDataString());
	}

	@Test
	public void theLoginPopUpGreetsVisitorsOnly() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// With no login in this test, setup shows the pop-up straight away.
		Dialog popUp = ShadowDialog.getLatestDialog();
		assertTrue(popUp instanceof MyPopupWindowLoginDialog && popUp.isShowing());
		popUp.findViewById(R.id.iv_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// Tapping login both starts LoginActivity and dismisses the pop-up.
		assertFalse(popUp.isShowing());

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		LoginStatus.getLoginStatus().setLogIn(true);
		// Clearing the recorded dialogs first means a null latest dialog proves that no pop-up was
		// shown to the logged-in user.
		ShadowDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
