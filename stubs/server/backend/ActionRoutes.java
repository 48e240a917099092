// Back-end stand-in: the URLs of the action screens (see Backend): lucky actions (draws) and their goods,
// diamonds, the lucky mall, seller and buyer orders. There is no audit console: a published or edited action
// passes audit at once (state 1); a test may set another state on the row. 1 diamond is worth 1 yuan. A draw
// takes place when the joined count reaches `number` (= the price in diamonds). WeChat's server is not
// reachable, so an order made for WeChat stays unpaid until the app reports the payment (appCallback,
// updateDbRecord), which only happens when the WeChat result screen is fed a paid result.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

class ActionRoutes {
	static void register(final Backend b) {
		b.on("launchActivity.action", p -> {
			if (b.find("user", "id", p.get("id")) == null) {
				return result(false, "用户不存在");
			}
			JSONObject a = new JSONObject().put("uid", num(p, "id")).put("state", 1).put("isopen", 1).put("winid", 0)
					.put("wintime", "").put("isget", 0).put("gettime", "").put("sellsum", 0).put("usernumber", 0)
					.put("addtime", now());
			b.insert("action", fill(a, p));
			return result(true, "发布成功");
		});
		b.on("updateActivityContent.action", p -> {
			JSONObject a = b.find("action", "id", p.get("id"));
			if (a == null) {
				return result(false, "活动不存在");
			}
			fill(a, p).put("state", 1);
			return result(true, "提交成功");
		});
		b.on("getActivityRecordBySaleScope.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : newest(b.table("action"))) {
				String scope = a.getString("salescope");
				if (a.getInt("state") == 1 && a.getInt("isopen") == 1 && a.getInt("winid") == 0
						&& (scope.equals(p.get("salescope")) || scope.equals("全国"))
						&& a.getString("name").contains(p.getOrDefault("searchkey", ""))) {
					out.add(a);
				}
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("getActivityRecordluckmall.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : newest(b.table("action"))) {
				if (a.getInt("winid") != 0) {
					JSONObject order = b.find("luckorder", "activityid", a.getInt("id"));
					JSONObject w = user(b, a.get("winid")).put("activityid", a.getInt("id")).put("wintime", a.getString("wintime"))
							.put("joinsum", order.getInt("joinsum")).put("confirmcomment", order.getString("confirmcomment"));
					out.add(copy(a).put("allwinuser", new JSONArray().put(w)));
				}
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("getActivityDesc.action", p -> {
			JSONObject found = b.find("action", "id", p.get("aid"));
			if (found == null) {
				return result(false, "活动不存在");
			}
			JSONObject a = copy(found);
			JSONArray users = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (JSONObject j : newest(b.where("joinrecord", "aid", a.getInt("id")))) {
				if (!seen.contains(j.getString("uid"))) {
					seen.add(j.getString("uid"));
					users.put(user(b, j.get("uid")));
				}
			}
			a.put("user", users);
			if (a.getInt("winid") != 0) {
				a.put("winuser", user(b, a.get("winid")).put("joinsum", joinsum(b, a.getInt("id"), a.get("winid"))));
			}
			a.put("dbstore", store(b, a.get("uid")));
			JSONArray buyers = new JSONArray();
			for (JSONObject o : newest(b.where("goodsorder", "activityid", a.getInt("id")))) {
				if (o.getInt("state") > 0) {
					buyers.put(user(b, o.get("uid")).put("buycount", o.getInt("buycount")).put("addtime", o.getString("addtime"))
							.put("receivecomment", o.getString("receivecomment")));
				}
			}
			return new JSONObject().put("activity", a.put("allbuyuserinfo", buyers));
		});
		b.on("joinActivity.action", p -> {
			JSONObject a = b.find("action", "id", p.get("aid"));
			JSONObject u = b.find("user", "id", p.get("uid"));
			int count = Integer.parseInt(p.get("diamond"));
			if (a == null || u == null || a.getInt("winid") != 0) {
				return result(false, "活动已结束");
			}
			if (count <= 0 || count > a.getInt("number") - a.getInt("usernumber")) {
				return result(false, "参与人次超出剩余人次");
			}
			if (u.optInt("diamond") < count) {
				return result(false, "钻石不足，请先充值");
			}
			u.put("diamond", u.optInt("diamond") - count);
			b.insert("joinrecord", new JSONObject().put("aid", a.getInt("id")).put("uid", u.getInt("id")).put("joinsum", count)
					.put("addtime", now()));
			a.put("usernumber", a.getInt("usernumber") + count);
			if (a.getInt("usernumber") == a.getInt("number")) {
				draw(b, a);
			}
			return result(true, "参与成功");
		});
		b.on("getJoinRecord.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject j : newest(b.where("joinrecord", "aid", p.get("aid")))) {
				out.add(user(b, j.get("uid")).put("joinsum", j.getInt("joinsum")).put("addtime", j.getString("addtime")));
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("getMyJoinRecord.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			List<Object> seen = new ArrayList<Object>();
			for (JSONObject j : newest(b.where("joinrecord", "uid", p.get("id")))) {
				if (!seen.contains(j.get("aid"))) {
					seen.add(j.get("aid"));
					JSONObject a = b.find("action", "id", j.get("aid"));
					out.add(copy(a).put("aid", a.getInt("id")).put("addtime", j.getString("addtime")).put("dbstore", store(b, a.get("uid"))));
				}
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("receiveReward.action", p -> {
			JSONObject a = b.find("action", "id", p.get("id"));
			if (a == null || a.getInt("winid") == 0 || a.getInt("isget") == 1) {
				return result(false, "兑换失败");
			}
			a.put("isget", 1).put("gettime", now());
			return result(true, "兑换成功");
		});
		b.on("getMyActivity.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : newest(b.where("action", "uid", p.get("id")))) {
				JSONObject row = copy(a).put("aid", a.getInt("id"));
				row.put("usermsg", a.getInt("winid") == 0 ? JSONObject.NULL : user(b, a.get("winid")));
				out.add(row);
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("updateActivity2.action", p -> {
			JSONObject a = b.find("action", "id", p.get("id"));
			if (a == null) {
				return new JSONObject().put("code", false);
			}
			a.put("isopen", num(p, "state"));
			return new JSONObject().put("code", true);
		});
		b.on("rechargeDiamondByBalance.action", p -> {
			JSONObject u = b.find("user", "id", p.get("id"));
			int diamond = num(p, "diamond");
			if (u == null) {
				return result(false, "用户不存在");
			}
			JSONObject order = new JSONObject().put("orderid", p.get("orderid")).put("uid", u.getInt("id")).put("diamond", diamond)
					.put("type", num(p, "type")).put("paid", 0);
			if (num(p, "type") == 1) {
				b.insert("diamondorder", order);
				return result(true, "订单已生成");
			}
			if (u.optDouble("balance", 0) < diamond) {
				return result(false, "余额不足");
			}
			u.put("balance", u.optDouble("balance", 0) - diamond).put("diamond", u.optInt("diamond") + diamond);
			b.insert("diamondorder", order.put("paid", 1));
			return result(true, "充值成功");
		});
		b.on("updateDbRecord.action", p -> {
			JSONObject order = b.find("diamondorder", "orderid", p.get("orderid"));
			if (order == null || order.getInt("paid") == 1) {
				return result(false, "订单不存在");
			}
			JSONObject u = b.find("user", "id", order.get("uid"));
			u.put("diamond", u.optInt("diamond") + order.getInt("diamond"));
			order.put("paid", 1);
			return result(true, "充值成功");
		});
		b.on("buyActivityGoods.action", p -> {
			JSONObject a = b.find("action", "id", p.get("aid"));
			if (a == null || num(p, "buycount") > left(a)) {
				return new JSONObject().put("success", false);
			}
			JSONObject o = b.insert("goodsorder", order(p, 0).put("orderid", "LM" + System.nanoTime()));
			return new JSONObject().put("success", true).put("orderid", o.getString("orderid"));
		});
		b.on("appCallback.action", p -> {
			JSONObject o = b.find("goodsorder", "orderid", p.get("orderid"));
			if (o == null || o.getInt("state") != 0) {
				return new JSONObject().put("success", false).put("msg", "订单不存在");
			}
			paid(b, o);
			return new JSONObject().put("success", true);
		});
		b.on("buyActivityGoodsDiamond.action", p -> {
			JSONObject a = b.find("action", "id", p.get("aid"));
			JSONObject u = b.find("user", "id", p.get("uid"));
			int pay = num(p, "paydiamond");
			if (a == null || u == null || num(p, "buycount") > left(a)) {
				return new JSONObject().put("status", 2).put("msg", "库存不足");
			}
			if (u.optInt("diamond") < pay) {
				return new JSONObject().put("status", 1).put("msg", "钻石不足，请先充值");
			}
			u.put("diamond", u.optInt("diamond") - pay);
			paid(b, b.insert("goodsorder", order(p, 0).put("orderid", "LMZ" + System.nanoTime())));
			return new JSONObject().put("status", 0).put("msg", "购买成功");
		});
		b.on("getOrderRecord.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : newest(b.table("goodsorder"))) {
				JSONObject a = b.find("action", "id", o.get("activityid"));
				boolean mine = "1".equals(p.get("type")) ? a.get("uid").toString().equals(p.get("uid")) : o.get("uid").toString().equals(p.get("uid"));
				if (mine && o.getInt("state") > 0) {
					out.add(copy(o).put("name", a.getString("name")).put("imgs", a.getJSONArray("imglist")));
				}
			}
			return new JSONObject().put("data", page(out, p));
		});
		b.on("confirmGoods.action", p -> {
			JSONObject o = b.find("goodsorder", "id", p.get("id"));
			if (o != null && "2".equals(p.get("type")) && o.getInt("state") == 1) {
				o.put("state", 2).put("expresscompany", p.get("expresscompany")).put("expressno", p.get("expressno")).put("sendtime", now());
			} else if (o != null && "3".equals(p.get("type")) && o.getInt("state") == 2) {
				o.put("state", 3).put("receivecomment", p.get("receivecomment")).put("receivetime", now());
			} else {
				return new JSONObject().put("success", false);
			}
			return new JSONObject().put("success", true);
		});
		b.on("luckuser.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : newest(b.table("luckorder"))) {
				JSONObject a = b.find("action", "id", o.get("activityid"));
				if (a.get("uid").toString().equals(p.get("uid"))) {
					JSONObject u = user(b, o.get("uid"));
					out.add(luck(a, o).put("winid", a.getInt("winid")).put("phone", u.getString("phone"))
							.put("iconurl", u.getString("iconurl")).put("username", u.getString("username")));
				}
			}
			return new JSONObject().put("data", page(out, p));
		});
		b.on("luckusersend.action", p -> {
			JSONObject o = b.find("luckorder", "id", p.get("id"));
			if (o == null || o.getInt("orderstate") != 1) {
				return result(false, "提交失败");
			}
			o.put("orderstate", 2).put("expresscompany", p.get("expresscompany")).put("expressno", p.get("expressno"));
			return result(true, "提交成功");
		});
		b.on("luckmyorder.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : newest(b.where("luckorder", "uid", p.get("uid")))) {
				out.add(luck(b.find("action", "id", o.get("activityid")), o));
			}
			return new JSONObject().put("data", page(out, p));
		});
		b.on("luckmyorderinputrecinfo.action", p -> {
			JSONObject o = b.find("luckorder", "id", p.get("id"));
			if (o == null || o.getInt("orderstate") != 0) {
				return result(false, "提交失败");
			}
			o.put("orderstate", 1).put("receivename", p.get("receivename")).put("receivephone", p.get("receivephone"))
					.put("receiveaddr", p.get("receiveaddr"));
			return result(true, "提交成功");
		});
		b.on("luckmyorderconfirmreceive.action", p -> {
			JSONObject o = b.find("luckorder", "id", p.get("id"));
			if (o == null || o.getInt("orderstate") != 2) {
				return result(false, "提交失败");
			}
			o.put("orderstate", 3).put("confirmcomment", p.get("confirmcomment"));
			return result(true, "提交成功");
		});
	}

