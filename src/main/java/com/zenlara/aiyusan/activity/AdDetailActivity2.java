/*
 * Shows an advertisement whose page content is HTML markup, and pays a commission for sharing a
 * separate share link. initdata loads the markup into a JavaScript-enabled WebView. It labels the
 * button with the per-share amount, or 0 when the ad has no shareable days. A tap passes through
 * up to two gates: a local check of the ad's daily quota, then, if that passes, a backend check in
 * shareadCheck. Either gate can end in a dialog that lets the user share anyway. After a share
 * completes, sharead reports the platform to the backend, and the JSON reply picks the toast.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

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

public class AdDetailActivity2 extends BaseActivity {

    private static final String TAG = "AdDetailActivity2";
    ImageView back;
    WebView act_addetail_webview;
    Button act_addetail_share;

    /**
     * Set once in onCreate from the Intent extra; initdata, onClick, sharead and shareadCheck all
     * read it without a null check.
     */
    Advertisement advertisement = null;
    String title = "";
    String content = "";
    String imageurl = "";
    String url = "";
    /**
     * The link placed in the share card. It is kept apart from url, which holds the page markup.
     */
    String shareurl = "";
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
                // Local quota gate. For example, everysum 100 with alreadyshared 100 means the
                // day's commissions are gone, so a dialog offers to share without the backend
                // check. With 99 shared, the tap falls through to shareadCheck.
                if (advertisement.getEverysum() <= advertisement.getAlreadyshared()) {//今日分享次数已满，佣金已被领完
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdDetailActivity2.this);
                    builder.setTitle("提示");
                    builder.setMessage("今天的佣金已经被抢完，是否继续分享？");
                    builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This path skips shareadCheck entirely, but sharead still reports the
                            // share once it succeeds.
                            openShare();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    shareadCheck();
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
        shareurl = advertisement.getShareurl();
        title = advertisement.getName();
        content = advertisement.getDesc();
        imageurl = advertisement.getImgurl();
        everymoney = advertisement.getEverymoney();
        url = advertisement.getUrl();

        Log.e(TAG, "url  " + url);
        WebSettings mWebSettings = act_addetail_webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(false);
        // url is passed as the page data itself with a null base URL, so the WebView renders the
        // ad's HTML markup instead of fetching an address.
        act_addetail_webview.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        act_addetail_webview.getSettings().setJavaScriptEnabled(true);
        act_addetail_webview.setWebChromeClient(new WebChromeClient());

        // Only canshareday decides this label; sharead still sends the everymoney value unchanged.
        if (advertisement.getCanshareday() == 0) {//如果可分享的天数等于0，则没有佣金
            act_addetail_share.setText("分享此内容可获得0元佣金");
        } else {
            act_addetail_share.setText("分享此内容可获得" + everymoney + "元佣金");
        }
    }

    private void openShare() {
        // Shares shareurl rather than url, since url holds markup.
        UMWeb web = new UMWeb(shareurl);
        web.setTitle(title);
        // The thumbnail is always this fixed logo address, so the imgurl copied in initdata is not
        // used here.
        imageurl = "http://assets.example/login_logo.png";
        web.setThumb(new UMImage(AdDetailActivity2.this, imageurl));
        web.setDescription(content);
        new ShareAction(AdDetailActivity2.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            Log.v(TAG, "onResult");
            // Any platform other than WEIXIN_FAVORITE is reported to the backend by its enum name,
            // for example "WEIXIN_CIRCLE".
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToast("收藏成功");
            } else {
                sharead(platform.name());//通知后台
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败啦");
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
        // Forwards the activity result to the Umeng SDK, which needs it to finish shares made
        // through another app and to call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用户分享广告 上传后台的方法
     */
    private void sharead(String sharetype) {
        // Without a network the backend is never told about the share and no commission is
        // requested.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String UserShareAdverURL = Constant.UserShareAdverURL;
        int userid = UserUtil.getid(AdDetailActivity2.this);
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
                        // JSONException is only printed and no toast appears.
                        String msg = jsonobject.getString("msg");
                        showToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showToast("很抱歉，发放佣金失败，请稍后再试尝试分享");
            }
        });

    }

    /**
     * 查询用户是否可以分享广告
     * <p>
     * 成功后调用
     * openShare();
     */
    private void shareadCheck() {
        // With no network, neither the share panel nor a dialog opens.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String userShareAdverCheckURL = Constant.userShareAdverCheckURL;
        int userid = UserUtil.getid(AdDetailActivity2.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "" + advertisement.getId());
        params.addBodyParameter("userid", "" + userid);
        // The check runs before any platform is chosen, so sharetype is sent empty.
        params.addBodyParameter("sharetype", "");
        params.addBodyParameter("everymoney", advertisement.getEverymoney());
        Log.v(TAG, "UserShareAdverURL  ");

        Xutils.loadData(HttpRequest.HttpMethod.POST, userShareAdverCheckURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String returnstr = arg0.result;
                System.out.println("returnstr  " + returnstr);
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jsonobject = new JSONObject(returnstr);
                    // result must be a JSON boolean. true opens the panel at once; false means the
                    // user already earned today's commission for this ad, and a dialog offers to
                    // share anyway. A string or missing result throws JSONException, which is only
                    // printed, so nothing opens.
                    boolean result = jsonobject.getBoolean("result");
                    if (result) {
                        openShare();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdDetailActivity2.this);
                        builder.setTitle("提示");
                        builder.setMessage("您今天已经分享过此广告并获得了佣金，是否继续分享？");
                        builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openShare();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("onFailure arg1  " + arg1);
                // A failed check shows the commission-failure text and opens no share panel.
                showToast("很抱歉，发放佣金失败，请稍后再试尝试分享");
            }
        });
    }
}
