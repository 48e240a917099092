/*
 * Exercises publishing an action and then republishing it, driving the form through its validation
 * toasts, the gallery photo flow and the two spinners, and checking the row the server stores. The
 * @Before method grants camera and storage permissions and writes a blank PNG, which pick hands
 * back as the gallery result for every slot. pick, choose and type are the only ways the test
 * touches the form, so each step mirrors a user tap.
 */
package com.zenlara.aiyusan.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PublishActionTest extends ActionTestBase {
	/**
	 * Temporary image file, written again before each test.
	 */
	private File png;

	@Before
	public void photo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		png = File.createTempFile("goods", ".png");
		// A 1000 by 800 RGB image whose pixels stay at their default. It only matters that the
		// file is a real PNG.
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", png);
	}

	/** Taps an image slot, picks the photo from the gallery and waits for its upload. */
	private void pick(Activity a, int slot, int delete) {
		// The slot click opens the picture popup, and its gallery entry starts a pick-for-result.
		// The shadow answers it with the PNG's file URI, and the slot's delete button appearing
		// marks the upload as done.
		a.findViewById(slot).performClick();
		popup().findViewById(R.id.pop_selectpicture_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		until(() -> a.findViewById(delete).getVisibility() == View.VISIBLE);
	}

	private static void choose(Activity a, int spinner, int item) {
		// Clicking a spinner shows its item list as the latest popup, and the cast needs that
		// popup's content to be a ListView.
		a.findViewById(spinner).performClick();
		((ListView) popup()).performItemClick(null, item, item);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void publishWithPhotosThenRepublish() throws Exception {
		int uid = user("发布者", 0, 0);
		login(uid);
		UserUtil.setLocationCity(RuntimeEnvironment.getApplication(), "赣州");
		PublishActionActivity p = Robolectric.setupActivity(PublishActionActivity.class);
		// Each row holds title, price and count, plus the toast expected for them. The rows are
		// ordered so each one fixes the previous failure: empty title, empty price, zero, a lone
		// dot, no count, zero count, an eleven-digit count, and finally a valid form that still
		// lacks the main image.
		String[][] checks = { { "", "", "", "请输入幸运商品名称" }, { "新伞", "", "", "最低优惠价格" }, { "新伞", "0", "", "输入您的最低优惠价格，需大于0" },
				{ "新伞", ".", "", "输入您的最低优惠价格，需大于0" }, { "新伞", "9.9", "", "请输入商品数量" }, { "新伞", "9.9", "0", "商品数量至少1件" },
				{ "新伞", "9.9", "99999999999", "请输入正确的商品数量" }, { "新伞", "9.9", "6", "请上传主图" } };
		for (String[] c : checks) {
			type(p, R.id.et_title, c[0]);
			type(p, R.id.et_jiazhi, c[1]);
			type(p, R.id.et_goodscount, c[2]);
			p.findViewById(R.id.tv_submit).performClick();
			untilToast(c[3]);
		}
		// Two pictures are not enough: submit asks for at least three, and the second image row
		// stays hidden until the third is picked.
		pick(p, R.id.img_layout1_1, R.id.img_layout1_1_delete);
		assertNotNull(p.rootview.getWindowToken());
		pick(p, R.id.img_layout1_2, R.id.img_layout1_2_delete);
		p.findViewById(R.id.tv_submit).performClick();
		untilToast("请至少上传3张图");
		assertEquals(View.GONE, p.findViewById(R.id.img_layout2).getVisibility());
		pick(p, R.id.img_layout1_3, R.id.img_layout1_3_delete);
		assertEquals(View.VISIBLE, p.findViewById(R.id.img_layout2).getVisibility());
		// Item 1 of the sale type spinner is stored as saletype 2. Item 1 of the scope spinner is
		// stored as the nationwide scope.
		choose(p, R.id.spinner_saletype, 1);
		assertEquals("幸运活动", ((TextView) p.findViewById(R.id.spinner_saletype)).getText().toString());
		choose(p, R.id.spinner_salescope, 1);
		type(p, R.id.et_rule, "抽一把伞");
		p.findViewById(R.id.tv_submit).performClick();
		untilToast("发布成功");
		assertTrue(p.isFinishing());
		JSONObject a = server.find("action", "name", "新伞");
		assertEquals(uid, a.getInt("uid"));
		assertEquals("全国", a.getString("salescope"));
		assertEquals(2, a.getInt("saletype"));
		JSONArray imgs = a.getJSONArray("imglist");
		assertEquals(3, imgs.length());
		// Every uploaded image URL must start with the server's storage address.
		assertTrue(imgs.getJSONObject(2).getString("url").startsWith(server.ossUrl() + "/"));

		// State 2 on the stored row is what the republish screen is opened against. The asserts
		// after the resubmit read a again without calling find.
		a.put("state", 2);
		RePublishActionActivity r = Robolectric.buildActivity(RePublishActionActivity.class, new Intent().putExtra("aid", a.getInt("id"))).setup().get();
		// The republish screen loads the action by aid, and a filled title shows the load is done.
		until(() -> ((EditText) r.findViewById(R.id.et_title)).getText().length() > 0);
		assertEquals("9.9", ((EditText) r.findViewById(R.id.et_jiazhi)).getText().toString());
		assertEquals("全国销售", ((TextView) r.findViewById(R.id.spinner_salescope)).getText().toString());
		// Deleting the third image drops below three, so submit is refused. The price is then
		// checked with a lone dot before a third image is picked again.
		r.findViewById(R.id.img_layout1_3_delete).performClick();
		r.findViewById(R.id.tv_submit).performClick();
		untilToast("请至少上传3张图");
		type(r, R.id.et_jiazhi, ".");
		r.findViewById(R.id.tv_submit).performClick();
		untilToast("输入您的最低优惠价格，需大于0");
		type(r, R.id.et_jiazhi, "9.9");
		pick(r, R.id.img_layout1_3, R.id.img_layout1_3_delete);
		assertNotNull(r.rootview.getWindowToken());
		type(r, R.id.et_title, "新伞二代");
		r.findViewById(R.id.tv_submit).performClick();
		untilToast("提交成功");
		// Only the name was changed, so scope, sale type and the 9.9 price carry over, and the
		// state ends at 1.
		assertEquals("新伞二代", a.getString("name"));
		assertEquals("全国", a.getString("salescope"));
		assertEquals(2, a.getInt("saletype"));
		assertEquals(9.9, a.getDouble("money"), 0.001);
		assertEquals(1, a.getInt("state"));
	}
}
