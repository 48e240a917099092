/*
 * Drives the worker screens for preinstalling and adding umbrella stands on the map, the add
 * form's checks, and how the loading dialog closes when a list request fails. Each test gets an
 * area from worker(), sets or omits a position fix with fix, and opens screens for that area. It
 * then fills popups and checks server rows and map markers. The server tables persist across
 * tests, so a row made to fail a request is removed afterwards.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.zenlara.aiyusan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddDeviceTest extends DeviceTest {
	static void type(View pop, int id, String text) {
		((EditText) pop.findViewById(id)).setText(text);
	}

	/**
	 * True only when one marker matches both title and snippet exactly.
	 */
	static boolean hasMarker(android.app.Activity a, String title, String snippet) {
		for (Marker m : markers(a)) {
			if (title.equals(m.getTitle()) && snippet.equals(m.getSnippet())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void preinstallThenAddDeviceThereShowsBothOnTheMaps() throws Exception {
		int areaid = worker();
		// The popup prefills longitude 114.93 from this fix and "25.85,114.93" as the default
		// address.
		fix(25.85, 114.93);
		PreInstallDeviceActivity pre = start(PreInstallDeviceActivity.class, areaid);
		pre.findViewById(R.id.addpreinstall).performClick();
		// The popup is shown against the screen's root view, which must be attached to a window.
		assertNotNull(pre.rootview.getWindowToken());
		View pop = popup().getContentView();
		assertEquals("114.93", ((TextView) pop.findViewById(R.id.pop_jd)).getText().toString());
		assertEquals("25.85,114.93", ((EditText) pop.findViewById(R.id.pop_dz)).getText().toString());
		type(pop, R.id.pop_dz, "人民广场东门");
		pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
		untilToast("添加成功");
		assertFalse(popup().isShowing());
		assertEquals("人民广场东门", server.find("umbrellastandpre", "areaid", areaid).getString("addr"));

		AddDeviceActivity add = start(AddDeviceActivity.class, areaid);
		// A preinstalled spot shows as a "待安装" marker; once a stand is added there, it turns "已安装"
		// and the stand gets its own marker.
		until(() -> hasMarker(add, "待安装", "人民广场东门"));
		add.findViewById(R.id.addpreinstall).performClick();
		assertNotNull(add.rootview.getWindowToken());
		pop = popup().getContentView();
		assertEquals("25.85", ((TextView) pop.findViewById(R.id.pop_latitude)).getText().toString());
		type(pop, R.id.pop_deviceid, "860001");
		type(pop, R.id.pop_devicename, "GZ000001");
		type(pop, R.id.pop_addr, "人民广场东门");
		type(pop, R.id.pop_allcount, "18");
		type(pop, R.id.pop_vacancy, "6");
		type(pop, R.id.pop_cardno, "1064899");
		pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
		untilToast("添加成功");
		JSONObject stand = server.find("umbrellastand", "devicename", "GZ000001");
		assertEquals(areaid, stand.getInt("areaid"));
		assertEquals(114.93, stand.getDouble("longitude"), 1e-9);

		PreInstallDeviceActivity again = start(PreInstallDeviceActivity.class, areaid);
		until(() -> hasMarker(again, "已安装", "人民广场东门") && hasMarker(again, "GZ000001", "人民广场东门"));
		UmbrellaCountActivity count = start(UmbrellaCountActivity.class, areaid);
		count.findViewById(R.id.countselect).performClick();
		pop = popup().getContentView();
		type(pop, R.id.et_dayu, "10");
		type(pop, R.id.et_xiaoyu, "13");
		pop.findViewById(R.id.pop_umcountselect_query).performClick();
		// The stand's snippet joins address, total 18 and vacancy 6 with underscores.
		until(() -> hasMarker(count, "GZ000001", "人民广场东门_18_6"));
	}

	@Test
	public void addFormChecksFixFieldsAndDuplicates() throws Exception {
		int areaid = worker();
		// An existing stand named GZ000009 makes the final submit of that same name fail.
		device(areaid, "GZ000009", 25.8, 114.9, 18, 6, 0);
		AddDeviceActivity none = start(AddDeviceActivity.class, areaid);
		none.findViewById(R.id.addpreinstall).performClick();
		// Without a position fix the add button is refused.
		untilToast("请先定位");

		fix(25.86, 114.94);
		AddDeviceActivity add = start(AddDeviceActivity.class, areaid);
		add.findViewById(R.id.addpreinstall).performClick();
		View pop = popup().getContentView();
		int[] ids = { R.id.pop_deviceid, R.id.pop_devicename, R.id.pop_addr, R.id.pop_allcount, R.id.pop_vacancy, R.id.pop_cardno };
		String[] toasts = { "请输入设备ID", "请输入设备号", "请输入安装地址", "请输入伞架总数", "请输入空闲(没插伞)的总数", "请输入流量卡号" };
		String[] values = { "860009", "GZ000009", "", "18", "6", "1064" };
		// A lone space counts as empty, so the address check fires in its turn.
		type(pop, R.id.pop_addr, " ");
		// Each click fails on the first empty field, its toast is checked, then that field is
		// filled. The address field gets "新华路" because its value in values is empty.
		for (int i = 0; i < ids.length; i++) {
			pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
			untilToast(toasts[i]);
			type(pop, ids[i], i == 2 ? "新华路" : values[i]);
		}
		pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
		// The duplicate name is refused and the popup stays open until the return button closes
		// it.
		untilToast("提交失败，请稍候再试");
		assertTrue(popup().isShowing());
		pop.findViewById(R.id.pop_havenoreturn_return).performClick();
		assertFalse(popup().isShowing());

		PreInstallDeviceActivity pre = start(PreInstallDeviceActivity.class, areaid);
		pre.findViewById(R.id.addpreinstall).performClick();
		pop = popup().getContentView();
		// A whitespace-only address is refused, so no preinstall row is created.
		type(pop, R.id.pop_dz, "  ");
		pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
		untilToast("请输入安装地址");
		assertEquals(null, server.find("umbrellastandpre", "areaid", areaid));
	}

	@Test
	public void failedPreinstallListClosesTheLoadingDialog() throws Exception {
		int areaid = worker();
		fix(25.87, 114.95);
		server.insert("umbrellastandpre", new JSONObject().put("areaid", areaid)); // no status: the list request fails
		// Removed in finally, so the shared stand table does not break later tests.
		JSONObject bad = server.insert("umbrellastand", new JSONObject().put("areaid", areaid)); // no position: so does the nearby one
		try {
			ActivityController<PreInstallDeviceActivity> pre = Robolectric.buildActivity(PreInstallDeviceActivity.class,
					new Intent().putExtra("areaid", areaid)).setup();
			untilLoadingClosed();
			pre.destroy();
			// Clears the first screen's dialogs so the next wait watches only the add screen's
			// dialog.
			ShadowDialog.reset();
			start(AddDeviceActivity.class, areaid);
			untilLoadingClosed();
		} finally {
			server.table("umbrellastand").remove(bad);
		}
	}
}
