/*
 * Shows a paged list of red packets fetched from the collection-message endpoint and lets the user
 * claim one by tapping its row. loaddata posts the user id with offset and limit, filters the
 * reply, and either replaces or extends allrows, which the inner Adapter reads to draw each row.
 * Pull-to-refresh resets offset to 0 and load-more advances it by limit, so offset tracks the
 * first row of the page being requested; failed loads step it back. A tap calls gethb, which
 * claims the packet and on success opens RedBagDetailActivity with the amount and the list of
 * claimers.
 */
package com.zenlara.aiyusan.activity.redbag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.redbag.RedBagDetailActivity;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedMainBean;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedMainFragment4 extends BaseFragment {
    private static final String TAG = "RedMainFragment4";
    XListView xlistview;
    /**
     * Built once with the fragment. It reads the allrows field on every call, so replacing that
     * list in loaddata still shows after notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    View rootview;
    Activity activity;
    /**
     * Rows shown by the adapter, already stripped of type-1 packets. The list is replaced on a
     * first-page load and appended to otherwise.
     */
    List<RedMainBean.RedBag> allrows = new ArrayList<>();
    //offset 偏移量, limit 每页查询条数
    int offset = 0;
    int limit = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached host activity, used later for the network check, the user id lookup and inflating
        // row views.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation and initview run only the
        // first time; later calls reuse the same list and data.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A view may have only one parent, so the cached root is detached from any container it
        // still sits in before it is returned and attached again.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;

    }

    @Override
    public void findviewWithId() {
        xlistview = (XListView) rootview.findViewById(R.id.xlistview);
        // Load-more starts off and is switched on only after a reply fills a whole page.
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();

            }

            @Override
            public void onLoadMore() {
                // Moves to the next page: with limit 10, the second pull asks for offset 10 and
                // the third for offset 20.
                offset = offset + limit;
                loaddata();
            }
        });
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
     * Requests one page for the current offset and merges it into allrows. Every path, including
     * the no-network one, stops the list's refresh or load indicator.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.getCollectionMsgUrl;
        RequestParams rp = new RequestParams();
        int id = UserUtil.getid(activity);
        rp.addBodyParameter("id", id + "" );
        rp.addBodyParameter("offset", offset + "" );
        rp.addBodyParameter("limit", limit + "" );
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The indicator is stopped before parsing, so it ends even when the reply cannot
                // be parsed.
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.e(TAG, "getCollectionMsgUrl    returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    Gson gson = new Gson();
                    // The body is first checked as a JSON object, then mapped whole onto
                    // RedMainBean by Gson.
                    RedMainBean cb = gson.fromJson(jo.toString(), RedMainBean.class);
                    List<RedMainBean.RedBag> temprows = cb.getRows();
                    // The full-page test uses the raw reply count before filtering, so a page of
                    // 10 that loses two type-1 packets still enables load-more.
                    if (temprows.size() == limit) {
                        xlistview.setPullLoadEnable(true);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }
                    List<RedMainBean.RedBag> newtemprows = new ArrayList<>();
                    //过滤掉type为1的红包
                    for (int i = 0; i < temprows.size(); i++) {
                        int type = temprows.get(i).getType();
                        if (type != 1) {
                            newtemprows.add(temprows.get(i));
                        }
                    }
                    // Offset 0 means a refresh or first load, so the filtered page replaces the
                    // list; any other offset appends it.
                    if (offset == 0) {
                        allrows = newtemprows;
                    } else {
                        allrows.addAll(newtemprows);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parsing failure rolls the offset back the same way a network failure does:
                    // at offset 20 it returns to 10, so the next load-more asks for 20 again.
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

    /**
     * 领取红包，成功后进入红包详情
     */
    void gethb(final RedMainBean.RedBag bean) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        // The loading dialog is shown only after the network check passes, and each callback
        // dismisses it first.
        showLoading2("正在加载");
        String url = Constant.receiveHbUrl;
        RequestParams rp = new RequestParams();
        int id = UserUtil.getid(activity);
        rp.addBodyParameter("hid", bean.getId() + "" );
        rp.addBodyParameter("id", id + "" );
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "gethb   returnstr  " + returnstr);
                try {
                    // A reply lacking result, money, type, rows or collecSum, or holding a value
                    // of the wrong type, throws JSONException. The detail screen is then not
                    // opened and only the stack trace is printed.
                    JSONObject jo = new JSONObject(returnstr);
                    boolean result = jo.getBoolean("result");
                    double money = jo.getDouble("money");
                    int type = jo.getInt("type");
                    JSONArray rows = jo.getJSONArray("rows");
                    List<GetHBUser> allbj = new ArrayList<>();
                    // Each entry in rows becomes a GetHBUser. uid and money are required, while a
                    // missing iconurl or username falls back to an empty string.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject jo2 = rows.getJSONObject(i);
                        int uid = jo2.getInt("uid");
                        double imoney = jo2.getDouble("money");

                        String iconurl = "";
                        if (jo2.has("iconurl")) {
                            iconurl = jo2.getString("iconurl");
                        }

                        String username = "";
                        if (jo2.has("username")) {
                            username = jo2.getString("username");
                        }
                        GetHBUser getHBUser = new GetHBUser (uid, imoney, iconurl, username);
                        allbj.add(getHBUser);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("type", type);
                    intent.putExtra("collecSum", jo.getInt("collecSum"));
                    // ArrayList implements Serializable, so the cast lets the whole claimer list
                    // travel as one extra.
                    intent.putExtra("alluser", (Serializable) allbj);
                    intent.putExtra("bean", bean);
                    intent.setClass(activity, RedBagDetailActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });


    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allrows.size();
        }

        @Override
        public Object getItem(int position) {
            return allrows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row views are recycled: a new row is inflated and its child views looked up once,
            // and after that the holder stored in the tag is reused.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_redbag, null);
                vh.item_redbag_avatar = (ImageView) convertView.findViewById(R.id.item_redbag_avatar);
                vh.item_redbag_fans = (TextView) convertView.findViewById(R.id.item_redbag_fans);
                vh.item_redbag_nick = (TextView) convertView.findViewById(R.id.item_redbag_nick);
                vh.item_redbag_title = (TextView) convertView.findViewById(R.id.item_redbag_title);
                vh.item_redbag_img1 = (ImageView) convertView.findViewById(R.id.item_redbag_img1);
                vh.item_redbag_img2 = (ImageView) convertView.findViewById(R.id.item_redbag_img2);
                vh.item_redbag_img3 = (ImageView) convertView.findViewById(R.id.item_redbag_img3);
                vh.item_redbag_addtime = (TextView) convertView.findViewById(R.id.item_redbag_addtime);
                vh.item_redbag_readnum = (TextView) convertView.findViewById(R.id.item_redbag_readnum);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final RedMainBean.RedBag bean = allrows.get(position);
            String iconurl = bean.getIconurl();
            ImageLoader.getInstance().displayImage(iconurl, vh.item_redbag_avatar);
            vh.item_redbag_fans.setText("粉丝:" + bean.getFollowsum());
            vh.item_redbag_nick.setText("" + bean.getNickname());
            vh.item_redbag_title.setText("" + bean.getTitle());
            vh.item_redbag_addtime.setText("" + bean.getAddtime());
            vh.item_redbag_readnum.setText("" + bean.getReadsum());
            List<RedMainBean.RedBag.HBIMG> hbimg = bean.getHbimg();
            // Up to three images, one for each image slot. A slot without an image is cleared (a
            // null address), so an item with fewer than three still draws.
            ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null, vh.item_redbag_img1);
            ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null, vh.item_redbag_img2);
            ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null, vh.item_redbag_img3);

            // The listener is set again on every bind, so a recycled row claims the packet now at
            // this position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击进入红包详情
                    gethb(bean);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_redbag_avatar;
            TextView item_redbag_fans;
            TextView item_redbag_nick;
            TextView item_redbag_title;
            ImageView item_redbag_img1;
            ImageView item_redbag_img2;
            ImageView item_redbag_img3;
            TextView item_redbag_addtime;
            TextView item_redbag_readnum;
        }
    }

}
