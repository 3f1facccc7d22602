/*
 * A dialog in the HKDialogLoading style whose whole content is the discuss_item layout, inflated
 * from the given context when the dialog is built.
 */
package com.bridelix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelix.R;

public class MyPopupWindowDialog extends Dialog {
	private Context context;
	private TextView text;
    private ImageView img;

    public MyPopupWindowDialog(Context context) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout is not attached here; setContentView places it in the
        // dialog window.
        View view = inflater.inflate(R.layout.discuss_item, null);
        text = (TextView) view.findViewById(R.id.tv_disscuss_add);
        setContentView(view);
    }
}
