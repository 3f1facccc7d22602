/*
 * Shows product search results from /product/search, filtered by three spinners (state, month,
 * price order) and a keyword box. The first search uses the SerachOption passed in the activity
 * intent's extras, if any. After that, each spinner selection and each press of the search button
 * rebuilds an option through SerachOptionHelper from all three spinner positions plus the keyword
 * text, and searches again. Results replace the adapter's list wholesale, and an empty or missing
 * result hides the list behind three placeholder views. The adapter keeps its own item list, so
 * getCount and getItem read that list, not ArrayAdapter's storage.
 */
package com.bridelix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.data.SerachResult;
import com.bridelix.ui.DetailActivity;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.ImageLoader;
import com.bridelix.utils.ImageManager2;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class SerachListFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private Spinner stateSpinner;
    private Spinner monthSpinner;
    private Spinner orderSpinner;
    private ListView listView;
    private ImageButton serachButton;
    private EditText serachInput;
    private SerachItemListAdapter listAdapter;
    public ImageLoader imageLoader;
    /**
     * Placeholder views, shown only when a search returns no items.
     */
    ImageView iv_no;
    TextView tv_no;
    TextView tv_nos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_serach_list, container, false);
        stateSpinner = (Spinner) view.findViewById(R.id.serach_option_state);
        monthSpinner = (Spinner) view.findViewById(R.id.serach_option_month);
        orderSpinner = (Spinner) view.findViewById(R.id.serach_option_order);
        imageLoader=new ImageLoader(getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView=(ListView) getActivity().findViewById(R.id.serach_list);
        View headview=inflate.inflate(R.layout.search_result_tv,null);
        // The header is added before setAdapter, which older platform versions require. Rows set
        // their own click listeners with adapter positions, so the header's place in the list does
        // not shift them.
        listView.addHeaderView(headview);
        iv_no=(ImageView) getActivity().findViewById(R.id.iv_no);
        tv_no=(TextView) getActivity().findViewById(R.id.tv_no);
        tv_nos=(TextView) getActivity().findViewById(R.id.tv_nos);
        listAdapter = new SerachItemListAdapter(getActivity(), R.layout.serach_list_item);
        listView.setAdapter(listAdapter);
        // This only covers ArrayAdapter's own add and remove calls; setItems swaps the list
        // directly, which is why serach calls notifyDataSetChanged itself.
        listAdapter.setNotifyOnChange(true);

        serachInput = (EditText) getActivity().findViewById(R.id.serach_list_input);
        serachButton = (ImageButton) getActivity().findViewById(R.id.btn_serach_list);

        // init must run before the setSelection calls below so the spinners already have adapters
        // to select into.
        init();

        // The host intent must carry an extras bundle. Only the serach_option entry inside it may
        // be absent, and then the first search runs with no filters.
        Object serachOption = getActivity().getIntent().getExtras().get("serach_option");
        SerachOptionHelper.SerachOption serach = null;
        if (serachOption != null) {
            serach = (SerachOptionHelper.SerachOption) serachOption;
            serachInput.setText(serach.keywords == null ? "" : serach.keywords);
            // Shows the handed filters before the spinners report their first selection, so those
            // searches use them too; a null field is position 0.
            stateSpinner.setSelection(Math.max(0, Arrays.asList(SerachOptionHelper.getStateParams()).indexOf(serach.type)));
            // A value missing from the current arrays also lands on position 0, since indexOf
            // gives -1; for example, a month of 3 while the helper lists 11, 12 and 1 selects all
            // months.
            monthSpinner.setSelection(Math.max(0, Arrays.asList(SerachOptionHelper.getMonthParams()).indexOf(serach.month)));
            orderSpinner.setSelection(Math.max(0, Arrays.asList(SerachOptionHelper.getOrderParams()).indexOf(serach.price)));
        }

        // A null option sends the request with empty parameters.
        serach(serach);
    }

    private void init() {

        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                SerachOptionHelper.getStateParamNames());
        stateSpinner.setAdapter(stateAdapter);
        stateAdapter.setNotifyOnChange(true);
        // Setting listeners here means the spinners' initial selection also fires onItemSelected,
        // repeating the first search on startup with the same filters.
        stateSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                SerachOptionHelper.getMonthParamNames());
        monthSpinner.setAdapter(monthAdapter);
        monthAdapter.setNotifyOnChange(true);
        monthSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                SerachOptionHelper.getOrderParamNames());
        orderSpinner.setAdapter(orderAdapter);
        orderAdapter.setNotifyOnChange(true);
        orderSpinner.setOnItemSelectedListener(this);


        serachButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // All three spinners are read, so every search carries the full current filter
                // set; position 0 of any spinner leaves that filter out.
                SerachOptionHelper.SerachOption option = SerachOptionHelper.getSerachOption(stateSpinner.getSelectedItemPosition(),
                        monthSpinner.getSelectedItemPosition(), orderSpinner.getSelectedItemPosition());
                // An empty keyword box leaves keywords null, so no keywords parameter is sent.
                if (null != serachInput.getText() && serachInput.getText().length() > 0) {
                    option.keywords = serachInput.getText().toString();
                }
                serach(option);
            }
        });
    }

    private void serach(SerachOptionHelper.SerachOption option) {

        HttpParams params = new HttpParams();
        if (null != option) {
            // The return value is ignored because params is non-null and is filled in place.
            SerachOptionHelper.setOptionParams(params, option);
        }

        LogUtils.debug("SALES", params.toString());
        HttpUtils.get("/product/search", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                LogUtils.debug("SALES", responseString);
                SerachResult serachResult = JsonUtils.jsonStr2Object(responseString, SerachResult.class);
                // A reply with no data and one with an empty list are treated alike: the list is
                // cleared and hidden and the placeholders are shown.
                if (null != serachResult.data && serachResult.data.size() > 0) {
                    listAdapter.setItems(serachResult.data);
                    listView.setVisibility(View.VISIBLE);
                    iv_no.setVisibility(View.GONE);
                    tv_no.setVisibility(View.GONE);
                    tv_nos.setVisibility(View.GONE);
                } else {
                	listAdapter.setItems(Collections.<SerachResult.SerachItem> emptyList());
                    listView.setVisibility(View.GONE);
                    iv_no.setVisibility(View.VISIBLE);
                    tv_no.setVisibility(View.VISIBLE);
                    tv_nos.setVisibility(View.VISIBLE);
                }
                // Needed on both paths because setItems does not notify the list view.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Runs for whichever spinner changed, including the selections made at startup, and
        // searches with all current filters and keywords.
        SerachOptionHelper.SerachOption option = SerachOptionHelper.getSerachOption(stateSpinner.getSelectedItemPosition(),
                monthSpinner.getSelectedItemPosition(), orderSpinner.getSelectedItemPosition());
        if (serachInput.getText() != null && serachInput.getText().length() > 0) {
            option.keywords = serachInput.getText().toString();
        }
        serach(option);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Bypasses ArrayAdapter's internal list: getCount, getItem and setItems all work on itemList,
     * so ArrayAdapter methods that change its own storage do not change what is shown.
     */
    class SerachItemListAdapter extends ArrayAdapter<SerachResult.SerachItem> {

        private final int layoutId;
        private List<SerachResult.SerachItem> itemList = new ArrayList<SerachResult.SerachItem>();

        public SerachItemListAdapter(Context context, int resource) {

            super(context, resource);
            layoutId = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A recycled row is reused when given, so every view in it is reset below rather than
            // only on first inflate.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutId, parent, false);
            }

            ImageView imgView = (ImageView) view.findViewById(R.id.serach_item_image);
            TextView titleView = (TextView) view.findViewById(R.id.serach_item_title);
            TextView priceView = (TextView) view.findViewById(R.id.serach_item_price);
            TextView marketView = (TextView) view.findViewById(R.id.serach_item_market_price);
            ImageView serach_item_image_sale = (ImageView) view
                    .findViewById(R.id.serach_item_image_sale);
            ImageView serach_item_image_sale_over = (ImageView) view
                    .findViewById(R.id.serach_item_image_sale_over);

            final SerachResult.SerachItem item = getItem(position);
            LogUtils.debug("SALE", item.status);
            // Any status other than exactly 销售中 shows the sold-out badge; both branches set both
            // badges because recycled rows keep their earlier visibility.
            if (!item.status.equals("销售中")) {
                serach_item_image_sale.setVisibility(View.GONE);
                serach_item_image_sale_over.setVisibility(View.VISIBLE);
            } else {
                serach_item_image_sale.setVisibility(View.VISIBLE);
                serach_item_image_sale_over.setVisibility(View.GONE);
            }

            ImageManager2.from(getActivity()).displayImage(imgView, item.image, R.drawable.no_img);
            titleView.setText(item.title);
            // For example, sale_price 1999 and market_price 2999 show as ￥1999/ and ￥2999, the
            // second struck through.
            priceView.setText("￥" + item.sale_price + "/");
            marketView.setText("￥" + item.market_price);
            // setFlags replaces the paint's flags instead of adding to them, so only the
            // strike-through flag stays set on this view.
            marketView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // Looks the plan id up by position in itemList when clicked, so it reads
                    // whichever list is current at that moment.
                    intent.putExtra("plan_id", itemList.get(position).plan_id);
                    getActivity().startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getCount() {

            return itemList.size();
        }

        @Override
        public SerachResult.SerachItem getItem(int position) {

            return itemList.get(position);
        }

        public void addItems(List<SerachResult.SerachItem> items) {

            // Appends to whatever list itemList currently holds, which after setItems is the very
            // list that was passed in.
            itemList.addAll(items);
        }

        public void setItems(List<SerachResult.SerachItem> items) {

            // Keeps the given list itself rather than a copy, and sends no change notification.
            itemList = items;
        }
    }
}
