/*
 * Shows a paged, pull-to-refresh list of red packets for the logged-in user and lets a row tap
 * claim one. loaddata posts offset, limit and user id, sends the reply's top-level money value to
 * MyRecordActivity, drops rows of type 1 and either replaces or extends allrows, which the inner
 * Adapter reads. offset is the state shared by refresh, load-more and the callbacks: refresh
 * resets it to 0, load-more adds limit, and any failed load takes one page back. gethb posts the
 * packet and user ids and opens a detail screen with the claim result and the list of claimers.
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
import com.zenlara.aiyusan.activity.redbag.MyRecordActivity;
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

public class Fragment_RedRecord1 extends BaseFragment {
    private static final String TAG = "Fragment_RedRecord1";
    Activity activity;
    View rootview;
    XListView fra2_listview;
    /**
     * Index of the first row requested. It starts at 0 and only moves by limit or resets to 0, so
     * it is always a multiple of limit and never negative.
     */
    int offset = 0;
    int limit = 10;
    /**
     * The adapter reads the allrows field on every call, so pointing allrows at a new list on
     * refresh is enough for it to see the new rows.
     */
    Adapter adapter = new Adapter();
    List<RedMainBean.RedBag> allrows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for network checks, the user id, inflating rows and starting activities in the
        // callbacks.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance, so listeners and the
        // adapter are not attached again when the pager recreates the view.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A cached view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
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
        // Load-more stays off until a reply brings a full page.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh always starts again from the first page, so the reply replaces the list.
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // With limit 10 the pages start at offsets 0, 10, 20.
                offset = offset + limit;
                loaddata();
            }
        });
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // The first load starts at offset 0, so its rows replace allrows.
        offset = 0;
        loaddata();
    }
    private void loaddata(){
        if(!BaseUtils.isNetWork(activity)){
            showToast("请检查您的网络");
            // endload runs on every exit of a load: no network, success or failure.
            XListViewUtil.endload(fra2_listview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String requesturl = Constant.getUserGiveHbRecordUrl;
        Log.v(TAG,"url  "+requesturl);
        long fid = UserUtil.getid(activity);
        RequestParams params = new RequestParams();
        // The server receives the page window as strings, for example offset 20 and limit 10 for
        // the third page.
        params.addBodyParameter("offset", offset+"");
        params.addBodyParameter("limit", limit+"");
        params.addBodyParameter("id", fid+"");
        Xutils.loadData(HttpRequest.HttpMethod.POST, requesturl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The list's loading state is ended before parsing, so a bad reply cannot leave it
                // in the loading state.
                XListViewUtil.endload(fra2_listview);
                String returnstr = responseInfo.result;
                Log.v(TAG,"返回的数据  "+returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    // The sum is read from the top level of the reply and sent to MyRecordActivity
                    // through a static setter, so every page load, including load-more, sends it
                    // again.
                    double money = jo.getDouble("money");
                    MyRecordActivity.setvalue1(money);
                    // The same reply is parsed a second time with Gson to get the typed rows.
                    RedMainBean bean = new Gson().fromJson(jo.toString(), RedMainBean.class);

                    List<RedMainBean.RedBag> rows = bean.getRows();
                    // Fullness is judged on the raw row count before filtering, so 10 rows with 3
                    // of type 1 still enable load-more while only 7 are shown.
                    if(rows.size()==limit){
                        fra2_listview.setPullLoadEnable(true);
                    }else{
                        fra2_listview.setPullLoadEnable(false);
                    }

                    List<RedMainBean.RedBag> getrows = new ArrayList<>();
                    for (int i = 0; i < rows.size(); i++) {
                        // Rows of type 1 are left out of the list.
                        if(rows.get(i).getType() != 1){
                            getrows.add(rows.get(i));
                        }
                    }

                    // Offset 0 replaces the list and any later offset appends: after refresh with
                    // 8 kept rows and load-more at offset 10 keeping 6, the list holds 14.
                    if(offset==0){
                        allrows = getrows;
                    }else{
                        allrows.addAll(getrows);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply gives its page back, for example offset 20 returns to 10,
                    // and the list is left unchanged.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                // A request failure gives its page back the same way; offset 0 stays at 0.
                if (offset > 0) offset -= limit;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds each entry of allrows to a row that shows a claim-state label, poster details, up to
     * three images and a tap action that claims the packet.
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse the holder and have every field reset below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_redbag, null);
                viewHolder.item_redbag_avatar = (ImageView) convertView.findViewById(R.id.item_redbag_avatar);
                viewHolder.item_redbag_fans = (TextView) convertView.findViewById(R.id.item_redbag_fans);
                viewHolder.item_redbag_nick = (TextView) convertView.findViewById(R.id.item_redbag_nick);
                viewHolder.item_redbag_title = (TextView) convertView.findViewById(R.id.item_redbag_title);
                viewHolder.item_redbag_img1 = (ImageView) convertView.findViewById(R.id.item_redbag_img1);
                viewHolder.item_redbag_img2 = (ImageView) convertView.findViewById(R.id.item_redbag_img2);
                viewHolder.item_redbag_img3 = (ImageView) convertView.findViewById(R.id.item_redbag_img3);
                viewHolder.item_redbag_addtime = (TextView) convertView.findViewById(R.id.item_redbag_addtime);
                viewHolder.item_redbag_readnum = (TextView) convertView.findViewById(R.id.item_redbag_readnum);
                viewHolder.hb_state = (TextView) convertView.findViewById(R.id.hb_state);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener can capture the entry for this position.
            final RedMainBean.RedBag bean = allrows.get(position);

            int state = bean.getState();
            int type = bean.getType();
            // State 1 shows the finished label on the grey background; any other state shows the
            // claim label on the red one.
            if(state == 1){
                viewHolder.hb_state.setText("已抢完");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bghui);
            }else{
                viewHolder.hb_state.setText("去抢红包");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bgred);
            }
            String iconurl = bean.getIconurl();
            ImageLoader.getInstance().displayImage(iconurl, viewHolder.item_redbag_avatar);
            viewHolder.item_redbag_fans.setText("粉丝:"+bean.getFollowsum());
            // Concatenating with an empty string hands setText a string for every field.
            viewHolder.item_redbag_nick.setText(""+bean.getNickname());
            viewHolder.item_redbag_title.setText(""+bean.getTitle());
            viewHolder.item_redbag_addtime.setText(""+bean.getAddtime());
            viewHolder.item_redbag_readnum.setText(""+bean.getReadsum());

            // Up to three images are shown. A slot without an image is cleared (a null address),
            // so a packet with fewer than three still draws.
            List<RedMainBean.RedBag.HBIMG> hbimg = bean.getHbimg();
            ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null, viewHolder.item_redbag_img1);
            ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null, viewHolder.item_redbag_img2);
            ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null, viewHolder.item_redbag_img3);


            //去抢红包
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethb(bean);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_redbag_avatar, item_redbag_img1, item_redbag_img2, item_redbag_img3;
            TextView item_redbag_fans, item_redbag_nick, item_redbag_title, item_redbag_addtime, item_redbag_readnum, hb_state;
        }
    }
    //抢红包
    void gethb(final RedMainBean.RedBag bean) {
        if(!BaseUtils.isNetWork(activity)){
            showToast("请检查您的网络");
            return;
        }
        // Closed at the start of both callbacks.
        showLoading2("正在加载");
        String requesturl = Constant.receiveHbUrl;
        RequestParams params = new RequestParams();
        int id = UserUtil.getid(activity);
        // hid names the packet and id names the user.
        params.addBodyParameter("hid", bean.getId()+"");
        params.addBodyParameter("id", id+"");
        Xutils.loadData(HttpRequest.HttpMethod.POST, requesturl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "gethb   returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    // The top-level fields are all required: if any is missing the whole reply is
                    // dropped in the catch and no screen opens.
                    boolean result = jo.getBoolean("result");
                    double money = jo.getDouble("money");

                    int type = jo.getInt("type");
                    int collecSum = jo.getInt("collecSum");
                    JSONArray rowsarr = jo.getJSONArray("rows");
                    List<GetHBUser> alluser = new ArrayList<>();
                    for (int i = 0; i < rowsarr.length(); i++) {
                        JSONObject jo1 = rowsarr.getJSONObject(i);
                        int uid = jo1.getInt("uid");
                        double money1 = jo1.getDouble("money");
                        // A claimer without iconurl or username gets an empty string, while uid
                        // and money are required for every claimer.
                        String iconurl = "";
                        if(jo1.has("iconurl")){
                            iconurl = jo1.getString("iconurl");
                        }
                        String username = "";
                        if(jo1.has("username")){
                            username = jo1.getString("username");
                        }
                        GetHBUser user = new GetHBUser(uid, money1, iconurl, username);
                        alluser.add(user);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("money",money);
                    intent.putExtra("type",type);
                    intent.putExtra("collecSum",collecSum);
                    // The list is an ArrayList, which is Serializable, so the cast selects the
                    // Serializable putExtra overload.
                    intent.putExtra("alluser", (Serializable)alluser);
                    intent.putExtra("bean", bean);
                    intent.setClass(activity, RedBagDetailActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    // The dialog is already closed here and the user sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request closes the dialog and shows a generic load-failure toast.
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }
}
