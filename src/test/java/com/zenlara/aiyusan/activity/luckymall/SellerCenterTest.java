/*
 * Tests the seller centre under Robolectric: shipping a prize to its winner, shipping a purchase,
 * managing the seller's own published actions, and paging on each tab. Records are seeded through
 * base helpers and server posts. page clicks a tab and polls list until that fragment's list has
 * the expected rows. ship drives the shared shipping popup, which differs between prizes and
 * purchases only in its success toast.
 */
package com.zenlara.aiyusan.activity.luckymall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionTestBase;
import com.zenlara.aiyusan.activity.action.RePublishActionActivity;
import com.zenlara.aiyusan.activity.action.fragment.Fragment_MySendAction;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckUser;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_Purchasers;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SellerCenterTest extends ActionTestBase {
	private static ListView page(SellerCenterActivity s, int tab, Class<? extends Fragment> type, int n) {
		s.findViewById(tab).performClick();
		until(() -> list(s, type) != null && rows(list(s, type)) == n);
		return list(s, type);
	}

	/**
	 * Returns the first fragment of the type that already has a view, or null, which keeps page
	 * polling.
	 */
	private static ListView list(SellerCenterActivity s, Class<? extends Fragment> type) {
		for (Fragment f : s.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return f.getView().findViewById(R.id.xlistview);
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the shipping form of row 0 and sends it, checking the two required fields first. */
	private static void ship(ListView list, String done) {
		row(list, 0).findViewById(R.id.item_fragment_purchasers_opera).performClick();
		// An empty submit comes first, so the company check and then the number check are both
		// hit, in that order.
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入快递公司");
		((EditText) popup().findViewById(R.id.et_kuaidi)).setText("中通");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入快递单号");
		((EditText) popup().findViewById(R.id.et_kuaidi_no)).setText("ZT9");
		popup().findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast(done);
	}

	/**
	 * Receiver details are posted before login, so the seller's row shows them along with the
	 * awaiting-shipment label.
	 */
	@Test
	public void sellerShipsThePrize() throws Exception {
		int seller = user("发奖卖家", 0, 0), winner = user("发奖赢家", 0, 0);
		drawn(seller, winner, "发奖伞", 2);
		JSONObject order = server.find("luckorder", "uid", winner);
		post("luckmyorderinputrecinfo.action", "id=" + order.getInt("id") + "&receivename=钱七&receivephone=13912345678&receiveaddr=赣州");
		login(seller);
		ListView list = page(Robolectric.setupActivity(SellerCenterActivity.class), R.id.layout_1, Fragment_LuckUser.class, 1);
		View r = row(list, 0);
		assertEquals("发奖赢家", text(r, R.id.item_fragment_luckuser_nick));
		assertEquals("钱七", text(r, R.id.item_fragment_luckorder_recname));
		assertEquals("待发货", text(r, R.id.item_fragment_purchasers_state));
		ship(list, "提交成功");
		assertEquals("待用户收货", text(row(list, 0), R.id.item_fragment_purchasers_state));
		// order was fetched before shipping, so this relies on find returning the stored record
		// itself rather than a snapshot.
		assertEquals(2, order.getInt("orderstate"));
		assertEquals("中通", order.getString("expresscompany"));
	}

	@Test
	public void sellerShipsAPurchase() throws Exception {
		int seller = user("发货卖家", 0, 0), buyer = user("发货买家", 6, 0);
		int aid = publish(seller, "发货伞", "3", 9, 1);
		post("buyActivityGoodsDiamond.action", "uid=" + buyer + "&aid=" + aid + "&buycount=2&price=6.00&address=赣州&buyername=孙八&buyerphone=13912345678&buyremark=&paydiamond=6");
		login(seller);
		ListView list = page(Robolectric.setupActivity(SellerCenterActivity.class), R.id.layout_2, Fragment_Purchasers.class, 1);
		View r = row(list, 0);
		assertEquals("孙八", text(r, R.id.item_fragment_purchasers_buyname));
		// An empty buyremark shows as placeholder text.
		assertEquals("无", text(r, R.id.item_fragment_purchasers_remark));
		ship(list, "发货成功");
		assertEquals("待买家收货", text(row(list, 0), R.id.item_fragment_purchasers_state));
		// Shipping a purchase sets goodsorder state 2; the buyer's receipt confirmation in
		// MyOrderTest expects 3.
		assertEquals(2, server.find("goodsorder", "uid", buyer).getInt("state"));
	}

	@Test
	public void myPublishedActionsOpenCloseAndResubmit() throws Exception {
		int seller = user("上架卖家", 0, 0);
		int open = publish(seller, "上架伞", "3", 9, 1);
		int rejected = publish(seller, "驳回伞", "3", 9, 1);
		// State 2 marks the second action as rejected, and it lists first even though it was
		// published later.
		server.find("action", "id", rejected).put("state", 2);
		login(seller);
		SellerCenterActivity s = Robolectric.setupActivity(SellerCenterActivity.class);
		ListView list = page(s, R.id.layout_3, Fragment_MySendAction.class, 2);
		View no = row(list, 0), yes = row(list, 1);
		assertEquals("未通过,请修改商品说明后重新提交", text(no, R.id.item_action_send_status));
		no.findViewById(R.id.item_action_send_tochange).performClick();
		assertEquals(RePublishActionActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("已通过", text(yes, R.id.item_action_send_status));
		assertEquals("关闭商品", text(yes, R.id.item_action_send_close));
		yes.findViewById(R.id.item_action_send_close).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilToast("操作成功");
		assertEquals("开启商品", text(row(list, 1), R.id.item_action_send_close));
		// Closing flips the button label to "reopen" and clears isopen on the stored action.
		assertEquals(0, server.find("action", "id", open).getInt("isopen"));
	}

	@Test
	public void loadMoreOfflineSkipsNoPage() throws Exception {
		int seller = user("翻页卖家", 0, 0);
		elevenSales(seller, user("翻页买家", 0, 0), "翻页伞");
		login(seller);
		SellerCenterActivity s = Robolectric.setupActivity(SellerCenterActivity.class);
		// elevenSales leaves eleven records on each tab: ten on the first page, and eleven after a
		// load-more that follows the offline failure.
		moreAfterOffline(page(s, R.id.layout_1, Fragment_LuckUser.class, 10), 11);
		moreAfterOffline(page(s, R.id.layout_2, Fragment_Purchasers.class, 10), 11);
		moreAfterOffline(page(s, R.id.layout_3, Fragment_MySendAction.class, 10), 11);
	}
}
