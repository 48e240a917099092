/*
 * Shows a pull-to-refresh list of the withdrawals returned for the signed-in user's phone number,
 * fetched page by page from the withdraw cash endpoint. loaddata posts phone, page and rows,
 * builds a WithdrawdepositRecord from each element of the response's "wc" array, then replaces
 * AllWithdrawdepositRecord on page 1 or appends to it, and redraws. First load and refresh set
 * page to 1. Load-more increments it before the request, and each failure path takes that step
 * back. Each row shows the amount, the phone and the add time.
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
import com.zenlara.aiyusan.model.WithdrawdepositRecord;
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

public class Fragment_Withdraw extends BaseFragment {

    /**
     * Inflated once and reused across view recreation, so the loaded rows are kept.
     */
    View rootview;
    private static final String TAG = "Fragment_Withdraw";
    XListView fra2_listview;
    Activity activity;
    /**
     * page and rows are sent with the request; they also decide whether a response replaces or
     * extends the list and whether load-more stays on.
     */
    int page = 1;
    int rows = 10;
    /**
     * Rows the adapter shows; the adapter reads this field on every call, so a list put in its
     * place on page 1 is seen at the next redraw.
     */
    List<WithdrawdepositRecord> AllWithdrawdepositRecord = new ArrayList<>();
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
        // A view can have only one parent, so the kept view is removed from any earlier container
        // before it is returned.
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
        // Load-more stays off until a response brings a full page.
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
                // Bumped before loaddata so the request asks for the next page; if that request
                // fails, loaddata's handlers decrement it.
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
        // Without a network nothing is sent; the pull is ended and a load-more step is undone, so
        // page 4 goes back to 3 and page 1 stays at 1.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(fra2_listview);
            if (page > 1) page--;
            return;
        }
        String url = Constant.getWithdrawCashURL;
        String phone = UserUtil.getphone(activity);
        RequestParams params = new RequestParams();
        // A null phone is sent as the text "null".
        params.addBodyParameter("phone", phone + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", rows + "");
        Log.v(TAG, "url  " + url);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                // Ended before parsing so the pull finishes even when the body is bad.
                XListViewUtil.endload(fra2_listview);
                Log.e(TAG, "返回的数据  " + objectResponseInfo.result);
                String result = objectResponseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Throws JSONException when the body is not a JSON object or lacks a "wc"
                    // array.
                    JSONArray wc = jsonObject.getJSONArray("wc");
                    List<WithdrawdepositRecord> list = new ArrayList<>();
                    // Every key below must be present in each element; one missing key, or an id
                    // or uid that is not a number, throws and discards the whole page.
                    for (int i = 0; i < wc.length(); i++) {
                        JSONObject data = wc.getJSONObject(i);
                        int id = data.getInt("id");
                        int uid = data.getInt("uid");
                        String addtime = data.getString("addtime");
                        // This phone is the record's own value and hides the outer phone inside
                        // this method.
                        String phone = data.getString("phone");
                        String wxid = data.getString("wxid");
                        String money = data.getString("money");
                        String state = data.getString("state");
                        String orderid = data.getString("orderid");
                        WithdrawdepositRecord Wdata = new WithdrawdepositRecord(id, uid, addtime, phone, wxid, money, state, orderid);
                        list.add(Wdata);
                    }
                    // Page 1 replaces the rows, and later pages extend them.
                    if (page == 1) {
                        AllWithdrawdepositRecord = list;
                    } else {
                        AllWithdrawdepositRecord.addAll(list);
                    }
                    // Example with rows 10: 10 records keep load-more on, and 3 records turn it
                    // off.
                    if (list.size() < rows) {
                        fra2_listview.setPullLoadEnable(false);
                    } else {
                        fra2_listview.setPullLoadEnable(true);
                    }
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
                // Example: a failed page 2 goes back to 1, and a failed page 1 stays at 1.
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
            return AllWithdrawdepositRecord.size();
        }

        @Override
        public Object getItem(int position) {
            return AllWithdrawdepositRecord.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids; each one reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // A new row keeps its holder in its tag, so recycled rows skip findViewById.
            if (view == null) {
                vh = new ViewHolder();

                view = LayoutInflater.from(activity).inflate(R.layout.item_withdrawdeposit, null);
                vh.item_withdrawdeposit_money = (TextView) view.findViewById(R.id.item_withdrawdeposit_money);
                vh.item_withdrawdeposit_account = (TextView) view.findViewById(R.id.item_withdrawdeposit_account);
                vh.item_withdrawdeposit_exetime = (TextView) view.findViewById(R.id.item_withdrawdeposit_exetime);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            WithdrawdepositRecord data = AllWithdrawdepositRecord.get(position);
            // Money, phone and add time are shown as the strings taken from the response, with no
            // unit added.
            vh.item_withdrawdeposit_money.setText(data.getMoney());
            vh.item_withdrawdeposit_account.setText(data.getPhone());
            vh.item_withdrawdeposit_exetime.setText(data.getAddtime());
            return view;
        }

        class ViewHolder {
            TextView item_withdrawdeposit_money;
            TextView item_withdrawdeposit_account;
            TextView item_withdrawdeposit_exetime;
        }
    }
}
