// Stand-in for AMap's camera change factory (nothing is drawn, so the camera is not kept).
package com.amap.api.maps;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}
}
