/*
 * Maps the search spinners' positions to display labels and request values through index-aligned
 * arrays. It builds a SerachOption from positions and copies an option into HttpParams. Position 0
 * stands for no filter: getSerachOption leaves that field null, and setOptionParams then sends
 * nothing for it. The month arrays are computed once when the class loads, from the month current
 * at that time. SerachOption is Parcelable, which is how it reaches the list fragment through
 * intent extras.
 */
package com.bridelix.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridelix.utils.HttpParams;

import java.util.Calendar;

class SerachOptionHelper {

    static String[] state_param_names = new String[] { "全部状态","销售中", "抢光啦" };
    /**
     * Index-aligned with state_param_names: each position pairs one label with its request value.
     */
    static String[] state_params = new String[] { "all","in_sale","sale_out"  };

    static String[] month_param_names = null;
    static String[] month_params = null;

    // The month options are the current month and the two following ones
    static {
        Calendar cal = Calendar.getInstance();
        int curr_month = cal.get(Calendar.MONTH) + 1;
        // Wraps past December: in November the options are 11, 12 and 1; in December they are 12,
        // 1 and 2.
        int next_month = (curr_month + 1) > 12 ? 1 : curr_month + 1;
        int next_next_month = (next_month + 1) > 12 ? 1 : next_month + 1;

        month_param_names = new String[] { "全部" + "月份", curr_month + "月", next_month + "月", next_next_month + "月" };
        // Position 0 holds 0 for all months; because the values are fixed at class load, they do
        // not follow a month change while the class stays loaded.
        month_params = new String[] { "0", curr_month + "", next_month + "", next_next_month + "" };
    }

    static String[] order_param_names = new String[] { "由低到高", "由高到低" };
    static String[] order_params = new String[] {  "asc", "desc" };
    public static String[] getStateParamNames() {

        return state_param_names;
    }

    public static String[] getStateParams() {

        return state_params;
    }

    public static String[] getMonthParamNames() {

        return month_param_names;
    }

    public static String[] getMonthParams() {

        return month_params;
    }

    public static String[] getOrderParamNames() {

        return order_param_names;
    }

    public static String[] getOrderParams() {

        return order_params;
    }

    public static String getStateParam(int position) {

        // Returns the display label rather than the request value, and an empty string for
        // position 0.
        return position > 0 ? state_param_names[position] : "";
    }

    public static String getMonthParam(int position) {

        // null for position 0, otherwise the month number as text.
        return position > 0 ? month_params[position] : null;
    }

    public static String getOrderParam(int position) {

        // Unlike the other two getters, position 0 yields a value here too: asc.
        return order_params[position];
    }

    public static SerachOption getSerachOption(int state_position, int month_position, int order_position) {

        SerachOption option = new SerachOption();
        if (state_position > 0) {
            option.type = state_params[state_position];
        }
        if (month_position > 0) {
            option.month = month_params[month_position];
        }
        // Position 0 of the order spinner also leaves price null, so the first order choice sends
        // no price parameter; for example, positions (2, 0, 1) give type in_sale, no month and
        // price desc.
        if (order_position > 0) {
            option.price = order_params[order_position];
        }
        return option;
    }

    public static HttpParams setOptionParams(HttpParams params, int state_position, int month_position, int order_position) {

        if (params == null) {
            params = new HttpParams();
        }

        if (state_position > 0) {
            params.put("type", state_params[state_position]);
        }

        if (month_position > 0) {
            params.put("month", month_params[month_position]);
        }

        // This overload always sends price, even for position 0, unlike the SerachOption path.
        params.put("price", order_params[order_position]);

        return params;
    }

    public static HttpParams setOptionParams(HttpParams params, SerachOption option) {

        // A null params gets a new instance that only the return value carries; option itself must
        // not be null, as its fields are read directly.
        if (params == null) {
            params = new HttpParams();
        }

        // Each field is added only when set, so null fields produce no parameter.
        if (null != option.keywords) {
            params.add("keywords", option.keywords);
        }

        if (null != option.month) {
            params.add("month", option.month);
        }

        if (null != option.price) {
            params.add("price", option.price);
        }

        if (null != option.type) {
            params.add("type", option.type);
        }
        return params;
    }

    /**
     * Fields are package-private and set directly by the list fragment; a null field means that
     * filter is not applied.
     */
    public static class SerachOption implements Parcelable {

        String keywords;
        String type;
        String month;
        String price;

        public static final Parcelable.Creator<SerachOption> CREATOR = new Parcelable.Creator<SerachOption>() {

            @Override
            public SerachOption createFromParcel(Parcel in) {

                SerachOption option = new SerachOption();
                // Must read in the same order writeToParcel writes: keywords, type, month, price.
                option.keywords = in.readString();
                option.type = in.readString();
                option.month = in.readString();
                option.price = in.readString();
                return option;
            }

            @Override
            public SerachOption[] newArray(int size) {

                return new SerachOption[size];
            }
        };

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(this.keywords);
            dest.writeString(this.type);
            dest.writeString(this.month);
            dest.writeString(this.price);
        }
    }

}
