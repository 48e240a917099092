package com.zenlara.aiyusan.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The worker screens' tests: a logged-in worker of an area, devices, the device's position. */
public abstract class DeviceTest extends AppTest {
	static int area = 100;

	/** A new area with a logged-in worker in it; returns the area's id. */
	static int worker() throws Exception {
		int areaid = ++area;
		JSONObject u = server.insert("user", new JSONObject().put("phone", "1390000" + areaid).put("username", "工作人员")
				.put("isworker", "是").put("areaid", areaid));
		UserUtil.setid(RuntimeEnvironment.getApplication(), u.getInt("id"));
		return areaid;
	}

	/** A device in an area, with its battery last replaced `days` days ago. */
	static JSONObject device(int areaid, String name, double lat, double lon, int allcount, int vacancy, int days) throws Exception {
		return server.insert("umbrellastand", new JSONObject().put("deviceid", "ID" + name).put("devicename", name)
				.put("addr", "地址" + name).put("longitude", lon).put("latitude", lat).put("allcount", allcount)
				.put("vacancy", vacancy).put("areaid", areaid).put("cardno", "1064").put("outline", 0)
				.put("onlinetime", "2024-05-01 08:00:00").put("replacebatterytime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L))));
	}

	/** The device's last GPS fix, granted to the app. */
	static void fix(double lat, double lon) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Starts a screen as the user centre does, with the area's id, and lets its map take the fix. */
	static <T extends Activity> T start(Class<T> c, int areaid) {
		T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("areaid", areaid)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The markers on a screen's map. */
	static List<Marker> markers(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	/** A list's own rows (without the pull-to-refresh header and footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Pulls a list down (refresh); returns its pull header. */
	static View pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
		return list.getAdapter().getView(0, null, list);
	}

	/** Loads more offline, then online again: the list must reach n rows, no page skipped. */
	static void moreAfterOffline(ListView list, int n) {
		moreAfterOffline(list, () -> rows(list).getCount() == n);
	}

	/** Waits for a loading dialog to be shown and then closed. */
	static void untilLoadingClosed() {
		until(() -> ShadowDialog.getLatestDialog() != null);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Confirms the latest dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
