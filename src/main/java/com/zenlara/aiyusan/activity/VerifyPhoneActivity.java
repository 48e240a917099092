/*
 * Lets a signed-in user change their phone number through two server calls guarded by a picture
 * captcha. initdata and taps on the captcha image fetch a fresh captcha tied to a random guid.
 * getcode sends the phone, the typed captcha and that same guid to request an SMS code, then locks
 * the request button for a 60 second countdown. The submit button sends the user id, phone and SMS
 * code to ChangeUserPhoneByCodeURL; on success it stores the new phone locally, opens
 * AccountPledgeActivity and closes this screen. The guid field is the state that getimgcode and
 * getcode share.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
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

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity {

    ImageView back;
    EditText activity_register_phone, activity_register_vercode;
    TextView activity_register_getcode;
    Button activity_register_btn;
    EditText activity_register_imgcode;
    ImageView activity_register_getimgcode;
    String TAG = "VerifyPhoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyphone);
        initview();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();

        } else if (i == R.id.activity_register_getcode) {
            // Both the SMS-code and submit branches check the phone the same way: empty first,
            // then CheckUtil.isMobileNO. Each failure shows a toast, focuses the phone field and
            // returns before any network work.
            String phone = activity_register_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
                activity_register_phone.requestFocus();
                return;
            }
            if (!CheckUtil.isMobileNO(phone)) {
                showToast("请输入正确的手机号码");
                activity_register_phone.requestFocus();
                return;
            }
            getcode(phone);

        } else if (i == R.id.activity_register_btn) {
            String phone = activity_register_phone.getText().toString().trim();
            String vercode = activity_register_vercode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
                activity_register_phone.requestFocus();
                return;
            }
            if (!CheckUtil.isMobileNO(phone)) {
                showToast("请输入正确的手机号码");
                activity_register_phone.requestFocus();
                return;
            }
            // Only presence of the SMS code is checked here; whether it matches is decided by the
            // server's response in changeuserphone.
            if (TextUtils.isEmpty(vercode)) {
                showToast("请输入验证码");
                activity_register_vercode.requestFocus();
                return;
            }
            changeuserphone(phone, vercode);

        } else if (i == R.id.activity_register_getimgcode) {
            getimgcode();

        }
    }

    /**
     * Identifier of the captcha image currently requested; empty until getimgcode first runs,
     * replaced on every new image, and sent with the typed captcha in getcode.
     */
    String guid = "";

    void getimgcode() {
        // The new guid is stored before the image URL is built, so after a tap on the image the
        // text typed for the older picture would be sent with the newer guid.
        guid = UUID.randomUUID().toString();
        String randForAppURL = Constant.randForAppURL + "?guid=" + guid;
        Log.e(TAG, "getimgcode  " + randForAppURL);
        // ImageLoader fetches and shows the image asynchronously, while guid is already set when
        // this method returns.
        ImageLoader.getInstance().displayImage(randForAppURL, activity_register_getimgcode);
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        activity_register_phone = (EditText) findViewById(R.id.activity_register_phone);
        activity_register_vercode = (EditText) findViewById(R.id.activity_register_vercode);
        activity_register_getcode = (TextView) findViewById(R.id.activity_register_getcode);
        activity_register_btn = (Button) findViewById(R.id.activity_register_btn);
        activity_register_imgcode = (EditText) findViewById(R.id.activity_register_imgcode);
        activity_register_getimgcode = (ImageView) findViewById(R.id.activity_register_getimgcode);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        activity_register_getcode.setOnClickListener(this);
        activity_register_btn.setOnClickListener(this);
        activity_register_getimgcode.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Loads the first captcha and sets guid, so getcode does not send an empty guid.
        getimgcode();
    }

    void getcode(String phone) {
        // The network check runs before the captcha check, so with no connection the user hears
        // about the network even if the captcha field is empty.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        String imgcode = activity_register_imgcode.getText().toString().trim();
        if (TextUtils.isEmpty(imgcode)) {
            showToast("请输入图形验证码");
            activity_register_imgcode.requestFocus();
            return;
        }

        // Both callbacks below start with dismissProgressDialog, so the loading dialog opened here
        // closes whether the request succeeds or fails.
        showLoading2("正在加载");
        String url = Constant.newUserGetVerifyCodeForAPPURL;
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone", phone);
        rp.addBodyParameter("random", imgcode);
        rp.addBodyParameter("guid", guid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dismissProgressDialog();
                String returnstr = arg0.result;
                Log.e(TAG, "onSuccess  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    // The body is read as JSON with a boolean result and, when false, a msg string
                    // shown as is. A missing key or non-JSON body throws JSONException, which here
                    // is only printed, with no toast.
                    boolean result = jo.getBoolean("result");
                    if (result) {
                        showToast("验证码已发送，请留意您手机短信");
                        // 60 second countdown before the code can be requested again
                        new CountDownTimer(60000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division truncates, so 42500 ms left shows "42S".
                                // Removing the listener on each tick stops the text view from
                                // starting a second request while the countdown runs.
                                activity_register_getcode.setText((millisUntilFinished / 1000) + "S");
                                activity_register_getcode.setOnClickListener(null);
                            }

                            @Override
                            public void onFinish() {
                                activity_register_getcode.setText("获取验证码");
                                // Setting this activity back as the listener makes the code button
                                // clickable again once the 60 seconds are over.
                                activity_register_getcode.setOnClickListener(VerifyPhoneActivity.this);
                            }
                        }.start();
                    } else {
                        String msg = jo.getString("msg");
                        showToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissProgressDialog();
                showToast("验证码发送失败，请稍后再试");
                Log.e(TAG, arg1);

            }
        }
        );
    }

    /**
     * 修改手机号
     */
    private void changeuserphone(final String phone, String vercode) {

        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        showLoading2("加载中");
        String url = Constant.ChangeUserPhoneByCodeURL;
        RequestParams rp = new RequestParams();
        // The id from UserUtil is joined to an empty string to turn it into the text form that
        // addBodyParameter takes.
        rp.addBodyParameter("userid", "" + UserUtil.getid(VerifyPhoneActivity.this));
        rp.addBodyParameter("phone", phone);
        rp.addBodyParameter("vercode", vercode);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dismissProgressDialog();
                        String returnstr = arg0.result;
                        Log.v(TAG, "returnstr  " + returnstr);
                        try {

                            JSONObject jo = new JSONObject(returnstr);
                            boolean result = jo.getBoolean("result");
                            if (result) {
                                // The locally saved phone changes only after the server reports
                                // success. AccountPledgeActivity is then started and this activity
                                // finished, so pressing back does not return to this form.
                                UserUtil.setphone(VerifyPhoneActivity.this, phone);

                                Intent intent = new Intent();
                                intent.setClass(VerifyPhoneActivity.this, AccountPledgeActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                String msg = jo.getString("msg");
                                showToast(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike getcode, an unreadable response here also shows the generic
                            // failure toast.
                            showToast("加载失败,请稍后再试");
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dismissProgressDialog();
                        showToast("加载失败,请稍后再试");
                        Log.v(TAG, "onFailure  " + arg1);

                    }
                });
    }
}
