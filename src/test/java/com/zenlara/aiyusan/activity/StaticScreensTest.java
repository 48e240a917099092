/*
 * Checks screens that mostly show fixed content: list sizes and first rows, the user guide that
 * keeps one entry open, recharge tiles that act as a single choice, back buttons that finish, a
 * gallery sized by its intent extra, and a web view that takes its title and URL from extras. Each
 * test builds its own activity, and none depends on another.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.show.GalleryShowImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class StaticScreensTest extends AppTest {
	@Test
	public void agreementListsItsSections() {
		AgreementActivity a = Robolectric.setupActivity(AgreementActivity.class);
		ListView list = a.findViewById(R.id.act_agreement_list);
		// The agreement adapter holds 14 sections.
		assertEquals(14, list.getAdapter().getCount());
		// Passing a null convertView makes the adapter inflate a fresh row, so the row reflects
		// the adapter's current state.
		TextView heading = list.getAdapter().getView(0, null, list).findViewById(R.id.item_agreement_tv1);
		assertEquals("1. 特别提示", heading.getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void userGuideOpensOneEntryAtATime() {
		UserGuideActivity a = Robolectric.setupActivity(UserGuideActivity.class);
		ListView list = a.findViewById(R.id.act_userguide_listview);
		assertEquals(7, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.item_userguide_titlelayout).performClick();
		row(list, 1).findViewById(R.id.item_userguide_titlelayout).performClick();
		// Opening the second entry collapses the first, so at most one entry is open at a time.
		// `row` rebuilds the views, which keeps stale views from hiding the change.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_userguide_content).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_userguide_content).getVisibility());
		// Clicking the open entry again closes it, leaving none open.
		row(list, 1).findViewById(R.id.item_userguide_titlelayout).performClick();
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_userguide_content).getVisibility());
	}

	/**
	 * Asks the adapter for a newly built view of row `i`. The view is not attached to the list.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void rechargeTilesActAsOneChoice() {
		RechargeActivity a = Robolectric.setupActivity(RechargeActivity.class);
		a.findViewById(R.id.act_recharge_3).performClick();
		TextView third = a.findViewById(R.id.act_recharge_3), first = a.findViewById(R.id.act_recharge_1);
		// The selected tile shows white text, and the others keep `col_72`.
		assertEquals(a.getResources().getColor(R.color.white), third.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.col_72), first.getCurrentTextColor());
		a.findViewById(R.id.choice_alipay).performClick();
		ImageView alipay = a.findViewById(R.id.choice_alipay);
		// `getCreatedFromResId` shows which drawable resource the icon now holds after the click.
		assertEquals(R.drawable.icon_register_select, shadowOf(alipay.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void staticPagesOpenAndClose() {
		ContactUsActivity c = Robolectric.setupActivity(ContactUsActivity.class);
		c.findViewById(R.id.back).performClick();
		assertTrue(c.isFinishing());
		ReimburseActivity r = Robolectric.setupActivity(ReimburseActivity.class);
		r.findViewById(R.id.back).performClick();
		assertTrue(r.isFinishing());
		CityPartnerIntroActivity p = Robolectric.setupActivity(CityPartnerIntroActivity.class);
		ArrayList<View> title = new ArrayList<View>();
		// For this page the test only checks that the title text appears exactly once in the
		// window.
		p.getWindow().getDecorView().findViewsWithText(title, "城市合伙人简介", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}

	@Test
	public void galleryShowsEachImage() {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(server.ossUrl() + "/a.png", server.ossUrl() + "/b.png"));
		// The `hbimg` extra carries the image URLs, and the pager makes one page for each URL.
		Intent i = new Intent().putExtra("hbimg", urls);
		GalleryShowImageActivity g = Robolectric.buildActivity(GalleryShowImageActivity.class, i).setup().get();
		ViewPager pager = g.findViewById(R.id.gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void webViewShowsTitleAndLoadsUrl() {
		// The `name` extra becomes the title and the `url` extra is loaded into the web view.
		Intent i = new Intent().putExtra("name", "合伙人简介").putExtra("url", server.baseUrl() + "x.html");
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("合伙人简介", ((TextView) w.findViewById(R.id.webview_title)).getText().toString());
		assertEquals(server.baseUrl() + "x.html", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
