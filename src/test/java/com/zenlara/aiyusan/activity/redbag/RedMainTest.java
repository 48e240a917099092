/*
 * Robolectric tests for the red-bag screens. Each test seeds the test server with users, bags or
 * actions through helpers from RedBagTest, logs a user into an area, starts the activity and then
 * asserts. Before asserting, it polls with until() until the list has filled from the server. The
 * static helpers re-lay out the list and feed it touch events, so that row views and the
 * pull-to-refresh gesture can be checked between polls. opened clicks a view and reports which
 * screen that click launched.
 */
package com.zenlara.aiyusan.activity.redbag;

import static com.zenlara.aiyusan.activity.redbag.RedBagTest.give;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.grab;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.login;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.post;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.row;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.rows;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.text;
import static com.zenlara.aiyusan.activity.redbag.RedBagTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.model.RedMainActionBean;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RedMainTest extends AppTest {
	/** Lays the list out again, as the next frame would. */
	static boolean relayout(View list) {
		list.requestLayout();
		// The list is measured at exactly its current width and height and then laid out in its
		// current bounds, so its children reflect adapter changes while its size stays fixed.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// It returns true only so it can sit inside until() conditions: placed after &&, it runs
		// only once the earlier checks pass; placed first, it runs on every poll.
		return true;
	}


	/** Pulls the list down far enough to refresh it. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// This is a press at y 100 and a release at y 400 a tenth of a second later: a 300-pixel
		// downward drag with no move events between the two.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/**
	 * Clicks the view with this id and returns the short class name of the activity it started.
	 * getNextStartedActivity consumes that start, so each call sees only its own click's screen,
	 * and a click that starts nothing makes this throw.
	 */
	String opened(RedMainActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void hallShowsMyStatsTheAreasBagsPageByPageAndEditsMySignature() throws Exception {
		JSONObject giver = user("广场发布者", 100), me = user("广场的我", 100);
		// Eleven bags go to the user's area, one more than the first page holds, so the load-more
		// step below has exactly one bag to add.
		for (int i = 0; i < 11; i++) {
			give(giver, "广场红包" + i, "广场区", "1", 1);
		}
		// This bag and the next one are in another area, so they never appear in this list; they
		// involve the user, whose header figures are checked below.
		grab(me, give(giver, "给我的红包", "别的广场", "1", 1));
		give(me, "我发的红包", "别的广场", "1", 1);
		login(me, "广场区");
		UserUtil.setgender(RuntimeEnvironment.getApplication(), "男");
		RedMainActivity a = Robolectric.setupActivity(RedMainActivity.class);
		ListView list = a.findViewById(R.id.red_listview);
		// Waits for both the ten-row first page and the header figure, since either may fill in
		// first.
		until(() -> rows(list) == 10 && "1".equals(text(a.getWindow().getDecorView(), R.id.tv_top_2)));
		assertEquals("广场的我", text(list, R.id.tv_nick));
		assertEquals(R.drawable.icon_nan, shadowOf(((ImageView) a.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
		assertEquals("2", text(list, R.id.tv_top_1));
		assertEquals("0", text(list, R.id.tv_top_3));
		assertEquals("暂无个性签名", text(list, R.id.tv_top_sign));
		// Newest first: the last bag given, numbered 10, heads the list.
		assertEquals("广场红包10", text(row(list, 0), R.id.item_redbag_title));
		// Clicking the adapter's last position asks for the next page; once it arrives, the
		// eleventh and oldest bag shows at row 10.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// relayout comes after the count check, so it runs only once the new page has arrived.
		until(() -> rows(list) == 11 && relayout(list));
		assertEquals("广场红包0", text(row(list, 10), R.id.item_redbag_title));

		a.findViewById(R.id.change_sign).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(a.rootview.getWindowToken());
		((EditText) pop.getContentView().findViewById(R.id.et_sign)).setText("每天好心情");
		// Confirming sends the new signature; the toast, the header text and the user's server
		// record must all show it afterwards.
		pop.getContentView().findViewById(R.id.pop_havenoreturn_recharge).performClick();
		untilToast("修改成功");
		assertEquals("每天好心情", text(list, R.id.tv_top_sign));
		assertEquals("每天好心情", me.getString("signature"));

		// screens[i] is the activity expected from clicking taps[i], so both arrays must keep the
		// same length and order.
		String[] screens = { ".activity.redbag.MyRecordActivity", ".activity.redbag.MyFocusActivity", ".activity.redbag.MyFansActivity",
				".activity.redbag.MyCollectActivity", ".activity.redbag.PublishRedActivity", ".activity.redbag.UseExplainActivity" };
		int[] taps = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.tv_publish_red, R.id.activity_red_instructions };
		for (int i = 0; i < taps.length; i++) {
			assertEquals(screens[i], opened(a, taps[i]));
		}
	}

	/** Publishes an action through the stand-in, as the seller's phone would. */
	static void launch(JSONObject seller, String name) throws Exception {
		String imgs = server.ossUrl() + "/a.png," + server.ossUrl() + "/b.png," + server.ossUrl() + "/c.png,";
		post("launchActivity.action", "id", seller.get("id"), "name", name, "money", "1", "type", 2, "rule", "r", "imgurl", imgs, "sum", 5,
				"urltitle", "", "url", "", "salescope", "赣州", "saletype", 3, "rebate", 0);
	}

	@Test
	public void activityTabShowsNewActionsOnRefresh() throws Exception {
		JSONObject seller = user("活动商家", 0);
		for (int i = 0; i < 10; i++) {
			launch(seller, "活动" + i);
		}
		login(seller, "活动区");
		RedMainActivity a = Robolectric.setupActivity(RedMainActivity.class);
		ListView list = a.findViewById(R.id.red_listview);
		// Waits for the latest dialog opened at start to close before switching tabs.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Switches the list to the action tab.
		a.findViewById(R.id.tv_action_2).performClick();
		// Ten actions fill five rows here, with the newest one's title in the first row; relayout
		// is last, so it runs only once that data is in.
		until(() -> rows(list) == 5 && "活动9".equals(text(row(list, 0), R.id.item_action_title1)) && relayout(list));
		// A further action is published and the list is pulled, so only a fresh fetch can show it.
		launch(seller, "新活动");
		pullDown(list);
		// relayout comes first, so every poll rebuilds the children; getChildAt reads laid-out
		// views, and the child just after the headers is the first data row.
		until(() -> relayout(list) && "新活动".equals(text(list.getChildAt(list.getHeaderViewsCount()), R.id.item_action_title1)));
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_action_layout1).performClick();
		// The detail screen receives the clicked action as the serializable extra "bean".
		assertEquals("新活动", ((RedMainActionBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("bean")).getName());
	}
	@Test
	public void hubListsTheAreasBagsAndOpensTheirScreens() throws Exception {
		JSONObject giver = user("红包页发布者", 100), me = user("红包页的我", 0);
		give(giver, "红包页红包", "红包页区", "2", 2);
		login(me, "红包页区");
		RedMainActivity3 m = Robolectric.setupActivity(RedMainActivity3.class);
		// The pager's first page holds this area's bags in its own list.
		Fragment page = ((FragmentAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		ListView list = (ListView) page.getView().findViewById(R.id.xlistview);
		until(() -> rows(list) == 1);
		assertEquals("红包页红包", text(row(list, 0), R.id.item_redbag_title));
		row(list, 0).performClick();
		// The detail screen does not start at once, so the test polls with peek, which leaves the
		// start for the assertion below to consume.
		until(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(RedBagDetailActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// The publish and instructions buttons start their screens at once, so no polling is
		// needed.
		m.findViewById(R.id.publish).performClick();
		assertEquals(PublishRedActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.activity_red_instructions).performClick();
		assertEquals(UseExplainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
