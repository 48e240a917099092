/*
 * Shows the signed-in user's wallet (balance, deposit and diamond count), first from cached values
 * and then from the server, and sends the screen's buttons to the recharge, withdrawal and detail
 * screens. The refund button fetches fresh user info and checks the deposit and the stored WeChat
 * openid. If needed, it authorizes WeChat through Umeng and uploads the profile, then opens a
 * refund popup whose confirmation posts a refund request. A result code of 3 opens a top-up popup.
 * That popup builds a signed WeChat Pay unified-order XML on a background task, parses the
 * returned prepay_id, signs a PayReq, records the order with the app server, and only then hands
 * the request to the WeChat SDK. The fields req, sb, resultunifiedorder, OutTradNo, body and
 * total_fee carry state between these steps, so getwxprepayId has to run before the task and
 * genPayReq.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.RechargeDiamondActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.base.MyApplication;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.CloseActivityClass;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.wxapi.MD5;
import com.zenlara.aiyusan.wxapi.WX_Pay_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MyWalletActivity extends BaseActivity{
    ImageView back;
    Button act_mywallet_tk;
    Button act_mywallet_zuanshi;
    Button act_mywallet_recharge;
    TextView act_mywallet_detail;
    TextView act_mywallet_balance;
    /**
     * Shown in red below 30, both in onResume and in the server callbacks.
     */
    TextView act_mywallet_pledgemoney;//押金金额
    TextView act_mywallet_diamond;
    View rootview;
    PopupWindow mPopupWindow;
    protected static final String TAG = "MyWalletActivity";
    /**
     * Goods description sent in the unified order; popbuqiyajin's pay button overwrites it before
     * every top-up.
     */
    String body = "爱与伞主动赔偿";
    /**
     * Amount in fen as decimal text, sent as total_fee and read back by genPayReq; popbuqiyajin
     * sets it to the shortfall times 100, e.g. a deposit of 12 gives 30 - 12 = 18 yuan, so "1800".
     */
    String total_fee = "1";
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), null);//字段初始化时界面尚无 Context，用应用的
    /**
     * Created fresh by getwxprepayId and filled by genPayReq; null until the first top-up starts.
     */
    PayReq req;
    /**
     * Debug buffer that onPostExecute, genAppSign and genPayReq append to; getwxprepayId creates
     * it, so those steps rely on that call having run first.
     */
    StringBuffer sb;
    /**
     * Parsed unified-order response, stored in onPostExecute just before genPayReq reads prepay_id
     * from it.
     */
    Map<String, String> resultunifiedorder;
    /**
     * Set as a side effect of genOutTradNo while the order XML is built, then saved by genPayReq
     * as the pay order id, so the server record and the WeChat order carry the same number.
     */
    String OutTradNo = "";
    /**
     * Kept as a field, so a choice made in one top-up popup carries over to the next; only 1 leads
     * to a payment.
     */
    int payway = 1;//1 微信  2 支付宝
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so both popups can be anchored to it with showAtLocation.
        rootview = LayoutInflater.from(this).inflate(R.layout.act_mywallet, null);
        setContentView(rootview);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.act_mywallet_tk:
                // Refund starts with a fresh user-info fetch, so the deposit and openid checks use
                // server values, not the cache.
                checkuserinfo();
                break;
            case R.id.act_mywallet_zuanshi:
                Intent intent1 = new Intent();
                intent1.setClass(this, RechargeDiamondActivity.class);
                startActivity(intent1);
                break;
            case R.id.act_mywallet_recharge:
                Intent intent = new Intent();
                // The button named recharge opens the withdrawal screen, while the diamond button
                // opens the recharge screen.
                intent.setClass(this, WithdrawDepositActivity.class);
                startActivity(intent);
                break;

            case R.id.act_mywallet_detail:
                Intent intent3 = new Intent();
                intent3.setClass(this, WalletDetailActivity2.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        act_mywallet_tk = (Button) findViewById(R.id.act_mywallet_tk);
        act_mywallet_zuanshi = (Button) findViewById(R.id.act_mywallet_zuanshi);
        act_mywallet_recharge = (Button) findViewById(R.id.act_mywallet_recharge);
        act_mywallet_detail = (TextView) findViewById(R.id.act_mywallet_detail);
        act_mywallet_balance = (TextView) findViewById(R.id.act_mywallet_balance);
        act_mywallet_pledgemoney = (TextView) findViewById(R.id.act_mywallet_pledgemoney);
        act_mywallet_diamond = (TextView) findViewById(R.id.act_mywallet_diamond);

    }

    @Override
    public void initListener() {
        // The balance, deposit and diamond labels get no listener; of the text views, only the
        // detail one is clickable.
        back.setOnClickListener(this);
        act_mywallet_tk.setOnClickListener(this);
        act_mywallet_recharge.setOnClickListener(this);
        act_mywallet_detail.setOnClickListener(this);
        act_mywallet_zuanshi.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onResume() {
        // Cached values are drawn at once, so the screen is filled before getuserinfo's response
        // arrives; the callback repeats the same formatting with server values.
        float balance = UserUtil.getbalance(this);
        // Always prints two decimals and at least one integer digit, e.g. 5.5 gives "5.50" and
        // 0.456 gives "0.46".
        DecimalFormat df = new DecimalFormat("######0.00");
        String price = df.format(balance);
        act_mywallet_balance.setText("￥"+price);
        int pledgemoney = UserUtil.getpledgemoney(this);
        // 30 is the same threshold popbuqiyajin uses to work out the top-up amount.
        if(pledgemoney < 30){
            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.red));
        }else {
            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.col_52));
        }
        act_mywallet_pledgemoney.setText("￥"+pledgemoney);
        int diamond = UserUtil.getdiamond(this);
        act_mywallet_diamond.setText(diamond+"颗");
        // The refresh runs on every resume, including a return from the recharge, withdrawal or
        // detail screens, so changes made there show up here.
        getuserinfo();
        super.onResume();
    }
    /**
     * 获取用户信息
     */
    private void getuserinfo() {
        // The id comes from the cache; the server answers with the full profile for it.
        int id = UserUtil.getid(MyWalletActivity.this);
        // Offline, only a toast appears and the cached values drawn by onResume stay on screen.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.GetuserinfoURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid",""+id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed before parsing, so it also closes when the JSON is
                // malformed.
                dismissProgressDialog();
                String str = responseInfo.result;
                Log.v(TAG,"returnstr  "+str);
                try {
                    JSONObject object  = new JSONObject(str);
                    // Any result other than "success", compared case-insensitively, leaves cache
                    // and views untouched without a message.
                    String result = object.getString("result");
                    if(result.equalsIgnoreCase("success")){//success
                        // Every field is read before the first cache write, so a missing key
                        // throws JSONException and leaves the cache wholly unchanged rather than
                        // half updated.
                        JSONObject user = object.getJSONObject("user");
                        int id = user.getInt("id");
                        String phone = user.getString("phone");
                        if (user.isNull("phone")) phone = "";//手机号为 JSON null 时按未绑定处理，不存文字 "null"
                        String accesstoken = user.getString("accesstoken");
                        String iconurl = user.getString("iconurl");
                        String city = user.getString("city");
                        String username = user.getString("username");
                        String province = user.getString("province");
                        String gender = user.getString("gender");
                        String openid = user.getString("openid");
                        String logintype = user.getString("logintype");
                        int pledge = user.getInt("pledge");
                        double balance = user.getDouble("balance");
                        String lastlogintime = user.getString("lastlogintime");
                        int pledgemoney = user.getInt("pledgemoney");
                        int diamond = user.getInt("diamond");//钻石

                        UserUtil.setdiamond(MyWalletActivity.this,diamond);//钻石
                        UserUtil.setpledgemoney(MyWalletActivity.this,pledgemoney);
                        UserUtil.setid(MyWalletActivity.this,id);
                        // The double is turned into a float through its decimal text, because the
                        // cache stores the balance as a float.
                        UserUtil.setbalance(MyWalletActivity.this,Float.parseFloat(balance+""));
                        UserUtil.setcity(MyWalletActivity.this,city);
                        // A successful fetch also marks the user as logged in.
                        UserUtil.setlogin(MyWalletActivity.this,true);
                        UserUtil.setname(MyWalletActivity.this,username);
                        UserUtil.setProvince(MyWalletActivity.this,province);
                        UserUtil.setphone(MyWalletActivity.this,phone);
                        UserUtil.setaccesstoken(MyWalletActivity.this,accesstoken);
                        UserUtil.seticonurl(MyWalletActivity.this,iconurl);
                        UserUtil.setgender(MyWalletActivity.this,gender);
                        UserUtil.setopenid(MyWalletActivity.this,openid);
                        UserUtil.setlogintype(MyWalletActivity.this,logintype);
                        UserUtil.setpledge(MyWalletActivity.this,pledge);
                        UserUtil.setlastlogintime(MyWalletActivity.this,lastlogintime);

                        //显示用户信息
                        DecimalFormat df = new DecimalFormat("######0.00");
                        String price = df.format(balance);
                        act_mywallet_balance.setText("￥"+price);
                        if(pledgemoney < 30){
                            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.red));
                        }else {
                            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.col_52));
                        }
                        act_mywallet_pledgemoney.setText("￥"+pledgemoney);
                        act_mywallet_diamond.setText(diamond+"颗");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG,"onFailure  "+s);
            }
        });
    }
    /**
     * 获取用户信息
     */
    private void checkuserinfo() {
        // This sends the same request and makes the same cache and view refresh as getuserinfo.
        // The only difference is the refund gating that follows the view update.
        int id = UserUtil.getid(MyWalletActivity.this);
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.GetuserinfoURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid",""+id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String str = responseInfo.result;
                Log.v(TAG,"returnstr  "+str);
                try {
                    JSONObject object  = new JSONObject(str);
                    String result = object.getString("result");
                    if(result.equalsIgnoreCase("success")){//success
                        JSONObject user = object.getJSONObject("user");
                        int id = user.getInt("id");
                        String phone = user.getString("phone");
                        if (user.isNull("phone")) phone = "";//手机号为 JSON null 时按未绑定处理，不存文字 "null"
                        String accesstoken = user.getString("accesstoken");
                        String iconurl = user.getString("iconurl");
                        String city = user.getString("city");
                        String username = user.getString("username");
                        String province = user.getString("province");
                        String gender = user.getString("gender");
                        String openid = user.getString("openid");
                        String logintype = user.getString("logintype");
                        int pledge = user.getInt("pledge");
                        double balance = user.getDouble("balance");
                        String lastlogintime = user.getString("lastlogintime");
                        int pledgemoney = user.getInt("pledgemoney");
                        int diamond = user.getInt("diamond");//钻石

                        UserUtil.setdiamond(MyWalletActivity.this,diamond);//钻石
                        UserUtil.setpledgemoney(MyWalletActivity.this,pledgemoney);
                        UserUtil.setid(MyWalletActivity.this,id);
                        UserUtil.setbalance(MyWalletActivity.this,Float.parseFloat(balance+""));
                        UserUtil.setcity(MyWalletActivity.this,city);
                        UserUtil.setlogin(MyWalletActivity.this,true);
                        UserUtil.setname(MyWalletActivity.this,username);
                        UserUtil.setProvince(MyWalletActivity.this,province);
                        UserUtil.setphone(MyWalletActivity.this,phone);
                        UserUtil.setaccesstoken(MyWalletActivity.this,accesstoken);
                        UserUtil.seticonurl(MyWalletActivity.this,iconurl);
                        UserUtil.setgender(MyWalletActivity.this,gender);
                        UserUtil.setopenid(MyWalletActivity.this,openid);
                        UserUtil.setlogintype(MyWalletActivity.this,logintype);
                        UserUtil.setpledge(MyWalletActivity.this,pledge);
                        UserUtil.setlastlogintime(MyWalletActivity.this,lastlogintime);

                        //显示用户信息
                        DecimalFormat df = new DecimalFormat("######0.00");
                        String price = df.format(balance);
                        act_mywallet_balance.setText("￥"+price);
                        if(pledgemoney < 30){
                            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.red));
                        }else {
                            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.col_52));
                        }
                        act_mywallet_pledgemoney.setText("￥"+pledgemoney);
                        act_mywallet_diamond.setText(diamond+"颗");

                        // A zero deposit ends the refund flow here with a toast, before any WeChat
                        // authorization or popup.
                        if(pledgemoney == 0){
                            showToast("您的押金余额为0元，无法进行此操作");
                            return;
                        }
                        Log.e(TAG,"openid  "+openid);
                        // The openid counts as missing when it is null, the text "null", empty, or
                        // shorter than 8 characters, e.g. "abc123" (6 characters). Umeng then asks
                        // WeChat for the profile, and umAuthListener opens the refund popup only
                        // after the server stores it.
                        if(openid == null || openid.equalsIgnoreCase("null") || TextUtils.isEmpty(openid) || openid.length() < 8){
                            UMShareAPI.get(MyWalletActivity.this).getPlatformInfo(MyWalletActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                        }else {
                            poptuikuan();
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
                Log.v(TAG,"onFailure  "+s);
            }
        });
    }

    /**
     *退押确认
     */
    void tuiyaconfirm(){
        // A second confirmation after the popup's confirm button; only the positive button submits
        // the refund.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("申请押金退款后押金将在24小时内退回至您的微信账户");
        builder.setPositiveButton("继续退款", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tuiyajin();
            }
        });
        // A null listener makes the negative button just close the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    private void tuiyajin() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.wxRefundURL;
        RequestParams params = new RequestParams();
        // Only the user id is sent; the server decides the outcome from its own records.
        params.addBodyParameter("userid",""+UserUtil.getid(this));
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String str = responseInfo.result;
                Log.v(TAG,"returnstr  "+str);
                try {
                    JSONObject object  = new JSONObject(str);
                    // Result codes: 1 already requested, 2 an umbrella still out, 3 deposit below
                    // 30 (opens the top-up popup), 4 accepted, 5 failed; any other value shows
                    // nothing.
                    int result = object.getInt("result");
                    switch (result){
                        case 1:
                            showToast("您已经申请了退款，我们将尽快为您处理退款，请耐心等待");
                            break;
                        case 2:
                            showToast("系统检测到您有雨伞在使用未还，无法退押");
                            break;
                        case 3:
                            // Only code 3 reads pledgemoney; if it is missing, the JSONException
                            // stops before the popup opens.
                            int pledgemoney = object.getInt("pledgemoney");
                            popbuqiyajin(pledgemoney);
                            break;
                        case 4:
                            Toast.makeText(MyWalletActivity.this, "退押申请成功，审核通过后押金将原路退回至您的微信零钱", Toast.LENGTH_LONG).show();
                            // On acceptance the cached deposit and its label are zeroed locally
                            // without a new fetch, in red because 0 is below 30.
                            UserUtil.setpledgemoney(MyWalletActivity.this,0);
                            act_mywallet_pledgemoney.setTextColor(getResources().getColor(R.color.red));
                            act_mywallet_pledgemoney.setText("￥0");
                            break;
                        case 5:
                            showToast("退押申请失败，请稍后再试");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("申请退款失败，请稍候再试");
                Log.v(TAG,"onFailure  "+s);
            }
        });
    }
    /**
     * 微信支付==================================================start
     */

    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * A null result means the POST returned nothing or the XML could not be parsed; genPayReq
         * then never runs.
         */
        @Override
        protected void onPostExecute(Map<String,String> result) {

            if (result == null) {//微信下单失败
                showToast("加载失败,请稍后再试");
                return;
            }
            sb.append("prepay_id\n"+result.get("prepay_id")+"\n\n");
            // The map goes into the field because genPayReq reads prepay_id from
            // resultunifiedorder, not from this argument.
            resultunifiedorder = result;
            Log.v(TAG,"resultunifiedorder  "+resultunifiedorder.toString());
            genPayReq();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected Map<String,String> doInBackground(Void... params) {
            String url = String.format(Constant.WXUnifiedOrderUrl);
            String entity = genProductArgs();
            try {
                // Each byte of the default-charset encoding of the XML becomes one character of
                // the new string.
                entity = new String(entity.getBytes(), "ISO8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("orion", "----"+entity);
            // A null body from the POST turns into a null result, and onPostExecute shows the
            // failure toast.
            byte[] buf = WX_Pay_Util.httpPost(url, entity);
            if (buf == null) {
                return null;
            }
            String content = new String(buf);
            Log.e("orion", "----"+content);
            Map<String,String> xml=decodeXml(content);
            return xml;
        }
    }
    /**
     * Each START_TAG except the root <xml> is read with nextText, which moves the parser to the
     * matching end tag, so <xml><return_code>SUCCESS</return_code><prepay_id>p1</prepay_id></xml>
     * becomes {return_code=SUCCESS, prepay_id=p1}. A repeated tag keeps its last value. A child
     * that has its own child elements makes nextText throw, and any exception returns null rather
     * than a partial map.
     */
    public Map<String,String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                // getName is null for non-tag events; the name is only used in the START_TAG
                // branch.
                String nodeName=parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if("xml".equals(nodeName)==false){
                            xml.put(nodeName,parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            Log.e("orion", "----"+e.toString());
        }
        return null;

    }
    /**
     * Hashes the decimal text of a random integer from 0 to 9999 with the project's MD5 helper;
     * called once for the order and again for the PayReq.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Unix time in whole seconds, the form the PayReq timestamp is signed with.
        return System.currentTimeMillis() / 1000;
    }

    private String genOutTradNo() {
        Random random = new Random();
        int id = UserUtil.getid(this);
        // Mixes a random number, the user id and a random UUID before hashing, so repeated orders
        // by the same user get different numbers.
        String str = ""+random.nextInt(10000)+id+ UUID.randomUUID().toString();
        String md5 = MD5.getMessageDigest(String.valueOf(str).getBytes());
        // Drops the first 7 characters of the digest; if it is 32 characters, 25 remain, and with
        // the 7-letter prefix the order number is again 32 long.
        OutTradNo = "Android"+md5.substring(7, md5.length());
        return OutTradNo;
    }

    private String genProductArgs() {
        StringBuffer xml = new StringBuffer();
        try {
            String	nonceStr = genNonceStr();
            xml.append("</xml>");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            // Parameters are added in ascending name order because genPackageSign joins them in
            // list order, and WeChat Pay signs over keys sorted by name.
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            packageParams.add(new BasicNameValuePair("body", body));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_WX_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url",Constant.WXNotifyUrl));
            // Calling genOutTradNo here also sets OutTradNo, which genPayReq later stores as the
            // order id.
            packageParams.add(new BasicNameValuePair("out_trade_no", genOutTradNo()));
            packageParams.add(new BasicNameValuePair("spbill_create_ip","127.0.0.1"));
            packageParams.add(new BasicNameValuePair("total_fee", total_fee));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));
            String sign = genPackageSign(packageParams);
            Log.v(TAG,"genProductArgs   sign  "+sign);
            // The sign is added only after signing, so it is not part of the string it covers.
            packageParams.add(new BasicNameValuePair("sign", sign));
            String xmlstring =toXml(packageParams);
            return xmlstring;

        } catch (Exception e) {
            Log.e(TAG, "----genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }

    /**
     * Joins every pair as "name=value&" in list order, empty values included, then appends "key="
     * and the API key constant, and returns the uppercased MD5 of the whole string; e.g. a=1 and
     * b=2 hash "a=1&b=2&key=" plus the key.
     */
    private String genPackageSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");


        // Uppercased here, while genAppSign returns its digest as the helper produces it.
        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", "----"+packageSign);
        return packageSign;
    }

    /**
     * Same joining as genPackageSign, but for the client-side PayReq; it also writes to the field
     * sb, so getwxprepayId must have created that buffer.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        // this.sb is the shared debug field, not the local builder declared above.
        this.sb.append("sign str\n"+sb.toString()+"\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        Log.e("orion", "----"+appSign);
        return appSign;
    }

    /**
     * Wraps each pair as an element inside <xml>, in list order, with values inserted as given and
     * no escaping; e.g. appid=x and body=y give "<xml><appid>x</appid><body>y</body></xml>".
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<"+params.get(i).getName()+">");
            sb.append( params.get(i).getValue());
            sb.append("</"+params.get(i).getName()+">");
        }
        sb.append("</xml>");
        Log.e("orion", "----"+sb.toString());
        return sb.toString();
    }


    private void genPayReq() {
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId ="YOUR_WX_MCH_ID";
        req.prepayId=resultunifiedorder.get("prepay_id");
        // The package field is the prepay id prefixed with "prepay_id=", the form the WeChat SDK
        // expects.
        req.packageValue ="prepay_id=" + resultunifiedorder.get("prepay_id");
        // A new nonce, separate from the one used in the unified order.
        req.nonceStr = genNonceStr();
        req.timeStamp =String.valueOf(genTimeStamp());
        // Keys are added in ascending name order, because genAppSign signs them in list order.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);

        sb.append("sign\n"+req.sign+"\n\n");
        Log.e("orion", "----"+signParams.toString());
        // Order id, data type "4" and amount go into UserUtil, because UserPayPledgePreWX reads
        // its request values back from there.
        UserUtil.setpayorderid(this,OutTradNo);
        UserUtil.setpaydatatype(this,"4");
        if (!TextUtils.isEmpty(total_fee)){
            try {
                // Integer division turns fen into whole yuan, e.g. "1800" gives 18 and "150" gives
                // 1; text that is not a number stores "0".
                int paymoney = Integer.parseInt(total_fee) / 100;
                UserUtil.setpaymoney(this,paymoney+"");
            }catch (Exception e){
                UserUtil.setpaymoney(this,"0");
            }
        }else {
            UserUtil.setpaymoney(this,"0");
        }
        // The WeChat app is opened only after the server accepts this pre-record, in sendPayReq.
        UserPayPledgePreWX();

    }
    void UserPayPledgePreWX(){
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.UserPayPreURL;
        int id = UserUtil.getid(this);
        // An id of 0 counts as logged out: the cached profile is cleared,
        // CloseActivityClass.exitClient is called and the login screen opens, with no payment
        // request sent.
        if(id == 0){//未登录
            UserUtil.setlogin(this,false);
            UserUtil.setid(this,0);
            UserUtil.setphone(this,"");
            UserUtil.setbalance(this,0);
            UserUtil.setpledge(this,0);
            UserUtil.setpledgemoney(this,0);
            UserUtil.setisworker(this,"");
            UserUtil.seticonurl(this,"");
            CloseActivityClass.exitClient(this);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity2.class);
            startActivity(intent);
        }else {
            showLoading2("加载中");

            RequestParams params = new RequestParams();
            params.addBodyParameter("userid",""+id);
            // These values were written by genPayReq just before this call.
            params.addBodyParameter("datatype", UserUtil.getpaydatatype(this));
            params.addBodyParameter("money",UserUtil.getpaymoney(this));
            params.addBodyParameter("paytype","wx");
            params.addBodyParameter("orderid",UserUtil.getpayorderid(this));

            Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    String str = responseInfo.result;
                    Log.v(TAG,"returnstr  "+str);
                    JSONObject object  = null;
                    try {
                        object = new JSONObject(str);
                        // Only a true result opens WeChat; false, or a missing or non-boolean
                        // field, shows the failure toast.
                        boolean result = object.getBoolean("result");
                        if(result){
                            //微信支付
                            sendPayReq();
                        }else {
                            showToast("加载失败,请稍后再试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("加载失败,请稍后再试");
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                    showToast("加载失败,请稍后再试");
                    Log.v(TAG,"onFailure  "+s);
                }
            });
        }
    }
    private void sendPayReq() {
        // The app id is registered before every send; this method does not read the payment
        // outcome.
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }
    /**
     * 微信支付==================================================end
     */
    private void dissmisspopwindow() {
        // mPopupWindow stays null until the first popup is built, so this guard covers a call
        // before then.
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
    }
    public void poptuikuan(){
        TextView pop_tuikuan1_ty;
        TextView pop_tuikuan1_cancel;
        View view = LayoutInflater.from(this).inflate(R.layout.pop_tuikuan1,null);
        // Every call builds a new full-screen, focusable popup and replaces the field, so
        // dissmisspopwindow always acts on the latest one.
        mPopupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        pop_tuikuan1_ty = (TextView) view.findViewById(R.id.pop_tuikuan1_ty);
        pop_tuikuan1_cancel = (TextView) view.findViewById(R.id.pop_tuikuan1_cancel);
        pop_tuikuan1_ty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
                // The popup closes before the confirmation dialog opens, so the two never stack.
                tuiyaconfirm();
            }
        });

        pop_tuikuan1_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        //设置PopupWindow的背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    private void popbuqiyajin(int pledgemoney) {
        ImageView choice_wx;
        ImageView choice_alipay;
        Button pop_choicepayway_pay;

        View view = LayoutInflater.from(this).inflate(R.layout.pop_buqiyajin,null);
        mPopupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Shortfall up to 30, e.g. a server deposit of 12 gives 18, shown in the text and charged
        // later as 1800 fen.
        int pledgemoney9 = 30-pledgemoney;
        TextView textView = (TextView) view.findViewById(R.id.pop_buqi_text);
        textView.setText("您的押金余额不足30元，当前余额"+pledgemoney+"元，系统无法自动原路退回，请先充值"+pledgemoney9+"元后退押。");

        choice_wx = (ImageView) view.findViewById(R.id.choice_wx);
        choice_alipay = (ImageView) view.findViewById(R.id.choice_alipay);
        pop_choicepayway_pay = (Button) view.findViewById(R.id.pop_choicepayway_pay);
        choice_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons only mirror the choice; payway decides what the pay button does.
                payway = 1;
                choice_wx.setImageResource(R.drawable.icon_register_select);
                choice_alipay.setImageResource(R.drawable.icon_register_select_no);
            }
        });
        choice_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payway = 2;
                choice_wx.setImageResource(R.drawable.icon_register_select_no);
                choice_alipay.setImageResource(R.drawable.icon_register_select);
            }
        });
        pop_choicepayway_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
                // Only WeChat starts a payment; with payway 2 the popup closes and nothing else
                // happens.
                if(payway == 1){
                    body = "爱与伞补齐押金";
                    total_fee = (pledgemoney9 * 100)+"";
                    getwxprepayId();
                }

            }
        });
        //设置PopupWindow的背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

    }
    private void getwxprepayId(){
        // New req and sb objects for each payment, created before the task because onPostExecute
        // and genPayReq write into them.
        req =new PayReq();
        sb =new StringBuffer();
        //=====================微信支付==============================
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        // doInBackground runs off the main thread; onPostExecute returns to it to sign and
        // continue.
        getPrepayId.execute();
    }



    /**
     * Receives the result of the getPlatformInfo call in checkuserinfo.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.v("MyWalletActivity", "Authorize succeed" + "\t" + "授权开始的回调  ");
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.v("MyWalletActivity", "Authorize succeed" + "\t" + data.keySet());

            // Values are read by Umeng's key names; a key missing from the map reads as null.
            String accesstoken = data.get("accessToken");
            String iconurl = data.get("iconurl");
            String city = data.get("city");
            String username = data.get("name");
            String province = data.get("province");
            String gender = data.get("gender");
            String openid = data.get("openid");
            String unionid = data.get("unionid");

            Log.v("MyWalletActivity", "Authorize iconurl" + "\t" + iconurl);
            Log.v("MyWalletActivity", "Authorize name" + "\t" + username);
            Log.v("MyWalletActivity", "Authorize province" + "\t" + province);
            Log.v("MyWalletActivity", "Authorize city" + "\t" + city);
            Log.v("MyWalletActivity", "Authorize gender" + "\t" + gender);
            Log.v("MyWalletActivity", "Authorize openid" + "\t" + openid);
            Log.v("MyWalletActivity", "Authorize unionid" + "\t" + unionid);

            //更新用户微信信息
            updateuserwxInfo(accesstoken,iconurl,city,username,province,gender,openid,unionid);
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel only show a toast; the refund flow ends there until the button is
            // tapped again.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Uploads the WeChat profile with the user id; a true result opens the refund popup. The local
     * cache is not updated here, and checkuserinfo reads the openid from the server on the next
     * tap.
     */
    private void updateuserwxInfo(String accesstoken,String iconurl,String city,String username, String province,String gender,
                                  String openid,String unionid) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.updateUserwxInfoURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("accesstoken",accesstoken);
        params.addBodyParameter("iconurl",iconurl);
        params.addBodyParameter("city",city);
        params.addBodyParameter("username", username);
        params.addBodyParameter("province",province);
        params.addBodyParameter("gender",gender);
        params.addBodyParameter("openid",openid);
        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("userid",""+UserUtil.getid(this));
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String str = responseInfo.result;
                Log.v(TAG,"returnstr  "+str);
                JSONObject object;
                try {
                    object = new JSONObject(str);
                    boolean result_ = object.getBoolean("result");
                    if(result_){
                        poptuikuan();
                    }else {
                        showToast("信息更新失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG,"onFailure  "+s);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so the WeChat authorization started in checkuserinfo can
        // reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
