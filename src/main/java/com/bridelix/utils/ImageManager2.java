/*
 * Shows a placeholder drawable on a view, then hands the url to ImageLoader, which keeps its cache
 * and download threads in static fields.
 */
package com.bridelix.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 带默认图的图片显示，下载交给 ImageLoader
 */
public class ImageManager2 {

	private final ImageLoader imageLoader;

	private ImageManager2(Context context) {
		imageLoader = new ImageLoader(context);
	}

	public static ImageManager2 from(Context context) {
		// A new instance per call still shares all loading state through those statics.
		return new ImageManager2(context);
	}

	/**
	 * Shows defaultResId until the image at url has arrived.
	 */
	public void displayImage(ImageView imageView, String url, int defaultResId) {
		imageView.setImageResource(defaultResId);
		imageLoader.DisplayImage(url, imageView);
	}
}
