/*
 * Shows the user's red-bag records as a pull-to-refresh list loaded page by page over POST, and
 * lets the user open a red bag from a row. A refresh resets offset to 0 and a load-more moves it
 * forward by limit; loaddata then posts offset, limit and the user id. The reply's money total
 * goes to MyRecordActivity.setvalue2, and the filtered rows replace or extend allrows, which the
 * inner Adapter draws. Tapping a row runs gethb, which posts the red bag's id with the user id,
 * builds GetHBUser entries from the reply and starts RedBagDetailActivity2 with them. offset,
 * allrows and the cached rootview are state shared by all of these paths.
 */
package com.zenlara.aiyusan.activity.redbag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.redbag.MyRecordActivity;
import com.zenlara.aiyusan.activity.redbag.RedBagDetailActivity2;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedRecordBean2;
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

public class Fragment_RedRecord2 extends BaseFragment {
    /**
     * Inflated once and kept for the fragment's life, so the list and its rows survive when the
     * fragment's view is rebuilt.
     */
    View rootview;
    Adapter adapter = new Adapter();
    /**
     * Index of the first row of the page being asked for; the failure paths in loaddata step it
     * back by limit so a failed page is asked for again.
     */
    int offset = 0;
    /**
     * Page size; a reply with exactly this many raw rows is the sign that more pages may follow.
     */
    int limit = 5;
    /**
     * Rows shown by the adapter: replaced when page 0 arrives, appended to for later pages, and
     * holding only rows whose red-bag type is not 1.
     */
    List<RedRecordBean2.RedBagBean> allrows = new ArrayList<>();
    private static final String TAG = "Fragment_RedRecord2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached here and used for network checks, user id lookups and row inflation.
        activity = getActivity();

