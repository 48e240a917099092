// Back-end stand-in: the URLs of the device screens (see Backend). Besides the shared "user" table (areaid) it
// keeps "umbrellastand" (devices: deviceid, devicename, addr, longitude, latitude, allcount, vacancy, areaid,
// cardno, outline (1 = offline), onlinetime, replacebatterytime), "umbrellastandpre" (pre-installed positions:
// addr, longitude, latitude, status 0 = no device yet / 1 = device added there, areaid, addpretime),
// "devicewarn" (low-battery warnings the devices raise: deviceid, warntimes, commandtime), "umbrella" (a device's
// slots: deviceid, locationcode, umbrellaid, "" when empty), "trouble" (fault reports) and reads the wallet's
// "userecord" (borrowing records: uid, umbrellaid, starttime, startdeviceid, startdevicename, startposition;
// endtime, money, paytype, ispay once returned). Devices, warnings and slots that hardware would report come
// from what a test stores.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class DeviceRoutes {
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static String now() {
		return TIME.format(new Date());
	}

	/** The devices of an area. */
	static List<JSONObject> area(Backend b, Map<String, String> p) {
		return b.where("umbrellastand", "areaid", p.get("areaid"));
	}

	/** A device's fields as the lists send them (coordinates as numbers or, with asText, as text). */
	static JSONObject stand(JSONObject s, boolean asText, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, s.get(k));
		}
		return asText ? o.put("longitude", "" + s.get("longitude")).put("latitude", "" + s.get("latitude")) : o;
	}

	static boolean near(JSONObject a, double lon, double lat, double degrees) throws Exception {
		return Math.abs(a.getDouble("longitude") - lon) < degrees && Math.abs(a.getDouble("latitude") - lat) < degrees;
	}

	static void register(Backend b) {
		b.on("GetUserAreaidForAPP.action", p -> new JSONObject().put("result", b.find("user", "id", p.get("userid")).getInt("areaid")));

		b.on("AddUmbrellaStandPre.action", p -> {
			b.insert("umbrellastandpre", new JSONObject().put("addr", p.get("addr"))
					.put("longitude", Double.parseDouble(p.get("longitude"))).put("latitude", Double.parseDouble(p.get("latitude")))
					.put("status", Integer.parseInt(p.get("status"))).put("areaid", Integer.parseInt(p.get("areaid")))
					.put("addpretime", now()));
			return new JSONObject().put("result", "success");
		});
		b.on("GetPreInstallUmbrellaStandForApp.action", p -> {
			JSONArray all = new JSONArray();
			for (JSONObject r : b.where("umbrellastandpre", "areaid", p.get("areaid"))) {
				JSONObject area = b.find("area", "id", r.get("areaid"));
				all.put(new JSONObject(r.toString()).put("statusname", r.getInt("status") == 0 ? "待安装" : "已安装")
						.put("areaname", area == null ? "" : area.optString("areaname")));
			}
			return new JSONObject().put("result", "success").put("allUmbrellaStandPre", all);
		});
		// a device added at a pre-installed position (within about 50 m) turns that position to status 1
		b.on("AddUmbrellaStand.action", p -> {
			if (b.find("umbrellastand", "deviceid", p.get("deviceid")) != null
					|| b.find("umbrellastand", "devicename", p.get("devicename")) != null) {
				return new JSONObject().put("result", "fail");
			}
			JSONObject s = new JSONObject();
			for (String k : new String[] { "deviceid", "devicename", "addr", "cardno" }) {
				s.put(k, p.get(k));
			}
			for (String k : new String[] { "allcount", "vacancy", "areaid" }) {
				s.put(k, Integer.parseInt(p.get(k)));
			}
			double lon = Double.parseDouble(p.get("longitude")), lat = Double.parseDouble(p.get("latitude"));
			b.insert("umbrellastand", s.put("longitude", lon).put("latitude", lat).put("outline", 0)
					.put("onlinetime", now()).put("replacebatterytime", now()));
			for (JSONObject pre : b.where("umbrellastandpre", "areaid", p.get("areaid"))) {
				if (near(pre, lon, lat, 0.0005)) {
					pre.put("status", 1);
				}
			}
			return new JSONObject().put("result", "success");
		});
		// devices within about 5 km
		b.on("GetNearUmbrellaStandForApp.action", p -> {
			JSONArray all = new JSONArray();
			for (JSONObject s : b.table("umbrellastand")) {
				if (near(s, Double.parseDouble(p.get("longitude")), Double.parseDouble(p.get("latitude")), 0.05)) {
					all.put(stand(s, false, "id", "deviceid", "devicename", "addr", "longitude", "latitude", "allcount", "vacancy"));
				}
			}
			return new JSONObject().put("result", "success").put("allUmbrellaStand", all);
		});
		b.on("SearchDeviceInfo.action", p -> {
			for (JSONObject s : area(b, p)) {
				if (s.getString("devicename").equals(p.get("devicename"))) {
					return new JSONObject().put("result", true).put("umbrellaStand", s);
				}
			}
			return new JSONObject().put("result", false);
		});
		b.on("UpdateDeviceAddrInfo.action", p -> {
			JSONObject s = b.find("umbrellastand", "deviceid", p.get("deviceid"));
			if (s == null) {
				return new JSONObject().put("result", false);
			}
			s.put("addr", p.get("addr")).put("longitude", Double.parseDouble(p.get("longitude")))
					.put("latitude", Double.parseDouble(p.get("latitude")));
			return new JSONObject().put("result", true);
		});

		// devices whose battery was last replaced `day` days ago or more; page from 0, 10 a page, -1 = all
		b.on("ReplaceBatteryData.action", p -> {
			long due = System.currentTimeMillis() - Integer.parseInt(p.get("day")) * 86400000L;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject s : area(b, p)) {
				if (TIME.parse(s.getString("replacebatterytime")).getTime() <= due) {
					rows.add(stand(s, false, "addr", "replacebatterytime", "devicename", "deviceid", "longitude", "latitude"));
				}
			}
			int page = Integer.parseInt(p.get("page"));
			if (page >= 0) {
				rows = rows.subList(Math.min(rows.size(), page * 10), Math.min(rows.size(), page * 10 + 10));
			}
			return new JSONObject().put("allUmbrellaStand", new JSONArray(rows));
		});
		b.on("ReplaceBattery.action", p -> {
			JSONObject s = b.find("umbrellastand", "deviceid", p.get("deviceid"));
			if (s == null) {
				return new JSONObject().put("result", false).put("replacebatterytime", "");
			}
			s.put("replacebatterytime", now()).put("replaceuserid", Integer.parseInt(p.get("id")));
			return new JSONObject().put("result", true).put("replacebatterytime", s.get("replacebatterytime"));
		});

		b.on("showalllowbatteryForAPP.action", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject s : area(b, p)) {
				for (JSONObject w : b.where("devicewarn", "deviceid", s.get("deviceid"))) {
					rows.put(stand(s, true, "devicename", "addr", "deviceid").put("id", w.getInt("id"))
							.put("warntimes", w.getInt("warntimes")).put("commandtime", w.getString("commandtime")));
				}
			}
			return new JSONObject().put("rows", rows);
		});
		b.on("deleteDevicewarnrecord.action", p -> {
			List<JSONObject> warns = b.where("devicewarn", "deviceid", p.get("deviceid"));
			b.table("devicewarn").removeAll(warns);
			return new JSONObject().put("result", !warns.isEmpty());
		});
		b.on("showalloutline.action", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject s : area(b, p)) {
				if (s.getInt("outline") == 1) {
					rows.put(stand(s, true, "id", "onlinetime", "devicename", "addr", "deviceid"));
				}
			}
			return new JSONObject().put("rows", rows);
		});
		// devices holding more than `dayu` and fewer than `xiaoyu` umbrellas (allcount - vacancy)
		b.on("findUmbrellastand.action", p -> {
			JSONArray all = new JSONArray();
			for (JSONObject s : area(b, p)) {
				int n = s.getInt("allcount") - s.getInt("vacancy");
				if (n > Integer.parseInt(p.get("dayu")) && n < Integer.parseInt(p.get("xiaoyu"))) {
					all.put(stand(s, false, "id", "outline", "devicename", "addr", "longitude", "latitude", "deviceid", "allcount", "vacancy"));
				}
			}
			return new JSONObject().put("UmbrellaStand", all);
		});

		b.on("GetDeviceUmbrella.action", p -> {
			JSONArray all = new JSONArray();
			for (JSONObject s : area(b, p)) {
				if (s.getString("devicename").equals(p.get("devicename"))) {
					for (JSONObject u : b.where("umbrella", "deviceid", s.get("deviceid"))) {
						all.put(u);
					}
				}
			}
			return new JSONObject().put("allUmbrella", all);
		});
		b.on("clearumbrelladata.action", p -> {
			JSONObject u = b.find("umbrella", "id", p.get("id"));
			if (u == null || !u.getString("deviceid").equals(p.get("deviceid"))) {
				return new JSONObject().put("result", false);
			}
			u.put("umbrellaid", "");
			return new JSONObject().put("result", true);
		});

		// a user's borrowing records by phone, newest first; an unknown phone gets no rows
		b.on("getUserRecord.action", p -> {
			JSONObject user = b.find("user", "phone", p.get("tel"));
			if (user == null) {
				return new JSONObject().put("result", false);
			}
			List<JSONObject> all = b.where("userecord", "uid", user.get("id"));
			Collections.reverse(all);
			JSONArray rows = new JSONArray();
			int offset = Integer.parseInt(p.get("offset"));
			for (int i = offset; i < Math.min(all.size(), offset + Integer.parseInt(p.get("limit"))); i++) {
				JSONObject r = new JSONObject(all.get(i).toString());
				for (String k : new String[] { "startdeviceid", "startdevicename", "startposition" }) {
					r.put(k, r.optString(k));
				}
				rows.put(r.put("isreturn", r.has("endtime") ? 1 : 0).put("ispay", r.optInt("ispay")));
			}
			return new JSONObject().put("rows", rows);
		});
		// a worker ends a borrowing by hand: returned now, nothing charged or paid
		b.on("returnUmbrella.action", p -> {
			JSONObject r = b.find("userecord", "id", p.get("id"));
			if (r == null || r.has("endtime")) {
				return new JSONObject().put("result", false);
			}
			r.put("endtime", now()).put("money", 0).put("paytype", "").put("ispay", 0);
			return new JSONObject().put("result", true);
		});

		// a user's fault report on a device, by its name
		b.on("UploadTroubleFromApp.action", p -> {
			JSONObject s = b.find("umbrellastand", "devicename", p.get("devicename"));
			if (s == null) {
				return new JSONObject().put("result", "fail");
			}
			JSONObject user = b.find("user", "id", p.get("userid"));
			JSONObject t = stand(s, true, "deviceid", "devicename", "addr", "allcount", "vacancy")
					.put("userid", Integer.parseInt(p.get("userid"))).put("trouble", p.get("trouble"))
					.put("troubledesc", p.get("troubledesc")).put("imgurl", p.get("imgurl")).put("submittime", now())
					.put("issolve", 0).put("solveuserid", 0).put("umbrellastandid", s.getInt("id"));
			if (user != null) {
				t.put("phone", user.optString("phone")).put("username", user.optString("username"));
			}
			b.insert("trouble", t);
			return new JSONObject().put("result", "success");
		});
		// all fault reports, newest first; page from 1
		b.on("showalltroubleForAPP.action", p -> {
			List<JSONObject> all = new ArrayList<JSONObject>(b.table("trouble"));
			Collections.reverse(all);
			int n = Integer.parseInt(p.get("rows")), from = (Integer.parseInt(p.get("page")) - 1) * n;
			return new JSONObject().put("rows", new JSONArray(all.subList(Math.min(all.size(), from), Math.min(all.size(), from + n))));
		});
		b.on("WorkSloveTrubleForAPP.action", p -> {
			String time = now();
			List<JSONObject> ts = b.where("trouble", "umbrellastandid", p.get("umbrellastandid"));
			for (JSONObject t : ts) {
				t.put("issolve", Integer.parseInt(p.get("issolve"))).put("solveuserid", Integer.parseInt(p.get("solveuserid")))
						.put("solvetime", time);
			}
			return new JSONObject().put("result", !ts.isEmpty()).put("solvetimereturn", time);
		});
	}
}