	/** The fields the publish and edit screens send. */
	private static JSONObject fill(JSONObject a, Map<String, String> p) throws Exception {
		JSONArray imgs = new JSONArray();
		for (String url : p.get("imgurl").split(",")) {
			if (!url.isEmpty()) {
				imgs.put(new JSONObject().put("id", imgs.length() + 1).put("aid", a.optInt("id")).put("url", url));
			}
		}
		double money = Double.parseDouble(p.get("money"));
		return a.put("name", p.get("name")).put("money", money).put("type", num(p, "type")).put("rule", p.get("rule"))
				.put("imglist", imgs).put("sum", num(p, "sum")).put("salescope", p.get("salescope")).put("saletype", num(p, "saletype"))
				.put("rebate", p.getOrDefault("rebate", a.optString("rebate", "0"))).put("number", Math.max(1, Math.round(money)));
	}

	/** Picks the winner among the joins, each joined count one chance. */
	private static void draw(Backend b, JSONObject a) throws Exception {
		int n = new Random().nextInt(a.getInt("number"));
		for (JSONObject j : b.where("joinrecord", "aid", a.getInt("id"))) {
			n -= j.getInt("joinsum");
			if (n < 0) {
				a.put("winid", j.getInt("uid")).put("wintime", now());
				b.insert("luckorder", new JSONObject().put("activityid", a.getInt("id")).put("uid", j.getInt("uid"))
						.put("joinsum", joinsum(b, a.getInt("id"), j.get("uid"))).put("orderstate", 0).put("wintime", now())
						.put("expresscompany", "").put("expressno", "").put("receivename", "").put("receivephone", "")
						.put("receiveaddr", "").put("confirmcomment", ""));
				return;
			}
		}
	}

