/*
 * Shows a confirmation screen whose OK button broadcasts the Constant.PayPledgeSuccess action and
 * then closes, while the back button closes without broadcasting. Receivers registered for that
 * action therefore hear only of an explicit confirmation.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;

public class CanUseUmbrellaActivity extends BaseActivity {
    Button act_canuseumbrella_ok;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_canuseumbrella);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);
        act_canuseumbrella_ok = findViewById(R.id.act_canuseumbrella_ok);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        act_canuseumbrella_ok.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The broadcast carries no extras and is sent before finish, so it goes out even
            // though the screen is closing.
            case R.id.act_canuseumbrella_ok:
                Intent intent = new Intent();
                intent.setAction(Constant.PayPledgeSuccess);
                sendBroadcast(intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
