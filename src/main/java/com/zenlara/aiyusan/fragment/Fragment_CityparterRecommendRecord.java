/*
 * Shows a pull-to-refresh, paged list of the records returned for the signed-in user's phone
 * number by the city-partner recommend endpoint. First load and pull-down set offset to 0 and call
 * loaddata, and pull-up first advances offset by limit. loaddata posts offset, limit and the
 * phone, then either replaces or extends AllCityPartnerRecord and tells the adapter to redraw. The
 * adapter reads that field on every call, so putting a new list in it is enough for the adapter to
 * see new data. Load-more is switched on only after a response brings a full page.
 */
package com.zenlara.aiyusan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.City_partner;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_CityparterRecommendRecord extends BaseFragment {

    /**
     * Inflated once and kept across view recreation, so the loaded rows survive the fragment's
     * view being rebuilt.
     */
    View rootview;
    private static final String TAG = "RecommendRecord";
    XListView fra2_listview;
    /**
     * Taken in onCreate and used as the context for the network check, the stored user data and
     * row inflation.
     */
    Activity activity;
    /**
     * Index of the first record to request: 0 for the first page, then advanced by limit on each
     * load-more (0, 10, 20, ...).
     * A failed load puts it back by limit.
     */
    int offset = 0;
    /**
     * Page size sent with each request; a response shorter than this is taken as the last page.
     */
    int limit = 10;
    /**
     * Rows shown by the adapter; the first page's list replaces it and each later page is appended
     * to it.
     */
    List<City_partner> AllCityPartnerRecord = new ArrayList<>();
    Adapter adapter = new Adapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already set when onCreate runs, because the fragment is attached before
        // it is created.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the view and runs initview; later calls hand back the same
        // view.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // The kept view may still sit in the container of an earlier view, and Android lets a view
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void findviewWithId() {
        fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        fra2_listview.setAdapter(adapter);
        // Load-more stays off until a response brings a full page of limit rows.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from the first record; when its response arrives, offset 0
                // makes it replace the list instead of appending to it.
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request so that loaddata sends the new value; each failure
                // path in loaddata undoes this step.
                offset = offset + limit;
                loaddata();
            }
        });
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        offset = 0;
        loaddata();
    }

    private void loaddata() {
        // With no network nothing is sent, but the pull is still ended and a load-more step is
        // undone, so the same offset is tried next time.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(fra2_listview);
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.citypartnerrecommendreord;
        String phone = UserUtil.getphone(activity);
        RequestParams params = new RequestParams();
        int userid = UserUtil.getid(activity);
        // Numbers are sent as text form fields; a null phone becomes the text "null".
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");
        params.addBodyParameter("tphone", phone + "");
        Log.v(TAG, "url  " + url);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                // Called before parsing, so the pull ends even if the body cannot be parsed.
                XListViewUtil.endload(fra2_listview);
                Log.e(TAG, "返回的数据  " + objectResponseInfo.result);
                String result = objectResponseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Throws JSONException when the body is not a JSON object or has no "record"
                    // array, which leads to the catch below.
                    JSONArray record = jsonObject.getJSONArray("record");
                    Gson gson = new Gson();
                    // Gson fills one City_partner per element by matching field names; the
                    // TypeToken keeps the List element type that erasure would otherwise lose.
                    List<City_partner> citypartners = gson.fromJson(record.toString(), new TypeToken<List<City_partner>>() {
                    }.getType());
                    // Offset 0 means a refresh or first load, so the old rows are dropped; any
                    // other offset is a next page that is appended after them.
                    if (offset == 0) {
                        AllCityPartnerRecord = citypartners;
                    } else {
                        AllCityPartnerRecord.addAll(citypartners);
                    }
                    // Example with limit 10: 10 rows back keeps load-more on, 7 rows turns it off,
                    // and 0 rows on a later page also turns it off.
                    if (citypartners.size() < limit) {
                        fra2_listview.setPullLoadEnable(false);
                    } else {
                        fra2_listview.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // The list is left as it was, and the offset step is undone.
                    if (offset > 0) offset -= limit;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                if (offset > 0) offset -= limit;
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field at each call, so it follows a replaced list as well as appended
            // rows.
            return AllCityPartnerRecord.size();
        }

        @Override
        public Object getItem(int position) {
            return AllCityPartnerRecord.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids; each one reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // A new row stores its holder in its tag, so findViewById runs only for newly inflated
            // rows and recycled rows read the holder back.
            if (view == null) {
                vh = new ViewHolder();

                view = LayoutInflater.from(activity).inflate(R.layout.item_cityparterrecommandrecord, null);
                vh.item_cityparterrecommandrecord_1 = (TextView) view.findViewById(R.id.item_cityparterrecommandrecord_1);
                vh.item_cityparterrecommandrecord_2 = (TextView) view.findViewById(R.id.item_cityparterrecommandrecord_2);
                vh.item_cityparterrecommandrecord_3 = (TextView) view.findViewById(R.id.item_cityparterrecommandrecord_3);
                vh.item_cityparterrecommandrecord_4 = (TextView) view.findViewById(R.id.item_cityparterrecommandrecord_4);
                vh.item_cityparterrecommandrecord_5 = (TextView) view.findViewById(R.id.item_cityparterrecommandrecord_5);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            City_partner data = AllCityPartnerRecord.get(position);
            // Concatenating with an empty string turns numbers into text and a null into the text
            // "null"; 台 is a count suffix for units and 元 marks an amount in yuan.
            vh.item_cityparterrecommandrecord_1.setText(data.getUsername() + "");
            vh.item_cityparterrecommandrecord_2.setText(data.getPhone() + "");
            vh.item_cityparterrecommandrecord_3.setText(data.getBuysum() + "台");
            vh.item_cityparterrecommandrecord_4.setText(data.getPrice() + "元");
            vh.item_cityparterrecommandrecord_5.setText(data.getPaytime() +"");
            return view;
        }

        class ViewHolder {
            TextView item_cityparterrecommandrecord_1;
            TextView item_cityparterrecommandrecord_2;
            TextView item_cityparterrecommandrecord_3;
            TextView item_cityparterrecommandrecord_4;
            TextView item_cityparterrecommandrecord_5;
        }
    }
}
