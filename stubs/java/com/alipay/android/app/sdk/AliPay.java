/*
 * Stand-in for the Alipay payment SDK, an outside payment service that can't be had here.
 * pay() keeps the payment request it was handed and answers unpaid; only a test's own call to
 * answerPaidForTest makes it answer paid (resultStatus={9000}).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** The last payment request handed to pay(). */
	public static volatile String lastPayInfo;
	private static volatile boolean answerPaid;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public String pay(String payInfo) {
		lastPayInfo = payInfo;
		// No payment screen opens here, unlike the Alipay SDK. 6001 is its code for a payment the
		// user cancelled, and 9000 for success.
		String status = answerPaid ? "9000" : "6001";
		return "resultStatus={" + status + "};memo={stand-in};result={" + payInfo + "}";
	}
}
