package com.zenlara.aiyusan.activity.action;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Users, actions and draws for the action and lucky mall tests, made through the stand-in's own URLs. */
public abstract class ActionTestBase extends AppTest {
	/** A user row with this many diamonds and this balance; returns its id. */
	protected static int user(String name, int diamond, double balance) throws Exception {
		return server.insert("user", new JSONObject().put("username", name).put("phone", "13800000000")
				.put("iconurl", server.ossUrl() + "/" + name + ".png").put("diamond", diamond).put("balance", balance)).getInt("id");
	}

	protected static void login(int id) {
		UserUtil.setid(RuntimeEnvironment.getApplication(), id);
	}

	/** Publishes an action as the app does (price = diamonds to draw); returns its id. */
	protected static int publish(int uid, String name, String money, int sum, int saletype) throws Exception {
		return publish(uid, name, money, sum, saletype, "赣州");
	}

	protected static int publish(int uid, String name, String money, int sum, int saletype, String scope) throws Exception {
		String imgs = server.ossUrl() + "/a.png," + server.ossUrl() + "/b.png," + server.ossUrl() + "/c.png,";
		post("launchActivity.action", "id=" + uid + "&name=" + name + "&money=" + money + "&type=2&rule=r&imgurl=" + imgs + "&sum=" + sum
				+ "&urltitle=&url=&salescope=" + scope + "&saletype=" + saletype + "&rebate=0");
		return server.find("action", "name", name).getInt("id");
	}

	/** Publishes an action of price `number` and has `winner` join all of it, which draws `winner`. */
	protected static int drawn(int seller, int winner, String name, int number) throws Exception {
		int aid = publish(seller, name, "" + number, 5, 3);
		server.find("user", "id", winner).put("diamond", number);
		post("joinActivity.action", "uid=" + winner + "&aid=" + aid + "&diamond=" + number);
		return aid;
	}

	/** Eleven actions of `seller` drawn by `buyer`, who also bought one unit of each: a page and one more row. */
	protected static void elevenSales(int seller, int buyer, String name) throws Exception {
		for (int i = 0; i < 11; i++) {
			int aid = drawn(seller, buyer, name + i, 1);
			server.find("user", "id", buyer).put("diamond", 1);
			post("buyActivityGoodsDiamond.action", "uid=" + buyer + "&aid=" + aid
					+ "&buycount=1&price=1.00&address=a&buyername=b&buyerphone=13912345678&buyremark=&paydiamond=1");
		}
	}

	protected static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + url).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (String kv : form.split("&")) {
			String[] p = kv.split("=", 2);
			body.append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8")).append('&');
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Row i of a list with a header, bound by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Loads more once offline, then again online: the list goes on to `total` rows, no page skipped. */
	protected static void moreAfterOffline(ListView list, int total) {
		moreAfterOffline(list, () -> rows(list) == total);
	}

	protected static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.isShowing() ? p.getContentView() : null;
	}
}
