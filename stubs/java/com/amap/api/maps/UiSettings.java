// Stand-in for AMap's map UI settings (nothing is drawn, so they change nothing).
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
