/*
 * Stand-in for the SlideMenu view of the com.aretha.slidemenu library, which no registry serves.
 * A small sliding menu: the first child is the content, the second the menu, which stays hidden
 * until a swipe to the right shows it over the left of the content; a swipe to the left, or
 * close(), hides it again.
 */
package com.aretha.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlideMenu extends ViewGroup {

	private static final float MENU_WIDTH_SHARE = 0.8f;

	private final int touchSlop;
	private int slideMode;
	private boolean open;
	private float downX;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 0 turns swiping off; any other mode lets a swipe open and close the menu. */
	public void setSlideMode(int slideMode) {
		this.slideMode = slideMode;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * animate is ignored and the menu hides at once, while the library's SlideMenu can animate the
	 * close.
	 */
	public void close(boolean animate) {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		this.open = open;
		if (getChildCount() > 1) {
			getChildAt(1).setVisibility(open ? VISIBLE : GONE);
		}
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		setOpen(open);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			int childWidth = i == 0 ? width : (int) (width * MENU_WIDTH_SHARE);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			return false;
		}
		if (slideMode == 0 || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float dx = event.getX() - downX;
		if (!open && dx > touchSlop) {
			setOpen(true);
			return true;
		}
		if (open && dx < -touchSlop) {
			setOpen(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes that start on empty content land here; the same rules apply.
		onInterceptTouchEvent(event);
		return true;
	}
}
