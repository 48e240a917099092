package com.zenlara.aiyusan.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.AdDetailActivity2;
import com.zenlara.aiyusan.activity.AdShareTest;
import com.zenlara.aiyusan.activity.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Fragment_ADShareTest extends AppTest {
	private static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		android.content.Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void userSeesOwnShareRecordsAndOpensTheAd() throws Exception {
		JSONObject other = AdShareTest.login(1), ad = AdShareTest.ad("记录广告", "章贡", 5);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", other.getInt("id")).put("everymoney", "0.5").put("sharetime", "2024-05-02 09:00:00"));
		JSONObject user = AdShareTest.login(1);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", user.getInt("id")).put("everymoney", "0.8").put("sharetime", "2024-05-03 09:00:00"));
		// user centre → 我的钱包 → 明细 → 分享记录
		Activity wallet = tap(Robolectric.setupActivity(UserCenterActivity.class), R.id.act_user_wdqb);
		Activity host = tap(wallet, R.id.act_mywallet_detail);
		host.findViewById(R.id.tv3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = ((Fragment_ADShare) ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments().get(2)).getView().findViewById(R.id.xlistview);
		until(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("分享时间: 2024-05-03 09:00:00", ((TextView) row.findViewById(R.id.item_sharead_time)).getText().toString());
		assertEquals("获得零钱: 0.8元", ((TextView) row.findViewById(R.id.item_sharead_money)).getText().toString());
		row.performClick();
		assertEquals(AdDetailActivity2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
