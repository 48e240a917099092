// Back-end stand-in: the URLs of the user screens (see Backend). The captcha of a guid is kept in table
// "captcha" {guid, code}, the SMS code of a phone in table "sms" {phone, code}; both are printed to System.out
// (the SMS stands in for a text message). Deposit and wallet pre-orders go in table "payorder".
package backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

class UserRoutes {
	private static final SecureRandom random = new SecureRandom();

	static void register(final Backend b) {
		b.on("randForApp.action", p -> {
			JSONObject captcha = b.find("captcha", "guid", p.get("guid"));
			if (captcha == null) {
				String code = "";
				for (int i = 0; i < 4; i++) {
					code += "ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31));
				}
				captcha = b.insert("captcha", new JSONObject().put("guid", p.get("guid")).put("code", code));
				System.out.println("captcha for " + p.get("guid") + ": " + code);
			}
			String code = captcha.getString("code");
			System.setProperty("java.awt.headless", "true");
			BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 40);
			g.setColor(new Color(0x1E88E5));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
			g.drawString(code, 12, 30);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return png.toByteArray();
		});
		b.on("newUserGetVerifyCodeForAPP.action", p -> {
			JSONObject captcha = b.find("captcha", "guid", p.get("guid"));
			if (captcha == null || !captcha.getString("code").equalsIgnoreCase(p.get("random"))) {
				return fail("图形验证码错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			JSONObject sms = b.find("sms", "phone", p.get("phone"));
			if (sms == null) {
				sms = b.insert("sms", new JSONObject().put("phone", p.get("phone")));
			}
			sms.put("code", code);
			System.out.println("SMS code for " + p.get("phone") + ": " + code);
			return new JSONObject().put("result", true);
		});
		b.on("UserRegisterByPhoneForAPP.action", p -> {
			if (!smsOk(b, p)) {
				return fail("验证码错误");
			}
			if (b.find("user", "phone", p.get("phone")) != null) {
				return fail("该手机号已注册");
			}
			JSONObject u = newUser(b, "phone");
			u.put("phone", p.get("phone")).put("phonepwd", p.get("phonepwd")).put("username", p.get("username"));
			return new JSONObject().put("result", true).put("msg", "注册成功");
		});
		b.on("LoginByPhoneForAPP.action", p -> {
			JSONObject u = b.find("user", "phone", p.get("phone"));
			if (u == null || !u.optString("phonepwd").equals(p.get("phonepwd"))) {
				return new JSONObject().put("loginsuccess", "fail").put("msg", "手机号或密码错误");
			}
			u.put("lastlogintime", now());
			return new JSONObject().put("loginsuccess", "success").put("msg", "登录成功").put("user", reply(u));
		});
		b.on("UserFindPwdByPhoneForAPP.action", p -> {
			if (!smsOk(b, p)) {
				return fail("验证码错误");
			}
			JSONObject u = b.find("user", "phone", p.get("phone"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			u.put("phonepwd", p.get("phonepwd"));
			return new JSONObject().put("result", true).put("msg", "密码修改成功");
		});
		b.on("LoginFromApp.action", p -> {
			JSONObject u = b.find("user", "openid", p.get("openid"));
			if (u == null) {
				u = newUser(b, p.get("logintype"));
				for (String k : new String[] { "openid", "username", "iconurl", "gender", "city", "province" }) {
					u.put(k, p.get(k) == null ? "" : p.get(k));
				}
			}
			u.put("accesstoken", p.get("accesstoken")).put("lastlogintime", now());
			return new JSONObject().put("user", reply(u));
		});
		b.on("ChangeUserPhoneByCodeFormAPP.action", p -> {
			if (!smsOk(b, p)) {
				return fail("验证码错误");
			}
			JSONObject owner = b.find("user", "phone", p.get("phone"));
			if (owner != null && !String.valueOf(owner.get("id")).equals(p.get("userid"))) {
				return fail("该手机号已被绑定");
			}
			JSONObject u = b.find("user", "id", p.get("userid"));
			if (u == null) {
				return fail("用户不存在");
			}
			u.put("phone", p.get("phone"));
			return new JSONObject().put("result", true);
		});
		b.on("UserPayPre.action", p -> {
			if (b.find("user", "id", p.get("userid")) == null) {
				return new JSONObject().put("result", false);
			}
			JSONObject order = new JSONObject();
			for (String k : new String[] { "userid", "datatype", "money", "paytype", "orderid" }) {
				order.put(k, p.get(k));
			}
			b.insert("payorder", order.put("state", 0));
			return new JSONObject().put("result", true);
		});
	}

	/** Whether vercode is the SMS code last sent to phone; a matching code is used up. */
	private static boolean smsOk(Backend b, java.util.Map<String, String> p) {
		JSONObject row = b.find("sms", "phone", p.get("phone"));
		if (row == null || !row.optString("code").equals(p.get("vercode"))) {
			return false;
		}
		b.table("sms").remove(row);
		return true;
	}

	private static JSONObject newUser(Backend b, String logintype) throws Exception {
		JSONObject u = new JSONObject();
		for (String k : new String[] { "phone", "phonepwd", "username", "iconurl", "gender", "city", "province",
				"accesstoken", "openid", "signature" }) {
			u.put(k, "");
		}
		u.put("logintype", logintype).put("pledge", 0).put("pledgemoney", 0).put("balance", 0.0).put("diamond", 0)
				.put("isworker", "否").put("areaid", 0).put("lastlogintime", now());
		return b.insert("user", u);
	}

	/** The user as the login screens read it, "" for a missing text. */
	private static JSONObject reply(JSONObject u) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "phone", "accesstoken", "iconurl", "city", "username", "province", "gender",
				"openid", "logintype", "lastlogintime", "isworker" }) {
			r.put(k, u.optString(k, ""));
		}
		return r.put("id", u.getInt("id")).put("pledge", u.optInt("pledge")).put("pledgemoney", u.optInt("pledgemoney"))
				.put("balance", u.optDouble("balance", 0));
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("result", false).put("msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
