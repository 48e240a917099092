/*
 * Shows the signed-in user's lucky-mall winning orders in a pull-to-refresh list and lets the user
 * act on each order according to its state. initdata and the list's refresh and load-more
 * callbacks set offset and call loaddata. loaddata posts offset, limit and uid, turns the
 * response's "data" array into UserBuy rows with Gson, and either replaces or extends allrows
 * before the shared adapter redraws. A row in state 0 opens popsend, whose form send posts. A row
 * in state 2 opens popreceive, whose comment receive posts. When either submit returns a true
 * "result", the matching row in allrows is patched in place, and only one popup is held at a time
 * in mPopupWindow.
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
import com.zenlara.aiyusan.util.CheckUtil;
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
 * List fragment for winning orders; all paging, popup and row state lives in the fields below and
 * is read by the inner adapter and the request callbacks.
 */
public class Fragment_LuckOrder extends BaseFragment {
    private static final String TAG = "Fragment_LuckOrder";

    /**
     * Captured in onCreate and used as the Context for network checks, uid lookup, row inflation
     * and the detail-screen intent.
     */
    Activity activity;
    XListView fra2_listview;
    /**
     * The popup currently shown, if any; popsend and popreceive dismiss it before creating a
     * replacement, and the reference is kept after dismissal.
     */
    PopupWindow mPopupWindow;

