/*
 * Covers buying diamonds on the recharge screen, paid either from the account balance or through
 * WeChat, and checks the user row afterwards. The balance path settles at once. The WeChat path
 * stores an unpaid order, the pay type and the order id, and credits diamonds only when the WeChat
 * result activity receives a successful PayResp.
 */
package com.zenlara.aiyusan.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeDiamondTest extends ActionTestBase {
	@Test
	public void rechargeFromBalance() throws Exception {
		// Worked numbers: 1 diamond and a balance of 30. Option 3 paid from balance (pay_type_2)
		// ends at 21 diamonds and a balance of 10, trading 20 of balance for 20 diamonds.
		int uid = user("充值者", 1, 30);
		login(uid);
		RechargeDiamondActivity a = Robolectric.setupActivity(RechargeDiamondActivity.class);
		a.findViewById(R.id.activity_recharge_layout3).performClick();
		// The selected option's text turns red, while option 1 shows in col_102.
		assertEquals(a.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.activity_recharge_layout3_1)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.col_102), ((TextView) a.findViewById(R.id.activity_recharge_layout1_1)).getCurrentTextColor());
		a.findViewById(R.id.pay_type_2).performClick();
		a.findViewById(R.id.btn_recharge).performClick();
		untilToast("充值成功");
		assertTrue(a.isFinishing());
		JSONObject u = server.find("user", "id", uid);
		assertEquals(21, u.getInt("diamond"));
		assertEquals(10.0, u.getDouble("balance"), 0.001);
		RechargeDiamondActivity poor = Robolectric.setupActivity(RechargeDiamondActivity.class);
		// With 10 left, option 6 is refused for lack of balance, and the diamonds stay at 21.
		poor.findViewById(R.id.activity_recharge_layout6).performClick();
		poor.findViewById(R.id.pay_type_2).performClick();
		poor.findViewById(R.id.btn_recharge).performClick();
		untilToast("余额不足");
		assertEquals(21, server.find("user", "id", uid).getInt("diamond"));
	}

	@Test
	public void wechatRechargeStaysUnpaidUntilWeChatReportsPayment() throws Exception {
		int uid = user("微信充值者", 0, 0);
		login(uid);
		RechargeDiamondActivity a = Robolectric.setupActivity(RechargeDiamondActivity.class);
		a.findViewById(R.id.activity_recharge_layout2).performClick();
		a.findViewById(R.id.btn_recharge).performClick();
		// The order row appears only after the request returns. Until payment it stays unpaid and
		// adds no diamonds.
		until(() -> server.find("diamondorder", "uid", uid) != null);
		JSONObject order = server.find("diamondorder", "uid", uid);
		assertEquals(0, order.getInt("paid"));
		assertEquals(0, server.find("user", "id", uid).getInt("diamond"));
		assertEquals("888", UserUtil.getpaydatatype(a));
		assertEquals(order.getString("orderid"), UserUtil.getpayorderid(a));
		// errCode 0 is WeChat's success code. Handing it to WXPayEntryActivity credits option 2's
		// 10 diamonds and finishes the recharge screen.
		PayResp paid = new PayResp();
		paid.errCode = 0;
		Robolectric.setupActivity(WXPayEntryActivity.class).onResp(paid);
		untilToast("充值成功");
		assertEquals(10, server.find("user", "id", uid).getInt("diamond"));
		assertTrue(a.isFinishing());
	}
}
