/*
 * Seeds ads and users in the test server and drives the ad list and ad detail screens through
 * sharing, the once-a-day rule, refusals and paging. open clicks a list row by title and returns
 * the intent it fired, which the tests then start as the detail screen. failedLoadMoreSkipsNoPage
 * is also used by CityPartnerTest. It drives one paged list through failing and then succeeding
 * load-more calls and checks the rows it ends up with. Rows added to the shared adver table are
 * removed when later tests would see them.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class AdShareTest extends AppTest {
	/**
	 * Every ad pays 0.5 per share, may be shared for 3 days and earns 1.5 in all; the district
	 * list shows these last two as its row text. everysum is passed through for the
	 * daily-commission checks. Returns the server's row, whose "id" the tests read.
	 */
	public static JSONObject ad(String name, String area, int everysum) throws Exception {
		return server.insert("adver", new JSONObject().put("adname", name).put("addesc", "描述" + name).put("isopen", "1")
				.put("addtime", "2024-05-01 10:00:00").put("allcount", 100).put("alreadycount", 0).put("everymoney", "0.5")
				.put("allmoney", "50").put("url", "<p>" + name + "</p>").put("imgurl", "").put("shareurl", server.baseUrl() + "ad.html")
				.put("area", area).put("everysum", everysum).put("canshareday", 3).put("canincome", "1.5"));
	}

	public static JSONObject login(int pledge) throws Exception {
		// The phone is "1360000" plus nanoTime mod 10000, so it varies from call to call.
		JSONObject u = server.insert("user", new JSONObject().put("phone", "1360000" + System.nanoTime() % 10000).put("pledge", pledge).put("balance", 0));
		Context c = RuntimeEnvironment.getApplication();
		UserUtil.setid(c, u.getInt("id"));
		// The local deposit is pledge × 30, so login(0) stores 0 and the share button refuses at
		// once.
		UserUtil.setpledgemoney(c, pledge * 30);
		return u;
	}

	/** Clicks the list row showing this name and returns the screen it opened. */
	static Intent open(android.app.Activity a, ListView list, String name) {
		// A count above 1 means at least one entry beyond position 0. Each row is built fresh with
		// a null convertView so its title can be read and clicked.
		until(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = row.findViewById(R.id.item_sharead_title);
			if (title != null && name.equals(title.getText().toString())) {
				row.performClick();
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * After a first page of 10, load-more fails offline, on a server error and (if garbled) on an unparsable
	 * reply, then succeeds: the list holds the first two pages in order, no page skipped, the footer never hangs.
	 */
	public static void failedLoadMoreSkipsNoPage(XListView l, String route, int title, List<String> expected, boolean garbled) throws Exception {
		// Kept so that every attempt, and the finally block, can restore the real handler.
		Backend.Route original = server.route(route);
		until(() -> WithdrawTest.rows(l) == 10);
		// The last adapter position is the load-more footer. Its label is polled to know when an
		// attempt has finished.
		TextView footer = (TextView) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		// Four attempts in turn. First, the device is offline. Second, the route throws. Third, it
		// answers "{}" when garbled, otherwise it uses the real handler. Last, the real handler
		// succeeds. Only the first attempt goes offline, and a null entry means "use the real
		// handler".
		Backend.Route[] replies = { null, p -> { throw new Exception("down"); }, garbled ? p -> "{}" : original, original };
		for (Backend.Route reply : replies) {
			online(reply != null);
			server.on(route, reply == null ? original : reply);
			try {
				WithdrawTest.more(l);
				// The footer must be back to its idle label before the next attempt, or that click
				// could be ignored while a load is still running.
				until(() -> "查看更多".equals(footer.getText().toString()));
			} finally {
				// Restored even if the wait times out, so one failing attempt leaves no offline
				// state or broken route for later tests.
				online(true);
				server.on(route, original);
			}
		}
		List<String> shown = new ArrayList<>();
		// With 10 rows per page, expected holds 20 titles: page one, then page two, with none
		// repeated or skipped.
		for (int i = 0; i < WithdrawTest.rows(l); i++) {
			shown.add(WithdrawTest.text(l, i, title));
		}
		assertEquals(expected, shown);
	}

	@Test
	public void failedLoadMoreOfAdsSkipsNoPage() throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		List<String> district = new ArrayList<>(), all = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// Twenty ads in their own district give the district list exactly two pages.
			mine.add(ad("分页" + i, "分页区", 0));
			district.add("分页" + i);
		}
		try {
			// The all-ads list is expected to show the first 20 rows of the whole table in table
			// order, whichever tests inserted them.
			for (JSONObject o : server.table("adver").subList(0, 20)) {
				all.add(o.getString("adname"));
			}
			ShareADActivity a = Robolectric.setupActivity(ShareADActivity.class);
			failedLoadMoreSkipsNoPage(a.findViewById(R.id.act_sharead_listview), "GetAdverListForApp.action", R.id.item_sharead_title, all, true);
			// The district screen lists only the stored district, so it must be set before that
			// screen starts.
			UserUtil.setLocationDistrict(RuntimeEnvironment.getApplication(), "分页区");
			ShareADActivity2 b = Robolectric.setupActivity(ShareADActivity2.class);
			failedLoadMoreSkipsNoPage(b.findViewById(R.id.act_sharead_listview), "findAllAdver.action", R.id.item_sharead_title, district, true);
		} finally {
			// the first screen lists every ad: later tests find theirs on its first page
			server.table("adver").removeAll(mine);
		}
	}

	@Test
	public void userOpensAnAdAndSharesItForCommission() throws Exception {
		JSONObject user = login(1), ad = ad("春季促销", "章贡", 0);
		ShareADActivity list = Robolectric.setupActivity(ShareADActivity.class);
		Intent detail = open(list, list.findViewById(R.id.act_sharead_listview), "春季促销");
		AdDetailActivity a = Robolectric.buildActivity(AdDetailActivity.class, detail).setup().get();
		// The detail web view loads the ad's url field, here the HTML snippet itself.
		assertEquals("<p>春季促销</p>", shadowOf((android.webkit.WebView) a.findViewById(R.id.act_addetail_webview)).getLastLoadedUrl());
		Button share = a.findViewById(R.id.act_addetail_share);
		assertEquals("分享此内容可获得0.5元佣金", share.getText().toString());
		share.performClick();
		untilToast("分享成功，0.5元佣金已发放到您的钱包");
		JSONObject shared = server.find("adshare", "userid", user.getInt("id"));
		assertEquals(ad.getInt("id"), shared.getInt("adid"));
		// The first detail screen records a WEIXIN share; the district detail screen below records
		// WEIXIN_CIRCLE.
		assertEquals("WEIXIN", shared.getString("sharetype"));
		// The user object is the server's own row, so the paid commission shows up in its balance.
		assertEquals(0.5, user.getDouble("balance"), 0.001);
	}

	@Test
	public void districtAdsAreSharedOnceADayForCommission() throws Exception {
		JSONObject user = login(1);
		ad("区县广告", "南康", 5);
		UserUtil.setLocationDistrict(RuntimeEnvironment.getApplication(), "南康");
		ShareADActivity2 list = Robolectric.setupActivity(ShareADActivity2.class);
		ListView lv = list.findViewById(R.id.act_sharead_listview);
		until(() -> lv.getAdapter().getCount() > 1);
		// Position 1 is the first ad row. Its text is built from canshareday 3 and canincome 1.5.
		assertEquals("可连续分享3天赚取1.5元佣金", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_sharead_content)).getText().toString());
		Intent detail = open(list, lv, "区县广告");
		AdDetailActivity2 a = Robolectric.buildActivity(AdDetailActivity2.class, detail).setup().get();
		a.findViewById(R.id.act_addetail_share).performClick();
		untilToast("分享成功，0.5元佣金已发放到您的钱包");
		assertEquals("WEIXIN_CIRCLE", server.find("adshare", "userid", user.getInt("id")).getString("sharetype"));
		// the same day again: the server's check says it was paid, the user may still share without commission
		a.findViewById(R.id.act_addetail_share).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您今天已经分享过此广告并获得了佣金，是否继续分享？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilToast("您今天已经分享过此广告并获得了佣金");
		// A repeat share the same day adds no second adshare row.
		assertEquals(1, server.where("adshare", "userid", user.getInt("id")).size());
	}

	@Test
	public void sharingIsRefusedWithoutDepositOrWhenTodaysCommissionIsGone() throws Exception {
		// Deposit 0: the first click is refused locally and sends nothing.
		login(0);
		JSONObject ad = ad("押金广告", "章贡", 1);
		ShareADActivity list = Robolectric.setupActivity(ShareADActivity.class);
		AdDetailActivity a = Robolectric.buildActivity(AdDetailActivity.class, open(list, list.findViewById(R.id.act_sharead_listview), "押金广告")).setup().get();
		a.findViewById(R.id.act_addetail_share).performClick();
		untilToast("您的押金余额为0元，无法进行此操作");
		assertTrue(server.where("adshare", "adid", ad.getInt("id")).isEmpty());
		// the stand-in refuses commission to a user whose deposit is not paid
		UserUtil.setpledgemoney(a, 30);
		a.findViewById(R.id.act_addetail_share).performClick();
		untilToast("您还未缴纳押金，无法获得佣金");

		// another user took the one commission of the day
		login(1);
		// A share dated now by another user (id 0) uses up this ad's everysum of 1, so today's
		// commission is gone.
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", 0).put("everymoney", "0.5")
				.put("sharetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		UserUtil.setLocationDistrict(a, "章贡");
		ShareADActivity2 list2 = Robolectric.setupActivity(ShareADActivity2.class);
		AdDetailActivity2 d = Robolectric.buildActivity(AdDetailActivity2.class, open(list2, list2.findViewById(R.id.act_sharead_listview), "押金广告")).setup().get();
		d.findViewById(R.id.act_addetail_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("今天的佣金已经被抢完，是否继续分享？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		untilToast("今天的佣金已经被抢完");

		// A district with no ads shows the no-data layout and hides the list.
		UserUtil.setLocationDistrict(a, "无广告区");
		ShareADActivity2 none = Robolectric.setupActivity(ShareADActivity2.class);
		until(() -> none.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.act_sharead_listview).getVisibility());
	}
}
