/*
 * Lets the user buy a quantity of one lucky-mall item, received as a RedMainActionBean extra, and
 * pay either through WeChat Pay or with diamonds. The quantity lives only in the buy_luck_count
 * label, and the plus, minus and payment-method handlers each re-read it and redraw the total in
 * yuan or diamonds according to type. The pay button validates the delivery form and then posts an
 * order. The diamond path ends with that one request. The WeChat path stores the returned order
 * id, starts the payment, and reports the id to the server when the LuckMallSuccess broadcast
 * arrives.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.RechargeDiamondActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.RedMainActionBean;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买抽奖商品
 */
public class BuyLuckActivity extends BaseActivity {

    String TAG = "BuyLuckActivity";
    ImageView back, buy_luck_img, buy_luck_jia, buy_luck_jian, select_wx, select_zs;
    TextView buy_luck_title, buy_luck_time, buy_luck_count, et_money;
    TextView tv_pay;
    EditText et_name, et_phone, et_addr, et_remark;

    /**
     * The item being bought, read from the intent in onCreate and used by the price calculations
     * and both order requests, so it must be set before any click is handled.
     */
    RedMainActionBean bean = null;
    /**
     * Server order id from the last successful WeChat order request; it stays empty until buypre
     * succeeds and is the value submitpaysuccess reports back.
     */
    String orderid = "";

