/*
 * Lists the business cooperation options. Back closes the screen. "Join as partner" opens
 * CityPartnerActivity. Each of the other four text entries opens BusinessSubmitActivity with the
 * tapped entry's text as its "title" extra.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

/**
 * 商务合作
 */
public class BusinessCooperationActivity extends BaseActivity {
	ImageView back;
	/** 广告投放 */
	TextView act_business_adservice;
	/** 广告代理 */
	TextView act_business_adagency;
	/** 公益合伙人 */
	TextView act_business_citypartner;
	/** 申请安装 */
	TextView act_business_applyinstall;
	/** 加入公益合伙人 */
	TextView act_business_buypartner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_businesscooperation);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		act_business_adservice = (TextView) findViewById(R.id.act_business_adservice);
		act_business_adagency = (TextView) findViewById(R.id.act_business_adagency);
		act_business_citypartner = (TextView) findViewById(R.id.act_business_citypartner);
		act_business_applyinstall = (TextView) findViewById(R.id.act_business_applyinstall);
		act_business_buypartner = (TextView) findViewById(R.id.act_business_buypartner);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		act_business_adservice.setOnClickListener(this);
		act_business_adagency.setOnClickListener(this);
		act_business_citypartner.setOnClickListener(this);
		act_business_applyinstall.setOnClickListener(this);
		act_business_buypartner.setOnClickListener(this);
	}

	@Override
	public void initdata() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.act_business_buypartner:
			startActivity(new Intent(this, CityPartnerActivity.class));
			break;
		// Listeners are set only on back and the five TextViews, and back and buypartner are
		// handled above. So this branch only ever gets one of the other four TextViews, and the
		// cast to TextView holds.
		default:
			// 表单标题即按钮文字，BusinessSubmitActivity 按标题选择提交地址
			Intent intent = new Intent(this, BusinessSubmitActivity.class);
			intent.putExtra("title", ((TextView) v).getText().toString());
			startActivity(intent);
			break;
		}
	}
}
