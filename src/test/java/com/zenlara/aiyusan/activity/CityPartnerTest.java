/*
 * Covers the city partner purchase from form to payment, the buyer's and referrer's record tabs,
 * the carousel timer's lifetime and paging in both record lists. Users are seeded with a deposit,
 * and login stores a user's id and phone locally. The form is filled, and a successful WeChat pay
 * response is fed to the pay entry screen to finish the order. Record lists are read through their
 * first row; the form checks end with an unknown referrer.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CityPartnerTest extends AppTest {
	private JSONObject user(String phone) throws Exception {
		// pledge 1 marks the user's deposit as paid.
		return server.insert("user", new JSONObject().put("phone", phone).put("username", "u" + phone).put("pledge", 1));
	}

	private void login(JSONObject user) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UserUtil.setid(c, user.getInt("id"));
		UserUtil.setphone(c, user.getString("phone"));
	}

	private CityPartnerActivity fill(String name, String phone, String city, String referrer) {
		CityPartnerActivity a = Robolectric.setupActivity(CityPartnerActivity.class);
		((EditText) a.findViewById(R.id.name_et)).setText(name);
		((EditText) a.findViewById(R.id.phone_et)).setText(phone);
		((EditText) a.findViewById(R.id.city_et)).setText(city);
		((EditText) a.findViewById(R.id.tuijianphone_et)).setText(referrer);
		return a;
	}

	/** The texts of a record list's first row. */
	private static String firstRow(View page, int... ids) {
		// Position 0 is not a record row, so the first record is read at position 1. Its texts are
		// joined with single spaces.
		ListView list = page.findViewById(R.id.xlistview);
		until(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void partnerFillsTheFormPaysAndSeesTheRecords() throws Exception {
		JSONObject referrer = user("13722220001"), buyer = user("13722220002");
		login(buyer);
		CityPartnerActivity a = fill("王五", "13722220002", "赣州", "13722220001");
		// The plus button raises the count from 1 to 2.
		a.findViewById(R.id.img_jia).performClick();
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
		a.findViewById(R.id.sumbit_btn).performClick();
		until(() -> server.find("citypartner", "phone", "13722220002") != null);
		JSONObject order = server.find("citypartner", "phone", "13722220002");
		// 3960 for a count of 2, i.e. 1980 each.
		assertEquals(3960, order.getInt("price"));
		assertEquals("赣州", order.getString("city"));
		// the WeChat order cannot be placed here (unpaid); the test feeds the paid result
		untilToast("加载失败,请稍后再试");
		// The screen stores pay data type "777" locally before the pay result arrives.
		assertEquals("777", UserUtil.getpaydatatype(a));
		PayResp paid = new PayResp();
		paid.errCode = 0;
		// errCode 0 is WeChat's success code, so the order is completed as paid.
		Robolectric.setupActivity(WXPayEntryActivity.class).onResp(paid);
		until(a::isFinishing);
		untilToast("加入公益合伙人成功");
		// The paid order's state becomes 1.
		assertEquals(1, order.getInt("state"));

		CityPartnerRecordActivity r = Robolectric.setupActivity(CityPartnerRecordActivity.class);
		assertEquals("2台 3960元", firstRow(r.findViewById(R.id.viewpager), R.id.item_cityparterbuyrecord_1, R.id.item_cityparterbuyrecord_2));
		// Logged in as the referrer, the second tab lists the purchases naming this referrer.
		login(referrer);
		r = Robolectric.setupActivity(CityPartnerRecordActivity.class);
		r.findViewById(R.id.tv2).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv2_line).getVisibility());
		View recommended = r.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals("王五 13722220002 2台", firstRow(recommended, R.id.item_cityparterrecommandrecord_1,
				R.id.item_cityparterrecommandrecord_2, R.id.item_cityparterrecommandrecord_3));
	}

	/** Whether the timer was cancelled (a cancelled timer refuses new tasks). */
	public static boolean cancelled(Timer t) {
		try {
			t.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void carouselTimerStopsWithTheScreenAndRecordListsSkipNoPage() throws Exception {
		ActivityController<CityPartnerActivity> c = Robolectric.buildActivity(CityPartnerActivity.class).setup();
		assertFalse(cancelled(c.get().timer));
		// Destroying the screen cancels its carousel timer.
		c.destroy();
		assertTrue(cancelled(c.get().timer));

		JSONObject u = user("13722220009");
		login(u);
		List<String> names = new ArrayList<>(), counts = new ArrayList<>();
		// Each record names this user as both referrer and buyer, so it appears in both tabs.
		// Titles run "推荐0".."推荐19"; counts run "1台".."20台".
		for (int i = 0; i < 20; i++) {
			names.add("推荐" + i);
			counts.add((i + 1) + "台");
			server.insert("citypartner", new JSONObject().put("tphone", "13722220009").put("userid", u.getInt("id")).put("username", "推荐" + i)
					.put("phone", "137").put("buysum", i + 1).put("price", 1980).put("state", 1).put("paytime", "2024-05-01"));
		}
		CityPartnerRecordActivity r = Robolectric.setupActivity(CityPartnerRecordActivity.class);
		List<android.support.v4.app.Fragment> tabs = r.getSupportFragmentManager().getFragments();
		// Tab 0 is checked by count label, tab 1 below by name.
		AdShareTest.failedLoadMoreSkipsNoPage(tabs.get(0).getView().findViewById(R.id.xlistview), "cityPartnerbuyreord.action",
				R.id.item_cityparterbuyrecord_1, counts, true);
		AdShareTest.failedLoadMoreSkipsNoPage(tabs.get(1).getView().findViewById(R.id.xlistview), "citypartnerrecommendreord.action",
				R.id.item_cityparterrecommandrecord_1, names, true);
	}

	@Test
	public void formChecksFieldsAndTheReferrer() throws Exception {
		login(user("13722220003"));
		// An empty referrer passes the checks; "456" fails the phone format.
		String[][] cases = { { "", "13722220003", "赣州", "", "请输入您的姓名" }, { "赵六", "", "赣州", "", "请输入您的联系电话" },
				{ "赵六", "123", "赣州", "", "请输入正确的手机号码" }, { "赵六", "13722220003", "", "", "请输入您的所在城市" },
				{ "赵六", "13722220003", "赣州", "456", "请输入正确的手机号码" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]).findViewById(R.id.sumbit_btn).performClick();
			untilToast(c[4]);
		}
		// A well-formed referrer phone that no user has is refused, and no order is created.
		fill("赵六", "13722220003", "赣州", "13799999999").findViewById(R.id.sumbit_btn).performClick();
		untilToast("推荐人电话不存在");
		assertTrue(server.where("citypartner", "phone", "13722220003").isEmpty());
	}
}
