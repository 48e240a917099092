/*
 * Shows the About screen, with a back button that closes it and a label reading "当前版本：V" plus the
 * app's version name from UserUtil.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.util.UserUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    /** 返回按钮 */
    ImageView back;
    /** 版本号 */
    TextView act_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        act_about_version=(TextView)findViewById(R.id.act_about_version);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        try {
            // If reading the version name throws, the stack trace is printed and the label keeps
            // whatever text the layout gave it, so the screen still opens.
            act_about_version.setText("当前版本：V"+UserUtil.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
