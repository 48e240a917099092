/*
 * Collects a name, phone, city and description, then posts them to one of four submission
 * endpoints chosen by the title string the launching Intent supplies. onCreate stores that title
 * before the layout is built, and initdata shows it in the header. The submit button runs
 * submitinfo, which validates the fields in order, checks for a network, and sends a POST through
 * Xutils. The response's result field decides whether the screen closes with a success toast or
 * stays open with a failure toast.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSubmitActivity extends BaseActivity {
    private static final String TAG = "BusinessSubmitActivity";
    ImageView back;
    EditText name_et, phone_et, city_et, desc_et;
    TextView title;
    Button sumbit_btn;

    /**
     * Holds the "title" extra, which serves both as header text and as the key that selects the
     * endpoint in submitinfo.
     */
    String titlevalue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initview, so the value is in place for the header and for
        // the endpoint choice.
        titlevalue = getIntent().getStringExtra("title");
        setContentView(R.layout.act_businesssubmit);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        name_et = findViewById(R.id.name_et);
        phone_et = findViewById(R.id.phone_et);
        city_et = findViewById(R.id.city_et);
        desc_et = findViewById(R.id.desc_et);
        sumbit_btn = findViewById(R.id.sumbit_btn);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        sumbit_btn.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        title.setText(titlevalue);
    }

    @Override
    public void onClick(View view) {
        // Both listeners point at this activity, so this one switch dispatches by view id; any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sumbit_btn:
                 submitinfo();
                break;
        }
    }


    //提交信息
    private void submitinfo() {
        // Each value is trimmed, so a field holding only spaces counts as empty in the checks
        // below.
        String name = name_et.getText().toString().trim();
        String phone = phone_et.getText().toString().trim();
        String city = city_et.getText().toString().trim();
        String desc = desc_et.getText().toString().trim();
        // The checks run in form order and stop at the first empty field, moving focus to it; with
        // both phone and city blank, only phone gets focus and a toast.
        if (TextUtils.isEmpty(name)) {
            name_et.requestFocus();
            showToast("请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            phone_et.requestFocus();
            showToast("请输入您的联系电话");
            return;
        }
        if (TextUtils.isEmpty(city)) {
            city_et.requestFocus();
            showToast("请输入您的所在城市");
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            desc_et.requestFocus();
            showToast("请输入合作意向描述");
            return;
        }
        // The network check comes after validation, so field errors still show while offline.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // The loading dialog is dismissed in both callbacks below, so it never outlives the
        // request.
        showLoading2("正在提交");
        String url;
        // The title is matched against three fixed labels, ignoring case; any other title,
        // including an empty one, falls through to the install-application endpoint.
        if (titlevalue.equalsIgnoreCase("广告投放")) {
            url = Constant.SubmitAdServiceURL;
        } else if (titlevalue.equalsIgnoreCase("广告代理")) {
            url = Constant.SubmitAdAgencyURL;
        } else if (titlevalue.equalsIgnoreCase("公益合伙人")) {
            url = Constant.SubmitCityPartnerURL;
        } else {
            url = Constant.SubmitApplyInstallURL;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("desc", desc);
        params.addBodyParameter("city", city);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                System.out.println("returnstr  "+returnstr);
                Log.v(TAG, "returnstr  "+returnstr);
                try {
                    // The body must be a JSON object with a string "result"; any value containing
                    // "success" counts, so both "success" and "submit_success" pass. A parse error
                    // or a missing key is only printed: the dialog is already gone, no toast
                    // appears and the screen stays open.
                    JSONObject object = new JSONObject(returnstr);
                    String result = object.getString("result");
                    if (result.contains("success")) {
                        showToast("提交成功");
                        // The screen closes only on success, so after a failure the user can retry
                        // with the same inputs.
                        finish();
                    } else {
                        showToast("提交失败,请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure shows the same message as a server-side rejection.
                dismissProgressDialog();
                showToast("提交失败,请稍后再试");
            }
        });
    }
}