        super.onCreate(savedInstanceState);
    }

    XListView fra2_listview;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and runs initview; later calls return the same view.
        if (rootview == null) {
            rootview = inflater
                    .inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        ViewGroup parent = (ViewGroup) rootview.getParent();
        // A view can have only one parent, so the kept view is detached from its old container
        // before Android adds it to the new one, which would otherwise throw.
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void findviewWithId() {
        // Needs rootview already inflated, so it runs only after onCreateView has built it.
        fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        // Load-more starts off and is turned on only after a full page arrives.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 0, which replaces allrows instead of appending to
                // it.
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // For example, with limit 5 the second pull asks from offset 5 and the third from
                // offset 10.
                offset = offset + limit;
                loaddata();
            }
        });
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {

        // First load after setup is always page 0.
        offset = 0;
        loaddata();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts offset, limit and user id. Offset 0 replaces the list and any other offset appends to
     * it. Without a network it shows a toast and ends the list's refresh or load-more state.
     */
    private void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(fra2_listview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.getHbRecordUrl;
        Log.v(TAG, "url  " + url);
        long id = UserUtil.getid(activity);
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("offset", offset + "");
        ps.addBodyParameter("limit", limit + "");
        ps.addBodyParameter("id", id + "");
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, ps,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The refresh or load-more indicator is stopped before parsing, so it ends
                        // even when the reply cannot be read.
                        XListViewUtil.endload(fra2_listview);
                        String returnstr = responseInfo.result;
                        Log.v(TAG, "返回的数据  " + returnstr);
                        try {
                            JSONObject pobj = new JSONObject(returnstr);
                            // A reply without a numeric money field throws JSONException here,
                            // which leaves the list unchanged and steps offset back.
                            Double money = pobj.getDouble("money");

                            MyRecordActivity.setvalue2(money);

                            // The same JSON is parsed a second time into the bean type to get the
                            // rows.
                            RedRecordBean2 bean = new Gson().fromJson(pobj.toString(), RedRecordBean2.class);
                            List<RedRecordBean2.RedBagBean> rows = bean.getRows();
                            // The full-page test uses the raw count before filtering: if 5 rows
                            // arrive and 2 have type 1, only 3 are shown, but load-more stays on
                            // and the next pull asks from offset 5.
                            if (rows.size() == limit) {//可以加载更多
                                fra2_listview.setPullLoadEnable(true);
                            } else {
                                fra2_listview.setPullLoadEnable(false);
                            }
                            List<RedRecordBean2.RedBagBean> rowss = new ArrayList<>();
                            for (int i = 0; i < rows.size(); i++) {//去掉红包类型是1的
                                if (rows.get(i).getHb().getType() != 1) {
                                    rowss.add(rows.get(i));
                                }
                            }
                            // offset is read when the reply arrives; a refresh made meanwhile has
                            // already reset it to 0, so a late reply of any page then replaces the
                            // list.
                            if (offset == 0) {
                                // The field is reassigned rather than cleared; the adapter reads
                                // allrows on every call, so it sees the new list.
                                allrows = rowss;
                            } else {
                                allrows.addAll(rowss);
                            }


                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The page whose reply could not be parsed is given back, as in the
                            // offline and failure paths.
                            if (offset > 0) offset -= limit;
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        XListViewUtil.endload(fra2_listview);
                        // Page 0 is never stepped below zero; only a failed load-more moves offset
                        // back.
                        if (offset > 0) offset -= limit;
                        Log.v(TAG, "   onFailure  ");
                    }
                });
    }

    /**
     * Draws one row per entry of allrows, reading the field directly so both replacement and
     * appending show after notifyDataSetChanged.
     */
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
            ViewHolder viewHolder = null;
            View view = null;
            // Views for a new row are looked up once and stored as its tag; a recycled row reuses
            // them through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the list supplies the row's layout parameters.
                view = LayoutInflater.from(activity).inflate(R.layout.item_redbag,
                        null);
                viewHolder.item_redbag_avatar = (ImageView) view
                        .findViewById(R.id.item_redbag_avatar);
                viewHolder.item_redbag_fans = (TextView) view
                        .findViewById(R.id.item_redbag_fans);
                viewHolder.item_redbag_nick = (TextView) view
                        .findViewById(R.id.item_redbag_nick);
                viewHolder.item_redbag_title = (TextView) view
                        .findViewById(R.id.item_redbag_title);
                viewHolder.item_redbag_img1 = (ImageView) view
                        .findViewById(R.id.item_redbag_img1);
                viewHolder.item_redbag_img2 = (ImageView) view
                        .findViewById(R.id.item_redbag_img2);
                viewHolder.item_redbag_img3 = (ImageView) view
                        .findViewById(R.id.item_redbag_img3);
                viewHolder.item_redbag_addtime = (TextView) view
                        .findViewById(R.id.item_redbag_addtime);
                viewHolder.item_redbag_readnumicon = (ImageView) view
                        .findViewById(R.id.item_redbag_readnumicon);
                viewHolder.item_redbag_readnum = (TextView) view
                        .findViewById(R.id.item_redbag_readnum);
                viewHolder.hb_state = (TextView) view
                        .findViewById(R.id.hb_state);


                view.setTag(viewHolder);
            } else {
                viewHolder = ((ViewHolder) convertView.getTag());
                view = convertView;
            }
            // Final so the click listener set below captures the row it was bound with.
            final RedRecordBean2.RedBagBean bean = allrows.get(position);

            /**判断红包的状态*/
            int state = bean.getState();

            int hbtype = bean.getHb().getType();

            // Any state other than 1 shows the grab label and red background, and both text and
            // background are set every time so a recycled row loses the previous state.
            if (state == 1) {//已抢完
                viewHolder.hb_state.setText("已抢完");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bghui);
            } else {
                viewHolder.hb_state.setText("去抢红包");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bgred);
            }

            viewHolder.item_redbag_readnumicon
                    .setImageResource(R.drawable.icon_mygethb_hb);



            /*--加载头像*/
            String icourl = bean.getHb().getIconurl();

            ImageLoader.getInstance().displayImage(icourl,
                    viewHolder.item_redbag_avatar);


            viewHolder.item_redbag_fans.setText("粉丝:" + bean.getHb().getFollowsum());
            viewHolder.item_redbag_nick.setText(bean.getHb().getNickname() + "");

            /**标题是红包的标题*/
            viewHolder.item_redbag_title.setText(bean.getHb().getTitle() + "");
            viewHolder.item_redbag_addtime.setText(bean.getReceivetime() + "");
            viewHolder.item_redbag_readnum.setText(bean.getMoney() + "元");
            // Set on every bind, as rows share one style for the amount.
            viewHolder.item_redbag_readnum.setTextColor(Color.RED);

            // Up to three images are shown. A slot without an image is cleared (a null address),
            // so a red bag with fewer than three still draws.
            List<RedRecordBean2.RedBag.HBIMG> hbimg = bean.getHb().getHbimg();

            ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null,
                    viewHolder.item_redbag_img1);

            ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null,
                    viewHolder.item_redbag_img2);

            ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null,
                    viewHolder.item_redbag_img3);

            // A new listener is set on each bind, so a recycled row opens the red bag now at its
            // position, not the one it last showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethb(bean);
                }
            });

            return view;
        }

        /**
         * Holds the child views of one inflated row so getView does not search the layout again.
         */
        class ViewHolder {

            TextView item_redbag_fans;
            TextView item_redbag_nick;
            ImageView item_redbag_avatar;
            TextView item_redbag_title;
            TextView item_redbag_addtime;
            ImageView item_redbag_readnumicon;
            TextView item_redbag_readnum;
            ImageView item_redbag_img1;
            ImageView item_redbag_img2;
            ImageView item_redbag_img3;
            TextView hb_state;
        }
    }
    
    void gethb(final RedRecordBean2.RedBagBean bean) {
        // Offline, no loading dialog is shown and no request is made.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        // The dialog is closed in both callbacks, before any parsing.
        showLoading2("正在加载");
        String url = Constant.receiveHbUrl;
        RequestParams ps = new RequestParams();
        int id = UserUtil.getid(activity);
        ps.addBodyParameter("hid", bean.getHb_id() + "");
        ps.addBodyParameter("id", id + "");
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, ps,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgressDialog();

                        String returnstr = responseInfo.result;
                        Log.v(TAG, "gethb   returnstr  " + returnstr);
                        try {
                            JSONObject pobj = new JSONObject(returnstr);
                            // money, type, collecSum and rows are all required; a missing one
                            // throws JSONException, and then no detail screen opens and no message
                            // is shown.
                            boolean result = pobj.getBoolean("result");

                            double money = pobj.getDouble("money");
                            int type = pobj.getInt("type");
                            int collecSum = pobj.getInt("collecSum");
                            JSONArray rows = pobj.getJSONArray("rows");

                            List<GetHBUser> alluser = new ArrayList<>();
                            // Each grabber entry needs uid and money, while iconurl and username
                            // are optional and fall back to empty strings.
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject jobj = rows.getJSONObject(i);
                                int uid = jobj.getInt("uid");
                                double money2 = jobj.getDouble("money");
                                String iconurl = "";
                                if (jobj.has("iconurl")) {
                                    iconurl = jobj.getString("iconurl");
                                }
                                String usernick = "";

                                if (jobj.has("username")) {
                                    usernick = jobj.getString("username");
                                }

                                alluser.add(new GetHBUser(uid, money2, iconurl, usernick));
                            }
                            // The detail screen gets the totals from this reply, the grabber list,
                            // and the tapped row's bean.
                            Intent intent = new Intent();
                            intent.putExtra("money", money);
                            intent.putExtra("type", type);
                            intent.putExtra("collecSum", collecSum);
                            intent.putExtra("alluser", (Serializable) alluser);
                            intent.putExtra("bean", bean);
                            intent.setClass(activity, RedBagDetailActivity2.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                        // Any request failure shows a single load-failed toast and leaves the list
                        // as it was.
                        showToast("加载失败");
                    }
                });
    }

}
