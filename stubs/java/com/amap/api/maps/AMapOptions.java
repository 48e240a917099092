// Stand-in for AMap's map options: the zoom-control position constant the app passes.
package com.amap.api.maps;

public class AMapOptions {
	public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
}
