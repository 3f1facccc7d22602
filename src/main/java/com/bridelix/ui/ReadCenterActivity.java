/*
 * Shows the booking agreement as a scrolling list of fixed paragraphs under the title "阅读协议". The
 * activity puts ReadFragment in the content frame, and the fragment fills a ListView through
 * ReadAdapter. The adapter draws one row for each entry of the titles array and reuses row views
 * by storing a ViewHolder in each row's tag.
 */
package com.bridelix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.umeng.analytics.MobclickAgent;

public class ReadCenterActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		// Replace leaves this fragment as the only content in content_frame.
		Fragment f = new ReadFragment();
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content_frame, f).commit();
	}

	@Override
	protected void setTitleText() {
		mTitleTextView.setText("阅读协议");
	}

	public static final class ReadFragment extends Fragment {
		
		/**
		 * Each string becomes one row, in array order; because getCount reads the array length,
		 * adding an entry here adds a row with no other change.
		 */
		private String[] titles    = { "在预订开始前，请仔细阅读本须知，产品页面中的产品备注也作为协议的补充内容。当您开始预订度假产品时，已表明您仔细阅读并接受协议的所有条款。",
										"1. 为了确保您能够按时出行，产品下单且客服审核通过（如果需要）后，请在30分钟内付款。如您未按要求及时付清相关费用，而此时产品的价格、内容或标准等发生变化，我们对此将不承担任何责任。"
										,"2. 订单生效后，如您在出发前通知取消所做预订，我们会帮您立即取消。但您必须承担处理该订单已经支出的一切费用。"
										,"3. 在您按要求付清度假费用或订金后，如因供应商原因，致使您的度假不能成行或内容发生改变的，我们将立即通知您，无条件退返您已支付的所有费用。"
										,"4. 依照旅游业现行作业规定，我公司有权依据最终出团人数情况，调整房间分房情况。"
										,"5. 星帆保留在不事先知会的情况下更改其网站上已公布的度假产品价格的权利。您预订的度假产品价格，以确认订单上约定的金额为准。"
										,"6. 此参考行程和旅游费用，我公司将根据参团人数、航班、签证及目的地国临时变化保留调整的权利。"
										,"7. 由于游客自身原因或其他方原因出险由游客自行负责，旅行社只提供道义上的协助。为了获得更为全面的保障，我们强烈建议游客出游时根据个人意愿和需要自行投保个人险种。"
										,"8. 在您的预订生效后，如果在本协议或订单约定内容履行过程中，您对相关事宜的履行发生争议，您只同意按照中华人民共和国国家旅游局颁布的相关法律法规来解决争议。" };
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_read, container, false);
			ListView lv_read = (ListView) v.findViewById(R.id.lv_read);
			// A zero divider height lets the clauses read as one block of text, without lines
			// between them.
			lv_read.setDividerHeight(0);
			lv_read.setAdapter(new ReadAdapter());
			return v;
		}
		class ViewHolder {
			TextView tv_read;
		}
		public class ReadAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return titles.length;

			}

			@Override
			public Object getItem(int position) {
				// getItem and getItemId return null and 0; getView indexes titles directly, so the
				// rows do not depend on them.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A recycled row already carries its ViewHolder in its tag, so findViewById runs
				// only once for each inflated row.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.read_list_item, null);
					holder = new ViewHolder();
					holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_read.setText(titles[position]);
				return convertView;
			}

		}
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics records time spent on this screen.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

}
