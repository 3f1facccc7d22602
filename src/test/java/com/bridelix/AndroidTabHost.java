package com.bridelix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that take the place of Robolectric's simplified TabHost and TabSpec shadows, so that
 * Android's own TabHost code runs: indicators on the TabWidget, only the current tab's content shown,
 * no change notice for the tab that is already current. robolectric.properties registers both.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

	/**
	 * Empty like the outer shadow, so TabSpec's own code builds the indicators and content.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
