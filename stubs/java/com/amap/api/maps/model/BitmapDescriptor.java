// Stand-in for AMap's marker icon (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
