/*
 * Shows one travel plan's details, picked by the "plan_id" extra that the launching intent must
 * carry. A PagerFragment holds the header and two tab bars that stay in step, and a copy of the
 * bar is pinned above the scrolled content once the header scrolls away. DetailBaseFragment loads
 * the plan from "/product/detail" and saves the price, route, visa and notice arrays in static
 * fields. It then fills the header through the static handler and sends ACTION_SWITCH_TAB. On that
 * first broadcast the price, route and notice fragments draw their lists from those fields, while
 * the comments fragment loads its own list. Static fields (plan id, image loader, loading dialog,
 * fragment manager, pager fragment) are the shared state that links these nested classes.
 */
package com.bridelix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.bridelix.R;
import com.bridelix.base.BaseSlideMenuActivity;
import com.bridelix.data.DiscussinfoResult;
import com.bridelix.data.LoginStatus;
import com.bridelix.data.ProductDetailResult;
import com.bridelix.data.ProductDiscussResult;
import com.bridelix.myloading.MyProgersssDialog;
import com.bridelix.ui.fragment.BottomButtonFragment;
import com.bridelix.ui.widget.CustomDigitalClock;
import com.bridelix.ui.widget.MyPopupWindowDialog;
import com.bridelix.ui.widget.MyScrollView;
import com.bridelix.ui.widget.MyScrollView.MyScrollListener;
import com.bridelix.utils.Consts;
import com.bridelix.utils.DensityUtil;
import com.bridelix.utils.HttpParams;
import com.bridelix.utils.HttpUtils;
import com.bridelix.utils.ImageLoader;
import com.bridelix.utils.ImageManager2;
import com.bridelix.utils.JsonUtils;
import com.bridelix.utils.LogUtils;
import com.bridelix.utils.StringUtils;
import com.bridelix.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Hosts the detail page; most state is static so that the static nested fragments and runnables
 * can reach it without a reference to the activity instance.
 */
public class DetailActivity extends BaseSlideMenuActivity {
	
	private static final String TAG = "DetailActivity";

  /**
   * Reads the plan id before anything loads; getExtras() must not be null here, and every later
   * request sends this id. The shared ImageLoader is built on the application context rather than
   * on this activity.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bd = this.getIntent().getExtras();
    DetailActivity.mPlanId = bd.getString("plan_id");

    context = getApplicationContext();
    DetailActivity.imageLoader = new ImageLoader(context);
  }

  /**
   * Puts a new PagerFragment into content_frame and saves the support fragment manager in the
   * static field, which PostFetchDataRunnable later uses to place the bottom buttons.
   */
  @Override
  protected void initContentView() {

	fragment = new PagerFragment();
	Bundle args = new Bundle();
	args.putInt("_number", 0);
	fragment.setArguments(args);
	fragmentManager = getSupportFragmentManager();
	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	
  }

  /**
   * Holds a fetched result between the PostFetchDataRunnable constructor, which stores it, and its
   * run(), which reads it back; null marks a failed load.
   */
  public void setProductResult(ProductDetailResult result) {
    this.detailResult = result;
  }

  public ProductDetailResult getProductResult() {
    return this.detailResult;
  }

  @Override
  protected void setTitleText() {
    mTitleTextView.setText(R.string.title_detail);
  }

  /**
   * Overload for titles supplied as plain text instead of a string resource.
   */
  protected void setTitleText(String textRes) {
    mTitleTextView.setText(textRes);
  }

  /**
   * The analytics agent's onResume here and onPause below are paired per page so it can time the
   * visit.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  private Context context;
  private ProductDetailResult detailResult;
  /**
   * Static so every nested fragment's request uses the plan opened last; a second DetailActivity
   * would overwrite it for the first.
   */
  private static String mPlanId;
  private static ImageLoader imageLoader;
  /**
   * Created and shown by PagerFragment.onCreateView; dismissed by DetailBaseFragment's load
   * callbacks and by PostFetchDataRunnable.
   */
  static MyProgersssDialog dialogLoading;

  /**
   * Page body: the header (image, prices, countdown) plus a main TabHost whose tabs hold the
   * content, and a second TabHost used as a pinned copy of the tab bar. Scroll events from
   * MyScrollView decide when that copy is visible.
   */
  public static final class PagerFragment extends Fragment implements MyScrollListener {
    TabHost mTabHost;
    private ImageView mImage;
    TextView mHostSay, mHostName, mHostSayTime,  mFeature, mTitle, mSalePrice,
    mMarketPrice, mOffset, mLeftover, mFromCity, mRegion, mItem1, mItem2, mItem3, mItem4, mItem5, mItem11, mItem22;
    LinearLayout ll_nodata;
    ImageView yishouqing;
    CustomDigitalClock mRemainTime;
    View plan_detail_timer_redcircle;
    ImageView plan_detail_timer_leftpic;
    PriceDetailFragment priceFragment;

    public static final PagerFragment newInstance(int position) {
      return new PagerFragment();
    }

    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The loading dialog appears as soon as the view is built and stays until the detail request
	// answers.
	dialogLoading = new MyProgersssDialog(getActivity());
	dialogLoading.getWindow().setGravity(Gravity.CENTER);
	dialogLoading.show();

	View convetView = inflater.inflate(R.layout.activity_plan_information, container, false);
	mTabHost = (TabHost) convetView.findViewById(android.R.id.tabhost);
	// A TabHost found with findViewById needs setup() before addTab; the same applies to the
	// pinned host below.
	mTabHost.setup();

	topLayout = (RelativeLayout) convetView.findViewById(R.id.detail);

	secondTabhost = (TabHost) convetView.findViewById(R.id.tabhost);
	secondTabhost.setup();


	// Both hosts receive tabs in the same order, so index 0..3 means the same section in each; the
	// index syncing below relies on this.
	createTab(getString(R.string.tab_detail_base), R.drawable.tab_selector_detail, R.drawable.tab_selector_user_change_psw, R.id.tab1);
	createTab(getString(R.string.tab_detail_price), R.drawable.tab_selector_detail_price, R.drawable.tab_selector_user_change_psw, R.id.tab2);
	createTab(getString(R.string.tab_detail_route), R.drawable.tab_selector_detail_route, R.drawable.tab_selector_user_change_psw, R.id.tab3);
	createTab(getString(R.string.tab_detail_caption), R.drawable.tab_selector_detail_caption, R.drawable.tab_selector_user_change_psw, R.id.tab4);

