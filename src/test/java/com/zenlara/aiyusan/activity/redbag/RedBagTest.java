/*
 * Tests the red-bag feature under Robolectric. It covers publishing a bag paid from the wallet
 * balance, district-filtered bag lists, and grabbing a share. It also covers the detail screen's
 * collect, share, image and link actions, the record screens, fans and follows, and load-more
 * after a failed request. State is seeded by inserting rows and by posting forms over HTTP to the
 * server's action endpoints; screens are then built and polled with until. Records returned by
 * user and find are edited in place, and later screen actions see those edits.
 */
package com.zenlara.aiyusan.activity.redbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.StoreInfoTest;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.TimerTask;

public class RedBagTest extends AppTest {
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** A user of the "user" table, with a wallet balance. */
	static JSONObject user(String name, double balance) throws Exception {
		return server.insert("user", new JSONObject().put("username", name).put("iconurl", "").put("balance", balance).put("signature", ""));
	}

	/** Signs this user in on the device, located in district. */
	static void login(JSONObject u, String district) throws Exception {
		UserUtil.setid(ctx(), u.getInt("id"));
		UserUtil.setname(ctx(), u.getString("username"));
		UserUtil.setLocationDistrict(ctx(), district);
	}

	/** Posts a form to the stand-in, as an earlier request from another device would. */
	static JSONObject post(String action, Object... kv) throws Exception {
		// kv alternates keys and values. Keys go in raw and values URL-encoded, so post("x", "a",
		// 1, "b", "c d") sends a=1&b=c+d. An odd count reads past the end of the array.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		// setDoOutput(true) makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// The \A delimiter reads the whole body as one token, which must parse as a JSON object;
		// an empty body makes next throw.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A bag of money yuan in sum shares with three images, published by u in district; its id. */
	static int give(JSONObject u, String title, String district, String money, int sum) throws Exception {
		// The three image URLs end with a trailing comma. The id is looked up by title, so titles
		// within one test must differ.
		String img = server.ossUrl() + "/" + title;
		post("giveHb.action", "id", u.get("id"), "title", title, "content", title + "的内容", "imgurl", img + "1.png," + img + "2.png," + img + "3.png,",
				"money", money, "sum", sum, "url", "", "urlname", "", "provice", "江西", "city", "赣州", "district", district);
		return server.find("hb", "title", title).getInt("id");
	}

	static JSONObject grab(JSONObject u, int hid) throws Exception {
		return post("receiveHb.action", "hid", hid, "id", u.get("id"));
	}

	/** The row views of a list, past its headers. */
	static View row(ListView list, int i) {
		// Skips the header views so that index 0 is the first data row. A new view is requested on
		// each call, so tests call row again after a change.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static int rows(ListView list) {
		// Headers and footers are removed from the count: 12 entries with one header and one
		// footer give 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView page(MyRecordActivity a, int i) {
		// Takes fragment i from the view pager's adapter; its view must already exist.
		Fragment f = ((FragmentAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
		return (ListView) f.getView().findViewById(R.id.xlistview);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the next started intent, checks its target class, and builds that activity from the
		// same intent so it receives the extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * The giver sees the bag on the given page. The taker switches to the received tab, sees the
	 * amount the server returned, and opens its detail.
	 */
	@Test
	public void myRecordsShowGivenAndReceivedBags() throws Exception {
		JSONObject giver = user("发红包的", 100), taker = user("抢红包的", 0);
		int hid = give(giver, "记录红包", "记录区", "10", 2);
		double got = grab(taker, hid).getDouble("money");
		login(giver, "记录区");
		MyRecordActivity a = Robolectric.setupActivity(MyRecordActivity.class);
		until(() -> rows(page(a, 0)) == 1);
		assertEquals("记录红包", text(row(page(a, 0), 0), R.id.item_redbag_title));
		login(taker, "记录区");
		MyRecordActivity b = Robolectric.setupActivity(MyRecordActivity.class);
		b.findViewById(R.id.layout_2).performClick();
		until(() -> rows(page(b, 1)) == 1);
		View received = row(page(b, 1), 0);
		// The amount is shown with Java's double formatting followed by 元, so a grab of 0.5 reads
		// 0.5元.
		assertEquals(got + "元", text(received, R.id.item_redbag_readnum));
		received.performClick();
		until(() -> shadowOf(b).peekNextStartedActivity() != null);
		RedBagDetailActivity2 d = next(b, RedBagDetailActivity2.class);
		assertEquals(got + "元", text(d.getWindow().getDecorView(), R.id.tv_hb_money));
		assertEquals("记录红包", text(d.getWindow().getDecorView(), R.id.tv_hb_title));
	}

	@Test
	public void myFansAndFollowsListWhoGrabbedWhom() throws Exception {
		JSONObject giver = user("被关注的", 100), taker = user("关注者", 0);
		grab(taker, give(giver, "关注红包", "关注区", "5", 5));
		login(taker, "关注区");
		MyFocusActivity focus = Robolectric.setupActivity(MyFocusActivity.class);
		ListView follows = focus.findViewById(R.id.focus_xlistview);
		until(() -> rows(follows) == 1);
		assertEquals("被关注的", text(row(follows, 0), R.id.item_focus_fans_name));
		assertEquals("发红包数:1", text(row(follows, 0), R.id.item_focus_fans_hb));
		assertEquals("这个人好懒,什么都没留下", text(row(follows, 0), R.id.item_focus_fans_sign));
		login(giver, "关注区");
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the fans screen toast instead of loading; the saved network
		// info is restored before the real check.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.setupActivity(MyFansActivity.class);
		untilToast("请检查您的网络");
		shadowOf(cm).setActiveNetworkInfo(online);
		MyFansActivity fans = Robolectric.setupActivity(MyFansActivity.class);
		ListView list = fans.findViewById(R.id.focus_xlistview);
		until(() -> rows(list) == 1);
		assertEquals("关注者", text(row(list, 0), R.id.item_focus_fans_name));
		MyRecordActivity r = Robolectric.setupActivity(MyRecordActivity.class);
		r.findViewById(R.id.layout_3).performClick();
		until(() -> page(r, 2) != null && rows(page(r, 2)) == 1);
		// The fans tab of the record screen lists the taker, who has no fans of their own.
		assertEquals("粉丝数量:0", text(row(page(r, 2), 0), R.id.item_focus_fans_fans));
	}
	@Test
	public void explainPageShowsTheRulesAndCloses() {
		UseExplainActivity a = Robolectric.setupActivity(UseExplainActivity.class);
		assertTrue(a.getString(R.string.redbag_explain).contains("至少3张图片"));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void oneImageOpensInTheGallery() {
		String url = server.ossUrl() + "/one.png";
		ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("imgnetpath", url)).setup().get();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(java.util.Arrays.asList(url), gallery.getSerializableExtra("hbimg"));
		a.findViewById(R.id.img_show).performClick();
		assertTrue(a.isFinishing());
	}
	@Test
	public void publishedBagIsPaidFromBalanceAndSeenByAnotherUserOfTheArea() throws Exception {
		JSONObject giver = user("发布者", 5), other = user("同区的人", 0);
		login(giver, "发布区");
		PublishRedActivity a = Robolectric.setupActivity(PublishRedActivity.class);
		assertEquals("发布区域：江西 赣州 发布区", text(a.getWindow().getDecorView(), R.id.tv_area));
		// Each step sets one field, written as view-id name and text, then submits and expects the
		// toast; an empty first part submits unchanged. Money "0" and "." both count as not above
		// zero.
		String[][] steps = { { "", "请输入红包标题" }, { "et_title:新店开业", "请输入红包总金额" }, { "et_money:0", "红包总金额需大于0" }, { "et_money:.", "红包总金额需大于0" },
				{ "et_money:10", "请输入红包个数" }, { "et_count:0", "红包个数至少1个" }, { "et_count:3", "请上传主图" } };
		for (String[] step : steps) {
			if (!step[0].isEmpty()) {
				// Only the first two parts are used, so text holding a colon would be cut;
				// "et_money:10" sets et_money to 10.
				String[] kv = step[0].split(":");
				((EditText) a.findViewById(a.getResources().getIdentifier(kv[0], "id", a.getPackageName()))).setText(kv[1]);
			}
			a.findViewById(R.id.tv_submit).performClick();
			untilToast(step[1]);
		}
		a.findViewById(R.id.img_layout1_1).performClick();
		assertNotNull(a.rootview.getWindowToken());
		StoreInfoTest.pickPhoto(a);
		a.findViewById(R.id.img_layout1_2).performClick();
		StoreInfoTest.pickPhoto(a);
		a.findViewById(R.id.tv_submit).performClick();
		// Two images are below the three required.
		untilToast("请至少上传3张图");
		a.findViewById(R.id.img_layout1_3).performClick();
		StoreInfoTest.pickPhoto(a);
		// A third image reveals the next row of image slots.
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_layout2).getVisibility());
		// A balance of 5 cannot cover the 10 being published; topping up to 50 leaves 40 after
		// payment.
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("余额不足，请先充值");
		giver.put("balance", 50);
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("发布成功");
		assertTrue(a.isFinishing());
		assertEquals(40, giver.getDouble("balance"), 0.001);

		login(other, "发布区");
		FansRedBagActivity f = Robolectric.setupActivity(FansRedBagActivity.class);
		ListView list = f.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) == 1);
		assertEquals("新店开业", text(row(list, 0), R.id.item_redbag_title));
		assertEquals("发布者", text(row(list, 0), R.id.item_redbag_nick));
		f.findViewById(R.id.tv_publish).performClick();
		assertEquals(PublishRedActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	/** Grabs bag i of the fans list and returns its detail screen. */
	static RedBagDetailActivity open(int i) {
		FansRedBagActivity f = Robolectric.setupActivity(FansRedBagActivity.class);
		ListView list = f.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) > i);
		// Earlier intents are cleared so that next takes the detail opened by this tap, not one
		// left from before.
		shadowOf(f).clearNextStartedActivities();
		row(list, i).performClick();
		until(() -> shadowOf(f).peekNextStartedActivity() != null);
		return next(f, RedBagDetailActivity.class);
	}

