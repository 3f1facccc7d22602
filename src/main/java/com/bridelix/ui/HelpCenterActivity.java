/*
 * Shows the help center screen inside the slide-menu base activity. initContentView places a
 * HelpFragment in the content frame. The fragment fills two lists from fixed question and answer
 * arrays through one adapter class whose row type picks the layout, and a click on a question
 * scrolls the answer list to the same index. onResume and onPause report the screen to the
 * analytics agent.
 */
package com.bridelix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseSlideMenuActivity {

	@Override
	protected void initContentView() {
		
		HelpFragment fragment = new HelpFragment();
		FragmentManager fm = getSupportFragmentManager();
		// replace removes any fragment already in content_frame, so repeated calls leave exactly
		// one help fragment.
		fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
	
	@Override
	protected void setTitleText() {
		mTitleTextView.setText("帮助中心");
	}
	
	/**
	 * The fragment is public and static so the system can recreate it through its no-argument
	 * constructor.
	 */
	public static final class HelpFragment extends Fragment{


		private String[] answers;
		private String[] questions;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_help_center, container,false);
			
			// lv_help0 holds the questions; lv_help holds the answers.
			ListView lv_questions = (ListView) v.findViewById(R.id.lv_help0);
			final ListView lv_answers = (ListView) v.findViewById(R.id.lv_help);
			
			// The two arrays must stay the same length and in the same order, because a click on
			// question i jumps to answer i.
			answers =new String[]{"建议您证件办理好以后再提交订单，若到时由于证件问题影响到您的行程，损失需要您自行承担。",
					"在乐游旅游网预订线路游都是有旅游经营许可证与业务资质的优质旅行社服务商，他们提供正规的旅游合同。",					
					"为了保障您的权益，乐游旅游网建议您签署正规的旅游合同。",
					"依据《中华人民共和国合同法》，当事人订立合同，有书面形式、口头形式和其他形式。其中书面形式指合同书、信件和数据电文（包括电报、电传、传真、电子数据交换和电子邮件）等可以有形地表现所载内容的形式。在线签订的合同是属于数据电文的一种，和纸质合同一样具有同样的法律效力。",
					"大部分国内银行信用卡都可使用，具体根据信用卡支付页面显示的为准。",
					"我们会依据银行及相关机构的条例处理退款，一般会在1-12个工作日内将退款返还至您的账户，为了保证客户账户金额的安全，我们均会安排原卡原退。 退款周期仅供您参考，具体的退款周期可能会受银行、支付机构等相关因素影响。"
				};
			questions =new String[]{"1.我的证件还在办理中，是否可以先提交订单？",
					"2.是正规的旅游合同吗？",					
					"3.可以不签合同吗？",
					"4.在线签约的合同是否具有法律效力？",
					"5.支付方式？",
					"6.取消预订后，要多久能退款？"
				};
			
			lv_questions.setAdapter(new ReadAdapter(questions, 0));
			
			// A zero divider height makes the answer rows run together as one text.
			lv_answers.setDividerHeight(0);
			lv_answers.setAdapter(new ReadAdapter(answers, 1));
			
			
			lv_questions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// setSelection moves the answer at the clicked position to the top of the
					// answer list.
					lv_answers.setSelection(position);
				}
			});
			return v;
			
		}
		
		
		/**
		 * Inner, not static, because getView calls the fragment's getActivity to get an inflater.
		 */
		public class ReadAdapter extends BaseAdapter{

			String[] titles;
			
			/**
			 * rowType picks the row layout: 0 for the question rows, anything else for the answer
			 * rows.
			 */
			public ReadAdapter(String[] titles,int rowType){
				this.titles = titles;
				this.rowType = rowType;
			}
			int rowType;
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Object getItem(int position) {
				// getItem and getItemId return placeholders; the click listener uses only the
				// position, so nothing reads them.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				ViewHolder holder;
				// Recycled rows are reused without checking their layout. This is safe because
				// each adapter instance always uses one rowType, so its list never mixes the two
				// layouts.
				if (convertView == null) {
					if(rowType==0){
						// With a null parent, the layout params on the row's root are dropped.
						view = LayoutInflater.from(getActivity()).inflate(R.layout.read_list_item0, null);
					}else{
						view = LayoutInflater.from(getActivity()).inflate(R.layout.read_list_item, null);
					}
					
					holder = new ViewHolder();
					holder.tv_read = (TextView) view.findViewById(R.id.tv_read);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				
				// titles must have an entry for every position up to getCount, which holds because
				// both come from the same array.
				holder.tv_read.setText(titles[position]);
				
				return view;
			}

		}

		/**
		 * Caches the row's text view in the view tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_read;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls must stay paired for session time to be
		// measured.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
