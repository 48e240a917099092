/*
 * Runs one app screen under Robolectric with the test server running, then prints the visible
 * views and any toast or next screen it opened. The screen comes from -Dscreen, or from the
 * launcher entry when that is empty. It is matched against the manifest's activities by simple
 * name and started with an intent built from -Dextras. After a fixed wait, print walks the
 * window's view tree and writes one indented line for each view that has an id name or text.
 */
package com.zenlara.aiyusan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts one screen by class name (-Dscreen=Name, default the launcher), as `am start` would, with
 * the back-end stand-in running, and prints what the screen shows. -Dextras=name=value,... adds extras
 * (whole numbers as int).
 */
public class Start extends AppTest {
	@Test
	public void show() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String screen = System.getProperty("screen", "");
		if (screen.isEmpty()) {
			// The short class name may carry a leading dot and package part; the match below keeps
			// only what follows the last dot.
			screen = pm.getLaunchIntentForPackage("com.zenlara.aiyusan").getComponent().getShortClassName();
		}
		Intent intent = new Intent();
		ActivityInfo found = null;
		for (ActivityInfo info : pm.getPackageInfo("com.zenlara.aiyusan", PackageManager.GET_ACTIVITIES).activities) {
			// Compares only the simple name, so "Foo", ".Foo" and "x.Foo" all pick an activity
			// ending in ".Foo"; if several share that name, the last one listed wins.
			if (info.name.endsWith("." + screen.substring(screen.lastIndexOf('.') + 1))) {
				found = info;
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("no screen " + screen + " in the manifest");
		}
		// "id=7,name=x" gives an int extra 7 and a String extra "x"; "-3" also becomes an int.
		// Pieces without '=' are skipped, including the lone empty piece from an unset property.
		for (String pair : System.getProperty("extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		intent.setClassName("com.zenlara.aiyusan", found.name);
		Activity a = Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class), intent)
				.setup().get();
		// Waits 1500 ms of wall-clock time so replies the screen requested on start can land
		// before the dump.
		long end = System.currentTimeMillis() + 1500;
		until(() -> System.currentTimeMillis() > end);
		System.out.println("== " + found.name);
		print(a.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) {
			System.out.println("opened: " + next.getComponent().getClassName());
		}
	}

	/**
	 * Skips a view that is not VISIBLE, together with its whole subtree. Views with neither an id
	 * name nor text are not printed, but their children still are, two spaces deeper per level.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// NO_ID is -1, so only assigned ids are looked up; an id with no resource entry throws,
		// and the name is left blank.
		if (v.getId() > 0) {
			try {
				id = " " + v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = "";
			}
		}
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0
				? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