    /**
     * Decides both the unit the total is shown in and which request the pay button sends; the
     * screen starts in WeChat mode.
     */
    int type = 1;//1是微信  2是钻石
    /**
     * Kept in a field so onDestroy unregisters the same receiver object that onCreate registered.
     */
    LuckMallSuccess luckMallSuccess = new LuckMallSuccess();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_luck);
        bean = (RedMainActionBean) getIntent().getSerializableExtra("bean");
        // Listens for the payment-success broadcast for as long as the activity lives; the
        // matching unregister is in onDestroy.
        registerReceiver(luckMallSuccess,new IntentFilter(Constant.LuckMallSuccess));
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        buy_luck_img = (ImageView) findViewById(R.id.buy_luck_img);
        buy_luck_title = (TextView) findViewById(R.id.buy_luck_title);
        buy_luck_time = (TextView) findViewById(R.id.buy_luck_time);

        buy_luck_jian = (ImageView) findViewById(R.id.buy_luck_jian);
        buy_luck_count = (TextView) findViewById(R.id.buy_luck_count);
        buy_luck_jia = (ImageView) findViewById(R.id.buy_luck_jia);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_money = (TextView) findViewById(R.id.et_money);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        select_wx = (ImageView) findViewById(R.id.select_wx);
        select_zs = (ImageView) findViewById(R.id.select_zs);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        buy_luck_jian.setOnClickListener(this);
        buy_luck_jia.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        select_wx.setOnClickListener(this);
        select_zs.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Assumes the item has at least one image and uses the first entry as the cover.
        ImageLoader.getInstance().displayImage(bean.getImglist().get(0).getUrl(), buy_luck_img);
        buy_luck_title.setText(bean.getName());
        double money = bean.getMoney();
        // The initial price is the unit price, shown unformatted (9.9 shows as ¥9.9元), whereas
        // later updates use two decimals.
        buy_luck_time.setText("¥" + money + "元");
        et_money.setText("¥" + money + "元");

        // Prefills the delivery form with the values saved the last time the pay button was
        // pressed.
        String luckMallName = UserUtil.getLuckMallName(this);
        String luckMallPhone = UserUtil.getLuckMallPhone(this);
        String luckMallAddr = UserUtil.getLuckMallAddr(this);

        et_name.setText("" + luckMallName);
        et_phone.setText("" + luckMallPhone);
        et_addr.setText("" + luckMallAddr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                BuyLuckActivity.this.finish();
                break;
            case R.id.buy_luck_jian:
                // The label text is the only record of the quantity, so it is parsed on every
                // click; at 1 the minus button does nothing, keeping the quantity at least 1.
                int count = Integer.parseInt(buy_luck_count.getText().toString().trim());
                if (count > 1) {
                    count--;
                    buy_luck_count.setText("" + count);
                    if (type == 1) {
                        double money = bean.getMoney();
                        double c = (double) count;
                        // Yuan totals are rounded to two decimals: 9.9 × 3 = 29.700000000000003
                        // formats as 29.70.
                        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                        String format = decimalFormat.format(money * c);
                        et_money.setText("¥" + format + "元");
                    } else {
                        double money = bean.getMoney();
                        double c = (double) count;
                        // Diamond totals add 0.5 and truncate, which rounds half up for
                        // non-negative totals: 9.9 × 3 = 29.7 becomes 30.2 and then 30.
                        long xx = (long) (0.5 + money * c);
                        et_money.setText("¥" + xx + "颗钻石");
                    }
                }
                break;
            case R.id.buy_luck_jia:
                int num = Integer.parseInt(buy_luck_count.getText().toString().trim());
                // The candidate quantity is checked before it is shown, and when it is refused the
                // label keeps its old value. With sum 10 and sellsum 3 the limit is 6, so 6 is
                // accepted and 7 is refused.
                num++;
                if (num > bean.getSum() - bean.getSellsum() - 1) {
                    showToast("已达到最大数量");
                    return;
                }
                buy_luck_count.setText("" + num);

                if (type == 1) {
                    double money = bean.getMoney();
                    double c = (double) num;
                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                    String format = decimalFormat.format(money * c);
                    et_money.setText("¥" + format + "元");
                } else {
                    double money = bean.getMoney();
                    double c = (double) num;
                    long xx = (long) (0.5 + money * c);
                    et_money.setText("¥" + xx + "颗钻石");
                }
                break;
            case R.id.select_wx:
                // Switching the payment method keeps the quantity, recomputes the total in the new
                // unit and swaps the two selection icons.
                int wc = Integer.parseInt(buy_luck_count.getText().toString().trim());
                type = 1;
                select_wx.setImageResource(R.drawable.icon_select_pay);
                select_zs.setImageResource(R.drawable.icon_selectno_round);
                double money = bean.getMoney();
                double c = (double) wc;
                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                String format = decimalFormat.format(money * c);
                et_money.setText("¥" + format + "元");
                break;
            case R.id.select_zs:
                int zc = Integer.parseInt(buy_luck_count.getText().toString().trim());
                type = 2;
                select_wx.setImageResource(R.drawable.icon_selectno_round);
                select_zs.setImageResource(R.drawable.icon_select_pay);
                double zmoney = bean.getMoney();
                double cz = (double) zc;
                long xx = (long) (0.5 + zmoney * cz);
                et_money.setText("¥" + xx + "颗钻石");
                break;
            case R.id.tv_pay:
                String uname = et_name.getText().toString().trim();
                String uphone = et_phone.getText().toString().trim();
                String uaddr = et_addr.getText().toString().trim();
                // The contact details are saved before validation, so even rejected input becomes
                // the prefill the next time initdata runs.
                UserUtil.setLuckMallName(this, uname);
                UserUtil.setLuckMallPhone(this, uphone);
                UserUtil.setLuckMallAddr(this, uaddr);

                String uremark = et_remark.getText().toString().trim();
                String buycount = buy_luck_count.getText().toString().trim();
                int buyc = Integer.parseInt(buycount);

                double paym = bean.getMoney();
                double buyzongj = (double) buyc;
                // The total is computed from the unrounded double; price is its two-decimal string
                // and is sent on both payment paths.
                double mm = paym * buyzongj;

                DecimalFormat d2 = new DecimalFormat("######0.00");
                String price = d2.format(mm);

                // Checks run in this order: name, phone present, phone format, address. The first
                // failure shows a message, focuses that field and stops. The remark may be empty.
                if (TextUtils.isEmpty(uname)) {
                    showToast("请输入姓名");
                    et_name.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(uphone)) {
                    showToast("请输入收货电话");
                    et_phone.requestFocus();
                    return;
                }
                if (!CheckUtil.isMobileNO(uphone)) {
                    showToast("请输入正确的手机号码");
                    et_phone.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(uaddr)) {
                    showToast("请输入收货地址");
                    et_addr.requestFocus();
                    return;
                }

                if (type == 1) {
                    //微信支付
                    buypre(uname, buycount, price, uaddr, uphone, uremark);
                } else {
                    //钻石购买
                    long XX = (long) (0.5 + mm);
                    // The diamond count uses the same half-up rounding as the displayed diamond
                    // total, so the request carries the number the user saw.
                    buyZS(uname, buycount, price, uaddr, uphone, uremark, XX);
                }
                break;
        }
    }

    //活动商品购买---钻石
    void buyZS(final String uname, final String buycount, final String price, final String uaddr, final String uphone, final String uremark, long number) {
        // Without a network only a message is shown, and neither the loading dialog nor the
        // request starts.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.buyActivityGoodsDiamond;
        RequestParams params = new RequestParams();
        // Sends the same order fields as buypre plus paydiamond, the rounded diamond total.
        params.addBodyParameter("uid", "" + UserUtil.getid(BuyLuckActivity.this));
        params.addBodyParameter("aid", "" + bean.getId());
        params.addBodyParameter("buycount", buycount);
        params.addBodyParameter("price", price);
        params.addBodyParameter("address", uaddr);
        params.addBodyParameter("buyername", uname);
        params.addBodyParameter("buyerphone", uphone);
        params.addBodyParameter("buyremark", uremark);
        params.addBodyParameter("paydiamond", "" + number);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading dialog is dismissed before the body is parsed, so a JSON error does
                // not leave it on screen.
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "buyActivityGoodsDiamond  returnstr  " + returnstr);

                try {
                    JSONObject jo = new JSONObject(returnstr);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");

                    // The server's message is shown for every parsed reply, and status 1 also
                    // opens the diamond recharge screen. Any other status ends here, and
                    // unparseable JSON is only printed.
                    showToast(msg);
                    if (status == 1) {
                        //去充值
                        Intent intent = new Intent();
                        intent.setClass(BuyLuckActivity.this, RechargeDiamondActivity.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + msg);
            }
        });
    }

    //活动商品购买--微信--生成订单
    void buypre(final String uname, final String buycount, final String price, final String uaddr, final String uphone, final String uremark) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.buyActivityGoods;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + UserUtil.getid(BuyLuckActivity.this));
        params.addBodyParameter("aid", "" + bean.getId());
        params.addBodyParameter("buycount", buycount);
        params.addBodyParameter("price", price);
        params.addBodyParameter("address", uaddr);
        params.addBodyParameter("buyername", uname);
        params.addBodyParameter("buyerphone", uphone);
        params.addBodyParameter("buyremark", uremark);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "buyActivityGoods  returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        // Kept in the field for submitpaysuccess and also saved through UserUtil,
                        // together with a data-type marker.
                        orderid = jo.getString("orderid");
                        // WeChat is given the amount in fen: "29.70" parses to 29.7, and times 100
                        // and rounded gives 2970.
                        float v = Float.parseFloat(price);
                        v = v * 100;
                        long payFen = Math.round(v);

                        UserUtil.setpayorderid(BuyLuckActivity.this, orderid);
                        UserUtil.setpaydatatype(BuyLuckActivity.this, "666");

                        // Hands off to WeChat; this activity's only follow-up is the
                        // LuckMallSuccess broadcast handled by its receiver.
                        new WXPay().StartWxPay(BuyLuckActivity.this, bean.getName(), "" + payFen, orderid);

                    } else {
                        showToast("订单生成失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + msg);
            }
        });
    }


    class LuckMallSuccess extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the current orderid to the server; if no WeChat order was created in this
            // activity, the field is still empty.
            submitpaysuccess();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the receiver registered in onCreate would outlive the destroyed activity.
        unregisterReceiver(luckMallSuccess);
        super.onDestroy();
    }

    //客户端微信app支付成功
    void submitpaysuccess() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        // Tells the server that the WeChat payment for orderid completed. On success the activity
        // closes; otherwise the server's msg is shown and the user stays on the form.
        String url = Constant.appCallback;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + UserUtil.getid(BuyLuckActivity.this));
        params.addBodyParameter("orderid", "" + orderid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "appCallback  returnstr  " + returnstr);
                try {
                    JSONObject jbt = new JSONObject(returnstr);
                    boolean success = jbt.getBoolean("success");
                    if (success) {
                        showToast("支付成功");
                        finish();
                    } else {
                        String msg = jbt.getString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }

}
