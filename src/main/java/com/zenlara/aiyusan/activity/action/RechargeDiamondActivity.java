/*
 * Lets the user pick a diamond amount (5 to 200) and pay for it either from the account balance or
 * through WeChat Pay. Taps on the six tier rows and two payment icons only set rechargevalue and
 * rechargetype and restyle the views, while the recharge button calls submit. The balance path
 * posts the order straight to the server through pay. The WeChat path fetches a prepay id in a
 * background task, signs a PayReq in genPayReq, records the order on the server through the same
 * pay method, and only then opens WeChat. A Constant.RechargeDiamondSuccess broadcast then makes
 * updateDbRecord confirm the order by its number.
 */
package com.zenlara.aiyusan.activity.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.base.MyApplication;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.wxapi.MD5;
import com.zenlara.aiyusan.wxapi.WX_Pay_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RechargeDiamondActivity extends BaseActivity {
	String TAG = "Recharge";

	ImageView back;
	LinearLayout activity_recharge_layout1;
	TextView activity_recharge_layout1_1;
	TextView activity_recharge_layout1_2;
	LinearLayout activity_recharge_layout2;
	TextView activity_recharge_layout2_1;
	TextView activity_recharge_layout2_2;
	LinearLayout activity_recharge_layout3;
	TextView activity_recharge_layout3_1;
	TextView activity_recharge_layout3_2;
	LinearLayout activity_recharge_layout4;
	TextView activity_recharge_layout4_1;
	TextView activity_recharge_layout4_2;
	LinearLayout activity_recharge_layout5;
	TextView activity_recharge_layout5_1;
	TextView activity_recharge_layout5_2;
	LinearLayout activity_recharge_layout6;
	TextView activity_recharge_layout6_1;
	TextView activity_recharge_layout6_2;
	ImageView pay_type_1;
	ImageView pay_type_2;
	Button btn_recharge;
	/**
	 * Diamonds chosen. It starts at 5, matching the first tier row, so submitting without tapping
	 * a tier buys 5. On the WeChat path submit turns it into the price: total_fee is rechargevalue
	 * times 100, so 50 diamonds gives "5000".
	 */
	int rechargevalue = 5;
	/**
	 * Also sent as the type field by pay. Pay's success branch reads it to decide between
	 * launching WeChat and finishing.
	 */
	int rechargetype = 1;// 1 微信支付, 0 余额支付
	/**
	 * Rewritten by every genOutTradNo call. On the WeChat path it ends up as the number generated
	 * inside genProductArgs, which is the one sent to WeChat, saved by genPayReq and posted by pay
	 * and updateDbRecord.
	 */
	String OutTradNo = "";// 订单号
	String body = "爱与伞充值钻石";// 商品描述
	/**
	 * Amount in fen as a decimal string. It is set only in submit's WeChat branch, before the
	 * prepay task reads it.
	 */
	String total_fee = "";// 价格
	/**
	 * Unified-order reply parsed by decodeXml. It is set in onPostExecute and read by genPayReq
	 * for prepay_id.
	 */
	Map<String, String> resultunifiedorder;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), null);// 字段初始化时界面尚无 Context，用应用的
	/**
	 * Payment request handed to WeChat. It is recreated by getwxprepayId on each WeChat submit,
	 * filled by genPayReq and sent by sendPayReq.
	 */
	PayReq req;
	/**
	 * Text log of the prepay id and signatures. It is reset along with req on each WeChat submit
	 * and appended to by onPostExecute, genAppSign and genPayReq.
	 */
	StringBuffer sb;
	/**
	 * Kept in a field so onDestroy can unregister the same object that onCreate registered.
	 */
	RechargeDiamondSuccess rechargeDiamondSuccess = new RechargeDiamondSuccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Registered for the activity's whole life, so a success broadcast that arrives while
		// WeChat is in the foreground still reaches this activity.
		registerReceiver(rechargeDiamondSuccess, new IntentFilter(Constant.RechargeDiamondSuccess));
		initview();

	}

	/**
	 * Reacts to any Constant.RechargeDiamondSuccess broadcast by confirming the current OutTradNo
	 * with the server. The intent's extras are not read.
	 */
	class RechargeDiamondSuccess extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateDbRecord();

		}

	}

	@Override
	public void initdata() {

	}

	/**
	 * Binds every view field. It must run before initListener, which dereferences these fields.
	 */
	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		activity_recharge_layout1 = (LinearLayout) findViewById(R.id.activity_recharge_layout1);
		activity_recharge_layout1_1 = (TextView) findViewById(R.id.activity_recharge_layout1_1);
		activity_recharge_layout1_2 = (TextView) findViewById(R.id.activity_recharge_layout1_2);
		activity_recharge_layout2 = (LinearLayout) findViewById(R.id.activity_recharge_layout2);
		activity_recharge_layout2_1 = (TextView) findViewById(R.id.activity_recharge_layout2_1);
		activity_recharge_layout2_2 = (TextView) findViewById(R.id.activity_recharge_layout2_2);
		activity_recharge_layout3 = (LinearLayout) findViewById(R.id.activity_recharge_layout3);
		activity_recharge_layout3_1 = (TextView) findViewById(R.id.activity_recharge_layout3_1);
		activity_recharge_layout3_2 = (TextView) findViewById(R.id.activity_recharge_layout3_2);
		activity_recharge_layout4 = (LinearLayout) findViewById(R.id.activity_recharge_layout4);
		activity_recharge_layout4_1 = (TextView) findViewById(R.id.activity_recharge_layout4_1);
		activity_recharge_layout4_2 = (TextView) findViewById(R.id.activity_recharge_layout4_2);
		activity_recharge_layout5 = (LinearLayout) findViewById(R.id.activity_recharge_layout5);
		activity_recharge_layout5_1 = (TextView) findViewById(R.id.activity_recharge_layout5_1);
		activity_recharge_layout5_2 = (TextView) findViewById(R.id.activity_recharge_layout5_2);
		activity_recharge_layout6 = (LinearLayout) findViewById(R.id.activity_recharge_layout6);
		activity_recharge_layout6_1 = (TextView) findViewById(R.id.activity_recharge_layout6_1);
		activity_recharge_layout6_2 = (TextView) findViewById(R.id.activity_recharge_layout6_2);
		pay_type_1 = (ImageView) findViewById(R.id.pay_type_1);
		pay_type_2 = (ImageView) findViewById(R.id.pay_type_2);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		activity_recharge_layout1.setOnClickListener(this);
		activity_recharge_layout2.setOnClickListener(this);
		activity_recharge_layout3.setOnClickListener(this);
		activity_recharge_layout4.setOnClickListener(this);
		activity_recharge_layout5.setOnClickListener(this);
		activity_recharge_layout6.setOnClickListener(this);
		pay_type_1.setOnClickListener(this);
		pay_type_2.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
	}

	/**
	 * Each tier case sets rechargevalue to 5, 10, 20, 50, 100 or 200 and repaints all six rows:
	 * the chosen row gets the red border and red text, the rest the plain border and col_102 text.
	 * This way exactly one row looks selected. The payment icons switch rechargetype the same way.
	 * Only btn_recharge starts network work.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_recharge_layout1:
			rechargevalue = 5;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.col_102));
			break;
		case R.id.activity_recharge_layout2:
			rechargevalue = 10;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.col_102));
			break;
		case R.id.activity_recharge_layout3:
			rechargevalue = 20;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.col_102));
			break;
		case R.id.activity_recharge_layout4:
			rechargevalue = 50;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.col_102));
			break;
		case R.id.activity_recharge_layout5:
			rechargevalue = 100;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.col_102));
			break;
		case R.id.activity_recharge_layout6:
			rechargevalue = 200;
			activity_recharge_layout1.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout1_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout1_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout2_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout2_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout3_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout3_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout4_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout4_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5.setBackgroundResource(R.drawable.corners_white_bg_round3_line);
			activity_recharge_layout5_1.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout5_2.setTextColor(getResources().getColor(R.color.col_102));
			activity_recharge_layout6.setBackgroundResource(R.drawable.corners_white_bg_round3_redline);
			activity_recharge_layout6_1.setTextColor(getResources().getColor(R.color.red));
			activity_recharge_layout6_2.setTextColor(getResources().getColor(R.color.red));
			break;
		case R.id.pay_type_1:
			rechargetype = 1;
			pay_type_1.setImageResource(R.drawable.icon_select_round);
			pay_type_2.setImageResource(R.drawable.icon_selectno_round);
			break;
		case R.id.pay_type_2:
			rechargetype = 0;
			pay_type_1.setImageResource(R.drawable.icon_selectno_round);
			pay_type_2.setImageResource(R.drawable.icon_select_round);
			break;
		case R.id.btn_recharge:
			submit();
			break;
		}

	}

	/**
	 * Generates a fresh order number on each tap, then branches on rechargetype. On the WeChat
	 * path this number is replaced again when genProductArgs calls genOutTradNo. The balance path
	 * skips the prepay step and posts at once.
	 */
	private void submit() {
		OutTradNo = genOutTradNo();
		if (rechargetype == 1) {
			// Converts diamonds to fen for WeChat's total_fee, e.g. tier 20 gives "2000". It must
			// be set before getwxprepayId, since genProductArgs reads it on the background thread.
			total_fee = rechargevalue * 100 + "";
			getwxprepayId();
		} else {
			pay();
		}

	}

	/**
	 * Shared by both payment paths: it records the order on the server with the user id, type,
	 * diamond count and order number. For type 0 the server's reply ends the flow. For type 1 it
	 * is called from genPayReq after req is signed, and a true result opens WeChat. With no
	 * network it shows a toast and sends nothing.
	 */
	private void pay() {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String rechargeDiamondByBalanceUrl = Constant.rechargeDiamondByBalanceUrl;// 充值钻石
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserUtil.getid(RechargeDiamondActivity.this) + "");
		params.addBodyParameter("type", rechargetype + "");
		params.addBodyParameter("diamond", rechargevalue + "");
		params.addBodyParameter("orderid", OutTradNo);

		Log.e(TAG, "type  " + rechargetype);
		Log.e(TAG, "diamond  " + rechargevalue);
		Log.e(TAG, "orderid  " + OutTradNo);
		Xutils.loadData(HttpRequest.HttpMethod.POST, rechargeDiamondByBalanceUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// Dismissed before parsing, so a malformed reply, which only prints the
				// JSONException, does not leave the spinner up.
				dismissProgressDialog();
				String returnstr = info.result;
				Log.v(TAG, "rechargeDiamondByBalanceUrl    returnstr  " + returnstr);
				try {
					JSONObject dataObject = new JSONObject(returnstr);
					boolean ret = dataObject.getBoolean("result");
					if (ret) {
						// rechargetype is read when the reply arrives, not when the request was
						// sent, so the branch follows whatever payment icon is selected at that
						// moment.
						if (rechargetype == 1) {
							sendPayReq();
						} else {
							String msg = dataObject.getString("msg");
							showToast(msg);
							finish();
						}
					} else {
						// For a false result the server's msg is shown and the activity stays
						// open, so the user can submit again.
						String msg = dataObject.getString("msg");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failure shows the same toast on both paths and does not retry.
				dismissProgressDialog();
				showToast("加载失败");
			}
		});

	}

	/**
	 * Starts a WeChat order with a fresh req and log buffer. The unified-order request then runs
	 * off the main thread in GetPrepayIdTask.
	 */
	private void getwxprepayId() {
		req = new PayReq();
		sb = new StringBuffer();
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}

	/**
	 * Calls WeChat's unified order in doInBackground and hands the parsed reply to genPayReq in
	 * onPostExecute. Because onPostExecute runs on the main thread, the later loading dialog and
	 * request in pay start from the UI thread.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {


		@Override
		protected void onPostExecute(Map<String, String> result) {
			// result is the decodeXml map, or an empty map when the POST returned no bytes. If
			// prepay_id is missing, this line and req get null.
			sb.append("prepay_id\n" + result.get("prepay_id") + "\n\n");
			// Stored before genPayReq runs, because genPayReq reads the field rather than a
			// parameter.
			resultunifiedorder = result;
			Log.v(TAG, "resultunifiedorder  " + resultunifiedorder.toString());
			genPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String.format(Constant.WXUnifiedOrderUrl);
			// Builds and signs the order XML, which as a side effect regenerates OutTradNo.
			String entity = genProductArgs();
			try {
				// getBytes uses the platform default charset. Re-reading those bytes as ISO-8859-1
				// gives one char per byte, so encoding the string back as ISO-8859-1 restores the
				// exact original bytes, including the multi-byte body text.
				entity = new String(entity.getBytes(), "ISO8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.e("orion", "----" + entity);

			// A blocking HTTP POST is allowed here because doInBackground runs on a worker thread.
			byte[] buf = WX_Pay_Util.httpPost(url, entity);
			if (buf == null) {
				// 连不上微信：没有 prepay_id，与下单被拒相同
				return new HashMap<String, String>();
			}

			// The reply bytes are decoded with the platform default charset.
			String content = new String(buf);
			Log.e("orion", "----" + content);
			Map<String, String> xml = decodeXml(content);

			return xml;
		}
	}

	/**
	 * Flattens a one-level XML reply into a map: each start tag except the root xml becomes a key
	 * holding its text content. For example, <xml><a>1</a><b>2</b></xml> gives {a=1, b=2}, and a
	 * repeated tag keeps its last value. Any parse error is logged and yields null rather than an
	 * empty map.
	 */
	public Map<String, String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if ("xml".equals(nodeName) == false) {

						// nextText consumes the element's text and leaves the parser on its end
						// tag, so the next() below moves on to the sibling. An element with child
						// elements makes nextText throw, which ends in the catch.
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e("orion", "----" + e.toString());
		}
		return null;

	}

	/**
	 * Nonce is the digest of a random number below 10000, so at most 10000 distinct nonces can
	 * occur.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * Whole seconds since the epoch; the integer division drops the milliseconds, so 1500 ms
	 * becomes 1.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Mixes a random number below 10000, the user id and a random UUID, hashes them, drops the
	 * digest's first 7 characters and prefixes "Android". It also writes OutTradNo, so calling it
	 * anywhere replaces the current order number.
	 */
	private String genOutTradNo() {
		Random random = new Random();
		int userid = UserUtil.getid(RechargeDiamondActivity.this);
		String tempss = "" + random.nextInt(10000) + userid + UUID.randomUUID().toString();
		String s = MD5.getMessageDigest(String.valueOf(tempss).getBytes());
		s = s.substring(7, s.length());
		OutTradNo = "Android" + s;

		return OutTradNo;
	}

	/**
	 * Builds the unified-order body. The pairs are added in ascending name order because
	 * genPackageSign joins them in list order without sorting. sign is added after signing, so it
	 * is not part of its own input. Any exception is logged and returns null.
	 */
	private String genProductArgs() {
		StringBuffer xml = new StringBuffer();

		try {
			String nonceStr = genNonceStr();
			xml.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", body));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_WX_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url", Constant.WXNotifyUrl));
			// Calling genOutTradNo here generates a second number and overwrites OutTradNo,
			// replacing the one submit made; everything downstream uses this one.
			packageParams.add(new BasicNameValuePair("out_trade_no", genOutTradNo()));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
			packageParams.add(new BasicNameValuePair("total_fee", total_fee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));
			String sign = genPackageSign(packageParams);
			Log.v(TAG, "genProductArgs   sign  " + sign);
			packageParams.add(new BasicNameValuePair("sign", sign));

			return toXml(packageParams);

		} catch (Exception e) {

			Log.e(TAG, "----genProductArgs fail, ex = " + e.getMessage());
			return null;
		}

	}

	/**
	 * Joins the pairs as name=value& in list order, appends key= and the API key, and uppercases
	 * the MD5. For example, pairs appid=A and body=B give the input "appid=A&body=B&key=" followed
	 * by the key. Values are used raw, not URL-encoded.
	 */
	private String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", "----" + appSign);
		return appSign;
	}

	/**
	 * Builds the same string as genPackageSign, but the digest is not uppercased. It also copies
	 * the signing string into the field sb; the local sb shadows that field, hence this.sb.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");

		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		Log.e("orion", "----" + appSign);
		return appSign;
	}

	/**
	 * Wraps each pair as <name>value</name> in list order inside <xml>. For example, [appid=A,
	 * sign=S] becomes <xml><appid>A</appid><sign>S</sign></xml>.
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");

			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		Log.e("orion", "----" + sb.toString());
		return sb.toString();
	}

	/**
	 * Fills req from the prepay id with a new nonce and timestamp and signs it. It then saves the
	 * order number and the "888" data type through UserUtil and calls pay to record the order.
	 * WeChat opens only if that request succeeds.
	 */
	private void genPayReq() {

		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_MCH_ID";
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "prepay_id=" + resultunifiedorder.get("prepay_id");
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// The app-side sign pairs use WeChat's lower-case names (noncestr, partnerid, prepayid).
		// They stay in ascending order because genAppSign does not sort.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		sb.append("sign\n" + req.sign + "\n\n");
		Log.e("orion", "----" + signParams.toString());
		UserUtil.setpayorderid(RechargeDiamondActivity.this, OutTradNo);
		UserUtil.setpaydatatype(RechargeDiamondActivity.this, "888");
		pay();
	}

	/**
	 * registerApp is repeated on each send, then sendReq hands req to the WeChat app. This
	 * activity learns of the outcome only through its RechargeDiamondSuccess receiver.
	 */
	private void sendPayReq() {
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}

	@Override
	protected void onDestroy() {

		// Matches the registerReceiver call in onCreate, so the receiver is not left registered
		// after the activity is gone.
		unregisterReceiver(rechargeDiamondSuccess);
		super.onDestroy();
	}

	/**
	 * Confirms a WeChat recharge by posting only OutTradNo, which must still be the number
	 * genPayReq saved and pay posted. A true result shows the server message and finishes; a false
	 * one shows it and stays open. With no network nothing is sent.
	 */
	private void updateDbRecord() {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String updateDbRecordUrl = Constant.updateDbRecordUrl;// 更新充值记录
		RequestParams params = new RequestParams();
		UserUtil.getid(RechargeDiamondActivity.this);
		params.addBodyParameter("orderid", OutTradNo);
		// type and diamond are logged here but not included in the request.
		Log.e(TAG, "type  " + rechargetype);
		Log.e(TAG, "diamond  " + rechargevalue);
		Log.e(TAG, "orderid  " + OutTradNo);
		Xutils.loadData(HttpRequest.HttpMethod.POST, updateDbRecordUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dismissProgressDialog();
				String returnstr = info.result;
				Log.v(TAG, "rechargeDiamondByBalanceUrl    returnstr  " + returnstr);
				try {
					JSONObject dataObject = new JSONObject(returnstr);
					boolean ret = dataObject.getBoolean("result");
					if (ret) {
						String msg = dataObject.getString("msg");
						showToast(msg);
						finish();

					} else {
						String msg = dataObject.getString("msg");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				showToast("加载失败");
			}
		});
	}
}
