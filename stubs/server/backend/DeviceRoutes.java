// Back-end stand-in: the URLs of the device screens (see Backend). Tables: "umbrellastand" (devices),
// "trouble" (fault reports).
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class DeviceRoutes {
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void register(Backend b) {
		// a user's fault report on a device, by its name
		b.on("UploadTroubleFromApp.action", p -> {
			JSONObject stand = b.find("umbrellastand", "devicename", p.get("devicename"));
			if (stand == null) {
				return new JSONObject().put("result", "fail");
			}
			JSONObject user = b.find("user", "id", p.get("userid"));
			JSONObject t = new JSONObject().put("userid", Integer.parseInt(p.get("userid")))
					.put("trouble", p.get("trouble")).put("troubledesc", p.get("troubledesc"))
					.put("imgurl", p.get("imgurl")).put("submittime", now()).put("issolve", 0)
					.put("solveuserid", 0).put("umbrellastandid", stand.getInt("id"));
			for (String k : new String[] { "deviceid", "devicename", "addr", "allcount", "vacancy" }) {
				t.put(k, stand.get(k));
			}
			t.put("longitude", "" + stand.get("longitude")).put("latitude", "" + stand.get("latitude"));
			if (user != null) {
				t.put("phone", user.optString("phone")).put("username", user.optString("username"));
			}
			b.insert("trouble", t);
			return new JSONObject().put("result", "success");
		});
	}
}
