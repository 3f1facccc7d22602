/*
 * Stand-in for the Umeng analytics agent, an outside analytics service that can't be had here.
 * It records nothing; the screens call it on resume and pause.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
