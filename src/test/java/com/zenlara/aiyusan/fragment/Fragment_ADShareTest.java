package com.zenlara.aiyusan.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.AdDetailActivity2;
import com.zenlara.aiyusan.activity.AdShareTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Fragment_ADShareTest extends AppTest {
	@Test
	public void userSeesOwnShareRecordsAndOpensTheAd() throws Exception {
		JSONObject other = AdShareTest.login(1), ad = AdShareTest.ad("记录广告", "章贡", 5);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", other.getInt("id")).put("everymoney", "0.5").put("sharetime", "2024-05-02 09:00:00"));
		JSONObject user = AdShareTest.login(1);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", user.getInt("id")).put("everymoney", "0.8").put("sharetime", "2024-05-03 09:00:00"));
		// the screen that shows this list is not part of this code: it is hosted here as a screen would
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_ADShare()).commitNow();
		ListView list = host.findViewById(R.id.xlistview);
		until(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("分享时间: 2024-05-03 09:00:00", ((TextView) row.findViewById(R.id.item_sharead_time)).getText().toString());
		assertEquals("获得零钱: 0.8元", ((TextView) row.findViewById(R.id.item_sharead_money)).getText().toString());
		row.performClick();
		assertEquals(AdDetailActivity2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
