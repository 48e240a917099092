/*
 * Checks the business cooperation menu and its submit form. form opens the menu, clicks one entry,
 * starts the form from the intent that click fired, and fills the four fields. Each kind is then
 * submitted and its saved row checked by phone. The fifth entry opens the city partner screen
 * instead. Each blank field has its own toast, and a second application for the same phone and
 * kind is refused.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BusinessCooperationTest extends AppTest {
	/** Opens the form from the menu entry and fills it in. */
	private BusinessSubmitActivity form(int entry, String name, String phone, String city, String desc) {
		BusinessCooperationActivity menu = Robolectric.setupActivity(BusinessCooperationActivity.class);
		menu.findViewById(entry).performClick();
		// The form is built from the intent the entry fired, which carries its kind; the shown
		// title depends on it.
		Intent next = shadowOf(menu).getNextStartedActivity();
		BusinessSubmitActivity a = Robolectric.buildActivity(BusinessSubmitActivity.class, next).setup().get();
		((EditText) a.findViewById(R.id.name_et)).setText(name);
		((EditText) a.findViewById(R.id.phone_et)).setText(phone);
		((EditText) a.findViewById(R.id.city_et)).setText(city);
		((EditText) a.findViewById(R.id.desc_et)).setText(desc);
		return a;
	}

	@Test
	public void eachKindOfCooperationIsSubmittedToItsOwnUrl() throws Exception {
		// Entries and kinds line up by index. Each pass uses its own phone, 13900000000 to
		// 13900000003, so find returns that pass's row.
		int[] entries = { R.id.act_business_adservice, R.id.act_business_adagency, R.id.act_business_citypartner, R.id.act_business_applyinstall };
		String[] kinds = { "广告投放", "广告代理", "公益合伙人", "申请安装" };
		for (int i = 0; i < entries.length; i++) {
			String phone = "1390000000" + i;
			BusinessSubmitActivity a = form(entries[i], "张三", phone, "赣州", "想合作");
			assertEquals(kinds[i], ((TextView) a.findViewById(R.id.title)).getText().toString());
			a.findViewById(R.id.sumbit_btn).performClick();
			// The form closes itself after a successful submit, so the toast is read only then.
			until(a::isFinishing);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			JSONObject row = server.find("bizsubmit", "phone", phone);
			assertEquals(kinds[i], row.getString("kind"));
			assertEquals("赣州", row.getString("city"));
			assertEquals("想合作", row.getString("desc"));
		}
		BusinessCooperationActivity menu = Robolectric.setupActivity(BusinessCooperationActivity.class);
		// This entry opens the city partner screen directly rather than the form.
		menu.findViewById(R.id.act_business_buypartner).performClick();
		assertEquals(CityPartnerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formChecksEachFieldAndReportsARefusal() throws Exception {
		// Each case blanks one field, in form order, and expects that field's toast.
		String[][] cases = { { "", "13911112222", "赣州", "x", "请输入您的姓名" }, { "李四", "", "赣州", "x", "请输入您的联系电话" },
				{ "李四", "13911112222", "", "x", "请输入您的所在城市" }, { "李四", "13911112222", "赣州", "", "请输入合作意向描述" } };
		for (String[] c : cases) {
			BusinessSubmitActivity a = form(R.id.act_business_adagency, c[0], c[1], c[2], c[3]);
			a.findViewById(R.id.sumbit_btn).performClick();
			untilToast(c[4]);
		}
		// None of the refused forms saved a row.
		assertEquals(null, server.find("bizsubmit", "phone", "13911112222"));
		// the stand-in keeps one pending application per phone and kind: a second one is refused
		BusinessSubmitActivity first = form(R.id.act_business_adagency, "李四", "13911112222", "赣州", "x");
		first.findViewById(R.id.sumbit_btn).performClick();
		until(first::isFinishing);
		BusinessSubmitActivity again = form(R.id.act_business_adagency, "李四", "13911112222", "赣州", "x");
		again.findViewById(R.id.sumbit_btn).performClick();
		untilToast("提交失败,请稍后再试");
		// The refused form stays open.
		assertTrue(!again.isFinishing());
	}
}
