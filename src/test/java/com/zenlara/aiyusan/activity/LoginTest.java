/*
 * Drives the sign-in screens against the test server: phone registration with a picture captcha
 * and an SMS code, phone and password login, WeChat and Alipay login, phone verification after
 * them, password reset and the deposit payment. Helpers type into fields, click and wait for a
 * toast, read back the captcha and SMS codes the server stored, and follow the next started
 * activity. Each test checks the toasts, what UserUtil keeps for the user and which screen comes
 * next.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;

public class LoginTest extends AppTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the toast it should bring. */
	static void clickToast(Activity a, int id, String toast) {
		// Clearing earlier toasts first keeps a toast left by a previous step from satisfying this
		// wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		untilToast(toast);
	}

	/** Types the captcha the stand-in drew for the screen's guid, once the screen has loaded the image. */
	static void typeCaptcha(Activity a, String guid) throws Exception {
		// Waits for both the server's captcha row for this guid and the image on screen, since the
		// code typed is read back from that row.
		until(() -> server.find("captcha", "guid", guid) != null
				&& ((ImageView) a.findViewById(R.id.activity_register_getimgcode)).getDrawable() != null);
		type(a, R.id.activity_register_imgcode, server.find("captcha", "guid", guid).getString("code"));
	}

	/** Asks the screen for an SMS code and types the one the stand-in sent. */
	static void typeSmsCode(Activity a, String phone, String guid) throws Exception {
		// Phone, then captcha, then the send-code click; the sms row for the phone is read only
		// after that click, and its code is typed in.
		type(a, R.id.activity_register_phone, phone);
		typeCaptcha(a, guid);
		clickToast(a, R.id.activity_register_getcode, "验证码已发送，请留意您手机短信");
		type(a, R.id.activity_register_vercode, server.find("sms", "phone", phone).getString("code"));
	}

	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Checks which screen was started before building it, so a wrong route fails here on the
		// class names rather than later on a missing view.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	static JSONObject user(String phone, String pwd, int pledge) throws Exception {
		// pledgemoney follows pledge: 1 gives 30, 0 gives 0; isworker "否" marks an ordinary user.
		return server.insert("user", new JSONObject().put("phone", phone).put("phonepwd", pwd).put("username", "u" + phone)
				.put("pledge", pledge).put("pledgemoney", pledge * 30).put("balance", 0.0).put("isworker", "否"));
	}

	@Test
	public void registerByPhoneThenLogsInAndIsSentToDeposit() throws Exception {
		LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
		login.findViewById(R.id.act_login2_register).performClick();
		// Register is started for a result; the result code and intent it finishes with are handed
		// back to login below, which then opens the phone login screen.
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, req.intent).setup().get();
		typeSmsCode(reg, "19900030001", reg.guid);
		type(reg, R.id.activity_register_name, "小雨");
		type(reg, R.id.activity_register_password, "pw0001");
		clickToast(reg, R.id.activity_register_btn, "注册成功");
		assertTrue(reg.isFinishing());
		shadowOf(login).receiveResult(req.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		LoginPhoneActivity phone = next(login, LoginPhoneActivity.class);
		// The phone login screen is expected to finish by itself after storing the new user's id,
		// name and worker flag, and to lead to the deposit screen.
		until(phone::isFinishing);
		JSONObject u = server.find("user", "phone", "19900030001");
		assertEquals(u.getInt("id"), UserUtil.getid(phone));
		assertEquals("小雨", UserUtil.getname(phone));
		assertEquals("否", UserUtil.getisworker(phone));
		next(phone, AccountPledgeActivity.class);
	}

	@Test
	public void registerRefusesMissingOrWrongInput() throws Exception {
		// Each click shows the first rule the input still breaks, so fields are filled one at a
		// time in the order the screen checks them.
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		clickToast(reg, R.id.activity_register_getcode, "请输入手机号");
		// A seven-digit number is refused as a wrong phone.
		type(reg, R.id.activity_register_phone, "1990003");
		clickToast(reg, R.id.activity_register_getcode, "请输入正确的手机号码");
		type(reg, R.id.activity_register_phone, "19900030002");
		clickToast(reg, R.id.activity_register_getcode, "请输入图形验证码");
		typeCaptcha(reg, reg.guid);
		// A wrong captcha is refused by the send-code button.
		type(reg, R.id.activity_register_imgcode, "0000");
		clickToast(reg, R.id.activity_register_getcode, "图形验证码错误");
		clickToast(reg, R.id.activity_register_btn, "请输入昵称");
		type(reg, R.id.activity_register_name, "小雨");
		clickToast(reg, R.id.activity_register_btn, "请输入验证码");
		type(reg, R.id.activity_register_vercode, "12345");
		clickToast(reg, R.id.activity_register_btn, "请输入密码");
		type(reg, R.id.activity_register_password, "pw");
		// With name, code and password filled, the code 12345 was never sent, so it fails and no
		// user is created.
		clickToast(reg, R.id.activity_register_btn, "验证码错误");
		assertNull(server.find("user", "phone", "19900030002"));
		// With no active network the register button must stop at the network toast.
		shadowOf(reg.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		clickToast(reg, R.id.activity_register_btn, "请检查您的网络");
	}

	@Test
	public void phoneLoginChecksInputAndPassword() throws Exception {
		JSONObject u = user("19900030003", "pw0003", 1);
		LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
		login.findViewById(R.id.act_login2_login).performClick();
		LoginPhoneActivity a = next(login, LoginPhoneActivity.class);
		clickToast(a, R.id.activity_register_btn, "请输入手机号");
		// Eleven digits, but starting with 2, still counts as a wrong number.
		type(a, R.id.activity_register_phone, "29900030003");
		clickToast(a, R.id.activity_register_btn, "请输入正确的手机号码");
		type(a, R.id.activity_register_phone, "19900030003");
		clickToast(a, R.id.activity_register_btn, "请输入密码");
		type(a, R.id.activity_register_password, "wrong");
		clickToast(a, R.id.activity_register_btn, "手机号或密码错误");
		// A wrong password leaves the stored user id at 0.
		assertEquals(0, UserUtil.getid(a));
		type(a, R.id.activity_register_password, "pw0003");
		a.findViewById(R.id.activity_register_btn).performClick();
		until(a::isFinishing);
		assertEquals(u.getInt("id"), UserUtil.getid(a));
		assertEquals("19900030003", UserUtil.getphone(a));
		assertEquals(1, UserUtil.getpledge(a));
		// Success finishes both the phone screen and the login screen behind it; with a deposit
		// paid (pledge 1) nothing new is started.
		assertTrue(login.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void thirdPartyLoginStoresUserAndAsksForDeposit() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// The first click unchecks the agreement box, so WeChat login is refused with a toast; the
		// second click checks it again.
		a.findViewById(R.id.icon_agreement).performClick();
		clickToast(a, R.id.act_login_wx, "请阅读并勾选下方的《用户协议》");
		a.findViewById(R.id.icon_agreement).performClick();
		a.findViewById(R.id.act_login_wx).performClick();
		until(a::isFinishing);
		// WeChat login stores the server's user id and openid, login type "wx" and an empty phone.
		JSONObject u = server.find("user", "id", UserUtil.getid(a));
		assertEquals(UserUtil.getopenid(a), u.getString("openid"));
		assertEquals("wx", UserUtil.getlogintype(a));
		assertEquals("", UserUtil.getphone(a));
		next(a, AccountPledgeActivity.class);

		LoginActivity2 b = Robolectric.setupActivity(LoginActivity2.class);
		// Alipay login from the second login screen leads to phone verification instead.
		b.findViewById(R.id.act_login_alipay).performClick();
		until(b::isFinishing);
		assertEquals("alipay", UserUtil.getlogintype(b));
		next(b, VerifyPhoneActivity.class);
	}

	/** Serves `name` with the user's phone as JSON null; returns the route it replaced. */
	static Backend.Route nullPhone(String name) throws Exception {
		// Keeps the real route and installs a wrapper that calls it and sets user.phone in its
		// answer to JSON null.
		Backend.Route real = server.route(name);
		server.on(name, p -> {
			JSONObject r = (JSONObject) real.handle(p);
			r.getJSONObject("user").put("phone", JSONObject.NULL);
			return r;
		});
		return real;
	}

	@Test
	public void aNullPhoneIsStoredAsNoPhone() throws Exception {
		// Both the login and the user-info routes are wrapped; finally puts the real ones back so
		// later tests get normal answers.
		Backend.Route login = nullPhone("LoginFromApp.action"), info = nullPhone("GetuserinfoFromApp.action");
		try {
			LoginActivity2 b = Robolectric.setupActivity(LoginActivity2.class);
			b.findViewById(R.id.act_login_wx).performClick();
			until(b::isFinishing);
			next(b, VerifyPhoneActivity.class);
			LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
			a.findViewById(R.id.act_login_wx).performClick();
			until(a::isFinishing);
			// A JSON null phone must be stored as an empty string.
			assertEquals("", UserUtil.getphone(a));
			// The wallet screen loads the user's info through the wrapped route, which must turn
			// the planted "x" back into "".
			UserUtil.setphone(a, "x");
			Robolectric.setupActivity(MyWalletActivity.class);
			until(() -> "".equals(UserUtil.getphone(a)));
		} finally {
			server.on("LoginFromApp.action", login);
			server.on("GetuserinfoFromApp.action", info);
		}
	}

	@Test
	public void verifyPhoneAfterThirdPartyLogin() throws Exception {
		LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
		login.findViewById(R.id.act_login_wx).performClick();
		until(login::isFinishing);
		VerifyPhoneActivity v = next(login, VerifyPhoneActivity.class);
		typeSmsCode(v, "19900030005", v.guid);
		String code = ((EditText) v.findViewById(R.id.activity_register_vercode)).getText().toString();
		// Picks a code that surely differs from the real one: if the SMS code is 000000 it types
		// 111111, otherwise 000000.
		type(v, R.id.activity_register_vercode, code.equals("000000") ? "111111" : "000000");
		clickToast(v, R.id.activity_register_btn, "验证码错误");
		type(v, R.id.activity_register_vercode, code);
		v.findViewById(R.id.activity_register_btn).performClick();
		until(v::isFinishing);
		// The verified phone is written both to the user's server row and to UserUtil.
		assertEquals("19900030005", server.find("user", "id", UserUtil.getid(v)).getString("phone"));
		assertEquals("19900030005", UserUtil.getphone(v));
		next(v, AccountPledgeActivity.class);

		// Once the phone is known, another WeChat login skips verification and goes to the deposit
		// screen.
		LoginActivity2 again = Robolectric.setupActivity(LoginActivity2.class);
		again.findViewById(R.id.act_login_wx).performClick();
		until(again::isFinishing);
		next(again, AccountPledgeActivity.class);
	}

	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		user("19900030006", "old006", 1);
		LoginPhoneActivity login = Robolectric.setupActivity(LoginPhoneActivity.class);
		login.findViewById(R.id.activity_loginphone_forgetpwd).performClick();
		ForgetPwdActivity f = next(login, ForgetPwdActivity.class);
		typeSmsCode(f, "19900030006", f.guid);
		type(f, R.id.activity_register_password, "new006");
		// The new password alone is not enough: the repeat must be filled and match, so new007 is
		// refused before new006 succeeds.
		clickToast(f, R.id.activity_register_btn, "请重复输入密码");
		type(f, R.id.activity_register_password2, "new007");
		clickToast(f, R.id.activity_register_btn, "两次密码不一致");
		type(f, R.id.activity_register_password2, "new006");
		clickToast(f, R.id.activity_register_btn, "密码修改成功");
		assertTrue(f.isFinishing());
		// The login screen behind the reset is still open and logs in with the new password.
		type(login, R.id.activity_register_phone, "19900030006");
		type(login, R.id.activity_register_password, "new006");
		login.findViewById(R.id.activity_register_btn).performClick();
		until(login::isFinishing);
	}

	@Test
	public void depositStaysUnpaidUntilWeChatReportsPaid() throws Exception {
		AccountPledgeActivity p = Robolectric.setupActivity(AccountPledgeActivity.class);
		// With user id 0 the pay click fails with a toast and no order is stored for that id.
		clickToast(p, R.id.act_accountpledge_pay, "加载失败,请稍后再试");
		assertNull(server.find("payorder", "userid", "0"));

		// pledge 0 gives a user without a deposit; the login screen is opened so the test can see
		// it closed after payment.
		int id = user("19900030007", "pw0007", 0).getInt("id");
		UserUtil.setid(p, id);
		LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
		// the order is stored, then WeChat (not reachable here) never reports it paid
		p.findViewById(R.id.act_accountpledge_pay).performClick();
		until(() -> server.find("payorder", "userid", id) != null);
		JSONObject order = server.find("payorder", "userid", id);
		// The order is a deposit order, datatype "1", of 30 paid by WeChat, and its orderid is the
		// one UserUtil keeps.
		assertEquals("1", order.getString("datatype"));
		assertEquals("30", order.getString("money"));
		assertEquals("wx", order.getString("paytype"));
		assertEquals(UserUtil.getpayorderid(p), order.getString("orderid"));
		// Without a payment report the deposit screen stays open and starts nothing.
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());

		WXPayEntryActivity w = Robolectric.setupActivity(WXPayEntryActivity.class);
		PayResp paid = new PayResp();
		// errCode 0 is WeChat's success code; the pay result screen then opens
		// CanUseUmbrellaActivity.
		paid.errCode = 0;
		w.onResp(paid);
		CanUseUmbrellaActivity ok = next(w, CanUseUmbrellaActivity.class);
		ok.findViewById(R.id.act_canuseumbrella_ok).performClick();
		// Confirming there must close both the login screen and the deposit screen.
		until(() -> login.isFinishing() && p.isFinishing());
	}
}
