/*
 * An Android screen that lets the user pick a withdrawal amount from six preset tiles and submit
 * it to the server. onClick records the chosen amount in the money field and restyles the tiles so
 * that only the chosen one is highlighted; the submit button calls tixian, which posts the user
 * id, amount and stored WeChat openid. When the reply has type 2, wxlogin asks UMShareAPI for
 * WeChat platform info; on completion updateuserwxInfo posts that profile, saves the openid
 * locally on success and calls tixian again, so the withdrawal is resent with the new openid.
 * onActivityResult forwards results to UMShareAPI, which is how the authorization reaches
 * umAuthListener.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositActivity extends BaseActivity {
    /**
     * Tag for every Log call in this activity, including those inside the anonymous callbacks.
     */
    protected static final String TAG ="WithdrawDepositActivity";
    ImageView back;
    /**
     * The six amount tiles; onClick maps each tile's id to the amount string it selects.
     */
    TextView
            act_recharge_1,
            act_recharge_10,
            act_recharge_100,
            act_recharge_20,
            act_recharge_200,
            act_recharge_50;
    Button act_paydeposit_pay;
    /**
     * Sent verbatim as the "money" body parameter; onClick only ever sets it to "1", "10", "20",
     * "50", "100" or "200", and the default "1" is what a submit sends if no tile was tapped.
     */
    String money="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initview so that any findViewById call made from it can resolve
        // the tiles and button.
        setContentView(R.layout.act_withdrawdeposit);
        initview();

    }

    /**
     * Nothing is loaded when the screen opens; the amount choices are fixed in code and the
     * layout.
     */
    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: each tile case sets money and gives the tapped tile the choice
        // background with white text and the other five the nochoice background with col_72 text,
        // so exactly one tile looks selected; for example, tapping the 50 tile sets money to "50"
        // and unhighlights the 1, 10, 20, 100 and 200 tiles.
        switch (v.getId()) {
            case R.id.act_paydeposit_pay:
                // Submits whatever money currently holds; there is no separate check that a tile
                // was tapped.
                tixian();

                break;
            case R.id.act_recharge_1:
                money = "1";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.white));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.col_72));
                break;
            case R.id.act_recharge_10:
                money = "10";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.white));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.col_72));
                break;
            case R.id.act_recharge_100:
                money = "100";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.white));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.col_72));
                break;
            case R.id.act_recharge_20:
                money = "20";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.white));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.col_72));
                break;
            case R.id.act_recharge_200:
                money = "200";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.act_recharge_50:
                money = "50";
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_10.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_10.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_20.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_20.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_50.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_50.setTextColor(getResources().getColor(R.color.white));
                act_recharge_100.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_100.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_200.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_200.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Leaves the screen without sending any request.
            case R.id.back:

                finish();
                break;
        }
    }

    @Override
    public void findviewWithId() {
        // Each cast must match the view type declared for that id in act_withdrawdeposit, or a
        // ClassCastException is thrown here.
        back = (ImageView) findViewById(R.id.back);
        act_recharge_1 = (TextView) findViewById(R.id.act_recharge_1);
        act_recharge_10 = (TextView) findViewById(R.id.act_recharge_10);
        act_recharge_20 = (TextView) findViewById(R.id.act_recharge_20);
        act_recharge_50 = (TextView) findViewById(R.id.act_recharge_50);
        act_recharge_100 = (TextView) findViewById(R.id.act_recharge_100);
        act_recharge_200 = (TextView) findViewById(R.id.act_recharge_200);
        act_paydeposit_pay = (Button) findViewById(R.id.act_paydeposit_pay);
    }

    @Override
    public void initListener() {
        // The activity itself is passed as listener, so every clickable view on the screen is
        // routed to onClick and identified there by id.
        back.setOnClickListener(this);
        act_recharge_1.setOnClickListener(this);
        act_recharge_10.setOnClickListener(this);
        act_recharge_20.setOnClickListener(this);
        act_recharge_50.setOnClickListener(this);
        act_recharge_100.setOnClickListener(this);
        act_recharge_200.setOnClickListener(this);
        act_paydeposit_pay.setOnClickListener(this);

    }

    /**
     * Sends the withdrawal request and acts on the server's type/result pair; it is called both
     * from the submit button and again after a successful WeChat profile update.
     */
    private void tixian(){
        // Offline, only a toast is shown and no request is sent, so the loading dialog is never
        // opened on that path.
        if (BaseUtils.isNetWork(getApplicationContext())) {
            showLoading2("加载中");
            String url = Constant.enchashmentURL;
            RequestParams params = new RequestParams();
            int getid = UserUtil.getid(this);
            String openid = UserUtil.getopenid(this);
            // The int id is turned into a string by concatenation, e.g. 42 becomes "42".
            params.addBodyParameter("userid", ""+getid);
            params.addBodyParameter("money", ""+money);
            // The openid is read from UserUtil at call time, so the retry after updateuserwxInfo
            // picks up the value it just stored.
            params.addBodyParameter("wxid", openid);
            params.addBodyParameter("isnewversion", "1");
            // The request runs asynchronously; tixian returns at once and the outcome is handled
            // only in these callbacks.
            Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The dialog is dismissed before parsing so that it closes even when the JSON
                    // below fails to parse.
                    dismissProgressDialog();
                    String returnstr = responseInfo.result;
                    Log.e(TAG, "returnstr  " + returnstr);
                    JSONObject json = null;
                    try {
                        // getInt, getBoolean and getString throw JSONException if a key is missing
                        // or has the wrong type; that is caught below, so no toast appears and the
                        // screen stays as it is.
                        json = new JSONObject(returnstr);
                        int type = json.getInt("type");//2表示需要微信授权
                        boolean  result = json.getBoolean("result");
                        String msg = json.getString("msg");
                        // Type 1 with result true closes the screen and type 1 with result false
                        // keeps it open; type 2 starts WeChat authorization; any other type falls
                        // through with no action beyond the toast.
                        switch (type){
                            case 1:
                                if(result){
                                    finish();//如果成功就将页面推出
                                }
                                break;
                            case 2:
                                wxlogin();
                                break;

                        }
                        // Runs after the switch for every type, so the server message is shown
                        // even after finish() has been requested or authorization has begun.
                        showToast(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network or HTTP failure: the dialog is closed and a generic toast shown;
                    // money keeps its value, so the user can simply tap submit again.
                    dismissProgressDialog();
                    showToast("申请提现失败，请稍后再试");
                    Log.v(TAG, "onFailure  " + s);
                }
            });


        } else {
            showToast("请检查您的网络");
        }
    }
    /**=================微信登录=================**/
    void wxlogin() {
        Log.e(TAG, "wxlogin");
        // Asynchronous; the outcome arrives later in umAuthListener rather than here, which is why
        // the log line after it prints before any result.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
        Log.e(TAG, "wxlogin22222   " );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI finish the authorization started in wxlogin and
        // invoke umAuthListener; without it the WeChat flow would not report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initialized with the activity, so it is already non-null when wxlogin passes it to
     * getPlatformInfo.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
//授权开始的回调
            Log.v(TAG, "Authorize succeed" + "\t" + "授权开始的回调" + "  ");
        }

        // Reads the profile fields from the returned map; Map.get gives null for any absent key,
        // and such nulls are passed on unchanged as body parameters.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
