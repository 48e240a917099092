/*
 * Sends a phone number, a new password and a text-message code to a server endpoint, after an
 * image captcha gates the request for that code. getimgcode creates a fresh guid every time the
 * captcha is loaded or tapped, and getcode sends the same guid with the typed captcha, so the
 * image on screen and the request stay paired. register checks every field in a fixed order before
 * posting, and it closes the screen only when the server's result flag is true.
 */
package com.zenlara.aiyusan.activity;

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

public class ForgetPwdActivity extends BaseActivity {
    private static final String TAG = "ForgetPwdActivity";
    ImageView back;
    EditText activity_register_password2;
    EditText activity_register_phone;
    EditText activity_register_password;
    EditText activity_register_vercode;
    TextView activity_register_getcode;
    Button activity_register_btn;
    EditText activity_register_imgcode;
    ImageView activity_register_getimgcode;
    /**
     * Empty until initdata calls getimgcode; from then on it always names the captcha image
     * currently displayed.
     */
    String guid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.activity_register_getcode:
                // The phone is checked here, before getcode, and getcode then checks the network
                // and the captcha field itself.
                String phonecode = activity_register_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phonecode)) {
                    showToast("请输入手机号");
                    activity_register_phone.requestFocus();
                    return;
                }
                if (!CheckUtil.isMobileNO(phonecode)) {
                    showToast("请输入正确的手机号码");
                    activity_register_phone.requestFocus();
                    return;
                }
                getcode(phonecode);

                break;
            case R.id.activity_register_btn:

                register();
                break;
            case R.id.activity_register_getimgcode:
                getimgcode();
                break;
        }
    }

    void getimgcode() {

        // Each tap replaces the guid, so a code typed for an earlier image no longer matches the
        // one getcode sends.
        guid=UUID.randomUUID().toString();
        String imgurl = Constant.randForAppURL+"?guid="+guid;
        Log.e(TAG,"getimgcode  "+imgurl);
        ImageLoader.getInstance().displayImage(imgurl, activity_register_getimgcode);
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        activity_register_password2 = (EditText) findViewById(R.id.activity_register_password2);
        activity_register_phone = (EditText) findViewById(R.id.activity_register_phone);
        activity_register_password = (EditText) findViewById(R.id.activity_register_password);
        activity_register_vercode = (EditText) findViewById(R.id.activity_register_vercode);
        activity_register_getcode = (TextView) findViewById(R.id.activity_register_getcode);
        activity_register_btn = (Button) findViewById(R.id.activity_register_btn);
        activity_register_imgcode = (EditText) findViewById(R.id.activity_register_imgcode);
        activity_register_getimgcode = (ImageView) findViewById(R.id.activity_register_getimgcode);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        activity_register_btn.setOnClickListener(this);
        activity_register_getcode.setOnClickListener(this);
        activity_register_getimgcode.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Loads the first captcha so a guid exists before the user can ask for a text code.
        getimgcode();
    }

    private void getcode(String phonecode) {

        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // An empty captcha stops the request before the countdown starts, so the button stays
        // usable.
        String imgcode = activity_register_imgcode.getText().toString().trim();
        if (TextUtils.isEmpty(imgcode)) {
            showToast("请输入图形验证码");
            activity_register_imgcode.requestFocus();
            return;
        }

        // The timer runs 60 s with 1 s ticks; after 1.5 s millisUntilFinished is about 58500, and
        // integer division by 1000 shows "58S".
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                activity_register_getcode.setText(millisUntilFinished / 1000 + "S");
                // The listener is cleared on every tick, so taps during the countdown do nothing;
                // onFinish puts it back.
                activity_register_getcode.setOnClickListener(null);

            }

            @Override
            public void onFinish() {
                activity_register_getcode.setText("获取验证码");
                // The activity itself is the click listener, so restoring it sends the next tap
                // back through onClick's getcode branch.
                activity_register_getcode.setOnClickListener(ForgetPwdActivity.this);
            }
        }.start();

        // The countdown has already started, so it runs even when this request fails.
        showLoading2("正在加载");
        String url = Constant.newUserGetVerifyCodeForAPPURL;
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone", phonecode);
        rp.addBodyParameter("random", imgcode);
        rp.addBodyParameter("guid", guid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.e(TAG, "onSuccess  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // A missing "result" key throws JSONException, which is only printed; the
                    // dialog is already closed and no toast appears.
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        showToast("验证码已发送，请留意您手机短信");


                    }else{
                        // On a false result the server's own message is shown to the user, so
                        // "msg" has to be present then.
                        String  msg = jsonObject.getString("msg");
                        showToast(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("验证码发送失败，请稍后再试");
                Log.e(TAG, s);
            }
        });
    }

    private void register() {

        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String password2 = activity_register_password2.getText().toString().trim();
        String phone = activity_register_phone.getText().toString().trim();
        String vercode = activity_register_vercode.getText().toString().trim();
        String password = activity_register_password.getText().toString().trim();

        // The checks run in this order, and the first one that fails shows a toast, focuses its
        // field and returns without sending anything.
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
        if (TextUtils.isEmpty(vercode)) {
            showToast("请输入验证码");
            activity_register_vercode.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            activity_register_password.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            showToast("请重复输入密码");
            activity_register_password2.requestFocus();
            return;
        }
        // Both inputs were trimmed above, so "abc " and "abc" count as equal and "abc" is what
        // gets sent.
        if (!(password.equals(password2))) {
            showToast("两次密码不一致");
            activity_register_password2.requestFocus();
            return;
        }

        showLoading2("正在提交");
        String url = Constant.UserFindPwdByPhoneURL;
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("phone", phone);
        // The new password goes in the "phonepwd" field, next to the phone and the text code.
        rp.addBodyParameter("phonepwd", password);
        rp.addBodyParameter("vercode", vercode);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr " + returnstr);

                try {
                    JSONObject jsonObject = new JSONObject(returnstr);

                    boolean result = jsonObject.getBoolean("result");
                    // "msg" is read before the result is checked, so a reply without it throws and
                    // the screen stays open even when result is true.
                    String msg = jsonObject.getString("msg");
                    showToast(msg);
                    if (result) {
                       // The activity closes only on success; on failure the user keeps their
                       // entries and sees the server's message.
                       finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows a generic toast and leaves all fields as they were so
                // the user can retry.
                dismissProgressDialog();
                showToast("提交失败，请稍后再试");
            }
        });


    }

}
