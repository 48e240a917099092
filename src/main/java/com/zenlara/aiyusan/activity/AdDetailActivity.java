/*
 * Shows one advertisement's web page and pays a commission for sharing it. onCreate takes the
 * Advertisement from the launching Intent. initdata copies its URL, name, description and
 * per-share amount into fields, loads the URL into the WebView and labels the share button with
 * the amount. Tapping share opens the Umeng share panel only when the user's stored deposit
 * balance is not zero. After a successful share on any platform except WeChat favorites, sharead
 * posts the ad id, user id, platform name and amount to the backend, and the JSON reply decides
 * which toast the user sees.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.Advertisement;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDetailActivity extends BaseActivity {

    private static final String TAG = "AdDetailActivity";
    ImageView back;
    WebView act_addetail_webview;
    Button act_addetail_share;

    /**
     * Set once in onCreate from the Intent extra; initdata and sharead read it without a null
     * check.
     */
    Advertisement advertisement = null;
    String title = "";
    String content = "";
    String imageurl = "";
    String url = "";
    /**
     * Copied from advertisement in initdata; openShare reads url, title and content, so it relies
     * on initdata having run first.
     */
    String everymoney = "";//每次点击获得

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addetail);
        // The launching Intent must carry a non-null Advertisement under the key "advertisement".
        advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.act_addetail_share://领取金额
                // Only a stored deposit of exactly 0 blocks sharing; any other value, including a
                // negative one, opens the panel.
                if (UserUtil.getpledgemoney(AdDetailActivity.this) == 0) {
                    showToast("您的押金余额为0元，无法进行此操作");
                } else {
                    openShare();
                }
                break;

        }
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        act_addetail_webview = (WebView) findViewById(R.id.act_addetail_webview);
        act_addetail_share = (Button) findViewById(R.id.act_addetail_share);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        act_addetail_share.setOnClickListener(this);
    }

    @Override
    public void initdata() {

        WebSettings webSettings = act_addetail_webview.getSettings();
        // Hides the on-screen zoom buttons. A wide viewport with overview mode lays the page out
        // at its own width and zooms out to fit the screen.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        url = advertisement.getUrl();
        title = advertisement.getName();
        content = advertisement.getDesc();
        imageurl = advertisement.getImgurl();
        everymoney = advertisement.getEverymoney();
        android.util.Log.v(TAG, "url  " + url);
        act_addetail_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // return true是点击链接后不跳转网页
                return false;
            }
        });
        act_addetail_webview.loadUrl(url);
        // The raw amount string is shown as-is; for example, an everymoney of "0.5" yields a
        // button promising 0.5 yuan.
        act_addetail_share.setText("分享此内容可获得" + everymoney + "元佣金");
    }

    private void openShare() {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // The thumbnail is always this fixed logo address, so the imgurl copied in initdata never
        // reaches the share card.
        imageurl = "http://assets.example/login_logo.png";
        web.setThumb(new UMImage(AdDetailActivity.this, imageurl));
        web.setDescription(content);
        // Offers four targets: WeChat chat, WeChat Moments, QQ and QZone. The outcome of each
        // share arrives at umShareListener.
        new ShareAction(AdDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withText("来自友盟自定义分享面板")
                .withSubject("withSubject")
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            Log.v(TAG, "onResult");
            // The check compares the enum name. WEIXIN_FAVORITE only shows a toast and earns
            // nothing. Any other platform is reported by name; a QZone share, for example, sends
            // "QZONE" as the sharetype.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(AdDetailActivity.this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                sharead(platform.name());//通知后台
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AdDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.v(TAG, "onCancel");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.v(TAG, "onStart");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the Umeng SDK. Shares that go through another app need
        // this to complete and to reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用户分享广告 上传后台的方法
     */
    private void sharead(String sharetype) {
        // Without a network the backend is never told about the share and no commission is
        // requested; only a toast shows.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String UserShareAdverURL = Constant.UserShareAdverURL;
        int userid = UserUtil.getid(AdDetailActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "" + advertisement.getId());
        params.addBodyParameter("userid", "" + userid);
        params.addBodyParameter("sharetype", sharetype);
        params.addBodyParameter("everymoney", advertisement.getEverymoney());
        Log.v(TAG, "UserShareAdverURL  ");

        Xutils.loadData(HttpRequest.HttpMethod.POST, UserShareAdverURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String returnstr = arg0.result;
                System.out.println("returnstr  " + returnstr);
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jsonobject = new JSONObject(returnstr);
                    String result = jsonobject.getString("result");
                    // Uses contains, not equals, so any result text with "success" inside it
                    // counts as paid.
                    if (result.contains("success")) {
                        showToast("分享成功，" + advertisement.getEverymoney() + "元佣金已发放到您的钱包");
                    } else {
                        // Any other result needs a msg field. If msg or result is missing, the
                        // JSONException is only printed and the user sees nothing.
                        String msg = jsonobject.getString("msg");
                        showToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Transport failures show a try-again message; nothing is retried automatically.
                showToast("很抱歉，发放佣金失败，请稍后再试尝试分享");
            }
        });

    }

}
