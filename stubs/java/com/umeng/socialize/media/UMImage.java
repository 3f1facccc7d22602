/*
 * Part of the stand-in for the Umeng share SDK, an outside sharing service that can't be had here.
 * openShare shows, instead of a share panel, what would be shared on each platform in order.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
