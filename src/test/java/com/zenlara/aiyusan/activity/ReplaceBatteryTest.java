/*
 * Tests the worker's battery replacement screens. Devices are listed for the area by how long ago
 * their battery was replaced, shown on a map one at a time or all together, found by name and
 * marked as replaced, after which the server's time and the shown time must agree. The last test
 * pages three worker lists (devices, faults and a user's use records) with a spell offline between
 * pages.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ReplaceBatteryTest extends DeviceTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void dueDevicesListMapAndMarkReplaced() throws Exception {
		int areaid = worker();
		// Battery ages are 8, 6 and 1 days; only the first two are expected in the list, the 8-day
		// one first.
		device(areaid, "GZ000201", 25.80, 114.90, 18, 2, 8);
		device(areaid, "GZ000202", 25.81, 114.91, 18, 2, 6);
		device(areaid, "GZ000203", 25.82, 114.92, 18, 2, 1);
		ReplaceBatteryActivity a = start(ReplaceBatteryActivity.class, areaid);
		XListView list = a.findViewById(R.id.xlistview);
		until(() -> rows(list).getCount() == 2);
		ListAdapter ad = rows(list);
		View row = ad.getView(0, null, list);
		assertEquals("GZ000201", text(row, R.id.item_replacebattery_devicename));

		// The row's map button opens the address map for that device alone: one marker, with its
		// address as the snippet.
		row.findViewById(R.id.item_replacebattery_map).performClick();
		Intent single = shadowOf(a).getNextStartedActivity();
		DeviceMapAddrActivity one = Robolectric.buildActivity(DeviceMapAddrActivity.class, single).setup().get();
		assertEquals(1, markers(one).size());
		assertEquals("地址GZ000201", markers(one).get(0).getSnippet());
		// show_alldevice opens the same map screen with both listed devices, so 2 markers.
		a.findViewById(R.id.show_alldevice).performClick();
		DeviceMapAddrActivity all = Robolectric.buildActivity(DeviceMapAddrActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		until(() -> markers(all).size() == 2);

		row.findViewById(R.id.item_replacebattery_action).performClick();
		confirm();
		untilToast("更新时间成功");
		JSONObject d = server.find("umbrellastand", "devicename", "GZ000201");
		// The shown time must equal the time the server wrote, and the server records the worker's
		// id as the one who replaced it.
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
		// Before any search there is no device, so the action button only asks for a search.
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
		// The times are in yyyy-MM-dd HH:mm:ss, so comparing the strings compares moments: the new
		// time must be later than the one set 3 days back.
		assertTrue(after.compareTo(before) > 0);
	}

	@Test
	public void loadMoreAfterGoingOfflineSkipsNoPage() throws Exception {
		int areaid = worker();
		for (int i = 0; i < 11; i++) {
			device(areaid, "GZ0007" + (10 + i), 25.8, 114.9, 18, 2, 8);
		}
		// Robolectric's Spinner reports the first selection twice, so the screen loads page 0 twice: both answers
		// must be in before loading more, or the late one is taken for page 1.
		ActivityController<ReplaceBatteryActivity> screen = Robolectric.buildActivity(ReplaceBatteryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReplaceBatteryActivity.class).putExtra("areaid", areaid)).create();
		XListView list = screen.get().findViewById(R.id.xlistview);
		// The observer is registered before the screen starts, so it counts every load, both
		// first-page answers included.
		int[] loads = { 0 };
		rows(list).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		// Runs the rest of the lifecycle that setup() would otherwise run in one call.
		screen.start().postCreate(null).resume().visible();
		until(() -> loads[0] == 2 && rows(list).getCount() == 10);
		moreAfterOffline(list, 11);

		JSONObject t = new JSONObject().put("userid", 1).put("deviceid", "IDGZ000710").put("trouble", "其他").put("troubledesc", "")
				.put("imgurl", "").put("submittime", "2024-05-02 09:30:00").put("issolve", 0).put("allcount", 18).put("addr", "地址")
				.put("vacancy", 2).put("umbrellastandid", 0).put("devicename", "GZ000710").put("longitude", "114.9").put("latitude", "25.8");
		// The table can already hold fault rows, so it is topped up to 15 rather than given a
		// fixed number; each insert gets its own JSONObject copy.
		while (server.table("trouble").size() < 15) {
			server.insert("trouble", new JSONObject(t.toString()));
		}
		XListView faults = Robolectric.setupActivity(WorkerTroubleActivity.class).findViewById(R.id.act_workertrouble_list);
		until(() -> rows(faults).getCount() == 10);
		// Two pages hold at most 20 rows; with exactly 15 rows the list must reach 15.
		moreAfterOffline(faults, Math.min(20, server.table("trouble").size()));

		// A plain user with 11 open use records, found by phone on the status screen: 10 rows
		// first, then 1 more.
		int uid = server.insert("user", new JSONObject().put("phone", "13700000777")).getInt("id");
		for (int i = 0; i < 11; i++) {
			server.insert("userecord", new JSONObject().put("uid", uid).put("umbrellaid", "U07" + i).put("starttime", "2024-05-01 08:00:00"));
		}
		ChangeuseumbrellastatusActivity c = Robolectric.setupActivity(ChangeuseumbrellastatusActivity.class);
		((EditText) c.findViewById(R.id.et_phone)).setText("13700000777");
		c.findViewById(R.id.btn_search).performClick();
		XListView records = c.findViewById(R.id.xlistview);
		until(() -> rows(records).getCount() == 10);
		moreAfterOffline(records, 11);
	}
}
