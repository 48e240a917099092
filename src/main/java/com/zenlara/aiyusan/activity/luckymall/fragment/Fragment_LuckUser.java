/*
 * Shows a paged list of lucky-draw winner orders fetched for the stored user id, and lets a
 * pending order be marked as shipped. Pages are posted with an offset and limit that refresh,
 * load-more and every failure path share. Parsed rows collect in allrows, which the inner adapter
 * reads on every call. Each row's order state sets its labels and decides whether a ship button
 * appears. That button opens a popup whose form goes through send, which on success updates the
 * matching row in place. findviewWithId must run before initListener, which uses the list view it
 * sets.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_LuckUser extends BaseFragment {
    private static final String TAG = "Fragment_LuckUser";
    /**
     * Captured in onCreate and used for inflation, network checks, the user id lookup and toasts,
     * so those calls need the fragment to have been created first.
     */
    Activity activity;
    View rootview;
    /**
     * Holds the most recent ship popup so that it can be dismissed before a new one is built or
     * after a successful submit.
     */
    PopupWindow mPopupWindow;
    XListView fra2_listview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootview, so later calls reuse it and skip inflation and
        // initview.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A view can have only one parent. The cached view is detached from any earlier container
        // before being returned, because adding a view that still has a parent throws
        // IllegalStateException.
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
        // Load-more starts off and is switched on only after a full page arrives in loaddata.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at the first page, and the success handler then replaces
                // allrows instead of appending to it.
                offset = 0;
                loaddata();
            }
            @Override
            public void onLoadMore() {
                // Advances by one page, so offsets run 0, 10, 20 with limit 10. Failure paths step
                // back by the same amount.
                offset = offset + limit;
                loaddata();
            }
        });
        // The adapter field is set when the fragment is constructed, so it already exists here.
        fra2_listview.setAdapter(adapter);
    }
    /**
     * Paging cursor shared by initdata, the list listeners and loaddata's callbacks. A value of
     * zero marks a first-page load.
     */
    int offset = 0;
    int limit = 10;
    @Override
    public void initdata() {
        offset = 0;
        loaddata();
    }

    /**
     * Posts the current offset and limit and folds the returned page into allrows. Only this
     * method's callbacks change the load-more state.
     */
    private void loaddata() {
        // Without a network the request is skipped, the list stays unchanged and a load-more
        // offset steps back.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            if (offset > 0) offset -= limit;
            XListViewUtil.endload(fra2_listview);
            return;
        }
        String url = Constant.luckuser;
        Log.v(TAG, "url  " + url);
        long uid = UserUtil.getid(activity);
        RequestParams params = new RequestParams();
        // The numbers are sent as decimal strings, so offset 20 with limit 10 posts "20" and "10".
        params.addBodyParameter("offset", offset+"");
        params.addBodyParameter("limit", limit+"");
        params.addBodyParameter("uid", uid+"");

        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "uid  " + uid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "luckuser    "+responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject ob1=new JSONObject(json);
                    JSONArray jsonArray=ob1.getJSONArray("data");
                    
                    Gson gson=new Gson();
                    // Gson maps each object in the data array onto UserBuy by field name, so the
                    // field names in UserBuy must match the server's keys.
                    List<UserBuy> rows=gson.fromJson(jsonArray.toString(), new TypeToken<List<UserBuy>>() {}.getType());
                    if (offset==0){
                        // On a first page the parsed list replaces allrows as a new reference. The
                        // adapter still sees it because it reads the field on every call.
                        allrows=rows;
                    }else {
                        allrows.addAll(rows);
                    }
                    // A short page means the last one was reached. With limit 10, a page of 10
                    // rows keeps load-more on, and a page of 7 turns it off. An empty "data" array
                    // on a refresh empties the list. A missing "data" key throws and is caught,
                    // leaving the list as it was and stepping the offset back.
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
                // The indicator is stopped on failure too, the list is left as it was and a
                // load-more offset steps back.
                XListViewUtil.endload(fra2_listview);
                if (offset > 0) offset -= limit;

            }
        });

    }
    Adapter adapter = new Adapter();

    /**
     * Builds rows straight from allrows. Every change to the list must be followed by
     * notifyDataSetChanged for the list view to pick it up.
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
            // Every row reports id 0, so nothing here depends on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Row views are recycled. The child lookups happen once per new view and are cached in
            // a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_luckuser, null);
                holder.item_fragment_purchasers_img = (ImageView) convertView.findViewById(R.id.item_fragment_purchasers_img);
                holder.item_fragment_purchasers_name = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_name);
                holder.item_fragment_purchasers_expresscompany = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_expresscompany);
                holder.item_fragment_purchasers_expressno = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_expressno);
                holder.item_fragment_purchasers_state = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_state);
                holder.item_fragment_purchasers_opera = (TextView) convertView.findViewById(R.id.item_fragment_purchasers_opera);
                holder.item_fragment_luckorder_luckno = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_luckno);
                holder.item_fragment_luckorder_count = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_count);
                holder.item_fragment_luckorder_recname = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_recname);
                holder.item_fragment_luckorder_recphone = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_recphone);
                holder.item_fragment_luckorder_recaddr = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_recaddr);
                holder.item_fragment_luckorder_time = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_time);
                holder.item_fragment_luckuser_nick = (TextView) convertView.findViewById(R.id.item_fragment_luckuser_nick);
                holder.item_fragment_luckuser_avatar = (CircleImageView) convertView.findViewById(R.id.item_fragment_luckuser_avatar);
                holder.item_fragment_luckorder_luckuserphone = (TextView) convertView.findViewById(R.id.item_fragment_luckorder_luckuserphone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserBuy userBuy = allrows.get(position);

            String goodimg="";
            // Only the first image is shown. With no images an empty URL goes to the image loader.
            if (userBuy.imgs.size()>0){
               goodimg= userBuy.imgs.get(0).url;
            }
            ImageLoader.getInstance().displayImage(goodimg, holder.item_fragment_purchasers_img);
            // Numbers are joined with an empty string because TextView.setText(int) would treat an
            // int as a string resource id.
            holder.item_fragment_luckorder_count.setText(userBuy.joinsum+"");
            holder.item_fragment_purchasers_name.setText(userBuy.name);
            holder.item_fragment_luckorder_luckno.setText(userBuy.id+"");
            holder.item_fragment_luckorder_time.setText(userBuy.wintime+"");

            holder.item_fragment_luckuser_nick.setText( userBuy.username );
            ImageLoader.getInstance().displayImage(userBuy.iconurl, holder.item_fragment_luckuser_avatar);

            String expresscompany=userBuy.expresscompany;//快递公司
            String expressno=userBuy.expressno;//快递单号


            // Only the courier company decides the branch. A row with a tracking number but no
            // company shows the placeholder in both fields.
            if (TextUtils.isEmpty(expresscompany)){
                holder.item_fragment_purchasers_expresscompany.setText("暂未发货");
                holder.item_fragment_purchasers_expressno.setText("暂未发货");

            }else {
                holder.item_fragment_purchasers_expresscompany.setText(expresscompany);
                holder.item_fragment_purchasers_expressno.setText(expressno);
            }


            String receivename=userBuy.receivename;
            String receivephone=userBuy.receivephone;
            String receiveaddr=userBuy.receiveaddr;

            // Only the receiver name decides the branch. If it is empty, all three receiver fields
            // show the placeholder, whatever phone or address is stored.
            if (TextUtils.isEmpty(receivename)){
                holder.item_fragment_luckorder_recname.setText("暂未填写");
                holder.item_fragment_luckorder_recphone.setText("暂未填写");
                holder.item_fragment_luckorder_recaddr.setText("暂未填写");

            }else {
                holder.item_fragment_luckorder_recname.setText(receivename);
                holder.item_fragment_luckorder_recphone.setText(receivephone);
                holder.item_fragment_luckorder_recaddr.setText(receiveaddr);
            }



            int orderstate=userBuy.orderstate;
            // Each handled state sets both the state text and the button visibility, so a recycled
            // view does not keep the previous row's button.
            if (orderstate==0){
                holder.item_fragment_purchasers_state.setText("暂无收货信息");
                holder.item_fragment_purchasers_opera.setVisibility(View.GONE);

            }else if (orderstate==1){
                holder.item_fragment_purchasers_state.setText("待发货");
                holder.item_fragment_purchasers_opera.setVisibility(View.VISIBLE);
                holder.item_fragment_purchasers_opera.setText("立即发货");
                // The listener captures this row's UserBuy, so the popup submits the id of the row
                // that was tapped. Other states hide the button, so an old listener left on a
                // recycled view cannot be reached.
                holder.item_fragment_purchasers_opera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long id=userBuy.id;
                        popsend(id);
                    }
                });

            }else if (orderstate==2){
                holder.item_fragment_purchasers_state.setText("待用户收货");
                holder.item_fragment_purchasers_opera.setVisibility(View.GONE);


            }else if (orderstate==3){
                holder.item_fragment_purchasers_state.setText("用户已收货");
                holder.item_fragment_purchasers_opera.setVisibility(View.GONE);
            }

            holder.item_fragment_luckorder_luckuserphone.setText(userBuy.phone+"");

            return convertView;
        }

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

            TextView item_fragment_luckuser_nick;
            CircleImageView item_fragment_luckuser_avatar;
            TextView item_fragment_luckorder_luckuserphone;
        }
    }
    List<UserBuy> allrows=new ArrayList<>();

    /**
     * Plain holder filled by Gson. It is also changed in place by send after a successful ship,
     * which sets orderstate to 2 and stores the entered courier details.
     */
    class UserBuy {
        int id;
        int uid;
        String name;
        int joinsum;
        int winid;
        String wintime;
        /*1未发货，2已发货待收货，3确认收货*/
        String expresscompany;
        String expressno;
        int orderstate;
        String receivename;
        String receivephone;
        String receiveaddr;
        String confirmcomment;
        String phone;
        String iconurl;
        String username;

        /**
         * Read by getView for the first image's url.
         */
        List<GoodsImg> imgs;
    }

    class GoodsImg {
        int id;
        int aid;
        String url;

    }


    /**
     * Builds a full-screen popup for courier details tied to one order id. Any earlier popup is
     * dismissed first, so only one is ever open.
     */
    void popsend(final long id){
        dissmisspopwindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_send, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable is needed for the two EditTexts to take keyboard input. Outside touches are
        // off, so the close button or a successful submit is what dismisses it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        final EditText et_kuaidi = (EditText) view.findViewById(R.id.et_kuaidi);

        final EditText et_kuaidi_no = (EditText) view.findViewById(R.id.et_kuaidi_no);
        TextView pop_umcountselect_close = (TextView) view.findViewById(R.id.pop_umcountselect_close);
        TextView pop_umcountselect_query = (TextView) view.findViewById(R.id.pop_umcountselect_query);

        pop_umcountselect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         dissmisspopwindow();
            }
        });
        pop_umcountselect_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_kuaidi = et_kuaidi.getText().toString().trim();
                String str_kuaidi_no = et_kuaidi_no.getText().toString().trim();


                // The company is checked before the number, and focus moves to the first empty
                // field. send runs only when both trimmed values are non-empty.
                if (TextUtils.isEmpty(str_kuaidi)) {
                    showToast("请输入快递公司");
                    et_kuaidi.requestFocus();
                } else if (TextUtils.isEmpty(str_kuaidi_no)) {
                    showToast("请输入快递单号");
                    et_kuaidi_no.requestFocus();
                } else {
                    send(id,str_kuaidi,str_kuaidi_no);
                }
            }
        });


        // ARGB colour with alpha 0x90 over black, which gives a translucent dimming backdrop
        // behind the form.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

    }

    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
    /**
     * Posts the order id with the courier company and tracking number. Without a network the popup
     * stays open and nothing is sent.
     */
    void send(final long id,final String kuaidi,final String kuaidino){
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.luckusersend;
        Log.v(TAG, "url  " + url);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id+"");
        params.addBodyParameter("expresscompany", kuaidi+"");
        params.addBodyParameter("expressno", kuaidino+"");

        Log.e(TAG, "id  " + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "luckusersend    "+responseInfo.result);
                String json = responseInfo.result;

                try {
                    JSONObject ob1=new JSONObject(json);
                // A missing or non-boolean result key throws into the catch below. No toast is
                // shown then, and the popup stays open.
                boolean result=ob1.getBoolean("result");
                    if (result){
                        // The popup closes and the success toast shows even if no loaded row has
                        // this id.
                        dissmisspopwindow();
                        showToast("提交成功");
                        // Patches the local copy instead of reloading. With id 42, the first row
                        // whose id is 42 moves to state 2 with the entered details, which hides
                        // its ship button on redraw. The loop returns at that first match.
                        for (int i=0;i<allrows.size();i++){
                            if (allrows.get(i).id==id){
                                allrows.get(i).orderstate=2;
                                allrows.get(i).expresscompany=kuaidi;
                                allrows.get(i).expressno=kuaidino;
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }else {
                        // A false result keeps the popup and its typed values, so the user can
                        // submit again.
                        showToast("提交失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(fra2_listview);
                // On a network failure the popup stays open and the row is left unchanged.
                showToast("提交失败");
            }
        });

    }

    /**
     * Click handler required by the base class. This fragment does nothing in it.
     */
    @Override
    public void onClick(View v) {
    }
}
