/*
 * Shows the orders buyers placed with this seller in a pull-to-refresh list, and lets the seller
 * enter courier details to mark an order as shipped. Paging works through the shared offset and
 * limit fields: loaddata posts them with the user id, then either replaces or extends allrows,
 * which the inner Adapter reads directly. Pressing a pending row's ship button opens a popup
 * through popsend, and its confirm button passes the entered company and number to send. When send
 * succeeds it sets that row's state to 2 locally, so the row switches to awaiting receipt without
 * reloading the list.
 */
package com.zenlara.aiyusan.activity.luckymall.fragment;

import android.app.Activity;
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

public class Fragment_Purchasers extends BaseFragment{
    Activity activity;
    private static final String TAG ="Fragment_Purchasers";
    View rootview;
    XListView fra2_listview;


    /**
     * offset is the index of the first row of the page being requested and limit is the page size,
     * so after two load-mores offset is 20 and rows 20 to 29 are asked for.
     */
    int  offset=0;
    int limit =10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity is kept as the context for network checks, inflation, the user id
        // lookup and the row layouts.
        activity=getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in rootview, so later calls reuse it, keeping the loaded
        // rows, and run initview only once.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A reused rootview can still be attached to its previous container, and returning it
        // while attached would make Android throw when the new container adds it, so it is
        // detached first.
        ViewGroup p = (ViewGroup) rootview.getParent();
        if (p != null) {
            p.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void findviewWithId() {
        fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        // Load-more starts disabled and is switched on only after a page comes back full.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);

        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // The offset moves ahead before the request, and every failure branch of loaddata
                // subtracts limit again. For example, 10 goes to 20 and a failure returns it to
                // 10, so the next pull retries the same page.
                offset += limit;//注意值的改变
                loaddata();
            }
        });
        // The adapter reads the allrows field on each call, so replacing that list in onSuccess is
        // picked up at the next notifyDataSetChanged.
        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // Initial loading always starts from the first page.
        offset = 0;
        loaddata();
    }

    private void loaddata(){
        // Without a network the request is not sent, and a load-more offset steps back.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            if (offset > 0) offset -= limit;
            // endload runs on every exit of loaddata (here, in onSuccess and in onFailure), so the
            // list's loading state is always closed.
            XListViewUtil.endload(fra2_listview);
            return;
        }
        String url = Constant.getOrderRecord;
        Log.v(TAG, "url  " + url);
        long uid = UserUtil.getid(activity);

        RequestParams params = new RequestParams();
        // Every body parameter is sent as a string, built by concatenating with "".
        params.addBodyParameter("offset", "" + offset);
        params.addBodyParameter("limit", "" + limit);
        params.addBodyParameter("uid", "" + uid);
        // This endpoint is always queried with type 1, while send posts type 2 to a different
        // endpoint.
        params.addBodyParameter("type", "1");

        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "uid  " + uid);
        Log.e(TAG, "type   " + 1);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String >() {
            @Override
            public void onSuccess(ResponseInfo<String> result) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "getOrderRecord    " + result.result);
                String info = result.result;

                // A response that cannot be parsed prints the stack trace, the rows already
                // shown stay as they were and a load-more offset steps back.
                try {
                    JSONObject jsonObject=new JSONObject(info);
                    JSONArray array =jsonObject.getJSONArray("data");

                    Gson gson = new Gson();
                    List<UserBuy> rows = gson.fromJson(array.toString(), new TypeToken<List<UserBuy>>() {}.getType());

                    // An offset of 0 means a refresh or the first load, so the parsed list
                    // replaces allrows outright. Any other offset appends, for example growing 10
                    // rows to 20.
                    if (offset==0){
                        allrows=rows;
                    }else{
                        allrows.addAll(rows);
                    }

                    // A short page is taken as the end of the data. Seven rows against a limit of
                    // 10 disable load-more; exactly 10 keep it on, and if the next page then
                    // returns 0 rows it is disabled at that point.
                    if (rows.size()<limit){
                        fra2_listview.setPullLoadEnable(false);
                    }else {
                        fra2_listview.setPullLoadEnable(true);
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                if (offset > 0) offset -= limit;
            }
        });
    }

    /**
     * Any popup already open is dismissed first, so mPopupWindow only ever refers to the one being
     * shown; the order id is captured for the confirm button.
     */
    void popsend(final long id){
        dissmisspopwindow();
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_send, null);
        // Filling the screen in both directions, together with the translucent background set
        // below, makes the popup a dimmed full-screen overlay. Making it focusable lets its text
        // fields receive keyboard input.
        mPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


        final EditText et_kuaidi = (EditText) popView.findViewById(R.id.et_kuaidi);   //快递公司
        final EditText et_kuaidi_no = (EditText) popView.findViewById(R.id.et_kuaidi_no);   //快递单号
        TextView pop_umcountselect_close = (TextView) popView.findViewById(R.id.pop_umcountselect_close);
        TextView pop_umcountselect_query = (TextView) popView.findViewById(R.id.pop_umcountselect_query);

        //关闭按钮
        pop_umcountselect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });

        //确认按钮
        pop_umcountselect_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kuaidi = et_kuaidi.getText().toString().trim();
                String kuaidi_no = et_kuaidi_no.getText().toString().trim();

                // The company is checked before the number; the first empty field gets focus and
                // no request is sent, while the popup stays open.
                if (TextUtils.isEmpty(kuaidi)) {
                    showToast("请输入快递公司");
                    et_kuaidi.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(kuaidi_no)) {
                    showToast("请输入快递单号");
                    et_kuaidi_no.requestFocus();
                    return;
                }

                // The popup is not closed here. Only a successful response in send closes it, so
                // after a failure the typed values remain for a retry.
                send(id, kuaidi, kuaidi_no);
            }
        });

        // The colour is ARGB: black at alpha 0x90, which is partly transparent. It is set before
        // showAtLocation centres the popup over rootview.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000)); //设置半透明窗口
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    PopupWindow mPopupWindow;
    /**
     * This can be called when no popup has been created yet. The reference is kept after
     * dismissal.
     */
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    void send(final long id,String kuaidi,String kuaidi_no){

        // Without a network only a toast is shown and the popup stays open with its input.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.confirmGoods;
        Log.v(TAG, "url  " + url);

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", "2");           //type  2发货操作
        params.addBodyParameter("expressno", "" + kuaidi_no);
        params.addBodyParameter("expresscompany", "" + kuaidi);

        Log.e(TAG, "id  " + id);
        Log.e(TAG, "type  " + 2);
        Log.e(TAG, "expressno  " + kuaidi_no);
        Log.e(TAG, "expresscompany   " + kuaidi);


        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String >() {
            @Override
            public void onSuccess(ResponseInfo<String> result) {
                // The list's loading state is ended here too, although this request does not load
                // list rows.
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "confirmGoods    " + result.result);
                String info = result.result;

                try {
                    JSONObject jsonObject=new JSONObject(info);
                    // getBoolean throws when "success" is absent or not a boolean; that lands in
                    // the catch, which only prints the stack trace and leaves the popup open.
                    boolean success =jsonObject.getBoolean("success");
                    if (success){
                        dissmisspopwindow();
                        showToast("发货成功");

                        // The list is searched linearly for the first row with this id, which is
                        // set to state 2, the list is refreshed, and the method returns. If no row
                        // matches, nothing is redrawn.
                        for (int i=0;i<allrows.size();i++){
                            if (allrows.get(i).id==id){
                                allrows.get(i).state = 2;
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }

                    }else{
                        showToast("发货失败");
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
     * Both fields are initialised when the fragment is constructed, so initListener can attach the
     * adapter at once and getCount returns 0 until the first page arrives.
     */
    Adapter adapter = new Adapter();
    List<UserBuy> allrows=new ArrayList<UserBuy>();

    class Adapter extends BaseAdapter{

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
            // Every item reports id 0; the order id used for shipping comes from row.id instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when no recycled view is offered; its child views
            // are looked up once and stored in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_fragment_purchasers, null);
                holder.item_fragment_purchasers_time=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_time);
                holder.item_fragment_purchasers_orderid=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_orderid);
                holder.item_fragment_purchasers_img=(ImageView)convertView.findViewById(R.id.item_fragment_purchasers_img);
                holder.item_fragment_purchasers_name=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_name);
                holder.item_fragment_purchasers_count=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_count);
                holder.item_fragment_purchasers_money=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_money);
                holder.item_fragment_purchasers_buyname=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_buyname);
                holder.item_fragment_purchasers_buyphone=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_buyphone);
                holder.item_fragment_purchasers_buyaddr=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_buyaddr);
                holder.item_fragment_purchasers_remark=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_remark);
                holder.item_fragment_purchasers_state=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_state);
                holder.item_fragment_purchasers_opera=(TextView)convertView.findViewById(R.id.item_fragment_purchasers_opera);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row is final so the ship button's click listener can read its id when clicked.
            final UserBuy row=allrows.get(position);

            holder.item_fragment_purchasers_time.setText(row.addtime);
            holder.item_fragment_purchasers_orderid.setText(row.orderid);

            String imgurl="";
            // Only the first image is shown; with an empty list, imgurl stays "" and that is
            // passed to ImageLoader.
            if (row.imgs.size()>0){
                imgurl=row.imgs.get(0).url;
            }
            ImageLoader.getInstance().displayImage(imgurl, holder.item_fragment_purchasers_img);

            holder.item_fragment_purchasers_name.setText(row.name);
            // The count is turned into text first, because TextView.setText(int) would treat the
            // number as a resource id.
            holder.item_fragment_purchasers_count.setText(row.buycount+"");
            // The price uses Java's default double formatting, so 12.5 shows as "¥12.5元" and 12.0
            // as "¥12.0元".
            holder.item_fragment_purchasers_money.setText("¥"+row.price+"元");
            holder.item_fragment_purchasers_buyname.setText(row.buyername);
            holder.item_fragment_purchasers_buyphone.setText(row.buyerphone);
            holder.item_fragment_purchasers_buyaddr.setText(row.address);

            if (TextUtils.isEmpty(row.buyremark)){
                holder.item_fragment_purchasers_remark.setText("无");
            }else{
                holder.item_fragment_purchasers_remark.setText(row.buyremark);
            }

            int state=row.state;
            // Views are recycled, so state 1 sets the button visible again in case the view last
            // showed a state 2 or 3 row where it was hidden.
            if(state==1){
                holder.item_fragment_purchasers_state.setText("待发货");
                holder.item_fragment_purchasers_opera.setText("立即发货");
                holder.item_fragment_purchasers_opera.setVisibility(View.VISIBLE);
                holder.item_fragment_purchasers_opera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long id=row.id;
                        popsend(id);
                    }
                });
            }else if(state==2){
                holder.item_fragment_purchasers_state.setText("待买家收货");
                holder.item_fragment_purchasers_opera.setVisibility(View.GONE);
            }else if(state==3){
                holder.item_fragment_purchasers_state.setText("买家已收货");
                holder.item_fragment_purchasers_opera.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder{
            TextView item_fragment_purchasers_time;
            TextView item_fragment_purchasers_orderid;
            ImageView item_fragment_purchasers_img;
            TextView item_fragment_purchasers_name;
            TextView item_fragment_purchasers_count;
            TextView item_fragment_purchasers_money;
            TextView item_fragment_purchasers_buyname;
            TextView item_fragment_purchasers_buyphone;
            TextView item_fragment_purchasers_buyaddr;
            TextView item_fragment_purchasers_remark;
            TextView item_fragment_purchasers_state;
            TextView item_fragment_purchasers_opera;
        }
    }

    /**
     * Gson fills these fields from each object in the response's "data" array by matching field
     * names to JSON keys, so renaming a field stops it from being filled.
     */
    class UserBuy{
        long id;
        double price;
        int buycount;
        String name;
        String addtime;
        String receivetime;
        String address;
        String orderid;
        long activityid;
        String buyername;
        String buyerphone;
        String buyremark;
        int  state;         //（卖家）1代发货，2待买家收货，3交易完成
        List<GoodsImg> imgs;
    }

    /**
     * Of these fields, only url is read, and only for the first image of a row.
     */
    class GoodsImg{
        int id;
        int aid;
        String url;
    }

    @Override
    public void onClick(View v) {

    }
}