    View rootview;
    /**
     * offset is the index of the first row to request and limit is the page size, so successive
     * pages ask for 0, 10, 20 and so on.
     */
    int offset = 0;
    int limit = 10;
    Adapter adapter = new Adapter();
    /**
     * Every row loaded so far; the adapter reads this field on each call, so reassigning it on a
     * first page is picked up by the next redraw.
     */
    List<UserBuy> allrows = new ArrayList<UserBuy>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initview runs only on the first inflation and later
        // calls reuse the same list and adapter.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A cached view may still be attached to the container from an earlier onCreateView;
        // detaching it first avoids the framework's "child already has a parent" error when it is
        // added again.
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
        // Load-more starts off and is switched on only after a page comes back with a full limit
        // of rows.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page, and the response then replaces allrows
                // instead of appending to it.
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Advances by one page before the request, for example offset 10 becomes 20; the
                // failure paths in loaddata step it back so the same page is asked for again.
                offset += limit;
                loaddata();
            }
        });
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        offset = 0;
        loaddata();
    }

    /**
     * Requests one page at the current offset and merges it into allrows. A missing network, a
     * failed request and an unparseable reply all stop the list's pull indicator and undo a
     * load-more offset step, so offset only moves forward once a page has arrived.
     */
    private void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            // 加载更多未发出：偏移量退回，并结束刷新/加载状态
            if (offset > 0) offset -= limit;
            // Called even though no request is sent, so a pull the user just started does not keep
            // spinning.
            XListViewUtil.endload(fra2_listview);
            return;
        }
        String url = Constant.luckmyorder;
        Log.v(TAG, "url  " + url);
        // The signed-in user's id scopes the order list to that user.
        long uid = UserUtil.getid(activity);

        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", "" + offset);
        params.addBodyParameter("limit", "" + limit);
        params.addBodyParameter("uid", "" + uid);
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "uid  " + uid);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Ends the pull indicator before parsing, so it stops even if the reply fails to
                // parse.
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "luckmyorder    " + arg0.result);
                String result = arg0.result;

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getJSONArray throws when "data" is missing or not an array, which lands in
                    // the catch below and rolls the offset back.
                    JSONArray data = jsonObject.getJSONArray("data");

                    Gson gson = new Gson();
                    List<UserBuy> list = gson.fromJson(data.toString(), new TypeToken<List<UserBuy>>() {
                    }.getType());
                    // offset 0 marks the initial load or a refresh, so the new page replaces
                    // everything; any other offset appends. For example, with rows 0 to 9 already
                    // shown, offset 10 appends rows 10 to 19.
                    if (offset == 0) {
                        allrows = list;
                    } else {
                        allrows.addAll(list);
                    }
                    // A short page means the end was reached. With limit 10, a reply of 7 rows
                    // turns load-more off, while exactly 10 leaves it on, and a later empty page
                    // then turns it off.
                    if (list.size() < limit) {
                        fra2_listview.setPullLoadEnable(false);
                    } else {
                        fra2_listview.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Undoes the load-more step so the next pull retries the page that failed to
                    // parse; at offset 0 nothing is undone.
                    if (offset > 0) offset -= limit;
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                XListViewUtil.endload(fra2_listview);
                // Transport failure gets the same rollback as a parse failure.
                if (offset > 0) offset -= limit;
            }
        });
    }

    /**
     * Binds one allrows entry per row and chooses the row's action button from orderstate.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allrows.size();
        }

        @Override
        public Object getItem(int i) {
            return allrows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated row and kept in the tag; recycled rows
            // reuse that holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_fragment_luckorder, null);
                viewHolder.item_fragment_purchasers_img = (ImageView) view.findViewById(R.id.item_fragment_purchasers_img);
                viewHolder.item_fragment_purchasers_name = (TextView) view.findViewById(R.id.item_fragment_purchasers_name);
                viewHolder.item_fragment_purchasers_expresscompany = (TextView) view.findViewById(R.id.item_fragment_purchasers_expresscompany);
                viewHolder.item_fragment_purchasers_expressno = (TextView) view.findViewById(R.id.item_fragment_purchasers_expressno);
                viewHolder.item_fragment_purchasers_state = (TextView) view.findViewById(R.id.item_fragment_purchasers_state);
                viewHolder.item_fragment_purchasers_opera = (TextView) view.findViewById(R.id.item_fragment_purchasers_opera);
                viewHolder.item_fragment_luckorder_luckno = (TextView) view.findViewById(R.id.item_fragment_luckorder_luckno);
                viewHolder.item_fragment_luckorder_count = (TextView) view.findViewById(R.id.item_fragment_luckorder_count);
                viewHolder.item_fragment_luckorder_recname = (TextView) view.findViewById(R.id.item_fragment_luckorder_recname);
                viewHolder.item_fragment_luckorder_recphone = (TextView) view.findViewById(R.id.item_fragment_luckorder_recphone);
                viewHolder.item_fragment_luckorder_recaddr = (TextView) view.findViewById(R.id.item_fragment_luckorder_recaddr);
                viewHolder.item_fragment_luckorder_time = (TextView) view.findViewById(R.id.item_fragment_luckorder_time);

                viewHolder.to_goodsdetail = (LinearLayout) view.findViewById(R.id.to_goodsdetail);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Held final so the click listeners below capture this position's order; they are set
            // again on every bind, so a recycled view never keeps a previous row's listener.
            final UserBuy userBuy = allrows.get(i);

            viewHolder.to_goodsdetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商品详情界面
                    Intent it = new Intent();
                    // The long activityid is turned into an int extra named "aid" by way of its
                    // decimal string.
                    it.putExtra("aid", Integer.parseInt(userBuy.activityid + ""));
                    it.setClass(activity, ActionDetailActivity.class);
                    startActivity(it);
                }
            });

            String url = "";
            // Only the row's first image is shown; with an empty imgs list no url is taken from
            // it.
            if (userBuy.imgs.size() > 0) {
                url = userBuy.imgs.get(0).url;
            }
            ImageLoader.getInstance().displayImage(url, viewHolder.item_fragment_purchasers_img);

            viewHolder.item_fragment_luckorder_count.setText("" + userBuy.joinsum);
            viewHolder.item_fragment_purchasers_name.setText(userBuy.name);
            // The order's own id is what the luck-number field displays.
            viewHolder.item_fragment_luckorder_luckno.setText("" + userBuy.id);
            viewHolder.item_fragment_luckorder_time.setText("" + userBuy.wintime);


            String expresscompany = userBuy.expresscompany;
            String expressno = userBuy.expressno;
            // Shipping is judged only by the company field; once a company is present, the
            // tracking number is shown as received, even when it is empty.
            if (TextUtils.isEmpty(expresscompany)) {
                viewHolder.item_fragment_purchasers_expresscompany.setText("暂未发货");
                viewHolder.item_fragment_purchasers_expressno.setText("暂未发货");
            } else {
                viewHolder.item_fragment_purchasers_expresscompany.setText(expresscompany);
                viewHolder.item_fragment_purchasers_expressno.setText(expressno);
            }

            String receivename = userBuy.receivename;
            String receivephone = userBuy.receivephone;
            String receiveaddr = userBuy.receiveaddr;
            // The receiver block is judged only by the name; once a name exists, phone and address
            // are shown as they are.
            if (TextUtils.isEmpty(receivename)) {
                viewHolder.item_fragment_luckorder_recname.setText("暂未填写");
                viewHolder.item_fragment_luckorder_recphone.setText("暂未填写");
                viewHolder.item_fragment_luckorder_recaddr.setText("暂未填写");
            } else {
                viewHolder.item_fragment_luckorder_recname.setText(receivename);
                viewHolder.item_fragment_luckorder_recphone.setText(receivephone);
                viewHolder.item_fragment_luckorder_recaddr.setText(receiveaddr);
            }

            // Per UserBuy's state comment, states 0 and 2 show the operation button with their own
            // listener, while 1 and 3 hide it.
            int orderstate = userBuy.orderstate;

            // The button opens the receiver form for this order's id.
            if (orderstate == 0) {//填写收货信息
                viewHolder.item_fragment_purchasers_state.setText("请填写收货信息");
                viewHolder.item_fragment_purchasers_opera.setVisibility(View.VISIBLE);
                viewHolder.item_fragment_purchasers_opera.setText("填写收货信息");
                viewHolder.item_fragment_purchasers_opera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = userBuy.id;
                        popsend(id);
                    }
                });
            } else if (orderstate == 1) {//待发货
                viewHolder.item_fragment_purchasers_state.setText("待发货");
                viewHolder.item_fragment_purchasers_opera.setVisibility(View.GONE);

            } else if (orderstate == 2) {//待收货
                viewHolder.item_fragment_purchasers_state.setText("待收货");
                viewHolder.item_fragment_purchasers_opera.setVisibility(View.VISIBLE);
                viewHolder.item_fragment_purchasers_opera.setText("确认收货");
                viewHolder.item_fragment_purchasers_opera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = userBuy.id;
                        popreceive(id);
                    }
                });
            } else if (orderstate == 3) {//已收货
                viewHolder.item_fragment_purchasers_state.setText("已收货");
                viewHolder.item_fragment_purchasers_opera.setVisibility(View.GONE);
            }


            return view;
        }


        /**
         * Child views of one inflated row, filled once in getView and reused through the view's
         * tag.
         */
        class ViewHolder {
            ImageView item_fragment_purchasers_img;
            TextView item_fragment_purchasers_name;
            TextView item_fragment_purchasers_expresscompany;
            TextView item_fragment_purchasers_expressno;
            TextView item_fragment_purchasers_state;
            TextView item_fragment_purchasers_opera;
            TextView item_fragment_luckorder_luckno;
            TextView item_fragment_luckorder_count;
            TextView item_fragment_luckorder_recname;
            TextView item_fragment_luckorder_recphone;
            TextView item_fragment_luckorder_recaddr;
            TextView item_fragment_luckorder_time;


            LinearLayout to_goodsdetail;


        }
    }

    /**
     * Replaces any open popup with a full-screen form for receiver name, phone and address. It
     * checks, in order, for a name, a phone, a phone that passes CheckUtil.isMobileNO and an
     * address, focuses the first field that fails and stops there. Only a form that passes every
     * check reaches send, and the popup stays open until send succeeds.
     */
    void popsend(final long id) {
        dissmisspopwindow();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_receiveinfo, null);
        //初始化弹出框
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup's text fields take keyboard input; outside touches are not set
        // to close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        final EditText pop_receiveinfo_1 = (EditText) contentView.findViewById(R.id.pop_receiveinfo_1);
        final EditText pop_receiveinfo_2 = (EditText) contentView.findViewById(R.id.pop_receiveinfo_2);
        final EditText pop_receiveinfo_3 = (EditText) contentView.findViewById(R.id.pop_receiveinfo_3);
        TextView pop_umcountselect_close = (TextView) contentView.findViewById(R.id.pop_umcountselect_close);
        TextView pop_umcountselect_query = (TextView) contentView.findViewById(R.id.pop_umcountselect_query);


        pop_umcountselect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });
        pop_umcountselect_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String receivename = pop_receiveinfo_1.getText().toString().trim();
                String receivephone = pop_receiveinfo_2.getText().toString().trim();
                String receiveaddr = pop_receiveinfo_3.getText().toString().trim();

                if (TextUtils.isEmpty(receivename)) {
                    showToast("请输入收货姓名");
                    pop_receiveinfo_1.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(receivephone)) {
                    showToast("请输入收货电话");
                    pop_receiveinfo_2.requestFocus();
                    return;
                }
                // An entered phone must also pass the mobile-number check, not merely be
                // non-empty.
                if (!CheckUtil.isMobileNO(receivephone)) {
                    showToast("请输入正确的手机号码");
                    pop_receiveinfo_2.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(receiveaddr)) {
                    showToast("请输入收货地址");
                    pop_receiveinfo_3.requestFocus();
                    return;
                }
                send(id, receivename, receivephone, receiveaddr);
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Anchored to the fragment's root view and centred; at full-screen size it covers the
        // list.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing before the first popup is created; afterwards it dismisses whichever popup was
     * shown last.
     */
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Posts the receiver details for one order. Without a network it only shows a toast, so the
     * popup stays open for another try.
     */
    void send(final long id, final String receivename, final String receivephone, final String receiveaddr) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.luckmyorderinputrecinfo;
        Log.v(TAG, "url  " + url);

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("receivename", "" + receivename);
        params.addBodyParameter("receivephone", "" + receivephone);
        params.addBodyParameter("receiveaddr", "" + receiveaddr);


        Log.e(TAG, "id  " + id);


        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Also stops any pull indicator the list is showing, even though this request is
                // not a list load.
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "luckmyorderinputrecinfo    " + arg0.result);
                String result = arg0.result;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-boolean "result" throws into the catch below, which only
                    // logs, leaving the popup open and showing no toast.
                    Boolean re = jsonObject.getBoolean("result");
                    // When the server reports false, the popup is left open so the same input can
                    // be submitted again.
                    if (re) {
                        //刷新ui
                        dissmisspopwindow();
                        showToast("提交成功");

                        // The local row is updated in place instead of reloading the page. It is
                        // matched by id, its state is set to 1 (awaiting shipment) and the submitted values are
                        // copied, so the list matches the server without a refetch.
                        for (int i = 0; i < allrows.size(); i++) {
                            if (allrows.get(i).id == id) {
                                allrows.get(i).orderstate = 1;
                                allrows.get(i).receivename = receivename;
                                allrows.get(i).receivephone = receivephone;
                                allrows.get(i).receiveaddr = receiveaddr;
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }


                    } else {
                        showToast("提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                XListViewUtil.endload(fra2_listview);
                showToast("提交失败");
            }
        });
    }

    /**
     * Same popup structure as popsend, with one comment field; an empty comment is refused and the
     * field is focused, otherwise receive is called with the order id.
     */
    void popreceive(final long id) {
        dissmisspopwindow();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_luckcomment, null);
        //初始化弹出框
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        final EditText et_kuaidi = (EditText) contentView.findViewById(R.id.et_kuaidi);
        TextView pop_umcountselect_close = (TextView) contentView.findViewById(R.id.pop_umcountselect_close);
        TextView pop_umcountselect_query = (TextView) contentView.findViewById(R.id.pop_umcountselect_query);


        pop_umcountselect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });
        pop_umcountselect_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String confirmcomment = et_kuaidi.getText().toString().trim();
                if (TextUtils.isEmpty(confirmcomment)) {
                    showToast("请输入您的评论");

                    et_kuaidi.requestFocus();
                    return;
                }

                receive(id, confirmcomment);
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Posts the confirm-receipt comment for one order. As in send, a missing network shows a toast
     * and leaves the popup open, and only a true "result" closes it.
     */
    void receive(final long id, final String confirmcomment) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.luckmyorderconfirmreceive;
        Log.v(TAG, "url  " + url);

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("confirmcomment", "" + confirmcomment);
        Log.e(TAG, "id  " + id);


        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "luckmyorderconfirmreceive    " + arg0.result);
                String result = arg0.result;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean re = jsonObject.getBoolean("result");
                    if (re) {
                        //刷新ui
                        dissmisspopwindow();
                        showToast("提交成功");

                        // The matching row is found by id and moved to state 3, which hides its
                        // button on the redraw; the stored comment field is not set.
                        for (int i = 0; i < allrows.size(); i++) {
                            if (allrows.get(i).id == id) {
                                allrows.get(i).orderstate = 3;
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }


                    } else {
                        showToast("提交失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                XListViewUtil.endload(fra2_listview);
                showToast("提交失败");
            }
        });
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Gson fills these fields from the JSON keys of the same name; a key absent from the reply
     * leaves the field at its default, 0 or null. id is compared with the long order id in send
     * and receive.
     */
    class UserBuy {
        int id;
        int uid;
        long activityid;
        int joinsum;
        String name;
        String wintime;
        List<GoodsImg> imgs;

        String expresscompany;
        String expressno;

        int orderstate;//订单状态：0待填写收货信息，1待发货，2待收货，3已收货
        String receivename;//收件人姓名
        String receivephone;//收件人电话
        String receiveaddr;//收件人地址

        String confirmcomment;//确认收货评论
    }

    /**
     * One image of an order's goods; only url is read when binding a row.
     */
    class GoodsImg {
        int id;
        int aid;
        String url;
    }
}
