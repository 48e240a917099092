// Stand-in for AMap's marker options (nothing is drawn, so position and icon are not kept).
package com.amap.api.maps.model;

public class MarkerOptions {
	public MarkerOptions position(LatLng latLng) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
