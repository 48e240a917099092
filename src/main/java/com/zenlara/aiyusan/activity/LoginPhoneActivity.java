/*
 * Signs a user in with phone number and password: register() checks the entered fields, posts them
 * with the device's registration id, and on a success reply stores the returned user profile
 * through UserUtil, marks the session as logged in and broadcasts the PayPledgeSuccess action.
 * When the launching intent carries a phone number, initdata() fills both fields and submits at
 * once; otherwise the button submits. After a successful login, users whose isworker value is not
 * "是" and whose pledge is 0 are also sent to AccountPledgeActivity, and this screen then finishes.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity {

    ImageView back;
    EditText activity_register_phone, activity_register_password;
    Button activity_register_btn;

    TextView   activity_loginphone_forgetpwd;

    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which gives null when the intent
     * lacks that extra, so either field can be null.
     */
    String phone = "", phonepwd = "";
    private static final String TAG = "LoginPhoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginphone);
        // Read before initview() runs, so the prefill and auto-login in initdata() can use them.
        phone = getIntent().getStringExtra("phone");
        phonepwd = getIntent().getStringExtra("phonepwd");
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.activity_register_btn:
                register();
                break;
            case R.id.activity_loginphone_forgetpwd:
                Intent intent = new Intent();
                intent.setClass(LoginPhoneActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        activity_register_phone = (EditText) findViewById(R.id.activity_register_phone);
        activity_register_password = (EditText) findViewById(R.id.activity_register_password);
        activity_register_btn = (Button) findViewById(R.id.activity_register_btn);
        activity_loginphone_forgetpwd=(TextView)findViewById(R.id.activity_loginphone_forgetpwd);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        activity_register_btn.setOnClickListener(this);
        activity_loginphone_forgetpwd.setOnClickListener(this);

    }

    @Override
    public void initdata() {

        // Log in right away when credentials were passed in the intent
        if (phone != null && !TextUtils.isEmpty(phone)) {
            activity_register_phone.setText(phone);
            activity_register_password.setText(phonepwd);
            // The auto-login runs the same checks as a button press, so a passed-in invalid number
            // or empty password only shows a toast and focuses that field.
            register();
        }
    }

    private void register() {
        // Checks run in order: network, empty phone, phone format, empty password. Only the first
        // failure is reported, and no request is sent unless all pass.
        if (!BaseUtils.isNetWork(getApplicationContext()))
            showToast("请检查您的网络");
        else {
            // This local phone hides the field of the same name. The trimmed text typed on screen
            // is what gets sent and what is later stored by UserUtil.setphone.
            String phone = activity_register_phone.getText().toString().trim();
            String password = activity_register_password.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
                activity_register_phone.requestFocus();
            } else if (!CheckUtil.isMobileNO(phone)) {
                showToast("请输入正确的手机号码");
                activity_register_phone.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                showToast("请输入密码");
                activity_register_password.requestFocus();
            } else {
                showLoading2("正在登录");
                // The registration id is sent with every login attempt.
                final String registrationid = UserUtil.getRegistrationID(LoginPhoneActivity.this);
                String url = Constant.LoginByPhoneURL;
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("phonepwd", password);
                params.addBodyParameter("registrationid", registrationid);

                Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Closed before parsing, so every reply path closes the loading dialog,
                        // including one that fails to parse.
                        dismissProgressDialog();
                        String returnstr = responseInfo.result;
                        Log.v(TAG, "login response received");
                        JSONObject myobj;
                        try {
                            myobj = new JSONObject(returnstr);
                            // Both keys are required. If either is missing, getString throws, and
                            // the catch below only prints the trace, so the user sees no message.
                            String loginsuccess = myobj.getString("loginsuccess");
                            String msg = myobj.getString("msg");
                            // The match ignores case, so "SUCCESS" also counts. Any other value
                            // shows the server's msg and leaves the fields as typed.
                            if (loginsuccess.equalsIgnoreCase("success")) {
                                // Every user value is read before any setter runs. A missing or
                                // mistyped field, such as "pledge":"abc" for getInt, throws here
                                // and nothing is stored.
                                JSONObject user = myobj.getJSONObject("user");
                                String accesstoken = user.getString("accesstoken");
                                int pledgemoney=user.getInt("pledgemoney");
                                int id = user.getInt("id");
                                String iconurl = user.getString("iconurl");
                                double balance = user.getDouble("balance");
                                String username = user.getString("username");
                                String logintype = user.getString("logintype");
                                String isworker = user.getString("isworker");
                                int pledge = user.getInt("pledge");
                                UserUtil.setphone(LoginPhoneActivity.this, phone);
                                UserUtil.setaccesstoken(LoginPhoneActivity.this, accesstoken);
                                UserUtil.setpledge(LoginPhoneActivity.this, pledge);
                                UserUtil.setpledgemoney(LoginPhoneActivity.this, pledgemoney);
                                UserUtil.setid(LoginPhoneActivity.this, id);
                                UserUtil.seticonurl(LoginPhoneActivity.this, iconurl);
                                // The balance is stored as a float, so the double from the reply
                                // is narrowed.
                                UserUtil.setbalance(LoginPhoneActivity.this, (float) balance);
                                UserUtil.setname(LoginPhoneActivity.this, username);
                                UserUtil.setisworker(LoginPhoneActivity.this, isworker);

                                // The logged-in flag is set only after every profile value has
                                // been stored.
                                UserUtil.setlogin(LoginPhoneActivity.this, true);
                                Intent intent = new Intent();
                                // This broadcast goes out on every successful login, whatever the
                                // pledge state.
                                intent.setAction(Constant.PayPledgeSuccess);
                                sendBroadcast(intent);
                                // For example, isworker "否" with pledge 0 opens the pledge screen,
                                // while pledge 1, or isworker "是" with any pledge, goes straight
                                // to finish().
                                if (!isworker.equalsIgnoreCase("是") && pledge == 0) {
                                    Intent intent1 = new Intent();
                                    intent1.setClass(LoginPhoneActivity.this, AccountPledgeActivity.class);
                                    startActivity(intent1);
                                }
                                // Finishing after starting the pledge screen means Back from there
                                // does not return to this login form.
                                finish();
                            } else {
                                showToast(msg);
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A transport failure keeps the typed phone and password so the user can
                        // retry.
                        dismissProgressDialog();
                        showToast("登录失败，请稍后再试");

                    }

                });
            }

        }
    }

}
