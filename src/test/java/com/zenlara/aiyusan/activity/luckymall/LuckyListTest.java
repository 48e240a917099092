/*
 * Follows drawn actions through the lucky records list, its winners list, the closed-draw detail,
 * an action's buy records and the list's paging. drawn publishes an action and has one user join
 * its whole price, so each test gets a winner without using the UI. row and rows read the adapter
 * past any header or footer rows.
 */
package com.zenlara.aiyusan.activity.luckymall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.activity.action.ActionTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LuckyListTest extends ActionTestBase {
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void luckyRecordsShowTheWinners() throws Exception {
		// A price of 2 drawn by one joiner: the winners row then shows the joined count 2 and the
		// period label with the action id.
		int winner = user("幸运儿", 0, 0);
		int aid = drawn(user("开奖卖家", 0, 0), winner, "开奖伞", 2);
		LuckyListActivity l = Robolectric.setupActivity(LuckyListActivity.class);
		ListView list = l.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) > 0);
		View first = row(list, 0);
		assertEquals("开奖伞", text(first, R.id.item_action_join_title));
		// In the first record row the first receive view shows, and the second is invisible but
		// keeps its layout space.
		assertEquals(View.VISIBLE, first.findViewById(R.id.receive_1).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.receive_2).getVisibility());
		first.findViewById(R.id.to_actionrecord).performClick();
		LuckyUserListActivity u = Robolectric.buildActivity(LuckyUserListActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		View w = row(u.findViewById(R.id.xlistview), 0);
		assertEquals("幸运儿", text(w, R.id.item_luckuser_1));
		assertEquals("幸运期数:" + aid, text(w, R.id.item_luckuser_2));
		assertEquals("2", text(w, R.id.item_luckuser_4));
		assertEquals(View.GONE, w.findViewById(R.id.item_luckuser_5).getVisibility());
	}

	@Test
	public void luckyRecordOpensTheClosedDrawsDetail() throws Exception {
		int aid = drawn(user("详情卖家", 0, 0), user("详情赢家", 0, 0), "详情伞", 2);
		LuckyListActivity l = Robolectric.setupActivity(LuckyListActivity.class);
		ListView list = l.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) > 0);
		row(list, 0).findViewById(R.id.to_activitydetail).performClick();
		ActionDetailOverActivity o = Robolectric.buildActivity(ActionDetailOverActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		View root = o.getWindow().getDecorView();
		// The trailing space in the expected prefix keeps an id such as 1 from matching the label
		// of action 12.
		until(() -> text(root, R.id.action_id).startsWith("活动编号:" + aid + " "));
		assertEquals("详情赢家", text(root, R.id.prize_nick));
	}

	@Test
	public void overDetailShowsTheDrawAndDecimalPrice() throws Exception {
		int seller = user("结束卖家", 0, 0), winner = user("结束赢家", 10, 0);
		int aid = publish(seller, "结束伞", "9.9", 5, 3);
		// The winner joins with all 10 diamonds against a price of 9.9. The closed detail then
		// shows 9.9 with its decimal, the winner's name, 0 draws left and 5 units still remaining.
		post("joinActivity.action", "uid=" + winner + "&aid=" + aid + "&diamond=10");
		org.robolectric.android.controller.ActivityController<ActionDetailOverActivity> c = Robolectric
				.buildActivity(ActionDetailOverActivity.class, new Intent().putExtra("aid", aid)).setup();
		ActionDetailOverActivity o = c.get();
		View root = o.getWindow().getDecorView();
		until(() -> text(root, R.id.action_rule).length() > 0);
		assertEquals("活动编号:" + aid + "    剩余数量：5件", text(root, R.id.action_id));
		assertEquals("9.9元", text(root, R.id.layout_sharebuy_tv));
		assertEquals("结束赢家", text(root, R.id.prize_nick));
		assertEquals("0人次", text(root, R.id.action_surpluscount));
		root.findViewById(R.id.action_join).performClick();
		// The popup is shown from rootview, so that view must be attached to a window.
		assertNotNull(o.rootview.getWindowToken());
		// After destroy, the detail's timer must refuse new tasks, as a cancelled java.util.Timer
		// does.
		c.destroy();
		org.junit.Assert.assertThrows(IllegalStateException.class, () -> o.timer.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void buyRecordsOfAnAction() throws Exception {
		int aid = publish(user("记录卖家", 0, 0), "记录伞", "3", 9, 3);
		int buyer = user("记录买家", 10, 0);
		// Two units at 3 are paid with 6 diamonds and posted directly. The detail shows its first
		// buy record once loaded, and the buyers list reports the quantity 2.
		post("buyActivityGoodsDiamond.action", "uid=" + buyer + "&aid=" + aid + "&buycount=2&price=6.00&address=a&buyername=b&buyerphone=13912345678&buyremark=&paydiamond=6");
		ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", aid)).setup().get();
		until(() -> a.findViewById(R.id.buyrecord_1).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.to_buyrecord).performClick();
		LuckBuyerListActivity b = Robolectric.buildActivity(LuckBuyerListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View r = row(b.findViewById(R.id.getbag_xlistview), 0);
		assertEquals("记录买家", text(r, R.id.item_getbagrecord_name));
		assertEquals("购买数量：2", text(r, R.id.item_getbagrecord_money));
		assertEquals(View.GONE, r.findViewById(R.id.item_luckbuyerrecord_plun).getVisibility());
	}

	@Test
	public void loadMoreOfflineSkipsNoPage() throws Exception {
		int seller = user("翻页开奖卖家", 0, 0), winner = user("翻页赢家", 0, 0);
		// Ten drawn actions: the first page holds 5 rows, and loading more through an offline
		// attempt must still end at all 10.
		for (int i = 0; i < 10; i++) {
			drawn(seller, winner, "翻页开奖伞" + i, 1);
		}
		ListView list = Robolectric.setupActivity(LuckyListActivity.class).findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) == 5);
		moreAfterOffline(list, 10);
	}
}
