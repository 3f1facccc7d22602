/*
 * Part of the stand-in for the Umeng share SDK, an outside sharing service that can't be had here.
 * openShare shows, instead of a share panel, what would be shared on each platform in order.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private final Config config = new Config();
	private final Map<SHARE_MEDIA, String> texts = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private String content;

	public void setShareContent(String content) {
		this.content = content;
	}

	/**
	 * The image is dropped, so only text reaches the dialog, while the Umeng SDK attaches it to
	 * the share.
	 */
	public void setShareMedia(UMImage image) {
	}

	public void setShareMedia(TencentWbShareContent media) {
		texts.put(SHARE_MEDIA.TENCENT, media.getShareContent());
	}

	public void setShareMedia(SinaShareContent media) {
		texts.put(SHARE_MEDIA.SINA, media.getShareContent());
	}

	public Config getConfig() {
		return config;
	}

	/** Shows the text each platform would get, in the platform order set on the config. */
	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder message = new StringBuilder();
		for (SHARE_MEDIA media : config.order) {
			String text = texts.containsKey(media) ? texts.get(media) : content;
			UMWXHandler wx = config.handlers.get(media);
			if (wx != null) {
				text = wx.title + "\n" + wx.url;
			}
			message.append(media).append(": ").append(text).append("\n");
		}
		new AlertDialog.Builder(activity).setTitle("分享").setMessage(message.toString().trim())
				.setPositiveButton("确定", null).show();
	}

	public static class Config {
		SHARE_MEDIA[] order = SHARE_MEDIA.values();
		final Map<SHARE_MEDIA, UMWXHandler> handlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(SHARE_MEDIA.class);

		public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
			return add(SHARE_MEDIA.WEIXIN, url);
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
			return add(SHARE_MEDIA.WEIXIN_CIRCLE, url);
		}

		private UMWXHandler add(SHARE_MEDIA media, String url) {
			UMWXHandler handler = new UMWXHandler(url);
			handlers.put(media, handler);
			return handler;
		}

		public void setPlatformOrder(SHARE_MEDIA... order) {
			this.order = order;
		}
	}
}
