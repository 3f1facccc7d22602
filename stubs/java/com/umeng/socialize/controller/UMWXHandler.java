/*
 * Part of the stand-in for the Umeng share SDK, an outside sharing service that can't be had here.
 * openShare shows, instead of a share panel, what would be shared on each platform in order.
 */
package com.umeng.socialize.controller;

public class UMWXHandler {

	final String url;
	String title;

	UMWXHandler(String url) {
		this.url = url;
	}

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}
}