	ll_nodata= (LinearLayout) convetView.findViewById(R.id.ll_nodata);
	rl_zong= (RelativeLayout) convetView.findViewById(R.id.rl_zong);

	scrollView = (MyScrollView) convetView.findViewById(R.id.scrollview);
	scrollView.setOnMyScrollListener(this);

	mTitle = (TextView) convetView.findViewById(R.id.detail_title);
        mImage = (ImageView) convetView.findViewById(R.id.detail_image);

	mSalePrice = (TextView) convetView.findViewById(R.id.detail_sale_price);

	mMarketPrice = (TextView) convetView.findViewById(R.id.detail_market_price);
	// Strikes the market price through so it reads as the old price beside the sale price.
	mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        mOffset= (TextView) convetView.findViewById(R.id.detail_offprice);

        mLeftover= (TextView) convetView.findViewById(R.id.detail_leftover);

        plan_detail_timer_redcircle=convetView.findViewById(R.id.plan_detail_timer_redcircle);

        plan_detail_timer_leftpic=(ImageView)convetView.findViewById(R.id.plan_detail_timer_leftpic);
        yishouqing=(ImageView)convetView.findViewById(R.id.yishouqing);
        mRemainTime = (CustomDigitalClock) convetView.findViewById(R.id.plan_detail_timer_text);

	// Restores the main host's tab by tag, and each tag is the tab's title text.
	if (savedInstanceState != null) {
	    mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
	}

	// Each host mirrors the other's index. Setting a TabHost to the tab it already shows does
	// nothing, so the pair settles after one round.
	mTabHost.setOnTabChangedListener(tabChangeListener);
	secondTabhost.setOnTabChangedListener(new OnTabChangeListener() {
		public void onTabChanged(String tabId) {
		    int position = secondTabhost.getCurrentTab();
		    mTabHost.setCurrentTab(position);
		}
	    });
	return convetView;
    }
    
