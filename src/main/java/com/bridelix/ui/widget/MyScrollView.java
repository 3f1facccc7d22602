/*
 * Passes each vertical scroll position, in pixels from the top, to the listener set through
 * setOnMyScrollListener; with no listener set, only ScrollView's own handling runs.
 */
package com.bridelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset to a MyScrollListener.
 */
public class MyScrollView extends ScrollView {

	private MyScrollListener myScrollListener;

	public interface MyScrollListener {
		void move(int height);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMyScrollListener(MyScrollListener myScrollListener) {
		this.myScrollListener = myScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (myScrollListener != null) {
			// Only t, the new top offset, is passed on; the horizontal and old offsets are not.
			myScrollListener.move(t);
		}
	}
}
