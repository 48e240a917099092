/*
 * Tests two worker tools from `DeviceTest`: filtering stands on the map by an umbrella-count
 * range, and listing a stand's slots with clearing of a slot's umbrella. The stands are seeded
 * through `device`. Each query then checks the validation toasts, the resulting markers or rows,
 * and what happens when the server data is incomplete.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;

import org.json.JSONObject;
import org.junit.Test;

public class UmbrellasTest extends DeviceTest {
	@Test
	public void countByRangeChecksAndClearsOldMarkers() throws Exception {
		// `worker` sets up a worker and returns the area id that the stands and the started
		// screens share.
		int areaid = worker();
		device(areaid, "GZ000401", 25.80, 114.90, 18, 2, 0).put("outline", 1);
		device(areaid, "GZ000402", 25.81, 114.91, 18, 15, 0);
		UmbrellaCountActivity a = start(UmbrellaCountActivity.class, areaid);
		a.findViewById(R.id.countselect).performClick();
		// The range popup is anchored to `rootview`, which must be attached to a window.
		assertNotNull(a.rootview.getWindowToken());
		View pop = popup().getContentView();
		EditText dayu = pop.findViewById(R.id.et_dayu), xiaoyu = pop.findViewById(R.id.et_xiaoyu);
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		// The two fields are validated in order: greater-than first, then less-than, then whether
		// both are numbers.
		untilToast("请输入大于的数目");
		dayu.setText("10");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("请输入小于的数目");
		xiaoyu.setText("二十");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		untilToast("大于和小于的数目应该为数字");
		xiaoyu.setText("20");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		// Of the two seeded stands, only GZ000401 falls between 10 and 20.
		until(() -> markers(a).size() == 1);
		assertEquals("GZ000401", markers(a).get(0).getTitle());

		a.findViewById(R.id.countselect).performClick();
		pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.et_dayu)).setText("5");
		((EditText) pop.findViewById(R.id.et_xiaoyu)).setText("9");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		// A range that matches nothing gives a toast and also clears the markers from the previous
		// query.
		untilToast("无数据");
		assertTrue(markers(a).isEmpty());

		device(areaid, "GZ000403", 25.82, 114.92, 18, 2, 0).remove("vacancy"); // the count request fails
		a.findViewById(R.id.countselect).performClick();
		pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.et_dayu)).setText("5");
		((EditText) pop.findViewById(R.id.et_xiaoyu)).setText("9");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		// After the failed request, the only check is that the loading dialog closes.
		untilLoadingClosed();
	}

	@Test
	public void deviceUmbrellasAndClearingOne() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000411", 25.80, 114.90, 2, 1, 0);
		server.insert("umbrella", new JSONObject().put("deviceid", "IDGZ000411").put("locationcode", "1").put("umbrellaid", "U0001"));
		server.insert("umbrella", new JSONObject().put("deviceid", "IDGZ000411").put("locationcode", "2").put("umbrellaid", ""));
		LookDeviceUmbrellaActivity a = start(LookDeviceUmbrellaActivity.class, areaid);
		// Searching with an empty device field is refused before any request is sent.
		a.findViewById(R.id.btn_search).performClick();
		untilToast("请输入设备号");
		((EditText) a.findViewById(R.id.et_devicename)).setText("GZ000411");
		a.findViewById(R.id.btn_search).performClick();
		ListView list = a.findViewById(R.id.listview);
		until(() -> list.getAdapter().getCount() == 2);
		View slot1 = list.getAdapter().getView(0, null, list), slot2 = list.getAdapter().getView(1, null, list);
		assertEquals("雨伞号:U0001", ((TextView) slot1.findViewById(R.id.item_lookdevice_tv2)).getText().toString());
		// A slot with an empty umbrella id shows no clear button.
		assertEquals(View.GONE, slot2.findViewById(R.id.item_lookdevice_tv3).getVisibility());
		slot1.findViewById(R.id.item_lookdevice_tv3).performClick();
		confirm();
		untilToast("清除成功");
		// Clearing empties the slot's umbrella id on the server, and the rebuilt row then hides
		// its clear button too.
		assertEquals("", server.find("umbrella", "locationcode", "1").getString("umbrellaid"));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_lookdevice_tv3).getVisibility());

		device(areaid, "GZ000412", 25.81, 114.91, 40, 1, 0);
		for (int i = 1; i <= 40; i++) {
			server.insert("umbrella", new JSONObject().put("deviceid", "IDGZ000412").put("locationcode", "" + i).put("umbrellaid", "U1" + i));
		}
		((EditText) a.findViewById(R.id.et_devicename)).setText("GZ000412");
		a.findViewById(R.id.btn_search).performClick();
		// All 40 slots of the larger stand are listed.
		until(() -> list.getAdapter().getCount() == 40);
		server.where("umbrella", "deviceid", "IDGZ000412").get(1).remove("locationcode"); // the second slot comes without its number
		a.findViewById(R.id.btn_search).performClick();
		// When one row lacks its location code, the list keeps only the single row read before it.
		until(() -> list.getAdapter().getCount() == 1);
		// Scrolls the shortened list, which must not throw.
		list.scrollListBy(300);
	}
}
