/*
 * Shows a paged list of followed users fetched from the follow-message endpoint, with each user's
 * avatar, name, signature, fan count and count of red packets sent. loaddata posts the user id
 * with offset and limit, turns each entry of the reply's user array into a FocusPeople, and either
 * replaces or extends allpeople, which the inner Adapter reads on every draw. Pull-to-refresh
 * resets offset to 0 and load-more adds limit to it, and failed loads step it back so the same
 * page is asked for again. Rows only display data and carry no click handling.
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
 * 关注和粉丝
 */

public class RedMainFragment5 extends BaseFragment {
    private static final String TAG = "RedMainFragment5";


    XListView xlistview;
    Adapter adapter = new Adapter();

    View rootview;
    Activity activity;
    int offset = 0;
    int limit = 10;
    /**
     * Users shown by the adapter, replaced on a first-page load and appended to on later pages.
     * The adapter reads this field each time, so notifyDataSetChanged picks up a reassigned list.
     */
    List<FocusPeople> allpeople = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and initview run only for the first view. Later calls hand back the same
        // cached root, detached from its old parent because a view can have only one.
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
        // Load-more stays off until a reply fills a whole page.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();

            }

            @Override
            public void onLoadMore() {
                // With limit 10, successive load-more pulls ask for offsets 10, 20 and 30.
                offset = offset + limit;
                loaddata();
            }
        });
        // The adapter is attached once, while the list is still empty, before the first load
        // returns.
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initdata() {
        offset = 0;
        loaddata();
    }

    /**
     * Every path, including the no-network one, ends the list's refresh or load indicator.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        //关注消息
        String url = Constant.getFollowMsgUrl;
        RequestParams rp = new RequestParams();
        int id = UserUtil.getid(activity);
        rp.addBodyParameter("id", id + "" );
        rp.addBodyParameter("offset", offset + "" );
        rp.addBodyParameter("limit", limit + "" );
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "getFollowMsgUrl    returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    // Each field is read with getString or getInt. So an absent user array, or one
                    // entry missing any field, sends the whole page into the catch below.
                    List<FocusPeople> temprows = new ArrayList<FocusPeople>();
                    JSONArray user = jo.getJSONArray("user");
                    for (int i=0; i<user.length(); i++) {
                        JSONObject jo2 = user.getJSONObject(i);
                        String signature = jo2.getString("signature");
                        int givesum = jo2.getInt("givesum");
                        int fans = jo2.getInt("fans");
                        String iconurl = jo2.getString("iconurl");
                        String username = jo2.getString("username");
                        int id = jo2.getInt("id");

                        FocusPeople focusPeople = new FocusPeople(signature, givesum, fans, iconurl,
                                username, id);
                        temprows.add(focusPeople);
                    }
                    // Offset 0 is a refresh or first load, so the parsed page replaces the list;
                    // otherwise it is appended.
                    if (offset == 0) {
                        allpeople = temprows;
                    } else {
                        allpeople.addAll(temprows);
                    }

                    // A full page means more may follow.
                    if (temprows.size() == limit) {
                        xlistview.setPullLoadEnable(true);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // At offset 20 a parsing failure returns offset to 10, so the next load-more
                    // requests 20 again; at offset 0 nothing changes.
                    if (offset > 0) offset -= limit;
                }

            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                XListViewUtil.endload(xlistview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });


    }


    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                // Rows are recycled: child views are looked up once per inflated row and kept in
                // the holder stored as the view's tag.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_focus_fans, null);
                vh.item_focus_fans_img = (ImageView) convertView.findViewById(R.id.item_focus_fans_img);
                vh.item_focus_fans_name = (TextView) convertView.findViewById(R.id.item_focus_fans_name);
                vh.item_focus_fans_sign = (TextView) convertView.findViewById(R.id.item_focus_fans_sign);
                vh.item_focus_fans_fans = (TextView) convertView.findViewById(R.id.item_focus_fans_fans);
                vh.item_focus_fans_hb = (TextView) convertView.findViewById(R.id.item_focus_fans_hb);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }


            final FocusPeople people = allpeople.get(position);
            ImageLoader.getInstance().displayImage(people.getIconurl(), vh.item_focus_fans_img);
            vh.item_focus_fans_name.setText(people.getUsername());

            String signature = people.getSignature();
            // Both branches set the text, so a recycled row never keeps the signature of the user
            // it showed before. An empty or null signature gets the placeholder.
            if (TextUtils.isEmpty(signature)) {
                vh.item_focus_fans_sign.setText("这个人好懒,什么都没留下");
            } else {
                vh.item_focus_fans_sign.setText(signature);
            }

            vh.item_focus_fans_fans.setText("粉丝数量:" + people.getFans());
            vh.item_focus_fans_hb.setText("发红包数:" + people.getGivesum());
            return convertView;
        }

        class ViewHolder {
            ImageView item_focus_fans_img;
            TextView item_focus_fans_name;
            TextView item_focus_fans_sign;
            TextView item_focus_fans_fans;
            TextView item_focus_fans_hb;
        }
    }
}
