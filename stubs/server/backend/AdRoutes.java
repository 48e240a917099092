// Back-end stand-in: the URLs of the ad screens (see Backend) — business-cooperation forms, city partner
// (order, pay callback, records), ads shared for commission, the user's share records, stores with ad
// devices and the banner. Tables: "bizsubmit", "citypartner", "adver", "adshare", "lunbo", "store",
// "areatel" (area, tel), "adverdevice" (sid, deviceid, addr, imgurl); users are the shared "user" table.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class AdRoutes {
	static void register(final Backend b) {
		String[][] forms = { { "SubmitAdServiceFormApp.action", "广告投放" }, { "SubmitAdAgencyFormApp.action", "广告代理" },
				{ "SubmitCityPartnerFormApp.action", "公益合伙人" }, { "SubmitApplyInstallFormApp.action", "申请安装" } };
		for (final String[] form : forms) {
			b.on(form[0], p -> {
				// one pending application per phone and kind
				for (JSONObject row : b.where("bizsubmit", "phone", p.get("phone"))) {
					if (form[1].equals(row.getString("kind"))) {
						return new JSONObject().put("result", "repeat");
					}
				}
				b.insert("bizsubmit", new JSONObject().put("kind", form[1]).put("name", p.get("name"))
						.put("phone", p.get("phone")).put("city", p.get("city")).put("desc", p.get("desc")));
				return new JSONObject().put("result", "success");
			});
		}

		b.on("becomeCityPartner.action", p -> {
			String tphone = p.get("tphone");
			if (!tphone.isEmpty() && b.find("user", "phone", tphone) == null) {
				return new JSONObject().put("code", 0);
			}
			if (b.find("user", "id", p.get("userid")) == null) {
				return new JSONObject().put("code", 2);
			}
			int buysum = Integer.parseInt(p.get("buysum"));
			String orderid = "CP" + System.currentTimeMillis();
			b.insert("citypartner", new JSONObject().put("orderid", orderid).put("userid", p.get("userid"))
					.put("username", p.get("username")).put("phone", p.get("phone")).put("city", p.get("city"))
					.put("tphone", tphone).put("buysum", buysum).put("price", buysum * 1980).put("state", 0));
			return new JSONObject().put("code", 1).put("orderid", orderid);
		});
		b.on("cityPartnerAppCallback.action", p -> {
			JSONObject order = b.find("citypartner", "orderid", p.get("orderid"));
			if (order == null || order.getInt("state") == 1) {
				return new JSONObject().put("success", false).put("msg", order == null ? "订单不存在" : "订单已处理");
			}
			order.put("state", 1).put("paytime", now());
			return new JSONObject().put("success", true);
		});
		b.on("cityPartnerbuyreord.action", p -> partners(b, "userid", p.get("userid"), p));
		b.on("citypartnerrecommendreord.action", p -> partners(b, "tphone", p.get("tphone"), p));

		b.on("GetAdverListForApp.action", p -> rows("rows", ads(b, pageOf(b.table("adver"), p.get("page"), p.get("rows")))));
		b.on("findAllAdver.action", p -> {
			return rows("rows", ads(b, page(b.where("adver", "area", p.get("area")), p.get("offset"), p.get("limit"))));
		});
		b.on("userShareAdverCheck.action", p -> new JSONObject().put("result",
				paidToday(b, p.get("id"), p.get("userid")) == null));
		b.on("UserShareAdverFromApp.action", p -> {
			JSONObject user = b.find("user", "id", p.get("userid"));
			JSONObject ad = b.find("adver", "id", p.get("id"));
			String refused = user == null || user.optInt("pledge") != 1 ? "您还未缴纳押金，无法获得佣金"
					: ad == null ? "广告不存在"
					: paidToday(b, p.get("id"), p.get("userid")) != null ? "您今天已经分享过此广告并获得了佣金"
					: ad.optInt("everysum") > 0 && sharedToday(b, ad) >= ad.optInt("everysum") ? "今天的佣金已经被抢完" : null;
			if (refused != null) {
				return new JSONObject().put("result", "fail").put("msg", refused);
			}
			b.insert("adshare", new JSONObject().put("adid", ad.getInt("id")).put("userid", user.getInt("id"))
					.put("sharetype", p.get("sharetype")).put("everymoney", ad.getString("everymoney")).put("sharetime", now()));
			user.put("balance", user.optDouble("balance", 0) + Double.parseDouble(ad.getString("everymoney")));
			ad.put("alreadycount", ad.optInt("alreadycount") + 1);
			return new JSONObject().put("result", "success");
		});
		b.on("getUserSharerecord.action", p -> {
			List<JSONObject> shares = b.where("adshare", "userid", p.get("name"));
			Collections.reverse(shares);
			JSONArray out = new JSONArray();
			for (JSONObject s : pageOf(shares, p.get("page"), p.get("rows"))) {
				JSONObject ad = ad(b, b.find("adver", "id", s.getInt("adid")));
				out.put(ad.put("sharetime", s.getString("sharetime")).put("everymoney", s.getString("everymoney"))
						.put("cansharedays", ad.getInt("canshareday")));
			}
			return new JSONObject().put("rows", out);
		});

		b.on("showLunboApp.action", p -> rows("lunbotu", b.table("lunbo")));
		b.on("showStoreManage.action", p -> {
			String type = p.get("type"), area = p.get("area");
			List<JSONObject> stores = new ArrayList<JSONObject>();
			for (JSONObject s : b.table("store")) {
				if ((type.isEmpty() || type.equals(s.optString("type"))) && (area.isEmpty() || area.equals(s.optString("area")))) {
					stores.add(s);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject s : pageOf(stores, p.get("page"), p.get("rows"))) {
				out.put(new JSONObject().put("id", s.getInt("id")).put("imgurl", s.optString("imgurl"))
						.put("storename", s.getString("storename")).put("addr", s.optString("addr"))
						.put("adsum", b.where("adverdevice", "sid", s.getInt("id")).size()));
			}
			JSONObject tel = b.find("areatel", "area", area);
			return new JSONObject().put("rows", out).put("areatel", tel == null ? "" : tel.getString("tel"));
		});
		b.on("getAdvertisement.action", p -> rows("rows", pageOf(b.where("adverdevice", "sid", p.get("sid")), p.get("page"), p.get("rows"))));
	}

	/** Paid city-partner orders whose field equals value, by offset/limit, as "record". */
	private static JSONObject partners(Backend b, String field, String value, Map<String, String> p) throws Exception {
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (JSONObject o : b.where("citypartner", field, value)) {
			if (o.getInt("state") == 1 && !value.isEmpty()) {
				paid.add(o);
			}
		}
		return rows("record", page(paid, p.get("offset"), p.get("limit")));
	}

	/** Ads in the shape the ad lists read. */
	private static List<JSONObject> ads(Backend b, List<JSONObject> list) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list) {
			out.add(ad(b, a));
		}
		return out;
	}

	private static JSONObject ad(Backend b, JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		String[] texts = { "isopen", "addtime", "addesc", "adname", "everymoney", "url", "allmoney", "imgurl", "shareurl", "canincome" };
		for (String k : texts) {
			o.put(k, a.optString(k));
		}
		for (String k : new String[] { "allcount", "alreadycount", "everysum", "canshareday" }) {
			o.put(k, a.optInt(k));
		}
		return o.put("alreadyshared", sharedToday(b, a));
	}

	/** Today's commission share of this ad by this user, or null. */
	private static JSONObject paidToday(Backend b, String adid, String userid) {
		for (JSONObject s : b.where("adshare", "adid", adid)) {
			if (String.valueOf(s.opt("userid")).equals(userid) && s.optString("sharetime").startsWith(today())) {
				return s;
			}
		}
		return null;
	}

	private static int sharedToday(Backend b, JSONObject ad) {
		int n = 0;
		for (JSONObject s : b.where("adshare", "adid", ad.opt("id"))) {
			if (s.optString("sharetime").startsWith(today())) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject rows(String name, List<JSONObject> list) throws Exception {
		return new JSONObject().put(name, new JSONArray(list));
	}

	/** Rows by page (from 1) and page size. */
	private static List<JSONObject> pageOf(List<JSONObject> all, String page, String rows) {
		int n = Integer.parseInt(rows);
		return page(all, "" + (Integer.parseInt(page) - 1) * n, rows);
	}

	/** Rows by offset and limit. */
	private static List<JSONObject> page(List<JSONObject> all, String offset, String limit) {
		int from = Math.min(all.size(), Integer.parseInt(offset));
		return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + Integer.parseInt(limit))));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
