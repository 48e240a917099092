/*
 * Robolectric tests for the screens that list stores offering advert space: the area's store list
 * with its carousel and call button, the list for one store type, and a store's device list. Test
 * data goes straight into the test server's store, adverdevice, lunbo and areatel tables. Each
 * activity is then built from an Intent that carries its area, type or store id, and until() polls
 * until its list loads. The rows helper flattens a list's texts into one string, so a whole page
 * can be compared at once. Paging, the replacement of the carousel timer and the call-permission
 * flow are checked as well.
 */
package com.zenlara.aiyusan.activity.shareadver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenlara.aiyusan.activity.CityPartnerTest.cancelled;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.AdShareTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShareAdverTest extends AppTest {
	private static JSONObject store(String name, String type, String area) throws Exception {
		// Inserts a store whose address is derived from its name, for example a store named X gets
		// X路1号, and which has no image. It returns the stored record, whose id is what links
		// devices to the store.
		return server.insert("store", new JSONObject().put("storename", name).put("type", type).put("area", area).put("addr", name + "路1号").put("imgurl", ""));
	}

	/** The texts of the list's rows (after XListView's own header and any list header). */
	private static String rows(ListView list, int first, int... ids) {
		StringBuilder sb = new StringBuilder();
		// Builds a fresh view for each adapter position from first onward, instead of reading
		// laid-out children, so rows that are off screen count too.
		for (int i = first; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only rows that hold the first id are kept, which drops headers, footers and other
			// row types; ids must name at least one view, or ids[0] throws.
			if (row.findViewById(ids[0]) != null) {
				for (int id : ids) {
					sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
				}
				// Each kept row ends in a bar: two ids with texts A and B give "A B | ".
				sb.append("| ");
			}
		}
		return sb.toString();
	}

	@Test
	public void userBrowsesStoresByTypeSeesTheirDevicesAndCallsToAdvertise() throws Exception {
		server.insert("lunbo", new JSONObject().put("imgurl", server.ossUrl() + "/l1.png"));
		server.insert("lunbo", new JSONObject().put("imgurl", server.ossUrl() + "/l2.png"));
		// This is the area's phone number, which the call button later dials.
		server.insert("areatel", new JSONObject().put("area", "南康").put("tel", "07970000000"));
		JSONObject hotel = store("南康宾馆", "酒店住宿", "南康");
		store("南康饭店", "餐饮美食", "南康");
		// This store is in another area, so neither the area list nor the type list may show it.
		store("章贡饭店", "餐饮美食", "章贡");
		// Both devices belong to the hotel, so its row reads 2个 and the restaurant's reads 0个.
		server.insert("adverdevice", new JSONObject().put("sid", hotel.getInt("id")).put("deviceid", "D1001").put("addr", "大堂").put("imgurl", ""));
		server.insert("adverdevice", new JSONObject().put("sid", hotel.getInt("id")).put("deviceid", "D1002").put("addr", "电梯口").put("imgurl", ""));

		ShareAdverActivity a = Robolectric.buildActivity(ShareAdverActivity.class, new Intent().putExtra("area", "南康")).setup().get();
		ListView list = a.findViewById(R.id.xlistview);
		until(() -> list.getAdapter().getCount() > 2);
		// Only this area's two stores appear, hotel first, each with its name, address and device
		// count.
		assertEquals("南康宾馆 南康宾馆路1号 2个 | 南康饭店 南康饭店路1号 0个 | ",
				rows(list, 0, R.id.item_shareadver_tv1, R.id.item_shareadver_tv2, R.id.item_shareadver_tv3));
		ViewPager banner = a.findViewById(R.id.fra1_top1);
		until(() -> banner.getAdapter() != null);
		// Two carousel images give two pages and two indicator dots.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.fra1_point_layout)).getChildCount());

		// The type button passes its type in the intent; the type screen built from that intent
		// shows only this area's restaurant and leaves out the one in the other area.
		a.findViewById(R.id.tv_type3).performClick();
		Intent typed = shadowOf(a).getNextStartedActivity();
		assertEquals("餐饮美食", typed.getStringExtra("type"));
		ShareAdverTypeActivity t = Robolectric.buildActivity(ShareAdverTypeActivity.class, typed).setup().get();
		assertEquals("餐饮美食", ((TextView) t.findViewById(R.id.title)).getText().toString());
		ListView typedList = t.findViewById(R.id.xlistview);
		until(() -> typedList.getAdapter().getCount() > 1);
		assertEquals("南康饭店 | ", rows(typedList, 0, R.id.item_shareadver_tv1));

		// Clicks the first store row, the hotel, to open its device list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.item_shareadver_tv1) != null) {
				row.performClick();
				break;
			}
		}
		Intent devices = shadowOf(a).getNextStartedActivity();
		AdverDeviceActivity d = Robolectric.buildActivity(AdverDeviceActivity.class, devices).setup().get();
		ListView deviceList = d.findViewById(R.id.xlistview);
		until(() -> deviceList.getAdapter().getCount() > 2);
		// Each device row shows its id after a label, then its address, in insertion order.
		assertEquals("设备编号: D1001 大堂 | 设备编号: D1002 电梯口 | ", rows(deviceList, 0, R.id.item_adverdevice_tv1, R.id.item_adverdevice_tv2));

		// the call asks for the permission first; once granted it places the call to the area's number
		a.findViewById(R.id.callconnect).performClick();
		// The click requests the call permission with request code 123 and does not dial yet.
		assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
		// Robolectric records the permission request as a started activity; consuming it here lets
		// the next read return the call.
		shadowOf(a).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The shadow grants the permission before the result is delivered by hand with the same
		// code, so any permission check made while handling the result passes.
		a.onRequestPermissionsResult(123, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07970000000", call.getDataString());
	}

	@Test
	public void carouselTimersStopAndFailedLoadMoreOfStoresAndDevicesSkipsNoPage() throws Exception {
		List<String> names = new ArrayList<>(), devices = new ArrayList<>();
		// Twenty stores and twenty devices make paging necessary; the devices carry store id -1,
		// the sid the device screen is opened with below.
		for (int i = 0; i < 20; i++) {
			names.add(store("分页店" + i, "其他广告", "分页区").getString("storename"));
			devices.add("设备编号: P" + i);
			server.insert("adverdevice", new JSONObject().put("sid", -1).put("deviceid", "P" + i).put("addr", "").put("imgurl", ""));
		}
		ActivityController<ShareAdverActivity> c = Robolectric.buildActivity(ShareAdverActivity.class, new Intent().putExtra("area", "分页区"));
		// This timer is read before setup, so the test can show that setup replaces it.
		Timer first = c.get().timer;
		ShareAdverActivity a = c.setup().get();
		// Waits until the carousel timer has been swapped for a new one.
		until(() -> a.timer != first);
		// Runs the shared AdShareTest check on each list, passing the action name, the row id and
		// the full set of expected texts.
		AdShareTest.failedLoadMoreSkipsNoPage(a.findViewById(R.id.xlistview), "showStoreManage.action", R.id.item_shareadver_tv1, names, false);
		Timer second = a.timer;
		// Reloading the data replaces the timer once more.
		a.initdata();
		until(() -> a.timer != second);
		ShareAdverTypeActivity t = Robolectric.buildActivity(ShareAdverTypeActivity.class, new Intent().putExtra("type", "其他广告").putExtra("area", "分页区")).setup().get();
		AdShareTest.failedLoadMoreSkipsNoPage(t.findViewById(R.id.xlistview), "showStoreManage.action", R.id.item_shareadver_tv1, names, false);
		AdverDeviceActivity d = Robolectric.buildActivity(AdverDeviceActivity.class, new Intent().putExtra("sid", -1)).setup().get();
		AdShareTest.failedLoadMoreSkipsNoPage(d.findViewById(R.id.xlistview), "getAdvertisement.action", R.id.item_adverdevice_tv1, devices, true);
		// Each replaced timer has been cancelled, while the current one keeps running until
		// destroy cancels it too.
		assertTrue(cancelled(first) && cancelled(second));
		assertFalse(cancelled(a.timer));
		c.destroy();
		assertTrue(cancelled(a.timer));
	}

	@Test
	public void deniedCallPlacesNoCallAndAsksNoMore() throws Exception {
		ShareAdverActivity a = Robolectric.buildActivity(ShareAdverActivity.class, new Intent().putExtra("area", "南康")).setup().get();
		a.findViewById(R.id.callconnect).performClick();
		// Robolectric records the permission request as an activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		a.onRequestPermissionsResult(123, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_DENIED });
		// After the denial nothing else starts, neither a call nor another request.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
