/*
 * Tests the paged use-record and message lists. Rows are inserted for a logged-in user, the first
 * page of 10 rows is checked, then moreAfterOffline loads the rest after a spell offline. Once
 * every row is shown, the list's footer must be gone.
 */
package com.zenlara.aiyusan.activity;

import static com.zenlara.aiyusan.activity.WithdrawTest.login;
import static com.zenlara.aiyusan.activity.WithdrawTest.rows;
import static com.zenlara.aiyusan.activity.WithdrawTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordsMessagesTest extends AppTest {
	@Test
	public void useRecordsListTheUsersBorrowingsWithPaging() throws Exception {
		int uid = login("13900000011", 0, 30, "wxopenid0011").getInt("id");
		for (int i = 1; i <= 11; i++) {
			// i % 10 keeps the minute to one digit: U10 gets 08:00 and U11 gets 08:01.
			server.insert("userecord", new JSONObject().put("uid", uid).put("umbrellaid", "U" + i).put("starttime", "2024-02-01 08:0" + (i % 10))
					.put("endtime", "2024-02-01 09:00").put("money", "1.5").put("paytype", "余额"));
		}
		// U12 has no endtime or money, so it is an umbrella still in use; it is expected as row 0.
		server.insert("userecord", new JSONObject().put("uid", uid).put("umbrellaid", "U12").put("starttime", "2024-02-02 08:00"));
		UseRecordActivity a = Robolectric.setupActivity(UseRecordActivity.class);
		XListView l = a.findViewById(R.id.act_userecord_list);
		until(() -> rows(l) == 10);
		assertEquals("雨伞ID: U12", text(l, 0, R.id.item_userecord_id));
		assertEquals("使用中", text(l, 0, R.id.item_userecord_status));
		assertEquals("消费金额: 暂无", text(l, 0, R.id.item_userecord_money));
		// Row 1 is a returned umbrella: it shows the return time, and pay type "余额" as 余额支付, with
		// the pay type visible.
		View returned = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(1, null, l);
		assertEquals("还伞时间: 2024-02-01 09:00", ((android.widget.TextView) returned.findViewById(R.id.item_userecord_endtime)).getText().toString());
		assertEquals("余额支付", ((android.widget.TextView) returned.findViewById(R.id.item_userecord_paytype)).getText().toString());
		assertEquals(View.VISIBLE, returned.findViewById(R.id.item_userecord_paytype).getVisibility());
		// 12 rows in all: 10 on the first page and 2 on the next.
		moreAfterOffline(l, () -> rows(l) == 12);
		assertEquals("雨伞ID: U1", text(l, 11, R.id.item_userecord_id));
		assertEquals(0, l.getFooterViewsCount());
	}

	@Test
	public void messagesListWithPaging() throws Exception {
		int uid = login("13900000012", 0, 30, "wxopenid0012").getInt("id");
		for (int i = 1; i <= 13; i++) {
			server.insert("message", new JSONObject().put("uid", uid).put("title", "通知" + i).put("msg", "内容" + i).put("state", 0)
					.put("addtime", "2024-03-01 10:" + (10 + i)));
		}
		MainMessageActivity a = Robolectric.setupActivity(MainMessageActivity.class);
		XListView l = a.findViewById(R.id.xlistview);
		until(() -> rows(l) == 10);
		assertEquals("通知13", text(l, 0, R.id.item_mainmessage_title));
		assertEquals("内容13", text(l, 0, R.id.item_mainmessage_msg));
		assertEquals("2024-03-01 10:23", text(l, 0, R.id.item_mainmessage_time));
		// 13 messages: 10, then 3 more, with the oldest, 通知1, at row 12.
		moreAfterOffline(l, () -> rows(l) == 13);
		assertEquals("通知1", text(l, 12, R.id.item_mainmessage_title));
		assertEquals(0, l.getFooterViewsCount());
	}
}
