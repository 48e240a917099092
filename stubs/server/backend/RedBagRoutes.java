// Back-end stand-in: the URLs of the redbag screens (see Backend). A red bag is paid from the publisher's
// wallet balance and split at random over its count as it is grabbed; grabbing a bag makes the grabber a
// fan of its publisher; a user may grab DAILY bags a day, one more for each share that day. The store
// data a merchant sends waits for audit (state 0; an admin sets 1 = passed or 4 = refused in the table).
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

class RedBagRoutes {
	/** Bags a user may grab a day (before shares). */
	static final int DAILY = 5;
	/** Fans a store needs before it may publish an activity. */
	static final int FANS_FOR_ACTIVITY = 300;
	static final Random random = new Random();

	static void register(Backend b) {
		b.on("giveHb.action", p -> {
			JSONObject user = b.find("user", "id", p.get("id"));
			long cents = Math.round(Double.parseDouble(p.get("money")) * 100);
			int sum = Integer.parseInt(p.get("sum"));
			if (user == null) {
				return reply(false, "用户不存在");
			}
			if (cents < sum) {
				return reply(false, "每个红包至少0.01元");
			}
			if (Math.round(user.optDouble("balance", 0) * 100) < cents) {
				return reply(false, "余额不足，请先充值");
			}
			user.put("balance", (Math.round(user.optDouble("balance", 0) * 100) - cents) / 100.0);
			JSONArray hbimg = new JSONArray();
			for (String u : p.get("imgurl").split(",")) {
				if (!u.isEmpty()) {
					hbimg.put(new JSONObject().put("imgurl", u));
				}
			}
			b.insert("hb", new JSONObject().put("uid", user.getInt("id")).put("title", p.get("title"))
					.put("content", p.get("content")).put("url", opt(p, "url")).put("urlname", opt(p, "urlname"))
					.put("money", cents / 100.0).put("sum", sum).put("leftcents", cents).put("leftsum", sum)
					.put("state", 0).put("type", 0).put("readsum", 0).put("hbimg", hbimg)
					.put("provice", p.get("provice")).put("city", p.get("city")).put("district", p.get("district"))
					.put("addtime", now()));
			return reply(true, "发布成功");
		});
		b.on("giveHbRecord.action", p -> {
			List<JSONObject> bags = new ArrayList<JSONObject>();
			for (JSONObject hb : newest(b.where("hb", "state", p.get("state")))) {
				if (hb.get("provice").equals(p.get("provice")) && hb.get("city").equals(p.get("city"))
						&& hb.get("district").equals(p.get("district"))) {
					bags.add(bag(b, hb));
				}
			}
			return new JSONObject().put("rows", page(bags, p));
		});
		b.on("receiveHb.action", p -> {
			JSONObject hb = b.find("hb", "id", p.get("hid"));
			String uid = p.get("id");
			JSONObject mine = null;
			int today = 0;
			for (JSONObject r : b.where("hbreceive", "uid", uid)) {
				if (r.get("hid").toString().equals(p.get("hid"))) {
					mine = r;
				}
				today += r.getString("receivetime").startsWith(now().substring(0, 10)) ? 1 : 0;
			}
			int shares = 0;
			for (JSONObject s : b.where("hbshare", "uid", uid)) {
				shares += s.getString("addtime").startsWith(now().substring(0, 10)) ? 1 : 0;
			}
			double money = 0;
			int type;
			if (mine != null) {
				type = 4;
				money = mine.getDouble("money");
			} else if (hb.getInt("leftsum") == 0) {
				type = 2;
			} else if (today >= DAILY + shares) {
				type = 3;
			} else {
				type = 1;
				long left = hb.getLong("leftcents");
				int count = hb.getInt("leftsum");
				long cents = count == 1 ? left : Math.min(1 + random.nextInt((int) Math.max(1, 2 * left / count - 1)), left - (count - 1));
				money = cents / 100.0;
				hb.put("leftcents", left - cents).put("leftsum", count - 1).put("state", count == 1 ? 1 : 0);
				b.insert("hbreceive", new JSONObject().put("hid", hb.getInt("id")).put("uid", Integer.parseInt(uid))
						.put("money", money).put("receivetime", now()));
				JSONObject user = b.find("user", "id", uid);
				user.put("balance", (Math.round(user.optDouble("balance", 0) * 100) + cents) / 100.0);
				if (hb.getInt("uid") != user.getInt("id") && follow(b, uid, hb.get("uid")) == null) {
					b.insert("hbfollow", new JSONObject().put("uid", user.getInt("id")).put("fid", hb.getInt("uid")));
				}
			}
			return new JSONObject().put("result", type == 1).put("money", money).put("type", type)
					.put("collecSum", collect(b, uid, p.get("hid")) == null ? 0 : 1)
					.put("rows", receivers(b, p.get("hid")));
		});
		b.on("getReceiveUser.action", p -> {
			JSONArray all = receivers(b, p.get("hid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				list.add(all.getJSONObject(i));
			}
			return new JSONObject().put("sum", all.length()).put("rows", page(list, p));
		});
		b.on("addReadRecord.action", p -> {
			JSONObject hb = b.find("hb", "id", p.get("hid"));
			for (JSONObject r : b.where("hbread", "hid", p.get("hid"))) {
				if (r.get("uid").toString().equals(p.get("uid"))) {
					return new JSONObject().put("result", false);
				}
			}
			b.insert("hbread", new JSONObject().put("hid", hb.getInt("id")).put("uid", Integer.parseInt(p.get("uid"))));
			hb.put("readsum", hb.getInt("readsum") + 1);
			return new JSONObject().put("result", true);
		});
		b.on("addCollection.action", p -> {
			if (collect(b, p.get("uid"), p.get("hid")) != null) {
				return reply(false, "您已收藏");
			}
			b.insert("hbcollect", new JSONObject().put("hid", Integer.parseInt(p.get("hid"))).put("uid", Integer.parseInt(p.get("uid"))));
			return reply(true, "收藏成功");
		});
		b.on("shareHb.action", p -> {
			b.insert("hbshare", new JSONObject().put("hid", Integer.parseInt(p.get("hid"))).put("uid", Integer.parseInt(p.get("id")))
					.put("addtime", now()));
			return reply(true, "分享成功，今日可多抢一个红包");
		});
		b.on("getFollowMsg.action", p -> people(b, p, "uid", "fid"));
		b.on("getFansMsg.action", p -> people(b, p, "fid", "uid"));
		b.on("getCollectionMsg.action", p -> {
			List<JSONObject> bags = new ArrayList<JSONObject>();
			for (JSONObject c : newest(b.where("hbcollect", "uid", p.get("id")))) {
				bags.add(bag(b, b.find("hb", "id", c.get("hid"))));
			}
			return new JSONObject().put("rows", page(bags, p));
		});
		b.on("getUserGiveHbRecord.action", p -> {
			List<JSONObject> bags = new ArrayList<JSONObject>();
			long cents = 0;
			for (JSONObject hb : newest(b.where("hb", "uid", p.get("id")))) {
				bags.add(bag(b, hb));
				cents += Math.round(hb.getDouble("money") * 100);
			}
			return new JSONObject().put("money", cents / 100.0).put("rows", page(bags, p));
		});
		b.on("getHbRecord.action", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			long cents = 0;
			for (JSONObject r : newest(b.where("hbreceive", "uid", p.get("id")))) {
				JSONObject hb = b.find("hb", "id", r.get("hid"));
				rows.add(new JSONObject().put("id", r.getInt("id")).put("hb_id", hb.getInt("id")).put("state", hb.getInt("state"))
						.put("receivetime", r.get("receivetime")).put("money", r.get("money")).put("addtime", r.get("receivetime"))
						.put("hb", bag(b, hb)));
				cents += Math.round(r.getDouble("money") * 100);
			}
			return new JSONObject().put("money", cents / 100.0).put("rows", page(rows, p));
		});
		b.on("getUserHbMsg.action", p -> {
			String id = p.get("id");
			JSONObject user = b.find("user", "id", id);
			JSONArray users = new JSONArray();
			if (user != null) {
				users.put(new JSONObject().put("id", user.getInt("id")).put("username", user.optString("username"))
						.put("iconurl", user.optString("iconurl")).put("signature", user.optString("signature")));
			}
			return new JSONObject().put("collectionsum", b.where("hbcollect", "uid", id).size())
					.put("receivesum", b.where("hbreceive", "uid", id).size()).put("givesum", b.where("hb", "uid", id).size())
					.put("followsum", b.where("hbfollow", "uid", id).size()).put("fans", b.where("hbfollow", "fid", id).size())
					.put("user", users);
		});
		b.on("updateSignature.action", p -> {
			JSONObject user = b.find("user", "id", p.get("id"));
			if (user == null) {
				return reply(false, "用户不存在");
			}
			user.put("signature", p.get("signature"));
			return reply(true, "修改成功");
		});
		// The activity tab of the red-bag hall: open actions (type 0), then drawn ones (type 1), read from the
		// actions' table of ActionRoutes.
		b.on("getActivityRecord.action", p -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : newest(new ArrayList<JSONObject>(b.table("action")))) {
				boolean open = a.getInt("state") == 1 && a.getInt("isopen") == 1 && a.getInt("winid") == 0;
				if ("1".equals(p.get("type")) ? a.getInt("winid") != 0 : open) {
					out.add(new JSONObject(a.toString()));
				}
			}
			return new JSONObject().put("rows", page(out, p));
		});
		b.on("checkCondition.action", p -> {
			JSONObject store = b.find("store", "uid", p.get("id"));
			JSONObject r = new JSONObject().put("towcode", store == null ? 2 : store.getInt("state"))
					.put("onecode", b.where("hbfollow", "fid", p.get("id")).size() >= FANS_FOR_ACTIVITY ? 0 : 1)
					.put("store", new JSONArray());
			if (store != null) {
				r.getJSONArray("store").put(new JSONObject(store.toString()));
			}
			return r;
		});
		b.on("addStore.action", p -> {
			if (b.find("store", "uid", p.get("id")) != null) {
				return reply(false, "您已提交过资料");
			}
			b.insert("store", store(new JSONObject().put("uid", Integer.parseInt(p.get("id"))), p));
			return reply(true, "提交成功，请等待审核");
		});
		b.on("updateStoreMsg.action", p -> {
			JSONObject store = b.find("store", "id", p.get("id"));
			if (store == null) {
				return reply(false, "资料不存在");
			}
			store(store, p);
			return reply(true, "提交成功，请等待审核");
		});
	}

	static JSONObject reply(boolean result, String msg) throws Exception {
		return new JSONObject().put("result", result).put("msg", msg);
	}

	static String opt(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<JSONObject> newest(List<JSONObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

	/** The rows of one page: offset is a row offset. */
	static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
		JSONArray out = new JSONArray();
		int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
		for (int i = offset; i < rows.size() && i < offset + limit; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** A bag as the lists show it, with its publisher's name, avatar and fans. */
	static JSONObject bag(Backend b, JSONObject hb) throws Exception {
		JSONObject user = b.find("user", "id", hb.get("uid"));
		JSONObject r = new JSONObject(hb.toString());
		r.remove("leftcents");
		return r.put("nickname", user.optString("username")).put("iconurl", user.optString("iconurl"))
				.put("followsum", b.where("hbfollow", "fid", hb.get("uid")).size());
	}

	static JSONArray receivers(Backend b, String hid) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject r : b.where("hbreceive", "hid", hid)) {
			JSONObject user = b.find("user", "id", r.get("uid"));
			rows.put(new JSONObject().put("uid", r.getInt("uid")).put("money", r.getDouble("money"))
					.put("iconurl", user.optString("iconurl")).put("username", user.optString("username"))
					.put("receivetime", r.get("receivetime")));
		}
		return rows;
	}

	static JSONObject follow(Backend b, Object uid, Object fid) throws Exception {
		for (JSONObject f : b.where("hbfollow", "uid", uid)) {
			if (f.get("fid").toString().equals(fid.toString())) {
				return f;
			}
		}
		return null;
	}

	static JSONObject collect(Backend b, Object uid, Object hid) throws Exception {
		for (JSONObject c : b.where("hbcollect", "uid", uid)) {
			if (c.get("hid").toString().equals(hid.toString())) {
				return c;
			}
		}
		return null;
	}

	/** The people one side of the follow table points at (followed or fans), with their counts. */
	static JSONObject people(Backend b, Map<String, String> p, String me, String other) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : newest(b.where("hbfollow", me, p.get("id")))) {
			JSONObject user = b.find("user", "id", f.get(other));
			list.add(new JSONObject().put("id", user.getInt("id")).put("username", user.optString("username"))
					.put("iconurl", user.optString("iconurl")).put("signature", user.optString("signature"))
					.put("givesum", b.where("hb", "uid", user.get("id")).size())
					.put("fans", b.where("hbfollow", "fid", user.get("id")).size()));
		}
		return new JSONObject().put("user", page(list, p));
	}

	static JSONObject store(JSONObject store, Map<String, String> p) throws Exception {
		return store.put("img", p.get("img")).put("name", p.get("name")).put("storename", p.get("storename"))
				.put("tel", p.get("tel")).put("addr", p.get("addr")).put("state", 0);
	}
}
