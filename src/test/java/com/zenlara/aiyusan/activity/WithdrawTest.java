/*
 * Tests withdrawals and the wallet record tabs. The helpers log in a seeded user, read rows from
 * an `XListView` through its header/footer wrapper, click the load-more footer, and find a tab's
 * list by its fragment type. The tests cover a withdrawal that needs WeChat authorisation, a
 * refused withdrawal, ten-row paging that survives an offline load-more, and screens that send
 * nothing while offline.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.fragment.Fragment_ADShare;
import com.zenlara.aiyusan.fragment.Fragment_Refund;
import com.zenlara.aiyusan.fragment.Fragment_Withdraw;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WithdrawTest extends AppTest {
	/** A user the stand-in holds, logged in on this device. */
	static JSONObject login(String phone, double balance, int pledgemoney, String openid) throws Exception {
		JSONObject u = server.insert("user", new JSONObject().put("phone", phone).put("username", "u" + phone).put("balance", balance)
				.put("pledge", 1).put("pledgemoney", pledgemoney).put("diamond", 7).put("openid", openid).put("isworker", "否"));
		Context c = RuntimeEnvironment.getApplication();
		UserUtil.setid(c, u.getInt("id"));
		UserUtil.setphone(c, phone);
		UserUtil.setopenid(c, openid);
		return u;
	}

	static int rows(XListView l) {
		// `XListView` wraps its adapter to add its header and footer, so the wrapped count holds
		// data rows only.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(XListView l, int row, int id) {
		// Builds a fresh view of the data row, skipping the header, and reads the text of view
		// `id`.
		View v = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(row, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the list's "查看更多" footer. */
	static void more(XListView l) {
		ListAdapter a = l.getAdapter();
		// The footer is the last position of the outer adapter.
		a.getView(a.getCount() - 1, null, l).performClick();
	}

	/**
	 * Finds the list inside the first held fragment of `type`. It fails the test when no such
	 * fragment is present, and needs that fragment's view to exist.
	 */
	public static XListView list(WalletDetailActivity2 a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView().findViewById(R.id.xlistview);
			}
		}
		throw new AssertionError("no " + type);
	}

	@Test
	public void withdrawAfterWeChatAuthorisationShowsInRecords() throws Exception {
		// The openid is empty, so the withdrawal first goes through WeChat authorisation.
		// Afterwards the local openid must match the server's.
		JSONObject u = login("13900000001", 30.5, 30, "");
		WithdrawDepositActivity w = Robolectric.setupActivity(WithdrawDepositActivity.class);
		// Choosing `act_recharge_20` picks an amount of 20.
		w.findViewById(R.id.act_recharge_20).performClick();
		w.findViewById(R.id.act_paydeposit_pay).performClick();
		untilToast("申请提现成功");
		assertTrue(w.isFinishing());
		// With a balance of 30.5 and a withdrawal of 20, the remaining balance is 10.5.
		assertEquals(10.5, u.getDouble("balance"), 0.001);
		assertEquals(u.getString("openid"), UserUtil.getopenid(w));
		assertEquals("20", server.find("withdraw", "uid", u.getInt("id")).getString("money"));

		WalletDetailActivity2 d = Robolectric.setupActivity(WalletDetailActivity2.class);
		XListView l = list(d, Fragment_Withdraw.class);
		until(() -> rows(l) == 1);
		assertEquals("20", text(l, 0, R.id.item_withdrawdeposit_money));
		assertEquals("13900000001", text(l, 0, R.id.item_withdrawdeposit_account));
	}

	@Test
	public void withdrawBeyondBalanceIsRefused() throws Exception {
		login("13900000002", 30, 30, "wxopenid0002");
		WithdrawDepositActivity w = Robolectric.setupActivity(WithdrawDepositActivity.class);
		w.findViewById(R.id.act_recharge_50).performClick();
		// The tile stays selected even though this amount will be refused.
		assertEquals(w.getResources().getColor(R.color.white), ((TextView) w.findViewById(R.id.act_recharge_50)).getCurrentTextColor());
		w.findViewById(R.id.act_paydeposit_pay).performClick();
		// 50 is more than the balance of 30, so nothing is sent and the screen stays open.
		untilToast("余额不足");
		assertFalse(w.isFinishing());
		assertTrue(server.where("withdraw", "phone", "13900000002").isEmpty());
	}

	@Test
	public void withdrawalRecordsPageWithoutRepeats() throws Exception {
		JSONObject u = login("13900000003", 0, 30, "wxopenid0003");
		for (int i = 1; i <= 12; i++) {
			server.insert("withdraw", new JSONObject().put("uid", u.getInt("id")).put("addtime", "2024-01-" + (10 + i)).put("phone", "13900000003")
					.put("wxid", "wxopenid0003").put("money", "" + i).put("state", "0").put("orderid", "o" + i));
		}
		WalletDetailActivity2 d = Robolectric.setupActivity(WalletDetailActivity2.class);
		XListView l = list(d, Fragment_Withdraw.class);
		// The first page holds ten records, newest first, so record 12 is at the top.
		until(() -> rows(l) == 10);
		assertEquals("12", text(l, 0, R.id.item_withdrawdeposit_money));
		moreAfterOffline(l, () -> rows(l) == 12);
		// The second page adds the last two records, ending with record 1. Once everything is
		// loaded, the footer is removed.
		assertEquals("1", text(l, 11, R.id.item_withdrawdeposit_money));
		assertEquals(0, l.getFooterViewsCount());
		// `tv2` moves the pager to index 1, the refund tab, which is empty for this user.
		d.findViewById(R.id.tv2).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv2_line).getVisibility());
		assertEquals(0, rows(list(d, Fragment_Refund.class)));
	}

	@Test
	public void refundAndShareRecordsSkipNoPageAfterAnOfflineLoadMore() throws Exception {
		int uid = login("13900000005", 0, 30, "wxopenid0005").getInt("id");
		JSONObject ad = AdShareTest.ad("分页广告", "章贡", 5);
		for (int i = 1; i <= 12; i++) {
			server.insert("refund", new JSONObject().put("uid", uid).put("state", 1).put("addtime", "2024-01-01").put("applytime", "2024-01-01")
					.put("phone", "13900000005").put("username", "u").put("money", "30").put("orderid", "r" + i));
			server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", uid).put("everymoney", "0.5").put("sharetime", "2024-05-" + (10 + i)));
		}
		WalletDetailActivity2 d = Robolectric.setupActivity(WalletDetailActivity2.class);
		d.findViewById(R.id.tv3).performClick();
		// Both tabs get the same check: ten rows first, then twelve after an offline load-more, so
		// no page is skipped.
		for (Class<? extends Fragment> tab : Arrays.asList(Fragment_Refund.class, Fragment_ADShare.class)) {
			XListView l = list(d, tab);
			until(() -> rows(l) == 10);
			moreAfterOffline(l, () -> rows(l) == 12);
		}
	}

	@Test
	public void offlineScreensSendNothing() throws Exception {
		login("13900000004", 30, 30, "wxopenid0004");
		// A null active network makes the app report that it is offline.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WithdrawDepositActivity w = Robolectric.setupActivity(WithdrawDepositActivity.class);
		w.findViewById(R.id.act_paydeposit_pay).performClick();
		untilToast("请检查您的网络");
		assertTrue(server.where("withdraw", "phone", "13900000004").isEmpty());
		// The three screens show the same toast text, so the toast log is cleared before each one
		// to make the next wait match the new toast.
		ShadowToast.reset();
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.act_setting_update).performClick();
		untilToast("请检查您的网络");
		ShadowToast.reset();
		// The message screen checks the network as soon as it starts, with no click needed.
		Robolectric.setupActivity(MainMessageActivity.class);
		untilToast("请检查您的网络");
	}
}
