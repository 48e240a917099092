/*
 * Runs a screen with a profile header above one pull-to-refresh list that shows either red-packet
 * posts or activities, switched by two header tabs. Both feeds page through the shared offset and
 * limit fields against POST endpoints. Each loader first fetches the state (or type) 0 records.
 * Once a page comes back short, it restarts at offset 0 for the 1 records and appends them, so one
 * list holds both groups. The loadtype field picks which loader the pull gestures call, and
 * loadadapter decides whether a response swaps the list's adapter; taps claim a packet, open an
 * activity, edit the signature in a popup or check whether an activity may be published.
 */
package com.zenlara.aiyusan.activity.redbag;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.activity.action.PublishActionActivity;
import com.zenlara.aiyusan.activity.action.ReUpStoreInfoActivity;
import com.zenlara.aiyusan.activity.action.UpStoreInfoActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedMainActionBean;
import com.zenlara.aiyusan.model.RedMainBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedMainActivity extends BaseActivity {

    ImageView back, img_bg, img_head, change_sign, img_sex;
    XListView red_listview;
    /**
     * Both adapters live as long as the activity, but only one is attached to red_listview at a
     * time: the one set by whichever loader last ran with loadadapter true.
     */
    Adapter adapter = new Adapter();
    Adapterction adapteraction = new Adapterction();
    TextView tv_publish_red, tv_send_coupon, activity_red_instructions;
    TextView tv_top_1, tv_top_2, tv_top_3, tv_top_4, tv_top_sign, tv_action_1, tv_action_2, tv_nick;
    LinearLayout layout_1, layout_2, layout_3, layout_4;
    String TAG = "RedMainActivity";
    /**
     * Shared by both feeds. A tab switch or refresh resets it to 0, load-more adds limit before
     * the request, and a failed load-more subtracts limit again.
     */
    int offset = 0;
    /**
     * Page size and threshold in one: a page of exactly limit rows turns load-more on, a shorter
     * page turns it off and, in phase 0, starts phase 1.
     */
    int limit = 10;
    int state = 0;//0  全部  1  已抢光
    /**
     * Phase flag for the activity feed, used the same way as state: 0 first, then 1 once a type-0
     * page comes back short.
     */
    int type = 0;
    /**
     * Rows that Adapter reads on every call. A fresh phase-0 load replaces the list; every other
     * load appends to it.
     */
    List<RedMainBean.RedBag> allrows = new ArrayList<RedMainBean.RedBag>();
    /**
     * Activity rows regrouped into pairs by fenye, one pair per list row in Adapterction, rebuilt
     * from allactions after each activity response.
     */
    List<List<RedMainActionBean>> allrowsaction = new ArrayList<List<RedMainActionBean>>();
    /**
     * Flat list of every activity loaded so far; the pairs in allrowsaction are derived from it.
     */
    List<RedMainActionBean> allactions = new ArrayList<RedMainActionBean>();
    /**
     * Held so dissmisspopwindow can close the signature popup from a back press or after the
     * server answers a change.
     */
    PopupWindow mPopupWindow;
    /**
     * Kept as the anchor view that popchangesign needs for showAtLocation.
     */
    View rootview;
    /**
     * Last known signature, from loaduserinfo or a successful changesign; it prefills the popup
     * editor.
     */
    String signature = "";
    int loadtype = 1;// 1  红包    2  活动
    /**
     * True means the next successful response must put its own adapter on the list before
     * notifying, as after a tab switch. Refresh and load-more clear it because the right adapter
     * is already attached.
     */
    boolean loadadapter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root layout is inflated by hand and kept in rootview so the same view can anchor the
        // popup later; initview is inherited from BaseActivity.
        super.onCreate(savedInstanceState);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_red_main2, null);
        setContentView(rootview);
        initview();
    }

    @Override
    public void findviewWithId() {
        // Only the back button, the list and the instructions link live in the activity layout;
        // the header views are looked up in initListener after the header is inflated.
        back = (ImageView) findViewById(R.id.back);
        red_listview = (XListView) findViewById(R.id.red_listview);
        activity_red_instructions = (TextView) findViewById(R.id.activity_red_instructions);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        activity_red_instructions.setOnClickListener(this);
        // Load-more starts off and is only turned on by a full page; refresh is always available.
        red_listview.setPullLoadEnable(false);
        red_listview.setPullRefreshEnable(true);
        red_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Gestures never change the feed, so the attached adapter is kept.
                loadadapter = false;
                if (loadtype == 1) {
                    // Refresh restarts at phase 0 and offset 0, so the response replaces the list
                    // rather than appending to it.
                    state = 0;
                    offset = 0;
                    loaddata();
                } else {
                    type = 0;
                    offset = 0;
                    loaddataaction();
                }
            }

            @Override
            public void onLoadMore() {
                loadadapter = false;
                if (loadtype == 1) {
                    // The offset moves forward before the request; loaddata and loaddataaction
                    // take limit back off if it fails.
                    offset += limit;
                    loaddata();
                } else {
                    offset += limit;
                    loaddataaction();
                }
            }
        });
        // Adapter is attached first, so the red-packet feed is the one shown before any tab is
        // tapped.
        red_listview.setAdapter(adapter);
        View toplayout = LayoutInflater.from(this).inflate(R.layout.layout_redtop, null);
        // The header takes list positions before the adapter rows. Row clicks use listeners set on
        // each row in getView, not position callbacks, so this shift does not matter there.
        red_listview.addHeaderView(toplayout);
        tv_publish_red = (TextView) toplayout.findViewById(R.id.tv_publish_red);
        tv_send_coupon = (TextView) toplayout.findViewById(R.id.tv_send_coupon);
        change_sign = (ImageView) toplayout.findViewById(R.id.change_sign);
        layout_1 = (LinearLayout) toplayout.findViewById(R.id.layout_1);
        tv_action_1 = (TextView) toplayout.findViewById(R.id.tv_action_1);
        tv_action_2 = (TextView) toplayout.findViewById(R.id.tv_action_2);
        img_head = (ImageView) toplayout.findViewById(R.id.img_head);
        img_sex = (ImageView) toplayout.findViewById(R.id.img_sex);
        tv_nick = (TextView) toplayout.findViewById(R.id.tv_nick);
        // Every header control shares the activity's onClick, which dispatches by view id.
        tv_publish_red.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        tv_send_coupon.setOnClickListener(this);
        change_sign.setOnClickListener(this);
        layout_2 = (LinearLayout) toplayout.findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) toplayout.findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) toplayout.findViewById(R.id.layout_4);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        tv_top_1 = (TextView) toplayout.findViewById(R.id.tv_top_1);
        tv_top_2 = (TextView) toplayout.findViewById(R.id.tv_top_2);
        tv_top_3 = (TextView) toplayout.findViewById(R.id.tv_top_3);
        tv_top_4 = (TextView) toplayout.findViewById(R.id.tv_top_4);
        tv_top_sign = (TextView) toplayout.findViewById(R.id.tv_top_sign);
        tv_action_1.setOnClickListener(this);
        tv_action_2.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // The header is first filled from locally stored user fields, then loaduserinfo and
        // loaddata are issued one after the other without waiting for each other.
        String nick = UserUtil.getname(this);
        String avatar = UserUtil.geticonurl(this);
        String gender = UserUtil.getgender(this);
        Log.e(TAG, "gender  " + gender);
        ImageLoader.getInstance().displayImage(avatar, img_head);
        tv_nick.setText(nick);
        // Any other gender value, including an empty one, shows the female icon.
        if (gender.equalsIgnoreCase("男") || gender.equalsIgnoreCase("male")) {
            img_sex.setImageResource(R.drawable.icon_nan);
        } else {
            img_sex.setImageResource(R.drawable.icon_nv);
        }
        loaduserinfo();
        loaddata();
    }

    /**
     * Requests one page of red-packet records for the stored province, city and district at the
     * current offset and state. The response replaces allrows on a phase-0 first page and appends
     * otherwise, and a short phase-0 page chains a phase-1 request.
     */
    void loaddata() {
        String provice = UserUtil.getLocationProvince(this);
        String city = UserUtil.getLocationCity(this);
        String district = UserUtil.getLocationDistrict(this);
        // Offline, the list's refresh or load-more spinner is stopped so the gesture does not
        // hang.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            XListViewUtil.endload(red_listview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        try {
            // Wrapped so a failure to show the loader does not stop the request.
            showLoading2("正在加载");
        } catch (Exception e) {
        }
        String url = Constant.giveHbRecordUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("offset", "" + offset);
        requestParams.addBodyParameter("limit", "" + limit);
        requestParams.addBodyParameter("state", "" + state);
        requestParams.addBodyParameter("provice", "" + provice);
        requestParams.addBodyParameter("city", "" + city);
        requestParams.addBodyParameter("district", "" + district);
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "state  " + state);
        Log.e(TAG, "provice  " + provice);
        Log.e(TAG, "city  " + city);
        Log.e(TAG, "district  " + district);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                // The spinner is stopped before parsing, so a parse failure still ends the
                // gesture.
                XListViewUtil.endload(red_listview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    Gson gson = new Gson();
                    RedMainBean bean = gson.fromJson(jsonObject.toString(), RedMainBean.class);
                    List<RedMainBean.RedBag> rows = bean.getRows();
                    // Load-more is judged on the unfiltered page size: with limit 10, ten rows
                    // turn it on even if some are dropped below.
                    if (rows.size() == limit) {
                        red_listview.setPullLoadEnable(true);
                    } else {
                        red_listview.setPullLoadEnable(false);
                    }
                    List<RedMainBean.RedBag> rows2 = new ArrayList<RedMainBean.RedBag>();
                    for (int i = 0; i < rows.size(); i++) {
                        // Rows whose type is 1 are left out of the list but were still counted for
                        // paging above.
                        if (rows.get(i).getType() != 1) {
                            rows2.add(rows.get(i));
                        }
                    }
                    // At offset 0, phase 0 replaces the list while phase 1 appends. Phase 1 starts
                    // right after a short phase-0 page, and its rows belong after those.
                    if (offset == 0) {
                        if (state == 1) {
                            allrows.addAll(rows2);
                        } else {
                            allrows = rows2;
                        }
                    } else {
                        allrows.addAll(rows2);
                    }
                    // After a tab switch the red-packet adapter replaces the activity adapter
                    // here, once, before the change is announced.
                    if (loadadapter) {
                        red_listview.setAdapter(adapter);
                        loadadapter = false;
                    }
                    adapter.notifyDataSetChanged();

                    // Example: phase 0 returns 4 of 10 rows, so state becomes 1 and offset 0, and
                    // the chained call appends the first phase-1 page, whose size then sets
                    // load-more. A full phase-0 page leaves the switch to a later load-more that
                    // comes back short.
                    if (state == 0 && rows.size() < limit) {
                        state = 1;
                        offset = 0;
                        loaddata();
                    }
                } catch (JSONException e) {
                    // On bad JSON the list is left as it was and a load-more offset is rolled
                    // back, as on a network failure.
                    e.printStackTrace();
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Clears the loader and spinner, undoes a load-more advance and shows a
                // load-failed toast.
                dismissProgressDialog();
                XListViewUtil.endload(red_listview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });
    }


    /**
     * Uses the same paging and two-phase scheme as loaddata for activity records, with type in
     * place of state and no location. Only the response's rows array is parsed, each element into
     * RedMainActionBean, and the flat list is regrouped into pairs after every response.
     */
    void loaddataaction() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            XListViewUtil.endload(red_listview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        try {
            showLoading2("正在加载");
        } catch (Exception e) {
        }
        String url = Constant.getActivityRecordUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("offset", "" + offset);
        requestParams.addBodyParameter("limit", "" + limit);
        requestParams.addBodyParameter("type", "" + type);
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "type  " + type);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                XListViewUtil.endload(red_listview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "getActivityRecordUrl  returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // A missing rows key throws JSONException, which the catch below handles like
                    // any bad body.
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    Log.e(TAG, "1111");
                    List<RedMainActionBean> beanlist = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RedMainActionBean>>() {
                    }.getType());
                    Log.e(TAG, "2222");
                    if (beanlist.size() == limit) {
                        red_listview.setPullLoadEnable(true);
                    } else {
                        red_listview.setPullLoadEnable(false);
                    }
                    // At offset 0, type 0 replaces allactions and type 1 appends, mirroring state
                    // in loaddata.
                    if (offset == 0) {
                        if (type == 1) {
                            allactions.addAll(beanlist);
                        } else {
                            allactions = beanlist;
                        }
                    } else {
                        allactions.addAll(beanlist);
                    }
                    // The pairs are rebuilt from the whole flat list each time, so a page ending
                    // on an odd count is fixed by the next page: actions a, b, c give [a,b] and
                    // [c], and adding d gives [a,b] and [c,d].
                    allrowsaction = fenye(allactions, 2);
                    // After a tab switch the activity adapter replaces the red-packet adapter
                    // here, once.
                    if (loadadapter) {
                        red_listview.setAdapter(adapteraction);
                        loadadapter = false;
                    }
                    adapteraction.notifyDataSetChanged();
                    // A short type-0 page switches to type 1 at offset 0 and chains the next
                    // request, which appends.
                    if (type == 0 && beanlist.size() < limit) {
                        type = 1;
                        offset = 0;
                        loaddataaction();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a load-more offset is rolled back; a first page stays at 0.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                XListViewUtil.endload(red_listview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });
    }


    /**
     * Splits source into consecutive chunks of n, the last one shorter when the size is not a
     * multiple of n. Example with 5 items and n = 2: remainder 1 and quotient 2 give 3 chunks,
     * [0,2), [2,4) and [4,5). An empty source gives no chunks, and n must be positive or the
     * modulo throws ArithmeticException. Each chunk comes from subList, so it is a view backed by
     * source.
     */
    public static List<List<RedMainActionBean>> fenye(List<RedMainActionBean> source, int n) {
        List<List<RedMainActionBean>> result = new ArrayList<List<RedMainActionBean>>();
        int remainder = source.size() % n;  //(先计算出余数)
        int number = source.size() / n;  //然后是商
        int pagenumber = 0;
        if (remainder > 0) {
            pagenumber = number + 1;
        } else {
            pagenumber = number;
        }
        // Chunk numbers run from 1, so chunk i covers indexes (i-1)*n up to n*i.
        for (int i = 1; i <= pagenumber; i++) {
            if (remainder == 0) {
                List<RedMainActionBean> value = source.subList((i - 1) * n, n * i);
                System.out.println(value);
                result.add(value);
            } else {
                // Only the last chunk, and only when there is a remainder, ends at source.size()
                // instead of n*i.
                if (i == pagenumber) {
                    List<RedMainActionBean> value = source.subList((i - 1) * n, source.size());
                    System.out.println(value);
                    result.add(value);
                } else {
                    List<RedMainActionBean> value = source.subList((i - 1) * n, n * i);
                    System.out.println(value);
                    result.add(value);
                }
            }
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // Closes any loader and the signature popup before handing the back press to the base
        // class.
        dismissProgressDialog();
        dissmisspopwindow();
        super.onBackPressed();
    }


    /**
     * Fetches the header counters and signature for the stored user id. A failed request is
     * ignored, so the header keeps its inflated text.
     */
    void loaduserinfo() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.getUserHbMsgUrl;
        RequestParams requestParams = new RequestParams();
        int id = UserUtil.getid(this);
        requestParams.addBodyParameter("id", "" + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String returnstr = responseInfo.result;
                Log.v(TAG, "getUserHbMsgUrl   " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    int collectionsum = jsonObject.getInt("collectionsum");
                    int receivesum = jsonObject.getInt("receivesum");
                    // The first counter is received plus given: 3 received and 5 given show 8.
                    int total = receivesum + jsonObject.getInt("givesum");
                    int followsum = jsonObject.getInt("followsum");
                    int fans = jsonObject.getInt("fans");
                    tv_top_1.setText("" + total);
                    tv_top_2.setText("" + followsum);
                    tv_top_3.setText("" + fans);
                    tv_top_4.setText("" + collectionsum);
                    JSONArray jsonArray = jsonObject.getJSONArray("user");
                    // Only the first element of the user array is read. Without a signature key
                    // the field keeps its previous value, and an empty array throws JSONException,
                    // which skips the rest.
                    if (jsonArray.getJSONObject(0).has("signature")) {
                        signature = jsonArray.getJSONObject(0).getString("signature");
                    }
                    // An empty signature shows placeholder text instead of a blank line.
                    if (TextUtils.isEmpty(signature)) {
                        tv_top_sign.setText("暂无个性签名");
                    } else {
                        tv_top_sign.setText("" + signature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // One handler serves every view that registered this activity as its listener, told apart
        // by view id.
        switch (v.getId()) {
            case R.id.activity_red_instructions:
                Intent intent301 = new Intent();
                intent301.setClass(RedMainActivity.this, UseExplainActivity.class);
                startActivity(intent301);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_action_1:
                // The red-packet tab recolors both tabs and sets loadadapter so the response
                // reattaches Adapter. It then restarts at phase 0, offset 0.
                loadadapter = true;
                tv_action_1.setTextColor(getResources().getColor(R.color.col_217_89_64));
                tv_action_2.setTextColor(getResources().getColor(R.color.col_170));
                loadtype = 1;
                state = 0;
                offset = 0;
                loaddata();
                break;
            case R.id.tv_action_2:
                // The activity tab does the same for the activity feed: reset type and offset and
                // let the response attach Adapterction.
                loadadapter = true;
                tv_action_2.setTextColor(getResources().getColor(R.color.col_217_89_64));
                tv_action_1.setTextColor(getResources().getColor(R.color.col_170));
                loadtype = 2;
                type = 0;
                offset = 0;
                loaddataaction();
                break;
            case R.id.change_sign:
                popchangesign();
                break;
            case R.id.tv_send_coupon:
                // This button goes through the server-side eligibility check rather than straight
                // to a screen.
                checkpublishaction();
                break;
            case R.id.tv_publish_red:
                Intent intent1 = new Intent();
                intent1.setClass(RedMainActivity.this, PublishRedActivity.class);
                startActivity(intent1);
                break;
            case R.id.layout_1:
                Intent intent2 = new Intent();
                intent2.setClass(RedMainActivity.this, MyRecordActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout_2:
                Intent intent3 = new Intent();
                intent3.setClass(RedMainActivity.this, MyFocusActivity.class);
                startActivity(intent3);
                break;
            case R.id.layout_3:
                Intent intent4 = new Intent();
                intent4.setClass(RedMainActivity.this, MyFansActivity.class);
                startActivity(intent4);
                break;
            case R.id.layout_4:
                Intent intent5 = new Intent();
                intent5.setClass(RedMainActivity.this, MyCollectActivity.class);
                startActivity(intent5);
                break;
        }
    }

    /**
     * Asks the server whether the user may publish an activity and routes by towcode. 0 shows an
     * under-review toast, 4 reopens the rejected store details, 2 opens the store form, and 1
     * opens the publish screen only when onecode is 0, otherwise explaining the fan requirement.
     * Any other towcode only closes the loader.
     */
    void checkpublishaction() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.checkConditionUrl;
        RequestParams requestParams = new RequestParams();
        int id = UserUtil.getid(this);
        Log.e(TAG, "id  " + id);
        requestParams.addBodyParameter("id", "" + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                dissmisspopwindow();
                String returnstr = responseInfo.result;
                Log.v(TAG, "checkConditionUrl   returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // Both codes are read before branching, so a body missing either one skips
                    // every branch via the catch.
                    int towcode = jsonObject.getInt("towcode");
                    int onecode = jsonObject.getInt("onecode");
                    if (towcode == 0) {
                        showToast("您的资料正在审核中");
                    } else if (towcode == 4) {
                        showToast("您的资料未通过审核，请修改后重新提交");
                        // A rejection with an empty store array shows only the toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("store");
                        if (jsonArray.length() > 0) {
                            // Only the first store entry is passed on, field by field, to the
                            // resubmission screen.
                            JSONObject json = jsonArray.getJSONObject(0);
                            String img = json.getString("img");
                            String name = json.getString("name");
                            String storename = json.getString("storename");
                            String tel = json.getString("tel");
                            String addr = json.getString("addr");
                            // This id is the store's id from the response, not the user id sent in
                            // the request.
                            int id = json.getInt("id");
                            Intent intent = new Intent();
                            intent.putExtra("img", img);
                            intent.putExtra("name", name);
                            intent.putExtra("storename", storename);
                            intent.putExtra("tel", tel);
                            intent.putExtra("addr", addr);
                            intent.putExtra("id", id);
                            intent.setClass(RedMainActivity.this, ReUpStoreInfoActivity.class);
                            startActivity(intent);
                        }
                    } else if (towcode == 2) {
                        Intent intent = new Intent();
                        intent.setClass(RedMainActivity.this, UpStoreInfoActivity.class);
                        startActivity(intent);
                    } else if (towcode == 1) {
                        if (onecode == 0) {
                            Intent intent = new Intent();
                            intent.setClass(RedMainActivity.this, PublishActionActivity.class);
                            startActivity(intent);
                        } else {
                            showToastLong("您的粉丝不足300，暂时无法发布活动，您可以通过发布红包增加粉丝");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }


    /**
     * Builds a full-screen focusable popup over rootview with an editor prefilled from signature.
     * Cancel closes it, and confirm sends the trimmed text to changesign, which closes it only
     * after the server answers.
     */
    void popchangesign() {
        // Closes an earlier popup first, so only the newest one is held in mPopupWindow.
        dissmisspopwindow();
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_changesign, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法弹dismiss掉
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //添加pop窗口关闭事件
            }
        });
        final EditText et_sign = (EditText) contentView.findViewById(R.id.et_sign);
        et_sign.setText(signature);
        TextView pop_havenoreturn_return = (TextView) contentView
                .findViewById(R.id.pop_havenoreturn_return);
        TextView pop_havenoreturn_recharge = (TextView) contentView
                .findViewById(R.id.pop_havenoreturn_recharge);
        pop_havenoreturn_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        pop_havenoreturn_recharge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newsign = et_sign.getText().toString().trim();
                changesign(newsign);
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Centered on the root view, since the popup fills the parent anyway.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    private void dissmisspopwindow() {
        // mPopupWindow stays null until the first signature edit, so back presses and the check
        // response may arrive with no popup.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * Posts the new signature with the user id. Only a response with result true updates signature
     * and the header text; on false or bad JSON the old text stays, though any successful response
     * still closes the popup.
     */
    void changesign(final String newsign) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.updateSignatureUrl;
        RequestParams requestParams = new RequestParams();
        int id = UserUtil.getid(this);
        Log.e(TAG, "signature  " + newsign);
        Log.e(TAG, "id  " + id);
        requestParams.addBodyParameter("signature", newsign);
        requestParams.addBodyParameter("id", "" + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                dissmisspopwindow();
                String returnstr = responseInfo.result;
                Log.v(TAG, "updateSignatureUrl   returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        showToast("修改成功");
                        signature = newsign;
                        if (TextUtils.isEmpty(signature)) {
                            tv_top_sign.setText("暂无个性签名");
                        } else {
                            tv_top_sign.setText("" + signature);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }


    /**
     * Shows allrows, one red packet per row, reading the field on every call so a list replaced in
     * loaddata is picked up at the next notifyDataSetChanged.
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
         * Recycles row views through ViewHolder and sets every field on each bind, so nothing from
         * an earlier packet carries over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RedMainActivity.Adapter.ViewHolder holder;
            if (convertView == null) {
                holder = new RedMainActivity.Adapter.ViewHolder();
                convertView = LayoutInflater.from(RedMainActivity.this).inflate(R.layout.item_redbag, null);
                holder.item_redbag_avatar = (ImageView) convertView.findViewById(R.id.item_redbag_avatar);
                holder.item_redbag_fans = (TextView) convertView.findViewById(R.id.item_redbag_fans);
                holder.item_redbag_nick = (TextView) convertView.findViewById(R.id.item_redbag_nick);
                holder.item_redbag_title = (TextView) convertView.findViewById(R.id.item_redbag_title);
                holder.item_redbag_img1 = (ImageView) convertView.findViewById(R.id.item_redbag_img1);
                holder.item_redbag_img2 = (ImageView) convertView.findViewById(R.id.item_redbag_img2);
                holder.item_redbag_img3 = (ImageView) convertView.findViewById(R.id.item_redbag_img3);
                holder.item_redbag_addtime = (TextView) convertView.findViewById(R.id.item_redbag_addtime);
                holder.item_redbag_readnum = (TextView) convertView.findViewById(R.id.item_redbag_readnum);
                holder.hb_state = (TextView) convertView.findViewById(R.id.hb_state);
                convertView.setTag(holder);
            } else {
                holder = (RedMainActivity.Adapter.ViewHolder) convertView.getTag();
            }
            final RedMainBean.RedBag bean = allrows.get(position);
            // These locals shadow the activity's state and type fields; here state is the packet's
            // own, and 1 shows the grabbed-out label and grey background.
            final int state = bean.getState();
            int type = bean.getType();
            if (state == 1) {
                holder.hb_state.setText("已抢完");
                holder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bghui);
            } else {
                holder.hb_state.setText("去抢红包");
                holder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bgred);
            }
            String url = bean.getIconurl();
            ImageLoader.getInstance().displayImage(url, holder.item_redbag_avatar);
            holder.item_redbag_fans.setText("粉丝:" + bean.getFollowsum());
            holder.item_redbag_nick.setText("" + bean.getNickname());
            holder.item_redbag_title.setText("" + bean.getTitle());
            holder.item_redbag_addtime.setText("" + bean.getAddtime());
            holder.item_redbag_readnum.setText("" + bean.getReadsum());
            List<RedMainBean.RedBag.HBIMG> imglist = bean.getHbimg();
            // Each image slot gets the matching image URL, or null when the packet has fewer
            // images, instead of being skipped.
            ImageLoader.getInstance().displayImage(imglist.size() > 0 ? imglist.get(0).getImgurl() : null, holder.item_redbag_img1);
            ImageLoader.getInstance().displayImage(imglist.size() > 1 ? imglist.get(1).getImgurl() : null, holder.item_redbag_img2);
            ImageLoader.getInstance().displayImage(imglist.size() > 2 ? imglist.get(2).getImgurl() : null, holder.item_redbag_img3);
            // The listener is replaced on every bind, so a recycled row claims whatever packet is
            // bound to it now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethb(bean);//领取红包
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_redbag_avatar;
            TextView item_redbag_fans, item_redbag_nick, item_redbag_title, item_redbag_addtime,
                    item_redbag_readnum, hb_state;
            ImageView item_redbag_img1, item_redbag_img2, item_redbag_img3;
        }
    }

    /**
     * Shows allrowsaction, one pair of activities per row, so getCount is about half the number of
     * activities loaded.
     */
    class Adapterction extends BaseAdapter {
        @Override
        public int getCount() {
            return allrowsaction.size();
        }

        @Override
        public Object getItem(int position) {
            return allrowsaction.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds the first activity of the pair to the left slot, and the second to the right slot
         * if there is one; tapping a slot opens that activity's detail screen.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RedMainActivity.Adapterction.ViewHolder holder;
            if (convertView == null) {
                holder = new RedMainActivity.Adapterction.ViewHolder();
                convertView = LayoutInflater.from(RedMainActivity.this).inflate(R.layout.item_action, null);
                holder.item_action_img1 = (ImageView) convertView.findViewById(R.id.item_action_img1);
                holder.item_action_title1 = (TextView) convertView.findViewById(R.id.item_action_title1);
                holder.item_action_jindu1 = (TextView) convertView.findViewById(R.id.item_action_jindu1);
                holder.item_action_progress1 = (ProgressBar) convertView.findViewById(R.id.item_action_progress1);
                holder.item_action_img2 = (ImageView) convertView.findViewById(R.id.item_action_img2);
                holder.item_action_title2 = (TextView) convertView.findViewById(R.id.item_action_title2);
                holder.item_action_jindu2 = (TextView) convertView.findViewById(R.id.item_action_jindu2);
                holder.item_action_progress2 = (ProgressBar) convertView.findViewById(R.id.item_action_progress2);
                holder.item_action_layout1 = (LinearLayout) convertView.findViewById(R.id.item_action_layout1);
                holder.item_action_layout2 = (LinearLayout) convertView.findViewById(R.id.item_action_layout2);
                convertView.setTag(holder);
            } else {
                holder = (RedMainActivity.Adapterction.ViewHolder) convertView.getTag();
            }
            List<RedMainActionBean> beanlist = allrowsaction.get(position);
            int size = beanlist.size();
            // beanlist  最多两个元素
            final RedMainActionBean bean1 = beanlist.get(0);
            List<RedMainActionBean.Img> imglist = bean1.getImglist();
            // Only the first image is shown, so each activity needs at least one entry in its
            // image list.
            String url1 = imglist.get(0).getUrl();
            String title1 = bean1.getName();
            ImageLoader.getInstance().displayImage(url1, holder.item_action_img1);
            holder.item_action_title1.setText(title1);
            int joinnumstr = bean1.getNumber();
            int jindunumstr = bean1.getUsernumber();
            // With zero participants the label and bar show 0 without dividing. Otherwise the
            // percent is usernumber over number, rounded half up: 3 of 8 gives floor(37.5 + 0.5) =
            // 38.
            if (jindunumstr == 0) {
                holder.item_action_jindu1.setText("0%");
                holder.item_action_progress1.setProgress(0);
                holder.item_action_progress1.setSecondaryProgress(0);
            } else {
                Long jindu = Long.parseLong((int) Math.floor(1.0 * jindunumstr / joinnumstr * 100 + 0.5) + "");
                holder.item_action_jindu1.setText(jindu + "%");
                holder.item_action_progress1.setProgress(Integer.parseInt(jindu + ""));
                holder.item_action_progress1.setSecondaryProgress(0);
            }
            if (size == 1) {
                // A lone last activity hides the second slot with INVISIBLE rather than GONE, so
                // the slot still takes its space.
                holder.item_action_layout2.setVisibility(View.INVISIBLE);
            } else {
                holder.item_action_layout2.setVisibility(View.VISIBLE);
                final RedMainActionBean bean2 = beanlist.get(1);
                List<RedMainActionBean.Img> imglist2 = bean2.getImglist();
                String url2 = imglist2.get(0).getUrl();
                String title2 = bean2.getName();
                ImageLoader.getInstance().displayImage(url2, holder.item_action_img2);
                holder.item_action_title2.setText(title2);
                int joinnumstr2 = bean2.getNumber();
                int jindunumstr2 = bean2.getUsernumber();
                if (jindunumstr2 == 0) {
                    holder.item_action_jindu2.setText("0%");
                    holder.item_action_progress2.setProgress(0);
                    holder.item_action_progress2.setSecondaryProgress(0);
                } else {
                    Long jindu2 = Long.parseLong((int) Math.floor(1.0 * jindunumstr2 / joinnumstr2 * 100 + 0.5) + "");
                    holder.item_action_jindu2.setText(jindu2 + "%");
                    holder.item_action_progress2.setProgress(Integer.parseInt(jindu2 + ""));
                    holder.item_action_progress2.setSecondaryProgress(0);
                }
                // The second slot's listener is set only when the slot is shown and always opens
                // the current pair's second activity.
                holder.item_action_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", bean2);
                        intent.setClass(RedMainActivity.this, ActionDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
            holder.item_action_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean1);
                    intent.setClass(RedMainActivity.this, ActionDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_action_img1;
            TextView item_action_title1, item_action_jindu1;
            ProgressBar item_action_progress1;
            ImageView item_action_img2;
            TextView item_action_title2, item_action_jindu2;
            ProgressBar item_action_progress2;
            LinearLayout item_action_layout1, item_action_layout2;
        }
    }


    /**
     * Claims the tapped packet for the current user. Any parsed response then opens the detail
     * screen with the amount, type, collecSum, the claimers from rows and the packet itself.
     */
    void gethb(final RedMainBean.RedBag bean) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.receiveHbUrl;
        RequestParams requestParams = new RequestParams();
        int uid = UserUtil.getid(this);
        Log.e(TAG, "hid  " + bean.getId());
        Log.e(TAG, "id  " + uid);
        requestParams.addBodyParameter("hid", "" + bean.getId());
        requestParams.addBodyParameter("id", "" + uid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "gethb   returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    boolean result = jsonObject.getBoolean("result");
                    // All four top-level keys are required; a missing one throws JSONException,
                    // and the detail screen is not opened.
                    double money = jsonObject.getDouble("money");
                    int type = jsonObject.getInt("type");
                    int collecSum = jsonObject.getInt("collecSum");
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    List<GetHBUser> alluser = new ArrayList<GetHBUser>();
                    // Each claimer needs uid and money, while iconurl and username fall back to
                    // empty text when absent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject user = jsonArray.getJSONObject(i);
                        int uid = user.getInt("uid");
                        double money2 = user.getDouble("money");
                        String iconurl = "";
                        String username = "";
                        if (user.has("iconurl")) {
                            iconurl = user.getString("iconurl");
                        }
                        if (user.has("username")) {
                            username = user.getString("username");
                        }
                        GetHBUser getHBUser = new GetHBUser(uid, money2, iconurl, username);
                        alluser.add(getHBUser);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("type", type);
                    intent.putExtra("collecSum", collecSum);
                    // The cast picks the Serializable overload of putExtra for the claimer list.
                    intent.putExtra("alluser", (Serializable) alluser);
                    intent.putExtra("bean", bean);
                    intent.setClass(RedMainActivity.this, RedBagDetailActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                // Also stops the list spinner, as the loaders do on failure.
                XListViewUtil.endload(red_listview);
                showToast("加载失败");
            }
        });
    }

}
