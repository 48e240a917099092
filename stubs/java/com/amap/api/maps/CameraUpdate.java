// Stand-in for AMap's camera change (nothing is drawn, so the camera is not kept).
package com.amap.api.maps;

public class CameraUpdate {
}