//授权成功的回调
            Log.v(TAG, "Authorize succeed" + "\t" + data.keySet());
            //获取相关授权信息
            String accesstoken = data.get("accessToken");
            String iconurl = data.get("iconurl");//用户头像
            String city = data.get("city");//用户所在城市
            String username = data.get("name");//用户名字
            String province = data.get("province");//用户所在省
            String gender = data.get("gender");//用户性别
            String openid = data.get("openid");//用户的openid
            String unionid = data.get("unionid");//用户的unionid
            Log.v(TAG, "Authorize unionid\t"+ unionid);
            Log.v(TAG, "Authorize iconurl\t" + iconurl);
            Log.v(TAG, "Authorize name\t" + username);
            Log.v(TAG, "Authorize province\t" + province);
            Log.v(TAG, "Authorize city\t" + city);
            Log.v(TAG, "Authorize gender\t" + gender);
            Log.v(TAG, "Authorize openid\t" + openid);
            // Continues the chain: the profile is posted to the server, and on success the
            // withdrawal is resent.
            updateuserwxInfo(accesstoken, iconurl, city, username, province, gender, openid,unionid);
        }

        // Authorization failure only shows a toast; the withdrawal is not retried automatically.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
//授权失败的回调
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        // Cancelling also ends the chain here; the user has to tap submit again to restart it.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
//授权取消的回调
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posts the WeChat profile for the current user and, when the server accepts it, stores the
     * openid and retries tixian.
     */
    private void updateuserwxInfo(final String accesstoken, final String iconurl, final String city, final String username, final String province, final String gender, final String openid, final String unionid) {

        // Same network guard as tixian: offline, nothing is posted and the withdrawal is not
        // retried.
        if (BaseUtils.isNetWork(getApplicationContext())) {
            showLoading2("加载中");
            String url = Constant.updateUserwxInfoURL;
            RequestParams params = new RequestParams();
            params.addBodyParameter("accesstoken", accesstoken);
            params.addBodyParameter("iconurl", iconurl);
            params.addBodyParameter("city", city);
            params.addBodyParameter("username", username);
            params.addBodyParameter("province", province);
            params.addBodyParameter("gender", gender);
            params.addBodyParameter("openid", openid);
            params.addBodyParameter("unionid", unionid);
            // Links the posted profile to the logged-in user, read from UserUtil the same way
            // tixian reads it.
            params.addBodyParameter("userid", ""+UserUtil.getid(this));
            Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Closed first so that tixian, called below, can show its own loading dialog.
                    dismissProgressDialog();
                    String returnstr = responseInfo.result;
                    Log.v(TAG, "returnstr  " + returnstr);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(returnstr);
                        boolean result = json.getBoolean("result");
                        // The openid must be saved before tixian runs, since tixian reads it from
                        // UserUtil; if the resent request again returns type 2, the authorization
                        // cycle starts over.
                        if (result) {
                            UserUtil.setopenid(WithdrawDepositActivity.this, openid);
                            tixian();
                        } else {
                            // A rejected update stops the chain with a toast; the withdrawal is
                            // not resent.
                            showToast("信息更新失败，请稍后再试");
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; no toast is shown and tixian is not
                        // called.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network or HTTP failure of the profile update: the dialog is closed and the
                    // withdrawal is not resent.
                    dismissProgressDialog();
                    showToast("加载失败");
                    Log.v(TAG, "onFailure  " + s);
                }
            });
        } else {
            showToast("请检查您的网络");
        }
    }
}
