/*
 * Shows the signed-in user's messages in a pull-to-refresh list, fetched from the server in pages
 * of ten. Both pull gestures call loaddata, which posts offset, limit and the user id, then parses
 * the "rows" array into MessageBean objects. A refresh replaces allMessageBean and a load-more
 * appends to it; the inner Adapter reads that field on every call. The shared offset is moved
 * forward before a request and moved back when the request cannot run or fails, so it always
 * matches the rows actually shown.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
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

public class MainMessageActivity extends BaseActivity {

    ImageView back;
    XListView xlistview;

    String TAG = "MainMessageActivity";

    /**
     * Index of the first row to request: set to 0 by refresh, raised by limit on load-more, and
     * lowered by limit again when a load-more fails.
     */
    int offset = 0;
    /**
     * Page size sent to the server; it is also the test for whether more rows may exist.
     */
    int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_message);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        xlistview = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        xlistview.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // After one full page, offset goes from 0 to 10, so the request asks for rows 10
                // to 19.
                offset += limit;
                loaddata();
            }
        });
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        loaddata();
    }

    /**
     * Replaced wholesale on refresh and extended on load-more; the adapter reads this field on
     * every call, so it sees the new list after either.
     */
    List<MessageBean> allMessageBean = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so setAdapter in
     * initListener receives a non-null adapter.
     */
    Adapter adapter = new Adapter();

    void loaddata() {
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more at offset 10 with no network goes back to 0, so the next load-more asks
            // for offset 10 again; a refresh stays at 0.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.findAllMsgUrl;
        Log.v(TAG, "url  " + url);
        long uid = UserUtil.getid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", "" + offset);
        params.addBodyParameter("limit", "" + limit);
        params.addBodyParameter("id", "" + uid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the refresh or load-more animation whether or not the body parses.
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "返回的数据  " + returnstr);
                try {
                    JSONObject object = new JSONObject(returnstr);
                    // A body without "rows", or a row missing any of the keys read below, throws
                    // JSONException and drops the whole page.
                    JSONArray array = object.getJSONArray("rows");
                    List<MessageBean> returnback = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        int uid = o.getInt("uid");
                        int id = o.getInt("id");
                        String addtime = o.getString("addtime");
                        String title = o.getString("title");
                        int state = o.getInt("state");
                        String msg = o.getString("msg");
                        MessageBean bean = new MessageBean();
                        bean.uid = uid;
                        bean.id = id;
                        bean.addtime = addtime;
                        bean.title = title;
                        bean.state = state;
                        bean.msg = msg;
                        returnback.add(bean);
                    }
                    // For example, 10 rows returned keeps load-more on; 7 rows means the last page
                    // was reached, so it is turned off.
                    if (returnback.size() == limit) {
                        xlistview.setPullLoadEnable(true);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }
                    // Offset 0 means a refresh, so the new page replaces the old list instead of
                    // adding to it.
                    if (offset == 0) {
                        allMessageBean = returnback;
                    } else {
                        allMessageBean.addAll(returnback);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a parse error the list and the load-more flag keep their previous state.
                    // A failed load-more takes its offset back, so the next one asks for the same rows.
                    e.printStackTrace();
                    if (offset > 0) offset -= limit;
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(xlistview);
                // Same rollback as the no-network case, so a failed load-more can be retried at
                // the same offset.
                if (offset > 0) offset -= limit;
            }
        });
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allMessageBean.size();
        }

        @Override
        public Object getItem(int i) {
            return allMessageBean.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Builds and tags a ViewHolder only for a new row view; a recycled view reuses the
            // holder stored in its tag, avoiding repeated findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MainMessageActivity.this).inflate(R.layout.item_mainmessage, null);
                holder.item_mainmessage_title = (TextView) view.findViewById(R.id.item_mainmessage_title);
                holder.item_mainmessage_msg = (TextView) view.findViewById(R.id.item_mainmessage_msg);
                holder.item_mainmessage_time = (TextView) view.findViewById(R.id.item_mainmessage_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MessageBean bean = allMessageBean.get(i);
            holder.item_mainmessage_title.setText(bean.title);
            holder.item_mainmessage_msg.setText(bean.msg);
            holder.item_mainmessage_time.setText(bean.addtime);
            return view;
        }

        class ViewHolder {
            TextView item_mainmessage_title;
            TextView item_mainmessage_msg;
            TextView item_mainmessage_time;
        }
    }

    /**
     * One message row, with fields named after the JSON keys; only title, msg and addtime are
     * displayed.
     */
    class MessageBean {
        int uid;
        int id;
        String addtime;
        String title;
        int state;
        String msg;
    }


}
