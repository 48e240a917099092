/*
 * Tests the worker screens for low-battery warnings and offline devices against rows put in the
 * test server. Each test makes a new worker area, adds devices and devicewarn rows, then checks
 * the screens' maps and lists. The low-battery list deletes warnings through a confirm dialog and
 * reports success or failure in a toast. The map screens must still finish loading when a row has
 * a bad coordinate or the request fails.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceWarningsTest extends DeviceTest {
	/**
	 * Adds a devicewarn row keyed by deviceid, which device() builds as "ID" plus the device name;
	 * times is the warntimes count shown on the list row.
	 */
	static void warn(String deviceid, int times) throws Exception {
		server.insert("devicewarn", new JSONObject().put("deviceid", deviceid).put("warntimes", times)
				.put("commandtime", "2024-05-02 09:30:00"));
	}

	@Test
	public void lowBatteryMapListAndDeletingAWarning() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000301", 25.80, 114.90, 18, 2, 0);
		device(areaid, "GZ000302", 25.81, 114.91, 18, 2, 0);
		warn("IDGZ000301", 3);
		warn("IDGZ000302", 1);
		LowBatteryDeviceActivity map = start(LowBatteryDeviceActivity.class, areaid);
		until(() -> markers(map).size() == 2);
		assertEquals("GZ000301", markers(map).get(0).getTitle());

		map.findViewById(R.id.to_lowbatterydevice_list).performClick();
		LowBatteryDeviceListActivity a = Robolectric.buildActivity(LowBatteryDeviceListActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		XListView list = a.findViewById(R.id.xlistview);
		until(() -> rows(list).getCount() == 2);
		// A second list on the same area loads both rows now, so after the first list deletes a
		// warning this one still shows it.
		LowBatteryDeviceListActivity stale = start(LowBatteryDeviceListActivity.class, areaid);
		until(() -> rows(stale.findViewById(R.id.xlistview)).getCount() == 2);
		// Row 0 must show 3, the warntimes given to IDGZ000301.
		assertEquals("3", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.item_lowbatterylist_times)).getText());
		rows(list).getView(0, null, list).findViewById(R.id.deletewarn).performClick();
		confirm();
		untilToast("删除成功");
		assertEquals(1, rows(list).getCount());
		assertTrue(server.where("devicewarn", "deviceid", "IDGZ000301").isEmpty());

		XListView old = stale.findViewById(R.id.xlistview);
		// Deleting from the stale list targets the warning already removed from the server, so the
		// screen must answer with the failure toast.
		rows(old).getView(0, null, old).findViewById(R.id.deletewarn).performClick();
		confirm();
		untilToast("删除失败，请稍后再试");
	}

	@Test
	public void offlineDevicesOnTheMap() throws Exception {
		int areaid = worker();
		// Only GZ000311 is marked offline by setting outline to 1, and the map is expected to hold
		// just its marker, with its address as the snippet.
		device(areaid, "GZ000311", 25.80, 114.90, 18, 2, 0).put("outline", 1);
		device(areaid, "GZ000312", 25.81, 114.91, 18, 2, 0);
		OutLineDeviceActivity a = start(OutLineDeviceActivity.class, areaid);
		until(() -> markers(a).size() == 1);
		assertEquals("地址GZ000311", markers(a).get(0).getSnippet());
	}

	@Test
	public void offlineRefreshEndsAndDeletingClearsEveryWarningRow() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000321", 25.80, 114.90, 18, 2, 0);
		warn("IDGZ000321", 1);
		// Two warning rows for one device both appear in the list; deleting from row 0 must empty
		// the list, so one delete covers every row of that device.
		warn("IDGZ000321", 2);
		XListView list = start(LowBatteryDeviceListActivity.class, areaid).findViewById(R.id.xlistview);
		until(() -> rows(list).getCount() == 2);
		online(false);
		// With the network off, a pull to refresh must end at once and leave the pull header
		// hidden.
		assertEquals(View.GONE, pull(list).getVisibility());
		online(true);
		rows(list).getView(0, null, list).findViewById(R.id.deletewarn).performClick();
		confirm();
		untilToast("删除成功");
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void mapsSurviveBadCoordinatesAndFailedLoads() throws Exception {
		int areaid = worker();
		// An offline, warned device with an empty latitude string; each map screen must still
		// close its loading dialog.
		device(areaid, "GZ000331", 25.80, 114.90, 18, 2, 0).put("outline", 1).put("latitude", "");
		warn("IDGZ000331", 1);
		start(OutLineDeviceActivity.class, areaid);
		untilLoadingClosed();
		start(LowBatteryDeviceActivity.class, areaid);
		untilLoadingClosed();

		int failing = worker();
		device(failing, "GZ000332", 25.80, 114.90, 18, 2, 0);
		server.insert("devicewarn", new JSONObject().put("deviceid", "IDGZ000332")); // no warntimes: the list request fails
		start(LowBatteryDeviceActivity.class, failing);
		untilLoadingClosed();
	}
}
