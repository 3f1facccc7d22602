/*
 * Shows one-button alert dialogs straight away; the button reads 确定 (OK), and tapping it calls the
 * given listener.
 */
package com.bridelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * UI相关的工具包
 */
public class AlertUtils {

	public static void showMsgWithTitle(Activity context, String title, String message, DialogInterface.OnClickListener l){
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", l).show();
	}
	
	/**
	 * The same as showMsgWithTitle, but without a title.
	 */
	public static void showMsg(Activity context, String message, DialogInterface.OnClickListener l){
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", l).show();
	}
}
