/*
 * Checks the text in input fields: assertNotEmpty treats a null field, null text or zero length as
 * empty, and assertEmail also requires the EmailUtils pattern.
 */
package com.bridelix.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public class InputCheckUtils {

	public static boolean assertNotEmpty(EditText et) {
		if (et == null || et.getText() == null || et.getText().length() <= 0) {
			return false;
		}

		return true;
	}

	public static boolean assertEmail(EditText et) {
		// The emptiness check runs first, so getText is never called on a null field.
		return assertNotEmpty(et) && EmailUtils.isEmail(et.getText().toString());
	}

	public static boolean assertMobilePhone(EditText et) {
		return false;
	}

	public static boolean assertNotEmptyAndShowTipIfNeeded(Activity context,
			String tipTitle, String tipMsg, DialogInterface.OnClickListener listener) {
		return false;
	}
}
