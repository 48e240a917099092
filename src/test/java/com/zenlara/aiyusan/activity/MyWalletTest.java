/*
 * Tests the wallet screen for users logged in through WithdrawTest.login, whose balance and
 * deposit arguments appear below as ￥12.50 and ￥30. It checks the figures shown, the deposit
 * refund through a popup and a dialog, each answer the server can give to a refund, and the
 * buttons that open other screens. In the second test one wallet screen is reused while a new user
 * is logged in before each refund attempt.
 */
package com.zenlara.aiyusan.activity;

import static com.zenlara.aiyusan.activity.WithdrawTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.fragment.Fragment_Refund;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyWalletTest extends AppTest {
	private static String text(MyWalletActivity w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the latest popup is showing, then looks the view up in the popup's content
	 * rather than in the activity.
	 */
	private static View popup(int id) {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** 退押金, then 退押金 on the popup, then 继续退款 on the dialog. */
	private static void refund(MyWalletActivity w) {
		ShadowToast.reset();
		w.findViewById(R.id.act_mywallet_tk).performClick();
		popup(R.id.pop_tuikuan1_ty).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void walletShowsTheUsersFiguresAndRefundsTheDeposit() throws Exception {
		JSONObject u = login("13900000031", 12.5, 30, "wxopenid0031");
		// The local balance is zeroed so that ￥12.50 can only come from the server's user row.
		UserUtil.setbalance(RuntimeEnvironment.getApplication(), 0);
		MyWalletActivity w = Robolectric.setupActivity(MyWalletActivity.class);
		until(() -> text(w, R.id.act_mywallet_balance).equals("￥12.50"));
		assertEquals("￥30", text(w, R.id.act_mywallet_pledgemoney));
		// A deposit of 30 is shown in col_52; after the refund, ￥0 is shown in red.
		assertEquals(w.getResources().getColor(R.color.col_52), ((TextView) w.findViewById(R.id.act_mywallet_pledgemoney)).getCurrentTextColor());
		assertEquals("7颗", text(w, R.id.act_mywallet_diamond));

		refund(w);
		// After the refund the screen's root view must still be attached to a window.
		assertNotNull(w.rootview.getWindowToken());
		untilToast("退押申请成功，审核通过后押金将原路退回至您的微信零钱");
		assertEquals("￥0", text(w, R.id.act_mywallet_pledgemoney));
		assertEquals(w.getResources().getColor(R.color.red), ((TextView) w.findViewById(R.id.act_mywallet_pledgemoney)).getCurrentTextColor());
		assertEquals(0, u.getInt("pledgemoney"));

		w.findViewById(R.id.act_mywallet_detail).performClick();
		Intent detail = shadowOf(w).getNextStartedActivity();
		WalletDetailActivity2 d = Robolectric.buildActivity(WalletDetailActivity2.class, detail).setup().get();
		// tv2 switches the pager to page 1, where the refund fragment lists the new refund as
		// succeeded, with the orderid of its server row.
		d.findViewById(R.id.tv2).performClick();
		assertEquals(1, ((ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem());
		XListView l = WithdrawTest.list(d, Fragment_Refund.class);
		until(() -> WithdrawTest.rows(l) == 1);
		assertEquals("退款成功", WithdrawTest.text(l, 0, R.id.item_refundrecord_4));
		assertEquals(server.find("refund", "uid", u.getInt("id")).getString("orderid"), WithdrawTest.text(l, 0, R.id.item_refundrecord_3));
	}

	@Test
	public void refundAnswersEachResultOfTheServer() throws Exception {
		JSONObject u = login("13900000032", 0, 30, "");
		// A pending refund row (state 0) makes the request answer that a refund is already in
		// progress.
		server.insert("refund", new JSONObject().put("uid", u.getInt("id")).put("state", 0));
		MyWalletActivity w = Robolectric.setupActivity(MyWalletActivity.class);
		refund(w);
		untilToast("您已经申请了退款，我们将尽快为您处理退款，请耐心等待");
		assertTrue(u.getString("openid").length() >= 8);

		u = login("13900000033", 0, 30, "wxopenid0033");
		// An open use record with no endtime blocks the refund.
		server.insert("userecord", new JSONObject().put("uid", u.getInt("id")).put("umbrellaid", "U1").put("starttime", "2024-01-01"));
		refund(w);
		untilToast("系统检测到您有雨伞在使用未还，无法退押");

		u = login("13900000034", 0, 20, "wxopenid0034");
		refund(w);
		// A deposit of 20 falls 10 short of 30, and the popup must say so; paying the 10 then
		// fails to load.
		until(() -> "您的押金余额不足30元，当前余额20元，系统无法自动原路退回，请先充值10元后退押。".equals(((TextView) popup(R.id.pop_buqi_text)).getText().toString()));
		popup(R.id.pop_choicepayway_pay).performClick();
		untilToast("加载失败,请稍后再试");

		u = login("13900000035", 0, 30, "wxopenid0035");
		ShadowToast.reset();
		w.findViewById(R.id.act_mywallet_tk).performClick();
		popup(R.id.pop_tuikuan1_ty).performClick();
		// The user row is deleted after the popup but before the dialog is confirmed, so the
		// request itself fails.
		server.table("user").remove(u);
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast("退押申请失败，请稍后再试");

		// With a deposit of 0 the button answers at once, with no popup.
		login("13900000036", 0, 0, "wxopenid0036");
		ShadowToast.reset();
		w.findViewById(R.id.act_mywallet_tk).performClick();
		untilToast("您的押金余额为0元，无法进行此操作");
	}

	@Test
	public void buttonsOpenTheirScreensAndAGuestIsSentToLogin() {
		// As a guest (id 0) the buttons still open their screens, while the pay step sends the
		// guest to login and closes the wallet.
		UserUtil.setid(RuntimeEnvironment.getApplication(), 0);
		MyWalletActivity w = Robolectric.setupActivity(MyWalletActivity.class);
		w.findViewById(R.id.act_mywallet_recharge).performClick();
		// The recharge button is expected to open WithdrawDepositActivity.
		assertEquals(WithdrawDepositActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		w.findViewById(R.id.act_mywallet_zuanshi).performClick();
		assertEquals(com.zenlara.aiyusan.activity.action.RechargeDiamondActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// WeChat's own order server is out of reach here, so the pay step is entered where its answer would lead
		w.UserPayPledgePreWX();
		assertEquals(LoginActivity2.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
