/*
 * Part of the stand-in for the Umeng share SDK, an outside sharing service that can't be had here.
 * openShare shows, instead of a share panel, what would be shared on each platform in order.
 */
package com.umeng.socialize.media;

public class TencentWbShareContent {

	private String content;

	public TencentWbShareContent(UMImage image) {
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public String getShareContent() {
		return content;
	}
}
