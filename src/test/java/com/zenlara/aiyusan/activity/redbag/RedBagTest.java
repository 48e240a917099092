package com.zenlara.aiyusan.activity.redbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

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
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A bag of money yuan in sum shares with three images, published by u in district; its id. */
	static int give(JSONObject u, String title, String district, String money, int sum) throws Exception {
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
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView page(MyRecordActivity a, int i) {
		Fragment f = ((FragmentAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
		return (ListView) f.getView().findViewById(R.id.xlistview);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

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
		MyFansActivity fans = Robolectric.setupActivity(MyFansActivity.class);
		ListView list = fans.findViewById(R.id.focus_xlistview);
		until(() -> rows(list) == 1);
		assertEquals("关注者", text(row(list, 0), R.id.item_focus_fans_name));
		MyRecordActivity r = Robolectric.setupActivity(MyRecordActivity.class);
		r.findViewById(R.id.layout_3).performClick();
		until(() -> page(r, 2) != null && rows(page(r, 2)) == 1);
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
}
