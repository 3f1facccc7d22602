/*
 * Empty support-library fragment with only a no-argument constructor; it adds no views or
 * behavior.
 */
package com.bridelix.ui.fragment;

import android.support.v4.app.Fragment;

public class OrderDetailFragment extends Fragment {

	public OrderDetailFragment() {
		super();
	}
}
