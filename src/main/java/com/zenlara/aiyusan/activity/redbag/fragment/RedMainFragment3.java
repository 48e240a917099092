/*
 * Lists people returned by the fans endpoint in a pull-to-refresh list, ten at a time. loaddata
 * posts the id from UserUtil together with offset and limit. It builds a FocusPeople for each
 * entry of the response's user array, and replaces allpeople on offset 0 or appends to it
 * otherwise. Adapter then draws one row per person with avatar, name, signature and two counts.
 * offset and allpeople are shared by the list listener, the network callback and the adapter.
 */
package com.zenlara.aiyusan.activity.redbag.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.FocusPeople;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注粉丝
 */

public class RedMainFragment3 extends BaseFragment {
    private static final String TAG = "RedMainFragment3";
    XListView xlistview;
    Adapter adapter = new Adapter();
    /**
     * Start index of the requested page; it is advanced by limit on load-more and goes back by
     * limit if that load fails.
     */
    int offset = 0;
    int limit = 10;

    Activity activity;
    View rootview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so loaded rows survive view recreation. A kept view is detached
        // from its old parent before it is returned, since a view can have only one parent.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void findviewWithId() {
        xlistview = (XListView) rootview.findViewById(R.id.xlistview);
        xlistview.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for the first page, and its result replaces the whole list.
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Example with limit 10: offset 0 becomes 10, which asks for the 11th to 20th
                // person.
                offset = offset+limit;
                loaddata();
            }
        });
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        offset = 0;
        loaddata();
    }

    /**
     * Every person loaded so far, in page order; Adapter reads it directly.
     */
    List<FocusPeople> allpeople = new ArrayList<>();

    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.getFansMsgUrl;
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", UserUtil.getid(activity) + "");
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "getFansMsgUrl    returnstr  " + returnstr);
                try {
                    JSONObject jsonobject = new JSONObject(returnstr);
                    List<FocusPeople> newpeoples = new ArrayList<>();

                    // Each entry needs all six keys. getString or getInt throws JSONException when
                    // one is missing, and that drops the whole page, not just that entry.
                    JSONArray jsonarry = jsonobject.getJSONArray("user");
                    for (int i = 0; i < jsonarry.length(); i++) {
                        JSONObject jsonObjectuser = jsonarry.getJSONObject(i);
                        String signature = jsonObjectuser.getString("signature");
                        int givesum = jsonObjectuser.getInt("givesum");
                        int fans = jsonObjectuser.getInt("fans");
                        String iconurl = jsonObjectuser.getString("iconurl");
                        String username = jsonObjectuser.getString("username");
                        int id = jsonObjectuser.getInt("id");
                        newpeoples.add(new FocusPeople(signature, givesum, fans, iconurl, username, id));
                    }

                    // The first page replaces the list, so a refresh drops people who are no
                    // longer returned; later pages are appended.
                    if (offset == 0) {
                        allpeople = newpeoples;
                    } else {
                        allpeople.addAll(newpeoples);
                    }
                    // A full page means more fans may follow, and a short one turns load-more off.
                    if (newpeoples.size() == limit) {
                        xlistview.setPullLoadEnable(true);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON counts as a failed load, so a load-more page is given back
                    // for the next pull.
                    if (offset > 0) offset -= limit;
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(xlistview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });


    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per loaded person.
            return allpeople.size();
        }

        @Override
        public Object getItem(int position) {
            return allpeople.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_focus_fans, null);
                holder.item_focus_fans_img = (ImageView) convertView.findViewById(R.id.item_focus_fans_img);
                holder.item_focus_fans_name = (TextView) convertView.findViewById(R.id.item_focus_fans_name);
                holder.item_focus_fans_sign = (TextView) convertView.findViewById(R.id.item_focus_fans_sign);
                holder.item_focus_fans_fans = (TextView) convertView.findViewById(R.id.item_focus_fans_fans);
                holder.item_focus_fans_hb = (TextView) convertView.findViewById(R.id.item_focus_fans_hb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FocusPeople body = allpeople.get(position);
            ImageLoader.getInstance().displayImage(body.getIconurl(), holder.item_focus_fans_img);
            holder.item_focus_fans_name.setText(body.getUsername());
            String sign = body.getSignature();
            // A null or empty signature shows a fixed placeholder line instead.
            if (TextUtils.isEmpty(sign)) {
                holder.item_focus_fans_sign.setText("这个人好懒,什么都没留下");
            } else {
                holder.item_focus_fans_sign.setText(sign);
            }

            holder.item_focus_fans_fans.setText("粉丝数量:" + body.getFans());
            holder.item_focus_fans_hb.setText("发红包数:" + body.getGivesum());

            return convertView;
        }

        /**
         * Row views are looked up once per inflated view and reused through setTag.
         */
        class ViewHolder {
            ImageView item_focus_fans_img;
            TextView item_focus_fans_name;
            TextView item_focus_fans_sign;
            TextView item_focus_fans_fans;
            TextView item_focus_fans_hb;
        }
    }


}
