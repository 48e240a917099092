/*
 * Checks buying an action's goods through the share-and-buy path, paid with diamonds or through
 * WeChat, along with the buy form's checks and the amount sent to the unified order call. Each
 * test publishes an action and logs in a buyer. shareThenBuy opens the detail, confirms the shown
 * price and follows the started intent into BuyLuckActivity. receiver fills the three delivery
 * fields before pay is tapped.
 */
package com.zenlara.aiyusan.activity.luckymall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.activity.action.ActionTestBase;
import com.zenlara.aiyusan.activity.action.RechargeDiamondActivity;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BuyLuckTest extends ActionTestBase {
	/** Opens the detail by id, shares, and lands on the buy screen as the app does. */
	private static BuyLuckActivity shareThenBuy(int aid, String price) {
		ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", aid)).setup().get();
		TextView shown = a.findViewById(R.id.layout_sharebuy_tv);
		until(() -> shown.getText().length() > 0);
		assertEquals("¥" + price + "元", shown.getText().toString());
		a.findViewById(R.id.layout_sharebuy_btn).performClick();
		// The buy screen starts only after the share button is handled, so the test waits for an
		// intent before taking it.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(BuyLuckActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static void receiver(BuyLuckActivity b, String name, String phone, String addr) {
		((EditText) b.findViewById(R.id.et_name)).setText(name);
		((EditText) b.findViewById(R.id.et_phone)).setText(phone);
		((EditText) b.findViewById(R.id.et_addr)).setText(addr);
	}

	@Test
	public void buyWithDiamonds() throws Exception {
		// Worked numbers: price 9.9 and 20 diamonds. One increment makes 2 units, shown as 20
		// diamonds, and paying leaves 0, so the order is paid (state 1) and sellsum becomes 2.
		int aid = publish(user("商城卖家一", 0, 0), "晴雨伞", "9.9", 5, 1);
		int uid = user("钻石买家", 20, 0);
		login(uid);
		BuyLuckActivity b = shareThenBuy(aid, "9.9");
		b.findViewById(R.id.buy_luck_jia).performClick();
		b.findViewById(R.id.select_zs).performClick();
		assertEquals("¥20颗钻石", ((TextView) b.findViewById(R.id.et_money)).getText().toString());
		receiver(b, "张三", "13912345678", "赣州市章贡区");
		b.findViewById(R.id.tv_pay).performClick();
		untilToast("购买成功");
		assertEquals(0, server.find("user", "id", uid).getInt("diamond"));
		JSONObject order = server.find("goodsorder", "uid", uid);
		assertEquals(1, order.getInt("state"));
		assertEquals("张三", order.getString("buyername"));
		assertEquals(2, server.find("action", "id", aid).getInt("sellsum"));
		// A second purchase with 0 diamonds is refused and redirects to recharge.
		b.findViewById(R.id.tv_pay).performClick();
		untilToast("钻石不足，请先充值");
		assertEquals(RechargeDiamondActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyWithWeChatIsPaidOnlyWhenWeChatReportsIt() throws Exception {
		int aid = publish(user("商城卖家二", 0, 0), "折叠伞", "12.5", 5, 3);
		int uid = user("微信买家", 0, 0);
		login(uid);
		BuyLuckActivity b = shareThenBuy(aid, "12.5");
		// The pay step ends with a load failure, yet the order already exists unpaid at price
		// 12.5, with its id and pay type "666" saved for the WeChat callback.
		receiver(b, "李四", "13912345678", "赣州市");
		b.findViewById(R.id.tv_pay).performClick();
		untilToast("加载失败,请稍后再试");
		JSONObject order = server.find("goodsorder", "uid", uid);
		assertEquals(0, order.getInt("state"));
		assertEquals(12.5, order.getDouble("price"), 0.001);
		assertEquals(order.getString("orderid"), UserUtil.getpayorderid(b));
		assertEquals("666", UserUtil.getpaydatatype(b));
		PayResp paid = new PayResp();
		// A success PayResp on the WeChat result activity marks the order paid and finishes the
		// buy screen.
		paid.errCode = 0;
		Robolectric.setupActivity(WXPayEntryActivity.class).onResp(paid);
		untilToast("支付成功");
		assertTrue(b.isFinishing());
		assertEquals(1, server.find("goodsorder", "uid", uid).getInt("state"));
	}

	@Test
	public void buyFormChecksReceiverAndQuantity() throws Exception {
		// One increment gives 2, and the next is refused with the maximum quantity toast.
		int aid = publish(user("商城卖家三", 0, 0), "遮阳伞", "5", 3, 1);
		login(user("表单买家", 0, 0));
		BuyLuckActivity b = shareThenBuy(aid, "5.0");
		b.findViewById(R.id.buy_luck_jia).performClick();
		assertEquals("2", ((TextView) b.findViewById(R.id.buy_luck_count)).getText().toString());
		b.findViewById(R.id.buy_luck_jia).performClick();
		untilToast("已达到最大数量");
		// Each row sets name, phone and address and gives the toast expected for them. A failing
		// form creates no order for this action.
		String[][] cases = { { "", "", "", "请输入姓名" }, { "王五", "", "", "请输入收货电话" }, { "王五", "12345", "", "请输入正确的手机号码" },
				{ "王五", "13912345678", "", "请输入收货地址" } };
		for (String[] c : cases) {
			receiver(b, c[0], c[1], c[2]);
			b.findViewById(R.id.tv_pay).performClick();
			untilToast(c[3]);
		}
		assertEquals(null, server.find("goodsorder", "activityid", aid));
	}

	@Test
	public void weChatIsAskedForTheOrderPriceInFen() throws Exception {
		int aid = publish(user("商城卖家四", 0, 0), "分币伞", "9.9", 5, 1);
		login(user("分币买家", 0, 0));
		// A one-element array lets the lambda record the request it sees.
		String[] sent = { "" };
		// The handler answers the unified order call with an empty XML document, so payment fails,
		// but the request body is kept for the assert.
		server.on("unifiedorder.action", p -> {
			sent[0] = p.toString();
			return "<xml></xml>";
		});
		try {
			BuyLuckActivity b = shareThenBuy(aid, "9.9");
			receiver(b, "周九", "13912345678", "赣州市");
			b.findViewById(R.id.tv_pay).performClick();
			untilToast("加载失败,请稍后再试");
			// The order price in fen is 9.9 × 100 = 990.
			assertTrue(sent[0], sent[0].contains("<total_fee>990</total_fee>"));
		} finally {
			// Removing the handler in finally keeps the override from reaching later tests.
			server.on("unifiedorder.action", null);
		}
	}
}
