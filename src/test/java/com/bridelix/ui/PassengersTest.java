/*
 * Exercises the frequent-passenger screens against the TravelApiServer from ApiStandIn, with a
 * logged-in session before each test. seed posts a passenger straight to the server, openList
 * builds a new list activity on each call and waits until the wanted number of rows has loaded,
 * and fill drives the add or edit form from a given intent and presses save, leaving the outcome
 * to the caller. A row is read as its name label and card label joined by a space, with the footer
 * left out.
 */
package com.bridelix.ui;

import static com.bridelix.ui.AccountsTest.dialog;
import static com.bridelix.ui.AccountsTest.message;
import static com.bridelix.ui.AccountsTest.press;
import static com.bridelix.ui.AccountsTest.target;
import static com.bridelix.ui.AccountsTest.text;
import static com.bridelix.ui.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelix.ApiStandIn;
import com.bridelix.R;
import com.bridelix.data.LoginStatus;

import example.travel.TravelApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Frequent passengers against the stand-in: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class PassengersTest {

	/**
	 * Used only as the lock object in the last test.
	 */
	private TravelApiServer server;

	@Before
	public void loggedIn() throws Exception {
		server = ApiStandIn.start();
		ApiStandIn.registerAndLogIn();
	}

	/** Creates a passenger on the stand-in directly; men_type and identifiy_type are codes. */
	static void seed(String name, String menType, String cardType, String number) throws Exception {
		// Sends a fixed telephone, so every seeded passenger has the same 11-digit number.
		ApiStandIn.post("/passenger/create?session_id=" + LoginStatus.getLoginStatus().getSessionId(),
				"name=" + name + "&men_type=" + menType + "&identifiy_type=" + cardType + "&identifiy_number=" + number
						+ "&telephone=13800138000");
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// The footer that opens the add screen is left out of the count.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.frequent_passenger_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.frequent_passenger_id)).getText());
		}
		return rows;
	}

	private static ListView openList(int expectedRows) {
		UserFrequentPassengerActivity a = Robolectric.buildActivity(UserFrequentPassengerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.frequent_passenter_list);
		// Each call builds a fresh activity, so its list reflects the server's data at that
		// moment.
		ApiStandIn.await(expectedRows + " passengers", () -> rows(list).size() == expectedRows);
		return list;
	}

	private static UserFrequentPassengerAddnewActivity fill(Intent intent, String name, int typeButton, int card,
			String number, String tel) {
		UserFrequentPassengerAddnewActivity a = Robolectric.buildActivity(UserFrequentPassengerAddnewActivity.class, intent)
				.setup().get();
		type(a, R.id.frequent_passenger_addnew_name, name);
		// Zero means no type button is pressed, which leaves the traveller type unchosen.
		if (typeButton != 0) {
			a.findViewById(typeButton).performClick();
		}
		((Spinner) a.findViewById(R.id.frequent_passenger_card)).setSelection(card);
		// Lets the spinner's selection take effect before the number is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(a, R.id.frequent_passenger_craid, number);
		type(a, R.id.frequent_passenger_telephone, tel);
		// Save runs the form's checks first, and callers then look at the dialog or wait for the
		// form to finish.
		a.findViewById(R.id.frequent_passenger_addnew_save).performClick();
		return a;
	}

	@Test
	public void listShowsNameTypeAndCardAndTheFooterOpensTheAddScreen() throws Exception {
		seed("王五", "1", "1", "110101199001011234");
		seed("小明", "2", "2", "E12345678");
		ListView list = openList(2);
		// Type code 1 and card code 1 give the first row's labels, and codes 2 give the second
		// row's labels.
		assertEquals(List.of("王五(成人) 身份证:110101199001011234", "小明(儿童) 护照:E12345678"), rows(list));

		// With two rows, position 2 is the footer.
		list.getAdapter().getView(2, null, list).performClick();
		Intent add = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(UserFrequentPassengerAddnewActivity.class.getName(), target(add));
	}

	@Test
	public void addChecksTheFormThenSavesAdultsAndChildren() {
		// Each case is name, type button (0 for none) and the expected dialog message: an empty
		// name is refused first, then a missing type.
		String[][] refused = { { "", "0", "姓名不能为空" }, { "赵六", "0", "请选择旅客类型" } };
		for (String[] c : refused) {
			assertFalse(fill(new Intent(), c[0], 0, 1, "1", "").isFinishing());
			assertEquals(c[2], message(dialog()));
		}
		// A ten-digit phone is refused with its own message.
		fill(new Intent(), "赵六", R.id.frequent_passenger_adult_button, 1, "1", "1380013800");
		assertEquals("手机号码必须为11位数字", message(dialog()));
		// Settling and then finding an empty list shows that none of the refused forms reached the
		// server.
		ApiStandIn.settle();
		openList(0);

		UserFrequentPassengerAddnewActivity adult = fill(new Intent(), "赵六", R.id.frequent_passenger_adult_button, 1,
				"310101198001011234", "13800138000");
		ApiStandIn.await("the adult", () -> adult.isFinishing());
		// A child saves with an empty phone, so an empty phone is accepted where a ten-digit one
		// was not; spinner position 0 gives the passport card and position 1 the ID card.
		UserFrequentPassengerAddnewActivity child = fill(new Intent(), "赵小六", R.id.frequent_passenger_child_button, 0,
				"E7654321", "");
		ApiStandIn.await("the child", () -> child.isFinishing());
		assertEquals(List.of("赵六(成人) 身份证:310101198001011234", "赵小六(儿童) 护照:E7654321"), rows(openList(2)));
	}

	@Test
	public void editOpensFilledInAndSavesTheChange() throws Exception {
		seed("王五", "1", "1", "110101199001011234");
		ListView list = openList(1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bianji).performClick();
		Intent edit = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();

		UserFrequentPassengerAddnewActivity a = Robolectric.buildActivity(UserFrequentPassengerAddnewActivity.class, edit)
				.setup().get();
		// Idling lets the form fill in the stored passenger before its fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", text(a, R.id.frequent_passenger_addnew_name));
		assertTrue(((RadioButton) a.findViewById(R.id.frequent_passenger_adult_button)).isChecked());
		assertEquals("身份证", ((Spinner) a.findViewById(R.id.frequent_passenger_card)).getSelectedItem());
		type(a, R.id.frequent_passenger_craid, "110101199001019999");
		a.findViewById(R.id.frequent_passenger_addnew_save).performClick();
		ApiStandIn.await("the update", () -> a.isFinishing());
		// Only the number changed, while the name, type and card carry over from the filled-in
		// form.
		assertEquals(List.of("王五(成人) 身份证:110101199001019999"), rows(openList(1)));
	}

	@Test
	public void deleteAsksFirstAndCanEmptyTheList() throws Exception {
		seed("王五", "1", "1", "110101199001011234");
		seed("小明", "2", "2", "E12345678");
		ListView list = openList(2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// The negative button dismisses the question without deleting, so after settling both rows
		// remain.
		press(AlertDialog.BUTTON_NEGATIVE);
		ApiStandIn.settle();
		assertEquals(2, rows(list).size());

		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// Removing the first row leaves the second, and the last removal then empties the list.
		ApiStandIn.await("one left", () -> rows(list).equals(List.of("小明(儿童) 护照:E12345678")));
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		ApiStandIn.await("none left", () -> rows(list).isEmpty());
	}

	@Test
	public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
		seed("王五", "1", "1", "110101199001011234");
		ActivityController<UserFrequentPassengerActivity> c = Robolectric.buildActivity(UserFrequentPassengerActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.frequent_passenter_list);
		ApiStandIn.await("the passenger", () -> rows(list).size() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// Holding the stand-in's lock keeps its reply back until the user has left.
		synchronized (server) {
			press(AlertDialog.BUTTON_POSITIVE);
			// The list is destroyed before the delete reply can arrive.
			c.pause().stop().destroy();
			ActivityController<UserFrequentPassengerAddnewActivity> add = Robolectric.buildActivity(
					UserFrequentPassengerAddnewActivity.class).setup();
			type(add.get(), R.id.frequent_passenger_addnew_name, "赵六");
			add.get().findViewById(R.id.frequent_passenger_adult_button).performClick();
			((Spinner) add.get().findViewById(R.id.frequent_passenger_card)).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			type(add.get(), R.id.frequent_passenger_craid, "110101199001011234");
			// An add form is saved and destroyed the same way, with no phone given.
			add.get().findViewById(R.id.frequent_passenger_addnew_save).performClick();
			add.pause().stop().destroy();
		}
		ApiStandIn.settle();
		// No toast means neither late reply was shown to the user.
		assertNull(ShadowToast.getLatestToast());
	}
}
