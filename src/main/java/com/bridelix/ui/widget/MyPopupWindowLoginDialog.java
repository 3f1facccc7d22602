/*
 * A dialog in the HKDialogLoading style that shows the home_login_item layout as its only content,
 * inflated from the context passed to the constructor.
 */
package com.bridelix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridelix.R;

public class MyPopupWindowLoginDialog extends Dialog {
	@SuppressWarnings("unused")
	private Context context;

    public MyPopupWindowLoginDialog(Context context) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent; setContentView attaches it below.
        View view = inflater.inflate(R.layout.home_login_item, null);
        setContentView(view);
    }
}
