/*
 * Shows the act_reimburse layout, whose only action is the back button, which finishes the
 * activity.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

public class ReimburseActivity extends BaseActivity {
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reimburse);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    /**
     * Nothing to load; the screen has no dynamic content.
     */
    @Override
    public void initdata() {

    }
}
