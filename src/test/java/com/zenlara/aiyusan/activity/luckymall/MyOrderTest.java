/*
 * Tests the buyer's order screen under Robolectric across its three tabs: prize orders, purchases
 * and joined actions. Each test seeds records with the base helpers and with direct posts to
 * server actions, then opens the screen. It steps through each row's popup forms, checking both
 * the row text and the stored order. page clicks a tab and waits, through list, until that tab's
 * fragment has a view whose list shows the expected number of rows.
 */
package com.zenlara.aiyusan.activity.luckymall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyOrderTest extends ActionTestBase {
	/** The list of the order screen's tab `tab` (a fragment of `type`), once it shows `n` rows. */
	private static ListView page(MyOrderActivity o, int tab, Class<? extends Fragment> type, int n) {
		o.findViewById(tab).performClick();
		// list returns null until the fragment has a view, so the poll checks for that before
		// counting rows.
		until(() -> list(o, type) != null && rows(list(o, type)) == n);
		return list(o, type);
	}

	/**
	 * Scans every fragment the activity holds and takes the first of the requested type that has a
	 * view. It returns null when none has one yet, which keeps page polling.
	 */
	private static ListView list(MyOrderActivity o, Class<? extends Fragment> type) {
		for (Fragment f : o.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return f.getView().findViewById(R.id.xlistview);
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void fill(int id, String s) {
		((EditText) popup().findViewById(id)).setText(s);
	}

	/**
	 * Prize flow. The receiver form checks the name first, then an 11-digit phone (a 7-digit one
	 * is rejected), then the address. After submit the order waits for shipping with orderstate 1.
	 * Once it is shipped, the same button opens a receipt form that requires a comment.
	 */
	@Test
	public void prizeGetsReceiverThenReceipt() throws Exception {
		int winner = user("奖品主人", 0, 0);
		drawn(user("奖品卖家", 0, 0), winner, "奖品伞", 2);
		login(winner);
		ListView list = page(Robolectric.setupActivity(MyOrderActivity.class), R.id.layout_1,
				com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckOrder.class, 1);
		View r = row(list, 0);
		assertEquals("请填写收货信息", text(r, R.id.item_fragment_purchasers_state));
		r.findViewById(R.id.item_fragment_purchasers_opera).performClick();
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入收货姓名");
		fill(R.id.pop_receiveinfo_1, "赵六");
		fill(R.id.pop_receiveinfo_2, "1391234");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入正确的手机号码");
		fill(R.id.pop_receiveinfo_2, "13912345678");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入收货地址");
		fill(R.id.pop_receiveinfo_3, "赣州市");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("提交成功");
		// The list's own data updates after submit, with no reload of the screen.
		assertEquals("待发货", text(row(list, 0), R.id.item_fragment_purchasers_state));
		int order = server.find("luckorder", "uid", winner).getInt("id");
		assertEquals(1, server.find("luckorder", "uid", winner).getInt("orderstate"));
		// The seller's shipping is posted straight to the server, so a new screen is built to load
		// the shipped order.
		post("luckusersend.action", "id=" + order + "&expresscompany=顺丰&expressno=SF1");
		list = page(Robolectric.setupActivity(MyOrderActivity.class), R.id.layout_1,
				com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckOrder.class, 1);
		r = row(list, 0);
		assertEquals("顺丰", text(r, R.id.item_fragment_purchasers_expresscompany));
		r.findViewById(R.id.item_fragment_purchasers_opera).performClick();
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入您的评论");
		fill(R.id.et_kuaidi, "很好");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("提交成功");
		assertEquals("已收货", text(row(list, 0), R.id.item_fragment_purchasers_state));
		// The receipt comment is stored on the order as confirmcomment.
		assertEquals("很好", server.find("luckorder", "uid", winner).getString("confirmcomment"));
	}

	@Test
	public void prizeRowOpensTheGoodsDetail() throws Exception {
		int winner = user("详情主人", 0, 0);
		int aid = drawn(user("详情卖家", 0, 0), winner, "详情奖品", 2);
		login(winner);
		MyOrderActivity o = Robolectric.setupActivity(MyOrderActivity.class);
		row(page(o, R.id.layout_1, com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckOrder.class, 1), 0).findViewById(R.id.to_goodsdetail).performClick();
		// The detail screen is built from the intent the row fired, then polled until it shows the
		// action id.
		com.zenlara.aiyusan.activity.action.ActionDetailActivity a = Robolectric.buildActivity(com.zenlara.aiyusan.activity.action.ActionDetailActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
		until(() -> text(a.getWindow().getDecorView(), R.id.action_id).equals("活动编号:" + aid));
	}

	/**
	 * Purchase flow. A diamond purchase and its shipment (type=2) are posted directly, so the
	 * buyer finds the order awaiting receipt. Confirming with a comment moves the goods order to
	 * state 3.
	 */
	@Test
	public void purchaseIsConfirmedOnceShipped() throws Exception {
		int aid = publish(user("购买卖家", 0, 0), "购买伞", "3", 9, 1);
		int buyer = user("购买者", 3, 0);
		post("buyActivityGoodsDiamond.action", "uid=" + buyer + "&aid=" + aid + "&buycount=1&price=3.00&address=a&buyername=b&buyerphone=13912345678&buyremark=&paydiamond=3");
		post("confirmGoods.action", "id=" + server.find("goodsorder", "uid", buyer).getInt("id") + "&type=2&expressno=YT1&expresscompany=圆通");
		login(buyer);
		MyOrderActivity o = Robolectric.setupActivity(MyOrderActivity.class);
		ListView list = page(o, R.id.layout_2, com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_BuyerRecord.class, 1);
		// Selecting the purchases tab recolours its label.
		assertEquals(o.getResources().getColor(R.color.col_217_89_64), ((TextView) o.findViewById(R.id.layout_2_tv)).getCurrentTextColor());
		View r = row(list, 0);
		assertEquals("待收货", text(r, R.id.item_fragment_purchasers_state));
		assertEquals("圆通", text(r, R.id.item_fragment_purchasers_expresscompany));
		r.findViewById(R.id.item_fragment_purchasers_opera).performClick();
		fill(R.id.et_kuaidi, "收到了");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("确认收货成功");
		assertEquals("已收货", text(row(list, 0), R.id.item_fragment_purchasers_state));
		assertEquals(3, server.find("goodsorder", "uid", buyer).getInt("state"));
		r.findViewById(R.id.to_goodsdetail).performClick();
		assertEquals(aid, shadowOf(o).getNextStartedActivity().getIntExtra("aid", 0));
	}

	/**
	 * Joined actions. The drawn action lists first with the winner panel, and the undrawn one
	 * shows its progress with no panel. Calling the store needs CALL_PHONE: a denied answer
	 * toasts, and a granted one fires ACTION_CALL. Redeeming through the dialog hides the redeem
	 * button.
	 */
	@Test
	public void joinedActionsLetTheWinnerRedeemAndCallTheStore() throws Exception {
		int me = user("参与的人", 5, 0), seller = user("参与卖家", 0, 0);
		int lost = publish(seller, "未开奖伞", "10", 5, 2);
		post("joinActivity.action", "uid=" + me + "&aid=" + lost + "&diamond=2");
		drawn(seller, me, "已开奖伞", 2);
		login(me);
		MyOrderActivity o = Robolectric.setupActivity(MyOrderActivity.class);
		ListView list = page(o, R.id.layout_3, com.zenlara.aiyusan.activity.action.fragment.Fragment_MyJoinAction.class, 2);
		View won = row(list, 0), other = row(list, 1);
		assertEquals("已开奖伞", text(won, R.id.item_action_join_title));
		assertEquals(View.VISIBLE, won.findViewById(R.id.layout_winner).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.layout_winner).getVisibility());
		assertEquals("20%", text(other, R.id.item_action_join_jindu));
		won.findViewById(R.id.item_action_join_btn1).performClick();
		ShadowActivity.PermissionsRequest ask = shadowOf(o).getLastRequestedPermission();
		// Robolectric only records the permission request, so the test supplies the denied result
		// itself.
		o.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		untilToast("请允许拨打电话的权限");
		// Granting the permission at application level lets the next tap call directly, without a
		// new request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		won.findViewById(R.id.item_action_join_btn1).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(o).getNextStartedActivity().getAction());
		won.findViewById(R.id.item_action_join_btn2).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilToast("兑换成功");
		// The row view is taken again so that it reflects the state after redeeming.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_action_join_btn2).getVisibility());
	}

	@Test
	public void loadMoreOfflineSkipsNoPage() throws Exception {
		int buyer = user("翻页买主", 0, 0);
		elevenSales(user("翻页卖主", 0, 0), buyer, "翻页奖品");
		login(buyer);
		MyOrderActivity o = Robolectric.setupActivity(MyOrderActivity.class);
		// Each tab pages ten rows at a time: eleven records show ten first, then eleven once
		// loading more succeeds after the offline attempt.
		moreAfterOffline(page(o, R.id.layout_1, com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckOrder.class, 10), 11);
		moreAfterOffline(page(o, R.id.layout_2, com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_BuyerRecord.class, 10), 11);
		moreAfterOffline(page(o, R.id.layout_3, com.zenlara.aiyusan.activity.action.fragment.Fragment_MyJoinAction.class, 10), 11);
	}
}
