// Stand-in for AMap's map (the 3D map jar's native libraries cannot load here): draws nothing, keeps its markers
// (title, snippet and period round-trip; getMapScreenMarkers gives them all, as there is no screen to leave).
// Enabling "my location" reads the device's position from Android's LocationManager (last known fix of the GPS
// or network provider, else the first update) and hands it to the OnMyLocationChangeListener with the extras
// errorCode 0, errorInfo, locationType and desc: the Geocoder's address line, or the coordinates when the
// Geocoder has none.
package com.amap.api.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMyLocationChangeListener locationListener;
	private boolean locating;
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setMyLocationEnabled(false);
			report(location);
		}
	};

	AMap(Context context) {
		this.context = context;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		locationListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Starts one fix (as the map's locate-once mode does), or stops waiting for it. */
	public void setMyLocationEnabled(boolean enabled) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!enabled) {
			locating = false;
			lm.removeUpdates(updates);
			return;
		}
		if (locating) {
			return;
		}
		locating = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
						Location last = lm.getLastKnownLocation(provider);
						if (last != null && locating) {
							updates.onLocationChanged(last);
						}
						if (locating && lm.isProviderEnabled(provider)) {
							lm.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
						}
					}
				} catch (SecurityException e) {
					locating = false;
				}
			}
		});
	}

	private void report(Location fix) {
		Location location = new Location(fix);
		Bundle extras = new Bundle();
		extras.putInt(MyLocationStyle.ERROR_CODE, 0);
		extras.putString(MyLocationStyle.ERROR_INFO, "success");
		extras.putInt(MyLocationStyle.LOCATION_TYPE, LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 5);
		extras.putString("desc", describe(context, fix));
		location.setExtras(extras);
		if (locationListener != null) {
			locationListener.onMyLocationChange(location);
		}
	}

	/** The Geocoder's address of a fix, or its coordinates when the Geocoder has none. */
	private static String describe(Context context, Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
		}
		return fix.getLatitude() + "," + fix.getLongitude();
	}
}
