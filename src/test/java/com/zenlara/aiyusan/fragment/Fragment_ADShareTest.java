/*
 * Robolectric test that a user's own share records reach the share-record tab of the wallet detail
 * screen. Two users each get a share of the same ad, and the second user is logged in. The test
 * then walks from the user centre through the wallet to the detail screen, building each next
 * activity from the intent the previous click started. Once there, it waits for the tab's list to
 * load and checks the record row and the ad screen it opens.
 */
package com.zenlara.aiyusan.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.AdDetailActivity2;
import com.zenlara.aiyusan.activity.AdShareTest;
import com.zenlara.aiyusan.activity.MyWalletActivity;
import com.zenlara.aiyusan.activity.UserCenterActivity;
import com.zenlara.aiyusan.activity.WalletDetailActivity2;
import com.zenlara.aiyusan.activity.WithdrawTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Fragment_ADShareTest extends AppTest {
	@Test
	public void userSeesOwnShareRecordsAndOpensTheAd() throws Exception {
		// Another user's share of the same ad is inserted first and must not appear in the list.
		JSONObject other = AdShareTest.login(1), ad = AdShareTest.ad("记录广告", "章贡", 5);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", other.getInt("id")).put("everymoney", "0.5").put("sharetime", "2024-05-02 09:00:00"));
		// The second login makes this user the current one, so only this user's record should
		// load.
		JSONObject user = AdShareTest.login(1);
		server.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", user.getInt("id")).put("everymoney", "0.8").put("sharetime", "2024-05-03 09:00:00"));
		// user centre → 我的钱包 → 明细 → 分享记录
		UserCenterActivity centre = Robolectric.setupActivity(UserCenterActivity.class);
		centre.findViewById(R.id.act_user_wdqb).performClick();
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		wallet.findViewById(R.id.act_mywallet_detail).performClick();
		WalletDetailActivity2 host = Robolectric.buildActivity(WalletDetailActivity2.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		host.findViewById(R.id.tv3).performClick();
		ListView list = WithdrawTest.list(host, Fragment_ADShare.class);
		until(() -> list.getAdapter().getCount() > 1);
		// The count stays at two with the user's record at position 1, so the other user's share
		// was left out.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("分享时间: 2024-05-03 09:00:00", ((TextView) row.findViewById(R.id.item_sharead_time)).getText().toString());
		assertEquals("获得零钱: 0.8元", ((TextView) row.findViewById(R.id.item_sharead_money)).getText().toString());
		row.performClick();
		// Clicking the record opens the ad's detail screen, started from the hosting activity.
		assertEquals(AdDetailActivity2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
