package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReplaceBatteryTest extends DeviceTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void dueDevicesListMapAndMarkReplaced() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000201", 25.80, 114.90, 18, 2, 8);
		device(areaid, "GZ000202", 25.81, 114.91, 18, 2, 6);
		device(areaid, "GZ000203", 25.82, 114.92, 18, 2, 1);
		ReplaceBatteryActivity a = start(ReplaceBatteryActivity.class, areaid);
		XListView list = a.findViewById(R.id.xlistview);
		until(() -> rows(list).getCount() == 2);
		ListAdapter ad = rows(list);
		View row = ad.getView(0, null, list);
		assertEquals("GZ000201", text(row, R.id.item_replacebattery_devicename));

		row.findViewById(R.id.item_replacebattery_map).performClick();
		Intent single = shadowOf(a).getNextStartedActivity();
		DeviceMapAddrActivity one = Robolectric.buildActivity(DeviceMapAddrActivity.class, single).setup().get();
		assertEquals(1, markers(one).size());
		assertEquals("地址GZ000201", markers(one).get(0).getSnippet());
		a.findViewById(R.id.show_alldevice).performClick();
		DeviceMapAddrActivity all = Robolectric.buildActivity(DeviceMapAddrActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		until(() -> markers(all).size() == 2);

		row.findViewById(R.id.item_replacebattery_action).performClick();
		confirm();
		untilToast("更新时间成功");
		JSONObject d = server.find("umbrellastand", "devicename", "GZ000201");
		assertEquals(d.getString("replacebatterytime"), text(ad.getView(0, null, list), R.id.item_replacebattery_time));
		assertEquals(UserUtil.getid(a), d.getInt("replaceuserid"));
	}

	@Test
	public void searchAndMarkReplaced() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000211", 25.80, 114.90, 18, 2, 3);
		ReplaceBatteryActivity list = start(ReplaceBatteryActivity.class, areaid);
		list.findViewById(R.id.show_search).performClick();
		ReplaceBatterySearchActivity a = Robolectric.buildActivity(ReplaceBatterySearchActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.item_replacebattery_action).performClick();
		untilToast("请搜索设备");
		a.findViewById(R.id.btn_search).performClick();
		untilToast("请输入设备号");
		EditText name = a.findViewById(R.id.et_devicename);
		name.setText("GZ000299");
		a.findViewById(R.id.btn_search).performClick();
		untilToast("没有搜索到相关设备");
		name.setText("GZ000211");
		a.findViewById(R.id.btn_search).performClick();
		until(() -> "地址GZ000211".equals(text(a.getWindow().getDecorView(), R.id.item_replacebattery_addr)));
		String before = text(a.getWindow().getDecorView(), R.id.item_replacebattery_time);
		a.findViewById(R.id.item_replacebattery_action).performClick();
		confirm();
		untilToast("更新时间成功");
		String after = server.find("umbrellastand", "devicename", "GZ000211").getString("replacebatterytime");
		assertEquals(after, text(a.getWindow().getDecorView(), R.id.item_replacebattery_time));
		assertTrue(after.compareTo(before) > 0);
	}
}
