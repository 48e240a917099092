// Stand-in for AMap's "my location" style: the setters change nothing; the constants name the fix's extras.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_INFO = "errorInfo";
	public static final String LOCATION_TYPE = "locationType";

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle myLocationType(int type) {
		return this;
	}
}
