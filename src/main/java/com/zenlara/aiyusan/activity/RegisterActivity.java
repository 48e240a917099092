/*
 * Runs a phone sign-up screen that loads an image captcha keyed by a random guid, requests an SMS
 * code once the phone and the captcha text are filled in, and then posts the sign-up form. The
 * guid field is the state shared by these steps: getimgcode replaces it on each image load, and
 * getcode sends whichever value is current along with the typed captcha. Both requests go through
 * Xutils.loadData behind a progress dialog that each callback dismisses first. On a successful
 * sign-up the phone and password are handed back to the caller as the activity result.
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

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    ImageView back;
    EditText activity_register_name,activity_register_phone,activity_register_password,activity_register_vercode,activity_register_imgcode;
    /**
     * Also serves as the countdown label: for 60 seconds after a code is sent it shows the seconds
     * left and has no click listener.
     */
    TextView  activity_register_getcode;
    Button activity_register_btn;
    ImageView activity_register_getimgcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.activity_register_btn:
                register();
                break;
            case R.id.activity_register_getcode:
                String phone = activity_register_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    activity_register_phone.requestFocus();
                    return;
                }
                boolean result = CheckUtil.isMobileNO(phone);
                if(!result){
                    showToast("请输入正确的手机号码");
                    activity_register_phone.requestFocus();
                    return;
                }
                getcode(phone);
                break;
            case R.id.activity_register_getimgcode:
                getimgcode();
                break;
            default:
                break;
        }
    }
    /**
     * guid of the captcha image last requested; empty until initdata first calls getimgcode.
     */
    String guid="";
    /**
     * Each call draws a new random UUID, so tapping the image both reloads it and replaces the
     * guid. Text typed for the older image is then sent with the new guid.
     */
    void getimgcode(){
        guid= UUID.randomUUID().toString();
        String imageurl= Constant.randForAppURL+"?guid="+guid;
        Log.e(TAG,"getimgcode  "+imageurl);
        ImageLoader.getInstance().displayImage(imageurl, activity_register_getimgcode);
    }


    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        activity_register_name=(EditText)findViewById(R.id.activity_register_name);
        activity_register_phone=(EditText)findViewById(R.id.activity_register_phone);
        activity_register_password=(EditText)findViewById(R.id.activity_register_password);
        activity_register_vercode=(EditText)findViewById(R.id.activity_register_vercode);
        activity_register_getcode=(TextView)findViewById(R.id.activity_register_getcode);
        activity_register_btn=(Button)findViewById(R.id.activity_register_btn);
        activity_register_imgcode=(EditText)findViewById(R.id.activity_register_imgcode);
        activity_register_getimgcode=(ImageView)findViewById(R.id.activity_register_getimgcode);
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
        // Loads the first captcha so that guid is set before the user can ask for a code.
        getimgcode();
    }

    /**
     * 注册发送验证码
     */
    private void getcode(final String phone) {
        // The network is checked before the captcha field, so an offline tap only shows the
        // network toast.
        boolean isnetwork = BaseUtils.isNetWork(getApplicationContext());
        if (!isnetwork) {
            showToast("请检查您的网络");
            return;
        }
        String imgcode = activity_register_imgcode.getText().toString().trim();
        if (TextUtils.isEmpty(imgcode)) {
            showToast("请输入图形验证码");
            activity_register_imgcode.requestFocus();
            return;
        }
        // Opened before the request and closed first in both callbacks, so it never outlives the
        // request.
        showLoading2("正在加载");
        String url = Constant.newUserGetVerifyCodeForAPPURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("random",imgcode);
        params.addBodyParameter("guid",guid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String result = responseInfo.result;
                Log.e(TAG,"onSuccess  "+result);
                try {
                    JSONObject json=new JSONObject(result);
                    // When result is false the server's msg is shown as is, and the label stays
                    // clickable so the user can retry.
                    boolean aBoolean = json.getBoolean("result");
                    if(aBoolean){
                        showToast("验证码已发送，请留意您手机短信");
                        // Counts down 60,000 ms in 1,000 ms ticks. Integer division turns, for
                        // example, 42,300 ms left into 42, shown as 42S.
                        new CountDownTimer(1000*60, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int second= (int) (millisUntilFinished/1000);
                                activity_register_getcode.setText(second+"S");
                                // Removing the listener on every tick blocks further code requests
                                // until onFinish reattaches this activity.
                                activity_register_getcode.setOnClickListener(null);
                            }
                            @Override
                            public void onFinish() {
                                activity_register_getcode.setText("获取验证码");
                                activity_register_getcode.setOnClickListener(RegisterActivity.this);
                            }
                        }.start();
                    }else{
                        String msg = json.getString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks result only prints the trace; the dialog is
                    // already closed and no toast appears.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("验证码发送失败，请稍后再试");
                Log.e(TAG,s);
            }
        });
    }

    /**
     * Validates in a fixed order (network, nickname, phone, phone format, SMS code, password) and
     * stops at the first failure, showing a toast and focusing that field. The captcha text is not
     * part of this request.
     */
    private void register() {
        boolean isnetwork=BaseUtils.isNetWork(getApplicationContext());
        if (!isnetwork){
            showToast("请检查您的网络");
            return;
        }
        String user_name = activity_register_name.getText().toString().trim();
        final String phone = activity_register_phone.getText().toString().trim();
        String vercode = activity_register_vercode.getText().toString().trim();
        final String password = activity_register_password.getText().toString().trim();

        if (TextUtils.isEmpty(user_name)) {
            showToast("请输入昵称");
            activity_register_name.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            activity_register_phone.requestFocus();
            return;
        }
        boolean result = CheckUtil.isMobileNO(phone);
        if(!result){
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

        showLoading2("正在注册");
        String registrationid= UserUtil.getRegistrationID(this);
        String url=Constant.UserRegisterByPhoneURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",user_name);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("phonepwd",password);
        params.addBodyParameter("registrationid",registrationid);
        params.addBodyParameter("vercode",vercode);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr "+returnstr);
                try {
                    JSONObject json = null;
                    json = new JSONObject(returnstr);
                    final boolean result = json.getBoolean("result");
                    // msg is read before result is acted on, so a reply without msg falls into the
                    // catch and the screen stays open even when result is true. The same msg is
                    // shown for both outcomes.
                    final String msg = json.getString("msg");
                    showToast(msg);
                    if (result) {
                        Intent i=new Intent();
                        i.putExtra("phone",phone);
                        i.putExtra("phonepwd",password);
                        // Result code 100 with phone and phonepwd extras hands the caller the
                        // trimmed values captured in the final locals.
                        setResult(100,i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("注册失败，请稍后再试");
            }
        });
    }
}
