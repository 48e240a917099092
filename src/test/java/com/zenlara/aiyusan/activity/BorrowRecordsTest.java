/*
 * Searches a user's umbrella borrow records by phone and returns an open borrowing from the record
 * list. The phone is checked empty, too short and unknown before a real match loads two records.
 * The open record is returned through its row button and a confirmation. The test then checks that
 * the server row gained an end time and that the list row changed.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BorrowRecordsTest extends DeviceTest {
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsByPhoneAndReturningAnUmbrella() throws Exception {
		worker();
		int uid = server.insert("user", new JSONObject().put("phone", "13712345678").put("username", "小李")).getInt("id");
		// A closed record (end time, 2 paid); the one below has no end time, so it is still out.
		server.insert("userecord", new JSONObject().put("uid", uid).put("umbrellaid", "U0500").put("starttime", "2024-05-01 08:00:00")
				.put("startdeviceid", "IDGZ000501").put("startdevicename", "GZ000501").put("startposition", "3")
				.put("endtime", "2024-05-01 09:00:00").put("money", 2).put("paytype", "余额").put("ispay", 1));
		JSONObject open = server.insert("userecord", new JSONObject().put("uid", uid).put("umbrellaid", "U0501")
				.put("starttime", "2024-05-03 08:00:00").put("startdeviceid", "IDGZ000501").put("startdevicename", "GZ000501")
				.put("startposition", "5"));
		ChangeuseumbrellastatusActivity a = Robolectric.setupActivity(ChangeuseumbrellastatusActivity.class);
		EditText phone = a.findViewById(R.id.et_phone);
		a.findViewById(R.id.btn_search).performClick();
		untilToast("请输入用户的手机号码");
		phone.setText("1371234");
		a.findViewById(R.id.btn_search).performClick();
		untilToast("请输入正确的手机号码");
		phone.setText("13700000000");
		a.findViewById(R.id.btn_search).performClick();
		untilToast("未搜索到数据，请检查手机号码是否正确");

		phone.setText("13712345678");
		a.findViewById(R.id.btn_search).performClick();
		XListView list = a.findViewById(R.id.xlistview);
		// rows gives the records adapter; the later-started open record is at position 0.
		until(() -> rows(list).getCount() == 2);
		View row = rows(list).getView(0, null, list);
		assertEquals("雨伞ID:U0501", text(row, R.id.item_changeuseumbrellastatus_1));
		assertEquals("未还伞", text(row, R.id.item_changeuseumbrellastatus_2));
		assertEquals("消费金额:2元", text(rows(list).getView(1, null, list), R.id.item_changeuseumbrellastatus_9));
		row.findViewById(R.id.item_changeuseumbrellastatus_btn).performClick();
		// Returning needs the confirmation. Afterwards the server row gains an end time, visible
		// through the same object.
		confirm();
		untilToast("操作成功");
		assertTrue(open.has("endtime"));
		until(() -> "已还伞".equals(text(rows(list).getView(0, null, list), R.id.item_changeuseumbrellastatus_2)));
		// Once returned, the row hides its return button.
		assertEquals(View.GONE, rows(list).getView(0, null, list).findViewById(R.id.item_changeuseumbrellastatus_btn).getVisibility());
	}
}
