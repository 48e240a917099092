/*
 * Takes the deposit payment for a user who has not yet paid one. A tap on the pay button generates
 * an order number, stores the order id, data type "1" and amount "30" through UserUtil, and posts
 * them to the pre-order endpoint. Only when the server answers with result true does it start the
 * WXPay call with the same order number. The screen closes itself when the
 * Constant.PayPledgeSuccess broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.pay.wx.WXPay;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.wxapi.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * 押金页面：未交押金的用户微信支付 30 元押金，支付成功后由 WXPayEntryActivity 打开 CanUseUmbrellaActivity
 */
public class AccountPledgeActivity extends BaseActivity {
	protected static final String TAG = "AccountPledgeActivity";
	ImageView back;
	Button act_accountpledge_pay;	/** 支付押金 */
	/**
	 * Holds the order number most recently made by genOutTradNo. onSuccess reads this field when
	 * it starts the payment, so the payment uses the same number that was posted as orderid.
	 */
	String OutTradNo = "";			/** 订单号 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before the layout is set and stays registered for the whole
		// life of the activity. onDestroy unregisters it. The two calls must stay paired, or the
		// receiver leaks or the unregister throws.
		registerReceiver(paySuccess, new IntentFilter(Constant.PayPledgeSuccess));
		setContentView(R.layout.act_accountpledge);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		act_accountpledge_pay = (Button) findViewById(R.id.act_accountpledge_pay);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		act_accountpledge_pay.setOnClickListener(this);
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
		case R.id.act_accountpledge_pay:	// 微信支付押金
			UserPayPledgePreWX();
			break;
		}
	}

	/** 押金支付成功（CanUseUmbrellaActivity 确定）后关闭 */
	BroadcastReceiver paySuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(paySuccess);
		super.onDestroy();
	}

	/**
	 * Builds the seed from a random number from 0 to 9999, the user id and a random UUID string,
	 * and takes the MD5 digest of it. It drops the digest's first 7 characters and adds "Android"
	 * in front. For example, seed "4821" + "57" + uuid gives "Android" followed by the digest from
	 * index 7 onward. The result is also stored in OutTradNo.
	 */
	private String genOutTradNo() {
		Random random = new Random();
		int id = UserUtil.getid(this);
		String str = "" + random.nextInt(10000) + id + UUID.randomUUID().toString();
		String md5 = MD5.getMessageDigest(String.valueOf(str).getBytes());
		OutTradNo = "Android" + md5.substring(7, md5.length());
		return OutTradNo;
	}

	/**
	 * 押金预下单，成功后调起微信支付
	 */
	void UserPayPledgePreWX() {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		// The order id, type and amount are saved through UserUtil before the request is sent, and
		// the parameters below read them back. So what is posted always matches what is saved for
		// the payment step that follows.
		UserUtil.setpayorderid(this, genOutTradNo());
		UserUtil.setpaydatatype(this, "1");	// 1 押金
		UserUtil.setpaymoney(this, "30");
		showLoading2("加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", "" + UserUtil.getid(this));
		params.addBodyParameter("datatype", UserUtil.getpaydatatype(this));
		params.addBodyParameter("money", UserUtil.getpaymoney(this));
		params.addBodyParameter("paytype", "wx");
		params.addBodyParameter("orderid", UserUtil.getpayorderid(this));
		Xutils.loadData(HttpRequest.HttpMethod.POST, Constant.UserPayPreURL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				Log.v(TAG, "returnstr  " + responseInfo.result);
				try {
					// A missing or non-boolean "result" key throws JSONException. That lands in
					// the catch below and shows the same failure toast as result false.
					if (new JSONObject(responseInfo.result).getBoolean("result")) {
						new WXPay().StartWxPay(AccountPledgeActivity.this, "爱与伞押金", "3000", OutTradNo);
					} else {
						showToast("加载失败,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("加载失败,请稍后再试");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				showToast("加载失败,请稍后再试");
			}
		});
	}
}
