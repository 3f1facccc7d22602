/*
 * Opens the three read-only screens with Robolectric and checks what their lists and views show,
 * reading list rows through a helper that asks each adapter for a fresh row view and takes its
 * text.
 */
package com.bridelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The read-only screens: help centre, booking agreement, contact us. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * Builds the row with a null convertView, so a new view is made on each call; it assumes the
	 * adapter's rows are plain TextViews.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpCentreJumpsFromAQuestionToItsAnswer() {
		// visible() shows the window so the lists are laid out, and the scroll position read below
		// depends on that layout.
		Activity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().visible().get();
		ListView questions = (ListView) a.findViewById(R.id.lv_help0);
		ListView answers = (ListView) a.findViewById(R.id.lv_help);
		assertEquals(6, questions.getAdapter().getCount());
		assertEquals(6, answers.getAdapter().getCount());
		assertTrue(row(questions, 3).startsWith("4."));

		// Position 3 is the question labelled "4."; clicking it should scroll the answers list to
		// the answer at the same position once the main looper has run the posted work.
		questions.performItemClick(null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, answers.getFirstVisiblePosition());
		assertTrue(row(answers, 3).contains("法律效力"));
	}

	@Test
	public void agreementHasThePreambleAndEightClauses() {
		Activity a = Robolectric.buildActivity(ReadCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_read);
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("在预订开始前"));
		for (int i = 1; i <= 8; i++) {
			assertTrue(row(list, i).startsWith(i + ". "));
		}
	}

	@Test
	public void contactUsShowsTheConsultNumber() {
		Activity a = Robolectric.buildActivity(ContactUsActivity.class).setup().visible().get();
		assertEquals("联系我们", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ArrayList<View> shown = new ArrayList<View>();
		// Searches the whole view tree for views whose text contains the consult_phone string, and
		// exactly one view must match.
		a.getWindow().getDecorView().findViewsWithText(shown, a.getString(R.string.consult_phone), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}
}
