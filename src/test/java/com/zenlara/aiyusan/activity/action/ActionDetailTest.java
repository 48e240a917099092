/*
 * Drives the action detail screen and its join records list in Robolectric, checking the diamond
 * join popup, the draw it causes, the recharge redirect, the offline toast, paging and the
 * carousel timer's shutdown. Each test seeds users and actions through the base class helpers and
 * may set the logged-in id. It then opens the screen with open, which returns only once the title
 * has text, so later view reads see loaded data rather than empty layouts.
 */
package com.zenlara.aiyusan.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActionDetailTest extends ActionTestBase {
	/**
	 * Launches the detail for one action id passed as the "aid" extra. The wait on a non-empty
	 * title is what lets callers inspect the activity right away, since the data arrives after
	 * setup.
	 */
	private static ActionDetailActivity open(int aid) {
		ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", aid)).setup().get();
		until(() -> text(a, R.id.action_title).length() > 0);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void joiningWithDiamondsDrawsTheWinner() throws Exception {
		// Worked numbers: the buyer starts with 10 diamonds and the price is 3, so joining with
		// the offered 3 leaves 10 - 3 = 7 and covers the whole price, which is why the buyer
		// becomes the winner.
		int seller = user("卖家甲", 0, 0), buyer = user("买家甲", 10, 0);
		int aid = publish(seller, "雨伞一把", "3", 5, 2);
		login(buyer);
		ActionDetailActivity a = open(aid);
		assertEquals("剩余数量:5件", text(a, R.id.action_remaincount));
		assertEquals("3人次", text(a, R.id.action_surpluscount));
		// Before anyone has joined, the prize block is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_prize).getVisibility());
		a.findViewById(R.id.action_join).performClick();
		assertEquals("3", ((TextView) popup().findViewById(R.id.pop_join_value)).getText().toString());
		popup().findViewById(R.id.pop_join_btn).performClick();
		untilToast("参与成功");
		assertTrue(a.isFinishing());
		assertEquals(7, server.find("user", "id", buyer).getInt("diamond"));
		assertEquals(buyer, server.find("action", "id", aid).getInt("winid"));
		// A fresh activity is opened because the first one finishes after a successful join, and
		// only a new load shows the winner's nick and count.
		ActionDetailActivity again = open(aid);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_prize).getVisibility());
		assertEquals("买家甲", text(again, R.id.prize_nick));
		assertEquals("3", text(again, R.id.prize_renci));
	}

	@Test
	public void notEnoughDiamondsOpensRecharge() throws Exception {
		// The buyer has 2 diamonds against a price of 30, so the join is refused and the next
		// started activity must be the recharge screen.
		int aid = publish(user("卖家乙", 0, 0), "雨衣一件", "30", 5, 2);
		login(user("买家乙", 2, 0));
		ActionDetailActivity a = open(aid);
		a.findViewById(R.id.action_join).performClick();
		popup().findViewById(R.id.pop_join_btn).performClick();
		untilToast("钻石不足，请先充值");
		assertEquals(RechargeDiamondActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineNothingIsSent() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen report no connection. No action is seeded, so the
		// test rests only on the offline toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", 1)).setup();
		untilToast("请检查您的网络");
	}

	@Test
	public void joinPopupOffersWhatRemains() throws Exception {
		// Nobody logs in here. Traced values: the popup opens at 5, the 50 preset leaves it at 5,
		// 20 then add gives 21, and all then add reads 30, the action's price.
		int aid = publish(user("卖家丙", 0, 0), "雨靴一双", "30", 5, 2);
		ActionDetailActivity a = open(aid);
		a.findViewById(R.id.action_join).performClick();
		// The popup is shown from rootview, so that view must be attached to a window.
		assertNotNull(a.rootview.getWindowToken());
		TextView value = popup().findViewById(R.id.pop_join_value);
		assertEquals("5", value.getText().toString());
		popup().findViewById(R.id.pop_join_50).performClick();
		assertEquals("5", value.getText().toString());
		popup().findViewById(R.id.pop_join_20).performClick();
		popup().findViewById(R.id.pop_join_add).performClick();
		assertEquals("21", value.getText().toString());
		popup().findViewById(R.id.pop_join_all).performClick();
		popup().findViewById(R.id.pop_join_add).performClick();
		assertEquals("30", value.getText().toString());
	}

	@Test
	public void joinRecordsListEveryoneWhoJoined() throws Exception {
		int aid = publish(user("卖家丁", 0, 0), "伞套一个", "10", 5, 2);
		int u1 = user("参与者一", 10, 0), u2 = user("参与者二", 10, 0);
		// Joins are posted straight to the server, bypassing the UI. The second joiner, with 5, is
		// expected in the first row.
		post("joinActivity.action", "uid=" + u1 + "&aid=" + aid + "&diamond=2");
		post("joinActivity.action", "uid=" + u2 + "&aid=" + aid + "&diamond=5");
		ActionDetailActivity a = open(aid);
		a.findViewById(R.id.to_actionrecord).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		JoinActionActivity j = Robolectric.buildActivity(JoinActionActivity.class, next).setup().get();
		ListView list = j.findViewById(R.id.xlistview);
		// rows leaves out header and footer rows, so 2 means exactly the two joins.
		until(() -> rows(list) == 2);
		View first = row(list, 0);
		assertEquals("参与者二", ((TextView) first.findViewById(R.id.item_join_action_name)).getText().toString());
		assertEquals("参与人次：5", ((TextView) first.findViewById(R.id.item_join_action_count)).getText().toString());
	}

	@Test
	public void joinRecordsLoadMoreOfflineSkipsNoPage() throws Exception {
		int aid = publish(user("翻页活动卖家", 0, 0), "翻页活动伞", "20", 5, 2);
		int u = user("翻页参与者", 11, 0);
		// Eleven joins of one diamond each: the first page shows 10 rows, and moreAfterOffline
		// must bring the list to all 11.
		for (int i = 0; i < 11; i++) {
			post("joinActivity.action", "uid=" + u + "&aid=" + aid + "&diamond=1");
		}
		ListView list = Robolectric.buildActivity(JoinActionActivity.class, new Intent().putExtra("aid", aid)).setup().get().findViewById(R.id.xlistview);
		until(() -> rows(list) == 10);
		moreAfterOffline(list, 11);
	}

	@Test
	public void carouselTimerStopsWithTheScreen() throws Exception {
		int aid = publish(user("轮播卖家", 0, 0), "轮播伞", "5", 5, 2);
		org.robolectric.android.controller.ActivityController<ActionDetailActivity> c = Robolectric
				.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", aid)).setup();
		// The timer may not exist right after setup, so the test waits for it before destroying
		// the screen.
		until(() -> c.get().timer != null);
		c.destroy();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so this shows
		// destroy cancelled the carousel timer.
		org.junit.Assert.assertThrows(IllegalStateException.class, () -> c.get().timer.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));
	}
}
