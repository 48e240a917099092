// Back-end stand-in: the URLs of the wallet screens (see Backend): the user's figures and WeChat binding,
// withdrawals, deposit refunds, umbrella use records, messages and the update check. Besides the shared
// "user" table it keeps "withdraw", "refund" (state 1 = refunded, 0 = applied, waiting), "userecord" (uid,
// umbrellaid, starttime; endtime, money, paytype once returned), "message" (uid, title, msg, state,
// addtime) and "appversion" (vercode, downloadurl, content: the last row is the version offered; while it is
// empty the stand-in answers version 1, the manifest's).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class WalletRoutes {
	static void register(Backend b) {
		b.on("GetuserinfoFromApp.action", p -> {
			JSONObject u = b.find("user", "id", p.get("userid"));
			if (u == null) {
				return new JSONObject().put("result", "fail");
			}
			JSONObject user = new JSONObject().put("balance", u.optDouble("balance", 0));
			for (String k : new String[] { "phone", "accesstoken", "iconurl", "city", "username", "province", "gender",
					"openid", "logintype", "lastlogintime" }) {
				user.put(k, u.optString(k));
			}
			for (String k : new String[] { "id", "pledge", "pledgemoney", "diamond" }) {
				user.put(k, u.optInt(k));
			}
			return new JSONObject().put("result", "success").put("user", user);
		});
		b.on("updateUserwxInfo.action", p -> {
			JSONObject u = b.find("user", "id", p.get("userid"));
			if (u != null) {
				for (String k : new String[] { "accesstoken", "iconurl", "city", "username", "province", "gender", "openid",
						"unionid" }) {
					u.put(k, p.get(k));
				}
			}
			return new JSONObject().put("result", u != null);
		});
		// Deposit refund: 1 already applied, 2 an umbrella still out, 3 deposit under 30 (top it up first),
		// 4 refunded, 5 no such user.
		b.on("wxRefund.action", p -> {
			JSONObject u = b.find("user", "id", p.get("userid"));
			if (u == null) {
				return new JSONObject().put("result", 5);
			}
			int uid = u.getInt("id");
			for (JSONObject r : b.where("refund", "uid", uid)) {
				if (r.optInt("state") == 0) {
					return new JSONObject().put("result", 1);
				}
			}
			for (JSONObject r : b.where("userecord", "uid", uid)) {
				if (!r.has("endtime")) {
					return new JSONObject().put("result", 2);
				}
			}
			int money = u.optInt("pledgemoney");
			if (money < 30) {
				return new JSONObject().put("result", 3).put("pledgemoney", money);
			}
			b.insert("refund", new JSONObject().put("uid", uid).put("state", 1).put("applytime", now()).put("addtime", now())
					.put("phone", u.optString("phone")).put("username", u.optString("username")).put("money", "" + money)
					.put("orderid", orderid()));
			u.put("pledge", 0).put("pledgemoney", 0);
			message(b, uid, "押金退款", "您的押金" + money + "元已原路退回至微信零钱");
			return new JSONObject().put("result", 4);
		});
		// Withdrawal of the balance to WeChat: type 2 asks the app to authorise WeChat first.
		b.on("enchashment.action", p -> {
			String wxid = p.get("wxid");
			JSONObject u = b.find("user", "id", p.get("userid"));
			if (wxid == null || wxid.length() < 8 || wxid.equals("null")) {
				return new JSONObject().put("type", 2).put("result", false).put("msg", "请先授权微信");
			}
			double money = Double.parseDouble(p.get("money"));
			if (u == null || money > u.optDouble("balance", 0)) {
				return new JSONObject().put("type", 1).put("result", false).put("msg", "余额不足");
			}
			u.put("balance", Math.round((u.optDouble("balance", 0) - money) * 100) / 100.0);
			b.insert("withdraw", new JSONObject().put("uid", u.getInt("id")).put("addtime", now()).put("phone", u.optString("phone"))
					.put("wxid", wxid).put("money", p.get("money")).put("state", "0").put("orderid", orderid()));
			message(b, u.getInt("id"), "提现申请", "您申请提现" + p.get("money") + "元至微信零钱");
			return new JSONObject().put("type", 1).put("result", true).put("msg", "申请提现成功");
		});
		b.on("getWithdrawCash.action", p -> new JSONObject().put("wc",
				page(b.where("withdraw", "phone", p.get("phone")), p.get("page"), p.get("rows"))));
		b.on("getUserRefundRecord.action", p -> new JSONObject().put("rows",
				page(b.where("refund", "uid", p.get("userid")), p.get("page"), p.get("rows"))));
		b.on("getallUserUmbrellaRecordByUserIdForAPP.action", p -> new JSONObject().put("rows",
				page(b.where("userecord", "uid", p.get("userid")), p.get("page"), p.get("rows"))));
		b.on("findAllMsg.action", p -> {
			int offset = Integer.parseInt(p.get("offset"));
			return new JSONObject().put("rows", slice(b.where("message", "uid", p.get("id")), offset, Integer.parseInt(p.get("limit"))));
		});
		b.on("androidcheckupadte.action", p -> {
			List<JSONObject> v = b.table("appversion");
			return new JSONObject().put("update", v.isEmpty()
					? new JSONObject().put("vercode", 1).put("downloadurl", "").put("content", "") : v.get(v.size() - 1));
		});
	}

	/** Page `page` (from 1) of `rows` rows, newest first. */
	private static JSONArray page(List<JSONObject> all, String page, String rows) {
		int n = Integer.parseInt(rows);
		return slice(all, (Integer.parseInt(page) - 1) * n, n);
	}

	/** `count` rows from `from`, newest first. */
	private static JSONArray slice(List<JSONObject> all, int from, int count) {
		List<JSONObject> l = new ArrayList<JSONObject>(all);
		Collections.reverse(l);
		JSONArray a = new JSONArray();
		for (int i = from; i < l.size() && i < from + count; i++) {
			a.put(l.get(i));
		}
		return a;
	}

	private static void message(Backend b, int uid, String title, String msg) throws Exception {
		b.insert("message", new JSONObject().put("uid", uid).put("title", title).put("msg", msg).put("state", 0).put("addtime", now()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String orderid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
	}
}
