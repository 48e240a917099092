/*
 * Runs the city partner purchase screen: a three-image banner that advances on a timer with dot
 * indicators, a quantity picker, and a form. Submitting the form creates an order on the server
 * and then hands the amount to WXPay.StartWxPay. The purchase spans two requests joined by shared
 * state: the submit response stores orderid, and a later broadcast with action
 * Constant.CityParterSuccess triggers submitpaysuccess, which posts that same orderid back.
 * onCreate registers the receiver, and onDestroy unregisters it and cancels the banner timer.
 * buycount drives both the displayed count and the order price.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.CustomPagerAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.pay.wx.WXPay;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.CheckUtil;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市合伙人
 */
public class CityPartnerActivity extends BaseActivity {

    ImageView back;

    ViewPager fra1_top1;
    LinearLayout fra1_point_layout;

    ImageView img_jian; //数量减少按钮
    TextView tv_count;
    ImageView img_jia; //数量增加按钮
    EditText name_et; //姓名输入框
    EditText phone_et; //电话号码输入框
    EditText city_et; //所在城市输入框
    EditText tuijianphone_et; //推荐人电话输入框
    Button sumbit_btn; //提交按钮
    TextView to_myrecord; //我的购买记录按钮
    LinearLayout readcity; //城市合伙人简介按钮

    String TAG="CityPartnerActivity";
    /**
     * Banner pages, filled in order 0 to 2 by addImageView and handed to CustomPagerAdapter. Their
     * number must match the dots in fra1_point_layout, because setCurrentDot indexes the dots by
     * page position.
     */
    private ArrayList<View> mViewPagerList;
    /**
     * Index of the page the timer shows next. The page listener overwrites it with the selected
     * page, and the timer wraps it back to 0 once it reaches 3.
     */
    private int mCurrentPagePosition = 0; //默认初始位置
    /**
     * Time in milliseconds of the last automatic page change. Because it starts at 0, the first
     * timer tick always passes the 2000 ms gate.
     */
    long time = 0;

