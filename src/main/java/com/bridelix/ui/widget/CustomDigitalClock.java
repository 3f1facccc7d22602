/*
 * Counts down to an end time, showing days and hh:mm:ss and refreshing once a second. setEndTime
 * resets the state and ticks at once. Each tick computes the seconds left, tells the optional
 * listener once when five minutes or fewer remain and again when time runs out, and posts itself
 * again until then or until the view is detached.
 */
package com.bridelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时控件：每秒刷新一次到 setEndTime 所给时刻的剩余时间
 */
public class CustomDigitalClock extends TextView {

	/**
	 * In seconds, 300, to match the seconds left that tick computes.
	 */
	private static final long FIVE_MINUTES = 5 * 60;

	private long endTime;
	private boolean fiveMinutesTold;
	private ClockListener clockListener;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	/**
	 * endTime is in milliseconds since the epoch.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesTold = false;
		// Drops any pending tick so that a reused view does not run two countdowns at once.
		removeCallbacks(ticker);
		tick();
	}

	private void tick() {
		// Integer division truncates, so 1999 ms left shows as 1 second.
		long left = (endTime - System.currentTimeMillis()) / 1000;
		if (left <= 0) {
			setText(format(0));
			if (clockListener != null) {
				clockListener.timeEnd();
			}
			return;
		}
		if (left <= FIVE_MINUTES && !fiveMinutesTold) {
			fiveMinutesTold = true;
			if (clockListener != null) {
				clockListener.remainFiveMinutes();
			}
		}
		setText(format(left));
		postDelayed(ticker, 1000);
	}

	private static String format(long seconds) {
		// e.g. 90061 seconds gives 1天01:01:01.
		return String.format("%d天%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(ticker);
	}
}
