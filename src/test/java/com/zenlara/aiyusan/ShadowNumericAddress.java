package com.zenlara.aiyusan;

import android.os.Build;

import java.net.InetAddress;

import libcore.net.InetAddressUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: as on a device, only a literal IPv4/IPv6 address counts as numeric (Robolectric's own shadow resolves
 * any host name, so the OSS SDK took "localhost" for an IP endpoint and sent a null Host header).
 */
@Implements(value = InetAddressUtils.class, minSdk = Build.VERSION_CODES.Q, isInAndroidSdk = false)
public class ShadowNumericAddress {
	@Implementation
	protected static InetAddress parseNumericAddressNoThrow(String address) {
		try {
			return address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+|.*:.*") ? InetAddress.getByName(address) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