    /**
     * Never drops below 1, because the minus button only decrements while the value is above 1.
     * The plus button sets no upper limit.
     */
    int buycount=1; //购买数量
    /**
     * Stays empty until a code 1 submit response arrives. submitpaysuccess posts whatever value
     * the field holds when it runs.
     */
    String orderid=""; //服务器生成的订单号，支付完成后回传
    Timer timer; //轮播计时器，页面销毁时取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_partner);
        //注册广播接收者
        registerReceiver(cityParterSuccess,new IntentFilter(Constant.CityParterSuccess));
        initview();
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        fra1_top1 = (ViewPager) findViewById(R.id.fra1_top1);
        fra1_point_layout = (LinearLayout) findViewById(R.id.fra1_point_layout);
        img_jian = (ImageView) findViewById(R.id.img_jian);
        tv_count = (TextView) findViewById(R.id.tv_count);
        img_jia = (ImageView) findViewById(R.id.img_jia);
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        city_et = (EditText) findViewById(R.id.city_et);
        tuijianphone_et = (EditText) findViewById(R.id.tuijianphone_et);
        sumbit_btn = (Button) findViewById(R.id.sumbit_btn);
        to_myrecord = (TextView) findViewById(R.id.to_myrecord);
        readcity = (LinearLayout) findViewById(R.id.readcity);
    }

    @Override
    public void initListener() {
        // Each view routes to onClick below, which switches on the view id. A new button therefore
        // needs both a listener here and a case there.
        back.setOnClickListener(this);
        img_jian.setOnClickListener(this);
        img_jia.setOnClickListener(this);
        sumbit_btn.setOnClickListener(this);
        to_myrecord.setOnClickListener(this);

        readcity.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // The label is seeded from buycount here and rewritten on every plus or minus click, so
        // the two stay equal.
        tv_count.setText(buycount+"");
        //初始化viewpagerlist
        mViewPagerList = new ArrayList<>();
        // Removing old dots first, and replacing mViewPagerList rather than appending to it, keeps
        // both at exactly three if initdata runs again.
        fra1_point_layout.removeAllViews();
        // The bound 3 must agree with the wrap check in the timer and with the three drawables
        // chosen in addImageView.
        for (int i = 0; i < 3; i++) {
            addImageView(i); // 初始化view
            addPoint(i);// 初始化指示器
        }
        CustomPagerAdapter adapter = new CustomPagerAdapter(mViewPagerList);
        fra1_top1.setAdapter(adapter);
        fra1_top1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Syncing the field here lets a manual swipe move the rotation. After a swipe to
                // page 2, the next tick shows page 2 again and bumps the field to 3. The tick
                // after that wraps to page 0.
                mCurrentPagePosition = position;
                fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                setCurrentDot(mCurrentPagePosition);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Shows page 0 without animation before the timer's first tick.
        fra1_top1.setCurrentItem(mCurrentPagePosition, false);

        //计时器
        timer = new Timer();
        // Fires immediately and then every 3000 ms on the Timer's own thread. The work is posted
        // to the UI thread because the ViewPager may only be changed there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {// UI thread
                    @Override
                    public void run() {
                        long nowtime = (new Date()).getTime();
                        // The 2000 ms gate drops a tick that runs too soon after the previous
                        // advance, for example when posted runnables queue up and run back to
                        // back. Ticks spaced normally at 3000 ms pass it.
                        if ((nowtime - time) > 2000) {
                            // The field is wrapped before use and incremented after, so the shown
                            // pages cycle 0, 1, 2, 0 while the field stays one ahead of the
                            // visible page.
                            if (mCurrentPagePosition >= 3) {
                                mCurrentPagePosition = 0;
                            }
                            time = nowtime;
                            fra1_top1.setCurrentItem(mCurrentPagePosition, true);
                            mCurrentPagePosition++;
                        }
                    }
                });
            }
        }, 0, 3000);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through with no effect.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.img_jian:
                // At a count of 1 the click is ignored, which keeps the quantity at least 1.
                if(buycount>1){
                    buycount--;
                    tv_count.setText(buycount+"");
                }
                break;
            case R.id.img_jia:
                buycount++;
                tv_count.setText(buycount+"");
                break;
            case R.id.readcity:
                Intent intent_wv = new Intent();
                intent_wv.putExtra("name","合伙人简介");
                intent_wv.putExtra("url","https://mp.weixin.qq.com/s/_Yg4tnfCPgft8YLcct7aqg");
                intent_wv.setClass(CityPartnerActivity.this,WebViewActivity.class);
                startActivity(intent_wv);
                break;
            // Validation runs in a fixed order and stops at the first failure, focusing the field
            // at fault. Name is required. Phone is required and must pass CheckUtil.isMobileNO.
            // City is required. The referrer phone is optional, but if given it must pass the same
            // check.
            case R.id.sumbit_btn:
                String trealname=name_et.getText().toString().trim();
                String tphone=phone_et.getText().toString().trim();
                String city=city_et.getText().toString().trim();
                String tuiphone=tuijianphone_et.getText().toString().trim();
                if(TextUtils.isEmpty(trealname)){
                    showToast("请输入您的姓名");
                    name_et.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(tphone)){
                    showToast("请输入您的联系电话");
                    phone_et.requestFocus();
                    return;
                }else if (!CheckUtil.isMobileNO(tphone)){
                    showToast("请输入正确的手机号码");
                    phone_et.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(city)){
                    showToast("请输入您的所在城市");
                    city_et.requestFocus();
                    return;
                }
                // An empty referrer phone is accepted and is still sent, as an empty tphone value.
                if(TextUtils.isEmpty(tuiphone))
                {

                }else if (!CheckUtil.isMobileNO(tuiphone)){
                    showToast("请输入正确的手机号码");
                    tuijianphone_et.requestFocus();
                    return;
                }
                // With no network only a toast is shown. Nothing is posted and no order is
                // created.
                if (!BaseUtils.isNetWork(getApplicationContext())) {
                    showToast("请检查您的网络");
                } else {
                    showLoading2("加载中");
                    String requestUrl = Constant.becomeCityPartner;
                    int userid= UserUtil.getid(CityPartnerActivity.this);
                    // 1980 per unit. For example, 3 units give a price of 5940.
                    int price=buycount*1980;
                    RequestParams params = new RequestParams();
                    // The parameter named tphone carries the referrer's number, while the buyer's
                    // own number goes under phone.
                    params.addBodyParameter("tphone",tuiphone); //推荐人电话号码
                    params.addBodyParameter("userid",userid+""); //用户id
                    params.addBodyParameter("username",trealname); //用户姓名
                    params.addBodyParameter("buysum",buycount+""); //购买数量
                    params.addBodyParameter("price",price+""); //购买金额
                    params.addBodyParameter("phone",tphone+""); //购买人手机号码
                    params.addBodyParameter("city",city); //所在城市

                    Xutils.loadData(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            dismissProgressDialog();
                            String returnstr = arg0.result;
                            Log.e(TAG, "becomeCityPartner  returnstr " +returnstr);
                            JSONObject j1;
                            try {
                                j1 = new JSONObject(returnstr);
                                // If code is missing, getInt throws JSONException. That lands in
                                // the catch below, which shows the generic failure toast.
                                int code = j1.getInt("code");
                                if (code == 1) {
                                    //code为1表示加入合伙人传送订单号成功 code=2表示加入合伙人传送订单号失败 code=0表示无法找到推荐人
                                    orderid = j1.getString("orderid");

                                    //调用微信支付 加入合伙人支付  为区分支付回调，data_type参数传777
                                    UserUtil.setpaydatatype(CityPartnerActivity.this,"777");
                                    // The order price is multiplied by 100 before it is passed on.
                                    // For example, 2 units give 3960, which becomes 396000.
                                    int sumprice=price*100;
                                    // This screen does not wait for a payment result here.
                                    // submitpaysuccess runs only when the CityParterSuccess
                                    // broadcast arrives.
                                    new WXPay().StartWxPay(CityPartnerActivity.this, "加入公益合伙人", sumprice + "", orderid);

                                }else if(code==0){
                                    showToast("推荐人电话不存在");
                                }else {
                                    showToast("加载失败，请稍后再试");
                                }
                            } catch (JSONException e) {
                                showToast("加载失败，请稍后再试");
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // The loading indicator is dismissed first in both callbacks, so it
                            // never outlives the request.
                            dismissProgressDialog();
                            showToast("加载失败，请稍后再试");
                        }
                    });
                }
                break;
            case R.id.to_myrecord:
                Intent intent=new Intent();
                intent.setClass(CityPartnerActivity.this,CityPartnerRecordActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 加入公益合伙人支付成功告知后台
     */
    void submitpaysuccess(){
        // Depends on orderid having been set earlier in this activity's life by a code 1 submit
        // response. Without a network nothing is posted.
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
        }else{
            showLoading2("正在加载");
            String requestUrl = Constant.cityPartnerAppCallback;
            RequestParams params = new RequestParams();
            params.addBodyParameter("orderid", orderid+"");
            Xutils.loadData(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dismissProgressDialog();
                    String returnstr = arg0.result;
                    Log.e(TAG, "cityPartnerAppCallback  returnstr  " +returnstr);
                    JSONObject j1;
                    try {
                        j1 = new JSONObject(returnstr);
                        // When success is true, the screen closes after the toast. When it is
                        // false, the server's msg is shown. A reply missing either key throws into
                        // the catch, which only logs, so the user then sees no message.
                        boolean isSuccess=j1.getBoolean("success");
                        if(isSuccess){
                            showToast("加入公益合伙人成功");
                            finish();
                        }else{
                            String msg=j1.getString("msg");
                            showToast(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dismissProgressDialog();
                    showToast("加载失败");
                }
            });
        }
    }
    //支付成功通知
    class CityParterSuccess extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every delivery of the broadcast, so a repeated broadcast posts the same
            // orderid again.
            submitpaysuccess(); //付款成功后告知后台
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate. Cancelling the timer stops its
        // thread from posting banner updates to a destroyed activity.
        unregisterReceiver(cityParterSuccess); //取消广播接收者
        timer.cancel(); //停止轮播计时器
        super.onDestroy();
    }

    /**
     * Created as a field initializer during construction, so it already exists when onCreate
     * registers it.
     */
    CityParterSuccess cityParterSuccess=new CityParterSuccess();

    /**
     * 初始化一个imageview  viewpager里的子view
     */
    private void addImageView(int position) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Positions 0 and 1 pick their own drawables, and any other position gets the third image.
        if (position == 0) {
            imageView.setImageResource(R.drawable.cityparter1_meitu_2);
        } else if(position==1) {
            imageView.setImageResource(R.drawable.cityparter2_meitu_3);
        } else {
            imageView.setImageResource(R.drawable.cityparter3_meitu_4);
        }
        mViewPagerList.add(imageView);
    }

    /**
     * 初始化一个 小圆点 viewpager指示的圆点
     */
    private void addPoint(int position) {
        ImageView point = new ImageView(this);
        // 高宽 单位像素
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
        // 8 px on each side leaves 16 px between neighbouring dots.
        params.setMargins(8, 0, 8, 0);
        point.setLayoutParams(params);
        // 添加背景
        point.setBackgroundResource(R.drawable.point_style);
        // Only the first dot starts enabled, matching page 0 being shown first. setCurrentDot
        // moves the enabled state later.
        if (position == 0) {
            point.setEnabled(true);
        } else {
            point.setEnabled(false);
        }
        fra1_point_layout.addView(point);
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 显示当前点
     */
    private void setCurrentDot(int position) {
        // 得到布局里的子控件的总数count
        int count = fra1_point_layout.getChildCount();
        // 设置所有点的不可用
        for (int i = 0; i < count; i++) {
            // Disabling every dot before enabling one leaves exactly one highlighted dot. position
            // must be below the dot count, because getChildAt returns null for an index out of
            // range.
            fra1_point_layout.getChildAt(i).setEnabled(false);
        }
        // 对指定的点进行操作
        fra1_point_layout.getChildAt(position).setEnabled(true);

    }

}
