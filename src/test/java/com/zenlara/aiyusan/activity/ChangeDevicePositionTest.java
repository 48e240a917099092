/*
 * Finds a stand by device name and moves it to the worker's current position with a new address. A
 * search fills the device fields. The position button copies the fix, and submit saves and closes
 * the screen. The second test walks each refusal: empty name, nothing selected, no match, no fix,
 * unchanged position and blank address.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zenlara.aiyusan.R;

import org.json.JSONObject;
import org.junit.Test;

public class ChangeDevicePositionTest extends DeviceTest {
	static void search(ChangeDevicePositionActivity a, String name) {
		((EditText) a.findViewById(R.id.et_devicename)).setText(name);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void searchedDeviceMovesToTheWorkersPosition() throws Exception {
		int areaid = worker();
		// The stand sits at 25.80, 114.90; the fix at 25.81, 114.95 differs in both values.
		JSONObject d = device(areaid, "GZ000101", 25.80, 114.90, 18, 2, 0);
		fix(25.81, 114.95);
		ChangeDevicePositionActivity a = start(ChangeDevicePositionActivity.class, areaid);
		search(a, "GZ000101");
		until(() -> "IDGZ000101".equals(((TextView) a.findViewById(R.id.tv_deviceid)).getText().toString()));
		assertEquals("地址GZ000101", ((EditText) a.findViewById(R.id.et_addr)).getText().toString());
		// Shown as the double's text, so 25.80 reads "25.8".
		assertEquals("25.8", ((TextView) a.findViewById(R.id.tv_latitude)).getText().toString());
		// Copies the fix into the position fields; 114.95 comes from fix above.
		a.findViewById(R.id.btn_changeposition).performClick();
		assertEquals("114.95", ((TextView) a.findViewById(R.id.tv_longitude)).getText().toString());
		((EditText) a.findViewById(R.id.et_addr)).setText("解放路3号");
		a.findViewById(R.id.btn_submit).performClick();
		untilToast("更改位置成功");
		assertTrue(a.isFinishing());
		assertEquals("解放路3号", d.getString("addr"));
		// The server row is updated in place with the fix's latitude.
		assertEquals(25.81, d.getDouble("latitude"), 1e-9);
	}

	@Test
	public void searchAndSubmitChecks() throws Exception {
		int areaid = worker();
		device(areaid, "GZ000102", 25.80, 114.90, 18, 2, 0);
		ChangeDevicePositionActivity a = start(ChangeDevicePositionActivity.class, areaid);
		a.findViewById(R.id.btn_search).performClick();
		untilToast("请输入设备号");
		a.findViewById(R.id.btn_submit).performClick();
		untilToast("您未选中更改的设备");
		search(a, "GZ999999");
		untilToast("没有搜索到相关设备");
		search(a, "GZ000102");
		until(() -> !((TextView) a.findViewById(R.id.tv_deviceid)).getText().toString().isEmpty());
		// No fix has been set yet, so taking the position fails.
		a.findViewById(R.id.btn_changeposition).performClick();
		untilToast("定位失败，请重试");

		fix(25.82, 114.96);
		ChangeDevicePositionActivity b = start(ChangeDevicePositionActivity.class, areaid);
		search(b, "GZ000102");
		until(() -> !((TextView) b.findViewById(R.id.tv_deviceid)).getText().toString().isEmpty());
		// A found device with its position untouched is refused.
		b.findViewById(R.id.btn_submit).performClick();
		untilToast("您未更改位置");
		((EditText) b.findViewById(R.id.et_addr)).setText(" ");
		b.findViewById(R.id.btn_submit).performClick();
		untilToast("请输入安装地址");
	}
}
