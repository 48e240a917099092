/*
 * Starts a WeChat in-app payment in two steps. StartWxPay signs an order, posts it as XML to the
 * unified-order URL on a worker thread and reads prepay_id from the reply. Back on the UI thread,
 * a missing prepay_id shows a toast, and a present one goes to sendPayReq, which signs a second
 * parameter set and passes the request to the WeChat app.
 */
package com.zenlara.aiyusan.pay.wx;

import android.app.Activity;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.wxapi.MD5;
import com.zenlara.aiyusan.wxapi.WX_Pay_Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付：统一下单后调起微信，支付结果由 WXPayEntryActivity 广播
 */
public class WXPay {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_WX_MCH_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";

	/**
	 * @param totalFee 金额（分）
	 * @param orderid 服务器生成的订单号
	 */
	public void StartWxPay(final Activity activity, final String body, final String totalFee, final String orderid) {
		// The blocking HTTP call runs on a new thread; the toast and the SDK call are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				// LinkedHashMap keeps insertion order, and the keys go in ascending ASCII order,
				// the order the sign string must list them in.
				Map<String, String> order = new LinkedHashMap<String, String>();
				order.put("appid", APP_ID);
				order.put("body", body);
				order.put("mch_id", MCH_ID);
				order.put("nonce_str", nonceStr());
				order.put("notify_url", Constant.WXNotifyUrl);
				order.put("out_trade_no", orderid);
				order.put("spbill_create_ip", "127.0.0.1");
				order.put("total_fee", totalFee);
				order.put("trade_type", "APP");
				order.put("sign", sign(order).toUpperCase());
				StringBuilder xml = new StringBuilder("<xml>");
				for (Map.Entry<String, String> e : order.entrySet()) {
					xml.append("<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">");
				}
				xml.append("</xml>");
				byte[] buf = null;
				// Reading the UTF-8 bytes as ISO-8859-1 gives one char per byte; httpPost writes
				// them back with ISO-8859-1, so the server gets the exact UTF-8 bytes. A failure
				// leaves buf null.
				try {
					buf = WX_Pay_Util.httpPost(Constant.WXUnifiedOrderUrl,
							new String(xml.toString().getBytes("UTF-8"), "ISO-8859-1"));
				} catch (Exception e) {
				}
				// No reply, no prepay_id or unparseable XML all leave prepayId null.
				final String prepayId = buf == null ? null : decodeXml(new String(buf)).get("prepay_id");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (prepayId == null) {
							Toast.makeText(activity, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							sendPayReq(activity, prepayId);
						}
					}
				});
			}
		}).start();
	}

	private void sendPayReq(Activity activity, String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "prepay_id=" + prepayId;
		req.nonceStr = nonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, String> signParams = new LinkedHashMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = sign(signParams);
		IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(APP_ID);
		msgApi.sendReq(req);
	}

	private static String nonceStr() {
		return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
	}

	/**
	 * Joins the entries as key=value& in map order, appends key=API_KEY and returns the lowercase
	 * MD5 hex of that text.
	 */
	private static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return MD5.getMessageDigest(sb.toString().getBytes());
	}

	private static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			// Maps each start tag except the root xml to its text; a parse error stops here and
			// keeps what was already read.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					xml.put(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
		}
		return xml;
	}
}
