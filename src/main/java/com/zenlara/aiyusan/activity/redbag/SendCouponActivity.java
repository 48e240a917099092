/*
 * Shows a phone-number field and a send button, with a back button that closes the screen. The
 * layout is set before initview so the lookups in findviewWithId find these widgets, and
 * initListener routes clicks on back and send to this activity's onClick.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

public class SendCouponActivity extends BaseActivity {
    ImageView back;
    EditText et_phone;
    TextView tv_send;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_coupon);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_send = (TextView) findViewById(R.id.tv_send);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; back finishes this activity.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
