/*
 * Walks one user through the store information gate in front of publishing from the diamond page.
 * It covers the first submission, the pending-review block, a rejected review with resubmission,
 * and the follower count check that finally opens the publish screen. The test moves between audit
 * outcomes by changing the store row's state directly, and it calls publishOnDiamondPage each time
 * it expects a new screen to start.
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
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.redbag.RedMainActivity3;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class StoreInfoTest extends AppTest {
	/** Picks a new picture from the gallery through the screen's picture popup and waits for its upload. */
	public static void pickPhoto(Activity a) throws Exception {
		// Precondition: the picture popup must already be open, since only its gallery entry is
		// clicked here. The wait ends when the latest dialog stops showing, which callers take as
		// the upload being finished.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File png = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_selectpicture_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Intent publishOnDiamondPage(RedMainActivity3 m) {
		// Clearing earlier starts makes sure the peek below sees only the intent caused by this
		// click.
		shadowOf(m).clearNextStartedActivities();
		m.findViewById(R.id.publish).performClick();
		until(() -> shadowOf(m).peekNextStartedActivity() != null);
		return shadowOf(m).getNextStartedActivity();
	}

	@Test
	public void storeInfoIsSubmittedAndResubmittedThroughTheAuditGate() throws Exception {
		// The user has no store row yet, so publish leads to the store form.
		JSONObject u = server.insert("user", new JSONObject().put("username", "店主").put("balance", 0));
		UserUtil.setid(RuntimeEnvironment.getApplication(), u.getInt("id"));
		RedMainActivity3 m = Robolectric.setupActivity(RedMainActivity3.class);
		m.findViewById(R.id.select_2).performClick();
		// Idling the main looper lets the tab switch finish before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("钻石夺宝", ((TextView) m.findViewById(R.id.title)).getText().toString());
		Intent up = publishOnDiamondPage(m);
		UpStoreInfoActivity a = Robolectric.buildActivity(UpStoreInfoActivity.class, up).setup().get();
		// Validation order traced: no image, then no contact name, then a seven-digit phone, then
		// no address. Each fix moves on to the next toast until the submit succeeds.
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("请上传店铺图片");
		a.findViewById(R.id.img_store).performClick();
		assertNotNull(a.rootview.getWindowToken());
		pickPhoto(a);
		// The uploaded image URL must sit under the server's storage address. It is later compared
		// with the stored row.
		assertTrue(a.img, a.img.startsWith(server.ossUrl() + "/"));
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("请输入联系人姓名");
		type(a, R.id.et_name, "王老板");
		type(a, R.id.et_storename, "老王雨具");
		type(a, R.id.et_tel, "1380000");
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("请输入正确的手机号码");
		type(a, R.id.et_tel, "13800000002");
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("请输入店铺地址");
		type(a, R.id.et_addr, "人民路2号");
		a.findViewById(R.id.tv_submit).performClick();
		untilToast("提交成功，请等待审核");
		assertTrue(a.isFinishing());
		JSONObject store = server.find("store", "uid", u.get("id"));
		assertEquals(a.img, store.getString("img"));
		// While the store row is still in its submitted state, publish shows the pending-review
		// toast and starts no screen.
		m.findViewById(R.id.publish).performClick();
		untilToast("您的资料正在审核中");

		// State 4 is the rejected outcome: publish now shows a toast and also starts the resubmit
		// screen, prefilled from the stored row.
		store.put("state", 4);
		Intent again = publishOnDiamondPage(m);
		assertEquals("您的资料未通过审核，请修改后重新提交", ShadowToast.getTextOfLatestToast());
		ReUpStoreInfoActivity r = Robolectric.buildActivity(ReUpStoreInfoActivity.class, again).setup().get();
		assertEquals("老王雨具", ((EditText) r.findViewById(R.id.et_storename)).getText().toString());
		type(r, R.id.et_storename, "老王雨伞店");
		// The resubmit success toast has the same text as the first one, so earlier toasts are
		// cleared before waiting.
		ShadowToast.reset();
		r.findViewById(R.id.tv_submit).performClick();
		untilToast("提交成功，请等待审核");
		assertEquals("老王雨伞店", store.getString("storename"));
		// Resubmitting writes the new store name and sets the state back to 0.
		assertEquals(0, store.getInt("state"));

		// State 1 passes the audit, but publish is still refused below 300 followers. Exactly 300
		// hbfollow rows with fid set to this user are enough for publish to open
		// PublishActionActivity.
		store.put("state", 1);
		m.findViewById(R.id.publish).performClick();
		untilToast("您的粉丝不足300，暂时无法发布活动，您可以通过发布红包增加粉丝");
		for (int i = 0; i < 300; i++) {
			server.insert("hbfollow", new JSONObject().put("uid", -1).put("fid", u.getInt("id")));
		}
		assertEquals(PublishActionActivity.class.getName(), publishOnDiamondPage(m).getComponent().getClassName());
	}
}