  /**
   * Kept in a field so the main host's listener can be set apart from the anonymous one on the
   * pinned host.
   */
  private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
	  public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
	      secondTabhost.setCurrentTab(position);
	  }
  };
  
  /**
   * Adds one section to both hosts, keyed by its title. Each host gets its own indicator view,
   * because a view can have only one parent. The main host shows the layout with contentID, while
   * the pinned host gets an empty view from DummyTabFactory.
   */
  private void createTab(String text, int tabIconID, int tabSelectorID, int contentID) {
	    mTabHost.addTab(mTabHost.newTabSpec(text).setIndicator(createTabView(text, tabIconID, tabSelectorID)).setContent(contentID));
	    secondTabhost.addTab(secondTabhost.newTabSpec(text).setIndicator(createTabView(text, tabIconID, tabSelectorID)).setContent(new DummyTabFactory(getActivity())));
	}

  /**
   * Builds a tab indicator from user_tab_indicotor: title text, icon and a selector image. It is
   * inflated without a parent, so the TabHost sets its layout params.
   */
  private View createTabView(final String text, int tabIconID, int tabSelector) {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.user_tab_indicotor, null);
    TextView tv = (TextView) view.findViewById(R.id.tv_tab);
    ImageView icon = (ImageView) view.findViewById(R.id.user_tab_icon);
    icon.setImageResource(tabIconID);
    ImageView tab_selector = (ImageView) view.findViewById(R.id.tab_selector);
    tab_selector.setImageResource(tabSelector);
    tv.setText(text);
    return view;
  }

    TabHost secondTabhost;
    private RelativeLayout topLayout;
    private MyScrollView scrollView;

    /**
     * Stays -1 until the layout listener in setViewValue measures the header; move() does nothing
     * while it is -1 or 0.
     */
    private int topLayoutHeight = -1;

    RelativeLayout rl_zong;

    // shows the pinned tab bar once the header has been scrolled past
    @Override
	public void move(int height) {
	// Example: header 600 px, pinned bar 90 px, threshold 600 + 90/3 = 630; a value of 640 shows
	// the bar, 620 hides it. The pinned bar's height is read at each call.
	if (topLayoutHeight != -1 && topLayoutHeight != 0) {
	    if (height > (topLayoutHeight + (secondTabhost.getHeight() / 3)))
		secondTabhost.setVisibility(View.VISIBLE);
	    else
		secondTabhost.setVisibility(View.INVISIBLE);
	}
    }

    /**
     * Fills the header from a loaded result, or with null shows ll_nodata instead of rl_zong. It
     * is reached through the static handler after DetailBaseFragment gets its reply.
     */
    public void setViewValue(ProductDetailResult result) {
	if (result != null) {
	    rl_zong.setVisibility(View.VISIBLE);
	    ll_nodata.setVisibility(View.GONE);
	    ProductDetailResult.ProductDetail detail = result.data;
	    long currentTime = System.currentTimeMillis();
	    mTitle.setText(detail.title);
	    // Prices are cut to whole units, not rounded. Saving is taken before the cut: market
	    // 3000.5, sale 2499.8 gives 500.7, shown as 500.
	    mSalePrice.setText(String.valueOf((int) detail.sale_price));
	    mMarketPrice.setText("￥" + String.valueOf((int) detail.market_price) + " ");
	    mOffset.setText("节省:  " + String.valueOf((int) (detail.market_price - detail.sale_price)));
	    mLeftover.setText("余位:  " + detail.leftover);
	    ImageManager2.from(getActivity()).displayImage(mImage, detail.image, R.drawable.no_img);
	    // estimate is in seconds and is turned into milliseconds to compare with the device clock.
	    long detailTime = detail.estimate * 1000L;
	    // The countdown runs only if the end time is still ahead and leftover, a string, is not
	    // "0"; otherwise the timer parts hide and the sold-out image shows.
	    if (detailTime - currentTime > 0L && !detail.leftover.equals("0")) {
		mRemainTime.setEndTime(detailTime);
	    } else {
		// expired or sold out
		mRemainTime.setVisibility(View.GONE);
		plan_detail_timer_redcircle.setVisibility(View.GONE);
		plan_detail_timer_leftpic.setVisibility(View.GONE);
		yishouqing.setVisibility(View.VISIBLE);
	    }
	    // The header height is read after each layout pass that follows the filling of the fields,
	    // so the height that move() compares against includes the loaded content. It stays -1 when
	    // no data arrived.
	    topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
		    topLayoutHeight = topLayout.getHeight();
		}
	    });
	} else {
	    rl_zong.setVisibility(View.GONE);
	    ll_nodata.setVisibility(View.VISIBLE);
	}
    }

    // empty content for the tabs of the pinned tab bar
    class DummyTabFactory implements TabHost.TabContentFactory {
	/**
	 * Context used only to create the empty placeholder views.
	 */
	private final Context mContext;

	public DummyTabFactory(Context context) {
	    mContext = context;
	}

	/**
	 * Returns a zero-size view, so selecting a tab on the pinned bar shows nothing under it; what
	 * the user sees comes from the main host after the index sync.
	 */
	@Override
	public View createTabContent(String tag) {
	    View v = new View(mContext);
	    v.setMinimumWidth(0);
	    v.setMinimumHeight(0);
	    return v;
	}

    }

  }
  
  /**
   * Delivers a detail result to the screen on a later turn of the handler it is posted to, then
   * shows the bottom buttons. Used for both success and failure.
   */
  static class PostFetchDataRunnable implements Runnable {
      DetailBaseFragment baseFragment;

    /**
     * Stores the result on the activity at once; run() reads it back from there, not from a field
     * of this object. The fragment must still be attached or the cast fails.
     */
    public PostFetchDataRunnable(DetailBaseFragment baseFragment, ProductDetailResult result) {
	DetailActivity activity = (DetailActivity) baseFragment.getActivity();
      activity.setProductResult(result);
      this.baseFragment = baseFragment;
    }

    /**
     * With a result, closes the loading dialog (with a load-failure toast if error_code isn't the
     * API success code), fills the views and places the bottom buttons. With null, only the
     * no-data state is shown; the dialog was already closed in onFailure.
     */
    @Override
    public void run() {
    	DetailActivity activity = (DetailActivity) baseFragment.getActivity();
      ProductDetailResult result = activity.getProductResult();
      if (result != null) {
        LogUtils.debug("ProductDetailResult", result.error_code);
        // A reply with data but a non-success code still goes on to fill the views after the
        // toast.
        if (!result.error_code.equals(Consts.PARAM_API_SUCCESS)) {
	    	DetailActivity.dialogLoading.dismiss();
		Toast.makeText(DetailActivity.fragment.getActivity(), "加载数据失败,请重新刷新吧，亲。。", Toast.LENGTH_SHORT).show();
        } else {
	    	DetailActivity.dialogLoading.dismiss();
        } 
        

	baseFragment.setViewValue(result);

	BottomButtonFragment bottonFragment = new BottomButtonFragment();
	// Each non-null result replaces whatever BottomButtonFragment R.id.bottom_button holds, a
	// restored one included, so the buttons never stack.
	DetailActivity.fragmentManager.beginTransaction().replace(R.id.bottom_button, bottonFragment).commit();
      } else {
    	  // A null result still goes through setViewValue, which sends message 2 so PagerFragment
    	  // switches to its no-data layout.
    	  baseFragment.setViewValue(result);
      }
    }
  }

  /**
   * Loads the plan details and fills the base-info, feature and host sections. Its success path
   * also fills the static arrays that the price, route and notice tabs draw from.
   */
  public static class DetailBaseFragment extends Fragment implements FragmentShow {
    private LinearLayout bodyLayout;
    ProductDetailResult retProductDetail;
    LinearLayout ll_detail,llBaseinfo,featureInfo,ll_nodata;
    ImageView mImage,mHostImage;
    TextView mHostSay, mHostName, mHostSayTime,  mFeature, mTitle, mSalePrice,
    mMarketPrice, mOffset, mLeftover, mFromCity, mRegion, mItem1, mItem2, mItem3, mItem4, mItem5, mItem11, mItem22;
    TextView mRemainTime;
    private FragmentManager fragmentManager;

    /**
     * Each time the view is created a new detail request starts, and the result is drawn into this
     * view.
     */
    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_detail_base_info, null);
	initView(rootView);

	fetchData();


	return rootView;
      }

    @Override
      public void onStart() {
	super.onStart();
      }

    @Override
      public void onDestroyView() {
	super.onDestroyView();
      }

    @Override
      public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
      }

    private void initView(View view) {
      ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
	ll_nodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
      bodyLayout = (LinearLayout) view.findViewById(R.id.detail);
      llBaseinfo = (LinearLayout) view.findViewById(R.id.plan_detail_baseinfo_list);
      featureInfo = (LinearLayout) view.findViewById(R.id.plan_detail_feature_list);
      mHostImage = (ImageView) view.findViewById(R.id.plan_detail_travel_host_image);
      mHostName = (TextView) view.findViewById(R.id.plan_detail_travel_host_name);
      mHostSayTime = (TextView) view.findViewById(R.id.plan_detail_travel_host_time);
      mHostSay = (TextView) view.findViewById(R.id.plan_detail_travel_host_say);
    }


    /**
     * Formats an epoch-millisecond time as yyyy-MM-dd in the device's default time zone; a new
     * formatter is built per call.
     */
    private String formatData(long time) {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
      return formatter.format(new Date(time));
    }

    /**
     * start_time and end_time are seconds; the result is the two dates joined by 至, e.g. start
     * date + 至 + end date.
     */
    private String formatS2DData(ProductDetailResult.ProductDetail pdDetail) {
      return formatData(pdDetail.start_time * 1000L) + "至" + formatData(pdDetail.end_time * 1000L);
    }

    private String formatS2D(ProductDetailResult.ProductDetail pdDetail) {
      return pdDetail.from_city + " — " + pdDetail.region;
    }

    /**
     * day_qty and night_qty are objects and must be non-null; with 5, 4 and type T the text is
     * 5天4夜 — T.
     */
    private String formatTravelType(ProductDetailResult.ProductDetail pdDetail) {
      return pdDetail.day_qty.toString() + "天" + pdDetail.night_qty.toString() + "夜 — " + pdDetail.type;
    }

    private String formatTraffic(ProductDetailResult.ProductDetail pdDetail) {
      return pdDetail.star + " — " + pdDetail.traffic;
    }

    /**
     * Appends five rows to llBaseinfo, reading three parallel arrays by the same index. The loop
     * runs over imgResid, so the other two arrays need at least five entries each. The first value
     * is the plan id in 【】 brackets.
     */
    private void setBaseinfo(ProductDetailResult.ProductDetail pdDetail) {
      int[] imgResid = { R.drawable.tip, R.drawable.detail_base_icon1, R.drawable.detail_base_icon2, R.drawable.detail_base_icon3, R.drawable.detail_base_icon4 };
      String[] titleRes = {"产品编号: ",  "往返日期: ",  "往返地点: ",  "旅游形式: ", "酒店交通: "};
      String[] valueRes = { "【" + mPlanId + "】", formatS2DData(pdDetail), formatS2D(pdDetail), 
      formatTravelType(pdDetail), formatTraffic(pdDetail) };
      LayoutInflater liInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      for (int i = 0; i < imgResid.length; i++) {
        RelativeLayout linearView = (RelativeLayout) liInflater.inflate(R.layout.detail_baseinfo_item, llBaseinfo, false);
        ImageView img = (ImageView) linearView.findViewById(R.id.plan_detail_baseinfo_pic);
        img.setImageResource(imgResid[i]);
        TextView title = (TextView) linearView.findViewById(R.id.plan_detail_baseinfo_title);
        title.setText(titleRes[i]);
        TextView value = (TextView) linearView.findViewById(R.id.plan_detail_baseinfo_text);
        value.setText(valueRes[i]);
        llBaseinfo.addView(linearView);
      }
    }

    /**
     * Appends one numbered row per entry of feature, starting at 1. Each entry is a String[] whose
     * pieces are joined without separators, so ["A", "B"] shows as "1. " and "AB".
     */
    private void setFeature(ProductDetailResult.ProductDetail pdDetail) {
      int listIdx = 0;
      int listSize = pdDetail.feature.size();
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      for (listIdx = 0; listIdx < listSize; listIdx++) {
        String[] item = pdDetail.feature.get(listIdx);
        RelativeLayout featureItem = (RelativeLayout) inflater.inflate(R.layout.detail_feature_item, featureInfo, false);
        TextView serialNo = (TextView) featureItem.findViewById(R.id.plan_detail_feature_serialno);
        serialNo.setText(String.valueOf(listIdx + 1) + ". ");
        TextView text = (TextView) featureItem.findViewById(R.id.plan_detail_feature_text);
        String featureText = "";
        for (int i = 0; i < item.length; i++) {
          featureText += item[i];
        }
        text.setText(featureText);
        featureInfo.addView(featureItem);
      }

    }

    /**
     * Loads the host's avatar through the shared ImageLoader and formats create_time (seconds) as
     * a date.
     */
    private void setTravelHost(ProductDetailResult.ProductDetail pdDetail) {
      imageLoader.DisplayImage(pdDetail.host_image, mHostImage);
      mHostName.setText(pdDetail.host_name);
      mHostSayTime.setText(formatData(pdDetail.create_time * 1000L));
      mHostSay.setText(pdDetail.host_description);
    }

    /**
     * First queues a message for the static handler to update the PagerFragment header: 1 with a
     * result, 2 with null. Then it fills this fragment's sections and broadcasts ACTION_SWITCH_TAB
     * so the other tabs draw their content.
     */
    public void setViewValue(ProductDetailResult result) {
      Message msg = new Message();
      if (result != null) {
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
        ProductDetailResult.ProductDetail detail = result.data;

        setBaseinfo(detail);
        setFeature(detail);
        setTravelHost(detail);

        // Sent after the static arrays have been set in fetchData, so each tab's receiver finds
        // them filled when it calls show(). The "tabIndex" extra is 0.
        Intent intent = new Intent(ACTION_SWITCH_TAB);
        intent.putExtra("tabIndex", 0);
        getActivity().sendBroadcast(intent);
      } else {
        msg.what = 2;
        msg.obj = result;
        handler.sendMessage(msg);
      }
    }

    /**
     * GET /product/detail?plan_id=…. Both outcomes reach the screen through PostFetchDataRunnable;
     * a failure carries a null result.
     */
    private void fetchData() {
	
	HttpParams params = new HttpParams();
      params.add("plan_id", mPlanId);


      HttpUtils.get("/product/detail", params, new TextHttpResponseHandler() {

	      @Override
	      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		  responseString = StringUtils.unicodeToUtf8(responseString);

		  dialogLoading.dismiss();
		  // A reply that arrives after the user has left the page is dropped.
		  if (getActivity() == null) {
		      return;
		  }
		  // A Handler made here binds to the looper of the thread running the callback, so the
		  // runnable runs on a later turn of that thread.
		  Handler handler = new Handler();
		  handler.post(new PostFetchDataRunnable(DetailBaseFragment.this, retProductDetail));
	      }

	      @Override
	      public void onSuccess(int statusCode, Header[] headers, String responseString) {
		  // Keeps the parsed reply in a field; the failure path below sets it back to null so the
		  // runnable receives null.
		  retProductDetail = JsonUtils.jsonStr2Object(responseString, ProductDetailResult.class);
		  // An error reply without data, a body that doesn't parse, or a reply that arrives after
		  // the user has left the page takes the failure path.
		  if (retProductDetail == null || retProductDetail.data == null || getActivity() == null) {
		      retProductDetail = null;
		      onFailure(statusCode, headers, responseString, null);
		      return;
		  }
		  // Copies the arrays onto the activity's own intent, so code that reads getIntent() later
		  // sees the loaded plan.
		  Intent intent = getActivity().getIntent();

		  // These static fields are assigned before the runnable is posted, and so before the
		  // ACTION_SWITCH_TAB broadcast that makes the tabs read them.
		  include = retProductDetail.data.include;
		  exclude = retProductDetail.data.uninclude;
		  routes = retProductDetail.data.route;
		  intent.putExtra("fee_include", retProductDetail.data.include);
		  intent.putExtra("fee_exclude", retProductDetail.data.uninclude);
		  intent.putExtra("route", retProductDetail.data.route);
		  intent.putExtra("plan_id", retProductDetail.data.plan_id);
		  // signStrs and noticeStrs change only when the reply has a non-empty array; only the
		  // first item of each goes into the intent.
		  if ((retProductDetail.data.sign != null) && (retProductDetail.data.sign.length > 0)) {
		      signStrs = retProductDetail.data.sign;
		      intent.putExtra("sign", retProductDetail.data.sign[0]);
		  }

		  if ((retProductDetail.data.notice != null) && (retProductDetail.data.notice.length > 0)) {
		      noticeStrs = retProductDetail.data.notice;
		      intent.putExtra("notice", retProductDetail.data.notice[0]);
		  }

		  Handler handler = new Handler();
		  handler.post(new PostFetchDataRunnable(DetailBaseFragment.this, retProductDetail));
	      }
	  });
    }





    @Override
      public void onDestroy() {
      super.onDestroy();
      }

    /**
     * Puts a new PagerFragment into content_frame and adds a BottomButtonFragment. It uses add
     * rather than replace, so each call adds another one to bottom_button.
     */
    protected void initContentViews() {
      DetailActivity.fragment = new PagerFragment();
	Bundle args = new Bundle();
	args.putInt("_number", 0);
	DetailActivity.fragment.setArguments(args);
	fragmentManager = getActivity().getSupportFragmentManager();
	fragmentManager.beginTransaction().replace(R.id.content_frame, DetailActivity.fragment).commit();

	BottomButtonFragment bottonFragment = new BottomButtonFragment();
	fragmentManager.beginTransaction().add(R.id.bottom_button, bottonFragment).commit();
    }

    /**
     * Only drops the held reply; the sections already drawn stay on screen.
     */
    @Override
      public void show() {
      retProductDetail = null;
      }

    /**
     * Left empty; this fragment uses getActivity() directly.
     */
    @Override
      public void setActivity(Activity activity) {

    }

  }
  
 /**
  * Static copies of the last successful detail reply, written by DetailBaseFragment.fetchData and
  * read by the tabs' show() methods. They persist past this activity and keep their values until a
  * later reply replaces them.
  */
 static ProductDetailResult.RouteItem[] routes;
 static String[][] include;
 static String[][] exclude;
 static String[] discussStrs;
 static String[][] signStrs;
 static String[][] noticeStrs;

  /**
   * Price tab: an included-fees list and an excluded-fees list, drawn once when the first
   * ACTION_SWITCH_TAB broadcast arrives.
   */
  public static class PriceDetailFragment extends Fragment implements FragmentShow {
  private RelativeLayout includeContainer;
  private RelativeLayout excludeContainer;
  private LinearLayout includeTable;
  private LinearLayout excludeTable;
  LinearLayout detailContainer;
  private RelativeLayout advertContainer;
  SwitchReceiver switchReceiver;
  /**
   * Set after the first broadcast so later broadcasts don't redraw.
   */
  boolean isInit;

    /**
     * Builds the two fee sections from fragment_detail_part plus an empty spacer, sets their
     * margins in dp, and registers the switch receiver, which stays registered until onDestroy.
     */
    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_detail_price2, container, false);
      detailContainer = (LinearLayout) v.findViewById(R.id.detail_price_container);
      View v1 = inflater.inflate(R.layout.fragment_detail_part, detailContainer ,false);
      includeContainer = (RelativeLayout) v1;   
      // Inflating with detailContainer as the parent produces LinearLayout params, which is why
      // this cast works and the margins apply.
      LayoutParams params = (LayoutParams) includeContainer.getLayoutParams();
      params.setMargins(DensityUtil.dip2px(getActivity(), 11), DensityUtil.dip2px(getActivity(), 11), DensityUtil.dip2px(getActivity(), 11), 0);
      v1.setLayoutParams(params);
      detailContainer.addView(v1);

      View v2 = inflater.inflate(R.layout.fragment_detail_part, detailContainer ,false);
      excludeContainer = (RelativeLayout) v2;   
      LayoutParams params1 = (LayoutParams) v2.getLayoutParams();
      params1.setMargins(DensityUtil.dip2px(getActivity(), 11), DensityUtil.dip2px(getActivity(), 23), DensityUtil.dip2px(getActivity(), 11), DensityUtil.dip2px(getActivity(), 0));
      v2.setLayoutParams(params1);
      detailContainer.addView(v2);
      View v0 = inflater.inflate(R.layout.empty_layout, detailContainer ,false);
      advertContainer = (RelativeLayout) v0;   
      // setMargins changes the params object the view already holds, so addView uses the 12 dp
      // bottom margin.
      LayoutParams params2 = (LayoutParams) v0.getLayoutParams();
      params2.setMargins(DensityUtil.dip2px(getActivity(), 0), DensityUtil.dip2px(getActivity(), 0), DensityUtil.dip2px(getActivity(), 0), DensityUtil.dip2px(getActivity(), 12));
      detailContainer.addView(v0);
      switchReceiver = new SwitchReceiver();
      IntentFilter filter = new IntentFilter(ACTION_SWITCH_TAB);
      getActivity().registerReceiver(switchReceiver, filter);
      return v;
    }


  
  
    /**
     * Looks up each section's title and row container; show() needs includeTable and excludeTable
     * set by this point.
     */
    @Override
      public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      ((TextView) includeContainer.findViewById(R.id.title)).setText(R.string.fee_include);
      ((TextView) excludeContainer.findViewById(R.id.title)).setText(R.string.fee_exclude);
      excludeTable = (LinearLayout) excludeContainer.findViewById(R.id.list);
      includeTable = (LinearLayout) includeContainer.findViewById(R.id.list);
    }

    /**
     * Set in onStart or through setActivity; show() gets its inflater from it.
     */
    private Activity activity;

    @Override
      public void onStart() {
      super.onStart();
      activity = getActivity();
    }
    
    /**
     * Draws the tables on the first broadcast only.
     */
    private class SwitchReceiver extends BroadcastReceiver {
	@Override
	    public void onReceive(Context context, Intent intent) {
	    if (!isInit) {
		show();
		isInit = true;
	    }
	}
    }
    
    /**
     * Pairs with the registration in onCreateView; unregistering after the activity is gone would
     * throw.
     */
    @Override
      public void onDestroy() {
      super.onDestroy();
      getActivity().unregisterReceiver(switchReceiver);
      }



	
    /**
     * Clears both tables and rebuilds them from the static include/exclude arrays; a null array
     * leaves its table empty. Each row is numbered from 1, and its text joins the pieces of one
     * inner array.
     */
    @Override
      public void show() {
	includeTable.removeAllViews();
	excludeTable.removeAllViews();

      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	RelativeLayout line;
	TextView serialNo;
	TextView content;
	int i, j;
	if (include != null) {
	    for (i = 0; i < include.length; i++) {
		line = (RelativeLayout)inflater.inflate(R.layout.detail_list_item, includeTable, false);
		serialNo = (TextView)line.findViewById(R.id.detail_item_serialno);
		content = (TextView)line.findViewById(R.id.detail_item_content);
		serialNo.setText(String.valueOf(i+1) + ". ");
		String priceDetail = "";
		for (j = 0; j < include[i].length; j++) {
		    priceDetail += include[i][j];
		}

		content.setText(priceDetail);
		includeTable.addView(line);
	    }
	}

	if (exclude != null) {
	    for (i = 0; i < exclude.length; i++) {
		line = (RelativeLayout)inflater.inflate(R.layout.detail_list_item, excludeTable, false);
		serialNo = (TextView)line.findViewById(R.id.detail_item_serialno);
		content = (TextView)line.findViewById(R.id.detail_item_content);
		String priceDetail = "";
		for (j = 0; j < exclude[i].length; j++) {
		    priceDetail += exclude[i][j];
		}

		content.setText(priceDetail);
		serialNo.setText(String.valueOf(i+1) + ". ");
		excludeTable.addView(line);
	    }
	}

    }
    
    public void setActivity(Activity activity) {
	this.activity = activity;
    }
    }

  /**
   * Route tab: one card per day of the route, drawn on the first ACTION_SWITCH_TAB broadcast from
   * the static routes array.
   */
  public static class RouteDetailFragment extends Fragment implements FragmentShow {
    boolean isInit;
    
  private Activity activity;

  private LinearLayout view;
    private BroadcastReceiver switchReceiver;

    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View sview = inflater.inflate(R.layout.fragment_route_detail, container, false);
      view = (LinearLayout) sview.findViewById(R.id.route_container);
      switchReceiver = new SwitchReceiver();
    IntentFilter filter = new IntentFilter(ACTION_SWITCH_TAB);
    getActivity().registerReceiver(switchReceiver, filter);
      return sview;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onStart() {
	super.onStart();
	activity = getActivity();
    }
    
    @Override
	public void onDestroy() {
	super.onDestroy();
	getActivity().unregisterReceiver(switchReceiver);
    }
    
    private class SwitchReceiver extends BroadcastReceiver {
	@Override
	    public void onReceive(Context context, Intent intent) {
	    if (!isInit) {
		show();
		isInit = true;
	    }
	}
    }
    

    /**
     * Appends a card per RouteItem without clearing the container; the isInit flag keeps this to
     * one run per fragment. Nothing is drawn when routes is null.
     */
    @Override
	public void show() {
	if (routes != null) {
	    for (ProductDetailResult.RouteItem item : routes) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout routePart = (RelativeLayout) inflater.inflate(R.layout.fragment_detail_route_part, view, false);
		TextView timeTitle = (TextView) routePart.findViewById(R.id.route_time_title);
		// day is shown as given, e.g. 3 becomes 第 3 天.
		timeTitle.setText("第 " + item.day + " 天");
		TextView route_date = (TextView) routePart.findViewById(R.id.route_date);
		// dates is in seconds, so it is turned into milliseconds before formatting.
		route_date.setText(TimeUtil.format(item.dates * 1000L, "yyyy-MM-dd"));
		TextView route_location = (TextView) routePart.findViewById(R.id.route_location);
		route_location.setText(item.visit);
		TextView route_mealtype = (TextView) routePart.findViewById(R.id.route_mealtype);
		route_mealtype.setText(item.meal_type);
		TextView route_hotel = (TextView) routePart.findViewById(R.id.route_hotel);
		route_hotel.setText(item.room_type);
		TextView route_visit = (TextView) routePart.findViewById(R.id.route_visit);
		route_visit.setText(item.description);

		view.addView(routePart);
	    }
	}
    }
    
    public void setActivity(Activity activity) {
	this.activity = activity;
    }
    
    }

  /**
   * Runs show.show() through AsyncTask: the background step does nothing, and onPostExecute calls
   * show() on the main thread once the task has run.
   */
  static class AsyncShowTask extends AsyncTask<Void, Void, Void> {
    private final FragmentShow show;

    public AsyncShowTask(FragmentShow show) {
      this.show = show;
    }

    @Override
      protected Void doInBackground(Void... arg0) {
      return null;
    }

    @Override
      public void onPostExecute(Void result) {
      show.show();
    }
  }
  
  
  /**
   * Sets a TextView's text when run; it has to run on the thread that owns the view, such as
   * through a main-thread Handler.
   */
  static class UpdateRemainingTimeRunnable implements Runnable {
    TextView view;
    String value;

    public UpdateRemainingTimeRunnable(TextView view, String value) {
      this.view = view;
      this.value = value;
    }

    public void run() {
      view.setText(value);
    }
  }

  /**
   * Comments tab: lists a plan's comments and lets a logged-in user add one through a popup
   * dialog. The list loads on the first ACTION_SWITCH_TAB broadcast and again after each
   * successful post.
   */
  public static class DiscussFragment extends Fragment implements FragmentShow {
    Activity activity;
    private SwitchReceiver switchReceiver;
    private TextView tv_discuss_add, tv_discuss_cancle,tv_first;
    EditText et_discuss;
  private LinearLayout discuss;
	private boolean isInit;
  /**
   * Stays null until a comments reply parses; openPopuWindow uses it to decide whether to show
   * tv_first.
   */
  ProductDiscussResult  productDiscuss;
  List<ProductDiscussResult.ProductDiscuss> pData;

    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_detail_discuss, container, false);
      discuss = (LinearLayout) v.findViewById(R.id.discuss).findViewById(R.id.list);
	((TextView) v.findViewById(R.id.discuss).findViewById(R.id.title)).setText("游客评论");


	ImageView btDisscuss= (ImageView) v.findViewById(R.id.iv_discuss);

	// Opens the popup with whatever comment data has loaded so far, which may be none.
	btDisscuss.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    openPopuWindow(productDiscuss);
		}
	    });



      switchReceiver = new SwitchReceiver();
    IntentFilter filter = new IntentFilter(ACTION_SWITCH_TAB);
    getActivity().registerReceiver(switchReceiver, filter);
      return v;
    }

    /**
     * Comment times are shown to the second (yyyy-MM-dd HH:mm:ss) in the default time zone.
     */
    private String formatData(long time) {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      return formatter.format(new Date(time));
    }




    /**
     * Shows the comment dialog at the top of the screen. The login status object is fetched once
     * here and checked on every tap of the add button.
     */
    protected void openPopuWindow(ProductDiscussResult productDiscuss) {
	final LoginStatus loginStatus = LoginStatus.getLoginStatus();

	final MyPopupWindowDialog dialogDiscuss= new MyPopupWindowDialog(getActivity());
	Window dialogWindow = dialogDiscuss.getWindow();
	dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
	dialogDiscuss.show();
	tv_first = (TextView) dialogDiscuss.findViewById(R.id.tv_first);
	et_discuss= (EditText) dialogDiscuss.findViewById(R.id.et_discuss);
	tv_discuss_add = (TextView) dialogWindow.findViewById(R.id.tv_disscuss_add);
	// Once comments have loaded, tv_first is hidden.
	if(productDiscuss != null){

	   tv_first.setVisibility(View.GONE);

	}
	tv_discuss_add.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Empty text gives a hint toast and leaves the dialog open; a logged-in user posts and
		    // the dialog closes; otherwise LoginActivity opens with the dialog still up.
		    if(et_discuss.getText().toString().equals("")){

			Toast.makeText(getActivity(), "您好像没填写内容哦！亲..", Toast.LENGTH_SHORT).show();

		    }else if(loginStatus.isLogIn()) {
			sendHttpResquest();
			dialogDiscuss.dismiss();

		    }else{

		    	// The fragment's Class object is passed as a serializable "discuss" extra.
		    	Intent intent=new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("discuss", DetailActivity.DiscussFragment.class);
			startActivity(intent);

		    }

		}
	    });

	tv_discuss_cancle = (TextView) dialogWindow.findViewById(R.id.tv_disscuss_cancle);
	tv_discuss_cancle.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    dialogDiscuss.dismiss();

		}
	    });

    }

    /**
     * POSTs the dialog text as "content"; plan_id and session_id go in the query string instead.
     * On success the comment list is fetched again.
     */
    protected void sendHttpResquest() {
        HttpParams params = new  HttpParams();
        params.add("content", et_discuss.getText().toString());
        // Both values are joined into the URL unencoded.
        String dUrl = "/product/addComment?plan_id="+mPlanId+"&session_id="+LoginStatus.getLoginStatus().getSessionId();
        HttpUtils.post(dUrl, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A reply that arrives after the user has left the page is dropped.
			if (getActivity() != null) {
			    Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
			}
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Drops a reply that arrives after the fragment has left its activity, before
                    // anything uses getActivity().
                    if (getActivity() == null) {
                        return;
                    }
                    DiscussinfoResult discussResult  = JsonUtils.jsonStr2Object(responseString, DiscussinfoResult.class);

                    // Any code other than the API success code shows the server's error text in a
                    // toast.
                    if(discussResult.error_code.equals(Consts.PARAM_API_SUCCESS)){
                          
                          fetchData();
                          Toast.makeText(getActivity(),"评论成功噻！亲..", Toast.LENGTH_SHORT).show();

                    }
                    else{
                         
                              Toast.makeText(getActivity(), discussResult.error, Toast.LENGTH_SHORT).show();

                    } 
                }
            });

    }

  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
  }
  /**
   * Draws the list at once. Before any fetch pData is null, so the "no comments" placeholder
   * appears until data arrives.
   */
  @Override
	public void onStart() {
	super.onStart();
	activity = getActivity();
	show();
  }
  /**
   * GET /product/comments?plan_id=…; a reply that parses and has data replaces pData and redraws,
   * while a parse failure or missing data leaves the current list.
   */
  final void fetchData() {
      HttpParams params = new  HttpParams();
      params.add("plan_id", mPlanId);
      HttpUtils.get("/product/comments", params, new TextHttpResponseHandler() {

	      @Override
	      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		  LogUtils.debug(TAG, "onFailure ~" + responseString);
		  if (getActivity() != null) {
		      Toast.makeText(getActivity(), "服务器错误！", Toast.LENGTH_SHORT).show();
		  }

	      }

	      @Override
	      public void onSuccess(int statusCode, Header[] headers, String responseString) {
		  LogUtils.debug(TAG, "onSuccess ~" + responseString);
		  productDiscuss  = JsonUtils.jsonStr2Object(responseString, ProductDiscussResult.class);

		  if (productDiscuss != null && productDiscuss.data != null) { 
		  LogUtils.debug(TAG, ""+productDiscuss.data.size());
	    	pData = productDiscuss.data;
	    	show();
		  }
	      }
	  });
  }

  
  @Override
      public void onDestroy() {
      super.onDestroy();
      getActivity().unregisterReceiver(switchReceiver);
      }
    
    /**
     * Rebuilds the list on each call: one row per comment with name plus ":", text, time and
     * avatar. A null or empty list gives a single placeholder row from detail_list_item with a
     * blank serial number.
     */
    @Override
      public void show() {
      discuss.removeAllViews();
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if(pData != null && pData.size() != 0){

      for (int i = 0; i < pData.size(); i++) {
	RelativeLayout line = (RelativeLayout)inflater.
	    inflate(R.layout.discuss_list_item, discuss, false);

	   TextView discussName=  (TextView) line.findViewById(R.id.detail_item_name);
	   ImageView iv_touxiang=(ImageView) line.findViewById(R.id.iv_touxiang);
	   TextView content = (TextView) line.findViewById(R.id.detail_item_content);
	   TextView time=(TextView) line.findViewById(R.id.detail_item_time);
      content.setText(pData.get(i).content);
      discussName.setText(pData.get(i).name+":");

      	// create_time is in seconds; the avatar goes through the activity's shared ImageLoader.
      	time.setText(formatData(pData.get(i).create_time*1000L));
      	imageLoader.DisplayImage(pData.get(i).avatar, iv_touxiang);
      
	discuss.addView(line);
	}

      }else {
      	    RelativeLayout line = (RelativeLayout)inflater.
		inflate(R.layout.detail_list_item, discuss, false);
    	TextView serialNo = (TextView) line.findViewById(R.id.detail_item_serialno);
      	  TextView content = (TextView) line.findViewById(R.id.detail_item_content);
      	  content.setText("您还没有评论哦。。。亲。。。。");
      	  serialNo.setText("");
      	discuss.addView(line);
	      
      }
    }
    
    public void setActivity(Activity activity) {
	this.activity = activity;
    }
    
    /**
     * Unlike the other tabs, the first broadcast starts a network load instead of drawing from the
     * static arrays.
     */
    private class SwitchReceiver extends BroadcastReceiver {
	@Override
	    public void onReceive(Context context, Intent intent) {
	    if (!isInit) {
		fetchData();
		isInit = true;
	    }
	}
    }
    
    }

  /**
   * Implemented by the tab fragments: show() draws the tab from data already loaded, and
   * setActivity supplies the activity that show() uses for its inflater.
   */
  interface FragmentShow {
    public void show();
    public void setActivity(Activity activity);
    }

  /**
   * Notice tab: a visa list and a booking-notice list, drawn once from signStrs and noticeStrs on
   * the first ACTION_SWITCH_TAB broadcast.
   */
  public static class NoticeFragment extends Fragment implements FragmentShow {
	  Activity activity;
    private LinearLayout notice;
    private LinearLayout sign;
    private SwitchReceiver switchReceiver;
    private boolean isInit;
    

  @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_detail_notice, container, false);
      notice = (LinearLayout) v.findViewById(R.id.notice).findViewById(R.id.list);
      sign = (LinearLayout) v.findViewById(R.id.sign).findViewById(R.id.list);
      ((TextView) v.findViewById(R.id.sign).findViewById(R.id.title)).setText("签证说明");
      ((TextView) v.findViewById(R.id.notice).findViewById(R.id.title)).setText("预订须知");
      switchReceiver = new SwitchReceiver();
    IntentFilter filter = new IntentFilter(ACTION_SWITCH_TAB);
    getActivity().registerReceiver(switchReceiver, filter);
      return v;
    }

    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	}

    @Override
	public void onStart() {
	super.onStart();
	activity = getActivity();
    }
    
    @Override
	public void onDestroy() {
	super.onDestroy();
	getActivity().unregisterReceiver(switchReceiver);
    }
    
    /**
     * Appends numbered rows (from 1) to each list without clearing; a row joins the pieces of one
     * inner array, and a null array adds nothing. It needs activity, so it must run after onStart
     * or setActivity.
     */
    @Override
	public void show() {
	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	RelativeLayout line;
	TextView serialNo;
	TextView content;
	int i,j;
	
	if (signStrs != null) {
	    for (i = 0; i < signStrs.length; i++) {
		line = (RelativeLayout)inflater.inflate(R.layout.detail_list_item, sign, false);
		serialNo = (TextView)line.findViewById(R.id.detail_item_serialno);
		content = (TextView)line.findViewById(R.id.detail_item_content);
		String s = "";
		for (j = 0; j < signStrs[i].length; j++) {
		    s += signStrs[i][j];

		}

		content.setText(s);
		serialNo.setText(String.valueOf(i+1) + ". ");
		sign.addView(line);
	    }
	}

	if (noticeStrs != null) {
	    for (i = 0; i < noticeStrs.length; i++) {
		line = (RelativeLayout)inflater.inflate(R.layout.detail_list_item, notice, false);
		serialNo = (TextView)line.findViewById(R.id.detail_item_serialno);
		content = (TextView)line.findViewById(R.id.detail_item_content);
		String s = "";
		for (j = 0; j < noticeStrs[i].length; j++) {
		    s += noticeStrs[i][j];
		}

		content.setText(s);
		serialNo.setText(String.valueOf(i+1) + ". ");
		notice.addView(line);
	    }
	}
	
    }
    
    public void setActivity(Activity activity) {
	this.activity = activity;
    }
    
    private class SwitchReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (!isInit) {
		show();
		isInit = true;
	    }
	}
    }
    }

  /**
   * Passes DetailBaseFragment's result to the static PagerFragment. Both message codes make the
   * same call: 1 carries a result, and 2 carries null, which shows the no-data layout. Nothing
   * happens while no PagerFragment exists.
   */
  public static Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        if (fragment != null) {
          fragment.setViewValue((ProductDetailResult) msg.obj);
        }
        break;
      case 2:
        if (fragment != null) {
          fragment.setViewValue((ProductDetailResult) msg.obj);
        }
        break;
      default:
        break;
      }
    }
  };
  /**
   * Static so that PostFetchDataRunnable and the fragments reach the activity's manager and pager
   * fragment; both are replaced each time content is set up.
   */
  private static FragmentManager fragmentManager;
  static PagerFragment fragment;
  private static int fragmentHeight = -1;

/**
 * Broadcast action sent by DetailBaseFragment.setViewValue after the data is shown; each tab
 * fragment registers a receiver for it and draws its content on the first one.
 */
public final static String ACTION_SWITCH_TAB = "switch_tab";
}
