package com.zenlara.aiyusan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: starts the back-end stand-in once and points Constant.baseurl at it, before any
 * screen loads Constant. `until` waits for the app's worker threads while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final Backend server = startServer();

	private static Backend startServer() {
		try {
			Backend b = Backend.start(0);
			System.setProperty("aiyusan.baseurl", b.baseUrl());
			System.setProperty("aiyusan.ossurl", b.ossUrl());
			// WeChat's order server is not rebuilt: the stand-in answers this URL with 404, so a payment stays unpaid
			System.setProperty("aiyusan.wxpayurl", b.baseUrl() + "pay/unifiedorder.action");
			return b;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until cond holds, failing after ten seconds. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Takes the device's network away (false) or gives it back (true), as BaseUtils.isNetWork sees it. */
	public static void online(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** Loads more offline, then online again, and waits until the page that failed is shown. */
	public static void moreAfterOffline(ListView list, BooleanSupplier pageShown) {
		for (boolean on : new boolean[] { false, true }) {
			online(on);
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		}
		until(pageShown);
	}

	/** Waits for a toast with this text. */
	public static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