	@Test
	public void grabbingSplitsTheBagAndListsWhoGotIt() throws Exception {
		JSONObject giver = user("分红包的", 100), taker = user("领红包的", 0);
		give(giver, "外区的红包", "别处", "3", 3);
		give(giver, "本区的红包", "抢红包区", "3", 3);
		login(taker, "抢红包区");
		FansRedBagActivity f = Robolectric.setupActivity(FansRedBagActivity.class);
		ListView list = f.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) == 1);
		assertEquals("去抢红包", text(row(list, 0), R.id.hb_state));
		RedBagDetailActivity d = open(0);
		View screen = d.getWindow().getDecorView();
		assertEquals("本区的红包", text(screen, R.id.tv_hb_title));
		// Advances the main looper's clock by nine seconds so the detail screen's delayed work
		// runs before the result is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		double got = server.where("hbreceive", "uid", taker.get("id")).get(0).getDouble("money");
		// One share of a 3-yuan bag split three ways stays between 0.01 and 2.99.
		assertTrue(got >= 0.01 && got <= 2.99);
		assertEquals(got + "元", text(screen, R.id.tv_hb_money));
		// The balance started at 0, so it now equals the grabbed amount.
		assertEquals(got, taker.getDouble("balance"), 0.001);
		d.findViewById(R.id.to_getbagrecord).performClick();
		GetBagRecordActivity r = next(d, GetBagRecordActivity.class);
		ListView who = r.findViewById(R.id.getbag_xlistview);
		until(() -> rows(who) == 1);
		assertEquals("已领取1份", text(r.getWindow().getDecorView(), R.id.receive_num));
		assertEquals("领红包的", text(row(who, 0), R.id.item_getbagrecord_name));
		assertEquals(got + "元", text(row(who, 0), R.id.item_getbagrecord_money));

		login(taker, "没有红包的区");
		Robolectric.setupActivity(FansRedBagActivity.class);
		untilToast("当前县/区暂无红包");
	}
	@Test
	public void detailCollectsSharesAndShowsImagesAndLink() throws Exception {
		JSONObject giver = user("详情发布者", 100), taker = user("详情读者", 0);
		int hid = give(giver, "详情红包", "详情区", "5", 5);
		String link = server.baseUrl() + "page.html";
		server.find("hb", "id", hid).put("url", link).put("urlname", "活动页");
		login(taker, "详情区");
		RedBagDetailActivity d = open(0);
		View screen = d.getWindow().getDecorView();
		d.onBackPressed();
		assertTrue(!d.isFinishing());
		assertEquals("收藏", text(screen, R.id.tv_collect));
		d.findViewById(R.id.layout_collect).performClick();
		Object uid = taker.get("id");
		until(() -> server.where("hbcollect", "uid", uid).size() == 1);
		d.findViewById(R.id.layout_share).performClick();
		untilToast("分享成功，今日可多抢一个红包");
		assertEquals(1, server.where("hbshare", "hid", hid).size());
		assertEquals(1, server.find("hb", "id", hid).getInt("readsum"));
		d.findViewById(R.id.hb_img_2).performClick();
		Intent gallery = shadowOf(d).getNextStartedActivity();
		assertEquals(3, ((java.util.List<?>) gallery.getSerializableExtra("hbimg")).size());
		assertEquals("点击查看:" + link, text(screen, R.id.tv_urlname));
		d.findViewById(R.id.tv_urlname).performClick();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals("活动页", web.getStringExtra("name"));
		assertEquals(link, web.getStringExtra("url"));

		// Reopening the bag from the collection shows it as collected, and collecting again only
		// toasts.
		MyCollectActivity c = Robolectric.setupActivity(MyCollectActivity.class);
		ListView list = c.findViewById(R.id.focus_xlistview);
		until(() -> rows(list) == 1);
		assertEquals("详情红包", text(row(list, 0), R.id.item_redbag_title));
		row(list, 0).performClick();
		until(() -> shadowOf(c).peekNextStartedActivity() != null);
		RedBagDetailActivity again = next(c, RedBagDetailActivity.class);
		assertEquals("已收藏", text(again.getWindow().getDecorView(), R.id.tv_collect));
		again.findViewById(R.id.layout_collect).performClick();
		untilToast("您已收藏");
	}

	@Test
	public void emptyBagAndDailyLimitAreShown() throws Exception {
		JSONObject giver = user("限额发布者", 100), first = user("先到的", 0), taker = user("后到的", 0);
		grab(first, give(giver, "一份红包", "限额区", "1", 1));
		for (int i = 0; i < 5; i++) { // the stand-in's daily limit
			grab(taker, give(giver, "别区红包" + i, "限额别区", "1", 1));
		}
		give(giver, "两份红包", "限额区", "2", 2);
		login(taker, "限额区");
		RedBagDetailActivity d = open(0);
		assertEquals("今日红包次数已领完", text(d.getWindow().getDecorView(), R.id.tv_hb_money));
		// The popup offering a share appears after the limit message; confirming it shares the
		// bag.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertNotNull(d.rootview.getWindowToken());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_order3_confirm).performClick();
		untilToast("分享成功，今日可多抢一个红包");
		RedBagDetailActivity empty = open(1);
		assertEquals("红包已领完", text(empty.getWindow().getDecorView(), R.id.tv_hb_money));
		empty.findViewById(R.id.to_getbagrecord).performClick();
		GetBagRecordActivity r = next(empty, GetBagRecordActivity.class);
		assertEquals("红包已领完", text(r.getWindow().getDecorView(), R.id.top_status));
		until(() -> "已领取1份".equals(text(r.getWindow().getDecorView(), R.id.receive_num)));
	}

	@Test
	public void aFailedLoadMoreSkipsNoPage() throws Exception {
		JSONObject me = user("翻页的我", 100);
		Object mine = me.get("id");
		int first = give(me, "翻页红包0", "翻页区", "11", 11);
		for (int i = 0; i < 11; i++) {
			give(me, "翻页红包" + (i + 1), "翻页区", "1", 1);
			JSONObject u = user("翻页的人" + i, 0);
			grab(u, first); // u becomes my fan
			server.insert("hbfollow", new JSONObject().put("uid", mine).put("fid", u.get("id")));
			server.insert("hbcollect", new JSONObject().put("hid", server.find("hb", "title", "翻页红包" + i).get("id")).put("uid", mine));
			server.insert("hbreceive", new JSONObject().put("hid", first).put("uid", mine).put("money", 0.01).put("receivetime", "2026-01-01 08:00:00"));
			RedMainTest.launch(me, "翻页活动" + i);
		}
		login(me, "翻页区");
		MyRecordActivity r = Robolectric.setupActivity(MyRecordActivity.class);
		int[] tabs = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
		// First-page sizes and totals per tab. The given tab totals 12: the first bag plus the
		// eleven single ones.
		int[] pages = { 10, 5, 10, 10, 10 }, all = { 12, 10, 11, 11, 11 };
		for (int t = 0; t < tabs.length; t++) {
			// A final copy of t for use in the lambdas.
			int i = t;
			r.findViewById(tabs[i]).performClick();
			until(() -> page(r, i) != null && rows(page(r, i)) == pages[i]);
			moreAfterOffline(page(r, i), () -> rows(page(r, i)) == all[i]);
		}
		ListView follows = Robolectric.setupActivity(MyFocusActivity.class).findViewById(R.id.focus_xlistview);
		until(() -> rows(follows) == 10);
		moreAfterOffline(follows, () -> rows(follows) == 11);
		GetBagRecordActivity g = Robolectric.buildActivity(GetBagRecordActivity.class, new Intent().putExtra("hbid", first)).setup().get();
		ListView who = g.findViewById(R.id.getbag_xlistview);
		until(() -> rows(who) == 10);
		moreAfterOffline(who, () -> rows(who) == 20); // 11 grabs, and my 11 receipts above
		RedMainActivity3 m = Robolectric.setupActivity(RedMainActivity3.class);
		// Page 1 of the main pager holds actions, two per row and newest first. Rows 0 to 4 hold
		// actions 10 down to 1, and the eleventh, action 0, starts row 5 once more load.
		ListView acts = (ListView) ((FragmentAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView().findViewById(R.id.xlistview);
		until(() -> rows(acts) == 5 && "翻页活动10".equals(text(row(acts, 0), R.id.item_action_title1)));
		moreAfterOffline(acts, () -> rows(acts) > 5 && "翻页活动0".equals(text(row(acts, 5), R.id.item_action_title1)));
	}

	/** The list of tab i once its page is made. */
	static ListView tab(MyRecordActivity a, int i, int id) {
		a.findViewById(id).performClick();
		until(() -> page(a, i) != null);
		return page(a, i);
	}

	@Test
	public void bagsWithFewerThanThreeImagesDraw() throws Exception {
		JSONObject giver = user("少图发布者", 100), me = user("少图的我", 0);
		post("giveHb.action", "id", giver.get("id"), "title", "一张图", "content", "", "imgurl", server.ossUrl() + "/one.png,", "money", "1", "sum", 1,
				"url", "", "urlname", "", "provice", "江西", "city", "赣州", "district", "少图区");
		int hid = server.find("hb", "title", "一张图").getInt("id");
		post("addCollection.action", "hid", hid, "uid", me.get("id"));
		grab(me, hid);
		login(me, "少图区");
		RedMainActivity3 m = Robolectric.setupActivity(RedMainActivity3.class);
		MyCollectActivity c = Robolectric.setupActivity(MyCollectActivity.class);
		MyRecordActivity r = Robolectric.setupActivity(MyRecordActivity.class);
		ListView[] lists = { (ListView) ((FragmentAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView().findViewById(R.id.xlistview),
				c.findViewById(R.id.focus_xlistview), Robolectric.setupActivity(FansRedBagActivity.class).findViewById(R.id.getbag_xlistview),
				tab(r, 1, R.id.layout_2), tab(r, 3, R.id.layout_4), null };
		// The given page belongs to the giver, so that list is taken after switching users and
		// fills the last slot of the array.
		login(giver, "少图区");
		lists[5] = tab(Robolectric.setupActivity(MyRecordActivity.class), 0, R.id.layout_1);
		for (ListView list : lists) {
			until(() -> rows(list) == 1);
			assertNull(((ImageView) row(list, 0).findViewById(R.id.item_redbag_img2)).getDrawable());
		}
		row(lists[1], 0).performClick();
		until(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(View.INVISIBLE, next(c, RedBagDetailActivity.class).findViewById(R.id.hb_img_2).getVisibility());
	}

	@Test
	public void leavingTheFansBagsStopsTheCarousel() {
		ActivityController<FansRedBagActivity> c = Robolectric.buildActivity(FansRedBagActivity.class).setup();
		until(() -> c.get().fra1_top1.getAdapter() != null);
		c.destroy();
		assertThrows(IllegalStateException.class, () -> c.get().timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}
}
