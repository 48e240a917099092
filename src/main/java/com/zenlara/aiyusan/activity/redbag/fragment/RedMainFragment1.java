/*
 * Shows a pull-to-refresh list of red bags fetched page by page from the give-record endpoint, and
 * opens a bag's detail screen when a row is tapped. loaddata posts offset, limit, state and the
 * stored location, drops rows whose type is 1, and either replaces or extends allrows, which the
 * inner Adapter reads directly. The bags with state 0 are paged first; once a state 0 page comes
 * back short, the same call switches state to 1 and restarts at offset 0, appending those rows
 * after the state 0 ones. Tapping a row calls gethb, which posts the bag id with the user id and
 * passes the parsed money, counts and receiver list to RedBagDetailActivity.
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
import com.zenlara.aiyusan.model.RedMainBean.RedBag;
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

/**
 * 赠送记录的rv
 */

public class RedMainFragment1 extends BaseFragment {
    private static final String TAG = "RedMainFragment1";
    /**
     * Inflated once and kept across view re-creation, so the list and its loaded rows survive when
     * the fragment's view is rebuilt.
     */
    View rootview;
    /**
     * offset is a row offset. Load-more adds limit to it, and both refresh and the switch to state 1
     * reset it to 0. state selects which record list is being paged: 0 first, then 1.
     */
    int offset = 0;
    /**
     * Page size; also the row count that marks a full page and so enables load-more.
     */
    int limit = 10;
    int state=0;

    int type = 0;
    XListView xlistview;
    Activity activity;
    /**
     * Rows currently shown, after filtering; refresh replaces the reference, every other load
     * appends to it.
     */
    List<RedBag> allrows = new ArrayList<>();
    /**
     * Created with the fragment and bound in initListener; it reads the allrows field on every
     * call, so reassigning allrows is still seen after notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();

    /**
     * Keeps the host activity as the context for network checks, location lookups, intents and
     * item inflation.
     */
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initializes; later calls reuse the cached view and its
        // loaded rows.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }

        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    /**
     * Must run before initListener, which uses xlistview.
     */
    public void findviewWithId() {

        xlistview = (XListView) rootview.findViewById(R.id.xlistview);

    }

    /**
     * 初始化事件
     */
    public void initListener() {

        // Load-more stays off until a response returns a full page of limit rows.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh always goes back to the state 0 list and its first page, which later
                // replaces allrows.
                state=0;
                offset = 0;
                loaddata();

            }

