/*
 * Shows a search form, with three option spinners and a keyword box, above a grid of hot regions
 * loaded from the server. onCreateView finds the views, init fills the spinners and wires the
 * search button, then getHotRegionList requests the regions with the current input and options.
 * The reply is applied through PostSerachRunnable, which cancels the loading toast and sets a new
 * HomeAdapter on the grid. The search button and a tap on a region image both start
 * SerachListActivity with an option built from the spinner positions; a region tap uses that
 * region's keywords.
 */
package com.bridelix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.HotRegionResult;
import com.bridelix.ui.SerachListActivity;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.ImageLoader;
import com.bridelix.utils.JsonUtils;

import java.util.List;

import org.apache.http.Header;

public class ProductSerachHomeFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    
	public ImageLoader imageLoader;
	
	private List<HotRegionResult.HotRegion> list;

	private GridView gv_search;
	private int densityDpi = 0;
	private Spinner stateSpinner;
	private Spinner monthSpinner;
	private Spinner orderSpinner;
	private EditText serachInput;
	private ImageButton serachButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here because HomeAdapter uses it for every cell image.
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
    	View view= inflater.inflate(R.layout.activity_serach_layout, container, false);
    	gv_search = (GridView) view.findViewById(R.id.gv_search);
    	stateSpinner = (Spinner) view.findViewById(R.id.serach_option_state);
    	monthSpinner = (Spinner) view.findViewById(R.id.serach_option_month);
    	orderSpinner = (Spinner) view.findViewById(R.id.serach_option_order);
    	serachInput = (EditText) view.findViewById(R.id.serach_input);
    	serachButton = (ImageButton) view.findViewById(R.id.btn_product_serach);
    	// init and the later fetch read the spinners and the input, so both must follow the
    	// lookups above.
    	init();
    	DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
		
		getHotRegionList();
        return view;
    }

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Fills each spinner with the names SerachOptionHelper returns for it; the chosen positions
	 * are later turned back into options by getSerachOption.
	 */
	private void init(){
		
		// set adapters
		ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, SerachOptionHelper.getStateParamNames());
		stateSpinner.setAdapter(stateAdapter);
		stateAdapter.setNotifyOnChange(true);
		
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, SerachOptionHelper.getMonthParamNames());
		monthSpinner.setAdapter(monthAdapter);
		monthAdapter.setNotifyOnChange(true);
		
		ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, SerachOptionHelper.getOrderParamNames());
		orderSpinner.setAdapter(orderAdapter);
		orderAdapter.setNotifyOnChange(true);
		
		//add handlers
		stateSpinner.setOnItemSelectedListener(this);
		monthSpinner.setOnItemSelectedListener(this);
		orderSpinner.setOnItemSelectedListener(this);
		
		serachButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Builds the option from the three current positions. Typed text sets keywords
            	// only when non-empty; otherwise they stay as getSerachOption set them.
            	SerachOptionHelper.SerachOption option = SerachOptionHelper.getSerachOption(stateSpinner.getSelectedItemPosition(), 
            			monthSpinner.getSelectedItemPosition(), orderSpinner.getSelectedItemPosition());
            	
            	if(serachInput.getText() != null && serachInput.getText().length() > 0){
            		option.keywords = serachInput.getText().toString();
            	}
            	
            	Intent intent = new Intent(getActivity(),SerachListActivity.class);
            	intent.putExtra("serach_option", option);
            	getActivity().startActivity(intent);
            }
        });
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
      // Only logs state and month choices. Changing a spinner does not refetch; the positions are
      // read when a search starts.
      int viewId = parent.getId(); 
      String selectedItem = (String) parent.getAdapter().getItem(position);
      
      if(viewId == stateSpinner.getId()){
    	  System.out.println("selected state=" + selectedItem);
      }else if(viewId == monthSpinner.getId()){
    	  System.out.println("selectid month="+selectedItem);
      }else if(viewId == orderSpinner.getId()){
    	  
      }
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Grid adapter over list, created only after PostSerachRunnable has assigned list.
	 */
	private class HomeAdapter extends BaseAdapter {

		/**
		 * Overwritten on each getView call, so it holds only the cell drawn last.
		 */
		private HotRegionResult.HotRegion region;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call, without reusing convertView.
			View view = View.inflate(getActivity(), R.layout.hotregion_cell_layout, null);
			TextView tv_name = (TextView) view.findViewById(R.id.region_keyword);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.region_img);
			
			region = list.get(position);
			
			tv_name.setText(region.keywords);
			imageLoader.DisplayImage(region.imgurl, iv_icon);
			// The click handler reads the region from this tag rather than from the region field,
			// which by then may belong to another cell.
			iv_icon.setTag(region);
			iv_icon.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent(getActivity(),SerachListActivity.class);
	            	SerachOptionHelper.SerachOption serachOption = SerachOptionHelper.getSerachOption(stateSpinner.getSelectedItemPosition(), 
	            			monthSpinner.getSelectedItemPosition(), orderSpinner.getSelectedItemPosition());
	            	serachOption.keywords = ((HotRegionResult.HotRegion)v.getTag()).keywords;
	            	intent.putExtra("serach_option", serachOption);
	            	getActivity().startActivity(intent);
	            }
	        });
			
			return view;
		}
		
	}
	
	/**
	 * Requests the hot regions once per view creation, with parameters built from the input and
	 * spinners at that moment.
	 */
	private void getHotRegionList(){
    	HttpParams params = new HttpParams();
        buildParams(params);
 
  		 // LENGTH_LONG is the longest a toast shows; the success runnable cancels it, and so
  		 // does onFailure.
  		 final Toast toast = Toast.makeText(getActivity(), R.string.loading_tip, Toast.LENGTH_LONG);
       	 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
       	 toast.show();

		HttpUtils.get("/product/regionList",
				params,new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						toast.cancel();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
						}
					}
					

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responseString) {
						final HotRegionResult result = JsonUtils.jsonStr2Object(
								responseString, HotRegionResult.class);
						// new Handler() binds to the looper of the thread running onSuccess, so
						// the runnable runs later on that same thread.
						final Handler handler = new Handler();
						
						handler.post(new PostSerachRunnable(result,toast));
							
					}

				});
	}
	
	/**
	 * Applies a parsed reply by cancelling the loading toast and, only when parsing succeeded,
	 * replacing list and setting a new grid adapter; a null result leaves the grid as it was.
	 */
	class PostSerachRunnable implements Runnable{
		Toast toast;
		HotRegionResult result;
		public PostSerachRunnable(HotRegionResult result,Toast toast){
			this.toast = toast;
			this.result = result;
		};
        
        public void run() {
      	 toast.cancel();
      	 if(result != null){
      		list = result.data;
     		gv_search.setAdapter(new HomeAdapter());
      	 }
         }
	}
	/**
	 * Adds keywords only for non-empty input, then lets SerachOptionHelper add the parameters for
	 * the three spinner positions.
	 */
	private void buildParams(HttpParams params){
		if(serachInput.getText() != null && serachInput.getText().length() > 0){
    		params.put("keywords",serachInput.getText().toString());
    	}
		
		SerachOptionHelper.setOptionParams(params, stateSpinner.getSelectedItemPosition(), monthSpinner.getSelectedItemPosition(), 
				orderSpinner.getSelectedItemPosition());
	}
}
