/*
 * Tests fault reports from end to end. A user and a stand are seeded, a photo is picked from the
 * gallery and the report is submitted. The test then checks the stored row and the uploaded image,
 * and marks the report solved from the worker screen. A second test walks through the checks that
 * submit applies, in the order it applies them, and ends with a report that succeeds without a
 * photo.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class TroubleReportTest extends AppTest {
	/** A logged-in user and a device named name; returns the user's id. */
	static int userAndDevice(String name) throws Exception {
		JSONObject u = server.insert("user", new JSONObject().put("phone", "13800000001").put("username", "小王"));
		UserUtil.setid(RuntimeEnvironment.getApplication(), u.getInt("id"));
		server.insert("umbrellastand", new JSONObject().put("deviceid", "D-" + name).put("devicename", name)
				.put("addr", "人民路1号").put("longitude", 114.9).put("latitude", 25.8).put("allcount", 18)
				.put("vacancy", 5).put("areaid", 1));
		return u.getInt("id");
	}

	@Test
	public void reportWithGalleryPhotoIsUploadedAndStored() throws Exception {
		int userid = userAndDevice("AB123456");
		// Without these three permissions the upload click only shows the settings toast, as the
		// second test shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File png = File.createTempFile("photo", ".png");
		// A blank 1600×1200 PNG gives the gallery result a real image file to read and upload.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png);

		TroubleReportActivity a = Robolectric.setupActivity(TroubleReportActivity.class);
		// Choosing `trouble_2` stores the fault type asserted below.
		a.findViewById(R.id.trouble_2).performClick();
		((EditText) a.findViewById(R.id.troubleid_et)).setText("ab123456");
		a.findViewById(R.id.uploadimg).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(a.rootview.getWindowToken());
		pop.getContentView().findViewById(R.id.pop_selectpicture_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file's URI is returned as the result of the pick request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		a.findViewById(R.id.trouble_submit).performClick();
		untilToast("提交成功，感谢您的反馈");
		assertTrue(a.isFinishing());

		JSONObject t = server.find("trouble", "userid", userid);
		assertEquals("二维码损坏", t.getString("trouble"));
		assertEquals("AB123456", t.getString("devicename"));
		String img = t.getString("imgurl");
		// The image URL must point into object storage and return at least one byte.
		assertTrue(img, img.startsWith(server.ossUrl() + "/"));
		try (InputStream in = new URL(img).openStream()) {
			assertTrue(in.read() >= 0);
		}

		// The worker list shows the same report, because the reporter is also the logged-in user
		// here.
		WorkerTroubleActivity w = Robolectric.setupActivity(WorkerTroubleActivity.class);
		XListView list = w.findViewById(R.id.act_workertrouble_list);
		until(() -> DeviceTest.rows(list).getCount() > 0);
		View row = DeviceTest.rows(list).getView(0, null, list);
		assertEquals("AB123456", ((TextView) row.findViewById(R.id.item_workertrouble_devicename)).getText().toString());
		assertEquals("暂未解决", ((TextView) row.findViewById(R.id.item_workertrouble_issolve)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_workertrouble_troubleimg).getVisibility());
		row.findViewById(R.id.item_workertrouble_solve).performClick();
		DeviceTest.confirm();
		// Polls the row object returned by `find` until the solve request is recorded. Then the
		// test waits for the list to re-render.
		until(() -> t.optInt("issolve") == 1);
		until(() -> "已经解决".equals(((TextView) DeviceTest.rows(list).getView(0, null, list)
				.findViewById(R.id.item_workertrouble_issolve)).getText().toString()));
		// The solver is the logged-in user, who is also the reporter.
		assertEquals(userid, t.getInt("solveuserid"));
	}

	@Test
	public void reportChecksDeviceTypeAndPermissions() throws Exception {
		userAndDevice("AB123457");
		TroubleReportActivity a = Robolectric.setupActivity(TroubleReportActivity.class);
		EditText id = a.findViewById(R.id.troubleid_et);
		// No permissions were granted in this test, so the upload is refused with a toast.
		a.findViewById(R.id.uploadimg).performClick();
		untilToast("请到“设置”里开启【爱与伞】允许使用“相机”与“存储空间”权限");
		a.findViewById(R.id.trouble_submit).performClick();
		untilToast("请输入8位伞架号");
		id.setText("AB12345");
		a.findViewById(R.id.trouble_submit).performClick();
		// A seven-character id is rejected. Only the toast count is checked here, which makes this
		// the third toast.
		until(() -> ShadowToast.shownToastCount() == 3);
		id.setText("ab123458");
		a.findViewById(R.id.trouble_submit).performClick();
		// The type check comes before the stand lookup, so an unknown stand number still gets this
		// toast first.
		untilToast("请选择故障类型");
		a.findViewById(R.id.trouble_6).performClick();
		a.findViewById(R.id.trouble_submit).performClick();
		// There is no stand named AB123458, so the submit fails on the server side.
		untilToast("提交失败");
		id.setText("ab123457");
		a.findViewById(R.id.trouble_submit).performClick();
		// A report with a known stand and a fault type succeeds without any photo.
		untilToast("提交成功，感谢您的反馈");
	}
}
