/*
 * Shows a loading dialog in the HKDialogLoading style. The constructor inflates a layout with an
 * image and a text view, attaches a repeating rotate animation to the image and sets a default
 * message, which setMsg can later replace.
 */
package com.bridelix.myloading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelix.R;

public class MyProgersssDialog extends Dialog{

	private ImageView img;
	private TextView txt;
	private Context context;
	
	public MyProgersssDialog(Context context) {
		super(context, R.style.HKDialogLoading);
		
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	View mview = inflater.inflate(R.layout.iphone_progress_dialog, null);
    	img = (ImageView) mview.findViewById(R.id.iphone_progress_dialog_img);
    	txt = (TextView) mview.findViewById(R.id.iphone_progress_dialog_text);
    	
    	// The rotate animation is set on the image before the view becomes the dialog's content,
    	// so it runs once the dialog is shown.
    	Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_repeat);
    	img.setAnimation(rotateAnimation);
    	txt.setText("乐游使劲加载中...");
    	
		super.setContentView(mview);
	}
	
	public void setMsg(String str){
		txt.setText(str);
	}
	/**
	 * Takes a string resource id, not text: TextView.setText(int) looks the id up, so any number
	 * passed here must be a valid resource id.
	 */
	public void setMsg(int str){
		txt.setText(str);
	}
	
}