	private static JSONObject luck(JSONObject a, JSONObject o) throws Exception {
		return copy(o).put("name", a.getString("name")).put("imgs", a.getJSONArray("imglist"));
	}

	private static JSONObject order(Map<String, String> p, int state) throws Exception {
		return new JSONObject().put("uid", num(p, "uid")).put("activityid", num(p, "aid")).put("buycount", num(p, "buycount"))
				.put("price", Double.parseDouble(p.get("price"))).put("address", p.get("address")).put("buyername", p.get("buyername"))
				.put("buyerphone", p.get("buyerphone")).put("buyremark", p.get("buyremark")).put("state", state).put("addtime", now())
				.put("sendtime", "").put("receivetime", "").put("expresscompany", "").put("expressno", "").put("receivecomment", "");
	}

	private static void paid(Backend b, JSONObject o) throws Exception {
		o.put("state", 1);
		JSONObject a = b.find("action", "id", o.get("activityid"));
		a.put("sellsum", a.getInt("sellsum") + o.getInt("buycount"));
	}

	/** Units for sale: one unit stays for the draw. */
	private static int left(JSONObject a) throws Exception {
		return a.getInt("sum") - a.getInt("sellsum") - 1;
	}

	private static int joinsum(Backend b, int aid, Object uid) throws Exception {
		int sum = 0;
		for (JSONObject j : b.where("joinrecord", "aid", aid)) {
			sum += j.get("uid").toString().equals(uid.toString()) ? j.getInt("joinsum") : 0;
		}
		return sum;
	}

	private static JSONObject user(Backend b, Object id) throws Exception {
		JSONObject u = b.find("user", "id", id);
		return new JSONObject().put("iconurl", u.optString("iconurl")).put("username", u.optString("username"))
				.put("phone", u.optString("phone"));
	}

	/** The publisher's store, as entered on the store info screen. */
	private static JSONObject store(Backend b, Object uid) throws Exception {
		JSONObject s = b.find("store", "uid", uid);
		return new JSONObject().put("storename", s == null ? "" : s.optString("storename")).put("tel", s == null ? "" : s.optString("tel"))
				.put("addr", s == null ? "" : s.optString("addr"));
	}

	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.reverse(out);
		return out;
	}

	private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(p.getOrDefault("limit", "" + rows.size()));
		return new JSONArray(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())));
	}

	private static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	private static int num(Map<String, String> p, String k) {
		return Integer.parseInt(p.get(k));
	}

	private static JSONObject result(boolean ok, String msg) throws Exception {
		return new JSONObject().put("result", ok).put("msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
