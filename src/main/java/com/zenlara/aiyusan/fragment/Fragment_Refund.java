/*
 * Shows a pull-to-refresh list of the signed-in user's refund records, fetched page by page from
 * the refund record endpoint using the stored user id. loaddata posts page, rows and userid. It
 * builds a ShowData for each element of the response's "rows" array, then replaces AllShowData on
 * page 1 or appends to it otherwise, and redraws. First load and refresh set page to 1, load-more
 * increments it first, and each failure path decrements it again. The adapter shows the apply
 * time, the order id, a success or failure label taken from state, and the add time.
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
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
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

public class Fragment_Refund extends BaseFragment {

    /**
     * Inflated once and reused, so the loaded rows survive the fragment's view being recreated.
     */
    View rootview;
    private static final String TAG = "Fragment_Refund";
    XListView fra2_listview;
    Activity activity;
    /**
     * Page number starting at 1; only values above 1 are ever rolled back, so it never drops below
     * 1.
     */
    int page = 1;
    /**
     * Page size; a page with fewer rows than this ends load-more.
     */
    int rows = 10;
    /**
     * Rows the adapter shows; the adapter reads this field on each call, so a list put in its
     * place on page 1 is picked up at the next redraw.
     */
    List<ShowData> AllShowData = new ArrayList<>();
    Adapter adapter = new Adapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the view and runs initview; later calls return the same
        // view.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // The kept view may still hang from an earlier container, and a view can have only one
        // parent, so it is removed first.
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
        // Load-more is off until a full page of rows arrives.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Incremented before loaddata so the request carries the next page number; the
                // catch and the failure handler undo it.
                page = page + 1;
                loaddata();
            }
        });
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        page = 1;
        loaddata();
    }

    private void loaddata() {
        // Without a network nothing is posted; the pull is ended and a load-more step is undone,
        // so page 3 goes back to 2.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(fra2_listview);
            if (page > 1) page--;
            return;
        }
        String url = Constant.getUserRefundRecordURL;
        // The stored user id decides whose refunds the server returns.
        int userid = UserUtil.getid(activity);
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", rows + "");
        params.addBodyParameter("userid", userid + "");
        Log.v(TAG, "url  " + url);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                // Ended before parsing so that a bad body still finishes the pull.
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "返回的数据  " + objectResponseInfo.result);
                String result = objectResponseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "rows" array, or a body that is not a JSON object, throws
                    // JSONException and goes to the catch.
                    JSONArray rows2 = jsonObject.getJSONArray("rows");
                    List<ShowData> showDatas = new ArrayList<>();
                    // Each element must have every key read below; one missing key, or an id, uid
                    // or state that is not a number, throws and the whole page is dropped.
                    for (int i = 0; i < rows2.length(); i++) {
                        JSONObject data = rows2.getJSONObject(i);
                        int id = data.getInt("id");
                        int uid = data.getInt("uid");
                        int state = data.getInt("state");
                        String addtime = data.getString("addtime");
                        String applytime = data.getString("applytime");
                        String phone = data.getString("phone");
                        String username = data.getString("username");
                        String money = data.getString("money");
                        String orderid = data.getString("orderid");
                        ShowData showData = new ShowData();
                        showData.id = id;
                        showData.uid = uid;
                        showData.orderid = orderid;
                        showData.addtime = addtime;
                        showData.applytime = applytime;
                        showData.phone = phone;
                        showData.username = username;
                        showData.money = money;
                        showData.orderid = orderid;
                        showData.state = state;
                        showDatas.add(showData);
                    }
                    // Page 1 means refresh or first load, so the new list replaces the old one;
                    // later pages are appended.
                    if (page == 1) {
                        AllShowData = showDatas;
                    } else {
                        AllShowData.addAll(showDatas);
                    }
                    // Example with rows 10: a page of 10 keeps load-more on, and a page of 4 turns
                    // it off.
                    if (showDatas.size() < rows) {
                        fra2_listview.setPullLoadEnable(false);
                    } else {
                        fra2_listview.setPullLoadEnable(true);
                    }
                    // Not reached when parsing throws, so the shown list stays as it was.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed load-more takes its page back, so the next one asks for the same page.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                // Example: a failed page 2 sets page back to 1, and a failed page 1 leaves it at
                // 1.
                Log.v(TAG, " onFailure "+ s);
                if (page > 1) page--;
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AllShowData.size();
        }

        @Override
        public Object getItem(int position) {
            return AllShowData.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids; each one reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // A new row stores its holder in its tag, and a recycled row reads it back instead of
            // looking up the views again.
            if (view == null) {
                vh = new ViewHolder();

                view = LayoutInflater.from(activity).inflate(R.layout.item_refundrecord, null);
                vh.item_refundrecord_1 = (TextView) view.findViewById(R.id.item_refundrecord_1);
                vh.item_refundrecord_3 = (TextView) view.findViewById(R.id.item_refundrecord_3);
                vh.item_refundrecord_4 = (TextView) view.findViewById(R.id.item_refundrecord_4);
                vh.item_refundrecord_5 = (TextView) view.findViewById(R.id.item_refundrecord_5);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            ShowData data = AllShowData.get(position);
            vh.item_refundrecord_1.setText(data.applytime);
            vh.item_refundrecord_3.setText(data.orderid);
            // Only state 1 shows the success label; every other value, such as 0 or 2, shows the
            // failure label.
            if (data.state == 1) {
                vh.item_refundrecord_4.setText("退款成功");
            } else {
                vh.item_refundrecord_4.setText("退款失败");
            }
            vh.item_refundrecord_5.setText(data.addtime);
            return view;
        }

        class ViewHolder {
            TextView item_refundrecord_1;
            TextView item_refundrecord_3;
            TextView item_refundrecord_4;
            TextView item_refundrecord_5;

        }
    }

    /**
     * One refund row as read from the response; the adapter uses only applytime, orderid, state
     * and addtime, and the other fields are kept but not shown.
     */
    class ShowData {
        int id;
        int uid;
        int state;
        String applytime;
        String phone;
        String username;
        String money;
        String orderid;
        String addtime;
    }
}
