// Stand-in for AMap's marker icon factory (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
