/*
 * Drives the lucky-mall screen under Robolectric against a seeded server. It covers the listing
 * filtered by the location city, keyword search, the publish button's checks on store review and
 * follower count, and paging after a failed load-more. Each test seeds users and actions through
 * the base-class helpers, builds the activity, and polls with until because the lists fill
 * asynchronously.
 */
package com.zenlara.aiyusan.activity.luckymall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionTestBase;
import com.zenlara.aiyusan.activity.action.PublishActionActivity;
import com.zenlara.aiyusan.activity.action.ReUpStoreInfoActivity;
import com.zenlara.aiyusan.activity.action.UpStoreInfoActivity;
import com.zenlara.aiyusan.model.RedMainActionBean;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LuckyMallTest extends ActionTestBase {
	/**
	 * Joins both title slots of every row, since one row shows two actions. A row holding one
	 * action leaves its second title empty, so a single search hit reads "瑞金雨伞,,".
	 */
	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			View r = row(list, i);
			s.append(((TextView) r.findViewById(R.id.item_action_title1)).getText()).append(',')
					.append(((TextView) r.findViewById(R.id.item_action_title2)).getText()).append(',');
		}
		return s.toString();
	}

	@Test
	public void mallShowsWhatOthersPublishInMyCityAndSearches() throws Exception {
		int seller = user("瑞金卖家", 0, 0);
		publish(seller, "瑞金雨伞", "9.9", 5, 3, "瑞金");
		publish(seller, "外地雨伞", "5", 5, 3, "赣州");
		publish(seller, "全国雨伞", "5", 1, 2, "全国");
		login(user("瑞金买家", 0, 0));
		// The city must be stored before the activity is set up, because the city label is checked
		// straight after setup.
		UserUtil.setLocationCity(RuntimeEnvironment.getApplication(), "瑞金");
		LuckyMallActivity m = Robolectric.setupActivity(LuckyMallActivity.class);
		assertEquals("瑞金", ((TextView) m.findViewById(R.id.tv_city)).getText().toString());
		ListView list = m.findViewById(R.id.getbag_xlistview);
		until(() -> names(list).contains("瑞金雨伞"));
		assertTrue(names(list).contains("全国雨伞"));
		// The action published for another city stays out of the list, while the nationwide one
		// shows alongside the local one.
		assertTrue(!names(list).contains("外地雨伞"));
		((EditText) m.findViewById(R.id.et_search)).setText(" 瑞金雨伞 ");
		// The search term has spaces around it yet still matches exactly one action.
		m.findViewById(R.id.iv_search).performClick();
		until(() -> names(list).equals("瑞金雨伞,,"));
		View r = row(list, 0);
		assertEquals("0%", ((TextView) r.findViewById(R.id.item_action_jindu1)).getText().toString());
		assertEquals("¥9.9元", ((TextView) r.findViewById(R.id.item_action_price1)).getText().toString());
		// When a row holds only one action, its second half is hidden rather than removed.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.item_action_layout2).getVisibility());
		r.findViewById(R.id.item_action_layout1).performClick();
		// The tapped action travels to the next screen as a serializable bean extra.
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals("瑞金雨伞", ((RedMainActionBean) next.getSerializableExtra("bean")).getName());
		m.findViewById(R.id.luckrecord).performClick();
		assertEquals(LuckyListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Walks the publish gate in order. With no store, the store form opens. State 0 shows "under
	 * review". State 4 shows "rejected" and opens the resubmit form with the store's name and id.
	 * State 1 still needs 300 fans, and only after that does the publish screen open.
	 */
	@Test
	public void publishingNeedsAPassedStoreAndFans() throws Exception {
		int uid = user("想发布的人", 0, 0);
		login(uid);
		LuckyMallActivity m = Robolectric.setupActivity(LuckyMallActivity.class);
		m.findViewById(R.id.publish).performClick();
		until(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(UpStoreInfoActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		JSONObject store = server.insert("store", new JSONObject().put("uid", uid).put("img", "i").put("name", "周九")
				.put("storename", "九号店").put("tel", "0797").put("addr", "赣州").put("state", 0));
		m.findViewById(R.id.publish).performClick();
		untilToast("您的资料正在审核中");
		// The record returned by insert is changed in place, and the next click sees the new
		// state.
		store.put("state", 4);
		m.findViewById(R.id.publish).performClick();
		untilToast("您的资料未通过审核，请修改后重新提交");
		Intent re = shadowOf(m).getNextStartedActivity();
		assertEquals(ReUpStoreInfoActivity.class.getName(), re.getComponent().getClassName());
		assertEquals("九号店", re.getStringExtra("storename"));
		assertEquals(store.getInt("id"), re.getIntExtra("id", 0));
		store.put("state", 1);
		m.findViewById(R.id.publish).performClick();
		untilToast("您的粉丝不足300，暂时无法发布活动，您可以通过发布红包增加粉丝");
		// Each hbfollow row whose fid is this user counts as one fan, so 300 rows meet the limit.
		for (int i = 0; i < 300; i++) {
			server.insert("hbfollow", new JSONObject().put("uid", 0).put("fid", uid));
		}
		ShadowToast.reset();
		m.findViewById(R.id.publish).performClick();
		until(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(PublishActionActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadMoreOfflineSkipsNoPage() throws Exception {
		int seller = user("翻页商城卖家", 0, 0);
		// Eleven actions at two per row: the first page fills five rows with ten of them, and
		// loading more adds the eleventh as a sixth row.
		for (int i = 0; i < 11; i++) {
			publish(seller, "翻页商城伞" + i, "5", 5, 3);
		}
		online(false); // no first load to race the search
		LuckyMallActivity m = Robolectric.setupActivity(LuckyMallActivity.class);
		online(true);
		((EditText) m.findViewById(R.id.et_search)).setText("翻页商城伞");
		m.findViewById(R.id.iv_search).performClick();
		ListView list = m.findViewById(R.id.getbag_xlistview);
		until(() -> rows(list) == 5);
		moreAfterOffline(list, 6);
	}
}
