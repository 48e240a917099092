/*
 * Tests the user centre: loading the profile, editing the signature, opening the wallet, closing
 * on the logout broadcast, and giving workers their tools. `open` seeds a server user and mirrors
 * only some of its fields locally. As a result, the signature and the area id must come from the
 * server.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserCenterTest extends AppTest {
	/**
	 * Stores the id, name, gender and worker flag locally. The signature and `areaid` exist only
	 * in the server row.
	 */
	private static UserCenterActivity open(String isworker, int areaid) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		JSONObject user = server.insert("user", new JSONObject().put("username", "雨天").put("iconurl", "")
				.put("signature", "下雨带伞").put("isworker", isworker).put("areaid", areaid));
		UserUtil.setid(c, user.getInt("id"));
		UserUtil.setname(c, "雨天");
		UserUtil.setgender(c, "男");
		UserUtil.setisworker(c, isworker);
		return Robolectric.setupActivity(UserCenterActivity.class);
	}

	@Test
	public void showsTheProfileAndSavesTheSignature() throws Exception {
		UserCenterActivity a = open("否", 0);
		TextView sign = a.findViewById(R.id.tv_top_sign);
		// The signature is not stored locally, so the test waits for the screen to load it from
		// the server.
		until(() -> "下雨带伞".equals(sign.getText().toString()));
		assertEquals("雨天", ((TextView) a.findViewById(R.id.tv_nick)).getText().toString());
		// A user whose worker flag is not "是" gets no worker tools.
		assertEquals(View.GONE, a.findViewById(R.id.worker_layout).getVisibility());

		a.findViewById(R.id.change_sign).performClick();
		assertNotNull(a.rootview.getWindowToken());
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText et = pop.findViewById(R.id.et_sign);
		assertEquals("下雨带伞", et.getText().toString());
		// The leading and trailing spaces are trimmed before the signature is shown and saved, as
		// the two assertions below check.
		et.setText("  晴天也带伞 ");
		pop.findViewById(R.id.pop_havenoreturn_recharge).performClick();
		untilToast("修改成功");
		assertEquals("晴天也带伞", sign.getText().toString());
		assertEquals("晴天也带伞", server.find("user", "id", UserUtil.getid(a)).getString("signature"));

		a.findViewById(R.id.act_user_wdqb).performClick();
		assertEquals(MyWalletActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The logout broadcast finishes this screen.
		a.sendBroadcast(new Intent(Constant.Logout));
		until(a::isFinishing);
	}

	@Test
	public void aWorkerOpensAToolWithTheAreaTheServerHolds() throws Exception {
		UserCenterActivity a = open("是", 7);
		assertEquals(View.VISIBLE, a.findViewById(R.id.worker_layout).getVisibility());
		a.findViewById(R.id.act_user_adddevice).performClick();
		// A one-element array lets the polling lambda keep the intent it found.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(AddDeviceActivity.class.getName(), next[0].getComponent().getClassName());
		// The area id 7 exists only in the server row, so the screen passes on the value it
		// fetched.
		assertEquals(7, next[0].getIntExtra("areaid", 0));
	}
}
