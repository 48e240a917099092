/*
 * Shows a fixed explanation screen whose only interaction is the back button, which closes it;
 * BaseActivity.initview runs the view lookup, then the listener setup, then the empty data step.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

/**
 * 红包使用说明
 */
public class UseExplainActivity extends BaseActivity {
	/** 返回按钮 */
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useexplain);
		// initview has to come after setContentView, because findviewWithId looks up the back view
		// in the layout that was just set.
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
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void initdata() {
	}
}
