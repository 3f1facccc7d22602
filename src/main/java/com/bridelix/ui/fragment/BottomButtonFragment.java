/*
 * Inflates the detail page's bottom bar and, once the host activity exists, hands the bar's view
 * and that activity to BottomButtonInitializer, which sets up the buttons.
 */
package com.bridelix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridelix.R;
import com.bridelix.ui.BottomButtonInitializer;
import com.bridelix.ui.DetailActivity;

/**
 * The detail page's bottom bar: share, consult call and booking.
 */
public class BottomButtonFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bottom_button_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done in onActivityCreated so that getView() and the host activity are both available;
		// the cast throws ClassCastException under any host other than DetailActivity.
		BottomButtonInitializer.initialize(getView(), (DetailActivity) getActivity(), null);
	}
}
