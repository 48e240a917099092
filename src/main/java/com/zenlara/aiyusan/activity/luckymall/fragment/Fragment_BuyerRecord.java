/*
 * Shows the signed-in user's purchase records in a pull-to-refresh list and lets the user confirm
 * receipt of a shipped order with a comment. A first load or a refresh sets offset to 0 and calls
 * loaddata. It posts offset, limit and uid, parses the "data" array with Gson into UserBuy rows,
 * and either replaces or extends allrows, which Adapter renders. Rows in state 2 show a button
 * that opens popsend; its submit button calls send, and on success that row is switched to state 3
 * locally instead of reloading. The offset field is shared paging state: onLoadMore moves it
 * forward and every failed load moves it back.
 */
package com.zenlara.aiyusan.activity.luckymall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：
 * 用户订单界面碎片类
 */
public class Fragment_BuyerRecord extends BaseFragment {

    private static final String TAG = "Fragment_BuyerRecord";
    /**
     * Cached in onCreate and used later for network checks, inflaters, user id lookup and intents,
     * so it must be set before any load runs.
     */
    Activity activity;
    /**
     * Kept across onCreateView calls so the list, adapter and loaded rows survive the fragment's
     * view being recreated.
     */
    View rootview;
    /**
     * offset is the index of the first row requested; limit is both the page size sent and the
     * threshold for deciding whether more pages exist.
     */
    int offset = 0, limit = 10;
    Adapter adapter = new Adapter();
    XListView fra2_listview;
    PopupWindow mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and control setup happen only once; later calls reuse the same view tree.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        ViewGroup parent = (ViewGroup) rootview.getParent();
        // A View can have only one parent, so the cached root is detached from its previous
        // container before it is returned; re-adding it while still attached would throw
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;

    };

    /**
     * 初始化控件
     */
    @Override
    public void findviewWithId() {
        // Needs rootview to be inflated already, so this only works after onCreateView has run.
        fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        //取消上拉加载功能
        fra2_listview.setPullLoadEnable(false);
        //设置允许刷新功能
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Steps by limit, so pages line up: the third page asks for offset 20.
                offset += limit;
                loaddata();
            }
        });
        // The adapter reads the allrows field on every call, so it sees the list even after a
        // refresh swaps in a new instance.
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // Resetting to 0 makes the response replace allrows rather than append to it.
        offset = 0;
        loaddata();
    }

    /***
     * 加载数据
     */
    private void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            // 加载更多未发出：偏移量退回，并结束刷新/加载状态
            if (offset > 0) offset -= limit;
            // Called even without a request so the refresh or load-more spinner does not stay
            // visible.
            XListViewUtil.endload(fra2_listview);
            return;
        }

        String url = Constant.getOrderRecord;
        Log.v(TAG, "url  " + url);
        long uid = UserUtil.getid(activity);
        RequestParams params = new RequestParams();
        // All values are sent as string form fields built by concatenation.
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");
        params.addBodyParameter("uid", uid + "");
        params.addBodyParameter("type", "" + 0);
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "uid  " + uid);
        Log.e(TAG, "type   " + 1);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "getOrderRecord    " + responseInfo.result);
                String json = responseInfo.result;
                // Malformed JSON or a missing "data" key is caught below. The rows and the
                // pull-to-load state then stay as they were, and the offset steps back.
                try {
                    JSONObject jsonObject1 = new JSONObject(json);
                    JSONArray jsonArray = jsonObject1.getJSONArray("data");
                    Gson gs = new Gson();
                    List<UserBuy> list = gs.fromJson(jsonArray.toString(), new TypeToken<List<UserBuy>>() {
                    }.getType());
                    // offset here is read when the response arrives, not when the request was
                    // sent, so it reflects the field's current value.
                    if (offset == 0) {
                        //表示刷新的
                        allrows = list;//把以前的清空，再添加
                    } else {
                        allrows.addAll(list);//把以前的添加，再添加
                    }
                    // A short page marks the end. With limit 10, a page of 7 rows disables
                    // load-more. A full page of 10 enables it, even if the next page turns out to
                    // be empty.
                    if (list.size() < limit) {
                        fra2_listview.setPullLoadEnable(false);
                    } else {
                        fra2_listview.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Undoes the load-more increment so the failed page is requested again next
                    // time.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                // Same rollback as in the parse-error path, keeping offset pointing at the last
                // page that actually loaded.
                if (offset > 0) offset -= limit;
            }
        });
    }

    /**
     * 弹出确认收货弹框
     */
    void popsend(final long id) {
        // Closes any popup still open so only one confirmation window exists at a time.
        dissmisspopwindow();
        View pop_esupply = LayoutInflater.from(activity).inflate(R.layout.pop_luckcomment, null);
        mPopupWindow = new PopupWindow(pop_esupply, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Focus is needed for the EditText inside the popup to receive keyboard input.
        mPopupWindow.setFocusable(true);// 取得焦点
        mPopupWindow.setOutsideTouchable(false);// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 监听弹框的消息
            public void onDismiss() {

            }
        });
        final EditText et_kuaidi = (EditText) pop_esupply.findViewById(R.id.et_kuaidi);

        TextView pop_umcountselect_close = (TextView) pop_esupply.findViewById(R.id.pop_umcountselect_close);
        TextView pop_umcountselect_query = (TextView) pop_esupply.findViewById(R.id.pop_umcountselect_query);
        pop_umcountselect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        pop_umcountselect_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is trimmed to empty and rejected before any request is
                // made.
                String content = et_kuaidi.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入您的评论");
                    et_kuaidi.requestFocus();
                    return;
                }
                //确认收货
                send(id, content);
            }
        });
        // Set just before showing; per the outside-touch note above, the popup needs a background
        // for its touch handling to take effect.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * 取消弹框
     */
    private void dissmisspopwindow() {
        // mPopupWindow is null until popsend runs the first time.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 确认收货
     */
    void send(final long id, String content) {
        // Without a network the popup stays open so the user can retry with the same text.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.confirmGoods;
        Log.v(TAG, "url  " + url);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("type", 3 + "");
        params.addBodyParameter("receivecomment", content);
        Log.e(TAG, "id  " + id);
        Log.e(TAG, "type  " + 3);
        Log.e(TAG, "receivecomment  " + content);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "confirmGoods    " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject1 = new JSONObject(json);
                    // A response without a boolean "success" field throws and is only logged, so
                    // the user gets no toast in that case.
                    boolean success = jsonObject1.getBoolean("success");
                    if (success) {
                        dissmisspopwindow();
                        showToast("确认收货成功");
                        // Linear search by order id. Only the first matching row is changed, and
                        // the list is redrawn once, after which getView shows "已收货" and hides the
                        // button.
                        for (int i = 0; i < allrows.size(); i++) {
                            UserBuy alluser = allrows.get(i);
                            if (alluser.id == id) {
                                allrows.get(i).state = 3;
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    } else {
                        // The popup is left open on a rejected request, keeping the typed comment
                        // for another attempt.
                        showToast("确认收货失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                showToast("发货失败");
            }
        });
    }

    /**
     * Shared between loaddata, which fills or replaces it, send, which edits a row's state, and
     * Adapter, which renders it.
     */
    List<UserBuy> allrows = new ArrayList<UserBuy>();

    //购买记录
    class UserBuy {
        long id;
        long activityid;//活动id
        //状态 1用户购买待发货 2商家已发货待收货 3用户已收货
        int state;
        String addtime;//下单时间
        String sendtime;//发货时间
        double price;//商品单价
        List<GoodsImg> imgs;//图片数组
        String name;//商品名
        int buycount;//购买数
        String orderid;//购买编号
        String address;//用户选择的详细地址 包括省市区详细地址
        String buyername;//地址信息：购买者姓名
        String buyerphone;//地址信息：购买者手机号
        String buyremark;//地址信息：购买备注
        String expresscompany;//快递公司
        String expressno;//快递编号
    }

    /**
     * Gson maps each element of a row's "imgs" array into this type; only url is read, and only
     * from the first element.
     */
    class GoodsImg {
        int id;//图片id
        int aid;//活动id
        String url;//图片路径
    }


    class Adapter extends BaseAdapter {

        /**
         * Row count follows allrows directly, so notifyDataSetChanged must be called after every
         * change to it.
         */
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
            // Item views are inflated only when no recycled view is offered; a recycled view
            // brings its ViewHolder through the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_buyerrecord, null);
                //时间
                vh.item_fragment_purchasers_time = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_time);
                //编号
                vh.item_fragment_purchasers_orderid = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_orderid);
                //商品图片
                vh.item_fragment_purchasers_img = (ImageView) convertView.findViewById(R.id.item_fragment_purchasers_img);
                //商品名称
                vh.item_fragment_purchasers_name = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_name);
                //数量
                vh.item_fragment_purchasers_count = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_count);
                //实付款
                vh.item_fragment_purchasers_money = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_money);
                vh.item_fragment_purchasers_expresscompany = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_expresscompany);
                vh.item_fragment_purchasers_expressno = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_expressno);
                vh.item_fragment_purchasers_remark = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_remark);
                vh.item_fragment_purchasers_state = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_state);
                vh.item_fragment_purchasers_opera = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_opera);
                vh.to_goodsdetail = (LinearLayout) convertView.findViewById(R.id.to_goodsdetail);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final UserBuy alluser = allrows.get(position);
            // The listener is rebound on every call because a recycled view may still carry a
            // listener that captured another row.
            vh.to_goodsdetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商品详情界面
                    Intent it = new Intent();
                    // The long id is narrowed by parsing its text as an int, so an activity id
                    // outside the int range throws NumberFormatException when the row is tapped.
                    it.putExtra("aid", Integer.parseInt(alluser.activityid + ""));
                    it.setClass(activity, ActionDetailActivity.class);
                    startActivity(it);
                }
            });
            vh.item_fragment_purchasers_time.setText(alluser.addtime);
            vh.item_fragment_purchasers_orderid.setText(alluser.orderid);
            String img = "";
            // An order with an empty image array passes an empty string to the image loader
            // instead of a URL.
            if (alluser.imgs.size() > 0) {
                img = alluser.imgs.get(0).url;
            }
            ImageLoader.getInstance().displayImage(img, vh.item_fragment_purchasers_img);
            vh.item_fragment_purchasers_name.setText(alluser.name);
            vh.item_fragment_purchasers_count.setText(alluser.buycount + "");
            // The double is concatenated as Java prints it: 12.5 shows as "¥12.5元" and 12.0 as
            // "¥12.0元".
            vh.item_fragment_purchasers_money.setText("¥" + alluser.price + "元");
            String expresscompany = alluser.expresscompany;
            String expressno = alluser.expressno;
            // Only the company is checked; when it is empty both fields show the not-shipped text,
            // whatever expressno holds.
            if (TextUtils.isEmpty(expresscompany)) {
                vh.item_fragment_purchasers_expresscompany.setText("暂未发货");
                vh.item_fragment_purchasers_expressno.setText("暂未发货");
            } else {
                vh.item_fragment_purchasers_expresscompany.setText(expresscompany);
                vh.item_fragment_purchasers_expressno.setText(expressno);
            }
            if (TextUtils.isEmpty(alluser.buyremark)) {
                vh.item_fragment_purchasers_remark.setText("无");
            } else {
                vh.item_fragment_purchasers_remark.setText(alluser.buyremark);
            }
            int state = alluser.state;
            // State 1 hides the action button and state 3 hides it again. Only state 2 shows it,
            // because a recycled view may have left it visible.
            if (state == 1) {
                vh.item_fragment_purchasers_state.setText("待发货");
                vh.item_fragment_purchasers_opera.setVisibility(View.GONE);
            } else if (state == 2) {
                vh.item_fragment_purchasers_state.setText("待收货");
                vh.item_fragment_purchasers_opera.setVisibility(View.VISIBLE);
                vh.item_fragment_purchasers_opera.setText("确认收货");
                vh.item_fragment_purchasers_opera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认收货 添加评论
                        long id = alluser.id;
                        popsend(id);
                    }
                });
            } else if (state == 3) {
                vh.item_fragment_purchasers_state.setText("已收货");
                vh.item_fragment_purchasers_opera.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds each row's child views so a recycled item view does not have to look them up
         * again.
         */
        class ViewHolder {
            //时间
            TextView item_fragment_purchasers_time;
            //编号
            TextView item_fragment_purchasers_orderid;
            //商品图片
            ImageView item_fragment_purchasers_img;
            //商品名称
            TextView item_fragment_purchasers_name;
            //数量
            TextView item_fragment_purchasers_count;
            //实付款
            TextView item_fragment_purchasers_money;
            TextView item_fragment_purchasers_expresscompany;
            TextView item_fragment_purchasers_expressno;
            TextView item_fragment_purchasers_remark;
            TextView item_fragment_purchasers_state;
            TextView item_fragment_purchasers_opera;
            LinearLayout to_goodsdetail;
        }
    }

    /**
     * Left empty; clicks in this fragment go through the listeners set on each view.
     */
    @Override
    public void onClick(View v) {

    }
}
