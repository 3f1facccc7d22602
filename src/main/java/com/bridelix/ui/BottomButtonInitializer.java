/*
 * Wires the share, phone and book buttons at the bottom of a product detail view. A helper is
 * built from the view and the detail activity. initButtons reads the activity's current product
 * result, greys out the book button when the product is sold out or past its deadline, and then
 * attaches the click listeners. Each listener fetches the product result again when clicked, so
 * data that loads after setup is still used, and shows a no-data toast while it is null. Sharing
 * goes through the single social service field, calling goes through a confirmation dialog, and
 * booking leads to login or ordering depending on login state.
 */
package com.bridelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridelix.R;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.OrderCreateBaseInfo;
import com.bridelix.data.ProductDetailResult;
import com.bridelix.utils.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;

public class BottomButtonInitializer {

	final DetailActivity activity;
	View view;
	
	BottomButtonInitializer(View view, DetailActivity activity){
		this.view = view;
		this.activity = activity;
	}
	
	void initButtons(Message msg){
		ImageView btn_share = (ImageView) view.findViewById(R.id.btn_share);
		ImageView btn_phone = (ImageView) view.findViewById(R.id.btn_phone_caller);
		final ImageView btn_pay = (ImageView) view.findViewById(R.id.btn_pay_caller);
		
		// The result is null until the detail has loaded; in that case the button keeps its normal
		// image and no toast appears.
		ProductDetailResult result = activity.getProductResult();
		if(result!=null){
			ProductDetailResult.ProductDetail pd = result.data;
			
			long currentTime = System.currentTimeMillis();
			// estimate is in seconds and is scaled to milliseconds before the subtraction. For
			// example, estimate 5000 and a current time of 4,990,000 ms give (5,000,000 -
			// 4,990,000) / 1000 = 10, so the product is still open. Integer division turns a gap
			// under 1000 ms into 0, which already counts as closed.
			long estimate = pd.estimate*1000L;
			long delTime = (estimate - currentTime)/1000;
			// leftover is compared as a string, so only the exact text "0" counts as none left.
			if(pd.leftover.equals("0") || delTime <= 0){
				Toast.makeText(activity, "已经抢光了，请选择其他产品吧！亲！", Toast.LENGTH_SHORT).show();
				// Only the image changes here; the click listener is still attached and runs the
				// same check again.
				btn_pay.setImageResource(R.drawable.book_btn_icon_gray);
			}
		}
		
		
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailResult result = activity.getProductResult();
				if(result!=null){
					String content = result.data.title;
					String url = "http://www.travel-site.example/g/{plan_id}";
					// plan_id is substituted into two URL templates. The first goes into the text
					// of the general, Tencent and Sina shares; the second goes to both WeChat
					// handlers.
					url = url.replace("{plan_id}", result.data.plan_id);
					String url_w = "http://m.travel-site.example/g/{plan_id}";
					url_w = url_w.replace("{plan_id}", result.data.plan_id);
					
					mController.setShareContent("我在乐游网看到这款超值特价："+content+"\n推荐你也来看看："+url);
					// The general share image is a bitmap fetched through ImageLoader, while the
					// Tencent and Sina contents build their images from the image URL string.
					mController.setShareMedia(new UMImage(activity, new ImageLoader(activity).getBitmap(result.data.image)));
					
					TencentWbShareContent tenxunContent = new TencentWbShareContent(new UMImage(activity, result.data.image));
					tenxunContent.setShareContent("我在@乐游旅讯  看到这款超值特价："+content+"\n推荐你也来看看："+url);
					mController.setShareMedia(tenxunContent);
					
					SinaShareContent xinlangContent = new SinaShareContent(new UMImage(activity, result.data.image));
					xinlangContent.setShareContent("我在@乐游旅游网  看到这款超值特价："+content+"\n推荐你也来看看："+url);
					mController.setShareMedia(xinlangContent);

					String appId = "YOUR_WECHAT_APP_ID";
					// 添加微信平台
					UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(activity, appId, url_w);
					wxHandler.setWXTitle(content);
					// 支持微信朋友圈
					UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(activity, appId, url_w);
					wxCircleHandler.setCircleTitle(content);
					// Sets the order of the four platforms in the share panel.
					mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.TENCENT);
					
					mController.openShare(activity, false);
				}else{
					Toast.makeText(activity, "无数据，请检查网络重新刷新吧，亲...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneCallDialog();
			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailResult result = activity.getProductResult();
				if(result!=null){
					ProductDetailResult.ProductDetail pd = result.data;

					long currentTime = System.currentTimeMillis();
					long estimate = pd.estimate*1000L;
					long delTime = (estimate - currentTime)/1000;
					// The check is repeated at click time because the deadline can pass or stock
					// can run out after setup; the early return keeps the user from reaching login
					// or ordering.
					if(pd.leftover.equals("0") || delTime <= 0){
						Toast.makeText(activity, "已经抢光了，请选择其他产品吧！亲！", Toast.LENGTH_SHORT).show();
						btn_pay.setImageResource(R.drawable.book_btn_icon_gray);
						return;
					}
					
					Intent openHKIntent;
					// A user who is not logged in is sent to login without product data. A
					// logged-in user goes to ordering with an OrderCreateBaseInfo built from the
					// product detail.
					if(!LoginStatus.getStatus().isLogIn()){
						openHKIntent = new Intent(activity, LoginActivity.class);
					}else{
						openHKIntent = new Intent(activity, OrderingActivity.class);
						OrderCreateBaseInfo oc = OrderCreateBaseInfo.create(pd);
						// The ordering screen must read the extra under this same key.
						openHKIntent.putExtra("order_create_base_info", oc);
					}
					activity.startActivity(openHKIntent);
				}else{
					Toast.makeText(activity, "无数据，请检查网络重新刷新吧，亲...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Entry point; the msg argument is passed through but initButtons does not read it.
	 */
	public static void initialize(View view,DetailActivity activity, Message msg){
		new BottomButtonInitializer(view, activity).initButtons(msg);
	}
	
	void showPhoneCallDialog(){
		// Requires the activity's launching intent to carry extras; the plan id is used only in
		// the dialog title.
		String plan_id = activity.getIntent().getExtras().getString("plan_id");
		new AlertDialog.Builder(activity)
		.setPositiveButton("呼叫", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hyphens are removed before building the tel: URI, so a resource value such as
				// 1-2-3 is dialled as 123.
				String phoneNumber = activity.getResources().getString(R.string.consult_phone).replaceAll("-", "");
				String url = "tel:" + phoneNumber;
				// ACTION_CALL dials at once without the dialer's confirmation, so the app needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				activity.startActivity(intent);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setTitle("咨询产品:" + plan_id)
		.setMessage(R.string.consult_phone)
		.show();
	}
	
	void goToPay(){
		
	}
	
	
	/**
	 * Field initialised when the object is built, before initButtons runs, so the share listener
	 * can use it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
}
