package com.bridelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bridelix.GlobalParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载，内存缓存，下载走 GlobalParams 的网络代理
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	/**
	 * Static, so every ImageLoader shares one cache and one pool, though ImageManager2.from makes
	 * a new loader per call. Entries are never removed.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once; the rest queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** The url each view was last handed, so a late download doesn't overwrite a newer one. */
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bitmaps are set on the main thread, where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Shows a cached image at once, else downloads it in the background and sets it on the main
	 * thread, unless the view was handed another url meanwhile.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the null check, so a null url still keeps an older pending download from
		// landing on this view.
		views.put(imageView, url);
		if (url == null) {
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download leaves whatever the view shows, such as
						// ImageManager2's default.
						if (bitmap != null && url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads the image now, on the calling thread; null when it can't be had.
	 */
	public Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			// Downloads go through the HTTP proxy at PROXY_IP:PROXY_PORT whenever PROXY_IP holds
			// an address; otherwise they connect directly.
			Proxy proxy = "".equals(GlobalParams.PROXY_IP) ? Proxy.NO_PROXY
					: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(GlobalParams.PROXY_IP, GlobalParams.PROXY_PORT));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			// Ten seconds each for connecting and for reading.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "load " + url + " failed: " + e);
		}
		if (bitmap != null) {
			// Two downloads of the same url can run at once; the later put wins.
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
