// Stand-in for AMap's search exception (the AMap search jar is not served).
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String msg) {
		super(msg);
	}
}