            @Override
            public void onLoadMore() {
                // The offset is advanced before the request; the failure paths subtract limit
                // again so the page is not skipped.
                offset += limit;
                loaddata();
            }
        });

        xlistview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initdata() {
        state = 0;
        offset = 0;
        loaddata();
    }

    /**
     * Sends one page request for the current state and offset; the response handler decides
     * whether to replace, append, or chain into the state 1 list.
     */
    void loaddata() {
        String locationProvince = UserUtil.getLocationProvince(activity);
        String locationCity = UserUtil.getLocationCity(activity);
        String locationDistrict = UserUtil.getLocationDistrict(activity);

        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.giveHbRecordUrl;
        // Concatenating with "" turns a null location value into the text "null" rather than
        // leaving the parameter out.
        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");
        params.addBodyParameter("state", state + "");
        params.addBodyParameter("provice", locationProvince + "");
        params.addBodyParameter("city", locationCity + "");
        params.addBodyParameter("district", locationDistrict + "");
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "state  " + state);
        Log.e(TAG, "provice  " + locationProvince);
        Log.e(TAG, "city  " + locationCity);
        Log.e(TAG, "district  " + locationDistrict);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    Gson gson = new Gson();
                    RedMainBean fromJson = gson.fromJson(jsonObject.toString(), RedMainBean.class);
                    List<RedBag> rows = fromJson.getRows();
                    // Uses the unfiltered count, so filtered type 1 rows don't hide a full page:
                    // 10 rows with 2 of type 1 still enables load-more and adds 8 rows.
                    if (rows.size() == limit)
                        xlistview.setPullLoadEnable(true);
                    else xlistview.setPullLoadEnable(false);

                    // 跳过 type 为 1 的红包
                    List<RedBag> list = new ArrayList<>();
                    for (int i = 0; i <rows.size() ; i++) {
                        if (rows.get(i).getType()!=1){
                            list.add(rows.get(i));
                        }
                    }

                    // At offset 0 a state 0 page replaces the list, as after a refresh, while a
                    // state 1 first page is appended after the state 0 rows already shown.
                    if (offset == 0) {
                        if (state ==1){
                            allrows.addAll(list);
                        }else {
                            allrows = list;
                        }
                    } else {
                        allrows.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    // state 0 的数据已取完时，接着从头加载 state 1 的数据
                    if (state == 0&&rows.size()<limit){
                        state=1;
                        offset=0;
                        // This nested request runs with state 1, so the chain goes at most one
                        // step deep; for example 7 state 0 rows lead to one state 1 request at
                        // offset 0 whose rows follow them.
                        loaddata();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rolls back the load-more step when the body is not valid JSON, as the
                    // failure path does.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
                // At offset 0 nothing is rolled back, so a failed first page is retried from the
                // start by the next pull.
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });
    }

    /**
     * Posts the bag id and the stored user id; a successful, fully parsed reply opens the detail
     * screen, and any JSONException leaves the user on the list.
     */
    void gethb(final RedBag bean) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.receiveHbUrl;
        RequestParams params = new RequestParams();
        int id=UserUtil.getid(activity);
        // hid: 红包ID, id: 用户id
        Log.e(TAG, "hid  " + bean.getId());
        Log.e(TAG, "id  " + id);
        params.addBodyParameter("hid", bean.getId() + "");
        params.addBodyParameter("id", id + "");
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "gethb   returnstr  " + returnstr);

                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // The value is ignored, but getBoolean throws JSONException when result is
                    // missing or not boolean, which stops the detail screen from opening.
                    jsonObject.getBoolean("result");
                    double money = jsonObject.getDouble("money");
                    int type = jsonObject.getInt("type");
                    int collecSum = jsonObject.getInt("collecSum");
                    JSONArray rows = jsonObject.getJSONArray("rows");


                    List<GetHBUser> list = new ArrayList<>();
                    for (int i = 0; i <rows.length() ; i++) {
                        JSONObject o1 = rows.getJSONObject(i);
                        int uid = o1.getInt("uid");
                        double money1 = o1.getDouble("money");

                        // iconurl and username may be absent from a receiver entry and fall back
                        // to empty strings; uid and money are required, and a missing one throws
                        // and aborts the parse.
                        String image_url ="";
                        if (o1.has("iconurl"))
                             image_url = o1.getString("iconurl");

                        String username ="";
                        if (o1.has("username"))
                            username = o1.getString("username");

                        GetHBUser getHBUser = new GetHBUser(uid,money1, image_url, username);
                        list.add(getHBUser);
                    }

                    // The detail screen gets the reply's money, type and collecSum, the receiver
                    // list and the tapped bag.
                    Intent intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("type", type);
                    intent.putExtra("collecSum", collecSum);
                    // The cast picks the Serializable overload of putExtra; ArrayList is
                    // Serializable, so the list can travel in the intent.
                    intent.putExtra("alluser", (Serializable)list);
                    intent.putExtra("bean", bean);
                    intent.setClass(activity, RedBagDetailActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
                showToast("加载失败");
            }
        });
    }


    /**
     * Binds allrows to item_redbag rows, one per bag, with a tap on any row starting gethb for
     * that bag.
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

        /**
         * Reuses convertView through the ViewHolder kept in its tag, so the child lookups happen
         * only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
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


            final RedBag bean = allrows.get(position);


            // The bag's own state, unrelated to the fragment's paging state; 1 shows the grey
            // finished label, any other value the red grab label.
            int state = bean.getState();
            bean.getType();

            // Both branches set text and background because a recycled row still carries the
            // previous bag's values.
            if (state == 1) {
                viewHolder.hb_state.setText("已抢完");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bghui);
            } else {
                viewHolder.hb_state.setText("去抢红包");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bgred);
            }

            String iconurl = bean.getIconurl();
            ImageLoader.getInstance().displayImage(iconurl, viewHolder.item_redbag_avatar);
            viewHolder.item_redbag_fans.setText("粉丝:" + bean.getFollowsum());
            viewHolder.item_redbag_nick.setText(bean.getNickname() + "");
            viewHolder.item_redbag_title.setText(bean.getTitle() + "");

            viewHolder.item_redbag_addtime.setText(bean.getAddtime() + "");
            viewHolder.item_redbag_readnum.setText(bean.getReadsum() + "");
            List<RedBag.HBIMG> hbimg = bean.getHbimg();
            // Up to three images are shown. A slot without an image is cleared (a null address),
            // so a bag with fewer than three still draws.
            ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null, viewHolder.item_redbag_img1);
            ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null, viewHolder.item_redbag_img2);
            ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null, viewHolder.item_redbag_img3);
            // The listener is replaced on every bind so a recycled row opens the bag now at this
            // position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethb(bean);
                }
            });
            return convertView;

        }

        /**
         * Holds the child views of one inflated row, found once and stored as the row's tag.
         */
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
            TextView hb_state;


        }

    }

}
