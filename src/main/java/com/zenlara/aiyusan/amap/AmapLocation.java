/*
 * Gets one device location and publishes it. GetLocation first tries the last known GPS fix, then
 * the network fix. If one exists it is sent at once; otherwise the shared listener is registered
 * on each enabled provider and unregisters itself on the first fix. send reverse-geocodes the
 * point, stores province, city and district through UserUtil, and broadcasts
 * Constant.LocationSuccess with Longitude, Latitude and City. MyApplication must already have been
 * created.
 */
package com.zenlara.aiyusan.amap;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.base.MyApplication;
import com.zenlara.aiyusan.util.UserUtil;

import java.util.List;

/**
 * 定位一次：取设备位置（GPS 或网络的上次定位，没有则等第一次定位），保存所在省市区，
 * 并发送 LocationSuccess 广播（Longitude、Latitude、City）
 */
public class AmapLocation {
	/** 等待定位的监听，收到第一次定位后移除 */
	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			send(location);
		}
	};

	public static void GetLocation() {
		LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is checked before network, so any stored GPS fix is used even when a network fix
			// also exists.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					send(last);
					return;
				}
			}
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (lm.isProviderEnabled(provider)) {
					// A minimum time and distance of 0 ask for updates as soon as possible, and
					// the main looper delivers the callback on the UI thread.
					lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private static void send(Location location) {
		Context context = MyApplication.getInstance();
		// Stays "" when geocoding finds no address or fails; the broadcast still goes out with the
		// coordinates.
		String city = "";
		try {
			// Geocoder can throw, for example when no backend is reachable; any exception is
			// caught so the broadcast below still runs.
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				// getLocality can return null, and City in the broadcast is then null.
				city = address.getLocality();
				UserUtil.setLocationProvince(context, address.getAdminArea());
				UserUtil.setLocationCity(context, city);
				UserUtil.setLocationDistrict(context, address.getSubLocality());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Constant.LocationSuccess);
		intent.putExtra("Longitude", location.getLongitude());
		intent.putExtra("Latitude", location.getLatitude());
		intent.putExtra("City", city);
		context.sendBroadcast(intent);
	}
}
